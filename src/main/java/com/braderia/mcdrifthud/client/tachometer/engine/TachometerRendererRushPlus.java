/*
 * Draws a speed and booster gauge HUD, anchored from the bottom-right corner of the screen. render
 * turns the window size, config offsets, actionbar speed, XP progress and booster type into a
 * TachometerParams. It applies a scale based on a 540-tall design canvas and hands off to draw,
 * which can also be called directly with prebuilt params and a placement. draw lays everything out
 * around an anchor: the main gauge bottom sits on it, the optional team gauge goes below, and the
 * speed digits with their icons and the booster slot cluster go above. The static slot, smoothing
 * and team animation state persists across frames and is shared by every call, and resetState
 * clears all three.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.OriginalConfig;
import com.braderia.mcdrifthud.client.config.OriginalRendererEngine;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.tachometer.RadialGauge;
import com.braderia.mcdrifthud.client.tachometer.RendererUtils;
import com.braderia.mcdrifthud.client.tachometer.TachoParamsFactory;
import com.braderia.mcdrifthud.client.tachometer.UnifiedBoosterRenderer;
import com.braderia.mcdrifthud.client.tachometer.model.AbilityData;
import com.braderia.mcdrifthud.client.tachometer.model.TachoPlacement;
import com.braderia.mcdrifthud.client.tachometer.model.TachoSlots;
import com.braderia.mcdrifthud.client.tachometer.model.TachometerParams;
import com.braderia.mcdrifthud.client.tachometer.state.BoosterSlotState;
import com.braderia.mcdrifthud.client.tachometer.state.SpeedSmoother;
import com.braderia.mcdrifthud.client.tachometer.state.TeamGaugeAnimState;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Rush+ 转速表渲染器。
 *
 *   - 上半部分：booster 槽位 + 速度数字 + KMH + AutoCharge/Draft 图标 + XP Exceed 进度环
 *   - 下半部分：booster 主气槽 + 队伍气槽(可选)
 *
 * 坐标系：高 540 的设计画布 → normScale = screenH/540 → 应用 OriginalConfig 的边距与偏移 + 用户缩放。
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererRushPlus {

    private static final class_2960 TEX_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_booster_gauge_background.png");
    private static final class_2960 TEX_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_booster_gauge.png");
    private static final class_2960 TEX_GAUGE_EFFECT = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_booster_gauge_effect.png");
    private static final class_2960 TEX_TEAM_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_team_booster_gauge_background.png");
    private static final class_2960 TEX_TEAM_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_team_booster_gauge.png");
    private static final class_2960 TEX_EXCEED_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_exceed_icon.png");
    private static final class_2960 TEX_EXCEED_ICON_BG = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_exceed_icon_background.png");
    private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_number.png");
    private static final class_2960 TEX_KMH = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_kmh.png");
    private static final class_2960 TEX_AUTOCHARGE_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_gauge_autocharge_icon.png");
    private static final class_2960 TEX_AUTOCHARGE_ACTIVE_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_gauge_autocharge_active_icon.png");
    private static final class_2960 TEX_DRAFT_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_gauge_draft_icon.png");
    private static final class_2960 TEX_DRAFT_ACTIVE_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/rushplus/rushplus_tachometer_gauge_draft_active_icon.png");

    /**
     * The same instance is passed to the params factory in render and to the booster slot cluster
     * in draw, so both read and update one shared slot state.
     */
    private static final BoosterSlotState state = new BoosterSlotState();
    /**
     * Holds the previously shown speed between frames; renderBoosterGauge feeds it the raw speed
     * once per draw.
     */
    private static final SpeedSmoother speedSmoother = new SpeedSmoother();
    /** 队伍气槽的动画状态。 */
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    /** 重置 booster 槽位、速度平滑与队伍气槽动画状态。 */
    public static void resetState() {
        // Because these objects are static and live across frames, stale smoothing or animation
        // values would otherwise carry into later frames.
        state.reset();
        speedSmoother.reset();
        teamGaugeAnimState.reset();
    }

    public static void render(class_332 ctx, HudData data, EngineDisplayConfig config) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn until a player exists and the window has a positive height and width,
        // which also keeps normScale from being zero.
        if (mc == null || mc.field_1724 == null) return;
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        if (screenW <= 0 || screenH <= 0) return;

        // A 1920x1080 window gives normScale 2.0, designW 960 and designH 540, and all later
        // coordinates are in this design space.
        float normScale = screenH / 540.0f;
        int designW = Math.round(screenW / normScale);
        int designH = Math.round(screenH / normScale);

        // 锚点计算：从右下角按边距和偏移量定位
        float userScale = (float) config.scale();
        double sOx = OriginalConfig.getEngineOffsetX(OriginalRendererEngine.RUSH_PLUS, config.offsetX());
        double sOy = OriginalConfig.getEngineOffsetY(OriginalRendererEngine.RUSH_PLUS, config.offsetY());
        int S_MARGIN_X_SCREEN = OriginalRendererEngine.RUSH_PLUS.previewMarginX;
        int S_MARGIN_Y_SCREEN = OriginalRendererEngine.RUSH_PLUS.previewMarginY;
        // Screen-pixel margins are converted to design units and rounded up, so 15 px at normScale
        // 2 becomes 8.
        int S_MARGIN_X = (S_MARGIN_X_SCREEN == 0) ? 0 : (int) Math.ceil(S_MARGIN_X_SCREEN / normScale);
        int S_MARGIN_Y = (S_MARGIN_Y_SCREEN == 0) ? 0 : (int) Math.ceil(S_MARGIN_Y_SCREEN / normScale);
        // The range is at least 1, so the offset fractions still give a defined position when the
        // margins exceed the design size.
        int sRangeX = Math.max(1, designW - S_MARGIN_X * 2);
        int sRangeY = Math.max(1, designH - S_MARGIN_Y * 2);
        // Offsets move the anchor left and up from the corner as a fraction of the range: designW
        // 960, no margin and sOx 0.1 give anchor x 960 − 96 = 864.
        int sAnchorX = designW - S_MARGIN_X - Math.round((float) (sOx * sRangeX));
        int sAnchorY = designH - S_MARGIN_Y - Math.round((float) (sOy * sRangeY));

        // 优先使用 actionbar 中的小数速度，没有时退回 HudData
        float decimal = ActionbarState.getLastSpeedDecimal();
        // A negative decimal means the actionbar has no speed, so the clamped HudData speed is
        // used instead.
        float rawSpeedFloat = decimal >= 0f ? decimal : data.getSpeedClamped();

        float xpProgress = RendererUtils.xpGaugeProgress(mc.field_1724);
        // XP progress goes into gauge[0] of the primary-gauge slot with state 0, and renderSpeed
        // reads it back to fill the Exceed ring.
        AbilityData exceed = AbilityData.ofStateAndGauge(0, xpProgress);
        // FUSION 类型的 booster 通过 unique 1 标记
        boolean isFusion = "FUSION".equals(ActionbarState.getLastBoosterType());
        TachometerParams p = TachoParamsFactory
            .fillCommonParams(TachometerParams.builder(), mc, data, state)
            .speed(rawSpeedFloat)
            .unique(TachoSlots.UNIQUE_PRIMARY_GAUGE,
                exceed)
            .unique(TachoSlots.UNIQUE_FUSION,
                isFusion
                    ? AbilityData.ofState(1)
                    : AbilityData.none())
            .build();

        // The normScale is applied around draw, so design units map to screen pixels, and it is
        // popped afterwards so later drawing is not scaled.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(normScale, normScale, 1.0f);
        draw(ctx, p, new TachoPlacement(sAnchorX, sAnchorY, userScale));
        ctx.method_51448().method_22909();
    }

    /**
     * 在给定位置与缩放下绘制转速表。
     */
    public static void draw(class_332 ctx, TachometerParams p, TachoPlacement placement) {
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;
        int anchorX = Math.round(placement.x());
        int anchorY = Math.round(placement.y());
        float userScale = placement.scale();

        ctx.method_51448().method_22903();
        // The anchor translate comes before userScale, so every part below is laid out in unscaled
        // units around (0,0) and scales about the anchor.
        ctx.method_51448().method_46416(anchorX, anchorY, 0.0f);
        ctx.method_51448().method_22905(userScale, userScale, 1.0f);

        // Returns −21, the main gauge top edge; the team gauge and the slot cluster height are
        // both measured from it.
        int gaugeY = renderBoosterGauge(ctx, layerFunc, p);
        AbilityData team = p.common(TachoSlots.COMMON_TEAM_BOOST);
        if (team.owned) {
            renderTeamBoosterGauge(ctx, layerFunc, gaugeY, team);
        }

        // booster 槽位簇底边：气槽之上依次留出速度数字(高 30)和功能图标(高 14)，各隔 2px
        int bigDrawTop = gaugeY - 2 - 30;
        // With gaugeY −21, the steps give −53, −69 and finally −71 for the cluster bottom.
        int featureTopY = bigDrawTop - 2 - 14;
        int boosterSlotsBottomY = featureTopY - 2;
        // The transform is popped before the cluster is drawn, so its y is converted by hand:
        // anchorY 500 at userScale 1.5 gives round(500 − 71 × 1.5) = 394.
        ctx.method_51448().method_22909();

        int iconAnchorY = Math.round(anchorY + boosterSlotsBottomY * userScale);
        class_310 mc = class_310.method_1551();
        // This width is twice anchorX, so its midpoint is the anchor x.
        int iconScreenW = anchorX * 2;
        // Only owned is checked, so any owned fusion slot selects "FUSION"; otherwise "NITRO" is
        // used.
        String boosterType = p.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        UnifiedBoosterRenderer.renderBoosterSlotCluster(ctx,
            mc, iconScreenW, iconAnchorY, p.booster().count(),
            boosterType, userScale, state);
    }

    // ── booster 主气槽 + 速度数字 ───────────────────────────────

    /**
     * 把 booster 主气槽 + 速度数字渲染到原点附近。
     *
     * @return 气槽主 bg 顶边的画布 y
     */
    private static int renderBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, TachometerParams p) {
        // The main gauge spans x −90..90 and y −21..0, centred on the anchor with its bottom edge
        // on it.
        final int W = 180;
        final int H = 21;
        final int gaugeX = -90;
        final int gaugeY = -21;

        // 背景
        ctx.method_25290(layerFunc, TEX_GAUGE_BG, gaugeX, gaugeY, 0, 0, W, H, W, H);
        // 填充
        float ratio = p.booster().gauge();
        // Fill width truncates, so ratio 0.5 gives 90 px and 0.004 gives 0, which draws nothing.
        // Only the left fillW columns of the texture are sampled, so the fill is revealed rather
        // than stretched.
        if (ratio > 0) {
            int fillW = (int)(ratio * W);
            if (fillW > 0) {
                ctx.method_25290(layerFunc, TEX_GAUGE_FILL, gaugeX, gaugeY, 0, 0, fillW, H, W, H);
            }
        }
        // The drift effect is drawn after the fill, so it overlays both background and fill.
        if (p.drifting()) {
            ctx.method_25290(layerFunc, TEX_GAUGE_EFFECT, gaugeX, gaugeY, 0, 0, W, H, W, H);
        }

        // 速度数字(经 SpeedSmoother 平滑)
        float speedFloat = speedSmoother.smoothF(p.speed());
        // centerX is 4, four units right of the gauge centre, and the digit baseline is 2 px above
        // the gauge at y −23.
        int centerX = gaugeX + W / 2 + 4;
        renderSpeed(ctx, layerFunc, centerX, gaugeY - 2, speedFloat, p);

        return gaugeY;
    }

    /**
     * 速度数字 + AutoCharge/Draft 图标 + XP Exceed 图标。
     * 以 (centerX, bottomY) 作为速度数字的水平中心与底边基准。
     *
     * 小数部分用单独的 transform 缩放 0.8 渲染。
     */
    private static void renderSpeed(class_332 ctx, Function<class_2960, class_1921> layerFunc, int centerX, int bottomY, float speedFloat, TachometerParams p) {
        // Non-finite or negative speeds show as 0.0.
        if (!Float.isFinite(speedFloat) || speedFloat < 0) speedFloat = 0;
        // Rounding to tenths before splitting lets carries work: 99.96 becomes 1000 tenths, shown
        // as 100 and .0, while 123.46 becomes 1235, shown as 123 and 5.
        long tenths = Math.round(speedFloat * 10.0);
        int intValue = (int)(tenths / 10);
        int decValue = (int)(tenths % 10);
        if (decValue < 0) decValue = 0;

        String intStr = Integer.toString(intValue);
        float SMALL_SCALE = 0.8f;

        int gap = 2;
        int dotW = 5;
        int kmhGap = 4;
        // 18 × 0.8 = 14.4 and 30 × 0.8 = 24 round to 14 and 24, giving totalW = 58 + 2 + 5 + 2 +
        // 14 + 4 + 41 = 126.
        int smallDigitW = Math.round(18.0f * SMALL_SCALE);
        int smallDigitH = Math.round(30.0f * SMALL_SCALE);
        int kmhW = 41;
        int kmhH = 14;
        int totalW = 58 + gap + dotW + gap + smallDigitW + kmhGap + kmhW;
        int startX = centerX - totalW / 2;

        // 整数部分在 58px 宽的槽内右对齐
        int intSlotEndX = startX + 58;
        // Three digits are exactly 3·18 + 2·2 = 58 wide and fill the slot. One digit starts 40 px
        // in, and four digits are 78 wide and extend 20 px left of the slot.
        int intDigits = intStr.length();
        int intStrW = intDigits * 18 + (intDigits - 1) * gap;
        int intDrawX = intSlotEndX - intStrW;

        int bigDrawY = bottomY - 30;
        for (int i = 0; i < intDigits; i++) {
            // The number atlas is 185 × 30: digit d sits at x = d·18 and the 5-px dot at x 180.
            int digit = intStr.charAt(i) - '0';
            int srcX = digit * 18;
            ctx.method_25290(layerFunc, TEX_NUMBERS, intDrawX, bigDrawY, srcX, 0, 18, 30, 185, 30);
            intDrawX += 18 + gap;
        }
        int dotX = intSlotEndX + gap;
        ctx.method_25290(layerFunc, TEX_NUMBERS, dotX, bigDrawY, 180, 0, 5, 30, 185, 30);

        int smallX = dotX + dotW + gap;
        // The small digit shares the big digits' bottom edge, 24 tall from bottomY − 24.
        int smallY = bottomY - smallDigitH;
        int decSrcX = decValue * 18;
        // The digit is drawn at the origin inside its own translate and scale, so the 18 × 30
        // source shrinks to about 14 × 24 while its position stays in unscaled units.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(smallX, smallY, 0.0f);
        ctx.method_51448().method_22905(SMALL_SCALE, SMALL_SCALE, 1.0f);
        ctx.method_25290(layerFunc, TEX_NUMBERS, 0, 0, decSrcX, 0, 18, 30, 185, 30);
        ctx.method_51448().method_22909();

        int kmhX = smallX + smallDigitW + kmhGap;
        int kmhY = bottomY - kmhH;
        ctx.method_25290(layerFunc, TEX_KMH, kmhX, kmhY, 0, 0, kmhW, kmhH, kmhW, kmhH);

        // AutoCharge + Draft 双图标，画在 KMH 上方
        boolean isDrifting = p.drifting();
        // AutoCharge 触发判定：速度 ≥100 且未在漂移
        boolean autoChargeActive = speedFloat >= 100.0f && !isDrifting;
        // Draft 触发判定：common(0) 的状态为 2
        AbilityData draft = p.common(TachoSlots.COMMON_DRAFT);
        // state[0] is read only when the draft slot is owned; the state value 2 alone switches to
        // the active icon.
        boolean draftActive = draft.owned && draft.state[0] == 2;

        // 两图标总宽度 (14 + 20) + 2px 间隙；图标组以 KMH 中点居中
        final int GAP = 2;
        final int AUTO_SIZE = 14;
        final int DRAFT_W = 20;
        final int DRAFT_H = 14;
        final int ICONS_TOTAL_W = AUTO_SIZE + DRAFT_W + GAP;
        // kmhW/2 is integer division, so the centre is kmhX + 20.
        int kmhCenterX = kmhX + kmhW / 2;
        // With kmhX 26 the centre is 46 and iconsLeftX is 46 − 18 + 2 = 30, so AutoCharge covers
        // 30..44 and Draft 46..66, both from y −53 when bottomY is −23.
        int iconsLeftX = kmhCenterX - ICONS_TOTAL_W / 2 + 2;
        int iconsY = kmhY - AUTO_SIZE - 2; // KMH 顶边往上 2px

        // AutoCharge（左）
        ctx.method_25290(layerFunc,
            autoChargeActive ? TEX_AUTOCHARGE_ACTIVE_ICON : TEX_AUTOCHARGE_ICON,
            iconsLeftX, iconsY, 0, 0, AUTO_SIZE, AUTO_SIZE, AUTO_SIZE, AUTO_SIZE);
        // Draft（右）
        int draftX = iconsLeftX + AUTO_SIZE + GAP;
        ctx.method_25290(layerFunc,
            draftActive ? TEX_DRAFT_ACTIVE_ICON : TEX_DRAFT_ICON,
            draftX, iconsY, 0, 0, DRAFT_W, DRAFT_H, DRAFT_W, DRAFT_H);

        // The Exceed icon starts 4 px right of KMH, at x 71 in this layout, and shares the big
        // digits' top edge.
        int exceedX = kmhX + kmhW + 4;
        int exceedY = bigDrawY;
        float xpProgress = p.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE).gauge[0];
        renderExceedIcon(ctx, layerFunc, exceedX, exceedY, xpProgress);
    }

    // ── 队伍气槽 ─────────────────────────────────────────────

    private static void renderTeamBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, int mainGaugeY, AbilityData team) {
        final int W = 180;
        final int H = 7;
        final int gaugeX = -90;
        // The team gauge starts 1 px below the main gauge bottom, spanning y 1..8 when the main
        // gauge top is −21.
        int gaugeY = mainGaugeY + 21 + 1;
        ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_BG, gaugeX, gaugeY, 0, 0, W, H, W, H);
        // 队伍进度经 TeamGaugeAnimState 动画后再显示
        teamGaugeAnimState.update(team.gauge[0]);
        float ratio = teamGaugeAnimState.displayProgress();
        if (ratio > 0) {
            int fillW = (int)(ratio * W);
            if (fillW > 0) {
                ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_FILL, gaugeX, gaugeY, 0, 0, fillW, H, W, H);
            }
        }
    }

    /** XP Exceed 图标：背景 + 按 XP 进度填充的圆环 */
    private static void renderExceedIcon(class_332 ctx, Function<class_2960, class_1921> layerFunc, int iconX, int iconY, float xpProgress) {
        int SIZE = 30;
        // 背景
        ctx.method_25290(layerFunc, TEX_EXCEED_ICON_BG, iconX, iconY, 0, 0, SIZE, SIZE, SIZE, SIZE);

        ctx.method_51448().method_22903();
        // 把坐标系移到图标左上角，圆环以图标中心为圆心
        ctx.method_51448().method_46416(iconX, iconY, 0f);
        // Progress 1.0 sweeps 360 degrees and 0.25 sweeps 90.
        float filled = 360.0f * xpProgress;
        // After the translate, the centre (15, 15) puts the ring in the middle of the 30 × 30
        // background.
        RadialGauge.fill(ctx, TEX_EXCEED_ICON,
            SIZE / 2f, SIZE / 2f, 0f,
            Float.MAX_VALUE,
            0f, filled,
            SIZE, SIZE, 0xFFFFFFFF);
        ctx.method_51448().method_22909();
    }

}
