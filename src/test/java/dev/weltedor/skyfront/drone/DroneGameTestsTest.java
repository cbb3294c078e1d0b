/*
 * Starts a test server with game tests switched on, runs every registered game test through the
 * run-all command, and ticks until a summary line appears. It then asserts that no test reported a
 * failure and that all 113 passed.
 */
package dev.weltedor.skyfront.drone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.TestServer;
import org.junit.jupiter.api.Test;

/** P025-J27: every @GameTest of DroneGameTests runs under the host's game-test runner (/test runall) and passes. */
class DroneGameTestsTest {
    @Test
    void allGameTestsPass() {
        System.setProperty("forge.enableGameTest", "true");
        try (TestServer host = TestServer.start()) {
            List<String> started = host.run("test runall");
            assertEquals(List.of("Running all 113 tests..."), started);
            // Ticks one at a time until some output line mentions required tests. The 100,000-tick
            // cap means a run that never finishes still reaches the assertions.
            for (int ticks = 0; ticks < 100_000 && host.lines().stream().noneMatch(l -> l.contains("required tests")); ticks++) host.tick(1);
            List<String> failures = host.lines().stream().filter(l -> l.startsWith("Test ") && l.contains(" failed! ")).toList();
            // Comparing the joined failure lines with the empty string makes a failing run print
            // every failed test in the assertion message.
            assertEquals("", String.join("\n", failures));
            assertTrue(host.lines().contains("All 113 required tests passed :)"), String.join("\n", host.lines()));
        } finally {
            System.clearProperty("forge.enableGameTest");
        }
    }
}
