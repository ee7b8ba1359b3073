/*
 * Draws the master-mode timer overlay in the same top-centre layout as the license overlay: a
 * progress bar, a gold stage/track label and a large remaining time, all read from MasterManager
 * on each call. It draws nothing unless LicenseHudVisibility reports the master HUD visible and
 * the design style is not VANILLA. The gold label and a bar that blinks while time is short tell
 * it apart from the license overlay.
 */
package com.braderia.mcdrifthud.client.license;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class MasterHudRenderer {

    private static final int COLOR_NORMAL = 0xFFFFFF;
    private static final int COLOR_WARNING = 0xFF5555;
    private static final int COLOR_LABEL = 0xFFCC00;  // 골드 (라이선스와 구분)
    private static final int COLOR_SHADOW = 0x3F3F3F;
    private static final int COLOR_BAR_RED = 0xFFFF5555;
    private static final int COLOR_BAR_YELLOW = 0xFFFFFF55;

    private static final int TOP_MARGIN = 8;
    private static final float TIMER_SCALE = 3.0f;

    public static void render(class_332 ctx) {
        if (!LicenseHudVisibility.isMasterHudVisible()) return;
        if (HudConfigManager.getOtherUiDesignStyle() == OtherUiDesignStyle.VANILLA) return;

        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        if (mc.field_1690.field_1842) return;

        class_327 textRenderer = mc.field_1772;
        // Positions below use HudAnchor's scaled width and are drawn under the renderScale
        // transform saved here; the final call restores it.
        int screenWidth = HudAnchor.scaledScreenWidth(mc.method_22683().method_4489());
        float renderScale = HudAnchor.calcRenderScale(1.0f);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(renderScale, renderScale, 1.0f);

        // The bar spans y 8 to 13, the label starts 6 below at 19, and the timer starts one font
        // line plus 4 below that.
        int currentY = TOP_MARGIN;
        currentY = renderProgressBar(ctx, screenWidth, currentY);
        currentY += 6;

        // 스테이지/트랙 정보 텍스트
        String label = MasterManager.getStageTrackInfo();
        int labelWidth = TextFontUtil.getWidth(textRenderer, label);
        int labelX = (screenWidth - labelWidth) / 2;
        ctx.method_51439(textRenderer, TextFontUtil.lit(label), labelX + 1, currentY + 1, COLOR_SHADOW, false);
        ctx.method_51439(textRenderer, TextFontUtil.lit(label), labelX, currentY, COLOR_LABEL, false);
        currentY += textRenderer.field_2000 + 4;

        // 남은 시간 (큰 글씨)
        String timeText = MasterManager.formatRemainingTime();
        boolean isWarning = MasterManager.isTimeWarning();
        int timerColor = isWarning ? COLOR_WARNING : COLOR_NORMAL;

        ctx.method_51448().method_22903();
        float timerWidth = TextFontUtil.getWidth(textRenderer, timeText) * TIMER_SCALE;
        // Centring uses the width already multiplied by TIMER_SCALE, because the scale applies
        // after the translate. A 30-wide time becomes 90, so on a 300-wide screen it starts at
        // 105.
        float timerX = (screenWidth - timerWidth) / 2.0f;
        ctx.method_51448().method_46416(timerX, currentY, 0.0f);
        ctx.method_51448().method_22905(TIMER_SCALE, TIMER_SCALE, 1.0f);
        // The shadow is offset by one unit inside the 3x scale, so it lands three scaled units
        // from the text.
        ctx.method_51439(textRenderer, TextFontUtil.lit(timeText), 1, 1, COLOR_SHADOW, false);
        ctx.method_51439(textRenderer, TextFontUtil.lit(timeText), 0, 0, timerColor, false);
        ctx.method_51448().method_22909();

        ctx.method_51448().method_22909();
    }

    private static int renderProgressBar(class_332 ctx, int screenWidth, int y) {
        float progress = MasterManager.getDisplayProgress();
        boolean isWarning = MasterManager.isTimeWarning();

        int barWidth = 182;
        int barHeight = 5;
        int barX = (screenWidth - barWidth) / 2;

        ctx.method_25294(barX, y, barX + barWidth, y + barHeight, 0xFF222222);

        int barColor = COLOR_BAR_RED;
        if (isWarning) {
            // While warning, the fill alternates every 500 ms: an even value of the clock divided
            // by 500 gives red, an odd one yellow. Outside the warning, it stays red.
            boolean blink = (System.currentTimeMillis() / 500) % 2 == 0;
            barColor = blink ? COLOR_BAR_RED : COLOR_BAR_YELLOW;
        }

        // The fill of the 182-unit bar is truncated: progress 0.3 gives 54, and at 0 only the
        // background shows.
        int fillWidth = (int) (barWidth * progress);
        if (fillWidth > 0) {
            ctx.method_25294(barX, y, barX + fillWidth, y + barHeight, barColor);
        }

        // A one-unit black frame sits just outside the bar on every side. The returned bottom edge
        // becomes the start of the next row.
        ctx.method_25292(barX - 1, barX + barWidth, y - 1, 0xFF000000);
        ctx.method_25292(barX - 1, barX + barWidth, y + barHeight, 0xFF000000);
        ctx.method_25301(barX - 1, y - 1, y + barHeight, 0xFF000000);
        ctx.method_25301(barX + barWidth, y - 1, y + barHeight, 0xFF000000);

        return y + barHeight;
    }
}
