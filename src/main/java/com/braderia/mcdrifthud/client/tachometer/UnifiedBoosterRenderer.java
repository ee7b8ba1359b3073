/*
 * Draws the booster slot cluster of the HUD: slot backgrounds and borders, booster icons with
 * slide, gain, entry and use animations, a +N count for boosters beyond the slots, a team-booster
 * indicator on the left and an instant-boost icon on the right. Every part derives its layout from
 * the same slot widths, which come from the kart's max booster count and the user icon scale, so
 * the parts line up when given the same screen width, bottom Y and scale. Animation timing lives
 * in a caller-owned BoosterSlotState. renderBoosterSlots compares the current booster and team
 * counts with the previous-frame values stored there, so it must run once per frame for
 * transitions to be detected. The cluster entry point draws background, icons, count, team
 * indicator and instant icon in that order, so later parts land on top.
 */
package com.braderia.mcdrifthud.client.tachometer;

import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.entity.TeamBoosterItem;
import com.braderia.mcdrifthud.client.race.RaceInfoTracker;
import com.braderia.mcdrifthud.client.tachometer.state.BoosterSlotState;
import com.braderia.mcdrifthud.client.tachometer.state.TeamBoosterConsumeTracker;
import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * 统一道具渲染器。
 *
 * <p>统一渲染以下组件（按从底至顶顺序）：</p>
 * <ul>
 *   <li>道具栏底色/边框</li>
 *   <li>道具图标（含滑动、渐显、使用动画）</li>
 *   <li>超出上限的 +N 计数</li>
 *   <li>车队道具指示器</li>
 *   <li>即时道具图标</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class UnifiedBoosterRenderer {

    // ==================== 贴图资源路径 ====================

    private static final class_2960 TEX_BOOST_ICON = class_2960.method_60655("mcdrifthud",
            "textures/gui/shared/boost_icon.png");
    private static final class_2960 TEX_FUSION_BOOST_ICON = class_2960.method_60655("mcdrifthud",
            "textures/gui/shared/fusion_boost_icon.png");
    private static final class_2960 TEX_TEAM_BOOST_ICON = class_2960.method_60655("mcdrifthud",
            "textures/gui/shared/team_boost_icon.png");
    private static final class_2960 TEX_INSTANT_BOOST_DEACTIVE = class_2960.method_60655("mcdrifthud",
            "textures/gui/shared/instant_boost_deactive_by_pixelwren.png");
    private static final class_2960 TEX_INSTANT_BOOST_ACTIVE = class_2960.method_60655("mcdrifthud",
            "textures/gui/shared/instant_boost_active_by_pixelwren.png");

    // ==================== 基础常量 ====================

    /** 各插槽图标的基础缩放（插槽 0 最大）。 */
    public static final float[] BOOSTER_ICON_BASE_SCALES = {1.46F, 1.2F, 1.2F};

    // ==================== 颜色常量 ====================

    private static final int TEAM_INDICATOR_ICON_HOLDING = 0xFF55FFFF;
    private static final int TEAM_INDICATOR_ICON_NOT_HOLDING = 0xFFFF5555;
    private static final int SLOT_FILLED_BG_COLOR = 0xCC8AAAAA;
    private static final int SLOT_FILLED_BORDER_COLOR = 0xFF1A1A2A;
    private static final int EXTRA_COUNT_TEXT_COLOR = 0xFFFFFF55;

    // ==================== 动画时长常量 ====================

    private static final float SLOT_ANIM_DURATION_MS = 150.0F;

    // ==================== 动画状态容器 ====================

    /** 车队道具消耗追踪器。 */
    private static final TeamBoosterConsumeTracker TEAM_CONSUME_TRACKER = new TeamBoosterConsumeTracker();
    /**
     * Clears the single static tracker that every renderBoosterSlots call shares for its overflow
     * computation, whichever BoosterSlotState is passed.
     */
    public static void resetTeamConsumeTracker() { TEAM_CONSUME_TRACKER.reset(); }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private UnifiedBoosterRenderer() {}

    // ==================== 辅助方法 ====================

    /** 绘制队伍道具溢出填充：比 ring 多一圈外框。 */
    private static void drawTeamOverflowFill(class_332 ctx, int x, int y, int size) {
        // 底层：填充蓝色外框
        ctx.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, RendererUtils.TEAM_OVERFLOW_COLOR);
        // 顶层：填充半透明黑色
        ctx.method_25294(x, y, x + size, y + size, 0x80000000);
    }

    // ==================== 插槽尺寸计算 ====================

    /** 获取当前赛车的有效最大道具数（限制 1-3，未知时为 2），基于真实游戏状态。 */
    public static int getEffectiveMaxSlots() {
        // Values of zero or below are treated as unknown and give 2. Values above 3 are clamped to
        // 3 because BOOSTER_ICON_BASE_SCALES has only three entries and every slot loop indexes
        // it. For example, 5 gives 3, 0 gives 2 and 1 gives 1.
        int kartMax = RaceInfoTracker.getKartMaxBoostCount();
        return kartMax <= 0 ? 2 : Math.min(kartMax, 3);
    }

    /** 计算各插槽逻辑宽度（基础尺寸 × 基础缩放 × scale）。 */
    public static int[] computeSlotWidths(float iconScaleConfig) {
        int n = getEffectiveMaxSlots();
        int[] slotW = new int[n];
        for (int i = 0; i < n; i++) {
            // With scale 1.0 this gives round(37.96)=38 for slot 0 and round(31.2)=31 for slots 1
            // and 2.
            slotW[i] = Math.round(26.0F * BOOSTER_ICON_BASE_SCALES[i] * iconScaleConfig);
        }
        return slotW;
    }

    /** 计算道具图标组总宽度。 */
    public static int computeIconsBlockWidth(float iconScaleConfig) {
        int[] slotW = computeSlotWidths(iconScaleConfig);
        // The gap is scaled and rounded separately, so total width is the sum of slot widths plus
        // n-1 gaps. With three slots at scale 1.0 that is 38+31+31+8+8=116.
        int scaledIconGap = Math.round(8.0F * iconScaleConfig);
        int total = 0;
        for (int i = 0; i < slotW.length; i++) {
            total += slotW[i];
            if (i < slotW.length - 1) total += scaledIconGap;
        }
        return total;
    }

    /** 计算图标组起始 X 坐标（居中）。 */
    public static int computeIconsStartX(int screenW, float iconScaleConfig) {
        // Integer division floors the centering. For a 427-wide screen and a 116-wide block, the
        // start is (427-116)/2=155.
        return (screenW - computeIconsBlockWidth(iconScaleConfig)) / 2;
    }

    /** 触发边框脉冲动画，传入指定状态。 */
    public static void triggerBorderPulse(BoosterSlotState state) {
        // Resetting progress below 1 matters because renderBorderPulse returns early once progress
        // reaches 1.
        state.borderPulseStartTime = System.currentTimeMillis();
        state.borderPulseProgress = 0f;
    }

    /**
     * 渲染即时道具独立图标（仅在持有 🔥 技能时渲染）。
     *
     * @param ctx              绘制上下文
     * @param screenW          屏幕逻辑宽度
     */
    public static void renderInstantBoost(class_332 ctx, int screenW, int slotsBottomY, float iconScaleConfig, BoosterSlotState state) {
        renderInstantBoost(ctx, screenW, slotsBottomY, iconScaleConfig, state, false);
    }

    /**
     * 渲染即时道具独立图标（带强制显示支持）。
     *
     * @param forceShow 强制显示：跳过技能检测，始终渲染
     */
    public static void renderInstantBoost(class_332 ctx, int screenW, int slotsBottomY, float iconScaleConfig, BoosterSlotState state, boolean forceShow) {
        // 仅当持有 🔥 技能时才渲染（强制显示时跳过检测）
        if (!forceShow && !RaceInfoTracker.hasAbility("\ud83d\udd25")) return;

        // Both the animated and the plain instant icon draw through this layer function.
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;
        int n = getEffectiveMaxSlots();
        int[] slotW = computeSlotWidths(iconScaleConfig);
        int scaledIconGap = Math.round(8.0F * iconScaleConfig);

        int iconsBlockWidth = computeIconsBlockWidth(iconScaleConfig);
        int iconsX = (screenW - iconsBlockWidth) / 2;
        int rightSlotEndX = iconsX + iconsBlockWidth;

        // 即时道具：独立显示在右侧
        int instantSize = Math.round(12 * 2 * iconScaleConfig);
        // The icon sits one scaled gap to the right of the last slot, mirroring the spacing
        // between slots.
        int instantX = rightSlotEndX + scaledIconGap;
        // 与最后一个插槽垂直居中对齐
        int instantY = slotsBottomY - slotW[n - 1] / 2 - instantSize / 2;

        // 读取动作栏解析出的即时道具状态，并更新激活时间
        int ibState = ActionbarHUDParser.getInstantBoost();
        // The state update runs before the branch because the branch reads
        // instantBoostActivateTime, which this call may change.
        state.updateInstantBoost(ibState);

        // 有激活时间或状态 >= 1 表示激活
        if (state.instantBoostActivateTime > 0 || ibState >= 1) {
            // The icon is animated whenever the state holds an activation time or the parser
            // reports a positive value. Otherwise only the inactive texture is drawn, at its full
            // size.
            RendererUtils.renderInstantBoostIcon(ctx, layerFunc, instantX, instantY, instantSize, 1000L, TEX_INSTANT_BOOST_DEACTIVE, TEX_INSTANT_BOOST_ACTIVE, state.instantBoostActivateTime);
        } else {
            ctx.method_25290(layerFunc,
                    TEX_INSTANT_BOOST_DEACTIVE,
                    instantX, instantY, 0f, 0f,
                    instantSize, instantSize, instantSize, instantSize);
        }
    }

    /**
     * 渲染超出道具上限的数字提示（+N，居中显示在最后一个插槽上方）。
     */
    public static void renderExtraCountIndicator(class_332 ctx, class_310 mc, int screenW, int slotsBottomY,
                                                 int boosterCount, float iconScaleConfig) {
        int n = getEffectiveMaxSlots();
        // Only boosters beyond the visible slots are counted. For example, 5 boosters with 3 slots
        // gives "+2", and 3 or fewer gives no text.
        int extra = Math.max(0, boosterCount - n);
        if (extra <= 0) return;

        class_327 textRenderer = mc.field_1772;

        int[] slotW = computeSlotWidths(iconScaleConfig);
        int scaledIconGap = Math.round(8.0F * iconScaleConfig);
        int iconsBlockWidth = computeIconsBlockWidth(iconScaleConfig);
        int lastSlotLeftX = (screenW - iconsBlockWidth) / 2;
        // The loop walks past every slot but the last, adding each width and a gap, to reach the
        // last slot's left edge.
        for (int i = 0; i < n - 1; i++) lastSlotLeftX += slotW[i] + scaledIconGap;
        int lastSlotCenterX = lastSlotLeftX + slotW[n - 1] / 2;
        int lastSlotTopY = slotsBottomY - slotW[n - 1];

        String text = "+" + extra;
        float textScale = 0.85f;

        ctx.method_51448().method_22903();
        // The origin moves to the last slot's horizontal center, 6 units above its top, before
        // scaling. The text is then drawn at -textW/2 in scaled space, so it stays centered after
        // the 0.85 scale.
        ctx.method_51448().method_46416(lastSlotCenterX, lastSlotTopY - 6, 0f);
        ctx.method_51448().method_22905(textScale, textScale, 1.0f);
        int textW = textRenderer.method_1727(text);
        ctx.method_51433(textRenderer, text, -textW / 2, 0, EXTRA_COUNT_TEXT_COLOR, true);
        ctx.method_51448().method_22909();
    }

    /** 渲染边框脉冲动画（白色方框从槽位中心扩散 1.0x → 1.9x）。 */
    public static void renderBorderPulse(class_332 ctx, int slotCenterX, int slotCenterY, int baseSize, BoosterSlotState state) {
        // Once the pulse has finished, nothing is drawn until triggerBorderPulse resets the
        // progress.
        if (state.borderPulseProgress >= 1f) return;

        // 基于实时时间重新计算进度
        long elapsed = System.currentTimeMillis() - state.borderPulseStartTime;
        // Progress is recomputed from wall-clock time each frame, so the pulse length does not
        // depend on frame rate.
        float rawProgress = Math.min(1f, elapsed / SLOT_ANIM_DURATION_MS);
        // The squared curve starts slowly. At 75 ms, raw 0.5 becomes 0.25, giving scale 1.225 and
        // alpha 0.75 (191). A 38-wide slot then gets a round(46.55)=47 square.
        state.borderPulseProgress = rawProgress * rawProgress;  // 平方缓动
        float scale = 1.0f + 0.9f * state.borderPulseProgress;  // 1.0x → 1.9x
        float alpha = 1f - state.borderPulseProgress;
        int alphaInt = Math.max(0, Math.min(255, (int) (alpha * 255)));
        // The 0-255 alpha goes into the top byte over white RGB, so the frame fades as it grows.
        int color = (alphaInt << 24) | 0xFFFFFF;  // 白色，alpha 从 255 渐变到 0
        int size = Math.round(baseSize * scale);
        int x = slotCenterX - size / 2;
        int y = slotCenterY - size / 2;
        // The four bars are 3 thick. The left and right bars span only between the top and bottom
        // bars, so the corners are not painted twice, which would double their alpha.
        int t = 3;

        // 外圈：从槽位中心向外扩散，以中心为参考
        ctx.method_25294(x, y, x + size, y + t, color);              // 上
        ctx.method_25294(x, y + size - t, x + size, y + size, color);  // 下
        ctx.method_25294(x, y + t, x + t, y + size - t, color);      // 左
        ctx.method_25294(x + size - t, y + t, x + size, y + size - t, color);  // 右
    }

    /**
     * 渲染车队道具切换指示器（团队模式下显示在道具栏左侧）。
     */
    public static void renderTeamBoosterIndicator(class_332 ctx, class_310 mc, int screenW,
                                                  int slotsBottomY, float iconScaleConfig) {
        // The indicator is shown only in team mode and only when a client player exists, because
        // the holding check reads the player.
        if (!BossBarManager.isTeamMode()) return;
        if (mc == null || mc.field_1724 == null) return;

        int[] slotW = computeSlotWidths(iconScaleConfig);
        int scaledIconGap = Math.round(8.0F * iconScaleConfig);

        int iconsX = computeIconsStartX(screenW, iconScaleConfig);

        // 团队指示器垂直位置：与道具槽中心对齐
        int boxH = 14;
        // The box is centered on slot 0's vertical center, because slot 0 is the tallest slot and
        // sits next to the indicator.
        int boxY = slotsBottomY - slotW[0] / 2 - boxH / 2;

        // 检测当前是否持有队伍道具
        boolean holding = TeamBoosterItem.isHoldingTeamItem(mc);

        // 团队指示器放在左道具左边 + 间隔，间隔跟随道具间隙配置
        int imaginarySlotW = Math.round(26.0F * BOOSTER_ICON_BASE_SCALES[1] * iconScaleConfig);
        int groupCenterX = iconsX - scaledIconGap - imaginarySlotW / 2;

        String icon = "\uD83D\uDD04";
        // The same color goes to both the icon and the label, so together they show whether the
        // team item is in hand.
        int iconColor = holding ? TEAM_INDICATOR_ICON_HOLDING : TEAM_INDICATOR_ICON_NOT_HOLDING;

        // 图标：1.6x 基础缩放 × 用户配置（字体高度 9）
        float iconRenderScale = 1.6f * iconScaleConfig;
        // The width is measured unscaled and then multiplied. The 9-unit font height is scaled the
        // same way, so the icon's top can be centered in the 14-high box.
        int iconW = Math.round(mc.field_1772.method_1727(icon) * iconRenderScale);
        int iconH = Math.round(9.0F * iconRenderScale);
        float iconTopY = boxY + boxH / 2f - iconH / 2f;

        ctx.method_51448().method_22903();
        // The translate happens before the scale, so the icon's top-left lands exactly at the
        // computed point while the glyphs are enlarged.
        ctx.method_51448().method_46416(groupCenterX - iconW / 2f, iconTopY, 0f);
        ctx.method_51448().method_22905(iconRenderScale, iconRenderScale, 1.0f);
        ctx.method_51433(mc.field_1772, icon, 0, 0, iconColor, false);
        ctx.method_51448().method_22909();

        // 文字：0.85x 基础缩放 × 用户配置
        float labelRenderScale = 0.85f * iconScaleConfig;
        String label = "SCROLL";
        int lw = Math.round(mc.field_1772.method_1727(label) * labelRenderScale);
        float labelH = 9.0F * labelRenderScale;
        float labelGap = 2.0f * iconScaleConfig;
        // The label sits above the icon, separated by a gap that scales with the user setting.
        float labelY = iconTopY - labelGap - labelH;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(groupCenterX - lw / 2f, labelY, 0f);
        ctx.method_51448().method_22905(labelRenderScale, labelRenderScale, 1.0f);
        ctx.method_51433(mc.field_1772, label, 0, 0, iconColor, true);
        ctx.method_51448().method_22909();
    }

    // ==================== 道具集群总入口 ====================

    /**
     * 渲染道具集群：背景 → 图标 → +N 计数 → 团队指示器 → 即时道具。
     *
     * @param ctx         绘制上下文
     * @param mc         客户端实例
     * @param screenW    屏幕逻辑宽度
     * @param iconsBottomY 图标底部 Y
     * @param boosterCount 真实道具数
     * @param boosterType  道具类型
     * @param iconScaleConfig 缩放配置
     * @param state      动画状态
     */
    public static void renderBoosterSlotCluster(class_332 ctx, class_310 mc,
                                                 int screenW, int iconsBottomY, int boosterCount,
                                                 String boosterType, float iconScaleConfig,
                                                 BoosterSlotState state) {
        // 1. 背景
        renderBoosterSlotBackgrounds(ctx, screenW, iconsBottomY, boosterCount, iconScaleConfig);
        // 2. 图标
        renderBoosterSlots(ctx, mc, screenW, iconsBottomY + 4, boosterCount, boosterType, iconScaleConfig, state);
        // 3. +N 计数
        renderExtraCountIndicator(ctx, mc, screenW, iconsBottomY, boosterCount, iconScaleConfig);
        // 4. 团队道具指示器
        renderTeamBoosterIndicator(ctx, mc, screenW, iconsBottomY, iconScaleConfig);
        // 5. 即时道具图标
        renderInstantBoost(ctx, screenW, iconsBottomY, iconScaleConfig, state);
    }

    // ==================== 统一插槽背景渲染 ====================

    /**
     * 渲染统一道具栏插槽背景。
     *
     * <p>所有插槽都渲染背景和边框，有道具的插槽使用填充色；
     * 有道具时第一个插槽使用闪烁边框。</p>
     *
     * @param ctx          绘制上下文
     * @param screenW      屏幕逻辑宽度
     * @param iconsBottomY 图标底部 Y
     * @param boosterCount 真实道具数
     */
    public static void renderBoosterSlotBackgrounds(class_332 ctx, int screenW, int iconsBottomY,
                                                     int boosterCount, float iconScaleConfig) {
        // 动态计算有效最大插槽数
        int maxSlots = getEffectiveMaxSlots();

        // 动态计算各插槽逻辑尺寸
        int[] slotW = new int[maxSlots];
        // These widths repeat computeSlotWidths, so they match the icon layer pixel for pixel.
        for (int i = 0; i < maxSlots; i++) {
            slotW[i] = Math.round(26.0F * BOOSTER_ICON_BASE_SCALES[i] * iconScaleConfig);
        }
        int scaledIconGap = Math.round(8.0F * iconScaleConfig);
        int totalIconW = computeIconsBlockWidth(iconScaleConfig);
        int[] slotXs = new int[maxSlots];
        // Each slot's X is the previous X plus the previous width plus one gap. With widths 38,
        // 31, 31 at X 155 this gives 155, 201 and 240.
        slotXs[0] = (screenW - totalIconW) / 2;
        for (int i = 1; i < maxSlots; i++) slotXs[i] = slotXs[i - 1] + slotW[i - 1] + scaledIconGap;

        // 计算第一个插槽闪烁边框颜色（1 秒周期，暗色与白色之间渐变）
        long blinkNow = System.currentTimeMillis();
        // The phase sweeps 0 to 2π once per second. Shifting sine by -π/2 makes t equal 0 at the
        // start of each second and 1 at 500 ms.
        double blinkPhase = (blinkNow % 1000L) * 2.0 * Math.PI / 1000.0;
        float blinkT = (float) ((Math.sin(blinkPhase - Math.PI / 2.0) + 1.0) / 2.0);
        int dimR = 0x1A, dimG = 0x1A, dimB = 0x2A;
        int briR = 0xFF, briG = 0xFF, briB = 0xFF;
        // Each channel is interpolated from dim to white. At t=0.5, red is 0x1A+0xE5*0.5, which
        // truncates to 140.
        int blinkBorderCol = 0xFF000000
                | (((int) (dimR + (briR - dimR) * blinkT)) << 16)
                | (((int) (dimG + (briG - dimG) * blinkT)) << 8)
                |((int) (dimB + (briB - dimB) * blinkT));

        // 直接为所有插槽渲染背景和边框
        for (int i = 0; i < maxSlots; i++) {
            int bx = slotXs[i];
            // Slots align on a common bottom edge, so the larger slot 0 extends higher than the
            // others.
            int bTopY = iconsBottomY - slotW[i];
            int bSize = slotW[i];
            // Filled slots are counted from the left, so with 2 boosters slots 0 and 1 are filled
            // and slot 2 is empty.
            boolean hasIcon = i < boosterCount;

            // 背景（强制显示所有插槽，无论是否有道具）
            int slotBg = hasIcon ? SLOT_FILLED_BG_COLOR : 0x55666666;
            ctx.method_25294(bx, bTopY, bx + bSize, bTopY + bSize, slotBg);

            // 边框（强制显示所有插槽，无论是否有道具）
            int b = 1;
            // 第一个插槽使用闪烁边框，其他插槽使用正常颜色
            int borderCol = (i == 0 && boosterCount >= 1) ? blinkBorderCol : (hasIcon ? SLOT_FILLED_BORDER_COLOR : 0x77444444);
            // Each 1-pixel border is drawn outside the box. The top and bottom strips extend by
            // one on each side to cover the corners, and the side strips span only the box height.
            ctx.method_25294(bx - b, bTopY - b, bx + bSize + b, bTopY, borderCol);
            ctx.method_25294(bx - b, bTopY + bSize, bx + bSize + b, bTopY + bSize + b, borderCol);
            ctx.method_25294(bx - b, bTopY, bx, bTopY + bSize, borderCol);
            ctx.method_25294(bx + bSize, bTopY, bx + bSize + b, bTopY + bSize, borderCol);
        }
    }

    // ==================== 统一道具图标渲染 ====================

    /**
     * 渲染统一道具图标（含动画逻辑，仅渲染图标，不渲染背景）。
     *
     * <p>保留全部动画逻辑：
     * - 图标前移滑动动画
     * - 使用道具时的放大消散动画
     * - 末尾图标入场动画
     * - 新增道具渐显动画</p>
     *
     * @param state        动画状态容器
     */
    public static void renderBoosterSlots(class_332 ctx,
                                        class_310 mc, int screenW, int gaugeY, int boosterCount,
                                        String boosterType, float iconScaleConfig, BoosterSlotState state) {
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        // 动态计算有效最大插槽数
        int maxSlots = getEffectiveMaxSlots();

        // 动态计算各插槽逻辑尺寸
        int[] slotW = new int[maxSlots];
        for (int i = 0; i < maxSlots; i++) {
            slotW[i] = Math.round(26.0F * BOOSTER_ICON_BASE_SCALES[i] * iconScaleConfig);
        }
        int scaledIconGap = Math.round(8.0F * iconScaleConfig);
        // totalIconW 用于居中定位
        int totalIconW = computeIconsBlockWidth(iconScaleConfig);
        int iconsX = (screenW - totalIconW) / 2;
        // The cluster passes the bottom Y plus 4 as gaugeY, so subtracting 4 here restores the
        // same bottom edge the backgrounds use.
        int iconsBottomY = gaugeY - 4;

        // 推进滑动动画进度（easeOutQuad）
        boolean isAnimating = false;
        // This is an ease-out curve. At 75 ms, raw 0.5 gives progress 0.75. isAnimating stays true
        // only while raw is below 1, and once progress reaches 1 the block is skipped until a new
        // slide resets it.
        if (state.iconAnimProgress < 1.0f) {
            long elapsed = System.currentTimeMillis() - state.iconAnimStartTime;
            float rawProgress = Math.min(1.0f, elapsed / SLOT_ANIM_DURATION_MS);
            state.iconAnimProgress = 1.0f - (1.0f - rawProgress) * (1.0f - rawProgress);
            isAnimating = rawProgress < 1.0f;
        }

        // 推进末尾图标入场动画进度（延迟 60ms 后在 60ms 内完成）
        boolean isRightIconAnimating = false;
        // The entry animation waits 60 ms and then runs for 60 ms with the same ease-out curve.
        if (state.rightIconAnimProgress < 1.0f) {
            long elapsed = System.currentTimeMillis() - state.rightIconAnimStartTime;
            long delay = 60L;
            if (elapsed >= delay) {
                long animElapsed = elapsed - delay;
                float rawProgress = Math.min(1.0f, animElapsed / 60.0f);
                state.rightIconAnimProgress = 1.0f - (1.0f - rawProgress) * (1.0f - rawProgress);
                isRightIconAnimating = rawProgress < 1.0f;
            } else {
                // During the delay, progress is held at 0 and the icon counts as animating. Its
                // alpha is then 0, so the last slot stays invisible, and the render order stays
                // reversed.
                state.rightIconAnimProgress = 0.0f;
                isRightIconAnimating = true;
            }
        }

        // 检测道具使用：2 个或以上道具减少到至少 1 个时触发滑动动画
        // previousBoosterCount 此时仍是上一帧的值，boosterCount 是当前帧的新值
        if (!isAnimating && boosterCount < state.previousBoosterCount && state.previousBoosterCount >= 2
                && boosterCount >= 1) {
            // 重置动画进度，开始滑动效果
            state.iconAnimStartTime = System.currentTimeMillis();
            // A slide starts only when no slide is running and the count drops from at least 2 to
            // at least 1. For example, 3→2 slides, but 1→0 does not, because nothing remains to
            // move left.
            state.iconAnimProgress = 0f;
            isAnimating = true;

            // 从超出上限减少到恰好满槽时，末尾插槽播放入场动画
            if (state.previousBoosterCount > maxSlots && boosterCount == maxSlots) {
                // For example, with 3 slots a drop from 4 to 3 means a booster that only appeared
                // in the +N count now fills the last slot, so that slot plays its entry animation.
                state.rightIconAnimStartTime = System.currentTimeMillis();
                state.rightIconAnimProgress = 0f;
                isRightIconAnimating = true;
            }
        }

        // 道具数量增加：只为新增的插槽启动渐显动画
        if (boosterCount > state.previousBoosterCount) {
            // Only newly filled visible slots get a gain animation. Going from 1 to 3 starts slots
            // 1 and 2, and going from 4 to 5 with 3 slots starts none.
            long nowGain = System.currentTimeMillis();
            for (int s = state.previousBoosterCount; s < Math.min(boosterCount, maxSlots); s++) {
                state.slotGainStartTime[s] = nowGain;
                state.slotGainProgress[s] = 0f;
            }
        }

        // 对于没有道具的插槽，保持 progress = 1（不播放动画）
        for (int s = boosterCount; s < maxSlots; s++) {
            // Empty slots are held at progress 1 so they never enter the gain branch. A later gain
            // sets their progress back to 0.
            state.slotGainProgress[s] = 1f;
        }

        // 💡 使用道具时的移除动画（道具数减少时触发）
        if (boosterCount < state.previousBoosterCount && state.slotUseProgress >= 1.0f) {
            // 道具减少（包括消耗到 0 个时），播放使用动画和边框脉冲
            state.slotUseStartTime = System.currentTimeMillis();
            // This fires on any decrease, including down to 0, but only after the previous use
            // animation has finished. The icon type comes from the slot 0 type cached on the last
            // frame that was not sliding.
            state.slotUseProgress = 0f;
            // 获取使用的道具类型（上一帧插槽 0 的类型）
            state.useAnimIconType = state.getPrevSlotType(0);
            // 播放边框脉冲
            triggerBorderPulse(state);
        }

        // 在所有检测完成后再更新 previousBoosterCount
        state.previousBoosterCount = boosterCount;

        // ── 计算车队道具数据 ──
        int teamBoosters = BossBarManager.isTeamMode() ? TeamBoosterItem.getTeamBoosterCount() : 0;

        // 检测车队道具减少：记录时间，减少延迟 150ms 后生效
        if (teamBoosters < state.previousTeamBoosterCount && state.teamBoosterDecreaseTime == 0) {
            // Only the first decrease starts the timer. For 150 ms the old count stays in effect,
            // so icons don't switch to the normal type before the slide and use animations play.
            // For example, 2→1 keeps showing 2.
            state.teamBoosterDecreaseTime = System.currentTimeMillis();
            state.delayedTeamBoosters = state.previousTeamBoosterCount;  // 延迟期间继续使用旧值
        }

        // 检测车队道具增加：立即生效，无延迟
        if (teamBoosters > state.previousTeamBoosterCount) {
            // An increase cancels any pending delay, so the new count shows at once.
            state.teamBoosterDecreaseTime = 0;
        }

        // 应用延迟逻辑
        int effectiveTeamBoosters = teamBoosters;
        // A timer of zero means no delay is pending. Once 150 ms have passed, the real count is
        // used and the timer is cleared.
        if (state.teamBoosterDecreaseTime > 0) {
            long elapsed = System.currentTimeMillis() - state.teamBoosterDecreaseTime;
            if (elapsed < SLOT_ANIM_DURATION_MS) {
                // 在延迟期间，使用旧值
                effectiveTeamBoosters = state.delayedTeamBoosters;
            } else {
                // 延迟结束，使用真实值
                effectiveTeamBoosters = teamBoosters;
                state.teamBoosterDecreaseTime = 0;  // 清除延迟标记
            }
        }

        // 更新 previousTeamBoosterCount（记录真实值，不是延迟值）
        state.previousTeamBoosterCount = teamBoosters;
        // 使用 effectiveTeamBoosters 继续后续计算
        teamBoosters = effectiveTeamBoosters;

        // 检测玩家当前是否手持车队道具
        boolean holdingTeam = TeamBoosterItem.isHoldingTeamItem(mc);

        // 动画期间：插槽 0/1 显示上一帧插槽 1/2 的类型（即动画完成后的类型）
        // 非动画期间：插槽 0/1/2 显示当前图标与类型，并据此更新缓存，供下次动画使用
        String renderSlot0Type, renderSlot1Type;

        // During a slide, slots 0 and 1 show the types cached for slots 1 and 2 before the drop,
        // because those icons are the ones moving left into place.
        if (isAnimating) {
            renderSlot0Type = state.getPrevSlotType(1);  // 插槽 0 显示动画完后的类型（插槽 1）
            renderSlot1Type = state.getPrevSlotType(2);  // 插槽 1 显示动画完后的类型（插槽 2）
        } else {
            // 非动画期间：当前游戏状态对应的图标
            boolean renderSlot0AsTeam = boosterCount >= 1 && holdingTeam && teamBoosters >= 1;
            renderSlot0Type = renderSlot0AsTeam ? "TEAM" : boosterType;
            boolean renderSlot1AsTeam = boosterCount >= 2 && teamBoosters >= (holdingTeam ? 2 : 1);
            renderSlot1Type = renderSlot1AsTeam ? "TEAM" : boosterType;
        }

        // 非动画期间：保存当前插槽 0/1/2 类型，供下次道具移除动画使用
        if (!isAnimating) {
            // 插槽 0：手持车队道具且有车队道具时显示车队道具
            if (boosterCount >= 1) {
                // The cache is written only on frames without a slide, so a later slide reads the
                // types from before the drop. Slots beyond the count keep their older cached
                // values.
                boolean s0IsTeam = holdingTeam && teamBoosters >= 1;
                state.setPrevSlotIsTeam(0, s0IsTeam);
                state.setPrevSlotType(0, s0IsTeam ? "TEAM" : boosterType);
            }
            // 插槽 1： 手持时需 2 个才显示车队道具，非手持时需 1 个
            if (boosterCount >= 2) {
                boolean s1IsTeam = teamBoosters >= (holdingTeam ? 2 : 1);
                state.setPrevSlotIsTeam(1, s1IsTeam);
                state.setPrevSlotType(1, s1IsTeam ? "TEAM" : boosterType);
            }
            // 插槽 2： 同理
            if (boosterCount >= 3) {
                boolean s2IsTeam = teamBoosters >= (holdingTeam ? 3 : 2);
                state.setPrevSlotIsTeam(2, s2IsTeam);
                state.setPrevSlotType(2, s2IsTeam ? "TEAM" : boosterType);
            }
        }

        // 计算车队道具溢出数
        int teamOverflow = TEAM_CONSUME_TRACKER.computeReserveOverflow(teamBoosters, boosterCount, holdingTeam, maxSlots);

        // 预计算各插槽在最终布局中的 X 坐标（供溢出环和图标渲染共用）
        int[] slotXs = new int[maxSlots];
        slotXs[0] = iconsX;
        for (int i = 1; i < maxSlots; i++) slotXs[i] = slotXs[i - 1] + slotW[i - 1] + scaledIconGap;
        int slot0X = slotXs[0];

        // 绘制队伍道具溢出环（从最右端插槽开始向左显示）
        if (!isAnimating && teamOverflow > 0) {
            // Slot 0 is never marked. The overflow first draws rings on the reserve slots, and any
            // overflow beyond their number turns rings into fills. With 3 slots and overflow 3,
            // slot 2 is filled and slot 1 ringed. Overflow of 4 or more fills both.
            int reserveSlots = maxSlots - 1;
            int ringCount = Math.min(teamOverflow, reserveSlots);
            int fillCount = Math.min(Math.max(0, teamOverflow - reserveSlots), reserveSlots);
            for (int k = 0; k < ringCount; k++) {
                // k counts from the rightmost slot, so marks grow leftward and fills take the
                // rightmost positions first.
                int j = maxSlots - 1 - k;
                int oSize = slotW[j];
                int oY = iconsBottomY - oSize;
                if (k < fillCount) {
                    drawTeamOverflowFill(ctx, slotXs[j], oY, oSize);
                } else {
                    RendererUtils.drawRingBorder(ctx, slotXs[j], oY, oSize, RendererUtils.TEAM_OVERFLOW_COLOR);
                }
            }
        }

        // 渲染顺序：动画期间反向渲染（低索引最后绘制，位于上层）
        // 非动画期间：正向渲染
        int[] renderOrder = new int[maxSlots];
        // While icons slide or the last icon enters, icons can overlap their neighbors. Drawing
        // lower indices last keeps the leading icons on top.
        if (isAnimating || isRightIconAnimating) {
            for (int i = 0; i < maxSlots; i++) renderOrder[i] = maxSlots - 1 - i;
        } else {
            for (int i = 0; i < maxSlots; i++) renderOrder[i] = i;
        }

        for (int idx = 0; idx < maxSlots; idx++) {
            int i = renderOrder[idx];
            int runX = slotXs[i];
            int outerSize = slotW[i];
            int topY = iconsBottomY - outerSize;

            // Only indices below the booster count get an icon. Empty slots keep just the
            // background drawn by renderBoosterSlotBackgrounds.
            if (i >= boosterCount) {
                continue;  // 没有道具的插槽，跳过图标渲染（仅显示背景和边框）
            }

            int drawX = runX;

            // The last slot never slides, because it has no right neighbor to come from.
            if (isAnimating && i < maxSlots - 1) {
                // 滑动动画：图标从插槽 i+1 的位置滑到插槽 i 的位置
                int startX = slotXs[i + 1];
                int endX = slotXs[i];
                // Position and size move together from slot i+1 to slot i. At progress 0.5 from
                // slot 1 to slot 0, the scale is 1.33 and the size is round(34.58)=35.
                drawX = class_3532.method_48781(state.iconAnimProgress, startX, endX);

                // 同时进行尺寸线性插值：插槽 i+1 的尺寸 -> 插槽 i 的尺寸
                float startScale = BOOSTER_ICON_BASE_SCALES[i + 1] * iconScaleConfig;
                float endScale = BOOSTER_ICON_BASE_SCALES[i] * iconScaleConfig;
                float effectiveScale = class_3532.method_16439(state.iconAnimProgress, startScale, endScale);

                outerSize = Math.round(26.0F * effectiveScale);
                topY = iconsBottomY - outerSize;
            }

            // 末尾图标入场：尺寸从 0.7x 放大至 1.0x，居中于插槽
            if (isRightIconAnimating && i == maxSlots - 1) {
                // At progress 0 a 31-wide slot holds a round(21.84)=22 icon, offset (31-22)/2=4 on
                // both axes so it grows from the slot's center.
                float scaleProgress = class_3532.method_16439(state.rightIconAnimProgress, 0.7f, 1.0f);
                float effectiveScale = BOOSTER_ICON_BASE_SCALES[i] * iconScaleConfig * scaleProgress;
                outerSize = Math.round(26.0F * effectiveScale);
                int normalOuterSize = slotW[i];  // 正常大小（非缩放）
                int offsetX = (normalOuterSize - outerSize) / 2;
                int offsetY = (normalOuterSize - outerSize) / 2;
                drawX = runX + offsetX;
                topY = iconsBottomY - normalOuterSize + offsetY;
            }

            // 根据插槽动画状态确定应该渲染的道具类型
            String currentBoosterType;

            boolean isLastSlotRightAnimating = isRightIconAnimating && i == maxSlots - 1;

            // With at most three slots, this last branch handles only slot 2.
            if (i == 0) {
                currentBoosterType = renderSlot0Type;
            } else if (i == 1) {
                currentBoosterType = renderSlot1Type;
            } else {
                // 插槽 2：非动画期间检查该位置是否显示为车队道具
                // 手持车队道具时需要 3 个 (i+1=3)，非手持时需要 2 个 (i=2)
                boolean slot2AsTeam = !isAnimating && teamBoosters >= (holdingTeam ? (i + 1) : i);
                currentBoosterType = slot2AsTeam ? "TEAM" : boosterType;
            }

            // 末尾图标入场时 alpha 从 0 渐变到 1
            float alpha = isRightIconAnimating && i == maxSlots - 1
                ? state.rightIconAnimProgress : 1.0f;

            // 新增渐显动画：跳过末尾入场动画中的插槽和滑动中的插槽 0
            boolean isFirstSlotSliding = isAnimating && i == 0;
            // The gain animation replaces any position and size set above for this slot. It is
            // skipped for the entering last icon and for slot 0 while it slides, so those keep
            // their own motion.
            if (state.slotGainProgress[i] < 1.0f && !isLastSlotRightAnimating && !isFirstSlotSliding) {
                long el = System.currentTimeMillis() - state.slotGainStartTime[i];
                float raw = Math.min(1.0f, el / SLOT_ANIM_DURATION_MS);
                // easeOutQuad：先快后慢
                float eased = 1.0f - (1.0f - raw) * (1.0f - raw);
                // Progress is stored raw so the 150 ms end is exact, while drawing uses the eased
                // value. At raw 0.5, eased is 0.75, the scale is 1.0875, and a 38-wide slot gets
                // size 41.
                state.slotGainProgress[i] = raw;
                // 以插槽中心为基准，scale 从 1.35x 降至 1.0x
                int slotCenterX = runX + slotW[i] / 2;
                int slotCenterY = iconsBottomY - slotW[i] / 2;
                float gainScale = class_3532.method_16439(eased, 1.35f, 1.0f);
                int animSize = Math.round(slotW[i] * gainScale);
                drawX = slotCenterX - animSize / 2;
                topY = slotCenterY - animSize / 2;
                outerSize = animSize;
                alpha = eased;
            }

            // Every non-empty slot ends in this call, using the final position, size, type and
            // alpha chosen above.
            RendererUtils.drawBoosterIcon(ctx, layerFunc, drawX, topY, outerSize, currentBoosterType, alpha, TEX_BOOST_ICON, TEX_FUSION_BOOST_ICON, TEX_TEAM_BOOST_ICON);
        }

        // 渲染道具使用动画（放大消散效果）
        if (state.slotUseProgress < 1.0f) {
            long el = System.currentTimeMillis() - state.slotUseStartTime;
            // The use animation is drawn after all slot icons, so the copy leaving slot 0 appears
            // on top.
            state.slotUseProgress = Math.min(1.0f, el / SLOT_ANIM_DURATION_MS);

            // The squared curve is an ease-in. At progress 0.5, eased 0.25 gives scale 1.125, so a
            // 38-wide slot grows to 43 around its center while alpha falls to 0.5.
            float eased = state.slotUseProgress * state.slotUseProgress;
            float useScale = class_3532.method_16439(eased, 1.0f, 1.5f);

            // 动画中心位置：插槽 0
            int slotCX = slot0X + slotW[0] / 2;
            int slotCY = iconsBottomY - slotW[0] / 2;
            int animSize = Math.round(slotW[0] * useScale);
            int animX = slotCX - animSize / 2;
            int animY = slotCY - animSize / 2;

            // Alpha 从 1.0 逐渐消散到 0.0
            float useAlpha = Math.max(0f, 1.0f - state.slotUseProgress);

            // The type is the one captured when the decrease was detected, so the leaving icon
            // keeps its old look even after slot 0 changes. The border pulse drawn next uses the
            // same center and base size.
            RendererUtils.drawBoosterIcon(ctx, layerFunc, animX, animY, animSize, state.useAnimIconType, useAlpha, TEX_BOOST_ICON, TEX_FUSION_BOOST_ICON, TEX_TEAM_BOOST_ICON);

            // 渲染边框脉冲动画（与道具使用动画同步）
            renderBorderPulse(ctx, slotCX, slotCY, slotW[0], state);
        }
    }

}
