/*
 * Draws a JIU-style speed tachometer on the client HUD. render converts the screen size into a
 * 540-tall design space, places the meter from the engine's margins and offsets, builds params
 * through TachoParamsFactory and passes them to draw. draw puts the booster gauge, the team gauge
 * when owned, and the booster slot cluster above the meter in absolute coordinates, then draws the
 * 119x43 meter body in its own scaled space. A static state machine moves through the meter's
 * looks while speed stays at 100 or more: a 500 ms effect animation, a 300 ms transition, then a
 * 300 ms side-panel fade before the active look. All state is static and shared across calls, and
 * resetState clears it.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.OriginalConfig;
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

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * JIU 専用のタコメーター描画クラス。
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererJIU {

    // ==================== テクスチャ定数 ====================
    private static final class_2960 TEX_BACKGROUND = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer.png");
    /**
     * Background variants follow the state machine: DEACTIVE and ANIMATING use the deactive image,
     * TRANSITION uses TEX_BACKGROUND, and SIDE_ANIMATING and ACTIVE use the active image.
     */
    private static final class_2960 TEX_ACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_active.png");
    private static final class_2960 TEX_DEACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_deactive.png");
    /**
     * Both number strips are 110x17 with ten 11-pixel cells, one per digit; renderSpeedDigits
     * picks the strip based on whether raw speed is below 100.
     */
    private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_number.png");
    private static final class_2960 TEX_NUMBERS_2 = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_number_2.png");
    /**
     * The side panels are 22x41 and only appear during SIDE_ANIMATING, sliding outward from the
     * meter edges while fading.
     */
    private static final class_2960 TEX_SIDE_L = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_side_l.png");
    private static final class_2960 TEX_SIDE_R = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_side_r.png");

    // ブースター・チーム・状態アイコン
    private static final class_2960 TEX_BOOSTER_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_booster_gauge_background.png");
    private static final class_2960 TEX_BOOSTER_GAUGE = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_booster_gauge.png");
    private static final class_2960 TEX_BOOSTER_GAUGE_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_booster_gauge_icon.png");
    private static final class_2960 TEX_TEAM_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_team_booster_gauge_background.png");
    private static final class_2960 TEX_TEAM_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_team_booster_gauge.png");
    private static final class_2960 TEX_DRAFT_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_draft_activate_icon.png");
    private static final class_2960 TEX_GAUGE_CHARGE_ICON = class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_gauge_activate_icon.png");

    /**
     * Effect frames are indexed 0 to 4 by getEffectTexture over the 500 ms ANIMATING phase, each
     * drawn at (7,1) as a 105x41 overlay.
     */
    private static final class_2960[] TEX_EFFECTS = {
        class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_effect_1.png"),
        class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_effect_2.png"),
        class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_effect_3.png"),
        class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_effect_4.png"),
        class_2960.method_60655("mcdrifthud", "textures/gui/jiu/jiu_tachometer_effect_5.png")
    };

    // ==================== 状態管理 ====================
    private static final BoosterSlotState state = new BoosterSlotState();

    /**
     * Each state has a fixed duration, and any state other than DEACTIVE drops back to DEACTIVE as
     * soon as speed falls below 100.
     */
    @Environment(EnvType.CLIENT)
    private enum State {
        DEACTIVE,
        ANIMATING,
        TRANSITION,
        SIDE_ANIMATING,
        ACTIVE
    }

    /**
     * The start times are wall-clock milliseconds, each set when its state is entered; zero only
     * marks a cleared value.
     */
    private static State currentState = State.DEACTIVE;
    private static long animationStartTime = 0;
    private static long transitionStartTime = 0;
    private static long sideAnimationStartTime = 0;

    /**
     * Only updated while the team boost is owned, because renderTeamBoosterGauge is only called in
     * that case.
     */
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    /**
     * 状態をリセットする。
     */
    public static void resetState() {
        // The shared booster slot state is also read by TachoParamsFactory and
        // UnifiedBoosterRenderer, so resetting it here affects what both see on the next frame.
        state.reset();
        // The speed smoother is a static field, so using it here is fine even though it is
        // declared below this method.
        speedSmoother.reset();
        currentState = State.DEACTIVE;
        animationStartTime = 0;
        transitionStartTime = 0;
        sideAnimationStartTime = 0;
        teamGaugeAnimState.reset();
    }

    /** 速度表示用のスムーザ。resetState で reset する。 */
    private static final SpeedSmoother speedSmoother = new SpeedSmoother();

    // ==================== エントリポイント ====================

    /**
     * タコメーターを描画するエントリポイント。
     */
    public static void render(
        class_332 ctx,
        HudData data,
        EngineDisplayConfig config
    ) {
        class_310 mc = class_310.method_1551();
        // With no client or player there is nothing to show, so the whole frame is skipped.
        if (mc == null || mc.field_1724 == null) return;

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        // A zero height would make normScale zero and the divisions below would produce
        // infinities.
        if (screenWidth <= 0 || screenHeight <= 0) return;

        // 設計座標系（高さ540基準）へスケールしてから描画
        final float BASE_HEIGHT = 540.0f;
        // Example: a 1920x1080 window gives normScale 2.0 and a 960x540 design space; every
        // position below is in these design units.
        float normScale = screenHeight / BASE_HEIGHT;
        int designW = Math.round(screenWidth / normScale);
        int designH = Math.round(screenHeight / normScale);

        // ====== アンカー（HUD原点）の最終位置合わせ等はこの最上位エントリが担う ======
        OriginalRendererEngine engineId = OriginalRendererEngine.JIU;
        float userScale = (float) config.scale();
        double offsetX = OriginalConfig.getEngineOffsetX(engineId, config.offsetX());
        double offsetY = OriginalConfig.getEngineOffsetY(engineId, config.offsetY());

        // 画面下中央アンカーの配置計算
        float scale = 1.5f * userScale;
        // With userScale 1 the scale is 1.5, so the 119x43 meter covers 178x64 design units after
        // int truncation.
        int scaledBgW = (int)(119 * scale);
        int scaledBgH = (int)(43 * scale);

        int MARGIN_X_SCREEN = engineId.previewMarginX;
        int MARGIN_Y_SCREEN = engineId.previewMarginY;
        // Margins are given in screen pixels and turned into design units with ceil. For example,
        // a margin of 20 at normScale 2 becomes 10.
        int MARGIN_X = MARGIN_X_SCREEN == 0 ? 0 : (int) Math.ceil(MARGIN_X_SCREEN / normScale);
        int MARGIN_Y = (int) Math.ceil(MARGIN_Y_SCREEN / normScale);

        // The range is at least 1, so offsets still give a position when the margins take up the
        // whole width or height.
        int rangeX = Math.max(1, designW - MARGIN_X * 2);
        int rangeY = Math.max(1, designH - MARGIN_Y * 2);

        // アンカー座標 (下中央基準)
        int anchorX = designW - MARGIN_X - (int) (offsetX * rangeX);
        // Offsets are measured back from the right and bottom edges. On a 960x540 design space
        // with no X margin, offsetX 0.5 puts anchorX at 960 - 480 = 480.
        int anchorY = designH - MARGIN_Y - (int) (offsetY * rangeY);

        // 下中央基準 → 左上基準へ変換
        int tachoX = anchorX - scaledBgW / 2;
        // The anchor is the bottom-centre of the meter. Example: anchorX 480 minus half of 178
        // gives tachoX 391, and tachoY sits 64 units above anchorY.
        int tachoY = anchorY - scaledBgH;

        // パラメータ組み立て
        TachometerParams p = TachoParamsFactory
            .fillCommonParams(TachometerParams.builder(), mc, data, state)
            .build();

        ctx.method_51448().method_22903();
        // The method_22905 call applies normScale so that the design coordinates passed to draw
        // map onto the real screen. It is paired with method_22909 below, which keeps this scale
        // from reaching other HUD parts.
        ctx.method_51448().method_22905(normScale, normScale, 1.0f);

        draw(ctx, p, new TachoPlacement(tachoX, tachoY, userScale));

        ctx.method_51448().method_22909();
    }

    // ==================== 描画本体 ====================

    /**
     * ゲージ・ブースタースロット・タコメーター本体を描画する。
     * ブースタースロットは {@link UnifiedBoosterRenderer} に委譲する。
     */
    public static void draw(
        class_332 ctx,
        TachometerParams p,
        TachoPlacement target
    ) {
        // One layer function is passed to every texture draw in this class.
        Function<class_2960, class_1921> layerFunc =
            class_1921::method_62277;
        int speed = Math.round(p.speed());
        float scale = 1.5f * target.scale();
        int tachoX = Math.round(target.x());
        int tachoY = Math.round(target.y());
        // Uses the same 1.5 factor and truncation as render, so boxCenterX matches the anchor
        // computed there.
        int scaledBgW = (int)(119 * scale);

        // [1] BOOSTER ゲージ (画面絶対位置)
        int boxCenterX = tachoX + (scaledBgW / 2);

        // The 16 reserved units are the 9-high main gauge, a 1-unit gap and the 6-high team gauge.
        // Scaled by 1.5 this is 24, and with a 2-unit gap the gauges start 26 units above the
        // meter.
        int totalGaugeBgH = 16;
        int scaledTotalGaugeH = (int)(totalGaugeBgH * scale);
        int gAbsY = tachoY - scaledTotalGaugeH - 2;
        // Passing twice the centre as a "screen width" lets the gauge and slot renderers centre on
        // the meter with (screenW - width) / 2. Example: centre 480 gives 960, and the 136-wide
        // gauge starts at 412.
        int gaugeScreenW = boxCenterX * 2;

        renderBoosterGauge(ctx, layerFunc, gaugeScreenW, gAbsY, scale, p.booster().gauge());

        // [1.5] チーム・ブーストゲージ
        AbilityData team = p.common(TachoSlots.COMMON_TEAM_BOOST);
        if (team.owned) {
            renderTeamBoosterGauge(ctx, layerFunc, gaugeScreenW, gAbsY, scale, team);
        }

        // [2] ブースターアイコン (スロット)
        int slotsScreenW = boxCenterX * 2;
        // The slot cluster's bottom edge sits 4 units above the top of the booster gauge.
        int slotsBottomY = gAbsY - 4;
        class_310 mc = class_310.method_1551();
        float boosterIconScale = target.scale();
        // The slot icons show FUSION only when the unique fusion ability is owned; otherwise they
        // show NITRO.
        String boosterType = p.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        UnifiedBoosterRenderer.renderBoosterSlotCluster(
            ctx, mc, slotsScreenW, slotsBottomY,
            p.booster().count(), boosterType,
            boosterIconScale, state);

        // [3] 以下デザイン座標系に変換して描画
        ctx.method_51448().method_22903();
        // From here the meter body draws in its own 119x43 space, with the origin at tachoX/tachoY
        // and multiplied by scale.
        ctx.method_51448().method_46416(tachoX, tachoY, 0);
        ctx.method_51448().method_22905(scale, scale, 1.0f);

        // The state must be updated before the background is drawn, because renderBackground and
        // renderSideAnimation read currentState and the start times set here.
        updateState(speed);

        renderBackground(ctx, layerFunc);
        renderSpeedDigits(ctx, layerFunc, speed);
        // Icons come after the digits and background so they are drawn on top.
        renderStatusIcons(ctx, layerFunc, speed, p.boosterState(), p.drifting(), p.common(TachoSlots.COMMON_DRAFT));

        ctx.method_51448().method_22909();
    }

    // ==================== 状態遷移 ====================

    private static void updateState(int speed) {
        // Transitions are only checked when draw runs, so each phase can last up to one frame
        // longer than its stated duration.
        long now = System.currentTimeMillis();

        switch (currentState) {
            case DEACTIVE -> {
                // 100 is the single threshold for the whole sequence. From DEACTIVE, ACTIVE is
                // reached after at least 500 + 300 + 300 = 1100 ms of continuous speed at 100 or
                // more.
                if (speed >= 100) {
                    currentState = State.ANIMATING;
                    animationStartTime = now;
                }
            }
            case ANIMATING -> {
                if (speed < 100) {
                    currentState = State.DEACTIVE;
                    animationStartTime = 0;
                } else if (now - animationStartTime >= 500) {
                    currentState = State.TRANSITION;
                    transitionStartTime = now;
                }
            }
            case TRANSITION -> {
                if (speed < 100) {
                    currentState = State.DEACTIVE;
                    transitionStartTime = 0;
                } else if (now - transitionStartTime >= 300) {
                    currentState = State.SIDE_ANIMATING;
                    sideAnimationStartTime = now;
                }
            }
            case SIDE_ANIMATING -> {
                if (speed < 100) {
                    currentState = State.DEACTIVE;
                    sideAnimationStartTime = 0;
                } else if (now - sideAnimationStartTime >= 300) {
                    currentState = State.ACTIVE;
                }
            }
            case ACTIVE -> {
                if (speed < 100) {
                    // Leaving ACTIVE does not clear the start times; DEACTIVE ignores them, and
                    // they are overwritten on the next entry.
                    currentState = State.DEACTIVE;
                }
            }
        }
    }

    // ==================== 個別描画 ====================

    private static void renderBackground(class_332 ctx,
                                         Function<class_2960, class_1921> layerFunc) {
        switch (currentState) {
            case DEACTIVE ->
                ctx.method_25290(layerFunc, TEX_DEACTIVE, 0, 0, 0, 0, 119, 43, 119, 43);
            case ANIMATING -> {
                ctx.method_25290(layerFunc, TEX_DEACTIVE, 0, 0, 0, 0, 119, 43, 119, 43);
                class_2960 effectTexture = getEffectTexture();
                if (effectTexture != null) {
                    // The effect overlay is drawn over the deactive background during ANIMATING;
                    // getEffectTexture only returns null outside ANIMATING.
                    ctx.method_25290(layerFunc, effectTexture, 7, 1, 0, 0, 105, 41, 105, 41);
                }
            }
            case TRANSITION ->
                ctx.method_25290(layerFunc, TEX_BACKGROUND, 0, 0, 0, 0, 119, 43, 119, 43);
            case SIDE_ANIMATING -> {
                ctx.method_25290(layerFunc, TEX_ACTIVE, 0, 0, 0, 0, 119, 43, 119, 43);
                // The active background is drawn first so the fading side panels layer over it.
                renderSideAnimation(ctx, layerFunc);
            }
            case ACTIVE ->
                ctx.method_25290(layerFunc, TEX_ACTIVE, 0, 0, 0, 0, 119, 43, 119, 43);
        }
    }

    private static void renderSideAnimation(class_332 ctx,
                                            Function<class_2960, class_1921> layerFunc) {
        long elapsed = System.currentTimeMillis() - sideAnimationStartTime;
        // Progress runs from 0 to 1 over 300 ms, matching the SIDE_ANIMATING duration in
        // updateState.
        float progress = Math.min(1.0f, elapsed / 300.0f);

        // ease-out: 1 - (1-t)^2
        float easeProgress = 1.0f - (1.0f - progress) * (1.0f - progress);
        // Example at 150 ms: progress 0.5 gives an eased value of 0.75 and a 5-unit outward shift,
        // with alpha 0.5 giving alphaInt 127 and colour 0x7FFFFFFF.
        int moveOffset = (int) (7 * easeProgress);
        float alpha = 1.0f - progress;
        int alphaInt = (int) (alpha * 255);
        // Once fully faded, the panels are not drawn at all.
        if (alphaInt <= 0) return;

        int color = (alphaInt << 24) | 0xFFFFFF;

        int sideY = 1;
        int sideLeftX = -moveOffset;
        ctx.method_25291(layerFunc, TEX_SIDE_L, sideLeftX, sideY, 0, 0, 22, 41, 22, 41, color);

        // 97 is 119 minus the 22-unit panel width, so at rest the right panel lines up with the
        // meter's right edge and moves right as the left one moves left.
        int sideRightX = 97 + moveOffset;
        ctx.method_25291(layerFunc, TEX_SIDE_R, sideRightX, sideY, 0, 0, 22, 41, 22, 41, color);
    }

    private static class_2960 getEffectTexture() {
        if (currentState != State.ANIMATING) return null;
        long elapsed = System.currentTimeMillis() - animationStartTime;
        // This works out to one frame per 100 ms. For example, 250 ms gives frame 2, and anything
        // from 400 ms on is held at frame 4 by the clamp.
        int frameIndex = (int) ((elapsed * 5) / 500);
        frameIndex = Math.clamp(frameIndex, 0, 4);
        return TEX_EFFECTS[frameIndex];
    }

    private static void renderSpeedDigits(class_332 ctx,
                                          Function<class_2960, class_1921> layerFunc,
                                          int speed) {
        // The smoothed value is only used for the digits shown; the state machine and texture
        // choice use raw speed.
        int displaySpeed = Math.round(speedSmoother.smooth(speed));
        String speedStr = String.valueOf(Math.min(999, Math.max(0, displaySpeed)));
        int digitCount = speedStr.length();

        int maxWidth = 39;
        // The 39-unit field is two 14-unit steps plus one 11-unit digit, centred in the 119 width,
        // so it starts at 40.
        int fieldX = (119 - maxWidth) / 2;
        int centerY = 13;

        // Digits are right-aligned in three slots. Example: 85 gives offset 14, so its digits sit
        // at x 54 and 68.
        int offsetX = (3 - digitCount) * 14;
        int x = fieldX + offsetX;
        int y = centerY + 9;

        // Because this choice uses raw speed, the strip switches at exactly 100 even while the
        // smoothed digits are still catching up.
        class_2960 numberTexture = (speed < 100) ? TEX_NUMBERS_2 : TEX_NUMBERS;

        for (int i = 0; i < digitCount; i++) {
            char c = speedStr.charAt(i);
            if (c >= '0' && c <= '9') {
                int digit = c - '0';
                renderDigit(ctx, layerFunc, x, y, digit, numberTexture);
            }
            // The x position advances for every character, so any character that is not a digit
            // still leaves its slot empty.
            x += 14;
        }
    }

    private static void renderDigit(class_332 ctx,
                                    Function<class_2960, class_1921> layerFunc,
                                    int x, int y, int digit,
                                    class_2960 numberTexture) {
        // Example: digit 7 reads the cell starting at u = 77 in the 110-wide strip.
        float u = digit * 11;
        ctx.method_25290(layerFunc, numberTexture, x, y, u, 0, 11, 17, 110, 17);
    }

    // ==================== ゲージ系 ====================

    // 座標計算方式: 画面絶対座標でセンタリング
    private static void renderBoosterGauge(class_332 ctx,
                                           Function<class_2960, class_1921> layerFunc,
                                           int screenW, int gaugeTopY, float scale, float ratio) {
        int scaledGaugeW = (int) (91 * scale);
        int gaugeX = (screenW - scaledGaugeW) / 2;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(gaugeX, gaugeTopY, 0);
        ctx.method_51448().method_22905(scale, scale, 1.0f);

        // The 20-wide icon sits 2 units to the left of the bar's left edge.
        int localIconX = -22;
        ctx.method_25290(layerFunc, TEX_BOOSTER_GAUGE_ICON, localIconX, 0, 0, 0, 20, 9, 20, 9);
        ctx.method_25290(layerFunc, TEX_BOOSTER_GAUGE_BG, 0, 0, 0, 0, 91, 9, 91, 9);

        // Ratios of 0.01 or below draw only the empty background.
        if (ratio > 0.01f) {
            // Example: a ratio of 0.5 fills 45 of the 91 columns.
            int fillWidth = (int) (91 * ratio);
            if (fillWidth > 0) {
                ctx.method_25290(layerFunc, TEX_BOOSTER_GAUGE, 0, 0, 0, 0, fillWidth, 9, 91, 9);
            }
        }

        ctx.method_51448().method_22909();
    }

    private static void renderTeamBoosterGauge(class_332 ctx,
                                               Function<class_2960, class_1921> layerFunc,
                                               int screenW, int mainGaugeTopY, float scale,
                                               AbilityData team) {
        int scaledTeamW = (int) (91 * scale);
        int scaledMainH = (int) (9 * scale);
        int scaledTopGap = (int) (1 * scale);

        int teamX = (screenW - scaledTeamW) / 2;
        // The team gauge sits just below the main gauge. At scale 1.5 it starts 13 + 1 = 14 units
        // lower, and its 9-unit height ends within the 24 units reserved in draw.
        int teamY = mainGaugeTopY + scaledMainH + scaledTopGap;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(teamX, teamY, 0);
        ctx.method_51448().method_22905(scale, scale, 1.0f);

        ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_BG, 0, 0, 0, 0, 91, 6, 91, 6);

        // The animation state is fed the raw gauge value each frame, and the value it returns is
        // what gets drawn.
        teamGaugeAnimState.update(team.gauge[0]);
        float ratio = teamGaugeAnimState.displayProgress();
        if (ratio > 0) {
            int fillW = (int) (91 * ratio);
            if (fillW > 0) {
                ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_FILL, 0, 0, 0, 0, fillW, 6, 91, 6);
            }
        }
        ctx.method_51448().method_22909();
    }

    private static void renderStatusIcons(class_332 ctx,
                                          Function<class_2960, class_1921> layerFunc,
                                          int speed, int dualBoostState,
                                          boolean drifting, AbilityData draft) {
        // The draft icon only shows when the draft ability is owned and its first state value is
        // 2.
        if (draft.owned && draft.state[0] == 2) {
            int draftX = 41;
            int draftY = 6;
            ctx.method_25290(layerFunc, TEX_DRAFT_ICON, draftX, draftY, 0, 0, 12, 8, 12, 8);
        }

        // Both icons are placed in the meter's 119x43 space, at the same height (y 6).
        if (isAutoGaugeChargeActive(speed, dualBoostState, drifting)) {
            int gaugeIconX = 68;
            int gaugeIconY = 6;
            ctx.method_25290(layerFunc, TEX_GAUGE_CHARGE_ICON, gaugeIconX, gaugeIconY, 0, 0, 8, 8, 8, 8);
        }
    }

    /**
     * オートゲージチャージ中かどうか。
     *   - speed ≥ 100 (停車中は false)
     *   - dualBoostState < 1 (ブースト発動中は false)
     *   - !drifting (ドリフト中は false)
     */
    private static boolean isAutoGaugeChargeActive(int speed, int dualBoostState, boolean drifting) {
        // Uses the same 100 threshold as the state machine, so the charge icon can only appear
        // while the meter is animating in or active.
        if (speed < 100) return false;
        if (dualBoostState >= 1) return false;
        if (drifting) return false;
        return true;
    }
}
