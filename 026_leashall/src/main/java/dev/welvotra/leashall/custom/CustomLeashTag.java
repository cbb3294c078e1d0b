/*
 * Stores a custom leash's holder as one nested compound under LeashAllCustomLeash in an entity's
 * persistent data, and reads it back field by field. Each write replaces the whole compound, so
 * switching from an entity holder to a fence drops the stored UUID. Only readHolderType checks
 * that the compound exists before reading; the other readers go straight through getRoot.
 */
package dev.welvotra.leashall.custom;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * NBT read/write for the LeashAllCustomLeash compound on entity persistent data.
 */
public final class CustomLeashTag {

    private CustomLeashTag() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static CustomHolderType readHolderType(CompoundTag persistentData) {
        // 10 = compound tag type
        if (!persistentData.m_128425_("LeashAllCustomLeash", 10)) {
            return CustomHolderType.NONE;
        }
        return CustomHolderType.getBySerializedName(
                getRoot(persistentData).m_128461_("HolderType"));
    }

    /**
     * Null when no UUID is stored, which is the case for fence holders written by
     * writeFenceHolder.
     */
    public static UUID readHolderUuid(CompoundTag persistentData) {
        var root = getRoot(persistentData);
        return root.m_128403_("HolderUuid") ? root.m_128342_("HolderUuid") : null;
    }

    /**
     * All three coordinates must be stored as ints; if only some are present, this returns null
     * rather than a position with a default axis.
     */
    public static BlockPos readFencePos(CompoundTag persistentData) {
        var root = getRoot(persistentData);
        // 3 = int tag type
        if (root.m_128425_("FenceX", 3)
                && root.m_128425_("FenceY", 3)
                && root.m_128425_("FenceZ", 3)) {
            return new BlockPos(
                    root.m_128451_("FenceX"),
                    root.m_128451_("FenceY"),
                    root.m_128451_("FenceZ"));
        }
        return null;
    }

    public static boolean readHolderIsPlayer(CompoundTag persistentData) {
        var root = getRoot(persistentData);
        // A missing HolderIsPlayer key reads as true, so only an explicit false marks a non-player
        // holder; writeFenceHolder always writes false.
        return !root.m_128441_("HolderIsPlayer") || root.m_128471_("HolderIsPlayer");
    }

    public static void writeEntityHolder(
            CompoundTag persistentData,
            UUID holderUuid,
            boolean holderIsPlayer) {

        var root = new CompoundTag();
        // The type string comes from the enum, so readHolderType maps it back through
        // getBySerializedName.
        root.m_128359_("HolderType", CustomHolderType.ENTITY.getSerializedName());
        root.m_128362_("HolderUuid", holderUuid);
        root.m_128379_("HolderIsPlayer", holderIsPlayer);
        persistentData.m_128365_("LeashAllCustomLeash", root);
    }

    public static void writeFenceHolder(CompoundTag persistentData, BlockPos fencePos) {
        var root = new CompoundTag();
        root.m_128359_("HolderType", CustomHolderType.FENCE.getSerializedName());
        root.m_128379_("HolderIsPlayer", false);
        root.m_128405_("FenceX", fencePos.m_123341_());
        root.m_128405_("FenceY", fencePos.m_123342_());
        root.m_128405_("FenceZ", fencePos.m_123343_());
        persistentData.m_128365_("LeashAllCustomLeash", root);
    }

    public static void remove(CompoundTag persistentData) {
        persistentData.m_128473_("LeashAllCustomLeash");
    }

    private static CompoundTag getRoot(CompoundTag persistentData) {
        return persistentData.m_128469_("LeashAllCustomLeash");
    }
}
