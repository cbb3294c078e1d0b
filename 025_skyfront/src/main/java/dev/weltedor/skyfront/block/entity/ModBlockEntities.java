/*
 * Registers the shahed terminal's block entity type under the "sfw" namespace through a deferred
 * register. register must be handed the mod event bus, or the deferred entry is never created.
 */
package dev.weltedor.skyfront.block.entity;

import dev.weltedor.skyfront.block.ModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "sfw");

    /**
     * The supplier runs only when the deferred register fires, so ModBlocks.SHAHED_TERMINAL.get()
     * is read after blocks exist; the type is tied to that one block.
     */
    public static final RegistryObject<BlockEntityType<ShahedTerminalBlockEntity>> SHAHED_TERMINAL =
            BLOCK_ENTITIES.register("shahed_terminal", () ->
                    BlockEntityType.Builder.m_155273_(
                            ShahedTerminalBlockEntity::new,
                            ModBlocks.SHAHED_TERMINAL.get()
                    ).m_58966_(null)
            );

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
