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
    /** FLUID */
    public static final Registry<net.minecraft.world.level.material.Fluid> f_257020_ = create(Registries.f_256808_, "empty");
    /** BLOCK_ENTITY_TYPE */
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> f_257049_ = create(Registries.f_256922_, null);
    /** MENU */
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> f_256818_ = create(Registries.f_256798_, null);
    /** RECIPE_TYPE */
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> f_256990_ = create(Registries.f_256954_, null);
    /** RECIPE_SERIALIZER */
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> f_256769_ = create(Registries.f_256764_, null);
    /** ENCHANTMENT */
    public static final Registry<net.minecraft.world.item.enchantment.Enchantment> f_256876_ = create(Registries.f_256762_, null);
    /** ENTITY_TYPE */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = create(Registries.f_256939_, "pig");
    /** CREATIVE_MODE_TAB */
    public static final Registry<CreativeModeTab> f_279662_ = create(Registries.f_279569_, null);

    /**
     * BLOCK and ENTITY_TYPE refer to the same registries as f_256975_ and f_256780_, while
     * Minecraft's class declares each registry under a single field name.
     */
    public static final Registry<Block> BLOCK = f_256975_;
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = f_256780_;

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultId) {
        return RegistryManager.ACTIVE.getRegistry(key, defaultId == null ? null : new ResourceLocation(defaultId));
    }
}
