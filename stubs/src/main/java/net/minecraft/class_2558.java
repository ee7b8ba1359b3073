// Stand-in for Minecraft's ClickEvent (class_2558): the run-command and suggest-command actions a
// chat line can carry.
package net.minecraft;

public interface class_2558 {
    /** RunCommand(command) */
    record class_10609(String comp_3506) implements class_2558 {}

    /** SuggestCommand(command) */
    record class_10610(String comp_3507) implements class_2558 {}
}
