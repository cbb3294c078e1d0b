package com.eltavia.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin accessor exposing the {@code accounts} field of {@code mellaro.money.storage.MoneyWSD},
 * targeted by name so no compile-time reference to the class is needed.
 *
 * <p>Data structure:
 * <ul>
 *   <li>Key 1 — {@code ResourceLocation} currency id.</li>
 *   <li>Key 2 — {@code UUID} of the account holder.</li>
 *   <li>Value — {@code Double} balance.</li>
 * </ul>
 */
@Mixin(targets = "mellaro.money.storage.MoneyWSD", remap = false)
public interface MoneyWSDAccessor {

    /** Accessor for {@code MoneyWSD.accounts}. */
    @Accessor("accounts")
    Map<ResourceLocation, Map<UUID, Double>> lcbridge$getAccounts();
}
