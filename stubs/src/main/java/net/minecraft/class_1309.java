// Stand-in for Minecraft's LivingEntity (class_1309): attributes, body yaw and the main hand.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    /** bodyYaw */
    public float field_6283;

    public class_1309(String typeName) {
        super(typeName);
    }

    /** getAttributeInstance(attribute): every living entity here carries armor. */
    @Nullable public class_1324 method_5996(class_1320 attribute) {
        return attribute == class_5134.field_23724 ? attributes.computeIfAbsent(attribute, a -> new class_1324()) : attributes.get(attribute);
    }

    @Override public float method_43078() { return field_6283; }

    /** getMainHandStack() */
    public class_1799 method_6047() { return class_1799.field_8037; }
}
