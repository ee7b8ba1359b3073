package com.braderia.mcdrifthud.client.tachometer.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ブースターゲージ1本ぶんのデータ（ゲージ値・所持数・最大数・ラベルとその色）。
 */
@Environment(EnvType.CLIENT)
public record BoosterData(float gauge, int count, int maxCount, String label, int labelColor) {
    /**
     * ブースターを所持していない状態の既定値。
     */
    public static final BoosterData EMPTY = new BoosterData(0f, 0, -1, "N2O", 0xFFFFFF);
}
