// Stand-in for Minecraft's Screen (class_437): its widgets, input passed to its children (the
// clicked child takes focus), ESC to close, and the buttons list that Fabric's Screens hands out.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import org.jetbrains.annotations.Nullable;

public abstract class class_437 implements class_364 {
    /** Held modifier keys, set by the input that is being replayed. */
    public static boolean shiftDown, controlDown;

    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_339> drawables = new ArrayList<>();
    @Nullable private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
        // Only AFTER_INIT fires here; Fabric API also fires BEFORE_INIT ahead of init(), which
        // this stub never does.
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** init() */
    protected void method_25426() {}

    /** removed() */
    public void method_25432() {}

    /** close() */
    public void method_25419() { field_22787.method_1507(null); }

    /** shouldPause() */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc() */
    public boolean method_25422() { return true; }

    /** addDrawableChild(widget) */
    protected <T extends class_339> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    /** children() */
    public List<? extends class_364> method_25396() { return children; }

    /** The screen's buttons; adding one makes it drawn and clickable. */
    public List<class_339> buttons() {
        return new AbstractList<>() {
            @Override public class_339 get(int i) { return drawables.get(i); }
            @Override public int size() { return drawables.size(); }
            @Override public void add(int i, class_339 w) { drawables.add(i, w); children.add(w); }
            @Override public class_339 remove(int i) { class_339 w = drawables.remove(i); children.remove(w); return w; }
        };
    }

    /** render(context, mouseX, mouseY, delta): the background, then every widget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 w : drawables) w.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground(context, mouseX, mouseY, delta): a blur in the game; nothing is drawn here. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /** hasShiftDown() */
    public static boolean method_25442() { return shiftDown; }

    /** hasControlDown() */
    public static boolean method_25441() { return controlDown; }

    /** setFocused(element) */
    public void method_25395(@Nullable class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override public void method_25365(boolean f) {}

    @Override public boolean method_25370() { return true; }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : children) {
            // A hovered child that declines the scroll passes it on to the next hovered child,
            // while the game's Screen offers it only to the first hovered child.
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Only the focused child sees other keys; unlike the game's Screen, Tab and the arrow keys
        // don't move focus here.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
