/*
 * Builds a scrollable settings screen whose buttons either cycle values stored through
 * HudConfigManager or open sub-screens, with a done button fixed below the list. method_25426
 * places the buttons at unscrolled content coordinates. method_25394 shifts them up by
 * scrollOffset inside a clipped band, and method_25402 adds scrollOffset back before hit-testing,
 * so drawing and clicking line up. Buttons in vanillaLockedButtons and mcriderOnlyButtons have
 * field_22763 set from the speedometer design, both when the screen is built and whenever the
 * design button is clicked. The scrollbar, the wheel and the drag handlers all share getMaxScroll
 * and clampScrollOffset.
 */
package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MCRiderConfigScreen extends class_437 {
    /**
     * Shown again by method_25419 on close, and handed to every sub-screen opened from here so
     * they can come back to this screen.
     */
    private final class_437 parent;
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING_X = 5;
    /**
     * Vertical step between rows. Row n sits at 55 + 25·n, and the section titles in method_25394
     * assume the same spacing.
     */
    private static final int BUTTON_SPACING_Y = 25;
    // 스크롤 변수
    private double scrollOffset = 0;
    /**
     * Bottom of the last row plus 10 px, in unscrolled coordinates. It is set by method_25426 and
     * feeds both the scroll range and the scrollbar handle size.
     */
    private int contentHeight = 0;
    private final int scrollAreaTop = 32;
    /**
     * Recomputed in method_25426 as height minus 36, which leaves room for the done button at
     * height minus 28. For example, a height of 240 puts the band bottom at 204.
     */
    private int scrollAreaBottom;
    // 스크롤바 드래그 상태 변수
    private boolean isDraggingScrollbar = false;
    private static final int SCROLLBAR_WIDTH = 6;
    // 클리핑 영역 패딩
    private static final int CLIP_PADDING = 3;
    /**
     * Every button that is drawn and hit-tested with the scroll shift. The done button stays out
     * of this list so it never moves.
     */
    private final List<class_4185> scrollableButtons = new ArrayList<>();
    /**
     * These buttons get field_22763 set to false while the speedometer design is VANILLA.
     */
    private final List<class_4185> vanillaLockedButtons = new ArrayList<>();
    /**
     * These buttons keep field_22763 true only while the design is MCRIDER.
     */
    private final List<class_4185> mcriderOnlyButtons = new ArrayList<>();
    /** 스크롤 컨텐츠(버튼)별 설명 마우스오버 툴팁. */
    private final Map<class_4185, class_2561> buttonTooltips = new IdentityHashMap<>();
    private class_4185 doneButton;

    public MCRiderConfigScreen(class_437 parent) {
        super(class_2561.method_43470("MCDriftHUD-Lite 설정"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The lists are cleared because this method can run again on the same instance; without
        // the clear, old buttons would be drawn and hit-tested next to the new ones.
        scrollableButtons.clear();
        vanillaLockedButtons.clear();
        mcriderOnlyButtons.clear();
        buttonTooltips.clear();
        scrollAreaBottom = this.field_22790 - 29 - 7;
        int centerX = this.field_22789 / 2;
        int startY = 55;
        // BUTTON_SPACING_X / 2 is integer division, so each half-width button sits 2 px from the
        // centre line.
        int leftX = centerX - BUTTON_WIDTH - BUTTON_SPACING_X / 2;
        int rightX = centerX + BUTTON_SPACING_X / 2;
        int fullWidth = BUTTON_WIDTH * 2 + BUTTON_SPACING_X;

        int row = 0;
        addScrollableButton(class_4185.method_46430(class_2561.method_43470("속도계 디자인: " + HudConfigManager.getCurrentDesignStyle().getDisplayName()), button -> {
            HudDesignStyle currentStyle = HudConfigManager.getCurrentDesignStyle();
            HudDesignStyle[] styles = HudDesignStyle.values();
            // The modulo makes the last style wrap back to the first.
            int nextIndex = (currentStyle.ordinal() + 1) % styles.length;
            HudDesignStyle nextStyle = styles[nextIndex];

            HudConfigManager.setCurrentDesignStyle(nextStyle);
            button.method_25355(class_2561.method_43470("속도계 디자인: " + nextStyle.getDisplayName()));

            // The locks are refreshed here because the pass after the layout runs only when the
            // screen is built.
            boolean enableVanillaLocked = (nextStyle != HudDesignStyle.VANILLA);
            for (class_4185 lockedButton : vanillaLockedButtons) {
                lockedButton.field_22763 = enableVanillaLocked;
            }
            boolean enableMcriderOnly = (nextStyle == HudDesignStyle.MCRIDER);
            for (class_4185 lockedButton : mcriderOnlyButtons) {
                lockedButton.field_22763 = enableMcriderOnly;
            }
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, fullWidth, BUTTON_HEIGHT).method_46431()); row++;

        addScrollableButton(class_4185.method_46430(class_2561.method_43470("기타 UI 디자인: " + HudConfigManager.getOtherUiDesignStyle().getDisplayName()), button -> {
            OtherUiDesignStyle currentStyle = HudConfigManager.getOtherUiDesignStyle();
            OtherUiDesignStyle[] styles = OtherUiDesignStyle.values();
            int nextIndex = (currentStyle.ordinal() + 1) % styles.length;
            OtherUiDesignStyle nextStyle = styles[nextIndex];
            HudConfigManager.setOtherUiDesignStyle(nextStyle);
            button.method_25355(class_2561.method_43470("기타 UI 디자인: " + nextStyle.getDisplayName()));
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, fullWidth, BUTTON_HEIGHT).method_46431()); row++;

        class_4185 gaugeSmootherButton = class_4185.method_46430(class_2561.method_43470("게이지 보간: " + getSmootherText(HudConfigManager.getUseGaugeSmoother())), button -> {
            // Cycles 0 → 1 → 2 → 0. getSmootherText shows these as off, smooth and fast.
            int nextValue = (HudConfigManager.getUseGaugeSmoother() + 1) % 3;
            HudConfigManager.setUseGaugeSmoother(nextValue);
            button.method_25355(class_2561.method_43470("게이지 보간: " + getSmootherText(nextValue)));
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
        addScrollableButton(gaugeSmootherButton, class_2561.method_43470("부스터 게이지 차오름의 부드러움을 설정합니다"));
        vanillaLockedButtons.add(gaugeSmootherButton);

        // Shares the gauge smoother's row on the right, because row is not advanced between the
        // two buttons.
        class_4185 textDisplayButton = class_4185.method_46430(class_2561.method_43470("닉네임 표기: " + HudConfigManager.getTextDisplayMode().getDisplayName()), button -> {
            HudConfigManager.TextDisplayMode next = HudConfigManager.getTextDisplayMode().next();
            HudConfigManager.setTextDisplayMode(next);
            button.method_25355(class_2561.method_43470("닉네임 표기: " + next.getDisplayName()));
        }).method_46434(rightX, startY + BUTTON_SPACING_Y * row, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
        addScrollableButton(textDisplayButton, class_2561.method_43470("멀티 플레이 레이싱 중 플레이어 머리 위 정보 출력 방식을 선택합니다"));
        row++;

        class_4185 invisibleEntityButton = class_4185.method_46430(class_2561.method_43470("반투명 엔티티 숨김: " + getOnOffText(HudConfigManager.isHidingTransparentEntity())), button -> {
            boolean newValue = !HudConfigManager.isHidingTransparentEntity();
            HudConfigManager.setHideInvisibleEntities(newValue);
            button.method_25355(class_2561.method_43470("반투명 엔티티 숨김: " + getOnOffText(newValue)));
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
        addScrollableButton(invisibleEntityButton, class_2561.method_43470("관전자, 투명 엔티티의 렌더링을 없앱니다"));
        row++;
        // The second increment leaves row 4 (y = 155) empty. The 고급 설정 title drawn in method_25394
        // sits there, at y = 55 + 125 − 15 = 165.
        row++;

        class_4185 uiScaleButton = class_4185.method_46430(class_2561.method_43470("인터페이스 배치 설정"), button -> {
            if (field_22787 != null) field_22787.method_1507(new UiScaleConfigScreen(this));
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, fullWidth, BUTTON_HEIGHT).method_46431();
        addScrollableButton(uiScaleButton);
        row++;

        class_4185 boosterColorButton = class_4185.method_46430(class_2561.method_43470("부스터 게이지 색상 설정"), button -> {
            if (field_22787 != null) field_22787.method_1507(new BoosterColorConfigScreen(this));
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, fullWidth, BUTTON_HEIGHT).method_46431();
        addScrollableButton(boosterColorButton);
        mcriderOnlyButtons.add(boosterColorButton);
        row++;

        class_4185 resolutionButton = class_4185.method_46430(class_2561.method_43470("창 모드 해상도 설정"), button -> {
            if (field_22787 != null) field_22787.method_1507(new ResolutionScreen(this));
        }).method_46434(leftX, startY + BUTTON_SPACING_Y * row, fullWidth, BUTTON_HEIGHT).method_46431();
        addScrollableButton(resolutionButton, class_2561.method_43470("창 모드 상태의 해상도를 설정합니다."));
        row++;
        // Eight rows give 55 + 200 + 10 = 265. With a band bottom of 204, that makes getMaxScroll
        // 61.
        contentHeight = startY + BUTTON_SPACING_Y * row + 10;

        // Applies the locks for the stored design, since the design button's handler runs only
        // when it is clicked.
        HudDesignStyle initialDesign = HudConfigManager.getCurrentDesignStyle();
        if (initialDesign == HudDesignStyle.VANILLA) {
            for (class_4185 button : vanillaLockedButtons) {
                button.field_22763 = false;
            }
        }
        if (initialDesign != HudDesignStyle.MCRIDER) {
            for (class_4185 button : mcriderOnlyButtons) {
                button.field_22763 = false;
            }
        }
        int doneButtonWidth = 150;
        // Added as a normal widget but kept out of scrollableButtons, so it is drawn and
        // hit-tested at its raw position.
        doneButton = class_4185.method_46430(class_2561.method_43470("완료"), button -> this.method_25419())
                .method_46434(centerX - doneButtonWidth / 2, this.field_22790 - 28, doneButtonWidth, BUTTON_HEIGHT)
                .method_46431();
        method_37063(doneButton);
        // Clamps after the new layout so that a scrollOffset kept from an earlier build stays
        // within the range allowed by the new band height.
        clampScrollOffset();
    }

    /** 스크롤 컨텐츠 버튼을 등록하고 즉시 위젯으로 추가한다(y가 scrollOffset 만큼 이동되어 그려진다). */
    private void addScrollableButton(class_4185 button) {
        scrollableButtons.add(button);
        // Drawing and clicking for these buttons are done by method_25394 and method_25402 here,
        // which apply the scroll shift.
        method_37063(button);
    }

    /** 스크롤 컨텐츠 버튼 + 설명(마우스오버 툴팁)을 함께 등록한다. */
    private void addScrollableButton(class_4185 button, class_2561 tooltip) {
        addScrollableButton(button);
        // Keyed by button identity. A button added without a tip is simply absent from the map,
        // and renderScrolledTooltip skips it.
        buttonTooltips.put(button, tooltip);
    }

    private String getOnOffText(boolean value) { return value ? "켜짐" : "꺼짐"; }

    /**
     * Any value other than 1 or 2 is shown as off.
     */
    private String getSmootherText(int value) {
        return switch (value) {
            case 1 -> "부드럽게";
            case 2 -> "빠르게";
            default -> "꺼짐";
        };
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draw order is the dark band, then the scrolled and clipped content, then the fixed
        // parts. The tooltip comes last so it lies over everything else.
        method_25420(context, mouseX, mouseY, delta);
        context.method_25294(0, scrollAreaTop, this.field_22789, scrollAreaBottom, 0x80000000);
        int borderColor = 0xFF555555;
        context.method_25294(0, scrollAreaTop, this.field_22789, scrollAreaTop + 1, borderColor);
        context.method_25294(0, scrollAreaBottom - 1, this.field_22789, scrollAreaBottom, borderColor);
        context.method_51452();
        // The scissor is inset CLIP_PADDING at the top and bottom so scrolled buttons
        // never overdraw the border lines.
        context.method_44379(0, scrollAreaTop + CLIP_PADDING, this.field_22789, scrollAreaBottom - CLIP_PADDING);
        for (class_4185 button : scrollableButtons) { button.field_22764 = true; }
        context.method_51448().method_22903();
        // Translates the pose up by scrollOffset so buttons drawn at their stored y land in their
        // scrolled place. The mouse y passed to them is shifted down by the same amount so their
        // hover checks agree.
        context.method_51448().method_22904(0, -scrollOffset, 0);
        for (class_4185 button : scrollableButtons) {
            int buttonY = button.method_46427() - (int) scrollOffset;
            // Skips buttons more than 50 px outside the clipped band. They would be hidden by the
            // scissor anyway.
            if (buttonY + BUTTON_HEIGHT < scrollAreaTop + CLIP_PADDING - 50 || buttonY > scrollAreaBottom - CLIP_PADDING + 50) { continue; }
            button.method_25394(context, mouseX, (int) (mouseY + scrollOffset), delta);
        }
        int centerX = this.field_22789 / 2;
        int startY = 55;
        int generalTitleY = startY - 15;
        // The section titles are drawn inside the translated pose, so they scroll with the
        // buttons. 일반 설정 sits 15 px above row 0, at y = 40.
        context.method_27534(this.field_22793, TextFontUtil.lit("일반 설정"), centerX, generalTitleY, 0xFFFFFF);
        int advancedTitleY = startY + (BUTTON_SPACING_Y * 5) - 15;
        context.method_27534(this.field_22793, TextFontUtil.lit("고급 설정"), centerX, advancedTitleY, 0xFFFFFF);
        // The pose and the scissor are undone before the header, the done button and the
        // scrollbar, which must neither scroll nor be clipped.
        context.method_51448().method_22909();
        context.method_51452();
        context.method_44380();
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 15, 0xFFFFFF);
        doneButton.method_25394(context, mouseX, mouseY, delta);
        renderScrollbar(context, mouseX, mouseY);
        // The credit text is drawn at two-thirds size. Dividing its y by the scale keeps it at 4
        // and 13 px on screen.
        float creditScale = 2.0f / 3.0f;
        context.method_51448().method_22903();
        context.method_51448().method_22905(creditScale, creditScale, 1.0f);
        context.method_27535(this.field_22793, class_2561.method_43470("By Example Author"), 6, (int)(4 / creditScale), 0xAAAAAA);
        context.method_27535(this.field_22793, class_2561.method_43470("Forked By Example Forker, Sample Helper"), 6, (int)(13 / creditScale), 0xAAAAAA);
        context.method_51448().method_22909();
        // 스크롤 컨텐츠 조작에 한해 설명을 보여준다.
        renderScrolledTooltip(context, mouseX, mouseY);
    }

    /** 클리핑된 스크롤 영역 안에서 마우스오버된 첫 조작의 설명을 그린다. */
    private void renderScrolledTooltip(class_332 context, int mouseX, int mouseY) {
        // The pointer must be inside the visible band; otherwise a button scrolled under the
        // header or the done area could still show its tip.
        if (mouseY < scrollAreaTop + CLIP_PADDING || mouseY > scrollAreaBottom - CLIP_PADDING) return;
        for (class_4185 button : scrollableButtons) {
            class_2561 tip = buttonTooltips.get(button);
            if (tip == null) continue;
            // Converts the stored y to where the button is drawn. With scrollOffset 30, a button
            // stored at 105 appears at 75.
            int onScreenY = button.method_46427() - (int) scrollOffset;
            if (mouseX >= button.method_46426() && mouseX < button.method_46426() + button.method_25368()
                    && mouseY >= onScreenY && mouseY < onScreenY + button.method_25364()) {
                context.method_51438(this.field_22793, tip, mouseX, mouseY);
                return;
            }
        }
    }

    private void renderScrollbar(class_332 context, int mouseX, int mouseY) {
        int maxScroll = getMaxScroll();
        // No bar is drawn when the content fits in the band.
        if(maxScroll <= 0) return;
        // 드래그 가능 영역(트랙)은 스크롤 영역과 동일하게 패딩을 적용한다.
        int trackTop = scrollAreaTop + CLIP_PADDING;
        int trackBottom = scrollAreaBottom - CLIP_PADDING;
        int trackHeight = trackBottom - trackTop;
        int scrollbarX = this.field_22789 - SCROLLBAR_WIDTH - 4;
        context.method_25294(scrollbarX, trackTop, scrollbarX + SCROLLBAR_WIDTH, trackBottom, 0x40FFFFFF);
        // viewRatio compares the band height with the content height below scrollAreaTop. With a
        // height of 240 it is 172 / 233 ≈ 0.74, which gives a 122 px handle on a 166 px track; the
        // handle is never shorter than 20 px.
        float viewRatio = (float)(scrollAreaBottom - scrollAreaTop) / (contentHeight - scrollAreaTop);
        int handleHeight = Math.max(20, (int)((trackHeight) * viewRatio));
        float scrollRatio = (float)scrollOffset / maxScroll;
        // The handle travels over trackHeight − handleHeight, so at scrollOffset equal to
        // maxScroll it rests at the bottom of the track.
        int handleY = trackTop + (int)((trackHeight - handleHeight) * scrollRatio);
        boolean isHovered = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH && mouseY >= handleY && mouseY <= handleY + handleHeight;
        int handleColor = (isDraggingScrollbar || isHovered) ? 0xFFCCCCCC : 0xFFAAAAAA;
        context.method_25294(scrollbarX, handleY, scrollbarX + SCROLLBAR_WIDTH, handleY + handleHeight, handleColor);
    }

    /**
     * How far the content bottom extends below the band bottom, never negative.
     */
    private int getMaxScroll() { return Math.max(0, contentHeight - scrollAreaBottom); }
    private void clampScrollOffset() { scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScroll())); }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Wheel input counts only over the band. Each unit of verticalAmount moves 20 px, and a
        // positive amount scrolls toward the top.
        if (mouseY >= scrollAreaTop && mouseY <= scrollAreaBottom) {
            scrollOffset -= (verticalAmount * 20.0);
            clampScrollOffset();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A left click anywhere in the scrollbar column along the track starts a drag, even off
        // the handle. The offset then changes only as the mouse moves.
        if (button == 0) {
            int scrollbarX = this.field_22789 - SCROLLBAR_WIDTH - 4;
            int trackTop = scrollAreaTop + CLIP_PADDING;
            int trackBottom = scrollAreaBottom - CLIP_PADDING;
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                    mouseY >= trackTop && mouseY <= trackBottom) {
                isDraggingScrollbar = true;
                return true;
            }
        }
        // 클릭 감지 영역도 패딩을 적용한 클리핑 영역으로 제한한다.
        if (mouseY >= scrollAreaTop + CLIP_PADDING && mouseY <= scrollAreaBottom - CLIP_PADDING) {
            // Adds scrollOffset back so the hit test uses the buttons' stored coordinates; the
            // first button hit gets the click.
            double adjustedMouseY = mouseY + scrollOffset;
            for (class_4185 btn : scrollableButtons) {
                if (btn.method_25405(mouseX, adjustedMouseY)) {
                    btn.method_25402(mouseX, adjustedMouseY, button);
                    return true;
                }
            }
        }
        // The done button is tested with raw coordinates because it never scrolls.
        if (doneButton.method_25405(mouseX, mouseY)) {
            doneButton.method_25402(mouseX, mouseY, button);
            return true;
        }
        // A click that hits no control returns false without reaching the base class.
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar && button == 0) {
            // Uses the same padded track height as renderScrollbar, so the drag matches the drawn
            // handle.
            int trackHeight = scrollAreaBottom - CLIP_PADDING - (scrollAreaTop + CLIP_PADDING);
            int maxScroll = getMaxScroll();
            if(maxScroll > 0) {
                float viewRatio = (float)(scrollAreaBottom - scrollAreaTop) / (contentHeight - scrollAreaTop);
                int handleHeight = Math.max(20, (int)((trackHeight) * viewRatio));
                int availableTrack = trackHeight - handleHeight;
                if(availableTrack > 0) {
                    // Scales pointer movement from track pixels to content pixels. With 44 px of
                    // free track and a maxScroll of 61, dragging 11 px scrolls about 15 px.
                    scrollOffset += (deltaY / availableTrack) * maxScroll;
                    clampScrollOffset();
                }
            }
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left release ends a drag, wherever the pointer is.
            isDraggingScrollbar = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        // Returns to parent by passing it to field_22787.method_1507, the same call used to open
        // the sub-screens. Nothing happens when field_22787 is null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
