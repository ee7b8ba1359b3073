/*
 * Shared drawing helpers for the tachometer HUD. They compute an XP-based progress value, draw a
 * one-pixel square border and a booster icon faded by alpha, and draw a cooldown icon. The
 * cooldown icon reveals part of an active texture through the clockwise clip built on RadialGauge.
 */
package com.braderia.mcdrifthud.client.tachometer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class RendererUtils {
    public static final int TEAM_OVERFLOW_COLOR = 0xFF3399FF;
    public static final float XP_GAUGE_NORMALIZER = 0.9851485f;

    private RendererUtils() {}

    public static float xpGaugeProgress(class_1657 player) {
        // Capped at 1. Example: 0.5 / 0.9851485 ≈ 0.5075, and any field value at or above the
        // normalizer gives 1.
        return Math.min(1f, player.field_7510 / XP_GAUGE_NORMALIZER);
    }

    /**
     * Draws four one-pixel fills just outside the size×size square. The top and bottom rows span
     * from x-1 to x+size+1, so the corners are covered.
     */
    public static void drawRingBorder(class_332 ctx, int x, int y, int size, int color) {
        ctx.method_25294(x - 1, y - 1, x + size + 1, y, color);
        ctx.method_25294(x - 1, y + size, x + size + 1, y + size + 1, color);
        ctx.method_25294(x - 1, y, x, y + size, color);
        ctx.method_25294(x + size, y, x + size + 1, y + size, color);
    }

    public static void drawBoosterIcon(class_332 ctx,
                                       java.util.function.Function<class_2960, class_1921> layerFunc,
                                       int x, int y, int outerSize,
                                       String boosterType, float alpha,
                                       class_2960 texBoost, class_2960 texFusion, class_2960 texTeam) {
        // Background alpha is 128 at alpha 1, giving 0x80404040, and scales down linearly.
        int bgAlpha = (int) (128f * alpha);
        ctx.method_25294(x, y, x + outerSize, y + outerSize, (bgAlpha << 24) | 0x404040);
        // TEAM and FUSION pick their textures; any other value, including null, uses the boost
        // texture.
        class_2960 iconTex = "TEAM".equals(boosterType) ? texTeam
                : ("FUSION".equals(boosterType) ? texFusion : texBoost);
        final int imagePadding = 3;
        int imageSize = outerSize - imagePadding * 2;
        ctx.method_51452();
        // Shader color is reset to opaque white afterwards, so later draws are not faded by this
        // alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_25290(layerFunc, iconTex, x + imagePadding, y + imagePadding, 0f, 0f, imageSize, imageSize, imageSize, imageSize);
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    public static void renderClockwiseClip(class_332 ctx, class_2960 texture,
                                           int x, int y, int width, int height, float progress) {
        // Draws from progress×360° around to 360°. Example: 0.25 covers 90° clockwise back to the
        // top, and 1 gives a zero sweep that draws nothing. Outer radius MAX_VALUE lets the
        // rectangle clip alone bound the shape.
        progress = Math.max(0f, Math.min(1f, progress));
        // The translation makes RadialGauge work in local coordinates, and the popPose after it
        // restores the caller's matrix.
        ctx.method_51448().method_22903();                  // pushPose
        ctx.method_51448().method_46416(x, y, 0f);
        RadialGauge.fill(ctx, texture,
                width / 2f, height / 2f,
                0f, Float.MAX_VALUE,
                progress * 360f,
                360f - progress * 360f,
                width, height,
                0xFFFFFFFF);
        ctx.method_51448().method_22909();  // popPose
    }

    public static void renderInstantBoostIcon(class_332 ctx,
                                              java.util.function.Function<class_2960, class_1921> layerFunc,
                                              int iconX, int iconY, int size, long cooldownMs,
                                              class_2960 texDeactive, class_2960 texActive, long activateTime) {
        long now = System.currentTimeMillis();
        // The inactive texture is drawn in full first.
        ctx.method_25290(layerFunc, texDeactive, iconX, iconY, 0f, 0f, size, size, size, size);
        // An activateTime of 0 or less means no cooldown is running. Example: cooldown 4000 ms and
        // 1000 ms elapsed gives progress 0.25, so the active texture shows from 90° clockwise to
        // the top. Once the cooldown passes, only the inactive texture remains.
        if (activateTime > 0) {
            long elapsed = now - activateTime;
            if (elapsed < cooldownMs) {
                float progress = (float) elapsed / cooldownMs;
                renderClockwiseClip(ctx, texActive, iconX, iconY, size, size, progress);
            }
        }
    }
}
