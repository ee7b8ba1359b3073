// Stand-in for Minecraft's DisplayEntity (class_8113) and its TextDisplayEntity (class_8123).
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(String typeName) {
        super(typeName);
    }

    /** shouldRender(distance): within the view range. */
    public boolean method_5640(double distance) {
        return distance < 64.0 * 64.0;
    }

    /** TextDisplayEntity */
    public static class class_8123 extends class_8113 {
        public class_8123() {
            super("Text Display");
        }
    }
}
