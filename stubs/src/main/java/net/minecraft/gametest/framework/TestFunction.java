// Stand-in for Minecraft's TestFunction: one registered game test (name, structure template, time limit, the method).
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

public record TestFunction(String testName, String structureName, int maxTicks, Consumer<GameTestHelper> function) {
    /** run(GameTestHelper) */
    public void run(GameTestHelper helper) {
        function.accept(helper);
    }
}
