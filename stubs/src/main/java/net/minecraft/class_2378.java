// Stand-in for Minecraft's Registry (class_2378): objects and their ids, both ways.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final Supplier<T> factory;

    public class_2378(Supplier<T> factory) {
        this.factory = factory;
    }

    /** getId(value) */
    @Nullable public class_2960 method_10221(T value) { return ids.get(value); }

    /** The entry with this id, registered on first use. */
    public T getOrRegister(class_2960 id) {
        return byId.computeIfAbsent(id, k -> {
            T value = factory.get();
            ids.put(value, k);
            return value;
        });
    }
}
