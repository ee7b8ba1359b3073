// Stand-in for Minecraft's PlayerInventory (class_1661): the nine hotbar slots and the selected one.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] hotbar = new class_1799[9];
    private int selectedSlot;

    public class_1661() {
        Arrays.fill(hotbar, class_1799.field_8037);
    }

    /** getStack(slot) */
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < hotbar.length ? hotbar[slot] : class_1799.field_8037;
    }

    /** setStack(slot, stack) */
    public void method_5447(int slot, class_1799 stack) { hotbar[slot] = stack; }

    /** getSelectedSlot() */
    public int method_67532() { return selectedSlot; }

    /** setSelectedSlot(slot) */
    public void method_61496(int slot) { this.selectedSlot = slot; }

    /** getMainHandStack() */
    public class_1799 method_7391() { return method_5438(selectedSlot); }
}
