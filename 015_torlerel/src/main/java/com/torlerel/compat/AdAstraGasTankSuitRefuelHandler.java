package com.torlerel.compat;

import earth.terrarium.adastra.common.items.GasTankItem;
import earth.terrarium.adastra.common.items.armor.SpaceSuitItem;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Refuels a worn Ad Astra space suit with oxygen from an Ad Astra Gas Tank
 * when the player right-clicks with the tank.
 *
 * <h4>Behaviour</h4>
 * <ul>
 *   <li>Only fires when the player is wearing an Ad Astra {@link SpaceSuitItem}.</li>
 *   <li>Only fires when the player is right-clicking with an Ad Astra
 *       {@link GasTankItem}.</li>
 *   <li>Delegates the actual transfer to Forge's {@link FluidUtil#tryFluidTransfer}.</li>
 * </ul>
 */
public final class AdAstraGasTankSuitRefuelHandler {

    /** Registry id of Ad Astra's oxygen fluid. */
    private static final net.minecraft.resources.ResourceLocation OXYGEN_ID =
            new net.minecraft.resources.ResourceLocation("ad_astra", "oxygen");

    /**
     * Instance handler; it receives events only because DeepSpaceMod registers an instance on the
     * Forge bus.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only process on the server side
        if (event.getLevel().m_5776_()) return;

        final ItemStack tankStack = event.getItemStack();
        final net.minecraft.world.entity.player.Player player = event.getEntity();

        // -- Guard: held item must be an Ad Astra Gas Tank --------------
        if (!(tankStack.m_41720_() instanceof GasTankItem)) return;

        // -- Guard: player must be wearing an Ad Astra Space Suit -------
        final ItemStack chestplate =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST);
        // Only the chest slot is checked. Other armour slots do not matter.
        if (!(chestplate.m_41720_() instanceof SpaceSuitItem)) return;

        // -- Attempt the transfer ---------------------------------------
        final long transferred = transferOxygen(tankStack, chestplate);
        // When nothing moved, the event is left uncancelled, so the tank's own right-click use
        // still runs.
        if (transferred <= 0) return;

        // Mark the inventory changed and sync the open menu
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        // Cancelling after a refuel stops the tank's own use from running on the same click.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    /**
     * Transfer as much oxygen as possible from {@code src} into {@code dst}.
     *
     * @return number of millibuckets actually transferred (0 = nothing moved)
     */
    private static long transferOxygen(ItemStack src, ItemStack dst) {
        net.minecraft.world.level.material.Fluid oxygen = ForgeRegistries.FLUIDS.getValue(OXYGEN_ID);
        if (oxygen == null) return 0L;

        IFluidHandlerItem srcTank = src.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM)
                .orElse(null);
        IFluidHandlerItem dstSuit = dst.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM)
                .orElse(null);

        if (srcTank == null || dstSuit == null) return 0L;

        // Simulated drain that removes nothing. With MAX_VALUE it reports everything the tank can
        // give, e.g. 1000 mB stored gives 1000.
        FluidStack available = srcTank.drain(new FluidStack(oxygen, Integer.MAX_VALUE),
                IFluidHandler.FluidAction.SIMULATE);
        if (available.isEmpty() || available.getAmount() <= 0) return 0L;

        // Only what the suit accepts is drained from the tank. Example: 1000 mB available and room
        // for 250 mB moves 250, and 750 stays in the tank.
        FluidStack moved = FluidUtil.tryFluidTransfer(dstSuit, srcTank, available, true);
        // The returned amount is what the suit actually received. A null result counts as zero.
        return (moved == null) ? 0L : moved.getAmount();
    }
}
