// Stand-in for Minecraft's Text (class_2561): literal content, a style and siblings.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public interface class_2561 extends class_5348 {
    /** The literal content of this node alone (no siblings). */
    String content();

    /** getStyle() */
    class_2583 method_10866();

    /** getSiblings() */
    List<class_2561> method_10855();

    /** literal(string) */
    static class_5250 method_43470(String s) { return new class_5250(s); }

    /** empty() */
    static class_5250 method_43473() { return new class_5250(""); }

    /** of(string) */
    static class_2561 method_30163(String s) { return new class_5250(s); }

    /** Visits this node's content with its style over the given one, then its siblings with that style. */
    @Override
    default <T> Optional<T> method_27658(class_5245<T> visitor, class_2583 style) {
        class_2583 own = method_10866().method_27702(style);
        Optional<T> r = visitor.accept(own, content());
        if (r.isPresent()) return r;
        for (class_2561 sibling : method_10855()) {
            r = sibling.method_27658(visitor, own);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }
}
