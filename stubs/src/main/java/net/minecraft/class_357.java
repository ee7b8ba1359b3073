// Stand-in for Minecraft's SliderWidget (class_357): a value in [0, 1] set from the mouse on click
// and drag and from the arrow keys; each change calls applyValue, then updateMessage.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** applyValue() */
    protected abstract void method_25344();

    /** updateMessage() */
    protected abstract void method_25346();

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / (width - 8));
    }

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }

    @Override public void method_25348(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) { setValueFromMouse(mouseX); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 263 && keyCode != 262) return false;
        setValue(field_22753 + (keyCode == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }
}
