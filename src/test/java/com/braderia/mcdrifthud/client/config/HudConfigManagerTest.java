/*
 * Writes a hand-made config into a temporary game directory, runs one API setter so that the
 * config is saved, and parses the saved file to see what loading did to each value.
 */
package com.braderia.mcdrifthud.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braderia.mcdrifthud.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A hand-edited config: ranged values are clamped on load, and old keys and forms are still read. */
class HudConfigManagerTest {
    @Test
    void loadClampsRangedValuesAndReadsOldKeysAndForms(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("config/mcdrifthud-lite-config.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"use_gauge_smoother\":true,\"booster_gauge_scale\":9,\"lap_timer_rotation\":-500,"
                + "\"booster_gauge_offset_x\":0.3,\"speedometer_offset_x\":0.9,\"rank_board_offset_y\":-2,\"custom_booster_color_r\":300}");
        // Any setter writes the whole config back as it was loaded.
        Session.play(dir, "api setHideInvisibleEntities false");
        JsonObject c = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        // A boolean true is saved back as the number 1.
        assertEquals(1, c.get("use_gauge_smoother").getAsInt());
        // Out-of-range numbers are pulled to the nearest bound: scale 9 becomes 2.0, rotation -500
        // becomes -180.0, offset -2 becomes 0.0 and colour 300 becomes 255.
        assertEquals(2.0, c.get("booster_gauge_scale").getAsDouble());
        assertEquals(-180.0, c.get("lap_timer_rotation").getAsDouble());
        // The file holds 0.3 under booster_gauge_offset_x and 0.9 under speedometer_offset_x, yet
        // the saved speedometer_offset_x is expected to be 0.3.
        assertEquals(0.3, c.get("speedometer_offset_x").getAsDouble());
        assertEquals(0.0, c.get("rank_board_offset_y").getAsDouble());
        assertEquals(255, c.get("custom_booster_color_r").getAsInt());
    }
}
