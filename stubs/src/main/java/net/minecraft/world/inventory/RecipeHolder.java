// Stand-in for Minecraft's RecipeHolder: a container that remembers the recipe last used in it.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

public interface RecipeHolder {
    /** setRecipeUsed(Recipe) */
    void m_6029_(Recipe<?> recipe);

    /** awardUsedRecipes(Player, List): unlocking recipes in a recipe book is not kept here. */
    default void m_58395_(Player player, List<ItemStack> items) {
    }
}
