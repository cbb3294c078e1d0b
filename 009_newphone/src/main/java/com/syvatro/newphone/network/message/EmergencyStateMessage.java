/*
 * Carries one JSON string from server to client. decode rebuilds it from the buffer, and handle
 * queues it onto the game thread, where it reaches PhoneClientNetwork.receiveEmergencyState only
 * on the physical client.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.network.PhoneClientNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class EmergencyStateMessage
{
    /**
     * encode and decode both use this constant, so the two sides always agree on the string limit.
     */
    private static final int MAX_JSON_LENGTH = 131072;

    private final String json;

    public EmergencyStateMessage(String json)
    {
        // A null becomes an empty string, so encode never gets a null.
        this.json = json == null ? "" : json;
    }

    public String json()
    {
        return this.json;
    }

    public static void encode(EmergencyStateMessage message, FriendlyByteBuf buffer)
    {
        buffer.m_130072_(message.json, MAX_JSON_LENGTH);
    }

    public static EmergencyStateMessage decode(FriendlyByteBuf buffer)
    {
        return new EmergencyStateMessage(buffer.m_130136_(MAX_JSON_LENGTH));
    }

    public static void handle(EmergencyStateMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        // unsafeRunWhenOn runs the client call only on Dist.CLIENT, so a dedicated server never
        // touches the client-only class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneClientNetwork.receiveEmergencyState(message.json)));
        // The packet is marked handled at once, even though the real work runs later from the
        // queue.
        context.setPacketHandled(true);
    }
}
