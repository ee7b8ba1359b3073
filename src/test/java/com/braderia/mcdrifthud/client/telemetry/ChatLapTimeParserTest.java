/*
 * Checks which chat lines the lap parser turns into a lap number, a lap count and a time.
 */
package com.braderia.mcdrifthud.client.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Chat lap lines "x/y | m:ss.mmm" of job 8. */
class ChatLapTimeParserTest {
    @Test
    void lapLinesParseAndOtherLinesDoNot() {
        // A leading space and a following line are allowed, and 0:48.102 gives 48102 ms.
        ChatLapTimeParser.LapInfo lap = ChatLapTimeParser.parse(" 2/3 | 0:48.102\nnext line");
        assertEquals(2, lap.currentLap);
        assertEquals(3, lap.totalLaps);
        assertEquals(48102, lap.timeMs);
        assertFalse(lap.isFinalLap());
        assertTrue(ChatLapTimeParser.parse("3/3|1:02.050").isFinalLap());
        // 1:02.050 is 60000 + 2050 = 62050 ms.
        assertEquals(62050, ChatLapTimeParser.parse("3/3|1:02.050").timeMs);
        // Text before the lap, or a fraction of only two digits, gives null.
        assertNull(ChatLapTimeParser.parse("BEST 2/3 | 0:48.102"));
        assertNull(ChatLapTimeParser.parse("2/3 | 0:48.10"));
        assertNull(ChatLapTimeParser.parse("Lap 2/3 | 0:48.102"));
    }
}
