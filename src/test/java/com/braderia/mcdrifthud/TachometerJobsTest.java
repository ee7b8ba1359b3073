/*
 * Checks the tachometer HUDs by feeding actionbar messages in the server's format and reading the
 * frames: the MCRIDER dashboard, the gear and F1 HUD, the original per-engine tachometers, hiding
 * of the dashboard actionbar and of vanilla HUD parts, gauge smoothing, and clearing on reconnect.
 * Scripts come from riding(), which mounts the player with an engine attribute before the extra
 * lines. A config can be written before the session starts, so the first load reads it.
 */
package com.braderia.mcdrifthud;

import static com.braderia.mcdrifthud.Session.Result.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2-7 and 26: the tachometers, the hidden vanilla parts and the gauge smoothing. */
class TachometerJobsTest {
    /**
     * NITRO has 5 of 10 gold pipes on the left and 8 of 10 on the right, 13 of 20 in all; FULL has
     * all 20, and FUSION differs from NITRO only in its speed and label.
     */
    private static final String NITRO = bar("120 km/h ", "|||||", "|||||", " NITRO x2 ", "||||||||", "||");
    private static final String FUSION = bar("87.5 km/h ", "|||||", "|||||", " FUSION x3 ", "||||||||", "||");
    private static final String FULL = bar("120 km/h ", "||||||||||", "", " NITRO x2 ", "||||||||||", "");
    private static final String GEAR = gear("95 km/h GEAR [3] ");

    /**
     * Builds an actionbar JSON of speed text, a gold pipe run l with dark-gray remainder le, a
     * middle label, a gold run r with remainder re, and an aqua " //" tail.
     */
    private static String bar(String speed, String l, String le, String mid, String r, String re) {
        return "actionbar {\"text\":\"\",\"extra\":[{\"text\":\"" + speed + "\"},{\"text\":\"" + l
                + "\",\"color\":\"gold\",\"extra\":[{\"text\":\"" + le + "\",\"color\":\"dark_gray\"}]},{\"text\":\"" + mid
                + "\"},{\"text\":\"" + r + "\",\"color\":\"gold\",\"extra\":[{\"text\":\"" + re
                + "\",\"color\":\"dark_gray\"}]},{\"text\":\" //\",\"color\":\"aqua\"}]}";
    }

    /**
     * Gear actionbar: after the first text, 12 green of 28 pipes and 8 yellow of 28, each run
     * followed by its dark-gray remainder.
     */
    private static String gear(String first) {
        return "actionbar {\"text\":\"\",\"extra\":[{\"text\":\"" + first + "\"},{\"text\":\"||||||||||||\",\"color\":\"green\","
                + "\"extra\":[{\"text\":\"||||||||||||||||\",\"color\":\"dark_gray\"}]},{\"text\":\" \"},{\"text\":\"||||||||\","
                + "\"color\":\"yellow\",\"extra\":[{\"text\":\"||||||||||||||||||||\",\"color\":\"dark_gray\"}]}]}";
    }

    /**
     * Writes the config before the client starts so the first load reads it; null leaves the
     * defaults.
     */
    private static Session.Result play(Path dir, String config, String... lines) throws Exception {
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/mcdrifthud-lite-config.json"), config);
        }
        return Session.play(dir, lines);
    }

    /**
     * Joins, rides, sets the engine and a max boost count of 2, and ticks once before the extra
     * lines.
     */
    private static List<String> riding(String engine, String... more) {
        List<String> l = new ArrayList<>(List.of("join", "tick", "ride", "attr data-engine-real " + engine, "attr data-max-boost-count 2", "tick"));
        l.addAll(List.of(more));
        return l;
    }

    /** Right end of the filled part of the MCRIDER boost gauge (its track starts at x 105). */
    private static int gaugeEnd(List<String> frame) {
        // On a line such as "fill 105,193 123,198 #FFB30000", splitting on spaces and commas puts
        // the right edge, 123, at index 3. The track colour #FF404040 is excluded, the widest band
        // wins, and 105 is the answer when nothing is filled.
        return frame.stream().filter(l -> l.startsWith("fill ") && l.contains(",193 ") && l.contains(",198 #") && !l.endsWith("#FF404040"))
                .mapToInt(l -> Integer.parseInt(l.split("[ ,]")[3])).max().orElse(105);
    }

    @Test
    void job2McriderDashboard(@TempDir Path dir) throws Exception {
        // The custom booster colour is pure red; the last render after the wait is the one
        // checked.
        Session.Result r = play(dir, "{\"custom_booster_color_r\":255,\"custom_booster_color_g\":0,\"custom_booster_color_b\":0}",
                riding("0", "attr state-draft 2", NITRO, "tick 8", "render", "wait 120", "render").toArray(String[]::new));
        List<String> f = r.last();
        assertTrue(f.contains("fill 80,189 347,229 #50000000"), "panel at the bottom centre: " + f);
        assertTrue(has(f, "text \"120\" ") && has(f, "text \"km/h\" ") && has(f, "text \"N2O\" "), f::toString);
        // For pure red the bands run from #B30000 at the dark end to #FF4040 at the light end, and
        // with 13 of 20 pipes the fill stops at 246.
        assertTrue(f.contains("fill 105,193 123,198 #FFB30000") && f.contains("fill 228,193 246,198 #FFFF4040"), "red gradient to 13/20");
        assertTrue(has(f, "text \"2/2\" 85,213 #FFFF4040") && has(f, "text \"SLOT\" "), "slots");
        // DRAFT is lit because state-draft is 2.
        assertTrue(has(f, "text \"DRAFT\" 323,193 #FF55FFFF"), "DRAFT lit by state-draft 2");
        assertTrue(has(f, "text \"X\" 93,201 #FF0095B3"), "engine badge");
    }

    @Test
    void job3GearHud(@TempDir Path dir) throws Exception {
        // Engine 1005 gives the gear HUD, and engine 1006 adds the ERS and OVT readouts and an F1
        // label.
        Session.Result r = play(dir, null, riding("1005", GEAR, "tick 2", "render",
                "attr data-engine-real 1006", "tick", gear("210 km/h GEAR 7 ERS [45] "), "tick", "render",
                gear("210 km/h GEAR 7 OVT [12] "), "tick", "render").toArray(String[]::new));
        List<String> g = r.frame(0), f1 = r.frame(1);
        assertTrue(has(g, "texture mcdrifthud:textures/gui/mcrider/mcrider_tachometer_speed_gauge_gear.png"), "RPM arc: " + g);
        assertTrue(has(g, "text \"3\" 209,206 ") && has(g, "text \"GEAR\" "), g::toString);
        assertTrue(has(f1, "text \"7\" 209,206 ") && has(f1, "text \"ERS[45]\" ") && has(f1, "text \"F1\" "), f1::toString);
        assertTrue(has(r.frame(2), "text \"OVT[12]\" "), () -> r.frame(2).toString());
    }

    @Test
    void job4OriginalTachometersAndFusionIcons(@TempDir Path dir) throws Exception {
        // Each engine id is paired with the texture folder its tachometer must use; several ids
        // share z7, x or jiu.
        String[][] engines = {{"0", "x"}, {"1", "ex"}, {"2", "jiu"}, {"3", "ht"}, {"4", "z7"}, {"5", "v1"}, {"6", "a2"}, {"8", "z7"},
                {"9", "rushplus"}, {"10", "charge"}, {"11", "z7"}, {"1000", "n1"}, {"1001", "x"}, {"1002", "jiu"}};
        List<String> lines = riding("0");
        for (String[] e : engines) lines.addAll(List.of("attr data-engine-real " + e[0], "tick", NITRO, "tick 2", "render"));
        lines.addAll(List.of("attr data-engine-real 0", "tick", FUSION, "tick 2", "render"));
        Session.Result r = play(dir, "{\"design_style\":\"original\",\"use_gauge_smoother\":0}", lines.toArray(String[]::new));
        for (int i = 0; i < engines.length; i++) {
            List<String> f = r.frame(i);
            String msg = "engine " + engines[i][0] + ": " + f;
            assertTrue(has(f, "texture mcdrifthud:textures/gui/" + engines[i][1] + "/"), msg);
            // Speed 120 needs at least three digit textures.
            assertTrue(f.stream().filter(l -> l.startsWith("texture ") && l.contains("_number")).count() >= 3, "speed digits, " + msg);
            assertTrue(has(f, "texture mcdrifthud:textures/gui/shared/boost_icon.png"), msg);
        }
        List<String> fusion = r.last();
        assertTrue(has(fusion, "texture mcdrifthud:textures/gui/shared/fusion_boost_icon.png"), fusion::toString);
        assertFalse(has(fusion, "texture mcdrifthud:textures/gui/shared/boost_icon.png"), fusion::toString);
        // The launcher prints MISSING for a texture that cannot be found, so no such line may
        // appear in any frame.
        assertFalse(r.out().stream().anyMatch(l -> l.endsWith(" MISSING")), "a texture is missing");
    }

    @Test
    void job5DashboardActionbarHidden(@TempDir Path dir) throws Exception {
        Session.Result r = play(dir, null, riding("0", NITRO, "render", "actionbar {\"text\":\"Checkpoint 2/5\"}", "render")
                .toArray(String[]::new));
        // The dashboard actionbar is hidden, while another actionbar is still rendered by vanilla.
        assertFalse(has(r.frame(0), "vanilla actionbar"), () -> r.frame(0).toString());
        assertTrue(r.frame(1).contains("vanilla actionbar \"Checkpoint 2/5\""), () -> r.frame(1).toString());
    }

    @Test
    void job6VanillaPartsHiddenWhileRiding(@TempDir Path dir) throws Exception {
        Session.Result r = play(dir, null, "join", "hotbar 0 minecraft:diamond_sword", "select 0", "ride", "attr data-engine-real 0",
                "tick", "render", "creative on", "render", "creative off", "api setDesignStyle vanilla", "render",
                "api setDesignStyle mcrider", "dismount", "tick", "render");
        List<String> all = List.of("vanilla hotbar", "vanilla xp bar 0%", "vanilla xp level", "vanilla status bars",
                "vanilla held item name minecraft:diamond_sword");
        // Frame 0: riding with the mcrider style hides every vanilla part; frame 1 in creative
        // brings back only the held item name.
        assertFalse(has(r.frame(0), "vanilla"), () -> r.frame(0).toString());
        assertEquals(List.of("vanilla held item name minecraft:diamond_sword"),
                r.frame(1).stream().filter(l -> l.startsWith("vanilla")).toList());
        // Frame 2 with the vanilla style shows every part plus mount health; frame 3 after
        // dismounting shows them again.
        assertTrue(r.frame(2).containsAll(all) && r.frame(2).contains("vanilla mount health"), () -> r.frame(2).toString());
        assertTrue(r.frame(3).containsAll(all), () -> r.frame(3).toString());
    }

    @Test
    void job7GaugeSmoothing(@TempDir Path dir) throws Exception {
        // Frames 0 to 2 jump to FULL with smoother 0 and 1, the last after a wait; with smoother
        // 2, frame 3 holds NITRO, frame 4 follows the sliding motion line and frame 5 the motion
        // line that ends the slide.
        Session.Result r = play(dir, null, riding("0",
                "api setGaugeSmoother 0", NITRO, "tick 2", FULL, "tick", "render",
                "api setGaugeSmoother 1", NITRO, "tick 2", FULL, "tick", "render", "wait 100", "render",
                "api setGaugeSmoother 2", NITRO, "tick 3", "render", "motion 0.4 0.6 0", "tick 3", "render",
                "motion 0 0.5 0", "tick", "render").toArray(String[]::new));
        assertEquals(321, gaugeEnd(r.frame(0)), "mode 0 jumps to the full gauge");
        assertTrue(gaugeEnd(r.frame(1)) < 321, "mode 1 starts from 13/20");
        assertEquals(321, gaugeEnd(r.frame(2)), "mode 1 eases to full");
        assertEquals(246, gaugeEnd(r.frame(3)), "13/20 without drift");
        assertTrue(gaugeEnd(r.frame(4)) > 246, "mode 2 predicts the charge while drifting");
        assertEquals(246, gaugeEnd(r.frame(5)), "the frame after the slide ends snaps to 13/20");
    }

    @Test
    void job26ReconnectClearsTheTachometer(@TempDir Path dir) throws Exception {
        Session.Result r = play(dir, null, riding("0", NITRO, "tick 2", "render", "wait 100", "render",
                "disconnect", "join", "ride", "attr data-engine-real 0", "tick 2", "render").toArray(String[]::new));
        // Frame 1 shows the speed before the disconnect; after reconnecting and riding, no speed
        // text or tachometer texture is left.
        assertTrue(has(r.frame(1), "text \"120\" "), () -> r.frame(1).toString());
        assertFalse(r.last().stream().anyMatch(l -> l.contains("km/h") || l.contains("mcrider_tachometer")), () -> r.last().toString());
    }
}
