// Stand-in for Minecraft's ScoreboardObjectiveUpdateS2CPacket (class_2751): mode 0 adds, 1 removes,
// 2 updates.
package net.minecraft;

public class class_2751 {
    private final String name;
    private final class_2561 displayName;
    private final int mode;

    public class_2751(String name, class_2561 displayName, int mode) {
        this.name = name;
        this.displayName = displayName;
        this.mode = mode;
    }

    /** getName() */
    public String method_11835() { return name; }

    /** getDisplayName() */
    public class_2561 method_11836() { return displayName; }

    /** getMode() */
    public int method_11837() { return mode; }
}
