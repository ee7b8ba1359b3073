/*
 * Immutable snapshot of one kart scan. NONE is the not-riding value, using -1 for unknown engine,
 * max boost and both lap counts.
 */
package com.braderia.mcdrifthud.client.telemetry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record KartAttributes(
        boolean riding,
        int engineReal,
        int boostState,
        int activeInstant,
        boolean drifting,
        int maxBoost,
        boolean forceInstant,
        int draftState,
        int gaugeChargeSpec,
        int teamBoostCount,
        int currentLap,
        int maxLap
) {
    public static final KartAttributes NONE =
            new KartAttributes(false, -1, 0, 0, false, -1, false, 0, 0, 0, -1, -1);
}
