/*
 * Catches mouse scrolls before vanilla handles them. If no GUI is open, a player exists, the HUD
 * design is not vanilla and the camera rides a kart, the scroll goes to the tachometer renderer,
 * and vanilla scrolling is cancelled only when that renderer reports it handled it.
 */
package com.braderia.mcdrifthud.mixin.tachometer;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 鼠标滚轮拦截 —— 在非官车样式、无 GUI、镜头骑乘赛车时交给
 * {@link TachometerRendererLite#handleMouseScroll} 处理，处理成功则取消 vanilla 滚轮行为。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseScrollMixin {

    /**
     * Shadowed final field of the target class; the checks below read two of its fields, and the
     * tachometer handler gets the whole object.
     */
    @Shadow @Final private class_310 field_1779;

    /**
     * Injecting at HEAD with cancellable set lets this run before any vanilla scroll logic. Any
     * early return leaves the callback uncancelled, so vanilla proceeds.
     */
    @Inject(
        method = "onMouseScroll",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onMouseScrollHead(long window, double horizontal, double vertical, CallbackInfo ci) {
        // GUI 开启时（聊天框等）滚轮走 vanilla。
        if (field_1779.field_1755 != null) return;
        // 没有玩家实体时直接放回 vanilla。
        if (field_1779.field_1724 == null) return;
        // 官车样式下滚轮保持 vanilla 行为。
        if (HudConfigManager.getCurrentDesignStyle() == HudDesignStyle.VANILLA) return;
        // 镜头未骑乘赛车时不接管。
        if (!PlayerTargeting.isCameraRidingKart()) return;
        // A false result leaves the callback alone, so a scroll the tachometer does not consume
        // still reaches vanilla.
        if (TachometerRendererLite.handleMouseScroll(field_1779)) {
            ci.cancel();
        }
    }
}
