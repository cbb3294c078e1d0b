// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode, and its block breaking and item and block
// use, with Forge's BreakEvent and RightClickBlock/RightClickItem events first.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** changeGameModeForPlayer(GameType): false when the mode is already set */
    public boolean m_143473_(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    /** getGameModeForPlayer() */
    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /** isCreative() */
    public boolean m_9295_() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    /** destroyBlock(BlockPos): false when Forge's BreakEvent was cancelled or the block stayed; drops unless creative */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (ForgeHooks.onBlockBreakEvent(level, player, pos) == -1) return false;
        var blockEntity = level.m_7702_(pos);
        boolean removed = state.m_60734_().onDestroyedByPlayer(state, level, pos, player, !m_9295_(), level.m_6425_(pos));
        if (removed && !m_9295_()) state.m_60734_().m_6240_(level, player, pos, state, blockEntity, player.m_21205_().m_41777_());
        return removed;
    }

    /** useItem(ServerPlayer, Level, ItemStack, InteractionHand): nothing for an item on cooldown; else Forge's
     *  RightClickItem, then the item's use */
    public InteractionResult m_6261_(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.m_41619_() || user.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResult cancel = ForgeHooks.onItemRightClick(user, hand);
        if (cancel != null) return cancel;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, user, hand);
        if (result.m_19095_() != stack) user.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** useItemOn(ServerPlayer, Level, ItemStack, InteractionHand, BlockHitResult): Forge's RightClickBlock, then the
     *  block's use (unless sneaking with an item), then the item's useOn */
    public InteractionResult m_7179_(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = ForgeHooks.onRightClickBlock(user, hand, pos, hit);
        if (event.isCanceled()) return event.getCancellationResult();
        boolean bypass = user.m_6144_() && !stack.m_41619_();
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
            InteractionResult result = level.m_8055_(pos).m_60664_(level, user, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (stack.m_41619_() || event.getUseItem() == Event.Result.DENY) return InteractionResult.PASS;
        return stack.m_41661_(new UseOnContext(user, hand, hit));
    }
}
