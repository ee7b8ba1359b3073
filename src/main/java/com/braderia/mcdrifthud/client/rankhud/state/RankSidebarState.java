/*
 * Holds the client's scoreboard state in static fields and turns it into ranked sidebar rows. The
 * stored state covers scores per objective, the objective currently on the sidebar, player icons,
 * team colors, the active score holders and the confirmed online players. Callers feed it through
 * setCurrentSidebarObjective, putScore, updateActiveScoreHolders and updateConfirmedOnlinePlayers.
 * buildRowsForCurrent then merges scores with active holders, drops timer and ghost names, and
 * sorts the result. calculateTeamScores takes rows in that ranked order and awards fixed points
 * per position by team color.
 */
package com.braderia.mcdrifthud.client.rankhud.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class RankSidebarState {
    /**
     * Null means no sidebar objective, and buildRowsForCurrent then returns an empty list.
     */
    private static volatile String currentSidebarObjective = null;
    /**
     * Objective name to (score holder to score); each inner ConcurrentHashMap is created on the
     * first putScore for that objective.
     */
    private static final java.util.Map<String, java.util.Map<String, Integer>> scoresByObjective = new ConcurrentHashMap<>();
    private static final java.util.Map<String, String> playerIcons = new ConcurrentHashMap<>();
    private static final java.util.Map<String, TeamColor> playerTeamColors = new ConcurrentHashMap<>();
    private static volatile int redTeamScore = 0;
    private static volatile int blueTeamScore = 0;
    /**
     * Holders from the last updateActiveScoreHolders call, with timertext names removed; holders
     * without a score still get a zero-score row.
     */
    private static final java.util.Set<String> lastActiveScoreHolders = ConcurrentHashMap.newKeySet();
    /**
     * While this set is empty, ghost filtering is off and every name counts as online.
     */
    private static final java.util.Set<String> confirmedOnlinePlayers = ConcurrentHashMap.newKeySet();
    /**
     * Index i holds the points for rank i+1, so rows past the eighth earn nothing.
     */
    private static final int[] RANK_POINTS = {10, 8, 6, 5, 4, 3, 2, 1}; // 1位～8位の点数

    @Environment(EnvType.CLIENT)
    public enum TeamColor { RED, BLUE, NONE }

    private RankSidebarState() {}

    /**
     * Full reset. It also runs resetTrackingForNewGame, so playerIcons is cleared twice, which is
     * harmless.
     */
    public static void clearAll() {
        currentSidebarObjective = null;
        scoresByObjective.clear();
        playerIcons.clear();
        playerTeamColors.clear();
        redTeamScore = 0;
        blueTeamScore = 0;
        resetTrackingForNewGame();
    }

    /**
     * Clears the per-game tracking and the icons, but keeps scores and team colors.
     */
    public static void resetTrackingForNewGame() {
        lastActiveScoreHolders.clear();
        confirmedOnlinePlayers.clear();
        playerIcons.clear();
    }

    /**
     * Tracking resets only when a non-null name differs from the stored one. Example: "a" then "b"
     * resets it. "a" then null keeps it, and going back from null to "a" then resets it, because
     * the stored value is null by then.
     */
    public static void setCurrentSidebarObjective(String nameOrNull) {
        if (nameOrNull != null && !nameOrNull.equals(currentSidebarObjective)) {
            resetTrackingForNewGame();
        }
        currentSidebarObjective = nameOrNull;
    }

    public static String getCurrentSidebarObjective() { return currentSidebarObjective; }

    /**
     * A repeated entry for the same objective overwrites its score.
     */
    public static void putScore(String objective, String entry, int score) {
        scoresByObjective.computeIfAbsent(objective, k -> new ConcurrentHashMap<>()).put(entry, score);
    }

    /**
     * A null icon removes the mapping instead of storing null, which ConcurrentHashMap would
     * reject.
     */
    public static void putPlayerIcon(String playerName, @Nullable String icon) {
        if (icon == null) playerIcons.remove(playerName); else playerIcons.put(playerName, icon);
    }

    @Nullable
    public static String getPlayerIcon(String playerName) { return playerIcons.get(playerName); }

    public static void removeObjectiveScores(String objective) { scoresByObjective.remove(objective); }

    /**
     * Returns the live inner map, or an immutable empty map, so callers see later putScore
     * updates.
     */
    public static java.util.Map<String, Integer> getScoresFor(String objective) {
        return scoresByObjective.getOrDefault(objective, Collections.emptyMap());
    }

    /**
     * Replaces the whole set. Any holder whose name begins with timertext is never tracked.
     */
    public static void updateActiveScoreHolders(java.util.Set<String> currentActiveHolders) {
        java.util.Set<String> filteredHolders = new java.util.HashSet<>();
        for (String holder : currentActiveHolders) {
            if (!holder.startsWith("timertext")) {
                filteredHolders.add(holder);
            }
        }
        lastActiveScoreHolders.clear();
        lastActiveScoreHolders.addAll(filteredHolders);
    }

    public static void updateConfirmedOnlinePlayers(java.util.Set<String> onlinePlayers) {
        confirmedOnlinePlayers.clear();
        confirmedOnlinePlayers.addAll(onlinePlayers);
    }

    /**
     * Names count as ghosts only once a confirmed list exists and the name is missing from it, so
     * no rows are hidden before online data arrives.
     */
    public static boolean isPlayerGhost(String playerName) {
        if (playerName.startsWith("timertext")) return false; // タイマーは幽霊ではない
        if (confirmedOnlinePlayers.isEmpty()) return false;
        return !confirmedOnlinePlayers.contains(playerName);
    }

    /**
     * Replaces every color at once. Players missing from newColors read as NONE afterwards.
     */
    public static void replaceAllPlayerTeamColors(Map<String, TeamColor> newColors) {
        playerTeamColors.clear();
        playerTeamColors.putAll(newColors);
    }

    public static TeamColor getPlayerTeamColor(String playerName) {
        return playerTeamColors.getOrDefault(playerName, TeamColor.NONE);
    }

    /**
     * A map that holds only NONE values counts as having no teams.
     */
    public static boolean hasTeamColors() {
        return playerTeamColors.values().stream().anyMatch(color -> color == TeamColor.RED || color == TeamColor.BLUE);
    }

    /**
     * Rows must already be in rank order. Example: RED, BLUE, NONE, RED gives red 10+5=15 and blue
     * 8, while the 6 points for third place go to nobody. Both totals are zeroed first, so a
     * reader during the loop can see partial sums.
     */
    public static void calculateTeamScores(List<Row> rows) {
        redTeamScore = 0;
        blueTeamScore = 0;
        
        for (int i = 0; i < rows.size() && i < RANK_POINTS.length; i++) {
            Row row = rows.get(i);
            String playerName = row.owner();
            TeamColor team = getPlayerTeamColor(playerName);
            int points = RANK_POINTS[i];
            
            if (team == TeamColor.RED) {
                redTeamScore += points;
            } else if (team == TeamColor.BLUE) {
                blueTeamScore += points;
            }
        }
    }

    public static int getRedTeamScore() { return redTeamScore; }
    public static int getBlueTeamScore() { return blueTeamScore; }

    @Environment(EnvType.CLIENT)
    public record Row(String owner, int score, @Nullable String icon) {
        /**
         * Icon-less form, used for active holders that have no score.
         */
        public Row(String owner, int score) { this(owner, score, null); }
        @Nullable public String icon() { return icon; }
    }

    public static List<Row> buildRowsForCurrent() {
        // Read once into a local so a concurrent objective change cannot switch objectives partway
        // through.
        String objective = currentSidebarObjective;
        if (objective == null) return Collections.emptyList();

        Map<String, Integer> scores = getScoresFor(objective);
        if (scores.isEmpty() && lastActiveScoreHolders.isEmpty()) return Collections.emptyList();

        List<Row> rows = new ArrayList<>();
        java.util.Set<String> addedPlayers = new java.util.HashSet<>();

        for (var entry : scores.entrySet()) {
            String playerName = entry.getKey();
            // Skips null or empty names, every timertext name, names starting with the section
            // sign that Minecraft uses for formatting codes, and ghosts.
            if (playerName == null || playerName.isEmpty()
                    || "timertext3".equals(playerName) || "timertext4".equals(playerName)
                    || playerName.startsWith("timertext")
                    || playerName.startsWith("§") || isPlayerGhost(playerName)) {
                continue;
            }
            rows.add(new Row(playerName, entry.getValue(), getPlayerIcon(playerName)));
            addedPlayers.add(playerName);
        }

        // Active holders without a score get a score of 0. addedPlayers keeps any name from
        // appearing twice.
        for (String player : lastActiveScoreHolders) {
            if (!addedPlayers.contains(player) && !isPlayerGhost(player)) {
                rows.add(new Row(player, 0));
                addedPlayers.add(player);
            }
        }

        // Highest score first, with ties broken by case-insensitive name. Example: "alice" 5 comes
        // before "Bob" 5, and both come after anyone with 7.
        rows.sort((a, b) -> {
            int cmp = Integer.compare(b.score(), a.score());
            if (cmp != 0) return cmp;
            return a.owner().compareToIgnoreCase(b.owner());
        });
        return rows;
    }
}
