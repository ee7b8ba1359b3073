// Stand-in for Minecraft's GameOptions (class_315): HUD hidden (F1) and fullscreen.
package net.minecraft;

public class class_315 {
    /** hudHidden */
    public boolean field_1842;

    private final class_7172<Boolean> fullscreen;

    public class_315(class_1041 window) {
        fullscreen = new class_7172<>(window.method_4498(), on -> {
            if (window.method_4498() != on) window.method_4500();
        });
    }

    /** getFullscreen() */
    public class_7172<Boolean> method_42447() { return fullscreen; }
}
