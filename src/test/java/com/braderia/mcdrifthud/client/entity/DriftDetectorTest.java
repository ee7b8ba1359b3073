/*
 * Checks the drift test against kart entities built with a chosen name, a zero yaw and a set
 * horizontal velocity.
 */
package com.braderia.mcdrifthud.client.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_1431;
import net.minecraft.class_243;
import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

class DriftDetectorTest {
    /** A kart saddle facing +Z (yaw 0) moving with the given horizontal velocity. */
    private static class_1297 kart(String name, double vx, double vz) {
        class_1431 cod = new class_1431();
        cod.method_5665(class_2561.method_43470(name));
        cod.method_18799(new class_243(vx, 0, vz));
        cod.field_6283 = 0f;
        return cod;
    }

    @Test
    void sidewaysSlideIsDrift() {
        // Velocity (0.4, 0.6) against a heading of +Z is about 34 degrees off the nose, at a speed
        // of about 0.72.
        assertTrue(DriftDetector.detectDrift(kart("mcrider-saddle-common", 0.4, 0.6)));
    }

    @Test
    void straightCrawlNullAndNonKartAreNot() {
        // None of these count as drifts: straight ahead, straight back, (0.3, -0.3) at 135 degrees
        // off the nose, a crawl of about 0.054, null, and a name that is not a saddle.
        assertFalse(DriftDetector.detectDrift(kart("mcrider-saddle-common", 0.0, 0.8)));
        assertFalse(DriftDetector.detectDrift(kart("mcrider-saddle-common", 0.0, -0.8)));
        assertFalse(DriftDetector.detectDrift(kart("mcrider-saddle-common", 0.3, -0.3)));
        assertFalse(DriftDetector.detectDrift(kart("mcrider-saddle-common", 0.05, 0.02)));
        assertFalse(DriftDetector.detectDrift(null));
        assertFalse(DriftDetector.detectDrift(kart("boat", 0.4, 0.6)));
    }
}
