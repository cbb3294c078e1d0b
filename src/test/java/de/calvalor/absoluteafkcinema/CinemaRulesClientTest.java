/*
 * Each test drives a real client that is started once for the whole class, and every console line
 * it prints goes into one shared list. The tests check the cinema's rules through that client:
 * when the idle start may fire and what stops the cinema, how targets and shots are chosen, fades
 * and hand-back styles, the settings screen and pause-menu entry, lenient config loading and music
 * gaps. CinemaTestSupport feeds input lines and ticks and resets the shared cinema and config.
 * start must run before any test, reset runs before each test, and stop ends the client after the
 * last one.
 */
package de.calvalor.absoluteafkcinema;

import static de.calvalor.absoluteafkcinema.CinemaTestSupport.cfg;
import static de.calvalor.absoluteafkcinema.CinemaTestSupport.cinema;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.ReturnStyle;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.Transition;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;
import de.calvalor.absoluteafkcinema.client.shot.OrbitShot;
import de.calvalor.absoluteafkcinema.client.shot.Shot;
import de.calvalor.absoluteafkcinema.client.shot.ShotFactory;
import de.calvalor.absoluteafkcinema.client.target.BlockTarget;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;
import de.calvalor.absoluteafkcinema.client.target.EntityTarget;
import de.calvalor.absoluteafkcinema.client.target.TargetFinder;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules and error paths the cinema's jobs rest on, through the client start. */
class CinemaRulesClientTest {
    /**
     * Static and shared with the support object, so input and ticks can return only the lines
     * added since their call began.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * Static because JUnit builds a new instance per test while the client lives for the whole
     * class.
     */
    private static Minecraft mc;
    private static CinemaTestSupport client;

    @BeforeAll
    static void start() throws Exception {
        // A fresh temporary directory means the client never sees files left by an earlier run.
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
        client = new CinemaTestSupport(mc, lines);
    }

    @AfterAll
    static void stop() throws Exception {
        // Reset comes before stopping so that any hand-back has ended and the view is restored
        // first.
        client.reset();
        mc.stop();
    }

    @BeforeEach
    void clean() throws Exception {
        // Tests change options such as idleSeconds and leave them set, so without this reset each
        // test would inherit the previous test's config.
        client.reset();
    }

    /**
     * This is the state every stop must leave: nothing showing, a first-person view, and the same
     * option flag that reset clears.
     */
    private static void assertViewBack() {
        assertFalse(cinema.isShowing());
        assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_());
        assertFalse(mc.f_91066_.f_92062_);
    }

    @Test
    void theIdleStartWaitsForTheOptionTheFocusAndAnAllowedScreen() throws Exception {
        // With one second of idle time, the 1100 ms sleep passes the threshold, so at the next
        // tick only the disabled option keeps the cinema off.
        cfg.idleSeconds.set(1);
        client.input("key 65");
        mc.tick();
        cfg.enabled.set(false);
        Thread.sleep(1100);
        mc.tick();
        assertFalse(cinema.isActive());

        cfg.enabled.set(true);
        cfg.onlyWhenWindowFocused.set(true);
        // Idle time is long past here, so only the unfocused window holds the start back.
        mc.setWindowActive(false);
        mc.tick();
        assertFalse(cinema.isActive());
        mc.setWindowActive(true);

        // a container screen is hidden while the cinema runs and offered back when it stops
        InventoryScreen inventory = new InventoryScreen(mc.f_91074_);
        // The inventory is open when the idle time runs out; it is hidden during the cinema and
        // the same instance is back after stop.
        mc.m_91152_(inventory);
        mc.tick();
        assertTrue(cinema.isActive());
        assertNull(mc.f_91080_);
        cinema.stop();
        assertSame(inventory, mc.f_91080_);
        assertViewBack();

        // a screen the cinema cannot run behind keeps the idle time at zero
        cfg.whileInventoryOpen.set(false);
        // The inventory from the previous check is still open, so the idle count stays at zero.
        // After closing it, a single tick is far less than a second, so there is still no start.
        Thread.sleep(1100);
        mc.tick();
        assertFalse(cinema.isActive());
        mc.m_91152_(null);
        mc.tick();
        assertFalse(cinema.isActive());
    }

    @Test
    void theCinemaStopsOnDamageDeathAForeignCameraOrAScreenButNotOnInputInItsGrace() {
        // startByKey presses key 297 and ticks; the key 65 press right after it lands inside the
        // grace period.
        client.startByKey();
        client.input("key 65");
        mc.tick();
        assertTrue(cinema.isActive(), "the press that started it is within the grace");

        ServerPlayer sp = mc.serverPlayer();
        // exitOnDamage is on by default, so one point of damage ends the cinema at the next tick.
        sp.m_6469_(sp.m_269291_().m_269264_(), 1.0F);
        mc.tick();
        assertViewBack();
        client.ticks(25);
        cfg.exitOnDamage.set(false);
        client.startByKey();
        sp.m_6469_(sp.m_269291_().m_269264_(), 1.0F);
        mc.tick();
        assertTrue(cinema.isActive());
        // With damage ignored, pressing key 297 again is what stops it.
        client.input("key 297");
        mc.tick();
        assertViewBack();

        client.startByKey();
        // Health goes to zero to trigger the stop, then back to 20 so later starts have a living
        // player.
        sp.m_21153_(0.0F);
        mc.tick();
        sp.m_21153_(20.0F);
        assertViewBack();

        client.startByKey();
        // Pointing the camera at the server player counts as a foreign camera. It is put back on
        // the local player before the check.
        mc.m_91118_(sp);
        mc.tick();
        mc.m_91118_(mc.f_91074_);
        assertViewBack();

        client.startByKey();
        mc.m_91152_(new InventoryScreen(mc.f_91074_));
        mc.tick();
        assertTrue(cinema.isActive(), "containers are allowed by default");
        mc.m_91152_(null);
        // The screen is closed first so the next inventory is opened afresh with the option off.
        cfg.whileInventoryOpen.set(false);
        mc.m_91152_(new InventoryScreen(mc.f_91074_));
        mc.tick();
        assertViewBack();
        mc.m_91152_(null);

        client.startByKey();
        mc.m_91152_(new ChatScreen(""));
        mc.tick();
        assertViewBack();
    }

    @Test
    void theDirectorWeighsTargetsHonoursTheBlacklistAndBuildsShotsThatFit() {
        client.input("join Alex");
        mc.m_91092_().m_6846_().m_11255_("Alex").m_6021_(6.5, 64.0, 0.5);
        mc.tick();
        Player local = mc.f_91074_;
        Player alex = mc.f_91073_.m_6907_().stream().filter(p -> p != local).findFirst().orElseThrow();
        TargetFinder finder = new TargetFinder();
        ShotFactory factory = new ShotFactory();
        RandomSource rng = RandomSource.m_216327_();
        try {
            // Zeroing the self, vista and block weights leaves players as the only choice, so the
            // pick must be Alex. Blacklisting minecraft:player then leaves the local player as the
            // fallback.
            cfg.weightSelf.set(0.0);
            cfg.weightVista.set(0.0);
            cfg.weightBlocks.set(0.0);
            assertEquals(alex.m_20148_(), finder.pick(mc.f_91073_, local, rng, new ArrayDeque<>()).key());
            cfg.entityBlacklist.set(List.of("minecraft:player"));
            assertEquals(local.m_20148_(), finder.pick(mc.f_91073_, local, rng, new ArrayDeque<>()).key(),
                    "with nothing left the player is filmed");

            cfg.entityBlacklist.reset();
            cfg.weightPlayers.set(0.0);
            cfg.weightVista.set(1.0);
            CinemaTarget vista = finder.pick(mc.f_91073_, local, rng, new ArrayDeque<>());
            assertInstanceOf(VistaTarget.class, vista, "open air all around offers a vista");
            // Twenty draws from the same random source check that a vista only ever yields those
            // two kinds.
            for (int i = 0; i < 20; i++) {
                String kind = ShotFactory.kindOf(factory.create(vista, rng, mc.f_91073_, local, ""));
                assertTrue(Set.of("VISTA", "HORIZON_PAN").contains(kind), kind);
            }

            cfg.allowZoom.set(false);
            EntityTarget filmed = new EntityTarget(alex);
            // Forty draws with zoom disabled must never give a zoom kind or an empty kind.
            for (int i = 0; i < 40; i++) {
                String kind = ShotFactory.kindOf(factory.create(filmed, rng, mc.f_91073_, local, ""));
                assertFalse(Set.of("", "STATIC_ZOOM", "DOLLY_ZOOM").contains(kind), kind);
            }

            ServerLevel level = (ServerLevel) mc.serverPlayer().m_9236_();
            BlockPos centre = new BlockPos(0, 100, 0);
            // The stone cube buries the block target. create finds no shot that validates, yet
            // fallback still returns an orbit.
            fill(level, centre, Blocks.f_50069_);
            BlockTarget buried = new BlockTarget(centre, Blocks.f_50069_);
            assertNull(factory.create(buried, rng, mc.f_91073_, local, ""), "no shot validates inside stone");
            assertInstanceOf(OrbitShot.class, factory.fallback(buried, rng));
            fill(level, centre, Blocks.f_50016_);
        } finally {
            // This runs in finally so Alex leaves even after a failed assertion, and later tests
            // see one player.
            client.input("leave Alex");
            mc.tick();
        }
    }

    /** A 7x7x7 cube of the block around the centre. */
    private static void fill(ServerLevel level, BlockPos centre, Block block) {
        // Each axis runs from -3 to 3, which is 7 values, so 343 positions are set.
        for (int x = -3; x <= 3; x++)
            for (int y = -3; y <= 3; y++)
                for (int z = -3; z <= 3; z++) level.m_7731_(centre.m_7918_(x, y, z), block.m_49966_(), 3);
    }

    @Test
    void theTransitionDecidesWhetherAShotFadesOutBeforeTheNextCut() {
        // Equal minimum and maximum fix every shot at two seconds.
        cfg.minShotSeconds.set(2);
        cfg.maxShotSeconds.set(2);
        for (Transition transition : Transition.values()) {
            cfg.transition.set(transition);
            client.startByKey();
            Shot shot = CinemaTestSupport.shot();
            long end = cinema.startedMs();
            while (!shot.isFinished(end)) end += 5;
            assertEquals(1.0F, shot.fadeAlpha(cinema.startedMs()), "the first shot fades in from black");
            // 100 ms before the cut, FADE must already be past half dark, while every other
            // transition is still fully clear.
            float beforeCut = shot.fadeAlpha(end - 100);
            if (transition == Transition.FADE) assertTrue(beforeCut > 0.5F, transition.name());
            else assertEquals(0.0F, beforeCut, transition.name());
            cinema.stop();
        }
    }

    @Test
    void handBacksFadeDiveKeepAThirdPersonViewAndEndWhenAScreenOpens() throws Exception {
        Camera camera = mc.f_91063_.m_109153_();
        cfg.returnStyle.set(ReturnStyle.FADE);
        cfg.returnMillis.set(1000);
        client.startByKey();
        // The key press comes 450 ms into the cinema. The checks follow 250 ms and then 600 ms
        // after it, which is on either side of the 500 ms midpoint of a 1000 ms fade.
        Thread.sleep(450);
        client.input("key 65");
        CameraPose held = cinema.lastPose();
        Thread.sleep(250);
        mc.tick();
        assertEquals(held.pos(), camera.m_90583_(), "the fade holds the last shot");
        assertTrue(cinema.fadeAlpha() > 0.3F && cinema.fadeAlpha() < 1.0F);
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());
        Thread.sleep(350);
        mc.tick();
        assertTrue(cinema.isShowing());
        assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_(), "the player is back at the fade's midpoint");
        // Past the midpoint the camera equals the player's own position as read through m_20299_.
        assertEquals(mc.f_91074_.m_20299_(0.0F), camera.m_90583_());
        client.waitForHandBack();

        cfg.returnStyle.set(ReturnStyle.DIVE);
        cfg.returnMillis.set(1000);
        client.startByKey();
        Thread.sleep(450);
        client.input("key 65");
        // 350 ms into a 1000 ms dive, the camera must be more than 20 blocks above that player
        // position.
        Thread.sleep(350);
        mc.tick();
        assertTrue(camera.m_90583_().f_82480_ > mc.f_91074_.m_20299_(0.0F).f_82480_ + 20, "the dive climbs high first");
        client.waitForHandBack();
        assertViewBack();

        cfg.returnStyle.set(ReturnStyle.FLY);
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
        client.startByKey();
        Thread.sleep(450);
        client.input("key 65");
        assertTrue(cinema.isShowing());
        // Under FLY a third-person view returns at the key press. A chat screen then cuts the
        // hand-back short.
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.f_91066_.m_92176_(), "a third-person view is put back at once");
        mc.m_91152_(new ChatScreen(""));
        mc.tick();
        assertFalse(cinema.isShowing());
        mc.m_91152_(null);

        // With a return time of zero, stop must leave the view restored at once, with no waiting.
        cfg.returnMillis.set(0);
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        client.startByKey();
        cinema.stop();
        assertViewBack();
    }

    /**
     * The clicks in the tests rest on this layout: at 240, 20 is the search field, and the typed
     * text filters the sections before the tick.
     */
    private AfkCinemaSettingsScreen settings(String search) {
        AfkCinemaSettingsScreen screen = new AfkCinemaSettingsScreen(null);
        mc.m_91152_(screen);
        mc.tick();
        if (search != null) {
            client.input("click 240 20");
            client.input("type " + search);
            mc.tick();
        }
        return screen;
    }

    @Test
    void theSettingsScreenSearchesAllSectionsAndEditsSlidersEnumsAndLists() {
        settings("chat");
        // The two toggles at y 60 and y 88 both switch off. The reset click covers only the open
        // section.
        client.input("click 200 60");
        client.input("click 200 88");
        assertFalse(cfg.showStartMessage.get());
        assertFalse(cfg.hideChat.get());
        client.input("click 50 220");
        assertTrue(cfg.showStartMessage.get(), "reset covers the open section");
        assertFalse(cfg.hideChat.get(), "but not the other sections the search shows");

        settings("idleseconds");
        client.input("click 309 60");
        assertEquals(1801, cfg.idleSeconds.get(), "the middle of the track, rounded half up");
        client.input("click 370 60");
        // Four backspaces clear 1801. Typing 9, 90 and 900 is accepted, but 9000 is above the 3600
        // maximum seen in the config test, so both further zeros are refused, leaving 900.
        for (int i = 0; i < 4; i++) client.input("key 259");
        client.input("type 90000");
        assertEquals(900, cfg.idleSeconds.get(), "the field refuses text above the maximum");

        settings("returnStyle");
        // A left click steps INSTANT forward to FLY. Two clicks with button 1 step back twice to
        // DIVE.
        client.input("click 350 60");
        assertEquals(ReturnStyle.FLY, cfg.returnStyle.get());
        client.input("click 350 60 1");
        client.input("click 350 60 1");
        assertEquals(ReturnStyle.DIVE, cfg.returnStyle.get());

        settings("blacklist");
        client.input("click 260 60");
        // The text splits on commas, is trimmed, and drops the blank middle entry, so three pieces
        // become two names.
        client.input("type minecraft:pig, ,minecraft:cow");
        assertEquals(List.of("minecraft:pig", "minecraft:cow"), cfg.entityBlacklist.get());

        settings(null);
        // The preview button closes the screen and starts the cinema.
        client.input("click 370 23");
        assertNull(mc.f_91080_);
        assertTrue(cinema.isActive(), "preview starts the cinema");
    }

    @Test
    void thePauseMenuAndTheModListOpenTheSettings() {
        client.input("key 256");
        PauseScreen pause = assertInstanceOf(PauseScreen.class, mc.f_91080_);
        AbstractWidget button = null;
        int lowest = 0;
        for (GuiEventListener child : pause.m_6702_()) {
            AbstractWidget widget = (AbstractWidget) child;
            if (widget.m_6035_().getString().equals("AFK Cinema...")) button = widget;
            lowest = Math.max(lowest, widget.m_252907_());
        }
        assertNotNull(button);
        assertArrayEquals(new int[] {111, 164, 204, 20},
                new int[] {button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_()});
        assertEquals(188, lowest, "the last row moved down to make room");

        client.input("click 150 170");
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.f_91080_);
        // Leaving the settings returns the very pause screen they were opened from.
        client.input("click 265 220");
        assertSame(pause, mc.f_91080_);

        cfg.pauseMenuButton.set(false);
        mc.m_91152_(null);
        client.input("key 256");
        assertTrue(mc.f_91080_.m_6702_().stream()
                .noneMatch(c -> ((AbstractWidget) c).m_6035_().getString().equals("AFK Cinema...")));

        // The mod list's config factory must also build the settings screen.
        ConfigScreenHandler.ConfigScreenFactory factory = ModList.get().getModContainerById("absoluteafkcinema")
                .orElseThrow().getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(AfkCinemaSettingsScreen.class, factory.screenFunction().apply(mc, mc.f_91080_));
    }

    @Test
    void theConfigFileIsReadLenientlyAndAMissingOneIsWritten() throws Exception {
        Path dir = Files.createTempDirectory("config");
        Path file = dir.resolve("absoluteafkcinema.json");
        // Each value here tests a rule. 99999 is clamped to 3600, and the non-boolean "yes" leaves
        // enabled true. Lowercase "fade" is accepted, and 0.1 is raised to 0.5. The padded name is
        // trimmed and the blank one dropped, and the unknown style falls back to FLY.
        Files.writeString(file, "{\"general\": {\"idleSeconds\": 99999, \"enabled\": \"yes\"},"
                + " \"camera\": {\"transition\": \"fade\", \"distanceScale\": 0.1},"
                + " \"targets\": {\"entityBlacklist\": [\" minecraft:pig \", \"\"]},"
                + " \"return\": {\"returnStyle\": \"sideways\"}}");
        cfg.load(file);
        assertEquals(3600, cfg.idleSeconds.get());
        assertTrue(cfg.enabled.get());
        assertEquals(Transition.FADE, cfg.transition.get());
        assertEquals(0.5, cfg.distanceScale.get());
        assertEquals(List.of("minecraft:pig"), cfg.entityBlacklist.get());
        assertEquals(ReturnStyle.FLY, cfg.returnStyle.get());
        assertTrue(cfg.hideHud.isDefault());
        assertFalse(cfg.idleSeconds.isDefault());

        // An unparsable file sends idleSeconds back to 120.
        Files.writeString(file, "not json {");
        cfg.load(file);
        assertEquals(120, cfg.idleSeconds.get());

        Path missing = dir.resolve("sub").resolve("absoluteafkcinema.json");
        // A file missing in a missing subdirectory is written out with the current values.
        cfg.load(missing);
        assertTrue(Files.readString(missing).contains("\"returnStyle\": \"FLY\""));
    }

    @Test
    void noMusicWhenItIsOffAndANewTrackAfterAGapWhenOneEnds() {
        cfg.music.set(false);
        client.startByKey();
        assertNull(CinemaTestSupport.track());
        cinema.stop();

        cfg.music.set(true);
        client.startByKey();
        SoundInstance first = CinemaTestSupport.track();
        // The track is stopped 45 ticks in. It stays null through the tick that notices the stop
        // and 79 more ticks, and a new, different and playing track appears on the 81st tick.
        client.ticks(45);
        mc.m_91106_().m_120399_(first);
        mc.tick();
        assertNull(CinemaTestSupport.track());
        client.ticks(79);
        assertNull(CinemaTestSupport.track());
        mc.tick();
        SoundInstance next = CinemaTestSupport.track();
        assertNotNull(next);
        assertNotSame(first, next);
        assertTrue(mc.m_91106_().m_120403_(next));
    }
}
