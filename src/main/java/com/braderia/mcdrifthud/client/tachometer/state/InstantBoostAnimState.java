package com.braderia.mcdrifthud.client.tachometer.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 瞬間ブースト発動アニメーション状態。
 *
 * <p>発動時刻と前フレーム状態を保持する。発動判定は {@link #computeActivateTime} が行う。</p>
 */
@Environment(EnvType.CLIENT)
public final class InstantBoostAnimState {

    /** 発動時刻 (ms)。0=未発動/期限切れ。 */
    public long activateTime = 0L;

    /** 前フレームの瞬間ブースト状態。 */
    public int lastState = 0;

    /** アニメーション状態をリセットする。 */
    public void reset() {
        activateTime = 0L;
        lastState = 0;
    }

    /**
     * 持続時間・発動検知を含む純粋判定。状態を直接操作しない。
     *
     * @param currentActivate 現在の activateTime
     * @param lastState 前フレームの state
     * @param currentState 現フレームの state
     * @param now 現在時刻 (ms)
     * @param durationMs 最大表示時間 (ms)
     * @return 新しい activateTime。持続時間外なら 0
     */
    public static long computeActivateTime(long currentActivate, int lastState,
                                           int currentState, long now, long durationMs) {
        long t = currentActivate;
        // 期限切れ
        if (t > 0 && now - t >= durationMs) t = 0L;
        // A change 1→2 restarts the time; 2→1 does not and keeps the old time. Any change from 0
        // or below to 1 or more restarts it.
        boolean triggered = (currentState == 2 && lastState != 2) // 使用中へ遷移
                            || (currentState >= 1 && lastState <= 0); // なし→ありへ遷移
        if (triggered) {
            t = now;
        } else if (currentState == 0 && t > 0) {
            // Returning to state 0 clears the time at once instead of waiting for expiry.
            t = 0L; // 空になったらすぐ消す
        }
        return t;
    }
}
