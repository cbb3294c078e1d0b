/*
 * Registers the mod's items: two foods, a saddle item, the abnormality scanner, and one block item
 * for each of the six blocks in DSBlocks, all under the "deepspace" namespace. Every supplier runs
 * only when the item registry event fires. The block item suppliers read DSBlocks entries, so they
 * depend on Forge filling the block registry before the item registry.
 */
package com.torlerel.init;

import com.torlerel.items.AbnormalityScannerItem;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers all items used by the mod.
 */
public final class DSItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "deepspace");

    /**
     * Raw meat carries two effects, each applied with probability 1.0f. The first lasts 600 ticks
     * (30 seconds at 20 ticks per second) at amplifier 1, and the second lasts 300 ticks (15
     * seconds) at amplifier 0. Both are passed as suppliers, so each call builds a new
     * MobEffectInstance instead of sharing one.
     */
    public static final RegistryObject<Item> SPACE_WHALE_MEAT =
            ITEMS.register("space_whale_meat", () -> new Item(
                    new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(4)
                                    .m_38758_(0.3f)
                                    .m_38757_()
                                    .effect(() -> new MobEffectInstance(MobEffects.f_19612_, 600, 1), 1.0f)
                                    .effect(() -> new MobEffectInstance(MobEffects.f_19604_, 300, 0), 1.0f)
                                    .m_38767_())));

    /**
     * The cooked steak passes 16 and 1.0f where the raw meat passes 4 and 0.3f, and it carries no
     * effects.
     */
    public static final RegistryObject<Item> SPACE_WHALE_STEAK =
            ITEMS.register("space_whale_steak", () -> new Item(
                    new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(16)
                                    .m_38758_(1.0f)
                                    .m_38757_()
                                    .m_38767_())));

    public static final RegistryObject<Item> SPACE_WHALE_SADDLE =
            ITEMS.register("space_whale_saddle", () -> new Item(
                    new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ABNORMALITY_SCANNER =
            ITEMS.register("abnormality_scanner", () -> new AbnormalityScannerItem(
                    new Item.Properties().m_41487_(1)));

    // Block items
    public static final RegistryObject<Item> EXOTIC_ICE_ITEM =
            ITEMS.register("exotic_ice", () -> new BlockItem(
                    DSBlocks.EXOTIC_ICE.get(), new Item.Properties()));

    /**
     * Like EXOTIC_ICE_ITEM above, each block item reuses its block's id. Items and blocks live in
     * separate registries, so deepspace:tar_shell can name both without clashing.
     */
    public static final RegistryObject<Item> TAR_SHELL_ITEM =
            ITEMS.register("tar_shell", () -> new BlockItem(
                    DSBlocks.TAR_SHELL.get(), new Item.Properties()));

    public static final RegistryObject<Item> ALIEN_STONE_ITEM =
            ITEMS.register("alien_stone", () -> new BlockItem(
                    DSBlocks.ALIEN_STONE.get(), new Item.Properties()));

    public static final RegistryObject<Item> FOSSIL_ITEM =
            ITEMS.register("fossil", () -> new BlockItem(
                    DSBlocks.FOSSIL.get(), new Item.Properties()));

    public static final RegistryObject<Item> BREEDER_REACTOR_ITEM =
            ITEMS.register("breeder_reactor", () -> new BlockItem(
                    DSBlocks.BREEDER_REACTOR.get(), new Item.Properties()));

    /**
     * Unlike the other block items, this one passes 64 to m_41487_ explicitly.
     */
    public static final RegistryObject<Item> SHIP_SCANNER_ITEM =
            ITEMS.register("ship_scanner", () -> new BlockItem(
                    DSBlocks.SHIP_SCANNER.get(), new Item.Properties().m_41487_(64)));
}
