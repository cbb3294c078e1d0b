// Stand-in for AE2's AEKey: an immutable identity (what, without amount) of something storable in an ME network;
// saved as its own tag plus the key type's id under "#c".
package appeng.api.stacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKey {
    private static final String TYPE_KEY = "#c";

    public abstract AEKeyType getType();

    /** This key's own data; the key type is added by toTagGeneric. */
    public abstract CompoundTag toTag();

    public final CompoundTag toTagGeneric() {
        CompoundTag tag = toTag();
        tag.m_128359_(TYPE_KEY, getType().getId().toString());
        return tag;
    }

    /** The key saved by toTagGeneric, or null when its type is unknown or the data unreadable. */
    public static AEKey fromTagGeneric(CompoundTag tag) {
        ResourceLocation typeId = ResourceLocation.m_135820_(tag.m_128461_(TYPE_KEY));
        AEKeyType type = typeId == null ? null : AEKeyTypes.get(typeId);
        if (type == null) return null;
        try {
            return type.loadKeyFromTag(tag);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
