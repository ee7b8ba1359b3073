/*
 * Plays scripted client sessions through Session.play and checks the lines printed for each
 * rendered frame. The checks cover boss bars whose titles carry a time limit and become a
 * countdown HUD in place of the vanilla bar, a TEAM NITRO boss bar that becomes a team slot and
 * gauge, hotbar scrolling while that bar is up, and entity and nametag visibility under the API
 * settings. Each script is a list of command lines, and frame(i) is the output of the i-th render.
 */
package com.braderia.mcdrifthud;

import static com.braderia.mcdrifthud.Session.Result.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 to 18: licence and master HUDs, TEAM NITRO, team booster scroll, entity visibility. */
class BossBarEntityJobsTest {
    /**
     * An actionbar in the same shape TachometerJobsTest builds with bar(): speed text, two
     * gold-and-dark-gray pipe bars and an aqua tail, here labelled NITRO x2 so a booster gauge
     * exists for the team gauge to sit under.
     */
    private static final String NITRO_X2 = "actionbar {\"text\":\"\",\"extra\":[{\"text\":\"120 km/h \"},{\"text\":\"|||||\",\"color\":\"gold\",\"extra\":[{\"text\":\"|||||\",\"color\":\"dark_gray\"}]},{\"text\":\" NITRO x2 \"},{\"text\":\"||||||||\",\"color\":\"gold\",\"extra\":[{\"text\":\"||\",\"color\":\"dark_gray\"}]},{\"text\":\" //\",\"color\":\"aqua\"}]}";

    /** A race at 00:10.000 on the sidebar timer, with the lap timer and rank board up. */
    private static final String[] RACE = {"join", "ride", "attr data-current-lap 1", "attr data-max-lap 3", "tick 2",
            "objective timerdisplay", "score timertext3 timerdisplay 1 \"00:10.000\"", "score Steve timerdisplay 2", "tick", "render"};

    /**
     * Builds a new array of head followed by tail, so RACE itself is never changed and each test
     * can extend it.
     */
    private static String[] with(String[] head, String... tail) {
        String[] all = new String[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    void licenceTestHudReplacesBarLapTimerAndRankBoard(@TempDir Path dir) throws Exception {
        // Three renders: frame 0 with no boss bar, frame 1 with the plain time limit, frame 2 with
        // the booster condition added to the title.
        Session.Result r = Session.play(dir, with(RACE,
                "bossbar lic blue 0.25 1:30.000 내로 완주", "tick", "render",
                "bossbar lic blue 0.25 1:30.000 내로 부스터 2개 이상 보유한 채 완주", "tick", "render"));
        List<String> before = r.frame(0), basic = r.frame(1), booster = r.frame(2);
        assertTrue(has(before, "text \"/3 LAP\"") && has(before, "text \"Steve\""));
        // top centre: a 121 px bar (182 at render scale) filled 90 px = 75 %
        assertTrue(basic.contains("fill 153,5 274,9 #FF222222") && basic.contains("fill 153,5 243,9 #FF55FF55"), basic::toString);
        // The label drops the time prefix and reads as the time-limit finish; a boss bar titled
        // with the 1:30.000 limit must never show that raw text.
        assertTrue(has(basic, "text \"제한 시간 내 완주\""));
        assertTrue(has(basic, "text \"01:20.000\""), "1:30.000 limit less 00:10.000 raced");
        assertFalse(has(basic, "vanilla bossbar") || has(basic, "text \"1:30.000"));
        // While the licence HUD is up, the lap timer and rank board texts from frame 0 are gone.
        assertFalse(has(basic, "text \"/3 LAP\"") || has(basic, "text \"Steve\""));
        assertTrue(has(booster, "text \"부스터 2개 이상 보유한 채 완주\"") && has(booster, "text \"01:20.000\""));
    }

    @Test
    void masterHudShowsRedBarLabelAndCountdown(@TempDir Path dir) throws Exception {
        List<String> f = Session.play(dir, with(RACE, "bossbar m yellow 0.4 3:49.275 내로 완주", "tick", "render")).last();
        // A yellow 0.4 bar is drawn red in the master style: 0.4 of the 121 px track is 48 px, so
        // the fill runs from 153 to 201.
        assertTrue(f.contains("fill 153,5 201,9 #FFFF5555"), f::toString);
        assertTrue(has(f, "text \"Master | 제한 시간 내 완주\""));
        // 3:49.275 minus the 00:10.000 already raced leaves 03:39.275.
        assertTrue(has(f, "text \"03:39.275\""));
    }

    @Test
    void teamNitroBarBecomesTeamSlotAndGauge(@TempDir Path dir) throws Exception {
        // The team boost count and NITRO_X2 come before the TEAM NITRO bar; only the last render,
        // after the wait, is checked.
        List<String> f = Session.play(dir, "join", "ride", "attr data-engine-real 0", "attr data-max-boost-count 2",
                "attr data-teamboost-count 1", "tick 2", NITRO_X2, "bossbar tn red 0.6 TEAM NITRO",
                "render", "tick", "render", "wait 400", "render").last();
        assertTrue(has(f, "texture mcdrifthud:textures/gui/shared/team_boost_icon.png"), f::toString);
        // the team gauge under the booster gauge: 130 of 216 px = 60 %
        assertTrue(f.contains("fill 105,199 235,200 #FF66C5FF"));
        // The vanilla boss bar and its title text are replaced, not drawn as well.
        assertFalse(has(f, "vanilla bossbar") || has(f, "text \"TEAM NITRO\""));
    }

    @Test
    void scrollFlipsBetweenTeamBoosterAndEmptySlot(@TempDir Path dir) throws Exception {
        // creative keeps the held item name, which shows the selected slot; vanilla would go 0 -> 8 -> 7
        Session.Result r = Session.play(dir, "join", "creative on", "hotbar 4 minecraft:soul_campfire", "ride",
                "bossbar tn red 0.6 TEAM NITRO", "render", "tick", "scroll 1", "render", "scroll 1", "render");
        // The first scroll selects the slot holding the campfire, so its name shows; the second
        // scroll moves off it and no held item name is left.
        assertTrue(r.frame(1).contains("vanilla held item name minecraft:soul_campfire"), r.frame(1)::toString);
        assertFalse(has(r.frame(2), "vanilla held item name"));
    }

    @Test
    void invisiblePlayersAndKartsHiddenButNeverYourself(@TempDir Path dir) throws Exception {
        // Bob, Bob's kart and Steve are all made invisible; Steve is the joined player, and frame
        // 1 is rendered after hiding is turned off.
        Session.Result r = Session.play(dir, "join", "ride", "player Bob 3 64 0", "ride Bob", "invisible Bob on",
                "invisible kart:Bob on", "invisible Steve on", "render", "api setHideInvisibleEntities false", "render");
        // Lines come in render order: the player's own body and saddle stay shown, Bob and his
        // saddle are hidden.
        assertEquals(List.of("entity Steve shown", "entity mcrider-saddle-common shown",
                "entity Bob hidden", "entity mcrider-saddle-common hidden"), entities(r.frame(0), "entity "));
        assertFalse(has(r.frame(1), "entity Bob hidden") || has(r.frame(1), "entity mcrider-saddle-common hidden"));
    }

    @Test
    void nicknameDisplaysFollowTheMode(@TempDir Path dir) throws Exception {
        // Steve is the joined player; the three renders use SHOW_ALL, HIDE_SELF and HIDE_ALL in
        // that order.
        Session.Result r = Session.play(dir, "join", "ride", "nametag Steve", "player Bob 3 64 0", "ride Bob", "nametag Bob",
                "api setTextDisplayMode SHOW_ALL", "render", "api setTextDisplayMode HIDE_SELF", "render",
                "api setTextDisplayMode HIDE_ALL", "render");
        assertEquals(List.of("entity nametag:Steve shown", "entity nametag:Bob shown"), entities(r.frame(0), "entity nametag:"));
        // HIDE_SELF hides only the player's own tag, so Bob's stays shown.
        assertEquals(List.of("entity nametag:Steve hidden", "entity nametag:Bob shown"), entities(r.frame(1), "entity nametag:"));
        assertEquals(List.of("entity nametag:Steve hidden", "entity nametag:Bob hidden"), entities(r.frame(2), "entity nametag:"));
    }

    /**
     * Keeps the frame lines starting with the prefix, in their printed order, so assertEquals also
     * checks the order.
     */
    private static List<String> entities(List<String> frame, String prefix) {
        return frame.stream().filter(l -> l.startsWith(prefix)).toList();
    }
}
