/*
 * Fills the shared server menu with engine choices. requestKinds asks for the ENGINE and
 * DUMMY_ENGINE kinds, and sections shows the rows TriggerMenuState holds for each kind as its own
 * titled section.
 */
package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.MCRiderHUDClient;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;

/**
 * "엔진 선택" 오버레이. 서버의 엔진/더미엔진 목록을 두 섹션으로 보여주고,
 * 선택 로직은 공용 베이스({@link ServerMenuScreen})가 처리한다.
 */
@Environment(EnvType.CLIENT)
public class EngineSelectOverlay extends ServerMenuScreen {

    public EngineSelectOverlay() {
        super("엔진 선택");
    }

    @Override
    protected class_304 keyBinding() {
        // The hotkey from MCRiderHUDClient that this overlay reports as its own; the hint tells
        // the player that the same key closes it.
        return MCRiderHUDClient.getSetEngineHotKey();
    }

    @Override
    protected TriggerMenuState.Kind[] requestKinds() {
        return new TriggerMenuState.Kind[] { TriggerMenuState.Kind.ENGINE, TriggerMenuState.Kind.DUMMY_ENGINE };
    }

    @Override
    protected List<Section> sections() {
        // Each Section carries one of the two kinds from requestKinds, and its rows are read for
        // that same kind.
        return List.of(
                new Section("일반 엔진", TriggerMenuState.Kind.ENGINE, TriggerMenuState.rows(TriggerMenuState.Kind.ENGINE)),
                new Section("더미 엔진", TriggerMenuState.Kind.DUMMY_ENGINE, TriggerMenuState.rows(TriggerMenuState.Kind.DUMMY_ENGINE)));
    }

    @Override protected String panelTitle() { return "§f§l엔진 선택"; }

    @Override protected String hint() { return "§7클릭하여 변경 §8| §7같은 키 또는 ESC로 닫기"; }
}
