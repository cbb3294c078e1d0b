/*
 * Tests Deep Space worldgen on a test server: chunk decoration with asteroids and planets,
 * structure sectors and the structure placer, crash-ship placement on claimed land, spawn
 * guarantees and bedrock ore vein refills. Each test starts a fresh server in `start` and closes
 * it in `stop`, and it finds its subjects by recomputing the same sector grids the generator uses
 * from the level seed. Block counts are taken from the level's `blockStates` map, so a test can
 * compare totals before and after an action. State that outlives the server, such as
 * `StructureRadiusMapImpl.INSTANCE` entries and FTB Chunks claims, is undone in `finally` blocks
 * or before a test returns.
 */
package com.torlerel.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreVeinSavedData;
import com.gregtechceu.gtceu.api.data.worldgen.bedrockore.OreVeinWorldEntry;
import com.torlerel.TestTemplates;
import com.torlerel.crash.CrashBubbleData;
import com.torlerel.crash.CrashedShipPlacer;
import com.torlerel.crash.DSWorldData;
import com.torlerel.init.DSDimensions;
import com.torlerel.structures.PlacementContext;
import com.torlerel.structures.PlacementResult;
import com.torlerel.structures.RegisteredStructure;
import com.torlerel.structures.StructurePlacer;
import com.torlerel.structures.StructureRadiusMapImpl;
import com.torlerel.structures.StructureSectorGrid;
import com.torlerel.worldgen.AsteroidCandidate;
import com.torlerel.worldgen.AsteroidSectorGrid;
import com.torlerel.worldgen.PlanetCandidate;
import com.torlerel.worldgen.PlanetSectorGrid;
import com.torlerel.worldgen.SpawnGuaranteeSystem;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P011-J18 … J20: the chunk generator, bedrock ore vein regeneration, the structure registry and placer. */
class DeepSpaceWorldTest {
    private TestServer host;
    private ServerLevel level;
    /**
     * Set only by tests that install a template; `stop` passes it to `TestTemplates.remove`, so in
     * the other tests it is still null there.
     */
    private Path template;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129880_(DSDimensions.DEEP_SPACE);
    }

    @AfterEach
    void stop() {
        TestTemplates.remove(host, template);
        host.close();
    }

    /**
     * Keeps only positions whose block x and z shifted right by 4 give the chunk. The shift
     * floors, so it also holds for negative coordinates: x = -1 lands in chunk -1, not 0.
     */
    private int solidBlocksIn(int cx, int cz) {
        return (int) level.blockStates().keySet().stream().filter(p -> p.m_123341_() >> 4 == cx && p.m_123343_() >> 4 == cz).count();
    }

    @Test
    void generatorFillsChunksWithAsteroidsAndPlanetsOnce() {
        long seed = level.m_7328_();
        // the chunk of an asteroid's centre (away from planets), and a chunk no asteroid reaches
        int[] rock = null, empty = null;
        // Scans chunk columns 200 to 399 of row z = 7 and stops once both chunks are found. Any
        // column with a planet in it is skipped for both roles.
        for (int cx = 200; cx < 400 && (rock == null || empty == null); cx++) {
            List<AsteroidCandidate> asteroids = AsteroidSectorGrid.resolve(seed, cx, 7);
            if (!PlanetSectorGrid.resolve(seed, cx, 7).isEmpty()) continue;
            if (empty == null && asteroids.isEmpty()) empty = new int[]{cx, 7};
            for (AsteroidCandidate c : asteroids) {
                // An asteroid centre can fall in a different chunk than the scanned one, so that
                // centre chunk is checked for planets as well.
                if (rock == null && PlanetSectorGrid.resolve(seed, c.centerX >> 4, c.centerZ >> 4).isEmpty())
                    rock = new int[]{c.centerX >> 4, c.centerZ >> 4};
            }
        }
        // The chunk is not loaded before `m_6325_` is called on it, so the block count below comes
        // from this call alone.
        assertFalse(level.m_7232_(rock[0], rock[1]));
        level.m_6325_(rock[0], rock[1]);
        assertTrue(level.m_7232_(rock[0], rock[1]));
        int blocks = solidBlocksIn(rock[0], rock[1]);
        assertTrue(blocks > 0);
        // a chunk is decorated once
        level.m_6325_(rock[0], rock[1]);
        // Calling `m_6325_` again on a loaded chunk must not place the asteroid a second time.
        assertEquals(blocks, solidBlocksIn(rock[0], rock[1]));
        level.m_6325_(empty[0], empty[1]);
        assertEquals(0, solidBlocksIn(empty[0], empty[1]));

        // a planet's centre chunk holds part of its shell or core
        for (int cx = 0; cx < 400; cx++) {
            // Row z = 40 is scanned until the first planet turns up; the test returns after
            // checking that one.
            for (PlanetCandidate p : PlanetSectorGrid.resolve(seed, cx, 40)) {
                level.m_6325_(p.centerX >> 4, p.centerZ >> 4);
                assertTrue(solidBlocksIn(p.centerX >> 4, p.centerZ >> 4) > 0);
                return;
            }
        }
        throw new AssertionError("no planet found");
    }

    @Test
    void structureSectorsPasteTheirTemplateOnceFromTheOriginChunk() {
        template = TestTemplates.install(host, "outpost.nbt");
        long seed = level.m_7328_();
        List<String> pool = com.torlerel.structures.DeepSpaceStructureRegistry.getInstance().getPool();
        // Sector row 1 is scanned from sector x = 1; `resolveSector` returns null for a sector
        // that has no structure from the pool.
        for (int sx = 1; sx < 100; sx++) {
            StructureSectorGrid.StructureSectorCandidate sc = StructureSectorGrid.resolveSector(seed, sx, 1, pool);
            if (sc == null) continue;
            level.m_6325_(sc.centerX >> 4, sc.centerZ >> 4);
            // pasted on the next server tick, recorded against its sector
            assertTrue(StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new ResourceLocation("deepspace", "outpost")).isEmpty());
            // One tick is enough to paste the template and record the structure against
            // `sc.sectorKey`.
            host.tick(1);
            assertTrue(DSWorldData.getOrCreate(level).hasStructureAtSector(sc.sectorKey));
            List<RegisteredStructure> placed = StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new ResourceLocation("deepspace", "outpost"));
            assertEquals(1, placed.size());
            assertTrue(level.m_8055_(new BlockPos(sc.centerX, sc.centerY, sc.centerZ)).m_60713_(net.minecraft.world.level.block.Blocks.f_50069_));
            // Removed here so that later tests, which expect no `deepspace:outpost` entry before
            // their own paste, start from none.
            StructureRadiusMapImpl.INSTANCE.unregisterStructure(placed.get(0));
            return;
        }
        throw new AssertionError("no structure sector found");
    }

    @Test
    void placerRefusesChunksClaimedByOthers() {
        template = TestTemplates.install(host, "outpost.nbt");
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        // 4000 >> 4 = 250, so the origin lies in chunk (250, 250), the one Bob claims below.
        BlockPos origin = new BlockPos(4000, 124, 4000);
        var manager = FTBChunksAPI.api().getManager();
        var bobs = manager.getOrCreateData(bob);
        // the spiral search settles on the first clear spot, the origin itself in empty space
        ChunkDimPos claimed = new ChunkDimPos(DSDimensions.DEEP_SPACE, 4000 >> 4, 4000 >> 4);
        bobs.claim(claimed);
        try {
            assertEquals(PlacementResult.ERROR_CHUNK_CLAIMED, StructurePlacer.placeStructure(level, origin, "outpost.nbt",
                    PlacementContext.spawned("Alice", alice.m_20148_(), java.util.Set.of(alice.m_20148_()))));
            // the claim's owner may place there
            assertEquals(PlacementResult.SPAWNED, StructurePlacer.placeStructure(level, origin, "outpost.nbt",
                    PlacementContext.spawned("Bob", bob.m_20148_(), java.util.Set.of(bob.m_20148_()))));
        } finally {
            // Both the claim and any outpost that Bob's placement registered are undone even when
            // an assertion fails.
            bobs.unclaim(claimed);
            StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new ResourceLocation("deepspace", "outpost"))
                    .forEach(StructureRadiusMapImpl.INSTANCE::unregisterStructure);
        }
        // Runs after the claim is released, so the chunk claim cannot be what refuses the unknown
        // file name.
        assertEquals(PlacementResult.ERROR_FILENAME_MISSING, StructurePlacer.placeStructure(level, origin, "nope.nbt", PlacementContext.worldgen()));
    }

    @Test
    void groundedShipLeavesAClaimedFootprintUntouched() {
        ServerPlayer bob = host.join("Bob");
        var bobs = FTBChunksAPI.api().getManager().getOrCreateData(bob);
        ChunkDimPos claimed = new ChunkDimPos(DSDimensions.DEEP_SPACE, 400, 400);
        bobs.claim(claimed);
        try {
            // Loads the 5 by 5 chunks around (400, 400) first, so their blocks are already counted
            // in `blocks`.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) level.m_6325_(400 + dx, 400 + dz);
            // one raised column under the footprint: the lower ones would be filled with stone up to it
            level.m_7731_(new BlockPos(400 * 16 + 8, 121, 400 * 16 + 8), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 2);
            int blocks = level.blockStates().size();
            CrashedShipPlacer.placeOnGround(level, new CrashBubbleData(bob.m_20148_(), 400, 400, 0, 0, 0, 1L));
            // An unchanged total shows the placer set no block at all while the footprint chunk is
            // claimed.
            assertEquals(blocks, level.blockStates().size());
        } finally {
            bobs.unclaim(claimed);
        }
    }

    /**
     * Looks the id up in `BuiltInRegistries.f_256975_` before registering it, so calling this
     * again for a name reuses one plain block and does not register it twice.
     */
    private static Block ore(String name) {
        ResourceLocation id = new ResourceLocation("deepspace_test", name);
        return BuiltInRegistries.f_256975_.m_7804_(id) ? BuiltInRegistries.f_256975_.m_7745_(id)
                : Registry.m_122965_(BuiltInRegistries.f_256975_, id, new Block(BlockBehaviour.Properties.m_284310_()));
    }

    /** a ball of one block in the middle of chunk (cx, cz) */
    private void ball(int cx, int cz, int r, Block block) {
        // Sets every offset with x² + y² + z² ≤ r², centred on block (cx*16+8, 60, cz*16+8). For r
        // = 4 that is 257 blocks, and for r = 6 it is 925.
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++)
            if (x * x + y * y + z * z <= r * r) level.m_7731_(new BlockPos(cx * 16 + 8 + x, 60 + y, cz * 16 + 8 + z), block.m_49966_(), 2);
    }

    /** ice balls and copper, tin and coal balls around an emptied crash site, and an iron ball or a stray iron ore */
    private java.util.Set<ChunkPos> guaranteesAt(int c, int iceBalls, boolean ironBall) {
        // Loads the 9 by 9 chunks around (c, c). Every block in them is then set to
        // `Blocks.f_50016_`, so only the balls placed below remain.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) level.m_6325_(c + dx, c + dz);
        // The keys are copied into a list first, because setting blocks while streaming over the
        // live key set would change that set during the iteration.
        new java.util.ArrayList<>(level.blockStates().keySet()).stream()
                .filter(p -> Math.abs((p.m_123341_() >> 4) - c) <= 4 && Math.abs((p.m_123343_() >> 4) - c) <= 4)
                .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
        // The first ice ball sits in chunk (c+3, c+3) and the second in (c-3, c-3), 6 chunks apart
        // along the diagonal.
        for (int i = 0; i < iceBalls; i++) ball(c + 3 - 6 * i, c + 3 - 6 * i, 6, Blocks.f_50126_);
        ball(c + 3, c, 4, ore("test_copper_ore"));
        ball(c, c + 3, 4, ore("test_tin_ore"));
        ball(c - 3, c, 4, ore("test_coal_ore"));
        if (ironBall) ball(c, c - 3, 4, ore("test_iron_ore"));
        else level.m_7731_(new BlockPos(c * 16 + 8, 60, (c - 3) * 16 + 8), ore("test_iron_ore").m_49966_(), 2);
        // The returned set holds the chunks the guarantee system acted on; it is empty when
        // nothing was missing.
        return SpawnGuaranteeSystem.ensureGuarantees(level, new CrashBubbleData(java.util.UUID.randomUUID(), c, c, c * 16, -500, c * 16, 7L));
    }

    @Test
    void guaranteesCountAsteroidsNotSampledBlocks() {
        // Two ice balls plus the copper, tin, coal and iron balls: nothing is missing.
        assertEquals(0, guaranteesAt(500, 2, true).size());
        // one ice asteroid is short of two: one is injected (its chunk and the eight around it)
        assertEquals(9, guaranteesAt(700, 1, true).size());
        // a stray ore block is no iron asteroid
        assertEquals(9, guaranteesAt(900, 2, false).size());
    }

    @Test
    void bedrockOreVeinsRegenerateEveryFiveMinutes() {
        // The two entries are put straight into the saved vein map in chunks (1, 1) and (2, 1), so
        // the refill runs on them without any mining.
        BedrockOreVeinSavedData veins = BedrockOreVeinSavedData.getOrCreate(level);
        OreVeinWorldEntry drained = new OreVeinWorldEntry(null, 10, 0);
        OreVeinWorldEntry full = new OreVeinWorldEntry(null, 10, 160);
        veins.veinOres.put(new ChunkPos(1, 1), drained);
        veins.veinOres.put(new ChunkPos(2, 1), full);
        // 6000 ticks at 20 ticks per second are the five minutes in the test's name. The drained
        // entry rises from 0 to 8, while the one at 160 stays at 160.
        host.tick(6000);
        assertEquals(8, drained.getOperationsRemaining());
        assertEquals(160, full.getOperationsRemaining());
    }
}
