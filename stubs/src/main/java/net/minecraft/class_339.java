// Stand-in for Minecraft's ClickableWidget (class_339): a box with a message that takes clicks,
// drags and focus, and draws its message.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX() */
    public int method_46426() { return x; }

    /** getY() */
    public int method_46427() { return y; }

    /** getWidth() */
    public int method_25368() { return width; }

    /** getHeight() */
    public int method_25364() { return height; }

    /** setMessage(message) */
    public void method_25355(class_2561 message) { this.message = message; }

    @Override public void method_25365(boolean focused) { this.focused = focused; }

    @Override public boolean method_25370() { return focused; }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        // No click sound is played here before onClick, unlike Minecraft, which plays the button
        // press sound.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0 || !field_22763 || !field_22764) return false;
        method_25349(mouseX, mouseY, deltaX, deltaY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    /** onClick(x, y) */
    public void method_25348(double mouseX, double mouseY) {}

    /** onDrag(x, y, dx, dy) */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {}

    /** render(context, mouseX, mouseY, delta) */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget(context, mouseX, mouseY, delta): the message, centred. */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing the centred message is a default here, where Minecraft leaves renderWidget
        // abstract for each widget to define.
        class_327 tr = class_310.method_1551().field_1772;
        context.method_27534(tr, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
