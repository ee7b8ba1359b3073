/*
 * Draws a speed panel on the HUD. render maps the screen into a design space 540 units high and
 * places the panel from the bottom-right corner using per-engine offsets. It then collects
 * parameters and passes them to draw. draw puts the booster gauge and slot cluster above the panel
 * in unscaled design coordinates, then pushes a translate and scale so the background, XP gauge,
 * digits, status icons and activation effect all use 120×50 local pixels. Static fields keep state
 * between frames that every call shares and only resetState clears, and renderExceedGauge must run
 * before renderExceedEffect within a frame.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.OriginalConfig;
import com.braderia.mcdrifthud.client.config.OriginalRendererEngine;
import com.braderia.mcdrifthud.client.data.HudData;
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

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * V1エンジンのテコメーター描画。
 * <p>
 * 単一の動的背景（120×50px）を全速度域で使用。
 * - 160km/h以下: 非アクティブ背景
 * - 161km/h以上: アクティブ背景
 * ブースター枠は動的背景とは独立して描画する。
 * <p>
 * レイヤー（Z順、最下→最上）:
 * Layer 0: 非アクティブ背景
 * Layer 1: アクティブ背景（Layer 0の上、alpha遷移でクロスフェード）
 * Layer 2: 散開ゲージ
 * Layer 3: 速度数字
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererV1 {

    // --- テクスチャ ---
    /** アクティブ背景 120×50px */
    private static final class_2960 TEX_BACKGROUND =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_background.png");
    /** 非アクティブ背景 120×50px */
    private static final class_2960 TEX_BACKGROUND_DEACTIVE =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_deactive_background.png");
    /** 速度数字（12×17px × 10枚横並び = 120×17） */
    private static final class_2960 TEX_NUMBERS =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_number.png");
    /** 散開ゲージ背景（発動前、62×5px） */
    private static final class_2960 TEX_EXCEED =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed.png");
    /** 散開ゲージ背景（発動後、62×5px） */
    private static final class_2960 TEX_EXCEED_ACTIVATE =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_activate.png");
    /** 散開ゲージ充填（62×5px） */
    private static final class_2960 TEX_EXCEED_FILL =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_fill.png");
    /** 散開アイコン（発動前、14×7px） */
    private static final class_2960 TEX_EXCEED_ICON =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_icon.png");
    /** 散開アイコン（発動可能・発動後、14×7px） */
    private static final class_2960 TEX_EXCEED_ACTIVATE_ICON =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_activate_icon.png");
    /** Spaceアイコン（11×5px、ゲージ右側） */
    private static final class_2960 TEX_SPACE_ICON =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_space_icon.png");
    /** ブースターゲージ充填（92×6px） */
    private static final class_2960 TEX_BOOSTER_GAUGE =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_booster_gauge.png");
    /** ブースターゲージ背景（94×14px） */
    private static final class_2960 TEX_BOOSTER_GAUGE_BG =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_booster_gauge_background.png");
    /** チームブースターゲージ充填（sub、92×3px） */
    private static final class_2960 TEX_TEAM_BOOSTER_GAUGE =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_team_booster_gauge.png");
    /** チームブースターゲージ背景（sub、94×5px） */
    private static final class_2960 TEX_TEAM_BOOSTER_GAUGE_BG =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_team_booster_gauge_background.png");
    /** ドラフトアクティブアイコン（12×8px） */
    private static final class_2960 TEX_DRAFT_ACTIVATE_ICON =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_draft_activate_icon.png");
    /** ブーストアクティブアイコン（11×8px） */
    private static final class_2960 TEX_BOOST_ACTIVATE_ICON =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_boost_activate_icon.png");
    /** 散開ゲージ発動点灯背景（120×50px、フラッシュ用） */
    private static final class_2960 TEX_EXCEED_BG_FLASH =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_background.png");
    /** 散開発動演出 左側（25×50px） */
    private static final class_2960 TEX_EXCEED_EFFECT_L =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_effect_l.png");
    /** 散開発動演出 右側（25×50px） */
    private static final class_2960 TEX_EXCEED_EFFECT_R =
            class_2960.method_60655("mcdrifthud", "textures/gui/v1/v1_tachometer_exceed_effect_r.png");

    // --- XP進行状態トラッキング（エフェクト発動検出用） ---
    /** 前フレームのXP進行度（減少検出で散開発動を判定） */
    private static float lastXpProgress = 0.0f;
    /** 散開が現在点灯中か（発動後はtrueを維持） */
    private static boolean exceedActivated = false;
    /** 散開発動エフェクトが再生中か */
    private static boolean exceedEffectPlaying = false;
    /** 散開発動フラッシュ開始時刻（System.currentTimeMillis） */
    private static long exceedFlashStartTime = 0;
    /** 移動エフェクトの開始時刻（フラッシュ完了後） */
    private static long exceedEffectStartTime = 0;

    // --- 背景クロスフェード状態 ---
    /** 背景遷移開始時刻（System.currentTimeMillis） */
    private static long bgTransitionStartTime = 0;
    /** 前フレームが160超だったか（遷移検出用） */
    private static boolean bgWasActive = false;
    /** 背景クロスフェード時間 ms */
    private static final long BG_TRANSITION_MS = 300;

    // --- チームブースターゲージスムージング ---
    private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

    /** 状態をリセットする */
    public static void resetState() {
        // Clears all state kept between frames. The next frame shows the inactive background at
        // once, while a speed above 160 fades in over 300 ms, and no activation can fire until a
        // frame has recorded XP progress of at least 0.3 again.
        state.reset();
        speedSmoother.reset();
        lastXpProgress = 0.0f;
        exceedActivated = false;
        exceedEffectPlaying = false;
        exceedFlashStartTime = 0;
        exceedEffectStartTime = 0;
        bgTransitionStartTime = 0;
        bgWasActive = false;
        teamGaugeAnimState.reset();
    }

    /** ブースター枠用状態 */
    private static final BoosterSlotState state = new BoosterSlotState();

    /** 速度数字のなめらか表示用スムーサー */
    private static final SpeedSmoother speedSmoother = new SpeedSmoother();

    /**
     * HUD の render(...) から呼ばれるエントリ。
     * 自前でクライアントコンテキストとプレイヤーを取得する。
     */
    public static void render(class_332 ctx, int screenWidth, int screenHeight,
                              HudData data, EngineDisplayConfig config) {
        // Draws nothing until both the client and its player exist, because the XP gauge value is
        // read from the player.
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        // A zero height would make normScale zero and break the divisions below.
        if (screenWidth <= 0 || screenHeight <= 0) return;

        // 固定高さ540のデザイン座標系で構築し、GUIスケール変更に追従させる
        final float normScale = screenHeight / 540f;
        // Design height always rounds to 540, and width follows the aspect ratio: a 1920×1080
        // screen gives normScale 2 and a 960×540 design space.
        final int designW = Math.round(screenWidth / normScale);
        final int designH = Math.round(screenHeight / normScale);

        // 個別設定（OriginalConfig）のengine別座標・倍率
        final var engineId = OriginalRendererEngine.V1;
        // Offsets are fractions of the safe area measured from the right and bottom edges, so 0
        // puts the anchor on the margin itself.
        final float userScale = (float) config.scale();
        final double offsetX = OriginalConfig.getEngineOffsetX(engineId, config.offsetX());
        final double offsetY = OriginalConfig.getEngineOffsetY(engineId, config.offsetY());
        // 計器本体の基本倍率
        final float V1_SCALE_FACTOR = 1.5f;
        // With userScale 1 the panel is 180×75 design units.
        final int scaledBgW = (int) (120.0f * (V1_SCALE_FACTOR * userScale));
        final int scaledBgH = (int) (50.0f * (V1_SCALE_FACTOR * userScale));
        // エンジン別の画面端マージン（デザイン座標に換算）
        final int MARGIN_X_SCREEN = engineId.previewMarginX;
        final int MARGIN_Y_SCREEN = engineId.previewMarginY;
        // Margins are given in screen pixels and rounded up when converted to design units, so
        // they never come out smaller than configured.
        final int MARGIN_X = MARGIN_X_SCREEN == 0 ? 0 : (int) Math.ceil(MARGIN_X_SCREEN / normScale);
        final int MARGIN_Y = (int) Math.ceil(MARGIN_Y_SCREEN / normScale);
        // 安全領域(Safe Area)の幅と高さ
        final int rangeX = Math.max(1, designW - MARGIN_X * 2);
        final int rangeY = Math.max(1, designH - MARGIN_Y * 2);

        // 右下を基準に offset の割合だけ移動したアンカー
        final int anchorX = designW - MARGIN_X - (int) (offsetX * rangeX);
        final int anchorY = designH - MARGIN_Y - (int) (offsetY * rangeY);

        // 動的背景(120×50)の左上座標をアンカーから算出する
        final int tachoX = anchorX - scaledBgW / 2;
        final int tachoY = anchorY - scaledBgH;

        // XP散開ゲージ値（レベル・経験値バーから自前取得）
        float xpProgress = RendererUtils.xpGaugeProgress(mc.field_1724);
        AbilityData exceed = AbilityData.ofStateAndGauge(0, xpProgress);

        // 共通要素はファクトリで埋め、専用アビリティのみ unique に
        TachometerParams p = TachoParamsFactory.fillCommonParams(TachometerParams.builder(), mc, data, state)
                .unique(TachoSlots.UNIQUE_PRIMARY_GAUGE, exceed)
                .build();

        // デザイン空間から現在のGUIスケールへ等倍スケーリングを適用する
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(normScale, normScale, 1.0F);

        draw(ctx, p, new TachoPlacement(tachoX, tachoY, userScale));

        ctx.method_51448().method_22909();
    }

    /**
     * V1エンジンエントリ。
     */
    public static void draw(class_332 ctx, TachometerParams p, TachoPlacement placement) {
        // === ヘルパーラムダ定義 ===
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;

        // === 1. 定数・安定フィールド取得 ===
        final int speed = Math.round(p.speed());

        // === ベースレイアウト（x,y は計器BGの左端・最上部） ===
        final float V1_SCALE_FACTOR = 1.5f;
        // Uses the same 1.5 base factor as render, so the size here matches the size render used
        // to place the panel.
        final float scale = V1_SCALE_FACTOR * placement.scale();
        final int tachoX = Math.round(placement.x());
        final int tachoY = Math.round(placement.y());

        // 計器本体の水平中心線を基準Xとする
        final int scaledBgW = (int) (120 * scale);
        // Twice this centre is passed as a width: renderBoosterGauge computes (2·centre −
        // width)/2, which centres the gauge on the panel. For example, centre 480 and scale 1.5
        // give x = (960 − 141)/2 = 409.
        final int boxCenterX = tachoX + scaledBgW / 2;

        // ===== ブースターゲージ＆ブースター枠（計器のスケール座標系の外で描画） =====
        // ブースターゲージ（背景高さ19pxをスケールした分だけ計器の上に配置）
        final int boosterGaugeY = tachoY - (int) (19 * scale) - 2;
        renderBoosterGauge(ctx, layerFunc, boxCenterX * 2, boosterGaugeY, scale, p.booster().gauge(), p.common(TachoSlots.COMMON_TEAM_BOOST));

        // ブースター枠クラスター
        final int boosterSlotY = boosterGaugeY - 4;

        class_310 mc = class_310.method_1551();
        final float boosterIconScale = placement.scale();
        // The fusion ability being owned picks the "FUSION" slot style; any other case falls back
        // to "NITRO".
        final String boosterType = p.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";

        UnifiedBoosterRenderer.renderBoosterSlotCluster(
                ctx, mc,
                boxCenterX * 2, boosterSlotY,
                p.booster().count(), boosterType, boosterIconScale, state
        );

        // ===== ここから先の各種UI要素（背景、散開、数字）は計器本体のスケーリングを適用した座標系で出力する =====
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(tachoX, tachoY, 0.0F);
        ctx.method_51448().method_22905(scale, scale, 1.0F);

        // === 背景（ローカル原点 = 左端・最上部、120×50） ===
        renderBackground(ctx, layerFunc, speed);

        // ===== 散開ゲージ（ローカル座標、上部に配置） =====
        final int exceedY = 4; // ローカル座標（背景内上部）
        final int exceedGaugeX = 29;
        // unique[0] = 散開（gauge=XP進行度）
        float xpProgress = p.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE).gauge[0];
        renderExceedGauge(ctx, layerFunc, exceedGaugeX, exceedY, xpProgress);

        // ===== 速度数字（ローカル座標、中央配置） =====
        // スムージングを適用して表示
        int displaySpeed = Math.round(speedSmoother.smooth(speed));
        String speedStr = String.valueOf(displaySpeed);
        int numDigits = speedStr.length();
        // 数字間隔3px、背景幅120で中央揃え
        int totalNumWidth = numDigits * 12 + (numDigits - 1) * 3;
        int numX = (120 - totalNumWidth) / 2;
        int numY = 13; // ローカル座標

        for (int i = 0; i < numDigits; i++) {
            // Each character becomes its digit value and selects a column in the 120×17 strip;
            // digit 7 reads from u = 84.
            int digit = speedStr.charAt(i) - '0';
            // 12px間隔のスプライトシートからUを取得
            int srcX = digit * 12;
            int drawX = numX + i * (12 + 3);
            ctx.method_25290(layerFunc, TEX_NUMBERS,
                    drawX, numY, srcX, 0,
                    12, 17, 120, 17);
        }

        // ===== ドラフトアクティブアイコン（ローカル座標、数字の下） =====
        AbilityData draft = p.common(TachoSlots.COMMON_DRAFT);
        // ドラフト所持かつ state 2 のときのみ表示
        boolean isDraftActive = draft.owned && draft.state[0] == 2;
        if (isDraftActive) {
            int draftIconX = 69; // ローカル座標
            int draftIconY = 39;
            ctx.method_25290(layerFunc, TEX_DRAFT_ACTIVATE_ICON,
                    draftIconX, draftIconY, 0, 0,
                    12, 8, 12, 8);
        }

        // ===== ブーストアクティブアイコン（ドラフトアイコンと同じY座標、左） =====
        boolean isBoosting = p.boosterState() >= 1;
        if (isBoosting) {
            int boostActIconX = 39; // ローカル座標
            int boostActIconY = 39; // ドラフトと同じY
            ctx.method_25290(layerFunc, TEX_BOOST_ACTIVATE_ICON,
                    boostActIconX, boostActIconY, 0, 0,
                    11, 8, 11, 8);
        }

        // ===== 散開発動エフェクト（フラッシュ→移動エフェクト）=====
        renderExceedEffect(ctx, layerFunc);

        // 計器ローカル座標系の終了
        ctx.method_51448().method_22909();
    }

    // === ヘルパーメソッド ===

    /**
     * 動的背景の描画。
     */
    private static void renderBackground(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
        long now = System.currentTimeMillis();

        // When speed crosses 160 in either direction the 300 ms timer restarts. A crossing in the
        // middle of a fade therefore starts the new fade from its far end rather than from the
        // current alpha.
        if (bgWasActive != (speed > 160)) {
            bgTransitionStartTime = now;
            bgWasActive = speed > 160;
        }

        long elapsed = now - bgTransitionStartTime;
        // Example: 150 ms after crossing above 160, progress is 0.5, so both backgrounds are drawn
        // at alpha 0.5.
        float transitionProgress = Math.min((float) elapsed / BG_TRANSITION_MS, 1f);

        float bgActiveAlpha = (speed > 160)
                ? transitionProgress
                : (1f - transitionProgress);
        bgActiveAlpha = Math.max(0f, Math.min(1f, bgActiveAlpha));

        float deactiveAlpha = 1f - bgActiveAlpha;

        // Layer 0: 非アクティブ背景（最下層）
        if (deactiveAlpha > 0.01f) {
            int alphaValue = (int)(deactiveAlpha * 255);
            int color = (alphaValue << 24) | 0x00FFFFFF;
            ctx.method_25291(layerFunc, TEX_BACKGROUND_DEACTIVE, 0, 0, 0, 0, 120, 50, 120, 50, color);
        }

        // Layer 1: アクティブ背景（Layer 0の上、alpha遷移でクロスフェード）
        if (bgActiveAlpha > 0.01f) {
            int alphaValue = (int)(bgActiveAlpha * 255);
            int color = (alphaValue << 24) | 0x00FFFFFF;
            ctx.method_25291(layerFunc, TEX_BACKGROUND, 0, 0, 0, 0, 120, 50, 120, 50, color);
        }
    }

    /**
     * ブースターゲージの描画。
     */
    private static void renderBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc,
                                           int screenW, int y, float scale, float ratio, AbilityData team) {
        // x is the left edge that centres the scaled 94-wide gauge on half of screenW.
        int scaledW = (int) (94 * scale);
        int x = (screenW - scaledW) / 2;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0F);
        // Translating and then scaling keeps the gauge in texture pixels, with its top-left corner
        // at (x, y).
        ctx.method_51448().method_22905(scale, scale, 1.0F);

        // 専用ゲージ描画（背景94×14px、充填はX+1, Y+7の位置）
        ctx.method_25290(layerFunc, TEX_BOOSTER_GAUGE_BG, 0, 0, 0, 0, 94, 14, 94, 14);
        // Ratio is expected in the range 0–1. A ratio of 0.5 fills 46 of the 92 pixels, and a
        // width of 0 skips the fill.
        int filledWidth = (int) (92 * ratio);
        if (filledWidth > 0) {
            ctx.method_25290(layerFunc, TEX_BOOSTER_GAUGE, 1, 7, 0, 0, filledWidth, 6, 92, 6);
        }

        // common[1] = チームブースターゲージ（所持時のみ表示）
        if (team.owned) {
            int teamBgY = 14;
            ctx.method_25290(layerFunc, TEX_TEAM_BOOSTER_GAUGE_BG, 0, teamBgY, 0, 0, 94, 5, 94, 5);
            // チームゲージスムージング
            teamGaugeAnimState.update(team.gauge[0]);
            float teamRatio = teamGaugeAnimState.displayProgress();
            if (teamRatio > 0) {
                // Any positive smoothed value shows at least 1 pixel, so a tiny but non-zero team
                // gauge stays visible.
                int teamFillW = Math.max(1, (int) (92 * teamRatio));
                ctx.method_25290(layerFunc, TEX_TEAM_BOOSTER_GAUGE, 1, teamBgY + 1, 0, 0, teamFillW, 3, 92, 3);
            }
        }

        // Restores the transform pushed above, so the slot cluster and panel are not affected by
        // the gauge scale.
        ctx.method_51448().method_22909();
    }

    /**
     * 散開ゲージの描画。
     */
    private static void renderExceedGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc,
                                          int exceedGaugeX, int exceedY, float xpProgress) {
        // === 発動状態の更新 ===
        updateExceedState(xpProgress);

        // Uses the same 0.3 threshold as activation, so the icon lights up exactly when a drop
        // would trigger the effect.
        final boolean isReady = xpProgress >= 0.3f;
        final boolean isActivated = exceedActivated;

        // 縁・背景: 発動前と発動後で切り替え
        class_2960 borderTexture = isActivated ? TEX_EXCEED_ACTIVATE : TEX_EXCEED;
        // アイコン: 30%以上で発動可能、または発動後は発動アイコン
        class_2960 iconTexture = isActivated ? TEX_EXCEED_ACTIVATE_ICON :
                (isReady ? TEX_EXCEED_ACTIVATE_ICON : TEX_EXCEED_ICON);

        // 散開ゲージ描画（62×5px、左上基点で配置）
        ctx.method_25290(layerFunc, borderTexture, exceedGaugeX, exceedY, 0, 0, 62, 5, 62, 5);
        // Example: progress 0.5 fills 31 of the 62 pixels.
        int filledWidth = (int) (62 * xpProgress);
        if (filledWidth > 0) {
            ctx.method_25290(layerFunc, TEX_EXCEED_FILL, exceedGaugeX, exceedY, 0, 0, filledWidth, 5, 62, 5);
        }

        // 散開アイコン（左上基点、PNGサイズに合わせてY座標調整）
        int iconWidth = 14;
        // Works out to x = gaugeX − 14, so the icon's right edge meets the gauge's left edge.
        // Moving it up by 1 centres the 7-pixel icon on the 5-pixel bar.
        int exceedIconX = exceedGaugeX - 2 - iconWidth + 2;
        int exceedIconY = exceedY - 1;
        ctx.method_25290(layerFunc, iconTexture, exceedIconX, exceedIconY, 0, 0, iconWidth, 7, iconWidth, 7);

        // Spaceアイコン（11×5px、ゲージ右側、Y=散開ゲージと同じ）
        int spaceIconX = exceedGaugeX + 62 + 1;
        ctx.method_25290(layerFunc, TEX_SPACE_ICON, spaceIconX, exceedY, 0, 0, 11, 5, 11, 5);

        // 前フレーム値を保存
        lastXpProgress = xpProgress;
    }

    /**
     * 散開発動状態のトラッキング。
     * XP進行度が減少（発動）し、かつ前フレームが30%以上だった場合に発動エフェクトを起動する。
     */
    private static void updateExceedState(float currentXp) {
        // 2%以下でリセット（散開終了）
        if (currentXp <= 0.02f) {
            exceedActivated = false;
            exceedEffectPlaying = false;
            return;
        }

        // 発動はXP進行度の減少時のみ
        if (currentXp < lastXpProgress && lastXpProgress >= 0.3f && !exceedActivated) {
            exceedActivated = true;
            exceedEffectPlaying = true;
            exceedFlashStartTime = System.currentTimeMillis();
            // The moving panes begin exactly when the 500 ms flash ends.
            exceedEffectStartTime = exceedFlashStartTime + 500;
        }
    }

    /**
     * 散開発動エフェクトの描画。
     * Phase 1: 背景のフラッシュ（500msフェード）
     * Phase 2: 左右移動エフェクト（280ms×6枚、56ms間隔、後半は縮小）
     */
    private static void renderExceedEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc) {
        // Only updateExceedState and resetState clear these flags, so after the flash the panes
        // repeat in 560 ms cycles until progress falls to 0.02 or below.
        if (!exceedEffectPlaying || !exceedActivated) {
            return;
        }

        long now = System.currentTimeMillis();

        // Phase 1: 点灯フラッシュ
        if (now < exceedFlashStartTime + 500) {
            long flashElapsed = now - exceedFlashStartTime;
            float flashProgress = flashElapsed / 500.0f;

            float alpha;
            if (flashProgress < 0.2f) {
                alpha = flashProgress / 0.2f;
            } else if (flashProgress < 0.7f) {
                alpha = 1.0f;
            } else {
                alpha = 1.0f - (flashProgress - 0.7f) / 0.3f;
            }

            int alphaInt = (int) (alpha * 255);
            int color = (alphaInt << 24) | 0x00FFFFFF;

            ctx.method_25291(layerFunc, TEX_EXCEED_BG_FLASH, 0, 0, 0, 0, 120, 50, 120, 50, color);
            // Returning here keeps the flash and the moving panes from ever drawing in the same
            // frame.
            return;
        }

        // Phase 2: 左右移動エフェクト（280ms + 5×56ms = 560msサイクル）
        long effectElapsed = now - exceedEffectStartTime;
        long singleEffectDuration = 280;  // 1枚のエフェクト表示時間 ms
        long effectDelay = 56;  // 次のエフェクト追加間隔 ms
        long totalCycleDuration = singleEffectDuration + 5 * effectDelay;
        // The modulo restarts the pane sequence every 560 ms.
        long cycleTime = effectElapsed % totalCycleDuration;

        int centerX = 60;
        // 中心からの距離（内側から外側へ）
        int[] fixedDistances = {14, 27, 41, 54, 68, 82};

        // Pane i starts at i·56 ms and lasts 280 ms. Example at cycleTime 300: pane 0 has ended,
        // pane 1 is at progress 0.871 with alpha 0.26, and pane 5 is at 20 ms with alpha 0.48.
        for (int i = 0; i < 6; i++) {
            long effectStartTime = i * effectDelay;
            long effectLocalTime = cycleTime - effectStartTime;

            if (effectLocalTime < 0 || effectLocalTime > singleEffectDuration) {
                continue;
            }

            float progress = (float) effectLocalTime / singleEffectDuration;

            float alpha;
            // Each pane fades in over its first 15%, stays full until 50%, then fades out linearly
            // to zero.
            if (progress < 0.15f) {
                alpha = progress / 0.15f;
            } else if (progress < 0.5f) {
                alpha = 1.0f;
            } else {
                alpha = 1.0f - (progress - 0.5f) / 0.5f;
            }

            int alphaInt = (int) (alpha * 255);
            int color = (alphaInt << 24) | 0x00FFFFFF;

            float scale = 1.0f;
            // The outer three panes shrink: pane 3 to 0.97, pane 4 to 0.94 and pane 5 to 0.91.
            if (i >= 3) {
                scale = 1.0f - (i - 2) * 0.03f;
            }

            int distance = fixedDistances[i];
            // Example for pane 5: 22×45 pixels with yOffset 2, which keeps it vertically centred
            // in the 50-pixel panel.
            int scaledWidth = (int)(25 * scale);
            int scaledHeight = (int)(50 * scale);
            int yOffset = (50 - scaledHeight) / 2;

            // 左エフェクト
            int leftX = centerX - distance - scaledWidth / 2;
            ctx.method_51448().method_22903();
            // Translating before scaling shrinks the pane about its own top-left corner, which was
            // already placed using the scaled size.
            ctx.method_51448().method_46416(leftX, yOffset, 0.0F);
            ctx.method_51448().method_22905(scale, scale, 1.0F);
            ctx.method_25291(layerFunc, TEX_EXCEED_EFFECT_L, 0, 0, 0, 0, 25, 50, 25, 50, color);
            ctx.method_51448().method_22909();

            // 右エフェクト
            int rightX = centerX + distance - scaledWidth / 2;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(rightX, yOffset, 0.0F);
            ctx.method_51448().method_22905(scale, scale, 1.0F);
            ctx.method_25291(layerFunc, TEX_EXCEED_EFFECT_R, 0, 0, 0, 0, 25, 50, 25, 50, color);
            ctx.method_51448().method_22909();
        }
    }
}
