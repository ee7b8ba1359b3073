/*
 * Answers whether the client is in a race sidebar context and whether the race has started. Both
 * race checks share one base test: race mode is on, the current sidebar objective is timerdisplay,
 * and the camera is riding a kart. The race-active flag then splits them into the custom rank
 * board case and the pre-race reposition case, so at most one of the two is true.
 */
package com.braderia.mcdrifthud.client.rankhud;

import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.license.LicenseHudVisibility;
import com.braderia.mcdrifthud.client.race.RaceStateManager;
import com.braderia.mcdrifthud.client.rankhud.state.RankSidebarState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 判断排名面板相关的显示上下文。
 *
 * 判断是否处于「比赛模式 + 计时显示 sidebar」上下文。
 * Tab 语义由 {@link LicenseHudVisibility} 统一维护，这里只回答「是否在 race 场景」。
 */
@Environment(EnvType.CLIENT)
public final class RankBoardVisibility {
    /**
     * equals is called on the constant, so a null current objective gives false.
     */
    private static final String TARGET_OBJECTIVE = "timerdisplay";

    private RankBoardVisibility() {
    }

    /**
     * 「比赛模式 + 计时显示 sidebar + 骑车」构成 race 上下文基础条件。
     */
    private static boolean isRaceSidebarContext() {
        return RaceStateManager.isRaceMode()
                && TARGET_OBJECTIVE.equals(RankSidebarState.getCurrentSidebarObjective())
                && PlayerTargeting.isCameraRidingKart();
    }

    public static boolean isCustomRankBoardContext() {
        return RaceStateManager.isRaceActive() && isRaceSidebarContext();
    }

    public static boolean isPreRaceSidebarRepositionContext() {
        return !RaceStateManager.isRaceActive() && isRaceSidebarContext();
    }

    /**
     * 统一转交 {@link LicenseHudVisibility#isAnyTimerHudVisible()}。
     */
    public static boolean isTimerModeActive() {
        return LicenseHudVisibility.isAnyTimerHudVisible();
    }
}
