// Stand-in for Forge's FluidUtil: moves fluid between handlers, empties containers into tanks and places fluid in the world.
package net.minecraftforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Moves fluid between handlers, item containers and the world, working on a one-item copy of a
 * container and returning the changed container in a FluidActionResult.
 */
public class FluidUtil {
    public static LazyOptional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        return stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM);
    }

    /** The fluid a container holds, if it is one. */
    public static java.util.Optional<FluidStack> getFluidContained(ItemStack container) {
        // For a container that holds nothing, this gives an Optional of an empty FluidStack, where
        // Forge returns Optional.empty().
        return getFluidHandler(container.m_255036_(1)).map(h -> h.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE));
    }

    /** Moves up to maxAmount of whatever the source gives; returns what moved (or would move). */
    public static FluidStack tryFluidTransfer(IFluidHandler dest, IFluidHandler source, int maxAmount, boolean doTransfer) {
        FluidStack drainable = source.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        return drainable.isEmpty() ? FluidStack.EMPTY : transfer(dest, source, drainable, doTransfer);
    }

    public static FluidStack tryFluidTransfer(IFluidHandler dest, IFluidHandler source, FluidStack resource, boolean doTransfer) {
        FluidStack drainable = source.drain(resource, IFluidHandler.FluidAction.SIMULATE);
        return drainable.isEmpty() || !resource.isFluidEqual(drainable) ? FluidStack.EMPTY : transfer(dest, source, drainable, doTransfer);
    }

    private static FluidStack transfer(IFluidHandler dest, IFluidHandler source, FluidStack drainable, boolean doTransfer) {
        int fillable = dest.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        if (!doTransfer) return new FluidStack(drainable, fillable);
        FluidStack drained = source.drain(new FluidStack(drainable, fillable), IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) return FluidStack.EMPTY;
        drained.setAmount(dest.fill(drained, IFluidHandler.FluidAction.EXECUTE));
        return drained;
    }

    /** Empties one of the container into the destination; the result holds the emptied container. */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler dest, int maxAmount, Player player, boolean doDrain) {
        ItemStack one = container.m_255036_(1);
        IFluidHandlerItem handler = getFluidHandler(one).orElse(null);
        if (handler == null) return FluidActionResult.FAILURE;
        FluidStack moved = tryFluidTransfer(dest, handler, maxAmount, doDrain);
        // Forge also plays the fluid's bucket-empty sound for a non-null player when draining for
        // real; this stub plays none and ignores player.
        return moved.isEmpty() ? FluidActionResult.FAILURE : new FluidActionResult(handler.getContainer());
    }

    /** As tryEmptyContainer; with more than one container the emptied one goes into the inventory (or is dropped). */
    public static FluidActionResult tryEmptyContainerAndStow(ItemStack container, IFluidHandler dest, IItemHandler inventory, int maxAmount, Player player, boolean doDrain) {
        if (container.m_41619_()) return FluidActionResult.FAILURE;
        if (player != null && player.m_150110_().f_35937_) {
            FluidActionResult r = tryEmptyContainer(container, dest, maxAmount, player, doDrain);
            return r.isSuccess() ? new FluidActionResult(container) : r;
        }
        if (container.m_41613_() == 1) return tryEmptyContainer(container, dest, maxAmount, player, doDrain);
        FluidActionResult r = tryEmptyContainer(container, dest, maxAmount, player, false);
        if (!r.isSuccess()) return r;
        if (ItemHandlerHelper.insertItemStacked(inventory, r.getResult(), true).m_41619_() || player != null) {
            r = tryEmptyContainer(container, dest, maxAmount, player, doDrain);
            if (doDrain) {
                ItemStack left = ItemHandlerHelper.insertItemStacked(inventory, r.getResult(), false);
                if (!left.m_41619_() && player != null) player.m_36176_(left, false);
            }
            ItemStack rest = container.m_41777_();
            rest.m_41774_(1);
            return new FluidActionResult(rest);
        }
        return FluidActionResult.FAILURE;
    }

    /** Drains a bucket of the resource from the container and sets the fluid's source block at pos (air or replaceable). */
    public static FluidActionResult tryPlaceFluid(Player player, Level level, InteractionHand hand, BlockPos pos, ItemStack container, FluidStack resource) {
        ItemStack one = container.m_255036_(1);
        IFluidHandlerItem handler = getFluidHandler(one).orElse(null);
        if (handler == null || level == null || pos == null || resource.isEmpty()) return FluidActionResult.FAILURE;
        FluidStack drained = handler.drain(resource, IFluidHandler.FluidAction.SIMULATE);
        if (drained.getAmount() < 1000) return FluidActionResult.FAILURE;
        BlockState dest = level.m_8055_(pos);
        // Forge also accepts non-solid blocks, fills blocks that can hold liquid, vaporizes fluid
        // in ultra-warm dimensions and plays the empty sound; this stub does none of these and
        // ignores player and hand.
        if (!dest.m_60795_() && !dest.m_247087_()) return FluidActionResult.FAILURE;
        handler.drain(new FluidStack(drained, 1000), IFluidHandler.FluidAction.EXECUTE);
        level.m_7731_(pos, drained.getFluid().m_76145_().m_76188_(), 11);
        return new FluidActionResult(handler.getContainer());
    }
}
