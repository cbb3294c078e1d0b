package com.torlerel.mixin;

import earth.terrarium.botarium.common.fluid.base.BotariumFluidItem;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents serialized Forge capability caps from being restored onto Botarium fluid items.
 *
 * This mixin cancels the deserialization step for any ItemStack whose item is a
 * BotariumFluidItem.
 */
@Mixin(CapabilityProvider.class)
public abstract class BotariumCapabilityIgnoreStaleMixin {

    /**
     * Cancelling deserializeCaps at HEAD means saved cap NBT is never read back onto these stacks.
     * Other providers, including block entities, deserialize as usual.
     */
    @Inject(method = "deserializeCaps", at = @At("HEAD"), cancellable = true, remap = false)
    private void deepspace$ignoreStaleBotariumCaps(CallbackInfo ci) {
        if ((Object) this instanceof ItemStack stack
                && stack.m_41720_() instanceof BotariumFluidItem) {
            ci.cancel();
        }
    }
}
