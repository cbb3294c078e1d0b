/*
 * Moves phone state JSON from server to client, split into chunks that each fit the string limit.
 * split cuts the text into pieces and tags them with one shared random transfer id, an index and a
 * total count. encode and decode carry those four fields. handle gives each chunk to
 * PhoneClientNetwork.receiveStateChunk on the client game thread.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.network.PhoneClientNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneStateMessage
{
    /**
     * This is both the largest piece split makes and the string limit used in encode and decode.
     */
    public static final int MAX_CHUNK_LENGTH = 30_000;
    /**
     * split throws if it would make more chunks than this.
     */
    public static final int MAX_CHUNK_COUNT = 100_000;
    /**
     * 36 is the length of a UUID's standard string form, which is what split uses as the id.
     */
    private static final int MAX_TRANSFER_ID_LENGTH = 36;

    private final String transferId;
    private final int chunkIndex;
    private final int chunkCount;
    private final String jsonChunk;

    public PhoneStateMessage(String json)
    {
        // Builds a single-chunk message: empty transfer id, index 0, count 1.
        this("", 0, 1, json);
    }

    public String transferId()
    {
        return this.transferId;
    }

    public int chunkIndex()
    {
        return this.chunkIndex;
    }

    public int chunkCount()
    {
        return this.chunkCount;
    }

    public String jsonChunk()
    {
        return this.jsonChunk;
    }

    private PhoneStateMessage(String transferId, int chunkIndex, int chunkCount, String jsonChunk)
    {
        this.transferId = transferId == null ? "" : transferId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.jsonChunk = jsonChunk == null ? "" : jsonChunk;
    }

    public static List<PhoneStateMessage> split(String json)
    {
        String safeJson = json == null ? "" : json;
        // JSON of up to 30000 chars goes as one message with an empty transfer id and no UUID.
        // Null is treated as empty.
        if (safeJson.length() <= MAX_CHUNK_LENGTH)
        {
            return List.of(new PhoneStateMessage(safeJson));
        }

        List<String> chunks = new ArrayList<>();
        for (int start = 0; start < safeJson.length();)
        {
            int end = Math.min(safeJson.length(), start + MAX_CHUNK_LENGTH);
            // If the cut would fall between a high and a low surrogate, end moves back one so the
            // pair stays whole in the next chunk. For example, a high surrogate at index 29999
            // gives a 29999-char first chunk, and the next chunk starts at 29999.
            if (end < safeJson.length()
                    && Character.isHighSurrogate(safeJson.charAt(end - 1))
                    && Character.isLowSurrogate(safeJson.charAt(end)))
            {
                end--;
            }

            chunks.add(safeJson.substring(start, end));
            start = end;
        }

        // The whole text is split before this count check, so an oversized state throws and no
        // message is built.
        if (chunks.size() > MAX_CHUNK_COUNT)
        {
            throw new IllegalArgumentException("Phone state exceeds the maximum chunk count: " + chunks.size());
        }

        // Every chunk from one call shares this id, and each call makes a new id.
        String transferId = UUID.randomUUID().toString();
        List<PhoneStateMessage> messages = new ArrayList<>(chunks.size());
        for (int i = 0; i < chunks.size(); i++)
        {
            messages.add(new PhoneStateMessage(transferId, i, chunks.size(), chunks.get(i)));
        }
        return messages;
    }

    public static void encode(PhoneStateMessage message, FriendlyByteBuf buffer)
    {
        buffer.m_130072_(message.transferId, MAX_TRANSFER_ID_LENGTH);
        // The index and count are written as ints and read back in the same order.
        buffer.m_130130_(message.chunkIndex);
        buffer.m_130130_(message.chunkCount);
        buffer.m_130072_(message.jsonChunk, MAX_CHUNK_LENGTH);
    }

    public static PhoneStateMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneStateMessage(buffer.m_130136_(MAX_TRANSFER_ID_LENGTH), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130136_(MAX_CHUNK_LENGTH));
    }

    public static void handle(PhoneStateMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        // The client gets the raw chunk fields and does any putting back together itself.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneClientNetwork.receiveStateChunk(message.transferId, message.chunkIndex,
                        message.chunkCount, message.jsonChunk)));
        context.setPacketHandled(true);
    }
}
