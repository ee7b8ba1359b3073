/*
 * Decides whether an action-bar message should be hidden because the HUD draws the same
 * information. shouldSuppressActionbar requires four things: a targeted player with a non-null
 * method_5854, speed text, both last gauges from ActionbarState, and one of several marker
 * substrings. isDashboardActionBar adds rules for design style and engine kind, then falls back to
 * that check.
 */
package com.braderia.mcdrifthud.client.tachometer;

import com.braderia.mcdrifthud.client.config.EngineKind;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;
import com.braderia.mcdrifthud.client.tachometer.state.EngineKindTracker;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;

import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class HideActionbarCriteria {
    /**
     * Matches the whole string containing 1–4 digits, optional spaces, "km", an optional slash and
     * "h", as in "120 km/h" or "85kmh". The leading .* also absorbs extra digits, so "12345 km/h"
     * matches too.
     */
    private static final Pattern SPEEDOMETER_ACTIONBAR_PATTERN
            = Pattern.compile(".*\\d{1,4}\\s*km\\s*/?\\s*h.*");

    private HideActionbarCriteria() {}

    private static boolean isSpeedometerActionBar(String raw) {
        return raw != null && SPEEDOMETER_ACTIONBAR_PATTERN.matcher(raw).matches();
    }

    private static boolean targetHasVehicle() {
        class_1657 player = PlayerTargeting.getTargetPlayer(class_310.method_1551());
        // True only when a target player exists and its method_5854 result is non-null.
        return player != null && player.method_5854() != null;
    }

    public static boolean shouldSuppressActionbar(String raw) {
        if (!targetHasVehicle()) {
            return false;
        }
        if (!isSpeedometerActionBar(raw)) {
            return false;
        }
        // Suppression waits until both last gauge values are known.
        if (ActionbarState.getLastLeftGauge() == null || ActionbarState.getLastRightGauge() == null) {
            return false;
        }
        // These are plain substring tests, so "x1" also matches inside "x10".
        return raw.contains("|")
                || raw.contains("N2O")
                || raw.contains("NITRO")
                || raw.contains("TURBO")
                || raw.contains("KRP")
                || raw.contains("x1")
                || raw.contains("x2")
                || raw.contains("x3");
    }

    public static boolean isDashboardActionBar(String raw) {
        // VANILLA style never hides the action bar. A gear-style engine under MCRIDER needs only a
        // vehicle and speed text, not markers or gauges. A vanilla engine under any other style
        // hides nothing.
        if (HudConfigManager.getCurrentDesignStyle() == HudDesignStyle.VANILLA) {
            return false;
        }
        EngineKind kind = EngineKind.fromRealValue(ActionbarState.getRealEngineKind());
        if (kind.isGearStyle() && HudConfigManager.getCurrentDesignStyle() == HudDesignStyle.MCRIDER) {
            return targetHasVehicle() && isSpeedometerActionBar(raw);
        }
        if (EngineKindTracker.isVanillaEngine()) {
            return false;
        }
        return shouldSuppressActionbar(raw);
    }
}
