/*
 * Server tests for the plushie mod: plushie blocks, the two-block workbench, its menu, the
 * workbench recipe type and serializer, creative tabs and the data run. Each test starts a fresh
 * TestServer, has a player join and puts stone at GROUND as a floor to place on. use drives right
 * clicks through the player's game mode, and placeWorkbench and openWorkbench build on it, so menu
 * tests start from a workbench that was placed and opened as in play. Inputs are filled straight
 * into the menu's first slots, and count totals the player's inventory to show where items ended
 * up.
 */
package net.calvato.plushie_buddies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.TestServer;
import io.netty.buffer.Unpooled;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.block.container.WorkbenchContainer;
import net.calvato.plushie_buddies.block.custom.Plushie;
import net.calvato.plushie_buddies.block.custom.WorkbenchBlock;
import net.calvato.plushie_buddies.block.entity.blockentity.WorkbenchBlockEntity;
import net.calvato.plushie_buddies.item.ModCreativeModeTabs;
import net.calvato.plushie_buddies.item.ModItems;
import net.calvato.plushie_buddies.recipe.ModRecipeSerializers;
import net.calvato.plushie_buddies.recipe.ModRecipeTypes;
import net.calvato.plushie_buddies.recipe.WorkbenchRecipe;
import net.calvato.plushie_buddies.sound.ModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlushieBuddiesTest {
    /**
     * Floor block for placements; what is placed on its top lands one block above it.
     */
    private static final BlockPos GROUND = new BlockPos(2, 70, 2);
    private TestServer host;
    private ServerLevel level;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        alex = host.join("Alex");
        level.m_7731_(GROUND, Blocks.f_50069_.m_49966_(), 3);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("plushie_buddies", path));
    }

    /** Right-click on the given face of the block at pos with the given hand, holding the stack in it. */
    private InteractionResult use(BlockPos pos, Direction face, InteractionHand hand, ItemStack held) {
        alex.m_21008_(hand, held);
        // The hit is at the block's centre; the face given decides which side is clicked, and so
        // where a placed block goes.
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        return alex.f_8941_.m_7179_(alex, level, held, hand, new BlockHitResult(at, face, pos, false));
    }

    /** Places the workbench on the ground block and returns its lower position. */
    private BlockPos placeWorkbench() {
        use(GROUND, Direction.UP, InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.Workbench.get()));
        // Placing on the UP face puts the lower half right above the ground and the upper half
        // above that.
        return GROUND.m_7494_();
    }

    private WorkbenchContainer openWorkbench() {
        BlockPos lower = placeWorkbench();
        // An empty-hand click on the upper half, which opens the menu as well as the lower half
        // does.
        use(lower.m_7494_(), Direction.NORTH, InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return assertInstanceOf(WorkbenchContainer.class, alex.f_36096_);
    }

    private static void fill(WorkbenchContainer menu, Item... inputs) {
        // Each input slot gets 2 of its item, enough for two crafts.
        for (int i = 0; i < inputs.length; i++) menu.f_38839_.get(i).m_5852_(new ItemStack(inputs[i], 2));
    }

    private static Item[] materials() {
        // The four materials in the slot order the recipes expect.
        return new Item[]{ModItems.THREAD.get(), ModItems.FABRIC.get(), ModItems.STUFFING.get(), ModItems.SEWING_NEEDLE.get()};
    }

    private int count(Item item) {
        int n = 0;
        for (int i = 0; i < alex.m_150109_().m_6643_(); i++) {
            ItemStack s = alex.m_150109_().m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }

    // ---- P030-J1 plushies ----

    @Test
    void plushiePlacedFromItsItemFacesThePlayerSqueaksWithoutClaimingTheClickAndIsWornOnTheHead() {
        alex.m_146922_(90.0F); // looking west
        Item allay = item("plushie_allay");
        assertTrue(use(GROUND, Direction.UP, InteractionHand.MAIN_HAND, new ItemStack(allay)).m_19077_());
        BlockPos pos = GROUND.m_7494_();
        BlockState placed = level.m_8055_(pos);
        assertSame(ModBlocks.Plushie_Allay.get(), placed.m_60734_());
        // With the player looking west, the placed plushie faces east, back toward them.
        assertEquals(Direction.EAST, placed.m_61143_(Plushie.f_54117_));

        // The box read from the shape starts 3/16 in along x, ends 13/16 along z and tops out at
        // 10/16.
        AABB box = placed.m_60808_(level, pos).m_83299_().get(0);
        assertEquals(3.0 / 16, box.minX, 1e-9);
        assertEquals(13.0 / 16, box.maxZ, 1e-9);
        assertEquals(10.0 / 16, box.maxY, 1e-9);

        assertEquals(InteractionResult.PASS, use(pos, Direction.UP, InteractionHand.MAIN_HAND, ItemStack.f_41583_));
        assertEquals(InteractionResult.PASS, use(pos, Direction.UP, InteractionHand.OFF_HAND, ItemStack.f_41583_));
        // Either hand returns PASS, so the click is not claimed, and the block state remains the
        // same instance.
        assertSame(placed, level.m_8055_(pos));
        assertSame(ModSounds.Plushie_Sound.get(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("plushie_buddies", "plushie_sound")));

        // The plushie's item is worn on the head, while a plain material goes to the main hand.
        assertEquals(EquipmentSlot.HEAD, LivingEntity.m_147233_(new ItemStack(allay)));
        assertEquals(EquipmentSlot.MAINHAND, LivingEntity.m_147233_(new ItemStack(ModItems.FABRIC.get())));
    }

    @Test
    void everyPlushieIsAFacingPlushieBlockWithAnItemOfItsName() {
        List<Block> blocks = ModBlocks.BLOCKS.getEntries().stream().map(r -> r.get()).toList();
        // 78 registered blocks: 77 plushies and the workbench.
        assertEquals(78, blocks.size());
        assertEquals(77, blocks.stream().filter(b -> b instanceof Plushie).count());
        assertTrue(blocks.contains(ModBlocks.Plushie_Ravanger.get()) && blocks.contains(ModBlocks.Plushie_Yoga.get()));
        for (Block b : blocks) {
            // Each block's item, looked up by the block's own registry path, must be a block item
            // for that same block.
            assertSame(b, ((net.minecraft.world.item.BlockItem) item(ForgeRegistries.BLOCKS.getKey(b).m_135815_())).m_40614_());
        }
        for (Direction d : List.of(Direction.SOUTH, Direction.WEST, Direction.EAST)) {
            BlockState s = ModBlocks.Plushie_Cow.get().m_49966_().m_61124_(Plushie.f_54117_, d);
            // A plushie's shape stays a single box for each facing checked.
            assertEquals(1, s.m_60808_(level, GROUND).m_83299_().size());
        }
    }

    // ---- P030-J2 workbench block ----

    @Test
    void workbenchStandsTwoTallWithItsEntityBelowAndOpensItsMenuFromEitherHalf() {
        alex.m_146922_(180.0F); // looking north
        BlockPos lower = placeWorkbench();
        BlockState bottom = level.m_8055_(lower);
        BlockState top = level.m_8055_(lower.m_7494_());
        assertEquals(DoubleBlockHalf.LOWER, bottom.m_61143_(WorkbenchBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, top.m_61143_(WorkbenchBlock.HALF));
        // With the player looking north, the workbench faces south, toward them.
        assertEquals(Direction.SOUTH, bottom.m_61143_(WorkbenchBlock.FACING));
        assertInstanceOf(WorkbenchBlockEntity.class, level.m_7702_(lower));
        // Only the lower half carries a block entity.
        assertNull(level.m_7702_(lower.m_7494_()));
        host.tick(3);

        // The lower half returns CONSUME and opens the menu; after the menu is closed, the upper
        // half opens it too.
        assertEquals(InteractionResult.CONSUME, use(lower, Direction.NORTH, InteractionHand.MAIN_HAND, ItemStack.f_41583_));
        assertInstanceOf(WorkbenchContainer.class, alex.f_36096_);
        alex.m_6915_();
        use(lower.m_7494_(), Direction.NORTH, InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertInstanceOf(WorkbenchContainer.class, alex.f_36096_);
    }

    @Test
    void breakingEitherHalfTakesTheOtherAlong() {
        // The floor catches the dropped item so it comes to rest next to the workbench.
        host.run("fill -2 70 -2 6 70 6 minecraft:stone"); // a 9x9 floor
        BlockPos lower = placeWorkbench();
        alex.f_8941_.m_9280_(lower.m_7494_());
        // Breaking only the upper half through the player leaves both halves empty.
        assertTrue(level.m_8055_(lower).m_60795_());
        assertTrue(level.m_8055_(lower.m_7494_()).m_60795_());
        host.tick(60);
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(lower).m_82400_(2.0D));
        // After 60 ticks there is exactly one drop, the workbench item, resting on the floor at y
        // 71 with almost no horizontal speed.
        assertTrue(drops.size() == 1 && drops.get(0).m_32055_().m_150930_(ModBlocks.Workbench.get().m_5456_())
                && drops.get(0).m_20186_() == 71.0D && drops.get(0).m_20184_().m_165925_() < 1.0E-6D, "the workbench drops and comes to rest");

        placeWorkbench();
        level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 3);
        // Replacing the lower half directly also takes the upper half and leaves no block entity
        // behind.
        assertTrue(level.m_8055_(lower.m_7494_()).m_60795_());
        assertNull(level.m_7702_(lower));
    }

    @Test
    void workbenchIsRefusedWhereItsUpperHalfCannotGo() {
        BlockPos high = new BlockPos(2, level.m_151558_() - 2, 2);
        level.m_7731_(high, Blocks.f_50069_.m_49966_(), 3);
        use(high, Direction.UP, InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.Workbench.get()));
        // Placed on a block near the level's top, the workbench does not appear, as its upper half
        // would have no room.
        assertTrue(level.m_8055_(high.m_7494_()).m_60795_());

        level.m_7731_(GROUND.m_6630_(2), Blocks.f_50069_.m_49966_(), 3);
        use(GROUND, Direction.UP, InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.Workbench.get()));
        // Stone two blocks above the ground fills the place the upper half needs, so this
        // placement is refused too.
        assertTrue(level.m_8055_(GROUND.m_7494_()).m_60795_());
    }

    // ---- P030-J3 workbench menu ----

    @Test
    void fourInputsListThePlushieRecipesAndTakingTheChosenOneUsesOneOfEach() {
        WorkbenchContainer menu = openWorkbench();
        fill(menu, materials());
        assertTrue(menu.hasInputItem());
        // Two of each of the four materials match all 77 recipes, with nothing selected yet.
        assertEquals(77, menu.getNumRecipes());
        assertEquals(-1, menu.getSelectedRecipeIndex());

        // Menu button 0 selects recipe 0, which fills the result slot with the allay plushie.
        assertTrue(menu.m_6366_(alex, 0));
        assertEquals(0, menu.getSelectedRecipeIndex());
        assertSame(ModBlocks.Plushie_Allay.get().m_5456_(), menu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_().m_41720_());

        menu.m_150399_(WorkbenchContainer.RESULT_SLOT, 0, ClickType.PICKUP, alex);
        assertSame(ModBlocks.Plushie_Allay.get().m_5456_(), menu.m_142621_().m_41720_());
        // Taking the result uses one of each input, 2 down to 1, and the result refills since the
        // inputs still match.
        for (int i = 0; i < 4; i++) assertEquals(1, menu.f_38839_.get(i).m_7993_().m_41613_());
        assertSame(ModBlocks.Plushie_Allay.get().m_5456_(), menu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_().m_41720_());

        // shift-click on the result crafts until an input runs out
        menu.m_150399_(WorkbenchContainer.RESULT_SLOT, 0, ClickType.QUICK_MOVE, alex);
        // Only one more craft is possible with 1 of each, so a single plushie reaches the
        // inventory; the one already on the pointer is not in it.
        assertEquals(1, count(ModBlocks.Plushie_Allay.get().m_5456_()));
        for (int i = 0; i < 4; i++) assertTrue(menu.f_38839_.get(i).m_7993_().m_41619_());
        // With every input empty, the recipe list and the result are cleared.
        assertFalse(menu.hasInputItem());
        assertTrue(menu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_().m_41619_());
    }

    @Test
    void inputsMatchBySlotAndAMissingOneClearsListSelectionAndResult() {
        WorkbenchContainer menu = openWorkbench();
        Item[] swapped = materials();
        Item first = swapped[0];
        swapped[0] = swapped[1];
        swapped[1] = first;
        fill(menu, swapped);
        // Recipes match by slot, so fabric in slot 0 and thread in slot 1 match nothing.
        assertEquals(0, menu.getNumRecipes());
        assertFalse(menu.hasInputItem());

        fill(menu, materials());
        menu.m_6366_(alex, 5);
        // Button 500 lies past the 77 recipes; the call still returns true, but the selection
        // stays at 5.
        assertTrue(menu.m_6366_(alex, 500));
        assertEquals(5, menu.getSelectedRecipeIndex());
        // Emptying one input clears the recipe list, the selection and the result together.
        menu.f_38839_.get(2).m_5852_(ItemStack.f_41583_);
        assertEquals(0, menu.getNumRecipes());
        assertEquals(-1, menu.getSelectedRecipeIndex());
        assertTrue(menu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_().m_41619_());
    }

    @Test
    void anInputChangedToAnotherItemClearsSelectionAndResult() {
        WorkbenchContainer menu = openWorkbench();
        fill(menu, materials());
        menu.m_6366_(alex, 5);
        assertFalse(menu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_().m_41619_());
        // Swapping input 0 for another item has the same effect as emptying it.
        menu.f_38839_.get(0).m_5852_(new ItemStack(ModItems.FABRIC.get(), 2));
        assertEquals(0, menu.getNumRecipes());
        assertEquals(-1, menu.getSelectedRecipeIndex());
        assertTrue(menu.f_38839_.get(WorkbenchContainer.RESULT_SLOT).m_7993_().m_41619_());
    }

    @Test
    void shiftClickFillsTheInputsFromTheInventoryAndClosingGivesThemBack() {
        WorkbenchContainer menu = openWorkbench();
        alex.m_150109_().m_6836_(9, new ItemStack(ModItems.FABRIC.get(), 3));
        // Menu slot 5 holds the stack from inventory index 9; shift-clicking it moves all 3 fabric
        // into input 0.
        menu.m_150399_(5, 0, ClickType.QUICK_MOVE, alex);
        assertEquals(3, menu.f_38839_.get(0).m_7993_().m_41613_());
        // Shift-clicking input 0 sends the 3 fabric back to the inventory.
        menu.m_150399_(0, 0, ClickType.QUICK_MOVE, alex);
        assertEquals(3, count(ModItems.FABRIC.get()));
        assertTrue(menu.f_38839_.get(0).m_7993_().m_41619_());

        fill(menu, materials());
        alex.m_6915_();
        // Closing returns the inputs: fabric is the 3 from before plus 2 from its input, every
        // other material 2.
        for (Item m : materials()) assertEquals(m == ModItems.FABRIC.get() ? 5 : 2, count(m));
    }

    @Test
    void menuClosesWhenTheWorkbenchIsGone() {
        WorkbenchContainer menu = openWorkbench();
        fill(menu, materials());
        // Replacing the lower half takes the workbench away, so the menu is no longer valid for
        // the player.
        level.m_7731_(GROUND.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        assertFalse(menu.m_6875_(alex));
        host.tick(1);
        // On the next tick the server closes it, back to the inventory menu, and the inputs come
        // back, 2 thread among them.
        assertSame(alex.f_36095_, alex.f_36096_);
        assertEquals(2, count(ModItems.THREAD.get()));
    }

    // ---- P030-J4 recipe type and serializer ----

    private static JsonObject recipeJson(String... items) {
        // A workbench recipe with the given ingredient items in order and a result of 2 cow
        // plushies.
        JsonObject json = new JsonObject();
        json.addProperty("type", "plushie_buddies:workbench");
        JsonArray ingredients = new JsonArray();
        for (String i : items) {
            JsonObject o = new JsonObject();
            o.addProperty("item", i);
            ingredients.add(o);
        }
        json.add("ingredients", ingredients);
        JsonObject result = new JsonObject();
        result.addProperty("item", "plushie_buddies:plushie_cow");
        result.addProperty("count", 2);
        json.add("result", result);
        return json;
    }

    @Test
    void recipeJsonAlwaysGivesFourSlotsMatchedByPositionAndCrossesTheNetwork() {
        WorkbenchRecipe recipe = (WorkbenchRecipe) RecipeManager.m_44045_(new ResourceLocation("plushie_buddies", "t"),
                recipeJson("plushie_buddies:thread", "plushie_buddies:fabric"));
        assertSame(ModRecipeTypes.WORKBENCH.get(), recipe.m_6671_());
        assertSame(ModRecipeSerializers.WORKBENCH.get(), recipe.m_7707_());
        // Parsed from JSON with only 2 ingredients, the recipe still has 4 slots.
        assertEquals(4, recipe.m_7527_().size());
        assertEquals("plushie_buddies:workbench", ModRecipeTypes.WORKBENCH.get().toString());

        SimpleContainer c = new SimpleContainer(4);
        c.m_6836_(0, new ItemStack(ModItems.THREAD.get()));
        c.m_6836_(1, new ItemStack(ModItems.FABRIC.get()));
        assertTrue(recipe.m_5818_(c, level));
        c.m_6836_(3, new ItemStack(ModItems.STUFFING.get()));
        // The two missing ingredients must meet empty slots: thread and fabric in slots 0 and 1
        // match, stuffing added in slot 3 breaks the match, and a 3-slot container does not match.
        assertFalse(recipe.m_5818_(c, level));
        assertFalse(recipe.m_5818_(new SimpleContainer(3), level));
        ItemStack result = recipe.m_5874_(c, level.m_9598_());
        assertEquals(2, result.m_41613_());
        result.m_41774_(2);
        // Shrinking the assembled stack to 0 leaves the recipe's own result at 2, so assemble
        // hands out a separate stack.
        assertEquals(2, recipe.m_8043_(level.m_9598_()).m_41613_());

        WorkbenchRecipe five = (WorkbenchRecipe) RecipeManager.m_44045_(new ResourceLocation("plushie_buddies", "f"),
                recipeJson("plushie_buddies:thread", "plushie_buddies:fabric", "plushie_buddies:stuffing", "plushie_buddies:sewing_needle", "minecraft:stone"));
        // Five ingredients are cut to 4, dropping the stone.
        assertEquals(4, five.m_7527_().size());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ModRecipeSerializers.WORKBENCH.get().m_6178_(buf, five);
        WorkbenchRecipe back = ModRecipeSerializers.WORKBENCH.get().m_8005_(five.m_6423_(), buf);
        assertEquals(4, back.m_7527_().size());
        assertSame(ModItems.SEWING_NEEDLE.get(), back.m_7527_().get(3).m_43908_()[0].m_41720_());
        assertSame(ModBlocks.Plushie_Cow.get().m_5456_(), back.m_8043_(level.m_9598_()).m_41720_());
        // A write and read over the network buffer keeps 4 ingredients with the needle last and
        // the cow result, and reads every byte written.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void theShippedRecipesMakeEveryPlushieFromTheFourMaterials() {
        List<WorkbenchRecipe> recipes = host.server.m_129894_().m_44013_(ModRecipeTypes.WORKBENCH.get());
        assertEquals(77, recipes.size());
        // Every shipped recipe makes a different plushie, 77 in all.
        assertEquals(77, recipes.stream().map(r -> r.m_8043_(level.m_9598_()).m_41720_()).distinct()
                .filter(i -> i instanceof net.minecraft.world.item.BlockItem b && b.m_40614_() instanceof Plushie).count());
    }

    // ---- P030-J5 items, P030-J6 tabs ----

    @Test
    void materialsAreRegisteredAndTheTabsSplitThePlushies() {
        for (String path : List.of("fabric", "sewing_needle", "stuffing", "thread")) {
            // Each material stacks to 64.
            assertEquals(64, item(path).m_41459_(), path);
        }
        CreativeModeTab tab = ModCreativeModeTabs.PLUSHIE_TAB.get();
        // Display items are built before they are read.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> items = tab.m_261235_().stream().map(ItemStack::m_41720_).toList();
        // 76 items, starting with the workbench and the four materials, and none of the second
        // tab's plushies.
        assertEquals(76, items.size());
        assertEquals(List.of(ModBlocks.Workbench.get().m_5456_(), ModItems.THREAD.get(), ModItems.FABRIC.get(),
                ModItems.STUFFING.get(), ModItems.SEWING_NEEDLE.get()), items.subList(0, 5));
        assertFalse(items.contains(ModBlocks.Plushie_Darth_Vader.get().m_5456_()));
        assertSame(ModBlocks.Plushie_Allay.get().m_5456_(), tab.m_40787_().m_41720_());
        assertEquals("Plushie Buddies", tab.m_40786_().getString());

        CreativeModeTab sw = ModCreativeModeTabs.SW_PLUSHIE_TAB.get();
        sw.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        assertEquals(6, sw.m_261235_().size());
        assertSame(ModBlocks.Plushie_Darth_Vader.get().m_5456_(), sw.m_40787_().m_41720_());
        // The second tab lists 6 items, and the two tabs together give 82 distinct items, 76 + 6,
        // so no item appears on both.
        assertTrue(Stream.concat(items.stream(), sw.m_261235_().stream().map(ItemStack::m_41720_)).distinct().count() == 82);
    }

    // ---- P030-J9 data run ----

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static long files(Path dir) throws IOException {
        // The listing stream is closed by try-with-resources; the count covers every entry in the
        // folder.
        try (var s = Files.list(dir)) {
            return s.count();
        }
    }

    @Test
    void dataRunWritesItemModelsPlushieTagLootAndCraftingRecipes() throws IOException {
        Path out = host.dir.resolve("generated");
        DataGenerator generator = new DataGenerator(out);
        // The data-gathering event goes out with the server's registry access, so the mod adds its
        // providers to the generator, which then writes everything under generated.
        ModLoader.postEvent(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(host.server.m_206579_()), true, true));
        generator.m_123917_();
        Path assets = out.resolve("assets/plushie_buddies");
        Path data = out.resolve("data/plushie_buddies");

        assertEquals(82, files(assets.resolve("models/item")));
        // Block items take their block model as parent, while a material gets a generated model
        // with its own texture.
        assertEquals("plushie_buddies:block/plushie_yoga", json(assets.resolve("models/item/plushie_yoga.json")).get("parent").getAsString());
        assertEquals("plushie_buddies:block/workbench", json(assets.resolve("models/item/workbench.json")).get("parent").getAsString());
        JsonObject thread = json(assets.resolve("models/item/thread.json"));
        assertEquals("minecraft:item/generated", thread.get("parent").getAsString());
        assertEquals("plushie_buddies:item/thread", thread.getAsJsonObject("textures").get("layer0").getAsString());
        // No blockstates are written.
        assertFalse(Files.exists(assets.resolve("blockstates")));

        JsonArray tagged = json(data.resolve("tags/blocks/plushie_block.json")).getAsJsonArray("values");
        // The block tag lists 77 entries, without the workbench, and no item tags are written.
        assertEquals(77, tagged.size());
        assertFalse(tagged.toString().contains("plushie_buddies:workbench"));
        assertFalse(Files.exists(data.resolve("tags/items")));

        // One loot table per block, 78 in all, and the workbench's first entry names the workbench
        // itself.
        assertEquals(78, files(data.resolve("loot_tables/blocks")));
        assertEquals("plushie_buddies:workbench", json(data.resolve("loot_tables/blocks/workbench.json"))
                .getAsJsonArray("pools").get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString());

        for (String r : List.of("thread", "stuffing", "fabric", "sewing_needle", "workbench")) {
            assertEquals("minecraft:crafting_shaped", json(data.resolve("recipes/" + r + ".json")).get("type").getAsString(), r);
        }
        // Exactly five shaped crafting recipes: the four materials and the workbench.
        assertEquals(5, files(data.resolve("recipes")));
    }
}
