package com.torlerel.mixin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Forge capability deserialization for Ad Astra gas tank item stacks,
 * so stored capability data on those stacks is ignored.
 */
@Mixin(CapabilityProvider.class)
public abstract class ClientGasTankCapabilityMixin {

    /**
     * remap = false keeps deserializeCaps matched by its literal name.
     */
    @Inject(method = "deserializeCaps", at = @At("HEAD"), cancellable = true, remap = false)
    private void ignoreStaleGasTankCaps(CallbackInfo ci) {
        // This mixin applies to every CapabilityProvider, so providers that are not item stacks
        // return here and deserialize normally.
        Object self = this;
        if (!(self instanceof ItemStack itemStack)) return;

        String itemId = BuiltInRegistries.f_257033_.m_7981_(itemStack.m_41720_()).toString();
        // Only these two exact ids match. Cancelling at HEAD skips the whole method body for both
        // tanks.
        if (itemId.equals("ad_astra:gas_tank") || itemId.equals("ad_astra:large_gas_tank")) {
            ci.cancel();
        }
    }
}
