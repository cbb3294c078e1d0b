package dev.weltedor.skyfront.drone.client.render;

import dev.weltedor.skyfront.drone.DroneMod;

import java.lang.reflect.Method;

/**
 * Iris's API, reached through reflection, so Iris stays optional.
 *
 * Every failure path lands on "no shader pack".
 */
public final class IrisCompat {

    private static boolean looked;
    private static Object api;
    private static Method shaderPackInUse;
    private static Method renderingShadowPass;

    private static void lookUp() {
        // Set first, so a failed lookup is never repeated. Every call after a failure answers
        // false.
        looked = true;
        try {
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = type.getMethod("getInstance").invoke(null);
            shaderPackInUse = type.getMethod("isShaderPackInUse");
            // Both methods are looked up before api is used, so a partial API leaves them null and
            // ask returns false.
            renderingShadowPass = type.getMethod("isRenderingShadowPass");
            DroneMod.LOGGER.info("Iris found: the thermal camera will follow its shader packs");
        } catch (ClassNotFoundException absent) {
            api = null;
        } catch (ReflectiveOperationException | LinkageError e) {
            // Present but not the API we know: stand down rather than guess.
            DroneMod.LOGGER.warn("Iris is installed but its API could not be read; treating shaders as off", e);
            api = null;
        }
    }

    /** Is a shader pack in use? False without Iris. */
    public static boolean shaderPackInUse() {
        return ask(shaderPackInUse);
    }

    /** Is the shadow pass being drawn? False without Iris. */
    public static boolean renderingShadowPass() {
        return ask(renderingShadowPass);
    }

    private static boolean ask(Method method) {
        if (!looked) lookUp();
        if (api == null || method == null) return false;
        try {
            // A null result throws on unboxing, which the RuntimeException catch turns into false.
            return (Boolean) method.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A throw from inside Iris must not take the screen with it.
            return false;
        }
    }

    private IrisCompat() {}
}
