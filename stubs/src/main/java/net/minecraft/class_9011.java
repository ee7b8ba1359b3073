// Stand-in for Minecraft's ScoreboardEntry (class_9011): one score of one objective.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** (owner, value, display, numberFormatOverride) */
public record class_9011(String comp_2127, int comp_2128, @Nullable class_2561 comp_2129, @Nullable class_9022 comp_2130) {
    /** hidden(): holders starting with '#' are kept off the sidebar. */
    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }
}
