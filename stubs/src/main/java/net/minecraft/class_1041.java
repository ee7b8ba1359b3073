// Stand-in for Minecraft's Window (class_1041): a real GLFW window with no client API (no OpenGL;
// nothing is drawn into it), its size (as the window system last reported it while events were
// polled), the GUI scale derived from it, and fullscreen on the primary monitor.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

public final class class_1041 {
    private final long handle;
    private boolean fullscreen;
    private int windowedX, windowedY, windowedWidth, windowedHeight;
    private int width, height, framebufferWidth, framebufferHeight;
    private Runnable resolutionListener = () -> {};

    public class_1041(int width, int height, String title) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not be initialised (is DISPLAY set?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW window could not be created");
        int[] s = size(), fb = framebuffer();
        this.width = s[0]; this.height = s[1]; framebufferWidth = fb[0]; framebufferHeight = fb[1];
        GLFW.glfwSetWindowSizeCallback(handle, (h, w, ht) -> { this.width = w; this.height = ht; });
        GLFW.glfwSetFramebufferSizeCallback(handle, (h, w, ht) -> {
            framebufferWidth = w;
            framebufferHeight = ht;
            resolutionListener.run();
        });
        GLFW.glfwPollEvents();
    }

    /** Called when the framebuffer size changes (the client re-initialises its screen). */
    public void setResolutionListener(Runnable listener) { this.resolutionListener = listener; }

    /** Lets the window take the size and state the window system gave it. */
    public void pollEvents() {
        size(); // a round trip, so the window system's answers to earlier requests are in the queue
        GLFW.glfwPollEvents();
    }

    /** getHandle() */
    public long method_4490() { return handle; }

    private int[] size() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        return new int[] {w[0], h[0]};
    }

    private int[] framebuffer() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        return new int[] {w[0], h[0]};
    }

    /** getWidth() */
    public int method_4480() { return width; }

    /** getHeight() */
    public int method_4507() { return height; }

    /** getFramebufferWidth() */
    public int method_4489() { return framebufferWidth; }

    /** getFramebufferHeight() */
    public int method_4506() { return framebufferHeight; }

    /** getScaleFactor(): the largest GUI scale that keeps at least 320x240 scaled pixels. */
    public double method_4495() {
        int scale = 1;
        while (framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) scale++;
        return scale;
    }

    /** getScaledWidth() */
    public int method_4486() { return (int) Math.ceil(method_4489() / method_4495()); }

    /** getScaledHeight() */
    public int method_4502() { return (int) Math.ceil(method_4506() / method_4495()); }

    /** isFullscreen() */
    public boolean method_4498() { return fullscreen; }

    /** toggleFullscreen(): onto the primary monitor at its video mode, or back to the windowed size. */
    public void method_4500() {
        if (!fullscreen) {
            long monitor = GLFW.glfwGetPrimaryMonitor();
            GLFWVidMode mode = GLFW.glfwGetVideoMode(monitor);
            int[] x = new int[1], y = new int[1];
            GLFW.glfwGetWindowPos(handle, x, y);
            int[] s = size();
            windowedX = x[0]; windowedY = y[0]; windowedWidth = s[0]; windowedHeight = s[1];
            GLFW.glfwSetWindowMonitor(handle, monitor, 0, 0, mode.width(), mode.height(), mode.refreshRate());
        } else {
            GLFW.glfwSetWindowMonitor(handle, 0L, windowedX, windowedY, windowedWidth, windowedHeight, GLFW.GLFW_DONT_CARE);
        }
        fullscreen = !fullscreen;
        GLFW.glfwPollEvents();
    }
}
