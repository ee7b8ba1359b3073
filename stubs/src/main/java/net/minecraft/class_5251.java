// Stand-in for Minecraft's TextColor (class_5251): an RGB value, optionally named.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_5251 {
    private final int rgb;
    @Nullable private final String name;

    private class_5251(int rgb, @Nullable String name) {
        this.rgb = rgb & 0xFFFFFF;
        this.name = name;
    }

    /** fromFormatting(formatting) */
    @Nullable public static class_5251 method_27718(class_124 formatting) {
        Integer c = formatting.method_532();
        return c == null ? null : new class_5251(c, formatting.method_537());
    }

    /** parse("red" or "#RRGGBB"); null when it is neither. */
    @Nullable public static class_5251 parse(String s) {
        if (s.startsWith("#")) {
            // A hex value above FFFFFF, such as #1000000, is masked here to #000000; Minecraft
            // instead rejects it as out of range with an error result.
            try { return new class_5251(Integer.parseInt(s.substring(1), 16), null); }
            catch (NumberFormatException e) { return null; }
        }
        class_124 f = class_124.method_533(s);
        return f == null ? null : method_27718(f);
    }

    /** getRgb() */
    public int method_27716() { return rgb; }

    @Override public String toString() { return name != null ? name : String.format("#%06X", rgb); }

    @Override public boolean equals(Object o) { return o instanceof class_5251 t && t.rgb == rgb; }

    @Override public int hashCode() { return rgb; }
}
