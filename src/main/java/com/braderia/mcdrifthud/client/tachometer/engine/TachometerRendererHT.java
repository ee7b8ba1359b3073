/*
 * Draws a drift-HUD tachometer panel in two independently placed pieces: a booster gauge box and
 * the dial with its needle and three-digit speed readout. render works in a 540-unit-tall design
 * space, places each piece from config offsets, and draws the gauge through the public draw
 * method. draw covers the gauge background, the individual and team fill bars, the right-hand slot
 * with its activation flash, and a cluster of booster bubbles above the box. Easing, slot and
 * flash state live in static fields shared across frames, and resetState clears every one of them.
 * render must update the flash trigger before calling draw, because the animation reads the
 * timestamp set there.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.OriginalRendererEngine;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.tachometer.TachoParamsFactory;
import com.braderia.mcdrifthud.client.tachometer.UnifiedBoosterRenderer;
import com.braderia.mcdrifthud.client.tachometer.model.AbilityData;
import com.braderia.mcdrifthud.client.tachometer.model.TachoPlacement;
import com.braderia.mcdrifthud.client.tachometer.model.TachoSlots;
import com.braderia.mcdrifthud.client.tachometer.model.TachometerParams;
import com.braderia.mcdrifthud.client.tachometer.state.BoosterSlotState;
import com.braderia.mcdrifthud.client.tachometer.state.SpeedSmoother;
import com.braderia.mcdrifthud.client.tachometer.state.TeamGaugeAnimState;
import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * ╔══════════════════════════════════════════════════════════════════╗
 * ║  TachometerRendererHT — HT Tachometer 渲染器                      ║
 * ║                                                                   ║
 * ║  Booster Gauge (ht_tachometer_booster_gauge_background/fill)      ║
 * ║  团队燃料：独立填充条（仅 team.owned 时）                           ║
 * ║                                                                   ║
 * ║  右侧：独立燃料槽 (ht_tachometer_booster_gauge_right)              ║
 * ║  激活：前 200ms 闪烁（亮 50ms 灭 50ms），之后 400ms 透明度渐变消失   ║
 * ║                                                                   ║
 * ║  车速数字格式："%03d" → 3 位，右对齐                               ║
 * ║  指针旋转：0.75 × smoothedSpeed（速度上限 360）                    ║
 * ║  贴图尺寸：146x117                                               ║
 * ╚══════════════════════════════════════════════════════════════════╝
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererHT {

    private static final class_2960 TEX_BACKGROUND = class_2960.method_60655("mcdrifthud", "textures/gui/ht/ht_tachometer.png");
    private static final class_2960 TEX_NEEDLE = class_2960.method_60655("mcdrifthud", "textures/gui/ht/ht_tachometer_neddle.png");
    private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/ht/ht_tachometer_number.png");
    private static final class_2960 TEX_AREA_BG = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_background_area.png");
    private static final class_2960 TEX_GAUGE_BG = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_booster_gauge_background.png");
    private static final class_2960 TEX_GAUGE_FILL = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_booster_gauge.png");
    private static final class_2960 TEX_TEAM_GAUGE_BG = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_team_booster_gauge_background.png");
    private static final class_2960 TEX_TEAM_GAUGE_FILL = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_team_booster_gauge.png");
    // 右侧独立燃料槽
    private static final class_2960 TEX_GAUGE_RIGHT = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_booster_gauge_right.png");
    private static final class_2960 TEX_GAUGE_RIGHT_ACTIVE = class_2960.method_60655("mcdrifthud",
            "textures/gui/ht/ht_tachometer_booster_gauge_right_active.png");

    // ── 右侧槽激活动画状态 ────────────
    /** 激活起始时间（毫秒）；0 表示未激活 */
    private static long rightGaugeActivateTime = 0L;
    
    /**
     * Booster count from the previous frame; a rise above it starts the right-slot flash.
     */
    private static int prevBoosterForRight = 0;
    /** 上一帧的 rawGauge，用于检测燃料比例下降 */
    private static float prevRawRatioForRight = 0f;

    /** 重置所有相关状态 */
    public static void resetState() {
        // Clears the slot, needle, flash and team-bar state together so that the next frame starts
        // from zero instead of easing or flashing from stale values.
        state.reset();
        needleSmoother.reset();
        rightGaugeActivateTime = 0L;
        prevBoosterForRight = 0;
        prevRawRatioForRight = 0f;
        teamGaugeAnimState.reset();
    }

    /** 团队燃料进度条缓动状态 */
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    /**
     * Slot state shared by the parameter factory in render and by the bubble renderer in draw, so
     * both see the same per-frame booster slot data.
     */
    private static final BoosterSlotState state = new BoosterSlotState();
    /** 车速指针的平滑器 */
    private static final SpeedSmoother needleSmoother = new SpeedSmoother();

    /**
     * 渲染 HT 仪表：Booster Gauge（按用户配置定位与旋转）和仪表盘本体（车速指针与数字）。
     *
     * <p>所有坐标先归一化到 540px 设计高度（screenNormScale），再通过 pose 矩阵缩放回屏幕。</p>
     */
    public static void render(
            class_332 ctx,
            HudData data,
            EngineDisplayConfig config
    ) {
        // The same clamped speed drives both the needle angle and the digits.
        int speed = data.getSpeedClamped();

        class_310 mc = class_310.method_1551();
        // These early returns happen before any pose is saved, so no save is left unrestored.
        if (mc == null || mc.field_1724 == null) return;

        // Layer function handed to every textured draw in this class.
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        if (screenW <= 0 || screenH <= 0) return;

        /* =====================================================================
         * screenNormScale：将 GUI 像素归一化到 540px 设计高度。
         * ===================================================================== */
        final float screenNormScale = screenH / 540.0f;
        // Design width keeps the screen's aspect ratio. For example, 1920×1080 gives a scale of
        // 2.0 and a 960×540 design area.
        final int designW = Math.round(screenW / screenNormScale);
        final int designH = Math.round(screenH / screenNormScale);

        /* ── 用 screenNormScale 的 pose transform 绘制 ─────────────────────── */
        ctx.method_51448().method_22903();
        // Every coordinate below is in design units until the matching restore at the end of
        // render.
        ctx.method_51448().method_22905(screenNormScale, screenNormScale, 1f);

        /* ── Booster Gauge ──────────────────────────────────────────────── */
        float userScale = (float) config.scale();
        double gOx = config.offsetX();
        double gOy = config.offsetY();

        int scaledBoxW = getScaledBoxWidth(userScale);
        int scaledBoxH = getScaledBoxHeight(userScale);

        // A 15-pixel screen margin converted to design units and rounded up. At scale 2.0 this
        // gives ceil(7.5) = 8.
        final int G_MARGIN = (int) Math.ceil(15.0f / screenNormScale);
        int gRangeX = Math.max(1, designW - 2 * G_MARGIN);
        int gRangeUp = Math.max(1, designH - G_MARGIN);
        // offsetX runs from 0 to 1 across the width inside the margins. On a 960-wide design area
        // with offsetX 0.5, this gives 8 + round(0.5 × 944) = 480.
        int gAnchorX = G_MARGIN + Math.round((float) (gOx * gRangeX));
        // offsetY is measured upward from the bottom edge, so 0 puts the anchor on the bottom
        // edge itself (HT keeps no bottom margin, as TachometerHub's preview does).
        int gAnchorY = designH - Math.round((float) (gOy * gRangeUp));
        // The anchor is the bottom-centre of the gauge box. At scale 1 the box is 211×63, so
        // anchor (480, 540) gives a top-left corner of (375, 477).
        int drawX = gAnchorX - scaledBoxW / 2;
        int drawY = gAnchorY - scaledBoxH;

        // ── 右侧槽激活状态更新：燃料数增加或比例骤降时触发 ────────────
        int boosterCount = Math.max(0, data.getNitroCount());
        float rawRatio   = TachoParamsFactory.computeRawGaugeRatio(data.getLeftGauge(), data.getRightGauge());
        boolean countUp  = boosterCount > prevBoosterForRight;
        // A drop counts only when the ratio falls by more than a quarter while the count does not
        // fall. For example, 0.9 to 0.6 triggers because 0.6 < 0.65, but 0.9 to 0.7 does not.
        boolean ratioDrop = rawRatio < prevRawRatioForRight - 0.25f && boosterCount >= prevBoosterForRight;
        // A trigger during a running animation is ignored, so the flash is not restarted until it
        // has finished and cleared the timestamp.
        if ((countUp || ratioDrop) && rightGaugeActivateTime == 0L) {
            rightGaugeActivateTime = System.currentTimeMillis();
        }
        // Previous values are stored every frame, so each comparison is only against the last
        // frame.
        prevBoosterForRight = boosterCount;
        prevRawRatioForRight = rawRatio;

        // 统一参数填充
        TachometerParams p = TachoParamsFactory.fillCommonParams(TachometerParams.builder(), mc, data, state).build();
        ctx.method_51448().method_22903();
        // The rotation is taken about the anchor and lives in its own saved pose, so it does not
        // leak into the dial drawn next.
        HudAnchor.rotateAroundAnchor(ctx, gAnchorX, gAnchorY, config.rotation());
        draw(ctx, p, new TachoPlacement(drawX, drawY, userScale));
        ctx.method_51448().method_22909();

        /* ── 仪表盘本体 ─────────────────────────────────────────────────── */
        double sOx = OriginalRendererEngine.HT.defaultOffsetX;
        double sOy = OriginalRendererEngine.HT.defaultOffsetY;

        // The dial texture is 146×117 and drawn at 1.5×, multiplied by the same user scale as the
        // gauge.
        final float TEX_SCALE = 1.5f;
        final int TEX_W = 146;
        final int TEX_H = 117;

        float totalScale = TEX_SCALE * userScale;
        // At user scale 1 the dial covers ceil(219) × ceil(175.5) = 219×176 design units.
        int scaledBgW = (int) Math.ceil(TEX_W * totalScale);
        int scaledBgH = (int) Math.ceil(TEX_H * totalScale);

        final int S_MARGIN_X_SCREEN = OriginalRendererEngine.HT.previewMarginX;
        final int S_MARGIN_Y_SCREEN = OriginalRendererEngine.HT.previewMarginY;
        // Screen-pixel margins converted to design units and rounded up, as for the gauge margin.
        final int S_MARGIN_X = (S_MARGIN_X_SCREEN == 0) ? 0 : (int) Math.ceil(S_MARGIN_X_SCREEN / screenNormScale);
        final int S_MARGIN_Y = (S_MARGIN_Y_SCREEN == 0) ? 0 : (int) Math.ceil(S_MARGIN_Y_SCREEN / screenNormScale);

        int sRangeX = Math.max(1, designW - 2 * S_MARGIN_X);
        int sRangeY = Math.max(1, designH - 2 * S_MARGIN_Y);
        // Unlike the gauge, the dial offsets are measured leftward and upward from the
        // bottom-right corner inside the margins. The anchor is the dial's bottom-right corner.
        int sAnchorX = designW - S_MARGIN_X - Math.round((float) (sOx * sRangeX));
        int sAnchorY = designH - S_MARGIN_Y - Math.round((float) (sOy * sRangeY));
        int bgX = sAnchorX - scaledBgW;
        int bgY = sAnchorY - scaledBgH;

        // Clamps the dial inside the margins. If the dial is wider than the design area, the lower
        // bound wins and the dial sits against the left margin.
        bgX = Math.max(S_MARGIN_X, Math.min(designW - S_MARGIN_X - scaledBgW, bgX));
        bgY = Math.max(S_MARGIN_Y, Math.min(designH - S_MARGIN_Y - scaledBgH, bgY));

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bgX, bgY, 0);
        ctx.method_51448().method_22905(totalScale, totalScale, 1f);

        // Drawn at the origin of the translated and scaled pose, so the needle and digit
        // coordinates below are texture pixels of the 146×117 dial.
        ctx.method_25290(layerFunc, TEX_BACKGROUND, 0, 0,
                0, 0, TEX_W, TEX_H, TEX_W, TEX_H);

        renderNeedle(ctx, layerFunc, speed);
        renderSpeedNumber(ctx, layerFunc, speed);

        ctx.method_51448().method_22909();

        /* ── 关闭 screenNormScale pose transform ─────────────────────────── */
        ctx.method_51448().method_22909();
    }

    /**
     * 绘制 Booster Gauge 与燃料槽气泡。
     *
     * <ol>
     *   <li>平移到 placement 的 (x, y)，按 placement.scale() 缩放</li>
     *   <li>再叠加 1.5x 视觉放大</li>
     *   <li>渲染底槽 + 填充 + 团队燃料条，然后渲染燃料槽气泡</li>
     * </ol>
     *
     * @param ctx        DrawContext
     * @param p          仪表参数
     * @param placement  位置与缩放
     */
    public static void draw(
            class_332 ctx,
            TachometerParams p,
            TachoPlacement placement
    ) {
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        int drawX = Math.round(placement.x());
        int drawY = Math.round(placement.y());
        float gaugeScale = placement.scale();
        AbilityData team = p.common(TachoSlots.COMMON_TEAM_BOOST);
        // pose: 平移 → gaugeScale → 1.5x 放大
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(drawX, drawY, 0);
        ctx.method_51448().method_22905(gaugeScale, gaugeScale, 1f);
        ctx.method_51448().method_22905(1.5f, 1.5f, 1f);
        // Drawn inside the 1.5× pose, so every coordinate in the gauge helpers is a pixel of the
        // 141×42 box texture.
        renderBoosterGauge(ctx, layerFunc, p.booster().gauge(), team.owned);
        // 团队燃料进度条：个体燃料槽渲染完成后覆盖绘制（team.owned 时）
        renderTeamGaugeFill(ctx, layerFunc, team);
        // Booster Gauge pose 结束，气泡渲染脱离该 pose
        ctx.method_51448().method_22909();
        // 气泡位置计算
        // drawX/drawY: pose 开始前的起始坐标
        // gaugeScale:  与 pose 内部缩放一致
        int scaledBoxW = getScaledBoxWidth(gaugeScale);
        // The bubble math uses unrotated outer coordinates, and getScaledBoxWidth truncates the
        // same way as in render.
        int boxCenterX = drawX + scaledBoxW / 2;
        // The bubbles' bottom edge sits 11 units above the top of the gauge box.
        int iconsBottomY = drawY - 11;
        // Doubling the centre lets the cluster renderer centre itself on this gauge instead of on
        // the real screen width.
        int slotsScreenW = boxCenterX * 2;  // 使 slotsScreenW / 2 == boxCenterX
        // ---- Booster 气泡 ----
        class_310 mc = class_310.method_1551();
        // The bubble style is fusion when the fusion unique ability is owned and nitro otherwise.
        String boosterType = p.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        
        UnifiedBoosterRenderer.renderBoosterSlotCluster(
                ctx, mc, slotsScreenW, iconsBottomY, p.booster().count(), boosterType, gaugeScale, state);
    }

    private static void renderNeedle(class_332 ctx,
                                      Function<class_2960, class_1921> layerFunc,
                                      int speed) {
        float smoothSpeed = needleSmoother.smooth(speed);
        // The smoothed speed is clamped to 0–360 only for the needle, which limits its sweep to
        // 0–270 degrees.
        float clampedSpeed = Math.max(0, Math.min(smoothSpeed, 360.0f));
        // 旋转角度 = 0.75 * speed
        float rotZ = clampedSpeed * 0.75f;
        
        // 指针的旋转原点（相对于仪表盘贴图）
        float pivotX = 61.5f;
        float pivotY = 60.5f;
        
        ctx.method_51448().method_22903();
        // The needle pivots on the dial centre at (61.5, 60.5) in dial texture pixels.
        ctx.method_51448().method_46416(pivotX, pivotY, 0);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotZ));
        // The half-width shift centres the 3-pixel-wide needle on the pivot after rotation.
        ctx.method_51448().method_46416(-1.5f, -1.5f, 0);  // 中心点向左上偏移
        ctx.method_25290(layerFunc, TEX_NEEDLE, 0, 0, 0, 0,
                3, 48, 3, 48);
        ctx.method_51448().method_22909();
    }

    private static void renderSpeedNumber(class_332 ctx,
                                           Function<class_2960, class_1921> layerFunc,
                                           int speed) {
        if (speed < 0) speed = 0;
        // 将平滑后的浮点值四舍五入为 int
        int displaySpeed = Math.round(needleSmoother.smooth(speed));
        // %03d 格式，3 位数字
        String speedStr = String.format("%03d", displaySpeed);
        int numDigits = speedStr.length();
        // 3 个数字：3x10 + 2x4 = 38px
        int totalNumWidth = numDigits * 10 + (numDigits - 1) * 4;
        // 向右对齐：最右点 X=141，向左延展
        int numEndX = 141;
        // The right edge is fixed at x 141. For speed 85 the string "085" starts at 103, and its
        // glyphs land at 103, 117 and 131.
        int numStartX = numEndX - totalNumWidth;
        int numY = 67;

        for (int i = 0; i < numDigits; i++) {
            int digit = speedStr.charAt(i) - '0';
            // The number strip is 100×14 and holds ten 10-pixel glyphs, so digit 8 is read from
            // source x 80.
            int srcX = digit * 10;  // 每个数字宽 10px
            int drawX = numStartX + i * (10 + 4);

            ctx.method_25290(layerFunc, TEX_NUMBERS,
                    drawX, numY, srcX, 0,
                    10, 14, 100, 14);
        }
    }

    // ── Booster Gauge ───────────────────────────────────────

    private static void renderBoosterGauge(class_332 ctx,
                                            Function<class_2960, class_1921> layerFunc,
                                            float ratio, boolean teamMode) {
        // Booster Gauge Background (141×42) — 槽背景，始终渲染
        ctx.method_25290(layerFunc, TEX_AREA_BG, 0, 0,
                0, 0, 141, 42, 141, 42);

        // ----- 常规燃料槽（始终渲染）-----
        int gaugeX = 7;
        // The team bar sits at (10, 2), 3 pixels right of the individual bar.
        int teamGaugeX = gaugeX + 4 - 1;
        int teamGaugeY = 2;
        // 常规燃料槽位于团队燃料栏下方：Y = 2 + 19 + 2 - 1 = 22
        int gaugeRow1Y = teamGaugeY + 19 + 2 - 1; 

        // Booster Gauge Background (96×18)
        ctx.method_25290(layerFunc, TEX_GAUGE_BG,
                gaugeX, gaugeRow1Y, 0, 0,
                96, 18, 96, 18);

        // Booster Gauge Fill (96×9) — 按 ratio 裁剪宽度
        if (ratio > 0) {
            // The width is truncated but floored at 1, so any positive ratio stays visible. For
            // example, 0.5 gives 48 pixels and 0.004 gives 1.
            int fillW = Math.max(1, (int)(96 * ratio));
            // This works out to 22, so the fill's top edge lines up with the bar background.
            int fillY = gaugeRow1Y + 9 + 1 - 10;
            ctx.method_25290(layerFunc, TEX_GAUGE_FILL,
                    gaugeX, fillY, 0, 0, fillW, 9, 96, 9);
        }

        // ----- 团队燃料进度条背景（仅 team.owned 时渲染）-----
        if (teamMode) {
            // The team background is drawn after the individual bar, so it covers the area the two
            // overlap.
            ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_BG,
                    teamGaugeX, teamGaugeY, 0, 0,
                    96, 19, 96, 19);
        }

        // ----- 右侧独立燃料槽（始终渲染，附激活动画） -----
        // 右侧燃料槽 X=7+96+4-4=103
        int rightX = gaugeX + 96 + 4 - 4;
        int rightY = 9;
        ctx.method_25290(layerFunc, TEX_GAUGE_RIGHT, rightX, rightY, 0, 0,
                28, 22, 28, 22);

        // ── 激活动画 ──────────────────────────
        renderRightGaugeAnim(ctx, layerFunc, rightX, rightY);
    }

    /**
     * 团队燃料进度条填充：按缓动后的 teamGauge 比例裁剪宽度。
     */
    private static void renderTeamGaugeFill(class_332 ctx,
                                     Function<class_2960, class_1921> layerFunc,
                                     AbilityData team) {
        int gaugeX = 7;
        int teamGaugeX = gaugeX + 4 - 1;
        int teamGaugeY = 0;
        // The team fill is drawn at (10, 11) in box pixels.
        int fillY = teamGaugeY + 10 + 1;

        // The eased state is updated only while the team boost is owned, so its progress stays
        // frozen otherwise.
        if (!team.owned) return;

        // 团队燃料填充 + 进度条缓动
        teamGaugeAnimState.update(team.gauge[0]);
        float teamRatio = teamGaugeAnimState.displayProgress();
        if (teamRatio > 0) {
            // Cropping uses the eased display progress, not the raw team.gauge[0], so the bar
            // slides toward new values.
            int fillW = Math.max(1, (int)(96 * teamRatio));
            ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_FILL,
                    teamGaugeX, fillY, 0, 0, fillW, 9,
                    96, 9);
        }
    }

    /**
     * 右侧燃料槽激活动画：
     * - 激活后前 200ms 快速闪烁（每 50ms 开关）
     * - 200-600ms 内透明度从 1 渐变到 0
     * - 600ms 后停止，重置激活状态
     */
    private static void renderRightGaugeAnim(class_332 ctx,
                                               Function<class_2960, class_1921> layerFunc,
                                               int rightX, int rightY) {
        if (rightGaugeActivateTime == 0L) return;
        long elapsed = System.currentTimeMillis() - rightGaugeActivateTime;

        boolean flash;
        float alpha;

        // Flash phase: within each 100 ms cycle the overlay is lit for the first 50 ms. For
        // example, 120 ms elapsed gives phase 20, which is lit.
        if (elapsed < 200L) {
            // 闪烁阶段：每 100ms 周期，前一半亮，后一半灭
            long phase = elapsed % 100L;
            flash = phase < 50L;
            alpha = flash ? 1.0f : 0.0f;
        } else if (elapsed < 600L) {
            // 渐失阶段：200ms 到 600ms，alpha 线性从 1→0
            float fadeProgress = (elapsed - 200L) / 400.0f;
            // Fade phase: at 230 ms the progress is 30/400 = 0.075, giving alpha 0.925.
            alpha = 1.0f - Math.min(1.0f, fadeProgress);
        } else {
            // 总时长到达，关闭动画
            rightGaugeActivateTime = 0L;
            return;
        }

        // This skips the draw in the dark half of each flash cycle.
        if (alpha <= 0) return;

        // 半透明渲染（通过 RenderSystem 设置 alpha）
        ctx.method_51452();
        // Only the overlay is tinted with this alpha. The colour is set back to opaque afterward
        // so later draws are not faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_25290(layerFunc, TEX_GAUGE_RIGHT_ACTIVE, rightX, rightY, 0, 0,
                28, 22, 28, 22);
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // ── 辅助计算 ───────────────────────────────────────────────────────

    /**
     * HT 引擎 Booster Gauge 的实际渲染宽度。
     * Booster Gauge (141×42) 内嵌 1.5x 放大 → (211.5x63)。
     */
    public static int getScaledBoxWidth(float scale) {
        // Booster Gauge 宽度 141 * 1.5 = 211.5
        return (int)(211.5f * scale);
    }

    /** Booster Gauge 总高：42 * 1.5 = 63 */
    public static int getScaledBoxHeight(float scale) {
        // Heights are truncated like widths. For example, scale 0.8 gives (int) 50.4 = 50.
        return (int)(63f * scale);
    }
}
