package com.braderia.mcdrifthud.mixin.client;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.license.LicenseHudRenderer;
import com.braderia.mcdrifthud.client.license.MasterHudRenderer;
import com.braderia.mcdrifthud.client.tachometer.HideActionbarCriteria;
import com.braderia.mcdrifthud.client.tachometer.TachometerHub;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1316;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the license and master HUDs and hides vanilla HUD parts while riding a kart with the
 * custom UI shown.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class InGameHudMixin {
    
    /**
     * TAIL, so both custom HUDs draw after, and therefore over, the vanilla HUD.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void mcdriftlite$renderOverlays(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        // 면허 시험 HUD 렌더링
        LicenseHudRenderer.render(ctx);

        // 마스터 HUD 렌더링
        MasterHudRenderer.render(ctx);
    }

    /**
     * At TAIL, the zero written here is the last value set during this call, so the method body
     * cannot overwrite it.
     */
    @Inject(method = "setOverlayMessage", at = @At("TAIL"))
    private void mcdriftlite$hideActionBar(class_2561 message, boolean tinted, CallbackInfo ci) {
        // A null message leaves field_2041 untouched.
        if (message == null) return;

        // ActionBar 텍스트 가져오기
        String text = message.getString();

        // 대시보드 ActionBar 감지
        if (HideActionbarCriteria.isDashboardActionBar(text)) {
            // 바닐라 ActionBar 타이머를 0으로 설정하여 즉시 사라지게 함
            field_2041 = 0;
        }
    }

    /**
     * Written only from setOverlayMessage in this mixin.
     */
    @Shadow
    private int field_2041;
    
    // 부스터 아이템 이름 숨김
    @Inject(method = "renderHeldItemTooltip", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideTeamBoosterItemName(class_332 context, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        // Creative players keep the held item name. Only this hook has the creative exception; the
        // others hide in creative too.
        if (mcdriftlite$isCreative()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 아이템 이름 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            ci.cancel();
        }
    }
    
    // 인벤토리 바 숨기기
    @Inject(method = "renderHotbar", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 바닐라 hotbar 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            // The vanilla hotbar is skipped entirely, not just moved.
            ci.cancel();
        }
    }
    
    // 체력바, 갑옷바, 방어구 숨기기
    @Inject(method = "renderStatusBars", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideStatusBars(class_332 ctx, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 바닐라 상태 바 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            ci.cancel();
        }
    }
    
    // 탈것 체력바 (카트 체력) 숨기기
    @Inject(method = "renderMountHealth", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideMountHealth(class_332 ctx, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 바닐라 탈것 체력바 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            ci.cancel();
        }
    }
    
    // 경험치 바 숨기기
    @Inject(method = "renderExperienceBar", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideXpBar(class_332 ctx, int x, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 바닐라 경험치 바 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            ci.cancel();
        }
    }
    
    // 경험치 레벨 글씨 숨김
    @Inject(method = "renderExperienceLevel", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideXpLevel(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 바닐라 경험치 레벨 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            ci.cancel();
        }
    }
    
    // 탈것 점프 바 숨기기
    @Inject(method = "renderMountJumpBar", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideJumpBar(class_1316 mount, class_332 context, int x, CallbackInfo ci) {
        // VANILLA 모드면 숨기지 않음
        if (mcdriftlite$isVanillaMode()) return;
        
        // 카트 탑승 중 + UI가 표시될 때만 바닐라 점프 바 숨기기
        if (mcdriftlite$isRidingKartWithUI()) {
            ci.cancel();
        }
    }
    
    /**
     * Every hide hook checks this first, so the VANILLA style restores all vanilla elements
     * whatever the kart state.
     */
    @Unique
    private static boolean mcdriftlite$isVanillaMode() {
        return HudConfigManager.getCurrentDesignStyle() == HudDesignStyle.VANILLA;
    }
    
    // 크리에이티브 체크
    @Unique
    private static boolean mcdriftlite$isCreative() {
        class_310 mc = class_310.method_1551();
        // Reports false when there is no client or field_1724, so the item name is then hidden
        // like the other elements.
        return mc != null && mc.field_1724 != null && mc.field_1724.method_31549().field_7477;
    }
    
    // 카트 탑승 + UI 표시 상태 체크
    @Unique
    private static boolean mcdriftlite$isRidingKartWithUI() {
        // Hiding needs both conditions. If either fails, every hook falls through to normal
        // vanilla rendering.
        return PlayerTargeting.isCameraRidingKart() && !TachometerHub.shouldShowVanillaActionbar();
    }
}
