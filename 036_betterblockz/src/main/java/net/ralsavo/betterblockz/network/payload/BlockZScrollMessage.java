package net.ralsavo.betterblockz.network.payload;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent when the mouse wheel turns with the scroll modifier held: true (wheel down) swaps the held
 * stack for the next variant, false (wheel up) for the previous one, wrapping around the family.
 */
public class BlockZScrollMessage {
    private final boolean next;

    public BlockZScrollMessage(boolean next) {
        this.next = next;
    }

    public static void encode(BlockZScrollMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.next);
    }

    public static BlockZScrollMessage decode(FriendlyByteBuf buf) {
        return new BlockZScrollMessage(buf.readBoolean());
    }

    public static void handle(BlockZScrollMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> BlockZSetVariantMessage.swapHeldVariant(ctx.get().getSender(),
                (current, size) -> (current + (msg.next ? 1 : -1) + size) % size));
        ctx.get().setPacketHandled(true);
    }
}
