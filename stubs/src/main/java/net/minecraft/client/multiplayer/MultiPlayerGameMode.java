// Stand-in for Minecraft's MultiPlayerGameMode: the client's game actions, run on the client side as the game does and
// handed in-process to the server player (on the same thread): using an item (on a block or not) runs there through
// its game mode; menu button and slot clicks run on the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer serverPlayer() {
        return minecraft.serverPlayer();
    }

    /** useItem(Player, InteractionHand): the item's use on this side, then on the server. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != stack) player.m_21008_(hand, result.m_19095_());
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> sp.f_8941_.m_6261_(sp, sp.m_9236_(), sp.m_21120_(hand), hand));
        return result.m_19089_();
    }

    /** useItemOn(LocalPlayer, InteractionHand, BlockHitResult): the block's use, else the item's useOn, on this side;
     * then the same on the server. */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        InteractionResult result = InteractionResult.PASS;
        if (!player.m_6144_() || stack.m_41619_()) result = player.m_9236_().m_8055_(hit.m_82425_()).m_60664_(player.m_9236_(), player, hand, hit);
        if (!result.m_19077_() && !stack.m_41619_()) result = stack.m_41661_(new UseOnContext(player, hand, hit));
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> sp.f_8941_.m_7179_(sp, sp.m_9236_(), sp.m_21120_(hand), hand, hit));
        return result;
    }

    /** handleInventoryButtonClick(int, int) */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer sp = serverPlayer();
        if (sp == null) return;
        minecraft.m_91092_().executeBlocking(() -> {
            AbstractContainerMenu menu = sp.f_36096_;
            if (menu.f_38840_ == containerId && menu.m_6875_(sp) && menu.m_6366_(sp, buttonId)) menu.m_38946_();
            return null;
        });
        minecraft.f_91074_.mirrorMenu();
    }

    /** handleInventoryMouseClick(int, int, int, ClickType, Player) */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer sp = serverPlayer();
        if (sp == null) return;
        minecraft.m_91092_().executeBlocking(() -> {
            AbstractContainerMenu menu = sp.f_36096_;
            if (menu.f_38840_ == containerId && menu.m_6875_(sp)) {
                menu.m_150399_(slotId, button, type, sp);
                menu.m_38946_();
            }
            return null;
        });
        minecraft.f_91074_.mirrorMenu();
    }
}
