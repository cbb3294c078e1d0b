/*
 * Checks that using a filled Ad Astra gas tank while wearing a space suit moves oxygen into the
 * suit, up to the suit's capacity, and that without a suit nothing happens. The oxygen helper
 * returns the registered ad_astra:oxygen fluid or registers a minimal fluid under that id, and
 * tank reads a stack's item fluid handler. The single test uses the tank three times, with amounts
 * traced from 1000 in the tank, to 250 in the suit and 750 left, to 750 unchanged once the suit is
 * full.
 */
package com.torlerel.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import earth.terrarium.adastra.common.items.GasTankItem;
import earth.terrarium.adastra.common.items.armor.SpaceSuitItem;
import host.TestServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import org.junit.jupiter.api.Test;

/** P015-J1: right-clicking with a gas tank while wearing a space suit moves the tank's oxygen into the suit. */
class AdAstraGasTankSuitRefuelHandlerTest {

    /** Ad Astra's oxygen fluid, registered once for the run. */
    private static Fluid oxygen() {
        ResourceLocation id = new ResourceLocation("ad_astra", "oxygen");
        Fluid f = BuiltInRegistries.f_257020_.m_7745_(id);
        // The lookup is reused only when the fluid maps back to the same id, so a fallback value
        // returned for an unknown id is not taken as oxygen.
        if (f != null && id.equals(BuiltInRegistries.f_257020_.m_7981_(f))) return f;
        // Otherwise a fluid is registered under the oxygen id whose two overrides return fixed
        // results.
        return Registry.m_122965_(BuiltInRegistries.f_257020_, id, new Fluid() {
            @Override
            protected BlockState m_5804_(FluidState state) {
                return Blocks.f_50016_.m_49966_();
            }

            @Override
            public boolean m_7444_(FluidState state) {
                return true;
            }
        });
    }

    private static IFluidHandlerItem tank(ItemStack stack) {
        // Throws when the stack has no item fluid handler, so the test fails at that point.
        return stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow(IllegalStateException::new);
    }

    @Test
    void tankOxygenGoesIntoTheWornSuit() {
        try (TestServer host = TestServer.start()) {
            ServerPlayer alice = host.join("Alice");
            Fluid oxygen = oxygen();
            // The suit's capacity of 250 and the tank's 1000 are the numbers every later amount
            // follows from.
            ItemStack suit = new ItemStack(new SpaceSuitItem(EquipmentSlot.CHEST, 250, new Item.Properties()));
            ItemStack gasTank = new ItemStack(new GasTankItem(new Item.Properties(), 1000));
            // EXECUTE commits the fill, leaving the tank full at 1000.
            tank(gasTank).fill(new FluidStack(oxygen, 1000), IFluidHandler.FluidAction.EXECUTE);

            // without a suit the click does nothing
            alice.m_21008_(InteractionHand.MAIN_HAND, gasTank);
            alice.f_8941_.m_6261_(alice, alice.m_284548_(), gasTank, InteractionHand.MAIN_HAND);
            assertEquals(1000, tank(gasTank).getFluidInTank(0).getAmount());

            alice.m_8061_(EquipmentSlot.CHEST, suit);
            alice.f_8941_.m_6261_(alice, alice.m_284548_(), gasTank, InteractionHand.MAIN_HAND);
            // The suit fills to its 250 capacity and the tank keeps 1000 − 250 = 750.
            assertEquals(250, tank(alice.m_6844_(EquipmentSlot.CHEST)).getFluidInTank(0).getAmount());
            assertEquals(750, tank(gasTank).getFluidInTank(0).getAmount());
            // a full suit takes nothing more
            alice.f_8941_.m_6261_(alice, alice.m_284548_(), gasTank, InteractionHand.MAIN_HAND);
            assertEquals(750, tank(gasTank).getFluidInTank(0).getAmount());
        }
    }
}
