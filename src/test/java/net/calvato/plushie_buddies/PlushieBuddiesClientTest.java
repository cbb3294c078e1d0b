/*
 * Client tests for the plushie mod, run on one real client that is started for the whole class in
 * a temporary directory and stopped after it. Tests place blocks and change inventories through
 * the integrated server's player, feed mouse and key input lines to the client, and tick it so
 * changes pass between server and client. They check that the workbench screen selects a recipe on
 * both sides, that a plushie is worn from the inventory screen, and that JEI shows the workbench
 * category.
 */
package net.calvato.plushie_buddies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.ClientInput;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.common.Internal;
import mezz.jei.library.JeiRegistrations;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.block.container.WorkbenchContainer;
import net.calvato.plushie_buddies.block.container.screen.WorkbenchContainerScreen;
import net.calvato.plushie_buddies.block.custom.WorkbenchBlock;
import net.calvato.plushie_buddies.compat.jei.WorkbenchCategory;
import net.calvato.plushie_buddies.item.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlushieBuddiesClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static int count(ServerPlayer player, Item item) {
        // Adds up the counts of every inventory slot that holds the item.
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }

    // ---- P030-J8 screen, with P030-J3 driven from it ----

    @Test
    void rightClickingTheWorkbenchOpensItsScreenWhereClickingARecipeSelectsItOnTheServer() {
        ServerPlayer me = mc.serverPlayer();
        ServerLevel level = (ServerLevel) me.m_9236_();
        BlockPos pos = new BlockPos(0, 64, 3);
        level.m_7731_(pos, ModBlocks.Workbench.get().m_49966_(), 3);
        // The workbench is two blocks tall, so both halves are set by hand, the upper with HALF
        // set to UPPER; the tick lets the client receive them.
        level.m_7731_(pos.m_7494_(), ModBlocks.Workbench.get().m_49966_().m_61124_(WorkbenchBlock.HALF, DoubleBlockHalf.UPPER), 3);
        mc.tick();

        // The click is sent from the client player with a hit on the lower half's north face, as a
        // right click would be, so the server opens the menu.
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64.5, 3.0), Direction.NORTH, pos, false));
        mc.tick();
        WorkbenchContainerScreen screen = assertInstanceOf(WorkbenchContainerScreen.class, mc.f_91080_);
        // Client screen and server menu are separate objects; the test keeps both to check that
        // they agree.
        WorkbenchContainer serverMenu = assertInstanceOf(WorkbenchContainer.class, me.f_36096_);

        Item[] materials = {ModItems.THREAD.get(), ModItems.FABRIC.get(), ModItems.STUFFING.get(), ModItems.SEWING_NEEDLE.get()};
        // Inputs are filled on the server menu, and the tick syncs them so the client menu lists
        // the recipes.
        for (int i = 0; i < 4; i++) serverMenu.f_38839_.get(i).m_5852_(new ItemStack(materials[i], 3));
        mc.tick();
        WorkbenchContainer clientMenu = screen.m_6262_();
        assertTrue(clientMenu.hasInputItem());
        // Three each of the four materials match all 77 recipes.
        assertEquals(77, clientMenu.getNumRecipes());

        // the second recipe button (column 1, row 0 of the grid at 52,14)
        Main.handleInputLine(mc, "click " + (screen.getGuiLeft() + 52 + 16 + 8) + " " + (screen.getGuiTop() + 14 + 8));
        // Buttons are 16 pixels wide, so x offset 52 + 16 + 8 hits the middle of column 1; the
        // tick carries the selection to the server.
        mc.tick();
        assertEquals(1, clientMenu.getSelectedRecipeIndex());
        assertEquals(1, serverMenu.getSelectedRecipeIndex());
        ItemStack result = serverMenu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_();
        // The server's result slot holds the output of the recipe the client lists at index 1, so
        // both sides agree on recipe order.
        assertSame(clientMenu.getRecipes().get(1).m_8043_(mc.f_91073_.m_9598_()).m_41720_(), result.m_41720_());

        Main.handleInputLine(mc, "key key.keyboard.escape");
        mc.tick();
        assertEquals(null, mc.f_91080_);
        // Escape closes the screen, and the server switches back to the player's own inventory
        // menu.
        assertSame(me.f_36095_, me.f_36096_);
        // Closing gives every input back to the player, 3 of each.
        for (Item m : materials) assertEquals(3, count(me, m));
    }

    // ---- P030-J1 worn on the head, from the inventory screen ----

    /** Two plushies picked up on the inventory screen: a click on the helmet slot puts one on the head, the chest slot
     * takes none, and the one left on the pointer is back in the inventory once Escape closes the screen. */
    @Test
    void aPlushieClickedIntoTheHelmetSlotIsWornOneAtATime() {
        ServerPlayer me = mc.serverPlayer();
        Item plushie = ModBlocks.Plushie_Allay.get().m_5456_();
        mc.tick(); // the first-join starter kit comes on the first tick
        // Clearing leaves only the 2 plushies in slot 0, so the starter kit cannot skew the counts
        // at the end.
        me.m_150109_().m_6211_();
        me.m_150109_().m_6836_(0, new ItemStack(plushie, 2));
        ClientInput.input(mc, "key key.keyboard.e");
        assertInstanceOf(InventoryScreen.class, mc.f_91080_);
        ClientInput.input(mc, ClientInput.clickSlot(mc, 31, 0), ClientInput.clickSlot(mc, 0, 0), ClientInput.clickSlot(mc, 1, 0),
                "key key.keyboard.escape");

        // Only one plushie goes onto the head, although two were on the pointer.
        assertEquals(1, me.m_6844_(EquipmentSlot.HEAD).m_41613_());
        assertSame(plushie, me.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertTrue(me.m_6844_(EquipmentSlot.CHEST).m_41619_());
        // The one left on the pointer went back into the main inventory when the screen closed,
        // and the pointer is empty.
        assertEquals(1, me.m_150109_().f_35974_.stream().filter(st -> st.m_41720_() == plushie).mapToInt(ItemStack::m_41613_).sum());
        assertTrue(me.f_36095_.m_142621_().m_41619_());
    }

    // ---- P030-J7 JEI ----

    @Test
    void jeiShowsTheWorkbenchCategoryWithTheServersRecipesAndTheWorkbenchAsCatalyst() {
        JeiRegistrations jei = Internal.getRegistrations();
        IRecipeCategory<?> category = jei.getCategories().stream()
                .filter(c -> c.getRecipeType() == WorkbenchCategory.RECIPE_TYPE).findFirst().orElseThrow();
        // The category is found by its recipe type and must be the mod's own class, titled for the
        // workbench.
        assertInstanceOf(WorkbenchCategory.class, category);
        assertEquals("Plushie Workbench", category.getTitle().getString());
        JeiRegistrations.Drawable background = (JeiRegistrations.Drawable) category.getBackground();
        // The background is checked as a 176 by 75 drawable.
        assertEquals(176, background.width());
        assertEquals(75, background.height());

        // JEI lists the server's 77 workbench recipes, with the workbench item as the sole
        // catalyst.
        assertEquals(77, jei.getRecipes(WorkbenchCategory.RECIPE_TYPE).size());
        List<ItemStack> catalysts = jei.getCatalysts(WorkbenchCategory.RECIPE_TYPE);
        assertEquals(1, catalysts.size());
        assertSame(ModBlocks.Workbench.get().m_5456_(), catalysts.get(0).m_41720_());
    }
}
