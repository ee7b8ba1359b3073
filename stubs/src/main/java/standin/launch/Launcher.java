// Stand-in for Fabric Loader's launcher: boots real Mixin with the stand-in service, weaves the
// mod's mixins into the stand-in game through TransformingClassLoader, runs the mods' client
// entrypoints, then hands over to the session driver (if present).
package standin.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {

    private static final String SESSION_DRIVER = "standin.session.SessionDriver";

    private static volatile TransformingClassLoader classLoader;

    private Launcher() {
    }

    /** The game directory: system property {@code standin.gameDir}, else the working directory. */
    public static Path gameDir() {
        String dir = System.getProperty("standin.gameDir", "");
        return Path.of(dir.isBlank() ? "" : dir).toAbsolutePath().normalize();
    }

    /** The class loader that defines the mod's and the stand-in game's (woven) classes. */
    public static ClassLoader classLoader() {
        TransformingClassLoader loader = classLoader;
        if (loader == null) {
            throw new IllegalStateException("the launcher has not created its class loader yet");
        }
        return loader;
    }

    /** One {@code fabric.mod.json} on the class path. */
    private record Mod(String id, JsonObject json) {
    }

    public static void main(String[] args) {
        Method sessionMain;
        try {
            sessionMain = start();
        } catch (Throwable t) {
            fail("start failed", t);
            return;
        }
        if (sessionMain != null) {
            try {
                sessionMain.invoke(null, (Object) args);
            } catch (Throwable t) {
                fail("the session failed", t instanceof InvocationTargetException e ? e.getCause() : t);
                return;
            }
        }
        System.out.flush();
        System.exit(0);
    }

    /** Boots Mixin, weaves, runs the client entrypoints; returns the session driver's main, if any. */
    private static Method start() throws Exception {
        ClassLoader parent = Launcher.class.getClassLoader();
        TransformingClassLoader loader = new TransformingClassLoader(parent);
        classLoader = loader;
        List<Mod> mods = readMods(parent);

        // 1. Mixin: boot (this runs the service's offer(), handing us the transformer factory).
        MixinBootstrap.init();
        // Strict targets: a @Mixin target class that doesn't exist is an error, not a warning.
        MixinEnvironment.getDefaultEnvironment().setOption(MixinEnvironment.Option.DEBUG_TARGETS, true);
        // Every mixin error is fatal, whether or not the config says "required".
        Mixins.registerErrorHandlerClass(FatalMixinErrors.class.getName());

        // 2. The mods' mixin configs, tagged with their mod id for error messages.
        for (Mod mod : mods) {
            for (String config : stringsOf(mod.json().get("mixins"), "config")) {
                Mixins.addConfiguration(config);
                boolean added = false;
                for (Config handle : Mixins.getConfigs()) {
                    if (handle.getName().equals(config)) {
                        added = true;
                        IMixinConfig c = handle.getConfig();
                        if (!c.hasDecoration(FabricUtil.KEY_MOD_ID)) {
                            c.decorate(FabricUtil.KEY_MOD_ID, mod.id());
                        }
                    }
                }
                if (!added) { // Mixin only logs an unreadable config; here it stops the start
                    throw new IllegalStateException("mixin config " + config + " of " + mod.id() + " could not be read");
                }
            }
        }

        // 3. Side, then phases INIT and DEFAULT (gotoPhase is package-private).
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // 4. The transformer (it registers itself as the environment's active transformer) ...
        IMixinTransformerFactory factory = ((StandinMixinService) MixinService.getService()).transformerFactory();
        if (factory == null) {
            throw new IllegalStateException("Mixin did not offer a transformer factory to the service");
        }
        IMixinTransformer transformer = factory.createTransformer();
        loader.setTransformer(transformer);
        // ... and only then MixinExtras, which registers its extensions with that transformer.
        MixinExtrasBootstrap.init();

        // 5. Weave every target now, not on first use: select and prepare the configs (a missing
        //    target class fails here), then force-load each target class through the loader (a
        //    missing target method, or any other apply error, fails here), before any mod code runs.
        MixinEnvironment environment = MixinEnvironment.getCurrentEnvironment();
        transformer.couldTransformClass(environment, Launcher.class.getName());
        environment.audit();
        //    Mixin only logs some errors (in a config not marked "required"): those stop the start too.
        if (StandinMixinService.loggedErrors() > 0) {
            throw new IllegalStateException("Mixin reported " + StandinMixinService.loggedErrors()
                    + " error(s) while preparing and applying the mixins (see above)");
        }

        // 6. The game's thread runs with the game's class loader.
        Thread.currentThread().setContextClassLoader(loader);

        // 7. Client entrypoints.
        for (Mod mod : mods) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null) {
                continue;
            }
            for (String className : stringsOf(entrypoints.get("client"), "value")) {
                log("client entrypoint of " + mod.id() + ": " + className);
                Class<?> cls = Class.forName(className, true, loader);
                Object entrypoint = cls.getDeclaredConstructor().newInstance();
                try {
                    cls.getMethod("onInitializeClient").invoke(entrypoint);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("client entrypoint " + className + " failed", e.getCause());
                }
            }
        }

        // 8. The session driver, if there is one on the class path.
        if (parent.getResource(SESSION_DRIVER.replace('.', '/') + ".class") == null) {
            log("no " + SESSION_DRIVER + " on the class path; done");
            return null;
        }
        return Class.forName(SESSION_DRIVER, true, loader).getMethod("main", String[].class);
    }

    private static List<Mod> readMods(ClassLoader parent) throws IOException {
        List<Mod> mods = new ArrayList<>();
        for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                String id = json.has("id") ? json.get("id").getAsString() : url.toString();
                log("mod " + id + " from " + url);
                mods.add(new Mod(id, json));
            } catch (RuntimeException e) {
                throw new IOException("can't read " + url + ": " + e.getMessage(), e);
            }
        }
        return mods;
    }

    /** A JSON array of strings or of objects holding the string under {@code key}. */
    private static List<String> stringsOf(JsonElement array, String key) {
        List<String> out = new ArrayList<>();
        if (array == null || !array.isJsonArray()) {
            return out;
        }
        for (JsonElement e : array.getAsJsonArray()) {
            if (e.isJsonPrimitive()) {
                out.add(e.getAsString());
            } else if (e.isJsonObject() && e.getAsJsonObject().has(key)) {
                JsonObject o = e.getAsJsonObject();
                // a mixin config for the other side only is skipped
                if (o.has("environment") && o.get("environment").getAsString().equals("server")) {
                    continue;
                }
                out.add(o.get(key).getAsString());
            }
        }
        return out;
    }

    private static void log(String message) {
        System.err.println("[launcher] " + message);
    }

    private static void fail(String what, Throwable t) {
        System.out.flush();
        System.err.println("[launcher] " + what + ": " + t);
        for (Throwable cause = t.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            System.err.println("[launcher]   caused by: " + cause);
        }
        t.printStackTrace();
        System.err.flush();
        System.exit(1);
    }

    /** Mixin error handler: every prepare or apply error stops the start. */
    public static final class FatalMixinErrors implements IMixinErrorHandler {
        public FatalMixinErrors() {
        }

        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }

        @Override
        public ErrorAction onApplyError(String targetClassName, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }
    }
}
