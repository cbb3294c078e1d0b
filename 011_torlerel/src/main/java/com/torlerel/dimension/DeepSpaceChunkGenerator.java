/*
 * Generates the Deep Space dimension with no terrain noise; every block is written during
 * per-chunk decoration. For each chunk it asks the structure, planet and asteroid sector grids
 * which candidates reach it and pastes its own slice of each planet. It places asteroids only when
 * the chunk centre lies outside every structure and planet void radius. Structure pastes and GTCEu
 * vein registration are queued as server tasks, only from the chunk holding the candidate's
 * centre. Crash bubble data from DSWorldData picks the seed each asteroid is generated from and
 * drops asteroids that would overlap a ship.
 */
package com.torlerel.dimension;

import com.torlerel.DeepSpaceMod;
import com.torlerel.compat.FTBChunksCompat;
import com.torlerel.compat.GTCEuCompat;
import com.torlerel.crash.CrashBubbleData;
import com.torlerel.crash.DSWorldData;
import com.torlerel.registry.AsteroidDefinition;
import com.torlerel.registry.AsteroidKind;
import com.torlerel.structures.PlacementContext;
import com.torlerel.structures.PlacementResult;
import com.torlerel.structures.StructurePlacer;
import com.torlerel.structures.StructureSectorGrid;
import com.torlerel.worldgen.AsteroidCandidate;
import com.torlerel.worldgen.AsteroidSectorGrid;
import com.torlerel.worldgen.AsteroidShape;
import com.torlerel.worldgen.PlanetCandidate;
import com.torlerel.worldgen.PlanetSectorGrid;
import com.torlerel.worldgen.PlanetShape;
import com.torlerel.worldgen.ore.ForgeOreResolver;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Deep Space dimension chunk generator.
 */
public class DeepSpaceChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is stored, under the key biome_source. The getter casts back to
     * SpaceBiomeSource, which holds because the only constructor accepts nothing else.
     */
    public static final Codec<DeepSpaceChunkGenerator> CODEC =
            RecordCodecBuilder.create(inst -> inst.group(
                    SpaceBiomeSource.CODEC.fieldOf("biome_source")
                            .forGetter(g -> (SpaceBiomeSource) g.m_62218_())
            ).apply(inst, DeepSpaceChunkGenerator::new));

    public DeepSpaceChunkGenerator(SpaceBiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return CODEC; }

    // ----------------------------------------------------------------------
    // Terrain stages left empty: noise, surface, carvers, mob spawning
    // ----------------------------------------------------------------------
    @Override public CompletableFuture<ChunkAccess> m_213974_(
            Executor e, Blender b, RandomState rs, StructureManager sm, ChunkAccess chunk) {
        // Hands the chunk back untouched in an already-completed future, so this stage adds no
        // blocks.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override public void m_214194_(
            WorldGenRegion r, StructureManager sm, RandomState rs, ChunkAccess c) {}

    @Override public void m_213679_(WorldGenRegion r, long s, RandomState rs, BiomeManager bm,
            StructureManager sm, ChunkAccess c, GenerationStep.Carving step) {}

    @Override public void m_6929_(WorldGenRegion r) {}

    // ----------------------------------------------------------------------
    // Biome decoration — all world content is placed here, per chunk
    // ----------------------------------------------------------------------
    @Override
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager sm) {
        int cx = chunk.m_7697_().f_45578_;
        int cz = chunk.m_7697_().f_45579_;

        // Any exception from the phases below is caught and logged, so a failing chunk is left as
        // empty void rather than stopping generation.
        try {
            long worldSeed = level.m_7328_();

            // ---- Phase 1: determine if this chunk is inside any structure void ----
            // AND collect which structures (if any) have their TEMPLATE ORIGIN in this chunk.

            List<StructureSectorGrid.StructureSectorCandidate> nearbyStructures =
                    StructureSectorGrid.resolve(worldSeed, cx, cz);

            // A chunk is inside a void when its centre (origin plus 8 on each axis) lies within
            // voidRadius of a structure centre. For example, chunk (2,-1) has centre (40,-8); a
            // structure at (40,20) with voidRadius 30 is 28 blocks away, so the chunk is inside.
            boolean insideStructureVoid = false;
            for (StructureSectorGrid.StructureSectorCandidate sc : nearbyStructures) {
                double dx = cx * 16.0 + 8.0 - sc.centerX;
                double dz = cz * 16.0 + 8.0 - sc.centerZ;
                if (Math.sqrt(dx * dx + dz * dz) <= sc.voidRadius) {
                    insideStructureVoid = true;
                }

                // ---- Structure self-generation ----
                // The chunk containing the candidate centre is responsible
                // for pasting this structure.
                int structChunkX = sc.centerX >> 4;
                int structChunkZ = sc.centerZ >> 4;
                // An arithmetic shift by 4 floors toward negative infinity, so a centre X of -1
                // maps to chunk -1. Only the chunk containing the centre queues the paste;
                // neighbouring chunks that also see this candidate do not.
                if (cx == structChunkX && cz == structChunkZ) {
                    placeStructureDeferred(level, sc);
                }
            }

            // ---- Phase 2: Planet sectors ----------------------------------------
            // Each chunk within reach of a planet places its own slice of it.
            List<PlanetCandidate> nearbyPlanets =
                    PlanetSectorGrid.resolve(worldSeed, cx, cz);

            boolean insidePlanetVoid = false;
            for (PlanetCandidate pc : nearbyPlanets) {
                // Place this chunk's slice if its centre is within radius + 12 of the planet centre.
                double dx = cx * 16.0 + 8.0 - pc.centerX;
                double dz = cz * 16.0 + 8.0 - pc.centerZ;
                // The 12-block margin lets a chunk whose centre is just past the radius still draw
                // its slice, since its corners can reach closer. For example, with radius 50 and a
                // centre distance of 60, 60 - 12 = 48 <= 50, so the slice is placed.
                if (Math.sqrt(dx * dx + dz * dz) - 12.0 <= pc.radius) {
                    try {
                        PlanetShape.placeInChunk(chunk, pc.def,
                                pc.centerX, pc.centerY, pc.centerZ,
                                pc.radius, pc.shellThick, pc.seed);
                    } catch (Exception pe) {
                        // A failure in one planet is logged and skipped, so other planets and the
                        // void test for this chunk still run.
                        DeepSpaceMod.LOGGER.error(
                                "[DeepSpace] Planet slice failed [{},{}]: {}",
                                cx, cz, pe.toString());
                    }
                }
                // Suppress asteroids inside the planet void radius too.
                if (Math.sqrt(dx * dx + dz * dz) <= pc.voidRadius()) {
                    // This test is separate from the slice test, so asteroid suppression reaches
                    // as far as voidRadius even in chunks where no slice was placed.
                    insidePlanetVoid = true;
                }
            }

            // ---- Phase 3: asteroid sectors --------------------------------------
            if (!insidePlanetVoid && !insideStructureVoid) {
                // The skip applies to the whole chunk whenever any void covers its centre;
                // asteroids get no per-asteroid void check.
                placeAsteroidsInChunk(level, chunk, cx, cz);
            }

        } catch (Exception e) {
            DeepSpaceMod.LOGGER.error(
                    "[DeepSpace] Chunk gen error [{},{}]: {} -- leaving void",
                    cx, cz, e.getMessage());
        }
    }

    // ----------------------------------------------------------------------
    // Structure placement (deferred to server tick)
    // ----------------------------------------------------------------------
    /**
     * Called from the chunk that contains the structure origin. Schedules the template
     * paste on the server thread unless the sector already has a structure.
     */
    private void placeStructureDeferred(WorldGenLevel level,
                                         StructureSectorGrid.StructureSectorCandidate sc) {
        // The level may be a ServerLevel or a WorldGenRegion wrapping one. For any other level no
        // server is reachable, and the structure is silently not placed.
        ServerLevel sl = null;
        if (level instanceof ServerLevel s) {
            sl = s;
        } else if (level instanceof WorldGenRegion wgr) {
            sl = wgr.m_6018_();
        }
        if (sl == null) return;

        // Copies into effectively-final locals so the queued lambda captures them instead of the
        // candidate object.
        ServerLevel sl1 = sl;
        BlockPos origin  = new BlockPos(sc.centerX, sc.centerY, sc.centerZ);
        String   filename = sc.nbtFilename;
        long     sectorKey = sc.sectorKey;

        // The paste is submitted as a task that runs later, outside this generation call, against
        // the ServerLevel rather than the chunk being generated.
        sl1.m_7654_().execute(() -> {
            try {
                DSWorldData wd =
                        DSWorldData.getOrCreate(sl1);
                // The sector key guard skips the paste when DSWorldData already records a
                // structure for this sector.
                if (wd.hasStructureAtSector(sectorKey)) {
                    return; // already placed
                }

                // Paste the NBT template.
                PlacementContext ctx = PlacementContext.worldgen();
                PlacementResult result = StructurePlacer.placeStructure(
                        sl1, origin, filename, ctx);

                // The placement outcome is only logged by name and is not acted on.
                DeepSpaceMod.LOGGER.info(
                        "[DeepSpace] Random structure {} at [{},{},{}] -> {}",
                        filename, origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                        result.name());

            } catch (Exception e) {
                // Exceptions inside the task are caught, so a bad template only logs a warning.
                DeepSpaceMod.LOGGER.warn(
                        "[DeepSpace] Random structure placement failed for {} at {}: {}",
                        filename, origin, e.getMessage());
            }
        });
    }

    // ----------------------------------------------------------------------
    // Asteroid placement
    // ----------------------------------------------------------------------
    private void placeAsteroidsInChunk(WorldGenLevel level, ChunkAccess chunk, int cx, int cz) {
        // The seed defaults to the world seed. The personal seed of the crash bubble nearest an
        // asteroid's centre replaces it, so asteroid layouts differ between bubbles.
        long effectiveSeed = level.m_7328_();
        ServerLevel serverLevel = null;

        if (level instanceof ServerLevel sl) {
            serverLevel = sl;
        } else if (level instanceof WorldGenRegion wgr) {
            serverLevel = wgr.m_6018_();
        }

        if (serverLevel != null) {
            // A claimed chunk returns here before anything else, so it gets neither asteroids nor
            // vein registration.
            if (FTBChunksCompat.isChunkClaimed(serverLevel, cx, cz)) return;
        }

        // The resolver is built on first use before any candidate is resolved or placed; ready()
        // keeps later chunks from building it again.
        if (!ForgeOreResolver.ready()) {
            ForgeOreResolver.ensureBuilt(level.m_6018_().m_9598_());
        }

        List<AsteroidCandidate> candidates;
        if (serverLevel == null) {
            // With no server level there is no bubble data, so only world-seed asteroids are
            // produced.
            candidates = AsteroidSectorGrid.resolve(effectiveSeed, cx, cz);
        } else {
            // Each asteroid keeps the seed chosen at its own centre, so every chunk it spans
            // agrees on its layout.
            Set<Long> seeds = new LinkedHashSet<>();
            // The LinkedHashSet drops duplicate seeds, so a bubble sharing the world seed or
            // another bubble's seed does not resolve the same grid twice. It also keeps the world
            // seed first.
            seeds.add(effectiveSeed);
            for (CrashBubbleData b : DSWorldData.getOrCreate(serverLevel).getBubbles().values()) {
                seeds.add(b.personalSeed);
            }
            candidates = new ArrayList<>();
            for (long seed : seeds) {
                for (AsteroidCandidate c : AsteroidSectorGrid.resolve(seed, cx, cz)) {
                    // Every seed's grid is resolved, but a candidate is kept only if the bubble
                    // nearest its centre chunk uses that seed; with no bubbles, the world seed
                    // wins. For example, with exactly one bubble of seed P, that bubble is always
                    // nearest, so only P's asteroids survive. The owner comes from the centre, not
                    // from cx/cz, so every chunk an asteroid spans agrees.
                    CrashBubbleData owner = findNearestBubble(serverLevel, c.centerX >> 4, c.centerZ >> 4);
                    long ownerSeed = owner != null ? owner.personalSeed : effectiveSeed;
                    if (ownerSeed == seed) candidates.add(c);
                }
            }
        }
        // Empty when there is no server level, so the ship test below then never removes anything.
        Collection<CrashBubbleData> bubbles = serverLevel != null
                ? DSWorldData.getOrCreate(serverLevel).getBubbles().values()
                : List.of();

        for (AsteroidCandidate c : candidates) {
            boolean hitsShip = false;
            for (CrashBubbleData b : bubbles) {
                // The full asteroid box, spanning ry above and below centerY, is tested with an
                // argument of 4. The outcome does not depend on this chunk, so every chunk the
                // asteroid spans drops or keeps it alike.
                if (b.shipIntersectsAabb(c.minX(), c.centerY - c.ry, c.minZ(),
                                        c.maxX(), c.centerY + c.ry, c.maxZ(), 4)) {
                    hitsShip = true; break;
                }
            }
            if (hitsShip) continue;

            AsteroidShape.placeCandidate(chunk, c);

            // Register veins with GTCEu once per asteroid, from the chunk containing its centre.
            if (serverLevel != null) {
                int ownerCx = c.centerX >> 4;
                int ownerCz = c.centerZ >> 4;
                // Only the centre chunk queues vein tasks, so each asteroid gets one set even
                // though many chunks place parts of it.
                if (cx == ownerCx && cz == ownerCz) {
                    // Effectively-final copies for the deferred server tasks.
                    ServerLevel sl = serverLevel;
                    AsteroidDefinition def = c.def;
                    int vx = c.centerX, vz = c.centerZ;
                    // The fluid vein is queued independently of the ore vein branches below.
                    if (def.hasDrillingVein) {
                        // Register fluid vein
                        sl.m_7654_().execute(() ->
                                GTCEuCompat.placeFluidVein(sl, def, vx, vz));
                    }
                    // A ROCK asteroid registers one vein for the primary GT material picked from
                    // its host and ore seed, and none when no material is found. Any other kind
                    // registers from its definition, and only when it lists ores.
                    if (def.kind == AsteroidKind.ROCK) {
                        String mat = ForgeOreResolver.pickPrimaryGtMaterial(c.host, c.oreSeed);
                        if (mat != null) {
                            sl.m_7654_().execute(() ->
                                    GTCEuCompat.placeOreVein(sl, mat, vx, vz));
                        }
                    } else if (!def.ores.isEmpty()) {
                        sl.m_7654_().execute(() ->
                                GTCEuCompat.placeOreVein(sl, def, vx, vz));
                    }
                }
            }
        }
    }

    private CrashBubbleData findNearestBubble(
            ServerLevel level, int cx, int cz) {
        DSWorldData wd =
                DSWorldData.getOrCreate(level);
        CrashBubbleData nearest = null;
        // Distance is measured in chunk units from the given chunk to each bubble's centre chunk.
        // The strict < keeps the first bubble in iteration order on ties, and null is returned
        // when there are no bubbles.
        double nd = Double.MAX_VALUE;
        for (Map.Entry<UUID, CrashBubbleData> e : wd.getBubbles().entrySet()) {
            CrashBubbleData b = e.getValue();
            double dx = cx - b.centerChunkX;
            double dz = cz - b.centerChunkZ;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d < nd) { nd = d; nearest = b; }
        }
        return nearest;
    }

    // ----------------------------------------------------------------------
    // Required overrides
    // ----------------------------------------------------------------------
    @Override public int m_6331_()  { return 384; }
    @Override public int m_6337_()  { return -63; }
    /**
     * Also supplies the base Y of the empty noise column below.
     */
    @Override public int m_142062_(){ return -64; }

    /**
     * Returns 0 for every position and heightmap type.
     */
    @Override public int m_214096_(int x, int z, Heightmap.Types t,
            LevelHeightAccessor l, RandomState rs) { return 0; }

    @Override public NoiseColumn m_214184_(int x, int z,
            LevelHeightAccessor l, RandomState rs) {
        // A zero-length column, so any noise sample here finds no blocks.
        return new NoiseColumn(m_142062_(), new BlockState[0]);
    }

    @Override public void m_213600_(List<String> info, RandomState rs, BlockPos pos) {
        // Adds one fixed line to the debug info list.
        info.add("DeepSpace asteroid generator v2.0");
    }
}
