// Stand-in for Minecraft's Frustum (class_4604): everything is in view.
package net.minecraft;

public class class_4604 {
    /** isVisible(entity) */
    public boolean isVisible(class_1297 entity) { return true; }
}
