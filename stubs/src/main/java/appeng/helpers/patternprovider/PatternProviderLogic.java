// Stand-in for AE2's PatternProviderLogic: pushes a pattern's inputs into the first neighbouring block entity of its
// host (sendDirection is the side it sends to); the items go in through that block's item handler and what does not
// fit stays queued.
package appeng.helpers.patternprovider;

import java.util.ArrayList;
import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class PatternProviderLogic {
    private final PatternProviderLogicHost host;
    private Direction sendDirection;
    private final List<GenericStack> sendList = new ArrayList<>();

    public PatternProviderLogic(PatternProviderLogicHost host) {
        this.host = host;
    }

    /** Sends the pattern's inputs to the first neighbour with a block entity; false when there is none. */
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        BlockEntity be = host.getBlockEntity();
        Level level = be.m_58904_();
        if (level == null || !sendList.isEmpty()) return false;
        for (Direction d : Direction.values()) {
            if (level.m_7702_(be.m_58899_().m_121945_(d)) == null) continue;
            sendDirection = d;
            for (KeyCounter inputs : inputHolder)
                for (var e : inputs) if (e.getLongValue() > 0) sendList.add(new GenericStack(e.getKey(), e.getLongValue()));
            sendStacksOut();
            return true;
        }
        return false;
    }

    /** Inserts the queued items into the target's item handler; true when anything went out. */
    private boolean sendStacksOut() {
        BlockEntity be = host.getBlockEntity();
        BlockEntity target = be.m_58904_().m_7702_(be.m_58899_().m_121945_(sendDirection));
        IItemHandler handler = target == null ? null
                : target.getCapability(ForgeCapabilities.ITEM_HANDLER, sendDirection.m_122424_()).orElse(null);
        if (handler == null) return false;
        boolean sent = false;
        List<GenericStack> left = new ArrayList<>();
        for (GenericStack gs : sendList) {
            if (!(gs.what() instanceof AEItemKey item)) {
                left.add(gs);
                continue;
            }
            ItemStack rest = ItemHandlerHelper.insertItem(handler, item.toStack((int) Math.min(Integer.MAX_VALUE, gs.amount())), false);
            sent |= rest.m_41613_() < gs.amount();
            if (!rest.m_41619_()) left.add(new GenericStack(item, rest.m_41613_()));
        }
        sendList.clear();
        sendList.addAll(left);
        return sent;
    }
}
