/*
 * Serves as the per-frame entry point for the tachometer HUD. render refreshes the Lite snapshot
 * and then dispatches by design style: MCRIDER goes to the Lite booster gauge, and ORIGINAL goes
 * to the engine path, which picks one of ten renderers by engine type. renderEngineTachometer
 * wraps each renderer in a matrix push/pop and rotates around an anchor from
 * calcOriginalEngineAnchor when the engine allows it. That anchor is worked out in a design space
 * 540 units tall and then scaled back to screen pixels. resetAllState clears renderer, layout,
 * gauge, team-consume and parser state and runs on every connection change.
 */
package com.braderia.mcdrifthud.client.tachometer;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.EngineKind;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.config.OriginalConfig;
import com.braderia.mcdrifthud.client.config.OriginalRendererEngine;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.gui.UiScaleConfigScreen;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererA2;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererCharge;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererEX;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererHT;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererJIU;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererN1;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererRushPlus;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererV1;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererX;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererZ7;
import com.braderia.mcdrifthud.client.tachometer.state.EngineKindTracker;
import com.braderia.mcdrifthud.client.tachometer.state.GaugeState;
import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;
import com.braderia.mcdrifthud.client.util.HudAnchor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * 轉速表渲染快速入口，對外提供：
 * <ul>
 *   <li>{@link #render} — HUD 每幀渲染入口</li>
 *   <li>{@link #shouldShowVanillaActionbar} — 是否應顯示原版 ActionBar</li>
 *   <li>{@link #renderEngineTachometer} — 引擎轉速表渲染</li>
 *   <li>{@link #calcOriginalEngineAnchor} — 引擎錨點計算</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class TachometerHub {

    private TachometerHub() {}

    /**
     * 判斷當前 HUD 設計是否需要繼續顯示原版 ActionBar。
     *
     * <p>僅在 vanilla 引擎時可能顯示：Original 設計一律顯示；
     * McRider 設計在非換檔式引擎時顯示；其他設計不顯示。
     *
     * @return true 表示需要顯示原版 ActionBar。
     */
    public static boolean shouldShowVanillaActionbar() {
        // Non-vanilla engines always hide the vanilla actionbar, whatever the design style.
        if (!EngineKindTracker.isVanillaEngine()) return false;
        HudDesignStyle style = HudConfigManager.getCurrentDesignStyle();
        if (style.isOriginal()) return true;
        if (style == HudDesignStyle.MCRIDER) {
            // Under McRider, gear-style engines hide it and all others keep it.
            EngineKind kind = EngineKind.fromRealValue(ActionbarState.getRealEngineKind());
            return !kind.isGearStyle();
        }
        return false;
    }

    /** HUD 渲染入口。 */
    public static void render(class_332 ctx, class_310 mc, HudData data) {
        // The snapshot is refreshed before the preview check, so its data stays current even while
        // normal drawing is skipped for the preview screen.
        TachometerRendererLite.updateLiveSnapshot(mc, data);
        if (UiScaleConfigScreen.isPreviewScreenOpen()) return;

        HudDesignStyle style = HudConfigManager.getCurrentDesignStyle();
        switch (style) {
            case MCRIDER  -> TachometerRendererLite.renderBoosterGauge(ctx, mc, data);
            case ORIGINAL -> renderOriginal(ctx, mc, data);
            // Any other design style draws nothing here.
            default -> { }
        }
    }

    /** 連線變更時重置所有狀態。 */
    public static void onConnectionChange() {
        resetAllState();
    }

    /**
     * 清除所有轉速表渲染器及圖表相關動畫與追蹤器狀態。
     */
    public static void resetAllState() {
        // Every renderer keeps its own static animation state. Any renderer added to the dispatch
        // in renderEngineTachometer also needs its reset listed here, or it carries state across
        // connections.
        TachometerRendererV1.resetState();
        TachometerRendererX.resetState();
        TachometerRendererEX.resetState();
        TachometerRendererJIU.resetState();
        TachometerRendererHT.resetState();
        TachometerRendererZ7.resetState();
        TachometerRendererA2.resetState();
        TachometerRendererRushPlus.resetState();
        TachometerRendererCharge.resetState();
        TachometerRendererN1.resetState();
        TachometerRendererLite.resetState();
        TachoDashboardLayout.resetState();
        GaugeState.reset();
        UnifiedBoosterRenderer.resetTeamConsumeTracker();
        // Parser data is cleared too, so readings from the previous connection cannot feed the
        // next frames.
        ActionbarHUDParser.resetData();
    }

    // ── 原始渲染路徑 ────────────────────────────────────────────

    private static void renderOriginal(class_332 ctx, class_310 mc, HudData data) {
        // Guards against a missing client, player or data before screen size is read.
        if (data == null || mc == null || mc.field_1724 == null) return;
        if (!data.isRiding()) return;
        int screenWidth  = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Vanilla engines get no custom tachometer on this path.
        if (data.isVanillaEngine()) return;

        // Both gauges must be parsed to draw. Unlike computeRawGaugeRatio, a single side is not
        // enough and nothing is drawn.
        if (data.getLeftGauge() != null && data.getRightGauge() != null) {
            EngineDisplayConfig cfg = EngineDisplayConfig.fromSettings();
            // Passing false marks this as live HUD drawing, as opposed to a config preview.
            renderEngineTachometer(ctx, screenWidth, screenHeight,
                    data, cfg, false);
        }
    }

    // ── 引擎轉速表渲染（含旋轉） ─────────────────────────

    public static void renderEngineTachometer(class_332 ctx,
                                              int screenWidth, int screenHeight,
                                              HudData data, EngineDisplayConfig config,
                                              boolean preview) {
        EngineKind kind = EngineKind.fromRealValue(data.getEngineType());
        OriginalRendererEngine rendererKind = kind.getRendererKind();
        // Engine kinds without a renderer return before the push, so the matrix stack stays
        // balanced.
        if (rendererKind == null) return;
        boolean rotatable = isOriginalRotatable(rendererKind);
        // The anchor is computed even for non-rotatable engines, but it is only used for rotation.
        int[] pivot = calcOriginalEngineAnchor(data.getEngineType(), config.offsetX(), config.offsetY(), screenWidth, screenHeight);

        // The push comes before the rotation, so the pop at the end undoes both the rotation and
        // any transforms the renderer leaves behind. Every switch branch, including default, falls
        // through to that pop.
        ctx.method_51448().method_22903();

        if (rotatable) {
            HudAnchor.rotateAroundAnchor(ctx, pivot[0], pivot[1], config.rotation());
        }

        // Renderer signatures differ: X, EX, V1 and CHARGE also take the screen size, and only X
        // and EX take the preview flag.
        switch (rendererKind) {
            case X  -> TachometerRendererX.render(ctx, screenWidth, screenHeight, data, config, preview);
            case EX -> TachometerRendererEX.render(ctx, screenWidth, screenHeight, data, config, preview);
            case JIU -> TachometerRendererJIU.render(ctx, data, config);
            case HT -> TachometerRendererHT.render(ctx, data, config);
            case Z7 -> TachometerRendererZ7.render(ctx, data, config);
            case V1 -> TachometerRendererV1.render(ctx, screenWidth, screenHeight, data, config);
            case A2 -> TachometerRendererA2.render(ctx, data, config);
            case RUSH_PLUS -> TachometerRendererRushPlus.render(ctx, data, config);
            case CHARGE -> TachometerRendererCharge.render(ctx, screenWidth, screenHeight, data, config);
            case N1 -> TachometerRendererN1.render(ctx, data, config);
            default -> { }
        }

        ctx.method_51448().method_22909();
    }

    // ── 引擎類型幾何工具方法 ──────────────────────────────────────────

    public static boolean isOriginalRotatable(OriginalRendererEngine rendererKind) {
        // Z7, HT, A2 and N1 are never rotated. These are also the engines that use the gauge-style
        // anchor branches below.
        return rendererKind != OriginalRendererEngine.Z7
                && rendererKind != OriginalRendererEngine.HT
                && rendererKind != OriginalRendererEngine.A2
                && rendererKind != OriginalRendererEngine.N1;
    }

    public static int[] calcOriginalEngineAnchor(int engineType, double ox, double oy, int screenWidth, int screenHeight) {
        OriginalRendererEngine id = EngineKind.fromRealValue(engineType).getRendererKind();
        // Unknown engine types fall back to JIU geometry, so callers always get an anchor.
        if (id == null) id = OriginalRendererEngine.JIU;
        // Anchors are computed in a design space 540 units tall. For example, a 1920×1080 screen
        // gives normScale 2 and a 960×540 design space.
        float normScale = screenHeight / 540.0f;
        // A zero or negative screen height falls back to the bottom centre of the screen.
        if (normScale <= 0.0f) return new int[]{screenWidth / 2, screenHeight};
        int designW = Math.round(screenWidth  / normScale);
        int designH = Math.round(screenHeight / normScale);

        int anchorXDesign;
        int anchorYDesign;
        if (id == OriginalRendererEngine.Z7 || id == OriginalRendererEngine.A2 || id == OriginalRendererEngine.N1) {
            // The 15-pixel screen margin is converted to design units and rounded up; at normScale
            // 2 that is ceil(7.5) = 8.
            int gMargin = (int) Math.ceil(15.0f / normScale);
            int gRangeX = Math.max(1, designW - gMargin * 2);
            // Z7 以 designH - 28 為基準，A2 / N1 以 designH - 60 為基準；
            // 垂直範圍從基準到 gMargin，offset 為 0 時錨點即在基準位置。
            int baselineOffset = (id == OriginalRendererEngine.Z7) ? 28 : 60;
            // At offset 0 the anchor sits on the baseline, and oy raises it toward gMargin. For Z7
            // at 960×540 with margin 8, the baseline is 512 and gRangeUp is 504. With oy 0.5 that
            // gives 512 - 252 = 260 in design units, or 520 on screen.
            int gDefaultAnchorY = designH - baselineOffset;
            int gRangeUp = Math.max(1, gDefaultAnchorY - gMargin);
            // ox sweeps the anchor from the left margin to the right margin; ox 0.5 at 960 wide
            // with margin 8 gives 8 + 472 = 480.
            anchorXDesign = gMargin + Math.round((float)(ox * gRangeX));
            anchorYDesign = gDefaultAnchorY - Math.round((float)(oy * gRangeUp));
        } else if (id == OriginalRendererEngine.HT) {
            // HT 不使用預覽邊距
            int gMargin = (int) Math.ceil(15.0f / normScale);
            int gRangeX = Math.max(1, designW - gMargin * 2);
            // HT measures its vertical range from the design bottom itself rather than from a
            // raised baseline.
            int gRangeUp = Math.max(1, designH - gMargin);
            anchorXDesign = gMargin + Math.round((float)(ox * gRangeX));
            anchorYDesign = designH - Math.round((float)(oy * gRangeUp));
        } else {
            int marginXScreen = id.previewMarginX;
            int marginYScreen = id.previewMarginY;
            // A zero margin stays zero; other margins are converted from screen pixels to design
            // units and rounded up.
            int marginX = (marginXScreen == 0) ? 0 : (int) Math.ceil(marginXScreen / normScale);
            int marginY = (marginYScreen == 0) ? 0 : (int) Math.ceil(marginYScreen / normScale);
            int rangeX = Math.max(1, designW - marginX * 2);
            int rangeY = Math.max(1, designH - marginY * 2);
            // 錨點自右下角（扣除邊距）依引擎偏移量向左上移動
            double engOffsetX = OriginalConfig.getEngineOffsetX(id, ox);
            double engOffsetY = OriginalConfig.getEngineOffsetY(id, oy);
            // The int cast truncates toward zero. For example, marginX 0, rangeX 960 and
            // engOffsetX 0.25 give 960 - 240 = 720.
            anchorXDesign = designW - marginX - (int)(engOffsetX * rangeX);
            anchorYDesign = designH - marginY - (int)(engOffsetY * rangeY);
        }

        // Scaling back to screen pixels rounds, so the result can differ by a pixel from doing the
        // same maths directly in screen space.
        int realX = Math.round(anchorXDesign * normScale);
        int realY = Math.round(anchorYDesign * normScale);
        return new int[]{realX, realY};
    }

}
