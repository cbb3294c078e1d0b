/*
 * Keeps the shared server-side state of a turret: heat, cooldown, a buffered energy store, the
 * disabled-countdown ticks and the targeting settings, plus the logic that decides when a shot may
 * be fired. Each server tick runs serverTick, which decays heat and cooldown, drains idle or
 * firing energy, services any timed burst, syncs heat and the firing flag to nearby clients, then
 * tries one automatic shot at currentTargetPos. fireAt is a separate one-shot path with its own
 * range, energy and line-of-sight checks. Both paths share fireCooldown, heat and
 * lastFireGameTime, so at most one shot leaves per game tick. Subclasses supply the numbers and
 * spawnProjectile, and may override the ammo hooks.
 */
package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.cctweaked.ITurretEventSink;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.network.TurretStatePacket;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.ship.ShipGraph;
import com.eltavia.ship.ShipStructure;
import com.eltavia.util.LOSUtil;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.PacketDistributor;

public abstract class BaseTurretBlockEntity extends BlockEntity {

    /**
     * Registry of loaded turrets keyed by turretUUID. Entries are added in onLoad on the server
     * side only and removed in m_7651_, so other code can find a turret by id without a world
     * scan.
     */
    public static final ConcurrentHashMap<UUID, BaseTurretBlockEntity> ACTIVE_TURRETS =
            new ConcurrentHashMap<>();

    /**
     * Used only by fireAt, which compares squared distances, so the real limit is 128 * 128 =
     * 16384 squared blocks from the block centre.
     */
    private static final double MAX_FIRE_RANGE = 128.0;

    /**
     * Starts random on each construction; m_142466_ replaces it with the saved value when the tag
     * holds one.
     */
    protected UUID turretUUID = UUID.randomUUID();
    @Nullable protected UUID linkedCoreUUID = null;
    @Nullable protected UUID shipUUID = null;
    /**
     * Rises by getHeatPerShot per shot and falls by 1 each server tick; no shot is taken while it
     * is at or above getMaxHeat.
     */
    protected int heat = 0;
    protected int fireCooldown = 0;
    /**
     * While positive, serverTick counts it down and returns early, so heat, cooldown, energy drain
     * and firing are all frozen for that time.
     */
    protected int empTicks = 0;
    protected boolean firing = false;
    protected boolean holdFire = false;
    /**
     * Not saved; serverTick overwrites it every tick (false during the countdown, true otherwise).
     */
    protected boolean hasPower = true;
    protected boolean enabled = true;
    protected String controlMode = "core";

    /**
     * Game time of the last shot from either firing path; -1 means no shot yet. fireAt rejects a
     * second shot in the same game tick.
     */
    private long lastFireGameTime = -1L;

    @Nullable protected Vec3 currentTargetPos = null;

    /**
     * lastSyncTick, prevHeat and prevFiring hold what was last sent to clients, so a packet goes
     * out only when heat or firing differs from that.
     */
    private long lastSyncTick = 0;
    private int prevHeat = 0;
    private boolean prevFiring = false;

    @Nullable protected UUID wirelessOwnerUUID = null;

    @Nullable private ITurretEventSink ccPeripheral = null;

    /**
     * Remaining ticks of a timed burst started by startContinuousFire, and the point it aims at;
     * serverTick counts it down whether or not a shot is fired.
     */
    protected int ccContinuousFireTicks = 0;
    @Nullable protected Vec3 ccContinuousTarget = null;

    /**
     * One-entry cache for checkLOS: the result stays valid only for the same target within the
     * same game tick.
     */
    private Vec3 lastLOSTarget = null;
    private boolean lastLOS = false;
    private long lastLOSCheckTick = -1L;

    private String turretTargetType = "ship";
    private final List<String> turretEntityTypes = new ArrayList<>();
    private final List<String> turretEntityTags = new ArrayList<>();
    /**
     * Reset to -1 on every load.
     */
    private int turretCurrentEntityId = -1;

    /**
     * Last reported ammo, overheat and power states, used to send each peripheral event only on
     * the change from good to bad.
     */
    private boolean prevHasAmmo    = true;
    private boolean prevOverheated = false;
    private boolean prevHasPower   = true;

    /**
     * Stored energy, capped at input voltage * input amperage * 20, i.e. twenty ticks of full
     * input. Example: 32 V at 2 A gives a cap of 1280.
     */
    protected long energyBuffer = 0L;
    /**
     * Built lazily and rebuilt in reviveCaps after invalidateCaps has made it unusable.
     */
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.of(this::buildEnergyCap);

    private EltaViaCoverHolder coverHolder;
    /**
     * Stays empty until getCoverHolder first creates the cover holder, which then backs this
     * optional.
     */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    protected BaseTurretBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract String getTurretType();
    public abstract int getMaxHeat();
    public abstract int getHeatPerShot();
    public abstract int getCooldownTicks();
    public abstract long getEnergyPerShot();
    public abstract long getInputVoltage();
    public abstract long getInputAmperage();
    protected abstract void spawnProjectile(Level level, BlockPos pos, Vec3 targetPos);
    public abstract long getIdleEnergyPerTick();

    /**
     * Defaults to the idle draw; subclasses override it to charge more while firing.
     */
    public long getFiringEnergyPerTick() {
        return getIdleEnergyPerTick();
    }

    public UUID getTurretUUID()      { return turretUUID; }
    public UUID getLinkedCoreUUID()  { return linkedCoreUUID; }
    public UUID getShipUUID()        { return shipUUID; }
    public long getEnergyBuffer()    { return energyBuffer; }

    /**
     * Returns stored energy in tenths of a percent, 0 to 1000. Example: cap 1280 and buffer 640
     * give 640000 / 1280 = 500. A zero or negative cap gives 0 instead of dividing by zero.
     */
    public int getEnergyPercent() {
        long cap = getInputVoltage() * getInputAmperage() * 20L;
        if (cap <= 0) return 0;
        return (int) Math.min(1000, (energyBuffer * 1000L) / cap);
    }

    public void setLinkedCoreUUID(UUID uuid) {
        this.linkedCoreUUID = uuid;
        m_6596_();
    }

    public void setShipUUID(UUID uuid) {
        this.shipUUID = uuid;
        m_6596_();
    }

    /**
     * Ignored in "manual" mode, so an automatic controller cannot start or stop firing there.
     */
    public void setFiring(boolean f) {
        if ("manual".equals(this.controlMode)) return;
        this.firing = f;
    }

    public void setHoldFire(boolean h) { this.holdFire = h; m_6596_(); }
    public void setHasPower(boolean p)  { this.hasPower = p; }

    /**
     * Keeps the longer of the running and the new countdown: 30 ticks left and a new 10 stays 30,
     * so a weaker hit never shortens an active one.
     */
    public void applyEmpEffect(int ticks) {
        this.empTicks = Math.max(this.empTicks, ticks);
        m_6596_();
    }

    public UUID getWirelessOwnerUUID() { return wirelessOwnerUUID; }
    public void setWirelessOwnerUUID(UUID uuid) { this.wirelessOwnerUUID = uuid; m_6596_(); }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; m_6596_(); }

    public String getControlMode() { return controlMode; }
    public void setControlMode(String mode) { this.controlMode = mode; m_6596_(); }
    public void setCurrentTargetPos(@Nullable Vec3 pos) { this.currentTargetPos = pos; }
    @Nullable public Vec3 getCurrentTargetPos() { return currentTargetPos; }

    public boolean hasAmmo() { return true; }
    public int getHeat()       { return heat; }
    public boolean isHoldFire() { return holdFire; }
    public boolean isFiring()   { return firing; }
    /**
     * Same formula as the capacity used by the energy container below; keep them in step.
     */
    public long getMaxEnergy() { return getInputVoltage() * getInputAmperage() * 20L; }

    public void setCCPeripheral(@Nullable ITurretEventSink peripheral) {
        this.ccPeripheral = peripheral;
    }

    /**
     * Replaces any running burst; the shots are taken later, one per cooldown period, in
     * serverTick.
     */
    public void startContinuousFire(Vec3 dest, int durationTicks) {
        this.ccContinuousTarget   = dest;
        this.ccContinuousFireTicks = durationTicks;
    }

    public String getTurretTargetType()            { return turretTargetType; }
    public void setTurretTargetType(String t) { this.turretTargetType = t; m_6596_(); }
    /**
     * Both getters hand out the live lists, so a caller that edits them changes what m_183515_
     * saves.
     */
    public List<String> getTurretEntityTypes()     { return turretEntityTypes; }
    public List<String> getTurretEntityTags()      { return turretEntityTags; }

    /**
     * Created lazily and only when one of the two cover-related flags is set; otherwise this
     * returns null.
     */
    public EltaViaCoverHolder getCoverHolder() {
        if (coverHolder == null && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder  = new EltaViaCoverHolder(this);
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
        return coverHolder;
    }

    /**
     * Forwards a hit report to the attached peripheral; with none attached the report is dropped.
     */
    public void onProjectileHit(Vec3 hitPos) {
        if (ccPeripheral != null) ccPeripheral.onTurretHit(hitPos);
    }

    /**
     * The energy capability is offered only when the GTCEU flag is set, and asking for the
     * coverable capability creates the cover holder on demand.
     */
    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        if (EltaViaMod.GTCEU_LOADED && cap == GTCapability.CAPABILITY_ENERGY_CONTAINER)
            return energyCap.cast();
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && cap == GTCapability.CAPABILITY_COVERABLE) {
            getCoverHolder();
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Both of this class's optionals are invalidated together so no holder keeps a stale energy or
     * cover handle.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    /**
     * The coverable optional is rebuilt only when a holder exists; otherwise getCoverHolder
     * creates it when it is next needed.
     */
    @Override
    public void reviveCaps() {
        super.reviveCaps();
        energyCap = LazyOptional.of(this::buildEnergyCap);
        if (coverHolder != null) coverableCap = LazyOptional.of(() -> coverHolder);
    }

    /**
     * Energy container that only accepts input and writes straight into energyBuffer, so the GT
     * network and the firing code share one store.
     */
    private IEnergyContainer buildEnergyCap() {
        return new IEnergyContainer() {
            @Override public boolean inputsEnergy(Direction side)  { return true; }
            @Override public boolean outputsEnergy(Direction side) { return false; }

            @Override
            public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
                // Draws at most getInputAmperage amps and stores at most the free space. Example:
                // cap 1280, buffer 1200, 32 V, 4 A offered and a 2 A limit give amps 2, eu 64 and
                // space 80, so 64 is stored and 2 is returned. If only 10 fits, 10 is stored and 2
                // is still returned.
                if (amperage <= 0 || voltage <= 0) return 0;
                long capacity = getInputVoltage() * getInputAmperage() * 20L;
                long amps = Math.min(amperage, getInputAmperage());
                long eu   = amps * voltage;
                long space = capacity - energyBuffer;
                long accept = Math.min(eu, space);
                if (accept <= 0) return 0;
                energyBuffer += accept;
                return amps;
            }

            @Override
            public long changeEnergy(long delta) {
                // Only positive deltas are applied, clamped to the free space; the amount actually
                // added is returned.
                if (delta <= 0) return 0;
                long capacity = getInputVoltage() * getInputAmperage() * 20L;
                long add = Math.min(delta, capacity - energyBuffer);
                energyBuffer += add;
                return add;
            }

            @Override public long getEnergyStored()      { return energyBuffer; }
            @Override public long getEnergyCapacity()    { return getInputVoltage() * getInputAmperage() * 20L; }
            @Override public long getEnergyCanBeInserted() { return getEnergyCapacity() - energyBuffer; }
            @Override public long getInputVoltage()      { return BaseTurretBlockEntity.this.getInputVoltage(); }
            @Override public long getInputAmperage()     { return BaseTurretBlockEntity.this.getInputAmperage(); }
            @Override public long getOutputVoltage()     { return 0; }
            @Override public long getOutputAmperage()    { return 0; }
        };
    }

    /**
     * Runs the line-of-sight test from just outside the turret block to the target, reusing the
     * last answer within the same tick.
     */
    private boolean checkLOS(Vec3 target) {
        Level level = m_58904_();
        if (level == null) return false;
        long now = level.m_46467_();
        // A repeated call in the same game tick with an equal target returns the cached answer
        // without another ray test.
        if (now == lastLOSCheckTick && target.equals(lastLOSTarget)) return lastLOS;
        // Offset start to just outside the turret block
        Vec3 turretCenter = Vec3.m_82512_(f_58858_);
        Vec3 toTarget3 = target.m_82546_(turretCenter);
        double len3 = toTarget3.m_82553_();
        Vec3 startPos;
        if (len3 > 0) {
            Vec3 dir3 = toTarget3.m_82541_();
            // 0.5 / |component| is how far along the unit ray each axis face of the block lies;
            // the smallest is where the ray leaves the block. Example: direction (1,0,0) gives
            // 0.5, so the start is 0.52 from the centre, 0.02 beyond the east face; a 45-degree
            // diagonal gives about 0.707 + 0.02.
            double tx = dir3.f_82479_ != 0 ? 0.5 / Math.abs(dir3.f_82479_) : Double.MAX_VALUE;
            double ty = dir3.f_82480_ != 0 ? 0.5 / Math.abs(dir3.f_82480_) : Double.MAX_VALUE;
            double tz = dir3.f_82481_ != 0 ? 0.5 / Math.abs(dir3.f_82481_) : Double.MAX_VALUE;
            startPos = turretCenter.m_82549_(dir3.m_82490_(Math.min(tx, Math.min(ty, tz)) + 0.02));
        } else {
            startPos = turretCenter;
        }
        // The last argument is passed as null; the result and its key are cached for the check
        // above.
        lastLOS = LOSUtil.hasLineOfSight(level, startPos, target, null);
        lastLOSTarget = target;
        lastLOSCheckTick = now;
        return lastLOS;
    }

    /**
     * Returns false only when the ray first hits a block whose registry id contains "ship_hull"
     * inside this turret's own ship bounds; whenever the ship, its core or its bounds cannot be
     * found it allows the shot.
     */
    private boolean isPathClearOfOwnHull(Level level, Vec3 targetPos) {
        if (shipUUID == null) return true;
        if (!(level instanceof ServerLevel serverLevel)) return true;

        ShipCoreBlockEntity ownCore = ShipCoreBlockEntity.findByShipUUID(serverLevel, shipUUID);
        if (ownCore == null) return true;

        AABB ownBounds = null;
        ShipGraph graph = ownCore.getShipGraph();
        // Bounds come from the ship graph first and from the core's cached structure only when the
        // graph gives none. The max corner gets +1 on each axis so the box covers the full last
        // block.
        if (graph != null) {
            BlockPos minP = graph.getMinPos();
            BlockPos maxP = graph.getMaxPos();
            if (minP != null && maxP != null) {
                ownBounds = new AABB(minP.m_123341_(), minP.m_123342_(), minP.m_123343_(),
                                    maxP.m_123341_() + 1.0, maxP.m_123342_() + 1.0, maxP.m_123343_() + 1.0);
            }
        }
        if (ownBounds == null) {
            ShipStructure structure = ownCore.getCachedStructure();
            if (structure != null) {
                BlockPos minP = structure.getMinPos();
                BlockPos maxP = structure.getMaxPos();
                if (minP != null && maxP != null) {
                    ownBounds = new AABB(minP.m_123341_(), minP.m_123342_(), minP.m_123343_(),
                                        maxP.m_123341_() + 1.0, maxP.m_123342_() + 1.0, maxP.m_123343_() + 1.0);
                }
            }
        }
        if (ownBounds == null) return true;

        // Start the ray just outside the turret block
        Vec3 turretCenter = Vec3.m_82512_(f_58858_);
        Vec3 toTarget2 = targetPos.m_82546_(turretCenter);
        double len2 = toTarget2.m_82553_();
        // A target at the exact centre has no direction, so it is treated as clear.
        if (len2 <= 0) return true;
        Vec3 dir2 = toTarget2.m_82541_();
        // Same block-exit offset as in checkLOS, so the ray does not start inside the turret's own
        // block.
        double tx = dir2.f_82479_ != 0 ? 0.5 / Math.abs(dir2.f_82479_) : Double.MAX_VALUE;
        double ty = dir2.f_82480_ != 0 ? 0.5 / Math.abs(dir2.f_82480_) : Double.MAX_VALUE;
        double tz = dir2.f_82481_ != 0 ? 0.5 / Math.abs(dir2.f_82481_) : Double.MAX_VALUE;
        Vec3 startPos = turretCenter.m_82549_(dir2.m_82490_(Math.min(tx, Math.min(ty, tz)) + 0.02));

        // COLLIDER context so we treat only real collision shapes as obstacles
        ClipContext ctx = new ClipContext(startPos, targetPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null);
        BlockHitResult hit = level.m_45547_(ctx);
        // A miss means nothing solid lies between start and target.
        if (hit.m_6662_() == HitResult.Type.MISS) return true;

        BlockPos hitBlock = hit.m_82425_();

        // Hit the actual target block — allow
        BlockPos targetBlock = BlockPos.m_274446_(targetPos);
        // The target's own block counts as clear even when it sits inside the ship bounds.
        if (hitBlock.equals(targetBlock)) return true;

        // Hit was inside own ship bounds AND is a ship_hull block — block
        if (ownBounds.m_82393_(
                hitBlock.m_123341_() + 0.5, hitBlock.m_123342_() + 0.5, hitBlock.m_123343_() + 0.5)) {
            // The hit block's centre is tested against the bounds; inside them only hull blocks
            // block the shot, and any other block is let through.
            ResourceLocation rl =
                    BuiltInRegistries.f_256975_.m_7981_(
                            level.m_8055_(hitBlock).m_60734_());
            if (rl != null && rl.m_135815_().contains("ship_hull")) return false;
        }

        return true;
    }

    /**
     * Shared ticker entry point; it forwards to serverTick only when m_5776_ is false, so all
     * state changes happen on one side.
     */
    public static <T extends BaseTurretBlockEntity> void tick(
            Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (!level.m_5776_()) blockEntity.serverTick(level, pos, state);
    }

    protected void serverTick(Level level, BlockPos pos, BlockState state) {
        // Cover behaviour is ticked first and keeps running even while the countdown below freezes
        // the turret.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null)
            coverHolder.serverTick();

        // Returning here skips cooldown and heat decay and the energy drain as well, so the turret
        // resumes exactly where it paused.
        if (empTicks > 0) {
            empTicks--;
            hasPower = false;
            return;
        }
        hasPower = true;

        if (fireCooldown > 0) fireCooldown--;
        // Heat decays by 1 per tick; the max(0, ...) keeps it from going negative.
        if (heat > 0) heat = Math.max(0, heat - 1);

        if (EltaViaMod.GTCEU_LOADED && enabled) {
            // The drain applies whenever the turret is enabled, clamped at 0. Example: idle draw 2
            // with buffer 1 leaves 0, not -1.
            long drain = (firing && !holdFire) ? getFiringEnergyPerTick() : getIdleEnergyPerTick();
            energyBuffer = Math.max(0L, energyBuffer - drain);
        }

        // A timed burst ignores controlMode and currentTargetPos and aims at its own target.
        // Example: cooldown 10 and a 40-tick burst shoot at ticks 0, 10, 20 and 30, if heat and
        // energy allow.
        if (ccContinuousFireTicks > 0 && ccContinuousTarget != null) {
            ccContinuousFireTicks--;
            if (fireCooldown <= 0 && heat < getMaxHeat() && enabled && !holdFire) {
                long cost = getEnergyPerShot();
                // When a shot costs nothing, the buffer must still hold one tick of firing draw
                // before firing, though nothing is deducted for the shot.
                long ccMin = (cost == 0) ? getFiringEnergyPerTick() : cost;
                if (!EltaViaMod.GTCEU_LOADED || energyBuffer >= ccMin) {
                    if (hasAmmo() && consumeAmmo(level)) {
                        if (EltaViaMod.GTCEU_LOADED) energyBuffer -= cost;
                        // Heat is capped at getMaxHeat on this path.
                        heat = Math.min(heat + getHeatPerShot(), getMaxHeat());
                        fireCooldown  = getCooldownTicks();
                        lastFireGameTime = level.m_46467_();
                        spawnProjectile(level, pos, ccContinuousTarget);
                        if (ccPeripheral != null) ccPeripheral.onTurretFired(pos, ccContinuousTarget);
                        m_6596_();
                    }
                }
            }
        }

        // This sync runs every tick, idle or firing, so the clients see the firing flag drop and
        // the heat decay; it is throttled to once every 4 game ticks.
        if ((firing != prevFiring || heat != prevHeat)
                && (level.m_46467_() - lastSyncTick >= 4)) {
            // The prev values change only when a packet is sent, so a change made inside the
            // 4-tick window goes out once the window passes, if it still differs.
            lastSyncTick = level.m_46467_();
            prevHeat    = heat;
            prevFiring  = firing;
            EltaViaNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_CHUNK.with(
                            () -> level.m_46745_(pos)),
                    new TurretStatePacket(pos, firing, heat, holdFire));
        }

        // Automatic fire needs the turret enabled, firing, not held, powered and not in "manual"
        // mode, with cooldown done and heat below the max.
        if (!enabled || !firing || holdFire || !hasPower) return;
        if ("manual".equals(controlMode)) return;
        if (fireCooldown > 0) return;
        if (heat >= getMaxHeat()) return;

        long cost = getEnergyPerShot();
        // Same zero-cost rule as the burst path: free shots still need one tick of firing draw in
        // the buffer.
        long minEnergy = (cost == 0) ? getFiringEnergyPerTick() : cost;
        if (EltaViaMod.GTCEU_LOADED && energyBuffer < minEnergy) return;
        if (!hasAmmo()) return;
        if (!consumeAmmo(level)) return;

        // Energy, heat and cooldown are committed here, before onFire decides whether a projectile
        // is actually spawned.
        if (EltaViaMod.GTCEU_LOADED) energyBuffer -= cost;
        heat += getHeatPerShot();
        fireCooldown = getCooldownTicks();
        lastFireGameTime = level.m_46467_();

        // The linked core is looked up and passed to onFire for subclasses; the base onFire does
        // not use it.
        WeaponsCoreBlockEntity coreBE = resolveCore(level);
        onFire(level, pos, coreBE);
        m_6596_();

        if (ccPeripheral != null) {
            boolean nowHasAmmo = hasAmmo();
            boolean nowOverheated = heat >= getMaxHeat();
            long shotCost = getEnergyPerShot();
            // Power is judged against the shot cost, or against the idle draw when the shot is
            // free.
            boolean nowHasPower = !EltaViaMod.GTCEU_LOADED ||
                    energyBuffer >= (shotCost == 0 ? getIdleEnergyPerTick() : shotCost);

            // Each event fires once on the change from good to bad and not again until that state
            // has recovered on a later automatic shot.
            if (prevHasAmmo && !nowHasAmmo) ccPeripheral.onTurretEmpty();
            if (!prevOverheated && nowOverheated) ccPeripheral.onTurretOverheated();
            if (prevHasPower && !nowHasPower) ccPeripheral.onTurretPowerLoss();

            prevHasAmmo    = nowHasAmmo;
            prevOverheated = nowOverheated;
            prevHasPower   = nowHasPower;
        }
    }

    /**
     * One-shot fire at a given point. It returns true only when a projectile was spawned, and it
     * ignores firing and controlMode, so it works in "manual" mode.
     */
    public boolean fireAt(Vec3 target) {
        Level level = m_58904_();
        if (level == null || level.m_5776_()) return false;
        if (!enabled || holdFire) return false;
        if (empTicks > 0) return false;
        if (fireCooldown > 0) return false;
        // Shares lastFireGameTime with serverTick, so at most one shot leaves per game tick
        // whichever path fires.
        if (level.m_46467_() == lastFireGameTime) return false;
        // Squared distance from the block centre, avoiding a square root.
        if (target.m_82557_(Vec3.m_82512_(f_58858_)) > MAX_FIRE_RANGE * MAX_FIRE_RANGE) return false;

        long fireAtCost = getEnergyPerShot();
        long fireAtMin  = (fireAtCost == 0) ? getFiringEnergyPerTick() : fireAtCost;

        // Each rejected call for lack of energy sends a power-loss event, not just the first.
        if (EltaViaMod.GTCEU_LOADED && energyBuffer < fireAtMin) {
            if (ccPeripheral != null) ccPeripheral.onTurretPowerLoss();
            return false;
        }
        if (!hasAmmo()) return false;
        // Only the line of sight is checked here; the own-hull check is used by the automatic path
        // alone.
        if (!checkLOS(target)) {
            if (ccPeripheral != null) ccPeripheral.onTurretBlocked(target);
            return false;
        }
        // Ammo is consumed only after every other check passes, so a rejected shot costs nothing.
        if (!consumeAmmo(level)) return false;

        spawnProjectile(level, f_58858_, target);
        if (ccPeripheral != null) ccPeripheral.onTurretFired(f_58858_, target);
        // The cost is read again here, then heat is capped at the max as on the burst path.
        if (EltaViaMod.GTCEU_LOADED) energyBuffer -= getEnergyPerShot();
        heat = Math.min(heat + getHeatPerShot(), getMaxHeat());
        fireCooldown = getCooldownTicks();
        lastFireGameTime = level.m_46467_();
        m_6596_();
        return true;
    }

    /**
     * Base turrets need no ammo; subclasses override this and hasAmmo to use real ammo.
     */
    protected boolean consumeAmmo(Level level) { return true; }

    /**
     * Fires at currentTargetPos, which something outside this method must set; with none set, or
     * with the path blocked by the own hull, nothing spawns and no fired event is sent.
     */
    protected void onFire(Level level, BlockPos pos, @Nullable WeaponsCoreBlockEntity coreBE) {
        if (currentTargetPos == null) return;
        if (!isPathClearOfOwnHull(level, currentTargetPos)) return;
        spawnProjectile(level, pos, currentTargetPos);
        if (ccPeripheral != null) ccPeripheral.onTurretFired(pos, currentTargetPos);
    }

    /**
     * Returns null when no core is linked or when the core is not in ACTIVE_CORES.
     */
    @Nullable
    protected WeaponsCoreBlockEntity resolveCore(Level level) {
        if (linkedCoreUUID == null) return null;
        return WeaponsCoreBlockEntity.ACTIVE_CORES.get(linkedCoreUUID);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server side registers in the map, keyed by turretUUID as it stands at this
        // point.
        if (f_58857_ != null && !f_58857_.m_5776_())
            ACTIVE_TURRETS.put(turretUUID, this);
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null)
            coverHolder.onLoad();
    }

    @Override
    public void m_7651_() {
        // Leaves the map first so lookups stop finding a turret that is being removed.
        ACTIVE_TURRETS.remove(turretUUID);
        super.m_7651_();
        if (coverHolder != null) coverHolder.onRemoved();
    }

    /**
     * Carries only Heat, Firing, Energy and covers; handleUpdateTag reads the same keys, so both
     * must change together.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128405_("Heat",     heat);
        // Firing is sent here but not written by m_183515_, so after a reload firing starts at its
        // default false.
        tag.m_128379_("Firing", firing);
        tag.m_128356_("Energy",  energyBuffer);
        if (coverHolder != null) coverHolder.saveToTag(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Covers are loaded only when a cover flag is set and the tag holds them; getCoverHolder
     * creates the holder if it is still absent.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        heat         = tag.m_128451_("Heat");
        firing       = tag.m_128471_("Firing");
        energyBuffer = tag.m_128454_("Energy");
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && tag.m_128441_("EltaViaCovers"))
            getCoverHolder().loadFromTag(tag);
    }

    /**
     * Null UUIDs are left out, and the target lists are written as lists of strings that m_142466_
     * reads back.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128362_("TurretUUID", turretUUID);
        if (linkedCoreUUID != null) tag.m_128362_("LinkedCore", linkedCoreUUID);
        if (shipUUID != null) tag.m_128362_("ShipUUID", shipUUID);
        tag.m_128405_("Heat", heat);
        tag.m_128379_("HoldFire", holdFire);
        tag.m_128405_("EmpTicks", empTicks);
        tag.m_128356_("Energy", energyBuffer);
        tag.m_128379_("Enabled", enabled);
        tag.m_128359_("ControlMode", controlMode);
        if (wirelessOwnerUUID != null) tag.m_128362_("WirelessOwner", wirelessOwnerUUID);
        if (coverHolder != null) coverHolder.saveToTag(tag);
        tag.m_128359_("TurretTargetType", turretTargetType);
        ListTag etList = new ListTag();
        for (String s : turretEntityTypes) etList.add(StringTag.m_129297_(s));
        tag.m_128365_("TurretEntityTypes", etList);
        ListTag tagList = new ListTag();
        for (String s : turretEntityTags) tagList.add(StringTag.m_129297_(s));
        tag.m_128365_("TurretEntityTags", tagList);
    }

    /**
     * UUID, Enabled and ControlMode keys are read only when present, so a missing key keeps the
     * current value; turretUUID then keeps its random value.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_("TurretUUID")) turretUUID = tag.m_128342_("TurretUUID");
        if (tag.m_128403_("LinkedCore")) linkedCoreUUID = tag.m_128342_("LinkedCore");
        if (tag.m_128403_("ShipUUID")) shipUUID = tag.m_128342_("ShipUUID");
        heat         = tag.m_128451_("Heat");
        holdFire     = tag.m_128471_("HoldFire");
        empTicks     = tag.m_128451_("EmpTicks");
        energyBuffer = tag.m_128454_("Energy");
        if (tag.m_128441_("Enabled")) enabled = tag.m_128471_("Enabled");
        // An empty saved mode is ignored so controlMode never becomes "".
        if (tag.m_128441_("ControlMode") && !tag.m_128461_("ControlMode").isEmpty())
            controlMode = tag.m_128461_("ControlMode");
        if (tag.m_128403_("WirelessOwner")) wirelessOwnerUUID = tag.m_128342_("WirelessOwner");
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && tag.m_128441_("EltaViaCovers"))
            getCoverHolder().loadFromTag(tag);
        if (tag.m_128441_("TurretTargetType")) turretTargetType = tag.m_128461_("TurretTargetType");
        // The lists are cleared before refilling so a load replaces rather than appends; 9 and 8
        // are the NBT type ids for list and string tags.
        turretCurrentEntityId = -1;
        turretEntityTypes.clear();
        if (tag.m_128425_("TurretEntityTypes", 9)) {
            ListTag list = tag.m_128437_("TurretEntityTypes", 8);
            for (int i = 0; i < list.size(); i++) turretEntityTypes.add(list.m_128778_(i));
        }
        turretEntityTags.clear();
        if (tag.m_128425_("TurretEntityTags", 9)) {
            ListTag list = tag.m_128437_("TurretEntityTags", 8);
            for (int i = 0; i < list.size(); i++) turretEntityTags.add(list.m_128778_(i));
        }
    }
}
