/*
 * Drives one client and its integrated server for the whole class. Main.start boots the client in
 * a temporary folder and feeds every output line into lines, while me and level are the
 * server-side player and its level. Tests act through text input lines ("click x y", "key N",
 * "type text") and client ticks. They inspect the current screen in mc.f_91080_ and check results
 * in StagecoachState, block states, output lines or private PlacementPreview fields. Because
 * everything is static and shared, tests place coaches at different spots on the floor laid in
 * start, and they close screens or restore ClientConfig.DEFAULTS before they end.
 */
package net.milelor.stagecoach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import mezz.jei.common.Internal;
import host.ClientInput;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.client.ClientNet;
import net.milelor.stagecoach.client.PlacementPreview;
import net.milelor.stagecoach.client.StagecoachRenderer;
import net.milelor.stagecoach.client.screen.ClientConfigScreen;
import net.milelor.stagecoach.client.screen.DestinationScreen;
import net.milelor.stagecoach.client.screen.NamingScreen;
import net.milelor.stagecoach.client.screen.TravelScreen;
import net.milelor.stagecoach.config.ClientConfig;
import net.milelor.stagecoach.footprint.Footprint;
import net.milelor.stagecoach.travel.StagecoachState;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import snownee.jade.impl.WailaClientRegistration;

class StagecoachClientTest {
    /**
     * Every output line the client prints, in order; a test records the size first and then looks
     * only at the sublist added after that point.
     */
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;
    private static ServerPlayer me;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
        me = mc.serverPlayer();
        level = me.m_284548_();
        // Fills y 63 for x from -40 to 60 and z from -60 to 20 with one block state, which gives a
        // floor under every coach the tests place at y 64; flag 2 is passed for each cell.
        for (int x = -40; x <= 60; x++) {
            for (int z = -60; z <= 20; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 2);
        }
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static void input(String line) {
        Main.handleInputLine(mc, line);
    }

    private static StagecoachState state() {
        // Reads the coach state from the object mc.m_91092_() returns, the same object the tests
        // use to join and remove players.
        return StagecoachState.get(mc.m_91092_());
    }

    /** Stands the player two blocks south of {@code pos} looking north, so the client mirrors it. */
    private static void standBy(BlockPos pos) {
        // Example: for pos (0, 64, -5) the player stands at (0.5, 64, -2.5) with yaw 180 and pitch
        // 0; the tick lets the client copy that position before any click.
        me.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 2.5, 180, 0);
        mc.tick();
    }

    /** The player right-clicks the top of the floor under {@code pos} with an oak coach in hand. */
    private static void place(BlockPos pos) {
        // The hit aims at the UP face of the block below pos, so the coach is placed at pos
        // itself.
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(StagecoachRegistry.ITEMS.get(StagecoachWood.OAK)));
        standBy(pos);
        // The use call is made through mc.f_91072_ with the client player mc.f_91074_, and the
        // tick after it lets the result come back to the client.
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_7495_(), false));
        mc.tick();
    }

    /** The player right-clicks the block at {@code pos} with an empty hand. */
    private static void use(BlockPos pos) {
        // An empty hand, so the click uses the coach at pos instead of placing another.
        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        standBy(pos);
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.SOUTH, pos, false));
        mc.tick();
    }

    private static long id(BlockPos controller) {
        // The cast fails if the block at controller has no StagecoachBlockEntity, so callers pass
        // the position they placed the coach at.
        return ((StagecoachBlockEntity) level.m_7702_(controller)).getCoachId();
    }

    /** Replaces the text of the focused field. */
    private static void retype(String text) {
        // Key 259 is sent thirty times before the new text is typed in a single input line.
        for (int i = 0; i < 30; i++) input("key 259");
        input("type " + text);
    }

    private static AbstractWidget button(Screen screen, String key) {
        for (GuiEventListener child : screen.m_6702_()) {
            // Compares the widget's message string, which can be empty or an untranslated key, as
            // with the "" and "gui.done" buttons used below.
            if (child instanceof AbstractWidget w && w.m_6035_().getString().equals(key)) return w;
        }
        throw new AssertionError("no " + key + " button on " + screen);
    }

    private static void click(AbstractWidget widget) {
        // Clicks 2 pixels right of and below the widget's m_252754_ and m_252907_ values, so the
        // point lies inside the widget.
        input("click " + (widget.m_252754_() + 2) + " " + (widget.m_252907_() + 2));
    }

    @Test
    void placingACoachAsksForItsNameAndTheNameIsKept() {
        BlockPos pos = new BlockPos(0, 64, -5);
        place(pos);
        // Placing a coach opens the NamingScreen at once.
        assertInstanceOf(NamingScreen.class, mc.f_91080_);
        retype("Old Mill");
        // Key 257 sends the name; after one tick the screen is gone and the state holds the typed
        // name.
        input("key 257");
        mc.tick();
        assertNull(mc.f_91080_);
        assertEquals("Old Mill", state().coach(id(pos)).name);
    }

    /** P035-J4: the attack key held on another player's coach breaks nothing: the server refuses it with the
     * not-owner message and the coach stays. */
    @Test
    void theAttackKeyOnAnotherPlayersCoachIsRefused() {
        BlockPos pos = new BlockPos(-20, 64, -5);
        // Ann joins and places a coach at pos through her own server-side f_8941_, so Ann owns it.
        input("join Ann");
        ServerPlayer ann = mc.m_91092_().m_6846_().m_11255_("Ann");
        ann.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(StagecoachRegistry.ITEMS.get(StagecoachWood.OAK)));
        ann.f_8941_.m_7179_(ann, level, ann.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_7495_(), false));
        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        standBy(pos);
        // Turns the client view onto the centre of pos, so the held attack key aims at the coach.
        ClientInput.lookAt(mc, Vec3.m_82512_(pos));
        int from = lines.size();
        ClientInput.input(mc, "key key.mouse.left down");
        // The attack key is held for 80 ticks.
        for (int i = 0; i < 80; i++) mc.tick();
        ClientInput.input(mc, "key key.mouse.left up");
        // Only lines printed after from are searched; the refusal goes to the client's player,
        // named Player.
        assertTrue(lines.subList(from, lines.size()).contains("[to Player] " + Component.m_237115_("stagecoach.error.not_owner").getString()), lines.subList(from, lines.size())::toString);
        // The block at pos is still the coach after the key is released.
        assertInstanceOf(StagecoachBlock.class, level.m_8055_(pos).m_60734_());
        input("leave Ann");
        mc.tick();
    }

    @Test
    void usingAKnownCoachOpensItsBoardToSearchPickAndRename() {
        // Two coaches 40 blocks apart along z.
        BlockPos here = new BlockPos(20, 64, -5), there = new BlockPos(20, 64, -45);
        place(there);
        // Clears the screen that placement opened, so the next placement starts without one.
        mc.m_91152_(null);
        place(here);
        mc.m_91152_(null);
        // Sets f_36078_ to 5 before the coach is used; the ride test below shows that travelling
        // takes it to 3.
        me.f_36078_ = 5;
        use(here);

        DestinationScreen board = assertInstanceOf(DestinationScreen.class, mc.f_91080_);
        AbstractWidget travel = button(board, "Travel");
        // Travel stays inactive until a destination row is picked.
        assertFalse(travel.f_93623_);
        // The board's panel is min(220, width - 8) by min(200, height - 8), centred. For a 320 by
        // 240 screen that gives pw 220, ph 200, px 50 and py 20, so the click lands at (70, 80),
        // on the first row.
        int pw = Math.min(220, board.f_96543_ - 8), ph = Math.min(200, board.f_96544_ - 8);
        int px = (board.f_96543_ - pw) / 2, py = (board.f_96544_ - ph) / 2;
        input("click " + (px + 20) + " " + (py + 60));
        assertTrue(travel.f_93623_);
        // A search that matches nothing hides the picked row, and with it the Travel button.
        input("click " + (px + 40) + " " + (py + 40));
        input("type zzz");
        assertFalse(travel.f_93623_);

        // The rename button has an empty label.
        click(button(board, ""));
        assertInstanceOf(NamingScreen.class, mc.f_91080_);
        retype("Ferry Stop");
        input("key 257");
        mc.tick();
        // The new name Ferry Stop is stored for the coach at here.
        assertEquals("Ferry Stop", state().coach(id(here)).name);
        // The board comes back, built afresh by the server.
        assertTrue(mc.f_91080_ instanceof DestinationScreen again && again != board);
        mc.m_91152_(null);
    }

    @Test
    void aRideShowsTheTravelScreenWhichAsksBeforeAbandoning() {
        BlockPos here = new BlockPos(40, 64, -5), there = new BlockPos(40, 64, -45);
        place(there);
        mc.m_91152_(null);
        place(here);
        mc.m_91152_(null);
        me.f_36078_ = 5;
        use(here);
        DestinationScreen board = assertInstanceOf(DestinationScreen.class, mc.f_91080_);
        int pw = Math.min(220, board.f_96543_ - 8), ph = Math.min(200, board.f_96544_ - 8);
        // Same panel arithmetic as the board test: this click picks the first destination row.
        input("click " + ((board.f_96543_ - pw) / 2 + 20) + " " + ((board.f_96544_ - ph) / 2 + 60));
        click(button(board, "Travel"));
        // One tick after Travel, the journey has started on the client.
        mc.tick();

        TravelScreen travel = assertInstanceOf(TravelScreen.class, mc.f_91080_);
        // Departure takes f_36078_ from 5 to 3 and switches the player to SPECTATOR for the ride.
        assertEquals(3, me.f_36078_);
        assertEquals(GameType.SPECTATOR, me.f_8941_.m_9290_());
        // The journey between these stops, 40 blocks apart, lasts 100 ticks.
        assertEquals(100, ClientNet.journey().durationTicks());
        for (int i = 0; i < 5; i++) mc.tick();
        // The parchment map instead of the road, with the other stops on it.
        ClientConfig.save(new ClientConfig(true, false, true, true), new ArrayList<>());
        mc.m_91152_(null);
        mc.tick();
        mc.tick();
        // The defaults are saved back before the next step, so later checks and other tests see
        // the normal settings.
        ClientConfig.save(ClientConfig.DEFAULTS, new ArrayList<>());
        // Closed mid-journey, it comes back on the next tick.
        mc.m_91152_(null);
        mc.tick();
        travel = assertInstanceOf(TravelScreen.class, mc.f_91080_);

        // Key 256 opens the Abandon confirmation instead of leaving the journey.
        input("key 256");
        TravelScreen.Abandon abandon = assertInstanceOf(TravelScreen.Abandon.class, mc.f_91080_);
        click(button(abandon, "Cancel journey"));
        mc.tick();
        // Cancelling closes the screen, clears ClientNet.journey() and restores 5 and SURVIVAL.
        assertNull(mc.f_91080_);
        assertNull(ClientNet.journey());
        assertEquals(5, me.f_36078_);
        assertEquals(GameType.SURVIVAL, me.f_8941_.m_9290_());
    }

    @Test
    void holdingACoachPreviewsWhereItGoesAndWhichCellsAreBlocked() throws Exception {
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(StagecoachRegistry.ITEMS.get(StagecoachWood.OAK)));
        // Stands at (-20.5, 64, -10.5) with yaw 180 and pitch 60, so the view points down at the
        // floor ahead; the two ticks let the preview update.
        me.m_7678_(-20.5, 64, -10.5, 180, 60);
        mc.tick();
        mc.tick();
        assertTrue(flag("active"));
        assertTrue(flag("valid"));

        BlockHitResult aim = (BlockHitResult) mc.f_91077_;
        // origin is the block above the aimed floor block.
        BlockPos origin = aim.m_82425_().m_7494_();
        // One block at offset (1, 1, -1) from origin, set with flag 3, blocks exactly one
        // footprint cell and makes the placement invalid.
        level.m_7731_(origin.m_7918_(1, 1, -1), Blocks.f_50069_.m_49966_(), 3);
        mc.tick();
        assertFalse(flag("valid"));
        Field field = PlacementPreview.class.getDeclaredField("BLOCKED");
        field.setAccessible(true);
        boolean[] blocked = (boolean[]) field.get(null);
        int marked = 0;
        // Counts marked cells only within the first Footprint.CELL_COUNT entries.
        for (int i = 0; i < Footprint.CELL_COUNT; i++) if (blocked[i]) marked++;
        assertEquals(1, marked);
        // Drawn at the level renderer's block-entity stage.
        Camera camera = new Camera();
        // Posts a render event at AFTER_BLOCK_ENTITIES with a new Matrix4f and a fresh Camera; the
        // test only needs the preview's drawing to run without throwing.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                mc.f_91060_, new PoseStack(), new Matrix4f(), 0, 0f, camera, null));

        // The coach in hand is drawn by the coach's block entity renderer.
        ItemStack held = mc.f_91074_.m_21205_();
        BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(held).getCustomRenderer();
        // A StagecoachBlockEntity at f_121853_ with the oak coach's default block state must get a
        // StagecoachRenderer from the dispatcher.
        assertInstanceOf(StagecoachRenderer.class, mc.m_167982_().m_112265_(new StagecoachBlockEntity(BlockPos.f_121853_,
                StagecoachRegistry.ITEMS.get(StagecoachWood.OAK).m_40614_().m_49966_())));
        // Renders the held item in the GUI context into a 256-byte buffer, passing 0xF000F0 and 0
        // as the two trailing ints.
        renderer.m_108829_(held, ItemDisplayContext.GUI, new PoseStack(), MultiBufferSource.m_109898_(new BufferBuilder(256)),
                0xF000F0, 0);

        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        mc.tick();
        mc.tick();
        // With an empty hand, the preview turns off after two ticks.
        assertFalse(flag("active"));
    }

    private static boolean flag(String name) throws Exception {
        // Reads a static boolean by name through reflection; a missing field throws and fails the
        // test.
        Field field = PlacementPreview.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    @Test
    void theConfigScreenTogglesAndSavesTheClientSettings() throws Exception {
        // The mods load once per test JVM, so the client config is pointed at this start's game folder as init does.
        Path file = FMLPaths.CONFIGDIR.get().resolve("stagecoach-client.json");
        // After loading, the file at that path holds showPlacementPreview as true.
        ClientConfig.load(file, new ArrayList<>());
        assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("showPlacementPreview").getAsBoolean());
        // The screen comes from the factory that the stagecoach mod registered as its config
        // screen extension.
        ConfigScreenHandler.ConfigScreenFactory factory = ModList.get().getModContainerById("stagecoach").get()
                .<ConfigScreenHandler.ConfigScreenFactory>getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).get();
        mc.m_91152_(factory.screenFunction().apply(mc, null));
        Screen screen = assertInstanceOf(ClientConfigScreen.class, mc.f_91080_);
        // Example: on a 400 by 240 screen x is 100 and y is 60, so the clicks fall at (105, 65)
        // and (105, 137); the assertions show they turn simplifiedLoadingScreen on and
        // showPlacementPreview off.
        int x = screen.f_96543_ / 2 - 100, y = screen.f_96544_ / 4;
        input("click " + (x + 5) + " " + (y + 5));
        input("click " + (x + 5) + " " + (y + 77));
        // The Done button's label is the untranslated key gui.done.
        click(button(screen, "gui.done"));
        assertNull(mc.f_91080_);

        ClientConfig config = ClientConfig.get();
        assertTrue(config.simplifiedLoadingScreen);
        assertFalse(config.showPlacementPreview);
        assertTrue(config.mapScreen());
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertTrue(saved.get("simplifiedLoadingScreen").getAsBoolean());
        assertFalse(saved.get("showPlacementPreview").getAsBoolean());
        assertTrue(saved.get("showOtherStopsOnMap").getAsBoolean());
        // Restores the defaults so later tests start from them.
        ClientConfig.save(ClientConfig.DEFAULTS, new ArrayList<>());
    }

    @Test
    void jadeNamesTheCoachFromAnyPartAndJeiExplainsEveryCoach() {
        BlockPos pos = new BlockPos(-20, 64, -40);
        place(pos);
        mc.m_91152_(null);
        long id = id(pos);
        // The hit is on the roof block (-20, 65, -42), one above and two north of the controller
        // at (-20, 64, -40), so the tooltip must find the coach from a part other than its
        // controller.
        BlockHitResult roof = new BlockHitResult(new Vec3(-19.5, 66, -41.5), Direction.UP, new BlockPos(-20, 65, -42), false);
        List<Component> mine = WailaClientRegistration.INSTANCE.tooltip(me, level, roof);
        // The owner sees the coach's name and "Your stagecoach".
        assertEquals(List.of(state().coach(id).name, "Your stagecoach"), mine.stream().map(Component::getString).toList());

        ServerPlayer bob = mc.m_91092_().join("Bob");
        List<Component> theirs = WailaClientRegistration.INSTANCE.tooltip(bob, level, roof);
        // Another player sees the owner's name, Player, and that the stop is not discovered yet.
        assertEquals(List.of(state().coach(id).name, "Owner: Player", "Not discovered yet"),
                theirs.stream().map(Component::getString).toList());
        mc.m_91092_().leave("Bob");

        Map<List<ItemStack>, List<Component>> info = Internal.getRegistrations().getItemInfo();
        // Picks the first JEI info entry whose first stack is a StagecoachItem; that entry must
        // list one stack for each StagecoachWood value.
        List<ItemStack> coaches = info.keySet().stream()
                .filter(k -> k.get(0).m_41720_() instanceof StagecoachItem).findFirst().orElseThrow();
        assertEquals(StagecoachWood.values().length, coaches.size());
        // The five explanation lines, in this order.
        assertEquals(List.of("A stagecoach carries you to other stagecoach stops you have discovered.",
                "Place it where there is room for the whole coach, then give it a name.",
                "Use another player's stagecoach once to discover it as a destination.",
                "Use a stagecoach to open its board, pick a destination and pay the fare to travel.",
                "Only the owner can break a stagecoach."),
                info.get(coaches).stream().map(Component::getString).toList());
    }
}
