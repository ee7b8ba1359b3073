// Stand-in for Minecraft's JumpingMount (class_1316).
package net.minecraft;

public interface class_1316 {
}
