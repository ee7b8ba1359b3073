/*
 * Holds one tachometer's shake offsets, last shake time and gauge alpha as public fields; reset()
 * restores each of them to its initial value.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * タコメーター振動アニメ状態。
 */
@Environment(EnvType.CLIENT)
public final class TachoShakeState {

    /** 振動アニメの最終発火時刻 (ms)。 */
    public long lastShakeMs = 0L;
    /** 振動アニメの現在X変位(px)。 */
    public float shakeX = 0f;
    /** 振動アニメの現在Y変位(px)。 */
    public float shakeY = 0f;
    /** タコのゲージ透明度。 */
    public float gaugeAlpha = TACHO_GAUGE_ALPHA_HIGH;

    /** ゲージ透明度の低い側の値 (0.0=透明, 1.0=不透明) */
    public static final float TACHO_GAUGE_ALPHA_LOW  = 0.6f;
    /** ゲージ透明度の高い側の値。 */
    public static final float TACHO_GAUGE_ALPHA_HIGH = 1.0f;

    /** アニメーション状態をリセットする。 */
    public void reset() {
        lastShakeMs      = 0L;
        shakeX           = 0f;
        shakeY           = 0f;
        gaugeAlpha       = TACHO_GAUGE_ALPHA_HIGH;
    }
}
