/*
 * Draws a dashboard made of a boost gauge box stacked over a speed readout, with booster slots, an
 * arc-shaped tachometer texture and optional ability indicators, plus a separate gear-cluster
 * layout, and returns the box each layout covers. Both layouts read all values from a
 * TachometerParams and a TachoPlacement. The placement's x is the horizontal centre and its y the
 * bottom edge, and content is laid out in unscaled units, then scaled by the placement's scale
 * about that bottom centre, all inside an outer renderScale. Animation lives in state objects: one
 * shared static set serves the short drawHud overload and drawGearHud, and resetState clears that
 * set. Each method_22903 on the matrix stack is matched by a method_22909 before a method returns,
 * so callers get the stack back as they passed it.
 */
package com.braderia.mcdrifthud.client.tachometer;

import com.braderia.mcdrifthud.client.tachometer.model.AbilityData;
import com.braderia.mcdrifthud.client.tachometer.model.BoosterData;
import com.braderia.mcdrifthud.client.tachometer.model.TachoPlacement;
import com.braderia.mcdrifthud.client.tachometer.model.TachoSlots;
import com.braderia.mcdrifthud.client.tachometer.model.TachometerParams;
import com.braderia.mcdrifthud.client.tachometer.state.DraftBlinkState;
import com.braderia.mcdrifthud.client.tachometer.state.InstantBoostAnimState;
import com.braderia.mcdrifthud.client.tachometer.state.SpeedSmoother;
import com.braderia.mcdrifthud.client.tachometer.state.TachoShakeState;
import com.braderia.mcdrifthud.client.tachometer.state.TeamBoosterConsumeTracker;
import com.braderia.mcdrifthud.client.tachometer.state.TeamGaugeAnimState;
import com.braderia.mcdrifthud.client.util.ClientTickClock;
import com.braderia.mcdrifthud.client.util.ColorGradientUtil;
import com.braderia.mcdrifthud.client.util.TextFontUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class TachoDashboardLayout {

    private TachoDashboardLayout() {}

    // ---- 定数 ----
    // ゲージテキスト・速度テキスト間の距離
    public static final int GAP_BETWEEN    = 4;
    // 速度数字のレンダリングスケール
    public static final float NUMBER_SCALE = 1.8f;
    // km/h 単位ラベルのスケール
    public static final float UNIT_SCALE   = 0.9f;
    // テキストの基準高さ（未スケール）
    public static final int BASE_HEIGHT    = 9;
    // 速度テキスト縦パディング
    public static final int SPEED_PAD      = 8;
    // ゲージ横パディング
    public static final int GAUGE_PAD_X    = 3;
    // ゲージ縦パディング
    public static final int GAUGE_PAD_Y    = 6;
    // ゲージバー高さ（| 縦棒の高さ）
    public static final int GAUGE_BAR_HEIGHT = 7;
    // ゲージトラックのバー数
    public static final int GAUGE_TRACK_BARS = 54;
    // ブースタースロットアイコンサイズ
    public static final int ICON_SIZE      = 26;
    // アイコン間ギャップの基準値
    public static final int ICON_GAP_BASE  = 8;
    // ---- ダミー値 ----
    public static TachometerParams dummyParams(int gaugeColor) {
        // Fixed sample parameters: every value is a literal except the gauge colour, which the
        // caller supplies, so the same sample can be drawn in different colours.
        return TachometerParams.builder()
            .speed(234f)
            .booster(new BoosterData(0.7f, 2, 2, "N2O", 0xFFFFFF))
            .common(TachoSlots.COMMON_DRAFT, AbilityData.ofState(2))
            .common(TachoSlots.COMMON_TEAM_BOOST, AbilityData.ofTeamBoost(1, true, 0.7f))
            .common(TachoSlots.COMMON_INSTANT_BOOST, AbilityData.ofState(0))
            .unique(TachoSlots.UNIQUE_PRIMARY_GAUGE, AbilityData.ofStateAndGauge(0, 0.7f))
            .engineBadge("A2", 0xFFFFFF00)
            .gaugeColor(gaugeColor)
            .build();
    }

    // ---- 描画（戻り値: int[]{x, y, w, h}） ----
    public static int[] drawHud(class_332 ctx, class_327 tr, TachometerParams p, TachoPlacement placement, float renderScale) {
        // Delegates with the class-level shared state objects, so every call of this overload
        // reads and advances the same smoother, shake, tracker and animation states; callers that
        // need separate animation pass their own through the long overload.
        return drawHud(ctx, tr, p, placement, renderScale, tachoSmoother, tachoShakeState, teamConsumeTracker, instantBoostAnimState, draftBlinkState, teamGaugeAnimState);
    }

    /**
     * Returns {x, y, width, height} of everything drawn, in the units in force before renderScale
     * is applied. The passed state objects are read and updated as it draws.
     */
    public static int[] drawHud(class_332 ctx, class_327 tr, TachometerParams p, TachoPlacement placement, float renderScale,
                                SpeedSmoother tachoSmoother, TachoShakeState shakeState, TeamBoosterConsumeTracker teamTracker,
                                InstantBoostAnimState ibState, DraftBlinkState draftBlink, TeamGaugeAnimState teamAnimState) {
        float uiScale = placement.scale();
        String boostLabel = p.booster().label();
        // With BASE_HEIGHT 9 the number is 16 high (9 × 1.8 = 16.2) and the unit label 8 (8.1), so
        // speedBgH below is 16 + 1 + 8 + 4 + 8 = 37.
        int numberHeight = Math.round(BASE_HEIGHT * NUMBER_SCALE);
        int unitHeight = Math.round(BASE_HEIGHT * UNIT_SCALE);
        // Width is reserved for the text "100.0" rather than the current speed, so the speed block
        // keeps one width as the number changes; the real text is centred inside it later.
        int speedTotalW = Math.round(TextFontUtil.getWidth(tr, "100.0") * NUMBER_SCALE);
        int speedBgH = numberHeight + 1 + unitHeight + GAP_BETWEEN + SPEED_PAD;
        // The track length is measured as 54 '|' glyphs in the current font, so the bar follows
        // the font's glyph width rather than a pixel constant.
        String allBars = "|".repeat(GAUGE_TRACK_BARS);
        int labelW = TextFontUtil.getWidth(tr, boostLabel);
        int barW = TextFontUtil.getWidth(tr, allBars);
        int draftW = TextFontUtil.getWidth(tr, "DRAFT");
        // Sums the box's row: label, padding, two '|' widths, the track, a GAUGE_PAD_Y-wide gap
        // and the DRAFT tag; gaugeBoxW then adds GAUGE_PAD_X on each side.
        int gaugeTotalW = labelW + GAUGE_PAD_X + TextFontUtil.getWidth(tr, "|") + barW
            + TextFontUtil.getWidth(tr, "|") + GAUGE_PAD_Y + draftW;
        int gaugeBoxW = gaugeTotalW + GAUGE_PAD_X * 2;
        int gaugeBoxH = GAUGE_BAR_HEIGHT + GAUGE_PAD_Y * 2;

        // Layout hangs from the bottom centre: the speed box ends at y, and the gauge box sits
        // GAP_BETWEEN above it, so at uiScale 1 the stack is 37 + 4 + 19 = 60 units tall.
        int anchorX = Math.round(placement.x());
        int speedBgBot = Math.round(placement.y());
        int speedBgTop = speedBgBot - speedBgH;
        int gaugeBgBot = speedBgTop - GAP_BETWEEN;
        int gaugeBgTop = gaugeBgBot - gaugeBoxH;
        // The track is centred on anchorX with the label two paddings to its left; gaugeY is the
        // bar's top, GAUGE_PAD_Y inside the box, and speedX centres the reserved speed width on
        // the same anchor.
        int barStartX = anchorX - barW / 2;
        int gaugeX = barStartX - labelW - GAUGE_PAD_X * 2;
        int gaugeY = gaugeBgTop + GAUGE_PAD_Y;
        int speedX = anchorX - speedTotalW / 2;

        // The full background is drawn before the uiScale transform, so its edges are scaled about
        // the anchor by hand: half the box width times uiScale on each side, and 60 × uiScale
        // upward from the fixed bottom.
        int halfScaled = Math.round(gaugeBoxW / 2f * uiScale);
        int fullBgLeft = anchorX - halfScaled;
        int fullBgRight = anchorX + halfScaled;
        int fullBgTop = speedBgBot - Math.round((speedBgH + GAP_BETWEEN + gaugeBoxH) * uiScale);

        // Scale all content by renderScale
        ctx.method_51448().method_22903();
        // Everything up to the final method_22909 is multiplied by renderScale, including the box
        // returned at the end, which therefore stays in pre-renderScale units.
        ctx.method_51448().method_22905(renderScale, renderScale, 1f);
        // 全体背景
        ctx.method_25294(fullBgLeft, fullBgTop, fullBgRight, speedBgBot, 0x50000000);
        // エンジン色の細い枠線
        if (p.engineName() != null) {
            // Keeps the low 24 bits of engineColor and forces the top byte to 0x80; the four
            // strips below form a 1-unit frame just outside the background rectangle.
            int c = 0x80000000 | (p.engineColor() & 0xFFFFFF);
            ctx.method_25294(fullBgLeft - 1, fullBgTop - 1, fullBgRight + 1, fullBgTop, c);
            ctx.method_25294(fullBgLeft - 1, speedBgBot, fullBgRight + 1, speedBgBot + 1, c);
            ctx.method_25294(fullBgLeft - 1, fullBgTop, fullBgLeft, speedBgBot, c);
            ctx.method_25294(fullBgRight, fullBgTop, fullBgRight + 1, speedBgBot, c);
        }

        // Up to the matching method_22909 pop below (the second pop after the km/h label),
        // content is laid out in unscaled units and scaled by uiScale about (anchorX, speedBgBot).
        // This keeps the bottom centre fixed as uiScale changes.
        ctx.method_51448().method_22903();
        // The translate, scale, translate-back sequence maps a point p to anchor + (p − anchor) ×
        // uiScale, per axis.
        ctx.method_51448().method_46416(anchorX, speedBgBot, 0);
        ctx.method_51448().method_22905(uiScale, uiScale, 1f);
        ctx.method_51448().method_46416(-anchorX, -speedBgBot, 0);
        // labelColor is OR-ed with 0xFF000000 so its top byte is full whatever the caller passed.
        ctx.method_51439(tr, TextFontUtil.lit(boostLabel), gaugeX, gaugeY, 0xFF000000 | p.booster().labelColor(), true);
        if (p.engineName() != null) {
            class_2561 et = class_2561.method_43470(p.engineName())
                .method_10862(TextFontUtil.withDefaultFont(class_2583.field_24360.method_10982(true)));
            int rw = TextFontUtil.getWidth(tr, et);
            // The engine badge shrinks to fit under the label: if its width rw exceeds labelW, es
            // = labelW / rw (e.g. 18 / 24 = 0.75), so its drawn width equals labelW; ex centres
            // that scaled width under the label's centre and ey puts it 5 below the bar's bottom.
            float es = (rw > labelW) ? (float) labelW / rw : 1f;
            int ex = gaugeX + labelW / 2 - Math.round(rw * es) / 2;
            int ey = gaugeY + GAUGE_BAR_HEIGHT + 5;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(ex, ey, 0);
            ctx.method_51448().method_22905(es, es, 1f);
            ctx.method_51439(tr, et, 0, 0, p.engineColor(), true);
            ctx.method_51448().method_22909();
        }
        int barBottomY = gaugeY + GAUGE_BAR_HEIGHT;
        // A rectangle one unit larger on every side is filled first and the track over it, leaving
        // only a 1-unit border of the first colour visible.
        ctx.method_25294(barStartX - 1, gaugeY - 1, barStartX + barW + 1, barBottomY + 1, 0xFF303030);
        ctx.method_25294(barStartX, gaugeY, barStartX + barW, barBottomY, 0xFF404040);
        // Fill length is the booster gauge times the track width, e.g. 0.7 × 108 = 75.6, rounded
        // to 76; the clamp keeps gauge values below 0 or above 1 inside the track, and zero skips
        // the gradient call. The colour's top byte is masked off before it is passed on.
        int filledPx = Math.round(barW * p.booster().gauge());
        filledPx = Math.max(0, Math.min(filledPx, barW));
        if (filledPx > 0) {
            ColorGradientUtil.fillGradientBar(ctx, barStartX, gaugeY, barStartX + filledPx, barBottomY, p.gaugeColor() & 0x00FFFFFF);
        }
        // DRAFTタグ — ブーストゲージの右側
        int draftRawState = p.common(TachoSlots.COMMON_DRAFT).owned ? p.common(TachoSlots.COMMON_DRAFT).state[0] : 0;
        // The tag sits GAUGE_PAD_X right of the track; its colour comes from the blink state using
        // the DRAFT slot's first state value, or 0 when that slot is not owned.
        ctx.method_51439(tr, TextFontUtil.lit("DRAFT"),
            barStartX + barW + GAUGE_PAD_X, gaugeY, draftBlink.colorFor(draftRawState), true);
        // Each call of formatSpeedText feeds the smoother one sample, and this is its only call in
        // drawHud.
        String speedText = formatSpeedText(p, tachoSmoother);
        // numY is the number's top, counted up from the bottom by 16 + 1 + 8 + 4 = 29, which
        // leaves the 8 units of SPEED_PAD above it inside the 37-high speed box.
        int numY = speedBgBot - (numberHeight + 1 + unitHeight + GAP_BETWEEN);
        // The real text width is centred inside the width reserved for "100.0"; text wider than
        // the reserve gets a negative offset and grows equally to both sides.
        int actualNumW = Math.round(TextFontUtil.getWidth(tr, speedText) * NUMBER_SCALE);
        int numCenterX = speedX + (speedTotalW - actualNumW) / 2;
        // Tachometer widget — centered above the speed text
        int tachoCenterX = barStartX + barW / 2 + TACHO_OFFSET_X;
        // The pivot is the track's middle plus TACHO_OFFSET_X, and 43 below the bar's middle
        // (gaugeY + 3 for a 7-high bar); at uiScale 1 that is speedBgBot − 54 + 3 + 43 =
        // speedBgBot − 8, inside the speed box.
        int tachoCenterY = (gaugeY + GAUGE_BAR_HEIGHT / 2) + TACHO_OFFSET_Y;
        // shakeComp is the total scale in force where drawTachometer applies its jitter, so
        // dividing by it keeps the jitter at most 0.5 base units whatever the scales. The
        // tachometer shakes while boosterState is 1 or more.
        float shakeComp = renderScale * uiScale * TACHO_SCALE;
        boolean shakeActive = p.boosterState() >= 1;
        // This reads displaySpeed after the formatSpeedText call above has already fed the
        // smoother for this call.
        drawTachometer(ctx, tachoCenterX, tachoCenterY, tachoSmoother.displaySpeed, shakeComp, shakeActive, false, shakeState);

        // The number gets its own frame: moved to its top-left 5 below numY and lifted 200 along
        // z, then scaled by NUMBER_SCALE so it is drawn at 0, 0.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(numCenterX, numY + 5, 200);
        ctx.method_51448().method_22905(NUMBER_SCALE, NUMBER_SCALE, 1f);
        ctx.method_51439(tr, TextFontUtil.lit(speedText), 0, 0, 0xFFFFFF, true);
        ctx.method_51448().method_22909();
        // The km/h label starts one unit below the number block, is centred within the same
        // reserved width, and is drawn at y 5 inside its UNIT_SCALE frame.
        int unitY = numY + numberHeight + 1;
        int actualUnitW = Math.round(TextFontUtil.getWidth(tr, "km/h") * UNIT_SCALE);
        int unitCenterX = speedX + (speedTotalW - actualUnitW) / 2;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(unitCenterX, unitY, 200);
        ctx.method_51448().method_22905(UNIT_SCALE, UNIT_SCALE, 1f);
        ctx.method_51439(tr, TextFontUtil.lit("km/h"), 0, 5, 0xAAFFFFFF, true);
        ctx.method_51448().method_22909();
        // Closes the uiScale frame; from here on drawing is under renderScale only, so positions
        // below are scaled about the anchor by hand.
        ctx.method_51448().method_22909();

        // Hand-scaled copies of laid-out edges, each mapping v to anchor + (v − anchor) × uiScale
        // like the frame just closed; for a bar starting 50 left of the anchor at uiScale 0.8,
        // scaledBarStartX is anchorX − 40.
        int scaledBgTop = speedBgBot - Math.round(speedBgH * uiScale);
        int scaledBarStartX = Math.round((barStartX - anchorX) * uiScale) + anchorX;
        int scaledBarEndX = Math.round((barStartX + barW - anchorX) * uiScale) + anchorX;
        int gaugeBgTopSc = speedBgBot - (int)((speedBgBot - gaugeBgTop) * uiScale);
        // EXCEEDゲージ
        AbilityData xpAbility = p.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE);
        if (xpAbility.owned) {
            // バーをゲージボックスより空間的に小さく（55%幅）
            int xpW = (int)(gaugeBoxW * uiScale * 0.55);
            int xpX = anchorX - xpW / 2;
            // ゲージボックスの約3px上、バー高さ5px
            int xpY = gaugeBgTopSc - 3 - 5;
            ctx.method_25294(xpX - 1, xpY - 1, xpX + xpW + 1, xpY + 5 + 1, 0xFF303030);
            ctx.method_25294(xpX, xpY, xpX + xpW, xpY + 5, 0xC0000000);
            // Fill width truncates gauge × width, e.g. 0.7 × 100 = 70, and nothing is filled at
            // zero.
            int xpFill = (int)(xpW * xpAbility.gauge[0]);
            if (xpFill > 0) ctx.method_25294(xpX, xpY, xpX + xpFill, xpY + 5, 0xFFFFFFFF);
        }

        // Slots get the hand-scaled bar ends and speed-box top with the fixed bottom, so they sit
        // at the bar's ends, centred on the speed area's height.
        drawBoosterSlots(ctx, tr, p, scaledBarStartX, scaledBarEndX, scaledBgTop, speedBgBot, fullBgLeft, fullBgRight, uiScale, teamTracker);
        AbilityData instant = p.common(TachoSlots.COMMON_INSTANT_BOOST);
        if (instant.owned) {
            // The dial's diameter is the width of "RAF" times uiScale and UNIT_SCALE; its centre x
            // lies midway between one icon gap past the bar end and the background's right edge.
            int ibDiam = Math.round(TextFontUtil.getWidth(tr, "RAF") * uiScale * UNIT_SCALE);
            int ibRadius = ibDiam / 2;
            int ibGap = Math.round(ICON_GAP_BASE * uiScale);
            int ibCenterX = (scaledBarEndX + ibGap + fullBgRight) / 2;
            int ibIconSize = Math.round(ICON_SIZE * uiScale);
            // ibIconTopY repeats the slots' iconTopY formula so the dial lines up with them; at
            // uiScale 1 the centre y is that top plus 6 + 4 − 5 = 5, minus the radius.
            int ibIconTopY = (scaledBgTop + speedBgBot) / 2 - ibIconSize / 2;
            int ibCenterY = ibIconTopY + Math.round(GAUGE_PAD_Y * uiScale) + GAP_BETWEEN - 5 - ibRadius;
            drawInstantBoostIndicator(ctx, ibCenterX, ibCenterY, ibRadius, instant.state[0], ibState);
        }

        // TeamBooster progress bar
        AbilityData team = p.common(TachoSlots.COMMON_TEAM_BOOST);
        // update runs before displayProgress and barColor are read, so the bar reflects this
        // call's gauge value.
        if (team.owned) {
            teamAnimState.update(team.gauge[0]);

            // Progress bar at the bottom of the gauge box
            int scaledGaugeBgBot = Math.round((gaugeBgBot - speedBgBot) * uiScale) + speedBgBot;
            // The team bar is 2 high, 5 units above the hand-scaled gauge-box bottom, spanning the
            // scaled track, with a 1-unit border from a larger rectangle filled first.
            int teamBarY = scaledGaugeBgBot - 5;
            int teamBarW = scaledBarEndX - scaledBarStartX;
            ctx.method_25294(scaledBarStartX - 1, teamBarY - 1, scaledBarStartX + teamBarW + 1, teamBarY + 3, 0xFF303030);
            ctx.method_25294(scaledBarStartX, teamBarY, scaledBarStartX + teamBarW, teamBarY + 2, 0xC0606060);
            // Fill width truncates the animated progress, e.g. 0.5 of 100 gives 50.
            int fw = (int)(teamBarW * teamAnimState.displayProgress());
            if (fw > 0) ctx.method_25294(scaledBarStartX, teamBarY, scaledBarStartX + fw, teamBarY + 2, teamAnimState.barColor());
        }
        // Closes the renderScale frame opened at the start, leaving the stack as it was.
        ctx.method_51448().method_22909();

        // Compute combined bounding box
        int combTop = fullBgTop;
        // The top is raised to 1 above the primary-gauge bar when it is drawn, covering its
        // border. Left and right reach one scaled icon gap past the bar ends, which is where the
        // outer slot edges lie, or the background edges if those reach further.
        if (xpAbility.owned) {
            // EXCEEDバーと同じ座標
            int xpYBox = gaugeBgTopSc - 3 - 5;
            combTop = Math.min(xpYBox - 1, fullBgTop);
        }
        int combLeft = Math.min(scaledBarStartX - Math.round(ICON_GAP_BASE * uiScale), fullBgLeft);
        int combRight = Math.max(scaledBarEndX + Math.round(ICON_GAP_BASE * uiScale), fullBgRight);
        // Height runs from the top found above down to the fixed bottom speedBgBot.
        return new int[] { combLeft, combTop, combRight - combLeft, speedBgBot - combTop };
    }

    /**
     * Decimal mode smooths the raw float and prints one decimal; integer mode rounds the speed
     * first, smooths that and rounds again, so 233.6 enters as 234. Negative results print as 0.
     */
    private static String formatSpeedText(TachometerParams p, SpeedSmoother tachoSmoother) {
        if (p.decimalSpeed()) {
            float disp = tachoSmoother.smoothF(p.speed());
            return String.format("%.1f", Math.max(0, disp));
        }
        int disp = Math.round(tachoSmoother.smooth(Math.round(p.speed())));
        return String.valueOf(Math.max(0, disp));
    }

    // ---- Gear mode HUD ----
    public static int[] drawGearHud(class_332 ctx, class_327 tr, TachometerParams p, TachoPlacement placement, float renderScale) {
        // Gear data comes from five state values of the gear-cluster slot: gear, top gear, a flag
        // that enables the ERS line and gauge, the ERS value and a flag that picks the OVT label.
        // When the slot is not owned the numbers become −1 and the flags false.
        float uiScale = placement.scale();
        AbilityData gear = p.unique(TachoSlots.UNIQUE_GEAR_CLUSTER);
        int gearNumber = gear.owned ? gear.state[0] : -1;
        int maxGear    = gear.owned ? gear.state[1] : -1;
        boolean f1Gear = gear.owned && gear.state[2] == 1;
        int ersValue   = gear.owned ? gear.state[3] : -1;
        boolean ersIsOvt = gear.owned && gear.state[4] == 1;
        // Uses the same stacked heights as drawHud, 37 + 4 + 19 = 60, and a width measured with
        // the label "N2O" instead of the booster's label, so the panel size does not vary with
        // that label.
        int numberHeight = Math.round(BASE_HEIGHT * NUMBER_SCALE);
        int unitHeight = Math.round(BASE_HEIGHT * UNIT_SCALE);
        int speedBgH = numberHeight + 1 + unitHeight + GAP_BETWEEN + SPEED_PAD;
        int gaugeBoxH = GAUGE_BAR_HEIGHT + GAUGE_PAD_Y * 2;
        int PANEL_H = speedBgH + GAP_BETWEEN + gaugeBoxH;
        String allBars = "|".repeat(GAUGE_TRACK_BARS);
        int barW = TextFontUtil.getWidth(tr, allBars);
        int draftW = TextFontUtil.getWidth(tr, "DRAFT");
        int refLblW = TextFontUtil.getWidth(tr, "N2O");
        int gaugeTotalW = refLblW + GAUGE_PAD_X + TextFontUtil.getWidth(tr, "|") + barW
            + TextFontUtil.getWidth(tr, "|") + GAUGE_PAD_Y + draftW;
        int PANEL_W = gaugeTotalW + GAUGE_PAD_X * 2;
        final float ARC_SCALE     = 1.6f;
        final int   ARC_CY_OFF    = 60;
        final float GEAR_NUM_SCALE = 2.0f;
        final int   CLUSTER_CY    = 25;
        final int   SHIFT_MINUS_C = 0xFF55C8FF;
        final int   SHIFT_LETTER_C = 0xFFFFA030;
        final int   GEAR_NORMAL_C = 0xFFFFFFFF;
        final int   GEAR_MAX_C    = 0xFFFF3030;
        final int   ERS_COLOR     = 0xFF40FF80;
        final int   OVT_COLOR     = 0xFF4080FF;

        int anchorX = Math.round(placement.x());
        int panelBot = Math.round(placement.y());
        // The outer panel is drawn before the uiScale transform, so its edges are scaled about the
        // bottom centre by hand, as in drawHud.
        int halfScaled = Math.round(PANEL_W / 2f * uiScale);
        int panelLeft = anchorX - halfScaled;
        int panelRight = anchorX + halfScaled;
        int panelTop = panelBot - Math.round(PANEL_H * uiScale);

        // ---- 統合外枠（全コンテンツを包む）----
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(renderScale, renderScale, 1f);
        ctx.method_25294(panelLeft, panelTop, panelRight, panelBot, 0x50000000);
        // エンジン色の細い枠線
        if (p.engineName() != null) {
            // Same engine-coloured frame as drawHud: the top byte becomes 0x80 and four 1-unit
            // strips ring the panel.
            int c = 0x80000000 | (p.engineColor() & 0xFFFFFF);
            ctx.method_25294(panelLeft - 1, panelTop - 1, panelRight + 1, panelTop, c);
            ctx.method_25294(panelLeft - 1, panelBot, panelRight + 1, panelBot + 1, c);
            ctx.method_25294(panelLeft - 1, panelTop, panelLeft, panelBot, c);
            ctx.method_25294(panelRight, panelTop, panelRight + 1, panelBot, c);
        }

        // 内部コンテンツをuiScaleで変形
        ctx.method_51448().method_22903();
        // Maps p to anchor + (p − anchor) × uiScale about the panel's bottom centre; all inner
        // content is laid out in unscaled units inside this frame.
        ctx.method_51448().method_46416(anchorX, panelBot, 0);
        ctx.method_51448().method_22905(uiScale, uiScale, 1f);
        ctx.method_51448().method_46416(-anchorX, -panelBot, 0);

        // Unscaled panel edges for the inner frame; at uiScale 1 localTop equals panelTop,
        // otherwise the transform carries it there up to rounding.
        int localTop = panelBot - PANEL_H;
        int localLeft = anchorX - PANEL_W / 2;
        int localRight = anchorX + PANEL_W / 2;
        int arcCx = anchorX;
        // The arc pivot is 60 below the unscaled top. Its top edge is 379.6 × 0.085 × 1.6 ≈ 51.6,
        // rounded to 52, above the pivot, so arcTopY is localTop + 8.
        int arcCy = localTop + ARC_CY_OFF;
        int arcTopY = arcCy - Math.round(TACHO_GEAR_TOP_FROM_CENTER * TACHO_SCALE * ARC_SCALE);

        // EXCEEDゲージ
        AbilityData f1Exceed = p.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE);
        // Needs both the ERS flag and the primary gauge slot. The bar is 55% of the panel width,
        // its gauge clamped to 0..1, and imY = arcTopY − 16 = localTop − 8 places it above the
        // panel's top.
        if (f1Gear && f1Exceed.owned) {
            int imW = (int)(PANEL_W * 0.55);
            int imX = anchorX - imW / 2;
            int imY = arcTopY - 16;
            float xp = Math.max(0f, Math.min(1f, f1Exceed.gauge[0]));
            ctx.method_25294(imX - 1, imY - 1, imX + imW + 1, imY + 5 + 1, 0xFF303030);
            ctx.method_25294(imX, imY, imX + imW, imY + 5, 0xC0000000);
            int imf = (int)(imW * xp);
            if (imf > 0) ctx.method_25294(imX, imY, imX + imf, imY + 5, 0xFFFFFFFF);
        }

        // ---- Tachometer arc — centered in panel ----
        boolean atMaxGear = gearNumber >= 0 && maxGear > 0 && gearNumber >= maxGear;
        // The arc here shows the booster gauge, not speed: gauge × 300 is divided by 300 again
        // inside drawTachometer, so 0.7 sweeps 70% of the arc. It shakes only at the top gear,
        // e.g. gear 6 of 6, and needs gearNumber ≥ 0 and maxGear > 0.
        float rpmValue = p.booster().gauge() * TACHO_MAX_SPEED;
        // ARC_SCALE joins shakeComp because the arc is drawn inside the extra ARC_SCALE frame
        // below. This layout uses the class-level shake, smoother and blink states, not passed
        // ones.
        float shakeComp = renderScale * uiScale * TACHO_SCALE * ARC_SCALE;
        ctx.method_51448().method_22903();
        // Scales by ARC_SCALE about the arc's own pivot so the pivot stays at (arcCx, arcCy).
        ctx.method_51448().method_46416(arcCx, arcCy, 0);
        ctx.method_51448().method_22905(ARC_SCALE, ARC_SCALE, 1f);
        ctx.method_51448().method_46416(-arcCx, -arcCy, 0);
        drawTachometer(ctx, arcCx, arcCy, rpmValue, shakeComp, atMaxGear, true, tachoShakeState);
        ctx.method_51448().method_22909();

        // ---- Grand gear number ----
        String gearStr = gearNumber >= 0 ? Integer.toString(gearNumber) : "-";
        // The gear text is "-" when no gear is known and takes GEAR_MAX_C at the top gear; it is
        // drawn at double size, lifted 200 along z, centred on the anchor 25 below localTop.
        int gearColor = atMaxGear ? GEAR_MAX_C : GEAR_NORMAL_C;
        int gnW = Math.round(TextFontUtil.getWidth(tr, gearStr) * GEAR_NUM_SCALE);
        int gnX = anchorX - gnW / 2;
        int gnY = localTop + CLUSTER_CY;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(gnX, gnY, 200);
        ctx.method_51448().method_22905(GEAR_NUM_SCALE, GEAR_NUM_SCALE, 1f);
        ctx.method_51439(tr, TextFontUtil.lit(gearStr), 0, 0, gearColor, true);
        ctx.method_51448().method_22909();
        // ---- Shift indicator -A D+ ----
        int adY = gnY + Math.round(9 * GEAR_NUM_SCALE) / 2 - 4;
        // adY = gnY + 18 / 2 − 4 = gnY + 5. Each shift mark is two separately coloured pieces, the
        // second placed after the first's width; "-A" ends 6 left of the gear number and "D+"
        // starts 6 right of it.
        int leftAX = anchorX - gnW / 2 - 6 - TextFontUtil.getWidth(tr, "-A");
        ctx.method_51439(tr, TextFontUtil.lit("-"), leftAX, adY, SHIFT_MINUS_C, true);
        ctx.method_51439(tr, TextFontUtil.lit("A"), leftAX + TextFontUtil.getWidth(tr, "-"), adY, SHIFT_LETTER_C, true);
        int rightDX = anchorX + gnW / 2 + 6;
        ctx.method_51439(tr, TextFontUtil.lit("D"), rightDX, adY, SHIFT_LETTER_C, true);
        ctx.method_51439(tr, TextFontUtil.lit("+"), rightDX + TextFontUtil.getWidth(tr, "D"), adY, SHIFT_MINUS_C, true);

        // ---- ERS gauge ----
        if (f1Gear) {
            // The text is "OVT[" or "ERS[", then the value or "--" when negative, then "]". Its x
            // uses the wider of the two 100-value strings, so its left edge stays put as value and
            // label change; it sits 16 left of "-A" and 16 higher.
            String ersStr = (ersIsOvt ? "OVT[" : "ERS[")
                + (ersValue >= 0 ? Integer.toString(ersValue) : "--") + "]";
            int ersSlotW = Math.max(TextFontUtil.getWidth(tr, "ERS[100]"), TextFontUtil.getWidth(tr, "OVT[100]"));
            int ersX = leftAX - 16 - ersSlotW;
            ctx.method_51439(tr, TextFontUtil.lit(ersStr), ersX, adY - 16, ersIsOvt ? OVT_COLOR : ERS_COLOR, true);
        }

        // ---- DRAFT tag (右上) ----
        int draftRawState = p.common(TachoSlots.COMMON_DRAFT).owned ? p.common(TachoSlots.COMMON_DRAFT).state[0] : 0;
        // DRAFT is right-aligned 4 in from the panel's right, 3 below its top, coloured from the
        // DRAFT slot's state, or 0 when not owned.
        ctx.method_51439(tr, TextFontUtil.lit("DRAFT"),
            localRight - TextFontUtil.getWidth(tr, "DRAFT") - 4, localTop + 3,
            draftBlinkState.colorFor(draftRawState), true);

        // ---- エンジンバッジ (左上) ----
        if (p.engineName() != null) {
            // The badge sits 4 and 3 in from the top-left, with no fit-to-width scaling here.
            class_2561 et = class_2561.method_43470(p.engineName())
                .method_10862(TextFontUtil.withDefaultFont(class_2583.field_24360.method_10982(true)));
            ctx.method_51439(tr, et, localLeft + 4, localTop + 3, p.engineColor(), true);
        }

        // ---- Speed readout (bottom) ----
        String spd = formatSpeedText(p, tachoSmoother);
        int spdW = TextFontUtil.getWidth(tr, spd + "km/h");
        int spdY = panelBot - BASE_HEIGHT - 3;
        int spdX = anchorX - spdW / 2;
        ctx.method_51439(tr, TextFontUtil.lit(spd), spdX, spdY, 0xFFFFFFFF, true);
        ctx.method_51439(tr, TextFontUtil.lit("km/h"), spdX + TextFontUtil.getWidth(tr, spd), spdY, 0xAAFFFFFF, true);

        ctx.method_51448().method_22909(); // inner content transform
        ctx.method_51448().method_22909(); // scale(renderScale) + outer box
        // Returns the outer panel bounds in pre-renderScale units.
        return new int[]{ panelLeft, panelTop, panelRight - panelLeft, panelBot - panelTop };
    }

    // ---- Booster slots (both sides of the speed area) ----
    private static void drawBoosterSlots(class_332 ctx, class_327 tr, TachometerParams p,
                                         int bgLeft, int bgRight, int bgTop, int bgBottom,
                                         int fullBgLeft, int fullBgRight, float uiScale,
                                         TeamBoosterConsumeTracker teamTracker) {
        // Negative booster counts count as 0. Icon size and gap follow uiScale; at uiScale 1 they
        // are 26 and 8.
        int boosters = Math.max(0, p.booster().count());
        int iconSize = Math.round(ICON_SIZE * uiScale);
        int iconGap = Math.round(ICON_GAP_BASE * uiScale);
        // スロットはバーの両端から外側へずらす
        int slot1X = bgRight - iconSize + iconGap;
        // Slots straddle the bar ends: slot0 runs from one gap left of the bar start, slot1
        // mirrors it at the bar end; at uiScale 1 that is [start − 8, start + 18] and [end − 18,
        // end + 8].
        int slot0X = bgLeft - iconGap;
        // This formula is shared by the instant-boost indicator's ibIconTopY in drawHud. Changing
        // one changes their alignment.
        int iconTopY = (bgTop + bgBottom) / 2 - iconSize / 2;
        // TeamBooster state
        AbilityData team = p.common(TachoSlots.COMMON_TEAM_BOOST);
        // The team slot's state[1] marks holding and state[0] is its count. The icon type is
        // FUSION when that unique slot is owned, else NITRO, and a negative max count prints as
        // "?".
        boolean holdingTeamBooster = team.owned && team.state[1] == 1;
        int teamBoosters = team.owned ? team.state[0] : 0;
        String boosterType = p.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        String maxStr = p.booster().maxCount() >= 0 ? String.valueOf(p.booster().maxCount()) : "?";
        String slotLine1 = boosters + "/" + maxStr;
        String slotLine2 = "SLOT";
        // スロット背景
        ctx.method_25294(slot0X, iconTopY, slot0X + iconSize, iconTopY + iconSize, 0xA0000000);
        // Both slot backgrounds go down first, so empty and filled slots share them.
        ctx.method_25294(slot1X, iconTopY, slot1X + iconSize, iconTopY + iconSize, 0xA0000000);
        // The tracker turns team count, booster count and holding into an overflow level, given 3
        // as its last argument; levels 1 to 3 choose the markers drawn around the left slot.
        int reserveOverflow = teamTracker.computeReserveOverflow(
            teamBoosters, boosters, holdingTeamBooster, 3);
        // Slot 1 (right) fills with the first booster and slot 0 (left) with the second, and only
        // the left one shows a double icon, from the third. Team icons go right then left while
        // holding, and only left otherwise.
        for (int i = 0; i < 2; i++) {
            int drawX = i == 0 ? slot0X : slot1X;
            boolean filled = i == 1 ? boosters >= 1 : boosters >= 2;
            if (filled) {
                boolean useTeam = holdingTeamBooster
                    ? (i == 1 && teamBoosters >= 1) || (i == 0 && teamBoosters >= 2)
                    : (i == 0 && teamBoosters >= 1);
                boolean useDouble = i == 0 && boosters >= 3;
                // In the left slot the overflow base goes under the icon and the inset ring over
                // it; the right slot instead gets a frame from a rectangle one unit larger on each
                // side, filled before the icon.
                if (i == 0) {
                    drawReserveTeamOverflowBase(ctx, drawX, iconTopY, iconSize, reserveOverflow);
                } else {
                    ctx.method_25294(drawX - 1, iconTopY - 1, drawX + iconSize + 1, iconTopY + iconSize + 1, 0xFFFFFFFF);
                }
                // A team icon that is also double and not held gets its count raised by one. Not
                // holding with 2 team boosters and 3 boosters, the left slot passes 3 and gets the
                // full team double; with 1 team booster it passes 2 and gets the half double.
                int teamBoostersForIcon = useTeam && useDouble && !holdingTeamBooster
                    ? teamBoosters + 1 : teamBoosters;
                drawBoosterIcon(ctx, drawX, iconTopY, uiScale,
                    useTeam ? "TEAM" : boosterType, useDouble, teamBoostersForIcon);
                if (i == 0) {
                    drawReserveTeamOverflowInsetRing(ctx, drawX, iconTopY, iconSize, reserveOverflow);
                }
            } else {
                if (i == 0) {
                    drawReserveTeamOverflowBase(ctx, drawX, iconTopY, iconSize, reserveOverflow);
                }
                // An empty slot gets one more fill over its background; the left one still shows
                // overflow markers in the same under and over order as when filled.
                ctx.method_25294(drawX, iconTopY, drawX + iconSize, iconTopY + iconSize, 0x50000000);
                if (i == 0) {
                    drawReserveTeamOverflowInsetRing(ctx, drawX, iconTopY, iconSize, reserveOverflow);
                }
            }
        }
        // スロットテキスト（UNIT_SCALE、両行とも中央寄せ）
        float ss = UNIT_SCALE * uiScale;
        // Both lines are scaled by ss = 0.9 × uiScale and centred in a block as wide as the wider
        // line; offsets inside the scaled frame divide by ss to get back to text units.
        int slotBlockW = Math.max(
            Math.round(TextFontUtil.getWidth(tr, slotLine1) * ss),
            Math.round(TextFontUtil.getWidth(tr, slotLine2) * ss));
        // Line height is tr.field_2000 scaled by ss, and slotTY aligns the two-line block's bottom
        // with the slot's bottom.
        int lineH = Math.round(tr.field_2000 * ss);
        int slotGap = Math.round(2 * ss);
        int slotBlockH = lineH * 2 + slotGap;
        // 背景左端とスロット0の間に中央寄せ
        int slotCX = (fullBgLeft + slot0X) / 2 + 1;
        // The block is centred midway between the background's left edge and slot0, shifted right
        // by 1.
        int slotTX = slotCX - slotBlockW / 2;
        int slotTY = iconTopY + iconSize - slotBlockH;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(slotTX, slotTY, 0);
        ctx.method_51448().method_22905(ss, ss, 1f);
        // The count line's colour comes from ColorGradientUtil applied to the 24-bit gauge colour;
        // the SLOT line sits one line height plus the unscaled gap below it.
        ctx.method_51439(tr, TextFontUtil.lit(slotLine1),
            Math.round((slotBlockW / ss - TextFontUtil.getWidth(tr, slotLine1)) / 2f), 0, ColorGradientUtil.getGaugeGradientColor(p.gaugeColor() & 0xFFFFFF), true);
        ctx.method_51439(tr, TextFontUtil.lit(slotLine2),
            Math.round((slotBlockW / ss - TextFontUtil.getWidth(tr, slotLine2)) / 2f), tr.field_2000 + Math.round(slotGap / ss), 0xAAAAAA, true);
        ctx.method_51448().method_22909();
        // TeamBooster indicator
        if (team.owned) {
            // The indicator area is centred between slot1's right edge and the background's right
            // edge. The icon x passed is indCX − size / 2 − indGap, and drawTeamBoosterIndicator
            // adds the same gap back, so the icon box's centre lands on indCX up to rounding.
            int indCX = (slot1X + iconSize + fullBgRight) / 2;
            int indGap = Math.round(6 * uiScale);
            drawTeamBoosterIndicator(ctx, tr, indCX - Math.round(ICON_GAP_BASE * uiScale) / 2 - indGap, iconTopY, iconSize, indCX, uiScale, holdingTeamBooster);
        }
    }

    /**
     * Styled without TextFontUtil.withDefaultFont, unlike the other labels here.
     */
    private static final String TEAM_ICON = "\uD83D\uDD04"; // 🔄

    /**
     * Draws the icon centred in a box of size round(8 × uiScale) whose top is gap + 4 below iconY,
     * and a SCROLL hint centred on areaCenterX; both take one colour chosen by holding.
     */
    private static void drawTeamBoosterIndicator(class_332 ctx, class_327 tr, int iconX, int iconY, int iconSize, int areaCenterX, float uiScale, boolean holding) {
        int size = Math.round(ICON_GAP_BASE * uiScale);
        int gap = Math.round(6 * uiScale);
        int ix = iconX + gap;
        int iy = iconY + gap + 4;
        int iconColor = holding ? 0xFF55FFFF : 0xFFFF5555;
        // アイコン — 中心を基準にスケール
        class_2561 icon = class_2561.method_43470(TEAM_ICON)
            .method_10862(class_2583.field_24360.method_10982(true));
        int iconW = TextFontUtil.getWidth(tr, icon);
        int iconH = tr.field_2000;
        // The icon is scaled by uiScale about the box centre and drawn at minus half its width and
        // height, so its centre stays on (cx, cy) at any scale.
        float cx = ix + size / 2f;
        float cy = iy + size / 2f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, cy, 0);
        ctx.method_51448().method_22905(uiScale, uiScale, 1f);
        // テキストをバウンディングボックス中央基準で描画
        ctx.method_51439(tr, icon, Math.round(-iconW / 2f), Math.round(-iconH / 2f), iconColor, false);
        ctx.method_51448().method_22909();
        // ヒントテキスト — 中央寄せ
        float hs = 0.45f * uiScale;
        // hw and hh are the hint's size at scale 0.45 × uiScale, used to centre it on areaCenterX
        // and put its bottom 3 × uiScale above the slot's bottom.
        class_2561 hint = class_2561.method_43470("SCROLL")
            .method_10862(TextFontUtil.withDefaultFont(class_2583.field_24360.method_10982(true)));
        int hw = Math.round(TextFontUtil.getWidth(tr, hint) * hs);
        int hh = Math.round(tr.field_2000 * hs);
        // スロット背景下端から3px上
        int slotBottom = iconY + iconSize;
        int hintTopY = slotBottom - hh - Math.round(3 * uiScale);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(areaCenterX - hw / 2f, hintTopY, 0);
        ctx.method_51448().method_22905(hs, hs, 1f);
        ctx.method_51439(tr, hint, 0, 0, iconColor, true);
        ctx.method_51448().method_22909();
    }

    /**
     * Level 2 or more fills a rectangle one unit larger than the slot, which the icon later covers
     * to leave a solid edge; level 1 draws only a ring; 0 or less draws nothing.
     */
    private static void drawReserveTeamOverflowBase(class_332 ctx, int x, int y, int size, int overflow) {
        if (overflow >= 2) {
            ctx.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, RendererUtils.TEAM_OVERFLOW_COLOR);
        } else if (overflow == 1) {
            RendererUtils.drawRingBorder(ctx, x, y, size, RendererUtils.TEAM_OVERFLOW_COLOR);
        }
    }

    /**
     * Only level 3 or more adds a ring inset by 2 on each side, drawn after the icon so it shows
     * on top.
     */
    private static void drawReserveTeamOverflowInsetRing(class_332 ctx, int x, int y, int size, int overflow) {
        if (overflow >= 3) {
            RendererUtils.drawRingBorder(ctx, x + 2, y + 2, size - 4, RendererUtils.TEAM_OVERFLOW_COLOR);
        }
    }

    /**
     * Fills the slot area, then draws a 32 × 32 texture inset by 3 × uiScale on every side. For
     * doubles, FUSION has its own; TEAM uses the full double from 3, the half double at exactly 2,
     * and the plain double below 2, as NITRO does.
     */
    private static void drawBoosterIcon(class_332 ctx, int x, int y, float uiScale, String boosterType, boolean useDouble, int teamBoosters) {
        int outerSize = Math.round(ICON_SIZE * uiScale);
        ctx.method_25294(x, y, x + outerSize, y + outerSize, 0x80404040);
        int padding = Math.round(3 * uiScale);
        int imageSize = outerSize - padding * 2;
        class_2960 tex;
        if (useDouble) {
            if ("FUSION".equals(boosterType)) tex = FUSION_BOOST_ICON_DOUBLE_TEXTURE;
            else if ("TEAM".equals(boosterType) && teamBoosters >= 3) tex = TEAM_BOOST_ICON_DOUBLE_TEXTURE;
            else if ("TEAM".equals(boosterType) && teamBoosters == 2) tex = TEAM_BOOST_ICON_HALF_DOUBLE_TEXTURE;
            else tex = BOOST_ICON_DOUBLE_TEXTURE;
        } else {
            tex = "TEAM".equals(boosterType) ? TEAM_BOOST_ICON_TEXTURE
                : "FUSION".equals(boosterType) ? FUSION_BOOST_ICON_TEXTURE
                : BOOST_ICON_TEXTURE;
        }
        // The shader colour is reset to 1, 1, 1, 1 both before and after the draw, each time after
        // a method_51452 call, so a colour set elsewhere does not tint the icon and later drawing
        // starts from 1.
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_25302(class_1921::method_62277, tex, x + padding, y + padding, 0f, 0f, imageSize, imageSize, 32, 32, 32, 32);
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // ---- Animation states (delegated to state classes) ----
    private static final InstantBoostAnimState instantBoostAnimState = new InstantBoostAnimState();
    /**
     * Class-level state for the short drawHud overload, which uses all six objects, and
     * drawGearHud, which uses the smoother, shake and blink states. The random source and
     * amplitude serve only drawTachometer's jitter.
     */
    private static final SpeedSmoother tachoSmoother = new SpeedSmoother();
    private static final Random TACHO_SHAKE_RNG = new Random();
    private static final float TACHO_SHAKE_AMPLITUDE = 0.5f;
    private static final TachoShakeState tachoShakeState = new TachoShakeState();
    private static final TeamBoosterConsumeTracker teamConsumeTracker = new TeamBoosterConsumeTracker();
    private static final DraftBlinkState draftBlinkState = new DraftBlinkState();
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    /**
     * Resets each of the six shared state objects; objects passed to the long drawHud overload are
     * left as they are.
     */
    public static void resetState() {
        tachoSmoother.reset();
        tachoShakeState.reset();
        teamConsumeTracker.reset();
        instantBoostAnimState.reset();
        draftBlinkState.reset();
        teamGaugeAnimState.reset();
    }

    /**
     * Texture ids in the mcdrifthud namespace; drawBoosterIcon picks among the boost variants and
     * drawInstantBoostIndicator uses the instant-boost pair.
     */
    private static final class_2960 BOOST_ICON_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/boost_icon.png");
    private static final class_2960 BOOST_ICON_DOUBLE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/boost_icon_double.png");
    private static final class_2960 FUSION_BOOST_ICON_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/fusion_boost_icon.png");
    private static final class_2960 FUSION_BOOST_ICON_DOUBLE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/fusion_boost_icon_double.png");
    private static final class_2960 TEAM_BOOST_ICON_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/team_boost_icon.png");
    private static final class_2960 TEAM_BOOST_ICON_DOUBLE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/team_boost_icon_double.png");
    private static final class_2960 TEAM_BOOST_ICON_HALF_DOUBLE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/team_boost_icon_half_double.png");
    private static final class_2960 INSTANT_BOOST_ACTIVE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/instant_boost_active_by_texartist.png");
    private static final class_2960 INSTANT_BOOST_DEACTIVE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/shared/instant_boost_deactive_by_texartist.png");
    /**
     * Each tachometer mode has a base image and a gauge image; drawTachometer picks the pair by
     * gearMode.
     */
    private static final class_2960 TACHOMETER_BASE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/mcrider/mcrider_tachometer.png");
    private static final class_2960 TACHOMETER_GAUGE_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/mcrider/mcrider_tachometer_speed_gauge.png");
    private static final class_2960 TACHOMETER_BASE_GEAR_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/mcrider/mcrider_tachometer_gear.png");
    private static final class_2960 TACHOMETER_GAUGE_GEAR_TEXTURE = class_2960.method_60655("mcdrifthud", "textures/gui/mcrider/mcrider_tachometer_speed_gauge_gear.png");
    /**
     * Texture size and arc pivot in texture pixels. The pivot's y, 390.9, lies below the 351-high
     * image, so the image holds only the ring above its pivot; the two radii bound the filled
     * band.
     */
    private static final int TACHO_TEX_W = 781;
    private static final int TACHO_TEX_H = 351;
    private static final float TACHO_CENTER_X = 389.6f;
    private static final float TACHO_CENTER_Y = 390.9f;
    private static final float TACHO_INNER_R = 320f;
    private static final float TACHO_OUTER_R = 389f;
    /**
     * Speed that fills the whole arc; drawTachometer clamps speed / 300 to 0..1.
     */
    private static final float TACHO_MAX_SPEED = 300f;
    // Gear mode texture geometry
    private static final int TACHO_GEAR_TEX_W = 775;
    /**
     * Gear-mode counterparts of the values above; start and sweep again give a sweep symmetric
     * about 0°: −82.88 + 165.76 = 82.88.
     */
    private static final int TACHO_GEAR_TEX_H = 345;
    private static final float TACHO_GEAR_CENTER_X = 387.0f;
    private static final float TACHO_GEAR_CENTER_Y = 380.6f;
    private static final float TACHO_GEAR_INNER_R = 314f;
    private static final float TACHO_GEAR_OUTER_R = 387f;
    private static final double TACHO_GEAR_START_DEG = -82.88;
    private static final double TACHO_GEAR_SWEEP_DEG = 165.76;
    // Distance from the gear arc center to its top edge (texture pixels)
    private static final float TACHO_GEAR_TOP_FROM_CENTER = 379.6f;
    /**
     * The normal arc starts at −81.82° and sweeps 163.64°, ending at +81.82°, so half the sweep
     * reaches 0°.
     */
    private static final double TACHO_START_DEG = -81.818181818;
    private static final double TACHO_SWEEP_DEG = 163.636363636;
    /**
     * Maps texture pixels to HUD units: the 781-wide base becomes about 66 wide (781 × 0.085 =
     * 66.4).
     */
    private static final float TACHO_SCALE = 0.085f;
    private static final int TACHO_OFFSET_X = 0;
    private static final int TACHO_OFFSET_Y = 43;
    /**
     * Length of the instant-boost cooldown sweep in milliseconds.
     */
    private static final long INSTANT_BOOST_COOLDOWN_MS = 1000;

    /**
     * Draws the base texture with its pivot on (centerX, centerY) at TACHO_SCALE, then fills the
     * band over the fraction speed / TACHO_MAX_SPEED of the sweep. Speed 150 gives ratio 0.5: in
     * normal mode the fill runs from −81.82° through 81.82°, ending at 0°.
     */
    private static void drawTachometer(class_332 ctx, int centerX, int centerY, float speed, float shakeComp, boolean shakeActive, boolean gearMode, TachoShakeState shake) {
        float ratio = Math.min(1f, Math.max(0f, speed / TACHO_MAX_SPEED));

        class_2960 baseTex = gearMode ? TACHOMETER_BASE_GEAR_TEXTURE : TACHOMETER_BASE_TEXTURE;
        class_2960 gaugeTex = gearMode ? TACHOMETER_GAUGE_GEAR_TEXTURE : TACHOMETER_GAUGE_TEXTURE;
        int texW = gearMode ? TACHO_GEAR_TEX_W : TACHO_TEX_W;
        int texH = gearMode ? TACHO_GEAR_TEX_H : TACHO_TEX_H;
        float cTexX = gearMode ? TACHO_GEAR_CENTER_X : TACHO_CENTER_X;
        float cTexY = gearMode ? TACHO_GEAR_CENTER_Y : TACHO_CENTER_Y;
        float innerR = gearMode ? TACHO_GEAR_INNER_R : TACHO_INNER_R;
        float outerR = gearMode ? TACHO_GEAR_OUTER_R : TACHO_OUTER_R;
        double startDeg = gearMode ? TACHO_GEAR_START_DEG : TACHO_START_DEG;
        double sweepDeg = gearMode ? TACHO_GEAR_SWEEP_DEG : TACHO_SWEEP_DEG;

        // シェイク有効時はティック毎に揺れとゲージ点滅を更新
        if (shakeActive) {
            long now = System.currentTimeMillis();
            // Active shaking updates once per client tick by wall-clock time: each update picks x
            // and y in −0.5..0.5 and switches the alpha between the high and low levels, so the
            // gauge blinks at tick rate.
            if (now - shake.lastShakeMs >= ClientTickClock.msPerTick) {
                shake.shakeX = (TACHO_SHAKE_RNG.nextFloat() * 2f - 1f) * TACHO_SHAKE_AMPLITUDE;
                shake.shakeY = (TACHO_SHAKE_RNG.nextFloat() * 2f - 1f) * TACHO_SHAKE_AMPLITUDE;
                shake.lastShakeMs = now;
                shake.gaugeAlpha = shake.gaugeAlpha >= TachoShakeState.TACHO_GAUGE_ALPHA_HIGH ? TachoShakeState.TACHO_GAUGE_ALPHA_LOW : TachoShakeState.TACHO_GAUGE_ALPHA_HIGH;
            }
        } else {
            // Inactive clears the jitter and restores the high alpha, so the next active period's
            // first update switches to the low level.
            shake.shakeX = 0f; shake.shakeY = 0f; shake.gaugeAlpha = TachoShakeState.TACHO_GAUGE_ALPHA_HIGH;
        }

        // Dividing by the total scale and applying the jitter after TACHO_SCALE returns it to its
        // original size in the caller's base units; e.g. 0.5 / 0.085 ≈ 5.9 texture pixels. Scales
        // of 0.0001 or less skip the division and get no jitter.
        float localShakeX = shakeComp > 0.0001f ? shake.shakeX / shakeComp : 0f;
        float localShakeY = shakeComp > 0.0001f ? shake.shakeY / shakeComp : 0f;

        // Moves to the pivot, scales, adds jitter, then shifts by minus the texture pivot, so
        // texture pixel (cTexX, cTexY) lands on (centerX, centerY).
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(centerX, centerY, 0f);
        ctx.method_51448().method_22905(TACHO_SCALE, TACHO_SCALE, 1f);
        ctx.method_51448().method_46416(localShakeX, localShakeY, 0f);
        ctx.method_51448().method_46416(-cTexX, -cTexY, 0f);

        ctx.method_25290(class_1921::method_62277, baseTex, 0, 0, 0f, 0f, texW, texH, texW, texH);

        // With nothing to fill only the base is drawn, and the frame is closed before the early
        // return so the stack stays balanced.
        if (ratio <= 0f) { ctx.method_51448().method_22909(); return; }

        // gaugeAlpha, passed through class_3532.method_15363 with bounds 0 and 1, times 0xFF and
        // rounded, becomes the top byte of the tint, whose low 24 bits stay 0xFFFFFF.
        int alpha = Math.round(class_3532.method_15363(shake.gaugeAlpha, 0f, 1f) * 0xFF);
        RadialGauge.fill(ctx, gaugeTex, cTexX, cTexY, innerR, outerR,
            (float) startDeg, (float) (sweepDeg * ratio),
            texW, texH, (alpha << 24) | 0x00FFFFFF);
        ctx.method_51448().method_22909();
    }

    /**
     * Draws the dial as two layers in a d × d square, d = 2 × radius: the inactive texture on
     * every call, then the active texture revealed clockwise while a cooldown runs.
     */
    private static void drawInstantBoostIndicator(class_332 ctx, int centerX, int centerY, int radius, int ibState, InstantBoostAnimState ib) {
        int d = radius * 2;
        int left = centerX - radius, top = centerY - radius;
        long now = System.currentTimeMillis();

        // ステート追跡: 未活性から活性への遷移を検出
        ib.activateTime = InstantBoostAnimState.computeActivateTime(ib.activateTime, ib.lastState, ibState, now, INSTANT_BOOST_COOLDOWN_MS);
        // lastState is stored only after computeActivateTime has compared it with the new state,
        // so that call sees the previous call's state.
        ib.lastState = ibState;

        // Layer 1: deactiveテクスチャ全体を常に表示
        ctx.method_51452();
        // The shader colour is reset to 1, 1, 1, 1 around this draw, as in drawBoosterIcon.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_25302(class_1921::method_62277, INSTANT_BOOST_DEACTIVE_TEXTURE, left, top, 0f, 0f, d, d, 32, 32, 32, 32);
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Layer 2: activeテクスチャを時計回りクリップ（クールダウン中のみ表示）
        if (ib.activateTime > 0) {
            // An activateTime of 0 means no cooldown. progress is elapsed / 1000, e.g. 250 ms
            // gives 0.25; once 1000 ms have passed activateTime returns to 0 and the active layer
            // stops until a new time is set.
            long elapsed = now - ib.activateTime;
            if (elapsed < INSTANT_BOOST_COOLDOWN_MS) {
                float progress = elapsed / (float) INSTANT_BOOST_COOLDOWN_MS;
                RendererUtils.renderClockwiseClip(ctx, INSTANT_BOOST_ACTIVE_TEXTURE,
                        left, top, d, d, progress);
            } else {
                ib.activateTime = 0;
            }
        }
    }
}
