/*
 * Picks the meter colour for the current draft state from the shared client tick counter. colorFor
 * records the tick at which the state last changed and measures elapsed ticks from there, so the
 * blink pattern restarts on every transition into charge or burst. The start ticks are kept per
 * instance, and reset() clears them.
 */
package com.braderia.mcdrifthud.client.tachometer.state;

import com.braderia.mcdrifthud.client.util.ClientTickClock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ドラフト状態に応じたメーター描画色のブリンク計算。
 */
@Environment(EnvType.CLIENT)
public final class DraftBlinkState {

    /**
     * ドラフトチャージ中ブリンクテーブル。{点灯位置tick, 点灯tick数} の配列。
     * 周期の終わりに近づくほど点灯間隔が詰まる。
     */
    private static final int[][] DRAFT_BLINK_TABLE = {
            {53, 4}, {46, 4}, {39, 3}, {33, 3}, {27, 2},
            {22, 2}, {17, 1}, {14, 1}, {12, 1}, {10, 1},
            {8, 1},  {6, 1},  {4, 1},  {2, 1}
    };

    private static final int DRAFT_COLOR_GRAY  = 0x666666;
    private static final int DRAFT_COLOR_GREEN = 0x55FF55;
    private static final int DRAFT_COLOR_AQUA  = 0x55FFFF;

    /**
     * -1 means no start tick is recorded; the matching branch in colorFor then falls back to a
     * steady colour.
     */
    private long draftChargeStartTick = -1;
    private int  draftLastState       = 0;
    private long draftBurstStartTick  = -1;

    /** 状態をリセットする。 */
    public void reset() {
        draftChargeStartTick = -1;
        draftLastState       = 0;
        draftBurstStartTick  = -1;
    }

    /**
     * ドラフト状態に応じたメーター色を取得する。
     *
     * <p>チャージ中 (state=1): 灰色。60tick周期でテーブルに従い緑色に点滅。</p>
     * <p>バースト中 (state=2): 最初の6tickは2tickごとに水色と灰色を交互に、以降は水色。</p>
     */
    public int colorFor(int draftState) {
        long currentTick = ClientTickClock.elapsedTick;

        // ステート変更を検知して開始tickをリセット
        if (draftState != draftLastState) {
            if (draftState == 1) {
                draftChargeStartTick = currentTick;
                draftBurstStartTick  = -1;
            } else if (draftState == 2) {
                draftBurstStartTick  = currentTick;
                draftChargeStartTick = -1;
            } else {
                draftChargeStartTick = -1;
                draftBurstStartTick  = -1;
            }
            draftLastState = draftState;
        }

        if (draftState == 0) return DRAFT_COLOR_GRAY;

        return switch (draftState) {
            // チャージ中: 周期内の残りtickがテーブルの点灯区間に入ると緑
            case 1 -> {
                if (draftChargeStartTick < 0) yield DRAFT_COLOR_GRAY;
                long elapsed      = currentTick - draftChargeStartTick;
                // virtualTicks counts down from 60 to 1 in each 60-tick cycle, and 60 itself
                // matches no entry. Entry {53, 4} lights green for virtualTicks 52..55, which is
                // elapsed 5..8 in the cycle, while {2, 1} lights only virtualTicks 4, which is
                // elapsed 56.
                int  virtualTicks = 60 - (int) (elapsed % 60);
                int  color        = DRAFT_COLOR_GRAY;
                for (int[] entry : DRAFT_BLINK_TABLE) {
                    if (virtualTicks <= entry[0] + 2 && virtualTicks > entry[0] + 2 - entry[1]) {
                        color = DRAFT_COLOR_GREEN;
                        break;
                    }
                }
                yield color;
            }
            // バースト中: 水色と灰色を2tickごとに交互 → 6tick以降は水色
            case 2 -> {
                if (draftBurstStartTick < 0) yield DRAFT_COLOR_AQUA;
                long elapsed = currentTick - draftBurstStartTick;
                // 6tickを過ぎたら水色固定
                if (elapsed >= 6) yield DRAFT_COLOR_AQUA;
                // Elapsed 0-1 gives aqua, 2-3 gray and 4-5 aqua, and the check above holds aqua
                // from 6 on.
                int blinkElapsed = (int) (elapsed / 2);
                yield (blinkElapsed % 2 == 0) ? DRAFT_COLOR_AQUA : DRAFT_COLOR_GRAY;
            }
            default -> DRAFT_COLOR_GRAY;
        };
    }
}
