/*
 * Registers the codec that lets Forge load a global loot modifier from data files, under the
 * deepspace namespace.
 */
package com.torlerel.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class DSLootModifiers {

    private DSLootModifiers() {
    }

    /**
     * Entries only take effect once this register is attached to a mod event bus.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> MODIFIERS = DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "deepspace");

    /**
     * The resulting id, deepspace:remove_tnt, is what a loot modifier JSON names as its type; the
     * supplier delays reading the codec until registration.
     */
    public static final RegistryObject<Codec<TntLootModifier>> REMOVE_TNT = MODIFIERS.register("remove_tnt", () -> TntLootModifier.CODEC);
}
