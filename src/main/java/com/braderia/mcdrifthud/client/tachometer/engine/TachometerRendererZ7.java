/*
 * Draws a HUD with a booster gauge and its icon cluster, plus a dial with a speed needle and a
 * three-digit speed readout. `render` first scales everything into a design space 540 units high.
 * It then updates the icon flash state, builds a `TachometerParams` and calls `draw` under a
 * rotation about the gauge anchor. After that it draws the dial, needle and number inside their
 * own pushed transform. Flash timing, smoothing and team gauge animation live in static fields
 * shared across frames, and `resetState` clears them together.
 */
package com.braderia.mcdrifthud.client.tachometer.engine;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.EngineKind;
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
 * 綜合 tachometer HUD 渲染器（錶盤、指針、時速、Booster/Fusion）。
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererZ7 {

  // Z7 錶盤貼圖。
  private static final class_2960 TEX_BACKGROUND_Z7 =
      class_2960.method_60655("mcdrifthud", "textures/gui/z7/z7_tachometer.png");
  private static final class_2960 TEX_NEEDLE_Z7 =
      class_2960.method_60655("mcdrifthud", "textures/gui/z7/z7_tachometer_neddle.png");

  // PRO engine 錶盤貼圖。
  private static final class_2960 TEX_BACKGROUND_PRO =
      class_2960.method_60655("mcdrifthud", "textures/gui/z7/pro_tachometer.png");
  private static final class_2960 TEX_NEEDLE_PRO =
      class_2960.method_60655("mcdrifthud", "textures/gui/z7/pro_tachometer_neddle.png");

  // 時速數字（170×25 共 10 位）。
  private static final class_2960 TEX_NUMBERS =
      class_2960.method_60655("mcdrifthud", "textures/gui/z7/z7_tachometer_number.png");

  // Booster 儀表（130×9；個人與隊伍各自的貼圖）。
  private static final class_2960 TEX_GAUGE_BG =
      class_2960.method_60655("mcdrifthud",
          "textures/gui/z7/z7_tachometer_booster_gauge_background.png");
  private static final class_2960 TEX_GAUGE_FILL =
      class_2960.method_60655("mcdrifthud",
          "textures/gui/z7/z7_tachometer_booster_gauge.png");
  private static final class_2960 TEX_TEAM_GAUGE_BG =
      class_2960.method_60655("mcdrifthud",
          "textures/gui/z7/z7_tachometer_team_booster_gauge_background.png");
  private static final class_2960 TEX_TEAM_GAUGE_FILL =
      class_2960.method_60655("mcdrifthud",
          "textures/gui/z7/z7_tachometer_team_booster_gauge.png");

  // Booster / Fusion 圖示。
  private static final class_2960 TEX_GAUGE_ICON =
      class_2960.method_60655("mcdrifthud",
          "textures/gui/z7/z7_tachometer_booster_icon.png");
  private static final class_2960 TEX_GAUGE_ICON_DEACTIVE =
      class_2960.method_60655("mcdrifthud",
          "textures/gui/z7/z7_tachometer_booster_icon_deactive.png");

  // Booster slot、指針平滑與圖示閃爍動畫的狀態。
  private static final BoosterSlotState state =
      new BoosterSlotState();
  /**
   * The needle and the speed number both pass their speed through this one smoother.
   */
  private static final SpeedSmoother needleSmoother =
      new SpeedSmoother();
  /**
   * Zero means no icon flash is running; otherwise it holds the wall-clock millisecond when the
   * flash began.
   */
  private static long iconActivateTime = 0L;
  /**
   * Last frame's booster count and raw gauge ratio, kept so `render` can detect a count rise or a
   * sharp ratio drop between frames.
   */
  private static int prevBoosterForIcon = 0;
  private static float prevRawRatioForIcon = 0.0F;

  // 隊伍儀表進度的動畫狀態。
  private static final TeamGaugeAnimState teamGaugeAnimState =
      new TeamGaugeAnimState();

  /**
   * Clears every piece of static animation state, so the next frame starts with no flash and no
   * carried-over smoothing or edge detection.
   */
  public static void resetState() {
    state.reset();
    needleSmoother.reset();
    iconActivateTime = 0L;
    prevBoosterForIcon = 0;
    prevRawRatioForIcon = 0.0F;
    teamGaugeAnimState.reset();
  }

  /**
   * Per-frame entry point: it sets up design space, positions and draws the rotated booster gauge,
   * then positions, clamps and draws the unrotated dial. Each push is matched by a pop before
   * returning.
   */
  public static void render(class_332 ctx, HudData data,
      EngineDisplayConfig config) {
    class_310 mc = class_310.method_1551();
    // Nothing is drawn until both a client instance and a player exist.
    if (mc == null || mc.field_1724 == null) {
      return;
    }
    int speed = data.getSpeedClamped();
    Function<class_2960, class_1921> layerFunc =
        class_1921::method_62277;

    int screenW = mc.method_22683().method_4486();
    int screenH = mc.method_22683().method_4502();
    // A zero height would make `normScale` zero, and the later divisions by it would blow up, so
    // empty windows are skipped.
    if (screenW <= 0 || screenH <= 0) {
      return;
    }

    // On a 1920×1080 window `normScale` is 2, giving a 960×540 design space; all later sizes are
    // in these units.
    float normScale = screenH / 540.0F;
    int designW = Math.round(screenW / normScale);
    int designH = Math.round(screenH / normScale);

    // ===== 設計空間渲染 =====
    ctx.method_51448().method_22903();
    ctx.method_51448().method_22905(normScale, normScale, 1.0f);

    // 1. Booster 儀表（依設定的 offset / scale / rotation）。
    float gaugeUserScale = (float) config.scale();
    double gOx = config.offsetX();
    double gOy = config.offsetY();

    // A 15-pixel screen margin becomes a design-space margin, e.g. ceil(15/2) = 8 at `normScale`
    // 2.
    final int G_MARGIN = (int) Math.ceil(15.0F / normScale);
    int gRangeX = Math.max(1, designW - 2 * G_MARGIN);
    int gDefaultAnchorY = designH - 28;
    int gRangeUp = Math.max(1, gDefaultAnchorY - G_MARGIN);
    // Offset 0 puts the anchor at the left margin and 1 at the right. In 960 wide with margin 8,
    // `gRangeX` is 944, so an X offset of 0.5 gives 8 + 472 = 480, the centre. The Y offset lifts
    // the anchor up from 28 units above the bottom toward the top margin.
    int gAnchorX = G_MARGIN + Math.round((float) (gOx * gRangeX));
    int gAnchorY = gDefaultAnchorY - Math.round((float) (gOy * gRangeUp));

    // Booster 圖示在上、儀表在下；anchor 為整體底部中心點。
    int scaledGaugeW =
        (int) Math.ceil(154.0F * gaugeUserScale);
    int scaledGaugeH =
        (int) Math.ceil(25.0F * gaugeUserScale);
    int gaugeX = gAnchorX - scaledGaugeW / 2;
    int gaugeY = gAnchorY - scaledGaugeH;

    // Booster 圖示閃爍動畫的狀態更新。
    int boosterCount = Math.max(0, data.getNitroCount());
    float rawRatio = TachoParamsFactory.computeRawGaugeRatio(
        data.getLeftGauge(), data.getRightGauge());
    // A flash starts when the booster count rises, or when the raw ratio falls by more than 0.25
    // while the count does not fall (e.g. 0.9 to 0.5). A new trigger is ignored while a flash is
    // still running.
    boolean countUp = boosterCount > prevBoosterForIcon;
    boolean ratioDrop =
        rawRatio < prevRawRatioForIcon - 0.25F
            && boosterCount >= prevBoosterForIcon;
    if ((countUp || ratioDrop) && iconActivateTime == 0L) {
      iconActivateTime = System.currentTimeMillis();
    }
    // Stored only after the comparison, so the next frame compares against this frame's values.
    prevBoosterForIcon = boosterCount;
    prevRawRatioForIcon = rawRatio;

    // 組出 renderer 所需的 params。
    TachometerParams p = TachoParamsFactory
        .fillCommonParams(TachometerParams.builder(), mc, data, state).build();

    // 繞 anchor 旋轉儀表。
    ctx.method_51448().method_22903();
    // The rotation is pushed and popped around `draw` alone, so the dial below is never rotated.
    HudAnchor.rotateAroundAnchor(ctx, gAnchorX, gAnchorY, config.rotation());
    draw(ctx, p, new TachoPlacement(gaugeX, gaugeY, gaugeUserScale));
    ctx.method_51448().method_22909();

    // 2. 錶盤（位置取 Z7 預設 offset，scale 沿用設定）。
    float userScale = (float) config.scale();
    // The dial always uses the engine's default offsets rather than the configured ones; only the
    // scale comes from the config, multiplied by 1.5.
    double sOx = OriginalRendererEngine.Z7.defaultOffsetX;
    double sOy = OriginalRendererEngine.Z7.defaultOffsetY;
    float totalScale = 1.5F * userScale;
    // At user scale 1, `totalScale` is 1.5 and the dial box is 231×161 (ceil of 160.5).
    int scaledBgW = (int) Math.ceil(154.0F * totalScale);
    int scaledBgH = (int) Math.ceil(107.0F * totalScale);

    // 螢幕空間 margin 換算到設計空間，再 clamp bg 使其不超出區域。
    int S_MARGIN_X_SCREEN =
        OriginalRendererEngine.Z7.previewMarginX;
    int S_MARGIN_Y_SCREEN =
        OriginalRendererEngine.Z7.previewMarginY;
    // A zero screen margin stays zero; any other value is converted to design units and rounded
    // up.
    int S_MARGIN_X =
        S_MARGIN_X_SCREEN == 0 ? 0 : (int) Math.ceil(S_MARGIN_X_SCREEN / normScale);
    int S_MARGIN_Y =
        S_MARGIN_Y_SCREEN == 0 ? 0 : (int) Math.ceil(S_MARGIN_Y_SCREEN / normScale);
    int sRangeX = Math.max(1, designW - 2 * S_MARGIN_X);
    int sRangeY = Math.max(1, designH - 2 * S_MARGIN_Y);
    // The anchor is the dial's bottom-right corner, measured in from the bottom-right margin
    // corner. The clamp then keeps the whole dial inside the margins. If the dial is larger than
    // the area, `Math.max` wins and it sticks to the left and top margins.
    int sAnchorX =
        designW - S_MARGIN_X - Math.round((float) (sOx * sRangeX));
    int sAnchorY =
        designH - S_MARGIN_Y - Math.round((float) (sOy * sRangeY));
    int bgX = sAnchorX - scaledBgW;
    int bgY = sAnchorY - scaledBgH;
    bgX = Math.max(S_MARGIN_X,
        Math.min(designW - S_MARGIN_X - scaledBgW, bgX));
    bgY = Math.max(S_MARGIN_Y,
        Math.min(designH - S_MARGIN_Y - scaledBgH, bgY));

    boolean pro = isProEngine(data);
    class_2960 bgTex = pro ? TEX_BACKGROUND_PRO : TEX_BACKGROUND_Z7;
    class_2960 needleTex = pro ? TEX_NEEDLE_PRO : TEX_NEEDLE_Z7;

    ctx.method_51448().method_22903();
    // Translate and then scale, so the needle and number below can be placed in the 154×107
    // texture's own pixel coordinates.
    ctx.method_51448().method_46416(bgX, bgY, 0.0f);
    ctx.method_51448().method_22905(totalScale, totalScale, 1.0f);

    // 貼圖原尺寸已是 154×107；u0/v0=0、u_w/v_h=全尺寸。
    ctx.method_25290(layerFunc, bgTex, 0, 0,
        0.0f, 0.0f, 154, 107,
        154, 107);

    renderNeedle(ctx, layerFunc, needleTex, speed);
    renderSpeedNumber(ctx, layerFunc, speed);

    // The first pop closes the dial transform and the second closes the outer design-space scale.
    ctx.method_51448().method_22909();
    ctx.method_51448().method_22909();
  }

  /**
   * 以呼叫端算好的 {@link TachoPlacement} 繪製 booster 儀表與其上方的
   * booster 圖示叢集。Rotation 由呼叫端處理。
   */
  public static void draw(class_332 ctx, TachometerParams p,
      TachoPlacement placement) {
    // Draws in the caller's current transform: the bar block is translated and scaled to the
    // placement, and the slot cluster is positioned from the same scaled width.
    Function<class_2960, class_1921> layerFunc =
        class_1921::method_62277;
    // Placement coordinates are rounded to whole units before use.
    int gaugeX = Math.round(placement.x());
    int gaugeY = Math.round(placement.y());
    float gaugeUserScale = placement.scale();

    // ===== 1. booster 儀表 =====
    AbilityData team = p.common(TachoSlots.COMMON_TEAM_BOOST);
    ctx.method_51448().method_22903();
    ctx.method_51448().method_46416(gaugeX, gaugeY, 0.0f);
    ctx.method_51448().method_22905(gaugeUserScale, gaugeUserScale, 1.0f);

    renderBoosterGauge(ctx, layerFunc, p.booster().gauge(), team);

    ctx.method_51448().method_22909();

    // ===== 2. booster 圖示叢集 =====
    // 以儀表水平中心為準，繪於儀表上方。
    int scaledGaugeW =
        (int) Math.ceil(154.0F * gaugeUserScale);
    // Twice the gauge's centre x is passed as the width argument, so that width's midpoint equals
    // the gauge's horizontal centre. The cluster baseline sits 6 units above the gauge top.
    int boxCenterX = gaugeX + scaledGaugeW / 2;
    int iconGaugeY = gaugeY - 6;
    int slotsScreenW = boxCenterX * 2;
    class_310 mc = class_310.method_1551();

    // The label is "FUSION" only when the fusion ability is owned; otherwise it stays "NITRO".
    String boosterType = "NITRO";
    if (p.unique(TachoSlots.UNIQUE_FUSION).owned) {
      boosterType = "FUSION";
    }
    UnifiedBoosterRenderer.renderBoosterSlotCluster(ctx, mc,
        slotsScreenW, iconGaugeY,
        p.booster().count(),
        boosterType,
        gaugeUserScale, state);
  }

  private static boolean isProEngine(HudData data) {
    return EngineKind.fromRealValue(data.getEngineType()) == EngineKind.PRO;
  }

  // ================================================================
  // 指針 / 時速 / booster 儀表
  // ================================================================

  private static void renderNeedle(class_332 ctx,
      Function<class_2960, class_1921> layerFunc,
      class_2960 needleTex, int speed) {
    // The smoothed speed is clamped to 0–360 and turned at 0.75 degrees per unit, so 120 gives 90°
    // and 360 gives the full 270°.
    float smoothSpeed = needleSmoother.smooth(speed);
    float clampedSpeed = Math.max(0.0F,
        Math.min(smoothSpeed, 360.0F));
    // 時速 0~360 映射到 0~270 度。
    float rotationDegrees =
        0.0F + clampedSpeed * 0.75F;
    // The pivot is in dial texture pixels. The −9.5 shift puts point (9.5, 9.5) of the 19×59
    // needle texture on that pivot before it is drawn.
    float pivotX = 54.5F;
    float pivotY = 53.5F;

    ctx.method_51448().method_22903();
    ctx.method_51448().method_46416(pivotX, pivotY, 0.0f);
    ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotationDegrees));
    ctx.method_51448().method_46416(-9.5F,
        -9.5F, 0.0f);
    ctx.method_25290(layerFunc, needleTex, 0, 0,
        0.0f, 0.0f, 19, 59,
        19, 59);
    ctx.method_51448().method_22909();
  }

  private static void renderSpeedNumber(class_332 ctx,
      Function<class_2960, class_1921> layerFunc, int speed) {
    // Negative speeds are drawn as zero.
    if (speed < 0) {
      speed = 0;
    }
    // 時速數字也經 SpeedSmoother 平滑。
    int displaySpeed =
        Math.round(needleSmoother.smooth(speed));

    // `%03d` pads to three digits, so 7 becomes "007"; a value of 1000 or more gives four digits,
    // and the readout grows leftward.
    String speedStr = String.format("%03d", displaySpeed);

    // 以 170×25 貼圖（10 位數 × 17 px）計算，位數間距 3 px，靠右對齊。
    int numDigits = speedStr.length();
    // Three digits take 3×17 + 2×3 = 57 units, so they start at 149 − 57 = 92 and land at 92, 112
    // and 132, ending at x 149. Digit 5 is read from source x 85.
    int totalNumWidth = numDigits * 17
        + (numDigits - 1) * 3;
    int numStartX =
        149 - totalNumWidth;
    int numStartY = 59;

    for (int i = 0; i < numDigits; i++) {
      int digit = speedStr.charAt(i) - '0';
      int srcX = digit * 17;
      int drawX = numStartX
          + i * (17 + 3);
      ctx.method_25290(layerFunc, TEX_NUMBERS, drawX, numStartY,
          srcX, 0,
          17, 25,
          170, 25);
    }
  }

  /**
   * 單一 booster 儀表：隊伍模式時上方多一條隊伍儀表，
   * 再加上個人儀表底板、fill 與右側 icon（含閃爍動畫）。
   */
  private static void renderBoosterGauge(class_332 ctx,
      Function<class_2960, class_1921> layerFunc, float ratio,
      AbilityData team) {
    // Team mode depends only on whether the team ability is owned.
    boolean isTeamMode = team.owned;

    // 隊伍模式：隊伍儀表 y=0、個人儀表 y=10，整塊高 19；否則個人儀表 y=0、高 9。
    int blockH = isTeamMode ? 19
        : 9;
    int teamGaugeY = 0;
    int normalGaugeY = isTeamMode
        ? 10 : 0;
    // 25 px 高的 icon 相對儀表區塊垂直置中。
    int iconY = -(
        (25 - blockH) / 2);

    if (isTeamMode) {
      ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_BG, 0, teamGaugeY,
          0.0f, 0.0f, 130, 9,
          130, 9);
      // 隊伍儀表進度綁在 team.gauge[0]，經動畫狀態平滑後顯示。
      teamGaugeAnimState.update(team.gauge[0]);
      float teamRatio = teamGaugeAnimState.displayProgress();
      if (teamRatio > 0.0f) {
        int teamFillW = Math.max(1,
            (int) (130.0F * teamRatio));
        ctx.method_25290(layerFunc, TEX_TEAM_GAUGE_FILL,
            0, teamGaugeY,
            0.0f, 0.0f,
            teamFillW, 9,
            130, 9);
      }
    }

    // 個人 booster 儀表底板。
    ctx.method_25290(layerFunc, TEX_GAUGE_BG, 0, normalGaugeY,
        0.0f, 0.0f, 130, 9,
        130, 9);

    // 個人 booster fill，寬度依 ratio。
    if (ratio > 0.0f) {
      // Truncation means very small ratios draw nothing: 0.005 gives 0, while 0.5 gives 65.
      int fillW = (int) (130.0F * ratio);
      if (fillW > 0) {
        ctx.method_25290(layerFunc, TEX_GAUGE_FILL, 0, normalGaugeY,
            0.0f, 0.0f, fillW, 9,
            130, 9);
      }
    }

    // 儀表右端的 booster icon（未啟用狀態）。
    int iconX = 129;
    ctx.method_25290(layerFunc, TEX_GAUGE_ICON_DEACTIVE,
        iconX, iconY, 0.0f, 0.0f,
        25, 25,
        25, 25);

    // Icon 閃爍動畫疊在未啟用 icon 之上。
    renderIconAnim(ctx, layerFunc, iconX, iconY);
  }

  /**
   * Drawn only while a flash is running. For the first 200 ms the icon blinks 50 ms on and 50 ms
   * off; it then fades linearly over 400 ms, so at 400 ms alpha is 0.5. At 600 ms the start time
   * resets to zero, which lets a new flash begin.
   */
  private static void renderIconAnim(class_332 ctx,
      Function<class_2960, class_1921> layerFunc, int iconX,
      int iconY) {
    if (iconActivateTime == 0L) {
      return;
    }
    long elapsed = System.currentTimeMillis() - iconActivateTime;
    if (elapsed >= 600L) {
      iconActivateTime = 0L;
      return;
    }
    // 前 200 ms 每 100 ms 閃爍一次，之後 400 ms 淡出。
    float alpha;
    if (elapsed < 200L) {
      long cycle = elapsed % 100;
      alpha = cycle < 50 ? 1.0f : 0.0f;
    } else {
      float fadeProgress =
          (elapsed - 200L)
              / 400.0F;
      alpha = 1.0f - Math.min(1.0f, fadeProgress);
    }
    if (alpha <= 0.0f) {
      return;
    }
    ctx.method_51452();
    RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
    ctx.method_25290(layerFunc, TEX_GAUGE_ICON, iconX, iconY,
        0.0f, 0.0f,
        25, 25,
        25, 25);
    ctx.method_51452();
    // The shader colour is restored to opaque white after the icon, so later draws are not left
    // translucent.
    RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
  }
}
