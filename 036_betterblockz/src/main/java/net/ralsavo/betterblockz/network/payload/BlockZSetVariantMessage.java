package net.ralsavo.betterblockz.network.payload;

import java.util.List;
import java.util.function.IntBinaryOperator;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.network.NetworkEvent;
import net.ralsavo.betterblockz.block.ModBlocks;

/**
 * Sent by the variant selector screen: the held stack becomes the variant at this index of its
 * family, in the order the screen shows them.
 */
public class BlockZSetVariantMessage {
    private final int index;

    public BlockZSetVariantMessage(int index) {
        this.index = index;
    }

    public static void encode(BlockZSetVariantMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.index);
    }

    public static BlockZSetVariantMessage decode(FriendlyByteBuf buf) {
        return new BlockZSetVariantMessage(buf.readInt());
    }

    public static void handle(BlockZSetVariantMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> swapHeldVariant(ctx.get().getSender(), (current, size) -> msg.index));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Replaces the main-hand stack by the variant that choose(current index, family size) names,
     * keeping the count. Nothing happens for a stack of no family or an index outside it.
     */
    static void swapHeldVariant(ServerPlayer player, IntBinaryOperator choose) {
        if (player == null) return;
        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof BlockItem blockItem)) return;
        Block held = blockItem.m_40614_();
        List<Block> variants = ModBlocks.variantsOf(held);
        if (variants.isEmpty()) return;
        int next = choose.applyAsInt(variants.indexOf(held), variants.size());
        if (next < 0 || next >= variants.size()) return;
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(variants.get(next), stack.m_41613_()));
    }
}
