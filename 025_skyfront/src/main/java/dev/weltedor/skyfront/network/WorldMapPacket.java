/*
 * Turns a grid of packed colors into a palette of at most 256 colors plus one byte index per cell.
 * fromGrid tries masks that keep fewer bits per channel until the palette fits. toBytes writes the
 * header ints, the palette prefixed by a short length, and the cells, and the buffer constructor
 * reads them back in that order. On the client, handle queues the packet for ClientPacketHandler,
 * and decodeGrid expands the cells back to colors.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A slice of the discovered world map sent from server to client. */
public class WorldMapPacket implements CustomPacketPayload {

    public static final Type<WorldMapPacket> TYPE =
            new Type<>(new ResourceLocation("sfw", "worldmappacket"));

    @Override
    public Type<WorldMapPacket> type() {
        return TYPE;
    }

    /**
     * The codec joins toBytes with the buffer constructor, so both must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldMapPacket> STREAM_CODEC =
            StreamCodec.ofMember(WorldMapPacket::toBytes, WorldMapPacket::new);

    private final int centerChunkX;
    private final int centerChunkZ;
    private final int radiusChunks;
    private final boolean scanComplete;
    private final int scanProgress;
    private final int totalChunks;
    /** Palette index -> packed 0xRRGGBB color; index 0 is always 0 (= unscanned). */
    private final int[] palette;
    /** One palette index per cell. */
    private final byte[] cells;

    public WorldMapPacket(int centerChunkX, int centerChunkZ, int radiusChunks,
                          boolean scanComplete, int scanProgress, int totalChunks,
                          int[] palette, byte[] cells) {
        this.centerChunkX = centerChunkX;
        this.centerChunkZ = centerChunkZ;
        this.radiusChunks = radiusChunks;
        this.scanComplete = scanComplete;
        this.scanProgress = scanProgress;
        this.totalChunks = totalChunks;
        this.palette = palette;
        this.cells = cells;
    }

    /**
     * Progressively coarser per-channel color masks, tried in order until the
     * palette fits its 256-entry limit.
     */
    private static final int[] QUANTIZE_MASKS = {0xFFFFFF, 0xFEFEFE, 0xFCFCFC, 0xF8F8F8, 0xF0F0F0, 0xE0E0E0, 0xC0C0C0, 0x808080};

    /** Encodes a color grid into a palette + index buffer, quantizing until the palette fits its 256-entry limit. */
    public static WorldMapPacket fromGrid(int centerChunkX, int centerChunkZ, int radiusChunks,
                                          boolean scanComplete, int scanProgress, int totalChunks,
                                          int[] grid) {
        // Each mask starts over with a fresh map and palette. For example, mask 0xF0F0F0 turns
        // 0x123456 into 0x103050, which merges nearby shades into one entry.
        for (int mask : QUANTIZE_MASKS) {
            Map<Integer, Integer> indexOf = new HashMap<>();
            int[] palette = new int[256];
            // Reserving index 0 for color 0 makes unscanned cells always decode to 0.
            indexOf.put(0, 0);
            int size = 1;
            byte[] cells = new byte[grid.length];
            boolean overflow = false;
            for (int i = 0; i < grid.length; i++) {
                // 0 marks an unscanned cell; real colors that mask down to 0 are bumped to 1 to stay distinct.
                int rgb = grid[i] == 0 ? 0 : Math.max(1, grid[i] & mask);
                Integer index = indexOf.get(rgb);
                if (index == null) {
                    // A cell index must fit in a byte, so there are 256 slots: 0 plus up to 255
                    // real colors. A new color past that abandons this mask and tries the next.
                    if (size >= 256) {
                        overflow = true;
                        break;
                    }
                    index = size;
                    palette[size++] = rgb;
                    indexOf.put(rgb, index);
                }
                // Indices 128 to 255 are stored as negative bytes; decodeGrid masks with 0xFF to
                // recover them.
                cells[i] = (byte) index.intValue();
            }
            if (!overflow) {
                // The trimmed palette sends only the used entries, so a one-color map writes two
                // ints, not 256.
                int[] trimmed = new int[size];
                System.arraycopy(palette, 0, trimmed, 0, size);
                return new WorldMapPacket(centerChunkX, centerChunkZ, radiusChunks, scanComplete, scanProgress, totalChunks, trimmed, cells);
            }
        }
        // Unreachable in practice: the coarsest mask leaves only a handful of distinct colors.
        return new WorldMapPacket(centerChunkX, centerChunkZ, radiusChunks, scanComplete, scanProgress, totalChunks, new int[]{0}, new byte[grid.length]);
    }

    public WorldMapPacket(RegistryFriendlyByteBuf buf) {
        centerChunkX = buf.readInt();
        centerChunkZ = buf.readInt();
        radiusChunks = buf.readInt();
        scanComplete = buf.readBoolean();
        scanProgress = buf.readInt();
        totalChunks = buf.readInt();
        // The length is read as an unsigned short to match writeShort; the largest palette
        // fromGrid makes, 256, fits.
        int paletteSize = buf.readShort() & 0xFFFF;
        palette = new int[paletteSize];
        for (int i = 0; i < paletteSize; i++) {
            palette[i] = buf.readInt();
        }
        cells = buf.m_130052_();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeInt(centerChunkX);
        buf.writeInt(centerChunkZ);
        buf.writeInt(radiusChunks);
        buf.writeBoolean(scanComplete);
        buf.writeInt(scanProgress);
        buf.writeInt(totalChunks);
        // The palette length goes out as a short, and the constructor reads it back unsigned.
        buf.writeShort(palette.length);
        for (int color : palette) {
            buf.writeInt(color);
        }
        buf.m_130087_(cells);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPacketHandler.handleWorldMapPacket(this));
    }

    /** Expands the indexed grid back into packed colors, index 0 meaning "unscanned". */
    public int[] decodeGrid() {
        int[] grid = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // The 0xFF mask undoes the sign extension from the byte cast, giving 0 to 255.
            int index = cells[i] & 0xFF;
            // An index past the palette's end decodes as 0, the same as an unscanned cell, instead
            // of throwing.
            grid[i] = index < palette.length ? palette[index] : 0;
        }
        return grid;
    }

    public int getCenterChunkX() {
        return centerChunkX;
    }

    public int getCenterChunkZ() {
        return centerChunkZ;
    }

    public int getRadiusChunks() {
        return radiusChunks;
    }

    public boolean isScanComplete() {
        return scanComplete;
    }

    public int getScanProgress() {
        return scanProgress;
    }

    public int getTotalChunks() {
        return totalChunks;
    }
}
