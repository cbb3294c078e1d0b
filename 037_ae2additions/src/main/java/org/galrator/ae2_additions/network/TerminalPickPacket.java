/*
 * Client-to-server request that carries the picked item and where it was picked. On the server,
 * the request goes to the registered ITerminalPickCompat, and the resulting translation key and
 * success flag are always sent back to the player with UpgradeFeedbackPacket.
 */
package org.galrator.ae2_additions.network;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.galrator.ae2_additions.compat.ITerminalPickCompat;
import org.galrator.ae2_additions.compat.ModCompatManager;

public class TerminalPickPacket {
    private final ItemStack filter;
    private final PickContext context;

    public TerminalPickPacket(ItemStack filter, PickContext context) {
        this.filter = filter;
        this.context = context;
    }

    public static void encode(TerminalPickPacket packet, FriendlyByteBuf buffer) {
        // The item is written before the context, matching the read order in decode.
        buffer.writeItemStack(packet.filter, false);
        buffer.m_130068_(packet.context);
    }

    public static TerminalPickPacket decode(FriendlyByteBuf buffer) {
        return new TerminalPickPacket(buffer.m_130267_(), buffer.m_130066_(PickContext.class));
    }

    public static void handle(TerminalPickPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context context = ctxSupplier.get();
        context.enqueueWork(() -> handleMessage(context.getSender(), packet));
        context.setPacketHandled(true);
    }

    private static void handleMessage(@Nullable ServerPlayer player, TerminalPickPacket packet) {
        // An empty filter or a missing sender drops the request, and no feedback is sent.
        if (player == null || packet.filter.m_41619_()) {
            return;
        }

        // When no ITerminalPickCompat is registered, the result falls back to NO_UPGRADE, so the
        // player still gets feedback.
        ITerminalPickCompat.TerminalPickResult result = ModCompatManager.getInstance()
                .getCompat(ITerminalPickCompat.class)
                .map(compat -> compat.handleTerminalPick(player, packet.filter, packet.context))
                .orElse(ITerminalPickCompat.TerminalPickResult.NO_UPGRADE);

        NetworkHandler.sendToPlayer(player,
                new UpgradeFeedbackPacket(result.getTranslationKey(), packet.filter, result.isSuccess()));
    }

    /**
     * Passed unchanged to the compat handler, which decides how each context is treated.
     */
    public enum PickContext {
        WORLD,
        GUI
    }
}
