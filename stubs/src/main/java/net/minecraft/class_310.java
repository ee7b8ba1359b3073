// Stand-in for Minecraft's MinecraftClient (class_310): the one client, with its window, options,
// player, world, network handler, HUD, text renderer and screen. It ticks (queued tasks, the HUD,
// END_CLIENT_TICK) and renders a frame when the session asks for one.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.jetbrains.annotations.Nullable;

public class class_310 implements Executor {
    private static class_310 instance;

    /** player */
    @Nullable public class_746 field_1724;
    /** world */
    @Nullable public class_638 field_1687;
    /** currentScreen */
    @Nullable public class_437 field_1755;
    /** options */
    public final class_315 field_1690;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** inGameHud */
    public final class_329 field_1705;
    /** mouse */
    public final class_312 field_1729;

    private final class_1041 window;
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779 tickCounter = new class_9779();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    @Nullable private class_634 networkHandler;
    @Nullable private class_1297 cameraEntity;

    public class_310(int width, int height) {
        instance = this;
        window = new class_1041(width, height, "Minecraft* 1.21.5");
        field_1690 = new class_315(window);
        field_1705 = new class_329(this);
        field_1729 = new class_312(this);
        window.setResolutionListener(this::onResolutionChanged);
    }

    /** The window's framebuffer changed size: the open screen is laid out again at the new scaled size. */
    private void onResolutionChanged() {
        if (field_1755 != null) field_1755.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** getInstance() */
    public static class_310 method_1551() { return instance; }

    /** isOnThread() */
    public boolean method_18854() { return Thread.currentThread() == thread; }

    /** Runs at once on the client thread; queued for the next tick from any other thread. */
    @Override
    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            synchronized (tasks) { tasks.add(task); }
        }
    }

    /** getWindow() */
    public class_1041 method_22683() { return window; }

    /** getRenderTickCounter() */
    public class_9779 method_61966() { return tickCounter; }

    /** getNetworkHandler() */
    @Nullable public class_634 method_1562() { return networkHandler; }

    public void setNetworkHandler(@Nullable class_634 handler) { this.networkHandler = handler; }

    /** getCameraEntity(): the spectated entity, else the player. */
    @Nullable public class_1297 method_1560() { return cameraEntity != null ? cameraEntity : field_1724; }

    /** setCameraEntity(entity) */
    public void method_1504(@Nullable class_1297 entity) { this.cameraEntity = entity; }

    /** setScreen(screen): the old screen is removed, the new one initialised at the scaled size. */
    public void method_1507(@Nullable class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** One client tick. */
    public void tick() {
        window.pollEvents();
        for (Runnable task; (task = pollTask()) != null; ) task.run();
        field_1705.tick();
        tickCounter.onTick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    @Nullable private Runnable pollTask() {
        synchronized (tasks) { return tasks.poll(); }
    }

    /** One frame: with a world, the HUD and the entity checks; then the open screen over it. */
    public void render(int mouseX, int mouseY) {
        class_332 ctx = new class_332(this);
        class_332.TEXT_CENTRES.clear();
        if (field_1687 != null && field_1724 != null) {
            field_1705.method_1753(ctx, tickCounter);
            for (class_1297 e : field_1687.entities()) {
                class_243 p = e.method_19538();
                boolean shown = entityRenderDispatcher.method_3950(e, new class_4604(), p.field_1352, p.field_1351, p.field_1350);
                if (shown && e instanceof class_8113 display) {
                    double d = p.method_1022(method_1560().method_19538());
                    shown = display.method_5640(d * d);
                }
                System.out.println("entity " + e.method_5477().getString() + (shown ? " shown" : " hidden"));
            }
        }
        if (field_1755 != null) {
            field_1755.method_25394(ctx, mouseX, mouseY, tickCounter.method_60637(false));
        }
    }
}
