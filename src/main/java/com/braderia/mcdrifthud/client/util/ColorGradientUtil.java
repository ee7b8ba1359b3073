/*
 * Fills a bar with opaque vertical bands that shade from a darker to a lighter form of one RGB
 * colour, and gives the light end as a colour for text. Both ends come from
 * TeamGaugeAnimState.lerpColor: dark passes black and the colour at 0.7, light passes the colour
 * and white at 0.25.
 */
package com.braderia.mcdrifthud.client.util;

import com.braderia.mcdrifthud.client.tachometer.state.TeamGaugeAnimState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * 단색(0xRRGGBB)에서 만든 가로 그라데이션.
 *
 * 왼쪽은 어둡게(DARK_FACTOR), 오른쪽은 흰색 쪽으로 밝게(LIGHT_MIX) 한 색으로,
 * 그 사이를 BANDS 개의 구간으로 나눠 불투명하게 채운다.
 */
@Environment(EnvType.CLIENT)
public final class ColorGradientUtil {

    private static final float DARK_FACTOR = 0.7f;
    private static final float LIGHT_MIX = 0.25f;
    private static final int BANDS = 8;

    private ColorGradientUtil() {}

    public static void fillGradientBar(class_332 ctx, int x1, int y1, int x2, int y2, int rgb) {
        int width = x2 - x1;
        if (width <= 0 || y2 <= y1) return;
        // The band count is capped at the width so each band is at least one pixel wide; a 5 px
        // bar gets 5 bands.
        int bands = Math.min(BANDS, width);
        for (int i = 0; i < bands; i++) {
            // Edges come from width * i / bands, so the bands meet without gaps; a 20 px bar in 8
            // bands gets edges 0, 2, 5, 7, 10, 12, 15, 17, 20.
            int left = x1 + width * i / bands;
            int right = x1 + width * (i + 1) / bands;
            // t runs from 0 to 1 across the bands; a lone band takes the light end, which also
            // avoids dividing by zero.
            float t = bands == 1 ? 1f : (float) i / (bands - 1);
            ctx.method_25294(left, y1, right, y2, 0xFF000000 | TeamGaugeAnimState.lerpColor(dark(rgb), light(rgb), t));
        }
    }

    /** 그라데이션의 밝은 끝 색 (텍스트용, 불투명). */
    public static int getGaugeGradientColor(int rgb) {
        return 0xFF000000 | light(rgb);
    }

    private static int dark(int rgb) {
        return TeamGaugeAnimState.lerpColor(0, rgb & 0xFFFFFF, DARK_FACTOR);
    }

    private static int light(int rgb) {
        return TeamGaugeAnimState.lerpColor(rgb & 0xFFFFFF, 0xFFFFFF, LIGHT_MIX);
    }
}
