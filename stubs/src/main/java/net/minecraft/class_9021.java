// Stand-in for Minecraft's FixedNumberFormat (class_9021): a fixed text in place of the number.
package net.minecraft;

public record class_9021(class_2561 text) implements class_9022 {
    @Override
    public class_5250 method_55457(int number) {
        return class_2561.method_43473().method_10852(text);
    }
}
