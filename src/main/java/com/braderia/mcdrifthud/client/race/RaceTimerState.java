package com.braderia.mcdrifthud.client.race;

import com.braderia.mcdrifthud.client.util.ClientTickClock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 레이스 타이머 & 랩 데이터 관리.
 *
 * 사이드바 타이머의 0.1초 단위 변화를 감지하고, 그 사이는 실제 경과 ms로 선형 보간한다.
 */
@Environment(EnvType.CLIENT)
public final class RaceTimerState {

    private RaceTimerState() {}

    // ── 레이스 시간 추적 ─────────────────────────────────────────────────────────

    private static final Pattern LAP_PATTERN = Pattern.compile("(\\d{1,2}:\\d{2}\\.\\d{3})");

    private static volatile String lastLapTimeText = null;
    private static volatile long   lastTimerTenthMs    = -1L; // 0.1초 단위로 내린 타이머값
    private static volatile long   tenthChangedAtTick  = -1L; // 마지막 0.1초 변화 시각 (ClientTickClock)
    private static volatile long   tenthChangedAtMs    = -1L; // 마지막 0.1초 변화 시각 (System.currentTimeMillis)

    // ── 레이스 랩 추적 ────────────────────────────────────────────────────────

    private static volatile int     currentLap = 1;
    private static volatile int     maxLap     = -1;
    private static volatile boolean wasRiding  = false; // 직전 호출 시 탑승 여부

    public static int getCurrentLap() { return currentLap; }
    public static int getMaxLap()     { return maxLap; }
    /**
     * Becomes true after notifyRaceStart or the first parsed sidebar timer. initLapTime clears it.
     */
    public static boolean hasTimerData() { return tenthChangedAtTick >= 0L; }

    /**
     * 레이스 시작 시 호출 - 보간 기준 시각을 현재로 재설정.
     */
    public static void notifyRaceStart() {
        // Setting lastTimerTenthMs to -1 forces the next sidebar value to be accepted as a change,
        // and getDisplayMs uses text until then.
        lastTimerTenthMs   = -1L;
        tenthChangedAtTick = ClientTickClock.elapsedTick;
        tenthChangedAtMs   = System.currentTimeMillis();
    }

    public static void initLapTime() {
        lastLapTimeText    = "00:00.000";
        lastTimerTenthMs   = -1L;
        tenthChangedAtTick = -1L;
        tenthChangedAtMs   = -1L;
    }

    /**
     * 탑승 여부와 폴링된 랩 정보를 받아 내부 상태 갱신.
     *
     * 탑승 상태가 바뀔 때(탑승/하차) 랩과 타이머를 초기화한다.
     */
    public static void injectLapData(boolean riding, int polledLap, int polledMax) {
        // Leaving the vehicle resets once. Further non-riding calls do nothing.
        if (!riding) {
            if (wasRiding) {
                currentLap = 1; maxLap = -1; wasRiding = false;
                initLapTime();
            }
            return;
        }

        // The first riding call only resets state. Polled lap values apply from the next call.
        if (!wasRiding) {
            // 탑승 시작: 상태 초기화
            currentLap = 1; maxLap = -1; wasRiding = true;
            initLapTime();
            return;
        }

        // 유효한 폴링 값만 반영
        if (polledMax > 0) maxLap = polledMax;
        // Non-positive polled values are ignored. A valid polled lap may also move the lap count
        // backward.
        if (polledLap >= 1 && polledLap != currentLap) currentLap = polledLap;
    }

    /**
     * 사이드바 텍스트에서 타이머 문자열을 추출해 반영.
     */
    public static void updateTimerFromSidebar(String raw) {
        if (raw == null) return;
        Matcher m = LAP_PATTERN.matcher(raw);
        if (m.find()) {
            lastLapTimeText = m.group(1);
            syncTimerFromText(lastLapTimeText);
        }
    }

    /**
     * 렌더용 타이머값. 0.1초 단위 감지 + 현재 프레임 linear 보간 -> 매 프레임 부드럽게 상승.
     */
    public static long getDisplayMs() {
        if (tenthChangedAtTick >= 0L && lastTimerTenthMs >= 0L) {
            // Interpolates over two ticks, and subMs is capped at 99 so the display never reaches
            // the next tenth before the sidebar does. With msPerTick 50 and 40 ms elapsed, t is
            // 0.4 and subMs is 39.
            float t = calcLinearT(tenthChangedAtMs, (long)(ClientTickClock.msPerTick * 2));
            long subMs = Math.min((long)(t * 99), 99L);
            return Math.max(0, lastTimerTenthMs + subMs);
        }
        // 보간 데이터가 없으면 마지막 사이드바 텍스트 파싱값 사용
        Long parsed = lastLapTimeText != null ? parseTimerText(lastLapTimeText) : null;
        return parsed != null ? parsed : 0L;
    }

    /** 렌더용 타이머 문자열. 0.1초 데이터 있으면 보간값, 없으면 순수 raw. */
    public static String getDisplayTimerString() {
        if (tenthChangedAtTick >= 0L && lastTimerTenthMs >= 0L) {
           return RaceStateManager.formatMs(getDisplayMs());
        }
        return lastLapTimeText != null ? lastLapTimeText : "00:00.000";
    }

    private static float calcLinearT(long startMs, long durationMs) {
        // A zero or negative duration jumps straight to the end of the tenth.
        if (durationMs <= 0) return 1f;
        return Math.min(1f, (float)(System.currentTimeMillis() - startMs) / durationMs);
    }

    // 파싱된 시간의 0.1초 단위를 추출해 비교
    private static void syncTimerFromText(String text) {
        if (text == null) return;
        Long parsed = parseTimerText(text);
        if (parsed == null) return;

        // For example, 83456 floors to 83400.
        long tenthMs = (parsed / 100) * 100; // 0.1초 단위 내림

        // The change time is restamped only when the tenth actually changes, so interpolation
        // keeps running between sidebar updates.
        if (tenthChangedAtTick >= 0L && tenthMs == lastTimerTenthMs) return; // 0.1초 안 바뀌었으면 무시

        lastTimerTenthMs   = tenthMs;
        tenthChangedAtTick = ClientTickClock.elapsedTick;
        tenthChangedAtMs   = System.currentTimeMillis();
    }

    public static Long parseTimerText(String text) {
        try {
            String[] colonParts = text.split(":");
            if (colonParts.length != 2) return null;
            long min = Long.parseLong(colonParts[0]);
            String[] dotParts = colonParts[1].split("\\.");
            if (dotParts.length != 2) return null;
            long sec = Long.parseLong(dotParts[0]);
            String msStr = dotParts[1];
            // A two-digit fraction is read as hundredths, so "1:05.12" gives 65120. Null or
            // malformed text returns null through the catch.
            if (msStr.length() == 2) msStr += "0";
            long ms = Long.parseLong(msStr);
            return min * 60000 + sec * 1000 + ms;
        } catch (Exception e) { return null; }
    }
}
