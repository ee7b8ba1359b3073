package com.braderia.mcdrifthud.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum OriginalRendererEngine {

    /**
     * Each entry gives the default X and Y offsets used by OriginalConfig, then previewMarginX and
     * previewMarginY. The combined offsets are clamped to 0..1 anyway.
     */
    X       (0.5, 0.0, 0, 0),
    EX      (0.5, 0.0, 0, 0),
    Z7      (0.0, 0.0, 5, 5),
    HT      (0.0, 0.0, 0, 0),
    A2      (0.0, 0.0, 10, 25),
    RUSH_PLUS(0.5, 0.0, 0, 29),
    V1      (0.5, 0.0, 0, 5),
    CHARGE  (0.5, 0.0, 0, 0),
    JIU     (0.5, 0.0, 0, 0),
    N1      (0.0, 0.0, 10, 25);

    public final double defaultOffsetX;
    public final double defaultOffsetY;
    public final int previewMarginX;
    public final int previewMarginY;

    OriginalRendererEngine(double defaultOffsetX, double defaultOffsetY, int previewMarginX, int previewMarginY) {
        this.defaultOffsetX = defaultOffsetX;
        this.defaultOffsetY = defaultOffsetY;
        this.previewMarginX = previewMarginX;
        this.previewMarginY = previewMarginY;
    }
}
