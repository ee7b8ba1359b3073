// Stand-in for the game and the server: plays a session file (or standard input), one command a
// line, through the stand-in client's natural entry points, so the mod's mixins, listeners and
// screens run as in the game. What the client draws, shows and sends is printed on standard output.
package standin.session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1431;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_345;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_5894;
import net.minecraft.class_5900;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8113;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9011;
import net.minecraft.class_9021;

import org.lwjgl.glfw.GLFW;

public final class SessionDriver {
    private static final String KART_NAME = "mcrider-saddle-common";
    private static final String API = "com.braderia.mcdrifthud.client.api.MCDriftHudAPI";

    private final class_310 client = new class_310(854, 480);
    private String playerName = "Steve";
    private double mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        SessionDriver driver = new SessionDriver();
        int lineNo = 0;
        for (String line; (line = in.readLine()) != null; ) {
            lineNo++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                driver.run(line);
            } catch (RuntimeException e) {
                throw new IllegalStateException("session line " + lineNo + ": " + line, e);
            }
            System.out.flush();
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.length() > w[0].length() ? line.substring(w[0].length()).strip() : "";
        switch (w[0]) {
            case "name" -> playerName = w[1];
            case "join" -> join();
            case "disconnect" -> disconnect();
            case "tick" -> {
                // The game ticks itself 20 times a second. Here time moves only by these explicit
                // ticks, and wait just sleeps without ticking.
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) client.tick();
            }
            case "wait" -> Thread.sleep(Long.parseLong(w[1]));
            case "render" -> {
                System.out.println("frame");
                client.render((int) mouseX, (int) mouseY);
            }
            case "actionbar" -> handler().method_34083(new class_5894(JsonText.parse(rest)));
            case "chat" -> handler().onGameMessage(JsonText.parse(rest), false);
            case "ride" -> ride(w.length > 1 ? player(w[1]) : client.field_1724);
            case "dismount" -> dismount(w.length > 1 ? player(w[1]) : client.field_1724);
            case "attr" -> attr(w.length > 3 ? player(w[1]) : client.field_1724, w[w.length - 2], w[w.length - 1]);
            case "motion" -> {
                class_1297 kart = client.field_1724.method_5854();
                kart.method_18799(new class_243(Double.parseDouble(w[1]), 0, Double.parseDouble(w[2])));
                kart.method_36456(Float.parseFloat(w[3]));
                ((class_1431) kart).field_6283 = Float.parseFloat(w[3]);
            }
            case "xp" -> client.field_1724.field_7510 = Float.parseFloat(w[1]);
            case "creative" -> client.field_1724.method_31549().field_7477 = on(w[1]);
            case "hotbar" -> client.field_1724.method_31548().method_5447(Integer.parseInt(w[1]),
                    w[2].equals("-") ? class_1799.field_8037 : new class_1799(class_7923.field_41178.getOrRegister(id(w[2])), 1));
            case "select" -> client.field_1724.method_31548().method_61496(Integer.parseInt(w[1]));
            case "player" -> otherPlayer(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "invisible" -> entity(w[1]).method_5648(on(w[2]));
            case "nametag" -> nametag(player(w[1]));
            case "camera" -> camera(w[1]);
            case "tab" -> handler().addPlayerListEntry(profile(w[1]));
            case "objective" -> {
                if (w[1].equals("remove")) handler().method_11144(new class_2751(w[2], class_2561.method_43470(w[2]), 1));
                else handler().method_11144(new class_2751(w[1], class_2561.method_43470(w[1]), 0));
            }
            case "sidebar" -> handler().method_11128(new class_2736(class_8646.field_45157, w[1].equals("-") ? null : w[1]));
            case "score" -> {
                // As a server does, a score update carries the holder's display and number format.
                String[] a = line.split("\\s+", 5);
                Optional<class_9011> old = scoreOf(w[1], w[2]);
                handler().method_11118(new class_2757(w[1], w[2], Integer.parseInt(w[3]),
                        a.length > 4 ? Optional.of(JsonText.parse(a[4])) : old.map(class_9011::comp_2129),
                        old.map(class_9011::comp_2130)));
            }
            case "resetscore" -> handler().method_55098(new class_9006(w[1], w.length > 2 ? w[2] : null));
            case "team" -> handler().method_11099(new class_5900(w[1], color(w[2]), Arrays.asList(w).subList(3, w.length), false));
            case "fixed" -> fixed(w[1], w[2], line.split("\\s+", 4)[3]);
            case "bossbar" -> bossbar(w, line.split("\\s+", 5));
            case "key" -> key(w[1]);
            case "scroll" -> client.field_1729.scroll(0, Double.parseDouble(w[1]));
            case "pause" -> client.method_1507(new class_433(true));
            case "click" -> click(w);
            case "drag" -> drag(w);
            case "type" -> {
                for (char c : rest.toCharArray()) screen().method_25400(c, 0);
            }
            case "api" -> api(Arrays.copyOfRange(w, 1, w.length));
            case "window" -> System.out.println("window: " + client.method_22683().method_4480() + "x"
                    + client.method_22683().method_4507() + " fullscreen=" + client.method_22683().method_4498());
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    // ─── connection ───

    private void join() {
        class_638 world = new class_638();
        class_634 handler = new class_634(client);
        class_746 player = new class_746(client, handler, profile(playerName));
        player.method_5814(0, 64, 0);
        world.entities().add(player);
        handler.addPlayerListEntry(player.method_7334());
        client.field_1687 = world;
        client.setNetworkHandler(handler);
        client.field_1724 = player;
        client.method_1504(null);
        // JOIN fires at once here, with an empty PacketSender. In Fabric API it fires after the
        // game join packet is handled, with a sender that can send packets.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
    }

    private void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler(), client);
        if (client.field_1755 != null) client.method_1507(null);
        client.field_1687 = null;
        client.field_1724 = null;
        client.setNetworkHandler(null);
        client.method_1504(null);
        client.field_1705.method_1740().bars().clear();
    }

    private class_634 handler() {
        class_634 h = client.method_1562();
        if (h == null) throw new IllegalStateException("not connected (join first)");
        return h;
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    // ─── world ───

    private class_1657 player(String name) {
        for (class_1657 p : client.field_1687.method_18456()) if (p.method_7334().getName().equals(name)) return p;
        throw new IllegalArgumentException("no player " + name);
    }

    /** A player by name, or "kart:<player>" for that player's kart. */
    private class_1297 entity(String name) {
        if (name.startsWith("kart:")) return player(name.substring(5)).method_5854();
        return player(name);
    }

    private void otherPlayer(String name, double x, double y, double z) {
        class_1657 p;
        try {
            p = player(name);
        } catch (IllegalArgumentException e) {
            p = new class_1657(profile(name));
            client.field_1687.entities().add(p);
            handler().addPlayerListEntry(p.method_7334());
        }
        p.method_5814(x, y, z);
        if (p.method_5854() != null) p.method_5854().method_5814(x, y, z);
    }

    private void ride(class_1657 rider) {
        class_1431 kart = new class_1431();
        kart.method_5665(class_2561.method_43470(KART_NAME));
        class_243 pos = rider.method_19538();
        kart.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        client.field_1687.entities().add(kart);
        rider.method_5804(kart);
    }

    private void dismount(class_1657 rider) {
        class_1297 kart = rider.method_5854();
        if (kart == null) return;
        for (class_1297 passenger : List.copyOf(kart.method_5685())) {
            passenger.method_5848();
            if (passenger instanceof class_8113) client.field_1687.entities().remove(passenger);
        }
        client.field_1687.entities().remove(kart);
    }

    private void attr(class_1657 rider, String path, String value) {
        class_1297 kart = rider.method_5854();
        if (!(kart instanceof class_1431 cod)) throw new IllegalStateException(rider.method_7334().getName() + " is not riding a kart");
        class_2960 id = class_2960.method_60655("mcrider", path);
        if (value.equals("-")) cod.method_5996(class_5134.field_23724).method_6200(id);
        else cod.method_5996(class_5134.field_23724).method_26837(new class_1322(id, Double.parseDouble(value)));
    }

    private void nametag(class_1657 rider) {
        class_1297 kart = rider.method_5854();
        if (kart == null) throw new IllegalStateException(rider.method_7334().getName() + " is not riding a kart");
        String name = rider.method_7334().getName();
        class_8113.class_8123 display = new class_8113.class_8123();
        display.method_5665(class_2561.method_43470("nametag:" + name));
        class_243 pos = kart.method_19538();
        display.method_5814(pos.field_1352, pos.field_1351 + 1.5, pos.field_1350);
        client.field_1687.entities().add(display);
        display.method_5804(kart);
    }

    private void camera(String name) {
        if (name.equals("self")) {
            client.field_1724.setSpectator(false);
            client.method_1504(null);
        } else {
            client.field_1724.setSpectator(true);
            client.method_1504(player(name));
        }
    }

    // ─── scoreboard and boss bars ───

    private void fixed(String holder, String objective, String text) {
        Optional<class_9011> old = scoreOf(holder, objective);
        handler().method_11118(new class_2757(holder, objective, old.map(class_9011::comp_2128).orElse(0),
                old.map(class_9011::comp_2129), Optional.of(new class_9021(textOf(text)))));
    }

    private Optional<class_9011> scoreOf(String holder, String objective) {
        class_269 sb = client.field_1687.method_8428();
        class_266 o = sb.method_1170(objective);
        return o == null ? Optional.empty() : sb.method_1184(o).stream().filter(e -> e.comp_2127().equals(holder)).findFirst();
    }

    private void bossbar(String[] w, String[] withTitle) {
        Map<UUID, class_345> bars = client.field_1705.method_1740().bars();
        if (w[1].equals("remove")) {
            bars.remove(UUID.nameUUIDFromBytes(w[2].getBytes(StandardCharsets.UTF_8)));
            return;
        }
        UUID uuid = UUID.nameUUIDFromBytes(w[1].getBytes(StandardCharsets.UTF_8));
        bars.put(uuid, new class_345(textOf(withTitle[4]), Float.parseFloat(w[3]), class_1259.class_1260.byName(w[2])));
    }

    /** JSON text when it looks like JSON, else a literal. */
    private static class_2561 textOf(String s) {
        return s.startsWith("{") || s.startsWith("[") || s.startsWith("\"") ? JsonText.parse(s) : class_2561.method_43470(s);
    }

    private static class_124 color(String name) {
        class_124 c = class_124.method_533(name);
        if (c == null) throw new IllegalArgumentException("no colour " + name);
        return c;
    }

    // ─── input ───

    private void key(String name) throws Exception {
        int code = keyCode(name);
        class_437 screen = client.field_1755;
        if (screen != null) {
            // A screen gets only a press with no modifiers, and never a release. The game's
            // keyboard also sends keyReleased, and it checks the fullscreen key before any open
            // screen.
            screen.method_25404(code, GLFW.glfwGetKeyScancode(code), 0);
        } else if (code == GLFW.GLFW_KEY_F1) {
            client.field_1690.field_1842 = !client.field_1690.field_1842;
        } else if (code == GLFW.GLFW_KEY_F11) {
            // F11 is fixed here, where the game uses its rebindable fullscreen key.
            client.method_22683().method_4500();
            client.field_1690.method_42447().method_41748(client.method_22683().method_4498());
        } else {
            // Only the binding's press is recorded. The game's keyboard also holds the binding
            // down with setKeyPressed until the key is released, and no hold or release happens
            // here.
            class_304.method_1420(code);
        }
    }

    private static int keyCode(String name) throws Exception {
        String n = name.toUpperCase();
        n = switch (n) {
            case "ESC" -> "ESCAPE";
            case "GRAVE", "`" -> "GRAVE_ACCENT";
            default -> n;
        };
        return GLFW.class.getField("GLFW_KEY_" + n).getInt(null);
    }

    private class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
        return client.field_1755;
    }

    private void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        client.field_1729.setPosition(x, y);
    }

    private void click(String[] w) {
        double x, y;
        if (w.length == 3 && w[1].matches("-?[\\d.]+") && w[2].matches("-?[\\d.]+")) {
            x = Double.parseDouble(w[1]);
            y = Double.parseDouble(w[2]);
        } else {
            String label = String.join(" ", Arrays.copyOfRange(w, 1, w.length));
            float[] centre = class_332.TEXT_CENTRES.get(label);
            if (centre == null) throw new IllegalArgumentException("no text \"" + label + "\" in the last frame");
            x = centre[0];
            y = centre[1];
        }
        moveMouse(x, y);
        class_437 screen = screen();
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    private void drag(String[] w) {
        double x1 = Double.parseDouble(w[1]), y1 = Double.parseDouble(w[2]);
        double x2 = Double.parseDouble(w[3]), y2 = Double.parseDouble(w[4]);
        String mod = w.length > 5 ? w[5] : "";
        class_437.shiftDown = mod.equals("shift");
        class_437.controlDown = mod.equals("ctrl");
        try {
            class_437 screen = screen();
            moveMouse(x1, y1);
            screen.method_25402(x1, y1, 0);
            int steps = 4;
            double px = x1, py = y1;
            for (int i = 1; i <= steps; i++) {
                // A drag is always four even steps. For example, 0 to 100 moves through 25, 50, 75
                // and 100, each with a delta of 25. The game sends one drag event per actual
                // cursor move.
                double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
                moveMouse(x, y);
                screen.method_25403(x, y, 0, x - px, y - py);
                px = x;
                py = y;
            }
            screen.method_25406(x2, y2, 0);
        } finally {
            class_437.shiftDown = false;
            class_437.controlDown = false;
        }
    }

    // ─── another mod calling the public API ───

    private static void api(String[] w) throws Exception {
        Class<?> api = Class.forName(API, true, Thread.currentThread().getContextClassLoader());
        List<String> args = new ArrayList<>(Arrays.asList(w).subList(1, w.length));
        for (Method m : api.getMethods()) {
            if (!m.getName().equals(w[0]) || m.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), types[i]);
            Object result = m.invoke(null, values);
            if (m.getReturnType() != void.class) System.out.println("api: " + w[0] + " = " + result);
            return;
        }
        throw new IllegalArgumentException("no MCDriftHudAPI." + w[0] + " taking " + args.size() + " argument(s)");
    }

    private static Object convert(String s, Class<?> type) {
        if (type == int.class) return Integer.parseInt(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        return s;
    }

    private static boolean on(String s) {
        return s.equals("on") || s.equals("true");
    }

    private static class_2960 id(String s) {
        return class_2960.method_60654(s);
    }
}
