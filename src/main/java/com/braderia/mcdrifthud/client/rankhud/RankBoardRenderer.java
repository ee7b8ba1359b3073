/*
 * Draws a ranking scoreboard for the HUD from a parameter object built through a fluent builder,
 * and computes the board's top-left anchor. drawRankBoard scales everything around the anchor by
 * uiScale. It then draws a header with a large place number, a smaller suffix and grey right-hand
 * text, one two-box row per RankRow, and a red/blue score bar only when either score is positive.
 * Every row is as wide as the widest name, and animOffsets moves rows vertically by fractions of a
 * row stride. The returned size is in unscaled board units; calcRankBoardAnchor turns framebuffer
 * size and offsets into anchor coordinates.
 */
package com.braderia.mcdrifthud.client.rankhud;

import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

/**
 * 排位积分板渲染。
 * 积分板分三段：标题（名次+右侧信息）、列表（每名选手一行）、红蓝阵营积分（任一方积分大于 0 时）。
 * Rank scoreboard renderer.
 * The board has three layers: header (place number + suffix + right text), list (one row per entry), and team scores (when either score is above 0).
 */
@Environment(EnvType.CLIENT)
public final class RankBoardRenderer {
    private RankBoardRenderer() {}
    // 标题数字与后缀使用各自的放大倍率，整个积分板再整体叠加 uiScale。
    public static final float RANK_HEADER_NUM_SCALE      = 3.5f;
    /**
     * The right-hand header text also uses this scale, so both small header texts share one height
     * and bottom line.
     */
    public static final float RANK_HEADER_SUFFIX_SCALE   = 1.75f;
    public static final int   RANK_HEADER_NUM_SUF_GAP    = 1;
    public static final int   RANK_HEADER_SPLIT_GAP      = 2;   // 左右内容间距
    public static final int   RANK_HEADER_GAP            = 6;   // 表头与列表间距
    public static final int   RANK_PADDING               = 6;
    public static final int   RANK_ROW_BOX_MARGIN        = 2;   // 列表行间距
    public static final int   RANK_ROW_BOX_ALPHA         = 140; // 列表行背景透明度
    public static final int   RANK_BOX_SIZE              = 21;  // 名次列宽度
    public static final int   RANK_BOX_MARGIN            = 4;   // 名次列与名字列间距
    /**
     * Fill for the subject's row when it has no team colour; bgRgb combines alpha and RGB into one
     * ARGB value.
     */
    public static final int   RANK_SUBJECT_ALPHA         = 150;
    public static final int   RANK_SUBJECT_RGB           = 0xF3C969;
    public static final int   RANK_BG_ALPHA              = 110; // 表头背景透明度
    /**
     * Fixed height of the team bar, independent of font height; the centre divider is inset 4 px
     * from its top and bottom.
     */
    public static final int   RANK_TEAM_SCORE_H          = 20;
    public static final int   RANK_TEAM_SCORE_MARGIN     = 4;   // 列表底部与阵营积分板的间距
    public static final int   RANK_TEAM_SCORE_ALPHA      = 160;

    /** 积分板一行的数据；teamBgColor 非 0 时用作行背景色 */
    @Environment(EnvType.CLIENT)
    public record RankRow(String name, int rank, boolean isSubject, int teamBgColor,
                          @Nullable String icon, int iconColor) {
        /**
         * Short form with no icon and a white icon colour.
         */
        public RankRow(String name, int rank, boolean isSubject, int teamBgColor) {
            this(name, rank, isSubject, teamBgColor, null, 0xFFFFFF);
        }
        /**
         * Re-declares the accessor to mark it nullable; callers test both null and empty before
         * treating the row as having an icon.
         */
        @Nullable public String icon() { return icon; }
    }

    /** 渲染参数；animOffsets 由动画层产出，name→以行距为单位的浮点偏移，驱动行位移 */
    @Environment(EnvType.CLIENT)
    public static final class RankBoardDrawParams {
        public final int anchorX, anchorY;
        public final float uiScale;
        public final String headerNum, headerSuf, headerRight;
        public final List<RankRow> rows;
        public final int redScore, blueScore;
        public final Map<String, Float> animOffsets;

        /**
         * Stores the builder's list and map references as they are, so rows and animOffsets are
         * the caller's own objects.
         */
        private RankBoardDrawParams(Builder b) {
            this.anchorX = b.anchorX; this.anchorY = b.anchorY; this.uiScale = b.uiScale;
            this.headerNum = b.headerNum; this.headerSuf = b.headerSuf; this.headerRight = b.headerRight;
            this.rows = b.rows; this.redScore = b.redScore; this.blueScore = b.blueScore;
            this.animOffsets = b.animOffsets;
        }

        @Environment(EnvType.CLIENT)
        public static class Builder {
            /**
             * Defaults give a placeholder header of "1", "st", "/8" with no rows and no team bar.
             */
            int anchorX = 0, anchorY = 0;
            float uiScale = 1f;
            String headerNum = "1", headerSuf = "st", headerRight = "/8";
            List<RankRow> rows = Collections.emptyList();
            int redScore = 0, blueScore = 0;
            Map<String, Float> animOffsets = Collections.emptyMap();
            public Builder anchor(int x, int y) { anchorX = x; anchorY = y; return this; }
            public Builder scale(float s) { uiScale = s; return this; }
            public Builder header(String num, String suf, String right) {
                headerNum = num; headerSuf = suf; headerRight = right; return this;
            }
            /**
             * Rows are drawn by list position, so list order is the display order before animation
             * offsets apply.
             */
            public Builder rows(List<RankRow> r) { rows = r; return this; }
            public Builder teamScore(int red, int blue) { redScore = red; blueScore = blue; return this; }
            /**
             * Keys are row names, so rows with equal names share one offset; names without an
             * entry use 0.
             */
            public Builder animOffsets(Map<String, Float> m) { animOffsets = m; return this; }
            public RankBoardDrawParams build() { return new RankBoardDrawParams(this); }
        }
    }

    /**
     * 渲染排位积分板，返回 [宽度, 高度]。
     * 三段：标题（名次+右侧信息）、列表、红蓝阵营积分（任一方积分大于 0 时）。
     * 行位移动画按 animOffset × 行距偏移每一行。
     */
    public static int[] drawRankBoard(class_332 ctx, class_327 tr, RankBoardDrawParams p) {
        int ax = p.anchorX, ay = p.anchorY;
        // Push, then translate to the anchor, scale and translate back, so the anchor stays fixed
        // on screen while all later drawing grows or shrinks by uiScale; popped before returning.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(ax, ay, 0);
        ctx.method_51448().method_22905(p.uiScale, p.uiScale, 1f);
        ctx.method_51448().method_46416(-ax, -ay, 0);

        // 标题段
        int numScaledW = (int)(TextFontUtil.getWidth(tr, p.headerNum) * RANK_HEADER_NUM_SCALE);
        // Scaled widths are truncated, e.g. a 13 px suffix at 1.75 gives 22.
        int sufScaledW = (int)(TextFontUtil.getWidth(tr, p.headerSuf) * RANK_HEADER_SUFFIX_SCALE);
        int rightW     = (int)(TextFontUtil.getWidth(tr, p.headerRight) * RANK_HEADER_SUFFIX_SCALE);
        // With a font height of 9, the number is 31 px tall and the suffix 15 (31.5 and 15.75
        // truncated).
        int headerScaledH = (int)(tr.field_2000 * RANK_HEADER_NUM_SCALE);
        int sufScaledH    = (int)(tr.field_2000 * RANK_HEADER_SUFFIX_SCALE);
        // Left part is number, 1 px gap, suffix; the header total adds the 2 px split gap and the
        // right text.
        int leftCompositeW = numScaledW + RANK_HEADER_NUM_SUF_GAP + sufScaledW;
        int headerTotalW   = leftCompositeW + RANK_HEADER_SPLIT_GAP + rightW;

        // The name column is at least 60 px wide, even with no rows or only short names.
        int listMaxNameW = 60;
        for (RankRow r : p.rows) {
            int rowNameW = TextFontUtil.getWidth(tr, r.name);
            // An icon adds its default-font width plus one space; the drawing code adds the same
            // sum, so the name lands right after the icon.
            if (r.icon() != null && !r.icon().isEmpty()) {
                rowNameW += tr.method_27525(TextFontUtil.forceDefaultFont(r.icon())) + tr.method_1727(" ");
            }
            listMaxNameW = Math.max(listMaxNameW, rowNameW);
        }
        // 各段的盒子尺寸：内容两侧各加一份内边距。
        int headerBoxW = RANK_PADDING * 2 + headerTotalW;
        int headerBoxH = RANK_PADDING * 2 + headerScaledH;
        int nameBoxW   = RANK_PADDING * 2 + listMaxNameW;
        int rowBoxH    = RANK_PADDING * 2 + tr.field_2000;
        // Overall width is the wider of the header box and rank column + gap + name box; with a 60
        // px name width that is 21+4+72=97.
        int totalW = Math.max(headerBoxW, RANK_BOX_SIZE + RANK_BOX_MARGIN + nameBoxW);
        // Each row counts with its 2 px margin, the last one included, and the team bar is added
        // under the same test that draws it.
        int totalH = headerBoxH + RANK_HEADER_GAP
                + p.rows.size() * (rowBoxH + RANK_ROW_BOX_MARGIN)
                + (p.redScore > 0 || p.blueScore > 0 ? RANK_TEAM_SCORE_MARGIN + RANK_TEAM_SCORE_H : 0);

        // Puts alpha in the top byte over the low 24 bits of rgb; alpha 110 with black gives
        // 0x6E000000.
        BiFunction<Integer, Integer, Integer> bgRgb = (alpha, rgb) ->
                (alpha << 24) | (rgb & 0xFFFFFF);

        // 背景 + 标题文字
        ctx.method_25294(ax, ay, ax + headerBoxW, ay + headerBoxH, bgRgb.apply(RANK_BG_ALPHA, 0x000000));
        int xH = ax + RANK_PADDING, yH = ay + RANK_PADDING;
        // Each header piece gets its own push, scale and pop, so its scale does not carry into
        // later drawing; text goes at 0,0 in the scaled space.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(xH, yH, 0);
        ctx.method_51448().method_22905(RANK_HEADER_NUM_SCALE, RANK_HEADER_NUM_SCALE, 1f);
        ctx.method_27535(tr, TextFontUtil.lit(p.headerNum), 0, 0, 0xFFFFFF);
        ctx.method_51448().method_22909();
        int sufX = xH + numScaledW + RANK_HEADER_NUM_SUF_GAP;
        // Suffix and right text drop by the height difference so their bottoms line up with the
        // big number, e.g. 31-15=16 px.
        int sufY = yH + (headerScaledH - sufScaledH);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(sufX, sufY, 0);
        ctx.method_51448().method_22905(RANK_HEADER_SUFFIX_SCALE, RANK_HEADER_SUFFIX_SCALE, 1f);
        ctx.method_27535(tr, TextFontUtil.lit(p.headerSuf), 0, 0, 0xFFFFFF);
        ctx.method_51448().method_22909();
        // Right text starts after the number, gap and suffix, plus the split gap.
        int rX = xH + leftCompositeW + RANK_HEADER_SPLIT_GAP;
        int rY = yH + (headerScaledH - sufScaledH);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(rX, rY, 0);
        ctx.method_51448().method_22905(RANK_HEADER_SUFFIX_SCALE, RANK_HEADER_SUFFIX_SCALE, 1f);
        ctx.method_27535(tr, TextFontUtil.lit(p.headerRight), 0, 0, 0xAAAAAA);
        ctx.method_51448().method_22909();

        // 列表段
        int listY = ay + headerBoxH + RANK_HEADER_GAP;
        // 行位移动画：先按 animOffset 从大到小排序再绘制，offset 越小的行越后绘制。
        int rowStride = rowBoxH + RANK_ROW_BOX_MARGIN;
        // drawOrder 是要被 sort 的；不能用 List.of（不可变会抛 UnsupportedOperation）。
        List<Integer> drawOrder = new ArrayList<>();
        // Indices are sorted rather than rows, so each row keeps its list position for layout and
        // only the paint order changes.
        for (int i = 0; i < p.rows.size(); i++) drawOrder.add(i);
        // Rows with larger offsets are painted first, so where moving rows overlap, the smaller
        // offset ends up on top; List.sort is stable, so equal offsets keep list order.
        drawOrder.sort((a, b) -> {
            float oa = p.animOffsets.getOrDefault(p.rows.get(a).name, 0f);
            float ob = p.animOffsets.getOrDefault(p.rows.get(b).name, 0f);
            return Float.compare(ob, oa); // 降序
        });
        for (int i : drawOrder) {
            RankRow row = p.rows.get(i);
            float offsetRows = p.animOffsets.getOrDefault(row.name, 0f);
            // Offset counts in rows: with font height 9, rowBoxH is 21 and the stride 23, so 0.5
            // gives 11.5, rounded to 12 px down; negative offsets move up.
            int yShift = Math.round(offsetRows * rowStride);
            // Base position comes from the list index, not from the rank value.
            int rowTop = listY + i * rowStride + yShift;
            int rowBottom = rowTop + rowBoxH;
            // 背景优先级：团队模式阵营色 > 选手高亮色（白边框） > 普通行
            int rankBg = row.teamBgColor != 0
                ? row.teamBgColor
                : (row.isSubject ? bgRgb.apply(RANK_SUBJECT_ALPHA, RANK_SUBJECT_RGB)
                                 : bgRgb.apply(RANK_ROW_BOX_ALPHA, 0x000000));
            int rankBoxRight = ax + RANK_BOX_SIZE;
            // Rank column fill; the name box below reuses the same colour.
            ctx.method_25294(ax, rowTop, rankBoxRight, rowBottom, rankBg);
            if (row.isSubject) { // 选手行加白色边框
                // Four opaque white 1 px edges drawn inside the box bounds, so the box does not
                // grow.
                ctx.method_25294(ax, rowTop, rankBoxRight, rowTop + 1, 0xFFFFFFFF);
                ctx.method_25294(ax, rowBottom - 1, rankBoxRight, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(ax, rowTop, ax + 1, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(rankBoxRight - 1, rowTop, rankBoxRight, rowBottom, 0xFFFFFFFF);
            }
            // 排名数字居中
            String rankStr = String.valueOf(row.rank);
            int rnW = TextFontUtil.getWidth(tr, rankStr);
            // Centred by integer halving, e.g. a 12 px number in the 21 px column starts 4 px in.
            int rnX = ax + (RANK_BOX_SIZE - rnW) / 2;
            // Vertical centring here equals the padding, since rowBoxH is font height plus twice
            // the padding.
            int rnY = rowTop + (rowBoxH - tr.field_2000) / 2;
            ctx.method_51439(tr, TextFontUtil.lit(rankStr), rnX, rnY, 0xFFFFFF, true);
            // 名字列
            int nameBoxLeft = rankBoxRight + RANK_BOX_MARGIN;
            int nameBoxRight = nameBoxLeft + nameBoxW;
            ctx.method_25294(nameBoxLeft, rowTop, nameBoxRight, rowBottom, rankBg);
            if (row.isSubject) {
                ctx.method_25294(nameBoxLeft, rowTop, nameBoxRight, rowTop + 1, 0xFFFFFFFF);
                ctx.method_25294(nameBoxLeft, rowBottom - 1, nameBoxRight, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(nameBoxLeft, rowTop, nameBoxLeft + 1, rowBottom, 0xFFFFFFFF);
                ctx.method_25294(nameBoxRight - 1, rowTop, nameBoxRight, rowBottom, 0xFFFFFFFF);
            }
            int nameX = nameBoxLeft + RANK_PADDING;
            int nameY = rowTop + RANK_PADDING;
            // The icon keeps its own colour while the name stays white.
            if (row.icon() != null && !row.icon().isEmpty()) {
                ctx.method_51439(tr, TextFontUtil.forceDefaultFont(row.icon()), nameX, nameY, row.iconColor(), true);
                // Same width sum as in the sizing loop, so nameBoxW always fits icon, space and
                // name.
                int iconW = tr.method_27525(TextFontUtil.forceDefaultFont(row.icon())) + tr.method_1727(" ");
                ctx.method_51439(tr, TextFontUtil.lit(row.name), nameX + iconW, nameY, 0xFFFFFF, true);
            } else {
                ctx.method_51439(tr, TextFontUtil.lit(row.name), nameX, nameY, 0xFFFFFF, true);
            }
        }

        // 阵营积分条（任一方积分大于 0 时）
        if (p.redScore > 0 || p.blueScore > 0) {
            // The bar sits below the unshifted list height, so moving rows never move it.
            int tsY = listY + p.rows.size() * rowStride + RANK_TEAM_SCORE_MARGIN;
            // The bar spans the list width, which is narrower than totalW when the header box is
            // wider.
            int tsW = RANK_BOX_SIZE + RANK_BOX_MARGIN + nameBoxW;
            int tsBg = (RANK_TEAM_SCORE_ALPHA << 24) | 0x000000;
            ctx.method_25294(ax, tsY, ax + tsW, tsY + RANK_TEAM_SCORE_H, tsBg);
            int cx = ax + tsW / 2;
            // A 2 px grey divider at the horizontal centre.
            ctx.method_25294(cx - 1, tsY + 4, cx + 1, tsY + RANK_TEAM_SCORE_H - 4, 0xFF888888);
            int ty = tsY + (RANK_TEAM_SCORE_H - tr.field_2000) / 2;
            // %02d pads to two digits, e.g. 7 becomes 07; larger values just get wider.
            String rs = String.format("%02d", p.redScore);
            String bs = String.format("%02d", p.blueScore);
            ctx.method_51439(tr, TextFontUtil.lit("Red"), ax + RANK_PADDING, ty, 0xFFFF5555, true);
            // Red score is right-aligned one padding left of centre, blue score starts one padding
            // right of it, and the labels sit at the outer edges.
            ctx.method_51439(tr, TextFontUtil.lit(rs),
                    cx - RANK_PADDING - TextFontUtil.getWidth(tr, rs), ty, 0xFFFF5555, true);
            ctx.method_51439(tr, TextFontUtil.lit(bs),
                    cx + RANK_PADDING, ty, 0xFF5555FF, true);
            ctx.method_51439(tr, TextFontUtil.lit("Blue"),
                    ax + tsW - RANK_PADDING - TextFontUtil.getWidth(tr, "Blue"), ty, 0xFF5555FF, true);
        }

        // Pops the uiScale transform pushed at the start.
        ctx.method_51448().method_22909();
        // Width and height are in board units; multiplying by uiScale gives the size on screen.
        return new int[]{totalW, totalH};
    }

    /** 计算排位积分板锚点：按缩放后的屏幕尺寸和 offset 求左上角锚点。 */
    public static int[] calcRankBoardAnchor(int framebufferW, int framebufferH, double offsetX, double offsetY) {
        // Works in scaled screen size from HudAnchor, not raw framebuffer pixels, before applying
        // the offsets.
        int sw = HudAnchor.scaledScreenWidth(framebufferW);
        int sh = HudAnchor.scaledScreenHeight(framebufferH);
        return HudAnchor.calcTopLeftAnchor(sw, sh, offsetX, offsetY);
    }
}
