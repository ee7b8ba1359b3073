package com.braderia.mcdrifthud.client.race;

import com.braderia.mcdrifthud.client.telemetry.ActionbarState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 레이스 실시간 정보 추적기
 *
 * ActionbarState의 실시간 데이터를 조회하여 레이스 중 변경되는 정보를 제공합니다.
 */
@Environment(EnvType.CLIENT)
public final class RaceInfoTracker {

    /**
     * Static access only.
     */
    private RaceInfoTracker() {}

    // ── 특수 능력 타입 상수 ────────────────────────────────────────────────────

    /**
     * 즉시 부스트 능력 (🔥)
     */
    public static final String ABILITY_INSTANT_BOOST = "🔥";

    // ── 특수 능력 체크 메서드 ──────────────────────────────────────────────────

    /**
     * ActionbarState에서 현재 장착된 특수 능력을 확인합니다.
     *
     * @param ability 능력 타입 (예: {@link #ABILITY_INSTANT_BOOST})
     * @return 해당 능력을 보유하면 true
     */
    public static boolean hasAbility(String ability) {
        // Only the instant-boost ability is recognised. Any other string, including null, yields
        // false.
        if (ABILITY_INSTANT_BOOST.equals(ability)) {
            return ActionbarState.isForceInstantBoost();
        }
        // 다른 능력 타입은 여기에 추가
        return false;
    }

    // ── 카트 최대 부스트 횟수 ──────────────────────────────────────────────────

    /** 카트의 최대 부스트 횟수 반환 */
    public static int getKartMaxBoostCount() {
        // Read straight from ActionbarState on each call; nothing is cached here.
        return ActionbarState.getMaxBoostCount();
    }
}
