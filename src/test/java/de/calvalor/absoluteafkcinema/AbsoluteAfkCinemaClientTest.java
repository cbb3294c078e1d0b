/*
 * Starts one client for all tests and drives the AFK cinema through input lines, ticks and real
 * waits, since idle time, fades and the return flight are timed in wall-clock milliseconds.
 * CinemaTestSupport holds the shared config (cfg) and cinema, and is reset before each test and
 * before the client stops, so one test's settings or running cinema do not carry over. The tests
 * read the resulting camera, options, recorded HUD fills, music volume and the config file.
 */
package de.calvalor.absoluteafkcinema;

import static de.calvalor.absoluteafkcinema.CinemaTestSupport.cfg;
import static de.calvalor.absoluteafkcinema.CinemaTestSupport.cinema;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.ReturnStyle;
import de.calvalor.absoluteafkcinema.client.CinemaHud;
import de.calvalor.absoluteafkcinema.client.CinemaMusic;
import de.calvalor.absoluteafkcinema.client.ClientHooks;
import de.calvalor.absoluteafkcinema.client.ClientSetup;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;
import de.calvalor.absoluteafkcinema.client.target.EntityTarget;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test per job of the AFK cinema, each through the client start; the cinema runs on its mixins. */
class AbsoluteAfkCinemaClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;
    private static CinemaTestSupport client;

    /** A GUI target that keeps the rectangles filled on it. */
    static final class RecordingGraphics extends GuiGraphics {
        /**
         * Each entry is {minX, minY, maxX, maxY, color}, in call order.
         */
        final List<int[]> fills = new ArrayList<>();

        RecordingGraphics() {
            super(mc, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        }

        @Override
        public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
            // Records instead of drawing, so the HUD's letterbox and fade rectangles can be
            // compared as numbers.
            fills.add(new int[] {minX, minY, maxX, maxY, color});
        }
    }

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
        client = new CinemaTestSupport(mc, lines);
    }

    @AfterAll
    static void stop() throws Exception {
        // Reset before stopping so the cinema is not left holding the camera.
        client.reset();
        mc.stop();
    }

    @BeforeEach
    void clean() throws Exception {
        client.reset();
    }

    @Test
    void afterTheIdleTimeTheCinemaTakesTheCameraAndInputHandsItBack() throws Exception {
        // With a 1 second idle time, input just before still keeps the cinema off one tick later.
        cfg.idleSeconds.set(1);
        client.input("key 65");
        mc.tick();
        assertFalse(cinema.isActive());

        // 1100 ms passes the 1 second idle time, so the next tick starts the cinema.
        Thread.sleep(1100);
        List<String> out = client.ticks(1);
        assertTrue(cinema.isActive());
        assertTrue(out.contains("[chat] AFK cinema started. Any input hands the view back."), out.toString());
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());
        assertTrue(mc.f_91066_.f_92062_);
        Camera camera = mc.f_91063_.m_109153_();
        // The camera takes the cinema's pose, not the player's eye position.
        assertEquals(cinema.lastPose().pos(), camera.m_90583_());
        assertNotEquals(mc.f_91074_.m_20299_(0.0F), camera.m_90583_());

        Thread.sleep(450);
        client.input("key 65");
        // With the default return style, input ends the showing at once and restores the camera
        // type and the options flag.
        assertFalse(cinema.isShowing());
        assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_());
        assertFalse(mc.f_91066_.f_92062_);
        mc.tick();
        // One tick later the camera is back at the player's eyes.
        assertEquals(mc.f_91074_.m_20299_(0.0F), camera.m_90583_());
    }

    @Test
    void theDirectorFilmsTheOnlyWeightedTargetAnotherPlayer() {
        client.input("join Alex");
        ServerPlayer alex = mc.m_91092_().m_6846_().m_11255_("Alex");
        // Alex is placed 6 blocks from the origin so there is someone to film.
        alex.m_6021_(6.5, 64.0, 0.5);
        mc.tick();
        // Weights of zero for self, vista and blocks leave another player as the only target kind.
        cfg.weightSelf.set(0.0);
        cfg.weightVista.set(0.0);
        cfg.weightBlocks.set(0.0);
        try {
            client.startByKey();
            Entity filmed = ((EntityTarget) CinemaTestSupport.shot().target()).entity();
            assertEquals("Alex", filmed.m_7755_().getString());
            assertEquals(cinema.lastPose().pos(), mc.f_91063_.m_109153_().m_90583_());
        } finally {
            // Alex leaves even on failure, so later tests run with only the local player.
            client.input("leave Alex");
            mc.tick();
        }
    }

    @Test
    void aFlightHandsTheViewBackAndRestoresTheCameraTypeAndHud() throws Exception {
        // In flight mode, hand-back takes 600 ms instead of happening at once.
        cfg.returnStyle.set(ReturnStyle.FLY);
        cfg.returnMillis.set(600);
        client.startByKey();
        Thread.sleep(450);
        client.input("key 65");
        // Input makes the cinema inactive, but it keeps showing while the flight runs.
        assertFalse(cinema.isActive());
        assertTrue(cinema.isShowing());

        mc.tick();
        Camera camera = mc.f_91063_.m_109153_();
        assertEquals(cinema.lastPose().pos(), camera.m_90583_());
        assertNotEquals(mc.f_91074_.m_20299_(0.0F), camera.m_90583_());
        // During the flight the camera stays third person at the cinema pose.
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());

        // Only after the flight ends are first person and the options flag restored.
        client.waitForHandBack();
        assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_());
        assertFalse(mc.f_91066_.f_92062_);
        mc.tick();
        assertEquals(mc.f_91074_.m_20299_(0.0F), camera.m_90583_());
    }

    @Test
    void f8TogglesTheCinemaAndF9OpensTheSettings() {
        // Both cinema keys must be among the client's key mappings.
        List<Object> keys = List.of((Object[]) mc.f_91066_.f_92059_);
        assertTrue(keys.contains(ClientSetup.TOGGLE_KEY) && keys.contains(ClientSetup.SETTINGS_KEY));

        client.startByKey();
        // The toggle key stops a running cinema.
        client.input("key 297");
        mc.tick();
        assertFalse(cinema.isShowing());

        client.startByKey();
        client.input("key 298");
        mc.tick();
        // The settings key ends the cinema and opens the settings screen.
        assertFalse(cinema.isActive());
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.f_91080_);
    }

    @Test
    void theSettingsScreenEditsOptionsBySectionAndClosesWithDone() {
        client.input("key 298");
        mc.tick();
        assertInstanceOf(AfkCinemaSettingsScreen.class, mc.f_91080_);

        // Clicks are screen coordinates, so moving a widget on the settings screen breaks these
        // steps. This one toggles enabled.
        client.input("click 200 60");
        assertFalse(cfg.enabled.get());
        // Switches to the section that holds hideChat; the tick lets the screen rebuild before the
        // next click.
        client.input("click 50 130");
        mc.tick();
        client.input("click 200 88");
        assertFalse(cfg.hideChat.get());
        client.input("click 50 220");
        assertTrue(cfg.hideChat.get());
        // Enabled stays off throughout, so the clicks in the second section leave it alone.
        assertFalse(cfg.enabled.get());

        // The Done button closes the screen.
        client.input("click 265 220");
        assertNull(mc.f_91080_);
    }

    @Test
    void whileShowingTheViewIsZoomedRolledLetterboxedAndTheChatHidden() throws Exception {
        client.startByKey();
        RecordingGraphics first = new RecordingGraphics();
        CinemaHud.render(first, 427, 240);
        // The last fill covers the whole 427 x 240 area, and its alpha above 200 shows the first
        // shot starting near black.
        int[] fade = first.fills.get(first.fills.size() - 1);
        assertArrayEquals(new int[] {0, 0, 427, 240}, java.util.Arrays.copyOf(fade, 4));
        assertTrue((fade[4] >>> 24) > 200, "the first shot fades in from black");

        Camera camera = mc.f_91063_.m_109153_();
        // The cinema's fov scale is clamped to 0.2 to 1.8 before use; with the flag true the 70
        // degree fov is scaled, with it false it stays 70.
        double scale = Mth.m_14036_(cinema.lastPose().fovScale(), 0.2F, 1.8F);
        assertEquals(70.0 * scale, mc.f_91063_.m_109141_(camera, 0.0F, true), 1e-9);
        assertEquals(70.0, mc.f_91063_.m_109141_(camera, 0.0F, false), 1e-9);

        PoseStack pose = new PoseStack();
        // After the camera transform runs, the pose matrix must be a pure rotation by the cinema's
        // roll angle.
        mc.f_91063_.m_109089_(0.0F, System.nanoTime(), pose);
        Matrix4f rolled = new Matrix4f().rotate(Axis.f_252403_.m_252977_(ClientHooks.roll()));
        assertTrue(rolled.equals(pose.m_85850_().m_252922_(), 1e-5F));
        assertTrue(ClientHooks.hideChat());

        // After 850 ms the fade is over, leaving just the two bars.
        Thread.sleep(850);
        RecordingGraphics later = new RecordingGraphics();
        CinemaHud.render(later, 427, 240);
        assertEquals(2, later.fills.size());
        // Bars are 24 pixels high and opaque black: 0 to 24 at the top and 240 - 24 = 216 to 240
        // at the bottom.
        assertArrayEquals(new int[] {0, 0, 427, 24, 0xFF000000}, later.fills.get(0));
        assertArrayEquals(new int[] {0, 216, 427, 240, 0xFF000000}, later.fills.get(1));
    }

    @Test
    void theCinemaPlaysItsOwnMusicFadingInAndOut() {
        client.startByKey();
        SoundInstance track = CinemaTestSupport.track();
        // The track is the cinema's own sound event on the music channel.
        assertEquals(CinemaMusic.EVENT.m_11660_(), track.m_7904_());
        assertEquals(SoundSource.MUSIC, track.m_8070_());
        assertTrue(mc.m_91106_().m_120403_(track));
        client.ticks(30);
        // Volume rises 0.01 per tick: 30 ticks give 0.3, and 60 give 0.6.
        assertEquals(0.3F, track.m_7769_(), 1e-6F);
        client.ticks(30);
        assertEquals(0.6F, track.m_7769_(), 1e-6F);

        client.input("key 297");
        mc.tick();
        assertFalse(cinema.isActive());
        // After 24 ticks of fading out the track still plays below 0.6; one tick later it has
        // stopped.
        client.ticks(24);
        assertTrue(mc.m_91106_().m_120403_(track));
        assertTrue(track.m_7769_() < 0.6F);
        client.ticks(1);
        assertFalse(mc.m_91106_().m_120403_(track));
    }

    @Test
    void settingsAreSavedToTheConfigFileAndLoadedBack() throws Exception {
        // A fresh, not yet existing file: loading writes the defaults, so idleSeconds reads 120.
        Path file = Files.createTempDirectory("config").resolve("absoluteafkcinema.json");
        cfg.load(file);
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(120, saved.getAsJsonObject("general").get("idleSeconds").getAsInt());

        client.input("key 298");
        mc.tick();
        client.input("click 200 60");
        // Turning enabled off on the screen and pressing Done writes the change to the file.
        client.input("click 265 220");
        saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertFalse(saved.getAsJsonObject("general").get("enabled").getAsBoolean());

        cfg.enabled.set(true);
        // Loading replaces the in-memory value with the one saved in the file.
        cfg.load(file);
        assertFalse(cfg.enabled.get());
    }
}
