/*
 * Turns a user offset into a per-engine position by combining it with that engine's default
 * offsets and clamping the result to 0..1. The Y offset is added to the default directly.
 */
package com.braderia.mcdrifthud.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class OriginalConfig {

    private OriginalConfig() {}

    // Horizontal deviation from center is applied mirrored to the engine's default
    public static double getEngineOffsetX(OriginalRendererEngine engine, double baseOffsetX) {
        // For example, with a default of 0.5 and a base of 0.7 the deviation is 0.2 and the result
        // is 0.3; with a default of 0.0 the result is -0.2, which clamps to 0.0.
        double deviation = baseOffsetX - 0.5;
        return clamp01(engine.defaultOffsetX - deviation);
    }

    public static double getEngineOffsetY(OriginalRendererEngine engine, double baseOffsetY) {
        return clamp01(engine.defaultOffsetY + baseOffsetY);
    }

    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
}
