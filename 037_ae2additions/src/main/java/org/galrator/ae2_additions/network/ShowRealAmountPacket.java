/*
 * Client-to-server toggle for showing real amounts. The server stores the flag for the sender's
 * UUID and, if the sender has an ME storage menu open, calls m_38946_ on that menu so the new flag
 * is already in place. It then echoes the flag back with ShowRealAmountStatePacket.
 */
package org.galrator.ae2_additions.network;

import appeng.menu.me.common.MEStorageMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.galrator.ae2_additions.cell.InfiniteCellInventory;
import org.galrator.ae2_additions.util.DebugLogger;

public class ShowRealAmountPacket {
    private final boolean showReal;

    public ShowRealAmountPacket(boolean showReal) {
        this.showReal = showReal;
    }

    public static void encode(ShowRealAmountPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.showReal);
    }

    public static ShowRealAmountPacket decode(FriendlyByteBuf buffer) {
        return new ShowRealAmountPacket(buffer.readBoolean());
    }

    public static void handle(ShowRealAmountPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is null when the packet did not come from a player connection, and the
            // packet is then ignored without a reply.
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                // The flag is stored before the menu call and the echo, so both already see the
                // new value.
                InfiniteCellInventory.setServerShowRealAmount(sender.m_20148_(), packet.showReal);

                DebugLogger.debug("ShowRealAmountPacket: player={}, showReal={}, menu={}", sender.m_6302_(), packet.showReal, sender.f_36096_.getClass().getName());

                // Only ME storage menus are updated; with any other open menu the flag is simply
                // stored.
                if (sender.f_36096_ instanceof MEStorageMenu) {
                    sender.f_36096_.m_38946_();
                }

                // The echo carries the same value the server stored, so the client's flag follows
                // the server.
                NetworkHandler.sendToPlayer(sender, new ShowRealAmountStatePacket(packet.showReal));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
