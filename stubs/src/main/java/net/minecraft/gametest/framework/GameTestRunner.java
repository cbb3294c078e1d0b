// Stand-in for Minecraft's GameTestRunner (with GameTestInfo and GameTestTicker): runs game tests in a server level,
// one after another, each in its own 256-block cell east of where it was asked for. A test's structure template is
// placed at the cell's origin (its box cleared to air first), the test method runs with a GameTestHelper there, and
// the test is then ticked once per server tick until it passes, fails, or runs out of time. The entities it left are
// removed before the next test. Results go to the console: "Test <name> failed! <why>" per failure, then
// "All N required tests passed :)" or "N required tests failed :(".
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class GameTestRunner {
    private static final int CELL = 256;
    private static Run run;

    private static final class Run {
        final ServerLevel level;
        final BlockPos start;
        final Deque<TestFunction> queue;
        final int total;
        final List<String> failed = new ArrayList<>();
        int index;
        TestFunction test;
        GameTestHelper helper;
        Set<Entity> before;
        int ticks;

        Run(ServerLevel level, BlockPos start, Collection<TestFunction> tests) {
            this.level = level;
            this.start = start;
            this.queue = new ArrayDeque<>(tests);
            this.total = tests.size();
        }
    }

    /** runTests: queues the tests; false when tests are already running */
    public static synchronized boolean runTests(Collection<TestFunction> tests, ServerLevel level, BlockPos start) {
        if (run != null) return false;
        run = new Run(level, start, tests);
        return true;
    }

    public static synchronized boolean isRunning() {
        return run != null;
    }

    /** Called once per server tick, after the levels have ticked. */
    public static synchronized void tick(MinecraftServer server) {
        Run r = run;
        if (r == null) return;
        if (r.test == null) {
            if (r.queue.isEmpty()) {
                finish(server, r);
                return;
            }
            startNext(server, r);
        } else {
            r.ticks++;
            if (!r.helper.tick() && r.ticks >= r.test.maxTicks()) {
                GameTestAssertException last = r.helper.lastCheck();
                end(server, r, "Didn't succeed or fail within " + r.test.maxTicks() + " ticks" + (last != null ? ": " + last.getMessage() : ""));
                return;
            }
        }
        if (r.test != null && r.helper.done()) {
            Throwable t = r.helper.failure();
            end(server, r, t == null ? null : describe(t));
        }
    }

    private static void startNext(MinecraftServer server, Run r) {
        r.test = r.queue.poll();
        r.ticks = 0;
        BlockPos origin = r.start.m_7918_(CELL * (r.index++ + 1), 0, 0);
        r.before = new HashSet<>(r.level.allEntities());
        r.helper = new GameTestHelper(r.level, origin);
        Optional<StructureTemplate> template = r.level.m_215082_().m_230407_(new ResourceLocation(r.test.structureName()));
        if (template.isEmpty()) {
            r.helper.fail(new GameTestAssertException("Missing test structure " + r.test.structureName()));
            return;
        }
        StructureTemplate structure = template.get();
        for (int x = 0; x < structure.m_163801_().m_123341_(); x++)
            for (int y = 0; y < structure.m_163801_().m_123342_(); y++)
                for (int z = 0; z < structure.m_163801_().m_123343_(); z++)
                    r.level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        structure.m_230328_(r.level, origin, origin, new StructurePlaceSettings(), r.level.f_46441_, 2);
        try {
            r.test.run(r.helper);
        } catch (Throwable t) {
            r.helper.fail(t);
        }
    }

    private static void end(MinecraftServer server, Run r, String failure) {
        if (failure != null) {
            r.failed.add(r.test.testName());
            server.printToConsole("Test " + r.test.testName() + " failed! " + failure);
        }
        for (Entity e : r.level.allEntities()) {
            if (r.before.contains(e)) continue;
            e.m_146912_(Entity.RemovalReason.DISCARDED);
            r.level.removeEntity(e);
        }
        r.test = null;
        r.helper = null;
    }

    private static void finish(MinecraftServer server, Run r) {
        run = null;
        if (r.failed.isEmpty()) {
            server.printToConsole("All " + r.total + " required tests passed :)");
        } else {
            server.printToConsole(r.failed.size() + " required tests failed :(");
        }
    }

    private static String describe(Throwable t) {
        return t instanceof GameTestAssertException ? t.getMessage() : t.toString();
    }
}
