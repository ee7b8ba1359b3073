/*
 * Vetoes rendering of some entities while the local player rides a kart and the
 * hide-transparent-entity setting is on. Only class_1431 and class_1657 instances whose
 * method_5767 is true are forced to false. Every other path returns without setting a value, which
 * leaves the vanilla shouldRender result.
 */
package com.braderia.mcdrifthud.mixin.entity;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.entity.MountMarginState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1431;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class InvisibleEntityRenderMixin {
    
    // 투명 엔티티 숨김 처리
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void mcdriftlite$hideTransparentEntity(E entity, class_4604 frustum, double x, double y, double z, CallbackInfoReturnable<Boolean> cir) {
        if (!HudConfigManager.isHidingTransparentEntity()) {
            return;
        }
        
        if (!MountMarginState.isRidingKartWithMargin()) {
            return;
        }
        
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        
        // The local player is never hidden by this hook, even as a class_1657 with method_5767
        // true.
        if (entity == mc.field_1724) {
            return;
        }
        
        if (entity instanceof class_1431 && entity.method_5767()) {
            // Setting a return value on this cancellable HEAD callback makes shouldRender return
            // false without running its vanilla checks.
            cir.setReturnValue(false);
            return;
        }
        
        if (entity instanceof class_1657 && entity.method_5767()) {
            cir.setReturnValue(false);
            return;
        }
    }
}
