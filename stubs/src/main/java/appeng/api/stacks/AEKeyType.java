// Stand-in for AE2's AEKeyType: a kind of AEKey (items, fluids, or one a mod adds), known by id and able to read its
// keys back from tags.
package appeng.api.stacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKeyType {
    private final ResourceLocation id;
    private final Class<? extends AEKey> keyClass;
    private final Component description;

    protected AEKeyType(ResourceLocation id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
        this.description = description;
    }

    public static AEKeyType items() {
        return AEItemKey.TYPE;
    }

    public static AEKeyType fluids() {
        return AEFluidKey.TYPE;
    }

    public final ResourceLocation getId() {
        return id;
    }

    public final Class<? extends AEKey> getKeyClass() {
        return keyClass;
    }

    public Component getDescription() {
        return description;
    }

    /** Reads a key that this type's keys wrote with toTag. */
    public abstract AEKey loadKeyFromTag(CompoundTag tag);

    /** Reads a key sent to the other side; keys travel here as their tags. */
    public AEKey readFromPacket(FriendlyByteBuf input) {
        return loadKeyFromTag(input.m_130260_());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
