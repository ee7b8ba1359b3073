// Stand-in for Minecraft's TextRenderer (class_327): a fixed advance per code point; formatting codes
// take no room.
package net.minecraft;

public class class_327 {
    /** Advance of every code point, in GUI pixels. */
    public static final int ADVANCE = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(string) */
    public int method_1727(String text) {
        if (text == null) return 0;
        String shown = visible(text);
        return shown.codePointCount(0, shown.length()) * ADVANCE;
    }

    /** The string without its formatting codes (§ and the code after it), which take no room. */
    public static String visible(String text) {
        return text.replaceAll("§.", "");
    }

    /** getWidth(text) */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }
}
