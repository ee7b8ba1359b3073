// Stand-in for Minecraft's StringVisitable (class_5348): visiting styled runs of text.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** StyledVisitor: a non-empty result stops the visit. */
    @FunctionalInterface
    interface class_5245<T> {
        Optional<T> accept(class_2583 style, String asString);
    }

    /** visit(visitor, style) */
    <T> Optional<T> method_27658(class_5245<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, s) -> { sb.append(s); return Optional.empty(); }, class_2583.field_24360);
        return sb.toString();
    }
}
