/*
 * Decides whether class_8113.class_8123 entities render while MountMarginState reports the local
 * player riding a kart. The configured TextDisplayMode picks the scope. SHOW_ALL keeps vanilla
 * behaviour, HIDE_ALL hides any such entity stacked as a passenger on a vehicle of any kart-riding
 * player, and HIDE_SELF hides only those on the local player's own vehicle. Returning without a
 * value leaves the vanilla result.
 */
package com.braderia.mcdrifthud.mixin.entity;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.entity.MountMarginState;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_8113.class)
public abstract class TextDisplayRenderMixin {

    /**
     * The hook sits on the shared class_8113 method, so every other subclass exits at the
     * instanceof check.
     */
    @Inject(method = "shouldRender(D)Z", at = @At("HEAD"), cancellable = true)
    private void mcdriftlite$applyTextDisplayMode(double distance, CallbackInfoReturnable<Boolean> cir) {
        // 텍스트 디스플레이에만 적용
        if (!((Object) this instanceof class_8113.class_8123 self)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }

        // 카트를 타고 있지 않다면 바닐라 기본 모드
        if (!MountMarginState.isRidingKartWithMargin()) {
            return;
        }

        HudConfigManager.TextDisplayMode mode = HudConfigManager.getTextDisplayMode();
        
        // 바닐라 기본 렌더링 동작
        if (mode == HudConfigManager.TextDisplayMode.SHOW_ALL) {
            return;
        }

        // 카트에 탄 모든 플레이어의 텍스트 디스플레이 숨김
        if (mode == HudConfigManager.TextDisplayMode.HIDE_ALL) {
            var world = mc.field_1687;
            // Each kart-riding player is checked through its vehicle's passenger list. With two
            // racers each carrying one such entity, both entities are hidden. The work grows with
            // players times passengers, for every entity on every frame.
            for (class_1657 player : world.method_18456()) {
                if (!PlayerTargeting.isRidingKart(player)) continue;
                class_1297 vehicle = player.method_5854();
                if (vehicle == null) continue;
                for (class_1297 passenger : vehicle.method_5685()) {
                    if (passenger == self) {
                        cir.setReturnValue(false);
                        return;
                    }
                }
            }
        }
        // 내 카트의 텍스트 디스플레이만 숨김
        else if (mode == HudConfigManager.TextDisplayMode.HIDE_SELF) {
            // Only the local player's vehicle is searched here, so in the same two-racer case only
            // the entity on its own kart is hidden. With no vehicle, the vanilla result stands.
            class_1297 myVehicle = mc.field_1724.method_5854();
            if (myVehicle == null) return;
            for (class_1297 passenger : myVehicle.method_5685()) {
                if (passenger == self) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
