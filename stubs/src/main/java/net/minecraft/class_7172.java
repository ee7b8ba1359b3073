// Stand-in for Minecraft's SimpleOption (class_7172): a value and what to do when it changes.
package net.minecraft;

import java.util.function.Consumer;

public class class_7172<T> {
    private T value;
    private final Consumer<T> changeCallback;

    public class_7172(T value, Consumer<T> changeCallback) {
        this.value = value;
        this.changeCallback = changeCallback;
    }

    /** setValue(value) */
    public void method_41748(T value) {
        if (!value.equals(this.value)) {
            this.value = value;
            changeCallback.accept(value);
        }
    }
}
