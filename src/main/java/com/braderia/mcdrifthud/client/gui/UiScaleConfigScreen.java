/*
 * Provides an in-game editor where the player adjusts the scale, rotation and position of three
 * HUD elements with sliders and mouse drags while live previews are drawn. Edits go into
 * per-element pending buffers, which are seeded from HudConfigManager on first setup. The save
 * button writes all of them back inside one config batch; leaving without saving leaves the config
 * untouched. Each frame draws previews of the rank board, lap timer and speedometer with sample or
 * live data and records each one's hitbox, pivot and rotation. Mouse presses test those cached
 * hitboxes to select and start dragging an element, and drags turn pixel deltas into offsets
 * clamped to 0..1.
 */
package com.braderia.mcdrifthud.client.gui;

import com.braderia.mcdrifthud.client.config.EngineDisplayConfig;
import com.braderia.mcdrifthud.client.config.EngineKind;
import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.data.HudData;
import com.braderia.mcdrifthud.client.data.HudDataStore;
import com.braderia.mcdrifthud.client.race.LapTimerRenderer;
import com.braderia.mcdrifthud.client.race.LapTimerRendererOriginal;
import com.braderia.mcdrifthud.client.rankhud.RankBoardRenderer;
import com.braderia.mcdrifthud.client.rankhud.RankBoardRendererOriginal;
import com.braderia.mcdrifthud.client.tachometer.TachoDashboardLayout;
import com.braderia.mcdrifthud.client.tachometer.TachometerHub;
import com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite;
import com.braderia.mcdrifthud.client.tachometer.model.TachoPlacement;
import com.braderia.mcdrifthud.client.tachometer.model.TachometerParams;
import com.braderia.mcdrifthud.client.tachometer.state.DraftBlinkState;
import com.braderia.mcdrifthud.client.tachometer.state.InstantBoostAnimState;
import com.braderia.mcdrifthud.client.tachometer.state.SpeedSmoother;
import com.braderia.mcdrifthud.client.tachometer.state.TachoShakeState;
import com.braderia.mcdrifthud.client.tachometer.state.TeamBoosterConsumeTracker;
import com.braderia.mcdrifthud.client.tachometer.state.TeamGaugeAnimState;
import com.braderia.mcdrifthud.client.util.HudAnchor;
import com.braderia.mcdrifthud.client.util.TextFontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * A screen that keeps its own copy of edits and only calls HudConfigManager setters from the save
 * button; closing it hands the client the screen it was opened from.
 */
@Environment(EnvType.CLIENT)
public class UiScaleConfigScreen extends class_437 {

    /**
     * Screen handed to the client by method_25419 when this one closes.
     */
    private final class_437 parent;

    /**
     * Binds each editable HUD element to its getter and setter pairs in HudConfigManager, so the
     * screen reads and writes scale, rotation and offset through one interface; ordinal() also
     * indexes the hitbox caches.
     */
    @Environment(EnvType.CLIENT)
    public enum UiElement {
        /**
         * The SPEEDOMETER entry routes scale and rotation through the booster gauge accessors but
         * its offset through the speedometer ones; the order of the entries also fixes the
         * fallback order of mouse hit tests.
         */
        SPEEDOMETER ("속도계",    HudConfigManager::getBoosterGaugeScale,    HudConfigManager::setBoosterGaugeScale,  HudConfigManager::getBoosterGaugeRotation, HudConfigManager::setBoosterGaugeRotation, HudConfigManager::getSpeedometerOffsetX, HudConfigManager::getSpeedometerOffsetY, HudConfigManager::setSpeedometerOffset),
        LAP_TIMER   ("타이머",    HudConfigManager::getLapTimerScale,        HudConfigManager::setLapTimerScale,      HudConfigManager::getLapTimerRotation,       HudConfigManager::setLapTimerRotation,       HudConfigManager::getLapTimerOffsetX,       HudConfigManager::getLapTimerOffsetY,       HudConfigManager::setLapTimerOffset),
        RANK_BOARD  ("순위표",    HudConfigManager::getRankBoardScale,       HudConfigManager::setRankBoardScale,     HudConfigManager::getRankBoardRotation,      HudConfigManager::setRankBoardRotation,      HudConfigManager::getRankBoardOffsetX,      HudConfigManager::getRankBoardOffsetY,      HudConfigManager::setRankBoardOffset);

        private final String displayName;
        private final java.util.function.DoubleSupplier scaleGetter;
        private final java.util.function.DoubleConsumer scaleSetter;
        private final java.util.function.DoubleSupplier rotationGetter;
        private final java.util.function.DoubleConsumer rotationSetter;
        private final java.util.function.DoubleSupplier offsetXGetter;
        private final java.util.function.DoubleSupplier offsetYGetter;
        /**
         * The offset is written as one x,y pair, so both axes are committed together on save.
         */
        private final java.util.function.BiConsumer<Double, Double> offsetSetter;

        UiElement(String displayName,
                  java.util.function.DoubleSupplier scaleGetter,   java.util.function.DoubleConsumer scaleSetter,
                  java.util.function.DoubleSupplier rotationGetter, java.util.function.DoubleConsumer rotationSetter,
                  java.util.function.DoubleSupplier offsetXGetter,  java.util.function.DoubleSupplier offsetYGetter,
                  java.util.function.BiConsumer<Double, Double> offsetSetter) {
            this.displayName    = displayName;
            this.scaleGetter    = scaleGetter;
            this.scaleSetter    = scaleSetter;
            this.rotationGetter = rotationGetter;
            this.rotationSetter = rotationSetter;
            this.offsetXGetter  = offsetXGetter;
            this.offsetYGetter  = offsetYGetter;
            this.offsetSetter   = offsetSetter;
        }

        public String getDisplayName()  { return displayName; }
        public double getScale()        { return scaleGetter.getAsDouble(); }
        public void   setScale(double s){ scaleSetter.accept(s); }
        public double getRotation()     { return rotationGetter.getAsDouble(); }
        public void   setRotation(double d) { rotationSetter.accept(d); }
        public double getOffsetX()      { return offsetXGetter.getAsDouble(); }
        public double getOffsetY()      { return offsetYGetter.getAsDouble(); }
        public void   setOffset(double x, double y) { offsetSetter.accept(x, y); }
    }

    // -------------------------------------------------------------------------
    // 위젯 레이아웃 상수
    // -------------------------------------------------------------------------

    /** 슬라이더 세로 영역을 중심 기준으로 위로 이동시키는 픽셀. */
    private static final int PANEL_Y_SHIFT = 65;

    /** 버튼 사이의 픽셀 간격. */
    private static final int BUTTON_GAP = 10;

    /**
     * The element whose values the two sliders show and edit; it starts on the rank board and
     * changes only when a mouse press hits another element.
     */
    private UiElement selectedElement = UiElement.RANK_BOARD;

    /** 엘리먼트별 마지막으로 렌더링된 히트박스: UiElement.ordinal() x {x, y, w, h}. */
    private final int[][] hitboxes = new int[UiElement.values().length][4];

    /** 엘리먼트별 회전 피벗 (렌더링된 앵커): UiElement.ordinal() x {px, py}. */
    private final int[][] hitboxPivots = new int[UiElement.values().length][2];

    /** 엘리먼트별 마지막으로 렌더링된 회전 각도 (도). */
    private final double[] hitboxRotationDeg = new double[UiElement.values().length];

    private UiScaleSlider scaleSlider;
    private UiRotationSlider rotationSlider;
    private boolean isDragging = false;
    private UiElement draggingElement = null;
    private double lastMouseX, lastMouseY;

    // -------------------------------------------------------------------------
    // 보류 중인 편집 버퍼: '저장'을 누를 때만 설정에 반영됩니다.
    // -------------------------------------------------------------------------

    private final java.util.EnumMap<UiElement, Double>    pendingScale    = new java.util.EnumMap<>(UiElement.class);
    /**
     * Each entry is replaced by a fresh array on every update through setPendingOffset, never
     * edited in place.
     */
    private final java.util.EnumMap<UiElement, double[]>  pendingOffset   = new java.util.EnumMap<>(UiElement.class); // {x, y}
    private final java.util.EnumMap<UiElement, Double>    pendingRotation = new java.util.EnumMap<>(UiElement.class);

    /**
     * render()에서 설정되는 미리보기 배율; 마우스 좌표를 UI 픽셀로 변환할 때 사용됩니다.
     */
    private float currentPreviewScale = 1.0f;

    /**
     * 타코미터 미리보기 전용 상태 인스턴스 (실제 HUD 상태와 분리).
     */
    private final SpeedSmoother previewTachoSmoother = new SpeedSmoother();
    private final TachoShakeState previewShakeState = new TachoShakeState();
    private final TeamBoosterConsumeTracker previewTeamConsumeTracker = new TeamBoosterConsumeTracker();
    private final InstantBoostAnimState previewInstantBoostState = new InstantBoostAnimState();
    private final DraftBlinkState previewDraftState = new DraftBlinkState();
    private final TeamGaugeAnimState previewTeamGaugeAnimState = new TeamGaugeAnimState();

    /** 마지막 원본 타코미터 미리보기의 엔진 타입; 드래그 범위 계산에 사용.
     * {@code -1} = no tachometer preview yet */
    private int lastPreviewEngineType = -1;

    public UiScaleConfigScreen(class_437 parent) {
        super(class_2561.method_43470("인터페이스 배치 설정"));
        this.parent = parent;
    }

    /**
     * true when this screen is currently open.
     */
    public static boolean isPreviewScreenOpen() {
        // Static check that other code can call: true only when the client exists and its current
        // screen field holds an instance of this class.
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1755 instanceof UiScaleConfigScreen;
    }

    /**
     * Runs on each widget rebuild, including the first open; it recreates the sliders and buttons
     * but keeps the pending buffers, so edits survive a rebuild.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        int centerX = this.field_22789 / 2;

        // 이전 히트박스 초기화
        for (int i = 0; i < UiElement.values().length; i++) {
            // Zeroed hitboxes make hitTest reject every element until the next render fills them,
            // so a click before the first frame selects nothing.
            hitboxes[i] = new int[]{0, 0, 0, 0};
        }

        // 첫 오픈: 현재 설정값으로 보류 버퍼를 채움
        if (pendingScale.isEmpty()) {
            // pendingScale is never cleared, so this seeding happens once per screen instance; all
            // three maps are filled together, which the later get() calls depend on.
            for (UiElement el : UiElement.values()) {
                pendingScale.put(el, el.getScale());
                pendingRotation.put(el, el.getRotation());
                pendingOffset.put(el, new double[]{el.getOffsetX(), el.getOffsetY()});
            }
        } else if (scaleSlider != null) {
            // 재초기화 전에 현재 슬라이더 값을 보존
            captureSliderIntoPending();
        }
        // A rebuild cancels any drag in progress, so a release that arrives afterwards has nothing
        // to clear.
        isDragging = false;
        draggingElement = null;

        // Example: with a height of 480, panelY is 175, which puts the scale slider at y 165, the
        // rotation slider at 190, the reset buttons at 215 and save/exit at 240.
        int panelY = this.field_22790 / 2 - PANEL_Y_SHIFT;
        int sliderWidth = 200;
        
        // 크기 슬라이더 (선택된 엘리먼트의 보류 값으로 시작)
        this.scaleSlider = new UiScaleSlider(
                centerX - sliderWidth / 2, panelY - 10, sliderWidth, 20,
                pendingScale.get(selectedElement));
        this.method_37063(scaleSlider);

        // 회전 슬라이더 (선택된 엘리먼트의 보류 회전으로 시작)
        this.rotationSlider = new UiRotationSlider(
                centerX - sliderWidth / 2, panelY + 15, sliderWidth, 20,
                pendingRotation.get(selectedElement));
        this.method_37063(rotationSlider);

        // 초기화 버튼
        final int btnW = (sliderWidth - BUTTON_GAP) / 2;
        // btnW is (200 - 10) / 2 = 95, so the left button spans centerX-100..centerX-5 and the
        // right one centerX+5..centerX+100, leaving exactly BUTTON_GAP between them.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("크기와 회전 초기화"),
                btn -> { resetCurrentScaleAndRotation(); })
                .method_46434(centerX - sliderWidth / 2, panelY + 40, btnW, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("위치 초기화"),
                btn -> { resetCurrentPendingPosition(); })
                .method_46434(centerX + sliderWidth / 2 - btnW, panelY + 40, btnW, 20).method_46431());

        // 저장 / 나가기
        this.method_37063(class_4185.method_46430(class_2561.method_43470("저장"), button -> {
            // The selected element's latest values exist only in the sliders, so they are captured
            // first; otherwise the save would miss the last adjustment.
            captureSliderIntoPending();
            // The setter calls for every element run between beginBatch and endBatch, and the
            // finally makes sure endBatch runs even if a setter throws; saving does not close the
            // screen.
            HudConfigManager.beginBatch();
            try {
                for (UiElement el : UiElement.values()) {
                    el.setScale(pendingScale.get(el));
                    el.setRotation(pendingRotation.get(el));
                    double[] off = pendingOffset.get(el);
                    el.setOffset(off[0], off[1]);
                }
            } finally {
                HudConfigManager.endBatch();
            }
        }).method_46434(centerX - sliderWidth / 2, panelY + 65, btnW, 20).method_46431());
        // Exit writes nothing, so pending edits that were not saved beforehand never reach
        // HudConfigManager.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("나가기"), button -> {
            this.method_25419();
        }).method_46434(centerX + sliderWidth / 2 - btnW, panelY + 65, btnW, 20).method_46431());
    }

    /**
     * 현재 슬라이더 값을 선택된 엘리먼트의 보류 버퍼에 저장합니다.
     */
    private void captureSliderIntoPending() {
        // Stores rounded values (0.01 scale steps, whole degrees), which keeps saved values
        // consistent with the percent and degree labels shown in the previews.
        pendingScale.put(selectedElement, (double) roundedSliderScale());
        pendingRotation.put(selectedElement, (double) roundedSliderRotation());
    }

    /**
     * 현재 요소의 보류 크기와 회전을 기본값으로 되돌립니다. 위치는 영향을 받지 않습니다.
     */
    private void resetCurrentScaleAndRotation() {
        // Both the buffer and the slider are set, because the next captureSliderIntoPending would
        // otherwise copy the old slider position back over the reset.
        pendingScale.put(selectedElement, 1.0);
        scaleSlider.setValue(1.0);
        pendingRotation.put(selectedElement, 0.0);
        rotationSlider.setValue(0.0);
    }

    /** 요소의 보류 오프셋 X. */
    private double pendingOffsetX(UiElement el) {
        // Depends on pendingOffset having been seeded for every element in method_25426; before
        // that, get() returns null and indexing it throws.
        return pendingOffset.get(el)[0];
    }

    /** 요소의 보류 오프셋 Y. */
    private double pendingOffsetY(UiElement el) {
        return pendingOffset.get(el)[1];
    }

    /** 요소의 보류 오프셋을 설정합니다. */
    private void setPendingOffset(UiElement el, double x, double y) {
        // A new array is stored on each call, so an array read earlier from the map is not
        // changed.
        pendingOffset.put(el, new double[]{x, y});
    }

    /**
     * 현재 요소의 보류 오프셋을 기본 위치로 되돌립니다.
     */
    private void resetCurrentPendingPosition() {
        // Only the offset is reset, and scale and rotation stay as they are; the speedometer
        // default X is 0.5, while the other two return to 0, 0.
        switch (selectedElement) {
            case SPEEDOMETER  -> setPendingOffset(UiElement.SPEEDOMETER,  0.5,  0.0);
            case LAP_TIMER    -> setPendingOffset(UiElement.LAP_TIMER,    0.0,  0.0);
            case RANK_BOARD   -> setPendingOffset(UiElement.RANK_BOARD,   0.0,  0.0);
        }
    }

    /** 크기 슬라이더 값을 0.01 단위로 반올림. */
    private float roundedSliderScale() {
        // Example: a slider scale of 1.2367 becomes 123.67, rounds to 124 and returns 1.24.
        return (float)(Math.round(scaleSlider.getScaleValue() * 100.0) / 100.0);
    }

    /** 회전 슬라이더 값을 정수 각도로 반올림. */
    private float roundedSliderRotation() {
        // Math.round on a float rounds half up, so 12.5 gives 13 and -12.5 gives -12.
        return Math.round(rotationSlider.getRotationValue());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn before super so the widgets drawn by super appear on top of it;
        // the previews drawn afterwards are painted over both.
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        // 실제 HUD와 같은 배율로 미리보기를 렌더링
        float previewScale = HudAnchor.calcRenderScale(1.0F);
        // Cached for the mouse handlers, which divide raw mouse coordinates by it; it stays 1.0
        // until the first frame.
        currentPreviewScale = previewScale;
        // The push is matched by the pop in finally, so an exception in any preview cannot leave
        // the scale applied to later drawing.
        context.method_51448().method_22903();
        try {
            // Everything drawn below, and every hitbox recorded, is in these scaled UI pixels
            // rather than raw screen pixels.
            context.method_51448().method_22905(previewScale, previewScale, 1.0f);

            // 순위표 미리보기
            float rankScale = (UiElement.RANK_BOARD == selectedElement) ? roundedSliderScale() : pendingScale.get(UiElement.RANK_BOARD).floatValue();
            // The selected element previews the live slider values, so moving a slider updates its
            // preview at once; the other elements use their pending buffers.
            float rankRotation = (UiElement.RANK_BOARD == selectedElement) ? roundedSliderRotation() : pendingRotation.get(UiElement.RANK_BOARD).floatValue();
            // The draw order is rank board, lap timer, then speedometer, so the speedometer is
            // painted over the others where they overlap; hit testing uses enum order instead.
            renderRankBoardPreview(context, hitboxes[UiElement.RANK_BOARD.ordinal()],
                    UiElement.RANK_BOARD == selectedElement,
                    rankScale, rankRotation);

            // 타이머 미리보기
            float lapTimerScale = (UiElement.LAP_TIMER == selectedElement) ? roundedSliderScale() : pendingScale.get(UiElement.LAP_TIMER).floatValue();
            float lapTimerRotation = (UiElement.LAP_TIMER == selectedElement) ? roundedSliderRotation() : pendingRotation.get(UiElement.LAP_TIMER).floatValue();
            renderLapTimerPreview(context, hitboxes[UiElement.LAP_TIMER.ordinal()],
                    UiElement.LAP_TIMER == selectedElement,
                    lapTimerScale, lapTimerRotation);

            // 속도계 미리보기
            boolean isCombinedSelected = (UiElement.SPEEDOMETER == selectedElement);
            float combinedScale = isCombinedSelected ? roundedSliderScale() : pendingScale.get(UiElement.SPEEDOMETER).floatValue();
            float combinedRotation = isCombinedSelected ? roundedSliderRotation() : pendingRotation.get(UiElement.SPEEDOMETER).floatValue();

            // The original design renders through TachometerHub and receives the preview scale so
            // it can undo it; the other style draws through TachoDashboardLayout directly in UI
            // pixels.
            if (HudConfigManager.getCurrentDesignStyle() == HudDesignStyle.ORIGINAL) {
                renderOriginalTachometerPreview(context, hitboxes[UiElement.SPEEDOMETER.ordinal()],
                        isCombinedSelected, combinedScale, combinedRotation, previewScale);
            } else {
                renderCombinedBoosterSpeedPreview(context, hitboxes[UiElement.SPEEDOMETER.ordinal()],
                        isCombinedSelected, combinedScale, combinedRotation);
            }
        } finally {
            context.method_51448().method_22909();
        }

        // 현재 선택된 엘리먼트
        String selectedText = "현재 선택: " + selectedElement.getDisplayName();
        // Centred horizontally; with a height of 480 it sits at y 240 - 65 - 35 = 140, above the
        // scale slider.
        context.method_27535(this.field_22793, TextFontUtil.lit(selectedText), this.field_22789 / 2 - TextFontUtil.getWidth(this.field_22793, selectedText) / 2, this.field_22790 / 2 - PANEL_Y_SHIFT - 35, 0xFFFFFF);

        // 제목
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
        // 조작 안내
        context.method_27534(this.field_22793, TextFontUtil.lit("드래그로 이동(Shift - 좌우 | Ctrl - 상하)"), this.field_22789 / 2, this.field_22790 - 20, 0x888888);
    }

    // -------------------------------
    // 엘리먼트별 미리보기 렌더링
    // -------------------------------

    /**
     * Renders the Rank Board preview at the given scale and rotation and writes its
     * hitbox into {@code box} and its pivot/rotation into the caches.
     */
    private void renderRankBoardPreview(class_332 context, int[] box, boolean isSelected, float scale, float rotation) {
        // Fails fast with a NullPointerException if the client reference is not set.
        Objects.requireNonNull(this.field_22787);
        String[] dummyNames = {"TestNameBox1", "TestNameBox2", "TestNameBox3", "TestNameBox4",
                "TestNameBox5", "TestNameBox6", "TestNameBox7", "TestNameBox8"};

        // Anchor from the pending offset (applied on "저장").
        int[] anchor = RankBoardRenderer.calcRankBoardAnchor(this.field_22787.method_22683().method_4489(), this.field_22787.method_22683().method_4506(),
            this.pendingOffsetX(UiElement.RANK_BOARD),
            this.pendingOffsetY(UiElement.RANK_BOARD));

        // The pivot and angle are cached for unrotatePoint, so clicks can be mapped back into this
        // preview's unrotated frame.
        hitboxPivots[UiElement.RANK_BOARD.ordinal()] = new int[]{anchor[0], anchor[1]};
        hitboxRotationDeg[UiElement.RANK_BOARD.ordinal()] = rotation;

        // Rotate the renderer around the anchor.
        context.method_51448().method_22903();
        // The rotation applies only between this push and the pop at the end of the method; the
        // hitbox stored below is unrotated.
        HudAnchor.rotateAroundAnchor(context, anchor[0], anchor[1], rotation);

        // Both branches build the same sample board, each with its own renderer's row and params
        // types.
        boolean isOriginal = HudConfigManager.getOtherUiDesignStyle() == OtherUiDesignStyle.ORIGINAL;

        int[] size;
        if (isOriginal) {
            // The first row is marked as the subject.
            List<RankBoardRendererOriginal.RankRow> rows = new ArrayList<>();
            // Eight sample rows ranked 1 to 8, with only the first flagged as the subject; the
            // header and team score are fixed sample values.
            for (int i = 0; i < dummyNames.length; i++) {
                boolean isSubject = (i == 0);
                rows.add(new RankBoardRendererOriginal.RankRow(dummyNames[i], i + 1, isSubject, 0));
            }
            RankBoardRendererOriginal.RankBoardDrawParams p = new RankBoardRendererOriginal.RankBoardDrawParams.Builder()
                    .anchor(anchor[0], anchor[1])
                    .scale(scale)
                    .header("1", "st", "/8")
                    .rows(rows)
                    .teamScore(4, 4)
                    .build();
            // The returned size is multiplied by scale below to give the on-screen extent.
            size = RankBoardRendererOriginal.drawRankBoard(context, this.field_22793, p);
        } else {
            // The first row is marked as the subject.
            List<RankBoardRenderer.RankRow> rows = new ArrayList<>();
            for (int i = 0; i < dummyNames.length; i++) {
                boolean isSubject = (i == 0);
                rows.add(new RankBoardRenderer.RankRow(dummyNames[i], i + 1, isSubject, 0));
            }
            RankBoardRenderer.RankBoardDrawParams p = new RankBoardRenderer.RankBoardDrawParams.Builder()
                    .anchor(anchor[0], anchor[1])
                    .scale(scale)
                    .header("1", "st", "/8")
                    .rows(rows)
                    .teamScore(4, 4)
                    .build();
            size = RankBoardRenderer.drawRankBoard(context, this.field_22793, p);
        }
        int totalW = size[0];
        int totalH = size[1];
        // Example: a 100 x 80 board at scale 1.5 gives 150 x 120, truncated toward zero by the int
        // cast.
        int scaledW = (int)(totalW * scale);
        int scaledH = (int)(totalH * scale);

        // The hitbox starts at the anchor, which is the board's top-left corner here, and adds 4
        // to each dimension, giving a 154 x 124 box for the example above.
        box[0] = anchor[0];
        box[1] = anchor[1];
        box[2] = scaledW + 4;
        box[3] = scaledH + 4;

        // Four 2-pixel red bars frame the area from the anchor to anchor plus scaled size, drawn
        // under the same rotation as the board and only for the selected element.
        if (isSelected) {
            int bc = 0xFFFF0000;
            context.method_25294(anchor[0] - 2, anchor[1] - 2, anchor[0] + scaledW + 2, anchor[1], bc);
            context.method_25294(anchor[0] - 2, anchor[1] + scaledH, anchor[0] + scaledW + 2, anchor[1] + scaledH + 2, bc);
            context.method_25294(anchor[0] - 2, anchor[1] - 2, anchor[0], anchor[1] + scaledH + 2, bc);
            context.method_25294(anchor[0] + scaledW, anchor[1] - 2, anchor[0] + scaledW + 2, anchor[1] + scaledH + 2, bc);
        }

        // A label such as 125% for scale 1.25, centred under the board 8 pixels below its bottom
        // edge.
        String pct = String.format("%.0f%%", scale * 100);
        context.method_27535(field_22793, TextFontUtil.lit(pct), anchor[0] + (scaledW - TextFontUtil.getWidth(field_22793, pct)) / 2, anchor[1] + scaledH + 8, 0xAAAAAA);
        context.method_51448().method_22909();
    }

    /**
     * Renders the Lap Timer preview. Anchor from LapTimerRenderer.calcLapTimerAnchor(),
     * which represents the RIGHT EDGE of the widget. We subtract scaledW to get the
     * left edge for accurate hitbox. Drawing under rotation via rotateAroundAnchor()
     * around the right edge (anchorX, anchorY).
     */
    private void renderLapTimerPreview(class_332 context, int[] box, boolean isSelected, float scale, float rotation) {
        Objects.requireNonNull(this.field_22787);
        int[] anchor = LapTimerRenderer.calcLapTimerAnchor(this.field_22787.method_22683().method_4489(), this.field_22787.method_22683().method_4506(),
                this.pendingOffsetX(UiElement.LAP_TIMER),
                this.pendingOffsetY(UiElement.LAP_TIMER));
        // The pivot is the anchor, which is the timer's top-right corner because the box extends
        // left and down from it.
        hitboxPivots[UiElement.LAP_TIMER.ordinal()] = new int[]{anchor[0], anchor[1]};
        hitboxRotationDeg[UiElement.LAP_TIMER.ordinal()] = rotation;

        context.method_51448().method_22903();
        HudAnchor.rotateAroundAnchor(context, anchor[0], anchor[1], rotation);

        boolean isOriginal = HudConfigManager.getOtherUiDesignStyle() == OtherUiDesignStyle.ORIGINAL;

        int[] size;
        if (isOriginal) {
            LapTimerRendererOriginal.LapTimerDrawParams p = new LapTimerRendererOriginal.LapTimerDrawParams.Builder()
                    .anchor(anchor[0], anchor[1])
                    .scale(scale)
                    .cluster("1", "/3", "00:45.678", "01:23.456")
                    .build();
            size = LapTimerRendererOriginal.drawLapTimer(context, this.field_22793, p);
        } else {
            LapTimerRenderer.LapTimerDrawParams p = new LapTimerRenderer.LapTimerDrawParams.Builder()
                    .anchor(anchor[0], anchor[1])
                    .scale(scale)
                    .cluster("1", "/3 LAP", "00:45.678", "01:23.456")
                    .build();
            size = LapTimerRenderer.drawLapTimer(context, this.field_22793, p);
        }
        int scaledW = (int)(size[0] * scale);
        int scaledH = (int)(size[1] * scale);

        // anchor is the RIGHT edge -- left edge = anchor - scaledW
        int hitboxX = anchor[0] - scaledW;

        // Example: an anchor x of 400 and a scaledW of 120 give hitboxX 280 and a box spanning
        // 280..400; unlike the rank board, no padding is added to the width or height.
        box[0] = hitboxX;
        box[1] = anchor[1];
        box[2] = scaledW;
        box[3] = scaledH;

        // The outline spans from hitboxX to the anchor edge, extended 2 pixels outward on every
        // side.
        if (isSelected) {
            int bc = 0xFFFF0000;
            context.method_25294(hitboxX - 2, anchor[1] - 2, anchor[0] + 2, anchor[1], bc);
            context.method_25294(hitboxX - 2, anchor[1] + scaledH, anchor[0] + 2, anchor[1] + scaledH + 2, bc);
            context.method_25294(hitboxX - 2, anchor[1] - 2, hitboxX, anchor[1] + scaledH + 2, bc);
            context.method_25294(anchor[0], anchor[1] - 2, anchor[0] + 2, anchor[1] + scaledH + 2, bc);
        }

        String pct = String.format("%.0f%%", scale * 100);
        context.method_27535(field_22793, TextFontUtil.lit(pct), hitboxX + (scaledW - TextFontUtil.getWidth(field_22793, pct)) / 2, anchor[1] + scaledH + 8, 0xAAAAAA);
        context.method_51448().method_22909();
    }

    /**
     * Renders the combined booster/speed gauge preview, using the live tachometer
     * snapshot when fresh and dummy params otherwise.
     *
     * @param context
     * @param box
     * @param scale
     */
    private void renderCombinedBoosterSpeedPreview(class_332 context, int[] box, boolean isSelected, float scale, float rotation) {
        // The screen size goes through HudAnchor's scaling helpers before anchoring, the same
        // helpers the drag handler uses for this style.
        int sw = HudAnchor.scaledScreenWidth(Objects.requireNonNull(this.field_22787).method_22683().method_4489());
        int sh = HudAnchor.scaledScreenHeight(this.field_22787.method_22683().method_4506());
        double ox = this.pendingOffsetX(UiElement.SPEEDOMETER);
        double oy = this.pendingOffsetY(UiElement.SPEEDOMETER);

        int gaugeColor = HudConfigManager.getCustomBoosterColorRGB();
        // A fresh live snapshot is shown when one is available; otherwise sample params coloured
        // with the configured booster colour are used.
        TachometerParams live = TachometerRendererLite.getLiveSnapshotIfFresh();
        TachometerParams p = (live != null) ? live : TachoDashboardLayout.dummyParams(gaugeColor);

        // The anchor comes straight from the pending offset, so a drag shows up on the next frame.
        int[] anch = HudAnchor.calcAnchor(sw, sh, ox, oy);
        TachoPlacement placement = new TachoPlacement(anch[0], anch[1], scale);
        context.method_51448().method_22903();
        // The pivot and angle are cached before rotating, so hit tests undo the same rotation that
        // is applied here.
        hitboxPivots[UiElement.SPEEDOMETER.ordinal()] = new int[]{anch[0], anch[1]};
        hitboxRotationDeg[UiElement.SPEEDOMETER.ordinal()] = rotation;
        HudAnchor.rotateAroundAnchor(context, anch[0], anch[1], rotation);

        // drawHud returns the drawn area as x, y, width, height, which is copied into the shared
        // hitbox slot; the preview-only state objects are passed in for its animation updates.
        int[] hitbox = TachoDashboardLayout.drawHud(context, this.field_22793, p, placement, 1.0f, previewTachoSmoother, previewShakeState, previewTeamConsumeTracker, previewInstantBoostState, previewDraftState, previewTeamGaugeAnimState);
        box[0] = hitbox[0];
        box[1] = hitbox[1];
        box[2] = hitbox[2];
        box[3] = hitbox[3];

        // The outline is the hitbox grown by 2 pixels on each side, drawn as four 2-pixel bars.
        if (isSelected) {
            int bx = box[0] - 2, by = box[1] - 2;
            int bw = box[2] + 4, bh = box[3] + 4;
            int bc = 0xFFFF0000;
            context.method_25294(bx, by, bx + bw, by + 2, bc);
            context.method_25294(bx, by + bh - 2, bx + bw, by + bh, bc);
            context.method_25294(bx, by, bx + 2, by + bh, bc);
            context.method_25294(bx + bw - 2, by, bx + bw, by + bh, bc);
        }

        // The percent label is placed 5 pixels below the anchor, not below the hitbox.
        String scalePct = String.format("%.0f%%", scale * 100);
        context.method_27535(field_22793, TextFontUtil.lit(scalePct),
                box[0] + (box[2] - TextFontUtil.getWidth(field_22793, scalePct)) / 2, anch[1] + 5, 0xAAAAAA);
        context.method_51448().method_22909();
    }

    /**
     * Render the original gauge preview. Uses live HudData when riding a renderable
     * engine, otherwise dummy data (speed=120, NITRO).
     */
    private void renderOriginalTachometerPreview(class_332 context, int[] box, boolean isSelected, float scale, float rotation, float ambientPreviewScale) {
        class_310 mc = Objects.requireNonNull(this.field_22787);

        double ox = this.pendingOffsetX(UiElement.SPEEDOMETER);
        double oy = this.pendingOffsetY(UiElement.SPEEDOMETER);

        // Use live HUD data if riding, or dummy data for preview.
        HudData live = HudDataStore.current();
        // Live data is used only when the player is riding, not on a vanilla engine, and on an
        // engine kind that has a renderer; otherwise the fixed sample below keeps the preview
        // visible.
        boolean useLive = live.isRiding() && !live.isVanillaEngine()
                && isRenderableOriginalEngine(live.getEngineType());

        HudData data;
        if (useLive) {
            data = live;
        } else {
            // The sample uses engine type 0, which originalTextureSizeDesign sizes at 123 x 94.5
            // design units per unit of scale.
            data = HudData.builder()
                    .riding(true)
                    .engineType(0)
                    .vanillaEngine(false)
                    .speed(120)
                    .boosterType("NITRO")
                    .nitroCount(3)
                    .build();
        }
        int engineType = data.getEngineType();
        // Remembered so a later drag can compute the offset span for the same engine that was
        // drawn.
        lastPreviewEngineType = engineType;

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Built from the preview's scale, pending offset and rotation instead of values read from
        // HudConfigManager.
        EngineDisplayConfig config = new EngineDisplayConfig(scale, ox, oy, rotation);

        // Undo the preview scale so the tachometer renders in real screen pixels.
        context.method_51448().method_22903();
        // Example: a preview scale of 1.5 gives an inverse of 0.667, cancelling the outer scale; a
        // non-positive preview scale falls back to 1 to avoid dividing by zero.
        float inv = ambientPreviewScale > 0.0f ? 1.0f / ambientPreviewScale : 1.0f;
        context.method_51448().method_22905(inv, inv, 1.0f);
        try {
            // The pose pop in finally runs even if rendering throws, so the inverse scale never
            // leaks into the outline drawing.
            TachometerHub.renderEngineTachometer(context, screenWidth, screenHeight, data, config, true);
        } finally {
            context.method_51448().method_22909();
        }

        // Hitbox: anchor converted to UI pixels, size from the design texture size.
        int[] realAnchor = TachometerHub.calcOriginalEngineAnchor(engineType, ox, oy, screenWidth, screenHeight);
        // The anchor comes back in the renderer's pixels and is divided by the preview scale to
        // land in the same UI pixels as the other hitboxes; for example, 600 at scale 1.5 becomes
        // 400.
        int aX = Math.round(realAnchor[0] / ambientPreviewScale);
        int aY = Math.round(realAnchor[1] / ambientPreviewScale);

        // Example: a height of 1080 gives normScale 2; with a preview scale of 1.5, designToBox is
        // 1.333, so engine 0 at scale 1 maps to a 164 x 126 box.
        float normScale = screenHeight / 540.0F;
        float designToBox = (ambientPreviewScale > 0.0F) ? normScale / ambientPreviewScale : 1.0F;
        float[] texSize = originalTextureSizeDesign(engineType, scale);
        // The lower bounds keep a thin gauge clickable: engine 6 at scale 0.5 with designToBox 1
        // has a design height of 4.5, which rounds to 5 and is raised to 16.
        int bw = Math.max(24, Math.round(texSize[0] * designToBox));
        int bh = Math.max(16, Math.round(texSize[1] * designToBox));
        // The box is centred horizontally on the anchor and extends upward from it, so the anchor
        // is treated as the bottom-centre.
        box[0] = aX - bw / 2;
        box[1] = aY - bh;
        box[2] = bw;
        box[3] = bh;
        hitboxPivots[UiElement.SPEEDOMETER.ordinal()]   = new int[]{aX, aY};
        hitboxRotationDeg[UiElement.SPEEDOMETER.ordinal()] = rotation;

        // This rotation affects only the outline and label; the gauge itself was drawn by
        // TachometerHub with the rotation carried in the config.
        context.method_51448().method_22903();
        HudAnchor.rotateAroundAnchor(context, aX, aY, rotation);

        // Selection outline.
        if (isSelected) {
            int bx = box[0] - 2;
            int by = box[1] - 2;
            int outlineW = box[2] + 4;
            int outlineH = box[3] + 4;
            int bc = 0xFFFF0000;
            // top, bottom, left, right red
            context.method_25294(bx, by, bx + outlineW, by + 2, bc);
            context.method_25294(bx, by + outlineH - 2, bx + outlineW, by + outlineH, bc);
            context.method_25294(bx, by, bx + 2, by + outlineH, bc);
            context.method_25294(bx + outlineW - 2, by, bx + outlineW, by + outlineH, bc);
        }

        // The label sits 5 pixels below the box's bottom edge, centred on its width.
        String scalePct = String.format("%.0f%%", scale * 100);
        context.method_27535(field_22793, TextFontUtil.lit(scalePct),
                box[0] + (box[2] - TextFontUtil.getWidth(field_22793, scalePct)) / 2, box[1] + box[3] + 5, 0xAAAAAA);
        context.method_51448().method_22909();
    }

    /**
     * Pixels-per-unit-offset for drag deltas.<br>
     * [0] = UI-X pixels per 1.0 offsetX unit, [1] = UI-Y pixels per 1.0 offsetY unit.
     */
    private double[] calcOriginalDragSpan(int engineType) {
        // With no client there is no screen size, so zeros are returned and the drag handler then
        // skips both axes.
        class_310 mc = this.field_22787;
        if (mc == null) return new double[]{0.0, 0.0};
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        float previewScale = (this.currentPreviewScale > 0.0f) ? this.currentPreviewScale : 1.0f;

        // Evaluates the anchor at offset 0 and at offset 1 on each axis; the difference is how far
        // one full offset unit moves the gauge, with its sign kept.
        int[] atZero = TachometerHub.calcOriginalEngineAnchor(engineType, 0.0, 0.0, screenWidth, screenHeight);
        int[] atOneX = TachometerHub.calcOriginalEngineAnchor(engineType, 1.0, 0.0, screenWidth, screenHeight);
        int[] atOneY = TachometerHub.calcOriginalEngineAnchor(engineType, 0.0, 1.0, screenWidth, screenHeight);
        // Example: if offsetX 1 moves the anchor 800 pixels and the preview scale is 2, spanX is
        // 400, so a 20 UI-pixel drag adds 0.05.
        double spanX = (atOneX[0] - atZero[0]) / previewScale;
        double spanY = (atOneY[1] - atZero[1]) / previewScale;
        return new double[]{spanX, spanY};
    }

    /** Returns true if the engine type has a renderer. */
    private static boolean isRenderableOriginalEngine(int engineType) {
        return EngineKind.fromRealValue(engineType).hasRenderer();
    }

    /**
     * Approximate rendered design-pixel size for an engine type, used for the hitbox.
     */
    private static float[] originalTextureSizeDesign(int engineType, float scale) {
        // Sizes are per unit of scale and multiplied by it; several engine types share a size, and
        // any unlisted type uses the default. Example: type 3 at scale 2 gives 423 x 126.
        return switch (engineType) {
            case 0, 1 -> new float[]{123f * scale, 94.5f * scale};
            case 4, 8, 11 -> new float[]{154f * scale, 25f * scale};
            case 3 -> new float[]{211.5f * scale, 63f * scale};
            case 5 -> new float[]{180f * scale, 75f * scale};
            case 6 -> new float[]{130f * scale, 9f * scale};
            case 9 -> new float[]{180f * scale, 90f * scale};
            case 10 -> new float[]{223.5f * scale, 69f * scale};
            default -> new float[]{178.5f * scale, 64.5f * scale};
        };
    }

    // =====================================================================
    // Interaction
    // =====================================================================

    private boolean isOverAnyWidget(double mouseX, double mouseY) {
        // Clicks over any slider or button are left to the widgets, so they never start an element
        // drag; widgets whose field_22764 flag is false are ignored.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_339 widget) {
                if (widget.field_22764 && widget.method_25405(mouseX, mouseY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hitTest(UiElement element, double x, double y) {
        int[] box = hitboxes[element.ordinal()];
        // An element with no recorded area yet (zero width or height) can never be hit.
        if (box[2] <= 0 || box[3] <= 0) return false;
        // Map the mouse into the element's unrotated frame before the AABB test.
        double[] local = unrotatePoint(x, y, element);
        return local[0] >= box[0] && local[0] <= box[0] + box[2]
                && local[1] >= box[1] && local[1] <= box[1] + box[3];
    }

    /**
     * Rotates a point back around the element's pivot by its rendered rotation.
     */
    private double[] unrotatePoint(double x, double y, UiElement element) {
        // An angle of exactly 0 skips the trigonometry and returns the point unchanged.
        double deg = hitboxRotationDeg[element.ordinal()];
        if (deg == 0.0) return new double[]{x, y};
        int[] pivot = hitboxPivots[element.ordinal()];
        double rad = -Math.toRadians(deg);
        double dx = x - pivot[0];
        double dy = y - pivot[1];
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // A 2D rotation by the negated angle about the pivot. Example: pivot (100, 100), 90
        // degrees and point (100, 110) give dx 0, dy 10, cos 0 and sin -1, so the result is (110,
        // 100).
        return new double[]{pivot[0] + dx * cos - dy * sin, pivot[1] + dx * sin + dy * cos};
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left-button press on empty space can select or drag an element; everything else
        // falls through to super.
        if (button == 0 && !isOverAnyWidget(mouseX, mouseY)) {
            // Convert screen-pixel mouse to UI-pixel coordinates by dividing
            // through the live preview scale; hitboxes are stored in UI pixels.
            double scaledMouseX = mouseX / this.currentPreviewScale;
            // Example: a mouse x of 300 at a preview scale of 1.5 is tested against hitboxes at x
            // 200.
            double scaledMouseY = mouseY / this.currentPreviewScale;

            // Prefer the selected element, then check all elements in order.
            UiElement hit = hitTest(selectedElement, scaledMouseX, scaledMouseY) ? selectedElement : null;
            // The fallback loop follows enum order (speedometer, lap timer, then rank board), so
            // overlapping elements resolve in that order.
            if (hit == null) {
                for (UiElement element : UiElement.values()) {
                    if (hitTest(element, scaledMouseX, scaledMouseY)) {
                        hit = element;
                        break;
                    }
                }
            }
            if (hit != null) {
                // Keep the previous element's slider values before switching.
                captureSliderIntoPending();

                // Load the hit element's pending values into the sliders.
                selectedElement = hit;
                // setValue also refreshes the slider labels, so they show the newly selected
                // element's values at once.
                scaleSlider.setValue(pendingScale.get(hit));
                rotationSlider.setValue(pendingRotation.get(hit));
                isDragging = true;
                draggingElement = hit;
                // The last mouse position is kept in raw screen pixels; the drag handler divides
                // each difference by the preview scale.
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                // Returning true consumes the click so super does not also handle it.
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // A drag continues only for the element picked on press, so moving over another element's
        // hitbox does not switch the target.
        if (isDragging && draggingElement != null && button == 0) {
            // Record the actual mouse delta before saving new mouse position.
            double actualDeltaX = mouseX - lastMouseX;
            // Deltas are computed from the stored position rather than from the deltaX and deltaY
            // parameters.
            double actualDeltaY = mouseY - lastMouseY;
            lastMouseX = mouseX;
            lastMouseY = mouseY;

            // Scale delta by current preview scale for UI-pixel space.
            actualDeltaX /= this.currentPreviewScale;
            // Example: a 30-pixel move at a preview scale of 1.5 becomes a 20 UI-pixel delta.
            actualDeltaY /= this.currentPreviewScale;

            // Constraint to X/Y axis only when modifier is pressed.
            if (class_437.method_25442()) {
                // The first modifier zeroes vertical movement and the second zeroes horizontal
                // movement, matching the hint line; with both held the element does not move.
                actualDeltaY = 0;
            }
            if (class_437.method_25441()) {
                actualDeltaX = 0;
            }

            int w = HudAnchor.scaledScreenWidth(Objects.requireNonNull(this.field_22787).method_22683().method_4489());
            int h = HudAnchor.scaledScreenHeight(this.field_22787.method_22683().method_4506());

            // Define new offset coordinates based on selected element.
            double newOffsetX = pendingOffsetX(draggingElement);
            double newOffsetY = pendingOffsetY(draggingElement);

            // Each element converts pixel deltas to offset units with its own range and sign
            // convention.
            switch (draggingElement) {
                case SPEEDOMETER -> {
                    if (HudConfigManager.getCurrentDesignStyle() == HudDesignStyle.ORIGINAL) {
                        // --- Original: drag span derived from engine type ---
                        // Compute how many UI-pixels one offsetX/offsetY unit moves
                        // the engine, then scale the mouse delta by that span.
                        double[] span = calcOriginalDragSpan(lastPreviewEngineType);
                        // A zero span, as returned when there is no client, leaves that axis
                        // unchanged instead of dividing by zero.
                        if (span[0] != 0) newOffsetX += actualDeltaX / span[0];
                        if (span[1] != 0) newOffsetY += actualDeltaY / span[1];
                    } else {
                        // --- Combined: usable-range basis ---
                        // Max(1, ...) keeps the divisor positive on tiny screens. For example, a
                        // width of 400 gives a range of 370, so a 37 px drag adds 0.1.
                        int rangeX = Math.max(1, w - HudAnchor.MARGIN * 2);
                        int rangeUp = Math.max(1, h - HudAnchor.DEFAULT_Y - HudAnchor.MARGIN);
                        newOffsetX += actualDeltaX / rangeX;
                        // Y is subtracted, so dragging down lowers offsetY; the vertical range
                        // counts only the height left after removing HudAnchor.DEFAULT_Y and one
                        // margin.
                        newOffsetY -= actualDeltaY / rangeUp;
                    }
                }
                case LAP_TIMER -> {
                    // Both axes use the range from calcHudOffsetRange for the current window size.
                    int[] range = HudAnchor.calcHudOffsetRange(this.field_22787.method_22683().method_4489(), this.field_22787.method_22683().method_4506());
                    // X is subtracted, so dragging right lowers the lap timer's offsetX, while
                    // dragging down raises its offsetY.
                    newOffsetX -= actualDeltaX / range[0];
                    newOffsetY += actualDeltaY / range[1];
                }
                case RANK_BOARD -> {
                    int[] range = HudAnchor.calcHudOffsetRange(this.field_22787.method_22683().method_4489(), this.field_22787.method_22683().method_4506());
                    // Both signs are positive, so dragging right or down raises the rank board's
                    // offsets.
                    newOffsetX += actualDeltaX / range[0];
                    newOffsetY += actualDeltaY / range[1];
                }
            }

            // Offsets are clamped to 0..1, so dragging past an edge stops the element there; for
            // example, 0.97 plus 0.05 becomes 1.0.
            newOffsetX = Math.max(0.0, Math.min(1.0, newOffsetX));
            newOffsetY = Math.max(0.0, Math.min(1.0, newOffsetY));
            // Only the pending buffer changes; the preview picks it up on the next frame, and
            // nothing reaches the config until save.
            setPendingOffset(draggingElement, newOffsetX, newOffsetY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any left-button release ends the drag; the event is still passed to super so the widgets
        // see it.
        if (isDragging && button == 0) {
            isDragging = false;
            draggingElement = null;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25432() {
        // Close any config batch still open.
        HudConfigManager.endAllBatches();
        super.method_25432();
    }

    @Override
    public void method_25419() {
        // Does not call super; it only hands the client the parent screen, and does nothing when
        // the client reference is null.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    // -------------------------------------------------------------------------
    // Sliders
    // -------------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private static class UiScaleSlider extends class_357 {

        /**
         * The slider position 0..1 maps linearly onto 0.5..2.0, so scale 1.0 sits at (1.0 - 0.5) /
         * 1.5 = 0.333.
         */
        private static final double MIN_SCALE = 0.5;
        private static final double MAX_SCALE = 2.0;

        /**
         * The initial label is built from the given scale; later labels come from method_25346.
         */
        public UiScaleSlider(int x, int y, int width, int height, double currentScale) {
            super(x, y, width, height,
                    class_2561.method_43470("사이즈: " + String.format("%.0f%%", currentScale * 100)),
                    (currentScale - MIN_SCALE) / (MAX_SCALE - MIN_SCALE));
        }

        public double getScaleValue() {
            // The inverse of the constructor mapping: position 0.333 gives 0.5 + 0.333 * 1.5 =
            // 1.0.
            return MIN_SCALE + this.field_22753 * (MAX_SCALE - MIN_SCALE);
        }

        /** Programmatically set slider to align with target value, updating visible text. */
        public void setValue(double scale) {
            // The position is not clamped here, so a scale outside 0.5..2.0 puts it outside 0..1.
            this.field_22753 = (scale - MIN_SCALE) / (MAX_SCALE - MIN_SCALE);
            this.method_25346(); // Update visible text
        }

        @Override
        protected void method_25346() {
            // The label shows the unrounded scale as a whole percent; for example, 1.236 gives
            // 124%.
            this.method_25355(class_2561.method_43470("사이즈: " + String.format("%.0f%%", getScaleValue() * 100)));
        }

        /**
         * Left empty: the screen reads getScaleValue itself when rendering or capturing, so moving
         * the slider changes no config directly.
         */
        @Override
        protected void method_25344() {
        }
    }

    @Environment(EnvType.CLIENT)
    private static class UiRotationSlider extends class_357 {

        /**
         * The position 0..1 maps onto -180..180 degrees, so 0 degrees sits at 0.5 and 90 degrees
         * at 0.75.
         */
        private static final double MIN_DEG = -180.0;
        private static final double MAX_DEG = 180.0;

        public UiRotationSlider(int x, int y, int width, int height, double currentDegrees) {
            super(x, y, width, height,
                    class_2561.method_43470("회전: " + Math.round(currentDegrees) + "°"),
                    (currentDegrees - MIN_DEG) / (MAX_DEG - MIN_DEG));
        }

        /** Current rotation in degrees -180..+180. */
        public float getRotationValue() {
            // Example: position 0.25 gives -180 + 0.25 * 360 = -90.
            return (float)(MIN_DEG + this.field_22753 * (MAX_DEG - MIN_DEG));
        }

        /** Programmatically set slider to a target degree value, updating visible text. */
        public void setValue(double degrees) {
            // Uses the same linear mapping as the constructor, unclamped, so a value outside
            // -180..180 puts the position outside 0..1.
            this.field_22753 = (degrees - MIN_DEG) / (MAX_DEG - MIN_DEG);
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470("회전: " + Math.round(getRotationValue()) + "°"));
        }

        /**
         * Empty like the scale slider's; the screen reads the rotation on demand.
         */
        @Override
        protected void method_25344() {
        }
    }
}
