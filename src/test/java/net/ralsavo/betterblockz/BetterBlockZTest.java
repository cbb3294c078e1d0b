/*
 * Tests the mod's blocks, items and messages against an in-process server that is started fresh
 * for each test, with one player named Alex. Blocks are placed straight into the level with update
 * flag 3, and right-clicks go through the player's interaction handler with a hit at the block
 * centre. Power is given by setting the block beneath, and messages are sent as if from Alex's
 * client and handled after one tick. The tests cover the connect tool, the number block, the
 * variant shuffler, light blocks, flat lights, server-side variant swaps, the data generation run
 * and the creative tab contents.
 */
package net.ralsavo.betterblockz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.ralsavo.betterblockz.block.ModBlocks;
import net.ralsavo.betterblockz.block.custom.FlatBarLightBlock;
import net.ralsavo.betterblockz.block.custom.GlowingBlock;
import net.ralsavo.betterblockz.block.custom.MuralCTMBlock;
import net.ralsavo.betterblockz.block.custom.NumberFlatBlock;
import net.ralsavo.betterblockz.block.custom.VariantShufflerBlock;
import net.ralsavo.betterblockz.item.ModItems;
import net.ralsavo.betterblockz.item.ModeCreativeModTabs;
import net.ralsavo.betterblockz.network.ModNetworking;
import net.ralsavo.betterblockz.network.payload.BlockZResetMessage;
import net.ralsavo.betterblockz.network.payload.BlockZScrollMessage;
import net.ralsavo.betterblockz.network.payload.BlockZSetVariantMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BetterBlockZTest {
    /**
     * Anchor for most placements; other positions are offsets from it, such as its neighbours or
     * the spot ten blocks east.
     */
    private static final BlockPos POS = new BlockPos(2, 70, 2);
    private TestServer host;
    private ServerLevel level;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        // A new server per test keeps placed blocks, chat lines and held stacks from carrying over
        // between tests.
        host = TestServer.start();
        level = host.server.m_129783_();
        alex = host.join("Alex");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static Block block(String path) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("betterblockz", path));
    }

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("betterblockz", path));
    }

    /** Right-click on the given face of the block at pos, holding the stack. */
    private InteractionResult use(BlockPos pos, Direction face, ItemStack held) {
        // The stack is put in hand first because the interaction is given that same stack. The hit
        // point is the block centre and the inside flag is false.
        alex.m_21008_(InteractionHand.MAIN_HAND, held);
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        return alex.f_8941_.m_7179_(alex, level, held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    private void power(BlockPos pos, boolean on) {
        // Sets the block under pos to Blocks.f_50330_ when on and to Blocks.f_50016_ when off,
        // with flag 3; the tests treat the first as powering pos.
        level.m_7731_(pos.m_7495_(), (on ? Blocks.f_50330_ : Blocks.f_50016_).m_49966_(), 3);
    }

    /** The client of the player sends the message to the server; the server runs it on its next tick. */
    private void send(Object message) {
        SimpleChannel.runAsClientOf(alex, () -> ModNetworking.CHANNEL.sendToServer(message));
        // The tick lets the server handle the message before the caller checks the held stack.
        host.tick(1);
    }

    private Item held() {
        return alex.m_21205_().m_41720_();
    }

    private static boolean lit(BlockState state) {
        // Looks the property up by its name "lit", so one helper serves every block class; a state
        // without such a property throws and fails the test.
        return state.m_61147_().stream().filter(p -> p.m_61708_().equals("lit")).findFirst()
                .map(p -> (Boolean) state.m_61143_(p)).orElseThrow();
    }

    // ---- P036-J4 connect tool ----

    @Test
    void connectToolSwitchesACtmBlockOffAndOnAndTellsThePlayer() {
        level.m_7731_(POS, block("ironslate_blockz_1").m_49966_(), 3);
        // ironslate_blockz_1 starts out lit in its default state.
        assertTrue(lit(level.m_8055_(POS)));

        // Using the disconnect tool clears lit, returns SUCCESS and adds "[to Alex] Disconnected"
        // to the server's lines.
        assertEquals(InteractionResult.SUCCESS, use(POS, Direction.UP, new ItemStack(ModItems.BLOCK_DISCONNECT.get())));
        assertFalse(lit(level.m_8055_(POS)));
        assertTrue(host.lines().contains("[to Alex] Disconnected"), host.lines().toString());

        // Reuses the stack still in hand; a second use sets lit again and reports Connected.
        use(POS, Direction.UP, alex.m_21205_());
        assertTrue(lit(level.m_8055_(POS)));
        assertTrue(host.lines().contains("[to Alex] Connected"));
    }

    @Test
    void connectToolPassesOnBlocksWithoutALitFlag() {
        BlockState plain = block("korp_blockz_0").m_49966_();
        level.m_7731_(POS, plain, 3);
        // korp_blockz_0 has no lit flag, so the tool returns PASS and the state stays the same
        // instance.
        assertEquals(InteractionResult.PASS, use(POS, Direction.UP, new ItemStack(ModItems.BLOCK_DISCONNECT.get())));
        assertSame(plain, level.m_8055_(POS));
    }

    // ---- P036-J5 number block ----

    @Test
    void numberBlockCountsUpAndSneakingCountsDownBothWrapping() {
        // Starts at 8 so that two uses show the wrap: 8 → 9 → 0 with an empty hand.
        level.m_7731_(POS, block("number_blockz_3").m_49966_().m_61124_(NumberFlatBlock.NUMBER, 8), 3);
        use(POS, Direction.UP, ItemStack.f_41583_);
        assertEquals(9, level.m_8055_(POS).m_61143_(NumberFlatBlock.NUMBER));
        use(POS, Direction.UP, ItemStack.f_41583_);
        assertEquals(0, level.m_8055_(POS).m_61143_(NumberFlatBlock.NUMBER));

        // With sneaking set, the same use counts down: 0 wraps back to 9, then 9 → 8.
        alex.m_20260_(true);
        use(POS, Direction.UP, ItemStack.f_41583_);
        assertEquals(9, level.m_8055_(POS).m_61143_(NumberFlatBlock.NUMBER));
        use(POS, Direction.UP, ItemStack.f_41583_);
        assertEquals(8, level.m_8055_(POS).m_61143_(NumberFlatBlock.NUMBER));
    }

    // ---- P036-J6 variant shuffler ----

    @Test
    void shufflerTurnsNeighboursIntoOtherVariantsOfTheirFamilyUntilPowered() {
        BlockPos east = POS.m_121945_(Direction.EAST);
        // Setup: a variant goes east of the shuffler and a non-variant block, Blocks.f_50069_,
        // goes west, both placed before the shuffler itself.
        level.m_7731_(east, block("korp_blockz_0").m_49966_(), 3);
        level.m_7731_(POS.m_121945_(Direction.WEST), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(POS, ModBlocks.Z_MOVING.get().m_49966_(), 3);
        // Waits up to 80 ticks for the east block to change. The new block must still belong to
        // the korp_blockz_ family, and the west block must be untouched.
        Block first = changedWithin(east, block("korp_blockz_0"), 80);
        assertNotEquals(block("korp_blockz_0"), first);
        assertTrue(ForgeRegistries.BLOCKS.getKey(first).m_135815_().startsWith("korp_blockz_"));
        assertSame(Blocks.f_50069_, level.m_8055_(POS.m_121945_(Direction.WEST)).m_60734_());

        // a lever under the shuffler, turned on and off by use
        level.m_7731_(POS.m_7495_(), Blocks.f_50164_.m_49966_(), 3);
        // The first use of the lever powers the shuffler; 200 ticks then pass while the east block
        // stays the same.
        use(POS.m_7495_(), Direction.UP, ItemStack.f_41583_);
        assertTrue(level.m_8055_(POS).m_61143_(VariantShufflerBlock.POWERED));
        Block paused = level.m_8055_(east).m_60734_();
        host.tick(200);
        assertSame(paused, level.m_8055_(east).m_60734_());

        // The second use unpowers it, and shuffling resumes within 80 ticks.
        use(POS.m_7495_(), Direction.UP, ItemStack.f_41583_);
        assertFalse(level.m_8055_(POS).m_61143_(VariantShufflerBlock.POWERED));
        assertNotEquals(paused, changedWithin(east, paused, 80));

        // A shuffler placed with no variant beside it keeps its loop, so a variant added later is shuffled too.
        BlockPos lone = POS.m_7918_(10, 0, 0);
        level.m_7731_(lone, ModBlocks.Z_MOVING.get().m_49966_(), 3);
        // 80 ticks pass with nothing beside the shuffler before the variant is added, so its loop
        // has to survive an idle stretch.
        host.tick(80);
        level.m_7731_(lone.m_121945_(Direction.EAST), block("korp_blockz_0").m_49966_(), 3);
        assertNotEquals(block("korp_blockz_0"), changedWithin(lone.m_121945_(Direction.EAST), block("korp_blockz_0"), 80));
    }

    /** Ticks until the block at pos is no longer the given one (a shuffle may come back to it later). */
    private Block changedWithin(BlockPos pos, Block from, int ticks) {
        // Stops as soon as the block differs. After the limit it returns the unchanged block, so
        // the caller's assertNotEquals fails on a timeout.
        for (int i = 0; i < ticks && level.m_8055_(pos).m_60734_() == from; i++) host.tick(1);
        return level.m_8055_(pos).m_60734_();
    }

    // ---- P036-J7 light and shape blocks ----

    @Test
    void glowingAndCtmBlocksGoDarkWhenPoweredAndStayDark() {
        // Mixes glowing, CTM and mural blocks. Steps of 3 along x keep each block, and the power
        // block beneath it, from touching the next block under test.
        List<String> paths = List.of("zeon_red_blockz_0", "ironslate_blockz_1", "zeon_red_blockz_1", "reactor_blockz_3", "zeon_red_blockz_2");
        for (int i = 0; i < paths.size(); i++) {
            BlockPos pos = new BlockPos(POS.m_123341_() + 3 * i, POS.m_123342_(), POS.m_123343_());
            level.m_7731_(pos, block(paths.get(i)).m_49966_(), 3);
            assertTrue(lit(level.m_8055_(pos)), paths.get(i));
            // Power turns lit off, and removing the power leaves it off: these blocks latch dark.
            power(pos, true);
            assertFalse(lit(level.m_8055_(pos)), paths.get(i));
            power(pos, false);
            assertFalse(lit(level.m_8055_(pos)), paths.get(i));
        }
        assertTrue(block("reactor_blockz_3") instanceof MuralCTMBlock);
        assertTrue(block("zeon_red_blockz_0") instanceof GlowingBlock);
        level.m_7731_(POS, block("zeon_red_blockz_0").m_49966_(), 3);
        // For zeon_red_blockz_0, m_60791_ reads 15 while lit and 0 once powered.
        assertEquals(15, level.m_8055_(POS).m_60791_());
        power(POS, true);
        assertEquals(0, level.m_8055_(POS).m_60791_());
    }

    @Test
    void cyberlightFollowsPowerBothWays() {
        // Unlike the latching blocks above, cyberlight_blockz_5 goes back to lit, reading 15, when
        // the power is removed.
        level.m_7731_(POS, block("cyberlight_blockz_5").m_49966_(), 3);
        power(POS, true);
        assertFalse(lit(level.m_8055_(POS)));
        assertEquals(0, level.m_8055_(POS).m_60791_());
        power(POS, false);
        assertTrue(lit(level.m_8055_(POS)));
        assertEquals(15, level.m_8055_(POS).m_60791_());
    }

    @Test
    void flatLightsFaceTheClickedSideWithTheirThinShape() {
        level.m_7731_(POS, Blocks.f_50069_.m_49966_(), 3);
        // Clicking the north face places the bar in the cell north of POS, facing NORTH.
        use(POS, Direction.NORTH, new ItemStack(ModBlocks.CYBERLIGHT_BAR.get(2).get()));
        BlockPos placed = POS.m_121945_(Direction.NORTH);
        BlockState bar = level.m_8055_(placed);
        assertEquals(Direction.NORTH, bar.m_61143_(FlatBarLightBlock.FACING));
        // In the first box of the shape, minZ of 15/16 puts the bar against the south side of its
        // cell, which is the face of the clicked block; it also starts 4/16 up and 1/16 in from
        // the west edge.
        AABB box = bar.m_60808_(level, placed).m_83299_().get(0);
        assertEquals(15.0 / 16, box.minZ, 1e-9);
        assertEquals(4.0 / 16, box.minY, 1e-9);
        assertEquals(1.0 / 16, box.minX, 1e-9);

        // A thin plate placed on the top face is 1/16 high and spans the full width, with maxX at
        // 1.
        use(POS, Direction.UP, new ItemStack(ModBlocks.CYBERLIGHT_THIN.get(0).get()));
        AABB plate = level.m_8055_(POS.m_7494_()).m_60808_(level, POS.m_7494_()).m_83299_().get(0);
        assertEquals(1.0 / 16, plate.maxY, 1e-9);
        assertEquals(1.0, plate.maxX, 1e-9);
    }

    // ---- P036-J1..J3 on the server: the held stack swaps for another variant ----

    @Test
    void scrollStepsThroughTheFamilyWrappingAndResetGoesBackToTheFirst() {
        // Starts with a stack of 7 at index 15. Scroll true wraps 15 → 0 and keeps the count, then
        // false twice goes 0 → 15 → 14.
        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("cyberlight_bar_vertical_15"), 7));
        send(new BlockZScrollMessage(true));
        assertSame(item("cyberlight_bar_vertical_0"), held());
        assertEquals(7, alex.m_21205_().m_41613_());
        send(new BlockZScrollMessage(false));
        send(new BlockZScrollMessage(false));
        assertSame(item("cyberlight_bar_vertical_14"), held());

        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("hazard_blockz_6")));
        // In the hazard family, scroll true steps 6 → 7 and reset goes back to index 0.
        send(new BlockZScrollMessage(true));
        assertSame(item("hazard_blockz_7"), held());
        send(new BlockZResetMessage());
        assertSame(item("hazard_blockz_0"), held());
    }

    @Test
    void chosenVariantMustBeInTheFamilyAndTheStackAVariant() {
        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("hazard_blockz_2")));
        // Index 9 is accepted; 10 and -1 are both ignored, which leaves 9 in hand.
        send(new BlockZSetVariantMessage(9));
        assertSame(item("hazard_blockz_9"), held());
        send(new BlockZSetVariantMessage(10));
        send(new BlockZSetVariantMessage(-1));
        assertSame(item("hazard_blockz_9"), held());

        // Neither blockz_core nor the omni spade is a variant, so scroll and reset leave each of
        // these stacks alone.
        for (Item other : List.of(item("blockz_core"), ModItems.OMNI_SPADE.get())) {
            alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(other));
            send(new BlockZScrollMessage(true));
            send(new BlockZResetMessage());
            assertSame(other, held());
        }
    }

    // ---- P036-J9 data run ----

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void dataRunWritesStatesModelsNamesLootTagsAndRecipes() throws IOException {
        Path out = host.dir.resolve("generated");
        // Generates into a folder under the server's directory. The event is posted with the value
        // of host.server.m_206579_() as an already completed future, and m_123917_ then runs the
        // generator so the files exist before they are read.
        DataGenerator generator = new DataGenerator(out);
        ModLoader.postEvent(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(host.server.m_206579_()), true, true));
        generator.m_123917_();
        Path assets = out.resolve("assets/betterblockz");
        Path data = out.resolve("data/betterblockz");

        // Display names follow the block path, and the checks cover number suffixes, colour names,
        // bracketed shape notes and named variants.
        JsonObject lang = json(assets.resolve("lang/en_us.json"));
        assertEquals("Zeon Light Blue 3", lang.get("block.betterblockz.zeon_light_blue_blockz_3").getAsString());
        assertEquals("Cyber Light Red", lang.get("block.betterblockz.cyberlight_blockz_5").getAsString());
        assertEquals("Cyber Light Panel Pink", lang.get("block.betterblockz.cyberlight_thin_alt_15").getAsString());
        assertEquals("Korp 4 (CTM) [Pillar]", lang.get("block.betterblockz.korp_blockz_4").getAsString());
        assertEquals("Hazard BlockZ Info Faded", lang.get("block.betterblockz.hazard_blockz_9").getAsString());
        assertEquals("Ztyl Base", lang.get("block.betterblockz.ztyl_blockz_0").getAsString());

        JsonObject ctm = json(assets.resolve("blockstates/ironslate_blockz_1.json"));
        // CTM blocks get a blockstate using the athena:ctm loader, with texture paths under
        // block/ctm/<name>; reactor_blockz_3 uses athena:giant instead.
        assertEquals("athena:ctm", ctm.get("athena:loader").getAsString());
        assertEquals("betterblockz:block/ctm/ironslate_blockz_1/center", ctm.getAsJsonObject("ctm_textures").get("center").getAsString());
        assertEquals("athena:giant", json(assets.resolve("blockstates/reactor_blockz_3.json")).get("athena:loader").getAsString());
        JsonObject thin = json(assets.resolve("blockstates/cyberlight_thin_7.json")).getAsJsonObject("variants");
        // Thin lights rotate by facing, east by x = 90, and their model reuses the texture of the
        // cyberlight block with the same number.
        assertEquals(90, thin.getAsJsonObject("facing=east").get("x").getAsInt());
        assertEquals("betterblockz:block/cyberlight_blockz_7",
                json(assets.resolve("models/block/cyberlight_thin_7.json")).getAsJsonObject("textures").get("all").getAsString());
        assertTrue(Files.exists(assets.resolve("models/item/omni_spade.json")));

        for (String path : List.of("z_moving", "number_blockz_0", "cyberlight_bar_vertical_3")) {
            assertTrue(Files.exists(data.resolve("loot_tables/blocks/" + path + ".json")), path);
        }
        // There must be exactly one loot table per registered block, so the file count has to
        // equal the registry entry count; try-with-resources closes the listing.
        try (var tables = Files.list(data.resolve("loot_tables/blocks"))) {
            assertEquals(ModBlocks.BLOCKS.getEntries().size(), tables.count());
        }
        String pickaxe = Files.readString(out.resolve("data/minecraft/tags/blocks/mineable/pickaxe.json"));
        // Secret blocks are in the pickaxe tag even though no custom recipe is written for them.
        assertTrue(pickaxe.contains("betterblockz:cyberlight_secret_blockz_0") && pickaxe.contains("betterblockz:flat_lamp"));
        assertTrue(Files.readString(out.resolve("data/c/tags/items/ingots/iron.json")).contains("minecraft:iron_ingot"));

        Path recipes = data.resolve("recipes");
        assertTrue(Files.exists(recipes.resolve("blockz_core.json")));
        assertTrue(Files.exists(recipes.resolve("zeno_white_custom.json")));
        assertTrue(Files.exists(recipes.resolve("stonecut_korp_to_korp_blockz_15.json")));
        assertTrue(Files.exists(recipes.resolve("cyberlight_bar_vertical_variant3_to_thin0.json")));
        assertFalse(Files.exists(recipes.resolve("cyberlight_secret_custom.json")));
    }

    // ---- P036-J10 creative tab ----

    @Test
    void creativeTabListsToolsVariantsLightsThenBaseBlocks() {
        CreativeModeTab tab = ModeCreativeModTabs.BLOCKZ_BLOCK_TAB.get();
        // Builds the tab's contents first, so m_261235_ has something to list.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
        List<Item> items = tab.m_261235_().stream().map(ItemStack::m_41720_).toList();
        // Checks the order: the two tools come first, then ambercore_blockz_0, with blockz_core
        // last; secret cyberlight variants are left out.
        assertEquals(List.of(ModItems.OMNI_SPADE.get(), ModItems.BLOCK_DISCONNECT.get(), item("ambercore_blockz_0")), items.subList(0, 3));
        assertEquals(item("blockz_core"), items.get(items.size() - 1));
        assertTrue(items.contains(item("cyberlight_thin_alt_4")));
        assertFalse(items.contains(item("cyberlight_secret_blockz_0")));
        // The size is every registered block, plus the two tools, minus the number of secret
        // cyberlight variants.
        assertEquals(ModBlocks.BLOCKS.getEntries().size() + 2 - ModBlocks.VARIANTS.get("cyberlight_secret").length, items.size());
        // The tab icon is the item of Z_MOVING, the shuffler block.
        assertSame(ModBlocks.Z_MOVING.get().m_5456_(), tab.m_40787_().m_41720_());
    }
}
