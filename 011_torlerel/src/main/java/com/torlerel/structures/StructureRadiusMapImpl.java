/*
 * Answers structure queries per dimension by combining structures registered at runtime with
 * structures predicted from the world seed through StructureSectorGrid, without reading terrain.
 * getStructuresInRadius filters the registered list by XZ distance, runs predictStructures over
 * the same area, and drops any prediction whose sector key already belongs to a registered
 * structure. findNearestStructure ranks that merged list by squared 3D distance. tickMobValidation
 * prunes tracked mobs from registered structures on a per-dimension call counter. The
 * per-dimension lists are shared between callers, so every iteration over them holds the list's
 * own lock.
 */
package com.torlerel.structures;

import com.torlerel.DeepSpaceMod;
import com.torlerel.api.IStructureRadiusMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Concrete {@link IStructureRadiusMap} implementation for DeepSpace.
 *
 * <h3>Two structure sources</h3>
 * <ol>
 *   <li><b>Predicted</b> — compile-time NBT templates, placed purely from the
 *       world seed via {@link StructureSectorGrid}, without terrain loading.</li>
 *   <li><b>Loaded</b> — structures added with {@link #registerStructure},
 *       kept per dimension.</li>
 * </ol>
 *
 * Singleton via {@link #INSTANCE}.
 */
public final class StructureRadiusMapImpl implements IStructureRadiusMap {

    /**
     * The one shared instance; the private constructor stops others from being created.
     */
    public static final IStructureRadiusMap INSTANCE = new StructureRadiusMapImpl();

    /**
     * Maps a dimension id string to its registered structures; each list is a synchronized list,
     * so single add or remove calls are locked and loops lock the list explicitly.
     */
    private final ConcurrentHashMap<String, List<RegisteredStructure>> loadedStructures
        = new ConcurrentHashMap<>();

    /**
     * Per-dimension call counters that let tickMobValidation do real work only periodically.
     */
    private final ConcurrentHashMap<String, Integer> tickCounters
        = new ConcurrentHashMap<>();

    private StructureRadiusMapImpl() {}

    // -------------------------------------------------------------------------
    // getStructuresInRadius: loaded structures merged with predicted ones
    // -------------------------------------------------------------------------

    @Override
    public List<RegisteredStructure> getStructuresInRadius(
            LevelAccessor level, long worldSeed,
            BlockPos center, int radius) {

        // Non-server levels keep the string of their m_6042_ value as the key; a ServerLevel
        // replaces it with the string of its m_46472_ chain, the same key registerStructure and
        // getLoadedStructures use for a ServerLevel.
        String dimId = level.m_6042_().toString();
        if (level instanceof ServerLevel serverLevel) {
            dimId = serverLevel.m_46472_().m_135782_().toString();
        }

        // 1) Loaded structures (fast)
        List<RegisteredStructure> loaded =
            getLoadedStructuresForDim(dimId, center, radius);

        // Sector keys of the registered structures; a prediction with one of these keys is treated
        // as already registered, so the registered copy wins in the merge.
        Set<Long> loadedSectorKeys = loaded.stream()
            .map(s -> s.sectorKey)
            .collect(Collectors.toSet());

        // 2) Predicted structures (seed-based, no terrain load)
        ResourceLocation dimRL;
        // An id that is not a valid resource location makes the constructor throw, and predictions
        // are labelled with deepspace:deep_space instead; the dimension only labels each predicted
        // location and does not change which sectors roll a structure.
        try { dimRL = new ResourceLocation(dimId); }
        catch (Exception e) { dimRL = new ResourceLocation("deepspace", "deep_space"); }

        List<RegisteredStructure> predicted =
            predictStructures(dimRL, worldSeed, center, radius);

        // 3) Merge — skip predictions we've already loaded
        List<RegisteredStructure> combined = new ArrayList<>(loaded);
        // Registered structures come first in the result, followed by unmatched predictions in
        // sector scan order.
        for (RegisteredStructure pred : predicted) {
            if (!loadedSectorKeys.contains(pred.sectorKey)) {
                combined.add(pred);
            }
        }
        return combined;
    }

    // -------------------------------------------------------------------------
    // predictStructures: sector-grid scan — no world access needed
    // -------------------------------------------------------------------------

    @Override
    public List<RegisteredStructure> predictStructures(
            ResourceLocation dimension, long worldSeed,
            BlockPos center, int radius) {

        List<RegisteredStructure> results = new ArrayList<>();

        DeepSpaceStructureRegistry registry =
            DeepSpaceStructureRegistry.getInstance();
        List<String> pool = registry.getPool();
        // With no templates in the pool no sector can produce a structure, so the scan is skipped.
        if (pool.isEmpty()) return results;

        // Sector size in blocks (96 chunks * 16)
        final int S = 1536;

        // Sector range covering the square around the centre plus one extra sector on each side;
        // for centre X 0 and radius 1000, floorDiv(-1000,1536) is -1 and floorDiv(1000,1536) is 0,
        // giving sectors -2 through 1.
        int minSX = Math.floorDiv((int) center.m_123341_() - radius, S) - 1;
        int maxSX = Math.floorDiv((int) center.m_123341_() + radius, S) + 1;
        int minSZ = Math.floorDiv((int) center.m_123343_() - radius, S) - 1;
        int maxSZ = Math.floorDiv((int) center.m_123343_() + radius, S) + 1;

        Set<Long> seen = new HashSet<>();

        for (int sx = minSX; sx <= maxSX; sx++) {
            for (int sz = minSZ; sz <= maxSZ; sz++) {
                StructureSectorGrid.StructureSectorCandidate candidate =
                    StructureSectorGrid.resolveSector(worldSeed, sx, sz, pool);
                if (candidate == null) continue;

                // Distance check
                double dx = candidate.centerX - center.m_123341_();
                double dz = candidate.centerZ - center.m_123343_();
                // Only horizontal distance is tested; a predicted structure at any height passes
                // if its XZ centre lies within the radius.
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius) continue;

                if (!seen.add(candidate.sectorKey)) continue;

                // A filename the registry has no entry for still gets a compile-time entry built
                // from that filename, so every prediction carries a template.
                StructureTemplateEntry entry =
                    registry.getEntry(candidate.nbtFilename);
                if (entry == null) {
                    entry = new StructureTemplateEntry(
                        candidate.nbtFilename, true);
                }

                StructureLocation loc = new StructureLocation(
                    dimension.toString(),
                    candidate.centerX, candidate.centerY, candidate.centerZ
                );

                // Parse mobs from the compiled NBT template
                CompoundTag templateNbt = registry.getTemplate(candidate.nbtFilename);
                // Mob positions come from the template and stay relative to its origin; a template
                // the registry cannot return leaves the mob list empty.
                if (templateNbt != null) {
                    loc.mobs.addAll(readEntitiesFromNbt(templateNbt));
                    // compile-time structures intentionally get NO blocks
                }

                // Size from registry cache
                int[] size = registry.getTemplateSize(candidate.nbtFilename);
                BoundingBox estimatedBounds = null;
                // Bounds are built only when the cached width is positive, otherwise null; size
                // {11,7,20} at centre (1000,50,-300) halves to 5,3,10 and spans (995,47,-310) to
                // (1005,53,-290), so odd sizes lose one block.
                if (size[0] > 0) {
                    estimatedBounds = new BoundingBox(
                        candidate.centerX - (size[0] / 2),
                        candidate.centerY - (size[1] / 2),
                        candidate.centerZ - (size[2] / 2),
                        candidate.centerX + (size[0] / 2),
                        candidate.centerY + (size[1] / 2),
                        candidate.centerZ + (size[2] / 2)
                    );
                }

                // The sector key is carried on the result so getStructuresInRadius can match
                // predictions against registered structures.
                results.add(new RegisteredStructure(
                    loc, entry, estimatedBounds, candidate.sectorKey
                ));
            }
        }

        return results;
    }

    // -------------------------------------------------------------------------
    // Helpers: loaded structures
    // -------------------------------------------------------------------------

    @Override
    public List<RegisteredStructure> getLoadedStructures(ServerLevel level) {
        String dimId = level.m_46472_().m_135782_().toString();
        // Passing a null centre and Integer.MAX_VALUE takes the helper's unfiltered branch,
        // returning a copy of every structure registered for the dimension.
        return getLoadedStructuresForDim(dimId, null, Integer.MAX_VALUE);
    }

    @Override
    public Optional<RegisteredStructure> findNearestStructure(
            LevelAccessor level, BlockPos origin, int maxDistance) {

        // Outside a ServerLevel the seed stays 0, so predictions for such a level are made from
        // seed 0.
        long worldSeed = 0L;
        String dimId;
        if (level instanceof ServerLevel sl) {
            dimId = sl.m_46472_().m_135782_().toString();
            worldSeed = sl.m_7328_();
        } else {
            dimId = "deepspace:deep_space";
        }

        List<RegisteredStructure> candidates;
        // An invalid dimension id makes the constructor throw, and any exception from the query
        // also ends here, leaving no candidates and an empty Optional.
        try {
            new ResourceLocation(dimId);
            candidates = getStructuresInRadius(
                level, worldSeed, origin, maxDistance);
        } catch (Exception e) {
            candidates = new ArrayList<>();
        }

        // Squared distance keeps the same ordering as true distance without a square root; unlike
        // the radius filter, this ranking includes the Y difference.
        return candidates.stream()
            .min(Comparator.comparingDouble(s -> {
                double dx = s.location.x - origin.m_123341_();
                double dy = s.location.y - origin.m_123342_();
                double dz = s.location.z - origin.m_123343_();
                return dx * dx + dy * dy + dz * dz;
            }));
    }

    @Override
    public List<RegisteredStructure> getStructuresByTemplate(
            ResourceLocation templateId) {
        // Only the template's path plus ".nbt" is compared with the stored filename, so the
        // namespace is ignored; predicted structures are not searched.
        String filename = templateId.m_135815_() + ".nbt";
        List<RegisteredStructure> results = new ArrayList<>();
        for (List<RegisteredStructure> list : loadedStructures.values()) {
            // A synchronized list must be locked by hand while iterated; without this a concurrent
            // register or unregister could break the loop.
            synchronized (list) {
                for (RegisteredStructure s : list) {
                    if (s.template.nbtFilename.equals(filename))
                        results.add(s);
                }
            }
        }
        return results;
    }

    @Override
    public void registerStructure(RegisteredStructure structure) {
        String dimId = structure.location.dimensionName;
        // computeIfAbsent creates the dimension's list at most once even under concurrent calls;
        // registering the same structure twice stores it twice.
        loadedStructures
            .computeIfAbsent(dimId,
                k -> Collections.synchronizedList(new ArrayList<>()))
            .add(structure);
        DeepSpaceMod.LOGGER.debug(
            "[StructureRadiusMapImpl] Registered {} in {}",
            structure, dimId
        );
    }

    @Override
    public void unregisterStructure(RegisteredStructure structure) {
        String dimId = structure.location.dimensionName;
        List<RegisteredStructure> list = loadedStructures.get(dimId);
        // List.remove removes only the first element equal to the argument; an unknown dimension
        // or structure is ignored.
        if (list != null) list.remove(structure);
    }

    @Override
    public void tickMobValidation(ServerLevel level) {
        String dimId = level.m_46472_().m_135782_().toString();
        // The real check runs on every 100th call for each dimension; the other calls return at once.
        int count = tickCounters.merge(dimId, 1, Integer::sum);
        // Calls 1 to 99 for a dimension return here; the 100th resets the counter to 0 and runs
        // the check.
        if (count < 100) return;
        tickCounters.put(dimId, 0);
        List<RegisteredStructure> structs =
            loadedStructures.get(dimId);
        if (structs == null) return;

        synchronized (structs) {
            for (RegisteredStructure structure : structs) {
                List<MobData> mobs = structure.location.mobs;
                // Mobs with no entity reference, such as those read from templates, are always
                // kept; the living reference is preferred when both are present.
                mobs.removeIf(mob -> {
                    if (mob.entityBase == null
                            && mob.entityLiving == null) return false;
                    Entity ent = mob.entityLiving != null
                        ? mob.entityLiving : mob.entityBase;
                    if (ent.m_213877_()) {
                        DeepSpaceMod.LOGGER.debug(
                            "[StructureRadiusMapImpl] Removing dead mob {} from structure {}",
                            mob.entity_type, structure.template.nbtFilename
                        );
                        return true;
                    }
                    // The removed check runs first, so a removed entity is dropped even if it was
                    // never added; an entity not yet in the world is kept for a later pass.
                    if (!ent.isAddedToWorld()) return false;
                    if (mob.entityLiving != null
                            && mob.entityLiving.m_21224_()) {
                        DeepSpaceMod.LOGGER.debug(
                            "[StructureRadiusMapImpl] Removing dying mob {} from structure {}",
                            mob.entity_type, structure.template.nbtFilename
                        );
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private List<RegisteredStructure> getLoadedStructuresForDim(
            String dimId, BlockPos center, int radius) {
        List<RegisteredStructure> list =
            loadedStructures.get(dimId);
        if (list == null) return new ArrayList<>();
        // A null centre or an unbounded radius returns a copy with no distance filter, so callers
        // never touch the shared list.
        if (center == null || radius == Integer.MAX_VALUE)
            return new ArrayList<>(list);
        List<RegisteredStructure> result = new ArrayList<>();
        // The squared radius and offsets are longs because they overflow int: radius 50000 squares
        // to 2,500,000,000.
        long r2 = (long) radius * radius;
        synchronized (list) {
            for (RegisteredStructure s : list) {
                long dx = s.location.x - (int) center.m_123341_();
                long dz = s.location.z - (int) center.m_123343_();
                if (dx * dx + dz * dz <= r2) result.add(s);
            }
        }
        return result;
    }

    /**
     * Parse the {@code entities} NBT list in a structure template,
     * producing {@link MobData} entries for the registry.
     *
     * Structure NBT file format (vanilla):
     * <pre>
     * ListTag entities:
     *   CompoundTag { pos:[double,double,double],
     *                 nbt:{id:"minecraft:zombie", Health:20, Tags:["deepspace"]} }
     * </pre>
     */
    private static List<MobData> readEntitiesFromNbt(CompoundTag structureNbt) {
        // A template without an entities list yields an empty list.
        List<MobData> result = new ArrayList<>();

        // 9 = list tag
        if (!structureNbt.m_128425_("entities", 9)) return result;

        // 10 = compound tag
        ListTag entitiesTag =
            structureNbt.m_128437_("entities", 10);

        for (int i = 0; i < entitiesTag.size(); i++) {
            CompoundTag entityEntry = entitiesTag.m_128728_(i);
            // Each entry is parsed inside its own try, so one malformed entry is logged and
            // skipped while the rest are still read.
            try {
                // Entity position (relative to structure origin), 6 = double tag
                ListTag posTag =
                    entityEntry.m_128437_("pos", 6);
                if (posTag.size() < 3) continue;

                // Casting truncates toward zero, so 2.7 becomes 2 and -0.5 becomes 0.
                int relX = (int) posTag.m_128772_(0);
                int relY = (int) posTag.m_128772_(1);
                int relZ = (int) posTag.m_128772_(2);

                // Entity data
                CompoundTag entityNbt =
                    entityEntry.m_128469_("nbt");
                String typeId =
                    entityNbt.m_128461_("id");
                // Entries with no entity id produce no MobData.
                if (typeId.isEmpty()) continue;

                // 5 = float tag
                float health = entityNbt.m_128425_("Health", 5)
                    ? entityNbt.m_128457_("Health")
                    : 20.0f;

                // Read tags (9 = list tag, 8 = string tag)
                List<String> tags = new ArrayList<>();
                if (entityNbt.m_128425_("Tags", 9)) {
                    ListTag tagsNbt = entityNbt.m_128437_(
                        "Tags", 8);
                    for (int t = 0; t < tagsNbt.size(); t++) {
                        tags.add(tagsNbt.m_128778_(t));
                    }
                }

                // Health is truncated to an int, so 19.5 becomes 19, and a template without Health
                // gives 20.
                MobData mob = new MobData(
                    relX, relY, relZ, (int) health,
                    typeId, null, null, null
                );
                // Store NBT tags, or null when there are none
                mob.nbtTags = tags.isEmpty() ? null : tags;

                result.add(mob);

            } catch (Exception e) {
                DeepSpaceMod.LOGGER.debug(
                    "[StructureRadiusMapImpl] Could not parse entity #{} from NBT template: {}",
                    i, e.getMessage()
                );
            }
        }
        // The list holds one MobData per entry that parsed, in template order.
        return result;
    }
}
