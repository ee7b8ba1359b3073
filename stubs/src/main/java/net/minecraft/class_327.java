// Stand-in for Minecraft's TextRenderer (class_327): a fixed advance per code point.
package net.minecraft;

public class class_327 {
    /** Advance of every code point, in GUI pixels. */
    public static final int ADVANCE = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(string) */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** getWidth(text) */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }
}
