/*
 * Holds one coach's identity and placement and round-trips it through NBT. toNbt writes the id,
 * name, position packed into one long, dimension id string, facing name and the owner when
 * present; fromNbt reads the same keys back. fromNbt returns null instead of a record when the
 * dimension or facing string cannot be parsed, or when the facing is vertical.
 */
package net.milelor.stagecoach.travel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A registered coach: id, name, position, dimension, facing and optional owner.
 */
public final class CoachRecord {

    public final long id;
    /**
     * The only non-final field, so a coach's name can change after the record is built while its
     * position, dimension and facing cannot.
     */
    public String name;
    public final BlockPos pos;
    public final ResourceKey<Level> dimension;
    /** Always a horizontal direction. */
    public final Direction facing;
    /** {@code null} when the coach has no owner. */
    @Nullable
    public final UUID owner;

    public CoachRecord(long id, String name, BlockPos pos, ResourceKey<Level> dimension, Direction facing,
                       @Nullable UUID owner) {
        this.id = id;
        this.name = name;
        this.pos = pos.m_7949_();
        this.dimension = dimension;
        this.facing = facing;
        this.owner = owner;
    }

    /**
     * For an unowned coach, owner is null and equals returns false, so every player is a
     * non-owner; player itself must be non-null.
     */
    public boolean isOwner(UUID player) {
        return player.equals(owner);
    }

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128356_("id", id);
        nbt.m_128359_("name", name);
        nbt.m_128356_("pos", pos.m_121878_());
        nbt.m_128359_("dim", dimension.m_135782_().toString());
        nbt.m_128359_("facing", facing.m_7912_());
        // The owner key is written only for owned coaches, and fromNbt yields null for owner
        // whenever that key check fails.
        if (owner != null) {
            nbt.m_128362_("owner", owner);
        }
        return nbt;
    }

    @Nullable
    public static CoachRecord fromNbt(CompoundTag nbt) {
        @Nullable ResourceLocation dim = ResourceLocation.m_135820_(nbt.m_128461_("dim"));
        @Nullable Direction facing = Direction.m_122402_(nbt.m_128461_("facing"));
        // A facing that is not horizontal (corrupt NBT) is rejected.
        if (dim == null || facing == null || facing.m_122434_().m_122478_()) {
            return null;
        }
        return new CoachRecord(
                nbt.m_128454_("id"),
                nbt.m_128461_("name"),
                BlockPos.m_122022_(nbt.m_128454_("pos")),
                ResourceKey.m_135785_(Registries.f_256858_, dim),
                facing,
                nbt.m_128403_("owner") ? nbt.m_128342_("owner") : null);
    }
}
