// Stand-in for Minecraft's CodEntity (class_1431).
package net.minecraft;

public class class_1431 extends class_1309 {
    public class_1431() {
        super("Cod");
    }
}
