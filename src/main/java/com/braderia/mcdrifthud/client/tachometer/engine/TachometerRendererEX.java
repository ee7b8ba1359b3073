/*
 * Draws the EX-style tachometer on the client HUD. render turns the real screen into a
 * 540-unit-high design space, places a bottom-center anchor from the configured offsets, builds
 * the gauge parameters and calls draw. draw translates and scales once, then paints the layers in
 * a fixed order: background, change effect, two radial gauges, speed digits, speed streaks, bottom
 * icons, dual-boost flash. It then draws the booster slot cluster above the dial. Timestamps, the
 * streak frame, the speed smoother and the team gauge animation live in static fields shared by
 * every call, and resetState clears them.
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

/**
 * EX 엔진 타코미터 렌더러
 * 배경 82x63, 1.5배 스케일
 *
 * 레이아웃:
 * - 바깥 부스터 게이지: 시작 위치 (4,4)
 * - 안쪽 팀 부스터 게이지: 시작 위치 (12,12)
 * - 배경: 82x63
 * - 숫자: (bgWidth - totalNumWidth) / 2, y=27
 * - 아래쪽 아이콘: y=46
 */
@Environment(EnvType.CLIENT)
public class TachometerRendererEX {
	
	// ===== 텍스처 상수 =====
	
	// 배경 (82x63, 단일)
	private static final class_2960 TEX_BACKGROUND = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer.png");
	/**
	 * Dim background used below speed 160; renderBackground cross-fades between it and
	 * TEX_BACKGROUND for 200 ms after that threshold is crossed.
	 */
	private static final class_2960 TEX_BACKGROUND_DEACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer_deactive.png");
	
	// 바깥 부스터 게이지 (74x43)
	private static final class_2960 TEX_BOOSTER_GAUGE = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_booster_gauge.png");
	
	// 속도 숫자 (100x19 = 0~9)
	private static final class_2960 TEX_NUMBERS = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_number.png");
	/**
	 * Digit strip used instead of TEX_NUMBERS once the raw speed reaches 160, sampled with the
	 * same 10px-per-digit layout.
	 */
	private static final class_2960 TEX_NUMBERS_2 = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer_number_2.png");
	
	// 속도 효과 (52x11, 3프레임)
	private static final class_2960 TEX_SPEED_EFFECT_1 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_speed_effect1.png");
	/**
	 * Second and third streak frames, chosen when currentEffectFrame is 1 or 2.
	 */
	private static final class_2960 TEX_SPEED_EFFECT_2 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_speed_effect2.png");
	private static final class_2960 TEX_SPEED_EFFECT_3 = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_speed_effect3.png");
	
	// 변화 효과 (50x23)
	private static final class_2960 TEX_CHANGE_EFFECT = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer_change_effect.png");
	/**
	 * Active version of the change effect, shown while speed is 160 or more.
	 */
	private static final class_2960 TEX_CHANGE_EFFECT_ACTIVE = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer_change_effect_active.png");
	
	// 아래쪽 아이콘 (36x17)
	private static final class_2960 TEX_BOTTOM_ICON_L = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_bottom_icon_l.png");
	/**
	 * The left icon pair switches on booster state and the right pair on draft state in
	 * renderBottomIcons.
	 */
	private static final class_2960 TEX_BOTTOM_ICON_R = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer_bottom_icon_r.png");
	private static final class_2960 TEX_BOTTOM_ACTIVE_ICON_L = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_bottom_active_icon_l.png");
	private static final class_2960 TEX_BOTTOM_ACTIVE_ICON_R = class_2960.method_60655("mcdrifthud", "textures/gui/ex/ex_tachometer_bottom_active_icon_r.png");
	
	// 테두리 효과 (82x63)
	private static final class_2960 TEX_BORDER_EFFECT = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_border_effect.png");
	
	// 팀 부스터 게이지 (58x34)
	private static final class_2960 TEX_TEAM_BOOSTER_GAUGE = class_2960.method_60655("mcdrifthud", "textures/gui/x/x_tachometer_team_booster_gauge.png");

	// 부스터 슬롯 상태
	private static final BoosterSlotState state = new BoosterSlotState();
	
	// 속도 효과 애니메이션
	private static int currentEffectFrame = 0;
	/**
	 * Starting at 0 means the first call with non-zero speed advances the frame at once, since now
	 * minus 0 exceeds every cycle length.
	 */
	private static long lastEffectChangeTime = 0;
	
	// 2합 효과
	private static boolean wasInDualBoost = false;
	/**
	 * Non-zero only while a dual-boost is running; the flash plays only while this is set.
	 */
	private static long boosterStartTime = 0;
	private static boolean dualBoostTriggered = false;
	
	// 속도 변화 효과
	private static boolean wasSpeedActive = false;
	/**
	 * Written by renderBackground and read by renderChangeEffect. It stays 0 until the first
	 * crossing of 160, and both fade paths require it to be above 0, so a dial that starts below
	 * 160 shows no fade.
	 */
	private static long speedChangeTime = 0;

	// 팀 부스터 게이지 애니메이션 상태
	private static final TeamGaugeAnimState teamGaugeAnimState = new TeamGaugeAnimState();

	/**
	 * After this the next frame starts with no fade, streak frame 0, no dual-boost flash and a
	 * reset smoother; the slot and team gauge objects reset through their own methods.
	 */
	public static void resetState() {
		state.reset();
        // speedSmoother is declared below, but static initializers run at class load before any
        // call, so it is set by the time this runs.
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

    // EX 타코미터 속도 수치를 지연시켜 "올라가는" 느낌을 주기 위한 스무더
    private static final SpeedSmoother speedSmoother = new SpeedSmoother();
	
	/**
	 * EX 엔진 타코미터 렌더링
	 */
    public static void render(class_332 ctx, int screenWidth, int screenHeight, HudData data, EngineDisplayConfig config, boolean preview) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        
        // Outside preview the dial shows only while the local player, or a spectated player, rides
        // a kart.
        if (!preview && !isTargetRidingKart()) return;
        
        // Guards the divisions below; a zero height would make screenNormScale zero.
        if (screenWidth <= 0 || screenHeight <= 0) return;
        
        // 화면 높이 540 기준 디자인 좌표로 정규화
        float screenNormScale = screenHeight / 540.0f;
        
        // Width follows the aspect ratio: a 1920x1080 screen gives scale 2.0 and a 960x540 design
        // space.
        int designW = Math.round(screenWidth / screenNormScale);
        int designH = Math.round(screenHeight / screenNormScale);
        
        float userScale = (float)config.scale();
        // The offsets are multiplied by the usable range below, so they act as fractions of it,
        // measured leftward and upward from the bottom-right margin.
        double sOx = OriginalConfig.getEngineOffsetX(OriginalRendererEngine.EX, config.offsetX());
        double sOy = OriginalConfig.getEngineOffsetY(OriginalRendererEngine.EX, config.offsetY());
        
    	// Must match the 1.5 base factor in draw, which recomputes it from placement.scale().
    	float totalScale = 1.5f * userScale;
    	
		// 배경 크기 (82x63) - EX는 패딩 없음, 직접 참조
		float bgWf = 82 * totalScale;
		float bgHf = 63 * totalScale;
		
		// 오른쪽 끝에서 패딩만큼 안쪽 (엔진별 다른 margin)
		final int S_MARGIN = OriginalRendererEngine.EX.previewMarginX;
		// Math.max keeps the range at least 1 when the margins are wider than the design space.
		int sRangeX = Math.max(1, designW - S_MARGIN * 2);
		int sRangeY = Math.max(1, designH - S_MARGIN * 2);
		// With offset 0 the anchor sits at designW minus the margin; with offset 1 it moves to the
		// margin itself, since the range is designW minus twice the margin.
		int sAnchorX = (designW - S_MARGIN) - Math.round((float)(sOx * sRangeX));
		int sAnchorY = (designH - S_MARGIN) - Math.round((float)(sOy * sRangeY));
		
		// 앵커는 배경 하단 중앙
		float tachoXf = sAnchorX - bgWf / 2;
		// The anchor is the background's bottom center: at userScale 1 the background is 123 by
		// 94.5 units, so its top-left lies 61.5 left of and 94.5 above the anchor.
		float tachoYf = sAnchorY - bgHf;
        
		// Shares the static slot state with the slot cluster drawn at the end of draw.
		TachometerParams p = TachoParamsFactory.fillCommonParams(TachometerParams.builder(), mc, data, state).build();
        
        ctx.method_51448().method_22903();
        // Everything drawn inside uses design units, and this scale maps them back to GUI pixels.
        ctx.method_51448().method_22905(screenNormScale, screenNormScale, 1.0f);
        
        draw(ctx, p, new TachoPlacement(tachoXf, tachoYf, userScale));
        
        // Pops the push above, so the caller's matrices come back unchanged.
        ctx.method_51448().method_22909();
    }
    
    private static boolean isRidingKart(class_1657 player) {
        return PlayerTargeting.isRidingKart(player);
    }

    private static boolean isTargetRidingKart() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return false;
        // The local player riding is enough; otherwise a different player the camera follows
        // decides.
        if (isRidingKart(mc.field_1724)) return true;

        class_1297 cameraEntity = mc.method_1560();
        if (cameraEntity != null && cameraEntity != mc.field_1724 && cameraEntity instanceof class_1657 camPlayer) {
            return isRidingKart(camPlayer);
        }
        return false;
    }

    /** 파라미터 + 위치로 타코미터 본체 렌더링 (배경/숫자/게이지/아이콘/이펙트 + 부스터 슬롯).
     *  ctx matrices는 스케일 전 상태에서 호출 — 내부에서 push/scale/pop 처리. */
    public static void draw(class_332 ctx, TachometerParams p, TachoPlacement placement) {
        // Render layer factory passed to every textured draw call.
        Function<class_2960, class_1921> layerFunc = class_1921::method_62277;
        // Rounded raw speed drives the 160 threshold and the streak speed; the shown digits go
        // through the smoother separately.
        int speed = Math.round(p.speed());
        float totalScale = 1.5f * placement.scale();
        // Integer size and position are used only for the slot cluster, after the scaled block is
        // popped.
        int scaledBgW = Math.round(82 * totalScale);
        int tachoX = Math.round(placement.x());
        int tachoY = Math.round(placement.y());

        // 타코미터 본체와 이펙트 렌더링
        ctx.method_51448().method_22903();
        // Translating before scaling keeps the placement in unscaled units while everything after
        // it is in 82x63 background pixels.
        ctx.method_51448().method_46416(placement.x(), placement.y(), 0);

        // 스케일 적용 (배경 82x63 -> 1.5배)
        ctx.method_51448().method_22905(totalScale, totalScale, 1.0f);

        // Must run before renderChangeEffect, because it updates speedChangeTime and
        // wasSpeedActive, which the change effect reads in the same frame.
        renderBackground(ctx, layerFunc, speed);
        renderChangeEffect(ctx, layerFunc, speed);

        renderBoosterGauge(ctx, layerFunc, p.booster().gauge());
        renderTeamBoosterGauge(ctx, layerFunc, p.common(TachoSlots.COMMON_TEAM_BOOST));
        renderSpeedNumber(ctx, layerFunc, speed);
        renderSpeedEffect(ctx, layerFunc, speed);
        renderBottomIcons(ctx, layerFunc, p.boosterState(), p.common(TachoSlots.COMMON_DRAFT));
        // Drawn last so the flash covers every other layer.
        renderDualBoostEffect(ctx, layerFunc, p.boosterState());
        
        // Popped before the slot cluster, so the slots are drawn without the tachometer's own
        // scale.
        ctx.method_51448().method_22909();

        // 부스터 슬롯 (타코미터 위쪽)
        class_310 mc = class_310.method_1551();
        int boxCenterX = tachoX + scaledBgW / 2;
        // Doubling the center x makes half of this width equal to the dial's horizontal center.
        int slotsScreenW = boxCenterX * 2;
        // The cluster's bottom edge sits 12 units above the dial's top edge.
        int slotsBottomY = tachoY - 12;
        // Fusion ownership picks the cluster type; any other case falls back to nitro.
        String boosterType = p.unique(TachoSlots.UNIQUE_FUSION).owned ? "FUSION" : "NITRO";
        UnifiedBoosterRenderer.renderBoosterSlotCluster(ctx, mc, slotsScreenW, slotsBottomY,
                p.booster().count(), boosterType, placement.scale(), state);

    }

	private static void renderBackground(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
		// 속도 변화 감지 (활성/비활성 상태가 변경된 경우)
		long now = System.currentTimeMillis();
		boolean isActive = speed >= 160;
		
		// Edge detection: only a change in the active flag restarts the 200 ms window.
		if (isActive != wasSpeedActive) {
			speedChangeTime = now;
			wasSpeedActive = isActive;
		}
		
		// 200ms 동안 페이드 효과
		long elapsed = now - speedChangeTime;
		if (elapsed < 200 && speedChangeTime > 0) {
			float progress = elapsed / 200.0f; // 0 -> 1
            
			// 이전 상태의 배경 (페이드 아웃)
			class_2960 oldBg = isActive ? TEX_BACKGROUND_DEACTIVE : TEX_BACKGROUND;
			// At 100 ms progress is 0.5, so the old and new backgrounds are both drawn at alpha
			// 127.
			int oldAlpha = (int)((1.0f - progress) * 255);
			// Alpha goes in the top byte with white RGB, so only the opacity of the texture
			// changes.
			int oldColor = (oldAlpha << 24) | 0xFFFFFF;
			ctx.method_25291(layerFunc, oldBg, 0, 0, 0, 0, 82, 63, 82, 63, oldColor);
			
			// 새로운 상태의 배경 (페이드 인)
			class_2960 newBg = isActive ? TEX_BACKGROUND : TEX_BACKGROUND_DEACTIVE;
			int newAlpha = (int)(progress * 255);
			int newColor = (newAlpha << 24) | 0xFFFFFF;
			ctx.method_25291(layerFunc, newBg, 0, 0, 0, 0, 82, 63, 82, 63, newColor);
		} else {
			// 정상 배경 렌더링
			class_2960 bgTexture = isActive ? TEX_BACKGROUND : TEX_BACKGROUND_DEACTIVE;
			// Outside the fade window, or before any crossing, only the current background is
			// drawn.
			ctx.method_25290(layerFunc, bgTexture, 0, 0, 0, 0, 82, 63, 82, 63);
		}
	}
	
	private static void renderChangeEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
		long now = System.currentTimeMillis();
		// Recomputes the same threshold but does not touch the timing state; it depends on
		// renderBackground having updated speedChangeTime this frame.
		boolean isActive = speed >= 160;
		
		// 바탕 기준 상대 좌표
		int effectX = 16;
		int effectY = 16;
		
		class_2960 effectTexture = isActive ? 
			TEX_CHANGE_EFFECT_ACTIVE : 
			TEX_CHANGE_EFFECT;
		
		// 200ms 등장 애니메이션 (각 상태마다)
		long elapsed = now - speedChangeTime;
		if (elapsed < 200 && speedChangeTime > 0) {
			float progress = elapsed / 200.0f; // 0 -> 1
			
			// 스케일 효과: 0.7 -> 1.0
			float effectScale = 0.7f + (0.3f * progress);
			// The pivot is the horizontal center (50/2) and bottom edge of the 50x23 effect, so it
			// grows up from its base: at 100 ms the scale is 0.85.
			float pivotX = effectX + 25;  // 기준점: 가로 중앙, 아래쪽 끝
			float pivotY = effectY + 23;
			
			// 기준점 기준으로 스케일
			ctx.method_51448().method_22903();
			ctx.method_51448().method_46416(pivotX, pivotY, 0);
			ctx.method_51448().method_22905(effectScale, effectScale, 1.0f);
			// Translate, scale, translate back: together they scale about the pivot, not the
			// origin.
			ctx.method_51448().method_46416(-pivotX, -pivotY, 0);
			
			// 알파 효과
			int alphaInt = (int)(progress * 255);
			int color = (alphaInt << 24) | 0xFFFFFF;
			
			ctx.method_25291(layerFunc, effectTexture, effectX, effectY, 0, 0, 50, 23, 50, 23, color);
			
			ctx.method_51448().method_22909();
		} else {
			// 일반 렌더링
			ctx.method_25290(layerFunc, effectTexture, effectX, effectY, 0, 0, 50, 23, 50, 23);
		}
	}
	
	/**
	 * Any boosterState of 1 or more counts as boosting.
	 */
	private static void renderDualBoostEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc, int dualBoostState) {
		long now = System.currentTimeMillis();
		
		// dualBoostState: 0=없음, 1 이상=부스트 활성
		
		// 2합 시작 감지
		if (dualBoostState >= 1 && !wasInDualBoost) {
			// Rising edge only, so the flash starts once per boost and does not restart while the
			// state stays at or above 1.
			boosterStartTime = now;
			wasInDualBoost = true;
			dualBoostTriggered = true;
		} else if (dualBoostState == 0 && wasInDualBoost) {
			// 2합 종료
			boosterStartTime = 0;
			wasInDualBoost = false;
			dualBoostTriggered = false;
		}

		// 2합 적용 및 중심을 기준으로 확대
		if (dualBoostTriggered && boosterStartTime > 0) {
			long effectElapsed = now - boosterStartTime;
			// After 300 ms nothing is drawn, though the trigger stays set until the state returns
			// to 0.
			if (effectElapsed < 300) {
				float progress = effectElapsed / 300.0f;
				
				// 확대 + 페이드 아웃
				float effectScale = 1.0f + (0.5f * progress);
				// At 150 ms progress is 0.5, giving scale 1.25 and alpha 127.
				float alpha = 1.0f - progress;
				
				// 중심점 (82, 63의 중심)
				float centerX = 41.0f;
				// Center of the 82x63 background, so the border grows evenly in all directions.
				float centerY = 31.5f;
				
				// 중심 기준 스케일링
				ctx.method_51448().method_22903();
				ctx.method_51448().method_46416(centerX, centerY, 0);
				ctx.method_51448().method_22905(effectScale, effectScale, 1.0f);
				ctx.method_51448().method_46416(-centerX, -centerY, 0);
				
				// 알파 효과
				int alphaInt = (int)(alpha * 255);
				int color = (alphaInt << 24) | 0xFFFFFF;
				
				ctx.method_25291(layerFunc, TEX_BORDER_EFFECT, 0, 0, 0, 0, 82, 63, 82, 63, color);
				
				ctx.method_51448().method_22909();
			}
		}
	}
	
	private static void renderBottomIcons(class_332 ctx, Function<class_2960, class_1921> layerFunc, int dualBoostState, AbilityData draft) {
		// 바탕 기준 상대 좌표
		int iconY = 46;

		boolean boosterActive = dualBoostState >= 1;
		// Active only when the draft ability is owned and its first state entry equals 2.
		boolean draftActive = draft.owned && draft.state[0] == 2;

		// 왼쪽 아이콘 (바탕 좌측으로 돌출)
		int leftIconX = -29;
		// The left icon at x -29 sticks out 29 px to the left; the right one at 75 is 36 wide and
		// ends at 111, 29 px past the 82 px background.
		class_2960 leftIcon = boosterActive ? TEX_BOTTOM_ACTIVE_ICON_L : TEX_BOTTOM_ICON_L;
		ctx.method_25290(layerFunc, leftIcon, leftIconX, iconY, 0, 0, 36, 17, 36, 17);

		// 오른쪽 아이콘 (바탕 우측으로 돌출)
		int rightIconX = 75;
		class_2960 rightIcon = draftActive ? TEX_BOTTOM_ACTIVE_ICON_R : TEX_BOTTOM_ICON_R;
		ctx.method_25290(layerFunc, rightIcon, rightIconX, iconY, 0, 0, 36, 17, 36, 17);
	}
	
	private static void renderBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, float ratio) {
		// Ratios of 1% or less skip the gauge entirely.
		if (ratio <= 0.01f) return;
		
		// (4,4) 오프셋에서 시작
		ctx.method_51448().method_22903();
		// The outer gauge texture sits 4 px into the background.
		ctx.method_51448().method_46416(4, 4, 0);
		
		// 바깥 게이지 (RadialGauge 기반)
		// 텍스처 74x43, 중심 (37, 36.67), -100.86°부터 201.72° 범위
		int outerW = 74, outerH = 43;
		float outerCenterX = 37f, outerCenterY = 36.67f;
		float outerStartDeg = -100.86f;
		float outerSweep = 201.72f;
		// Only the sweep scales with the ratio: at 0.5 the arc covers 100.86 degrees, running from
		// -100.86 to 0.
		RadialGauge.fill(ctx, TEX_BOOSTER_GAUGE,
				outerCenterX, outerCenterY, 0, Float.MAX_VALUE,
				outerStartDeg, outerSweep * ratio,
				outerW, outerH, 0xFFFFFFFF);
		
		ctx.method_51448().method_22909();
	}
	
	private static void renderTeamBoosterGauge(class_332 ctx, Function<class_2960, class_1921> layerFunc, AbilityData team) {
		// Without the team ability the animation state is not updated at all.
		if (!team.owned) return;

		// 애니메이션 상태 갱신 후 표시 진행도 사용
		teamGaugeAnimState.update(team.gauge[0]);
		// The animation state gets gauge[0] every frame, and the drawn ratio is its display
		// progress, not the raw gauge value.
		float ratio = teamGaugeAnimState.displayProgress();
		if (ratio <= 0.01f) return;
		
		// (12,12) 오프셋에서 시작
		ctx.method_51448().method_22903();
		// The inner gauge sits 12 px in, inside the outer ring.
		ctx.method_51448().method_46416(12, 12, 0);
		
		// 텍스처 58x34, 중심 (29, 29.26), -99.96°부터 199.92° 범위
		int teamW = 58, teamH = 34;
		float teamCenterX = 29f, teamCenterY = 29.26f;
		float teamStartDeg = -99.96f;
		float teamSweep = 199.92f;
		// A ratio of 1 draws the full 199.92-degree arc from -99.96.
		RadialGauge.fill(ctx, TEX_TEAM_BOOSTER_GAUGE,
				teamCenterX, teamCenterY, 0, Float.MAX_VALUE,
				teamStartDeg, teamSweep * ratio,
				teamW, teamH, 0xFFFFFFFF);
		
		ctx.method_51448().method_22909();
	}
	
	private static void renderSpeedEffect(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
		// 속도 0일 때 정적 효과
		if (speed == 0) {
			// 속도 0일 때는 프레임 1만 표시
			renderSpeedEffectFrame(ctx, layerFunc, TEX_SPEED_EFFECT_1);
			// At zero speed the frame counter and timer are left untouched, so the cycle resumes
			// where it stopped.
			return;
		}
		
		// 속도에 따라 배속 조절
		long cycleDuration;
		if (speed < 160) {
			// Time per frame advance: below 160 a full three-frame loop takes 2.1 seconds, from
			// 160 to 269 it takes 1.2, and at 270 or more 0.45.
			cycleDuration = 700;  // 0.7초 - 일반
		} else if (speed < 270) {
			cycleDuration = 400;  // 0.4초 - 고속
		} else {
			cycleDuration = 150;  // 0.15초 - 초고속
		}
		
		// 애니메이션 프레임 전환
		long now = System.currentTimeMillis();
		// At most one frame advances per call, so slow render calls stretch the cycle rather than
		// skip frames.
		if (now - lastEffectChangeTime >= cycleDuration) {
			// Modulo 3 keeps the frame within 0 to 2, which the switch below relies on.
			currentEffectFrame = (currentEffectFrame + 1) % 3;
			lastEffectChangeTime = now;
		}
		
		// 현재 프레임에 맞는 텍스처 선택
		class_2960 currentTexture;
		switch (currentEffectFrame) {
			case 0: currentTexture = TEX_SPEED_EFFECT_1; break;
			case 1: currentTexture = TEX_SPEED_EFFECT_2; break;
			case 2: currentTexture = TEX_SPEED_EFFECT_3; break;
			default: currentTexture = TEX_SPEED_EFFECT_1; break;
		}
		
		renderSpeedEffectFrame(ctx, layerFunc, currentTexture);
	}
	
	private static void renderSpeedEffectFrame(class_332 ctx, Function<class_2960, class_1921> layerFunc, class_2960 effectTexture) {
		// 바탕 기준 상대 좌표, y는 51px 상수
		int effectY = 51;

		// 왼쪽 (정방향)
		int leftX = 15;
		// The left streak covers x 15 to 67.
		ctx.method_25290(layerFunc, effectTexture, leftX, effectY, 0, 0, 52, 11, 52, 11);

		// 오른쪽 (좌우반전)
		int rightX = 50;
		ctx.method_51448().method_22903();
		// Translating to 102 and mirroring x makes the texture span 50 to 102, flipped, so both
		// streaks point outward.
		ctx.method_51448().method_46416(rightX + 52, effectY, 0);
		ctx.method_51448().method_22905(-1.0f, 1.0f, 1.0f);  // 좌우반전
		ctx.method_25290(layerFunc, effectTexture, 0, 0, 0, 0, 52, 11, 52, 11);
		ctx.method_51448().method_22909();
	}
	
	private static void renderSpeedNumber(class_332 ctx, Function<class_2960, class_1921> layerFunc, int speed) {
		// The digits follow the smoothed value while the texture choice uses the raw speed, so the
		// color can switch before the shown number reaches 160.
		int displaySpeed = Math.round(speedSmoother.smooth(speed));
		String speedStr = String.valueOf(displaySpeed);
		
		// 숫자: 각 10px 너비, 11px 간격 (1px 여백)
		int numDigits = speedStr.length();
		// Three digits give 30 + 2 = 32 px, so numX is (82 - 32) / 2 = 25 and the digits land at
		// 25, 36 and 47.
		int totalNumWidth = (numDigits * 10) + (numDigits - 1); // 각 10px + 1px 여백
		
		// 중앙 정렬
		int numX = (82 - totalNumWidth)/2;
		int numY = 27;
		
		// 속도에 따라 다른 숫자 텍스처 사용
		class_2960 numTexture = (speed >= 160) ? TEX_NUMBERS_2 : TEX_NUMBERS;
		
		for (int i = 0; i < numDigits; i++) {
			// Each character maps to a 10 px cell in the 100 px strip; '7' reads from srcX 70.
			int digit = speedStr.charAt(i) - '0';
			float srcX = digit * 10; // 각 숫자 10px 너비
			int drawX = numX + (i * 11);
			ctx.method_25290(layerFunc, numTexture, drawX, numY, srcX, 0, 10, 19, 100, 19);
		}
	}
}
