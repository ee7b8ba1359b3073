// Stand-in for Minecraft's ClientBossBar (class_345).
package net.minecraft;

import java.util.UUID;

public class class_345 extends class_1259 {
    public class_345(UUID uuid, class_2561 name, float percent, class_1259.class_1260 color) {
        super(uuid, name, color);
        this.percent = percent;
    }

    public void setPercent(float percent) { this.percent = percent; }

    public void setName(class_2561 name) { this.name = name; }
}
