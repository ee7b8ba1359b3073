/*
 * Draws a right-anchored race timer block: a large lap number beside a smaller sub-label, then one
 * or two label/value rows, all scaled as one unit by uiScale. drawLapTimer first measures every
 * piece in unscaled pixels and takes the wider of header and rows as the shared width. It then
 * draws each piece inside its own pushed transform and finally pops the outer scale. The returned
 * width and height are in unscaled units, so the on-screen size is those values times uiScale.
 */
package com.braderia.mcdrifthud.client.race;

import com.braderia.mcdrifthud.client.util.TextFontUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * 우측 레이스 시간 HUD 렌더러.
 *
 * 렌더 순서: 유닛 전체 scale → 헤더(랩 숫자 + 서브라벨) → 스탯 행(TIME / BEST).
 */
@Environment(EnvType.CLIENT)
public final class LapTimerRendererOriginal {
    private LapTimerRendererOriginal() {}

    // ── 스케일 상수 ───────────────────────────────────────────────────────────
    public static final float LAP_NUM_SCALE = 3.5f;
    public static final float LAP_SUB_SCALE = 1.75f;
    public static final float LAP_ROW_SCALE = 1.0500001f;

    // ── 간격 상수 ─────────────────────────────────────────────────────────────
    public static final int LAP_PAD_Y    =  6;
    public static final int LAP_GAP_Y    = -2;
    public static final int LAP_ROW_GAP  = -1;
    public static final int LAP_ROW_PAD  =  2;
    /**
     * LAP_COL_GAP is the minimum space between the widest row label and the widest value;
     * LAP_HEADER_GAP separates the lap number from the sub-label.
     */
    public static final int LAP_COL_GAP  =  5;
    public static final int LAP_HEADER_GAP = 4;

    // ── 색상 상수 ─────────────────────────────────────────────────────────────
    public static final int LAP_COLOR_NUM = 0xFFFFFF;
    public static final int LAP_COLOR_SUB = 0xAAAAAA;

    /**
     * Immutable inputs for one draw, built only through Builder; the anchor is the block's
     * top-right corner before uiScale is applied, and uiScale scales around that corner.
     */
    @Environment(EnvType.CLIENT)
    public static final class LapTimerDrawParams {
        public final int    anchorRX;
        public final int    anchorTY;
        public final float  uiScale;
        public final String lapNumStr;
        public final String lapSubStr;
        public final String timeVal;
        public final String bestVal;
        /**
         * When true, only the TIME row is laid out and drawn, and bestVal is ignored.
         */
        public final boolean spectatorCluster;

        private LapTimerDrawParams(Builder b) {
            this.anchorRX          = b.anchorRX;
            this.anchorTY          = b.anchorTY;
            this.uiScale           = b.uiScale;
            this.lapNumStr         = b.lapNumStr;
            this.lapSubStr         = b.lapSubStr;
            this.timeVal           = b.timeVal;
            this.bestVal           = b.bestVal;
            this.spectatorCluster  = b.spectatorCluster;
        }

        @Environment(EnvType.CLIENT)
        public static class Builder {
            int     anchorRX = 0, anchorTY = 0;
            float   uiScale = 1f;
            /**
             * Defaults give a complete placeholder block (lap "1", "/3 LAP", zeroed times, scale 1
             * at the origin), so build() works even if no setter is called.
             */
            String  lapNumStr = "1", lapSubStr = "/3 LAP";
            String  timeVal = "00:00.000", bestVal = "00:00.000";
            boolean spectatorCluster = false;

            public Builder anchor(int rX, int tY) { anchorRX = rX; anchorTY = tY; return this; }
            public Builder scale(float s)          { uiScale = s;  return this; }
            public Builder cluster(String num, String sub, String time, String best) {
                lapNumStr = num; lapSubStr = sub; timeVal = time; bestVal = best;
                return this;
            }
            /**
             * Leaves bestVal as previously set; calling cluster afterwards does not clear the
             * spectator flag, so the BEST row stays hidden.
             */
            public Builder spectatorCluster(String num, String sub, String time) {
                lapNumStr = num; lapSubStr = sub; timeVal = time;
                spectatorCluster = true;
                return this;
            }
            public LapTimerDrawParams build() { return new LapTimerDrawParams(this); }
        }
    }

    /**
     * 전용 LapTimerDrawParams 빌더로 렌더링.
     * 반환값: int[]{unifiedW, unifiedH} — 레이아웃 높이 계산용.
     */
    public static int[] drawLapTimer(class_332 ctx, class_327 tr, LapTimerDrawParams p) {
        int rX = p.anchorRX, tY = p.anchorTY;

        // ── 1. 구성요소 크기 측정 ─────────────────────────────────────────
        int fontH   = tr.field_2000;

        // Sizes are rounded up after scaling; with fontH 9, numH = ceil(31.5) = 32 and subH =
        // ceil(15.75) = 16.
        int numH    = (int) Math.ceil(fontH * LAP_NUM_SCALE);
        int numW    = (int) Math.ceil(TextFontUtil.getWidth(tr, p.lapNumStr) * LAP_NUM_SCALE);
        int subH    = (int) Math.ceil(fontH * LAP_SUB_SCALE);
        int subW    = (int) Math.ceil(TextFontUtil.getWidth(tr, p.lapSubStr)  * LAP_SUB_SCALE);

        // With fontH 9 this gives 6 + 32 + 6 = 44.
        int headerH = LAP_PAD_Y + numH + LAP_PAD_Y;

        int rowFontH = (int) Math.ceil(fontH * LAP_ROW_SCALE);
        // With fontH 9, rowFontH = ceil(9.45) = 10, so each row is 2 + 10 + 2 = 14 tall.
        int rowH     = LAP_ROW_PAD + rowFontH + LAP_ROW_PAD;

        // labels, vals and cols are parallel arrays indexed by row, so their lengths must stay
        // equal; rowCount is 1 in spectator mode and 2 otherwise.
        String[] labels = p.spectatorCluster ? new String[]{"TIME"} : new String[]{"TIME", "BEST"};
        String[] vals   = p.spectatorCluster ? new String[]{p.timeVal} : new String[]{p.timeVal, p.bestVal};
        int[]    cols   = p.spectatorCluster ? new int[]{LAP_COLOR_NUM} : new int[]{LAP_COLOR_NUM, LAP_COLOR_NUM};
        int      rowCount = labels.length;

        int maxLabelRaw = 0;
        for (String l : labels) maxLabelRaw = Math.max(maxLabelRaw, TextFontUtil.getWidth(tr, l));
        int maxValRaw = 0;
        for (String v : vals)   maxValRaw   = Math.max(maxValRaw,   TextFontUtil.getWidth(tr, v));

        int scaledLabelW = (int) Math.ceil(maxLabelRaw * LAP_ROW_SCALE);
        int scaledValW   = (int) Math.ceil(maxValRaw   * LAP_ROW_SCALE);
        // Header and rows share this width: labels start at its left edge, while the header and
        // values are right-aligned to the anchor.
        int innerW       = Math.max(numW + LAP_HEADER_GAP + subW, scaledLabelW + LAP_COL_GAP + scaledValW);
        int unifiedW     = innerW;

        // The header's bottom 2 px (LAP_GAP_Y) overlap the first row, and each row overlaps the
        // next by LAP_ROW_GAP. With fontH 9 and two rows: 42 + 28 - 1 = 69.
        int unifiedH = headerH + LAP_GAP_Y + rowH * rowCount + LAP_ROW_GAP * (rowCount - 1);

        // ── 2. drawLap 본문 ────────────────────────────────────────────────

        ctx.method_51448().method_22903();
        // Translating to the anchor, scaling, then translating back keeps the anchor fixed on
        // screen, so the block grows leftward and downward from it.
        ctx.method_51448().method_46416(rX, tY, 0f);
        ctx.method_51448().method_22905(p.uiScale, p.uiScale, 1f);
        ctx.method_51448().method_46416(-rX, -tY, 0f);

        // Lap 숫자 + 서브라벨 (상단 행)
        int numX   = rX - (numW + LAP_HEADER_GAP + subW);
        // numX places the number so that number, gap and sub-label together end exactly at rX,
        // even when the rows are wider than the header.
        int numTopY = tY + LAP_PAD_Y;

        ctx.method_51448().method_22903();
        // The text is drawn at 0,0 after translate and scale, so its scaled top-left lands at
        // (numX, numTopY).
        ctx.method_51448().method_46416(numX, numTopY, 0f);
        ctx.method_51448().method_22905(LAP_NUM_SCALE, LAP_NUM_SCALE, 1f);
        ctx.method_51439(tr, TextFontUtil.lit(p.lapNumStr), 0, 0, LAP_COLOR_NUM, true);
        ctx.method_51448().method_22909();

        // Bottom-aligns the sub-label with the number: with fontH 9 it starts 32 - 16 = 16 pixels
        // below numTopY.
        int subTopY = numTopY + (numH - subH);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(numX + numW + LAP_HEADER_GAP, subTopY, 0f);
        ctx.method_51448().method_22905(LAP_SUB_SCALE, LAP_SUB_SCALE, 1f);
        ctx.method_51439(tr, TextFontUtil.lit(p.lapSubStr), 0, 0, LAP_COLOR_SUB, true);
        ctx.method_51448().method_22909();

        // 스탯 행 (TIME / BEST)
        int labelX  = rX - unifiedW;
        // Each value ends at rX, and each label starts at rX - unifiedW.
        int valueRightX = rX;

        for (int i = 0; i < rowCount; i++) {
            // This uses the same LAP_GAP_Y and LAP_ROW_GAP offsets as unifiedH, so the returned
            // height matches what is drawn.
            int textY = tY + headerH + LAP_GAP_Y + (rowH + LAP_ROW_GAP) * i + LAP_ROW_PAD;

            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(labelX, textY, 0f);
            ctx.method_51448().method_22905(LAP_ROW_SCALE, LAP_ROW_SCALE, 1f);
            ctx.method_51439(tr, TextFontUtil.lit(labels[i]), 0, 0, LAP_COLOR_NUM, true);
            ctx.method_51448().method_22909();

            // Each value's width is measured again so shorter values still end flush at the right
            // edge; "00:00.000" and a longer best time both end at rX.
            int vw = (int) Math.ceil(TextFontUtil.getWidth(tr, vals[i]) * LAP_ROW_SCALE);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(valueRightX - vw, textY, 0f);
            ctx.method_51448().method_22905(LAP_ROW_SCALE, LAP_ROW_SCALE, 1f);
            ctx.method_51439(tr, TextFontUtil.lit(vals[i]), 0, 0, cols[i], true);
            ctx.method_51448().method_22909();
        }

        ctx.method_51448().method_22909(); // pop outer scale

        // Both sizes exclude uiScale; with uiScale 0.5 and unifiedH 69, the block covers about
        // 34.5 screen pixels vertically.
        return new int[]{ unifiedW, unifiedH };
    }
}
