package com.braderia.mcdrifthud.client.api;

import com.braderia.mcdrifthud.client.config.HudConfigManager;
import com.braderia.mcdrifthud.client.config.HudDesignStyle;
import com.braderia.mcdrifthud.client.config.OtherUiDesignStyle;
import com.braderia.mcdrifthud.client.gui.MCRiderConfigScreen;
import com.braderia.mcdrifthud.client.util.WindowResizeScheduler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

@Environment(EnvType.CLIENT)
public final class MCDriftHudAPI {
    private MCDriftHudAPI() {}

    /**
     * 메뉴 버튼 숨김 여부.
     * setMenuButtonHidden(true) 호출 시 이후 열리는 메뉴 화면에 버튼이 추가되지 않음
     */
    private static volatile boolean menuButtonHidden = false;

    public static void setMenuButtonHidden(boolean hidden) {
        menuButtonHidden = hidden;
    }

    public static boolean isMenuButtonHidden() {
        return menuButtonHidden;
    }

    // ─── 해상도 상수 ────────────────────────────────────────────────────────────
    private static final int MAX_RES_W = 7680;
    private static final int MAX_RES_H = 4320;

    // ─── 디자인 스타일 ───────────────────────────────────────────────────────────

    public static String getDesignStyleId() {
        return HudConfigManager.getCurrentDesignStyle().getId();
    }

    /** 메인 스레드로 위임하여 디자인 스타일 설정 */
    public static void setDesignStyle(String id) {
        // Setters queue work on the client thread; called from another thread, a getter may still
        // return the old value until the task runs.
        class_310.method_1551().execute(() ->
            HudConfigManager.setCurrentDesignStyle(
                HudDesignStyle.fromId(id)));
    }

    public static String getOtherUiDesignStyleId() {
        return HudConfigManager.getOtherUiDesignStyle().getId();
    }

    public static void setOtherUiDesignStyle(String id) {
        class_310.method_1551().execute(() ->
            HudConfigManager.setOtherUiDesignStyle(
                OtherUiDesignStyle.fromId(id)));
    }

    // ─── 옵션 중 슬라이더 종류가 아닌 옵션 ─────────────────────────────────────────

    public static boolean isHideInvisibleEntities() {
        return HudConfigManager.isHidingTransparentEntity();
    }

    public static void setHideInvisibleEntities(boolean hide) {
        class_310.method_1551().execute(() -> HudConfigManager.setHideInvisibleEntities(hide));
    }

    public static String getTextDisplayModeName() {
        return HudConfigManager.getTextDisplayMode().name();
    }

    public static void setTextDisplayMode(String name) {
        class_310.method_1551().execute(() ->
            HudConfigManager.setTextDisplayMode(HudConfigManager.TextDisplayMode.fromNameSafe(name)));
    }

    /**
     * 게이지 스무더 설정값 (0~2 범위로 제한).
     * 설정 변경은 메인 스레드 위임으로 처리.
     */
    public static int getGaugeSmoother() {
        return HudConfigManager.getUseGaugeSmoother();
    }

    public static void setGaugeSmoother(int value) {
        // Clamped before scheduling, e.g. 5 becomes 2 and -1 becomes 0.
        int clamped = Math.max(0, Math.min(value, 2));
        class_310.method_1551().execute(() -> HudConfigManager.setUseGaugeSmoother(clamped));
    }

    /**
     * 모든 설정을 기본값으로 초기화. 본문은 HudConfigManager.resetToDefaults() 위임.
     */
    public static void resetToDefaults() {
        class_310.method_1551().execute(HudConfigManager::resetToDefaults);
    }

    public static double getRankBoardOffsetX() {
        return HudConfigManager.getRankBoardOffsetX();
    }

    public static double getRankBoardOffsetY() {
        return HudConfigManager.getRankBoardOffsetY();
    }

    public static void setRankBoardOffset(double x, double y) {
        class_310.method_1551().execute(() -> HudConfigManager.setRankBoardOffset(x, y));
    }

    // ─── 창 모드 해상도 ─────────────────────────────────────────────────────────

    public static float getResolutionRatioX() {
        return HudConfigManager.getResRatioX();
    }

    public static float getResolutionRatioY() {
        return HudConfigManager.getResRatioY();
    }

    public static int getResolutionHeight() {
        return HudConfigManager.getResH();
    }

    /**
     * 창 모드 해상도 설정.
     * H는 모니터 해상도를 초과할 수 없으며, 초과 시 모니터 해상도로 자동 제한.
     * W = H * (ratioX / ratioY) 로 계산. 실패 시 무시.
     * 게임 창이 전체화면 상태면 창 모드로 먼저 복귀 후 크기 적용.
     */
    public static void setWindowedResolution(float ratioX, float ratioY, int height) {
        class_310.method_1551().execute(() -> applyWindowedResolution(ratioX, ratioY, height));
    }

    /**
     * 주 모니터 높이가 minMonitorHeight 미만이거나 확인할 수 없으면
     * fallback 비율/높이를, 그렇지 않으면 기본 비율/높이를 적용.
     */
    public static void setWindowedResolution(float ratioX, float ratioY, int height,
                                              int minMonitorHeight,
                                              float fallbackRatioX, float fallbackRatioY, int fallbackHeight) {
        class_310.method_1551().execute(() -> {
            int monitorHeight = getPrimaryMonitorHeight();
            // A monitor height of 0 means it could not be read, and that also selects the
            // fallback.
            boolean useFallback = monitorHeight <= 0 || monitorHeight < minMonitorHeight;
            if (useFallback) {
                applyWindowedResolution(fallbackRatioX, fallbackRatioY, fallbackHeight);
            } else {
                applyWindowedResolution(ratioX, ratioY, height);
            }
        });
    }

    private static void applyWindowedResolution(float ratioX, float ratioY, int height) {
        // Invalid input is ignored silently, and the MAX_RES_H check uses the height as requested,
        // before the monitor clamp.
        if (ratioX <= 0 || ratioY <= 0 || height <= 0 || height > MAX_RES_H) return;
        height = clampHeightToMonitor(height);
        // Width comes from the clamped height. Example: 16:9 at 1080 gives 1920, but on a
        // 900-pixel monitor the height becomes 900 and the width 1600.
        int w = Math.round(height * (ratioX / ratioY));
        if (w <= 0 || w > MAX_RES_W) return;
        // Saved only after both checks pass, and the stored height is the clamped one.
        HudConfigManager.setResolution(ratioX, ratioY, height);
        restoreThenResize(w, height);
    }

    /**
     * 게임 창을 창 모드 + (width × height)로 적용.
     * 전체화면 상태면 전체화면을 해제하고 fullscreen 옵션을 false로 동기화한 뒤 리사이즈를 예약,
     * 이미 창 모드면 즉시 적용.
     */
    public static void restoreThenResize(int width, int height) {
        // Not wrapped in execute, unlike the setters, so callers must already be on the client
        // thread.
        if (width <= 0 || height <= 0) return;
        class_310 client = class_310.method_1551();
        class_1041 window = client.method_22683();
        if (window.method_4498()) {
            window.method_4500(); // 전체화면 해제
            // Turning the fullscreen option off keeps it in line with the window that just left
            // fullscreen; the resize is scheduled, not applied at once.
            client.field_1690.method_42447().method_41748(false);
            WindowResizeScheduler.schedule(width, height);
        } else {
            WindowResizeScheduler.applyWindowedGeometry(window, width, height);
        }
    }

    /** height가 모니터 해상도를 초과하지 않도록 클램프. 모니터 정보 획득 실패 시 원값 반환. */
    public static int clampHeightToMonitor(int height) {
        int monitorH = getPrimaryMonitorHeight();
        // A monitor height of 0 or less means unknown, and the height is returned unchanged.
        return monitorH > 0 && height > monitorH ? monitorH : height;
    }

    /** 주 모니터의 세로 해상도를 반환. GLFW 호출 실패 시 0. */
    public static int getPrimaryMonitorHeight() {
        long monitor = GLFW.glfwGetPrimaryMonitor();
        if (monitor == 0L) return 0;
        GLFWVidMode vidMode = GLFW.glfwGetVideoMode(monitor);
        return vidMode == null ? 0 : vidMode.height();
    }

    // ─── 설정 화면 열기 ──────────────────────────────────────────────────────────

    /**
     * HUD 설정 화면을 엽니다. 메인 스레드 위임 포함.
     * 현재 화면을 부모로 설정합니다.
     */
    public static void openSettings() {
        class_310 client = class_310.method_1551();
        // The parent is read when the task runs, so it is whatever screen is open at that moment.
        client.execute(() ->
            client.method_1507(new MCRiderConfigScreen(client.field_1755)));
    }
}
