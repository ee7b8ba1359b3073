/*
 * Turns a stepwise speed into a displayed value that glides toward each new target. When the
 * target changes, retarget starts from the speed now on display and records the wall-clock time.
 * advance then interpolates by the elapsed time over one tick length, so a change that arrives
 * mid-glide continues from the shown value and does not jump.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.util.ClientTickClock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * タコの速度表示用スムーザー。
 * 目標値が変わると、現在の表示値から新しい目標値へ約1tickかけて線形補間する。
 */
@Environment(EnvType.CLIENT)
public final class SpeedSmoother {

    public float displaySpeed = 0f;

    private float prevTarget = 0f;
    private float target = 0f;
    /**
     * These start values make the first call retarget. Float.compare treats NaN as equal only to
     * NaN, so any non-NaN first float triggers a retarget.
     */
    private int lastTarget = Integer.MIN_VALUE;
    private float lastTargetF = Float.NaN;
    private long targetTimeMs = 0L;

    public void reset() {
        displaySpeed = 0f;
        prevTarget = 0f;
        target = 0f;
        lastTarget = Integer.MIN_VALUE;
        lastTargetF = Float.NaN;
        targetTimeMs = 0L;
    }

    /** 整数速度用。スムーズOFF時は目標値へ即座にスナップする。 */
    public float smooth(int rawTarget) {
        if (!HudConfigManager.isSmoothGauge()) {
            lastTarget = rawTarget;
            // Also sets prevTarget and target, so turning smoothing back on starts from this
            // value.
            return snapTo(rawTarget);
        }
        if (rawTarget != lastTarget) {
            lastTarget = rawTarget;
            retarget(rawTarget);
        }
        return advance();
    }

    /**
     * 浮動小数点速度用。引数をそのまま補間目標にする。スムーズOFF時は目標値へ即座にスナップする。
     *
     * @return スムーズ適用後の表示速度
     */
    public float smoothF(float rawTarget) {
        if (!HudConfigManager.isSmoothGauge()) {
            lastTargetF = rawTarget;
            return snapTo(rawTarget);
        }
        if (Float.compare(rawTarget, lastTargetF) != 0) {
            lastTargetF = rawTarget;
            retarget(rawTarget);
        }
        return advance();
    }

    private float snapTo(float v) {
        displaySpeed = v;
        target = v;
        prevTarget = v;
        return v;
    }

    private void retarget(float v) {
        prevTarget = displaySpeed;
        target = v;
        targetTimeMs = System.currentTimeMillis();
    }

    private float advance() {
        // Example: with 50 ms per tick, 25 ms after a retarget from 80 to 100 the tickDelta is 0.5
        // and the shown speed is 90; from 50 ms on it stays at 100. The 1 ms floor keeps the
        // divisor non-zero, and a targetTimeMs of 0 shows the target directly.
        float tickMs = Math.max(1f, ClientTickClock.msPerTick);
        float tickDelta = targetTimeMs == 0L
                ? 1f
                : Math.min(1f, (System.currentTimeMillis() - targetTimeMs) / tickMs);
        displaySpeed = class_3532.method_16439(tickDelta, prevTarget, target);
        return displaySpeed;
    }
}
