// Stand-in for Minecraft's ClientBossBar (class_345).
package net.minecraft;

public class class_345 extends class_1259 {
    public class_345(class_2561 name, float percent, class_1259.class_1260 color) {
        super(name, color);
        this.percent = percent;
    }
}
