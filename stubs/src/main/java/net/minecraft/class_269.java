// Stand-in for Minecraft's Scoreboard (class_269): objectives, display slots, scores and teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    /** objective name -> holder -> entry */
    private final Map<String, Map<String, class_9011>> scores = new LinkedHashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();

    /** getNullableObjective(name) */
    @Nullable public class_266 method_1170(@Nullable String name) { return name == null ? null : objectives.get(name); }

    /**
     * An existing name is updated in this stub, where Minecraft's addObjective throws
     * IllegalArgumentException.
     */
    public class_266 addObjective(String name, class_2561 displayName) {
        class_266 o = objectives.get(name);
        if (o == null) objectives.put(name, o = new class_266(this, name, displayName));
        else o.setDisplayName(displayName);
        return o;
    }

    public void removeObjective(String name) {
        class_266 o = objectives.remove(name);
        scores.remove(name);
        slots.values().removeIf(x -> x == o);
    }

    /** getObjectiveForSlot(slot) */
    @Nullable public class_266 method_1189(class_8646 slot) { return slots.get(slot); }

    /** setObjectiveSlot(slot, objective) */
    public void method_1158(class_8646 slot, @Nullable class_266 objective) {
        if (objective == null) slots.remove(slot); else slots.put(slot, objective);
    }

    /** getScoreboardEntries(objective) */
    public Collection<class_9011> method_1184(class_266 objective) {
        return new ArrayList<>(scores.getOrDefault(objective.method_1113(), Map.of()).values());
    }

    public void setScore(String holder, String objective, int value, @Nullable class_2561 display, @Nullable class_9022 format) {
        if (!objectives.containsKey(objective)) return;
        scores.computeIfAbsent(objective, k -> new LinkedHashMap<>()).put(holder, new class_9011(holder, value, display, format));
    }

    /** Removes the holder's score in one objective, or in all when objective is null. */
    public void resetScore(String holder, @Nullable String objective) {
        for (Map.Entry<String, Map<String, class_9011>> e : scores.entrySet()) {
            if (objective == null || objective.equals(e.getKey())) e.getValue().remove(holder);
        }
    }

    /** getTeams() */
    public Collection<class_268> method_1159() { return teams.values(); }

    /**
     * An existing team is returned in this stub, where Minecraft's addTeam throws
     * IllegalArgumentException.
     */
    public class_268 addTeam(String name) { return teams.computeIfAbsent(name, class_268::new); }

    public void removeTeam(String name) { teams.remove(name); }

    /** A name is in one team at most. */
    public void addToTeam(String player, class_268 team) {
        for (class_268 t : teams.values()) t.method_1204().remove(player);
        team.method_1204().add(player);
    }
}
