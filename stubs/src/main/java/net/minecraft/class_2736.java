// Stand-in for Minecraft's ScoreboardDisplayS2CPacket (class_2736).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_2736 {
    private final class_8646 slot;
    @Nullable private final String name;

    public class_2736(class_8646 slot, @Nullable String name) {
        this.slot = slot;
        this.name = name;
    }

    /** getSlot() */
    public class_8646 method_11806() { return slot; }

    /** getName(): the objective shown in the slot, null to clear it. */
    @Nullable public String method_11804() { return name; }
}
