/*
 * Feeds two kinds of server packet into MCRiderHUDClient. Each overlay message's text goes to
 * updateSpeedFromActionbar before vanilla handles it, and each score update tagged "timerdisplay"
 * goes to updateTimerFromSidebar after vanilla handles it. Both hooks do nothing unless they run
 * on the client thread.
 */
package com.braderia.mcdrifthud.mixin.client;

import com.braderia.mcdrifthud.client.MCRiderHUDClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2757;
import net.minecraft.class_310;
import net.minecraft.class_5894;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = class_634.class, priority = 100)
public class ClientPlayNetworkHandlerMixin {
    @Unique
    private static boolean mcdriftlite$isMainThread() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.method_18854();
    }
    
    @Inject(method = "onOverlayMessage", at = @At("HEAD"))
    private void mcdriftlite$parseActionbar(class_5894 packet, CallbackInfo ci) {
        if (!mcdriftlite$isMainThread()) return;

        class_2561 t = packet.comp_2279();
        if (t == null) return; 
        
        // Any exception from the parser is dropped, so a bad message never stops the vanilla
        // handler that runs after this HEAD hook.
        try {
            class_310 mc = class_310.method_1551();
            // Parsing is skipped until a local player exists.
            if (mc == null || mc.field_1724 == null) return;

            MCRiderHUDClient.updateSpeedFromActionbar(t);
        } catch (Exception e) {
        }
    }
    
    @Inject(method = "onScoreboardScoreUpdate", at = @At("TAIL"))
    private void mcdriftlite$parseTimerFromSidebar(class_2757 packet, CallbackInfo ci) {
        if (!mcdriftlite$isMainThread()) return;
        
        if (!"timerdisplay".equals(packet.comp_2123())) return;
        
        // An empty Optional sends nothing; present text is trimmed, so "  01:23 " arrives as
        // "01:23".
        packet.comp_2125().ifPresent(txt -> MCRiderHUDClient.updateTimerFromSidebar(txt.getString().trim()));
    }
}
