// Stand-in for Minecraft's KeyBinding (class_304): a bound key that counts its presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final class_3675.class_307 type;
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.type = type;
        this.code = code;
        ALL.add(this);
    }

    public static List<class_304> all() { return ALL; }

    /** onKeyPressed(key): every binding on this keyboard key counts one press. */
    public static void method_1420(int keyCode) {
        for (class_304 k : ALL) if (k.type == class_3675.class_307.field_1668 && k.code == keyCode) k.timesPressed++;
    }

    /** wasPressed(): takes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** matchesKey(keyCode, scanCode) */
    public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 && code == keyCode;
    }

    /** matchesMouse(button) */
    public boolean method_1433(int button) {
        return type == class_3675.class_307.field_1672 && code == button;
    }

    public int code() { return code; }
}
