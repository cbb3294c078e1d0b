/*
 * Declares the mod's blocks and the block entity types for two of them, all under the "deepspace"
 * namespace. Each block and block entity type is built by a supplier only when its deferred
 * register is attached to the mod event bus and the registry event fires, so nothing is
 * constructed when the class loads. The two block entity suppliers read a block's RegistryObject,
 * so block registration must finish before block entity types are built, which is the order
 * Forge's registry events follow.
 */
package com.torlerel.init;

import com.torlerel.blocks.AlienStoneBlock;
import com.torlerel.blocks.BreederReactorBlock;
import com.torlerel.blocks.BreederReactorBlockEntity;
import com.torlerel.blocks.ExoticIceBlock;
import com.torlerel.blocks.ShipScannerBlock;
import com.torlerel.blocks.ShipScannerBlockEntity;
import com.torlerel.blocks.TarShellBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers blocks and their block entities.
 */
public final class DSBlocks {
    /**
     * Holds the block entries, whose ids become deepspace:<name>; DSItems and DSMenuTypes reuse
     * the same names for the matching block items and menus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "deepspace");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deepspace");

    /**
     * The last lambda returns false for every state, level and position, so that predicate never
     * holds for exotic ice.
     */
    public static final RegistryObject<Block> EXOTIC_ICE =
            BLOCKS.register("exotic_ice", () -> new ExoticIceBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283828_)
                            .m_60978_(0.5f)
                            .m_60918_(SoundType.f_56744_)
                            .m_60955_()
                            .m_60971_((state, level, pos) -> false)
            ));

    public static final RegistryObject<Block> TAR_SHELL =
            BLOCKS.register("tar_shell", () -> new TarShellBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283927_)
                            .m_60913_(2.0f, 6.0f)
                            .m_60918_(SoundType.f_56718_)
            ));

    public static final RegistryObject<Block> ALIEN_STONE =
            BLOCKS.register("alien_stone", () -> new AlienStoneBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283784_)
                            .m_60913_(3.0f, 8.0f)
                            .m_60918_(SoundType.f_56742_)
                            .m_60999_()
            ));

    public static final RegistryObject<Block> FOSSIL =
            BLOCKS.register("fossil", () -> new Block(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283761_)
                            .m_60913_(1.5f, 3.0f)
                            .m_60918_(SoundType.f_56724_)
                            .m_60999_()
            ));

    /**
     * The per-state lambda gives 7 while the block's ACTIVE property is true and 0 otherwise, so
     * the value changes only when ACTIVE changes through a block state update.
     */
    public static final RegistryObject<Block> BREEDER_REACTOR =
            BLOCKS.register("breeder_reactor", () -> new BreederReactorBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283832_)
                            .m_60913_(5.0f, 30.0f)
                            .m_60918_(SoundType.f_56743_)
                            .m_60953_(state -> state.m_61143_(BreederReactorBlock.ACTIVE) ? 7 : 0)
            ));

    /**
     * Binds this block entity type to the breeder reactor block. BREEDER_REACTOR.get() runs inside
     * the supplier, after blocks are registered; calling it any earlier would throw because the
     * entry would not be present yet.
     */
    public static final RegistryObject<BlockEntityType<BreederReactorBlockEntity>> BREEDER_REACTOR_BE =
            BLOCK_ENTITIES.register("breeder_reactor", () ->
                    BlockEntityType.Builder.m_155273_(BreederReactorBlockEntity::new,
                            BREEDER_REACTOR.get()).m_58966_(null));

    public static final RegistryObject<Block> SHIP_SCANNER =
            BLOCKS.register("ship_scanner", () -> new ShipScannerBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283906_)
                            .m_60913_(3.0f, 15.0f)
                            .m_60918_(SoundType.f_56743_)
            ));

    /**
     * Follows the same pattern as BREEDER_REACTOR_BE: this block entity type is valid only on
     * SHIP_SCANNER, whose entry must already exist when this supplier runs.
     */
    public static final RegistryObject<BlockEntityType<ShipScannerBlockEntity>> SHIP_SCANNER_BE =
            BLOCK_ENTITIES.register("ship_scanner", () ->
                    BlockEntityType.Builder.m_155273_(ShipScannerBlockEntity::new,
                            SHIP_SCANNER.get()).m_58966_(null));
}
