/*
 * Server-to-client record that tells a client which model id belongs to a player UUID. handle
 * passes the pair to ClientPhoneModels.receive on the game thread, only on the client.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.phone.model.ClientPhoneModels;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PhoneModelMessage(UUID playerId, String modelId)
{
    public static void encode(final PhoneModelMessage message, final FriendlyByteBuf buffer)
    {
        // The UUID is written first and the id second, with limit 32. decode reads them back in
        // this same order.
        buffer.m_130077_(message.playerId);
        buffer.m_130072_(message.modelId, 32);
    }

    public static PhoneModelMessage decode(final FriendlyByteBuf buffer)
    {
        return new PhoneModelMessage(buffer.m_130259_(), buffer.m_130136_(32));
    }

    public static void handle(final PhoneModelMessage message, final Supplier<NetworkEvent.Context> supplier)
    {
        final NetworkEvent.Context context = supplier.get();
        // Runs only on Dist.CLIENT, so ClientPhoneModels is never loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPhoneModels.receive(message.playerId, message.modelId)));
        context.setPacketHandled(true);
    }
}
