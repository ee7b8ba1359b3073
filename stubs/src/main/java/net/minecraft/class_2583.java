// Stand-in for Minecraft's Style (class_2583): colour, bold, font and click event, each unset until
// given, with the parent style filling in what is unset.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    @Nullable private final class_5251 color;
    @Nullable private final Boolean bold;
    @Nullable private final class_2558 clickEvent;
    @Nullable private final class_2960 font;

    private class_2583(@Nullable class_5251 color, @Nullable Boolean bold, @Nullable class_2558 clickEvent, @Nullable class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.font = font;
    }

    /** getColor() */
    @Nullable public class_5251 method_10973() { return color; }

    /** getClickEvent() */
    @Nullable public class_2558 method_10970() { return clickEvent; }

    @Nullable public class_2960 font() { return font; }

    /** withColor(TextColor) */
    public class_2583 method_27703(@Nullable class_5251 c) { return new class_2583(c, bold, clickEvent, font); }

    /** withColor(Formatting) */
    public class_2583 method_10977(@Nullable class_124 f) { return method_27703(f == null ? null : class_5251.method_27718(f)); }

    /** withBold(bold) */
    public class_2583 method_10982(@Nullable Boolean b) { return new class_2583(color, b, clickEvent, font); }

    /** withClickEvent(event) */
    public class_2583 method_10958(@Nullable class_2558 e) { return new class_2583(color, bold, e, font); }

    /** withFont(font) */
    public class_2583 method_27704(@Nullable class_2960 f) { return new class_2583(color, bold, clickEvent, f); }

    /** withParent(parent): unset parts are taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                clickEvent != null ? clickEvent : parent.clickEvent, font != null ? font : parent.font);
    }
}
