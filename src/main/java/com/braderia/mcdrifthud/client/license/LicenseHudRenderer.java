/*
 * Draws the license timer overlay at the top centre of the screen: a progress bar, a mission label
 * and a large remaining-time readout, stacked downward through a running y coordinate. It draws
 * only while LicenseHudVisibility reports the license HUD visible and the other-UI design style is
 * not VANILLA. It reads every value from LicenseManager on each call and keeps no state of its
 * own.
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
public class LicenseHudRenderer {

    /**
     * Text colours are plain RGB. Each string is drawn twice: first in COLOR_SHADOW, offset by one
     * unit, then in its own colour on top.
     */
    private static final int COLOR_NORMAL = 0xFFFFFF;
    private static final int COLOR_WARNING = 0xFF5555;
    private static final int COLOR_LABEL = 0xFFFF55;
    private static final int COLOR_SHADOW = 0x3F3F3F;
    private static final int TOP_MARGIN = 8;
    private static final float TIMER_SCALE = 3.0f;

    public static void render(class_332 ctx) {
        if (!LicenseHudVisibility.isLicenseHudVisible()) return;
        if (HudConfigManager.getOtherUiDesignStyle() == OtherUiDesignStyle.VANILLA) return;

        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        if (mc.field_1690.field_1842) return;

        class_327 textRenderer = mc.field_1772;
        // The width comes from HudAnchor in scaled units, and the whole overlay is drawn under the
        // renderScale transform saved here, so every x and y below is in those scaled units.
        int screenWidth = HudAnchor.scaledScreenWidth(mc.method_22683().method_4489());
        float renderScale = HudAnchor.calcRenderScale(1.0f);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(renderScale, renderScale, 1.0f);

        // Layout from TOP_MARGIN: the bar spans y 8 to 13, a 6-unit gap puts the label at 19, and
        // the font line height plus 4 gives the timer's top.
        int currentY = TOP_MARGIN;
        currentY = renderProgressBar(ctx, screenWidth, currentY);
        currentY += 6;
        String label = LicenseManager.isBoosterMission()
            ? "부스터 " + LicenseManager.getRequiredBoosters() + "개 이상 보유한 채 완주"
            : "제한 시간 내 완주";
        int labelX = (screenWidth - TextFontUtil.getWidth(textRenderer, label)) / 2;
        ctx.method_51439(textRenderer, TextFontUtil.lit(label), labelX + 1, currentY + 1, COLOR_SHADOW, false);
        ctx.method_51439(textRenderer, TextFontUtil.lit(label), labelX, currentY, COLOR_LABEL, false);
        currentY += textRenderer.field_2000 + 4;

        String timeText = LicenseManager.formatRemainingTime();
        boolean isWarning = LicenseManager.isTimeWarning();
        int timerColor = isWarning ? COLOR_WARNING : COLOR_NORMAL;
        // The timer is centred in the outer space using its width times TIMER_SCALE, because the
        // scale applies only after the translate. A 40-wide string becomes 120 wide, so on a
        // 400-wide screen it starts at x 140.
        float timerX = (screenWidth - TextFontUtil.getWidth(textRenderer, timeText) * TIMER_SCALE) / 2.0f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(timerX, currentY, 0.0f);
        ctx.method_51448().method_22905(TIMER_SCALE, TIMER_SCALE, 1.0f);
        ctx.method_51439(textRenderer, TextFontUtil.lit(timeText), 1, 1, COLOR_SHADOW, false);
        ctx.method_51439(textRenderer, TextFontUtil.lit(timeText), 0, 0, timerColor, false);
        // The timer transform is restored first and the renderScale one last, in the reverse order
        // of the two saves.
        ctx.method_51448().method_22909();

        ctx.method_51448().method_22909();
    }

    private static int renderProgressBar(class_332 ctx, int screenWidth, int y) {
        float progress = LicenseManager.getDisplayProgress();
        boolean isWarning = LicenseManager.isTimeWarning();

        int barWidth = 182;
        int barHeight = 5;
        int barX = (screenWidth - barWidth) / 2;

        ctx.method_25294(barX, y, barX + barWidth, y + barHeight, 0xFF222222);

        // The fill is the bar width times the display progress, truncated: progress 0.5 gives 91
        // of 182, while 0 leaves only the dark background.
        int fillWidth = (int) (barWidth * progress);
        if (fillWidth > 0) {
            ctx.method_25294(barX, y, barX + fillWidth, y + barHeight, isWarning ? 0xFFFF5555 : 0xFF55FF55);
        }

        ctx.method_25292(barX - 1, barX + barWidth, y - 1, 0xFF000000);
        ctx.method_25292(barX - 1, barX + barWidth, y + barHeight, 0xFF000000);
        ctx.method_25301(barX - 1, y - 1, y + barHeight, 0xFF000000);
        ctx.method_25301(barX + barWidth, y - 1, y + barHeight, 0xFF000000);

        return y + barHeight;
    }
}
