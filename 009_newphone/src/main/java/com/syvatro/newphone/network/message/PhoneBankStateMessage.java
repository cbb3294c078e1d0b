/*
 * Sends one JSON string of bank state to the client and hands it to
 * PhoneClientNetwork.receiveBankState on the game thread, only on the client side.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.network.PhoneClientNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneBankStateMessage
{
    /**
     * Both encode and decode use this constant, so the limit stays the same on both ends.
     */
    private static final int MAX_JSON_LENGTH = 32767;

    private final String json;

    public PhoneBankStateMessage(String json)
    {
        this.json = json == null ? "" : json;
    }

    public String json()
    {
        return this.json;
    }

    public static void encode(PhoneBankStateMessage message, FriendlyByteBuf buffer)
    {
        buffer.m_130072_(message.json, MAX_JSON_LENGTH);
    }

    public static PhoneBankStateMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneBankStateMessage(buffer.m_130136_(MAX_JSON_LENGTH));
    }

    public static void handle(PhoneBankStateMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued to the game thread and runs only on Dist.CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneClientNetwork.receiveBankState(message.json)));
        context.setPacketHandled(true);
    }
}
