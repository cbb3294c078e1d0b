/*
 * Widens LC's IsCoin check at return, so a stack LC rejected still counts as a coin if it holds
 * one fixed vanilla item or the gtmutils ancient gold coin.
 */
package com.eltavia.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes LC's CoinAPIImpl additionally recognise a vanilla item and the gtmutils
 * ancient gold coin as valid coin items.
 */
@Mixin(targets = "io.github.lightman314.lightmanscurrency.common.impl.CoinAPIImpl", remap = false)
public abstract class MixinLCCoinAPI {

    @Inject(method = "IsCoin(Lnet/minecraft/world/item/ItemStack;Z)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void eltavia$isCoin(ItemStack stack, boolean allowExchange, CallbackInfoReturnable<Boolean> cir) {
        // A true result from LC is kept; only false results are re-checked, whatever allowExchange
        // is.
        if (cir.getReturnValue()) return;
        if (stack.m_150930_(Items.f_42715_)) {
            cir.setReturnValue(true);
            return;
        }
        // The gtmutils item is looked up in the Forge item registry on every call.
        if (stack.m_150930_((Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtmutils", "ancient_gold_coin")))) {
            cir.setReturnValue(true);
        }
    }
}
