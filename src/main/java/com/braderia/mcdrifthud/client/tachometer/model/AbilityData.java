package com.braderia.mcdrifthud.client.tachometer.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 1枠ぶんの能力ゲージデータ。小枠0〜4の5枠ぶんの状態値とゲージ値を持つ。
 *
 * <p>各インデックスの意味は生成メソッドごとに異なる。</p>
 */
@Environment(EnvType.CLIENT)
public final class AbilityData {
    /** 小枠数（0〜4の5枠）。 */
    private static final int SLOTS = 5;

    /** 何も所持していない本枠。{@code owned == false}。 */
    public static final AbilityData NONE = new AbilityData(
            false, new int[SLOTS], new float[SLOTS]);

    /** この能力を所持しているか。 */
    public final boolean owned;

    /** 各スロットの整数状態。 */
    public final int[] state;
    /** 各スロットのゲージ値。 */
    public final float[] gauge;

    /**
     * The arrays are kept as passed, not copied. Every factory passes fresh arrays of length
     * SLOTS, so indexes 0 to 4 are valid on any instance. NONE's arrays are shared by every unset
     * slot, so nothing may write into them.
     */
    private AbilityData(boolean owned, int[] state, float[] gauge) {
        this.owned = owned;
        this.state = state;
        this.gauge = gauge;
    }

    /** 何も所持していない本枠を返す。 */
    public static AbilityData none() { return NONE; }

    /**
     * 状態値のみを持つ単純な能力枠を生成する。
     *
     * @param stateValue 小枠0に渡す状態値
     * @return 小枠0だけが意味を持つ {@code AbilityData}
     */
    public static AbilityData ofState(int stateValue) {
        // Slots 1 to 4 keep 0 and every gauge stays 0f, because new arrays start zero-filled.
        int[] state = new int[SLOTS];
        state[0] = stateValue;
        return new AbilityData(true, state, new float[SLOTS]);
    }

    /**
     * 状態とゲージの両方を持つ単純な能力枠を生成する。
     *
     * @param stateValue 小枠0の状態値
     * @param gaugeValue 小枠0のゲージ値
     * @return 小枠0だけが意味を持つ {@code AbilityData}
     */
    public static AbilityData ofStateAndGauge(int stateValue, float gaugeValue) {
        int[] state = new int[SLOTS];
        state[0] = stateValue;
        float[] gauge = new float[SLOTS];
        gauge[0] = gaugeValue;
        return new AbilityData(true, state, gauge);
    }

    /**
     * チームブースター枠を生成する。
     *
     * @param count    所持しているチームブースター数（小枠0の状態値）
     * @param holding  チームブースターを保持中なら true（小枠1の状態値）
     * @param progress 進捗（小枠0のゲージ値）
     */
    public static AbilityData ofTeamBoost(int count, boolean holding, float progress) {
        int[] state = new int[SLOTS];
        state[0] = count;
        // The boolean is stored as 1 or 0 so it fits the int state array.
        state[1] = holding ? 1 : 0;
        float[] gauge = new float[SLOTS];
        gauge[0] = progress;
        return new AbilityData(true, state, gauge);
    }

    /**
     * ギアクラスター枠を生成する。状態値の小枠0〜4にギア・最大ギア・F1フラグ・ERS値・ERSオーバーテイクフラグを入れる。
     *
     * @param gear     現在ギア
     * @param maxGear  最大ギア
     * @param f1       F1なら true
     * @param ers      ERS値
     * @param ersIsOvt ERSがオーバーテイク状態なら true
     * @return 状態値のみが意味を持つ {@code AbilityData}
     */
    public static AbilityData ofGearCluster(int gear, int maxGear, boolean f1, int ers,
            boolean ersIsOvt) {
        // For example, gear 3 of 6 on F1 with ERS 40 and no overtake gives state {3, 6, 1, 40, 0}.
        int[] state = new int[SLOTS];
        state[0] = gear;
        state[1] = maxGear;
        state[2] = f1 ? 1 : 0;
        state[3] = ers;
        state[4] = ersIsOvt ? 1 : 0;
        return new AbilityData(true, state, new float[SLOTS]);
    }
}
