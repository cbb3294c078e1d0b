// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's position and update tag for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** create(BlockEntity): with the block entity's update tag */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        CompoundTag tag = blockEntity.m_5995_();
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), tag.m_128456_() ? null : tag);
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return m_195640_(blockEntity);
    }
}
