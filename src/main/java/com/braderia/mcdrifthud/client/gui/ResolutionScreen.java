/*
 * A client-side screen turns a width ratio x, a height ratio y and a height h into a windowed
 * resolution of round(h * x / y) by h. Each edit calls recalc, which writes calcW, calcH,
 * calcValid and calcClamped, and render draws its result line from those fields. apply runs recalc
 * again, saves the ratios and height through HudConfigManager and has MCDriftHudAPI restore
 * windowed mode and resize. reset, or apply with all fields empty, stores zeros and restores the
 * size kept in MCRiderHUDClient; closing reopens the parent screen.
 */
package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.MCRiderHUDClient;
import com.braderia.mcdrifthud.client.api.MCDriftHudAPI;
import com.braderia.mcdrifthud.client.config.HudConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ResolutionScreen extends class_437 {
    /**
     * Screen reopened by method_25419 when this one closes.
     */
    private final class_437 parent;
    private class_342 fieldX;
    private class_342 fieldY;
    private class_342 fieldH;

    /**
     * calcW and calcH are only meaningful while calcValid is true; an invalid recalc leaves their
     * previous values in place.
     */
    private int calcW = 0;
    private int calcH = 0;
    private boolean calcValid = false;
    /**
     * True when the monitor clamp changed the typed height; render reads it only while calcValid
     * is true.
     */
    private boolean calcClamped = false;

    /**
     * Upper bounds for the result: sizes above them are rejected, not clamped, which matches the
     * 7680 x 4320 hint render shows.
     */
    private final static int MAX_H = 4320;
    private final static int MAX_W = 7680;

    public ResolutionScreen(class_437 parent) {
        super(class_2561.method_43470("창 모드 해상도 설정"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Init can run more than once, so positions are derived from the current screen size each
        // time and the fields are rebuilt.
        int cx = this.field_22789 / 2;
        int startY = this.field_22790 / 2 - 80;
        int fieldW = 100;
        int fieldHeight = 20; // 필드 높이 통일
        int gap = 28; // 행 간 간격 통일

        // 필드 X (가로 비율)
        int fieldLeft = cx - fieldW / 2 + 20;
        // 기존 텍스트 보존
        String savedX = fieldX != null ? fieldX.method_1882() : null;
        String savedY = fieldY != null ? fieldY.method_1882() : null;
        String savedH = fieldH != null ? fieldH.method_1882() : null;

        // On a re-init the old widget's text wins; otherwise the field is filled from the stored
        // config, or left empty when the stored value is zero or less.
        this.fieldX = new class_342(this.field_22793, fieldLeft, startY, fieldW, fieldHeight, class_2561.method_43470("가로 비율 x"));
        this.fieldX.method_1880(10);
        // formatFloat shows a stored 16.0 as "16" and 1.5 as "1.5".
        this.fieldX.method_1852(savedX != null ? savedX : (HudConfigManager.getResRatioX() > 0 ? formatFloat(HudConfigManager.getResRatioX()) : ""));
        // The responder is attached only after the initial text is set, so recalc does not run
        // before fieldY and fieldH exist; the call after all three are built computes the first
        // result.
        this.fieldX.method_1863(text -> recalc());
        this.method_37063(this.fieldX);

        // 필드 Y (높이 비율)
        this.fieldY = new class_342(this.field_22793, fieldLeft, startY + gap, fieldW, fieldHeight, class_2561.method_43470("높이 비율 y"));
        this.fieldY.method_1880(10);
        this.fieldY.method_1852(savedY != null ? savedY : (HudConfigManager.getResRatioY() > 0 ? formatFloat(HudConfigManager.getResRatioY()) : ""));
        this.fieldY.method_1863(text -> recalc());
        this.method_37063(this.fieldY);

        // 필드 H (실제 높이)
        this.fieldH = new class_342(this.field_22793, fieldLeft, startY + gap * 2, fieldW, fieldHeight, class_2561.method_43470("실제 높이 h"));
        this.fieldH.method_1880(10);
        this.fieldH.method_1852(savedH != null ? savedH : (HudConfigManager.getResH() > 0 ? String.valueOf(HudConfigManager.getResH()) : ""));
        this.fieldH.method_1863(text -> recalc());
        this.method_37063(this.fieldH);

        recalc();

        // 적용 / 초기화는 한 행, 나가기는 그 아래 행
        int btnY = startY + gap * 2 + 60;
        int btnH = 20;
        int btnW = 97;
        int centerTotalW = 200; // 전체 폭

        // Apply sits at the left and Reset at the right of a 200 px span, two 97 px buttons
        // leaving a 6 px gap, with the full-width exit button 25 px below.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("적용"), btn -> apply())
                .method_46434(cx - centerTotalW / 2, btnY, btnW, btnH).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("초기화"), btn -> reset())
                .method_46434(cx + centerTotalW / 2 - btnW, btnY, btnW, btnH).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("나가기"), btn -> this.method_25419())
                .method_46434(cx - centerTotalW / 2, btnY + 25, centerTotalW, btnH).method_46431());
    }

    /**
     * Parses all three fields and derives the width from the clamped height: x=16, y=9, h=1080
     * gives w = round(1080 * 16 / 9) = 1920; if the monitor clamp turns 1080 into 1000,
     * calcClamped becomes true and w = 1778.
     */
    private void recalc() {
        try {
            float rx = Float.parseFloat(fieldX.method_1882().trim());
            float ry = Float.parseFloat(fieldY.method_1882().trim());
            int h = Integer.parseInt(fieldH.method_1882().trim());

            // Empty or non-numeric text throws and lands in the catch; zero and negative values
            // are rejected here.
            if (rx <= 0 || ry <= 0 || h <= 0) {
                this.calcValid = false;
                return;
            }

            int clampedH = MCDriftHudAPI.clampHeightToMonitor(h);
            this.calcClamped = (clampedH != h);
            h = clampedH;

            int w = Math.round(h * (rx / ry));

            // A tiny x/y ratio can round w to 0, and a huge one saturates Math.round, which the
            // MAX_W test then rejects.
            if (w <= 0 || h > MAX_H || w > MAX_W) {
                this.calcValid = false;
                return;
            }

            this.calcValid = true;
            this.calcW = w;
            this.calcH = h;
        } catch (NumberFormatException e) {
            this.calcValid = false;
        }
    }

    private void apply() {
        // Nothing is applied unless the screen has a client attached.
        if (this.field_22787 == null) return;

        // 세 필드 모두 비어있으면 초기화 상태로 되돌림
        boolean allEmpty = fieldX.method_1882().trim().isEmpty()
                && fieldY.method_1882().trim().isEmpty()
                && fieldH.method_1882().trim().isEmpty();
        if (allEmpty) {
            resetToOriginal();
            return;
        }

        // Recomputed so calcW and calcH match the current text, not an earlier edit.
        recalc();
        if (!calcValid) return;

        // 저장
        float rx = Float.parseFloat(fieldX.method_1882().trim());
        float ry = Float.parseFloat(fieldY.method_1882().trim());
        // The stored height is the clamped calcH, not the typed value.
        HudConfigManager.setResolution(rx, ry, calcH);

        // 창 모드로 복귀 후 설정한 해상도로 리사이즈 (API 사용)
        MCDriftHudAPI.restoreThenResize(calcW, calcH);

        this.method_25419();
    }

    private void reset() {
        if (this.field_22787 == null) return;
        resetToOriginal();
    }

    /**
     * Stores zeros, which init treats as unset because it only shows stored values above zero.
     */
    private void resetToOriginal() {
        // 설정 초기화
        HudConfigManager.setResolution(0, 0, 0);

        // 창 모드로 복귀 후 원래 해상도로 리사이즈
        int ow = MCRiderHUDClient.originalWidth;
        int oh = MCRiderHUDClient.originalHeight;
        // The resize is skipped when the original size is not known as positive.
        if (ow > 0 && oh > 0) {
            MCDriftHudAPI.restoreThenResize(ow, oh);
        }

        // 필드 비우기
        fieldX.method_1852("");
        fieldY.method_1852("");
        fieldH.method_1852("");
        calcValid = false;
        calcClamped = false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background first, then the widgets, then the labels and result line on top.
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        int cx = this.field_22789 / 2;
        int startY = this.field_22790 / 2 - 80;
        int gap = 28;

        // 라벨 (필드 왼쪽에 정렬)
        int labelX = cx - 50 - 90; // 필드 시작 x - 여백
        context.method_27534(this.field_22793, class_2561.method_43470("해상도 설정"), cx, startY - 24, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43470("가로 비율 x:"), labelX, startY + 5, 0xAAAAAA);
        context.method_27535(this.field_22793, class_2561.method_43470("높이 비율 y:"), labelX, startY + gap + 5, 0xAAAAAA);
        context.method_27535(this.field_22793, class_2561.method_43470("실제 높이 h:"), labelX, startY + gap * 2 + 5, 0xAAAAAA);

        // 계산 결과
        int resultY = startY + gap * 2 + 32;
        String result;
        int resultColor;
        // Cyan for a plain result, orange when clamped; with some input but no valid result the
        // limit is shown in red, and with all fields empty a gray "- x -".
        if (calcValid) {
            result = calcW + " x " + calcH + (calcClamped ? " (모니터 높이에 맞춤)" : "");
            resultColor = calcClamped ? 0xFFAA00 : 0x55FFFF;
        } else {
            boolean anyInput = !fieldX.method_1882().trim().isEmpty() || !fieldY.method_1882().trim().isEmpty() || !fieldH.method_1882().trim().isEmpty();
            result = anyInput ? "최대 7680 x 4320 (8K)" : "- x -";
            resultColor = anyInput ? 0xFF5555 : 0x666666;
        }
        context.method_27534(this.field_22793, class_2561.method_43470(result), cx, resultY, resultColor);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Whole values print without a decimal part: 2.0 gives "2".
     */
    private String formatFloat(float v) {
        if (v == Math.floor(v)) return String.valueOf((int) v);
        return String.valueOf(v);
    }
}
