package com.torlerel.mixin;

import earth.terrarium.botarium.common.fluid.base.BotariumFluidItem;
import earth.terrarium.botarium.common.fluid.base.ItemFluidContainer;
import earth.terrarium.botarium.forge.fluid.ForgeItemFluidContainer;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Serves a freshly built fluid-handler-item capability for BotariumFluidItem stacks.
 *
 * Target class: net.minecraftforge.common.capabilities.CapabilityProvider
 * CapabilityProvider is the common superclass for both ItemStack and BlockEntity,
 * but the instanceof check restricts this to ItemStack only.
 */
@Mixin(CapabilityProvider.class)
public abstract class BotariumCapabilityRebuildMixin {

    /**
     * Intercept getCapability to return a newly built fluid capability whenever a
     * non-empty BotariumFluidItem stack is queried, bypassing any cached lazy optional.
     */
    @Inject(method = "getCapability(Lnet/minecraftforge/common/capabilities/Capability;Lnet/minecraft/core/Direction;)Lnet/minecraftforge/common/util/LazyOptional;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private <T> void deepspace$freshBotariumFluidCap(Capability<T> cap, @Nullable Direction side,
                                                      CallbackInfoReturnable<LazyOptional<T>> cir) {
        // Only the item fluid handler capability is redirected. Every other capability falls
        // through to the normal lookup.
        if (cap != ForgeCapabilities.FLUID_HANDLER_ITEM) return;
        // Block entities share CapabilityProvider, so any receiver that is not an ItemStack
        // returns here. Empty stacks also keep the default lookup.
        if (!(((Object) this) instanceof ItemStack stack) || stack.m_41619_()) return;

        // Non-Botarium items are left alone because no return value is set for them.
        if (stack.m_41720_() instanceof BotariumFluidItem<?> fluidItem) {
            // Build a new container for this stack and wrap it in a new LazyOptional.
            ItemFluidContainer container = fluidItem.getFluidContainer(stack);
            // Each query builds a new container and wrapper, so two queries never return the same
            // LazyOptional.
            var wrapper = new ForgeItemFluidContainer(container, stack);
            // Setting the return value cancels the original method, so caps cached on the stack
            // are never consulted.
            cir.setReturnValue(LazyOptional.of(() -> wrapper).cast());
        }
    }
}
