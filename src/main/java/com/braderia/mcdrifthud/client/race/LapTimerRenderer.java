/*
 * Draws a compact lap panel (lap number, max lap, TIME and optionally BEST) anchored by its
 * top-right corner, either for the local player's own race or, through a fallback, for a kart
 * rider the camera is spectating. Both entry points run the same gate: license HUD visibility, a
 * per-tick config cache, the design style and the preview screen. They then compute an anchor from
 * framebuffer size and the cached offset ratios and pack strings into an immutable
 * LapTimerDrawParams through its Builder. Finally they apply global scale and configured rotation
 * around that anchor before dispatching to the ORIGINAL renderer or drawLapTimer. The cached
 * config fields are shared static state that every path refreshes before reading.
 */
package com.braderia.mcdrifthud.client.race;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.gui.UiScaleConfigScreen;
import com.braderia.mcdrifthud.client.license.LicenseHudVisibility;
import com.braderia.mcdrifthud.client.rankhud.state.RankSidebarState;
import com.braderia.mcdrifthud.client.util.ClientTickClock;
import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * 화면 우상단에 다음 패널을 그린다:
 *   [헤더] 현재 랩 번호 + "/최대 랩 LAP"
 *   [TIME 행] 현재 타이머 값
 *   [BEST 행] 최단 랩 (BEST 값 주황색)
 *
 * 배치는 `LapTimerOffsetX/Y` 비율 + `HudAnchor.calcTopRightAnchor()`로 결정하고,
 * 그린 뒤 `HudAnchor.rotateAroundAnchor()`로 설정값(`LapTimerRotation`)에 따라
 * 회전한다.
 */
@Environment(EnvType.CLIENT)
public class LapTimerRenderer {

    // 설정값은 틱 단위로 캐시해 렌더마다 다시 읽지 않는다.
    private static long lapConfigCacheTick = -1;
    /**
     * These initial values never reach the screen: both render entry points call
     * updateLapConfigCache before anything reads the cache.
     */
    private static double cachedLapOffsetX = 0.5;
    private static double cachedLapOffsetY = 0.0;
    private static float cachedLapUiScale = 1.0f;
    private static OtherUiDesignStyle cachedLapDesign = OtherUiDesignStyle.MCRIDER;

    /**
     * Reloads all four settings at most once per ClientTickClock tick. If the normal and spectator
     * renderers both run in the same tick, the second call returns at once and reuses the values,
     * so a settings change shows from the next tick. The -1 start makes the first call load.
     */
    private static void updateLapConfigCache() {
        long tick = ClientTickClock.elapsedTick;
        if (tick == lapConfigCacheTick) return;
        lapConfigCacheTick = tick;
        cachedLapOffsetX = HudConfigManager.getLapTimerOffsetX();
        cachedLapOffsetY = HudConfigManager.getLapTimerOffsetY();
        cachedLapUiScale = (float) HudConfigManager.getLapTimerScale();
        cachedLapDesign = HudConfigManager.getOtherUiDesignStyle();
    }

    /**
     * Multipliers applied both to measured text widths and font height when sizing the panel and
     * to the matrix when drawing, so layout and drawn text stay in step.
     */
    public static final float LAP_NUM_SCALE = 3.5f;
    public static final float LAP_SUB_SCALE = 1.75f;
    public static final float LAP_ROW_SCALE = 1.0500001f;
    public static final int LAP_PAD_X      = 8;
    public static final int LAP_PAD_Y      = 6;
    /**
     * The negative gaps pull the first row up under the header and make consecutive rows overlap
     * by one pixel.
     */
    public static final int LAP_GAP_Y      = -2;
    public static final int LAP_ROW_GAP    = -1;
    public static final int LAP_ROW_PAD    = 2;
    public static final int LAP_COL_GAP    = 5;
    public static final int LAP_HEADER_GAP = 4;

    /**
     * Row colors are picked per row through the cols array in drawLapTimer: index 0 is TIME, index
     * 1 is BEST.
     */
    public static final int LAP_COLOR_TIME  = 0x00E0FF;
    public static final int LAP_COLOR_BEST  = 0xFFAA00;
    public static final int LAP_COLOR_LABEL = 0xAAAAAA;
    public static final int LAP_COLOR_NUM   = 0xFFFFFF;
    public static final int LAP_COLOR_SUB   = 0xAAAAAA;

    /**
     * 화면 우상단에 LAP TIMER 클러스터를 그린다.
     * 플레이어가 카트를 타고 있고 Race 모드일 때만 표시.
     */
    public static void renderRaceTimerCluster(class_332 ctx, class_310 mc) {
        // 라이선스 타이머 HUD가 표시 중이면 스킵.
        if (LicenseHudVisibility.isAnyTimerHudVisible()) return;
        // The cache must be refreshed before the VANILLA check, since that check reads the cached
        // design.
        updateLapConfigCache();
        if (cachedLapDesign == OtherUiDesignStyle.VANILLA) return;  // 바닐라 디자인이면 그리지 않음
        if (mc == null || mc.field_1690.field_1842) return;
        // 설정 GUI 프리뷰 중엔 라이브 클러스터를 숨긴다.
        if (UiScaleConfigScreen.isPreviewScreenOpen()) return;

        if (!canShowRaceCluster(mc)) return;

        // 타이머 표시값 (TIME은 현재 타이머, BEST는 최단 랩).
        String timeVal = RaceTimerState.getDisplayTimerString();
        // With no recorded best lap the BEST row shows the formatted value of 0 ms instead of
        // being hidden.
        Long bestMs = RaceStateManager.getBestLapMs();
        String bestVal = RaceStateManager.formatMs(bestMs != null ? bestMs : 0L);

        // The anchor below is in scaled screen units, and this scale is applied to the whole
        // matrix afterwards, so the two combine rather than being converted into each other.
        float renderScale = HudAnchor.calcRenderScale(1.0f);
        int[] anchor = calcLapTimerAnchor(mc.method_22683().method_4489(), mc.method_22683().method_4506(),
                cachedLapOffsetX, cachedLapOffsetY);
        // Header suffix: max lap 3 gives "/3 LAP"; any max lap of 0 or less gives "/? LAP".
        LapTimerDrawParams p = new LapTimerDrawParams.Builder()
                .anchor(anchor[0], anchor[1])
                .scale(cachedLapUiScale)
                .cluster(String.valueOf(RaceTimerState.getCurrentLap()),
                        "/" + (RaceTimerState.getMaxLap() > 0 ? Integer.valueOf(RaceTimerState.getMaxLap()) : "?") + " LAP",
                        timeVal, bestVal)
                .build();

        // Push and the matching pop at the end keep the render scale and rotation from leaking
        // into HUD elements drawn later with the same context.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(renderScale, renderScale, 1.0f);
        HudAnchor.rotateAroundAnchor(ctx, anchor[0], anchor[1], HudConfigManager.getLapTimerRotation());
        drawLapTimerDispatch(ctx, mc.field_1772, p);
        ctx.method_51448().method_22909();
    }

    /**
     * 관전 중 카메라 대상이 카트를 타고 있을 때 LAP/TIME 클러스터를 그리는 보조 렌더러.
     * 자신이 카트를 타고 있으면 그리지 않는다.
     */
    public static void renderSpectatorTimerFallback(class_332 ctx, class_310 mc) {
        // 라이선스 타이머 HUD가 표시 중이면 스킵.
        if (LicenseHudVisibility.isAnyTimerHudVisible()) return;
        updateLapConfigCache();
        if (cachedLapDesign == OtherUiDesignStyle.VANILLA) return;  // 바닐라 디자인이면 그리지 않음
        // mc.field_1724 is null-checked here because isRidingKart is called on it two lines down.
        if (mc == null || mc.field_1690.field_1842 || mc.field_1724 == null) return;
        // 설정 GUI 프리뷰 중엔 라이브 클러스터를 숨긴다.
        if (UiScaleConfigScreen.isPreviewScreenOpen()) return;
        // 자신이 타고 있으면 생략.
        if (PlayerTargeting.isRidingKart(mc.field_1724)) return;

        // The local player as camera entity means nobody is being spectated, so nothing is drawn.
        class_1297 cameraEntity = mc.method_1560();
        if (cameraEntity == null || cameraEntity == mc.field_1724) return;

        // 관전 대상이 카트를 타고 있는지 판별.
        boolean targetRidingKart = false;
        // A player camera target must itself be riding a kart. Any other entity counts if
        // method_5765 is true for it or PlayerTargeting treats it as a kart saddle entity.
        if (cameraEntity instanceof class_1657 camPlayer) {
            targetRidingKart = PlayerTargeting.isRidingKart(camPlayer);
        } else if (cameraEntity.method_5765() || PlayerTargeting.isKartSaddleEntity(cameraEntity)) {
            targetRidingKart = true;
        }
        if (!targetRidingKart) return;
        // Without timer data there is nothing to show, even when the target rides a kart.
        if (!RaceTimerState.hasTimerData()) return;

        // Only TIME is passed; the spectator cluster never has a BEST value.
        String displayTime = RaceTimerState.getDisplayTimerString();

        float renderScale = HudAnchor.calcRenderScale(1.0f);
        int[] anchor = calcLapTimerAnchor(mc.method_22683().method_4489(), mc.method_22683().method_4506(),
                cachedLapOffsetX, cachedLapOffsetY);
        LapTimerDrawParams p = new LapTimerDrawParams.Builder()
                .anchor(anchor[0], anchor[1])
                .scale(cachedLapUiScale)
                .spectatorCluster(String.valueOf(RaceTimerState.getCurrentLap()),
                        "/" + (RaceTimerState.getMaxLap() > 0 ? Integer.valueOf(RaceTimerState.getMaxLap()) : "?") + " LAP",
                        displayTime)
                .build();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(renderScale, renderScale, 1.0f);
        HudAnchor.rotateAroundAnchor(ctx, anchor[0], anchor[1], HudConfigManager.getLapTimerRotation());
        drawLapTimerDispatch(ctx, mc.field_1772, p);
        ctx.method_51448().method_22909();
    }

    /** 디자인 스타일 분기: ORIGINAL은 LapTimerRendererOriginal, 그 외는 기본 렌더. */
    private static void drawLapTimerDispatch(class_332 ctx, class_327 tr, LapTimerDrawParams p) {
        // The ORIGINAL style takes the sub text without the " LAP" suffix, e.g. "/3 LAP" becomes
        // "/3", and gets rebuilt params with the same anchor and scale. The spectator flag decides
        // which builder method is used, so the BEST row stays omitted there too. The panel size
        // returned by either renderer is ignored.
        if (cachedLapDesign == OtherUiDesignStyle.ORIGINAL) {
            String subStr = p.lapSubStr.replace(" LAP", "");
            // spectatorCluster 플래그도 ORIGINAL 렌더러로 전달한다.
            LapTimerRendererOriginal.LapTimerDrawParams op = p.spectatorCluster
                    ? new LapTimerRendererOriginal.LapTimerDrawParams.Builder()
                        .anchor(p.anchorRX, p.anchorTY).scale(p.uiScale)
                        .spectatorCluster(p.lapNumStr, subStr, p.timeVal).build()
                    : new LapTimerRendererOriginal.LapTimerDrawParams.Builder()
                        .anchor(p.anchorRX, p.anchorTY).scale(p.uiScale)
                        .cluster(p.lapNumStr, subStr, p.timeVal, p.bestVal).build();
            LapTimerRendererOriginal.drawLapTimer(ctx, tr, op);
        } else {
            drawLapTimer(ctx, tr, p);
        }
    }

    /**
     * 표시 조건: Race 모드이고, 플레이어가 관전자가 아니며, 카트를 타고 있을 때.
     * 레이스 진행 중에는 현재 사이드바 Objective가 "timerdisplay"일 때만 표시한다.
     */
    private static boolean canShowRaceCluster(class_310 mc) {
        // Outside race mode nothing shows. In race mode with no active race the sidebar is not
        // checked at all. While a race is active the objective must equal "timerdisplay"; calling
        // equals on the literal means a null objective simply hides the cluster.
        boolean raceActive = RaceStateManager.isRaceActive();
        if (!RaceStateManager.isRaceMode()) return false;
        if (raceActive && !"timerdisplay".equals(RankSidebarState.getCurrentSidebarObjective())) return false;
        if (mc == null || mc.field_1724 == null) return false;
        if (mc.field_1724.method_7325()) return false; // 관전자 제외
        // 카트 탑승 체크
        return PlayerTargeting.isRidingKart(mc.field_1724);
    }

    // =========================================================
    // Params / Builder
    // =========================================================

    @Environment(EnvType.CLIENT)
    public static final class LapTimerDrawParams {
        /**
         * anchorRX is the panel's right edge and anchorTY its top edge; the panel grows left and
         * down from that corner.
         */
        public final int anchorRX;
        public final int anchorTY;
        public final float uiScale;
        public final String lapNumStr;
        public final String lapSubStr;
        public final String timeVal;
        public final String bestVal;
        /** true면 BEST 행을 생략하고 TIME 행만 그린다 (관전 카메라 보조 클러스터). */
        public final boolean spectatorCluster;

        private LapTimerDrawParams(Builder b) {
            this.anchorRX = b.anchorRX;
            this.anchorTY = b.anchorTY;
            this.uiScale = b.uiScale;
            this.lapNumStr = b.lapNumStr;
            this.lapSubStr = b.lapSubStr;
            this.timeVal = b.timeVal;
            this.bestVal = b.bestVal;
            this.spectatorCluster = b.spectatorCluster;
        }

        @Environment(EnvType.CLIENT)
        public static class Builder {
            /**
             * Unset fields fall back to these placeholder strings. spectatorCluster leaves bestVal
             * at its default, which is never drawn because the BEST row is skipped.
             */
            int anchorRX = 0, anchorTY = 0;
            float uiScale = 1.0f;
            String lapNumStr = "1", lapSubStr = "/3 LAP", timeVal = "00:00.000", bestVal = "00:00.000";
            boolean spectatorCluster = false;

            public Builder anchor(int rX, int tY) { anchorRX = rX; anchorTY = tY; return this; }
            public Builder scale(float s) { uiScale = s; return this; }
            /**
             * Neither builder method clears spectatorCluster once it is set, so the flag stays
             * true if spectatorCluster was called earlier on the same builder.
             */
            public Builder cluster(String num, String sub, String time, String best) {
                lapNumStr = num; lapSubStr = sub; timeVal = time; bestVal = best;
                return this;
            }
            /** 관전 카메라 보조 클러스터: LAP/SUB + TIME만 그리고, BEST 행은 생략한다. */
            public Builder spectatorCluster(String num, String sub, String time) {
                lapNumStr = num; lapSubStr = sub; timeVal = time; spectatorCluster = true;
                return this;
            }
            public LapTimerDrawParams build() { return new LapTimerDrawParams(this); }
        }
    }

    // =========================================================
    // 실제 렌더
    // =========================================================

    /**
     * 배경, 랩 번호, 정보 행을 그리고 패널 크기 {폭, 높이}를 반환한다.
     */
    public static int[] drawLapTimer(class_332 ctx, class_327 tr, LapTimerDrawParams p) {
        int rX = p.anchorRX;
        int tY = p.anchorTY;
        // ARGB fill: alpha 0x60 over black gives a translucent backdrop.
        int bgCol = 0x60000000;

        // Widths are measured unscaled, multiplied by the scale, then rounded up so the integer
        // layout never comes out narrower than the drawn text.
        int numW = (int) Math.ceil(TextFontUtil.getWidth(tr, p.lapNumStr) * LAP_NUM_SCALE);
        int numH = (int) Math.ceil(tr.field_2000 * LAP_NUM_SCALE);
        int subW = (int) Math.ceil(TextFontUtil.getWidth(tr, p.lapSubStr) * LAP_SUB_SCALE);
        int subH = (int) Math.ceil(tr.field_2000 * LAP_SUB_SCALE);

        // Example with field_2000 = 9: numH = ceil(31.5) = 32, so headerH = 6 + 32 + 6 = 44.
        int headerH = LAP_PAD_Y + numH + LAP_PAD_Y;
        int rowFontH = (int) Math.ceil(tr.field_2000 * LAP_ROW_SCALE);
        // Same example: rowFontH = ceil(9.45) = 10, so rowH = 2 + 10 + 2 = 14.
        int rowH = LAP_ROW_PAD + rowFontH + LAP_ROW_PAD;

        // 관전 클러스터는 TIME 한 행만 그리므로 폭계산도 1행 기준으로 한다.
        String[] labels = p.spectatorCluster
                ? new String[]{"TIME"}
                : new String[]{"TIME", "BEST"};
        String[] vals = p.spectatorCluster
                ? new String[]{p.timeVal}
                : new String[]{p.timeVal, p.bestVal};
        int[] cols = p.spectatorCluster
                ? new int[]{LAP_COLOR_TIME}
                : new int[]{LAP_COLOR_TIME, LAP_COLOR_BEST};
        // Height example from the numbers above: two rows give 44 - 2 + 14·2 - 1 = 69; one
        // spectator row gives 44 - 2 + 14 = 56.
        int rowCount = labels.length;
        // 모든 텍스트 폭은 TextFontUtil.getWidth로 측정한 뒤 행 스케일을 곱한다.
        int maxLabelRaw = 0;
        for (String l : labels) maxLabelRaw = Math.max(maxLabelRaw, TextFontUtil.getWidth(tr, l));
        int maxValRaw = 0;
        for (String v : vals) maxValRaw = Math.max(maxValRaw, TextFontUtil.getWidth(tr, v));
        int scaledLabelW = (int) Math.ceil(maxLabelRaw * LAP_ROW_SCALE);
        int scaledValW = (int) Math.ceil(maxValRaw * LAP_ROW_SCALE);
        // The panel is as wide as the wider of the header (number, gap, sub text) and the widest
        // label plus the widest value.
        int innerW = Math.max(numW + LAP_HEADER_GAP + subW, scaledLabelW + LAP_COL_GAP + scaledValW);
        int unifiedW = LAP_PAD_X + innerW + LAP_PAD_X;

        // 헤더 아래 Y = headerH + LAP_GAP_Y. 행 스트라이드는 rowH + LAP_ROW_GAP(음수면 행이 겹침).
        // 총 높이는 마지막 행 하단까지로 산출한다.
        int unifiedH = headerH + LAP_GAP_Y + rowH * rowCount + LAP_ROW_GAP * (rowCount - 1);

        // Translate, scale, translate back scales the whole panel by uiScale about the anchor. The
        // top-right corner stays put while the panel grows left and down, so all coordinates below
        // can stay in unscaled units.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(rX, tY, 0);
        ctx.method_51448().method_22905(p.uiScale, p.uiScale, 1.0f);
        ctx.method_51448().method_46416(-rX, -tY, 0);
        ctx.method_25294(rX - unifiedW, tY, rX, tY + unifiedH, bgCol);

        // The lap number sits at the left inner padding of the panel.
        int numX = rX - unifiedW + LAP_PAD_X;
        int numTopY = tY + LAP_PAD_Y;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(numX, numTopY, 0);
        ctx.method_51448().method_22905(LAP_NUM_SCALE, LAP_NUM_SCALE, 1.0f);
        ctx.method_51439(tr, TextFontUtil.lit(p.lapNumStr), 0, 0, LAP_COLOR_NUM, true);
        ctx.method_51448().method_22909();

        // 서브 텍스트 하단을 숫자 하단에 맞춘다.
        int subTopY = numTopY + (numH - subH);
        // Example: numH 32 and subH ceil(15.75) = 16 put the sub text 16 px below the number's
        // top, so both bottoms meet.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(numX + numW + LAP_HEADER_GAP, subTopY, 0);
        ctx.method_51448().method_22905(LAP_SUB_SCALE, LAP_SUB_SCALE, 1.0f);
        ctx.method_51439(tr, TextFontUtil.lit(p.lapSubStr), 0, 0, LAP_COLOR_SUB, true);
        ctx.method_51448().method_22909();

        int labelX = rX - unifiedW + LAP_PAD_X;
        int valueRightX = rX - LAP_PAD_X;
        // Row i text top = tY + headerH - 2 + 13·i + 2 with the example numbers, giving tY+44 for
        // TIME and tY+57 for BEST.
        for (int i = 0; i < rowCount; i++) {
            // 스트라이드(rowH + LAP_ROW_GAP)로 Y를 계산한다.
            int textY = tY + headerH + LAP_GAP_Y + (rowH + LAP_ROW_GAP) * i + LAP_ROW_PAD;

            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(labelX, textY, 0);
            ctx.method_51448().method_22905(LAP_ROW_SCALE, LAP_ROW_SCALE, 1.0f);
            ctx.method_51439(tr, TextFontUtil.lit(labels[i]), 0, 0, LAP_COLOR_LABEL, true);
            ctx.method_51448().method_22909();

            // 값은 오른쪽 정렬.
            int vw = (int) Math.ceil(TextFontUtil.getWidth(tr, vals[i]) * LAP_ROW_SCALE);
            // Subtracting the scaled value width makes every value end at valueRightX, i.e.
            // LAP_PAD_X inside the right edge.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(valueRightX - vw, textY, 0);
            ctx.method_51448().method_22905(LAP_ROW_SCALE, LAP_ROW_SCALE, 1.0f);
            ctx.method_51439(tr, TextFontUtil.lit(vals[i]), 0, 0, cols[i], true);
            ctx.method_51448().method_22909();
        }

        // Pops the outer uiScale transform. The returned width and height are in unscaled units,
        // before uiScale is applied.
        ctx.method_51448().method_22909();
        return new int[]{unifiedW, unifiedH};
    }

    // =========================================================
    // 앵커 계산
    // =========================================================
    public static int[] calcLapTimerAnchor(int framebufferWidth, int framebufferHeight,
                                            double offsetX, double offsetY) {
        // Converts framebuffer pixels to scaled screen size so calcTopRightAnchor turns the offset
        // ratios into the panel's right-edge x and top y.
        int sw = HudAnchor.scaledScreenWidth(framebufferWidth);
        int sh = HudAnchor.scaledScreenHeight(framebufferHeight);
        return HudAnchor.calcTopRightAnchor(sw, sh, offsetX, offsetY);
    }
}
