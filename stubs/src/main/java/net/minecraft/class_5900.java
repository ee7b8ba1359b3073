// Stand-in for Minecraft's TeamS2CPacket (class_5900): a team added or updated with its colour and
// members, or removed.
package net.minecraft;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class class_5900 {
    private final String teamName;
    @Nullable private final class_124 color;
    private final Collection<String> players;
    private final boolean remove;

    public class_5900(String teamName, @Nullable class_124 color, Collection<String> players, boolean remove) {
        this.teamName = teamName;
        this.color = color;
        this.players = players;
        this.remove = remove;
    }

    /** getTeamName() */
    public String method_34193() { return teamName; }

    @Nullable public class_124 color() { return color; }

    /** getPlayerNames() */
    public Collection<String> method_34194() { return players; }

    public boolean remove() { return remove; }
}
