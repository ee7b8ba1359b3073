// Stand-in for Minecraft's RenderTickCounter (class_9779): how far the frame is into the current
// tick, from the real time since the last tick.
package net.minecraft;

public class class_9779 {
    private static final double TICK_NANOS = 50_000_000.0;
    private long lastTickNanos = System.nanoTime();

    /** Called at each client tick. */
    public void onTick() {
        lastTickNanos = System.nanoTime();
    }

    /** getTickProgress(ignoreFreeze): 0 right after a tick, 1 a full tick (50 ms) later. */
    public float method_60637(boolean ignoreFreeze) {
        return (float) Math.min(1.0, (System.nanoTime() - lastTickNanos) / TICK_NANOS);
    }
}
