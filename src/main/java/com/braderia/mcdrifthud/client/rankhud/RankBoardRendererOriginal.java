/*
 * Lays out and draws a ranking panel: a large header with a rank number, a suffix and a grey
 * right-hand total, then one row per RankRow with a rank box and a name, then an optional red and
 * blue score bar. A caller fills RankBoardDrawParams through its Builder and passes it with the
 * two render objects to drawRankBoard. drawRankBoard sizes each part from text widths and fixed
 * constants, draws rows in order of their animation offsets, and returns the width and height it
 * measured. calcRankBoardAnchor turns framebuffer size and offsets into a top-left anchor through
 * HudAnchor.
 */
package com.braderia.mcdrifthud.client.rankhud;

import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import java.util.Collections;
import java.util.Map;
import java.util.function.BiFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

/**
 * 原排名面板：顶部为大号名次 + 后缀 + 总人数，下方按行竖排名次与名字，可选显示红蓝队比分。
 */
@Environment(EnvType.CLIENT)
public final class RankBoardRendererOriginal {
    // ---- 排名面板布局常量 ----
    public static final float RANK_HEADER_NUM_SCALE = 3.5f;
    /**
     * The suffix and the total share this scale; over the 9-pixel line height their text box is
     * (int)(9*1.75) = 15 tall, against (int)(9*3.5) = 31 for the number.
     */
    public static final float RANK_HEADER_SUFFIX_SCALE = 1.75f;
    public static final int RANK_HEADER_NUM_SUF_GAP = 1;
    public static final int RANK_HEADER_SPLIT_GAP = 2;
    public static final int RANK_PADDING = 6;
    public static final int RANK_HEADER_GAP = 0;
    public static final int RANK_ROW_PAD_X = 4;
    public static final int RANK_ROW_PAD_Y = 3;
    public static final int RANK_ROW_BOX_MARGIN = 2;
    /**
     * Alpha byte, 0 to 255, for rows with no team colour that are not the subject; bgRgb puts it
     * over black.
     */
    public static final int RANK_ROW_BOX_ALPHA = 140;
    public static final int RANK_BOX_SIZE = 16;
    public static final int RANK_BOX_MARGIN = 4;
    public static final int RANK_SUBJECT_ALPHA = 150;
    public static final int RANK_SUBJECT_RGB = 0xF3C969;
    public static final int RANK_BG_ALPHA = 110;
    /**
     * With the 9-pixel line height this leaves (13-9)/2 = 2 pixels above the score text.
     */
    public static final int RANK_TEAM_SCORE_H = 13;
    public static final int RANK_TEAM_SCORE_MARGIN = 2;
    public static final int RANK_TEAM_SCORE_ALPHA = 160;

    private RankBoardRendererOriginal() {
    }

    @Environment(EnvType.CLIENT)
    public static final class RankBoardDrawParams {
        public final int anchorX;
        public final int anchorY;
        public final float uiScale;

        public final String headerNum;
        public final String headerSuf;
        public final String headerRight;

        /**
         * List order fixes each row's resting slot, since index i sets its top; the rank field is
         * only printed.
         */
        public final java.util.List<RankRow> rows;

        /**
         * The score bar is drawn, and counted in the height, only when either score is above zero.
         */
        public final int redScore;
        public final int blueScore;

        /** 行偏移动画（以行距为单位）：key 为 RankRow.name */
        public final Map<String, Float> animOffsets;

        private RankBoardDrawParams(Builder b) {
            this.anchorX = b.anchorX;
            this.anchorY = b.anchorY;
            this.uiScale = b.uiScale;
            this.headerNum = b.headerNum;
            this.headerSuf = b.headerSuf;
            this.headerRight = b.headerRight;
            this.rows = b.rows;
            this.redScore = b.redScore;
            this.blueScore = b.blueScore;
            this.animOffsets = b.animOffsets;
        }

        @Environment(EnvType.CLIENT)
        public static class Builder {
            /**
             * Defaults give a header of 1, st and /8 with no rows, no score bar and no animation,
             * at the origin at scale 1.
             */
            int anchorX = 0;
            int anchorY = 0;
            float uiScale = 1.0f;

            String headerNum = "1";
            String headerSuf = "st";
            String headerRight = "/8";

            java.util.List<RankRow> rows = Collections.emptyList();

            int redScore = 0;
            int blueScore = 0;

            Map<String, Float> animOffsets = Collections.emptyMap();

            public Builder anchor(int x, int y) {
                this.anchorX = x;
                this.anchorY = y;
                return this;
            }

            public Builder scale(float s) {
                this.uiScale = s;
                return this;
            }

            public Builder header(String num, String suf, String right) {
                this.headerNum = num;
                this.headerSuf = suf;
                this.headerRight = right;
                return this;
            }

            public Builder rows(java.util.List<RankRow> r) {
                this.rows = r;
                return this;
            }

            public Builder teamScore(int red, int blue) {
                this.redScore = red;
                this.blueScore = blue;
                return this;
            }

            /**
             * Keys are matched against RankRow.name, so rows with the same name share one offset;
             * a row with no key gets offset zero.
             */
            public Builder animOffsets(Map<String, Float> m) {
                this.animOffsets = m;
                return this;
            }

            public RankBoardDrawParams build() {
                return new RankBoardDrawParams(this);
            }
        }
    }

    /**
     * A non-zero teamBgColor is used as a full ARGB fill; zero falls back to the subject or the
     * plain background. A non-null, non-empty icon is drawn before the name in iconColor.
     */
    @Environment(EnvType.CLIENT)
    public record RankRow(String name, int rank, boolean isSubject, int teamBgColor,
                          @Nullable String icon, int iconColor) {

        /**
         * Builds a row with no icon and a white icon colour.
         */
        public RankRow(String name, int rank, boolean isSubject, int teamBgColor) {
            this(name, rank, isSubject, teamBgColor, null, 0xFFFFFF);
        }

        public @Nullable String icon() {
            return icon;
        }
    }

    /**
     * Returns {totalW, totalH} computed from the layout constants and text widths alone, with
     * p.uiScale not applied to them.
     */
    public static int[] drawRankBoard(class_332 ctx, class_327 tr, RankBoardDrawParams p) {
        final int ax = p.anchorX;
        final int ay = p.anchorY;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(ax, ay, 0.0F);
        ctx.method_51448().method_22905(p.uiScale, p.uiScale, 1f);
        ctx.method_51448().method_46416(-ax, -ay, 0.0F);

        // Each header width is the text width times that part's scale, truncated; a width of 6 at
        // scale 3.5 gives 21.
        int numScaledW = (int) (TextFontUtil.getWidth(tr, p.headerNum) * RANK_HEADER_NUM_SCALE);
        int sufScaledW = (int) (TextFontUtil.getWidth(tr, p.headerSuf) * RANK_HEADER_SUFFIX_SCALE);
        int rightW = (int) (TextFontUtil.getWidth(tr, p.headerRight) * RANK_HEADER_SUFFIX_SCALE);
        // 9 为字体行高
        int headerScaledH = (int) (9 * RANK_HEADER_NUM_SCALE);
        int sufScaledH = (int) (9 * RANK_HEADER_SUFFIX_SCALE);

        int leftCompositeW = numScaledW + RANK_HEADER_NUM_SUF_GAP + sufScaledW;
        int headerTotalW = leftCompositeW + RANK_HEADER_SPLIT_GAP + rightW;
        // The name column is at least 60 wide and grows to the widest name, plus its icon where
        // there is one.
        int listMaxNameW = 60;

        for (RankRow row : p.rows) {
            int rowNameW = TextFontUtil.getWidth(tr, row.name);
            if (row.icon() != null && !row.icon().isEmpty()) {
                // An icon adds its own width plus one space, the same amount the name is shifted
                // by when drawn, so the column fits what is drawn.
                rowNameW += tr.method_27525(TextFontUtil.forceDefaultFont(row.icon())) + tr.method_1727(" ");
            }
            listMaxNameW = Math.max(listMaxNameW, rowNameW);
        }

        int headerBoxW = RANK_PADDING * 2 + headerTotalW;
        int headerBoxH = RANK_PADDING * 2 + headerScaledH;
        int nameBoxW = RANK_BOX_MARGIN * 2 + listMaxNameW;
        int rowBoxH = RANK_ROW_PAD_Y * 2 + 9;
        // totalW is the larger of the header box and the row strip; at the 60 minimum the name box
        // is 4*2+60 = 68 and the strip is 16+4+68 = 88.
        int totalW = Math.max(headerBoxW, RANK_BOX_SIZE + RANK_BOX_MARGIN + nameBoxW);
        // Each row adds a stride of (3*2+9)+2 = 17; the header box is 6*2+31 = 43, so three rows
        // and the score bar give 43+51+15 = 109.
        int totalH = headerBoxH + RANK_HEADER_GAP + p.rows.size() * (rowBoxH + RANK_ROW_BOX_MARGIN)
                + (p.redScore > 0 || p.blueScore > 0 ? RANK_TEAM_SCORE_H + RANK_TEAM_SCORE_MARGIN : 0);

        // Packs an alpha byte over the low 24 bits of an RGB value; (140, 0x000000) gives
        // 0x8C000000.
        BiFunction<Integer, Integer, Integer> bgRgb = (baseAlpha, rgb) -> ((baseAlpha << 24) | (rgb & 0x00FFFFFF));

        int xH = ax;
        // Header text starts one padding below the anchor but flush with its left edge; only
        // headerBoxW and headerBoxH add padding on both sides.
        int yH = ay + RANK_PADDING;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(xH, yH, 0.0F);
        ctx.method_51448().method_22905(RANK_HEADER_NUM_SCALE, RANK_HEADER_NUM_SCALE, 1f);
        ctx.method_27535(tr, TextFontUtil.lit(p.headerNum), 0, 0, 0xFFFFFF);
        ctx.method_51448().method_22909();

        int sufX = xH + numScaledW + RANK_HEADER_NUM_SUF_GAP;
        // Bottom-aligns the suffix with the number: yH plus 31 - 15 = 16.
        int sufY = yH + (headerScaledH - sufScaledH);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(sufX, sufY, 0.0F);
        ctx.method_51448().method_22905(RANK_HEADER_SUFFIX_SCALE, RANK_HEADER_SUFFIX_SCALE, 1f);
        ctx.method_27535(tr, TextFontUtil.lit(p.headerSuf), 0, 0, 0xFFFFFF);
        ctx.method_51448().method_22909();

        // The total follows the number, the 1-pixel gap, the suffix and the 2-pixel split gap.
        int rX = xH + leftCompositeW + RANK_HEADER_SPLIT_GAP;
        int rY = yH + (headerScaledH - sufScaledH);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(rX, rY, 0.0F);
        ctx.method_51448().method_22905(RANK_HEADER_SUFFIX_SCALE, RANK_HEADER_SUFFIX_SCALE, 1f);
        ctx.method_27535(tr, TextFontUtil.lit(p.headerRight), 0, 0, 0xAAAAAA);
        ctx.method_51448().method_22909();

        // Rows start right under the header box, and rowStride is the distance between resting row
        // tops.
        int listY = ay + headerBoxH + RANK_HEADER_GAP;
        int rowStride = rowBoxH + RANK_ROW_BOX_MARGIN;

        // 偏移大的行先画，偏移小的行覆盖在上面
        java.util.List<Integer> drawOrder = new java.util.ArrayList<>();
        for (int i = 0; i < p.rows.size(); i++) drawOrder.add(i);
        // Sorts by descending offset so that rows nearer their slot paint over the rest; offsets
        // 1.0, 0 and 0.5 at indices 0, 1 and 2 give draw order 0, 2, 1, and equal offsets keep
        // list order because the sort is stable.
        drawOrder.sort((ia, ib) -> {
            float oa = p.animOffsets.getOrDefault(p.rows.get(ia).name, 0f);
            float ob = p.animOffsets.getOrDefault(p.rows.get(ib).name, 0f);
            return Float.compare(ob, oa);
        });

        for (int i : drawOrder) {
            RankRow row = p.rows.get(i);
            float offsetRows = p.animOffsets.getOrDefault(row.name, 0f);
            // Offsets count strides: 0.5 times 17 is 8.5, which rounds to 9, so the row is drawn 9
            // pixels below slot i.
            int yShift = Math.round(offsetRows * rowStride);
            int rowTop = listY + i * rowStride + yShift;
            int rowBottom = rowTop + rowBoxH;

            int rankBg;
            // A team colour wins over the subject fill and is used with its own alpha byte; the
            // white outline below still marks the subject.
            if (row.teamBgColor != 0) rankBg = row.teamBgColor;
            else rankBg = row.isSubject
                    ? bgRgb.apply(RANK_SUBJECT_ALPHA, RANK_SUBJECT_RGB)
                    : bgRgb.apply(RANK_ROW_BOX_ALPHA, 0x000000);

            int rankBoxRight = ax + RANK_BOX_SIZE;
            ctx.method_25294(ax, rowTop, rankBoxRight, rowBottom, rankBg);
            if (row.isSubject) {
                // Four 1-pixel strips make a white outline just inside the rank box edges.
                ctx.method_25294(ax, rowTop, rankBoxRight, rowTop + 1, 0xFFFFFFFF);
                ctx.method_25294(ax, rowBottom - 1, rankBoxRight, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(ax, rowTop, ax + 1, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(rankBoxRight - 1, rowTop, rankBoxRight, rowBottom, 0xFFFFFFFF);
            }

            String rankStr = String.valueOf(row.rank);
            int rnW = TextFontUtil.getWidth(tr, rankStr);
            // Centres the rank in the 16-wide box: a width of 11 gives (16-11)/2 = 2, and a number
            // wider than 16 gets a negative offset and spills left.
            int rnX = ax + (RANK_BOX_SIZE - rnW) / 2;
            int rnY = rowTop + (rowBoxH - 9) / 2;
            ctx.method_51439(tr, TextFontUtil.lit(rankStr), rnX, rnY, 0xFFFFFF, true);

            int nameBoxLeft = rankBoxRight + RANK_BOX_MARGIN;
            int nameBoxRight = nameBoxLeft + nameBoxW;
            // Only the subject row gets a filled and outlined name box; other names are drawn with
            // no background.
            if (row.isSubject) {
                ctx.method_25294(nameBoxLeft, rowTop, nameBoxRight, rowBottom, rankBg);
                ctx.method_25294(nameBoxLeft, rowTop, nameBoxRight, rowTop + 1, 0xFFFFFFFF);
                ctx.method_25294(nameBoxLeft, rowBottom - 1, nameBoxRight, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(nameBoxLeft, rowTop, nameBoxLeft + 1, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(nameBoxRight - 1, rowTop, nameBoxRight, rowBottom, 0xFFFFFFFF);
            }

            int nameX = nameBoxLeft + RANK_ROW_PAD_X;
            int nameY = rowTop + RANK_ROW_PAD_Y;
            if (row.icon() != null && !row.icon().isEmpty()) {
                ctx.method_51439(tr, TextFontUtil.forceDefaultFont(row.icon()), nameX, nameY, row.iconColor(), true);
                // Repeats the measuring formula used for the column width, so the name lands
                // inside the space sized for it.
                int iconW = tr.method_27525(TextFontUtil.forceDefaultFont(row.icon())) + tr.method_1727(" ");
                ctx.method_51439(tr, TextFontUtil.lit(row.name), nameX + iconW, nameY, 0xFFFFFF, true);
            } else {
                ctx.method_51439(tr, TextFontUtil.lit(row.name), nameX, nameY, 0xFFFFFF, true);
            }
        }

        if (p.redScore > 0 || p.blueScore > 0) {
            // The bar goes below the resting slots of all rows plus its 2-pixel margin, whatever
            // the animation offsets are.
            int tsY = listY + p.rows.size() * rowStride + RANK_TEAM_SCORE_MARGIN;
            int tsW = RANK_BOX_SIZE + RANK_BOX_MARGIN + nameBoxW;
            // Alpha only: 160 in the top byte over black.
            int tsBg = RANK_TEAM_SCORE_ALPHA << 24;
            ctx.method_25294(ax, tsY, ax + tsW, tsY + RANK_TEAM_SCORE_H, tsBg);

            // cx splits the bar in two; the grey divider is 2 wide and stops 3 pixels short of the
            // top and bottom.
            int cx = ax + tsW / 2;
            ctx.method_25294(cx - 1, tsY + 3, cx + 1, tsY + RANK_TEAM_SCORE_H - 3, 0xFF888888);

            int ty = tsY + (RANK_TEAM_SCORE_H - 9) / 2;
            // Pads to at least two digits: 7 becomes 07, and 123 stays 123.
            String rs = String.format("%02d", p.redScore);
            String bs = String.format("%02d", p.blueScore);
            // Each score is centred in its own half: with tsW 88 and a text width of 11, red goes
            // at ax + (44-11)/2 = ax+16.
            ctx.method_51439(tr, TextFontUtil.lit(rs), ax + (cx - ax - TextFontUtil.getWidth(tr, rs)) / 2, ty, 0xFFFF5555, true);
            ctx.method_51439(tr, TextFontUtil.lit(bs), cx + (ax + tsW - cx - TextFontUtil.getWidth(tr, bs)) / 2, ty, 0xFF5555FF, true);
        }

        ctx.method_51448().method_22909();
        return new int[]{totalW, totalH};
    }

    /**
     * Framebuffer size is converted to the scaled screen size before HudAnchor applies the
     * offsets.
     */
    public static int[] calcRankBoardAnchor(int framebufferWidth, int framebufferHeight, double offsetX, double offsetY) {
        int sw = HudAnchor.scaledScreenWidth(framebufferWidth);
        int sh = HudAnchor.scaledScreenHeight(framebufferHeight);
        return HudAnchor.calcTopLeftAnchor(sw, sh, offsetX, offsetY);
    }
}
