// Stand-in for Minecraft's ClientWorld (class_638): its entities and scoreboard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();
    private final class_269 scoreboard = new class_269();

    public List<class_1297> entities() { return entities; }

    /** getPlayers() */
    public List<class_1657> method_18456() {
        // A fresh copy each call, unlike the game's stored list.
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) players.add(p);
        return players;
    }

    /** getScoreboard() */
    public class_269 method_8428() { return scoreboard; }
}
