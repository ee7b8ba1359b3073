// Stand-in for Minecraft's InGameHud (class_329). A frame draws the vanilla parts (each printed as
// `vanilla <part>`), the actionbar while its time lasts, the boss bars, the scoreboard sidebar,
// and then the HUD layers that mods attached (after chat). Chat lines print when they arrive.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.HudLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.IdentifiedLayer;
import net.fabricmc.fabric.api.client.rendering.v1.LayeredDrawerWrapper;

import org.jetbrains.annotations.Nullable;

public class class_329 {
    private final class_310 client;
    private final class_337 bossBarHud;
    /** Layers drawn in order; CHAT marks where chat is drawn. */
    private final List<Map.Entry<class_2960, class_9080.class_9081>> layers = new ArrayList<>();

    @Nullable private class_2561 overlayMessage;
    /** overlayRemaining: ticks the actionbar stays */
    private int field_2041;

    public class_329(class_310 client) {
        this.client = client;
        this.bossBarHud = new class_337(client);
        // The chat entry only marks a position and draws nothing, where Minecraft draws the chat
        // there; chat lines reach the output only through addChatMessage.
        layers.add(Map.entry(IdentifiedLayer.CHAT, (ctx, tc) -> {}));
        HudLayerRegistrationCallback.EVENT.invoker().register(new LayeredDrawerWrapper() {
            @Override
            public LayeredDrawerWrapper attachLayerAfter(class_2960 beforeThis, class_2960 id, class_9080.class_9081 layer) {
                for (int i = 0; i < layers.size(); i++) {
                    if (layers.get(i).getKey().equals(beforeThis)) {
                        layers.add(i + 1, Map.entry(id, layer));
                        return this;
                    }
                }
                throw new IllegalArgumentException("no HUD layer " + beforeThis);
            }
        });
    }

    /** getBossBarHud() */
    public class_337 method_1740() { return bossBarHud; }

    public void addChatMessage(class_2561 message) {
        System.out.println("chat: " + message.getString());
    }

    /** tick(): the actionbar's remaining time counts down. */
    public void tick() {
        if (field_2041 > 0) field_2041--;
    }

    /** setOverlayMessage(message, tinted) */
    public void method_1758(class_2561 message, boolean tinted) {
        // The tinted flag is ignored here, while Minecraft keeps it to draw the actionbar in
        // cycling colours.
        this.overlayMessage = message;
        this.field_2041 = 60;
    }

    /** render(context, tickCounter) */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) return;
        class_746 player = client.field_1724;
        boolean spectator = player.method_7325();
        boolean survival = !spectator && !player.method_31549().field_7477;
        int x = context.method_51421() / 2 - 91;
        if (!spectator) method_1759(context, tickCounter);
        if (player.method_5854() instanceof class_1316 mount) method_1752(mount, context, x);
        else if (survival) method_1754(context, x);
        if (survival) {
            method_55805(context, tickCounter);
            method_1760(context);
        }
        if (player.method_5854() instanceof class_1309) method_1761(context);
        if (!spectator) method_1749(context);
        if (overlayMessage != null && field_2041 > 0) {
            System.out.println("vanilla actionbar \"" + overlayMessage.getString() + "\"");
        }
        bossBarHud.method_1796(context);
        method_55806(context, tickCounter);
        for (Map.Entry<class_2960, class_9080.class_9081> layer : layers) layer.getValue().render(context, tickCounter);
    }

    /** renderHotbar(context, tickCounter) */
    private void method_1759(class_332 context, class_9779 tickCounter) {
        System.out.println("vanilla hotbar");
    }

    /** renderMountJumpBar(mount, context, x) */
    private void method_1752(class_1316 mount, class_332 context, int x) {
        System.out.println("vanilla jump bar");
    }

    /** renderExperienceBar(context, x) */
    private void method_1754(class_332 context, int x) {
        System.out.println("vanilla xp bar " + Math.round(client.field_1724.field_7510 * 100) + "%");
    }

    /** renderExperienceLevel(context, tickCounter) */
    private void method_55805(class_332 context, class_9779 tickCounter) {
        System.out.println("vanilla xp level");
    }

    /** renderStatusBars(context) */
    private void method_1760(class_332 context) {
        System.out.println("vanilla status bars");
    }

    /** renderMountHealth(context) */
    private void method_1761(class_332 context) {
        System.out.println("vanilla mount health");
    }

    /** renderHeldItemTooltip(context) */
    private void method_1749(class_332 context) {
        class_1799 stack = client.field_1724.method_6047();
        // The item name prints on every frame while the held stack is not empty, where Minecraft
        // shows it only for a while after the held item changes, then fades it out.
        if (stack.method_7960()) return;
        System.out.println("vanilla held item name " + class_7923.field_41178.method_10221(stack.method_7909()));
    }

    /** renderScoreboardSidebar(context, tickCounter) */
    private void method_55806(class_332 context, class_9779 tickCounter) {
        class_266 objective = client.field_1687.method_8428().method_1189(class_8646.field_45157);
        if (objective != null) method_1757(context, objective);
    }

    /** renderScoreboardSidebar(context, objective): right middle, highest score first, 15 rows at most. */
    private void method_1757(class_332 context, class_266 objective) {
        class_327 tr = client.field_1772;
        List<class_9011> rows = new ArrayList<>(objective.method_1117().method_1184(objective));
        rows.removeIf(class_9011::method_55385);
        rows.sort(Comparator.comparingInt(class_9011::comp_2128).reversed().thenComparing(class_9011::comp_2127));
        if (rows.size() > 15) rows = rows.subList(0, 15);
        List<String[]> lines = new ArrayList<>();
        int width = tr.method_27525(objective.method_1114());
        for (class_9011 e : rows) {
            String name = e.comp_2129() != null ? e.comp_2129().getString() : e.comp_2127();
            String score = e.comp_2130() != null ? e.comp_2130().method_55457(e.comp_2128()).getString() : Integer.toString(e.comp_2128());
            lines.add(new String[] {name, score});
            width = Math.max(width, tr.method_1727(name) + 2 + tr.method_1727(score));
        }
        int bottom = context.method_51443() / 2 + rows.size() * 9 / 3;
        int right = context.method_51421() - 3 + 2;
        int left = context.method_51421() - width - 3;
        int top = bottom - rows.size() * 9;
        System.out.println("vanilla sidebar");
        context.method_27535(tr, objective.method_1114(), left + width / 2 - tr.method_27525(objective.method_1114()) / 2, top - 9, 0xFFFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            int y = top + i * 9;
            context.method_51433(tr, lines.get(i)[0], left, y, 0xFFFFFFFF, false);
            context.method_51433(tr, lines.get(i)[1], right - tr.method_1727(lines.get(i)[1]), y, 0xFFFF5555, false);
        }
    }
}
