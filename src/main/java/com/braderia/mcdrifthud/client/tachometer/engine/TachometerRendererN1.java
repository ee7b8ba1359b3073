package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.OriginalRendererEngine;
import com.braderia.mcdrifthud.client.data.HudData;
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
import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * All state is static, so one gauge is shared across every call. Drawing happens in a design space
 * 540 units tall that is scaled up to the window.
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererN1 {
    private static final class_2960 TEX_SPEED_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/n1/n1_tachometer.png");
    private static final class_2960 TEX_NEEDLE = class_2960.method_60655("mcdrifthud", "textures/gui/n1/n1_tachometer_neddle.png");
    private static final class_2960 TEX_RING = class_2960.method_60655("mcdrifthud", "textures/gui/n1/n1_tachometer_ring.png");
    private static final class_2960 TEX_LABEL = class_2960.method_60655("mcdrifthud", "textures/gui/n1/n1_tachometer_label.png");
    // Dim overlay — drawn on top of the ring to mute it slightly.
    private static final class_2960 TEX_RING_DIM = class_2960.method_60655("mcdrifthud", "textures/gui/n1/n1_tachometer_dim.png");
    private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_number.png");

    private static final class_2960 TEX_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_booster_gauge_background.png");
    private static final class_2960 TEX_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_booster_gauge.png");
    private static final class_2960 TEX_GAUGE_CHARGE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_booster_gauge_charge.png");
    private static final class_2960 TEX_TEAM_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_team_booster_gauge_background.png");
    private static final class_2960 TEX_TEAM_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_team_booster_gauge.png");

    private static final BoosterSlotState state = new BoosterSlotState();
    private static final SpeedSmoother needleSmoother = new SpeedSmoother();
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    private static boolean drifting = false;
    private static float lockedFillRatio = 0f;

    // ═════════════════════════════════════════════════════════════════════════
    // BOOST SHAKE — while boosting, the ring gets a small random offset and a
    // random alpha, re-rolled at a fixed interval.
    // ═════════════════════════════════════════════════════════════════════════
    private static final Random SHAKE_RNG = new Random();
    private static long lastShakeMs = 0L;
    private static float shakeX = 0f;
    private static float shakeY = 0f;
    private static float ringAlpha = 0.2f;

    // ═════════════════════════════════════════════════════════════════════════
    // SIDE GAUGE FADE — fades in once speed reaches 100, so it doesn't just
    // pop in.
    // ═════════════════════════════════════════════════════════════════════════
    private static float sideAlpha = 0f;     // [0,1] fade factor for the two side gauges
    private static long  lastFrameMs = 0L;   // delta-time source for the fade tick
    private static final float SIDE_GAUGE_FADE_SECONDS = 0.5f;

    /**
     * With lastShakeMs at 0, the first boosting frame re-rolls the shake at once.
     */
    public static void resetState() {
        state.reset();
        needleSmoother.reset();
        teamGaugeAnimState.reset();
        drifting = false;
        lockedFillRatio = 0f;
        lastShakeMs = 0L;
        shakeX = 0f;
        shakeY = 0f;
        ringAlpha = 0.2f;
        sideAlpha = 0f;
        lastFrameMs = 0L;
    }

    public static void render(class_332 ctx, HudData data, EngineDisplayConfig config) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        int speed = data.getSpeedClamped();
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // A zero size would make normScale 0 and the divisions below invalid.
        if (screenW <= 0 || screenH <= 0) return;

        // Example: a window 1080 tall gives normScale 2 and a design height of 540. A width of
        // 1920 then maps to a design width of 960.
        float normScale = screenH / 540f;

        int designW = Math.round(screenW / normScale);
        int designH = Math.round(screenH / normScale);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(normScale, normScale, 1.0f);

        // ── BOOSTER GAUGE ──────────────────────────────────────────────────
        float gaugeUserScale = (float) config.scale();
        double gOx = config.offsetX();
        double gOy = config.offsetY();

        // Compute the widget's design-space anchor from the 0..1 offsets.
        final int G_MARGIN = (int) Math.ceil(15f / normScale);
        // Math.max(1, ...) keeps the range positive when the window is smaller than the margins.
        int gRangeX = Math.max(1, designW - 2 * G_MARGIN);
        int gDefaultAnchorY = designH - 60;
        int gRangeUp = Math.max(1, gDefaultAnchorY - G_MARGIN);
        // An offset of 0 puts the anchor at the left margin and 1 at the right margin. gOy of 0 is
        // the default height, 60 above the bottom, and 1 is the top margin.
        int gAnchorX = G_MARGIN + Math.round((float) (gOx * gRangeX));
        int gAnchorY = gDefaultAnchorY - Math.round((float) (gOy * gRangeUp));

        int scaledGaugeW = (int) Math.ceil(130f * gaugeUserScale);
        int scaledGaugeH = (int) Math.ceil(9f * gaugeUserScale);

        // The anchor is the gauge's bottom-centre, which is also the rotation pivot.
        int gaugeX = gAnchorX - (scaledGaugeW / 2);
        int gaugeY = gAnchorY - scaledGaugeH;

        float rawRatio = TachoParamsFactory.computeRawGaugeRatio(data.getLeftGauge(), data.getRightGauge());
        boolean isDrifting = data.isDrifting();

        float onePixel = 1f / 130f;
        // While drifting, the locked ratio can only fall, and it stays at least one gauge pixel
        // (1/130) below the live ratio. Example: at drift start with ratio 0.5, it is capped to
        // 0.4923, which leaves 1 px of charge.
        if (isDrifting) {
            float maxLocked = Math.max(0f, rawRatio - onePixel);
            if (lockedFillRatio > maxLocked) {
                lockedFillRatio = maxLocked;
            }
        } else {
            // Outside a drift the locked ratio tracks the live ratio, so the next drift starts
            // from the current fill.
            lockedFillRatio = rawRatio;
        }
        // This is assigned before draw() runs, so renderBoosterGauge reads the current frame's
        // drift flag.
        drifting = isDrifting;

        TachometerParams params = TachoParamsFactory
                .fillCommonParams(TachometerParams.builder(), mc, data, state)
                .build();
        // Push and pop keep the rotation off the ring drawn later.
        ctx.method_51448().method_22903();
        // Booster gauge and slots pivot on the gauge widget's anchor.
        HudAnchor.rotateAroundAnchor(ctx, gAnchorX, gAnchorY, config.rotation());
        draw(ctx, params, new TachoPlacement(gaugeX, gaugeY, gaugeUserScale));
        ctx.method_51448().method_22909();

        boolean isBoosting = params.boosterState() >= 1;

        // ── BACKGROUND RING (boost-shake variant) ──────────────────────────
        // The ring is clamped to the screen bounds. While boosting, the shake
        // re-picks its offset every ~40ms along with a random ring alpha.
        float userScale = (float) config.scale();
        // The ring position comes from the engine defaults, not the config offsets. Only the scale
        // is taken from config.
        double sOx = OriginalRendererEngine.N1.defaultOffsetX;
        double sOy = OriginalRendererEngine.N1.defaultOffsetY;

        // Ring is drawn at 1.5× the user scale.
        float totalScale = userScale * 1.5f;
        int scaledW = (int) Math.ceil(100f * totalScale);
        int scaledH = (int) Math.ceil(100f * totalScale);

        // Same /normScale correction as the other widgets so preview margins
        // stay constant in GUI pixels regardless of window size.
        int S_MARGIN_X_SCREEN = OriginalRendererEngine.N1.previewMarginX;
        int S_MARGIN_Y_SCREEN = OriginalRendererEngine.N1.previewMarginY;
        int S_MARGIN_X = S_MARGIN_X_SCREEN == 0 ? 0 : (int) Math.ceil(S_MARGIN_X_SCREEN / normScale);
        int S_MARGIN_Y = S_MARGIN_Y_SCREEN == 0 ? 0 : (int) Math.ceil(S_MARGIN_Y_SCREEN / normScale);

        int sRangeX = Math.max(1, designW - 2 * S_MARGIN_X);
        int sRangeY = Math.max(1, designH - 2 * S_MARGIN_Y);

        // Offsets are measured from the bottom-right, and the anchor is the ring's bottom-right
        // corner.
        int sAnchorX = designW - S_MARGIN_X - Math.round((float) (sOx * sRangeX));
        int sAnchorY = designH - S_MARGIN_Y - Math.round((float) (sOy * sRangeY));

        int bgX = sAnchorX - scaledW;
        int bgY = sAnchorY - scaledH;

        // If the ring is larger than the free range, the lower bound wins and the ring is pinned
        // to the top-left margin.
        bgX = Math.max(S_MARGIN_X, Math.min(designW - S_MARGIN_X - scaledW, bgX));
        bgY = Math.max(S_MARGIN_Y, Math.min(designH - S_MARGIN_Y - scaledH, bgY));

        // Re-roll the shake every ~40 ms (less frequent = calmer vibration).
        if (isBoosting) {
            long nowMs = System.currentTimeMillis();
            if (nowMs - lastShakeMs >= 40L) {
                // The offset lies in [-1, 1) design units per axis and the alpha in [0.2, 0.8).
                shakeX = (SHAKE_RNG.nextFloat() * 2f - 1f);
                shakeY = (SHAKE_RNG.nextFloat() * 2f - 1f);
                ringAlpha = 0.20f + (SHAKE_RNG.nextFloat() * 0.60f);
                lastShakeMs = nowMs;
            }
        } else {
            // When not boosting, the ring sits unshaken at its base alpha.
            shakeX = 0f;
            shakeY = 0f;
            ringAlpha = 0.20f;
        }

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bgX + shakeX, bgY + shakeY, 0.0f);
        ctx.method_51448().method_22905(totalScale, totalScale, 1.0f);
        ctx.method_51452();
        // Queued draws are submitted first so the alpha applies to the ring alone.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, ringAlpha);
        ctx.method_25290(layerFunc, TEX_RING, 0, 0, 0, 0, 100, 100, 100, 100);

        // ── DIM BACKGROUND OVERLAY ─────────────────────────────────────────
        // Drawn immediately over the just-rendered ring so it visually lowers
        // the ring's brightness.
        ctx.method_51452();
        // The colour is back to opaque, so the overlay and everything drawn after it use full
        // alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        ctx.method_25290(layerFunc, TEX_RING_DIM, 0, 0, 0, 0, 100, 100, 100, 100);

        // ── SIDE-GAUGES FADE TICK ──────────────────────────────────────────
        // Advance sideAlpha toward 1 while speed >= 100, and back toward 0 when
        // it dips below.
        long nowMs = System.currentTimeMillis();
        // On the first frame after a reset, the time step is 0 instead of the time since the
        // epoch.
        if (lastFrameMs == 0L) lastFrameMs = nowMs;
        // The cap of 0.1 s stops a pause from jumping the fade. Example: a 16 ms frame adds 0.032,
        // so a full fade takes about 31 frames.
        float dtSec = Math.min(0.1f, (nowMs - lastFrameMs) / 1000f);
        lastFrameMs = nowMs;
        float fadeStep = dtSec / SIDE_GAUGE_FADE_SECONDS;
        float sideTarget = speed >= 100 ? 1f : 0f;
        if (sideAlpha < sideTarget) {
            sideAlpha = Math.min(sideTarget, sideAlpha + fadeStep);
        } else if (sideAlpha > sideTarget) {
            sideAlpha = Math.max(sideTarget, sideAlpha - fadeStep);
        }

        // Draw order is fill, label, needle, then digits. All use the ring's 100×100 local space.
        renderSpeedGauge(ctx, layerFunc, speed, isBoosting);
        ctx.method_25290(layerFunc, TEX_LABEL, 0, 0, 0, 0, 100, 100, 100, 100);
        renderNeedle(ctx, layerFunc, speed);
        renderSpeedNumber(ctx, layerFunc, speed);

        ctx.method_51448().method_22909(); // end ring transform
        ctx.method_51448().method_22909(); // end design-space scale
    }

    /**
     * This reads lockedFillRatio and drifting as render() last set them, so calling it on its
     * own shows whatever drift state is left over.
     */
    public static void draw(class_332 ctx, TachometerParams params, TachoPlacement placement) {
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        // Unpack placement (design-space top-left anchor + booster-widget scale).
        // The drawContext matrix already maps design-pixels → window-pixels, so
        // we translate to (x, y) and re-scale by the booster-widget factor before
        // drawing sprites in their native PNG pixel dimensions.
        int gaugeX = Math.round(placement.x());
        int gaugeY = Math.round(placement.y());
        float gaugeUserScale = placement.scale();

        AbilityData team = params.common(TachoSlots.COMMON_TEAM_BOOST);

        // Booster gauge — native 130×9 PNG, sized by gaugeUserScale.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(gaugeX, gaugeY, 0.0f);
        ctx.method_51448().method_22905(gaugeUserScale, gaugeUserScale, 1.0f);
        renderBoosterGauge(ctx, layerFunc, params.booster().gauge(), team);
        ctx.method_51448().method_22909();

        // Booster slots — positioned above the gauge, centered on it. The
        // placement-anchored gaugeX/gaugeY + scaledGaugeW give the gauge's
        // visual center in design pixels; the slot cluster is scaled by
        // gaugeUserScale so slot sprites scale with the widget.
        int scaledGaugeW = (int) Math.ceil(130f * gaugeUserScale);
        int boxCenterX = gaugeX + (scaledGaugeW / 2);
        // Doubling the centre makes half of this width equal the gauge's centre x.
        int slotsScreenW = boxCenterX * 2;
        // The slot cluster sits 16 design units (4 + 12) above the gauge's top edge.
        int slotsBottomY = gaugeY - 4 - 12;
        class_310 mc = class_310.method_1551();
        String boosterType = params.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        UnifiedBoosterRenderer.renderBoosterSlotCluster(
                ctx, mc, slotsScreenW, slotsBottomY, params.booster().count(), boosterType, gaugeUserScale, state);
    }

    // ═════════════════════════════════════════════════════════════════════════
    // RADIAL GAUGE PARAMS
    // ═════════════════════════════════════════════════════════════════════════

    // Dial arc: starts at DIAL_START_DEG and sweeps DIAL_SWEEP_DEG, reaching the
    // end at DIAL_MAX_SPEED.
    private static final float DIAL_START_DEG = 203.9f;
    private static final float DIAL_SWEEP_DEG = 313.5f;
    private static final float DIAL_MAX_SPEED = 307f;

    private static void renderSpeedGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed, boolean active) {
        float smoothSpeed = needleSmoother.smooth(speed);
        // Speeds above DIAL_MAX_SPEED pin the fill at the full sweep.
        float ratio = Math.min(1f, smoothSpeed / DIAL_MAX_SPEED);

        // Pivot: geometric center of the ring in texture pixel space.
        final float LOCAL_CX = 49.5f;
        final float LOCAL_CY = 50.4f;

        RadialGauge.fill(ctx, TEX_SPEED_FILL, LOCAL_CX, LOCAL_CY,
                0f, Float.MAX_VALUE,
                DIAL_START_DEG, ratio * DIAL_SWEEP_DEG,
                100, 100, 0xFFFFFFFF);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SPEED NUMBER RENDERING
    // The x_tachometer_number.png sprite sheet is a single horizontal strip
    // (100×19): digits 0-9 each occupy a 10px-wide, 19px-tall cell.
    //   src_x = digit * 10, src_y = 0.
    // ─────────────────────────────────────────────────────────────────────────
    private static void renderSpeedNumber(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        int displaySpeed = Math.round(needleSmoother.smooth(speed));
        // For 0..999 this gives exactly three characters. Example: 7 becomes "007".
        String speedStr = String.format("%03d", Math.min(displaySpeed, 999));

        int totalW = 32; // 10 + 1 + 10 + 1 + 10
        // (100 - 32) / 2 = 34, so the digits land at x 34, 45 and 56 with 1 px gaps.
        int numX = (100 - totalW) / 2;
        int numY = 41;

        ctx.method_51448().method_22903();
        final float LOCAL_CX = 49.5f;
        final float LOCAL_CY = 50.4f;
        final float NUMBER_SCALE = 1.20f;

        // Scale around the pivot so the digits expand outward uniformly while
        // staying centered on the same point.
        ctx.method_51448().method_46416(LOCAL_CX, LOCAL_CY, 0.0f);
        ctx.method_51448().method_22905(NUMBER_SCALE, NUMBER_SCALE, 1.0f);
        ctx.method_51448().method_46416(-LOCAL_CX, -LOCAL_CY, 0.0f);

        for (int i = 0; i < 3; i++) {
            int digit = speedStr.charAt(i) - '0';
            float srcX = digit * 10;
            int drawX = numX + i * 11;
            ctx.method_25290(layerFunc, TEX_NUMBERS, drawX, numY, srcX, 0, 10, 19, 100, 19);
        }

        ctx.method_51448().method_22909();
    }

    // ═════════════════════════════════════════════════════════════════════════
    // NEEDLE RENDERING — rotates 3x43px texture on top of gauge.
    // ═════════════════════════════════════════════════════════════════════════

    private static void renderNeedle(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        float effSpeed = needleSmoother.smooth(speed);
        float ratio = Math.min(1f, effSpeed / DIAL_MAX_SPEED);
        float degRot = DIAL_START_DEG + ratio * DIAL_SWEEP_DEG;

        ctx.method_51448().method_22903();

        // Rotate around the ring center (49.5, 50.4); the needle sprite is then
        // shifted so that its point (1.5, 48) sits on that pivot.
        final float LOCAL_CX = 49.5f;
        final float LOCAL_CY = 50.4f;
        final float NEEDLE_PIVOT_X = 1.5f;
        // The pivot y is 48, beyond the 43 px sprite, so the needle's base stays 5 px clear of the
        // ring centre.
        final float NEEDLE_PIVOT_Y = 48.0f;
        final float TRANSLATE_X = -NEEDLE_PIVOT_X;
        final float TRANSLATE_Y = -NEEDLE_PIVOT_Y;

        ctx.method_51448().method_46416(LOCAL_CX, LOCAL_CY, 0.0f);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(degRot));
        ctx.method_51448().method_46416(TRANSLATE_X, TRANSLATE_Y, 0.0f);

        ctx.method_25290(layerFunc, TEX_NEEDLE, 0, 0, 0, 0, 3, 43, 3, 43);
        ctx.method_51448().method_22909();
    }

    private static void renderBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, float ratio, AbilityData team) {
        int gaugeW = 130;
        int gaugeH = 9;

        ctx.method_25290(layerFunc, TEX_GAUGE_BG, 0, 0, 0, 0, gaugeW, gaugeH, gaugeW, gaugeH);

        // While drifting, the part above the locked ratio is drawn as "charge".
        if (drifting && lockedFillRatio < ratio) {
            // The base is floored and the total is ceiled, so the charge segment takes up the
            // rounding remainder. Example: 130 * 0.4923 = 64 and ceil(130 * 0.5) = 65, giving
            // chargeW 1.
            int baseW = (int) (gaugeW * lockedFillRatio);
            int totalW = (int) Math.ceil(gaugeW * ratio);
            int chargeW = Math.max(0, totalW - baseW);

            if (baseW > 0) {
                ctx.method_25290(layerFunc, TEX_GAUGE_FILL, 0, 0, 0, 0, baseW, gaugeH, gaugeW, gaugeH);
            }
            if (chargeW > 0) {
                // The source u equals the draw x, so the charge texture lines up with the
                // background pixels it covers.
                ctx.method_25290(layerFunc, TEX_GAUGE_CHARGE, baseW, 0, baseW, 0, chargeW, gaugeH, gaugeW, gaugeH);
            }
        } else if (ratio > 0) {
            int fillW = (int) (gaugeW * ratio);
            if (fillW > 0) {
                ctx.method_25290(layerFunc, TEX_GAUGE_FILL, 0, 0, 0, 0, fillW, gaugeH, gaugeW, gaugeH);
            }
        }

        if (team.owned) {
            // The team gauge is stacked directly below the booster gauge, one gauge height down.
            int teamGaugeY = gaugeH;
            ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_BG, 0, teamGaugeY, 0, 0, gaugeW, gaugeH, gaugeW, gaugeH);
            // The animation state advances only while the team gauge is shown.
            teamGaugeAnimState.update(team.gauge[0]);
            float teamRatio = teamGaugeAnimState.displayProgress();
            if (teamRatio > 0) {
                int teamFillW = (int) (gaugeW * teamRatio);
                if (teamFillW > 0) {
                    ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_FILL, 0, teamGaugeY, 0, 0, teamFillW, gaugeH, gaugeW, gaugeH);
                }
            }
        }
    }

}
