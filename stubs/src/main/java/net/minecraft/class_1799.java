// Stand-in for Minecraft's ItemStack (class_1799): an item and a count.
package net.minecraft;

public class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(class_7923.field_41178.getOrRegister(class_2960.method_60655("minecraft", "air")), 0);

    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem() */
    public class_1792 method_7909() { return item; }

    /** isEmpty() */
    public boolean method_7960() { return count <= 0 || this == field_8037; }
}
