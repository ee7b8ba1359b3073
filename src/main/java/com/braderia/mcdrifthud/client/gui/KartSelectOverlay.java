package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.MCRiderHUDClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;

/**
 * "카트 얻기" 오버레이. 서버의 카트/타이어를 두 섹션으로 보여주고 선택 로직은
 * 공용 베이스({@link ServerMenuScreen})가 처리한다(편의 옵션 '인벤토리 클리어'는
 * 선택 시 {@code trigger clear}).
 */
@Environment(EnvType.CLIENT)
public class KartSelectOverlay extends ServerMenuScreen {

    /** 편의 옵션 - 클릭 시 정적 명령 {@code trigger clear}. */
    private static final List<TriggerMenuState.Entry> UTILITY_ROW = List.of(
            new TriggerMenuState.Entry("인벤토리 클리어", "trigger clear", 0xFFFF6655));

    public KartSelectOverlay() {
        super("카트 얻기");
    }

    @Override
    protected class_304 keyBinding() {
        return MCRiderHUDClient.getGetKartHotKey();
    }

    @Override
    protected TriggerMenuState.Kind[] requestKinds() {
        // The clear entry needs no request; it is a fixed command, so only kart and tire lists are
        // asked for.
        return new TriggerMenuState.Kind[] { TriggerMenuState.Kind.KART, TriggerMenuState.Kind.TIRE };
    }

    @Override
    protected List<Section> sections() {
        // Copies the tire rows into a new mutable list so the utility row can be appended without
        // changing the list rows() returned.
        List<List<TriggerMenuState.Entry>> utility = new ArrayList<>(
                TriggerMenuState.rows(TriggerMenuState.Kind.TIRE));
        utility.add(UTILITY_ROW);
        // The utility section has a null kind because it mixes tire rows with the static clear
        // entry.
        return List.of(
                new Section("카트 선택", TriggerMenuState.Kind.KART, TriggerMenuState.rows(TriggerMenuState.Kind.KART)),
                new Section("편의 옵션", null, utility));
    }

    @Override protected String panelTitle() { return "§f§l카트 얻기"; }

    @Override protected String hint() { return "§7클릭하여 선택 §8| §7같은 키 또는 ESC로 닫기"; }
}
