/*
 * Holds the per-HUD animation bookkeeping for the booster slots: previous-frame counts, team flags
 * and skin types used to detect changes, plus start times and progress values for the gain, use,
 * pulse and instant-boost animations. The fields are public and mutable, a start time of 0 marks
 * an animation that has not fired, and progress 1.0 marks one that is finished. reset() returns
 * every field to its initial value. updateInstantBoost keeps the instant-boost time and last state
 * in step by passing them to InstantBoostAnimState.computeActivateTime.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ブースタースロット（本枠と各スロットのアニメ・チームブースター数等）の状態。
 */
@Environment(EnvType.CLIENT)
public final class BoosterSlotState {

    /** 前回フレームのブースター所持本数（取得アニメ判定用）。 */
    public int previousBoosterCount = 0;

    /** ブースター取得アニメの進捗 0.0〜1.0。本枠用。 */
    public float iconAnimProgress = 1.0f;
    /** ブースター取得アニメの開始時刻 (ms)。0 = 未発火。 */
    public long iconAnimStartTime = 0;

    /** ブースター取得アニメの進捗 0.0〜1.0。右スロット用。 */
    public float rightIconAnimProgress = 1.0f;
    /** ブースター取得アニメの開始時刻 (ms)。0 = 未発火。 */
    public long rightIconAnimStartTime = 0;

    /**
     * スロットごとの取得アニメの進捗と開始時刻（3スロット分）。
     */
    public final float[] slotGainProgress = {1.0f, 1.0f, 1.0f};
    /**
     * Both arrays have exactly three entries, matching the slot numbers 0..2 that the per-slot
     * accessors below accept.
     */
    public final long[]  slotGainStartTime = {0L, 0L, 0L};

    /** スロット使用アニメの進捗 0.0〜1.0。 */
    public float slotUseProgress = 1.0f;
    /** スロット使用アニメの開始時刻 (ms)。0 = 未発火。 */
    public long slotUseStartTime = 0;
    /** スロット使用アニメ開始時点のスキンキー（"NORMAL" 等）。 */
    public String useAnimIconType = "NORMAL";

    /** 前回のチームブースター所持数（減少検知用）。 */
    public int previousTeamBoosterCount = 0;
    /** チームブースターの減少を検知した時刻 (ms)。 */
    public long teamBoosterDecreaseTime = 0L;
    /** 遅延して反映するチームブースター数。 */
    public int delayedTeamBoosters = 0;

    /** 前フレームのスロット0がチームブースターだったか。 */
    public boolean prevSlot0IsTeam = false;
    /** 前フレームのスロット1がチームブースターだったか。 */
    public boolean prevSlot1IsTeam = false;
    /** 前フレームのスロット2がチームブースターだったか。 */
    public boolean prevSlot2IsTeam = false;

    /** 前フレームのスロット0スキンタイプ。 */
    public String prevSlot0Type = "NORMAL";
    /** 前フレームのスロット1スキンタイプ。 */
    public String prevSlot1Type = "NORMAL";
    /** 前フレームのスロット2スキンタイプ。 */
    public String prevSlot2Type = "NORMAL";

    /** 本枠パルスアニメの進捗 0.0〜1.0。 */
    public float borderPulseProgress = 1.0f;
    /** 本枠パルスアニメの開始時刻 (ms)。 */
    public long borderPulseStartTime = 0L;

    /** スムーズ補間済みのゲージ比率 0.0〜1.0。 */
    public float smoothedGaugeRatio = 0.0f;

    /** 瞬間ブーストの発動時刻 (ms)。0=未発動。 */
    public long instantBoostActivateTime = 0L;
    /** 瞬間ブーストの前フレーム状態。発動検知用。-1=未設定。 */
    public int lastInstantBoostState = -1;

    /** アニメーション状態をすべてリセットする。 */
    public void reset() {
        // Each assignment mirrors its field initializer, so a reset object behaves like a new one;
        // the two final arrays are refilled in place rather than replaced.
        previousBoosterCount = 0;
        iconAnimProgress = 1.0f;
        iconAnimStartTime = 0;
        rightIconAnimProgress = 1.0f;
        rightIconAnimStartTime = 0;
        Arrays.fill(slotGainProgress, 1.0f);
        Arrays.fill(slotGainStartTime, 0L);
        slotUseProgress = 1.0f;
        slotUseStartTime = 0;
        useAnimIconType = "NORMAL";
        previousTeamBoosterCount = 0;
        teamBoosterDecreaseTime = 0L;
        delayedTeamBoosters = 0;
        prevSlot0IsTeam = false;
        prevSlot1IsTeam = false;
        prevSlot2IsTeam = false;
        prevSlot0Type = "NORMAL";
        prevSlot1Type = "NORMAL";
        prevSlot2Type = "NORMAL";
        borderPulseProgress = 1.0f;
        borderPulseStartTime = 0L;
        smoothedGaugeRatio = 0.0f;
        instantBoostActivateTime = 0L;
        // Goes back to -1, as in the initializer. computeActivateTime treats this the same as 0,
        // because it only checks lastState <= 0 and lastState != 2.
        lastInstantBoostState = -1;
    }

    /**
     * 指定スロットの前フレームでのチームブースター判定を取得する。
     * @param slot スロット番号 (0, 1, 2)
     */
    public boolean getPrevSlotIsTeam(int slot) {
        // A slot outside 0..2 reads as not a team booster.
        return switch (slot) {
            case 0 -> prevSlot0IsTeam;
            case 1 -> prevSlot1IsTeam;
            case 2 -> prevSlot2IsTeam;
            default -> false;
        };
    }

    /**
     * 指定スロットの前フレームでのチームブースター判定を保存する。
     * @param slot スロット番号 (0, 1, 2)
     */
    public void setPrevSlotIsTeam(int slot, boolean value) {
        // A write to a slot outside 0..2 has no effect, because the switch has no default branch.
        switch (slot) {
            case 0 -> prevSlot0IsTeam = value;
            case 1 -> prevSlot1IsTeam = value;
            case 2 -> prevSlot2IsTeam = value;
        }
    }

    /**
     * 指定スロットの前フレームスキンタイプを取得する。
     * @param slot スロット番号 (0, 1, 2)
     */
    public String getPrevSlotType(int slot) {
        // A slot outside 0..2 reads as "NORMAL", the same value an untouched slot holds.
        return switch (slot) {
            case 0 -> prevSlot0Type;
            case 1 -> prevSlot1Type;
            case 2 -> prevSlot2Type;
            default -> "NORMAL";
        };
    }

    /**
     * 指定スロットのスキンタイプを保存する。
     * @param slot スロット番号 (0, 1, 2)
     */
    public void setPrevSlotType(int slot, String type) {
        switch (slot) {
            case 0 -> prevSlot0Type = type;
            case 1 -> prevSlot1Type = type;
            case 2 -> prevSlot2Type = type;
        }
    }

    /**
     * 瞬間ブーストのアニメーション状態を更新し、発動から 1000ms 以内なら発動時刻を返す。
     *
     * @param currentState 現在の瞬間ブースト状態
     * @return 発動時刻。期限切れ・未発動なら 0
     */
    public long updateInstantBoost(int currentState) {
        // Example with the 1000 ms window: the state goes from 0 to 1 at 5000 ms, so 5000 is
        // stored and returned. At 6000 ms with the state still 1, the window has elapsed and there
        // is no new transition, so 0 is returned. A later change to 2 fires again, and state 0
        // clears the time at once.
        long now = System.currentTimeMillis();
        instantBoostActivateTime = InstantBoostAnimState.computeActivateTime(
                instantBoostActivateTime, lastInstantBoostState, currentState, now,
                1000L);
        // Stored only after computing, because the next call compares its state against this one
        // to detect transitions.
        lastInstantBoostState = currentState;
        return instantBoostActivateTime;
    }
}
