/*
 * Runs a server-side fire-control block that chooses a target and steers its linked turrets toward
 * it. Each server tick goes through serverTick. It ticks covers, applies the enabled gate, tracks
 * the held entity between scans and runs a full scan every 41 ticks. Manual aiming overrides the
 * rest, and otherwise the result is written to turrets looked up by UUID in
 * BaseTurretBlockEntity.ACTIVE_TURRETS. A ship target resolves to an enemy ShipCoreBlockEntity and
 * then to one block of it, taken from that core's damageable-block registry or sampled from the
 * ship's bounds. Own-ship blocks are left out of that sampling. Energy arrives through a GregTech
 * energy-container capability, settings persist through NBT, a subset is pushed to clients, and
 * static ACTIVE_CORES lets cores find one another; it is filled in onLoad and emptied in
 * setRemoved.
 */
package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.gui.WeaponsCoreMenu;
import com.eltavia.integration.cctweaked.WeaponsCorePeripheral;
import com.eltavia.integration.ftbteams.FTBTeamsIntegration;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.network.WeaponsCoreStatePacket;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.ship.ShipGraph;
import com.eltavia.ship.ShipStructure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.PacketDistributor;

/**
 * Implements MenuProvider so the block can open WeaponsCoreMenu. All targeting state lives in
 * instance fields that serverTick reads and rewrites, so any setter called between ticks takes
 * effect on the next tick.
 */
public class WeaponsCoreBlockEntity extends BlockEntity implements MenuProvider {

    /** GTCEU pass-through core rates */
    public static final long CORE_VOLTAGE     = 32_768L;
    /**
     * Input is capped at this many amps per offer in acceptEnergyFromNetwork, whatever the network
     * offers.
     */
    public static final long CORE_AMPERAGE    = 4L;
    /**
     * 32,768 × 4 × 20 = 2,621,440 EU, which is twenty ticks of input at full voltage and amperage.
     */
    public static final long ENERGY_CAPACITY  = CORE_VOLTAGE * CORE_AMPERAGE * 20L;

    // -----------------------------------------------------------------------
    // Global registry
    // -----------------------------------------------------------------------
    public static final ConcurrentHashMap<UUID, WeaponsCoreBlockEntity> ACTIVE_CORES = new ConcurrentHashMap<>();

    // -----------------------------------------------------------------------
    // Identity
    // -----------------------------------------------------------------------
    private UUID coreUUID = UUID.randomUUID();
    /**
     * Ship this core belongs to. It is set from outside through setShipUUID, and
     * resolveOwnShipCore trusts it first when it matches a live core in the same level.
     */
    @Nullable private UUID shipUUID = null;

    // -----------------------------------------------------------------------
    // Configuration
    // -----------------------------------------------------------------------
    private boolean enabled = true;
    /**
     * Only the value "hold_fire" changes behaviour, making serverTick stop turrets. load restores
     * "auto_attack" when the saved string is empty.
     */
    private String fireMode = "auto_attack";
    /**
     * Used only by the fallback scan, where an empty string means this core treats every other
     * core as hostile.
     */
    private String faction = "";
    /**
     * Saved and loaded, and load defaults it to "nearest" when empty.
     */
    private String targetingMode = "nearest";

    // -----------------------------------------------------------------------
    // Current target
    // -----------------------------------------------------------------------
    @Nullable private UUID current_target_uuid = null;
    /**
     * World point the turrets aim at. When it is null serverTick stops every linked turret, so
     * clearing it is how a scan ceases fire.
     */
    @Nullable private Vec3 current_target_pos = null;

    // -----------------------------------------------------------------------
    // Scan
    // -----------------------------------------------------------------------
    private int scanCooldown = 0;
    /**
     * A full scan runs when the counter is 0 and then resets it to this value, so scans happen
     * every 41 ticks. The first tick after creation or load scans at once because the counter
     * starts at 0.
     */
    private static final int SCAN_INTERVAL = 40;
    /**
     * Shared by all cores, both for picking a registry block and for sampling positions in
     * findRandomBlockInBounds.
     */
    private static final Random BLOCK_RNG = new Random();

    // -----------------------------------------------------------------------
    // Linked turrets
    // -----------------------------------------------------------------------
    private final Map<UUID, String> linkedTurrets = new LinkedHashMap<>();
    /** Transient — rebuilt from linkedTurrets on load */
    private final Map<UUID, BlockPos> resolvedTurretPositions = new LinkedHashMap<>();

    // -----------------------------------------------------------------------
    // Energy
    // -----------------------------------------------------------------------
    @Nullable private UUID wirelessOwnerUUID = null;
    /**
     * Stored EU. It only grows through the capability built in buildEnergyCap, only shrinks
     * through drainEnergy, and stays between 0 and ENERGY_CAPACITY on those paths.
     */
    private long energyBuffer = 0L;

    // ── Entity targeting ──────────────────────────────────────────────────
    /** Target type: "ship" or "entity" */
    private String targetType = "ship";
    /** Entity type-key whitelist — empty means no restriction */
    private final List<String> targetEntityTypes = new ArrayList<>();
    /** Entity tag whitelist — empty means no restriction */
    private final List<String> targetEntityTags = new ArrayList<>();
    /** Entity network ID of current entity target; -1 when none */
    private int currentTargetEntityId = -1;

    /**
     * Optional event sink. Every notify call is guarded by a null check, so the core works without
     * one attached.
     */
    @Nullable private WeaponsCorePeripheral ccPeripheral = null;

    // ── Ship-level targeting ──────────────────────────────────────────────
    /** Target ship UUID (preferred ship selection mode) */
    @Nullable private UUID targetShipUUID = null;
    /** Target ship name (fallback ship selection mode) */
    @Nullable private String targetShipName = null;
    /** Target faction for nearest-enemy fallback */
    @Nullable private String targetShipFaction = null;

    // ── Subsystem targeting ───────────────────────────────────────────────
    /** Specific block subsystem: "engine", "weapon", "navigation", "hull", "shield" */
    private String targetSubsystem = "";
    /** Currently resolved target (recalculated each scan) */
    @Nullable private ResolvedTarget resolvedTarget = null;

    // ── Fire control ──────────────────────────────────────────────────────
    /** Fire policy: "always", "manual", "defensive" */
    private String firePolicy = "always";
    /** Control authority: "core" or "cc" (ComputerCraft OS) */
    private String controlAuthority = "core";
    /** Defensive fire window counter (ticks remaining) */
    private int defensiveCooldown = 0;
    /**
     * notifyUnderAttack sets defensiveCooldown to this value, and serverTick counts it down once
     * per enabled tick, which gives 200 ticks of permitted fire.
     */
    private static final int DEFENSIVE_WINDOW_TICKS = 200;

    // ── Own-ship core resolution cache ────────────────────────────────────
    @Nullable private BlockPos ownCoreCachePos = null;
    /**
     * Game time of the last BFS attempt. It is checked together with ownCoreCachePos, so the cache
     * only answers while a core position is stored.
     */
    private long ownCoreCacheTime = -1;
    /**
     * Window in game ticks during which a cached own-core position is reused.
     */
    private static final long OWN_CORE_CACHE_TICKS = 200; // 10 seconds
    /**
     * Cap on the number of queue polls one own-core BFS may make.
     */
    private static final int BFS_OWN_CORE_LIMIT = 5000;

    // ── Manual aiming state ───────────────────────────────────────────────
    @Nullable private Vec3 manualTargetPos = null;
    /**
     * When true, serverTick aims at manualTargetPos or the manual entity and returns before the
     * automatic path runs.
     */
    private boolean manualFiring = false;
    /**
     * Network ID of an entity followed in manual mode. It is reset to -1 when that entity is gone
     * or whitelisted, and on load, because entity IDs do not survive a reload.
     */
    private int manualEntityTargetId = -1;

    // ── Entity whitelist ──────────────────────────────────────────────────
    private final Set<UUID> whitelistedEntityUUIDs = new HashSet<>();

    /**
     * Built lazily on first query. invalidateCaps drops it and reviveCaps creates a fresh one.
     */
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.of(this::buildEnergyCap);
    /**
     * Stays null unless getCoverHolder creates it while one of the cover integrations is loaded.
     */
    private EltaViaCoverHolder coverHolder;
    /**
     * Empty until getCoverHolder wraps the holder, so a coverable query before that point returns
     * nothing.
     */
    private LazyOptional<ICoverable> coverableCap    = LazyOptional.empty();

    /**
     * Type comes from the registry supplier, so the block-entity registry must be populated before
     * any instance is built.
     */
    public WeaponsCoreBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.WEAPONS_CORE.get(), pos, state);
    }

    // -----------------------------------------------------------------------
    // Tick
    // -----------------------------------------------------------------------
    public static void tick(Level level, BlockPos pos, BlockState state, WeaponsCoreBlockEntity be) {
        // Client copies never target or drive turrets. All logic below runs only on the logical
        // server.
        if (!level.isClientSide) be.serverTick(level, pos, state);
    }

    /**
     * The order of steps matters: covers tick, the enabled gate, the defensive countdown, the scan
     * or per-tick refresh, manual override, then the fire-mode gate and propagation.
     */
    private void serverTick(Level level, BlockPos pos, BlockState state) {
        // Covers tick before the enabled check, so they keep working while the core is disabled.
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            if (coverHolder != null) coverHolder.serverTick();
        }
        // A disabled core re-sends setFiring(false) every tick and never scans, so targets found
        // earlier are kept but not used.
        if (!enabled) {
            stopAllLinkedTurrets();
            return;
        }

        // Defensive cooldown
        if (defensiveCooldown > 0) defensiveCooldown--;

        // Between full scans, ship targets keep their last aim point. Entity targets are re-read
        // each tick so moving mobs are tracked smoothly.
        if (scanCooldown > 0) {
            scanCooldown--;
            // Entity-mode: refresh the held target's position every tick so turrets
            // track between full scans.
            if ("entity".equals(targetType) && currentTargetEntityId != -1) {
                // Looked up by network ID, which is only valid within this level and session. A
                // missing, removed or newly whitelisted entity drops the lock until the next scan.
                Entity e = level.getEntity(currentTargetEntityId);
                if (e != null && !e.isRemoved() && !whitelistedEntityUUIDs.contains(e.getUUID())) {
                    current_target_pos = e.getEyePosition();
                } else {
                    currentTargetEntityId = -1;
                    current_target_pos    = null;
                }
            }
        } else {
            // Reset before scanning so the 41-tick spacing holds even when a scan finds nothing.
            scanCooldown = SCAN_INTERVAL;
            if ("entity".equals(targetType)) scanForEntityTargets(level);
            else                             scanForTargets(level);
        }

        // ── Manual aiming mode ─────────────────────────────────────────────
        if (manualFiring) {
            // Starts from the stored manual point, and a tracked entity overrides it with its eye
            // position.
            Vec3 mPos = manualTargetPos;
            // Entity tracking in manual mode
            if (manualEntityTargetId != -1) {
                Entity e = level.getEntity(manualEntityTargetId);
                if (e != null && !e.isRemoved() && !whitelistedEntityUUIDs.contains(e.getUUID())) {
                    mPos = e.getEyePosition();
                } else {
                    // A lost or whitelisted entity ends manual mode for later ticks. On this tick
                    // mPos still holds manualTargetPos, so a stored point is still fed to turrets
                    // once.
                    manualEntityTargetId = -1;
                    manualFiring = false;
                    setChanged();
                }
            }
            // With no point at all, turrets keep whatever state they had, since nothing is written
            // on this path.
            if (mPos != null) {
                final Vec3 fPos = mPos;
                for (UUID tid : linkedTurrets.keySet()) {
                    BaseTurretBlockEntity t = BaseTurretBlockEntity.ACTIVE_TURRETS.get(tid);
                    if (t != null && !t.isRemoved()) { t.setCurrentTargetPos(fPos); t.setFiring(true); }
                }
            }
            // Returning here bypasses firePolicy, controlAuthority and fireMode, so manual aiming
            // fires whatever those settings are.
            return;
        }

        // Reached only outside manual mode. A null aim point or hold_fire stops turrets every
        // tick.
        if (current_target_pos == null || "hold_fire".equals(fireMode)) {
            stopAllLinkedTurrets();
            return;
        }
        // The aim point is non-null when this line is reached, because of the check just above.
        propagateTargetToTurrets();
    }

    // -----------------------------------------------------------------------
    // Target scan — ship mode
    // -----------------------------------------------------------------------
    private void scanForTargets(Level level) {
        // Filled by the first strategy that succeeds, in order: explicit ship UUID, ship name,
        // nearest core of a named faction, then any hostile weapons core's ship within 128 blocks.
        ShipCoreBlockEntity targetCore = null;

        // Priority 1: ship_uuid (preferred)
        if (targetShipUUID != null) {
            // A core that is removed or in another level counts as not found, so the name and
            // faction strategies get their turn.
            targetCore = ShipCoreBlockEntity.getCoreById(targetShipUUID);
            if (targetCore == null || targetCore.isRemoved() || targetCore.getLevel() != level) {
                targetCore = null; // destroyed or in different dimension
            }
        }

        // Priority 2: ship_name fallback
        if (targetCore == null && targetShipName != null && !targetShipName.isEmpty()) {
            // The first active ship whose name matches and whose core is live in this level wins,
            // so duplicate names resolve to whichever the map yields first.
            for (var e : ShipCoreBlockEntity.getActiveShipNames().entrySet()) {
                if (targetShipName.equals(e.getValue())) {
                    ShipCoreBlockEntity candidate = ShipCoreBlockEntity.getCoreById(e.getKey());
                    if (candidate != null && !candidate.isRemoved() && candidate.getLevel() == level) {
                        targetCore = candidate;
                        break;
                    }
                }
            }
        }

        // Priority 3: faction mode (nearest enemy)
        if (targetCore == null && targetShipFaction != null && !targetShipFaction.isEmpty()) {
            // Distances run centre to centre from this block to each candidate core. A strict
            // less-than keeps the first core on a tie.
            Vec3 myPos = Vec3.atCenterOf(getBlockPos());
            double best = Double.MAX_VALUE;
            for (var c : ShipCoreBlockEntity.getAllActiveCores()) {
                // Null, removed and other-level cores are skipped before the faction comparison.
                if (c == null || c.isRemoved() || c.getLevel() != level) continue;
                if (targetShipFaction.equals(c.getFaction())) {
                    double d = myPos.distanceTo(Vec3.atCenterOf(c.getBlockPos()));
                    if (d < best) { best = d; targetCore = c; }
                }
            }
        }

        // Fallback: nearest enemy weapons core's ship within 128 blocks
        if (targetCore == null) {
            Vec3 myPos = Vec3.atCenterOf(getBlockPos());
            double best = Double.MAX_VALUE;
            // The fallback looks through other weapons cores rather than ship cores. It takes each
            // hostile core's ship and measures distance to that ship's core block.
            for (WeaponsCoreBlockEntity other : ACTIVE_CORES.values()) {
                if (other == this || other.isRemoved() || other.getLevel() != level) continue;
                // Same non-empty faction means friendly. With an empty own faction no core is
                // skipped at this step.
                if (!faction.isEmpty() && faction.equals(other.faction))              continue;
                if (other.shipUUID == null)                                           continue;
                // Skips cores on this core's own ship. When shipUUID is null nothing is skipped
                // here.
                if (other.shipUUID.equals(shipUUID))                                  continue;
                if (!(level instanceof ServerLevel sl))                               continue;
                // Cores whose ship cannot be found in this level are ignored.
                ShipCoreBlockEntity c = ShipCoreBlockEntity.findByShipUUID(sl, other.shipUUID);
                if (c == null) continue;
                double d = myPos.distanceTo(Vec3.atCenterOf(c.getBlockPos()));
                // Both the 128-block range and the strict improvement apply. A core 128.0 away is
                // kept, one at 128.5 is dropped, and ties keep the earlier one.
                if (d > 128 || d >= best) continue;
                best = d; targetCore = c;
            }
        }

        // Captured before any field changes so that a single ship-change event can be raised at
        // the end of the scan.
        UUID prevUUID = current_target_uuid;

        // With no ship found, all target state is cleared and turrets stop now, not on the next
        // tick.
        if (targetCore == null) {
            current_target_uuid = null;
            current_target_pos  = null;
            resolvedTarget      = null;
            stopAllLinkedTurrets();
            // The change-to-null event fires only when a ship was held before. The no-target event
            // fires on every empty scan, about once every 41 ticks.
            if (prevUUID != null && ccPeripheral != null) ccPeripheral.notifyShipTargetChanged(prevUUID, null);
            if (ccPeripheral != null) ccPeripheral.notifyNoValidTargets();
            return;
        }

        // Resolve specific target block based on subsystem
        ResolvedTarget rt = resolveTargetFromShipCore(targetCore);
        // A null result means the ship exists but has no block to aim at. The ship lock stays for
        // events while the null aim point makes serverTick stop turrets.
        if (rt == null) {
            // No matching block: keep the ship lock but clear the aim position
            current_target_uuid = targetCore.getShipUUID();
            current_target_pos  = null;
            resolvedTarget      = null;
        } else {
            // Compared against the previous lock's subsystem so that the lock event fires only
            // when the subsystem name changes, not on every rescan.
            String prevSub = resolvedTarget != null ? resolvedTarget.subsystem() : "";
            current_target_uuid = rt.shipUUID();
            // Aims at the centre of the chosen block.
            current_target_pos  = Vec3.atCenterOf(rt.targetPos());
            resolvedTarget      = rt;
            if (!rt.subsystem().equals(prevSub) && ccPeripheral != null) {
                ccPeripheral.notifySubsystemLocked(rt.subsystem(), rt.targetPos());
            }
        }

        // Objects.equals allows for nulls on both sides, for example going from no target to a
        // ship.
        if (!Objects.equals(prevUUID, current_target_uuid) && ccPeripheral != null) {
            ccPeripheral.notifyShipTargetChanged(prevUUID, current_target_uuid);
        }
    }

    // -----------------------------------------------------------------------
    // Propagate to linked turrets
    // -----------------------------------------------------------------------
    private void propagateTargetToTurrets() {
        // In cc control mode positions are not written by the core
        if ("cc".equals(controlAuthority)) return;

        // Fire policy gate
        if ("manual".equals(firePolicy)) { stopAllLinkedTurrets(); return; } // manual policy never auto-fires
        // Defensive policy fires only while the window opened by notifyUnderAttack is still
        // counting down. Otherwise it stops all turrets, like manual policy.
        if ("defensive".equals(firePolicy) && defensiveCooldown <= 0) { stopAllLinkedTurrets(); return; } // defensive but no hit recently

        // Turrets are reached by UUID through the global turret map, so a linked turret that is
        // unloaded or removed is silently skipped.
        for (Map.Entry<UUID, String> entry : linkedTurrets.entrySet()) {
            UUID turretUUID = entry.getKey();
            BaseTurretBlockEntity turret = BaseTurretBlockEntity.ACTIVE_TURRETS.get(turretUUID);
            if (turret == null || turret.isRemoved()) continue;
            // The same aim point goes to every turret. Each turret handles its own aiming from its
            // position.
            if (current_target_pos != null) {
                turret.setCurrentTargetPos(current_target_pos);
                turret.setFiring(true);
            } else {
                turret.setFiring(false);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Stop all
    // -----------------------------------------------------------------------
    private void stopAllLinkedTurrets() {
        // Only the firing flag is cleared. Each turret's last target position is left as it was.
        for (UUID turretUUID : linkedTurrets.keySet()) {
            BaseTurretBlockEntity turret = BaseTurretBlockEntity.ACTIVE_TURRETS.get(turretUUID);
            // Absent turrets are skipped, but removed ones still in the map are told to stop as
            // well.
            if (turret == null) continue;
            turret.setFiring(false);
        }
    }

    // -----------------------------------------------------------------------
    // Subsystem target resolution
    // -----------------------------------------------------------------------

    /**
     * Given a target ShipCoreBlockEntity, pick a specific block to aim at.
     * Keeps the previous block while it still exists; otherwise picks a random block
     * of the requested (or first available) subsystem.
     */
    private ResolvedTarget resolveTargetFromShipCore(ShipCoreBlockEntity targetCore) {
        // Ships with registered damageable blocks are resolved from that registry. Ships without
        // them fall back to scanning world blocks inside the ship's bounds.
        Map<UUID, ShipCoreBlockEntity.DamageableBlockEntry> reg = targetCore.getBlockRegistry();
        UUID targetShipId = targetCore.getShipUUID();

        // In the registry path a block stays valid as long as its UUID is still a key, whatever
        // the world block now is.
        if (!reg.isEmpty()) {
            // Keep pursuing the same block until it is destroyed
            if (resolvedTarget != null
                    && Objects.equals(resolvedTarget.shipUUID(), targetShipId)
                    && resolvedTarget.targetBlockUUID() != null
                    && reg.containsKey(resolvedTarget.targetBlockUUID())) {
                // Treats a null requested subsystem as no preference.
                String reqSub = targetSubsystem == null ? "" : targetSubsystem;
                // The lock is kept with no preference or with a matching subsystem. Changing the
                // requested subsystem makes the next scan choose again.
                if (reqSub.isEmpty() || reqSub.equals(resolvedTarget.subsystem())) {
                    return resolvedTarget;
                }
            }

            // Require a specific subsystem — no random fallback, so the turret holds fire
            // rather than striking an arbitrary block when the requested type is absent.
            String sub = targetSubsystem;
            // With no preference, the first subsystem present in this order is used. A registry
            // holding weapon and hull entries but no engine picks "weapon".
            if (sub == null || sub.isEmpty()) {
                // No subsystem requested: use the first one present, in priority order.
                for (String candidate : new String[]{"engine", "weapon", "navigation", "hull", "shield"}) {
                    final String c = candidate;
                    if (reg.values().stream().anyMatch(e -> c.equals(e.subsystem))) {
                        sub = candidate; break;
                    }
                }
            }
            // Reached only when no entry has any of the five known subsystems.
            if (sub == null || sub.isEmpty()) return null;  // registry has no matching block — hold fire

            final String chosenSub = sub;
            // Gathers every registry entry of the chosen subsystem. An empty pool is possible when
            // the requested subsystem has no entries.
            List<Map.Entry<UUID, ShipCoreBlockEntity.DamageableBlockEntry>> pool = new ArrayList<>();
            for (var entry : reg.entrySet()) {
                if (chosenSub.equals(entry.getValue().subsystem)) {
                    pool.add(entry);
                }
            }
            if (pool.isEmpty()) return null;  // no block of the requested type — hold fire
            // Uniform choice, so a fresh lock on a ship with 4 engine blocks hits each one with
            // probability 1/4.
            var chosen = pool.get(BLOCK_RNG.nextInt(pool.size()));
            // Carries the registry key, so the next scan can keep the lock while that key
            // survives.
            return new ResolvedTarget(targetShipId, chosenSub, chosen.getValue().pos, chosen.getKey());
        }

        // Fallback for ships with no registered blocks: check ShipGraph first, then ShipStructure
        AABB bounds = getShipBounds(targetCore);
        // The bounds-scan path needs a level to read block states.
        if (bounds != null && level != null) {
            // An empty subsystem makes blockMatchesSubsystem accept any non-air block.
            String sub = (targetSubsystem == null) ? "" : targetSubsystem;

            // Build own-ship exclusion bounds
            ShipCoreBlockEntity ownCore = null;
            AABB ownBounds = null;
            // Own-ship bounds keep sampled targets off this core's own hull when the two ships'
            // boxes overlap.
            if (level instanceof ServerLevel sl) {
                ownCore = resolveOwnShipCore(sl);
                if (ownCore != null) ownBounds = getOwnShipExclusionBounds(ownCore);
            }

            // A cached bounds target (one with no block UUID) is reused only if it is still solid,
            // is outside own-ship bounds and still matches the requested subsystem.
            boolean cacheValid = (resolvedTarget != null
                    && Objects.equals(resolvedTarget.shipUUID(), targetShipId)
                    && resolvedTarget.targetBlockUUID() == null
                    && !level.getBlockState(resolvedTarget.targetPos()).isAir()
                    && (ownBounds == null || !ownBounds.contains(
                            resolvedTarget.targetPos().getX() + 0.5,
                            resolvedTarget.targetPos().getY() + 0.5,
                            resolvedTarget.targetPos().getZ() + 0.5))
                    && (sub.isEmpty() || blockMatchesSubsystem(
                            level.getBlockState(resolvedTarget.targetPos()), sub)));

            // Voronoi ownership check: reject cached target if it's now closer to own ship
            if (cacheValid && ownCore != null) {
                // Squared distances to each ship's core block decide ownership. A block at
                // distance 10 from the own core and 20 from the enemy core gives 100 < 400, so the
                // cache is rejected.
                double dOwn   = resolvedTarget.targetPos().distSqr(ownCore.getBlockPos());
                double dEnemy = resolvedTarget.targetPos().distSqr(targetCore.getBlockPos());
                if (dOwn < dEnemy) cacheValid = false;
            }

            // Reusing the block keeps turrets on one point instead of jumping to a new random
            // block every scan.
            if (cacheValid) return resolvedTarget;

            // Pick a random block that matches the subsystem, with exclusions
            BlockPos found = findRandomBlockInBounds(bounds, sub, ownBounds,
                    ownCore != null ? ownCore.getBlockPos() : null,
                    ownCore != null ? targetCore.getBlockPos() : null);
            // No candidate passed sampling or the exhaustive scan, which leaves the ship locked
            // but with no aim point.
            if (found == null) return null;  // no matching blocks — hold fire
            // The null block UUID marks this as a bounds-derived target for the cache check above.
            return new ResolvedTarget(targetShipId, sub, found, null);
        }

        // Reached only when there is no level.
        return null;
    }

    // -----------------------------------------------------------------------
    // Ship bounds helper — ShipGraph → ShipStructure → position-based fallback
    // -----------------------------------------------------------------------

    @Nullable
    private AABB getShipBounds(ShipCoreBlockEntity targetCore) {
        // Adds 1 to each max corner so the box covers the far blocks in full. Min (0,0,0) and max
        // (9,4,9) give a box from 0 to 10, 5 and 10.
        ShipGraph graph = targetCore.getShipGraph();
        if (graph != null) {
            BlockPos minP = graph.getMinPos();
            BlockPos maxP = graph.getMaxPos();
            if (minP != null && maxP != null)
                return new AABB(minP.getX(), minP.getY(), minP.getZ(),
                        maxP.getX() + 1.0, maxP.getY() + 1.0, maxP.getZ() + 1.0);
        }
        ShipStructure structure = targetCore.getCachedStructure();
        if (structure != null) {
            BlockPos minP = structure.getMinPos();
            BlockPos maxP = structure.getMaxPos();
            if (minP != null && maxP != null)
                return new AABB(minP.getX(), minP.getY(), minP.getZ(),
                        maxP.getX() + 1.0, maxP.getY() + 1.0, maxP.getZ() + 1.0);
        }
        // Last resort: cube around the core position
        BlockPos cp = targetCore.getBlockPos();
        // Cube of 65 blocks per side centred on the core block: 32 below it, the core itself and
        // 32 above.
        return new AABB(cp.getX() - 32, cp.getY() - 32, cp.getZ() - 32,
                        cp.getX() + 33, cp.getY() + 33, cp.getZ() + 33);
    }

    // -----------------------------------------------------------------------
    // Own-ship helpers
    // -----------------------------------------------------------------------

    /** Returns the bounds of this weapons core's own ship, or null if unavailable. */
    @Nullable
    private AABB getOwnShipExclusionBounds(ShipCoreBlockEntity ownCore) {
        // Uses the same graph-then-structure order as getShipBounds but has no cube fallback. A
        // null result simply disables own-ship exclusion.
        ShipGraph graph = ownCore.getShipGraph();
        if (graph != null) {
            BlockPos minP = graph.getMinPos();
            BlockPos maxP = graph.getMaxPos();
            if (minP != null && maxP != null)
                return new AABB(minP.getX(), minP.getY(), minP.getZ(),
                        maxP.getX() + 1.0, maxP.getY() + 1.0, maxP.getZ() + 1.0);
        }
        ShipStructure structure = ownCore.getCachedStructure();
        if (structure != null) {
            BlockPos minP = structure.getMinPos();
            BlockPos maxP = structure.getMaxPos();
            if (minP != null && maxP != null)
                return new AABB(minP.getX(), minP.getY(), minP.getZ(),
                        maxP.getX() + 1.0, maxP.getY() + 1.0, maxP.getZ() + 1.0);
        }
        // With no bounds known, findRandomBlockInBounds gets no exclusion box and uses only the
        // Voronoi test.
        return null;
    }

    /**
     * BFS flood fill to find the ShipCoreBlockEntity that this weapons core is physically
     * part of. Cached for up to 10 seconds. Uses only isShipTypeBlock() to walk the ship.
     */
    @Nullable
    private ShipCoreBlockEntity findOwnShipCoreByBFS(ServerLevel sl) {
        // Within 200 ticks of a successful search the cached position is re-read. If it no longer
        // holds a ship core, a new search runs at once.
        long now = sl.getGameTime();
        if (ownCoreCachePos != null && ownCoreCacheTime >= 0
                && now - ownCoreCacheTime < OWN_CORE_CACHE_TICKS) {
            BlockEntity be = sl.getBlockEntity(ownCoreCachePos);
            if (be instanceof ShipCoreBlockEntity sce) return sce;
        }
        // Clearing the position before searching means a failed search caches nothing, so the next
        // call searches again.
        ownCoreCachePos = null;
        ownCoreCacheTime = now;

        Set<Long> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        // The seed is this block itself and is dequeued without a ship-type check. After that,
        // only eltavia-namespace neighbours are enqueued.
        queue.add(getBlockPos());
        // Positions are stored as packed longs so the visited set stays cheap.
        visited.add(getBlockPos().asLong());

        // Counts polls, not ship blocks, so at most 5000 positions are examined.
        int limit = BFS_OWN_CORE_LIMIT;
        while (!queue.isEmpty() && limit-- > 0) {
            BlockPos cur = queue.poll();
            BlockEntity be = sl.getBlockEntity(cur);
            // Checking for a core before the namespace test lets the seed itself match, though any
            // other core is reached only if its block passes isShipTypeBlock.
            if (be instanceof ShipCoreBlockEntity sce) {
                ownCoreCachePos = cur;
                return sce;
            }
            // When the seed is not a ship block no neighbours are added, so the search ends after
            // one step.
            if (!isShipTypeBlock(sl.getBlockState(cur))) continue;

            for (Direction dir : Direction.values()) {
                BlockPos nb = cur.relative(dir);
                long key = nb.asLong();
                // Neighbours are marked visited even when rejected, so each non-ship position is
                // read at most once.
                if (visited.contains(key)) continue;
                visited.add(key);
                if (isShipTypeBlock(sl.getBlockState(nb))) {
                    queue.add(nb);
                }
            }
        }
        return null;
    }

    /** Returns true if the block state belongs to the eltavia namespace (ship component). */
    private boolean isShipTypeBlock(BlockState state) {
        // Any block registered under the "eltavia" namespace counts as part of a ship.
        ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // A block counts as ship-type when its registry namespace is "eltavia", whatever its path.
        return rl != null && "eltavia".equals(rl.getNamespace());
    }

    /**
     * Registry lookup: check if this exact block position is in any ShipCoreBlockEntity's
     * registry (i.e. it is a registered ship component).
     */
    @Nullable
    private ShipCoreBlockEntity findOwnShipCoreByRegistry(ServerLevel sl) {
        // 256² = 65,536, compared with distSqr, so cores further than 256 blocks away are skipped
        // without a square root.
        double searchSq = 256.0 * 256.0; // only search cores within 256 blocks
        for (ShipCoreBlockEntity core : ShipCoreBlockEntity.getAllActiveCores()) {
            if (core.getLevel() != sl) continue;
            if (core.getBlockPos().distSqr(getBlockPos()) > searchSq) continue;
            for (ShipCoreBlockEntity.DamageableBlockEntry entry : core.getBlockRegistry().values()) {
                // Exact position match: this block must itself be one of the core's registered
                // damageable blocks.
                if (entry.pos.equals(getBlockPos())) return core;
            }
        }
        return null;
    }

    /**
     * Direct lookup by stored ship UUID.
     */
    @Nullable
    private ShipCoreBlockEntity findOwnShipCoreByUUID(ServerLevel sl) {
        // Without a stored ship ID this strategy gives no answer.
        if (shipUUID == null) return null;
        for (ShipCoreBlockEntity core : ShipCoreBlockEntity.getAllActiveCores()) {
            // The first live core in this level with a matching ship UUID is returned.
            if (core.getLevel() == sl && shipUUID.equals(core.getShipUUID())) return core;
        }
        return null;
    }

    /**
     * Resolves the most likely ShipCoreBlockEntity that owns this weapons core.
     * Uses the stored ship UUID when it resolves; otherwise runs BFS and registry lookup
     * and returns the core with the most votes.
     */
    @Nullable
    private ShipCoreBlockEntity resolveOwnShipCore(ServerLevel sl) {
        // Fast-path: if we have a stored UUID and that core exists, trust it exclusively.
        if (shipUUID != null) {
            // A stored ship UUID that resolves short-circuits both the BFS and the registry
            // search.
            ShipCoreBlockEntity linked = findOwnShipCoreByUUID(sl);
            if (linked != null) return linked;
        }

        // UUID not yet set or core removed: use BFS + registry majority vote.
        ShipCoreBlockEntity bfsResult  = findOwnShipCoreByBFS(sl);
        ShipCoreBlockEntity regResult  = findOwnShipCoreByRegistry(sl);

        // Tally votes: each strategy contributes one vote per non-null result.
        Map<ShipCoreBlockEntity, Integer> votes = new IdentityHashMap<>();
        // With two strategies the outcome is 2 votes if they agree, or 1 each if they differ.
        if (bfsResult  != null) votes.merge(bfsResult,  1, Integer::sum);
        if (regResult  != null) votes.merge(regResult,  1, Integer::sum);

        // Both searches failed, so callers continue with no own-ship exclusion and no owner.
        if (votes.isEmpty()) return null;

        // Pick the core with the most votes; on a tie the first one iterated wins.
        ShipCoreBlockEntity best = null;
        int bestVotes = 0;
        // On a 1–1 split the winner depends on IdentityHashMap iteration order, which is
        // unspecified.
        for (var e : votes.entrySet()) {
            if (e.getValue() > bestVotes) { bestVotes = e.getValue(); best = e.getKey(); }
        }
        return best;
    }

    /**
     * Picks a random BlockPos within {@code bounds} that is NOT within
     * {@code excludeBounds} (if set) and whose block matches {@code subsystem} by registry path.
     * Also excludes positions that are closer to {@code ownVoronoiRef} than to {@code enemyVoronoiRef}
     * (voronoi split). Falls back to a full scan. Returns null if nothing passes.
     */
    @Nullable
    private BlockPos findRandomBlockInBounds(AABB bounds, String subsystem,
                                              @Nullable AABB excludeBounds,
                                              @Nullable BlockPos ownVoronoiRef,
                                              @Nullable BlockPos enemyVoronoiRef) {
        // Block states are read from this core's level, so the bounds must lie in the same level.
        if (level == null) return null;
        // Floor of min and ceil of max minus one give the inclusive block range. A box from 0.0 to
        // 10.0 gives blocks 0 to 9, so rx = 10.
        int minX = (int) Math.floor(bounds.minX);
        int maxX = (int) Math.ceil(bounds.maxX) - 1;
        int minY = (int) Math.floor(bounds.minY);
        int maxY = (int) Math.ceil(bounds.maxY) - 1;
        int minZ = (int) Math.floor(bounds.minZ);
        int maxZ = (int) Math.ceil(bounds.maxZ) - 1;
        int rx = maxX - minX + 1;
        int ry = maxY - minY + 1;
        int rz = maxZ - minZ + 1;
        // Empty or inverted bounds yield no candidate.
        if (rx <= 0 || ry <= 0 || rz <= 0) return null;

        // Up to 500 random samples
        for (int attempt = 0; attempt < 500; attempt++) {
            // Each axis is drawn independently, so every block in the box is equally likely on
            // each attempt.
            BlockPos candidate = new BlockPos(
                    minX + BLOCK_RNG.nextInt(rx),
                    minY + BLOCK_RNG.nextInt(ry),
                    minZ + BLOCK_RNG.nextInt(rz));
            // The block centre is tested, so a block is excluded exactly when its centre lies
            // inside own-ship bounds.
            if (excludeBounds != null && excludeBounds.contains(
                    candidate.getX() + 0.5, candidate.getY() + 0.5, candidate.getZ() + 0.5)) continue;
            // Voronoi: skip positions closer to own ship than to enemy
            if (ownVoronoiRef != null && enemyVoronoiRef != null
                    && candidate.distSqr(ownVoronoiRef) < candidate.distSqr(enemyVoronoiRef)) continue;
            // Air never counts. With an empty subsystem the first solid sample that passes the
            // exclusions is taken.
            BlockState state = level.getBlockState(candidate);
            if (!state.isAir() && blockMatchesSubsystem(state, subsystem)) return candidate;
        }
        // Exhaustive scan fallback: pick the first block in bounds that matches, with exclusions applied
        if (!subsystem.isEmpty()) {
            // One mutable position is reused across the scan, and immutable() is needed before
            // returning it, since later iterations would overwrite it.
            BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
            for (int x = minX; x <= maxX; x++)
                for (int y = minY; y <= maxY; y++)
                    for (int z = minZ; z <= maxZ; z++) {
                        mut.set(x, y, z);
                        if (excludeBounds != null && excludeBounds.contains(x + 0.5, y + 0.5, z + 0.5)) continue;
                        if (ownVoronoiRef != null && enemyVoronoiRef != null
                                && mut.distSqr(ownVoronoiRef) < mut.distSqr(enemyVoronoiRef)) continue;
                        BlockState bs = level.getBlockState(mut);
                        if (!bs.isAir() && blockMatchesSubsystem(bs, subsystem))
                            return mut.immutable();
                    }
        }
        // With an empty subsystem there is no exhaustive pass, so 500 failed samples end the
        // search here.
        return null; // no matching block, or all candidates excluded by voronoi/bounds
    }

    /** Returns true if the block's registry path matches the given subsystem name. */
    private boolean blockMatchesSubsystem(BlockState state, String subsystem) {
        // The match is on the registry path only, so blocks from any namespace with a fitting path
        // qualify.
        ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (rl == null) return false;
        String path = rl.getPath();
        // Matching is by substring. Any path containing "turret" counts as a weapon, for example.
        return switch (subsystem) {
            case "engine"     -> path.contains("thruster");
            case "weapon"     -> path.contains("turret") || path.contains("weapons_core");
            case "navigation" -> path.contains("nav_core");
            // Hull and shield share one rule, and "hull" alone already covers "ship_hull".
            case "hull", "shield" -> path.contains("ship_hull") || path.contains("hull");
            // Includes the empty string, which is how an unset subsystem accepts any block.
            default           -> true;  // unknown subsystem: accept any block
        };
    }

    // -----------------------------------------------------------------------
    // Entity target scan — finds nearest valid entity within 128 blocks
    // -----------------------------------------------------------------------
    private void scanForEntityTargets(Level level) {
        // Callers already run only on the server, and this keeps the method safe on its own.
        if (level.isClientSide) return;

        // Determine our own ship's owner so we can exclude same-team players.
        UUID ownShipOwnerUUID = null;
        // The owner's UUID is passed into isValidTarget so that team-mates of the owner are never
        // targeted.
        if (level instanceof ServerLevel sl) {
            ShipCoreBlockEntity ownCore = resolveOwnShipCore(sl);
            if (ownCore != null) ownShipOwnerUUID = ownCore.getOwnerUUID();
        }
        final UUID ownerUUID = ownShipOwnerUUID;

        // Inflating the one-block box by 128 on every side covers from x−128 to x+129 on each
        // axis, a cube rather than a sphere.
        AABB box = new AABB(getBlockPos()).inflate(128);
        List<Entity> candidates = level.getEntitiesOfClass(Entity.class, box,
                e -> !e.isRemoved() && isValidTarget(e, ownerUUID));
        // Clears entity and ship target state. resolvedTarget is left untouched here.
        if (candidates.isEmpty()) {
            currentTargetEntityId = -1;
            current_target_pos    = null;
            current_target_uuid   = null;
            return;
        }
        Vec3 myCenter = Vec3.atCenterOf(getBlockPos());
        // Squared distance gives the same ordering as true distance without square roots.
        Entity best = candidates.stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(myCenter)))
                .orElse(null);
        if (best != null) {
            currentTargetEntityId = best.getId();
            current_target_pos    = best.getEyePosition();
            // Fires on every scan that finds a target, not just when the target changes.
            if (ccPeripheral != null) ccPeripheral.notifyEntityTargetLocked(best.getId());
        }
    }

    /** Returns true if {@code entity} passes living-entity, whitelist, and same-team checks. */
    private boolean isValidTarget(Entity entity, @Nullable UUID ownShipOwnerUUID) {
        // Removed entities are already filtered in the query, and the check here lets the method
        // stand on its own.
        if (entity.isRemoved()) return false;
        // Whitelisted UUIDs are checked before every other rule, so they override any type or tag
        // match.
        if (whitelistedEntityUUIDs.contains(entity.getUUID())) return false;
        // Item entities, projectiles and other non-living entities are never targets.
        if (!(entity instanceof LivingEntity)) return false;

        // Players are only targeted when the ship owner is known and not on their team.
        if (entity instanceof Player victim) {
            // Without a known owner no player can be targeted at all.
            if (ownShipOwnerUUID == null) {
                // Ship owner unknown — conservatively block player targeting entirely.
                return false;
            }
            // Team membership is decided by the FTB Teams integration using the player's UUID and
            // the owner's UUID.
            if (FTBTeamsIntegration.isSameTeam(victim.getUUID(), ownShipOwnerUUID)) {
                return false; // same team — never a valid enemy
            }
        }

        // Entity type whitelist: empty list means no restriction.
        if (!targetEntityTypes.isEmpty()) {
            // Compared as "namespace:path" strings, so entries in the list must use that full
            // form.
            ResourceLocation typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (typeKey == null || !targetEntityTypes.contains(typeKey.toString())) return false;
        }
        // Entity tag whitelist: empty list means no restriction.
        if (!targetEntityTags.isEmpty()) {
            // A single matching tag is enough, so the tag list acts as an OR filter.
            boolean hasTag = targetEntityTags.stream().anyMatch(t -> entity.getTags().contains(t));
            if (!hasTag) return false;
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // notifyUnderAttack — called by external code that detects our ship is taking damage
    // -----------------------------------------------------------------------

    /**
     * Called when the owning ship takes a hit.
     * Activates defensive fire window and fires an event to the CC peripheral.
     */
    public void notifyUnderAttack(Vec3 hitPos) {
        // The window opens only if the policy is defensive when the hit arrives. Switching to
        // defensive later does not reopen a hit that already happened.
        if ("defensive".equals(firePolicy)) {
            defensiveCooldown = DEFENSIVE_WINDOW_TICKS; // open the fire gate for 10 seconds
        }
        if (ccPeripheral != null) ccPeripheral.notifyUnderAttack(hitPos);
    }

    // -----------------------------------------------------------------------
    // Public accessors
    // -----------------------------------------------------------------------
    public UUID getCoreUUID()                  { return coreUUID; }
    @Nullable public UUID getShipUUID()        { return shipUUID; }
    /**
     * Saved, but not pushed to clients.
     */
    public void setShipUUID(UUID uuid)         { this.shipUUID = uuid; setChanged(); }
    public boolean isEnabled()                 { return enabled; }
    public String getFireMode()                { return fireMode; }
    /**
     * Marks the block dirty and also sends a WeaponsCoreStatePacket so open GUIs update.
     */
    public void setFireMode(String mode)       { this.fireMode = mode; setChanged(); syncToClients(); }
    /**
     * Takes effect on the next tick; disabling stops turrets from then on, every tick.
     */
    public void setEnabled(boolean value)      { this.enabled = value; setChanged(); syncToClients(); }
    public String getTargetType()              { return targetType; }
    public void setTargetType(String type)     { this.targetType = type; setChanged(); }
    /** Live mutable list — edits take effect immediately. */
    public List<String> getTargetEntityTypes() { return targetEntityTypes; }
    /** Live mutable list — edits take effect immediately. */
    public List<String> getTargetEntityTags()  { return targetEntityTags; }
    /** Network entity ID of the current entity target; -1 when none. */
    public int getCurrentTargetEntityId()      { return currentTargetEntityId; }
    /**
     * Held only in memory, so whoever attaches the peripheral must attach it again after a reload.
     */
    public void setCCPeripheral(WeaponsCorePeripheral peripheral) { this.ccPeripheral = peripheral; }
    @Nullable public UUID getCurrentTargetUUID() { return current_target_uuid; }
    /**
     * Written directly. The next scan overwrites it, since scans recompute the target from
     * scratch.
     */
    public void setCurrentTargetUUID(UUID uuid){ this.current_target_uuid = uuid; setChanged(); }

    /**
     * Highest-priority ship selector in scanForTargets.
     */
    @Nullable public UUID getTargetShipUUID()  { return targetShipUUID; }
    /**
     * These targeting setters call setChanged, so the block is marked dirty for saving by them.
     */
    public void setTargetShipUUID(UUID uuid)   { this.targetShipUUID = uuid; setChanged(); }
    @Nullable public String getTargetShipName(){ return targetShipName; }
    /**
     * Matched against the active ship-name map on each scan when the UUID selector fails.
     */
    public void setTargetShipName(String name) { this.targetShipName = name; setChanged(); }
    @Nullable public String getTargetShipFaction() { return targetShipFaction; }
    public void setTargetShipFaction(String fac){ this.targetShipFaction = fac; setChanged(); }

    public String getTargetSubsystem()         { return targetSubsystem; }
    /**
     * A change drops a held registry lock on the next scan unless the new value is empty or equal.
     */
    public void setTargetSubsystem(String sub) { this.targetSubsystem = sub; setChanged(); }
    public String getFirePolicy()              { return firePolicy; }
    /**
     * Unknown values behave like "always", since only "manual" and "defensive" gate propagation.
     */
    public void setFirePolicy(String policy)   { this.firePolicy = policy; setChanged(); }
    public String getControlAuthority()        { return controlAuthority; }
    /**
     * In "cc" mode propagation returns early without stopping turrets, so the turrets are left to
     * the peripheral side.
     */
    public void setControlAuthority(String auth){ this.controlAuthority = auth; setChanged(); }

    /** Currently locked resolved target (may be null). */
    @Nullable public ResolvedTarget getResolvedTarget() { return resolvedTarget; }

    /** Current live target position; null when idle. */
    @Nullable public Vec3 getCurrentTargetPos() { return current_target_pos; }

    @Nullable public Vec3 getManualTargetPos()  { return manualTargetPos; }
    /**
     * Takes effect only while manualFiring is true and no manual entity is tracked.
     */
    public void setManualTargetPos(Vec3 pos)    { this.manualTargetPos = pos; setChanged(); }
    public boolean isManualFiring()             { return manualFiring; }
    /**
     * Turning manual mode off hands control back to the automatic path on the next tick.
     */
    public void setManualFiring(boolean firing) { this.manualFiring = firing; setChanged(); }
    public int getManualEntityTargetId()        { return manualEntityTargetId; }
    /**
     * Network entity IDs are valid only for the current session, so this value is not saved.
     */
    public void setManualEntityTargetId(int id) { this.manualEntityTargetId = id; setChanged(); }
    /**
     * Set.remove returns false when the UUID was absent, so one call either adds or removes it.
     */
    public void toggleEntityWhitelist(UUID entityUUID) {
        if (!whitelistedEntityUUIDs.remove(entityUUID)) whitelistedEntityUUIDs.add(entityUUID);
        setChanged();
    }
    /**
     * Live set. Direct edits skip setChanged, so they may not be saved unless something else marks
     * the block dirty.
     */
    public Set<UUID> getWhitelistedEntityUUIDs() { return whitelistedEntityUUIDs; }

    /**
     * Live map. Changes made through it skip setChanged and syncToClients.
     */
    public Map<UUID, String> getLinkedTurrets()               { return linkedTurrets; }
    /**
     * Putting an existing UUID again only replaces its type string, and the count sent to clients
     * does not change.
     */
    public void addLinkedTurret(UUID turretUUID, String type) {
        linkedTurrets.put(turretUUID, type);
        setChanged();
        syncToClients();
    }

    /**
     * The packet carries enabled, target UUID (empty string when none), turret count and fire mode
     * to players tracking this chunk.
     */
    private void syncToClients() {
        // Calls made on the client side or before the level is set are ignored.
        if (level == null || level.isClientSide) return;
        EltaViaNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_CHUNK
                .with(() -> level.getChunkAt(worldPosition)),
            new WeaponsCoreStatePacket(
                worldPosition, enabled,
                current_target_uuid != null ? current_target_uuid.toString() : "",
                linkedTurrets.size(), fireMode
            )
        );
    }

    /**
     * Stored and saved. Nothing else in this class reads it.
     */
    @Nullable public UUID getWirelessOwnerUUID()  { return wirelessOwnerUUID; }
    public void setWirelessOwnerUUID(UUID uuid)   { this.wirelessOwnerUUID = uuid; setChanged(); }

    public long getEnergyBuffer() { return energyBuffer; }
    /**
     * All or nothing: with a buffer of 100, draining 150 returns false and leaves 100 stored.
     */
    public boolean drainEnergy(long amount) {
        if (energyBuffer < amount) return false;
        energyBuffer -= amount;
        setChanged();
        return true;
    }

    /**
     * Created on first call only when one of the two cover integrations is loaded, so callers must
     * allow for null.
     */
    public EltaViaCoverHolder getCoverHolder() {
        if (coverHolder == null && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder    = new EltaViaCoverHolder(this);
            coverableCap   = LazyOptional.of(() -> coverHolder);
        }
        return coverHolder;
    }

    // -----------------------------------------------------------------------
    // MenuProvider
    // -----------------------------------------------------------------------
    @Override public Component getDisplayName() {
        // Menu title, taken from the block's translation key.
        return Component.translatable("block.eltavia.weapons_core");
    }

    @Override public AbstractContainerMenu createMenu(int windowId, Inventory inv, Player player) {
        // The menu gets this block entity directly, so it reads and writes live server state.
        return new WeaponsCoreMenu(windowId, inv, this);
    }

    // -----------------------------------------------------------------------
    // Capabilities
    // -----------------------------------------------------------------------
    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The same container is returned for every side and for null.
        if (EltaViaMod.GTCEU_LOADED && cap == GTCapability.CAPABILITY_ENERGY_CONTAINER)
            return energyCap.cast();
        // Querying the coverable capability creates the holder if needed, so the first query does
        // not return empty.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && cap == GTCapability.CAPABILITY_COVERABLE) {
            getCoverHolder();
            return coverableCap.cast();
        }
        // Every other capability defers to the superclass.
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // Both holders are invalidated so that neighbours drop references to a removed or unloaded
        // block.
        super.invalidateCaps();
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        energyCap = LazyOptional.of(this::buildEnergyCap);
        if (coverHolder != null) coverableCap = LazyOptional.of(() -> coverHolder);
    }

    /**
     * Input-only container over energyBuffer. Output voltage and amperage are zero, so it never
     * supplies the network.
     */
    private IEnergyContainer buildEnergyCap() {
        return new IEnergyContainer() {
            @Override public boolean  inputsEnergy(Direction side)   { return true; }
            @Override public boolean  outputsEnergy(Direction side)  { return false; }
            @Override public long     acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
                // Non-positive offers are refused before any arithmetic.
                if (amperage <= 0 || voltage <= 0) return 0L;
                // Offering 32,768 V at 8 A takes 4 A, or 131,072 EU. If only 21,440 EU of room is
                // left, that much is stored and 4 A is still reported as used.
                long amps = Math.min(amperage, CORE_AMPERAGE);
                long eu   = amps * voltage;
                long accept = Math.min(eu, ENERGY_CAPACITY - energyBuffer);
                // A full buffer takes nothing and reports 0 amps.
                if (accept <= 0) return 0L;
                energyBuffer += accept;
                WeaponsCoreBlockEntity.this.setChanged();
                return amps;
            }
            // Only additions are honoured. Non-positive deltas return 0 and change nothing.
            @Override public long     changeEnergy(long delta) {
                if (delta <= 0) return 0L;
                // Additions are clipped to the free room, and the amount actually added is
                // returned.
                long add = Math.min(delta, ENERGY_CAPACITY - energyBuffer);
                energyBuffer += add;
                if (add > 0) WeaponsCoreBlockEntity.this.setChanged();
                return add;
            }
            @Override public long     getEnergyStored()        { return energyBuffer; }
            @Override public long     getEnergyCapacity()      { return ENERGY_CAPACITY; }
            @Override public long     getEnergyCanBeInserted() { return ENERGY_CAPACITY - energyBuffer; }
            @Override public long     getInputVoltage()        { return CORE_VOLTAGE; }
            @Override public long     getInputAmperage()       { return CORE_AMPERAGE; }
            @Override public long     getOutputVoltage()       { return 0L; }
            @Override public long     getOutputAmperage()      { return 0L; }
        };
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------
    @Override
    public void onLoad() {
        // Registration and turret lookup run only on the server, so clients never appear in
        // ACTIVE_CORES.
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // Keyed by coreUUID, which load has already restored, so the same core keeps its key
            // across reloads.
            ACTIVE_CORES.put(coreUUID, this);

            // Rebuild turret position cache from UUIDs
            resolvedTurretPositions.clear();
            // Turrets that have not loaded yet get no position entry here. onShipRelocated
            // rebuilds the map again.
            for (UUID tUUID : linkedTurrets.keySet()) {
                BlockPos pos = findTurretByUUID(tUUID);
                if (pos != null) resolvedTurretPositions.put(tUUID, pos);
            }
        }
        // Cover holder onLoad runs on both sides when the holder exists.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null)
            coverHolder.onLoad();
    }

    @Override
    public void setRemoved() {
        // Unregistered before the superclass call so that other cores' fallback scans stop seeing
        // it.
        ACTIVE_CORES.remove(coreUUID);
        super.setRemoved();
        if (coverHolder != null) coverHolder.onRemoved();
    }

    // -----------------------------------------------------------------------
    // Ship relocation — re-resolves all cross-ship references
    // -----------------------------------------------------------------------

    public void onShipRelocated() {
        // Positions are looked up again through the turret registry, since relocation moves the
        // blocks.
        resolvedTurretPositions.clear();
        for (UUID tUUID : linkedTurrets.keySet()) {
            BlockPos pos = findTurretByUUID(tUUID);
            if (pos != null) resolvedTurretPositions.put(tUUID, pos);
        }

        if (current_target_uuid != null) {
            // Casts the level to ServerLevel, so this must be called only on the server.
            ShipCoreBlockEntity target = ShipCoreBlockEntity.findByShipUUID((ServerLevel) level, current_target_uuid);
            // The lock is dropped only when the target ship no longer exists. Otherwise the next
            // scan re-aims.
            if (target == null) {
                current_target_uuid = null;
                current_target_pos  = null;
            }
        }
        setChanged();
    }

    @Nullable
    private BlockPos findTurretByUUID(UUID uuid) {
        // Removed turrets count as unresolved, like missing ones.
        BaseTurretBlockEntity t = BaseTurretBlockEntity.ACTIVE_TURRETS.get(uuid);
        return (t != null && !t.isRemoved()) ? t.getBlockPos() : null;
    }

    // -----------------------------------------------------------------------
    // GUI data
    // -----------------------------------------------------------------------

    public List<GuiShipEntry> getNearbyShipsForGui() {
        // Ship data is read only on the server, and clients get an empty list.
        if (level == null || level.isClientSide) return Collections.emptyList();

        Vec3 myPos = Vec3.atCenterOf(getBlockPos());
        Map<UUID, String> shipNames = ShipCoreBlockEntity.getActiveShipNames();
        List<GuiShipEntry> result = new ArrayList<>();
        for (ShipCoreBlockEntity core : ShipCoreBlockEntity.getAllActiveCores()) {
            if (core == null || core.isRemoved()) continue;
            if (core.getLevel() != level) continue;

            double dist = myPos.distanceTo(Vec3.atCenterOf(core.getBlockPos()));
            // Ships more than 512 blocks away, measured from block centre to core centre, are left
            // out.
            if (dist > 512) continue;

            UUID sUUID = core.getShipUUID();
            // A ship without a stored name shows the first 8 characters of its UUID string. A core
            // with no ship UUID shows "Unknown".
            String name = (sUUID != null) ? shipNames.getOrDefault(sUUID, sUUID.toString().substring(0, 8)) : "Unknown";
            String fac  = core.getFaction();
            if (fac == null) fac = "";

            // Compute lowest health per subsystem from the ship core's block registry
            Map<String, Integer> subsysHealth = new LinkedHashMap<>();
            for (ShipCoreBlockEntity.DamageableBlockEntry entry : core.getBlockRegistry().values()) {
                // Keeps the lowest health per subsystem. Engine blocks at 40 and 75 health report
                // 40.
                subsysHealth.merge(entry.subsystem, entry.health, Math::min);
            }

            result.add(new GuiShipEntry(sUUID, name, fac, subsysHealth, dist));
        }
        // Nearest ship first.
        result.sort(Comparator.comparingDouble(GuiShipEntry::distanceBlocks));
        return result;
    }

    /**
     * Builds the GUI's entity list from one search box that covers this core's own ship plus every
     * ship core within 512 blocks.
     */
    public List<GuiEntityEntry> getNearbyEntitiesForGui() {
        if (level == null || level.isClientSide) return Collections.emptyList();

        Vec3 myPos = Vec3.atCenterOf(getBlockPos());

        // Build a search AABB that covers every ship core within 512 blocks, not just a
        // fixed box around this core.
        AABB box = bfsShipBoundsFromPos(getBlockPos()); // BFS covers the whole physical ship

        // Without a ServerLevel the box comes only from this core's own flood fill.
        if (level instanceof ServerLevel sl) {
            // 512² in squared block distance between core positions.
            double searchSq = 512.0 * 512.0;
            for (ShipCoreBlockEntity core : ShipCoreBlockEntity.getAllActiveCores()) {
                if (core.getLevel() != sl) continue;
                if (core.getBlockPos().distSqr(getBlockPos()) > searchSq) continue;

                // Each ship's box comes from the first source that works: graph bounds, cached
                // structure, registry extent, then a flood fill from the core block.
                AABB shipBox = null;
                ShipGraph graph = core.getShipGraph();
                if (graph != null) {
                    BlockPos mn = graph.getMinPos(), mx = graph.getMaxPos();
                    if (mn != null && mx != null)
                        shipBox = new AABB(mn.getX(), mn.getY(), mn.getZ(),
                                           mx.getX() + 1.0, mx.getY() + 1.0, mx.getZ() + 1.0);
                }
                if (shipBox == null) {
                    ShipStructure structure = core.getCachedStructure();
                    if (structure != null) {
                        BlockPos mn = structure.getMinPos(), mx = structure.getMaxPos();
                        if (mn != null && mx != null)
                            shipBox = new AABB(mn.getX(), mn.getY(), mn.getZ(),
                                               mx.getX() + 1.0, mx.getY() + 1.0, mx.getZ() + 1.0);
                    }
                }
                // Builds the tightest box around every registered block position, plus one on each
                // max axis to cover whole blocks.
                if (shipBox == null && !core.getBlockRegistry().isEmpty()) {
                    int mnX = Integer.MAX_VALUE, mnY = Integer.MAX_VALUE, mnZ = Integer.MAX_VALUE;
                    int mxX = Integer.MIN_VALUE, mxY = Integer.MIN_VALUE, mxZ = Integer.MIN_VALUE;
                    for (ShipCoreBlockEntity.DamageableBlockEntry entry : core.getBlockRegistry().values()) {
                        BlockPos p = entry.pos;
                        if (p.getX() < mnX) mnX = p.getX(); if (p.getX() > mxX) mxX = p.getX();
                        if (p.getY() < mnY) mnY = p.getY(); if (p.getY() > mxY) mxY = p.getY();
                        if (p.getZ() < mnZ) mnZ = p.getZ(); if (p.getZ() > mxZ) mxZ = p.getZ();
                    }
                    shipBox = new AABB(mnX, mnY, mnZ, mxX + 1.0, mxY + 1.0, mxZ + 1.0);
                }
                if (shipBox == null)
                    shipBox = bfsShipBoundsFromPos(core.getBlockPos());
                // The flood fill returns null when the core block is not an "eltavia" block, and
                // such a ship adds nothing.
                if (shipBox != null)
                    box = (box == null) ? shipBox : box.minmax(shipBox);
            }
        }

        // If no ship box was found, a 64-block margin around this block is used.
        if (box == null) box = new AABB(getBlockPos()).inflate(64);
        // Adds 16 blocks on every side of the combined box.
        box = box.inflate(16); // small overhang to catch entities right at the hull edge

        List<Entity> raw = level.getEntitiesOfClass(Entity.class, box,
                entity -> !entity.isRemoved() && entity instanceof LivingEntity);

        List<GuiEntityEntry> result = new ArrayList<>();
        for (Entity e : raw) {
            double dist = myPos.distanceTo(e.position());
            ResourceLocation typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            String typeName = typeKey != null ? typeKey.toString() : "unknown";
            // Players show their name, and other entities an empty string.
            String displayName = (e instanceof Player pl) ? pl.getName().getString() : "";
            result.add(new GuiEntityEntry(
                e.getId(),
                typeName,
                e.getX(), e.getY(), e.getZ(),
                dist,
                new ArrayList<>(e.getTags()),
                displayName,
                e.getUUID()
            ));
        }

        // Sorting by distance from this block's centre and keeping 20 gives the 20 nearest. The
        // result is copied because subList is only a view.
        result.sort(Comparator.comparingDouble(GuiEntityEntry::distanceBlocks));
        if (result.size() > 20) result = result.subList(0, 20);
        return new ArrayList<>(result);
    }

    /**
     * Flood-fills from {@code start} through ship-type blocks and returns a tight AABB
     * encompassing all contiguous blocks found (up to 2000).
     * Returns {@code null} when the seed position is not on a ship block.
     */
    @Nullable
    private AABB bfsShipBoundsFromPos(BlockPos start) {
        // Null when there is no level or the seed is not an "eltavia" block, which callers treat
        // as no bounds.
        if (level == null || !isShipTypeBlock(level.getBlockState(start))) return null;

        Set<Long>      visited = new HashSet<>();
        Queue<BlockPos> queue  = new ArrayDeque<>();
        queue.add(start);
        visited.add(start.asLong());

        int minX = start.getX(), minY = start.getY(), minZ = start.getZ();
        int maxX = start.getX(), maxY = start.getY(), maxZ = start.getZ();

        // Counts accepted ship blocks, so the fill stops after 2000 of them and the box may then
        // cover only part of a larger ship.
        int count = 0;
        final int LIMIT = 2000;

        while (!queue.isEmpty() && count < LIMIT) {
            BlockPos cur = queue.poll();
            // Neighbours are already filtered before enqueueing, so this mainly stops a non-ship
            // start from counting.
            if (!isShipTypeBlock(level.getBlockState(cur))) continue;
            count++;

            if (cur.getX() < minX) minX = cur.getX(); if (cur.getX() > maxX) maxX = cur.getX();
            if (cur.getY() < minY) minY = cur.getY(); if (cur.getY() > maxY) maxY = cur.getY();
            if (cur.getZ() < minZ) minZ = cur.getZ(); if (cur.getZ() > maxZ) maxZ = cur.getZ();

            for (Direction dir : Direction.values()) {
                BlockPos nb  = cur.relative(dir);
                long     key = nb.asLong();
                if (visited.contains(key)) continue;
                visited.add(key);
                if (isShipTypeBlock(level.getBlockState(nb))) queue.add(nb);
            }
        }

        // Max corners get one added so the last row of blocks is fully inside the box.
        return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
    }

    /**
     * Immutable snapshot of one ship for the GUI. The health map holds the lowest health per
     * subsystem and distance is centre to centre.
     */
    public record GuiShipEntry(
        UUID shipUUID,
        String shipName,
        String faction,
        Map<String, Integer> subsystemLowestHealth,
        double distanceBlocks
    ) {}

    /** One entry per nearby living entity within the GUI list range. */
    public record GuiEntityEntry(
        int entityId,
        String entityType,
        double x, double y, double z,
        double distanceBlocks,
        /** All scoreboard/datapack tags on this entity. */
        List<String> tags,
        /** Player display name; empty string for non-player entities. */
        String displayName,
        /** Entity UUID — stable identifier for whitelist operations. */
        UUID entityUUID
    ) {}

    // -----------------------------------------------------------------------
    // NBT save / load
    // -----------------------------------------------------------------------
    @Override
    protected void saveAdditional(CompoundTag tag) {
        // Only configuration and identity are written. Scan cooldown, defensive window, resolved
        // block and entity IDs are rebuilt at runtime.
        super.saveAdditional(tag);
        tag.putUUID("CoreUUID", coreUUID);
        // Optional UUIDs are written only when set, and load checks hasUUID before reading.
        if (shipUUID != null) tag.putUUID("ShipUUID", shipUUID);
        tag.putBoolean("Enabled", enabled);
        tag.putString("FireMode", fireMode);
        tag.putString("Faction", faction);
        tag.putString("TargetingMode", targetingMode);
        // Only the target ship's UUID is stored, not the aim point, so after a load turrets stay
        // idle until the next scan.
        if (current_target_uuid != null) tag.putUUID("CurrentTarget", current_target_uuid);
        tag.putLong("Energy", energyBuffer);
        if (wirelessOwnerUUID != null) tag.putUUID("WirelessOwner", wirelessOwnerUUID);

        // Serialize linked turrets as UUID + type pairs
        ListTag turretList = new ListTag();
        // Iteration order is insertion order, so turrets reload in the order they were linked.
        linkedTurrets.forEach((uuid, type) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("UUID", uuid);
            entry.putString("Type", type);
            turretList.add(entry);
        });
        tag.put("LinkedTurrets", turretList);

        // Cover data shares the root tag. load reads it back when the "EltaViaCovers" key is
        // present.
        if (coverHolder != null) coverHolder.saveToTag(tag);

        // Targeting and fire control
        tag.putString("TargetType", targetType);
        tag.putString("TargetSubsystem", targetSubsystem);
        tag.putString("FirePolicy", firePolicy);
        tag.putString("ControlAuthority", controlAuthority);
        // Each of these three is omitted when null, and load resets them to null when absent.
        if (targetShipUUID != null) tag.putUUID("TargetShipUUID", targetShipUUID);
        if (targetShipName != null) tag.putString("TargetShipName", targetShipName);
        if (targetShipFaction != null) tag.putString("TargetShipFaction", targetShipFaction);

        ListTag typeList = new ListTag();
        for (String et : targetEntityTypes) typeList.add(StringTag.valueOf(et));
        tag.put("TargetEntityTypes", typeList);
        ListTag tagList = new ListTag();
        for (String tg : targetEntityTags) tagList.add(StringTag.valueOf(tg));
        tag.put("TargetEntityTags", tagList);

        // The manual entity ID is not written, so manual mode after a load uses only the stored
        // point.
        tag.putBoolean("ManualFiring", manualFiring);
        if (manualTargetPos != null) {
            tag.putDouble("ManualTargetX", manualTargetPos.x);
            tag.putDouble("ManualTargetY", manualTargetPos.y);
            tag.putDouble("ManualTargetZ", manualTargetPos.z);
        }
        // Each UUID is wrapped in its own compound, and load reads that same shape.
        ListTag whitelistTag = new ListTag();
        for (UUID u : whitelistedEntityUUIDs) {
            CompoundTag e = new CompoundTag(); e.putUUID("UUID", u); whitelistTag.add(e);
        }
        tag.put("WhitelistedEntities", whitelistTag);
    }

    @Override
    public void load(CompoundTag tag) {
        // Identity and ship UUID keep their current values when their keys are missing.
        super.load(tag);
        if (tag.hasUUID("CoreUUID"))      coreUUID       = tag.getUUID("CoreUUID");
        if (tag.hasUUID("ShipUUID"))      shipUUID       = tag.getUUID("ShipUUID");
        // A missing key reads as false, so a tag without "Enabled" loads the core as disabled.
        enabled        = tag.getBoolean("Enabled");
        fireMode       = tag.getString("FireMode");
        faction        = tag.getString("Faction");
        targetingMode  = tag.getString("TargetingMode");
        if (tag.hasUUID("CurrentTarget"))      current_target_uuid = tag.getUUID("CurrentTarget");
        energyBuffer   = tag.getLong("Energy");
        if (tag.hasUUID("WirelessOwner"))      wirelessOwnerUUID = tag.getUUID("WirelessOwner");

        // Empty strings from missing keys are replaced with the field defaults.
        if (fireMode.isEmpty())      fireMode      = "auto_attack";
        if (targetingMode.isEmpty()) targetingMode = "nearest";

        // Restore linked turrets
        linkedTurrets.clear();
        // The list is cleared first, so a tag with no turret list leaves the core with no turrets.
        if (tag.contains("LinkedTurrets", Tag.TAG_LIST)) {
            ListTag list = tag.getList("LinkedTurrets", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                linkedTurrets.put(entry.getUUID("UUID"), entry.getString("Type"));
            }
        }

        // Load cover data here; onLoad has not run yet at this point.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && tag.contains("EltaViaCovers")) {
            // Covers are restored here, before onLoad, so the holder already has its data when
            // onLoad runs.
            getCoverHolder().loadFromTag(tag);
        }

        // Targeting and fire control (keep defaults when absent)
        if (tag.contains("TargetType")) targetType = tag.getString("TargetType");
        if (tag.contains("TargetSubsystem")) targetSubsystem = tag.getString("TargetSubsystem");
        if (tag.contains("FirePolicy")) firePolicy = tag.getString("FirePolicy");
        if (tag.contains("ControlAuthority")) controlAuthority = tag.getString("ControlAuthority");
        // Reset explicitly so that a later load without these keys does not keep stale selectors.
        targetShipUUID = tag.hasUUID("TargetShipUUID") ? tag.getUUID("TargetShipUUID") : null;
        targetShipName = tag.contains("TargetShipName") ? tag.getString("TargetShipName") : null;
        targetShipFaction = tag.contains("TargetShipFaction") ? tag.getString("TargetShipFaction") : null;
        // Transient targeting state is reset on every load so that a reloaded core always starts
        // fresh.
        currentTargetEntityId = -1;
        resolvedTarget = null;
        defensiveCooldown = 0;

        // Manual mode survives a reload, but any tracked entity does not.
        manualFiring = tag.getBoolean("ManualFiring");
        manualEntityTargetId = -1;
        // Only the X key is tested, and the other two are assumed to have been written with it.
        if (tag.contains("ManualTargetX")) {
            manualTargetPos = new Vec3(tag.getDouble("ManualTargetX"), tag.getDouble("ManualTargetY"), tag.getDouble("ManualTargetZ"));
        } else { manualTargetPos = null; }
        targetEntityTypes.clear();
        if (tag.contains("TargetEntityTypes", Tag.TAG_LIST)) {
            ListTag list = tag.getList("TargetEntityTypes", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) targetEntityTypes.add(list.getString(i));
        }
        targetEntityTags.clear();
        if (tag.contains("TargetEntityTags", Tag.TAG_LIST)) {
            ListTag list = tag.getList("TargetEntityTags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) targetEntityTags.add(list.getString(i));
        }
        whitelistedEntityUUIDs.clear();
        if (tag.contains("WhitelistedEntities", Tag.TAG_LIST)) {
            ListTag list = tag.getList("WhitelistedEntities", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                whitelistedEntityUUIDs.add(list.getCompound(i).getUUID("UUID"));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag() {
        // Clients receive only enabled, fire mode, linked-turret count, energy and covers.
        // Targeting details stay on the server.
        CompoundTag tag = super.getUpdateTag();
        tag.putBoolean("Enabled", enabled);
        tag.putString("FireMode", fireMode);
        tag.putInt("LinkedCount", linkedTurrets.size());
        tag.putLong("Energy", energyBuffer);
        if (coverHolder != null) coverHolder.saveToTag(tag);
        return tag;
    }

    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same reduced field set.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Applies the reduced sync on the client. LinkedCount is sent but not read here.
     */
    @Override public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        enabled    = tag.getBoolean("Enabled");
        fireMode   = tag.getString("FireMode");
        // Gives the client a copy of the stored energy for display.
        energyBuffer = tag.getLong("Energy");
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && tag.contains("EltaViaCovers"))
            getCoverHolder().loadFromTag(tag);
    }

    // -----------------------------------------------------------------------
    // ResolvedTarget record
    // -----------------------------------------------------------------------

    /** Result of resolving a specific block target from a ShipCoreBlockEntity. */
    public record ResolvedTarget(
        /** UUID of the ship being targeted */
        UUID shipUUID,
        /** Subsystem that was locked: "engine", "weapon", "navigation", "hull", "shield", or "" */
        String subsystem,
        /** World position of the specific block to aim at */
        BlockPos targetPos,
        /** UUID of the specific block in the ShipCore registry (null for bounds-fallback) */
        UUID targetBlockUUID
    ) {}
}
