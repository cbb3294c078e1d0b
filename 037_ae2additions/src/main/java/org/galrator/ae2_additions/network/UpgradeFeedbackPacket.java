/*
 * Server-to-client result of a terminal pick. It holds a translation key, the target item and a
 * success flag, and hands the packet to UpgradeFeedbackClient on the client. The getters expose
 * those three values to the client handler.
 */
package org.galrator.ae2_additions.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.galrator.ae2_additions.client.UpgradeFeedbackClient;

public class UpgradeFeedbackPacket {
    private final String translationKey;
    private final ItemStack targetStack;
    private final boolean success;

    public UpgradeFeedbackPacket(String translationKey, ItemStack targetStack, boolean success) {
        this.translationKey = translationKey;
        // Every stored stack is the result of m_255036_(1) on the given one, not the instance
        // itself. decode also goes through this constructor, so both sides apply it.
        this.targetStack = targetStack.m_255036_(1);
        this.success = success;
    }

    public static void encode(UpgradeFeedbackPacket packet, FriendlyByteBuf buffer) {
        // The write order is key, stack, flag, and decode reads them in that same order.
        buffer.m_130070_(packet.translationKey);
        buffer.writeItemStack(packet.targetStack, false);
        buffer.writeBoolean(packet.success);
    }

    public static UpgradeFeedbackPacket decode(FriendlyByteBuf buffer) {
        return new UpgradeFeedbackPacket(buffer.m_130277_(), buffer.m_130267_(), buffer.readBoolean());
    }

    public static void handle(UpgradeFeedbackPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context context = ctxSupplier.get();
        // DistExecutor keeps the client-only handler class from being touched on a dedicated
        // server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> UpgradeFeedbackClient.handle(packet)));
        context.setPacketHandled(true);
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public ItemStack getTargetStack() {
        return targetStack;
    }

    public boolean isSuccess() {
        return success;
    }
}
