/*
 * Tracks team booster use. When the booster count drops while a team booster is held, it latches a
 * lower ceiling on the team count until the raw count catches up or a second passes.
 * computeReserveOverflow uses that effective count to find how many team boosters do not fit in
 * the visible slots.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * チームブースター消費トラッカー。
 *
 * <p>チームブースター保持中にブースター数が減ったら、減少数だけ差し引いた値を上限としてラッチし、
 * 生のチーム数が上限以下に追いつくか {@link #TIMEOUT_MS} を超えるまで実効チーム数をその上限で抑える。</p>
 * <p>リザーブ溢れ = 実効チーム数 − 表示中スロットの容量（最小0）。</p>
 */
@Environment(EnvType.CLIENT)
public final class TeamBoosterConsumeTracker {

    /**
     * -1 means there is no previous count, so the first call never detects consumption.
     */
    private int prevBoosterCount = -1;
    private boolean ceilingActive = false;
    private int ceiling = 0;
    private long consumeTime = 0;
    private static final long TIMEOUT_MS = 1000L;

    public int effectiveTeamCount(int rawTeamCount, int boosterCount, boolean holdingTeam) {
        long now = System.currentTimeMillis();
        // チーム保持中の消費検知: 減少数を差し引いた値を上限にする（最小0）
        if (prevBoosterCount >= 0 && boosterCount < prevBoosterCount && holdingTeam) {
            // Example: holding with a raw team count of 2, boosters drop from 3 to 2, so the
            // ceiling is 1 and 1 is returned until raw reaches 1 or 1000 ms pass. A further drop
            // lowers the latched ceiling, not the raw count.
            int consumed = prevBoosterCount - boosterCount;
            int base = ceilingActive ? ceiling : rawTeamCount;
            ceiling = Math.max(0, base - consumed);
            ceilingActive = true;
            consumeTime = now;
        }
        prevBoosterCount = boosterCount;

        if (ceilingActive) {
            if (rawTeamCount <= ceiling || now - consumeTime > TIMEOUT_MS) {
                ceilingActive = false;
            }
        }
        return ceilingActive ? Math.min(rawTeamCount, ceiling) : rawTeamCount;
    }

    /**
     * リザーブ溢れ本数 = 実効チーム数 − 表示容量。
     * 表示容量はリザーブ表示数（本枠を除いた最大 maxSlots−1）で、チーム保持中は本枠ぶんを加える。
     */
    public int computeReserveOverflow(int teamBoosters, int boosterCount, boolean holdingTeam, int maxSlots) {
        // Example: with 3 boosters, 3 slots and holding, 2 reserve plus 1 main gives capacity 3,
        // so an effective count of 4 overflows by 1. Each call also advances the consumption
        // state.
        int reserveShown = Math.max(0, Math.min(boosterCount, maxSlots) - 1);
        int mainShown = boosterCount >= 1 ? 1 : 0;
        // チーム保持中なら本枠もチームとして数える
        int reserveCapacity = holdingTeam ? (mainShown + reserveShown) : reserveShown;
        int effective = effectiveTeamCount(teamBoosters, boosterCount, holdingTeam);
        return Math.max(0, effective - reserveCapacity);
    }

    /** 全状態をリセットする。 */
    public void reset() {
        prevBoosterCount = -1;
        ceilingActive = false;
        ceiling = 0;
        consumeTime = 0;
    }
}
