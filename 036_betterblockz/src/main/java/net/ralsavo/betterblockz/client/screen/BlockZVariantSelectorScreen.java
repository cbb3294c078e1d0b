/*
 * Shows a pop-up grid of the items in the held block's group and sends the chosen list index to
 * the server in a BlockZSetVariantMessage. m_7856_ builds the variants list and finds the held
 * item's position. m_88315_ draws a preview, a name and a 5-column grid, and writes selectedIndex
 * from the hovered icon. m_6348_ repeats the layout arithmetic to hit-test a left click against
 * that selectedIndex, so both methods need the same spacing, column count and getGridStartY call.
 * Escape, right click and left clicks outside the grid close the screen without sending anything.
 */
package net.ralsavo.betterblockz.client.screen;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.ralsavo.betterblockz.block.ModBlocks;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class BlockZVariantSelectorScreen extends Screen {
    // Do not pause the game while the selector is open
    @Override
    public boolean m_7043_() {
        return false;
    }
    private final ItemStack heldStack;
    /**
     * Items of the held block's group in list order; null until m_7856_ runs, and an empty list
     * when the held block is in no group.
     */
    private List<net.minecraft.world.item.Item> variants;
    // Set to -1 by default to avoid preselecting the first item
    private int selectedIndex = -1;

    /**
     * Stays -1 when the held item is not in the list.
     */
    private int currentIndex = -1; // The held item's index in the variants list
    /**
     * Unlike hoveredIndex in m_88315_, this is never reset to -1, so the preview keeps the last
     * hovered variant after the pointer leaves the grid.
     */
    private int lastHoveredIndex = -1; // The last hovered index in the selector list

    public BlockZVariantSelectorScreen(ItemStack heldStack) {
        super(Component.m_237113_("Select Variant"));
        this.heldStack = heldStack;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // If not a BlockItem, close the screen
        if (!(heldStack.m_41720_() instanceof BlockItem blockItem)) {
            // The screen closes at once; variants stays null, which m_88315_ and m_6348_ both
            // check before using it.
            Minecraft.m_91087_().m_91152_(null);
            return;
        }
        // Always determine variants by block identity, not by mod type
        net.minecraft.world.level.block.Block heldBlock = blockItem.m_40614_();
        // Try VARIANTS
        variants = ModBlocks.VARIANTS.values().stream()
            .filter(arr -> Arrays.stream(arr).anyMatch(def -> def.get() == heldBlock))
            .flatMap(arr -> Arrays.stream(arr).map(def -> def.get().m_5456_()))
            .toList();
        // Cyberlight lists are tried, in this order, only when no VARIANTS array holds the block,
        // and the first list containing it wins; a block present in several VARIANTS arrays gets
        // all of them joined above.
        if (variants.isEmpty()) {
            // Try CYBERLIGHT_THIN
            if (ModBlocks.CYBERLIGHT_THIN.stream().anyMatch(def -> def.get() == heldBlock)) {
                variants = ModBlocks.CYBERLIGHT_THIN.stream().map(def -> def.get().m_5456_()).toList();
            } else if (ModBlocks.CYBERLIGHT_THIN_ALT.stream().anyMatch(def -> def.get() == heldBlock)) {
                variants = ModBlocks.CYBERLIGHT_THIN_ALT.stream().map(def -> def.get().m_5456_()).toList();
            } else if (ModBlocks.CYBERLIGHT_BAR.stream().anyMatch(def -> def.get() == heldBlock)) {
                variants = ModBlocks.CYBERLIGHT_BAR.stream().map(def -> def.get().m_5456_()).toList();
            } else if (ModBlocks.CYBERLIGHT_BAR_VERTICAL.stream().anyMatch(def -> def.get() == heldBlock)) {
                variants = ModBlocks.CYBERLIGHT_BAR_VERTICAL.stream().map(def -> def.get().m_5456_()).toList();
            }
        }
        // Find the current variant index for the held item
        net.minecraft.world.item.Item heldItem = heldStack.m_41720_();
        // Compares by identity and breaks on the first match, so a duplicated item keeps its
        // earliest position.
        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i) == heldItem) {
                currentIndex = i;
                break;
            }
        }
        // Set initial selectedIndex to currentIndex (for visual feedback)
        selectedIndex = currentIndex;
    }

    // Helper to compute grid offset consistently
    private int getGridStartY(int gridHeight) {
        // Reserve space above grid for preview and name
        int previewSize = 48; // 3x scale of 16
        int nameGap = 6;
        int gapBetweenNameAndGrid = 4;
        int nameHeight = Minecraft.m_91087_().f_91062_.f_92710_;
        int totalHeight = previewSize + nameGap + nameHeight + gapBetweenNameAndGrid + gridHeight;
        // Centres preview, name and grid together: with screen height 240, name height 9 and 7
        // variants (2 rows, gridHeight 40), totalHeight is 48+6+9+4+40 = 107, topY 66, nameY 120,
        // and the grid starts at 133.
        int topY = (this.f_96544_ - totalHeight) / 2;
        int nameY = topY + previewSize + nameGap;
        return nameY + nameHeight + gapBetweenNameAndGrid;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        if (variants == null || variants.isEmpty()) {
            Minecraft.m_91087_().m_91152_(null);
            return;
        }
        var mc = Minecraft.m_91087_();
        int spacing = 20;
        int columns = 5;
        // Rounds up so a partial last row still gets space: 7 variants in 5 columns give 2 rows.
        int rows = (int)Math.ceil(variants.size() / (double)columns);
        int gridWidth = columns * spacing;
        int gridHeight = rows * spacing;
        // Cells are 20 pixels for 16-pixel icons, so the grid is always 100 pixels wide and
        // centred however full its last row is.
        int xStart = this.f_96543_ / 2 - gridWidth / 2;
        int yStart = getGridStartY(gridHeight);

        // Large preview above grid
        float previewScale = 3.0f;
        int previewSize = (int)(16 * previewScale);
        // Lies 4 pixels above the top that getGridStartY reserved: with yStart 133 and name height
        // 9 it is 133-48-9-14 = 62, against topY 66.
        int previewY = yStart - previewSize - mc.f_91062_.f_92710_ - 14;
    int bgPad = 8;
    int bgColor = 0xAA000000;
    // One translucent black panel, padded 8 pixels, covers the preview down to the last grid row;
    // drawn first so icons and text land on top.
    gui.m_280509_(xStart - bgPad, previewY - bgPad, xStart + gridWidth + bgPad, yStart + gridHeight + bgPad, bgColor);
        // Set hoveredIndex on mouse over
        int hoveredIndex = -1;
        // Tests each 16x16 icon; the 4-pixel gaps between cells hover nothing. A hover also writes
        // selectedIndex, which keeps that value after the pointer moves off and is what m_6348_
        // checks.
        for (int i = 0; i < variants.size(); i++) {
            int col = i % columns;
            int row = i / columns;
            int iconX = xStart + col * spacing;
            int iconY = yStart + row * spacing;
            if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                hoveredIndex = i;
                selectedIndex = i;
                break;
            }
        }
        // Track last hovered index for name display
        if (hoveredIndex >= 0) {
            lastHoveredIndex = hoveredIndex;
        }
        // Falls back to the held item's position; if both are -1, no preview or name is drawn.
        int previewIndex = lastHoveredIndex >= 0 ? lastHoveredIndex : currentIndex;
        ItemStack previewStack = (previewIndex >= 0 && previewIndex < variants.size()) ? new ItemStack(variants.get(previewIndex)) : null;
        if (previewStack != null) {
            int previewXCentered = this.f_96543_ / 2 - previewSize / 2;
            gui.m_280168_().m_85836_();
            // Z of 200 lifts the enlarged item above the panel, and the push/pop pair confines the
            // translate and 3x scale to this one item.
            gui.m_280168_().m_252880_(previewXCentered, previewY, 200.0f);
            gui.m_280168_().m_85841_(previewScale, previewScale, previewScale);
            gui.m_280480_(previewStack, 0, 0);
            gui.m_280168_().m_85849_();
            // Draw name below preview, scale to fit grid width if needed
            Component name = previewStack.m_41786_();
            int nameWidth = mc.f_91062_.m_92852_(name);
            float nameScale = 1.0f;
            // Long names shrink to the 100-pixel grid width: a 150-pixel name gets scale 100/150,
            // about 0.67, and is centred as 100 pixels wide.
            if (nameWidth > gridWidth) {
                nameScale = (float)gridWidth / (float)nameWidth;
                nameWidth = (int)(nameWidth * nameScale);
            }
            int nameX = this.f_96543_ / 2 - nameWidth / 2;
            int nameY = previewY + previewSize + 6;
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(nameX, nameY, 0.0f);
            gui.m_280168_().m_85841_(nameScale, nameScale, 1.0f);
            gui.m_280614_(mc.f_91062_, name, 0, 0, 0xFFFFFF, false);
            gui.m_280168_().m_85849_();
        }
        // Draw grid below
        for (int i = 0; i < variants.size(); i++) {
            var item = variants.get(i);
            int col = i % columns;
            int row = i / columns;
            int iconX = xStart + col * spacing;
            int iconY = yStart + row * spacing;
            gui.m_280480_(new ItemStack(item), iconX, iconY);
            // Draw translucent white highlight over the hovered icon
            if (hoveredIndex == i) {
                // The 20x20 highlight reaches 2 pixels past each icon edge, filling its cell.
                gui.m_280509_(iconX - 2, iconY - 2, iconX + 18, iconY + 18, 0x80FFFFFF);
            }
        }
        super.m_88315_(gui, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // With no list there is nothing to hit-test, so base handling applies.
        if (variants == null || variants.isEmpty()) return super.m_6348_(mouseX, mouseY, button);
        // These values must match m_88315_, or the click is tested against a different position
        // than the icon drawn.
        int spacing = 20;
        int columns = 5;
        int rows = (int)Math.ceil(variants.size() / (double)columns);
        int gridWidth = columns * spacing;
        int gridHeight = rows * spacing;
        int xStart = this.f_96543_ / 2 - gridWidth / 2;
        int yStart = getGridStartY(gridHeight);
        // Only the icon stored in selectedIndex is tested, and only for the left button; the index
        // sent is that item's position in variants.
        if (selectedIndex >= 0 && button == 0) {
            int col = selectedIndex % columns;
            int row = selectedIndex / columns;
            int iconX = xStart + col * spacing;
            int iconY = yStart + row * spacing;
            if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                net.ralsavo.betterblockz.network.ModNetworking.CHANNEL.sendToServer(new net.ralsavo.betterblockz.network.payload.BlockZSetVariantMessage(selectedIndex));
                Minecraft.m_91087_().m_91152_(null);
                return true;
            }
        }
            // If left click is outside grid area, close GUI (do nothing else)
            if (button == 0) {
                // The rectangle spans all 5 columns of every row, so a click in a gap or an empty
                // cell of a partial last row counts as inside and keeps the screen open.
                boolean clickedInsideGrid = mouseX >= xStart && mouseX < xStart + gridWidth && mouseY >= yStart && mouseY < yStart + gridHeight;
                if (!clickedInsideGrid) {
                    Minecraft.m_91087_().m_91152_(null);
                    return true;
                }
            }
        return super.m_6348_(mouseX, mouseY, button);
    }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Close on escape
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                Minecraft.m_91087_().m_91152_(null);
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Close when right click is pressed anywhere
            if (button == 1) {
                // The right button closes from anywhere without sending a selection; other buttons
                // reach the base handling.
                Minecraft.m_91087_().m_91152_(null);
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

    // Remove default grey fill
    public void m_280273_(@NotNull GuiGraphics gui) {
        // No fill
    }
}
