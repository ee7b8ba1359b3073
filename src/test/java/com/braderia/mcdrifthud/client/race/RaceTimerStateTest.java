/*
 * Checks the sidebar timer parser and how riding polls feed lap numbers into the static timer
 * state.
 */
package com.braderia.mcdrifthud.client.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Sidebar timer text and the lap header numbers of job 8. */
class RaceTimerStateTest {
    @Test
    void timerTextParsesWithMillisOrHundredths() {
        assertEquals(83456L, RaceTimerState.parseTimerText("01:23.456"));
        // Two fraction digits count as hundredths: 1:05.12 is 65000 + 120 = 65120 ms.
        assertEquals(65120L, RaceTimerState.parseTimerText("1:05.12"));
        assertNull(RaceTimerState.parseTimerText("1:05"));
        assertNull(RaceTimerState.parseTimerText("--:--.---"));
    }

    @Test
    void lapDataAppliesFromTheSecondRidingPollAndResetsOnLeaving() {
        RaceTimerState.injectLapData(false, 0, 0);
        // The first riding poll after leaving keeps the defaults 1 and -1; the second one applies
        // lap 2 of 3.
        RaceTimerState.injectLapData(true, 2, 3);
        assertEquals(1, RaceTimerState.getCurrentLap());
        assertEquals(-1, RaceTimerState.getMaxLap());
        RaceTimerState.injectLapData(true, 2, 3);
        // A riding poll with 0 and -1 keeps the earlier 2 and 3.
        RaceTimerState.injectLapData(true, 0, -1);
        assertEquals(2, RaceTimerState.getCurrentLap());
        assertEquals(3, RaceTimerState.getMaxLap());
        RaceTimerState.injectLapData(false, 2, 3);
        assertEquals(1, RaceTimerState.getCurrentLap());
        assertEquals(-1, RaceTimerState.getMaxLap());
    }
}
