/*
 * Builds and draws a lightweight tachometer HUD for the MCRIDER design, using only static state
 * shared by all callers. tick() refreshes a per-tick cache of config values and feeds gauge fill
 * counts, speed and drift transitions into GaugeState. updateLiveSnapshot assembles
 * TachometerParams from HudData and ActionbarState and stores them with a timestamp.
 * renderBoosterGauge then either builds and draws a gear cluster for gear-style engines or draws
 * the stored snapshot through TachoDashboardLayout. In team mode, set by a boss-bar notification,
 * mouse scroll toggles the selected hotbar slot between a soul-campfire slot and an alternate
 * slot.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineKind;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.entity.DriftDetector;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.tachometer.RendererUtils;
import com.braderia.mcdrifthud.client.tachometer.TachoDashboardLayout;
import com.braderia.mcdrifthud.client.tachometer.TachoParamsFactory;
import com.braderia.mcdrifthud.client.tachometer.model.AbilityData;
import com.braderia.mcdrifthud.client.tachometer.model.BoosterData;
import com.braderia.mcdrifthud.client.tachometer.model.TachoPlacement;
import com.braderia.mcdrifthud.client.tachometer.model.TachoSlots;
import com.braderia.mcdrifthud.client.tachometer.model.TachometerParams;
import com.braderia.mcdrifthud.client.tachometer.state.BoosterSlotState;
import com.braderia.mcdrifthud.client.tachometer.state.EngineKindTracker;
import com.braderia.mcdrifthud.client.tachometer.state.GaugeState;
import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;
import com.braderia.mcdrifthud.client.util.ClientTickClock;
import com.braderia.mcdrifthud.client.util.HudAnchor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/**
 * {@link HudDesignStyle#MCRIDER MCRIDER} デザイン用の軽量タコメーター描画。
 * 描画は {@link TachoDashboardLayout} に委譲する。
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererLite {
    /**
     * The -1 sentinel means no cache refresh has run yet, so the first updateConfigCache call
     * reads the config; the cached values below are the defaults used until then.
     */
    private static long lastConfigCheckTick = -1;
    private static float cachedBoosterGaugeScale = 1.0f;
    private static double cachedBoosterOffsetX = 0.5;
    private static double cachedBoosterOffsetY = 0.0;
    private static int cachedBoosterGaugeColor = 0x66C5FF;
    /**
     * Read by renderBoosterGauge but refreshed only in tick(), so the draw path follows the design
     * style as of the last tick.
     */
    private static boolean cachedIsNotMCRiderDesign = false;

    // ActionbarState から取り込んだエンジン / ブースター種別とスラッシュ色。
    private static volatile String lastEngineType = null;
    private static volatile String lastBoosterType = "NITRO";
    private static volatile int lastSlashColor = 0xFFFFFF;

    private static final BoosterSlotState boosterSlotState = new BoosterSlotState();

    /**
     * Restores every piece of mutable state to its initial value; clearing isDrifting means the
     * next tick cannot report a drift that ended before the reset.
     */
    public static void resetState() {
        boosterSlotState.reset();
        lastEngineType = null;
        lastBoosterType = "NITRO";
        lastSlashColor = 0xFFFFFF;
        isDrifting = false;
        isTeamMode = false;
        teamBoosterSlot = -1;
        alternateSlot = -1;
        lastLiveSnapshot = null;
    }

    // ============================================================
    // ActionBar / BossBar ingest
    // ============================================================

    public static void parseActionBar(class_2561 actionBarText) {
        // The text itself is not parsed here; it only gates a re-read of the values ActionbarState
        // already holds.
        if (actionBarText == null) return;
        ingestFromActionbarState();
    }

    public static void ingestFromActionbarState() {
        lastSlashColor = ActionbarState.getLastSlashColor();
        lastEngineType = ActionbarState.getLastEngineType();
        lastBoosterType = ActionbarState.getLastBoosterType();
    }

    // ============================================================
    // 状態検出 / tick
    // ============================================================

    static boolean detectDriftState(class_1297 kart) {
        return DriftDetector.detectDrift(kart);
    }

    /**
     * Exits before touching drift state when either gauge or the player is missing, so isDrifting
     * keeps its last value across such ticks.
     */
    public static void tick() {
        updateConfigCache();
        class_1657 player = getTargetPlayer(class_310.method_1551());
        ActionbarHUDParser.GaugeData left = ActionbarState.getLastLeftGauge();
        ActionbarHUDParser.GaugeData right = ActionbarState.getLastRightGauge();
        if (left == null || right == null || player == null) return;
        boolean wasDrifting = isDrifting;
        isDrifting = detectDriftState(player.method_5668());
        // True only on the single tick where drift stops, e.g. wasDrifting true and isDrifting
        // false; a continuing drift or a start gives false.
        boolean justEndedDrift = wasDrifting && !isDrifting;
        GaugeState.tick(left.filled, right.filled, left.empty, right.empty,
                ActionbarState.getLastSpeed(),
                HudConfigManager.getUseGaugeSmoother(),
                isDrifting,
                justEndedDrift);
    }

    // ============================================================
    // 描画エントリポイント
    // ============================================================

    public static void renderBoosterGauge(class_332 ctx, class_310 mc, HudData data) {
        if (cachedIsNotMCRiderDesign) return;
        if (data == null) return;
        // The gear-style check comes before the vanilla check, so gear engines draw their HUD even
        // when data reports a vanilla engine.
        EngineKind realKind = EngineKind.fromRealValue(ActionbarState.getRealEngineKind());
        if (realKind.isGearStyle()) {
            // ギア式エンジンはギア HUD を描画する
            class_1657 gp = getTargetPlayer(mc);
            if (gp == null || !PlayerTargeting.isRidingKart(gp)) return;
            renderGearHud(ctx, mc, data, realKind);
            return;
        }
        if (data.isVanillaEngine()) return;

        class_1657 player = getTargetPlayer(mc);
        boolean isOnBoard = (player != null && PlayerTargeting.isRidingKart(player));
        if (!isOnBoard) return;
        // renderHud draws the last stored snapshot, which keeps its contents when
        // updateLiveSnapshot returns early.
        if (data.getLeftGauge() == null || data.getRightGauge() == null) return;
        // 描画は updateLiveSnapshot が組み立てたスナップショットを使う。
        renderHud(ctx, mc);
    }

    /**
     * Unlike renderHud, builds its parameters fresh on each call instead of reading the live
     * snapshot.
     */
    private static void renderGearHud(class_332 ctx, class_310 mc, HudData data, EngineKind realKind) {
        int scaledW = HudAnchor.scaledScreenWidth(mc.method_22683().method_4489());
        int scaledH = HudAnchor.scaledScreenHeight(mc.method_22683().method_4506());
        float uiScale = cachedBoosterGaugeScale;
        float renderScale = HudAnchor.calcRenderScale(1.0f);

        TachometerParams.Builder b = TachoParamsFactory.fillCommonParams(TachometerParams.builder(), mc, data, boosterSlotState);
        // slot 2 にギアクラスタ（F1 は ERS 付き）を設定する
        boolean isF1 = (realKind == EngineKind.F1);
        int maxGear = realKind.getMaxGear();
        // Only F1 gets the XP-derived primary gauge, stored with state 0 and the XP progress as
        // its fill.
        if (isF1 && mc.field_1724 != null) {
            float xpProgress = RendererUtils.xpGaugeProgress(mc.field_1724);
            b.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE, AbilityData.ofStateAndGauge(0, xpProgress));
        }
        b.unique(TachoSlots.UNIQUE_GEAR_CLUSTER, AbilityData.ofGearCluster(
                ActionbarState.getGearNumber(),
                maxGear,
                isF1,
                ActionbarState.getErsValue(),
                ActionbarState.isErsOvt()));
        b.engineBadge(realKind.getDisplayName(), realKind.getDisplayColor());

        TachometerParams p = b.build();
        // The anchor comes from the scaled screen size and the configured offsets; the placement
        // keeps it unscaled, while the rotation pivot below is the anchor multiplied by
        // renderScale and rounded.
        int[] anch = HudAnchor.calcAnchor(scaledW, scaledH, cachedBoosterOffsetX, cachedBoosterOffsetY);
        TachoPlacement placement = new TachoPlacement(anch[0], anch[1], uiScale);

        // The rotation sits between the two calls on ctx.method_51448(), so it is meant to cover
        // only the gear HUD draw.
        ctx.method_51448().method_22903();
        HudAnchor.rotateAroundAnchor(ctx,
                Math.round(anch[0] * renderScale), Math.round(anch[1] * renderScale),
                HudConfigManager.getBoosterGaugeRotation());
        TachoDashboardLayout.drawGearHud(ctx, mc.field_1772, p, placement, renderScale);
        ctx.method_51448().method_22909();
    }

    private static volatile boolean isTeamMode = false;
    private static volatile int teamBoosterSlot = -1;
    private static volatile int alternateSlot = -1;
    private static boolean isDrifting = false;
    private static final String SOUL_CAMPFIRE_ID_STR = "minecraft:soul_campfire";

    public static void notifyTeamNitroBossBar(boolean found, float progress) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // With no change in mode, team mode still rescans the hotbar on each notification so slot
        // changes are picked up; leaving team mode clears both slots.
        if (found == isTeamMode) {
            if (isTeamMode) {
                updateTeamBoosterSlots(mc);
            }
            return;
        }
        isTeamMode = found;
        if (isTeamMode) {
            updateTeamBoosterSlots(mc);
        } else {
            teamBoosterSlot = -1;
            alternateSlot = -1;
        }
    }

    /**
     * Scans hotbar indexes 0–8 for the first stack whose registry id is "minecraft:soul_campfire",
     * then picks an alternate. Both slots are reset to -1 first, so a failed search leaves them
     * unset.
     */
    private static void updateTeamBoosterSlots(class_310 mc) {
        class_1657 player = getTargetPlayer(mc);
        if (mc == null || player == null) return;
        class_1661 inventory = player.method_31548();
        teamBoosterSlot = -1;
        alternateSlot = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                if (SOUL_CAMPFIRE_ID_STR.equals(itemId)) {
                    teamBoosterSlot = i;
                    break;
                }
            }
        }
        // The alternate is the first empty slot other than the booster slot.
        if (teamBoosterSlot >= 0) {
            for (int i = 0; i < 9; i++) {
                if (i != teamBoosterSlot) {
                    class_1799 stack = inventory.method_5438(i);
                    if (stack.method_7960()) {
                        alternateSlot = i;
                        break;
                    }
                }
            }
            // With no empty slot, the alternate falls back to the lowest other index: 0, or 1 when
            // the booster sits in slot 0.
            if (alternateSlot < 0) {
                for (int i = 0; i < 9; i++) {
                    if (i != teamBoosterSlot) {
                        alternateSlot = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only after switching slots; every guard that fails returns false.
     */
    public static boolean handleMouseScroll(class_310 mc) {
        if (!isTeamMode) return false;
        if (mc == null || mc.field_1724 == null) return false;
        if (!PlayerTargeting.isRidingKart(mc.field_1724)) return false;
        class_1657 player = mc.field_1724;
        // Rescans first so the toggle uses current hotbar contents, not those from the last
        // boss-bar notification.
        updateTeamBoosterSlots(mc);
        if (teamBoosterSlot < 0 || alternateSlot < 0) return false;
        class_1661 inventory = player.method_31548();
        int currentSlot = inventory.method_67532();
        // Toggles: with booster slot 3 and alternate 0, current slot 3 goes to 0, while any other
        // current slot, e.g. 5, goes to 3.
        int newSlot = (currentSlot == teamBoosterSlot) ? alternateSlot : teamBoosterSlot;
        inventory.method_61496(newSlot);
        return true;
    }

    private static boolean shouldShowXpBar() {
        return EngineKind.fromRealValue(ActionbarState.getRealEngineKind()).isShowXpBarInLite();
    }

    /**
     * Runs at most once per value of ClientTickClock.elapsedTick; repeated calls within one tick
     * return at once.
     */
    private static void updateConfigCache() {
        long tick = ClientTickClock.elapsedTick;
        if (tick == lastConfigCheckTick) return;
        lastConfigCheckTick = tick;
        cachedBoosterGaugeScale = (float) HudConfigManager.getBoosterGaugeScale();
        cachedBoosterOffsetX = HudConfigManager.getSpeedometerOffsetX();
        cachedBoosterOffsetY = HudConfigManager.getSpeedometerOffsetY();
        cachedBoosterGaugeColor = HudConfigManager.getCustomBoosterColorRGB();
        cachedIsNotMCRiderDesign = HudConfigManager.getCurrentDesignStyle() != HudDesignStyle.MCRIDER;
    }

    /**
     * 現在の HudData と {@link ActionbarState} から {@link TachometerParams} を組み立て、
     * {@link #lastLiveSnapshot} に格納する。{@link #renderHud} はこれを描画する。
     */
    public static void updateLiveSnapshot(net.minecraft.class_310 mc, HudData data) {
        // Each early return leaves the previous snapshot in place, so renderHud keeps drawing it.
        if (mc == null || mc.field_1724 == null || data == null) return;
        if (EngineKindTracker.isVanillaEngine()) return;

        class_1657 player = getTargetPlayer(mc);
        if (player == null || !PlayerTargeting.isRidingKart(player)) return;
        if (data.getLeftGauge() == null || data.getRightGauge() == null) return;

        // HudData 由来の共通パラメータを組み立てる。
        TachometerParams.Builder b = TachoParamsFactory.fillCommonParams(TachometerParams.builder(), mc, data, boosterSlotState);

        // KRP の場合は小数速度と Fusion 表記で上書き
        boolean isKrp = "KRP".equals(lastEngineType);
        float decimal = ActionbarState.getLastSpeedDecimal();
        // A negative decimal speed keeps the speed set by fillCommonParams.
        if (isKrp && decimal >= 0) {
            b.speed(decimal).decimalSpeed(true);
        }
        // "FUS" needs both engine "KRP" and booster "FUSION"; e.g. "KRP" with "NITRO", or any
        // other engine, gives "N2O".
        String label = (isKrp && "FUSION".equals(lastBoosterType)) ? "FUS" : "N2O";
        BoosterData booster = b.booster();
        // Rebuilds the booster from the common one, keeping gauge and counts and replacing only
        // the label and the color taken from the action bar slash.
        b.booster(new BoosterData(booster.gauge(), booster.count(), booster.maxCount(), label, lastSlashColor));
        if (isKrp && "FUSION".equals(lastBoosterType)) {
            b.unique(TachoSlots.UNIQUE_FUSION, AbilityData.ofState(1));
        }
        // XP バー
        if (shouldShowXpBar()) {
            float xpProgress = RendererUtils.xpGaugeProgress(mc.field_1724);
            b.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE, AbilityData.ofStateAndGauge(0, xpProgress));
        }
        EngineKind engineKind = EngineKind.fromRealValue(ActionbarState.getRealEngineKind());
        b.engineBadge(engineKind.getDisplayName(), engineKind.getDisplayColor());
        // ゲージ色は設定のカスタムブースター色
        b.gaugeColor(cachedBoosterGaugeColor);

        // The wall-clock timestamp is what getLiveSnapshotIfFresh compares against its 200 ms
        // limit.
        lastLiveSnapshot = new LiveSnapshot(b.build(), System.currentTimeMillis());
    }

    /** {@link #updateLiveSnapshot} が更新し、{@link #renderHud} が消費するスナップショット。 */
    @Environment(EnvType.CLIENT)
    public record LiveSnapshot(TachometerParams params, long capturedAtMs) {}

    /**
     * Written only by updateLiveSnapshot and cleared by resetState; readers copy it into a local
     * before use.
     */
    private static volatile LiveSnapshot lastLiveSnapshot = null;
    private static final long LIVE_SNAPSHOT_TTL_MS = 200L;

    /**
     * 最新の {@link TachometerParams} スナップショットを返す。
     * <p>
     * 更新源は {@link #updateLiveSnapshot(class_310, HudData)}。
     * {@link #LIVE_SNAPSHOT_TTL_MS} より古い場合やスナップショットが無い場合は null を返す。
     */
    public static TachometerParams getLiveSnapshotIfFresh() {
        LiveSnapshot s = lastLiveSnapshot;
        if (s == null) return null;
        // Strictly greater than: a snapshot exactly 200 ms old is still returned, one 250 ms old
        // gives null.
        if (System.currentTimeMillis() - s.capturedAtMs() > LIVE_SNAPSHOT_TTL_MS) return null;
        return s.params();
    }

    private static void renderHud(class_332 ctx, class_310 mc) {
        // 描画パラメータは lastLiveSnapshot から取得する（writer = updateLiveSnapshot）。
        LiveSnapshot live = lastLiveSnapshot;
        if (live == null) return;

        int scaledW = HudAnchor.scaledScreenWidth(mc.method_22683().method_4489());
        int scaledH = HudAnchor.scaledScreenHeight(mc.method_22683().method_4506());
        float uiScale = cachedBoosterGaugeScale;
        float renderScale = HudAnchor.calcRenderScale(1.0f);

        int[] anch = HudAnchor.calcAnchor(scaledW, scaledH, cachedBoosterOffsetX, cachedBoosterOffsetY);
        TachoPlacement placement = new TachoPlacement(anch[0], anch[1], uiScale);

        // Same transform sequence as renderGearHud: pivot at the anchor scaled by renderScale,
        // rotation set by the booster gauge rotation config.
        ctx.method_51448().method_22903();
        HudAnchor.rotateAroundAnchor(ctx,
                Math.round(anch[0] * renderScale), Math.round(anch[1] * renderScale),
                HudConfigManager.getBoosterGaugeRotation());
        TachoDashboardLayout.drawHud(ctx, mc.field_1772, live.params(), placement, renderScale);
        ctx.method_51448().method_22909();
    }

    private static class_1657 getTargetPlayer(class_310 mc) {
        return PlayerTargeting.getTargetPlayer(mc);
    }

}
