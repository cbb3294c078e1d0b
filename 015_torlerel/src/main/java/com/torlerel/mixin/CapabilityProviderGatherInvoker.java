/*
 * Exposes CapabilityProvider's capability gathering, invalidation and revival methods through an
 * interface that any CapabilityProvider instance, such as an ItemStack, can be cast to.
 */
package com.torlerel.mixin;

import java.util.function.Supplier;

import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CapabilityProvider.class)
public interface CapabilityProviderGatherInvoker {
    /**
     * The annotation value, not the prefixed Java name, picks the target method.
     */
    @Invoker("gatherCapabilities")
    void deepspace$gatherCapabilities(Supplier<ICapabilityProvider> parent);

    @Invoker("invalidateCaps")
    void deepspace$invalidateCaps();

    @Invoker("reviveCaps")
    void deepspace$reviveCaps();
}
