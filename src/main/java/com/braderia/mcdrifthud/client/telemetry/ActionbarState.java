/*
 * Holds the latest action bar readings as static volatile fields, written by ActionbarHUDParser
 * through package-private setters and read by the HUD through public getters. The fields form
 * groups: per-message readings such as speed, gauges and slash color, engine attributes from
 * setAttributes and the public setEngineExtras, gear and ERS numbers, and a team boost count. Each
 * field is written on its own, so a reader on another thread can see some fields of a group
 * updated and others not yet. A -1 or null mostly marks a value not yet seen.
 */
package com.braderia.mcdrifthud.client.telemetry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ActionBar HUD의 상태 보관 전담.
 *
 * <p>모든 필드는 {@code volatile}.
 */
@Environment(EnvType.CLIENT)
public final class ActionbarState {
    private ActionbarState() {}

    // ── ActionbarHUDParser가 write ──

    private static volatile int lastSpeed = -1;
    /**
     * -1 when the speed text had no decimal digit; otherwise the speed plus tenths, such as 87.5.
     */
    private static volatile float lastSpeedDecimal = -1.0f;
    private static volatile String lastEngineType = null;
    private static volatile String lastBoosterType = "NITRO";
    private static volatile int lastNitroCount = -1;
    private static volatile ActionbarHUDParser.GaugeData lastLeftGauge = null;
    private static volatile ActionbarHUDParser.GaugeData lastRightGauge = null;
    /**
     * Time of the last gauge write from System.currentTimeMillis; resetParseData leaves it
     * unchanged.
     */
    private static volatile long lastUpdateMs = 0L;
    /**
     * RGB without alpha; white is the default the parser also restores before each accepted
     * message.
     */
    private static volatile int lastSlashColor = 0xFFFFFF;

    // ── 엔진 속성 캐시 ──

    private static volatile int cachedEngineType = -1;
    private static volatile int cachedDualBoostState = 0;
    private static volatile int cachedInstantBoost = 0;
    private static volatile boolean cachedIsDrifting = false;
    private static volatile int cachedMaxBoostCount = -1;
    /**
     * Written only by setEngineExtras; the parser reads it on each message to decide whether text
     * keywords pick the engine.
     */
    private static volatile int cachedRealEngineKind = -1;
    private static volatile boolean cachedForceInstantBoost = false;
    private static volatile float cachedActiveInstantBoost = 0f;

    // Gear/ERS는 ActionBar에서 파싱하되 상태 저장은 이 클래스가 담당.
    private static volatile int cachedGearNumber = -1;
    /**
     * -1 means the last accepted message had no such number, since the parser clears these before
     * each one.
     */
    private static volatile int cachedErsValue = -1;
    private static volatile boolean cachedErsIsOvt = false;

    // 팀 부스트 카운트
    private static volatile int cachedTeamBoostCount = 0;

    // ── ActionbarHUDParser가 호출 ──

    static void setSlashColor(int color) { lastSlashColor = color; }

    static void setSpeed(int speed, float decimal) {
        lastSpeed = speed;
        lastSpeedDecimal = decimal;
    }

    static void setEngineData(String engineType, String boosterType, int nitroCount) {
        lastEngineType = engineType;
        lastBoosterType = boosterType;
        lastNitroCount = nitroCount;
    }

    /**
     * The parser calls this only when both gauges were found, so left and right come from the same
     * message.
     */
    static void setGauges(ActionbarHUDParser.GaugeData left, ActionbarHUDParser.GaugeData right, long updateMs) {
        lastLeftGauge = left;
        lastRightGauge = right;
        lastUpdateMs = updateMs;
    }

    // ── 엔진 속성 ──

    static void setAttributes(int engineType, int dualBoostState, int instantBoost, boolean isDrifting) {
        cachedEngineType = engineType;
        cachedDualBoostState = dualBoostState;
        cachedInstantBoost = instantBoost;
        cachedIsDrifting = isDrifting;
    }

    /** 엔진의 최대 부스트 카운트와 실제 엔진 종류를 기록. */
    public static void setEngineExtras(int maxBoostCount, int realEngineKind,
                                       boolean forceInstantBoost, float activeInstantBoost) {
        // Public, unlike the other setters, so callers outside this package can report these
        // values.
        cachedMaxBoostCount = maxBoostCount;
        cachedRealEngineKind = realEngineKind;
        cachedForceInstantBoost = forceInstantBoost;
        cachedActiveInstantBoost = activeInstantBoost;
    }

    // ── Gear/ERS, 팀 부스트 ──

    static void setGearText(int gearNumber, int ersValue, boolean ersIsOvt) {
        // The parser passes -1, -1, false to clear these.
        cachedGearNumber = gearNumber;
        cachedErsValue = ersValue;
        cachedErsIsOvt = ersIsOvt;
    }

    static void setTeamBoostCount(int count) {
        cachedTeamBoostCount = count;
    }

    /**
     * 파싱 싸이클 단위 상태만 리셋 (엔진 속성은 유지).
     *
     * <p>호출부: {@link ActionbarHUDParser#resetData()} 등 "파싱 세션" 경계에서 사용.
     */
    static void resetParseData() {
        // Speed, engine data, gauges, slash color and gear text return to their defaults; engine
        // attributes, extras, team boost count and lastUpdateMs keep their values.
        lastSpeed = -1;
        lastSpeedDecimal = -1.0f;
        lastEngineType = null;
        lastBoosterType = "NITRO";
        lastNitroCount = -1;
        lastLeftGauge = null;
        lastRightGauge = null;
        lastSlashColor = 0xFFFFFF;
        cachedGearNumber = -1;
        cachedErsValue = -1;
        cachedErsIsOvt = false;
    }

    // ── Getter ──

    public static int getLastSpeed() { return lastSpeed; }
    public static float getLastSpeedDecimal() { return lastSpeedDecimal; }
    public static String getLastEngineType() { return lastEngineType; }
    public static String getLastBoosterType() { return lastBoosterType; }
    public static int getLastNitroCount() { return lastNitroCount; }
    public static ActionbarHUDParser.GaugeData getLastLeftGauge() { return lastLeftGauge; }
    public static ActionbarHUDParser.GaugeData getLastRightGauge() { return lastRightGauge; }
    public static int getLastSlashColor() { return lastSlashColor; }
    public static long getLastUpdateMs() { return lastUpdateMs; }

    public static int getCachedEngineType() { return cachedEngineType; }
    public static int getCachedDualBoostState() { return cachedDualBoostState; }
    public static int getCachedInstantBoost() { return cachedInstantBoost; }
    public static boolean isCachedDrifting() { return cachedIsDrifting; }
    /**
     * -1 until setEngineExtras supplies a count.
     */
    public static int getMaxBoostCount() { return cachedMaxBoostCount; }
    /** 실제 엔진 종류 값. -1은 미확정. */
    public static int getRealEngineKind() { return cachedRealEngineKind; }
    public static boolean isForceInstantBoost() { return cachedForceInstantBoost; }
    public static float getActiveInstantBoost() { return cachedActiveInstantBoost; }
    public static int getGearNumber() { return cachedGearNumber; }
    public static int getErsValue() { return cachedErsValue; }
    public static boolean isErsOvt() { return cachedErsIsOvt; }
    
    public static int getTeamBoostCount() { return cachedTeamBoostCount; }
}
