/*
 * Draws a ring sector of a texture, clipped to the texture's own rectangle. Angles are in degrees
 * with 0 pointing up and increasing clockwise on screen (dx = sin, dy = -cos with y downward). The
 * sweep is sampled in steps of at most 2°, plus every angle that points at a rectangle corner.
 * Each sample ray is clipped against [0,texW]×[0,texH] and [innerR,outerR]. A textured quad joins
 * each pair of neighbouring rays that both hit, and UVs are the position divided by texture size.
 */
package com.braderia.mcdrifthud.client.tachometer;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class RadialGauge {
    /**
     * Largest angle between samples. For example, a full 360° sweep uses 180 segments.
     */
    private static final float DEG_PER_SEGMENT = 2f;

    private RadialGauge() {}

    public static void fill(class_332 ctx, class_2960 texture,
                            float cx, float cy, float innerR, float outerR,
                            float startDeg, float sweepDeg, int texW, int texH, int argb) {
        // Nothing is drawn for an empty or negative sweep, or for a non-positive outer radius.
        if (sweepDeg <= 0f || outerR <= 0f) {
            return;
        }
        float[] degs = buildSampleAngles(cx, cy, texW, texH, startDeg, sweepDeg);
        // A copy of the current pose matrix is taken before the draw callback runs.
        Matrix4f mat = new Matrix4f(ctx.method_51448().method_23760().method_23761());
        ctx.method_64039(vcp -> {
            class_4588 vc = vcp.getBuffer(class_1921.method_62277(texture));
            float pInX = 0f, pInY = 0f, pOutX = 0f, pOutY = 0f;
            boolean pOk = false;
            for (int i = 0; i < degs.length; i++) {
                float deg = degs[i];
                double rad = Math.toRadians(deg);
                float dx = (float) Math.sin(rad);
                float dy = -(float) Math.cos(rad);

                float near = Float.NEGATIVE_INFINITY;
                float far = Float.POSITIVE_INFINITY;
                boolean miss = false;
                // A ray parallel to the vertical edges can only hit if the center lies within the
                // texture's width.
                if (Math.abs(dx) < 1.0e-6f) {
                    if (cx < 0 || cx > texW) {
                        miss = true;
                    }
                } else {
                    // Slab clipping: near is the largest entry distance and far the smallest exit
                    // distance along the ray.
                    float t1 = (0f - cx) / dx;
                    float t2 = (texW - cx) / dx;
                    near = Math.max(near, Math.min(t1, t2));
                    far = Math.min(far, Math.max(t1, t2));
                }
                if (Math.abs(dy) < 1.0e-6f) {
                    if (cy < 0 || cy > texH) {
                        miss = true;
                    }
                } else {
                    float t1 = (0f - cy) / dy;
                    float t2 = (texH - cy) / dy;
                    near = Math.max(near, Math.min(t1, t2));
                    far = Math.min(far, Math.max(t1, t2));
                }

                boolean ok = false;
                float inX = 0f, inY = 0f, outX = 0f, outY = 0f;
                if (!miss) {
                    // The start is kept at or beyond the center. Example: center (16,16) on a
                    // 32×32 texture, ray at 0° gives near -16 and far 16, so inner 0 and outer 16,
                    // reaching the top edge at (16,0).
                    float inner = Math.max(innerR, Math.max(near, 0f));
                    float outer = Math.min(outerR, far);
                    if (outer > inner) {
                        inX = cx + dx * inner;
                        inY = cy + dy * inner;
                        outX = cx + dx * outer;
                        outY = cy + dy * outer;
                        ok = true;
                    }
                }

                // A quad is drawn only when this ray and the previous one both hit; otherwise the
                // strip breaks into a gap.
                if (i > 0 && pOk && ok) {
                    vert(vc, mat, texW, texH, argb, inX, inY);
                    vert(vc, mat, texW, texH, argb, outX, outY);
                    vert(vc, mat, texW, texH, argb, pOutX, pOutY);
                    vert(vc, mat, texW, texH, argb, pInX, pInY);
                }
                pInX = inX;
                pInY = inY;
                pOutX = outX;
                pOutY = outY;
                pOk = ok;
            }
        });
    }

    private static float[] buildSampleAngles(float cx, float cy, int texW, int texH,
                                             float startDeg, float sweepDeg) {
        // ceil(sweep/2), at least 1. For example, 90° gives 45 segments and 46 angles.
        int uniformCount = Math.max(1, (int) Math.ceil(sweepDeg / DEG_PER_SEGMENT));
        float endDeg = startDeg + sweepDeg;
        // The 20 extra slots cover 4 corners times 5 turn offsets.
        float[] result = new float[uniformCount + 1 + 20];

        int index = 0;
        for (int i = 0; i <= uniformCount; i++) {
            result[index++] = startDeg + sweepDeg * i / uniformCount;
        }

        float[][] corners = {{0f, 0f}, {texW, 0f}, {texW, texH}, {0f, texH}};
        for (float[] corner : corners) {
            float relX = corner[0] - cx;
            float relYscreen = corner[1] - cy;
            // atan2(x, -y) follows the same up-is-zero clockwise rule as fill. The turn offsets
            // bring the corner angle into sweeps past 360°. Only angles strictly inside the sweep
            // are added, so the ends are not duplicated.
            float baseAng = (float) Math.toDegrees(Math.atan2(relX, -relYscreen));
            for (int turns = -2; turns <= 2; turns++) {
                float ang = baseAng + 360f * turns;
                if (ang > startDeg && ang < endDeg) {
                    result[index++] = ang;
                }
            }
        }

        float[] trimmed = Arrays.copyOf(result, index);
        // Sorting places the corner angles between the uniform ones, so a quad edge lands exactly
        // on each corner.
        Arrays.sort(trimmed);
        return trimmed;
    }

    private static void vert(class_4588 vc, Matrix4f m, int texW, int texH, int argb,
                             float x, float y) {
        // UV = position / texture size, so every point samples the texel it would have if the
        // whole texture were drawn at the origin.
        vc.method_22918(m, x, y, 0f)
                .method_22913(x / texW, y / texH)
                .method_39415(argb);
    }
}
