// Stand-in for JEI's IJeiRuntime: JEI while it runs in a world (its screens and overlays).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IBookmarkOverlay getBookmarkOverlay();

    IIngredientListOverlay getIngredientListOverlay();
}
