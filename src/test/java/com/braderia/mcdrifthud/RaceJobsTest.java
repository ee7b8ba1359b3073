/*
 * Checks the race HUDs by exact frame lines, with position and colour: the lap timer fed by the
 * sidebar timer score and lap messages in chat or the actionbar, the timer for a spectated rider,
 * the race ending after a dismount, the rank board, and where the vanilla sidebar goes. Every
 * script builds a race from ride, lap attributes, a timerdisplay objective and a timertext3 score
 * whose display text is the time. A second render after setOtherUiDesignStyle original checks the
 * alternative layout.
 */
package com.braderia.mcdrifthud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8–12: lap timer, spectator timer, race end on dismount, rank board, vanilla sidebar. */
class RaceJobsTest {
    /**
     * JUnit fills this field with a fresh directory for each test method, so no config or session
     * file carries over between tests.
     */
    @TempDir Path dir;

    /**
     * Unlike Session.Result.has, which matches prefixes, this demands each whole line, coordinates
     * and colour included, and prints the entire frame when one is missing.
     */
    private static void has(List<String> frame, String... lines) {
        for (String l : lines) assertTrue(frame.contains(l), () -> "missing " + l + " in\n" + String.join("\n", frame));
    }

    @Test
    void lapTimerShowsLapTimeAndBestTopRight() throws Exception {
        // Lap 1 ends by a chat message at 0:50.000 and lap 2 by an actionbar at 0:48.102; BEST
        // keeps the lower one, 00:48.102.
        Session.Result r = Session.play(dir, "join", "ride", "attr data-current-lap 1", "attr data-max-lap 3", "tick 2",
                "objective timerdisplay", "sidebar timerdisplay", "score timertext3 timerdisplay 1 \"01:23.456\"", "tick",
                "chat \"1/3 | 0:50.000\"", "attr data-current-lap 2", "actionbar {\"text\":\"2/3 | 0:48.102\"}", "tick", "render",
                "api setOtherUiDesignStyle original", "tick", "render");
        has(r.frame(0), "text \"2\" 353,14 #FFFFFFFF", "text \"/3 LAP\" 369,25 #FFAAAAAA", "text \"TIME\" 353,39 #FFAAAAAA",
                "text \"01:23.456\" 373,39 #FF00E0FF", "text \"BEST\" 353,48 #FFAAAAAA", "text \"00:48.102\" 373,48 #FFFFAA00");
        // In the original style the same values move right, the LAP, TIME and BEST labels are not
        // checked, and every value is white.
        has(r.frame(1), "text \"2\" 386,14 #FFFFFFFF", "text \"/3\" 403,25 #FFAAAAAA",
                "text \"01:23.456\" 379,39 #FFFFFFFF", "text \"00:48.102\" 379,48 #FFFFFFFF");
    }

    @Test
    void spectatorSeesLapAndTimeOfTheWatchedRider() throws Exception {
        // The player does not ride; the camera is put on Bob, so lap and max lap come from Bob's
        // attributes.
        Session.Result r = Session.play(dir, "join", "player Bob 5 64 0", "ride Bob", "attr Bob data-current-lap 2",
                "attr Bob data-max-lap 3", "camera Bob", "tick 2", "objective timerdisplay", "sidebar timerdisplay",
                "score timertext3 timerdisplay 1 \"00:42.100\"", "tick", "render");
        has(r.last(), "text \"2\" 353,14 #FFFFFFFF", "text \"/3 LAP\" 369,25 #FFAAAAAA", "text \"00:42.100\" 373,39 #FF00E0FF");
        // No BEST line for a rider who is only watched.
        assertFalse(r.last().contains("text \"BEST\" 353,48 #FFAAAAAA"));
    }

    @Test
    void dismountEndsTheRaceAfterTheGrace() throws Exception {
        // After the dismount the wait runs past the grace period; the player then rides again with
        // max lap 3.
        Session.Result r = Session.play(dir, "join", "ride", "attr data-max-lap 3", "player Bob 5 64 0", "ride Bob", "tick 2",
                "objective timerdisplay", "sidebar timerdisplay", "score timertext3 timerdisplay 1 \"00:12.300\"",
                "score Bob timerdisplay 3", "tick", "chat \"1/3 | 0:50.000\"", "render",
                "dismount", "wait 1100", "tick", "render", "ride", "attr data-max-lap 3", "tick 2", "render");
        // Before the dismount BEST shows the 0:50.000 chat lap and the board lists Bob.
        has(r.frame(0), "text \"00:50.000\" 373,48 #FFFFAA00", "text \"Bob\" 31,47 #FFFFFFFF");
        // After the grace the lap and rank texts are gone.
        assertFalse(Session.Result.has(r.frame(1), "text \"/3 LAP\"") || Session.Result.has(r.frame(1), "text \"nd\""));
        // Riding again: no race any more, so BEST starts from zero.
        has(r.frame(2), "text \"00:00.000\" 373,48 #FFFFAA00");
    }

    @Test
    void rankBoardListsNearbyRidersThenScoresWithTeams() throws Exception {
        // Bob rides 5 blocks away, Carl rides 30 away and Dave is 3 away on foot; Steve is the
        // joined player.
        Session.Result r = Session.play(dir, "join", "ride", "attr data-max-lap 3", "player Bob 5 64 0", "ride Bob",
                "player Carl 30 64 0", "ride Carl", "player Dave 3 64 0", "tick 2", "render",
                "objective timerdisplay", "sidebar timerdisplay", "fixed Bob timerdisplay ⚡ Bob",
                "score timertext3 timerdisplay 1 \"00:12.300\"", "score Carl timerdisplay 1", "score Steve timerdisplay 2",
                "score Bob timerdisplay 3", "team red red Bob Steve", "team blue blue Carl", "tick", "render",
                "api setOtherUiDesignStyle original", "tick", "render");
        // Before the race: riders within 20 blocks (Carl is 30 away, Dave on foot).
        has(r.frame(0), "text \"/2\" 44,25 #FFAAAAAA", "text \"Bob\" 31,47 #FFFFFFFF", "text \"Steve\" 31,62 #FFFFFFFF");
        // Only riders within range count before the race, so Carl and Dave are absent.
        assertFalse(Session.Result.has(r.frame(0), "text \"Carl\"") || Session.Result.has(r.frame(0), "text \"Dave\""));
        // Once the timer score exists the board shows Steve in 2nd of 3. The fixed display of Bob
        // splits into an icon and a name, each row gets a team-coloured box, with Steve's own box
        // opaque and brighter, and a team total line closes the board.
        has(r.frame(1), "text \"2\" 14,14 #FFFFFFFF", "text \"nd\" 29,25 #FFFFFFFF", "text \"/3\" 44,25 #FFAAAAAA",
                "fill 10,43 24,57 #E6661111", "text \"⚡\" 31,47 #FFFFFFFF", "text \"Bob\" 39,47 #FFFFFFFF",
                "fill 10,58 24,72 #FFEE5555", "text \"Steve\" 31,62 #FFFFFFFF",
                "fill 10,73 24,87 #E6112266", "text \"Carl\" 31,77 #FFFFFFFF",
                "text \"Red\" 14,95 #FFFF5555", "text \"18\" 30,95 #FFFF5555", "text \"06\" 46,95 #FF5555FF", "text \"Blue\" 55,95 #FF5555FF");
        // In the original style the same rows and totals move to other positions.
        has(r.frame(2), "text \"2\" 10,14 #FFFFFFFF", "text \"⚡\" 26,41 #FFFFFFFF", "text \"Carl\" 26,63 #FFFFFFFF",
                "text \"18\" 21,75 #FFFF5555", "text \"06\" 50,75 #FF5555FF");
    }

    @Test
    void vanillaSidebarMovesBottomRightBeforeTheRaceAndHidesDuringIt() throws Exception {
        // The sidebar is rendered at its vanilla place in frame 0 and lower down once riding in
        // frame 1; in frame 2, after the timer score appears, it is not rendered at all.
        Session.Result r = Session.play(dir, "join", "objective timerdisplay", "sidebar timerdisplay",
                "score Bob timerdisplay 3", "tick", "render", "ride", "attr data-max-lap 3", "tick 2", "render",
                "score timertext3 timerdisplay 1 \"00:12.300\"", "tick", "render");
        has(r.frame(0), "vanilla sidebar", "text \"timerdisplay\" 352,105 #FFFFFFFF", "text \"3\" 420,114 #FFFF5555");
        has(r.frame(1), "vanilla sidebar", "text \"timerdisplay\" 343,212 #FFFFFFFF", "text \"3\" 411,221 #FFFF5555");
        assertFalse(r.frame(2).contains("vanilla sidebar"));
    }
}
