package com.braderia.mcdrifthud.client.license;

import com.braderia.mcdrifthud.client.bossbar.BossBarManager;
import com.braderia.mcdrifthud.client.race.RaceStateManager;
import com.braderia.mcdrifthud.client.race.RaceTimerState;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1259;
import net.minecraft.class_345;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Master 라이선스 전용 관리자.
 * Master 모드: 보스바에서 "m:ss.SSS 내로 완주" 형태를 파싱해
 * 제한 시간 카운트다운 및 프로그레스 바 연동.
 *
 * 보스바 텍스트 예시:
 *   "3:49.275 내로 완주"
 *   → 목표 시간 = 3분 49.275초
 */
@Environment(EnvType.CLIENT)
public class MasterManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCRiderHUD/Master");

    // "3:49.275" 패턴 파싱: 분:초.밀리초 + "내로 완주" 키워드 필수
    private static final Pattern MASTER_BOSSBAR_PATTERN =
            Pattern.compile("(\\d{1,2}):(\\d{2})\\.(\\d{3})\\s*내로\\s*완주");

    // 현재 Master 제한 시간이 활성화 중인지
    private static volatile boolean masterActive = false;
    // 목표 시간 (밀리초)
    private static volatile long targetTimeMs = 0L;
    // 보스바 프로그레스
    private static volatile float bossBarProgress = 0.0f;

    public static boolean isMasterActive() { return masterActive; }
    public static long getRemainingTimeMs() {
        if (!masterActive || targetTimeMs <= 0) return 0;
        // This goes negative once the displayed timer passes the target; with target 229275 and
        // display 220000 it returns 9275.
        return targetTimeMs - RaceTimerState.getDisplayMs();
    }
    public static boolean isTimeWarning() {
        // The warning covers the last 10 seconds and stays on at zero and at negative remaining
        // time.
        return masterActive && getRemainingTimeMs() <= 10000;
    }

    /** 보스바 게이지 비율 */
    public static float getDisplayProgress() { return bossBarProgress; }

    /**
     * 현재 보스바를 전수 조사해 Master 보스바를 찾고 파싱.
     * 찾지 못하면 Master 모드를 종료한다.
     */
    public static void poll() {
        boolean foundMasterBar = false;
        Iterator<class_345> iterator = BossBarManager.currentBars().values().iterator();
        while (iterator.hasNext()) {
            class_345 bar = iterator.next();
            // Every bar is checked even after a match, so when several bars match, the last one
            // iterated sets the target and progress.
            if (checkBossBar(bar.method_5414().getString(), bar.method_5412(), bar.method_5420())) {
                foundMasterBar = true;
            }
        }

        // The mode ends only when no bar in this pass matched, so one matching bar is enough to
        // keep it alive.
        if (!foundMasterBar && masterActive) {
            endMaster();
        }
    }

    /**
     * 개별 보스바 검사. Master 보스바 패턴과 매치되면 상태 업데이트 후 true 반환.
     */
    public static boolean checkBossBar(String bossBarName, float progress, class_1259.class_1260 color) {
        if (bossBarName == null || bossBarName.isEmpty()) return false;
        // 지정된 색상의 보스바만 제한시간 보스바로 사용한다.
        if (color != class_1259.class_1260.field_5782) return false;

        Matcher matcher = MASTER_BOSSBAR_PATTERN.matcher(bossBarName);
        // find() lets the time and keyword sit anywhere inside a longer bar name.
        if (matcher.find()) {
            String minStr = matcher.group(1);
            String secStr = matcher.group(2);
            String msStr = matcher.group(3);

            try {
                int minutes = Integer.parseInt(minStr);
                int seconds = Integer.parseInt(secStr);
                int millis = Integer.parseInt(msStr);

                // The minutes, seconds and milliseconds groups are combined as one duration;
                // "3:49.275" gives 3*60000 + 49*1000 + 275 = 229275 ms.
                long newTargetMs = minutes * 60_000L + seconds * 1000L + millis;

                // The target is assigned and logged only when the mode starts or the parsed time
                // changes, so an unchanged bar logs once, while progress below is copied on every
                // match.
                if (!masterActive || newTargetMs != targetTimeMs) {
                    // 제한 시작 또는 목표 시간 변화
                    LOGGER.info("[trophy] 마스터 모드 시작/업데이트! 목표: {}:{}.{} ({}ms)", minStr, secStr, msStr, newTargetMs);
                    targetTimeMs = newTargetMs;
                    masterActive = true;
                }

                // 보스바 게이지를 그대로 사용
                bossBarProgress = progress;
                return true;
            } catch (NumberFormatException e) {
                LOGGER.warn("마스터 정보 파싱 실패: {}", bossBarName);
            }
        }
        return false;
    }

    /**
     * Master 제한 시간 종료.
     */
    public static void endMaster() {
        // Resetting the target to 0 makes getRemainingTimeMs return 0 until the next match, and a
        // second call does nothing.
        if (masterActive) {
            LOGGER.info("[trophy] 마스터 모드 종료");
            masterActive = false;
            targetTimeMs = 0L;
            bossBarProgress = 0f;
        }
    }

    /**
     * 타이머 HUD에 표시할 남은 시간 포맷.
     */
    public static String formatRemainingTime() {
        return RaceStateManager.formatMs(getRemainingTimeMs());
    }

    /**
     * Master 모드 정보 문자열.
     */
    public static String getStageTrackInfo() {
        return "Master | 제한 시간 내 완주";
    }
}
