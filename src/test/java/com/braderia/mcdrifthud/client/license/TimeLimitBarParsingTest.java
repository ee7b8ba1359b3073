/*
 * Resets the timer, licence and master state, then feeds boss-bar titles with a colour to the
 * licence and master checks. Both checks read the same time-limit format, but each refuses the
 * other's colour.
 */
package com.braderia.mcdrifthud.client.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braderia.mcdrifthud.client.race.RaceTimerState;

import net.minecraft.class_1259.class_1260;

import org.junit.jupiter.api.Test;

/** Licence (blue) and master (yellow) time-limit titles: the colour decides, the title gives the limit. */
class TimeLimitBarParsingTest {
    @Test
    void colourPicksTheModeAndTitleGivesLimitAndBoosters() {
        RaceTimerState.initLapTime();
        LicenseManager.endLicense();
        MasterManager.endMaster();
        assertFalse(LicenseManager.checkBossBar("3:49.275 내로 완주", 0.5f, class_1260.field_5782));
        assertFalse(MasterManager.checkBossBar("1:30.000 내로 완주", 0.5f, class_1260.field_5780));
        // A limit without milliseconds is refused, even in the licence colour.
        assertFalse(LicenseManager.checkBossBar("1:30 내로 완주", 0.5f, class_1260.field_5780));

        assertTrue(MasterManager.checkBossBar("§e12:05.300 내로 완주", 0.5f, class_1260.field_5782));
        // 12:05.300 is 12 × 60000 + 5300 = 725300 ms, and the §e prefix does not stop parsing.
        assertEquals(725_300, MasterManager.getRemainingTimeMs());

        assertTrue(LicenseManager.checkBossBar("1:30.000 내로 부스터 3개 이상 보유한 채 완주", 0.25f, class_1260.field_5780));
        assertTrue(LicenseManager.isBoosterMission());
        assertEquals(3, LicenseManager.getRequiredBoosters());
        assertEquals(90_000, LicenseManager.getRemainingTimeMs());
        // A later title without the booster clause clears the mission and sets its count to 0.
        assertTrue(LicenseManager.checkBossBar("1:30.000 내로 완주", 0.25f, class_1260.field_5780));
        assertFalse(LicenseManager.isBoosterMission());
        assertEquals(0, LicenseManager.getRequiredBoosters());
    }
}
