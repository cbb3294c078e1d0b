package net.ralsavo.betterblockz.network.payload;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent on a middle click with the scroll modifier held: the held stack goes back to the first
 * variant of its family.
 */
public class BlockZResetMessage {

    public BlockZResetMessage() {
    }

    public static void encode(BlockZResetMessage msg, FriendlyByteBuf buf) {
    }

    public static BlockZResetMessage decode(FriendlyByteBuf buf) {
        return new BlockZResetMessage();
    }

    public static void handle(BlockZResetMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> BlockZSetVariantMessage.swapHeldVariant(ctx.get().getSender(), (current, size) -> 0));
        ctx.get().setPacketHandled(true);
    }
}
