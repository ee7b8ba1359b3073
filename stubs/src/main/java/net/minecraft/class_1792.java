// Stand-in for Minecraft's Item (class_1792).
package net.minecraft;

public class class_1792 {
}
