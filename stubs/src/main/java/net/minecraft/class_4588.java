// Stand-in for Minecraft's VertexConsumer (class_4588): position, texture and colour of vertices.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** vertex(matrix, x, y, z) */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    /** texture(u, v) */
    class_4588 method_22913(float u, float v);

    /** color(argb) */
    class_4588 method_39415(int argb);
}
