// Stand-in for Minecraft's EntityDataSerializers: the serializers of the synched value kinds the mods use.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * These serializers only copy values, while Minecraft's also write values to the network and read
 * them back.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {
    }

    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.immutable();
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.immutable();
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.immutable();
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.immutable();
    /** ITEM_STACK */
    public static final EntityDataSerializer<ItemStack> f_135033_ = ItemStack::m_41777_;
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.immutable();
    /** BLOCK_POS */
    public static final EntityDataSerializer<BlockPos> f_135038_ = EntityDataSerializer.immutable();
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.immutable();
    /** VECTOR3 */
    public static final EntityDataSerializer<Vector3f> f_268676_ = Vector3f::new;
    /** QUATERNION */
    public static final EntityDataSerializer<Quaternionf> f_268624_ = Quaternionf::new;
}
