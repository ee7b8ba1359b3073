/*
 * Tracks the license mission from boss bar titles. A bar of the matched colour whose title reads
 * like "1:23.456 내로 완주", or the variant that also requires N boosters, turns license mode on with
 * that time limit. poll walks the bars from BossBarManager and ends the mode when none match. The
 * volatile fields it fills are read by the HUD renderers through the getters. Remaining time is
 * the limit minus RaceTimerState's display time, so it depends on that timer running alongside.
 */
package com.braderia.mcdrifthud.client.license;

import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.race.RaceStateManager;
import com.braderia.mcdrifthud.client.race.RaceTimerState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1259;
import net.minecraft.class_345;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class LicenseManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCRiderHUD/License");

    // 기본 라이선스 보스바: "M:SS.mmm 내로 완주" (분은 1~2자리)
    private static final Pattern LICENSE_BOSSBAR_PATTERN =
        Pattern.compile("(\\d{1,2}):(\\d{2})\\.(\\d{3})\\s*내로\\s*완주");

    // 부스터 N개 이상 보유 요구 변형 — 시간 뒤에 부스터 요구문이 붙는 형식입니다
    private static final Pattern LICENSE_BOOSTER_PATTERN =
        Pattern.compile("(\\d{1,2}):(\\d{2})\\.(\\d{3})\\s*내로\\s*부스터\\s*(\\d+)개\\s*이상\\s*보유한\\s*채\\s*완주");

    /**
     * These defaults mean inactive: no limit and a full boss bar. endLicense restores exactly
     * these values.
     */
    private static volatile boolean licenseActive = false;
    private static volatile long licenseLimitMs = 0;
    private static volatile float bossBarProgress = 1.0f;

    // 부스터 미션 여부+요구 개수 — 기본 "내로 완주" 미션과 UI 타이틀만 달라집니다.
    private static volatile boolean boosterMission = false;
    private static volatile int requiredBoosters = 0;

    // === 공개 API ===
    public static boolean isLicenseActive() { return licenseActive; }
    public static boolean isBoosterMission() { return boosterMission; }
    public static int getRequiredBoosters() { return requiredBoosters; }

    /**
     * 남은 시간 (밀리초)
     * licenseLimitMs - RaceTimerState.getDisplayMs() 계산
     */
    public static long getRemainingTimeMs() {
        // An inactive mode or a zero limit yields 0. Otherwise the result goes negative once the
        // race timer passes the limit; for example, a limit of 83456 and a display time of 90000
        // give -6544.
        if (!licenseActive || licenseLimitMs <= 0) return 0;
        return licenseLimitMs - RaceTimerState.getDisplayMs();
    }

    /**
     * 시간 경고 여부 (10초 이하)
     */
    public static boolean isTimeWarning() {
        if (!licenseActive) return false;
        long remaining = getRemainingTimeMs();
        // Zero and negative remaining times count too, so the warning stays on after the limit
        // runs out. With an 83456 limit, it starts at display time 73456.
        return remaining <= 10000;
    }

    /**
     * UI 표시용 진행률 — 보스바 progress 의 반전(1 - progress)
     */
    public static float getDisplayProgress() {
        // A boss bar at 0.25 shows as 0.75. After endLicense, the stored 1.0 shows as an empty
        // bar.
        return 1.0f - bossBarProgress;
    }

    /**
     * 현재 보스바들을 검사해 라이선스 상태를 갱신하고, 일치하는 보스바가 없으면 종료합니다
     */
    public static void poll() {
        boolean found = false;

        // Each matching bar refreshes the state in turn, so when several match, the last one
        // iterated decides the limit and the progress.
        for (class_345 bar : BossBarManager.currentBars().values()) {
            if (checkBossBar(bar.method_5414().getString(), bar.method_5412(), bar.method_5420())) {
                found = true;
            }
        }

        if (!found && licenseActive) {
            endLicense();
        }
    }

    public static boolean checkBossBar(String bossBarName, float progress, class_1259.class_1260 color) {
        if (bossBarName == null || bossBarName.isEmpty()) return false;
        // Only bars of this one colour count, whatever their title says.
        if (color != class_1259.class_1260.field_5780) return false;

        // 부스터 변형을 먼저 검사합니다
        Matcher boosterMatcher = LICENSE_BOOSTER_PATTERN.matcher(bossBarName);
        // When the booster pattern matches, the title is parsed with it; otherwise the basic
        // pattern is tried. The flag passed on decides whether group 4 is read.
        if (boosterMatcher.find()) {
            return processLicenseMatch(bossBarName, progress, boosterMatcher, true);
        }

        Matcher matcher = LICENSE_BOSSBAR_PATTERN.matcher(bossBarName);
        if (matcher.find()) {
            return processLicenseMatch(bossBarName, progress, matcher, false);
        }

        return false;
    }

    private static boolean processLicenseMatch(String bossBarName, float progress, Matcher matcher, boolean isBoosterMission) {
        String minStr = matcher.group(1);
        String secStr = matcher.group(2);
        String msStr = matcher.group(3);
        try {
            int minutes = Integer.parseInt(minStr);
            int seconds = Integer.parseInt(secStr);
            int millis = Integer.parseInt(msStr);
            // For example, "1:23.456" gives 60000 + 23000 + 456 = 83456 ms.
            long newLimitMs = minutes * 60000L + seconds * 1000L + millis;

            // 부스터 요구 개수는 부스터 변형에서만 존재(그룹4) — 기본 변형에는 그룹이 없으므로 0 고정입니다
            int newRequiredBoosters = 0;
            if (isBoosterMission) {
                // Group 4 allows any number of digits, so a count beyond int range throws and
                // lands in the catch below.
                newRequiredBoosters = Integer.parseInt(matcher.group(4));
            }

            // 비활성 상태였거나 시간/미션 종류가 바뀌면 상태 갱신 후 로그
            if (!licenseActive
                || newLimitMs != licenseLimitMs
                || boosterMission != isBoosterMission
                || requiredBoosters != newRequiredBoosters) {
                // The fields and the log line change only for a new or different mission. The
                // progress below is refreshed on every match.
                licenseLimitMs = newLimitMs;
                licenseActive = true;
                boosterMission = isBoosterMission;
                requiredBoosters = newRequiredBoosters;
                if (isBoosterMission) {
                    LOGGER.info("라이선스 모드 시작! 부스터 {}개 필요, 제한 시간: {}:{}.{}", newRequiredBoosters, minStr, secStr, msStr);
                } else {
                    LOGGER.info("라이선스 모드 시작! 제한 시간: {}:{}.{}", minStr, secStr, msStr);
                }
            }

            bossBarProgress = progress;
            return true;
        } catch (NumberFormatException e) {
            // A failed parse reports no match, so if no other bar matches, poll ends the mode.
            LOGGER.warn("라이선스 시간 파싱 실패: {}", bossBarName);
            return false;
        }
    }

    public static void endLicense() {
        if (licenseActive) {
            LOGGER.info("라이선스 모드 종료");
            licenseActive = false;
            licenseLimitMs = 0;
            bossBarProgress = 1.0f;
            boosterMission = false;
            requiredBoosters = 0;
        }
    }

    public static String formatRemainingTime() {
        long ms = getRemainingTimeMs();
        return RaceStateManager.formatMs(ms);
    }
}
