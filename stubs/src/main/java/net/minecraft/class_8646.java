// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646).
package net.minecraft;

public enum class_8646 {
    /** LIST */
    field_45156,
    /** SIDEBAR */
    field_45157,
    /** BELOW_NAME */
    field_45158
}
