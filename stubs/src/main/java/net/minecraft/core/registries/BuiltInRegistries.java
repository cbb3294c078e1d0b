// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, filled by vanilla content and RegisterEvent.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryManager;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** BLOCK */
    public static final Registry<Block> f_256975_ = create(Registries.f_256747_, "air");
    /** ITEM */
    public static final Registry<Item> f_257033_ = create(Registries.f_256913_, "air");
    /** CREATIVE_MODE_TAB */
    public static final Registry<CreativeModeTab> f_279662_ = create(Registries.f_279569_, null);

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultId) {
        return RegistryManager.ACTIVE.getRegistry(key, defaultId == null ? null : new ResourceLocation(defaultId));
    }
}
