// Stand-in for Minecraft's EntityAttributeModifier (class_1322): id and amount.
package net.minecraft;

/** (id, value) */
public record class_1322(class_2960 comp_2447, double comp_2449) {}
