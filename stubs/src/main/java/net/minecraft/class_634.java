// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the packets the server sends
// (actionbar, game messages, scoreboard, teams), the tab list, and chat commands to the server.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import com.mojang.authlib.GameProfile;

public class class_634 {
    private final class_310 client;
    private final Map<String, class_640> playerList = new LinkedHashMap<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    /** getPlayerList() */
    public Collection<class_640> method_2880() { return playerList.values(); }

    /**
     * Keyed by profile name, so a repeated name is dropped; the game keys its tab list by UUID.
     */
    public void addPlayerListEntry(GameProfile profile) { playerList.putIfAbsent(profile.getName(), new class_640(profile)); }

    /** sendChatCommand(command): what the client sends to the server. */
    public void method_45730(String command) {
        // Prints the command instead of sending a packet to the server as the game does.
        System.out.println("command: " + command);
    }

    /** A game message: ALLOW_GAME listeners may drop it; else it goes to chat or the actionbar. */
    public void onGameMessage(class_2561 message, boolean overlay) {
        // Only ALLOW_GAME fires here; Fabric API also fires MODIFY_GAME and GAME, or
        // GAME_CANCELED.
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) return;
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.addChatMessage(message);
    }

    private class_269 scoreboard() {
        return client.field_1687.method_8428();
    }

    /** onOverlayMessage(packet) */
    public void method_34083(class_5894 packet) {
        onGameMessage(packet.comp_2279(), true);
    }

    /** onScoreboardObjectiveUpdate(packet) */
    public void method_11144(class_2751 packet) {
        if (packet.method_11837() == 1) scoreboard().removeObjective(packet.method_11835());
        else scoreboard().addObjective(packet.method_11835(), packet.method_11836());
    }

    /** onScoreboardDisplay(packet) */
    public void method_11128(class_2736 packet) {
        scoreboard().method_1158(packet.method_11806(), scoreboard().method_1170(packet.method_11804()));
    }

    /** onScoreboardScoreUpdate(packet) */
    public void method_11118(class_2757 packet) {
        scoreboard().setScore(packet.comp_2122(), packet.comp_2123(), packet.comp_2124(),
                packet.comp_2125().orElse(null), packet.comp_2126().orElse(null));
    }

    /** onScoreboardScoreReset(packet) */
    public void method_55098(class_9006 packet) {
        scoreboard().resetScore(packet.comp_2120(), packet.comp_2121());
    }

    /** onTeam(packet) */
    public void method_11099(class_5900 packet) {
        if (packet.remove()) {
            scoreboard().removeTeam(packet.method_34193());
            return;
        }
        class_268 team = scoreboard().addTeam(packet.method_34193());
        if (packet.color() != null) team.method_1141(packet.color());
        for (String player : packet.method_34194()) scoreboard().addToTeam(player, team);
    }
}
