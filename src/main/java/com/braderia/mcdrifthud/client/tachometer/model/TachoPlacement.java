package com.braderia.mcdrifthud.client.tachometer.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * タコ要素の配置データ（座標と倍率）。
 */
@Environment(EnvType.CLIENT)
public record TachoPlacement(float x, float y, float scale) {}
