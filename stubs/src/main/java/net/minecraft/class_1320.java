// Stand-in for Minecraft's EntityAttribute (class_1320): an attribute's id.
package net.minecraft;

public record class_1320(class_2960 id) {}
