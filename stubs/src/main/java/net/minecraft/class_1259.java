// Stand-in for Minecraft's BossBar (class_1259): title, percent and colour.
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    /**
     * Percent starts at 0 in this stub, unlike Minecraft's BossBar, whose constructor sets it to
     * 1.
     */
    protected float percent;
    protected class_1260 color;

    protected class_1259(class_2561 name, class_1260 color) {
        this.name = name;
        this.color = color;
    }

    /** getName() */
    public class_2561 method_5414() { return name; }

    /** getPercent() */
    public float method_5412() { return percent; }

    /** getColor() */
    public class_1260 method_5420() { return color; }

    /** BossBar.Color */
    public enum class_1260 {
        field_5784("pink"),
        field_5780("blue"),
        field_5781("red"),
        field_5786("green"),
        field_5782("yellow"),
        field_5783("purple"),
        field_5785("white");

        private final String name;

        class_1260(String name) { this.name = name; }

        public static class_1260 byName(String name) {
            for (class_1260 c : values()) if (c.name.equalsIgnoreCase(name)) return c;
            throw new IllegalArgumentException("no boss bar colour " + name);
        }
    }
}
