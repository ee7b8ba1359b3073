/*
 * Parses dashboard actionbar components and reads the results back from ActionbarState. The parsed
 * values live in static state, so each test resets it first, and the last test shows that
 * unrecognised text leaves it as it was. Each gauge is counted from a coloured bar run: the run
 * gives the filled count, and its dark_gray child adds the empty rest.
 */
package com.braderia.mcdrifthud.client.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.session.JsonText;

/** The dashboard actionbars of JOBS.md, parsed into ActionbarState. */
class ActionbarHUDParserTest {
    /**
     * Speed 120, a gauge of 5 gold plus 5 dark_gray bars, count 2, a gauge of 8 plus 2, and an
     * aqua slash.
     */
    static final String NITRO = "{\"text\":\"\",\"extra\":[{\"text\":\"120 km/h \"},{\"text\":\"|||||\",\"color\":\"gold\",\"extra\":[{\"text\":\"|||||\",\"color\":\"dark_gray\"}]},{\"text\":\" NITRO x2 \"},{\"text\":\"||||||||\",\"color\":\"gold\",\"extra\":[{\"text\":\"||\",\"color\":\"dark_gray\"}]},{\"text\":\" //\",\"color\":\"aqua\"}]}";
    /**
     * The same bars, with a decimal speed and a FUSION booster of 3.
     */
    static final String FUSION = NITRO.replace("120 km/h ", "87.5 km/h ").replace(" NITRO x2 ", " FUSION x3 ");
    /**
     * Green 12 plus 16 dark_gray gives a left gauge of 12 out of 28; yellow 8 plus 20 gives a
     * right gauge of 8 out of 28.
     */
    static final String GEAR = "{\"text\":\"\",\"extra\":[{\"text\":\"95 km/h GEAR [3] \"},{\"text\":\"||||||||||||\",\"color\":\"green\",\"extra\":[{\"text\":\"||||||||||||||||\",\"color\":\"dark_gray\"}]},{\"text\":\" \"},{\"text\":\"||||||||\",\"color\":\"yellow\",\"extra\":[{\"text\":\"||||||||||||||||||||\",\"color\":\"dark_gray\"}]}]}";

    @BeforeEach
    void reset() {
        ActionbarHUDParser.resetData();
    }

    private static void parse(String json) {
        ActionbarHUDParser.parseActionBar(JsonText.parse(json));
    }

    @Test
    void nitroGivesSpeedCountAndBothGauges() {
        parse(NITRO);
        assertEquals(120, ActionbarState.getLastSpeed());
        // An integer speed leaves the decimal at -1.
        assertEquals(-1f, ActionbarState.getLastSpeedDecimal());
        assertEquals("NITRO", ActionbarState.getLastEngineType());
        assertEquals(2, ActionbarState.getLastNitroCount());
        assertEquals(5, ActionbarState.getLastLeftGauge().filled);
        assertEquals(10, ActionbarState.getLastLeftGauge().total);
        assertEquals(8, ActionbarState.getLastRightGauge().filled);
        assertEquals(10, ActionbarState.getLastRightGauge().total);
        assertEquals(0x55FFFF, ActionbarState.getLastSlashColor());
    }

    @Test
    void fusionIsKrpWithDecimalSpeed() {
        parse(FUSION);
        // 87.5 is cut to 87 for the speed and kept exactly in the decimal; a FUSION booster
        // reports the engine as KRP.
        assertEquals(87, ActionbarState.getLastSpeed());
        assertEquals(87.5f, ActionbarState.getLastSpeedDecimal());
        assertEquals("KRP", ActionbarState.getLastEngineType());
        assertEquals("FUSION", ActionbarState.getLastBoosterType());
        assertEquals(3, ActionbarState.getLastNitroCount());
    }

    @Test
    void gearAndF1GiveGearErsAndOvt() {
        parse(GEAR);
        assertEquals("GEAR", ActionbarState.getLastEngineType());
        assertEquals(3, ActionbarState.getGearNumber());
        // Without ERS text the value is -1.
        assertEquals(-1, ActionbarState.getErsValue());
        assertEquals(12, ActionbarState.getLastLeftGauge().filled);
        assertEquals(28, ActionbarState.getLastLeftGauge().total);
        assertEquals(8, ActionbarState.getLastRightGauge().filled);

        parse(GEAR.replace("95 km/h GEAR [3] ", "210 km/h GEAR 7 ERS [45] "));
        // An ERS value after the gear makes the engine F1, and the gear may be written without
        // brackets.
        assertEquals("F1", ActionbarState.getLastEngineType());
        assertEquals(210, ActionbarState.getLastSpeed());
        assertEquals(7, ActionbarState.getGearNumber());
        assertEquals(45, ActionbarState.getErsValue());
        assertFalse(ActionbarState.isErsOvt());

        parse(GEAR.replace("95 km/h GEAR [3] ", "210 km/h GEAR 7 OVT [12] "));
        // OVT in place of ERS still gives the bracketed value and sets the OVT flag.
        assertEquals(12, ActionbarState.getErsValue());
        assertTrue(ActionbarState.isErsOvt());
    }

    @Test
    void textWithoutMarkerLeavesStateAsItWas() {
        parse(NITRO);
        // Text that has km/h or NITRO but is not in the dashboard form changes none of the values
        // from the earlier parse.
        parse("{\"text\":\"90 km/h to the finish\"}");
        parse("{\"text\":\"NITRO ready\"}");
        assertEquals(120, ActionbarState.getLastSpeed());
        assertEquals(2, ActionbarState.getLastNitroCount());
        assertEquals(5, ActionbarState.getLastLeftGauge().filled);
    }
}
