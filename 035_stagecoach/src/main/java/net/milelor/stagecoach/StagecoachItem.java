package net.milelor.stagecoach;

import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachStructure;
import net.milelor.stagecoach.travel.StagecoachService;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The coach as an item. Placing it is whole-or-nothing: the server's placement rules and the
 * footprint check both run first, and a refusal is told to the placer instead of placing anything.
 */
public class StagecoachItem extends BlockItem {

    public StagecoachItem(StagecoachBlock block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        BlockPlaceContext ctx = m_7732_(context);
        if (ctx != null && ctx.m_7059_()) {
            // The same controller state the block would place and the preview shows.
            BlockState controller = m_40614_().m_5573_(ctx);
            Component refusal = ctx.m_43725_() instanceof ServerLevel server
                    ? StagecoachService.placementRefusal(server, ctx.m_43723_()) : null;
            if (refusal == null && controller != null) {
                StagecoachStructure.Refusal blocked = StagecoachStructure.check(ctx, controller, null);
                if (blocked != null) refusal = blocked.message();
            }
            if (refusal != null) {
                // Told once, by the server; the client only holds back.
                Player player = ctx.m_43723_();
                if (player != null && !ctx.m_43725_().f_46443_) {
                    player.m_5661_(refusal.m_6881_().m_130940_(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
        }
        return super.m_40576_(context);
    }
}
