/*
 * Hides chosen boss bars on the client, both the bar drawn by renderBossBar and its title drawn
 * through drawTextWithShadow inside render. Each render first hands the shadowed map to
 * BossBarManager. Both hooks then ask shouldHideBossBar, which rereads the two design styles from
 * HudConfigManager on every call, so a style change applies on the next frame.
 */
package com.braderia.mcdrifthud.mixin.bossbar;

import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public class BossBarHudMixin {
    
    @Shadow @Final Map<UUID, class_345> field_2060;
    
    /**
     * Runs at HEAD, so BossBarManager gets the map each frame before any bar of that frame is
     * drawn.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void mcdriftlite$captureBossBars(class_332 context, CallbackInfo ci) {
        BossBarManager.captureBossBars(this.field_2060);
    }
    
    /**
     * The title call carries only text, so the bar's value is found again by matching names.
     * Returning 0 skips the draw; otherwise the vanilla call runs with unchanged arguments.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/Text;III)I"))
    private int mcdriftlite$redirectBossBarText(class_332 context, class_327 textRenderer, class_2561 text, int x, int y, int color, Operation<Integer> original) {
        String name = text.getString();
        
        if (mcdriftlite$shouldHideBossBar(name, mcdriftlite$findBossBarColor(name))) {
            return 0;
        }
        
        return original.call(context, textRenderer, text, x, y, color);
    }
    
    @Unique
    private class_1259.class_1260 mcdriftlite$findBossBarColor(String name) {
        if (field_2060 == null || name == null) {
            return null;
        }
        
        // The first bar with equal text wins. A null map, a null name or no match gives null,
        // which never passes the time-limit rule, so only the team nitro rule can still hide such
        // a title.
        for (class_345 bar : field_2060.values()) {
            if (name.equals(bar.method_5414().getString())) {
                return bar.method_5420();
            }
        }
        
        return null;
    }
    
    @Unique
    private boolean mcdriftlite$shouldHideBossBar(String name, class_1259.class_1260 color) {
        if (name == null) return false;
        
        // 제한 시간 보스바 숨기기
        if (HudConfigManager.getOtherUiDesignStyle() != OtherUiDesignStyle.VANILLA) {
            // A time-limit name is hidden only while the other-UI style is non-vanilla and its
            // value is field_5780 or field_5782; the same name with any other value, or null,
            // stays visible.
            if (mcdriftlite$isTimeLimitBossBar(name)) {
                if (color == class_1259.class_1260.field_5780 || color == class_1259.class_1260.field_5782) {
                    return true;
                }
            }
        }
        
        // 팀 니트로 보스바 숨기기
        if (HudConfigManager.getCurrentDesignStyle() != HudDesignStyle.VANILLA) {
            if (BossBarManager.isTeamNitroBar(name)) {
                return true;
            }
        }
        
        return false;
    }
    
    @Inject(method = "renderBossBar(Lnet/minecraft/client/gui/DrawContext;IILnet/minecraft/entity/boss/BossBar;)V", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$hideCertainBossBar(class_332 context, int x, int y, class_1259 bossBar, CallbackInfo ci) {
        String bossBarName = bossBar.method_5414().getString();
        
        if (mcdriftlite$shouldHideBossBar(bossBarName, bossBar.method_5420())) {
            ci.cancel();
        }
    }
    
    // 제한 시간 보스바 패턴 확인: "내로 | 완주 | 28:00.545"
    @Unique
    private boolean mcdriftlite$isTimeLimitBossBar(String name) {
        // Besides both Korean words, a minutes:seconds.millis time must appear somewhere in the
        // text: "5:07.120" qualifies, but "28:00" without three fraction digits does not.
        return name != null && 
               name.contains("내로") && 
               name.contains("완주") && 
               name.matches(".*\\d{1,2}:\\d{2}\\.\\d{3}.*");
    }
}
