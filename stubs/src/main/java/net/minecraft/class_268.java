// Stand-in for Minecraft's Team (class_268): a name, a colour and member names.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;

public class class_268 {
    private final String name;
    private class_124 color = class_124.field_1070;
    private final Collection<String> players = new LinkedHashSet<>();

    public class_268(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** getColor() */
    public class_124 method_1202() { return color; }

    /** setColor(color) */
    public void method_1141(class_124 color) { this.color = color; }

    /** getPlayerList() */
    public Collection<String> method_1204() { return players; }
}
