package com.torlerel.mixin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rebuilds the capabilities of Ad Astra gas tanks after {@code ItemStack.setTag} when the
 * new tag carries a {@code "BotariumData"} compound, so the capabilities reflect that data.
 */
@Mixin(ItemStack.class)
public abstract class ClientGasTankCapabilityRebuildMixin {

    /**
     * Runs at RETURN so the checks below see the tag setTag just stored.
     */
    @Inject(method = "setTag", at = @At("RETURN"), remap = true)
    private void deepspace$rebuildGasTankCapabilities(@Nullable CompoundTag tag, CallbackInfo ci) {
        ItemStack stack = (ItemStack) (Object) this;
        String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        if (!id.equals("ad_astra:gas_tank") && !id.equals("ad_astra:large_gas_tank")) {
            return;
        }

        // 10 is the NBT compound tag type
        CompoundTag current = stack.m_41783_();
        // Without a BotariumData compound, the existing capabilities are left as they are.
        if (current == null || (!current.m_128425_("BotariumData", 10))) {
            return;
        }

        // Old capabilities are invalidated, then revived so the provider is valid, before fresh
        // ones are gathered from the current tag.
        var invoker = (CapabilityProviderGatherInvoker) (Object) stack;
        invoker.deepspace$invalidateCaps();
        invoker.deepspace$reviveCaps();
        ((CapabilityProviderGatherInvoker) (Object) stack).deepspace$gatherCapabilities(() -> stack.m_41720_().initCapabilities(stack, null));
    }
}
