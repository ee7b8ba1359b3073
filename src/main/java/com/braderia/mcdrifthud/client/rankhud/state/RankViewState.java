/*
 * Tracks per-name rank-change animations and a short-lived copy of pre-race rows. Each
 * updateAnimations call compares the new name order with the previous one. It starts or retargets
 * a RankAnimEntry for each name that moved, and returns row offsets that ease to zero over the
 * animation duration. The pre-race cache hands back a copy of the stored rows for 500 ms after
 * putPreRaceRows. The state uses plain collections with no locking.
 */
package com.braderia.mcdrifthud.client.rankhud.state;

import com.braderia.mcdrifthud.client.util.ClientTickClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class RankViewState {
    private static final long ANIM_BASE_DURATION_MS = 100L;
    /**
     * How long, in milliseconds, putPreRaceRows data stays fresh.
     */
    private static final long PRE_RACE_CACHE_DURATION = 500L;

    private static final Map<String, RankAnimEntry> rankAnimMap = new HashMap<>();
    /**
     * The order passed to the previous updateAnimations call. Names missing from it never start an
     * animation.
     */
    private static List<String> prevRankOrder = new ArrayList<>();

    private static List<RankSidebarState.Row> cachedPreRaceRows = new ArrayList<>();
    private static long lastPreRaceCacheTime = 0L;

    private RankViewState() {}

    public static void clearAll() {
        rankAnimMap.clear();
        prevRankOrder = new ArrayList<>();
        cachedPreRaceRows = new ArrayList<>();
        lastPreRaceCacheTime = 0L;
    }

    /**
     * Two client ticks long, with a floor of 50 ms. Example: msPerTick 50 gives 100 ms, while
     * msPerTick 20 gives 40 ms, which is raised to 50.
     */
    private static long animDurationMs() {
        float ticks = 2.0F;
        return Math.max(50L, (long)(ClientTickClock.msPerTick * ticks));
    }

    /**
     * Quadratic ease-out for t in [0,1]. At t=0.5 it returns 0.75, so movement is fast at first
     * and slows near the target.
     */
    private static float easeOut(float t) {
        return 1f - (1f - t) * (1f - t);
    }

    public static java.util.Map<String, Float> updateAnimations(List<String> currentNames) {
        long now = System.currentTimeMillis();
        long duration = animDurationMs();

        // Only names present in both orders whose index changed get a new entry. Other running
        // entries keep animating untouched.
        for (int newIdx = 0; newIdx < currentNames.size(); newIdx++) {
            String name = currentNames.get(newIdx);
            int oldIdx = prevRankOrder.indexOf(name);
            if (oldIdx < 0) {
                continue;
            }
            if (oldIdx == newIdx) {
                continue;
            }

            // Example: moving from index 3 to 1 gives +2, so the row starts drawn at index 3 and
            // slides toward 1.
            float delta = oldIdx - newIdx;

            RankAnimEntry existing = rankAnimMap.get(name);

            float currentOffset;
            if (existing == null) {
                // 既存のエントリがない場合（初回の順位変化）
                // delta をそのまま使う (例: oldIdx - newIdx = 1 なら +1.0)
                currentOffset = delta;
            } else {
                // 既存のエントリがある場合（連続した順位変化）
                // 現在の表示位置を計算し、新しい順位との差分を計算する

                // 1. 視覚的な補正量 (Start Offset) を計算
                float elapsed = (float)(now - existing.startTime) / duration;
                // Clamped so a stale entry contributes no offset beyond its end. Example: an entry
                // from +2 toward index 1 at t=0.5 has 2×0.25=0.5 left, so it is shown at 1.5. A
                // new target of 0 then starts from +1.5 with no jump.
                float t = Math.max(0f, Math.min(1f, elapsed));
                float oldRelativeOffset = existing.fromOffsetRows * (1f - easeOut(t));

                // 2. 現在の表示インデックス (絶対的な位置)
                // = ターゲット位置 + 補正量
                float absolutePos = existing.targetIdx + oldRelativeOffset;

                // 3. 新しい位置からの相対距離 (Delta)
                // = 表示位置 - 新しいターゲットindex
                currentOffset = absolutePos - newIdx;

                // これでアニメーション中に順位が入れ替わっても、
                // 継ぎ目なく次の順位へ移動アニメーションが適用される
            }

            // The timer restarts, so each retarget runs the full duration again.
            rankAnimMap.put(name, new RankAnimEntry(now, currentOffset, newIdx));
        }

        Map<String, Float> offsets = new HashMap<>();
        List<String> toRemove = new ArrayList<>();

        for (var e : rankAnimMap.entrySet()) {
            float elapsed = (float)(now - e.getValue().startTime) / duration;
            // Finished entries are dropped and produce no key, so a missing name means zero
            // offset.
            if (elapsed >= 1f) {
                toRemove.add(e.getKey());
                continue;
            }
            float t = easeOut(elapsed);
            offsets.put(e.getKey(), e.getValue().fromOffsetRows * (1f - t));
        }

        for (String name : toRemove) {
            rankAnimMap.remove(name);
        }

        // Copied so the caller changing its list later does not alter the next comparison.
        prevRankOrder = new ArrayList<>(currentNames);
        return offsets;
    }

    /**
     * Returns a copy only while the cache is non-empty and younger than 500 ms; otherwise it
     * returns null.
     */
    public static List<RankSidebarState.Row> getFreshPreRaceRows() {
        if (cachedPreRaceRows.isEmpty()) {
            return null;
        }
        if (System.currentTimeMillis() - lastPreRaceCacheTime < PRE_RACE_CACHE_DURATION) {
            return new ArrayList<>(cachedPreRaceRows);
        }
        return null;
    }

    /**
     * Stores a copy and stamps the time. Storing an empty list makes getFreshPreRaceRows return
     * null.
     */
    public static void putPreRaceRows(List<RankSidebarState.Row> rows) {
        cachedPreRaceRows = new ArrayList<>(rows);
        lastPreRaceCacheTime = System.currentTimeMillis();
    }
}
