// Stand-in for Minecraft's EntityAttributes (class_5134): the armor attribute.
package net.minecraft;

public final class class_5134 {
    private class_5134() {}

    /** ARMOR */
    public static final class_1320 field_23724 = new class_1320(class_2960.method_60655("minecraft", "armor"));
}
