package com.braderia.mcdrifthud.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

@Environment(EnvType.CLIENT)
public final class WindowResizeScheduler {

    private WindowResizeScheduler() {}

    /**
     * Volatile so poll sees values written on another thread. schedule and poll are synchronized,
     * so poll never takes the width of one request and the height of another.
     */
    private static volatile int pendingWidth = 0;
    private static volatile int pendingHeight = 0;

    /** 새 창 크기 예약. 직전 예약은 덮어씀 (단일 슬롯). */
    public static synchronized void schedule(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
    }

    /** 대기 중인 리사이즈가 있으면 한 번에 적용. */
    public static synchronized void poll() {
        // A size of zero or less means nothing is pending, so schedule(0, 0) cancels.
        if (pendingWidth <= 0 || pendingHeight <= 0) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;
        class_1041 window = client.method_22683();
        if (window.method_4498()) return; // 전체 화면이면 예약을 유지한 채 적용을 미룬다

        // Clearing happens before applying, so a schedule made during the apply stays pending.
        final int w = pendingWidth;
        final int h = pendingHeight;
        pendingWidth = 0;
        pendingHeight = 0;
        applyWindowedGeometry(window, w, h);
    }

    /** Main display (primary monitor) 중앙 정렬로 windowed 모드 + 사이즈 적용. */
    public static void applyWindowedGeometry(class_1041 window, int width, int height) {
        long handle = window.method_4490();
        // 먼저 windowed 상태로 복원.
        GLFW.glfwRestoreWindow(handle);
        int posX = 0, posY = 0;
        long monitor = GLFW.glfwGetPrimaryMonitor();
        if (monitor != 0) {
            GLFWVidMode vidMode = GLFW.glfwGetVideoMode(monitor);
            if (vidMode != null) {
                // Centres on the primary monitor and clamps to 0 when the window is larger than
                // the monitor. Example: a 1920x1080 monitor with a 1280x720 window gives (320,
                // 180).
                posX = Math.max(0, (vidMode.width() - width) / 2);
                posY = Math.max(0, (vidMode.height() - height) / 2);
            }
        }
        // Monitor 0 makes the window windowed; GLFW_DONT_CARE leaves the refresh rate unchanged.
        GLFW.glfwSetWindowMonitor(handle, 0, posX, posY, width, height, GLFW.GLFW_DONT_CARE);
    }
}
