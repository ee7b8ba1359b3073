/*
 * Builds the shared part of the tachometer render parameters on each call. It merges the left and
 * right actionbar gauges into one fill ratio and smooths it, using GaugeState when that has fresh
 * data and otherwise a lerp kept in the caller's BoosterSlotState. It then gathers nitro, draft,
 * team-boost, instant-boost and fusion slot data from the trackers into a
 * TachometerParams.Builder. The BoosterSlotState carries the smoothed value between calls, so each
 * slot should keep reusing one instance.
 */
package com.braderia.mcdrifthud.client.tachometer;

import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.entity.TeamBoosterItem;
import com.braderia.mcdrifthud.client.race.RaceInfoTracker;
import com.braderia.mcdrifthud.client.tachometer.model.AbilityData;
import com.braderia.mcdrifthud.client.tachometer.model.BoosterData;
import com.braderia.mcdrifthud.client.tachometer.model.TachoSlots;
import com.braderia.mcdrifthud.client.tachometer.model.TachometerParams;
import com.braderia.mcdrifthud.client.tachometer.state.BoosterSlotState;
import com.braderia.mcdrifthud.client.tachometer.state.DraftState;
import com.braderia.mcdrifthud.client.tachometer.state.GaugeState;
import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * 計算共通的轉速表渲染參數。
 */
@Environment(EnvType.CLIENT)
public final class TachoParamsFactory {

    private TachoParamsFactory() {}

    /** 從左右 GaugeData 計算合併後的原始高度比例。 */
    public static float computeRawGaugeRatio(
            ActionbarHUDParser.GaugeData left,
            ActionbarHUDParser.GaugeData right
    ) {
        // With both gauges present, segment counts are pooled instead of averaging the two ratios.
        // For example, left 3 filled and 2 empty plus right 1 filled and 4 empty gives 4/10 = 0.4.
        // A total of zero returns 0 rather than dividing by zero.
        if (left != null && right != null) {
            int totalFilled = left.filled + right.filled;
            int total = totalFilled + left.empty + right.empty;
            return total > 0 ? (float) totalFilled / total : 0f;
        }
        // With one side missing, the other side's own ratio is used, but only if it has any
        // segments.
        if (left != null && left.total > 0)  return left.ratio;
        if (right != null && right.total > 0) return right.ratio;
        return 0f;
    }

    /** 將共通渲染欄位填入 Builder。 */
    public static TachometerParams.Builder fillCommonParams(
            TachometerParams.Builder b,
            class_310 mc,
            HudData data,
            BoosterSlotState smoothState
    ) {
        // Smoothing writes back into smoothState, so a second call in the same frame would advance
        // the lerp twice.
        float rawRatio     = computeRawGaugeRatio(data.getLeftGauge(), data.getRightGauge());
        float smoothedRatio = applyGaugeSmoothing(rawRatio, smoothState);

        int maxBoost = ActionbarState.getMaxBoostCount();
        // Negative nitro counts are clamped to 0.
        BoosterData dataN2O = new BoosterData(
                smoothedRatio, Math.max(0, data.getNitroCount()), maxBoost, "N2O", 0xFFFFFF);

        AbilityData dataDraft = AbilityData.ofState(DraftState.getDraftState());

        AbilityData dataTeamBoost;
        if (BossBarManager.isTeamMode()) {
            var teamBar = BossBarManager.getTeamNitroBar();
            // A missing team bar counts as zero progress; the slot itself is still shown.
            float progress = teamBar != null ? teamBar.progress() : 0f;
            int   count    = TeamBoosterItem.getTeamBoosterCount();
            boolean holding = TeamBoosterItem.isHoldingTeamItem(mc);
            dataTeamBoost = AbilityData.ofTeamBoost(count, holding, progress);
        } else {
            // 非團隊模式不顯示團隊加速欄位
            dataTeamBoost = AbilityData.none();
        }

        // The instant-boost slot is filled only when the race info lists this ability. Otherwise
        // it stays empty whatever the parser reports.
        boolean hasInstant = RaceInfoTracker.hasAbility("🔥");
        AbilityData dataInstant = hasInstant
                ? AbilityData.ofState(ActionbarHUDParser.getInstantBoost())
                : AbilityData.none();

        // Fusion shows as state 1 only for an exact "FUSION" booster type. Calling equals on the
        // literal keeps a null booster type from throwing.
        return b
                .speed(data.getSpeedClamped())
                .boosterState(ActionbarHUDParser.getDualBoostState())
                .drifting(data.isDrifting())
                .booster(dataN2O)
                .common(TachoSlots.COMMON_DRAFT, dataDraft)
                .common(TachoSlots.COMMON_TEAM_BOOST, dataTeamBoost)
                .common(TachoSlots.COMMON_INSTANT_BOOST, dataInstant)
                .unique(TachoSlots.UNIQUE_FUSION, "FUSION".equals(data.getBoosterType()) ? AbilityData.ofState(1) : AbilityData.none());
    }

    /**
     * Applies the configured gauge-smoothing method.
     * When {@link GaugeState} has fresh data, GaugeState's algorithm wins.
     * Otherwise uses the simple lerp stored in {@link BoosterSlotState}.
     */
    public static float applyGaugeSmoothing(float rawRatio, BoosterSlotState state) {
        // Fresh GaugeState output replaces the raw ratio entirely. It is copied into state so that
        // the lerp resumes from that level once fresh data stops.
        if (GaugeState.hasFreshData()) {
            int algo = HudConfigManager.getUseGaugeSmoother();
            float smoothed = GaugeState.smoothedRatio(class_310.method_1551(), algo);
            state.smoothedGaugeRatio = smoothed;
            return smoothed;
        }
        if (HudConfigManager.isSmoothGauge()) {
            // Drops snap down at once, while rises close 15% of the remaining gap per call. From
            // 0.2 toward 1.0 the value goes 0.32, then 0.422, and so on.
            if (rawRatio < state.smoothedGaugeRatio) {
                state.smoothedGaugeRatio = rawRatio;
            } else {
                state.smoothedGaugeRatio += (rawRatio - state.smoothedGaugeRatio) * 0.15f;
            }
            return state.smoothedGaugeRatio;
        } else {
            // With smoothing off, state still follows the raw value, so turning smoothing on later
            // starts from the current level instead of a stale one.
            state.smoothedGaugeRatio = rawRatio;
            return rawRatio;
        }
    }
}
