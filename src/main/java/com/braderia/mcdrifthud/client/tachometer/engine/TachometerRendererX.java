/*
 * Draws the X engine tachometer HUD. render converts the screen into a design space 540 units
 * high, places the gauge from the configured offsets, builds parameters from HUD data and passes
 * them to draw; draw can also be called directly with a placement. draw stacks the layers in a
 * fixed order inside a transform scaled by 1.5 times the user scale, so each layer works in the
 * 82x63 texture's own pixels. It then draws the booster slot cluster outside that transform.
 * Animation timers and frame counters are static and shared by every call, and resetState clears
 * them.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.OriginalConfig;
import com.braderia.mcdrifthud.client.config.OriginalRendererEngine;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.tachometer.RadialGauge;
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
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * X Engine Tachometer Renderer
 * X 엔진용 타코미터 렌더러 (82x63 해상도)
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererX {
    
    // Textures
    private static final class_2960 TEX_BACKGROUND = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer.png");
    private static final class_2960 TEX_BACKGROUND_DEACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_deactive.png");
    private static final class_2960 TEX_BOOSTER_GAUGE = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_booster_gauge.png");
    private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_number.png");
    private static final class_2960 TEX_NUMBERS_2 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_number_2.png");
    private static final class_2960 TEX_SPEED_EFFECT_1 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_speed_effect1.png");
    private static final class_2960 TEX_SPEED_EFFECT_2 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_speed_effect2.png");
    private static final class_2960 TEX_SPEED_EFFECT_3 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_speed_effect3.png");
    private static final class_2960 TEX_CHANGE_EFFECT = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_change_effect.png");
    private static final class_2960 TEX_CHANGE_EFFECT_ACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_change_effect_active.png");
    private static final class_2960 TEX_BOTTOM_ICON_L = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_bottom_icon_l.png");
    private static final class_2960 TEX_BOTTOM_ICON_R = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_bottom_icon_r.png");
    private static final class_2960 TEX_BOTTOM_ACTIVE_ICON_L = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_bottom_active_icon_l.png");
    private static final class_2960 TEX_BOTTOM_ACTIVE_ICON_R = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_bottom_active_icon_r.png");
    private static final class_2960 TEX_BORDER = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_border.png");
    private static final class_2960 TEX_BORDER_EFFECT = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_border_effect.png");
    private static final class_2960 TEX_TEAM_BOOSTER_GAUGE = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_team_booster_gauge.png");
    
    // Animation State
    private static final BoosterSlotState state = new BoosterSlotState();

    /**
     * Index 0 to 2 of the current speed effect frame and when it last advanced; only
     * renderSpeedEffect changes them.
     */
    private static int currentEffectFrame = 0;
    private static long lastEffectChangeTime = 0;
    
    // Booster Animation State
    private static boolean wasInDualBoost = false;
    /**
     * Timestamp for the dual boost effects: set on entry into state 2 and set again on the first
     * state 3 after it; zero means no effect is running.
     */
    private static long boosterStartTime = 0;
    private static boolean dualBoostTriggered = false;
    
    // Speed Animation State
    private static boolean wasSpeedActive = false;
    /**
     * Set by renderBackground whenever speed crosses 160 in either direction and read by
     * renderChangeEffect, so both 200 ms transitions start together; zero means no crossing has
     * happened, which suppresses the fade.
     */
    private static long speedChangeTime = 0;
    
    /**
     * Holds the animated team gauge value between frames so the displayed ratio can lag behind the
     * raw one.
     */
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    /** Reset all animation state */
    public static void resetState() {
        // Also clears the slot state that is shared with the params factory and the slot cluster
        // renderer.
        state.reset();
        speedSmoother.reset();
        currentEffectFrame = 0;
        lastEffectChangeTime = 0;
        wasInDualBoost = false;
        boosterStartTime = 0;
        dualBoostTriggered = false;
        wasSpeedActive = false;
        speedChangeTime = 0;
        teamGaugeAnimState.reset();
    }
    
    /**
     * Smooths only the displayed number; the raw rounded speed still drives texture and timing
     * choices.
     */
    private static final SpeedSmoother speedSmoother = new SpeedSmoother();

    public static void render(class_332 ctx, int screenWidth, int screenHeight, HudData data, EngineDisplayConfig config, boolean preview) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player. Outside preview the gauge appears only when the
        // player, or the player the camera follows, is riding a kart.
        if (mc == null || mc.field_1724 == null) return;
        if (!preview && !isTargetRidingKart()) return;

        if (screenWidth <= 0 || screenHeight <= 0) return;

        // Design space is 540 units high. At 1920x1080 the scale is 2.0, giving a 960x540 canvas;
        // all layout below uses those units, and the matrix scale later maps them back to pixels.
        float screenNormScale = screenHeight / 540.0f;
        int designW = Math.round(screenWidth / screenNormScale);
        int designH = Math.round(screenHeight / screenNormScale);
        
        float userScale = (float) config.scale();
        
        // Offsets are measured from the bottom-right of the screen;
        // the anchor point is the bottom center of the tachometer.
        double sOx = OriginalConfig.getEngineOffsetX(OriginalRendererEngine.X, config.offsetX());
        double sOy = OriginalConfig.getEngineOffsetY(OriginalRendererEngine.X, config.offsetY());
        
        // The background is 82x63 texture pixels drawn at 1.5 times the user scale, so at scale 1
        // it covers 123x94.5 design units.
        float totalScale = 1.5f * userScale;
        float bgWf = 82f * totalScale;
        float bgHf = 63f * totalScale;
        
        int S_MARGIN = OriginalRendererEngine.X.previewMarginX;
        // The range excludes the margin on both sides and is kept at least 1, so the offsets never
        // collapse onto a zero span.
        int sRangeX = Math.max(1, designW - S_MARGIN * 2);
        int sRangeY = Math.max(1, designH - S_MARGIN * 2);
        
        // Offsets are fractions of the range, measured leftward and upward from the bottom-right
        // corner inset by the margin. With offset 0 the anchor sits at that inset corner; with
        // offset 1 it sits at the opposite inset edge.
        int sAnchorX = designW - S_MARGIN - Math.round((float) (sOx * sRangeX));
        int sAnchorY = designH - S_MARGIN - Math.round((float) (sOy * sRangeY));
        
        // The anchor is the bottom center, so the top-left corner lies half the width to the left
        // and the full height up: 61.5 and 94.5 units at scale 1.
        float tachoXf = sAnchorX - bgWf / 2.0f;
        float tachoYf = sAnchorY - bgHf;

        TachometerParams params = TachoParamsFactory.fillCommonParams(
                TachometerParams.builder(), mc, data, state).build();

        // Push, scale by the normalization factor, draw, then pop, so design units become screen
        // pixels and the transform does not leak into later HUD drawing.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(screenNormScale, screenNormScale, 1.0f);
        draw(ctx, params, new TachoPlacement(tachoXf, tachoYf, userScale));
        ctx.method_51448().method_22909();
    }
    
    private static boolean isRidingKart(class_1657 player) {
        return PlayerTargeting.isRidingKart(player);
    }
    
    private static boolean isTargetRidingKart() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return false;
        
        // The camera check covers spectating: when the camera follows a different player entity,
        // that player's kart status decides.
        if (isRidingKart(mc.field_1724)) return true;
        
        class_1297 cameraEntity = mc.method_1560();
        if (cameraEntity != null && cameraEntity != mc.field_1724 && cameraEntity instanceof class_1657 camPlayer) {
            return isRidingKart(camPlayer);
        }
        
        return false;
    }

    public static void draw(class_332 ctx, TachometerParams params, TachoPlacement placement) {
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;
        int speed = Math.round(params.speed());
        
        float totalScale = 1.5f * placement.scale();
        int scaledBgW = Math.round(82f * totalScale);
        int tachoX = Math.round(placement.x());
        int tachoY = Math.round(placement.y());

        // Inside this transform one unit equals one texture pixel of the 82x63 background, which
        // is why every layer below uses raw texture offsets.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(placement.x(), placement.y(), 0.0f);
        ctx.method_51448().method_22905(totalScale, totalScale, 1.0f);

        // Order matters for two reasons: later layers paint over earlier ones, and
        // renderBackground must run before renderChangeEffect because it is the method that
        // updates speedChangeTime.
        renderBackground(ctx, layerFunc, speed);
        renderChangeEffect(ctx, layerFunc, speed);
        renderBoosterGauge(ctx, layerFunc, params.booster().gauge());
        renderTeamBoosterGauge(ctx, layerFunc, params.common(TachoSlots.COMMON_TEAM_BOOST));
        renderSpeedNumber(ctx, layerFunc, speed);
        renderSpeedEffect(ctx, layerFunc, speed);
        renderBottomIcons(ctx, layerFunc, params.boosterState(), params.common(TachoSlots.COMMON_DRAFT));
        renderDualBoostEffect(ctx, layerFunc, params.boosterState());

        ctx.method_51448().method_22909();

        class_310 mc = class_310.method_1551();
        int boxCenterX = tachoX + scaledBgW / 2;
        // The slot cluster is given twice the tachometer's center X as its width, so half that
        // width falls on the tachometer center. For tachoX 100 and a scaled width of 123, the
        // center is 161 and the width 322.
        int slotsScreenW = boxCenterX * 2;
        // The slots sit 12 units above the tachometer top. These are untransformed coordinates,
        // because the matrix has already been popped.
        int slotsBottomY = tachoY - 12;
        // Owning the fusion ability switches the type label; otherwise the nitro type is used.
        String boosterType = params.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        UnifiedBoosterRenderer.renderBoosterSlotCluster(ctx, mc, slotsScreenW, slotsBottomY,
                params.booster().count(), boosterType, placement.scale(), state);
    }

    // ════════════════════════════════════════════════════════════════════════
    // Rendering Methods
    // ════════════════════════════════════════════════════════════════════════
    
    private static void renderBackground(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        long now = System.currentTimeMillis();
        // 160 is the threshold at which the active background, the active change effect and the
        // second digit sheet all switch on.
        boolean isActive = speed >= 160;

        if (isActive != wasSpeedActive) {
            speedChangeTime = now;
            wasSpeedActive = isActive;
        }

        long elapsed;
        // For 200 ms after a crossing, both backgrounds are drawn and cross-faded. At 50 ms
        // progress is 0.25, so the old background has alpha 191 and the new one 63.
        if ((elapsed = now - speedChangeTime) < 200 && speedChangeTime > 0) {
            float progress = elapsed / 200.0f;

            class_2960 oldBg = isActive ? TEX_BACKGROUND_DEACTIVE : TEX_BACKGROUND;
            int oldAlpha = (int)((1.0f - progress) * 255);
            // Alpha goes into the top byte with white RGB, so only transparency changes.
            int oldColor = (oldAlpha << 24) | 0x00FFFFFF;
            ctx.method_25291(layerFunc, oldBg, 0, 0,
                    0, 0, 82, 63, 82, 63, oldColor);

            class_2960 newBg = isActive ? TEX_BACKGROUND : TEX_BACKGROUND_DEACTIVE;
            int newAlpha = (int)(progress * 255);
            int newColor = (newAlpha << 24) | 0x00FFFFFF;
            ctx.method_25291(layerFunc, newBg, 0, 0,
                    0, 0, 82, 63, 82, 63, newColor);
        } else {
            class_2960 bgTexture = isActive ? TEX_BACKGROUND : TEX_BACKGROUND_DEACTIVE;
            ctx.method_25290(layerFunc, bgTexture, 0, 0, 0, 0, 82, 63, 82, 63);
        }
    }

    private static void renderChangeEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        long now = System.currentTimeMillis();
        boolean isActive = speed >= 160;

        int effectX = 16;
        int effectY = 16;
        class_2960 effectTexture = isActive ? TEX_CHANGE_EFFECT_ACTIVE : TEX_CHANGE_EFFECT;
        
        // Apply fade-in animation on texture change
        long elapsed = now - speedChangeTime;
        // Shares the crossing timestamp with the background, so the effect pops in over the same
        // 200 ms.
        if (elapsed < 200 && speedChangeTime > 0) {
            float progress = elapsed / 200.0f;
            // Grows from 70 to 100 percent of its size; at progress 0.5 the scale is 0.85 and the
            // alpha 127.
            float effectScale = 0.7f + (progress * 0.3f);

            // The pivot is the horizontal center and bottom edge of the 50x23 effect placed at
            // (16,16), i.e. (41,39), so the effect grows upward from its base.
            float pivotX = effectX + 25.0f;
            float pivotY = effectY + 23;

            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(pivotX, pivotY, 0.0f);
            ctx.method_51448().method_22905(effectScale, effectScale, 1.0f);
            ctx.method_51448().method_46416(-pivotX, -pivotY, 0.0f);

            int alphaInt = (int)(progress * 255);
            int color = (alphaInt << 24) | 0x00FFFFFF;
            ctx.method_25291(layerFunc, effectTexture, effectX, effectY,
                     0, 0, 50, 23, 50, 23, color);

            ctx.method_51448().method_22909();
        } else {
            ctx.method_25290(layerFunc, effectTexture, effectX, effectY,
                             0, 0, 50, 23, 50, 23);
        }
    }

    /** Renders dual boost effects (white border blink + expanding border effect on activation) */
    private static void renderDualBoostEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc, int dualBoostState) {
        // State 2 starts the blink clock. The first 3 after a 2 restarts the clock and arms the
        // expanding border once. Any state other than 2 or 3 clears the sequence. A 3 without a
        // preceding 2 triggers nothing.
        long now = System.currentTimeMillis();
        
        // Detect state transitions
        if (dualBoostState == 2 && !wasInDualBoost) {
            // Started dual boost
            boosterStartTime = now;
            wasInDualBoost = true;
            dualBoostTriggered = false;
        } else if (dualBoostState == 3 && wasInDualBoost && !dualBoostTriggered) {
            // Started boosting after dual boost - trigger effect
            dualBoostTriggered = true;
            boosterStartTime = now;
        } else if (dualBoostState != 2 && dualBoostState != 3 && wasInDualBoost) {
            // Exited boost state
            boosterStartTime = 0;
            wasInDualBoost = false;
            dualBoostTriggered = false;
        }
        
        // 1. White border blink (dual boost state)
        long elapsed;
        if (dualBoostState == 2 && boosterStartTime > 0
                && (elapsed = now - boosterStartTime) < 500) {
            // An absolute sine with a 250 ms half period gives two blinks in the 500 ms window. At
            // 125 ms alpha is 1 (255); near 0 and 250 ms it falls below 0.01 and the draw is
            // skipped.
            float alpha = Math.abs(class_3532.method_15374((float) (elapsed / 250.0 * Math.PI)));
            if (alpha > 0.01f) {
                int alphaInt = (int) (alpha * 255);
                int color = (alphaInt << 24) | 0x00FFFFFF;
                ctx.method_25291(layerFunc, TEX_BORDER, 0, 0,
                        0, 0, 82, 63, 82, 63, color);
            }
        }
        
        // 2. Border effect (scale expand + fade on boost activation)
        if (dualBoostState == 3 && dualBoostTriggered && boosterStartTime > 0
                && (elapsed = now - boosterStartTime) < 300) {

            float progress = elapsed / 300.0f;
            // Over 300 ms the border grows from 1.0 to 1.5 times its size around the background
            // center (41, 31.5) while fading out; at 150 ms the scale is 1.25 and the alpha 127.
            float effectScale = 1.0f + (0.5f * progress);
            float fadeAlpha = 1.0f - progress;

            float centerX = 82f / 2.0f;
            float centerY = 63f / 2.0f;

            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(centerX, centerY, 0.0f);
            ctx.method_51448().method_22905(effectScale, effectScale, 1.0f);
            ctx.method_51448().method_46416(-centerX, -centerY, 0.0f);

            int alphaInt = (int)(fadeAlpha * 255);
            int color = (alphaInt << 24) | 0x00FFFFFF;
            ctx.method_25291(layerFunc, TEX_BORDER_EFFECT, 0, 0,
                     0, 0, 82, 63, 82, 63, color);

            ctx.method_51448().method_22909();
        }
    }

    /** Renders bottom booster/draft shape indicator icons (active when boost or draft is active) */
    private static void renderBottomIcons(class_332 ctx, Function<class_2960, class_1921> layerFunc, int dualBoostState, AbilityData draft) {
        int iconY = 46;
        
        // Any booster state of 1 or more lights the left icon. The draft icon needs the ability to
        // be owned and its first state slot to equal 2.
        boolean boosterActive = dualBoostState >= 1;
        boolean draftActive = draft.owned && draft.state[0] == 2;

        // Both icons reach outside the 82 pixel background: the left one spans -29 to 7 and the
        // right one 75 to 111.
        int leftIconX = -29;
        class_2960 leftIcon = boosterActive ? TEX_BOTTOM_ACTIVE_ICON_L : TEX_BOTTOM_ICON_L;
        ctx.method_25290(layerFunc, leftIcon, leftIconX, iconY,
                         0, 0, 36, 17, 36, 17);

        int rightIconX = 75;
        class_2960 rightIcon = draftActive ? TEX_BOTTOM_ACTIVE_ICON_R : TEX_BOTTOM_ICON_R;
        ctx.method_25290(layerFunc, rightIcon, rightIconX, iconY,
                         0, 0, 36, 17, 36, 17);
    }

    /** Renders booster fuel gauge (74x43 texture) */
    private static void renderBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, float ratio) {
        // A ratio of 0.01 or less draws nothing.
        if (ratio <= 0.01f) return;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(4f, 4f, 0.0f);

        // The sweep starts at -100.86 and spans 201.72 times the ratio. A half ratio ends at 0 and
        // a full one at 100.86, symmetric about 0.
        RadialGauge.fill(ctx, TEX_BOOSTER_GAUGE,
                37f, 36.67f,
                0f, Float.MAX_VALUE,
                -100.86f, 201.72f * ratio,
                74, 43, 0xFFFFFFFF);
        
        ctx.method_51448().method_22909();
    }
    
    /** Renders team booster gauge (58x34 texture) with animation */
    private static void renderTeamBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, AbilityData team) {
        if (!team.owned) return;

        // Each frame the animation state receives the raw first gauge value; the drawn ratio is
        // its animated display value, not the raw one.
        teamGaugeAnimState.update(team.gauge[0]);
        float ratio = teamGaugeAnimState.displayProgress();
        if (ratio <= 0.01f) return;

        ctx.method_51448().method_22903();
        // Inset 12,12 inside the background, with its own span of 199.92 times the ratio starting
        // at -99.96.
        ctx.method_51448().method_46416(12f, 12f, 0.0f);

        RadialGauge.fill(ctx, TEX_TEAM_BOOSTER_GAUGE,
                29f, 29.26f,
                0f, Float.MAX_VALUE,
                -99.96f, 199.92f * ratio,
                58, 34, 0xFFFFFFFF);
        
        ctx.method_51448().method_22909();
    }

    /** Renders speed effect overlay (left texture plus mirrored right copy) */
    private static void renderSpeedEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        // At a standstill the first frame is shown, and neither the frame counter nor its timer
        // advances.
        if (speed == 0) {
            renderSpeedEffectFrame(ctx, layerFunc, TEX_SPEED_EFFECT_1);
            return;
        }
        long cycleDuration;
        
        // Faster speeds cycle faster: 700 ms per frame below 160, 400 ms below 270, and 150 ms
        // from 270 up.
        if (speed < 160) {
            cycleDuration = 700;
        } else if (speed < 270) {
            cycleDuration = 400;
        } else {
            cycleDuration = 150;
        }
        
        long now = System.currentTimeMillis();
        // At most one frame advances per call, so after a long gap the animation steps once
        // instead of catching up.
        if (now - lastEffectChangeTime >= cycleDuration) {
            currentEffectFrame = (currentEffectFrame + 1) % 3;
            lastEffectChangeTime = now;
        }

        class_2960 texture;
        switch (currentEffectFrame) {
            case 1:
                texture = TEX_SPEED_EFFECT_2;
                break;
            case 2:
                texture = TEX_SPEED_EFFECT_3;
                break;
            default:
                texture = TEX_SPEED_EFFECT_1;
                break;
        }

        renderSpeedEffectFrame(ctx, layerFunc, texture);
    }

    private static void renderSpeedEffectFrame(class_332 ctx, Function<class_2960, class_1921> layerFunc, class_2960 effectTexture) {
        int effectY = 51;

        int leftX = 15;
        ctx.method_25290(layerFunc, effectTexture, leftX, effectY,
                         0, 0, 52, 11, 52, 11);

        int rightX = 50;
        ctx.method_51448().method_22903();
        // The right copy is flipped horizontally. Translating to x 102 and scaling X by -1 makes
        // the 52 pixel texture cover 50 to 102 mirrored, overlapping the left copy from 50 to 67.
        ctx.method_51448().method_46416(rightX + 52, effectY, 0.0f);
        ctx.method_51448().method_22905(-1f, 1f, 1.0f);
        ctx.method_25290(layerFunc, effectTexture, 0, 0,
                         0, 0, 52, 11, 52, 11);
        ctx.method_51448().method_22909();
    }

    /** Renders smoothed speed number display using digit sprites */
    private static void renderSpeedNumber(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        // The smoothed value sets the digits, while the raw speed picks the sprite sheet.
        int displaySpeed = Math.round(speedSmoother.smooth(speed));

        String speedStr = String.valueOf(displaySpeed);
        int numDigits = speedStr.length();
        
        // Calculate total width
        int totalNumWidth = numDigits * 10 + (numDigits - 1);
        int numX = (82 - totalNumWidth) / 2;
        int numY = 27;

        class_2960 numTexture = (speed >= 160) ? TEX_NUMBERS_2 : TEX_NUMBERS;

        for (int i = 0; i < numDigits; i++) {
            // Each digit indexes a 10 pixel column of the 100x19 sprite sheet, so a 7 reads from x
            // 70.
            int digit = speedStr.charAt(i) - '0';
            float srcX = digit * 10.0f;
            int drawX = numX + i * 11;

            ctx.method_25290(layerFunc, numTexture, drawX, numY,
                           srcX, 0.0f, 10, 19, 100, 19);
        }
    }
}
