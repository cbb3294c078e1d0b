package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.atmosphere.ShipAtmosphereManager;
import com.eltavia.block.EltaViaBlockStateProperties;
import com.eltavia.combat.FactionReputationManager;
import com.eltavia.gui.ShipCoreMenu;
import com.eltavia.integration.gtceu.ShipComputationRegistry;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.ship.ShipChunkIndex;
import com.eltavia.ship.ShipGraph;
import com.eltavia.ship.ShipScanner;
import com.eltavia.ship.ShipStructure;
import com.eltavia.ship.WarpState;
import com.eltavia.warp.WarpPlan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class ShipCoreBlockEntity extends BlockEntity implements MenuProvider {
    // === Identity & Name Cache ===
    private static final ConcurrentHashMap<UUID, String> ACTIVE_SHIP_NAMES = new ConcurrentHashMap<>();

    @Nullable private volatile String shipName = null;
    @Nullable private volatile UUID ownerUUID = null;

    // === Faction cache (dominant faction among ship occupants) ===
    private static final List<String> FACTION_NAMES = List.of(
            "scav", "luna", "auto", "imax", "pirate", "republic", "collective");
    private static final int FACTION_SCAN_INTERVAL = 100; // every 5 seconds
    private int factionScanCooldown = FACTION_SCAN_INTERVAL;
    private String faction = "neutral";

    // === Ownership & Faction filtering ===
    // ownerType: "player" | "faction" | "neutral"
    // player  → ownerUUID holds the player UUID
    // faction → ownerFaction holds the faction name
    // neutral → no owner; available for first-come-first-served claim
    private String ownerType = "neutral";

    // Single faction that owns this ship (parallel to ownerUUID for players).
    // "neutral" when not faction-owned.
    private String ownerFaction = "neutral";

    // Factions allied with this ship
    private List<String> alliedFactions = new ArrayList<>();

    // Factions hostile to this ship
    private List<String> hostileFactions = new ArrayList<>();

    // === Block Registry for damage system ===
    private final Map<UUID, DamageableBlockEntry> blockRegistry = new java.util.LinkedHashMap<>();

    /**
     * pos can change because relocation rewrites it. Health 0 marks an entry for removal.
     */
    public static final class DamageableBlockEntry {
        public BlockPos pos;
        public final String subsystem;
        public int health;

        public DamageableBlockEntry(BlockPos pos, String subsystem, int health) {
            this.pos = pos;
            this.subsystem = subsystem;
            this.health = health;
        }
    }

    // === GTCEU Energy ===
    public static final long EU_PER_TICK     = 32;   // active upkeep draw per tick
    public static final long INPUT_VOLTAGE   = 32;   // LV tier
    public static final long INPUT_AMPS      = 1;
    public static final long ENERGY_CAPACITY = 2048; // 64 ticks of upkeep when full

    // Energy stored (drained EU_PER_TICK each server tick while GTCEU is loaded)
    private long energyStored = 0;

    public long getEnergyStoredAmount()  { return energyStored; }
    public long getEnergyCapacityAmount() { return ENERGY_CAPACITY; }

    private WarpState warpState = WarpState.IDLE;

    // Transient snapshot cache — rebuilt on demand after relocation, tile-break, or load.
    @Nullable private ShipStructure cachedStructure;

    // Live state graph — built on first successful scan, updated on each rescan.
    @Nullable private ShipGraph shipGraph;

    /**
     * -1 means never scanned, which makes the bootstrap rescan due at once.
     */
    private long lastScanTick = -1L;

    // Chunk columns this ship currently occupies — tracked for ShipChunkIndex
    @Nullable private Set<Long> registeredChunkLongs;
    @Nullable private ResourceLocation registeredDim;

    private volatile boolean structureDirty = false;

    // Scan timing
    private static final long SCAN_CACHE_TICKS  = 1_200L; // 60 s periodic drift check
    private static final long SCAN_RETRY_TICKS  =    40L; // ~2 s retry when no structure

    @Nullable private WarpPlan pendingPlan;

    /**
     * The id is random per instance until load replaces it with the saved one, unless that saved
     * id collides.
     */
    private UUID coreId = UUID.randomUUID();

    @Nullable private ResourceLocation lastWarpOriginDim;
    @Nullable private BlockPos lastWarpOriginPos;

    // === Warp Modifiers (recomputed every 40 ticks from cached structure) ===
    private int navModCount = 0;         // ship_nav_mod entities in bounding box
    private int warpModEntityCount = 0;  // ship_warp_mod tagged entities in bounding box
    private int realPlayerCount = 0;     // ServerPlayer (non-creative, non-spectator) in bounding box
    private int crewCount = 0;         // players plus warp mod entities in bounding box
    private int totalCrewPercent = 0;  // total crew power percentage (100 = one player)
    private float warpWarmupMultiplier = 1.0f; // warmup speed multiplier (0.1 – 1.0)
    private boolean hasEntityNavProtection = false; // navModCount > 0

    private static final long CREW_SCAN_INTERVAL = 40L;
    private long lastCrewScanTick = -1L;

    // === GTCEU Power (server-side only) ===
    private boolean powered = false;
    private int ticksSinceLastEnergy = 0;
    private static final int POWERED_TIMEOUT_TICKS = 4;

    // === Startup grace ===
    private int startupGraceTicks = 0;
    private static final int STARTUP_GRACE_TICKS = 40;

    // === GTCEU Energy via IEnergyContainer capability ===
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.of(this::buildEnergyContainer);

    /** Capability aggregator for GTM/GTNA ICoverable — created lazily; stays null when neither mod is loaded. */
    private EltaViaCoverHolder coverHolder;
    /**
     * This stays empty until getCoverHolder creates the holder.
     */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    /**
     * Returns the cover holder, or null if neither GTMTHINGS_LOADED nor GTNA_LOADED is true.
     * Callers must null-check before use.
     */
    public EltaViaCoverHolder getCoverHolder() {
        // The holder is created at most once. The cover capability is bound in the same step so
        // the two never disagree.
        if (coverHolder == null && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder = new EltaViaCoverHolder(this);
            coverableCap = LazyOptional.of(() -> (ICoverable) coverHolder);
        }
        return coverHolder;
    }

    private IEnergyContainer buildEnergyContainer() {
        return new IEnergyContainer() {
            @Override public boolean inputsEnergy(net.minecraft.core.Direction side)  { return true; }
            @Override public boolean outputsEnergy(net.minecraft.core.Direction side) { return false; }

            // One LV amp per tick brings 32 EU, exactly the 32 EU upkeep drained in tick(). A
            // steady single amp therefore holds the buffer level rather than filling it.
            @Override
            public long acceptEnergyFromNetwork(net.minecraft.core.Direction side, long voltage, long amperage) {
                // Zero or negative offers are refused before any state changes.
                if (amperage <= 0 || voltage <= 0) return 0;
                long room = ENERGY_CAPACITY - energyStored;
                if (room <= 0) return 0;
                // At most one amp is taken per call, whatever the network offers.
                long ampsToTake = Math.min(amperage, 1); // LV = 1 amp per tick
                long euOffered = voltage * ampsToTake;
                long euAccepted = Math.min(euOffered, room);
                energyStored += euAccepted;
                ticksSinceLastEnergy = 0;
                if (!powered) { powered = true; m_6596_(); }
                return ampsToTake;
            }

            @Override
            public long changeEnergy(long delta) {
                if (delta == 0) return 0;
                long oldStored = energyStored;
                energyStored = Math.max(0, Math.min(ENERGY_CAPACITY, energyStored + delta));
                long actualDelta = energyStored - oldStored;
                if (actualDelta > 0) {
                    ticksSinceLastEnergy = 0;
                    if (!powered) { powered = true; m_6596_(); }
                }
                return actualDelta;
            }

            @Override public long getEnergyStored()          { return energyStored; }
            @Override public long getEnergyCapacity()        { return ENERGY_CAPACITY; }
            @Override public long getEnergyCanBeInserted()   { return Math.max(0, ENERGY_CAPACITY - energyStored); }
            @Override public long getInputVoltage()          { return INPUT_VOLTAGE; }
            @Override public long getInputAmperage()         { return INPUT_AMPS; }
            @Override public long getOutputVoltage()         { return 0; }
            @Override public long getOutputAmperage()        { return 0; }
        };
    }

    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable net.minecraft.core.Direction side) {
        if (EltaViaMod.GTCEU_LOADED && cap == GTCapability.CAPABILITY_ENERGY_CONTAINER) {
            return energyCap.cast();
        }
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && cap == GTCapability.CAPABILITY_COVERABLE) {
            // coverableCap stays empty until the holder exists, so the holder must be created
            // before casting.
            getCoverHolder(); // lazy-initialise holder on first access
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Both optionals are invalidated so that capability holders outside this block drop their
        // references.
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // An invalidated LazyOptional cannot be reused, so fresh ones are built. The cover
        // optional is only rebuilt if a holder already exists; otherwise getCoverHolder creates
        // both later.
        energyCap = LazyOptional.of(this::buildEnergyContainer);
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
    }

    public ShipCoreBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_CORE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ShipCoreBlockEntity be) {
        // The ServerLevel casts further down depend on returning here first.
        if (level.f_46443_) return;

        // Decrement startup grace
        if (be.startupGraceTicks > 0) be.startupGraceTicks--;

        // Periodic faction scan — detect dominant faction from entity tags within the ship bounds
        be.factionScanCooldown--;
        if (be.factionScanCooldown <= 0) {
            be.factionScanCooldown = FACTION_SCAN_INTERVAL;
            be.updateFaction((ServerLevel) level);
        }

        // Tick GTM integration covers — server-side only
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && be.coverHolder != null) {
            be.coverHolder.serverTick();
        }

        // Passive GTCEU energy drain
        if (EltaViaMod.GTCEU_LOADED) {
            // The buffer drains every server tick in every warp state. Example: a full 2048 buffer
            // with no input empties in 64 ticks, then powered turns false 4 ticks later.
            if (be.energyStored > 0) {
                long drained = Math.min(EU_PER_TICK, be.energyStored);
                be.energyStored -= drained;
                be.ticksSinceLastEnergy = 0;
                if (!be.powered) {
                    be.powered = true;
                    be.m_6596_();
                }
            } else {
                // powered flips to false only after POWERED_TIMEOUT_TICKS consecutive ticks with
                // an empty buffer, so brief gaps in supply don't toggle it.
                be.ticksSinceLastEnergy++;
                if (be.ticksSinceLastEnergy >= POWERED_TIMEOUT_TICKS && be.powered) {
                    be.powered = false;
                    be.m_6596_();
                }
            }
        }

        // IDLE rescan logic.
        // - Bootstrap (shipGraph == null): rescan every SCAN_RETRY_TICKS until a scan succeeds
        //   and builds the graph.
        // - Stale snapshot: rescan once the structure is marked dirty and SCAN_CACHE_TICKS
        //   have passed since the last scan.
        if (be.warpState == WarpState.IDLE) {
            long gameTick = level.m_46467_();
            // Bootstrap runs at once when there has never been a scan (-1). Otherwise it retries
            // only after more than 40 ticks, so a failed scan is retried on the 41st tick.
            boolean needsBootstrap = (be.shipGraph == null)
                    && (be.lastScanTick < 0 || gameTick - be.lastScanTick > SCAN_RETRY_TICKS);
            // If lastScanTick is -1 this is immediately true. Otherwise a structure marked dirty
            // just after a scan waits up to 60 s before rescanning.
            boolean staleSnapshot = be.structureDirty
                    && (gameTick - be.lastScanTick > SCAN_CACHE_TICKS);
            // Rescans happen only while IDLE, so the cached structure and graph stay fixed during
            // planning and warp.
            if (needsBootstrap || staleSnapshot) {
                be.rescan(level, pos);
            }
        }

        // Compute warp modifiers every CREW_SCAN_INTERVAL ticks
        long gameTick = level.m_46467_();
        if (be.cachedStructure != null && (gameTick - be.lastCrewScanTick) >= CREW_SCAN_INTERVAL) {
            be.lastCrewScanTick = gameTick;
            be.computeShipModifiers();
        }
    }

    private void rescan(Level level, BlockPos pos) {
        ShipScanner.ScanReport report = ShipScanner.scan(level, pos, this.coreId);
        applyScanReport(level, report);
    }

    /**
     * Bypasses the cache timing in tick() and rescans immediately.
     * Returns the ScanReport so the caller can inform the player.
     */
    public ShipScanner.ScanReport forceRescan() {
        if (f_58857_ == null) return ShipScanner.ScanReport.noLevel();
        ShipScanner.ScanReport report = ShipScanner.scan(f_58857_, f_58858_, this.coreId);
        applyScanReport(f_58857_, report);
        return report;
    }

    /**
     * On failure only cachedStructure is cleared. The live graph and the chunk-index registration
     * from the last success are kept.
     */
    private void applyScanReport(Level level, ShipScanner.ScanReport report) {
        if (report.isSuccess()) {
            var structure = report.structure();
            cachedStructure = structure;

            // Initialize or update the live graph
            if (shipGraph == null) {
                // The graph is built once and then updated in place, so holders of the graph keep
                // seeing current bounds and nav cores.
                shipGraph = ShipGraph.fromStructure(structure);
            }
            shipGraph.setBounds(structure.getMinPos(), structure.getMaxPos());
            shipGraph.replaceNavCores(structure.getNavCorePositions());

            // Re-register in ShipChunkIndex if position changed.
            // Store dim + chunk set so unload/destroy can find us without live level access.
            ResourceLocation dim = level.m_46472_().m_135782_();
            Set<Long> newChunks = structure.computeChunkLongs();
            // The null registeredChunkLongs on the first success never equals the new set, so the
            // first scan always registers. The old dimension is unregistered first, so the index
            // never holds this core under two dimensions.
            if (!newChunks.equals(registeredChunkLongs) || !dim.equals(registeredDim)) {
                if (registeredDim != null) ShipChunkIndex.unregisterShip(registeredDim, this);
                ShipChunkIndex.registerShip(dim, this, newChunks);
                registeredDim = dim;
                registeredChunkLongs = newChunks;
            }
        } else {
            cachedStructure = null;
        }
        // The timestamp and dirty flag are reset after failures too, which is what spaces
        // bootstrap retries SCAN_RETRY_TICKS apart.
        lastScanTick = level.m_46467_();
        structureDirty = false;

        // Update block registry for damage system (only on successful scans)
        if (report.isSuccess() && report.structure() != null && level instanceof ServerLevel sl) {
            com.eltavia.combat.BlockRegistryBuilder.buildRegistry(this, report.structure(), sl);
        }

        m_6596_();
    }

    /**
     * Scans the bounding box of the cached structure (expanded by one block) for entities
     * with custom tags, then recomputes all warp modifiers. Called every 40 ticks from tick().
     */
    public void computeShipModifiers() {
        if (cachedStructure == null || f_58857_ == null || f_58857_.m_5776_()) return;

        // The AABB max edge is exclusive. Adding +2 covers the max block plus one more, matching
        // the -1 on the min side. Example: x from 10 to 20 gives 9.0–22.0, which is blocks 9 to
        // 21.
        AABB bounds = new AABB(
                cachedStructure.getMinPos().m_123341_() - 1,
                cachedStructure.getMinPos().m_123342_() - 1,
                cachedStructure.getMinPos().m_123343_() - 1,
                cachedStructure.getMaxPos().m_123341_() + 2,
                cachedStructure.getMaxPos().m_123342_() + 2,
                cachedStructure.getMaxPos().m_123343_() + 2
        );

        List<Entity> entities = f_58857_.m_45933_((Entity) null, bounds);

        int navCount = 0;
        int warpEntityCount = 0;
        int playerCount = 0;

        for (Entity entity : entities) {
            // These checks are independent, so one entity can count as nav, warp and player at
            // once.
            if (entity.m_19880_().contains("ship_nav_mod")) navCount++;
            if (entity.m_19880_().contains("ship_warp_mod")) warpEntityCount++;
            if (entity instanceof net.minecraft.server.level.ServerPlayer p
                    && !p.m_5833_() && !p.m_7500_()) playerCount++;
        }

        navModCount = navCount;
        warpModEntityCount = warpEntityCount;
        realPlayerCount = playerCount;

        // Crew: the first player counts 100%, each additional player +50%,
        // each ship_warp_mod entity 100%.
        final float PLAYER_WEIGHT = 0.5f;

        // === Player contribution ===
        float playerContribution = 0f;
        if (playerCount >= 1) {
            playerContribution = 1.0f; // first player = 100% crew
            if (playerCount > 1) {
                playerContribution += (playerCount - 1) * PLAYER_WEIGHT; // extras = +50% each
            }
        }

        // === Total crew (players + entity implants) ===
        float totalCrew = playerContribution + warpEntityCount;
        // Contributions are whole or half units, so the cast to int after ×100 never drops a
        // fraction.
        this.totalCrewPercent = (int)(totalCrew * 100f);

        // This is a raw headcount, unlike totalCrewPercent, which weights extra players at half.
        crewCount = playerCount + warpEntityCount;

        // === Warmup multiplier (halves per effective crew member; count capped at 5, reduction at 90%) ===
        float effectiveWarpCount = warpEntityCount;
        // A lone player does not shorten warmup. From two players up, every player, the first
        // included, adds 0.5 to the effective count.
        if (playerCount > 1) {
            effectiveWarpCount += playerCount * PLAYER_WEIGHT;
        }
        effectiveWarpCount = Math.min(effectiveWarpCount, 5.0f);

        // Example: with 2 players and no warp entities the effective count is 1.0, so the
        // reduction is 1 - 0.5 = 0.5 and the multiplier is 0.5. With 3.0 the reduction is 0.875
        // and the multiplier is 0.125.
        float reduction = 1.0f - (float) Math.pow(0.5, effectiveWarpCount);
        // The 0.9 cap keeps the multiplier at 0.1 or above. It only bites once the effective count
        // passes about 3.32; for example, 4 would give 0.9375 and is capped to 0.9.
        reduction = Math.min(reduction, 0.9f);
        this.warpWarmupMultiplier = 1.0f - reduction;

        // Entity navigation protection: any ship_nav_mod entity in the bounds
        hasEntityNavProtection = navCount > 0;
    }

    /** Number of players plus warp mod entities physically in the ship. */
    public int getCrewCount() { return crewCount; }

    /**
     * Total crew power as a percentage: 100 for the first player, +50 per additional
     * player, +100 per warp mod entity.
     */
    public int getTotalCrewPercent() { return totalCrewPercent; }

    /** Warmup speed multiplier 0.1–1.0 based on warp mod entities and additional players. */
    public float getWarpWarmupMultiplier() { return warpWarmupMultiplier; }

    /** True if any ship_nav_mod entity is in the bounding box. */
    public boolean hasEntityNavProtection() { return hasEntityNavProtection; }

    @Override
    public void onLoad() {
        super.onLoad();

        startupGraceTicks = STARTUP_GRACE_TICKS;

        if (f_58857_ instanceof ServerLevel sl) {
            ShipAtmosphereManager.registerCore(sl, f_58858_);
        }

        // Re-claim our entry; detect UUID collision with another loaded core.
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            // When loading, this core's own name is put under its coreId first, so a differing
            // name under the same id can only come from another loaded core. A core without a name
            // is never detected here.
            String existingName = ACTIVE_SHIP_NAMES.get(coreId);
            if (existingName != null && shipName != null && !existingName.equals(shipName)) {
                UUID oldId = coreId;
                coreId = UUID.randomUUID();
                // The name is cleared so getShipName picks a fresh unique one. The map entry under
                // oldId is left to the other core.
                shipName = null;
                com.eltavia.EltaViaMod.LOGGER.warn(
                        "[EltaVia] Ship Core at {} had UUID collision on onLoad {} — regenerated to {}",
                        f_58858_, oldId, coreId);
                m_6596_();
            }
        }
        // This runs after the collision check, so a regenerated id never overwrites the other
        // core's name entry.
        if (shipName != null) ACTIVE_SHIP_NAMES.put(coreId, shipName);

        // Register in the live warp core registry
        ACTIVE_CORES.put(coreId, this);

        // Restore cover state after load
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null) {
            coverHolder.onLoad();
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unlike removal, unloading keeps the graph and cached structure on this instance.
        if (f_58857_ instanceof ServerLevel) ShipAtmosphereManager.unregisterCore(f_58858_);

        ACTIVE_SHIP_NAMES.remove(coreId);
        ACTIVE_CORES.remove(coreId);

        // Unregister stored at last rescan time — no live level access needed
        if (registeredDim != null) {
            ShipChunkIndex.unregisterShip(registeredDim, this);
            registeredDim = null;
            registeredChunkLongs = null;
        }

        // Clean up GTCEU computation registry on chunk unload
        if (f_58857_ instanceof ServerLevel sl && EltaViaMod.GTCEU_LOADED) {
            ShipComputationRegistry.get(sl).removeShip(coreId, f_58857_.m_46472_().m_135782_());
        }
    }

    @Override
    public void m_7651_() {
        // Removal runs the same cleanup as unloading, plus dropping the graph and cover state.
        super.m_7651_();
        if (f_58857_ instanceof ServerLevel) ShipAtmosphereManager.unregisterCore(f_58858_);

        ACTIVE_SHIP_NAMES.remove(coreId);
        ACTIVE_CORES.remove(coreId);

        // Unregister stored at last rescan time — no live level access needed
        if (registeredDim != null) {
            ShipChunkIndex.unregisterShip(registeredDim, this);
            registeredDim = null;
            registeredChunkLongs = null;
        }
        shipGraph = null;

        // Remove GTM/GTNA cover state
        if (coverHolder != null) {
            coverHolder.onRemoved();
        }

        // Clean up GTCEU computation registry
        if (f_58857_ instanceof ServerLevel sl && EltaViaMod.GTCEU_LOADED) {
            ShipComputationRegistry.get(sl).removeShip(coreId, f_58857_.m_46472_().m_135782_());
        }
    }

    /**
     * The grace period covers the ticks after load before energy arrives again, because the saved
     * Powered flag alone is not relied on here.
     */
    public boolean isPowered() {
        // GTCEU not installed: always powered
        if (!EltaViaMod.GTCEU_LOADED) return true;
        // Startup grace: always powered for first 40 ticks after load
        if (startupGraceTicks > 0) return true;
        return powered;
    }

    @Nullable
    public ShipStructure getCachedStructure() { return cachedStructure; }

    @Nullable
    public ShipGraph getShipGraph() { return shipGraph; }

    /** Marks the structure as changed; it is rescanned once SCAN_CACHE_TICKS have passed since the last scan. */
    public void markStructureStale() { structureDirty = true; }

    /**
     * Drops the cached structure and graph so the next tick rescans, and rebuilds
     * the block registry positions.
     */
    public void invalidateCachedStructure() {
        // Clearing lastScanTick and shipGraph makes the next IDLE tick take the bootstrap path.
        // structureDirty is cleared because that rescan happens anyway.
        cachedStructure = null;
        lastScanTick = -1L; // Force rescan on next tick
        structureDirty = false;
        // Unregister old chunk set eagerly — next rescan will re-register at new position
        if (registeredDim != null) {
            ShipChunkIndex.unregisterShip(registeredDim, this);
            registeredDim = null;
            registeredChunkLongs = null;
        }
        shipGraph = null;
        
        // Trigger persistent registry position rebuild
        onShipRelocated();
        
        m_6596_();
    }

    /**
     * Called when ship relocates without breaking the ship core.
     * Updates coordinates of all registered damageable blocks and notifies this ship's
     * weapons cores.
     */
    public void onShipRelocated() {
        // Rebuild persistent registry with current positions of the live block entities
        rebuildBlockRegistryPositions();
        
        // Notify all weapons cores that they belong to this ship to update references
        for (var wc : com.eltavia.blockentity.WeaponsCoreBlockEntity.ACTIVE_CORES.values()) {
            if (coreId.equals(wc.getShipUUID())) {
                wc.onShipRelocated();
            }
        }
        
        m_6596_();
    }

    /**
     * Rebuilds block registry positions after relocation from the live turret and
     * weapons core block entities. Entries that can't be found are removed.
     */
    private void rebuildBlockRegistryPositions() {
        // For each registered block, look up its live block entity to get its new coordinates
        for (var entry : blockRegistry.entrySet()) {
            UUID blockUUID = entry.getKey();
            
            // Find this block among physically present damageable components
            BlockPos blockPos = findBlockByUUID(blockUUID);
            if (blockPos != null) {
                entry.getValue().pos = blockPos;
            } else {
                // Block was destroyed or removed — mark for cleanup
                entry.getValue().health = 0;
            }
        }
        
        // Clean up destroyed blocks from registry
        blockRegistry.entrySet().removeIf(e -> e.getValue().health <= 0);
    }

    /**
     * Looks up the given UUID among the active turret and weapons core block entities.
     *
     * @return the block's current BlockPos, or null if not found (destroyed)
     */
    private net.minecraft.core.BlockPos findBlockByUUID(java.util.UUID target) {
        // Check turret BEs (static map)
        var turret = com.eltavia.blockentity.BaseTurretBlockEntity.ACTIVE_TURRETS.get(target);
        if (turret != null && !turret.m_58901_()) return turret.m_58899_();
        // Check weapon core BEs
        var core = com.eltavia.blockentity.WeaponsCoreBlockEntity.ACTIVE_CORES.get(target);
        if (core != null && !core.m_58901_()) return core.m_58899_();
        return null;
    }

    public WarpState getWarpState() { return warpState; }
    public void setWarpState(WarpState newState) { warpState = newState; m_6596_(); }

    @Nullable
    public WarpPlan getPendingPlan() { return pendingPlan; }

    public UUID getCoreId() { return coreId; }

    /** Alias for getCoreId() — used by damage/targeting systems as the canonical ship identifier. */
    public UUID getShipUUID() { return coreId; }

    /** Dimension and core block position of the last recorded warp origin. */
    @Nullable public ResourceLocation getLastWarpOriginDim() { return lastWarpOriginDim; }
    @Nullable public BlockPos getLastWarpOriginPos() { return lastWarpOriginPos; }

    public static ConcurrentHashMap<UUID, String> getActiveShipNames() { return ACTIVE_SHIP_NAMES; }

    // === Ownership ===

    /** Returns the player UUID that owns this core, or null if unclaimed. */
    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    /** Marks the core as permanently claimed by the given UUID. */
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
        m_6596_();
    }

    /**
     * Attempts a first-come-first-served claim. Claims only if no owner is currently
     * recorded; returns false (without changing anything) if already claimed.
     */
    public boolean claimIfUnowned(Player player) {
        // Unlike claimByPlayer, this leaves ownerType unchanged.
        if (this.ownerUUID != null) return false;
        this.ownerUUID = player.m_20148_();
        m_6596_();
        return true;
    }

    /**
     * Claims the core for the given player if unclaimed, or returns {@code false}
     * if another player already owns it. Automatically sets {@link #ownerType} to "player".
     */
    public boolean claimByPlayer(Player player) {
        // The owner is read once into a local, so the check and the early return use the same
        // value.
        UUID currentOwner = this.ownerUUID;
        if (currentOwner != null) return false;
        this.ownerUUID = player.m_20148_();
        this.ownerType = "player";
        m_6596_();
        return true;
    }

    // === Faction ===

    /**
     * Returns the owner faction, or the dominant faction among ship occupants
     * when the ship is not faction-owned.
     */
    public String getFaction() { return ownerFaction.equals("neutral") ? faction : ownerFaction; }

    /** The faction-type owner of this ship ("neutral" when not faction-owned). */
    public String getOwnerFaction() { return ownerFaction; }
    public void setOwnerFaction(String newFaction) { this.ownerFaction = newFaction; m_6596_(); }

    /** Returns the owner type: "player", "faction", or "neutral". */
    public String getOwnerType() { return ownerType; }

    /** Sets the owner type. Caller is responsible for keeping side-fields in sync. */
    public void setOwnerType(String type) { this.ownerType = type; m_6596_(); }

    /** Factions allied with this ship (read-only view). */
    public List<String> getAlliedFactions()  { return Collections.unmodifiableList(alliedFactions); }

    /** Factions hostile to this ship (read-only view). */
    public List<String> getHostileFactions() { return Collections.unmodifiableList(hostileFactions); }

    public Map<UUID, DamageableBlockEntry> getBlockRegistry() { return blockRegistry; }

    /**
     * Instantly heals a registered damageable block back to 100 HP and clears the visual
     * damage overlay.
     *
     * @return true if a matching registry entry was found and updated
     */
    public boolean repairBlockAtPos(BlockPos pos) {
        // Only the first entry at this position is repaired. The overlay is reset only on the
        // server, and only for blocks that have DAMAGE_LEVEL.
        for (var entry : blockRegistry.values()) {
            if (entry.pos.equals(pos)) {
                entry.health = 100;
                if (f_58857_ != null && !f_58857_.m_5776_()) {
                    BlockState state = f_58857_.m_8055_(pos);
                    if (state.m_61138_(EltaViaBlockStateProperties.DAMAGE_LEVEL)) {
                        f_58857_.m_7731_(pos, state.m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0), 3);
                    }
                }
                m_6596_();
                return true;
            }
        }
        return false;
    }

    /**
     * Globally repair a hull block by position when the caller may not know which ship it
     * belongs to. Iterates all active cores and calls {@link #repairBlockAtPos} on the first
     * one that has a matching registry entry. No-op if no core holds that position.
     */
    public static boolean repairHullBlockAcrossCores(BlockPos pos) {
        // The first core whose registry holds the position wins. ConcurrentHashMap gives no
        // iteration order.
        for (var core : ACTIVE_CORES.values()) {
            if (core.repairBlockAtPos(pos)) return true;
        }
        return false;
    }

    public void setAlliedFactions(List<String> factions) { alliedFactions.clear(); alliedFactions.addAll(factions); m_6596_(); }
    public void setHostileFactions(List<String> factions){ hostileFactions.clear(); hostileFactions.addAll(factions); m_6596_(); }

    /**
     * The level argument is not used. The lookup spans every loaded core in every dimension.
     */
    @Nullable
    public static ShipCoreBlockEntity findByShipUUID(net.minecraft.server.level.ServerLevel level,
                                                      java.util.UUID shipUUID) {
        // O(1) lookup via live cores registry
        return ACTIVE_CORES.get(shipUUID);
    }

    /**
     * Applies incremental damage to a registered damageable block.
     * When health reaches 0 the block is physically destroyed (removed from the world) and
     * pruned from the registry.
     * No-op if the UUID is not in the registry.
     */
    public void applyDamage(UUID blockUUID, int damage) {
        // Health is floored at 0, and reaching 0 destroys the block instead of updating the
        // overlay. Example: 80 HP with 10 damage leaves 70, which moves from tier 0 to tier 1.
        DamageableBlockEntry entry = blockRegistry.get(blockUUID);
        if (entry == null) return;
        int oldHealth = entry.health;
        entry.health = Math.max(0, entry.health - damage);
        if (entry.health == 0) {
            destroyBlock(blockUUID);
        } else {
            updateHullDamageVisual(entry.pos, oldHealth, entry.health);
        }
        m_6596_();
    }

    /**
     * Updates the hull damage overlay on a damageable block remaining after a partial hit.
     * Tiers: 0 = clean, 1 = cracked (≤75 HP), 2 = heavy (≤50 HP).
     */
    private void updateHullDamageVisual(BlockPos pos, int oldHealth, int newHealth) {
        if (f_58857_ == null || f_58857_.m_5776_()) return;
        int oldLevel = tierOf(oldHealth);
        int newLevel = tierOf(newHealth);
        // If the tier is unchanged, the block state is not written.
        if (oldLevel == newLevel) return;
        BlockState state = f_58857_.m_8055_(pos);
        if (state.m_61138_(com.eltavia.block.EltaViaBlockStateProperties.DAMAGE_LEVEL)) {
            f_58857_.m_7731_(pos, state.m_61124_(com.eltavia.block.EltaViaBlockStateProperties.DAMAGE_LEVEL, newLevel), 3);
        }
    }

    /**
     * Health 76 and up is tier 0, 51–75 is tier 1, and 50 or below is tier 2.
     */
    private static int tierOf(int health) {
        return health <= 50 ? 2 : health <= 75 ? 1 : 0;
    }

    /**
     * Physically removes a damageable block from the world and prunes it from the registry.
     */
    public void destroyBlock(UUID blockUUID) {
        // The entry is removed first, so the registry is pruned even when there is no world to
        // break the block in.
        DamageableBlockEntry entry = blockRegistry.remove(blockUUID);
        if (entry == null || f_58857_ == null) return;
        f_58857_.m_46961_(entry.pos, false); // false = no drop
        m_6596_();
    }

    /**
     * Scans the ship bounds for faction-tagged entities and stores the most common tag in faction.
     */
    private void updateFaction(ServerLevel level) {
        // Scan bounds: live graph takes priority, then cached snapshot, then ±64 bubble
        BlockPos minP = null, maxP = null;
        if (shipGraph != null) {
            minP = shipGraph.getMinPos();
            maxP = shipGraph.getMaxPos();
        }
        if ((minP == null || maxP == null) && cachedStructure != null) {
            minP = cachedStructure.getMinPos();
            maxP = cachedStructure.getMaxPos();
        }

        AABB bounds;
        // +1.0 makes the box include the max block. The fallback spans core ±64 inclusive, which
        // is 129 blocks per axis.
        if (minP != null && maxP != null) {
            bounds = new AABB(
                    minP.m_123341_(), minP.m_123342_(), minP.m_123343_(),
                    maxP.m_123341_() + 1.0, maxP.m_123342_() + 1.0, maxP.m_123343_() + 1.0
            );
        } else {
            BlockPos cp = m_58899_();
            bounds = new AABB(
                    cp.m_123341_() - 64, cp.m_123342_() - 64, cp.m_123343_() - 64,
                    cp.m_123341_() + 65, cp.m_123342_() + 65, cp.m_123343_() + 65
            );
        }

        Map<String, Integer> counts = new HashMap<>();
        // Every faction is seeded with 0, so the lookups below never miss.
        for (String name : FACTION_NAMES) counts.put(name, 0);

        for (Entity entity : level.m_45976_(Entity.class, bounds)) {
            Set<String> tags = entity.m_19880_();

            // Entities tagged shiphand are excluded from all faction counting.
            if (tags.contains("shiphand")) continue;

            for (String name : FACTION_NAMES) {
                if (tags.contains(name)) {
                    counts.merge(name, 1, Integer::sum);
                    // An entity with several faction tags counts only for the first one in
                    // FACTION_NAMES order.
                    break; // one faction per entity
                }
            }
        }

        // Find the faction with the most occupants; neutral wins if all are zero
        String dominant = "neutral";
        int maxCount = 0;
        for (String name : FACTION_NAMES) {
            int c = counts.getOrDefault(name, 0);
            // Because the comparison is strict, ties go to the faction listed earlier, and no
            // occupants at all leaves "neutral".
            if (c > maxCount) { maxCount = c; dominant = name; }
        }

        // This value is only reported by getFaction while ownerFaction is "neutral".
        faction = dominant;
    }

    /** Returns true if {@code entity} is a faction NPC that {@code player} considers hostile. */
    private boolean isHostileCombatant(Entity entity, ServerPlayer player) {
        // Non-living entities are excluded. The first listed faction tag decides hostility,
        // matching the counting below.
        if (!(entity instanceof net.minecraft.world.entity.LivingEntity)) return false;
        Set<String> tags = entity.m_19880_();
        // Entities tagged shiphand are never combatants.
        if (tags.contains("shiphand")) return false;
        for (String name : FACTION_NAMES) {
            if (tags.contains(name)) {
                return com.eltavia.combat.FactionReputationManager.get().isHostile(player, name);
            }
        }
        return false;
    }

    /**
     * Counts hostile living faction NPCs in the ship bounds broken down by faction tag.
     * An NPC is hostile if {@link FactionReputationManager#isHostile} returns true for
     * the given player.
     */
    public Map<String, Integer> getHostileOccupantsByFaction(ServerPlayer player) {
        if (f_58857_ == null) return Collections.emptyMap();
        BlockPos minP = null, maxP = null;
        if (shipGraph != null) { minP = shipGraph.getMinPos(); maxP = shipGraph.getMaxPos(); }
        if ((minP == null || maxP == null) && cachedStructure != null) {
            minP = cachedStructure.getMinPos(); maxP = cachedStructure.getMaxPos();
        }
        AABB bounds;
        if (minP != null && maxP != null) {
            bounds = new AABB(minP.m_123341_(), minP.m_123342_(), minP.m_123343_(),
                    maxP.m_123341_() + 1.0, maxP.m_123342_() + 1.0, maxP.m_123343_() + 1.0);
        } else {
            BlockPos cp = m_58899_();
            bounds = new AABB(cp.m_123341_() - 64, cp.m_123342_() - 64, cp.m_123343_() - 64,
                    cp.m_123341_() + 65, cp.m_123342_() + 65, cp.m_123343_() + 65);
        }
        // Factions appear in the order first seen, and only those with at least one hostile
        // occupant are included.
        Map<String, Integer> result = new java.util.LinkedHashMap<>();
        for (Entity entity : f_58857_.m_45976_(Entity.class, bounds)) {
            if (!isHostileCombatant(entity, player)) continue;
            for (String name : FACTION_NAMES) {
                if (entity.m_19880_().contains(name)) {
                    result.merge(name, 1, Integer::sum);
                    break;
                }
            }
        }
        return result;
    }

    /** Convenience: total hostile occupants across all factions. */
    public int countHostileOccupants(ServerPlayer player) {
        return getHostileOccupantsByFaction(player).values().stream().mapToInt(Integer::intValue).sum();
    }

    // === UI helpers ===

    public String getOwnerDisplayName(@Nullable MinecraftServer server) {
        // Resolution order is team name, then the server profile cache, then the first 8
        // characters of the UUID.
        if (ownerUUID == null) return "Unowned";
        // FTB Teams: return team name if the owner is on a team
        if (com.eltavia.EltaViaMod.FTB_TEAMS_LOADED) {
            String teamName = com.eltavia.integration.ftbteams.FTBTeamsIntegration.getTeamDisplayName(ownerUUID);
            if (teamName != null) return teamName;
        }
        if (server != null) {
            var profile = server.m_129927_();
            if (profile != null) {
                var opt = profile.m_11002_(ownerUUID);
                if (opt.isPresent()) return opt.get().getName();
            }
        }
        // Fallback: short UUID
        return ownerUUID.toString().substring(0, 8);
    }

    /** Returns a live view of all currently loaded ShipCore BEs. */
    public static Collection<ShipCoreBlockEntity> getAllActiveCores() {
        return ACTIVE_CORES.values();
    }

    // === Live registry (separate from ACTIVE_SHIP_NAMES which tracks UUIDs with names) ===
    // Keyed by coreId (UUID) — entries are removed on chunk unload and block removal.
    private static final ConcurrentHashMap<UUID, ShipCoreBlockEntity> ACTIVE_CORES =
            new ConcurrentHashMap<>();

    /**
     * Returns the cached structure for the ship identified by its core UUID, or null
     * if the ship is not currently loaded.
     */
    @Nullable
    public static com.eltavia.ship.ShipStructure findStructureByCoreId(UUID coreId) {
        ShipCoreBlockEntity core = ACTIVE_CORES.get(coreId);
        return core != null ? core.getCachedStructure() : null;
    }

    /** Returns the live ShipCoreBlockEntity for the given coreId, or null if not loaded. */
    @Nullable
    public static ShipCoreBlockEntity getCoreById(UUID coreId) {
        return ACTIVE_CORES.get(coreId);
    }

    // === Naming API ===

    public String getShipName() {
        // Names are assigned lazily on first read, and the name cache is filled at the same time.
        if (shipName == null) {
            shipName = autoAssignName();
            m_6596_();
        }
        return shipName;
    }

    /**
     * Sets the ship name. Returns an error key string if invalid, or null on success.
     */
    @Nullable
    public String setShipName(String name) {
        // The 32-character limit matches the length used when writing the name in getExtraData.
        // Uniqueness is not checked here.
        if (name == null || name.isBlank()) return "name_empty";
        if (name.length() > 32) return "name_too_long";
        if (!name.matches("[A-Za-z0-9_.\\-]+")) return "name_invalid_chars";
        this.shipName = name;
        ACTIVE_SHIP_NAMES.put(coreId, name);
        m_6596_();
        return null;
    }

    private String autoAssignName() {
        java.util.Set<String> taken = new java.util.HashSet<>();
        // Names are compared case-insensitively, and this core's own current entry counts as
        // taken.
        for (String v : ACTIVE_SHIP_NAMES.values()) taken.add(v.toLowerCase());
        // After 50 random candidates collide, the fallback appends a numeric suffix to a fresh
        // base name.
        for (int attempt = 0; attempt < 50; attempt++) {
            String candidate = com.eltavia.ship.ShipNameGenerator.generate();
            if (!taken.contains(candidate.toLowerCase())) {
                ACTIVE_SHIP_NAMES.put(coreId, candidate);
                return candidate;
            }
        }
        String base = com.eltavia.ship.ShipNameGenerator.generate();
        for (int n = 0; ; n++) {
            String candidate = base + "_" + n;
            // Truncating keeps the candidate within the same 32-character limit that setShipName
            // enforces.
            if (candidate.length() > 32) candidate = candidate.substring(0, 32);
            if (!taken.contains(candidate.toLowerCase())) {
                ACTIVE_SHIP_NAMES.put(coreId, candidate);
                return candidate;
            }
        }
    }

    public void setPendingPlan(@Nullable WarpPlan plan) {
        pendingPlan = plan;
        // The state is derived from the plan alone. A null or invalid plan sets IDLE whatever
        // state the core was in before.
        warpState = (plan != null && plan.isValid()) ? WarpState.PLANNING : WarpState.IDLE;
        m_6596_();
    }

    public void recordWarpOrigin(ResourceLocation dim, BlockPos corePos) {
        lastWarpOriginDim = dim;
        lastWarpOriginPos = corePos.m_7949_();
        m_6596_();
    }

    // === NBT ===

    private static final String NBT_CORE_ID          = "CoreId";
    private static final String NBT_WARP_STATE        = "WarpState";
    private static final String NBT_LAST_ORIGIN_DIM   = "LastOriginDim";
    private static final String NBT_LAST_ORIGIN_X     = "LastOriginX";
    private static final String NBT_LAST_ORIGIN_Y     = "LastOriginY";
    private static final String NBT_LAST_ORIGIN_Z     = "LastOriginZ";
    private static final String NBT_POWERED           = "Powered";
    private static final String NBT_SHIP_NAME         = "ShipName";
    private static final String NBT_OWNER_UUID        = "OwnerUUID";
    private static final String NBT_OWNER_TYPE        = "OwnerType";
    private static final String NBT_ALLIED_FACTIONS  = "AlliedFactions";
    private static final String NBT_HOSTILE_FACTIONS  = "HostileFactions";
    private static final String NBT_BLOCK_REGISTRY   = "BlockRegistry";

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128362_(NBT_CORE_ID, coreId);
        tag.m_128359_(NBT_WARP_STATE, warpState.name());
        tag.m_128379_(NBT_POWERED, powered);
        tag.m_128356_("EnergyStored", energyStored);
        if (shipName != null) tag.m_128359_(NBT_SHIP_NAME, shipName);
        if (ownerUUID != null) tag.m_128362_(NBT_OWNER_UUID, ownerUUID);
        tag.m_128359_("Faction", faction);
        if (lastWarpOriginDim != null && lastWarpOriginPos != null) {
            tag.m_128359_(NBT_LAST_ORIGIN_DIM, lastWarpOriginDim.toString());
            tag.m_128405_(NBT_LAST_ORIGIN_X, lastWarpOriginPos.m_123341_());
            tag.m_128405_(NBT_LAST_ORIGIN_Y, lastWarpOriginPos.m_123342_());
            tag.m_128405_(NBT_LAST_ORIGIN_Z, lastWarpOriginPos.m_123343_());
        }
        // GTM Things / GTNA ICoverable cover state
        if (coverHolder != null) coverHolder.saveToTag(tag);
        // Faction system
        tag.m_128359_(NBT_OWNER_TYPE, ownerType);
        // Multi-faction ownership
        tag.m_128359_("OwnerFaction", ownerFaction);
        ListTag alliedTag = new ListTag();
        for (String f : alliedFactions)  alliedTag.add(StringTag.m_129297_(f));
        tag.m_128365_(NBT_ALLIED_FACTIONS, alliedTag);
        ListTag hostileTag = new ListTag();
        for (String f : hostileFactions) hostileTag.add(StringTag.m_129297_(f));
        tag.m_128365_(NBT_HOSTILE_FACTIONS, hostileTag);
        // Block registry — persist damageable entities across rescans
        ListTag registryTag = new ListTag();
        blockRegistry.forEach((uuid, entry) -> {
            CompoundTag e = new CompoundTag();
            e.m_128362_("UUID", uuid);
            e.m_128405_("X", entry.pos.m_123341_());
            e.m_128405_("Y", entry.pos.m_123342_());
            e.m_128405_("Z", entry.pos.m_123343_());
            e.m_128359_("Subsystem", entry.subsystem);
            e.m_128405_("Health", entry.health);
            registryTag.add(e);
        });
        tag.m_128365_(NBT_BLOCK_REGISTRY, registryTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        boolean idCollided = false;
        if (tag.m_128403_(NBT_CORE_ID)) {
            UUID loadedId = tag.m_128342_(NBT_CORE_ID);
            // Collision check BEFORE overwriting coreId
            if (ACTIVE_SHIP_NAMES.containsKey(loadedId) && !loadedId.equals(this.coreId)) {
                UUID oldId = loadedId;
                this.coreId = UUID.randomUUID();
                this.shipName = null;
                idCollided = true;
                com.eltavia.EltaViaMod.LOGGER.warn(
                        "[EltaVia] Ship Core at {} had duplicate UUID {} — regenerated to {}",
                        f_58858_, oldId, this.coreId);
                m_6596_();
            } else {
                this.coreId = loadedId;
            }
        }
        // Unknown or missing states fall back to IDLE
        try {
            warpState = WarpState.valueOf(tag.m_128461_(NBT_WARP_STATE));
        } catch (IllegalArgumentException e) {
            warpState = WarpState.IDLE;
        }
        // The saved flag is restored, but isPowered still reports true during the startup grace.
        powered = tag.m_128471_(NBT_POWERED);
        // Restore stored energy — clamped to capacity
        if (tag.m_128441_("EnergyStored"))
            energyStored = Math.max(0, Math.min(ENERGY_CAPACITY, tag.m_128454_("EnergyStored")));
        // Restore name and register it in the live name cache
        if (tag.m_128441_(NBT_SHIP_NAME) && !idCollided) {
            String loadedName = tag.m_128461_(NBT_SHIP_NAME);
            // A name already held in memory takes priority over the tag, so re-reading an update
            // tag does not replace a name set since.
            if (shipName == null) shipName = loadedName;
            ACTIVE_SHIP_NAMES.put(coreId, shipName != null ? shipName : loadedName);
        }
        faction = tag.m_128441_("Faction") ? tag.m_128461_("Faction") : "neutral";
        if (tag.m_128403_(NBT_OWNER_UUID)) ownerUUID = tag.m_128342_(NBT_OWNER_UUID);
        if (tag.m_128441_(NBT_LAST_ORIGIN_DIM)) {
            try {
                lastWarpOriginDim = new ResourceLocation(tag.m_128461_(NBT_LAST_ORIGIN_DIM));
                lastWarpOriginPos = new BlockPos(
                        tag.m_128451_(NBT_LAST_ORIGIN_X),
                        tag.m_128451_(NBT_LAST_ORIGIN_Y),
                        tag.m_128451_(NBT_LAST_ORIGIN_Z));
            } catch (Exception e) { lastWarpOriginDim = null; lastWarpOriginPos = null; }
        }

        // Restore GTM Things / GTNA ICoverable cover state
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && tag.m_128441_("EltaViaCovers")) {
            // The holder is non-null here because the same loaded flags are checked first.
            getCoverHolder().loadFromTag(tag);
        }

        // Faction system
        if (tag.m_128441_(NBT_OWNER_TYPE)) ownerType = tag.m_128461_(NBT_OWNER_TYPE);
        // Multi-faction ownership
        if (tag.m_128441_("OwnerFaction")) ownerFaction = tag.m_128461_("OwnerFaction");
        // Tag type 9 is a list, with string elements (8); the registry uses compound elements
        // (10). A missing key leaves the current list untouched.
        if (tag.m_128425_(NBT_ALLIED_FACTIONS, 9)) {
            alliedFactions.clear();
            ListTag list = tag.m_128437_(NBT_ALLIED_FACTIONS, 8);
            for (int i = 0; i < list.size(); i++) alliedFactions.add(list.m_128778_(i));
        }
        if (tag.m_128425_(NBT_HOSTILE_FACTIONS, 9)) {
            hostileFactions.clear();
            ListTag list = tag.m_128437_(NBT_HOSTILE_FACTIONS, 8);
            for (int i = 0; i < list.size(); i++) hostileFactions.add(list.m_128778_(i));
        }

        // Restore block registry — pre-populate so it's available before first rescan
        if (tag.m_128425_(NBT_BLOCK_REGISTRY, 9)) {
            // Saved positions are used as they are until relocation or a rescan rebuilds the
            // registry.
            blockRegistry.clear();
            for (Tag t : tag.m_128437_(NBT_BLOCK_REGISTRY, 10)) {
                CompoundTag e = (CompoundTag) t;
                UUID bUUID = e.m_128342_("UUID");
                BlockPos bpos = new BlockPos(e.m_128451_("X"), e.m_128451_("Y"), e.m_128451_("Z"));
                blockRegistry.put(bUUID, new DamageableBlockEntry(bpos, e.m_128461_("Subsystem"), e.m_128451_("Health")));
            }
        }
    }

    /**
     * Override getUpdateTag() to include GTM/GTNA cover data in the tag sent to the client.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null) {
            coverHolder.saveToTag(tag);
        }
        return tag;
    }

    @Nullable @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // The client applies the update tag through the same reader as world load.
        m_142466_(tag);
    }

    // === Menu ===

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.eltavia.ship_core");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory inv, Player player) {
        return new ShipCoreMenu(windowId, inv, this);
    }

    /** Writes the extra display data sent when the ship core menu is opened; the menu
     *  constructor reads the same data back from a FriendlyByteBuf. */
    public Consumer<FriendlyByteBuf> getExtraData() {
        // The menu constructor must read the fields in exactly this order and with the same length
        // limits.
        return buf -> {
            buf.m_130064_(f_58858_);
            buf.m_130072_(getShipName(), 32);
            MinecraftServer srv = (f_58857_ instanceof ServerLevel sl) ? sl.m_7654_() : null;
            buf.m_130072_(getOwnerDisplayName(srv), 64);
            buf.m_130130_(alliedFactions.size());
            for (String f : alliedFactions)  buf.m_130072_(f, 32);
            buf.m_130130_(hostileFactions.size());
            for (String f : hostileFactions) buf.m_130072_(f, 32);
            buf.m_130072_(ownerFaction, 32);
            // Owner UUID — null when unowned; writeBoolean flag avoids a sentinel UUID
            UUID ownerId = getOwnerUUID();
            // A boolean flag precedes the two longs so the reader knows whether an owner UUID
            // follows.
            if (ownerId != null) {
                buf.writeBoolean(true);
                buf.writeLong(ownerId.getMostSignificantBits());
                buf.writeLong(ownerId.getLeastSignificantBits());
            } else {
                buf.writeBoolean(false);
            }
        };
    }
}
