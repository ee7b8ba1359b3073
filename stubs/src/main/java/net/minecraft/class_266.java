// Stand-in for Minecraft's ScoreboardObjective (class_266).
package net.minecraft;

public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    private class_2561 displayName;

    public class_266(class_269 scoreboard, String name, class_2561 displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    /** getScoreboard() */
    public class_269 method_1117() { return scoreboard; }

    /** getName() */
    public String method_1113() { return name; }

    /** getDisplayName() */
    public class_2561 method_1114() { return displayName; }

    /**
     * Only stores the name; Minecraft's setDisplayName also notifies its scoreboard.
     */
    public void setDisplayName(class_2561 displayName) { this.displayName = displayName; }
}
