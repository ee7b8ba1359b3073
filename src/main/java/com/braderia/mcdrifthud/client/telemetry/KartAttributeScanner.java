/*
 * Reads the attribute modifiers of the kart the targeted player rides and folds each modifier
 * whose id path matches a known key into one integer field of a KartAttributes snapshot. Every
 * exit path, including the no-target and exception fallbacks to NONE, goes through publish.
 * publish pushes the snapshot into ActionbarState and caches the gauge charge that
 * getGaugeChargeSpec returns. So each call overwrites the HUD state, even when nothing could be
 * read.
 */
package com.braderia.mcdrifthud.client.telemetry;

import com.braderia.mcdrifthud.client.entity.DriftDetector;
import com.braderia.mcdrifthud.client.entity.PlayerTargeting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5134;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 카트 엔티티의 Attribute Modifier를 스캔해 KartAttributes로 묶는다.
 *
 * - 스캔 실패 시 에러 로그를 남기고(10초 간격으로 제한) KartAttributes.NONE 반환
 * - 드리프트 판정: DriftDetector 결과 또는 "state-drift" Modifier 값 != 0 중 하나라도 true면 드리프트
 * - 결과는 매번 ActionbarState에 반영된다.
 */
@Environment(EnvType.CLIENT)
public final class KartAttributeScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCRiderHUD/AttrScanner");

    /**
     * Starts at 0, so the first failure is always logged. After that it holds the time of the last
     * failure that was actually logged.
     */
    private static long lastAttributeErrorLogMs = 0;
    private static final long ERROR_LOG_INTERVAL_MS = 10_000;

    /**
     * Last published gauge charge. It is 0 before the first scan and after any NONE result.
     */
    private static int gaugeChargeSpec = 0;

    private KartAttributeScanner() {}

    public static int getGaugeChargeSpec() {
        return gaugeChargeSpec;
    }

    public static KartAttributes getKartAttributes() {
        class_1657 target = PlayerTargeting.getTargetPlayer(class_310.method_1551());
        // NONE is still published here, so stale values from an earlier ride are cleared from
        // ActionbarState.
        if (target == null) return publish(KartAttributes.NONE);
        try {
            class_1297 kart = target.method_5854();
            class_1324 inst = null;
            // inst stays null unless both checks pass. In that case every field below keeps its
            // default, but drift detection and the riding flag are still evaluated.
            if (PlayerTargeting.isKartSaddleEntity(kart) && kart instanceof class_1309 saddle) {
                inst = saddle.method_5996(class_5134.field_23724);
            }

            boolean isDriftingAttr = false;
            // A default of -1 separates "not reported" from a reported 0 for the engine, max boost
            // and max lap values.
            int engineReal = -1, boostState = 0, activeInstant = 0, maxBoost = -1, forceInstant = 0;
            int draftState = 0, boostGaugeCharge = 0, maxLap = -1, currentLap = 0, teamBoostCount = 0;

            if (inst != null) {
                for (class_1322 mod : inst.method_6195()) {
                    String id = mod.comp_2447().toString();
                    // Only the part after the first colon is matched: an id "ns:state-drift"
                    // yields "state-drift", and an id with no colon is matched whole.
                    String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
                    // The cast truncates toward zero (1.9 becomes 1, -0.5 becomes 0). If two
                    // modifiers share a path, the later one in iteration order wins.
                    int v = (int) mod.comp_2449();
                    switch (path) {
                        case "state-drift" -> isDriftingAttr = v != 0;
                        case "data-engine-real" -> engineReal = v;
                        case "data-max-boost-count" -> maxBoost = v;
                        case "state-boost" -> boostState = v;
                        case "state-instant-boost" -> activeInstant = v;
                        case "skill-instant-boost" -> forceInstant = v;
                        case "state-draft" -> draftState = v;
                        case "data-boost-gauge-charge" -> boostGaugeCharge = v;
                        case "data-max-lap" -> maxLap = v;
                        case "data-current-lap" -> currentLap = v;
                        case "data-teamboost-count" -> teamBoostCount = v;
                        default -> {}
                    }
                }
            }

            // DriftDetector is consulted even when no modifiers were read, so drifting can be true
            // without the saddle attribute.
            boolean isDrifting = DriftDetector.detectDrift(kart) || isDriftingAttr;
            boolean isRidingKart = PlayerTargeting.isKartSaddleEntity(kart);

            // Only a value of exactly 1 sets forceInstant (2 gives false). boostGaugeCharge fills
            // the gaugeChargeSpec slot.
            return publish(new KartAttributes(isRidingKart, engineReal, boostState, activeInstant,
                    isDrifting, maxBoost, forceInstant==1, draftState, boostGaugeCharge,
                    teamBoostCount, currentLap, maxLap));
        } catch (Exception e) {
            logAttributeFailure(e);
            return publish(KartAttributes.NONE);
        }
    }

    private static void logAttributeFailure(Exception e) {
        long now = System.currentTimeMillis();
        // Example: a failure logged at 100000 ms suppresses one at 105000 ms (gap 5000 < 10000).
        // The next one at 110000 ms is logged.
        if (now - lastAttributeErrorLogMs < ERROR_LOG_INTERVAL_MS) return;
        lastAttributeErrorLogMs = now;
        // The trailing exception is not consumed by the single placeholder, so SLF4J logs it with
        // its stack trace.
        LOGGER.error("카트 attribute 스캔 실패 - HUD 데이터가 리셋됩니다 (이후 {}초간 동일 로그 생략)",
                ERROR_LOG_INTERVAL_MS / 1000, e);
    }

    private static KartAttributes publish(KartAttributes a) {
        gaugeChargeSpec = a.gaugeChargeSpec();

        // engineReal and activeInstant are passed to both setters.
        ActionbarState.setAttributes(a.engineReal(), a.boostState(), a.activeInstant(), a.drifting());
        ActionbarState.setEngineExtras(a.maxBoost(), a.engineReal(), a.forceInstant(), a.activeInstant());
        ActionbarState.setTeamBoostCount(a.teamBoostCount());

        return a;
    }

}
