/*
 * Drives the race state through lap lines, race polls and a dismount to show when a race starts,
 * which laps count and what BEST holds.
 */
package com.braderia.mcdrifthud.client.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Race start, lap acceptance and BEST of jobs 8 and 10. */
class RaceStateManagerTest {
    @Test
    void lapsCountOnlyInARaceInIncreasingOrderAndBestIsTheFastest() {
        RaceStateManager.resetLapState();
        RaceTimerState.initLapTime();
        // A lap line is refused before any race has started.
        assertFalse(RaceStateManager.onChatLapTime("1/3 | 0:50.000"));
        RaceStateManager.pollRaceMode(true);
        assertFalse(RaceStateManager.isRaceActive()); // no sidebar timer yet
        RaceTimerState.updateTimerFromSidebar("⏱ 00:01.000");
        RaceStateManager.pollRaceMode(true);
        assertTrue(RaceStateManager.isRaceActive());

        assertTrue(RaceStateManager.onChatLapTime("1/3 | 0:50.000"));
        // A second lap 1 is refused even though it is faster, so BEST stays 50000 rather than
        // 40000 and is the lower of the two accepted laps.
        assertFalse(RaceStateManager.onChatLapTime("1/3 | 0:40.000"));
        assertTrue(RaceStateManager.onChatLapTime("2/3 | 0:52.000"));
        assertEquals(50000L, RaceStateManager.getBestLapMs());

        RaceStateManager.onDismount();
        assertFalse(RaceStateManager.isRaceActive());
        assertNull(RaceStateManager.getBestLapMs());
    }
}
