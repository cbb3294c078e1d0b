/*
 * Sends one color for many hull blocks to clients. of splits packed block positions into packets
 * of bounded size, and encode writes the color, the count and the positions, which decode reads in
 * the same order. On the client, handle sets the color of each loaded hull block entity and marks
 * the section containing each position for a mesh rebuild.
 */
package com.eltavia.network;

import com.eltavia.blockentity.ShipHullColorBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet that tells all clients to set the color of a batch of hull blocks.
 */
public class PaintShipSyncPacket {

    /**
     * Upper bound on positions per packet. A full batch is 32768 × 8 = 262,144 bytes of positions
     * plus 8 bytes for the color and count.
     */
    private static final int MAX_PER_PACKET = 32768;

    /**
     * A single packed color applied to every position in this packet.
     */
    private final int ARGB;
    private final List<Long> positions;

    public PaintShipSyncPacket(int argb, List<Long> positions) {
        this.ARGB = argb;
        this.positions = positions;
    }

    public static void encode(PaintShipSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.ARGB);
        buf.writeInt(pkt.positions.size());
        for (long l : pkt.positions) buf.writeLong(l);
    }

    public static PaintShipSyncPacket decode(FriendlyByteBuf buf) {
        int argb = buf.readInt();
        int count = buf.readInt();
        List<Long> positions = new ArrayList<>();
        for (int i = 0; i < count; i++) positions.add(buf.readLong());
        return new PaintShipSyncPacket(argb, positions);
    }

    public static void handle(PaintShipSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        // DistExecutor runs handleClient only on the client dist, so client-only classes are
        // touched only there.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> handleClient(pkt)));
        ctx.setPacketHandled(true);
    }

    private static void handleClient(PaintShipSyncPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level or renderer there is nothing to recolor or redraw, so the whole
        // batch is dropped.
        if (mc.f_91073_ == null || mc.f_91060_ == null) return;

        for (long posLong : pkt.positions) {
            BlockPos pos = BlockPos.m_122022_(posLong);
            
            // 1. Update Block Entity Color Data
            if (mc.f_91073_.m_46749_(pos)) {
                // The block entity is only read where the position is loaded. Positions that
                // aren't loaded still get their section marked below.
                BlockEntity be = mc.f_91073_.m_7702_(pos);
                if (be instanceof ShipHullColorBlockEntity colorBE) {
                    colorBE.setColor(pkt.ARGB);
                }
            }

            // 2. Trigger Mesh Rebuild of the containing section
            int sX = SectionPos.m_123171_(pos.m_123341_());
            // Each block coordinate is converted to its section coordinate, and the containing
            // section is marked for a rebuild. This happens once per position, even when several
            // positions share a section.
            int sY = SectionPos.m_123171_(pos.m_123342_());
            int sZ = SectionPos.m_123171_(pos.m_123343_());
            mc.f_91060_.m_109490_(sX, sY, sZ);
        }
    }

    /**
     * Splits positions into packets of at most MAX_PER_PACKET packed longs, so 70,000 positions
     * give three packets of 32,768, 32,768 and 4,464. A full batch is copied before it is cleared
     * so that each packet keeps its own list, and the final partial batch is handed over as is.
     * Empty input yields an empty list.
     */
    public static List<PaintShipSyncPacket> of(int argb, List<BlockPos> positions) {
        List<PaintShipSyncPacket> packets = new ArrayList<>();
        List<Long> batch = new ArrayList<>(Math.min(positions.size(), MAX_PER_PACKET));
        for (BlockPos pos : positions) {
            // Each position is packed into a single long, and the client unpacks it with BlockPos.
            batch.add(pos.m_121878_());
            if (batch.size() >= MAX_PER_PACKET) {
                packets.add(new PaintShipSyncPacket(argb, new ArrayList<>(batch)));
                batch.clear();
            }
        }
        if (!batch.isEmpty()) packets.add(new PaintShipSyncPacket(argb, batch));
        return packets;
    }
}
