/*
 * Carries the moderation state to the client as one string. Decode reads it back under the same
 * cap that encode writes it with, and handle passes it to PhoneModerationClient.receive on the
 * game thread.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.moderation.PhoneModerationClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries the moderation state as one JSON string, never split, so it must stay within
 * MAX_JSON_LENGTH.
 */
public final class PhoneModerationStateMessage
{
    /**
     * Both encode and decode use this cap, so the writer and the reader agree on the largest
     * string.
     */
    private static final int MAX_JSON_LENGTH = 262144;

    private final String json;

    public PhoneModerationStateMessage(String json)
    {
        // A null becomes "", so encode always has a string to write.
        this.json = json == null ? "" : json;
    }

    public String json()
    {
        return this.json;
    }

    public static void encode(PhoneModerationStateMessage message, FriendlyByteBuf buffer)
    {
        buffer.m_130072_(message.json, MAX_JSON_LENGTH);
    }

    public static PhoneModerationStateMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneModerationStateMessage(buffer.m_130136_(MAX_JSON_LENGTH));
    }

    public static void handle(PhoneModerationStateMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued work that runs only on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneModerationClient.receive(message.json)));
        // Marked handled as soon as the work is queued, before the queued work runs.
        context.setPacketHandled(true);
    }
}
