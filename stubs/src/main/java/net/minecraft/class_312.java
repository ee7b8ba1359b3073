// Stand-in for Minecraft's Mouse (class_312): the wheel goes to the open screen, else it moves the
// selected hotbar slot.
package net.minecraft;

public class class_312 {
    /** client */
    private final class_310 field_1779;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double x() { return x; }

    public double y() { return y; }

    /** onMouseScroll(window, horizontal, vertical) */
    private void method_1598(long window, double horizontal, double vertical) {
        if (field_1779.field_1755 != null) {
            field_1779.field_1755.method_25401(x, y, horizontal, vertical);
            return;
        }
        if (field_1779.field_1724 == null || vertical == 0) return;
        class_1661 inventory = field_1779.field_1724.method_31548();
        int slot = Math.floorMod(inventory.method_67532() - (int) Math.signum(vertical), 9);
        inventory.method_61496(slot);
    }

    /** The window's scroll callback. */
    public void scroll(double horizontal, double vertical) {
        method_1598(field_1779.method_22683().method_4490(), horizontal, vertical);
    }
}
