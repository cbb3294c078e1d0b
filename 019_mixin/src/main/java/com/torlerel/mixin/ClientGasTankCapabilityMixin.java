/*
 * Cancels CapabilityProvider.deserializeCaps at its start when the provider is an ItemStack whose
 * id string names either ad_astra gas tank, so stored capability data for those stacks is skipped.
 */
package com.torlerel.mixin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CapabilityProvider.class)
public abstract class ClientGasTankCapabilityMixin {
    @Inject(method = "deserializeCaps", at = @At("HEAD"), cancellable = true, remap = false)
    private void deepspace$ignoreStaleGasTankCaps(CallbackInfo ci) {
        // Going through Object allows the instanceof test, since the mixin class itself is
        // unrelated to ItemStack.
        Object self = this;
        if (!(self instanceof ItemStack stack)) {
            return;
        }

        String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        if ("ad_astra:gas_tank".equals(id) || "ad_astra:large_gas_tank".equals(id)) {
            ci.cancel();
        }
    }
}
