/*
 * Tracks whether a race is running and records lap times reported through chat. pollRaceMode
 * receives a presence flag each poll and starts a race once RaceTimerState has timer data,
 * clearing lap history and restarting the timer's interpolation baseline. While a race is active,
 * onChatLapTime parses chat lines, drops repeats and out-of-order laps, appends accepted times and
 * keeps the fastest as the best lap. resetLapState and onDismount end the race. All state is
 * static and shared by every caller.
 */
package com.braderia.mcdrifthud.client.race;

import com.braderia.mcdrifthud.client.telemetry.ChatLapTimeParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class RaceStateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCRiderHUD/RaceState");

    /**
     * raceMode follows the poll input only while no race is active; once raceActive is set, polls
     * change neither flag until a reset.
     */
    private static volatile boolean raceMode = false;
    private static volatile boolean raceActive = false;
    /**
     * An identical message arriving within CHAT_LAP_GUARD_MS (100 ms) of the previous parsed lap
     * message counts as a duplicate.
     */
    private static volatile String lastChatLapMessage = null;
    private static volatile long lastChatLapTimeMs = 0;
    private static final long CHAT_LAP_GUARD_MS = 100;

    /**
     * Holds accepted lap times in arrival order; skipped laps add no entry, so the list can be
     * shorter than the last lap number.
     */
    private static final List<Long> lapTimesMs = new ArrayList<>();
    private static volatile Long bestLapMs = null;
    /**
     * A message is accepted only if its lap number exceeds this, so repeated and older laps are
     * rejected.
     */
    private static volatile int lastAcceptedLapNumber = 0;

    public static boolean isRaceActive() { return raceActive; }

    public static boolean isRaceMode() { return raceMode; }

    public static Long getBestLapMs() { return bestLapMs; }

    /**
     * Negative input clamps to zero; for example, 83456 ms gives 1 minute, 23 seconds and 456 ms,
     * formatted as "01:23.456".
     */
    public static String formatMs(long ms) {
        long totalMillis = Math.max(0, ms);
        long minutes = totalMillis / 60000;
        long seconds = (totalMillis % 60000) / 1000;
        long millis = totalMillis % 1000;
        return String.format("%02d:%02d.%03d", minutes, seconds, millis);
    }

    /**
     * A race starts only when the flag is true and the sidebar timer has already produced data.
     * notifyRaceStart runs last so interpolation restarts from the moment the race is detected.
     */
    public static void pollRaceMode(boolean attrPresent) {
        if (raceActive) return;
        raceMode = attrPresent;
        if (!raceMode) return;
        if (!RaceTimerState.hasTimerData()) return;
        raceActive = true;
        lapTimesMs.clear();
        bestLapMs = null;
        lastAcceptedLapNumber = 0;
        lastChatLapMessage = null;
        lastChatLapTimeMs = 0;
        LOGGER.info("[finish] 레이스 시작! (사이드바 타이머 감지)");
        RaceTimerState.notifyRaceStart();
    }

    /**
     * Clears both flags so the next pollRaceMode call can detect a new race.
     */
    public static void resetLapState() {
        LOGGER.info("[refresh] 레이스 상태 리셋");
        raceActive = false;
        raceMode = false;
        lapTimesMs.clear();
        bestLapMs = null;
        lastAcceptedLapNumber = 0;
        lastChatLapMessage = null;
        lastChatLapTimeMs = 0;
    }

    /**
     * Does nothing unless a race is active, so repeated dismount events cause no extra resets or
     * logs.
     */
    public static void onDismount() {
        if (!raceActive) return;
        LOGGER.info("[door] 하차 감지 - 즉시 리셋");
        resetLapState();
    }

    // 채팅 랩 타임 메시지를 파싱해 랩 기록과 베스트 랩을 갱신한다. 중복 메시지는 짧은 시간 내 무시.
    public static boolean onChatLapTime(String chatMessage) {
        // Chat lines outside an active race, and lines the parser rejects (null LapInfo), return
        // false without touching any state.
        if (!raceActive) return false;

        ChatLapTimeParser.LapInfo lapInfo = ChatLapTimeParser.parse(chatMessage);
        if (lapInfo == null) return false;

        long nowMs = System.currentTimeMillis();
        // The guard fields are updated before the lap-number check, so a repeated message is
        // throttled by time even if it would later be rejected as an old lap.
        if (chatMessage.equals(lastChatLapMessage) && nowMs - lastChatLapTimeMs < CHAT_LAP_GUARD_MS) {
            return false;
        }
        lastChatLapMessage = chatMessage;
        lastChatLapTimeMs = nowMs;

        LOGGER.info("[chart] 채팅 랩 타임 감지: {}", lapInfo);

        // After lap 2 is accepted, lap 1 or 2 is rejected here; lap 4 is accepted with a warning,
        // and a late lap 3 is then rejected.
        if (lapInfo.currentLap <= lastAcceptedLapNumber) {
            LOGGER.warn("[!] 이미 처리됐거나 과거인 랩 메시지 무시! 마지막 처리: {}, 수신: {}",
                lastAcceptedLapNumber, lapInfo.currentLap);
            return false;
        }

        if (lapInfo.currentLap > lastAcceptedLapNumber + 1) {
            LOGGER.warn("[!] 랩 번호 건너뜀! {} -> {} (중간 랩 타임 유실, 베스트 랩 추적은 이어서 진행)",
                lastAcceptedLapNumber, lapInfo.currentLap);
        }

        LOGGER.info("[OK] 랩 타임 저장: Lap {}/{} - {}ms",
            lapInfo.currentLap, lapInfo.totalLaps, lapInfo.timeMs);

        lapTimesMs.add(lapInfo.timeMs);
        lastAcceptedLapNumber = lapInfo.currentLap;

        // 새 기록이면 베스트 랩 값을 갱신한다.
        if (bestLapMs == null || lapInfo.timeMs < bestLapMs) {
            bestLapMs = lapInfo.timeMs;
            LOGGER.info("[trophy] 베스트 랩 갱신: {}", formatMs(lapInfo.timeMs));
        }

        // Finishing only logs the totals; raceActive stays true until a reset or dismount.
        if (lapInfo.isFinalLap()) {
            LOGGER.info("[finish] 마지막 랩 완료!");
            handleChatBasedFinish(lapInfo);
        }
        return true;
    }

    /**
     * The total is summed from stored laps only, so skipped laps are missing from it.
     */
    private static void handleChatBasedFinish(ChatLapTimeParser.LapInfo ignoredFinalLapInfo) {
        long totalMs = lapTimesMs.stream().mapToLong(Long::longValue).sum();
        LOGGER.info("[finish] 레이스 완료 (채팅 기반): Total={}, Best={}",
            formatMs(totalMs), bestLapMs != null ? formatMs(bestLapMs) : "N/A");
    }
}
