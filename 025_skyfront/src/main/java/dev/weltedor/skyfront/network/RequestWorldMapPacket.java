/*
 * Asks the server for the stored terrain colour grid around a point. The request is sent in
 * blocks. handle converts it to chunk coordinates, collects that square from the level's
 * WorldMapData, and replies with a WorldMapPacket. The reply also reports whether the scan is
 * complete and how far the scanner has got.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;
import dev.weltedor.skyfront.worldmap.WorldMapData;
import dev.weltedor.skyfront.worldmap.WorldMapScanner;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client → server: a map screen asks for the scanned terrain colours around a point, in blocks.
 * The server answers with a WorldMapPacket covering the same square in chunks.
 */
public class RequestWorldMapPacket implements CustomPacketPayload {
    public static final Type<RequestWorldMapPacket> TYPE = new Type<>(new ResourceLocation("sfw", "RequestWorldMapPacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestWorldMapPacket> STREAM_CODEC = StreamCodec.ofMember(RequestWorldMapPacket::toBytes, RequestWorldMapPacket::new);

    /**
     * Centre and radius are in blocks; they become chunks only when the server handles the
     * request.
     */
    private final int centerBlockX;
    private final int centerBlockZ;
    private final int radiusBlocks;

    @Override
    public Type<RequestWorldMapPacket> type() {
        return TYPE;
    }

    public RequestWorldMapPacket(int centerBlockX, int centerBlockZ, int radiusBlocks) {
        this.centerBlockX = centerBlockX;
        this.centerBlockZ = centerBlockZ;
        this.radiusBlocks = radiusBlocks;
    }

    public RequestWorldMapPacket(RegistryFriendlyByteBuf buf) {
        // Reads the three ints in the order toBytes writes them: x, z, radius.
        this.centerBlockX = buf.readInt();
        this.centerBlockZ = buf.readInt();
        this.radiusBlocks = buf.readInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeInt(centerBlockX);
        buf.writeInt(centerBlockZ);
        buf.writeInt(radiusBlocks);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // WorldMapData is looked up per ServerLevel, so a player in any other kind of level
            // gets no reply.
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            // Blocks to chunks: 2000 blocks around a point is a square of 125 chunks each way.
            int cx = centerBlockX >> 4;
            // An arithmetic shift floors toward negative infinity, so block -1 maps to chunk -1,
            // where division by 16 would give 0.
            int cz = centerBlockZ >> 4;
            // A negative radius clamps to 0. Any radius under 16 blocks also becomes 0, so only
            // the centre chunk is requested.
            int r = Math.max(0, radiusBlocks >> 4);
            WorldMapData data = WorldMapData.get(level);
            WorldMapScanner scanner = WorldMapScanner.getInstance();
            // The grid is taken from the level's stored data, not from a fresh scan. Scan progress
            // and total come from the shared scanner instance.
            int[] grid = data.collectSquare(cx, cz, r);
            NetworkHandler.sendToPlayer(player, WorldMapPacket.fromGrid(cx, cz, r,
                    data.isScanComplete(), scanner.getProgress(), scanner.getTotalChunks(), grid));
        });
    }
}
