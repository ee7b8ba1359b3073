/*
 * Starts the client twice in one temporary game directory and reads the config file it writes. The
 * first run has no config and must write the defaults; the file is then overwritten with broken
 * JSON, and the second run must print a warning on stderr and write the defaults back. Because the
 * directory is shared, the order of the two runs matters.
 */
package com.braderia.mcdrifthud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the launcher weaves every mixin, runs the client entrypoint and writes the config. */
class ModStartTest {
    @Test
    void missingConfigIsWrittenWithDefaultsAndCorruptOneIsReset(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("config/mcdrifthud-lite-config.json");
        Session.play(dir, "join", "tick");
        // The defaults checked here (mcrider style, smoother 2, HIDE_SELF, green 180) are the ones
        // the other job tests assume.
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertEquals("mcrider", json.get("design_style").getAsString());
        assertEquals(2, json.get("use_gauge_smoother").getAsInt());
        assertEquals("HIDE_SELF", json.get("text_display_mode").getAsString());
        assertEquals(180, json.get("custom_booster_color_g").getAsInt());

        // Truncated JSON, so parsing fails even though the first key is valid.
        Files.writeString(config, "{\"design_style\": \"original\", broken");
        Session.Result r = Session.play(dir, "join", "tick");
        // err holds the launcher's stderr as captured by Session; the message says the config file
        // is damaged and is being replaced with defaults.
        assertTrue(r.err().contains("설정 파일이 손상되어 기본값으로 대체합니다"));
        assertEquals("mcrider", JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("design_style").getAsString());
    }
}
