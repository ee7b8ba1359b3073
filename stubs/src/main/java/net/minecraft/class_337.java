// Stand-in for Minecraft's BossBarHud (class_337): the client's boss bars, drawn top centre with
// their titles above them. Each drawn bar prints `vanilla bossbar "<title>"`.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private final class_310 client;
    /** bossBars */
    final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    public class_337(class_310 client) {
        this.client = client;
    }

    public Map<UUID, class_345> bars() { return field_2060; }

    /** render(context) */
    public void method_1796(class_332 context) {
        if (field_2060.isEmpty()) return;
        int width = context.method_51421();
        int y = 12;
        for (class_345 bar : field_2060.values()) {
            int x = width / 2 - 91;
            method_1799(context, x, y, bar);
            class_2561 title = bar.method_5414();
            int textWidth = client.field_1772.method_27525(title);
            context.method_27535(client.field_1772, title, width / 2 - textWidth / 2, y - 9, 0xFFFFFF);
            y += 19;
            if (y >= context.method_51443() / 3) break;
        }
    }

    /** renderBossBar(context, x, y, bossBar) */
    private void method_1799(class_332 context, int x, int y, class_1259 bossBar) {
        System.out.println("vanilla bossbar \"" + bossBar.method_5414().getString() + "\"");
    }
}
