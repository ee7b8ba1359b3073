package com.braderia.mcdrifthud.client.license;

import com.braderia.mcdrifthud.client.entity.PlayerTargeting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 타이머 HUD 가시성 결정(스테이지 라이선스 + 마스터)
 * 해당 모드가 활성이고 카메라가 카트에 탑승 중일 때만 표시합니다
 */
@Environment(EnvType.CLIENT)
public final class LicenseHudVisibility {

    private LicenseHudVisibility() { }

    /**
     * 타이머 HUD가 적용되는 상태인지
     */
    private static boolean isApplicable() {
        // Both HUDs share this condition, so changing it affects the license and the master HUD
        // together.
        return PlayerTargeting.isCameraRidingKart();
    }

    // === HUD 가시성 쿼리 ===
    public static boolean isLicenseHudVisible() {
        return LicenseManager.isLicenseActive() && isApplicable();
    }

    /**
     * 마스터 HUD 가시성
     */
    public static boolean isMasterHudVisible() {
        return MasterManager.isMasterActive() && isApplicable();
    }

    /**
     * 두 HUD 중 하나라도 보이는지
     */
    public static boolean isAnyTimerHudVisible() {
        // Both HUDs can be visible at the same time.
        return isLicenseHudVisible() || isMasterHudVisible();
    }
}
