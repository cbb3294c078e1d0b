package com.torlerel.util;

/**
 * Marks the current thread as running a function (ServerFunctionManager#execute). Functions can
 * call functions, so begin/end nest as a depth count.
 */
public final class FunctionExecutionContext {

    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private FunctionExecutionContext() {}

    public static void begin() {
        DEPTH.get()[0]++;
    }

    public static void end() {
        int[] depth = DEPTH.get();
        // An end without a begin leaves the depth at zero.
        if (depth[0] > 0) depth[0]--;
    }

    public static boolean isActive() {
        return DEPTH.get()[0] > 0;
    }
}
