/*
 * After ItemStack.setTag returns, and only for the two ad_astra gas tank items whose new tag holds
 * a BotariumData compound, invalidates, revives and then re-gathers the stack's capabilities from
 * its item, so the capabilities are rebuilt to match the tag just set.
 */
package com.torlerel.mixin;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class ClientGasTankCapabilityRebuildMixin {
    @Shadow
    protected abstract void gatherCapabilities(Supplier<ICapabilityProvider> capabilitySupplier);

    @Shadow
    public abstract void invalidateCaps();

    @Shadow
    public abstract void reviveCaps();

    @Inject(method = "setTag", at = @At("RETURN"), remap = true)
    private void deepspace$rebuildGasTankCapabilities(@Nullable CompoundTag tag, CallbackInfo ci) {
        ItemStack stack = (ItemStack) (Object) this;
        String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        if (!"ad_astra:gas_tank".equals(id) && !"ad_astra:large_gas_tank".equals(id)) {
            return;
        }

        // A null tag, as after setTag(null), or one lacking a compound BotariumData entry leaves
        // the capabilities untouched.
        CompoundTag current = stack.m_41783_();
        // 10 is the NBT type id of a compound tag
        if (current == null || !current.m_128425_("BotariumData", 10)) {
            return;
        }

        // The old capabilities are invalidated first, then revived so the provider is valid again
        // before new ones are gathered.
        this.invalidateCaps();
        this.reviveCaps();
        this.gatherCapabilities(() -> stack.m_41720_().initCapabilities(stack, null));
    }
}
