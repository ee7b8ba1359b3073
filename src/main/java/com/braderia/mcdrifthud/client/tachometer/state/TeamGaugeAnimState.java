/*
 * Animates a team boost gauge bar: each update call takes the latest raw fill fraction and turns
 * it into a displayed fraction and an ARGB bar color, which the two getters return. Rises and
 * other changes are eased linearly over four client ticks. A drop below the displayed value
 * instead snaps the bar to full, drains it to empty over 800 ms while flashing blue and white,
 * then eases from zero up to the new target. The drain advances only by the time measured between
 * update calls, so update is meant to run every frame, and reset returns the state to an empty
 * blue bar.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import com.braderia.mcdrifthud.client.util.ClientTickClock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 팀 부스트 게이지의 애니메이션 상태 (선형 보간 + 감소 색상 플래시).
 */
@Environment(EnvType.CLIENT)
public final class TeamGaugeAnimState {

    /**
     * Length of the drain after a drop: the display falls as 1 - elapsed/800, so at 400 ms elapsed
     * it shows 0.5.
     */
    private static final long DECREASE_DURATION_MS = 800;
    private static final int TEAM_BAR_COLOR_BLUE = 0xFF66C5FF;
    private static final int TEAM_BAR_COLOR_WHITE = 0xFFFFFFFF;

    private float teamGaugeDisplayProgress = 0f;
    private float teamFrom = 0f;
    private float teamTo = 0f;
    private long teamLerpStartMs = 0L;
    private float teamGaugeDecreaseFrom = 0f;
    private boolean teamGaugeDecreasing = false;
    private float teamDecreaseElapsedMs = 0f;
    /**
     * -1 marks that no update has run yet, so the first call gets a frame delta of zero.
     */
    private long lastUpdateMs = -1L;

    /** UI 코드가 읽을 값들의 캐시 (reset/update 시 재계산). */
    private float displayProgress = 0f;
    private int barColor = TEAM_BAR_COLOR_BLUE;

    public void reset() {
        teamGaugeDisplayProgress = 0f;
        teamFrom = 0f;
        teamTo = 0f;
        teamLerpStartMs = 0L;
        teamGaugeDecreaseFrom = 0f;
        teamGaugeDecreasing = false;
        teamDecreaseElapsedMs = 0f;
        lastUpdateMs = -1L;
        displayProgress = 0f;
        barColor = TEAM_BAR_COLOR_BLUE;
    }

    public void update(float rawProgress) {
        long now = System.currentTimeMillis();
        // 첫 호출은 0 프레임 델타. 이후부터 실제 경과 시간 누적 (프레임당 최대 200ms).
        long frameMs = lastUpdateMs > 0L
                ? Math.min(now - lastUpdateMs, 200L)
                : 0L;
        lastUpdateMs = now;

        // 게이지가 줄어들면 100%에서 감소 애니메이션 시작
        if (rawProgress < teamGaugeDisplayProgress && !teamGaugeDecreasing) {
            // A drop is detected against the displayed value, not the previous target, so a raw
            // value below a bar that is still rising also starts the drain; while draining, new
            // raw values are not read until it ends.
            teamGaugeDecreaseFrom = 1.0f;
            teamGaugeDisplayProgress = 1.0f;
            teamGaugeDecreasing = true;
            teamDecreaseElapsedMs = 0f;
            teamFrom = 1.0f;
            teamTo = rawProgress;
        } else if (!teamGaugeDecreasing) {
            // 이전 teamTo와 달라지면 새 보간 시작
            if (Math.abs(teamTo - rawProgress) > 0.001f) {
                // Easing starts from the current displayed value, so a new target mid-rise
                // continues from where the bar is; changes within 0.001 do not restart the timer.
                teamFrom = teamGaugeDisplayProgress;
                teamTo = rawProgress;
                teamLerpStartMs = now;
            }
        }

        // 감소 중이면 게이지 플래시 애니메이션 처리
        if (teamGaugeDecreasing) {
            teamDecreaseElapsedMs += frameMs;
            float dt = teamDecreaseElapsedMs;
            if (dt >= DECREASE_DURATION_MS) {
                teamGaugeDecreasing = false;
                teamDecreaseElapsedMs = 0f;
                // 0에서 목표값으로 다시 보간 시작
                teamFrom = 0f;
                // After 800 ms of capped frame time the bar restarts at zero and eases to the raw
                // value given on this call.
                teamTo = rawProgress;
                teamLerpStartMs = now;
                teamGaugeDisplayProgress = 0f;
                displayProgress = 0f;
                barColor = TEAM_BAR_COLOR_BLUE;
            } else {
                displayProgress = teamGaugeDecreaseFrom * (1.0f - dt / DECREASE_DURATION_MS);
                teamGaugeDisplayProgress = displayProgress;
                // 200ms 기준 블루↔화이트 플래시
                float halfT = dt / 200f;
                int half = Math.min((int) halfT, 3);
                float t = halfT - half;
                int from = (half % 2 == 0) ? TEAM_BAR_COLOR_BLUE : TEAM_BAR_COLOR_WHITE;
                int to = (half % 2 == 0) ? TEAM_BAR_COLOR_WHITE : TEAM_BAR_COLOR_BLUE;
                barColor = lerpColor(from, to, t);
            }
        } else {
            // 보간으로 displayProgress 갱신
            teamGaugeDisplayProgress = lerp(teamFrom, teamTo,
                    calcLinearT(now, teamLerpStartMs, (long) (ClientTickClock.msPerTick * 4f)));
            displayProgress = teamGaugeDisplayProgress;
            barColor = TEAM_BAR_COLOR_BLUE;
        }
    }

    // ── Getter ──

    public float displayProgress() {
        return displayProgress;
    }

    public int barColor() {
        return barColor;
    }

    /** 선형 보간: lerp(a, b, t) = a + (b - a) * t (t는 [0,1]로 가정) */
    private static float lerp(float v0, float v1, float t) {
        return v0 + (v1 - v0) * t;
    }

    /** 선형 t 계산 (최대 1로 제한) */
    private static float calcLinearT(long now, long startTime, long durationMs) {
        // Elapsed time over duration, capped at 1 so the bar stops at the target.
        return Math.min(1f, (float) (now - startTime) / durationMs);
    }

    /** 채널별 ARGB 색상 선형 보간 */
    public static int lerpColor(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a0 = (from >> 24) & 0xFF, r0 = (from >> 16) & 0xFF, g0 = (from >> 8) & 0xFF, b0 = from & 0xFF;
        int a1 = (to >> 24) & 0xFF, r1 = (to >> 16) & 0xFF, g1 = (to >> 8) & 0xFF, b1 = to & 0xFF;
        int a = Math.round(a0 + (a1 - a0) * t);
        int r = Math.round(r0 + (r1 - r0) * t);
        int g = Math.round(g0 + (g1 - g0) * t);
        int b = Math.round(b0 + (b1 - b0) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
