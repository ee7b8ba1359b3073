/*
 * Draws the Charge engine tachometer HUD from HUD data and the client player's experience
 * progress. render maps the screen to a 540-pixel-high design space, turns the config offsets into
 * an anchor, builds the parameters and calls draw inside a scaled matrix. draw lays out the
 * background, charge fill, booster and team bars and speed digits in the 149×46 texture space,
 * then draws the booster slot cluster outside that scale. Three static state objects (slot state,
 * speed smoother, team gauge animation) persist across frames and are shared by every call, and
 * resetState clears all of them.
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
 * Charge Engine 原版 1:1 渲染器（静态共享状态）。
 *
 * <p>公开 API：{@link #render} 为屏幕级入口。
 * 底层 {@link #draw} 仍可被需要直接控制坐标/缩放的场景使用。
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererCharge {
	private static final class_2960 TEX_BACKGROUND =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer.png");
	private static final class_2960 TEX_BACKGROUND_DEACTIVE =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_deactive.png");
	private static final class_2960 TEX_BOOSTER_GAUGE =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_booster_gauge.png");
	private static final class_2960 TEX_TEAM_BOOSTER_GAUGE =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_team_booster_gauge.png");
	private static final class_2960 TEX_CHARGE_EFFECT =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_effect.png");
	private static final class_2960 TEX_NUMBERS =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_number.png");
	private static final class_2960 TEX_NUMBERS_2 =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_number_2.png");
	private static final class_2960 TEX_NUMBERS_3 =
			class_2960.method_60655("mcdrifthud", "textures/gui/charge/charge_tachometer_number_3.png");

	/**
	 * Shared with TachoParamsFactory when building params and with the slot cluster renderer, so
	 * both see the same slot state across frames.
	 */
	private static final BoosterSlotState state = new BoosterSlotState();
	private static final SpeedSmoother speedSmoother = new SpeedSmoother();
	private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

	public static void resetState() {
		state.reset();
		speedSmoother.reset();
		teamGaugeAnimState.reset();
	}

	/**
	 * 按屏幕尺寸与配置计算位置后绘制 Charge Engine HUD。
	 */
	public static void render(class_332 ctx, int screenWidth, int screenHeight, HudData data, EngineDisplayConfig config) {
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1724 == null) return;
		if (screenWidth <= 0 || screenHeight <= 0) return;

		// 设计坐标系以 540 像素高度为基准
		float normScale = screenHeight / 540.0f;
		// Example: a 1920×1080 screen gives normScale 2.0, so the design space is 960×540.
		int designW = Math.round(screenWidth / normScale);
		int designH = Math.round(screenHeight / normScale);

		OriginalRendererEngine engineId = OriginalRendererEngine.CHARGE;
		float userScale = (float) config.scale();
		double offsetX = OriginalConfig.getEngineOffsetX(engineId, config.offsetX());
		double offsetY = OriginalConfig.getEngineOffsetY(engineId, config.offsetY());

		// 计算类型特定像素尺寸
		float scale = 1.5f * userScale;
		// At user scale 1.0 the factor is 1.5, giving a 223×69 gauge because 149×1.5 = 223.5 is
		// truncated.
		int scaledBgW = (int) (149.0f * scale);
		int scaledBgH = (int) (46.0f * scale);

		// placement 公式：二维 preview-safe offset 重映射（无参考区域）
		int MARGIN_X_SCREEN = engineId.previewMarginX;
		int MARGIN_Y_SCREEN = engineId.previewMarginY;
		// Margins are given in screen pixels and converted to design pixels, rounded up. rangeX
		// and rangeY are floored at 1 so the offset product never works against a zero or negative
		// range.
		int MARGIN_X = MARGIN_X_SCREEN == 0 ? 0 : (int) Math.ceil(MARGIN_X_SCREEN / normScale);
		int MARGIN_Y = (int) Math.ceil(MARGIN_Y_SCREEN / normScale);
		int rangeX = Math.max(1, designW - MARGIN_X * 2);
		int rangeY = Math.max(1, designH - MARGIN_Y * 2);
		// Offsets grow leftward and upward: offset 0 puts the anchor at the right or bottom
		// margin, and offset 1 puts it at the left or top margin. With designW 960, no X margin
		// and offsetX 0.5, anchorX is 480 and tachoX is 480 − 111 = 369.
		int anchorX = designW - MARGIN_X - (int) (offsetX * rangeX);
		int anchorY = designH - MARGIN_Y - (int) (offsetY * rangeY);
		int tachoX = anchorX - scaledBgW / 2;
		// The anchor marks the gauge's bottom centre.
		int tachoY = anchorY - scaledBgH;

		float xpProgress = RendererUtils.xpGaugeProgress(mc.field_1724);
		// draw reads the first gauge entry of this primary unique slot as the charge fill ratio.
		AbilityData charger = AbilityData.ofStateAndGauge(0, xpProgress);

		TachometerParams params = TachoParamsFactory.fillCommonParams(TachometerParams.builder(), mc, data, state)
			.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE, charger)
			.build();

		// draw() 使用设计像素坐标，设置 ctx 矩阵把 design → screen
		ctx.method_51448().method_22903();
		// Everything draw emits is in design pixels. This scale, undone by the matching restore
		// after draw, maps those pixels to the screen.
		ctx.method_51448().method_22905(normScale, normScale, 1.0f);

		draw(ctx, params, new TachoPlacement(tachoX, tachoY, userScale));

		ctx.method_51448().method_22909();
	}

	/**
	 * 在给定位置与缩放下绘制仪表。Charge 独有：使用独立的 {@link SpeedSmoother}。
	 */
	public static void draw(class_332 ctx, TachometerParams params, TachoPlacement placement) {
		Function<class_2960, class_1921> layerFunc = class_1921::method_62277;
		int speed = Math.round(params.speed());
		float scale = 1.5f * placement.scale();

		int tachoX = Math.round(placement.x());
		int tachoY = Math.round(placement.y());

		int scaledBgW = (int) (149.0f * scale);

		ctx.method_51448().method_22903();
		// From here until the restore after the speed digits, coordinates are texture pixels of
		// the 149×46 background.
		ctx.method_51448().method_46416(tachoX, tachoY, 0f);
		ctx.method_51448().method_22905(scale, scale, 1f);

		// 背景（速度 ≥ 120 用激活版，< 120 用灰色版）
		class_2960 bgTexture = (speed >= 120) ? TEX_BACKGROUND : TEX_BACKGROUND_DEACTIVE;
		// The background switch uses the raw rounded speed, not the smoothed value shown in the
		// digits.
		ctx.method_25290(layerFunc, bgTexture, 0, 0, 0f, 0f, 149, 46, 149, 46);

		// Charge 充能效果（从下往上填充）
		float chargeRatio = params.unique(TachoSlots.UNIQUE_PRIMARY_GAUGE).gauge[0];
		if (chargeRatio > 0.0f) {
			int effectH = (int) (34 * chargeRatio);
			if (effectH > 0) {
				// The fill grows upward within rows 11 to 44. Ratio 0.5 gives effectH 17, drawn at
				// y 28 from source row 17 of the 34-row effect texture. Ratios below 1/34 truncate
				// to 0 and draw nothing.
				int effectY = 11 + (34 - effectH);
				int srcY = 34 - effectH;
				ctx.method_25290(layerFunc, TEX_CHARGE_EFFECT,
						0, effectY, 0f, srcY, 149, effectH, 149, 34);
			}
		}

		// Booster 进度条（宽 87，左起 31，顶 1）
		float boosterRatio = params.booster().gauge();
		int gaugeX = 31, gaugeY = 1;
		// Width is truncated, so ratio 0.5 fills 43 of 87 pixels.
		int boosterFillW = (int) (87f * boosterRatio);
		if (boosterFillW > 0) {
			ctx.method_25290(layerFunc, TEX_BOOSTER_GAUGE,
					gaugeX, gaugeY, 0f, 0f, boosterFillW, 5, 87, 5);
		}

		// Team Booster 进度条（单变量插值）
		AbilityData team = params.common(TachoSlots.COMMON_TEAM_BOOST);
		if (team.owned) {
			// The animation only advances while the team boost is owned. Otherwise it keeps its
			// last value until resetState.
			teamGaugeAnimState.update(team.gauge[0]);
			float teamRatio = teamGaugeAnimState.displayProgress();
			int teamGaugeX = 31, teamGaugeY = 7;
			int teamFillW = (int) (87f * teamRatio);
			if (teamFillW > 0) {
				ctx.method_25290(layerFunc, TEX_TEAM_BOOSTER_GAUGE,
						teamGaugeX, teamGaugeY, 0f, 0f, teamFillW, 2, 87, 2);
			}
		}

		// 速度数字
		renderSpeedNumber(ctx, layerFunc, speed);

		ctx.method_51448().method_22909();

		// Booster 槽位（屏幕坐标，不缩放）
		int boxCenterX = tachoX + scaledBgW / 2;
		// Twice the scaled background's centre: at tachoX 369 and width 223 the centre is 480, and
		// the width passed is 960.
		int slotsScreenW = boxCenterX * 2;
		int slotsBottomY = tachoY - 4;
		class_310 mc = class_310.method_1551();
		float boosterIconScale = placement.scale();
		// Fusion icons are used when the fusion unique slot is owned, and nitro icons otherwise.
		String boosterType = params.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
		UnifiedBoosterRenderer.renderBoosterSlotCluster(ctx, mc,
				slotsScreenW, slotsBottomY, params.booster().count(), boosterType, boosterIconScale, state);
	}

	/**
	 * Digit strips are 140×19 textures holding ten 14-pixel glyphs. The strip is chosen by raw
	 * speed tier: below 120, 120 to 299, and 300 and up.
	 */
	private static void renderSpeedNumber(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
		// 根据速度选择数字纹理
		class_2960 numTexture = speed >= 300 ? TEX_NUMBERS_3
				: speed >= 120 ? TEX_NUMBERS_2
				: TEX_NUMBERS;

		// 速度平滑
		int displaySpeed = Math.round(speedSmoother.smooth(speed));
		// Clamping keeps a minus sign out of the string, since each character is turned into a
		// glyph offset by subtracting '0'.
		int safeSpeed = Math.max(0, displaySpeed);

		String speedStr = String.valueOf(safeSpeed);
		int numDigits = speedStr.length();
		int totalNumWidth = numDigits * 14 + (numDigits - 1) * 3;
		// Digits are right-aligned so the last one ends at x 93. For 245 the width is 3×14 + 2×3 =
		// 48, so the digits start at 45, 62 and 79 with a 17-pixel pitch.
		int numX = 93 - totalNumWidth;
		int numY = 15;

		for (int i = 0; i < numDigits; i++) {
			int digit = speedStr.charAt(i) - '0';
			// Digit 4 reads source x 56.
			int srcX = digit * 14;
			int drawX = numX + i * 17;
			ctx.method_25290(layerFunc, numTexture,
					drawX, numY, srcX, 0, 14, 19, 140, 19);
		}
	}
}
