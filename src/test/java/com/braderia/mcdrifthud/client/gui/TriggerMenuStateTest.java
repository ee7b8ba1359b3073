/*
 * Feeds click-event chat components to the static trigger-menu collector and checks the rows kept
 * for each menu kind; a later collect call appends its rows after the earlier ones.
 */
package com.braderia.mcdrifthud.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braderia.mcdrifthud.client.gui.TriggerMenuState.Entry;
import com.braderia.mcdrifthud.client.gui.TriggerMenuState.Kind;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.session.JsonText;

/** How click-event chat lines become menu entries: per kind, per line, and which text labels them. */
class TriggerMenuStateTest {
    /**
     * One JSON text component with a click event for the given command.
     */
    private static String run(String text, String color, String action, String command) {
        return "{\"text\":\"" + text + "\",\"color\":\"" + color + "\",\"click_event\":{\"action\":\"" + action + "\",\"command\":\"" + command + "\"}}";
    }

    @Test
    void entriesAreCollectedByKindAndLineWithTheirLabelsAndColours() {
        TriggerMenuState.clearAll();
        // A plain space keeps [X] and 【V1】 on one row, and the newline text opens the next row;
        // brackets and the leading slash are cut, and suggested commands count like run ones.
        TriggerMenuState.collect(JsonText.parse("{\"text\":\"\",\"extra\":["
                + run("[X]", "green", "run_command", "/trigger setengine set 1") + ",{\"text\":\" \"},"
                + run("【V1】", "aqua", "suggest_command", "trigger setengine set 3") + ",{\"text\":\"\\n\\n\"},"
                + "{\"text\":\"[JIU]\",\"color\":\"gold\"}," + run(" 선택", "white", "run_command", "/trigger setengine set 7") + ","
                + run("[ ]", "red", "run_command", "/trigger setengine set 9") + ","
                + run("[요청]", "red", "run_command", "/trigger setengine") + ","
                + run("[더미]", "red", "run_command", "/trigger setdummyengine set 2") + "]}"));
        TriggerMenuState.collect(JsonText.parse(run("텍스트", "yellow", "run_command", "/trigger setengine set 5")));
        // The plain [JIU] text gives its label and gold colour to the click that follows it, while
        // [ ] and a command with no set value give no entry. Colours carry alpha 0xFF.
        assertEquals(List.of(
                List.of(new Entry("X", "trigger setengine set 1", 0xFF55FF55), new Entry("V1", "trigger setengine set 3", 0xFF55FFFF)),
                List.of(new Entry("JIU", "trigger setengine set 7", 0xFFFFAA00)),
                List.of(new Entry("텍스트", "trigger setengine set 5", 0xFFFFFF55))), TriggerMenuState.rows(Kind.ENGINE));
        assertEquals(List.of(List.of(new Entry("더미", "trigger setdummyengine set 2", 0xFFFF5555))), TriggerMenuState.rows(Kind.DUMMY_ENGINE));
        assertTrue(TriggerMenuState.rows(Kind.KART).isEmpty());
    }
}
