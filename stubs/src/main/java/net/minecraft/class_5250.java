// Stand-in for Minecraft's MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    @Override public String content() { return content; }

    @Override public class_2583 method_10866() { return style; }

    @Override public List<class_2561> method_10855() { return siblings; }

    /** append(text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** setStyle(style) */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** styled(styleUpdater) */
    public class_5250 method_27694(UnaryOperator<class_2583> updater) {
        return method_10862(updater.apply(style));
    }

    /**
     * Gives the plain string; the game's toString shows the content with its style and siblings
     * instead.
     */
    @Override public String toString() { return getString(); }
}
