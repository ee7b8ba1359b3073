// Stand-in for Minecraft's TextFieldWidget (class_342): typed characters up to a max length,
// backspace, and a listener called on every change. The cursor stays at the end.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setText(text) */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onChanged();
    }

    /** getText() */
    public String method_1882() { return text; }

    /** setMaxLength(length) */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    /** setChangedListener(listener) */
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Only the active flag is checked, and a full field returns false; Minecraft also needs
        // focus and a valid character.
        if (!field_22763 || text.length() >= maxLength) return false;
        text = text + chr;
        onChanged();
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled, removing the last character with no cursor or selection.
        if (keyCode != 259 || !field_22763) return false;
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            onChanged();
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!text.isEmpty()) context.method_51433(textRenderer, text, method_46426() + 4, method_46427() + (height - 8) / 2, 0xE0E0E0, true);
    }
}
