/*
 * Draws the workbench menu and lets the player pick one of its recipes from a grid of four columns
 * by three rows. Longer lists scroll by dragging the handle or turning the wheel. The menu reports
 * input changes through the listener set up in the constructor, and containerChanged then decides
 * whether the grid is shown. Drawing, clicking and scrolling all read scrollOffs and startIndex,
 * so the grid that is drawn and the grid that is clicked always line up. startIndex stays a
 * multiple of four.
 */
package net.calvato.plushie_buddies.block.container.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.calvato.plushie_buddies.block.container.WorkbenchContainer;
import net.calvato.plushie_buddies.recipe.WorkbenchRecipe;

/**
 * Stonecutter-like screen: once all four inputs are filled, the matching recipes show as a grid of
 * 4 columns and 3 rows with a scroll bar; clicking one selects it on both sides.
 */
public class WorkbenchContainerScreen extends AbstractContainerScreen<WorkbenchContainer> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("plushie_buddies", "textures/gui/container/workbench.png");
    /**
     * Twelve cells fit at once, and that count is also the threshold above which the scroll bar
     * turns active.
     */
    private static final int RECIPES_COLUMNS = 4;
    private static final int RECIPES_ROWS = 3;
    private static final int RECIPES_IMAGE_SIZE_WIDTH = 16;
    private static final int RECIPES_IMAGE_SIZE_HEIGHT = 18;
    private static final int SCROLLER_WIDTH = 12;
    private static final int SCROLLER_HEIGHT = 15;
    /**
     * Height of the whole scroll track, used both to hit-test a click and to map a drag to
     * scrollOffs.
     */
    private static final int SCROLLER_FULL_HEIGHT = 54;
    private static final int RECIPES_X = 52;
    private static final int RECIPES_Y = 14;
    private static final int SCROLLER_X = 119;
    private static final int SCROLLER_Y = 15;

    /**
     * Scroll position as a fraction, clamped to 0..1 wherever it is set; 0 shows the first row.
     */
    private float scrollOffs;
    /**
     * Set only by a click on the track, so that the following drags move the handle.
     */
    private boolean scrolling;
    // Index des ersten sichtbaren Rezepts
    private int startIndex;
    /**
     * Mirrors the menu's hasInputItem; while false the grid is neither drawn nor clickable, and
     * the bar draws as inactive.
     */
    private boolean displayRecipes;

    public WorkbenchContainerScreen(WorkbenchContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        // Without this listener displayRecipes would stay false and no recipe would ever show.
        pMenu.registerUpdateListener(this::containerChanged);
        --this.f_97729_;
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        this.m_280072_(pGuiGraphics, pMouseX, pMouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics pGuiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        pGuiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        // The handle moves down by up to 41 pixels; for example, scrollOffs 0.5 gives (int) 20.5 =
        // 20.
        int scroller = (int) (41.0F * this.scrollOffs);
        // The handle sprite is read at u 176 while the bar is active and 12 pixels further right
        // when it is not.
        pGuiGraphics.m_280218_(TEXTURE, x + SCROLLER_X, y + SCROLLER_Y + scroller, 176 + (this.isScrollBarActive() ? 0 : SCROLLER_WIDTH), 0, SCROLLER_WIDTH, SCROLLER_HEIGHT);
        if (!this.displayRecipes) return;
        List<WorkbenchRecipe> recipes = this.f_97732_.getRecipes();
        // Clamped to the recipe count so a short last page draws only what exists; with startIndex
        // 8 and 10 recipes, only i 8 and 9 run.
        int end = Math.min(this.startIndex + RECIPES_COLUMNS * RECIPES_ROWS, this.f_97732_.getNumRecipes());
        for (int i = this.startIndex; i < end; ++i) {
            int j = i - this.startIndex;
            // j is the slot within the visible grid; j 5 is column 1, row 1, so 16 pixels right
            // and 18 down from the grid corner, plus 2.
            int bx = x + RECIPES_X + j % RECIPES_COLUMNS * RECIPES_IMAGE_SIZE_WIDTH;
            int by = y + RECIPES_Y + j / RECIPES_COLUMNS * RECIPES_IMAGE_SIZE_HEIGHT + 2;
            // Picks the button sprite row below the panel image: 18 for the selected recipe, 36
            // for the hovered one, 0 otherwise.
            int v = i == this.f_97732_.getSelectedRecipeIndex() ? 18 : pMouseX >= bx && pMouseY >= by && pMouseX < bx + 16 && pMouseY < by + 18 ? 36 : 0;
            pGuiGraphics.m_280218_(TEXTURE, bx, by - 1, 0, this.f_97727_ + v, RECIPES_IMAGE_SIZE_WIDTH, RECIPES_IMAGE_SIZE_HEIGHT);
            pGuiGraphics.m_280480_(recipes.get(i).m_8043_(this.f_96541_.f_91073_.m_9598_()), bx, by);
        }
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        // Cleared on every click, so a click anywhere else ends a previous drag.
        this.scrolling = false;
        if (this.displayRecipes) {
            int x = this.f_97735_ + RECIPES_X;
            int y = this.f_97736_ + RECIPES_Y;
            int end = Math.min(this.startIndex + RECIPES_COLUMNS * RECIPES_ROWS, this.f_97732_.getNumRecipes());
            for (int i = this.startIndex; i < end; ++i) {
                int j = i - this.startIndex;
                // Uses the same cell layout as drawing but without the 2-pixel shift; a click at
                // dx 15.9, dy 17.9 still hits that cell.
                double dx = pMouseX - (double) (x + j % RECIPES_COLUMNS * RECIPES_IMAGE_SIZE_WIDTH);
                double dy = pMouseY - (double) (y + j / RECIPES_COLUMNS * RECIPES_IMAGE_SIZE_HEIGHT);
                // Die Auswahl läuft zuerst im Client-Menü, dann als Knopf-Klick an den Server.
                if (dx >= 0.0D && dy >= 0.0D && dx < 16.0D && dy < 18.0D && this.f_97732_.m_6366_(this.f_96541_.f_91074_, i)) {
                    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, i);
                    return true;
                }
            }
            int sx = this.f_97735_ + SCROLLER_X;
            // The track's hit box starts 9 pixels below the panel top and spans the full 54
            // pixels.
            int sy = this.f_97736_ + 9;
            if (pMouseX >= (double) sx && pMouseX < (double) (sx + SCROLLER_WIDTH) && pMouseY >= (double) sy && pMouseY < (double) (sy + SCROLLER_FULL_HEIGHT)) {
                this.scrolling = true;
            }
        }
        return super.m_6375_(pMouseX, pMouseY, pButton);
    }

    @Override
    public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        if (this.scrolling && this.isScrollBarActive()) {
            int top = this.f_97736_ + RECIPES_Y;
            int bottom = top + SCROLLER_FULL_HEIGHT;
            // Centres the 15-pixel handle on the pointer: with top at 100, a pointer at 107.5
            // gives 0 and one at 146.5 gives 39 / 39 = 1.
            this.scrollOffs = ((float) pMouseY - (float) top - 7.5F) / ((float) (bottom - top) - 15.0F);
            this.scrollOffs = Math.max(0.0F, Math.min(1.0F, this.scrollOffs));
            // Rounds to the nearest row, then turns rows into an index; with 20 recipes there are
            // 2 hidden rows, and 0.6 * 2 + 0.5 = 1.7 gives row 1, so startIndex 4.
            this.startIndex = (int) ((double) (this.scrollOffs * (float) this.getOffscreenRows()) + 0.5D) * RECIPES_COLUMNS;
            return true;
        }
        return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    @Override
    public boolean m_6050_(double pMouseX, double pMouseY, double pDelta) {
        if (this.isScrollBarActive()) {
            int rows = this.getOffscreenRows();
            // One notch moves one hidden row; with 2 hidden rows, a delta of 1 lowers scrollOffs
            // by 0.5, toward the top.
            float step = (float) pDelta / (float) rows;
            this.scrollOffs = Math.max(0.0F, Math.min(1.0F, this.scrollOffs - step));
            this.startIndex = (int) ((double) (this.scrollOffs * (float) rows) + 0.5D) * RECIPES_COLUMNS;
        }
        // The wheel counts as handled even when there is nothing to scroll.
        return true;
    }

    private boolean isScrollBarActive() {
        return this.displayRecipes && this.f_97732_.getNumRecipes() > RECIPES_COLUMNS * RECIPES_ROWS;
    }

    /**
     * Rows below the three visible ones; the scroll bar spans exactly these.
     */
    private int getOffscreenRows() {
        // Rounds the count up to whole rows, so 13 recipes make 4 rows and 1 hidden row. Callers
        // only reach this while the bar is active, so the result is at least 1 and the wheel step
        // never divides by zero.
        return (this.f_97732_.getNumRecipes() + RECIPES_COLUMNS - 1) / RECIPES_COLUMNS - RECIPES_ROWS;
    }

    // Wird bei jeder Änderung der vier Eingaben vom Menü aufgerufen.
    private void containerChanged() {
        // While inputs stay filled, the scroll position is kept, so changing one input does not
        // jump the list back to the top.
        this.displayRecipes = this.f_97732_.hasInputItem();
        if (!this.displayRecipes) {
            this.scrollOffs = 0.0F;
            this.startIndex = 0;
        }
    }
}
