/*
 * Block entity that buffers GT EU, pays 32 EU out of it on each server tick that it holds that
 * much, and answers scans for ships, players, structures and planets. Structure scans for the GUI
 * run on a CompletableFuture. collectGuiEntries starts the future, and serverTick moves its result
 * into the cache fields on the server thread. The JSON getters for the CC:Tweaked side scan
 * synchronously, skipping that cache. Ships are found by reflection, structures through
 * StructureRadiusMapImpl and planets through PlanetSectorGrid. Covers live in the DSCoverHolder,
 * which is saved both to disk and into the client update tag.
 */
package com.torlerel.blocks;

import com.torlerel.DeepSpaceMod;
import com.torlerel.compat.gtceu.DSCoverHolder;
import com.torlerel.init.DSBlocks;
import com.torlerel.structures.MobData;
import com.torlerel.structures.RegisteredStructure;
import com.torlerel.structures.StructureRadiusMapImpl;
import com.torlerel.worldgen.PlanetCandidate;
import com.torlerel.worldgen.PlanetSectorGrid;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Ship Scanner block entity.
 *
 * Runs on GT EU (from a cable or a wireless energy cover, whose owner is kept here) and finds
 * ships (EltaVia ship cores, by reflection), players, structures and planets around itself, for
 * the dashboard GUI and the CC:Tweaked peripheral. Covers live in a {@link DSCoverHolder}.
 */
public class ShipScannerBlockEntity extends BlockEntity {

    /** Structure scans read a template per sector in range, so they run off-thread; a result is kept this long. */
    private static final int STRUCTURE_RESCAN_TICKS = 600;

    /**
     * With one amp at 32 V the scanner takes at most 32 EU per tick from the network.
     */
    public static final long INPUT_VOLTAGE = 32L;
    public static final long INPUT_AMPS = 1L;
    /**
     * 32 × 1 = 32 EU, the cost drawn each tick.
     */
    public static final long EU_PER_TICK = INPUT_VOLTAGE * INPUT_AMPS;
    /** 200 ticks of running. */
    public static final long ENERGY_CAPACITY = EU_PER_TICK * 200L;

    /**
     * Only these tags count in dominantFaction; any other mob tag is ignored.
     */
    private static final Set<String> FACTIONS =
            Set.of("pirate", "republic", "collective", "auto", "scav", "luna", "imax");

    /**
     * type holds one of the ShipScannerMenu TYPE_ constants; distance is horizontal, in blocks,
     * from the scanner.
     */
    public record GuiEntry(byte type, String name, String owner, String faction,
                           int x, int y, int z, int distance) {}

    /**
     * Also exposed as the coverable capability.
     */
    private final DSCoverHolder coverHolder = new DSCoverHolder(this);
    /**
     * Kept within 0..ENERGY_CAPACITY by changeEnergy and by loading.
     */
    private long energyStored = 0L;
    /**
     * Saved under "WirelessOwner" only when set.
     */
    @Nullable private UUID wirelessOwnerUUID = null;

    /** Last finished structure scan (GUI radius), and the one still running, if any. */
    private List<GuiEntry> structureCache = List.of();
    /**
     * -1 until the first scan result is taken in, so the first request with a real radius always
     * counts as stale.
     */
    private int structureCacheRadius = -1;
    private long structureCacheTime = Long.MIN_VALUE;
    /**
     * Non-null from the start of a scan until serverTick takes its result, so at most one scan
     * runs at a time.
     */
    @Nullable private CompletableFuture<List<GuiEntry>> structureScan;
    /**
     * Radius of the running scan, moved into structureCacheRadius once its result is taken in.
     */
    private int structureScanRadius;

    /**
     * Takes energy on every side and never gives any out.
     */
    private final IEnergyContainer energyContainer = new IEnergyContainer() {
        @Override public boolean inputsEnergy(Direction side) { return true; }
        @Override public boolean outputsEnergy(Direction side) { return false; }

        @Override
        public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
            // Non-positive voltage or amperage is turned away.
            if (voltage <= 0 || amperage <= 0) return 0;
            // Whole amps only, as many as fit and as the input allows.
            long amps = Math.min(Math.min(amperage, INPUT_AMPS), getEnergyCanBeInserted() / voltage);
            if (amps <= 0) return 0;
            changeEnergy(amps * voltage);
            return amps;
        }

        @Override
        public long changeEnergy(long delta) {
            long prev = energyStored;
            // Clamped at both ends: 6390 + 32 stores 6400 and returns 10; a draw below zero stops
            // at 0.
            energyStored = Math.max(0, Math.min(energyStored + delta, ENERGY_CAPACITY));
            // Only a real change marks the block entity for saving.
            if (energyStored != prev) setChanged();
            return energyStored - prev;
        }

        @Override public long getEnergyStored() { return energyStored; }
        @Override public long getEnergyCapacity() { return ENERGY_CAPACITY; }
        @Override public long getInputVoltage() { return INPUT_VOLTAGE; }
        @Override public long getInputAmperage() { return INPUT_AMPS; }
    };

    /**
     * Rebuilt in reviveCaps, since an invalidated LazyOptional stays invalid.
     */
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.of(() -> energyContainer);
    private LazyOptional<ICoverable> coverableCap = LazyOptional.of(() -> coverHolder);

    public ShipScannerBlockEntity(BlockPos pos, BlockState state) {
        super(DSBlocks.SHIP_SCANNER_BE.get(), pos, state);
    }

    public DSCoverHolder getCoverHolder() { return coverHolder; }

    /** True while the buffer holds at least one tick of running. */
    public boolean hasSufficientPower() { return energyStored >= EU_PER_TICK; }

    public long getEnergyStored() { return energyStored; }

    @Nullable public UUID getWirelessOwnerUUID() { return wirelessOwnerUUID; }

    /**
     * Marked changed so the new owner is written out with the next save.
     */
    public void setWirelessOwnerUUID(UUID uuid) {
        this.wirelessOwnerUUID = uuid;
        setChanged();
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state, ShipScannerBlockEntity be) {
        // Covers tick before the running cost is paid.
        be.coverHolder.serverTick();
        // The scanner draws its running cost every tick it has it.
        if (be.hasSufficientPower()) be.energyContainer.changeEnergy(-EU_PER_TICK);
        // The result is collected on the server tick, so the cache fields are only written here
        // and in loading, never from the worker thread.
        if (be.structureScan != null && be.structureScan.isDone()) {
            try {
                // join on a finished future returns its list, or throws the failure wrapped in a
                // CompletionException, which is caught below.
                be.structureCache = be.structureScan.join();
                be.structureCacheRadius = be.structureScanRadius;
                be.structureCacheTime = level.m_46467_();
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[ShipScanner] Structure scan failed @ {}: {}", pos, e.toString());
            }
            // Cleared after success or failure. After a failure the old cache stays, so the next
            // GUI request sees it stale and starts a new scan.
            be.structureScan = null;
        }
    }

    // ── GUI ───────────────────────────────────────────────────────────────────

    /**
     * Ships, players and structures within the radius, nearest first. Structures come from the
     * last finished background scan; a new one starts when that is missing, stale or for another
     * radius.
     */
    public List<GuiEntry> collectGuiEntries(ServerLevel level, int radius) {
        // Ships and players are scanned fresh on every call; only structures are cached.
        List<GuiEntry> entries = new ArrayList<>(scanShips(level, radius));
        entries.addAll(scanPlayers(level, radius));
        // Stale when the radius differs or the result is at least 600 ticks old (30 s at 20 ticks
        // per second).
        boolean stale = structureCacheRadius != radius
                || level.m_46467_() - structureCacheTime >= STRUCTURE_RESCAN_TICKS;
        // While a scan runs, a request for another radius starts nothing; it waits until the
        // running result has been taken in and the cache turns out stale again.
        if (stale && structureScan == null) {
            structureScanRadius = radius;
            // The position is read here, before the work moves to another thread.
            BlockPos center = m_58899_();
            // supplyAsync with no executor runs on the common ForkJoinPool.
            structureScan = CompletableFuture.supplyAsync(() -> scanStructures(level, center, radius));
        }
        // Structures appear only once a scan for this very radius has finished; until then the
        // list holds ships and players only, and isStructureScanInProgress tells that apart from
        // an empty result.
        if (structureCacheRadius == radius) entries.addAll(structureCache);
        // The three groups come sorted each, so this re-sort interleaves them by distance.
        entries.sort(Comparator.comparingInt(GuiEntry::distance));
        return entries;
    }

    public boolean isStructureScanInProgress() {
        return structureScan != null && !structureScan.isDone();
    }

    // ── CC:Tweaked JSON ───────────────────────────────────────────────────────

    public String getStructuresJson(int radius) {
        // Runs the full structure scan on the calling thread, with no caching.
        return listJson("structures", scanStructures(serverLevel(), m_58899_(), radius));
    }

    public String getNearestJson(int radius) {
        return nearestJson(scanStructures(serverLevel(), m_58899_(), radius));
    }

    public String getShipsJson(int radius) {
        return listJson("ships", scanShips(serverLevel(), radius));
    }

    public String getNearestShipJson(int radius) {
        return nearestJson(scanShips(serverLevel(), radius));
    }

    /**
     * Same layout as listJson: a count plus the array under "planets".
     */
    public String getPlanetsJson(int radius) {
        JsonArray arr = new JsonArray();
        for (PlanetCandidate p : scanPlanets(radius)) arr.add(planetJson(p));
        JsonObject o = new JsonObject();
        o.addProperty("count", arr.size());
        o.add("planets", arr);
        return o.toString();
    }

    public String getNearestPlanetJson(int radius) {
        List<PlanetCandidate> planets = scanPlanets(radius);
        // Lists are sorted nearest first, so index 0 is the nearest planet.
        if (planets.isEmpty()) return notFound();
        JsonObject o = planetJson(planets.get(0));
        o.addProperty("found", true);
        return o.toString();
    }

    // ── Scans ─────────────────────────────────────────────────────────────────

    private ServerLevel serverLevel() {
        // Assumes the block entity sits in a server level; a client level would fail this cast.
        return (ServerLevel) m_58904_();
    }

    /**
     * Horizontal distance only, Y ignored, rounded: dx 3 and dz 4 give 5.
     */
    private int distanceTo(int x, int z) {
        double dx = x - m_58899_().m_123341_();
        double dz = z - m_58899_().m_123343_();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    private List<GuiEntry> scanPlayers(ServerLevel level, int radius) {
        List<GuiEntry> out = new ArrayList<>();
        // Only players in this scanner's level are listed.
        for (ServerPlayer p : level.m_6907_()) {
            BlockPos bp = p.m_20183_();
            int d = distanceTo(bp.m_123341_(), bp.m_123343_());
            // The radius is inclusive.
            if (d <= radius) out.add(new GuiEntry(ShipScannerMenu.TYPE_PLAYER, p.m_7755_().getString(), "", "",
                    bp.m_123341_(), bp.m_123342_(), bp.m_123343_(), d));
        }
        out.sort(Comparator.comparingInt(GuiEntry::distance));
        return out;
    }

    /** Loaded EltaVia ship cores of this level within the radius; none without EltaVia. */
    private List<GuiEntry> scanShips(ServerLevel level, int radius) {
        List<GuiEntry> out = new ArrayList<>();
        try {
            // Class.forName throws ClassNotFoundException when the class is not there, which ends
            // in an empty list.
            Class<?> coreClass = Class.forName("com.eltavia.blockentity.ShipCoreBlockEntity");
            // getAllActiveCores is static, so it is invoked with a null target.
            Collection<?> cores = (Collection<?>) coreClass.getMethod("getAllActiveCores").invoke(null);
            Method name = coreClass.getMethod("getShipName");
            Method owner = coreClass.getMethod("getOwnerDisplayName", net.minecraft.server.MinecraftServer.class);
            Method faction = coreClass.getMethod("getFaction");
            // Iterates over a copy, so the cores collection may change during the loop.
            for (Object o : new ArrayList<>(cores)) {
                BlockEntity core = (BlockEntity) o;
                // Skips cores of other levels and those for which m_58901_ is true.
                if (core.m_58904_() != level || core.m_58901_()) continue;
                BlockPos bp = core.m_58899_();
                int d = distanceTo(bp.m_123341_(), bp.m_123343_());
                if (d > radius) continue;
                // A null owner name becomes an empty string, which entryJson then omits.
                Object ownerName = owner.invoke(core, level.m_7654_());
                out.add(new GuiEntry(ShipScannerMenu.TYPE_SHIP, String.valueOf(name.invoke(core)),
                        ownerName == null ? "" : ownerName.toString(), String.valueOf(faction.invoke(core)),
                        bp.m_123341_(), bp.m_123342_(), bp.m_123343_(), d));
            }
        } catch (ClassNotFoundException e) {
            // EltaVia absent: no ships.
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Other reflection or runtime failures are logged; entries gathered before the failure
            // are still returned, sorted.
            DeepSpaceMod.LOGGER.warn("[ShipScanner] Ship scan failed: {}", e.toString());
        }
        out.sort(Comparator.comparingInt(GuiEntry::distance));
        return out;
    }

    /** Placed and predicted structures within the radius, nearest first. */
    private List<GuiEntry> scanStructures(ServerLevel level, BlockPos center, int radius) {
        List<GuiEntry> out = new ArrayList<>();
        // Uses the level's seed, so predicted structures not yet placed are included as well.
        for (RegisteredStructure s : StructureRadiusMapImpl.INSTANCE.getStructuresInRadius(level, level.m_7328_(), center, radius)) {
            // Strips a trailing ".nbt": "outpost.nbt" gives "outpost", and names without it stay
            // as they are.
            String name = s.template.nbtFilename.endsWith(".nbt")
                    ? s.template.nbtFilename.substring(0, s.template.nbtFilename.length() - 4) : s.template.nbtFilename;
            // Structures have no owner, so their JSON carries no owner field.
            out.add(new GuiEntry(ShipScannerMenu.TYPE_STRUCTURE, name, "", dominantFaction(s),
                    s.location.x, s.location.y, s.location.z, distanceTo(s.location.x, s.location.z)));
        }
        out.sort(Comparator.comparingInt(GuiEntry::distance));
        return out;
    }

    /** The faction tag most of the structure's mobs carry, or "neutral". */
    private static String dominantFaction(RegisteredStructure s) {
        Map<String, Integer> counts = new HashMap<>();
        for (MobData mob : s.getMobs()) {
            // Mobs without tags add nothing.
            if (mob.nbtTags == null) continue;
            // A mob carrying two faction tags counts once for each.
            for (String tag : mob.nbtTags) if (FACTIONS.contains(tag)) counts.merge(tag, 1, Integer::sum);
        }
        // Example: pirate ×3 and scav ×1 gives "pirate". Ties go to whichever entry comes first in
        // HashMap order, and no counted tags gives "neutral".
        return counts.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse("neutral");
    }

    /**
     * Planets whose centre is within the radius, nearest first. A planet centres on chunk 4..11
     * of its 16-chunk sector, and PlanetSectorGrid.resolve returns it for any chunk within its
     * void radius (at least 56 blocks), so sampling chunks 6 and 10 of each sector finds it.
     */
    private List<PlanetCandidate> scanPlanets(int radius) {
        // Planets come from the seed alone, so nothing is loaded.
        long seed = serverLevel().m_7328_();
        BlockPos c = m_58899_();
        // Sectors are 256 blocks wide (16 chunks). Example: x = 300, radius 100 gives
        // floorDiv(200, 256) = 0 to floorDiv(400, 256) = 1. floorDiv keeps negatives right: x =
        // -10 falls in sector -1.
        int minSX = Math.floorDiv(c.m_123341_() - radius, 256), maxSX = Math.floorDiv(c.m_123341_() + radius, 256);
        int minSZ = Math.floorDiv(c.m_123343_() - radius, 256), maxSZ = Math.floorDiv(c.m_123343_() + radius, 256);
        Set<Long> seen = new HashSet<>();
        List<PlanetCandidate> out = new ArrayList<>();
        for (int sx = minSX; sx <= maxSX; sx++) {
            for (int sz = minSZ; sz <= maxSZ; sz++) {
                // Four sample chunks per sector, at offsets 6 and 10 on each axis.
                for (int ox : new int[]{6, 10}) {
                    for (int oz : new int[]{6, 10}) {
                        for (PlanetCandidate p : PlanetSectorGrid.resolve(seed, sx * 16 + ox, sz * 16 + oz)) {
                            // Packs centerX into the high 32 bits and centerZ into the low 32, so
                            // one planet seen from several sample chunks is added once.
                            long key = ((long) p.centerX << 32) ^ (p.centerZ & 0xFFFFFFFFL);
                            // The radius check runs before seen.add, so a planet out of range is
                            // never recorded as seen.
                            if (distanceTo(p.centerX, p.centerZ) <= radius && seen.add(key)) out.add(p);
                        }
                    }
                }
            }
        }
        // Sorted by the same horizontal distance that is reported in planetJson.
        out.sort(Comparator.comparingInt(p -> distanceTo(p.centerX, p.centerZ)));
        return out;
    }

    /**
     * Unlike entries, a planet also reports its Y centre, its radius and its definition id as
     * "type".
     */
    private JsonObject planetJson(PlanetCandidate p) {
        JsonObject o = new JsonObject();
        o.addProperty("type", p.def.id);
        o.addProperty("x", p.centerX);
        o.addProperty("y", p.centerY);
        o.addProperty("z", p.centerZ);
        o.addProperty("radius", p.radius);
        o.addProperty("distance", distanceTo(p.centerX, p.centerZ));
        return o;
    }

    private static JsonObject entryJson(GuiEntry e) {
        JsonObject o = new JsonObject();
        o.addProperty("name", e.name());
        // Empty owner and faction are omitted, so player entries carry neither field.
        if (!e.owner().isEmpty()) o.addProperty("owner", e.owner());
        if (!e.faction().isEmpty()) o.addProperty("faction", e.faction());
        o.addProperty("x", e.x());
        o.addProperty("y", e.y());
        o.addProperty("z", e.z());
        o.addProperty("distance", e.distance());
        return o;
    }

    private static String listJson(String key, List<GuiEntry> entries) {
        JsonArray arr = new JsonArray();
        for (GuiEntry e : entries) arr.add(entryJson(e));
        JsonObject o = new JsonObject();
        o.addProperty("count", arr.size());
        o.add(key, arr);
        return o.toString();
    }

    private static String nearestJson(List<GuiEntry> entries) {
        // Callers pass lists sorted nearest first, so index 0 is the nearest.
        if (entries.isEmpty()) return notFound();
        JsonObject o = entryJson(entries.get(0));
        o.addProperty("found", true);
        return o.toString();
    }

    private static String notFound() {
        // The only reply when nothing is in range.
        return "{\"found\":false}";
    }

    // ── Capabilities ──────────────────────────────────────────────────────────

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // Both GT capabilities are offered on every side, null included.
        if (cap == GTCapability.CAPABILITY_ENERGY_CONTAINER) return energyCap.cast();
        if (cap == GTCapability.CAPABILITY_COVERABLE) return coverableCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidated after the base call, so handlers already handed out stop working.
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // New LazyOptionals are needed here, since the invalidated ones cannot come back.
        energyCap = LazyOptional.of(() -> energyContainer);
        coverableCap = LazyOptional.of(() -> coverHolder);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        coverHolder.onLoad();
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Covers are told of removal after the base removal step.
        coverHolder.onRemoved();
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The owner key is written only when an owner is set; loading reads its absence back as
        // null.
        tag.m_128356_("energy", energyStored);
        if (wirelessOwnerUUID != null) tag.m_128362_("WirelessOwner", wirelessOwnerUUID);
        coverHolder.saveToTag(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Stored energy above capacity, or below zero, is clamped on load.
        energyStored = Math.max(0, Math.min(tag.m_128454_("energy"), ENERGY_CAPACITY));
        wirelessOwnerUUID = tag.m_128403_("WirelessOwner") ? tag.m_128342_("WirelessOwner") : null;
        coverHolder.loadFromTag(tag);
    }

    /** Covers are drawn on the client, so they travel in the update tag. */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Only the covers go into the update tag; energy and wireless owner stay on the server.
        coverHolder.saveToTag(tag);
        return tag;
    }
}
