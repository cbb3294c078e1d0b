// Stand-in for JEI's IBookmarkOverlay: the bookmark list beside screens.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.world.item.ItemStack;

public interface IBookmarkOverlay {
    Optional<ITypedIngredient<?>> getIngredientUnderMouse();

    ItemStack getItemStackUnderMouse();
}
