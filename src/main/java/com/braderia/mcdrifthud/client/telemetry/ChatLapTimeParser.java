package com.braderia.mcdrifthud.client.telemetry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// 채팅 메시지에서 랩 정보를 파싱하는 유틸
@Environment(EnvType.CLIENT)
public class ChatLapTimeParser {

    // 정규식 패턴: "x/y | m:ss.mmm"
    // 예: "2/3 | 0:48.102" 또는 "10/20 | 1:23.456"
    private static final Pattern LAP_TIME_PATTERN =
        Pattern.compile("^(\\d+)/(\\d+)\\s*\\|\\s*(\\d{1,2}):(\\d{2})\\.(\\d{3})$");

    // 파싱된 랩 정보
    @Environment(EnvType.CLIENT)
    public static class LapInfo {
        public final int currentLap;      // 현재 랩 (1, 2, 3, ...)
        public final int totalLaps;       // 총 랩 수
        public final long timeMs;         // 시간 (밀리초)
        /**
         * Holds the trimmed first line, not the whole message.
         */
        public final String rawMessage;   // 원본 메시지

        public LapInfo(int currentLap, int totalLaps, long timeMs, String rawMessage) {
            this.currentLap = currentLap;
            this.totalLaps = totalLaps;
            this.timeMs = timeMs;
            this.rawMessage = rawMessage;
        }

        public boolean isFinalLap() {
            // Only equality counts, so this is false when currentLap exceeds totalLaps.
            return currentLap == totalLaps;
        }

        @Override
        public String toString() {
            return String.format("Lap %d/%d: %dms (%s)", currentLap, totalLaps, timeMs, rawMessage);
        }
    }

    // 채팅 메시지가 랩 정보인지 판단
    // 예: "10/20 | 1:23.456" → LapInfo 반환
    public static LapInfo parse(String message) {
        if (message == null || message.trim().isEmpty()) {
            return null;
        }

        String trimmed = message.trim();

        // BEST 포함하면 최고 기록이므로 스킵
        if (trimmed.toUpperCase().contains("BEST")) {
            return null;
        }

        // 첫 번째 줄만 체크 (멀티라인 메시지 처리)
        String firstLine = trimmed.split("\\n")[0].trim();

        // 첫 번째 줄에도 BEST 있으면 스킵
        if (firstLine.toUpperCase().contains("BEST")) {
            return null;
        }

        // 정규식으로 패턴 매칭
        Matcher matcher = LAP_TIME_PATTERN.matcher(firstLine);
        if (!matcher.matches()) {
            return null;
        }

        try {
            // \d+ has no length limit, so a lap count past Integer.MAX_VALUE throws and yields
            // null.
            int currentLap = Integer.parseInt(matcher.group(1));
            int totalLaps = Integer.parseInt(matcher.group(2));
            int minutes = Integer.parseInt(matcher.group(3));
            int seconds = Integer.parseInt(matcher.group(4));
            int millis = Integer.parseInt(matcher.group(5));

            // 시간을 밀리초로 변환
            long timeMs = (minutes * 60L * 1000L) + (seconds * 1000L) + millis;

            return new LapInfo(currentLap, totalLaps, timeMs, firstLine);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
