/*
 * Client-to-server request made of an action name, a target UUID string and a body. handle checks
 * the sending player against PhoneRequestLimits for that action. If the check passes, it queues
 * PhoneServerService.handleAction on the server thread.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.network.PhoneRequestLimits;
import com.syvatro.newphone.server.PhoneServerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneActionMessage
{
    private final String action;
    private final String targetUuid;
    private final String body;

    public PhoneActionMessage(String action, String targetUuid, String body)
    {
        // Each null field becomes an empty string, so encode can always write all three.
        this.action = action == null ? "" : action;
        this.targetUuid = targetUuid == null ? "" : targetUuid;
        this.body = body == null ? "" : body;
    }

    public String action()
    {
        return this.action;
    }

    public String targetUuid()
    {
        return this.targetUuid;
    }

    public String body()
    {
        return this.body;
    }

    public static void encode(PhoneActionMessage message, FriendlyByteBuf buffer)
    {
        // The field order and the limits 32, 64 and 28000 must match decode exactly. Changing only
        // one side shifts every later field on the wire.
        buffer.m_130072_(message.action, 32);
        buffer.m_130072_(message.targetUuid, 64);
        buffer.m_130072_(message.body, 28000);
    }

    public static PhoneActionMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneActionMessage(buffer.m_130136_(32), buffer.m_130136_(64), buffer.m_130136_(28000));
    }

    public static void handle(PhoneActionMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // The sender is null when no player sent the packet. A request refused by the limiter is
        // dropped without any reply.
        if (sender != null && PhoneRequestLimits.allow(sender, message.action()))
        {
            context.enqueueWork(() -> PhoneServerService.handleAction(sender, message));
        }
        // This runs on every path, including refused or senderless packets, so the packet is
        // always reported as handled.
        context.setPacketHandled(true);
    }
}
