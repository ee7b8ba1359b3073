package com.braderia.mcdrifthud.client.data;

import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.tachometer.state.EngineKindTracker;
import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * HudData 프로듀서
 *
 * poll()이 각 상태 보관소에서 현재 상태를 읽어 HudData 스냅샷을 조립한다.
 * 렌더러는 HudDataStore.current()로 단일 인스턴스만 읽는다.
 */
@Environment(EnvType.CLIENT)
public final class HudDataStore {

    /**
     * The whole snapshot is replaced and never mutated. With volatile, a reader on another thread
     * sees either the old or the new instance, never a mix of fields.
     */
    private static volatile HudData current = HudData.empty();
    private static volatile boolean wasRiding = false;

    private HudDataStore() {}

    public static HudData current() {
        return current;
    }

    /**
     * 현재 상태를 수집해 HudData를 재조립. 반환값:
     *  - 탑승 시작 전이(!wasRiding → riding) 시에만 true
     *  - 탑승 상태가 바뀌면 액션바 파서 데이터를 초기화
     *  - 그 외에는 전부 false
     */
    public static boolean poll(class_310 mc) {
        // With no client or local player, the snapshot is emptied and tracking reset, so the next
        // mount is reported as a ride start.
        if (mc == null || mc.field_1724 == null) {
            current = HudData.empty();
            wasRiding = false;
            return false;
        }

        boolean riding = PlayerTargeting.isCameraRidingKart();
        boolean rideStarted = riding && !wasRiding;
        // Parser data is cleared on both mount and dismount, so values from one ride do not carry
        // into the next.
        if (riding != wasRiding) {
            ActionbarHUDParser.resetData();
        }
        // Updated before the style check, so transitions are still tracked while the VANILLA style
        // is active.
        wasRiding = riding;

        HudDesignStyle style = HudConfigManager.getCurrentDesignStyle();
        if (style == HudDesignStyle.VANILLA) {
            // VANILLA 스타일: 스냅샷 수집 생략
            current = HudData.empty();
            // The ride-start signal is still returned in VANILLA style; only the snapshot is
            // skipped.
            return rideStarted;
        }

        current = buildSnapshot(riding);
        return rideStarted;
    }

    /**
     * 탑승 전이 추적을 초기화. 다음 poll에서 탑승 중이면 탑승 시작으로 다시 감지된다.
     */
    public static void resetRidingTracking() {
        // Only the transition flag is cleared; the current snapshot and parser data are left as
        // they are.
        wasRiding = false;
    }

    private static HudData buildSnapshot(boolean riding) {
        return HudData.builder()
                .riding(riding)
                .speed(ActionbarState.getLastSpeed())
                .engineType(ActionbarHUDParser.getEngineType())
                .vanillaEngine(EngineKindTracker.isVanillaEngine())
                .f1Engine(EngineKindTracker.isF1Engine())
                .boosterType(ActionbarState.getLastBoosterType())
                .nitroCount(ActionbarState.getLastNitroCount())
                .drifting(ActionbarHUDParser.isDrifting())
                .leftGauge(ActionbarState.getLastLeftGauge())
                .rightGauge(ActionbarState.getLastRightGauge())
                .teamMode(BossBarManager.isTeamMode())
                .build();
    }
}
