// Stand-in for Fabric Loader's launcher: the game class loader. It defines the mod's and the
// stand-in game's classes itself (child-first), from the bytes on the parent's class path, passed
// through the Mixin transformer; JDK, Mixin, ASM, libraries and the launcher stay with the parent.
package standin.launch;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_PREFIXES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.",
        "com.google.", "org.slf4j.", "org.lwjgl.", "org.joml.", "org.jetbrains.", "org.intellij.",
        "org.junit.", "standin.launch.",
    };

    private volatile IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent) {
        super("standin-game", parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    static boolean isParentClass(String name) {
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentClass(name)) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = StandinMixinService.classBytes(name);
                } catch (IOException e) {
                    throw new UncheckedIOException("reading class " + name, e);
                }
                if (bytes == null) {
                    // not on the class path as a .class file (e.g. another JDK module): the parent's
                    return getParent().loadClass(name);
                }
                IMixinTransformer t = transformer;
                if (t == null) {
                    throw new IllegalStateException("class " + name + " requested before the Mixin transformer is ready");
                }
                // Mixin's errors (a mixin that can't be applied) are Errors and propagate as they are.
                bytes = t.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
