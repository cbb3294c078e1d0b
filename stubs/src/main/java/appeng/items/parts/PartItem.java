// Stand-in for AE2's PartItem: the storage bus item; used on a block's face it places a cable bus (ae2:cable_bus) in
// front of that face, where the block there can be replaced, holding a storage bus that faces the block, and uses up
// one item unless the player builds instantly.
package appeng.items.parts;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class PartItem extends Item {
    public PartItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        if (!level.m_8055_(at).m_247087_()) return InteractionResult.FAIL;
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        level.m_7731_(at, AEBlocks.CABLE_BUS.get().m_49966_(), 3);
        ((CableBusBlockEntity) level.m_7702_(at)).addStorageBus(context.m_43719_().m_122424_());
        Player player = context.m_43723_();
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
