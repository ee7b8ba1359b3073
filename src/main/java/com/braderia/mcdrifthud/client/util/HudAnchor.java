package com.braderia.mcdrifthud.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public class HudAnchor {

    public static final double BASE_SCALE = 3.0;
    public static final int MARGIN = 15;
    public static final int DEFAULT_Y = 16;

    /**
     * 하단 앵커 좌표 계산. 화면 오프셋(0~1) → 스케일 모니터 픽셀 좌표.
     * X: 좌단~우단 | Y: 하단(DEFAULT_Y)~아래→위로 offset만큼 올림
     */
    public static int[] calcAnchor(int scaledW, int scaledH, double offsetX, double offsetY) {
        // Ranges are at least 1 so tiny screens never produce a negative span. Example: scaledW
        // 640 gives rangeX 610, so offsetX 0.5 gives anchorX 15 + 305 = 320.
        int rangeX = Math.max(1, scaledW - MARGIN * 2);
        int rangeUp = Math.max(1, scaledH - DEFAULT_Y - MARGIN);
        int anchorX = MARGIN + (int) (offsetX * rangeX);
        int defY = scaledH - DEFAULT_Y;
        // A negative offsetY is clamped to 0, so the anchor never sits below defY; offsetX is not
        // clamped.
        int anchorY = defY - (int) (Math.max(0.0, offsetY) * rangeUp);
        return new int[]{anchorX, anchorY};
    }

    /**
     * 우상단 앵커 계산. 위쪽/오른쪽에 붙여야 하는 HUD용.
     * anchorX = scaledW - MARGIN - offsetX*range (오른쪽에서 왼쪽으로 오프셋)
     * anchorY = MARGIN + offsetY*range (위쪽에서 아래로 오프셋)
     */
    public static int[] calcTopRightAnchor(int scaledW, int scaledH, double offsetX, double offsetY) {
        int rangeX = Math.max(1, scaledW - MARGIN * 2);
        int rangeY = Math.max(1, scaledH - MARGIN * 2);
        int anchorX = scaledW - MARGIN - (int) (offsetX * rangeX);
        int anchorY = MARGIN + (int) (offsetY * rangeY);
        return new int[]{anchorX, anchorY};
    }

    /**
     * 좌상단 앵커 계산. 왼쪽/위쪽 기준점이 필요한 HUD용.
     * anchorX = MARGIN + offsetX*range, anchorY = MARGIN + offsetY*range.
     */
    public static int[] calcTopLeftAnchor(int scaledW, int scaledH, double offsetX, double offsetY) {
        int rangeX = Math.max(1, scaledW - MARGIN * 2);
        int rangeY = Math.max(1, scaledH - MARGIN * 2);
        return new int[]{
                MARGIN + (int) (offsetX * rangeX),
                MARGIN + (int) (offsetY * rangeY)
        };
    }

    /** renderScale 계산: uiScale × (해상도 비례 × 3배 기준 보정) */
    public static float calcRenderScale(float uiScale) {
        class_310 mc = class_310.method_1551();
        int fbHeight = mc != null ? mc.method_22683().method_4506() : 1080;
        // At a framebuffer height of 1080 and scale factor 3 the result equals uiScale. At 2160
        // and 3 it doubles. Without a client it falls back to 1080 and 3.
        double resolutionScale = fbHeight > 0 ? fbHeight / 1080.0 : 1.0;
        double scaleFactor = mc != null ? mc.method_22683().method_4495() : BASE_SCALE;
        double scaleFactorCorrection = scaleFactor > 0 ? (BASE_SCALE / scaleFactor) : 1.0;
        return uiScale * (float) (resolutionScale * scaleFactorCorrection);
    }

    /** 프레임버퍼 픽셀 → 스케일 모니터 픽셀 변환 (연속적/비례적) */
    public static int scaledScreenWidth(int framebufferWidth) {
        return toScaledPixels(framebufferWidth);
    }

    public static int scaledScreenHeight(int framebufferHeight) {
        return toScaledPixels(framebufferHeight);
    }

    private static int toScaledPixels(int value) {
        class_310 mc = class_310.method_1551();
        int fbHeight = mc != null ? mc.method_22683().method_4506() : 1080;
        double resolutionScale = fbHeight > 0 ? fbHeight / 1080.0 : 1.0;
        // Example: 1920 at height 1080 gives 1920 / 3 / 1 = 640, and 3840 at 2160 gives 3840 / 3 /
        // 2 = 640. The result does not depend on the GUI scale setting.
        return (int) (value / BASE_SCALE / resolutionScale);
    }

    /** 지정한 앵커 픽셀 좌표를 pivot으로 z축 기준 degrees만큼 회전. */
    public static void rotateAroundAnchor(class_332 ctx, int anchorX, int anchorY, double degrees) {
        if (degrees == 0.0) return;
        // Translate, rotate, translate back: this order makes the anchor the pivot. The change
        // stays on the matrix stack, so callers push and pop around it.
        ctx.method_51448().method_46416(anchorX, anchorY, 0.0f);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees((float) degrees));
        ctx.method_51448().method_46416(-anchorX, -anchorY, 0.0f);
    }

    /**
     * 해상도별 HUD 오프셋 범위를 반환 (MARGIN 15px 기준).
     *
     * @return [rangeX, rangeY] — 각각 최소 1
     */
    public static int[] calcHudOffsetRange(int framebufferWidth, int framebufferHeight) {
        int sw = scaledScreenWidth(framebufferWidth);
        int sh = scaledScreenHeight(framebufferHeight);
        return new int[]{ Math.max(1, sw - MARGIN * 2), Math.max(1, sh - MARGIN * 2) };
    }

}
