// Stand-in for Minecraft's BlockItem: an item that places its block where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.putIfAbsent(block, this);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    /** place(BlockPlaceContext): sets the block's placement state (undone when Forge's EntityPlaceEvent is cancelled) and takes
     *  one item unless the player builds instantly. */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) {
            return InteractionResult.FAIL;
        }
        BlockPlaceContext placeContext = m_7732_(context);
        if (placeContext == null) {
            return InteractionResult.FAIL;
        }
        BlockState state = m_5965_(placeContext);
        BlockState replaced = placeContext.m_43725_().m_8055_(placeContext.m_8083_());
        if (state == null || !placeContext.m_43725_().m_7731_(placeContext.m_8083_(), state, 11)) {
            return InteractionResult.FAIL;
        }
        BlockPos pos = placeContext.m_8083_();
        Level level = placeContext.m_43725_();
        Player player = placeContext.m_43723_();
        ItemStack stack = placeContext.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (player != null && ForgeEventFactory.onBlockPlace(player, level, pos, placed, level.m_8055_(pos.m_121945_(placeContext.m_43719_().m_122424_())))) {
            level.m_7731_(pos, replaced, 11);
            return InteractionResult.FAIL;
        }
        // Unlike Minecraft, no place sound is played, no game event is sent and the stack's block
        // entity data is not applied to the new block.
        if (placed.m_60713_(state.m_60734_())) {
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /** updatePlacementContext(BlockPlaceContext) */
    public BlockPlaceContext m_7732_(BlockPlaceContext context) {
        return context;
    }

    /** getPlacementState(BlockPlaceContext) */
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        // Only survival at the spot is checked, while Minecraft also rejects a state whose shape
        // would collide with an entity there.
        return state != null && state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public String m_5524_() {
        return block.m_7705_();
    }

    /** getBlock() */
    public Block m_40614_() {
        return block;
    }
}
