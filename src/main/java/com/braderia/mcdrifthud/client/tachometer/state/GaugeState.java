/*
 * Keeps the shared gauge fill between the once-per-tick update and the per-frame draw. tick()
 * turns the filled and empty bar counts into a target, can add a predicted drift increment, and
 * saves the previous target. smoothedRatio() then interpolates between the two targets and divides
 * by the total bar count. All state is static, so every caller sees the same gauge, and reset()
 * zeroes it.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import com.braderia.mcdrifthud.client.config.EngineKind;
import com.braderia.mcdrifthud.client.telemetry.ActionbarState;
import com.braderia.mcdrifthud.client.telemetry.KartAttributeScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * スピードメーターのゲージ共有状態管理（純粋 static）。
 */
@Environment(EnvType.CLIENT)
public final class GaugeState {
    private GaugeState() {}

    /** ActionBarデータの最大有効期限(ms)。 */
    private static final long DATA_TTL_MS = 2000L;

    /**
     * 予測増分をバー数へ換算する除数。
     */
    private static final float CONVERT_54_TO_2000 = 37.037f;

    /** ゲージ目標値: 左+右ゲージ連結値(0〜totalBars) */
    private static float gaugeTarget = 0f;
    private static float previousGaugeTarget = 0f;
    private static int totalBars = 0;

    /**
     * 毎ティック呼び出す: ゲージバー目標値を更新する。
     *
     * @param leftFilled    左ゲージ充填本数
     * @param rightFilled   右ゲージ充填本数
     * @param leftEmpty     左ゲージ空本数
     * @param rightEmpty    右ゲージ空本数
     * @param speed         現在速度
     * @param smootherMode  Smooth Gauge モード (0=OFF, 2=ドリフト中は予測増分を加算)
     * @param isDrifting    ドリフト中か
     * @param justExitedDrift ドリフト終了直後か
     */
    public static void tick(int leftFilled, int rightFilled, int leftEmpty, int rightEmpty,
                            int speed, int smootherMode, boolean isDrifting, boolean justExitedDrift) {
        // エンジン種別による速度補正
        float multiplier = EngineKind.fromRealValue(
                ActionbarState.getRealEngineKind()).getSpeedMultiplier();
        // A multiplier of exactly 1 leaves the speed untouched; otherwise the product is truncated
        // back to an int.
        if (multiplier != 1.0f) {
            speed = (int) (speed * multiplier);
        }

        int newTarget = leftFilled + rightFilled;
        totalBars = leftEmpty + rightEmpty + newTarget;

        // 予測増分: (speed × 139/360 を整数切り捨て + gaugeChargeSpec) / CONVERT_54_TO_2000
        int gaugeChargeSpec = KartAttributeScanner.getGaugeChargeSpec();
        // The integer division runs before the float divide. Speed 100 gives 13900 / 360 = 38, and
        // with a charge spec of 0 that is 38 / 37.037, about 1.03 bars.
        float nextTickBars = (speed * 139 / 360 + gaugeChargeSpec) / CONVERT_54_TO_2000;

        // Saved before gaugeTarget changes, so the per-frame interpolation runs from last tick's
        // value to this one.
        previousGaugeTarget = gaugeTarget;
        if (smootherMode == 2 && isDrifting) {
            gaugeTarget = newTarget + nextTickBars;
        } else {
            gaugeTarget = newTarget;
        }
        // ドリフト終了直後: 補正値を即座に除去して正確なゲージ値にスナップ
        if (justExitedDrift) {
            gaugeTarget = newTarget;
            previousGaugeTarget = newTarget;
        }
    }

    /**
     * 毎フレーム呼び出す: 補間済みのゲージ充填率を返す。
     * Smooth Gauge ON 時は tickDelta で前tick→現tickを線形補間する。
     */
    public static float smoothedRatio(class_310 client, int smootherMode) {
        // Guards the division below: with no bars known the ratio is 0.
        if (totalBars <= 0) return 0f;
        float tickDelta = (smootherMode != 0 && client != null)
                ? client.method_61966().method_60637(false)
                : 1.0f;
        // Example: with 10 total bars, a previous target of 5, a target of 6 and tickDelta 0.5,
        // the result is 5.5 and the ratio is 0.55, clamped to 0..1.
        float smoothed = class_3532.method_16439(tickDelta, previousGaugeTarget, gaugeTarget);
        return Math.max(0f, Math.min(1f, smoothed / totalBars));
    }

    /** ゲージ総バー数。 */
    public static int totalBars() { return totalBars; }

    /**
     * ゲージ関連ステートをリセットする。
     */
    public static void reset() {
        gaugeTarget = 0f;
        previousGaugeTarget = 0f;
        totalBars = 0;
    }

    /** 有効期限内のゲージデータがあれば true。 */
    public static boolean hasFreshData() {
        // Example: data updated 1500 ms ago counts as fresh and data from 2500 ms ago does not; a
        // bar total of zero is never fresh.
        return totalBars > 0
                && ActionbarState.getLastLeftGauge() != null
                && ActionbarState.getLastRightGauge() != null
                && (System.currentTimeMillis() - ActionbarState.getLastUpdateMs()) <= DATA_TTL_MS;
    }
}
