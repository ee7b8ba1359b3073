/*
 * Draws the A2 driving HUD each frame: a booster gauge with its slot cluster, placed by the config
 * offsets, and a tachometer plate in the lower right with background, fading side plate, radial
 * speed gauge, needle and three-digit speed. render scales everything into a design space 540
 * units high, then calls draw (gauge and slots) and the plate helpers inside nested matrix
 * push/pop pairs. All animation state is static and carries across frames: booster slots, speed
 * smoothing, team-gauge animation, drift lock, shake and side fade. resetState clears all of it.
 */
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
 * A2 車種テンプレート。
 * 描画フロー: 背景 → サイドプレート → speed gauge → needle → speed number
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererA2 {
    /**
     * Plate textures are drawn whole at 101x93. Each *_ACTIVE variant replaces its normal texture
     * while boosting.
     */
    private static final class_2960 TEX_BACKGROUND = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer.png");
    private static final class_2960 TEX_BACKGROUND_ACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_active.png");
    private static final class_2960 TEX_NEEDLE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_neddle.png");
    private static final class_2960 TEX_SPEED_GAUGE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_speed_gauge.png");
    private static final class_2960 TEX_SPEED_GAUGE_ACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_speed_gauge_active.png");
    private static final class_2960 TEX_SIDE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_side.png");
    private static final class_2960 TEX_SIDE_ACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_side_active.png");
    /**
     * Digit strip 100x19, read as ten 10-pixel cells: digit d starts at u = d*10.
     */
    private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_number.png");
    /** A2 booster ゲージ用 */
    private static final class_2960 TEX_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_booster_gauge_background.png");
    /**
     * Drawn cropped to the left 130*ratio pixels of the 130x9 gauge.
     */
    private static final class_2960 TEX_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_booster_gauge.png");
    /** ドリフト中にチャージされた領域 */
    private static final class_2960 TEX_GAUGE_CHARGE = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_booster_gauge_charge.png");
    /**
     * Team gauge row, drawn 9 units below the booster gauge only when the team ability is owned.
     */
    private static final class_2960 TEX_TEAM_GAUGE_BG = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_team_booster_gauge_background.png");
    private static final class_2960 TEX_TEAM_GAUGE_FILL = class_2960.method_60655("mcdrifthud", "textures/gui/a2/a2_tachometer_team_booster_gauge.png");

    /**
     * Passed to TachoParamsFactory.fillCommonParams and the slot cluster every frame, so it
     * persists between frames until resetState.
     */
    private static final BoosterSlotState state = new BoosterSlotState();
    /**
     * One smoother feeds the speed gauge, needle and number, each calling smooth with the same
     * speed per frame.
     */
    private static final SpeedSmoother needleSmoother = new SpeedSmoother();
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    // ドリフト持続型 booster ゲージの表示制御:
    //   - ドリフト中: lockedFillRatio は (rawRatio - 1 ピクセル) を超えない
    //   - 非ドリフト時: lockedFillRatio は rawRatio に即時同期
    private static boolean drifting = false;
    /**
     * Fraction of the 130-pixel gauge shown in the normal fill colour; any fill above it is drawn
     * in the charge colour while drifting.
     */
    private static float lockedFillRatio = 0.0f;

    /**
     * Shake offsets lie in [-1, 1) design units and are resampled at most once per 40 ms.
     */
    private static final Random SHAKE_RNG = new Random();
    private static long lastShakeMs = 0;
    private static float shakeX = 0f;
    private static float shakeY = 0f;

    // サイドプレートのフェードイン/アウト用アルファ値 (0.0=不可視, 1.0=完全可視)
    // 速度 100 以上で 0.5 秒かけてフェードイン、未満で 0.5 秒かけてフェードアウト
    private static float sideAlpha = 0f;
    /**
     * 0 means no previous frame, so the first fade step uses an elapsed time of zero.
     */
    private static long lastFrameMs = 0L;

    /**
     * Puts every static back to its first-frame value: no fade, no shake, no drift lock, fresh
     * smoothers.
     */
    public static void resetState() {
        state.reset();
        needleSmoother.reset();
        teamGaugeAnimState.reset();
        drifting = false;
        lockedFillRatio = 0.0f;
        lastShakeMs = 0;
        shakeX = 0f;
        shakeY = 0f;
        sideAlpha = 0f;
        lastFrameMs = 0L;
    }

    public static void render(class_332 ctx, HudData data, EngineDisplayConfig config) {
        class_310 mc = class_310.method_1551();
        // Without a player, or with a zero-sized window, nothing is drawn and no state advances.
        if (mc == null || mc.field_1724 == null) return;

        int speed = data.getSpeedClamped();
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        if (screenW <= 0 || screenH <= 0) return;

        // --- GUI Scale 独立化: 高さ 540 を基準に固定 visual 単位空間へ変換 ---
        float normScale = screenH / 540.0f;
        int designW = Math.round(screenW / normScale);
        int designH = Math.round(screenH / normScale);

        // --- ベース: デザイン空間 (designW × designH) に対して静的 scale を一段適用 ---
        ctx.method_51448().method_22903();
        // From here on, coordinates are design units. This push is popped by the final pop of
        // render.
        ctx.method_51448().method_22905(normScale, normScale, 1f);

        // --- 1. ブースターゲージ (共有パラメータで描画) ---
        float gaugeUserScale = (float) config.scale();
        double gOx = config.offsetX();
        double gOy = config.offsetY();
        // 画面上 15px 相当のマージン
        final int G_MARGIN = (int) Math.ceil(15.0f / normScale);
        int gRangeX = Math.max(1, designW - G_MARGIN * 2);
        // G 基準アンカー = (G_MARGIN, designH - 60)
        int gDefaultAnchorY = designH - 60;
        int gRangeUp = Math.max(1, gDefaultAnchorY - G_MARGIN);
        // Offsets are fractions of the free range. With designW 960, gRangeX is 900, so gOx 0.5
        // gives anchor x 480. With designH 540, the default anchor y is 480 and gRangeUp is 450,
        // so gOy 0.2 gives 390.
        int gAnchorX = G_MARGIN + Math.round((float) (gOx * gRangeX));
        int gAnchorY = gDefaultAnchorY - Math.round((float) (gOy * gRangeUp));
        // トップ左角に変換 (scale 適用後の幅/高さを畳み込む)
        int scaledGaugeW = (int) Math.ceil(130 * gaugeUserScale);
        int scaledGaugeH = (int) Math.ceil(9 * gaugeUserScale);
        int gaugeX = gAnchorX - scaledGaugeW / 2;
        int gaugeY = gAnchorY - scaledGaugeH;

        // ドリフト持続型 booster ゲージの「1px 段差」制御:
        //   - ドリフト中は lockedFillRatio を (rawRatio - 1pixel) までに留める
        //   - ドリフト外では rawRatio に即時同期
        float rawRatio = TachoParamsFactory.computeRawGaugeRatio(data.getLeftGauge(), data.getRightGauge());
        boolean isDrifting = data.isDrifting();
        final float onePixelRatio = 1f / 130f;
        // While drifting the lock can only fall, never rise. Example: raw 0.5 gives a cap of about
        // 0.4923, so a lock of 0.6 drops to the cap and a lock of 0.3 stays.
        if (isDrifting) {
            // 既存 lockedFillRatio が上限を超えている場合は上限まで下げる
            float maxLocked = Math.max(0f, rawRatio - onePixelRatio);
            if (lockedFillRatio > maxLocked) lockedFillRatio = maxLocked;
        } else {
            // 非ドリフト時は即時同期（ロックなし）
            lockedFillRatio = rawRatio;
        }
        // This must be set before draw, because renderBoosterGauge reads drifting and
        // lockedFillRatio during this same frame.
        drifting = isDrifting;

        // params also supplies boosterState, used below to decide the boosting look.
        TachometerParams params = TachoParamsFactory
                .fillCommonParams(TachometerParams.builder(), mc, data, state)
                .build();

        ctx.method_51448().method_22903();
        // The rotation pivots on the gauge's bottom-centre. The push/pop around it limits the
        // rotation to the gauge and slots.
        HudAnchor.rotateAroundAnchor(ctx, gAnchorX, gAnchorY, config.rotation());

        draw(ctx, params,
                new TachoPlacement(gaugeX, gaugeY, gaugeUserScale));

        ctx.method_51448().method_22909();

        // --- 2. サイドプレート (タコメーター本体) ---
        boolean isBoosting = params.boosterState() >= 1;

        float userScale = (float) config.scale();
        // The plate's position comes from the engine defaults, not the config offsets; only the
        // config scale applies to it.
        double sOx = OriginalRendererEngine.A2.defaultOffsetX;
        double sOy = OriginalRendererEngine.A2.defaultOffsetY;

        // At user scale 1, totalScale is 1.5 and the plate occupies ceil(151.5) x ceil(139.5) =
        // 152x140.
        float totalScale = 1.5f * userScale;
        int scaledW = (int) Math.ceil(101 * totalScale);
        int scaledH = (int) Math.ceil(93 * totalScale);
        // マージンは画面ピクセル指定なのでデザイン空間に換算する (0 のときは 0 のまま)
        int S_MARGIN_X_SCREEN = OriginalRendererEngine.A2.previewMarginX;
        int S_MARGIN_Y_SCREEN = OriginalRendererEngine.A2.previewMarginY;
        // Example: a 10-unit window margin at normScale 0.5 becomes 20 design units.
        int S_MARGIN_X = S_MARGIN_X_SCREEN == 0 ? 0 : (int) Math.ceil(S_MARGIN_X_SCREEN / normScale);
        int S_MARGIN_Y = S_MARGIN_Y_SCREEN == 0 ? 0 : (int) Math.ceil(S_MARGIN_Y_SCREEN / normScale);

        int sRangeX = Math.max(1, designW - S_MARGIN_X * 2);
        int sRangeY = Math.max(1, designH - S_MARGIN_Y * 2);
        // S 基準アンカー = (designW - S_MARGIN_X, designH - S_MARGIN_Y)
        int sAnchorX = designW - S_MARGIN_X - Math.round((float) (sOx * sRangeX));
        int sAnchorY = designH - S_MARGIN_Y - Math.round((float) (sOy * sRangeY));

        int bgX = sAnchorX - scaledW;
        int bgY = sAnchorY - scaledH;
        // Clamped so the plate stays inside the margins. If the plate is wider than the space, the
        // Math.max bound wins and the plate sits at the left margin.
        bgX = Math.max(S_MARGIN_X, Math.min(designW - S_MARGIN_X - scaledW, bgX));
        bgY = Math.max(S_MARGIN_Y, Math.min(designH - S_MARGIN_Y - scaledH, bgY));

        if (isBoosting) {
            long now = System.currentTimeMillis();
            // nextFloat is in [0, 1), so each offset is in [-1, 1). It is held between 40 ms
            // samples and zeroed as soon as boosting stops.
            if (now - lastShakeMs >= 40) {
                shakeX = SHAKE_RNG.nextFloat() * 2.0f - 1.0f;
                shakeY = SHAKE_RNG.nextFloat() * 2.0f - 1.0f;
                lastShakeMs = now;
            }
        } else {
            shakeX = 0f;
            shakeY = 0f;
        }

        ctx.method_51448().method_22903();
        // Shake is part of the plate translation, so the background, side plate, gauge, needle and
        // number all move together. After this scale, local units are texture pixels of the 101x93
        // plate.
        ctx.method_51448().method_46416(bgX + shakeX, bgY + shakeY, 0f);
        ctx.method_51448().method_22905(totalScale, totalScale, 1f);

        class_2960 bgTexture = isBoosting ? TEX_BACKGROUND_ACTIVE : TEX_BACKGROUND;
        ctx.method_25290(layerFunc, bgTexture, 0, 0, 0, 0, 101, 93, 101, 93);

        // サイドプレートのフェード (経過時間は最大 0.1 秒に制限)
        long nowMs = System.currentTimeMillis();
        // Elapsed time is capped at 0.1 s, so one fade step changes alpha by at most 0.2. At about
        // 16 ms per frame each step is about 0.033, so a full fade takes roughly 30 frames.
        if (lastFrameMs == 0L) lastFrameMs = nowMs;
        float dtSec = Math.min(0.1f, (nowMs - lastFrameMs) / 1000.0f);
        lastFrameMs = nowMs;
        float fadeStep = dtSec / 0.5f;
        // The fade target is fully visible at speed 100 or more and invisible below it.
        float sideTarget = speed >= 100 ? 1.0f : 0.0f;
        if (sideAlpha < sideTarget) {
            sideAlpha = Math.min(sideTarget, sideAlpha + fadeStep);
        } else if (sideAlpha > sideTarget) {
            sideAlpha = Math.max(sideTarget, sideAlpha - fadeStep);
        }

        // The active side plate is not faded: it is fully on while boosting and off otherwise.
        float sideActiveAlpha = isBoosting ? 1.0f : 0.0f;
        if (sideAlpha > 0f || sideActiveAlpha > 0f) {
            // method_51452 brackets each tinted draw, and the shader colour is reset to opaque
            // white at the end, so later draws are untinted.
            ctx.method_51452();
            if (sideAlpha > 0f) {
                RenderSystem.setShaderColor(1f, 1f, 1f, sideAlpha);
                ctx.method_25290(layerFunc, TEX_SIDE, 0, 0, 0, 0, 101, 93, 101, 93);
                ctx.method_51452();
            }
            if (sideActiveAlpha > 0f) {
                RenderSystem.setShaderColor(1f, 1f, 1f, sideActiveAlpha);
                ctx.method_25290(layerFunc, TEX_SIDE_ACTIVE, 0, 0, 0, 0, 101, 93, 101, 93);
                ctx.method_51452();
            }
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }

        // Draw order puts the needle over the gauge and the number over both.
        renderSpeedGauge(ctx, layerFunc, speed, isBoosting);
        renderNeedle(ctx, layerFunc, speed);
        renderSpeedNumber(ctx, layerFunc, speed);

        // Pops the plate transform, then the design-space scale pushed at the start.
        ctx.method_51448().method_22909();

        ctx.method_51448().method_22909();
    }

    /**
     * ブースターゲージとブースタースロットを指定位置に描画する。
     */
    public static void draw(class_332 ctx, TachometerParams params, TachoPlacement placement) {
        // placement holds the gauge's top-left corner and its scale. The gauge is drawn in local
        // 130x9 units after this translate and scale.
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        int gaugeX = Math.round(placement.x());
        int gaugeY = Math.round(placement.y());
        float gaugeUserScale = placement.scale();
        AbilityData team = params.common(TachoSlots.COMMON_TEAM_BOOST);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(gaugeX, gaugeY, 0f);
        ctx.method_51448().method_22905(gaugeUserScale, gaugeUserScale, 1f);

        renderBoosterGauge(ctx, layerFunc, params.booster().gauge(), team);

        ctx.method_51448().method_22909();

        // --- Slots ---
        int scaledGaugeW = (int) Math.ceil(130 * gaugeUserScale);
        int boxCenterX = gaugeX + scaledGaugeW / 2;
        int slotsScreenW = boxCenterX * 2;
        int slotsBottomY = gaugeY - 4 - 12;

        class_310 mc = class_310.method_1551();
        // FUSION is chosen when the fusion unique ability is owned, otherwise NITRO.
        String boosterType = params.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        UnifiedBoosterRenderer.renderBoosterSlotCluster(ctx, mc, slotsScreenW, slotsBottomY, params.booster().count(), boosterType, gaugeUserScale, state);
    }

    /** スピードゲージ（円形・93x93）。speed=300 で完全に満ちる。
     *  active 時は active 用テクスチャで描画する。 */
    private static void renderSpeedGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed, boolean active) {
        // Example: smoothed speed 150 gives ratio 0.5, which sweeps 112.5 of the 225 degrees
        // starting at 247.5. Speeds above 300 stay full.
        float smoothSpeed = needleSmoother.smooth(speed);
        // 300 で満タン
        float ratio = Math.min(1.0f, smoothSpeed / 300.0f);
        class_2960 gaugeTex = active ? TEX_SPEED_GAUGE_ACTIVE : TEX_SPEED_GAUGE;

        ctx.method_51448().method_22903();
        // Shifting the 93-wide gauge 4 units right moves its centre from 46.5 to 50.5, matching
        // the needle's pivot x.
        ctx.method_51448().method_46416(4f, 0f, 0f);
        // 247.5 度から ratio * 225 度の範囲を描画
        RadialGauge.fill(ctx, gaugeTex, 46.5f, 46.5f, 0, Float.MAX_VALUE, 247.5f, ratio * 225.0f, 93, 93, -1);
        ctx.method_51448().method_22909();
    }

    /** スピード数値（3桁ゼロ埋め）を renderSpeedGauge の上に重ねる */
    private static void renderSpeedNumber(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        // Example: smoothed 87.6 rounds to 88 and prints "088". Values above 999 are shown as 999.
        int displaySpeed = Math.round(needleSmoother.smooth(speed));
        String speedStr = String.format("%03d", Math.min(displaySpeed, 999));

        // 3桁・各11px間隔 = 32px幅
        int totalW = 32;
        // (101 - 32) / 2 = 34 by integer division, so the digits start at x 34, 45 and 56, each 10
        // wide with a 1-unit gap.
        int numX = (101 - totalW) / 2;
        int numY = 37;

        for (int i = 0; i < 3; i++) {
            int digit = speedStr.charAt(i) - '0';
            float srcX = digit * 10.0f;
            int drawX = numX + i * 11;
            ctx.method_25290(layerFunc, TEX_NUMBERS, drawX, numY, srcX, 0.0f, 10, 19, 100, 19);
        }

    }

    /** 針（3x43 画像）。下端を回転中心にしてゲージ中心 (50.5, 46.5) で回転させる。 */
    private static void renderNeedle(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        // Uses the same 247.5 + ratio*225 mapping as the gauge: speed 0 points at 247.5 degrees
        // and 300 or more at 472.5.
        float effSpeed = needleSmoother.smooth(speed);
        float ratio = Math.min(1.0f, effSpeed / 300.0f);
        // ゲージと同じ 247.5 度起点・225 度スイープ
        float degRot = 247.5f + ratio * 225.0f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(50.5f, 46.5f, 0f);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(degRot));
        // 針の下端中央を原点に合わせる
        ctx.method_51448().method_46416(-1.5f, -43.5f, 0f);
        ctx.method_25290(layerFunc, TEX_NEEDLE, 0, 0, 0, 0, 3, 43, 3, 43);
        ctx.method_51448().method_22909();
    }

    /** Booster ゲージ（130 x 9）とチームゲージ（所持時のみ、その下段）。 */
    private static void renderBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, float ratio, AbilityData team) {
        ctx.method_25290(layerFunc, TEX_GAUGE_BG, 0, 0, 0, 0, 130, 9, 130, 9);

        // The split fill applies only while drifting and while the lock is below the gauge ratio.
        // Example: lock 0.4 and ratio 0.5 give a base of 52, a total of ceil(65) = 65 and a charge
        // of 13, drawn from u = 52 so the charge texture lines up with the base.
        if (drifting && lockedFillRatio < ratio) {
            // ロック済み部分は通常色、それを超える部分はチャージ色で描画
            int baseW = (int) (130 * lockedFillRatio);
            int totalW = (int) Math.ceil(130 * ratio);
            int chargeW = Math.max(0, totalW - baseW);
            if (baseW > 0) {
                ctx.method_25290(layerFunc, TEX_GAUGE_FILL, 0, 0, 0, 0, baseW, 9, 130, 9);
            }
            if (chargeW > 0) {
                ctx.method_25290(layerFunc, TEX_GAUGE_CHARGE, baseW, 0, baseW, 0, chargeW, 9, 130, 9);
            }
        } else {
            int fillW;
            // Truncates to whole pixels, so ratios below 1/130 (for example 0.004) draw no fill.
            if (ratio > 0f && (fillW = (int) (130 * ratio)) > 0) {
                ctx.method_25290(layerFunc, TEX_GAUGE_FILL, 0, 0, 0, 0, fillW, 9, 130, 9);
            }
        }

        if (team.owned) {
            int teamGaugeY = 9;
            ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_BG, 0, teamGaugeY, 0, 0, 130, 9, 130, 9);
            // The animation state is updated only inside this branch, so it advances only while
            // the team ability is owned. It is fed the first gauge value.
            teamGaugeAnimState.update(team.gauge[0]);
            float teamRatio = teamGaugeAnimState.displayProgress();
            int teamFillW;
            if (teamRatio > 0f && (teamFillW = (int) (130 * teamRatio)) > 0) {
                ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_FILL, 0, teamGaugeY, 0, 0, teamFillW, 9, 130, 9);
            }
        }
    }

}
