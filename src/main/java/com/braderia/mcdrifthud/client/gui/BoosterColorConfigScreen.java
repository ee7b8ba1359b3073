/*
 * Settings screen for the custom booster gauge color, edited as R, G and B through three
 * slider/text-field pairs. Every edit lands in editR/G/B, refreshes the paired widget and is
 * written to HudConfigManager at once, so the preview and the HUD update live. Config writes are
 * grouped into batches: a left press over a widget opens one that its release closes, a text field
 * opens one on focus gain and closes it on focus loss, and removal of the screen ends any left
 * open. Closing without the save button writes back the color captured when the screen was built.
 */
package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.util.ColorGradientUtil;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 부스터 색상 커스텀 설정 화면
 *
 * R, G, B 슬라이더를 통해 커스텀 부스터 게이지 색상을 설정합니다.
 * 실시간 미리보기 바와 RGB/Hex 코드 표시를 지원합니다.
 */
@Environment(EnvType.CLIENT)
public class BoosterColorConfigScreen extends class_437 {

    /**
     * Screen that method_25419 switches back to.
     */
    private final class_437 parent;
    /**
     * Working color; the text-field paths clamp it to 0–255 before storing.
     */
    private int editR, editG, editB;
    /**
     * Color at construction, written back by method_25419 when the screen closes unsaved.
     */
    private final int originalR, originalG, originalB;

    private ColorSlider sliderR, sliderG, sliderB;
    private class_342 inputR, inputG, inputB;

    private static final int SLIDER_WIDTH = 180;
    private static final int SLIDER_HEIGHT = 20;
    private static final int INPUT_WIDTH = 45;
    private static final int INPUT_HEIGHT = 20;
    private static final int ROW_SPACING = 26;

    /**
     * 숫자 입력 필드. 포커스를 잃을 때 텍스트를 현재 정규화 값(0~255)으로 되돌린다.
     */
    @Environment(EnvType.CLIENT)
    private static class ClampedIntField extends class_342 {
        /**
         * Reads the screen's current component so the text can be reset on blur; e.g. typing "300"
         * stores 255 via the change listener, and leaving the field rewrites the text to "255".
         */
        private final IntSupplier normalizedValue;

        ClampedIntField(class_327 tr, int x, int y, int w, int h,
                        class_2561 placeholder, IntSupplier normalizedValue) {
            super(tr, x, y, w, h, placeholder);
            this.normalizedValue = normalizedValue;
        }

        @Override
        public void method_25365(boolean focused) {
            // Focus is read before super changes it, so both the gain and the loss transition can
            // be detected.
            boolean wasFocused = method_25370();
            // 포커스 in/out 사이를 하나의 batch로 묶어 입력 도중의 config 저장을 미룬다
            if (!wasFocused && focused) {
                HudConfigManager.beginBatch();
            }
            super.method_25365(focused);
            if (wasFocused && !focused) {
                // The text is reset before endBatch, keeping anything that reset triggers inside
                // the batch.
                method_1852(String.valueOf(normalizedValue.getAsInt()));
                HudConfigManager.endBatch();
            }
        }
    }

    // 미리보기 게이지 바 글자 수
    private static final int GAUGE_BAR_COUNT = 54;

    public BoosterColorConfigScreen(class_437 parent) {
        super(class_2561.method_43470("부스터 게이지 색상 설정"));
        this.parent = parent;

        this.editR = HudConfigManager.getCustomBoosterColorR();
        this.editG = HudConfigManager.getCustomBoosterColorG();
        this.editB = HudConfigManager.getCustomBoosterColorB();

        this.originalR = this.editR;
        this.originalG = this.editG;
        this.originalB = this.editB;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Slider plus gap plus input is 180 + 10 + 45 = 235 wide; with a 400-wide screen, centerX
        // 200 gives sliderX 83 and inputX 273.
        int centerX = this.field_22789 / 2;
        int sliderStartY = 95;
        int totalWidth = SLIDER_WIDTH + 10 + INPUT_WIDTH;
        int sliderX = centerX - totalWidth / 2;
        int inputX = sliderX + SLIDER_WIDTH + 10;

        // R 슬라이더 + 입력
        int currentY = sliderStartY;
        // The callback runs only on slider changes, after construction; inputR is still null at
        // this point, which updateInputField tolerates.
        sliderR = new ColorSlider(sliderX, currentY,
                SLIDER_WIDTH, SLIDER_HEIGHT,
                "R", editR,
                value -> {
                    editR = value;
                    updateInputField(inputR, value);
                    HudConfigManager.setCustomBoosterColor(editR, editG, editB);
                });
        this.method_37063(sliderR);

        inputR = new ClampedIntField(this.field_22793,
                inputX, currentY, INPUT_WIDTH, INPUT_HEIGHT,
                class_2561.method_43470("R"),
                () -> editR);
        inputR.method_1852(String.valueOf(editR));
        // Parses and clamps each edit, e.g. "-5" becomes 0 and "999" becomes 255; empty or
        // non-numeric text throws NumberFormatException and leaves the last value in place.
        inputR.method_1863(text -> {
            try {
                int val = Integer.parseInt(text);
                int clamped = Math.max(0, Math.min(255, val));
                editR = clamped;
                // setValue moves the slider without calling its onChange, so this does not loop
                // back into the text field.
                sliderR.setValue(clamped);
                HudConfigManager.setCustomBoosterColor(editR, editG, editB);
            } catch (NumberFormatException ignored) {}
        });
        this.method_37063(inputR);

        // G 슬라이더 + 입력
        currentY += ROW_SPACING;
        // Same wiring as the R row, for green.
        sliderG = new ColorSlider(sliderX, currentY,
                SLIDER_WIDTH, SLIDER_HEIGHT,
                "G", editG,
                value -> {
                    editG = value;
                    updateInputField(inputG, value);
                    HudConfigManager.setCustomBoosterColor(editR, editG, editB);
                });
        this.method_37063(sliderG);

        inputG = new ClampedIntField(this.field_22793,
                inputX, currentY, INPUT_WIDTH, INPUT_HEIGHT,
                class_2561.method_43470("G"),
                () -> editG);
        inputG.method_1852(String.valueOf(editG));
        inputG.method_1863(text -> {
            try {
                int val = Integer.parseInt(text);
                int clamped = Math.max(0, Math.min(255, val));
                editG = clamped;
                sliderG.setValue(clamped);
                HudConfigManager.setCustomBoosterColor(editR, editG, editB);
            } catch (NumberFormatException ignored) {}
        });
        this.method_37063(inputG);

        // B 슬라이더 + 입력
        currentY += ROW_SPACING;
        // Same wiring as the R row, for blue.
        sliderB = new ColorSlider(sliderX, currentY,
                SLIDER_WIDTH, SLIDER_HEIGHT,
                "B", editB,
                value -> {
                    editB = value;
                    updateInputField(inputB, value);
                    HudConfigManager.setCustomBoosterColor(editR, editG, editB);
                });
        this.method_37063(sliderB);

        inputB = new ClampedIntField(this.field_22793,
                inputX, currentY, INPUT_WIDTH, INPUT_HEIGHT,
                class_2561.method_43470("B"),
                () -> editB);
        inputB.method_1852(String.valueOf(editB));
        inputB.method_1863(text -> {
            try {
                int val = Integer.parseInt(text);
                int clamped = Math.max(0, Math.min(255, val));
                editB = clamped;
                sliderB.setValue(clamped);
                HudConfigManager.setCustomBoosterColor(editR, editG, editB);
            } catch (NumberFormatException ignored) {}
        });
        this.method_37063(inputB);

        // 저장 버튼
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("저장"),
                button -> {
                    // saved must be set before method_25419, which otherwise writes the original
                    // color back.
                    HudConfigManager.setCustomBoosterColor(editR, editG, editB);
                    saved = true;
                    method_25419();
                }).method_46434(centerX - 100, this.field_22790 - 55, 97, 20).method_46431());

        // 기본값 버튼
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("기본값"),
                button -> {
                    // Default color 255, 180, 0; sliders and fields are set directly because
                    // setValue does not fire onChange.
                    editR = 255;
                    editG = 180;
                    editB = 0;
                    sliderR.setValue(editR);
                    sliderG.setValue(editG);
                    sliderB.setValue(editB);
                    updateInputField(inputR, editR);
                    updateInputField(inputG, editG);
                    updateInputField(inputB, editB);
                    HudConfigManager.setCustomBoosterColor(editR, editG, editB);
                }).method_46434(centerX + 3, this.field_22790 - 55, 97, 20).method_46431());

        // 나가기 버튼
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("나가기"),
                button -> method_25419())
                .method_46434(centerX - 100, this.field_22790 - 28, 200, 20).method_46431());
    }

    /**
     * A focused field is left alone so text being typed is not overwritten by the value it
     * produced.
     */
    private void updateInputField(class_342 field, int value) {
        if (field != null && !field.method_25370()) {
            field.method_1852(String.valueOf(value));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // 배경
        this.method_25420(context, mouseX, mouseY, delta);

        // 커스텀 배경 패널
        int panelTop = 32;
        // Panel spans y 32 to height - 36, with one-pixel grey lines on its top and bottom edges.
        int panelBottom = this.field_22790 - 36;
        context.method_25294(0, panelTop, this.field_22789, panelBottom, 0x80000000);
        context.method_25294(0, panelTop, this.field_22789, panelTop + 1, 0xFF555555);
        context.method_25294(0, panelBottom - 1, this.field_22789, panelBottom, 0xFF555555);

        // 위젯 그리기
        super.method_25394(context, mouseX, mouseY, delta);

        // 타이틀
        context.method_27534(this.field_22793, this.field_22785,
                this.field_22789 / 2, 15, 0xFFFFFF);

        // 미리보기 바
        int centerX = this.field_22789 / 2;
        int previewY = 45;
        context.method_27534(this.field_22793,
                TextFontUtil.lit("v 미리보기 v"),
                centerX, previewY, 0xAAAAAA);

        // 그라데이션 미리보기 바
        String allBars = gaugeBarText();
        int gaugeY = previewY + 14;
        int barH = 7;
        // The bar's pixel width is the font width of 54 '|' characters, so it follows the current
        // font.
        int gaugeWidth = TextFontUtil.getWidth(this.field_22793, allBars);
        int gaugeX = centerX - gaugeWidth / 2;

        // 외곽선 + 배경
        context.method_25294(gaugeX - 1, gaugeY - 1,
                gaugeX + gaugeWidth + 1, gaugeY + barH + 1, 0xFF303030);
        context.method_25294(gaugeX, gaugeY,
                gaugeX + gaugeWidth, gaugeY + barH, 0xFF404040);

        // Packed 0xRRGGBB without alpha, e.g. 255, 180, 0 gives 0xFFB400; boxColor below adds a
        // full 0xFF alpha byte.
        int previewColor = (editR << 16) | (editG << 8) | editB;
        ColorGradientUtil.fillGradientBar(context, gaugeX, gaugeY,
                gaugeX + gaugeWidth, gaugeY + barH, previewColor);

        // 오른쪽 색상 미리보기 (코드 표시)
        int colorBoxY = 125;
        int colorBoxSize = 50;
        // The input column ends at centerX - 117 + 235 = centerX + 118, so a swatch at centerX +
        // 140 sits clear to its right.
        int colorBoxX = centerX + 140;

        // 테두리
        context.method_25294(colorBoxX - 2, colorBoxY - 2,
                colorBoxX + colorBoxSize + 2, colorBoxY + colorBoxSize + 2, 0xFFFFFFFF);
        // 색상 채우기
        int boxColor = 0xFF000000 | (editR << 16) | (editG << 8) | editB;
        context.method_25294(colorBoxX, colorBoxY,
                colorBoxX + colorBoxSize, colorBoxY + colorBoxSize, boxColor);

        // RGB 코드
        String rgbText = String.format("RGB(%d,%d,%d)", editR, editG, editB);
        int rgbTextWidth = TextFontUtil.getWidth(this.field_22793, rgbText);
        // Centered under the 50-pixel swatch: x = colorBoxX + 25 - width / 2.
        context.method_27535(this.field_22793,
                TextFontUtil.lit(rgbText),
                colorBoxX + colorBoxSize / 2 - rgbTextWidth / 2,
                colorBoxY + colorBoxSize + 5,
                0xFFFFFF);

        // Hex 코드
        String hexText = String.format("#%02X%02X%02X", editR, editG, editB);
        // For 255, 180, 0 the text is "#FFB400", measured the same way for centering.
        int hexTextWidth = TextFontUtil.getWidth(this.field_22793, hexText);
        context.method_27535(this.field_22793,
                TextFontUtil.lit(hexText),
                colorBoxX + colorBoxSize / 2 - hexTextWidth / 2,
                colorBoxY + colorBoxSize + 16,
                0xAAAAAA);

        // 안내 메시지
        int noticeY = this.field_22790 - 78;
        context.method_27534(this.field_22793,
                TextFontUtil.lit("'마크라이더' 디자인에서만 적용됩니다."),
                centerX, noticeY + 11, 0xFFAA00);
    }

    /**
     * Only its rendered width is used, to size the gradient bar.
     */
    private static String gaugeBarText() {
        char[] arr = new char[GAUGE_BAR_COUNT];
        Arrays.fill(arr, '|');
        return new String(arr);
    }

    /**
     * Set only by the save button; read by method_25419 to skip the revert.
     */
    private boolean saved = false;

    /**
     * Set when a left press opens a batch, so only that press's release closes one.
     */
    private boolean mouseBatchOpen = false;

    // 마우스 누름~뗌을 하나의 config batch로 묶는다. 누르는 시점에 위젯 위인지 확인해 시작 여부를 정함.
    // 숫자 입력 필드는 ClampedIntField.setFocused에서 따로 처리.
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left press over a visible widget opens a batch; presses elsewhere leave config
        // writes unbatched.
        if (button == 0 && isOverAnyWidget(mouseX, mouseY)) {
            HudConfigManager.beginBatch();
            mouseBatchOpen = true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean isOverAnyWidget(double mouseX, double mouseY) {
        // Only children of type class_339 that are visible (field_22764) and under the cursor
        // count.
        for (class_364 child : method_25396()) {
            if (child instanceof class_339 widget
                    && widget.field_22764 && widget.method_25405(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // super runs first so any write caused by the release still falls inside the batch before
        // it is closed.
        boolean handled = super.method_25406(mouseX, mouseY, button);
        // Closes only a batch this screen's own press opened; other releases never call endBatch.
        if (button == 0 && mouseBatchOpen) {
            mouseBatchOpen = false;
            HudConfigManager.endBatch();
        }
        return handled;
    }

    /**
     * mouseReleased 없이 화면이 내려가는 경우를 위해 열린 batch를 모두 종료
     */
    @Override
    public void method_25432() {
        // Runs before super and also covers a batch left open by a focused text field.
        HudConfigManager.endAllBatches();
        super.method_25432();
    }

    /**
     * 저장하지 않고 닫으면 원래 색상으로 되돌리고 부모 화면으로 복귀
     */
    @Override
    public void method_25419() {
        // Focus is dropped first, so a focused input field writes its value before the revert.
        this.method_25395(null);
        // The save button sets saved first; every other close path writes the original color back.
        if (!saved) {
            HudConfigManager.setCustomBoosterColor(originalR, originalG, originalB);
        }
        // Without a client reference the screen cannot switch, so the parent is not restored.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * 커스텀 슬라이더 위젯
     */
    @Environment(EnvType.CLIENT)
    private static class ColorSlider extends class_357 {
        private final String label;
        private final IntConsumer onChange;

        public ColorSlider(int x, int y, int width, int height,
                String label, int initialValue,
                IntConsumer onChange) {
            // Starts at initialValue / 255.0, e.g. 180 gives about 0.706, with the label "G: 180".
            super(x, y, width, height,
                    class_2561.method_43470(label + ": " + initialValue),
                    initialValue / 255.0);
            this.label = label;
            this.onChange = onChange;
        }

        /**
         * Sets the position and label only; it does not call method_25344, so onChange does not
         * fire.
         */
        public void setValue(int value) {
            this.field_22753 = value / 255.0;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Rounding reverses the /255 scaling: 0.70588 * 255 = 180.0 rounds back to 180.
            int val = (int) Math.round(field_22753 * 255);
            method_25355(class_2561.method_43470(label + ": " + val));
        }

        @Override
        protected void method_25344() {
            // Forwards the rounded 0–255 integer to the row's callback, which stores it and writes
            // the config.
            int val = (int) Math.round(field_22753 * 255);
            onChange.accept(val);
        }
    }

}
