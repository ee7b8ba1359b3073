// Stand-in for Minecraft's DrawContext (class_332). It draws no pixels: each draw call is
// printed, with its screen position after the matrix stack, as one line:
//   text "<string>" <x>,<y> #<argb>   fill <x1>,<y1> <x2>,<y2> #<argb>   texture <id> <x>,<y> <w>x<h>
// A texture whose resource (assets/<namespace>/<path>) is not on the class path is printed with
// MISSING. Formatting codes (§ and a code) are not printed; a colour code before the first shown
// character gives the text its colour. The centre of every printed text is kept so a session can
// click it by its label.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_332 {
    /** Centre (GUI coordinates) of the last drawn text with each string. */
    public static final Map<String, float[]> TEXT_CENTRES = new HashMap<>();

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private int[] scissor;

    public class_332(class_310 client) {
        this.client = client;
    }

    /** getMatrices() */
    public class_4587 method_51448() { return matrices; }

    /** getScaledWindowWidth() */
    public int method_51421() { return client.method_22683().method_4486(); }

    /** getScaledWindowHeight() */
    public int method_51443() { return client.method_22683().method_4502(); }

    /** draw(): submits queued draws; nothing is queued here. */
    public void method_51452() {}

    /** enableScissor(x1, y1, x2, y2): draws wholly outside are not printed. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        float[] a = toScreen(x1, y1), b = toScreen(x2, y2);
        scissor = new int[] {Math.round(a[0]), Math.round(a[1]), Math.round(b[0]), Math.round(b[1])};
    }

    /** disableScissor() */
    public void method_44380() { scissor = null; }

    // ─── fills ───

    /** fill(x1, y1, x2, y2, color) */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        float[] a = toScreen(Math.min(x1, x2), Math.min(y1, y2)), b = toScreen(Math.max(x1, x2), Math.max(y1, y2));
        float[] box = box(a, b);
        if (clipped(box)) return;
        emit(String.format("fill %d,%d %d,%d #%08X", Math.round(box[0]), Math.round(box[1]), Math.round(box[2]), Math.round(box[3]), tint(color)));
    }

    /** drawHorizontalLine(x1, x2, y, color) */
    public void method_25292(int x1, int x2, int y, int color) {
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /** drawVerticalLine(x, y1, y2, color) */
    public void method_25301(int x, int y1, int y2, int color) {
        method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    // ─── text ───

    /** drawText(renderer, string, x, y, color, shadow) */
    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        int w = tr.method_1727(text);
        float[] a = toScreen(x, y), b = toScreen(x + w, y + tr.field_2000);
        float[] box = box(a, b);
        if (!clipped(box)) {
            String shown = class_327.visible(text);
            TEXT_CENTRES.put(shown, new float[] {(box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f});
            int argb = leadingColour(text, (color & 0xFC000000) == 0 ? color | 0xFF000000 : color);
            emit(String.format("text \"%s\" %d,%d #%08X", shown, Math.round(box[0]), Math.round(box[1]), tint(argb)));
        }
        return x + w + (shadow ? 1 : 0);
    }

    /** drawText(renderer, text, x, y, color, shadow) */
    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(tr, text.getString(), x, y, color, shadow);
    }

    /** drawTextWithShadow(renderer, text, x, y, color) */
    public int method_27535(class_327 tr, class_2561 text, int x, int y, int color) {
        return method_51439(tr, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(renderer, text, centerX, y, color) */
    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        method_27535(tr, text, centerX - tr.method_27525(text) / 2, y, color);
    }

    /** drawTooltip(renderer, text, x, y) */
    public void method_51438(class_327 tr, class_2561 text, int x, int y) {
        method_51439(tr, text, x + 12, y - 12, 0xFFFFFFFF, true);
    }

    // ─── textures ───

    /** drawTexture(layers, id, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(Function<class_2960, class_1921> layers, class_2960 id, int x, int y, float u, float v, int width, int height, int texW, int texH) {
        method_25291(layers, id, x, y, u, v, width, height, texW, texH, 0xFFFFFFFF);
    }

    /** drawTexture(layers, id, x, y, u, v, width, height, textureWidth, textureHeight, color) */
    public void method_25291(Function<class_2960, class_1921> layers, class_2960 id, int x, int y, float u, float v, int width, int height, int texW, int texH, int color) {
        texture(layers.apply(id).texture(), box(toScreen(x, y), toScreen(x + width, y + height)), color);
    }

    /** drawTexture(layers, id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25302(Function<class_2960, class_1921> layers, class_2960 id, int x, int y, float u, float v, int width, int height, int regionW, int regionH, int texW, int texH) {
        method_25291(layers, id, x, y, u, v, width, height, texW, texH, 0xFFFFFFFF);
    }

    /** draw(drawer): custom geometry; printed as one texture line over the bounds of its vertices. */
    public void method_64039(Consumer<class_4597> drawer) {
        Map<class_2960, float[]> bounds = new java.util.LinkedHashMap<>();
        int[] lastColor = {0xFFFFFFFF};
        drawer.accept(layer -> new class_4588() {
            @Override public class_4588 method_22918(Matrix4f m, float x, float y, float z) {
                Vector3f p = m.transformPosition(new Vector3f(x, y, z));
                float[] b = bounds.computeIfAbsent(layer.texture(), k -> new float[] {p.x, p.y, p.x, p.y});
                b[0] = Math.min(b[0], p.x); b[1] = Math.min(b[1], p.y);
                b[2] = Math.max(b[2], p.x); b[3] = Math.max(b[3], p.y);
                return this;
            }
            @Override public class_4588 method_22913(float u, float v) { return this; }
            @Override public class_4588 method_39415(int argb) { lastColor[0] = argb; return this; }
        });
        bounds.forEach((id, b) -> texture(id, b, lastColor[0]));
    }

    private void texture(class_2960 id, float[] box, int color) {
        if (clipped(box)) return;
        int argb = tint(color);
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        boolean missing = class_332.class.getClassLoader().getResource(path) == null;
        emit(String.format("texture %s %d,%d %dx%d%s%s", id, Math.round(box[0]), Math.round(box[1]),
                Math.round(box[2] - box[0]), Math.round(box[3] - box[1]),
                argb == 0xFFFFFFFF ? "" : String.format(" #%08X", argb), missing ? " MISSING" : ""));
    }

    // ─── helpers ───

    /** Colour codes (§0..§f) before the first shown character give the text their colour. */
    private static int leadingColour(String text, int argb) {
        for (int i = 0; i + 1 < text.length() && text.charAt(i) == '§'; i += 2) {
            for (class_124 f : class_124.values()) {
                if (f.method_543() && f.code() == Character.toLowerCase(text.charAt(i + 1))) argb = (argb & 0xFF000000) | f.method_532();
            }
        }
        return argb;
    }

    private float[] toScreen(float x, float y) {
        Vector3f p = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        return new float[] {p.x, p.y};
    }

    private static float[] box(float[] a, float[] b) {
        return new float[] {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
    }

    private boolean clipped(float[] box) {
        return scissor != null && (box[2] <= scissor[0] || box[0] >= scissor[2] || box[3] <= scissor[1] || box[1] >= scissor[3]);
    }

    /** The colour multiplied by the shader colour. */
    private static int tint(int argb) {
        float[] s = RenderSystem.getShaderColor();
        int a = Math.round(((argb >>> 24) & 0xFF) * s[3]);
        int r = Math.round(((argb >> 16) & 0xFF) * s[0]);
        int g = Math.round(((argb >> 8) & 0xFF) * s[1]);
        int b = Math.round((argb & 0xFF) * s[2]);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static void emit(String line) {
        System.out.println(line);
    }
}
