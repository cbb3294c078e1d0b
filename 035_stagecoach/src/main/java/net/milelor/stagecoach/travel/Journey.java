package net.milelor.stagecoach.travel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One in-flight or arriving journey, timed in absolute game time and carrying copies of both endpoint
 * coaches and the player's saved state so it can be persisted and restored.
 */
public final class Journey {

    /**
     * Persisted by name; any stored value other than exactly "ARRIVING" loads as TRAVELLING.
     */
    public enum Phase {
        /** The player is travelling. */
        TRAVELLING,
        /** The player has arrived at the destination. */
        ARRIVING
    }

    public final long id;
    public final UUID player;

    // Restore snapshot.
    public final GameType savedMode;
    public final boolean wasFlying;
    public final int xpLevel;
    public final float xpProgress;
    public final int xpTotal;
    public final int xpPaid;
    /** The fare paid in item mode, as an immutable copy of the given list. */
    public final List<ItemStack> itemsPaid;

    // Origin coach.
    public final long originId;
    public final String originName;
    public final ResourceKey<Level> originDim;
    public final BlockPos originPos;
    public final Direction originFacing;

    // Destination coach - copies, not a CoachRecord reference.
    public final long destId;
    public final String destName;
    public final ResourceKey<Level> destDim;
    public final BlockPos destPos;
    public final Direction destFacing;

    // Timing, absolute game time.
    public final long startTime;
    public final int durationTicks;

    /** The world position the player is held at — one block up, four blocks out in front of the origin coach. */
    public final Vec3 holdPoint;

    /** The only mutable field, which is why this is a final class rather than a record. */
    public Phase phase;

    /**
     * New journeys always start TRAVELLING. The coach fields are copied out, so a later rename of
     * the origin or destination CoachRecord does not reach this journey.
     */
    public Journey(long id, UUID player, GameType savedMode, boolean wasFlying,
                   int xpLevel, float xpProgress, int xpTotal, int xpPaid, List<ItemStack> itemsPaid,
                   CoachRecord origin, CoachRecord dest, long startTime, int durationTicks) {
        this(id, player, savedMode, wasFlying, xpLevel, xpProgress, xpTotal, xpPaid, itemsPaid,
                origin.id, origin.name, origin.dimension, origin.pos, origin.facing,
                dest.id, dest.name, dest.dimension, dest.pos, dest.facing,
                startTime, durationTicks, Phase.TRAVELLING);
    }

    // Full-field constructor for deserialization - phase is persisted, not re-derived.
    private Journey(long id, UUID player, GameType savedMode, boolean wasFlying,
                    int xpLevel, float xpProgress, int xpTotal, int xpPaid, List<ItemStack> itemsPaid,
                    long originId, String originName, ResourceKey<Level> originDim, BlockPos originPos,
                    Direction originFacing, long destId, String destName, ResourceKey<Level> destDim,
                    BlockPos destPos, Direction destFacing, long startTime, int durationTicks, Phase phase) {
        this.id = id;
        this.player = player;
        this.savedMode = savedMode;
        this.wasFlying = wasFlying;
        this.xpLevel = xpLevel;
        this.xpProgress = xpProgress;
        this.xpTotal = xpTotal;
        this.xpPaid = xpPaid;
        // List.copyOf throws on a null element, and later changes to the caller's list are not
        // seen here.
        this.itemsPaid = List.copyOf(itemsPaid);
        this.originId = originId;
        this.originName = originName;
        this.originDim = originDim;
        this.originPos = originPos;
        this.originFacing = originFacing;
        this.destId = destId;
        this.destName = destName;
        this.destDim = destDim;
        this.destPos = destPos;
        this.destFacing = destFacing;
        this.startTime = startTime;
        this.durationTicks = durationTicks;
        // Derived, not persisted, so it is recomputed on load. E.g. origin (10, 64, 20) facing
        // north: the block four out is (10, 64, 16), and the vector built from it is raised by
        // 1.0.
        this.holdPoint = Vec3.m_82539_(originPos.m_5484_(originFacing, 4)).m_82520_(0.0, 1.0, 0.0);
        this.phase = phase;
    }

    /** The game time at which travel ends. */
    public long endTime() {
        // E.g. startTime 1000 and durationTicks 200 give 1200.
        return startTime + durationTicks;
    }

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        // The id is saved under "seed" and fromNbt reads the same key; renaming one side orphans
        // saved journeys.
        nbt.m_128356_("seed", id);
        nbt.m_128362_("player", player);
        nbt.m_128359_("mode", savedMode.m_46405_());
        nbt.m_128379_("flying", wasFlying);
        nbt.m_128405_("xpLevel", xpLevel);
        nbt.m_128350_("xpProgress", xpProgress);
        nbt.m_128405_("xpTotal", xpTotal);
        nbt.m_128405_("xpPaid", xpPaid);

        ListTag items = new ListTag();
        for (ItemStack stack : itemsPaid) {
            // Each paid stack is written as its own compound; fromNbt only reads list entries of
            // compound type.
            items.add(stack.m_41739_(new CompoundTag()));
        }
        nbt.m_128365_("items", items);

        nbt.m_128356_("originId", originId);
        nbt.m_128359_("originName", originName);
        nbt.m_128359_("originDim", originDim.m_135782_().toString());
        nbt.m_128356_("originPos", originPos.m_121878_());
        nbt.m_128359_("originFacing", originFacing.m_7912_());
        nbt.m_128356_("destId", destId);
        nbt.m_128359_("destName", destName);
        nbt.m_128359_("destDim", destDim.m_135782_().toString());
        nbt.m_128356_("destPos", destPos.m_121878_());
        nbt.m_128359_("destFacing", destFacing.m_7912_());
        nbt.m_128356_("start", startTime);
        nbt.m_128405_("duration", durationTicks);
        nbt.m_128359_("phase", phase.name());
        return nbt;
    }

    /** Rebuilds the journey, or returns {@code null} for a missing, unparseable or malformed entry. */
    @Nullable
    public static Journey fromNbt(CompoundTag nbt) {
        // Any runtime failure while reading, such as a bad cast or a malformed item, rejects just
        // this entry.
        try {
            // An unparseable mode, dimension or facing aborts the load.
            @Nullable GameType mode = GameType.m_46402_(nbt.m_128461_("mode"), null);
            @Nullable ResourceLocation originDimId = ResourceLocation.m_135820_(nbt.m_128461_("originDim"));
            @Nullable ResourceLocation destDimId = ResourceLocation.m_135820_(nbt.m_128461_("destDim"));
            @Nullable Direction originFacing = Direction.m_122402_(nbt.m_128461_("originFacing"));
            @Nullable Direction destFacing = Direction.m_122402_(nbt.m_128461_("destFacing"));
            // Only the player key is checked for presence; numeric fields such as the XP values,
            // positions and times are read without a check.
            if (!nbt.m_128403_("player") || mode == null
                    || originDimId == null || destDimId == null
                    || originFacing == null || destFacing == null) {
                return null;
            }
            List<ItemStack> items = new ArrayList<>();
            // 10 is the compound tag type.
            for (Tag element : nbt.m_128437_("items", 10)) {
                ItemStack stack = ItemStack.m_41712_((CompoundTag) element);
                // Stacks that load as empty are skipped, so after a reload itemsPaid may hold
                // fewer stacks than were saved.
                if (!stack.m_41619_()) {
                    items.add(stack);
                }
            }
            Phase phase = "ARRIVING".equals(nbt.m_128461_("phase")) ? Phase.ARRIVING : Phase.TRAVELLING;
            return new Journey(
                    nbt.m_128454_("seed"),
                    nbt.m_128342_("player"),
                    mode,
                    nbt.m_128471_("flying"),
                    nbt.m_128451_("xpLevel"),
                    nbt.m_128457_("xpProgress"),
                    nbt.m_128451_("xpTotal"),
                    nbt.m_128451_("xpPaid"),
                    items,
                    nbt.m_128454_("originId"),
                    nbt.m_128461_("originName"),
                    ResourceKey.m_135785_(Registries.f_256858_, originDimId),
                    BlockPos.m_122022_(nbt.m_128454_("originPos")),
                    originFacing,
                    nbt.m_128454_("destId"),
                    nbt.m_128461_("destName"),
                    ResourceKey.m_135785_(Registries.f_256858_, destDimId),
                    BlockPos.m_122022_(nbt.m_128454_("destPos")),
                    destFacing,
                    nbt.m_128454_("start"),
                    nbt.m_128451_("duration"),
                    phase);
        } catch (RuntimeException e) {
            // A single bad entry is rejected rather than propagating the failure to the caller.
            return null;
        }
    }
}
