/*
 * Fills the static sidebar store with scores and with active and online players, builds the board
 * for the current objective, and then sums team points from the places in its rows.
 */
package com.braderia.mcdrifthud.client.rankhud.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Rank board rows and team points of job 11. */
class RankSidebarStateTest {
    @Test
    void rowsKeepOnlineHoldersInScoreOrderAndTeamsScoreByPlace() {
        RankSidebarState.clearAll();
        RankSidebarState.setCurrentSidebarObjective("timerdisplay");
        // timertext3, §7line and Ghost, who is not online, are left off the board.
        for (String holder : List.of("timertext3", "§7line", "bob", "Carl", "Ghost")) RankSidebarState.putScore("timerdisplay", holder, 5);
        RankSidebarState.putScore("timerdisplay", "Amy", 7);
        RankSidebarState.updateActiveScoreHolders(Set.of("Amy", "Dan"));
        RankSidebarState.updateConfirmedOnlinePlayers(Set.of("Amy", "bob", "Carl", "Dan"));

        List<RankSidebarState.Row> rows = RankSidebarState.buildRowsForCurrent();
        // Amy leads on 7, bob stays ahead of Carl on their tie, and Dan, who is online but has no
        // score, comes last with 0.
        assertEquals(List.of("Amy", "bob", "Carl", "Dan"), rows.stream().map(RankSidebarState.Row::owner).toList());
        assertEquals(0, rows.get(3).score());

        RankSidebarState.replaceAllPlayerTeamColors(Map.of("Amy", RankSidebarState.TeamColor.RED,
                "bob", RankSidebarState.TeamColor.BLUE, "Carl", RankSidebarState.TeamColor.RED));
        RankSidebarState.calculateTeamScores(rows);
        // Red holds places 1 and 3 for 16 and blue holds place 2 for 8; Dan has no team.
        assertEquals(16, RankSidebarState.getRedTeamScore());
        assertEquals(8, RankSidebarState.getBlueTeamScore());
    }
}
