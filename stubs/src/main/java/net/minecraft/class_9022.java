// Stand-in for Minecraft's NumberFormat (class_9022): how a score's number is shown.
package net.minecraft;

public interface class_9022 {
    /** format(number) */
    class_5250 method_55457(int number);
}
