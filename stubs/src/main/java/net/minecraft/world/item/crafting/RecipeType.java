// Stand-in for Minecraft's RecipeType: a registered kind of recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only smelting and blasting are declared here, while Minecraft's interface also declares
 * crafting, smoking, campfire and other recipe types.
 */
public interface RecipeType<T extends Recipe<?>> {
    /** SMELTING */
    RecipeType<AbstractCookingRecipe> f_44108_ = m_44119_("smelting");
    /** BLASTING */
    RecipeType<AbstractCookingRecipe> f_44109_ = m_44119_("blasting");

    /** register(String) */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) {
        return Registry.m_122965_(BuiltInRegistries.f_256990_, new ResourceLocation(id), new RecipeType<T>() {
            @Override
            public String toString() {
                return id;
            }
        });
    }
}
