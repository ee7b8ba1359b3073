// Stand-in for Minecraft's EntityAttributeInstance (class_1324): the modifiers on one attribute,
// keyed by id.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    /** getModifiers() */
    public Collection<class_1322> method_6195() { return modifiers.values(); }

    /** overwritePersistentModifier(modifier): adds it, replacing one with the same id. */
    public void method_26837(class_1322 modifier) { modifiers.put(modifier.comp_2447(), modifier); }

    /** removeModifier(id) */
    public void method_6200(class_2960 id) { modifiers.remove(id); }
}
