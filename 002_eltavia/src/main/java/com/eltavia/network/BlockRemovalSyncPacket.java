package com.eltavia.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet that forces an immediate block-air update
 * by setting the block at the given position to AIR and triggering a neighbor update.
 */
public class BlockRemovalSyncPacket {

    private final BlockPos pos;

    public BlockRemovalSyncPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(BlockRemovalSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.pos);
    }

    public static BlockRemovalSyncPacket decode(FriendlyByteBuf buf) {
        return new BlockRemovalSyncPacket(buf.m_130135_());
    }

    public static void handle(BlockRemovalSyncPacket pkt,
                               Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> {
            // Client-side: force block update immediately
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                // Set to air and trigger neighbor updates
                mc.f_91073_.m_46597_(pkt.pos, Blocks.f_50016_.m_49966_());
                // Also mark the block dirty so it is re-meshed
                mc.f_91060_.m_109494_(pkt.pos.m_123341_(), pkt.pos.m_123342_(), pkt.pos.m_123343_(),
                        pkt.pos.m_123341_(), pkt.pos.m_123342_(), pkt.pos.m_123343_());
            }
        });
        ctx.setPacketHandled(true);
    }
}
