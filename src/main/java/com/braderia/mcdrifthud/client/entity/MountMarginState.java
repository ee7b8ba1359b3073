package com.braderia.mcdrifthud.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 탑승 판정에 유예 시간을 두는 상태
 *
 *  - 마지막 탑승 감지 시각을 보관. MARGIN_MS 이내면 여전히 탑승 상태로 간주
 *  - 하차는 margin이 경과하면 자동으로 false
 */
@Environment(EnvType.CLIENT)
public final class MountMarginState {

    /**
     * Grace period after the last call that saw riding.
     */
    private static final long MARGIN_MS = 1000L;

    private static volatile long lastMountedMs = -1L;

    private MountMarginState() {}

    /**
     * 현재 탑승 상태를 margin을 적용해 반환
     */
    public static boolean isRidingKartWithMargin() {
        long now = System.currentTimeMillis();
        if (PlayerTargeting.isCameraRidingKart()) {
            // Each call that sees riding refreshes the stamp. For example, last seen at 5000 ms
            // gives true at 6000 ms and false at 6001 ms.
            lastMountedMs = now;
            return true;
        }
        // -1 means riding has not been seen since start or reset().
        if (lastMountedMs < 0L) {
            return false;
        }
        return now - lastMountedMs <= MARGIN_MS;
    }

    /**
     * 마지막 탑승 기록을 초기화
     */
    public static void reset() {
        lastMountedMs = -1L;
    }
}
