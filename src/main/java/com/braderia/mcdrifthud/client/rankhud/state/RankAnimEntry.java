package com.braderia.mcdrifthud.client.rankhud.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Start state of one row's slide. The drawn offset eases from fromOffsetRows down to zero at
 * targetIdx. The fields stay mutable.
 */
@Environment(EnvType.CLIENT)
public final class RankAnimEntry {
    /** System.currentTimeMillis 基準 */
    public long startTime;
    /**
     * 開始時点の相対移動量（行単位）。
     * 符号規約: (oldIdx - newIdx) と一致させる → 順位が上がった場合は正、下がった場合は負。
     */
    public float fromOffsetRows;
    /** アニメ確定後（終点=0オフセット）の行インデックス */
    public int targetIdx;

    /**
     * アニメーション進行中の開始状態を 1 行で組み立てるヘルパ。
     *
     * @param startTime      開始時刻 (System.currentTimeMillis)
     * @param fromOffsetRows 開始時点の相対移動量（行）: 上昇時は正、下降時は負
     * @param targetIdx      終着の行インデックス
     */
    public RankAnimEntry(long startTime, float fromOffsetRows, int targetIdx) {
        this.startTime = startTime;
        this.fromOffsetRows = fromOffsetRows;
        this.targetIdx = targetIdx;
    }
}
