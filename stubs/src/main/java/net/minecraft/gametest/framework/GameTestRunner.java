// Stand-in for Minecraft's GameTestRunner (with GameTestInfo and GameTestTicker): runs game tests in a server level,
// one after another, each in its own 256-block cell east of where it was asked for. Each cell is a flat test site as in
// the game-test world: two layers of stone under the origin (relative y -2 and -1) over a 128-block square, air above.
// The test's structure template is placed at the origin, the test method runs with a GameTestHelper there, and the
// test is then ticked once per server tick until it passes, fails, or runs out of time. The entities it left are
// removed and its site cleared before the next test. Results go to the console: "Test <name> failed! <why>" per
// failure, then "All N required tests passed :)" or "N required tests failed :(".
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
    /** the flat site's extent around the origin (x and z), and the heights cleared after a test */
    private static final int SITE_FROM = -32, SITE_TO = 96, CLEAR_FROM = -4, CLEAR_TO = 48;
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

    /** runTests: queues the tests; false when tests are already running on a running server */
    public static synchronized boolean runTests(Collection<TestFunction> tests, ServerLevel level, BlockPos start) {
        if (run != null && run.level.m_7654_().m_130010_()) return false;
        run = new Run(level, start, tests);
        return true;
    }

    /** Called once per server tick, after the levels have ticked. */
    public static synchronized void tick(MinecraftServer server) {
        Run r = run;
        if (r == null || r.level.m_7654_() != server) return;
        if (r.test == null) {
            if (r.queue.isEmpty()) {
                finish(server, r);
                return;
            }
            startNext(r);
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

    private static void startNext(Run r) {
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
        for (int x = SITE_FROM; x < SITE_TO; x++)
            for (int z = SITE_FROM; z < SITE_TO; z++)
                for (int y = -2; y <= -1; y++) r.level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50069_.m_49966_(), 18);
        template.get().m_230328_(r.level, origin, origin, new StructurePlaceSettings(), r.level.f_46441_, 2);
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
        BlockPos origin = r.helper.m_177449_(BlockPos.f_121853_);
        for (int x = SITE_FROM; x < SITE_TO; x++)
            for (int z = SITE_FROM; z < SITE_TO; z++)
                for (int y = CLEAR_FROM; y < CLEAR_TO; y++) {
                    BlockPos p = origin.m_7918_(x, y, z);
                    if (!r.level.m_8055_(p).m_60795_()) r.level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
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
