/*
 * Carries social state JSON to the client in chunks. It reuses PhoneStateMessage for splitting and
 * for the wire format, under a separate message type. On the client it sends the chunk fields to
 * receiveSocialStateChunk instead of receiveStateChunk.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.network.PhoneClientNetwork;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneSocialStateMessage
{
    private final PhoneStateMessage chunk;

    /**
     * Private, so instances come only from split or decode.
     */
    private PhoneSocialStateMessage(PhoneStateMessage chunk)
    {
        this.chunk = chunk;
    }

    public static List<PhoneSocialStateMessage> split(String json)
    {
        // Each chunk from PhoneStateMessage.split is wrapped. The list returned by Stream.toList
        // cannot be modified.
        return PhoneStateMessage.split(json).stream().map(PhoneSocialStateMessage::new).toList();
    }

    public static void encode(PhoneSocialStateMessage message, FriendlyByteBuf buffer)
    {
        // The encoding is exactly that of PhoneStateMessage.
        PhoneStateMessage.encode(message.chunk, buffer);
    }

    public static PhoneSocialStateMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneSocialStateMessage(PhoneStateMessage.decode(buffer));
    }

    public static void handle(PhoneSocialStateMessage message, Supplier<NetworkEvent.Context> supplier)
    {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneClientNetwork.receiveSocialStateChunk(message.chunk.transferId(), message.chunk.chunkIndex(),
                        message.chunk.chunkCount(), message.chunk.jsonChunk())));
        context.setPacketHandled(true);
    }
}
