package dev.weltedor.skyfront;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import dev.weltedor.skyfront.block.ModBlocks;
import dev.weltedor.skyfront.client.ClientWorldMapData;
import dev.weltedor.skyfront.client.gui.ShahedRadarScreen;
import dev.weltedor.skyfront.client.gui.ShahedTerminalScreen;
import dev.weltedor.skyfront.client.renderer.ShahedRenderer;
import dev.weltedor.skyfront.compat.sbw.SbwMonitor;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.drone.DroneTuningSync;
import dev.weltedor.skyfront.drone.client.DroneControl;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.registry.DroneEntities;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.drone.client.DroneKeys;
import dev.weltedor.skyfront.drone.client.render.GlbModel;
import dev.weltedor.skyfront.drone.client.render.ThermalShaders;
import dev.weltedor.skyfront.drone.client.radio.RadioInput;
import dev.weltedor.skyfront.drone.client.radio.RadioSettingsScreen;
import dev.weltedor.skyfront.drone.radio.RadioProfile;
import dev.weltedor.skyfront.entity.DebrisEntity;
import dev.weltedor.skyfront.entity.LauncherEntity;
import dev.weltedor.skyfront.entity.ModEntities;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.item.ModItems;
import dev.weltedor.skyfront.item.ShahedItem;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.OpenRadarScreenPacket;
import dev.weltedor.skyfront.network.TerminalActionPacket;
import dev.weltedor.skyfront.particle.FlashParticle;
import com.atsuishio.superbwarfare.entity.projectile.RgoGrenadeEntity;
import host.ClientInput;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.settings.KeyModifier;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SkyfrontClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        java.nio.file.Path dir = Files.createTempDirectory("client");
        // a region folder copied into the world: the map scan at the start colours its chunk
        RegionFiles.writeChunk(dir.resolve("world"), 1, 1, "minecraft:grass_block", 64);
        mc = Main.start(dir, lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static ServerLevel level() {
        return (ServerLevel) mc.serverPlayer().m_9236_();
    }

    private static void rightClick(BlockPos pos) {
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
        mc.tick();
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    private static List<String> said(int from) {
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    private static void input(String... inputLines) {
        ClientInput.input(mc, inputLines);
    }

    private static void lookAt(Vec3 at) {
        ClientInput.lookAt(mc, at);
    }

    /** P025-J22, P025-J25: the drone key mappings, the renderers and the thermal badge are registered at the client start. */
    @Test
    void clientStartRegistersKeysRenderersAndBadges() {
        List<String> keys = Arrays.stream(mc.f_91066_.f_92059_).map(KeyMapping::m_90860_).toList();
        assertTrue(keys.containsAll(List.of("key.sfw.drone_arm", "key.sfw.drone_thermal", "key.sfw.radio_settings", "key.sfw.drone_self_destruct")), keys.toString());
        assertInstanceOf(ShahedRenderer.class, mc.m_91290_().m_114382_(new ShahedEntity(ModEntities.SHAHED.get(), level())));
    }

    /** P025-J8: with a Shahed in hand, the use key on the launcher looked at seats the Shahed on its rail, and the
     * use key while sneaking takes it off again as an item. */
    @Test
    void theUseKeySeatsAShahedOnTheLauncherLookedAt() {
        ServerPlayer player = mc.serverPlayer();
        LauncherEntity launcher = ModEntities.LAUNCHER.get().m_20615_(level());
        launcher.m_7678_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_() - 1, 0, 0);
        level().m_7967_(launcher);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHAHED_136.get()));
        lookAt(launcher.m_20191_().m_82399_());
        input("key key.mouse.right");
        List<ShahedEntity> seated = level().m_45976_(ShahedEntity.class, launcher.m_20191_().m_82400_(4));
        assertEquals(1, seated.size());
        assertTrue(seated.get(0).isOnRail());
        assertTrue(player.m_21205_().m_41619_());

        lookAt(launcher.m_20191_().m_82399_());
        input("key key.keyboard.left.shift down", "key key.mouse.right", "key key.keyboard.left.shift up");
        assertTrue(seated.get(0).m_213877_());
        assertInstanceOf(ShahedItem.class, player.m_21205_().m_41720_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        launcher.m_146870_();
    }

    /** The client level holds a flying Shahed under the server's id: the Shahed's sync packets
     * (ClientPacketHandler.handleShahedSync) find that copy and keep it near the server's, and when the server's
     * Shahed goes, its remove packet (handleShahedRemove) takes the copy away. */
    @Test
    void theClientHoldsAFlyingShahedUntilItIsGone() {
        ServerPlayer player = mc.serverPlayer();
        BlockPos target = player.m_20183_().m_7918_(200, 0, 0);
        ShahedEntity shahed = new ShahedEntity(level(), player.m_20182_().m_82520_(-60, 40, 0), target, "low");
        level().m_7967_(shahed);
        ticks(10);
        ShahedEntity copy = assertInstanceOf(ShahedEntity.class, mc.f_91073_.m_6815_(shahed.m_19879_()));
        assertNotSame(shahed, copy);
        assertEquals(shahed.m_20148_(), copy.m_20148_());
        assertTrue(copy.m_20182_().m_82554_(shahed.m_20182_()) < 8, copy.m_20182_() + " / " + shahed.m_20182_());
        shahed.discardAsItem();
        ticks(1);
        assertTrue(copy.m_213877_());
        assertNull(mc.f_91073_.m_6815_(shahed.m_19879_()));
    }

    /** P025-J10, P025-J11: right-clicking a terminal opens its screen with the bound Shaheds; a route sent from the
     * client launches the seated Shahed, and routes breaking the rules are refused with a message. */
    @Test
    void terminalScreenAndRouteLaunch() {
        ServerPlayer player = mc.serverPlayer();
        BlockPos terminalPos = player.m_20183_().m_7918_(2, 0, 0);
        level().m_7731_(terminalPos, ModBlocks.SHAHED_TERMINAL.get().m_49966_(), 3);

        ItemStack item = new ItemStack(ModItems.SHAHED_136.get());
        player.m_21008_(InteractionHand.MAIN_HAND, item);
        rightClick(terminalPos);
        UUID id = ShahedItem.getData(item).m_128342_(ShahedItem.TAG_UUID);

        LauncherEntity launcher = ModEntities.LAUNCHER.get().m_20615_(level());
        launcher.m_7678_(player.m_20185_() - 3, player.m_20186_(), player.m_20189_(), 0, 0);
        level().m_7967_(launcher);
        launcher.m_6096_(player, InteractionHand.MAIN_HAND);
        ShahedEntity shahed = (ShahedEntity) level().m_8791_(id);
        assertNotNull(shahed);

        rightClick(terminalPos);
        ShahedTerminalScreen screen = assertInstanceOf(ShahedTerminalScreen.class, mc.f_91080_);
        assertEquals(terminalPos, screen.getTerminalPos());

        int from = lines.size();
        BlockPos at = shahed.m_20183_();
        NetworkHandler.sendToServer(new TerminalActionPacket(terminalPos, TerminalActionPacket.ACTION_LAUNCH, id,
                new int[]{at.m_123341_() + 300, at.m_123343_(), at.m_123341_() + 320, at.m_123343_()}, 120, false));
        ticks(2);
        assertTrue(said(from).stream().anyMatch(l -> l.contains("Waypoints must be at least 50 blocks apart")), said(from).toString());
        assertTrue(shahed.isParked());

        from = lines.size();
        NetworkHandler.sendToServer(new TerminalActionPacket(terminalPos, TerminalActionPacket.ACTION_LAUNCH, id,
                new int[]{at.m_123341_() + 30, at.m_123343_()}, 120, false));
        ticks(2);
        assertTrue(said(from).stream().anyMatch(l -> l.contains("Every waypoint must be at least 100 blocks from the launch point")), said(from).toString());
        assertTrue(shahed.isParked());

        from = lines.size();
        NetworkHandler.sendToServer(new TerminalActionPacket(terminalPos, TerminalActionPacket.ACTION_LAUNCH, id,
                new int[]{at.m_123341_() + 300, at.m_123343_(), at.m_123341_() + 600, at.m_123343_() + 100}, 120, true));
        ticks(2);
        assertTrue(said(from).stream().anyMatch(l -> l.contains("Shahed #1 launched at")), said(from).toString());
        assertFalse(shahed.isParked());
        assertEquals(2, level().m_7702_(terminalPos) instanceof dev.weltedor.skyfront.block.entity.ShahedTerminalBlockEntity t
                ? t.findByUuid(id).waypointCount() : -1);
        mc.m_91152_(null);
        shahed.discardAsItem();
    }

    /** P025-J12, P025-J14: right-clicking a radar opens its screen, which asks the server for the Shaheds in range and
     * for the scanned world map (with the colour of the region file's chunk), and gets both back. */
    @Test
    void radarScreenGetsShahedsAndTheWorldMap() throws Exception {
        for (int i = 0; i < 500 && dev.weltedor.skyfront.worldmap.WorldMapScanner.getInstance().isScanning(); i++) Thread.sleep(10);
        ServerPlayer player = mc.serverPlayer();
        BlockPos radarPos = player.m_20183_().m_7918_(0, 0, -3);
        level().m_7731_(radarPos, ModBlocks.SHAHED_RADAR.get().m_49966_(), 3);
        ShahedEntity near = new ShahedEntity(ModEntities.SHAHED.get(), level());
        near.initParked(Vec3.m_82512_(radarPos).m_82520_(100, 0, 0), 0);
        level().m_7967_(near);
        int mapVersion = ClientWorldMapData.getInstance().getVersion();

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        rightClick(radarPos);
        ticks(2);
        ShahedRadarScreen screen = assertInstanceOf(ShahedRadarScreen.class, mc.f_91080_);
        Field positions = ShahedRadarScreen.class.getDeclaredField("shahedPositions");
        positions.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Vec3> seen = (List<Vec3>) positions.get(screen);
        assertEquals(1, seen.size());
        assertEquals(near.m_20185_(), seen.get(0).f_82479_);
        assertEquals(near.m_20189_(), seen.get(0).f_82481_);
        assertTrue(ClientWorldMapData.getInstance().getVersion() > mapVersion);
        assertEquals(125, ClientWorldMapData.getInstance().getRadiusChunks());
        assertEquals(251 * 251, ClientWorldMapData.getInstance().getColors().length);
        int dx = 1 - ClientWorldMapData.getInstance().getCenterChunkX(), dz = 1 - ClientWorldMapData.getInstance().getCenterChunkZ();
        assertEquals(0xA0D96E, ClientWorldMapData.getInstance().getColors()[(dz + 125) * 251 + dx + 125]);
        mc.m_91152_(null);
        near.discardAsItem();
    }

    /** P025-J9, P025-J15, P025-J16: a Shahed that reaches its target blows up: the client shows the blast particles and
     * gets the debris pieces to draw. */
    @Test
    void shahedBlastShowsParticlesAndDebris() {
        ServerPlayer player = mc.serverPlayer();
        BlockPos target = player.m_20183_().m_7918_(40, -1, 0);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) level().m_7731_(target.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_(), 3);
        ShahedEntity shahed = new ShahedEntity(level(), Vec3.m_82512_(target).m_82520_(-120, 40, 0), target.m_7494_(), "low");
        level().m_7967_(shahed);
        for (int i = 0; i < 400 && !shahed.m_213877_(); i++) mc.tick();
        assertTrue(shahed.m_213877_());
        assertTrue(mc.f_91061_.particles().stream().anyMatch(p -> p instanceof FlashParticle));
        List<DebrisEntity> pieces = new ArrayList<>();
        for (var e : mc.f_91073_.m_104735_()) if (e instanceof DebrisEntity d) pieces.add(d);
        assertEquals(7, pieces.size());
        assertTrue(level().m_45976_(DebrisEntity.class, new AABB(target).m_82400_(64)).isEmpty());
    }

    /** P025-J24, P025-J5: the server's drone tuning reaches the client at login and again after /skyfront config reload. */
    @Test
    void droneTuningComesFromTheServer() throws Exception {
        double atLogin = DroneTuning.get(DroneTuning.Value.INTERCEPTOR_TOP_SPEED);
        java.nio.file.Path file = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("skyfront-common.toml");
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().build()) {
            config.load();
            config.set(SkyfrontConfig.INTERCEPTOR_TOP_SPEED.getPath(), atLogin + 20);
            config.save();
        }
        SkyfrontConfig.INTERCEPTOR_TOP_SPEED.set(atLogin + 5);
        // the client flies on the table the server sent at login, not on its own config
        assertEquals(atLogin, DroneTuning.get(DroneTuning.Value.INTERCEPTOR_TOP_SPEED));
        net.minecraft.server.Main.handleConsoleLine(mc.m_91092_(), "skyfront config reload");
        ticks(1);
        assertEquals(atLogin + 20, DroneTuning.get(DroneTuning.Value.INTERCEPTOR_TOP_SPEED));
        SkyfrontConfig.INTERCEPTOR_TOP_SPEED.set(atLogin);
        DroneTuningSync.broadcast(mc.m_91092_());
        ticks(1);
    }

    /** P025-J29: NetworkHandler.sendToNear reaches only the players within the radius. */
    @Test
    void sendToNearReachesOnlyPlayersInRange() {
        ServerPlayer player = mc.serverPlayer();
        BlockPos radar = player.m_20183_();
        NetworkHandler.sendToNear(level(), player.m_20185_() + 100, player.m_20186_(), player.m_20189_(), 50, new OpenRadarScreenPacket(radar));
        ticks(1);
        assertEquals(null, mc.f_91080_);
        NetworkHandler.sendToNear(level(), player.m_20185_() + 40, player.m_20186_(), player.m_20189_(), 50, new OpenRadarScreenPacket(radar));
        ticks(1);
        assertInstanceOf(ShahedRadarScreen.class, mc.f_91080_);
        mc.m_91152_(null);
    }

    /** P025-J23: the radio settings key opens the radio settings screen, which looks for joysticks through GLFW's
     * native library (none here); the radio setup is kept in config/skyfront-radio.json and read back from it. */
    @Test
    void radioSetupIsSavedAsJson() throws Exception {
        DroneKeys.RADIO_SETTINGS.setKeyModifierAndCode(KeyModifier.NONE, InputConstants.m_84851_("key.keyboard.r"));
        input("key key.keyboard.r");
        assertInstanceOf(RadioSettingsScreen.class, mc.f_91080_);
        input("key key.keyboard.escape");
        mc.m_91152_(null);
        RadioProfile profile = RadioInput.profile();
        profile.roll.axis = 3;
        profile.roll.reverse = true;
        RadioInput.save();
        String json = Files.readString(net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("skyfront-radio.json"));
        RadioProfile read = new com.google.gson.Gson().fromJson(json, RadioProfile.class);
        assertEquals(3, read.roll.axis);
        assertTrue(read.roll.reverse);
        assertFalse(RadioInput.connected());
    }

    private static DroneEntity droneLinkedToHeldMonitor(ServerPlayer player, BlockPos floor) {
        return droneLinkedToHeldMonitor(player, floor, DroneItems.DRONE.get());
    }

    /** Puts a drone of the item down on a stone block near the player and links a Superb Warfare monitor to it, each
     * with the use key on what the player looks at; the player is left holding the monitor, looking up. */
    private static DroneEntity droneLinkedToHeldMonitor(ServerPlayer player, BlockPos floor, Item droneItem) {
        level().m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(droneItem));
        lookAt(Vec3.m_82512_(floor).m_82520_(0, 0.5, 0));
        input("key key.mouse.right");
        DroneEntity drone = level().m_45976_(DroneEntity.class, new AABB(floor).m_82400_(1)).get(0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("superbwarfare", "monitor"))));
        ticks(1);
        lookAt(drone.m_20191_().m_82399_());
        input("key key.mouse.right");
        player.m_146926_(-90.0F);
        ticks(1);
        return drone;
    }

    /** P025-J18, P025-J19, P025-J20, P025-J22: a Superb Warfare monitor is linked to a drone by using it on the drone;
     * using the linked monitor hands the drone (the client level's copy of the server's) to the pilot's client, whose
     * held keys then fly it on the server, until a use click hands it back. */
    @Test
    void aLinkedMonitorFliesTheDrone() throws InterruptedException {
        ServerPlayer player = mc.serverPlayer();
        DroneEntity drone = droneLinkedToHeldMonitor(player, player.m_20183_().m_7918_(2, -1, 2));
        ItemStack monitor = player.m_21205_();
        assertTrue(SbwMonitor.isLinkedTo(monitor, drone));

        input("key key.mouse.right");
        ticks(1);
        assertTrue(drone.isControlledBy(player));
        assertTrue(DroneControl.isActive());
        assertSame(mc.f_91073_.m_6815_(drone.m_19879_()), DroneControl.drone());
        double startY = drone.m_20186_();
        Main.handleInputLine(mc, "key key.keyboard.space down");
        // the server flies a pilot's inputs no faster than real time, so these ticks take a second as in the game
        for (int i = 0; i < 20; i++) {
            mc.tick();
            Thread.sleep(50);
        }
        Main.handleInputLine(mc, "key key.keyboard.space up");
        assertTrue(drone.m_20186_() > startY + 0.5, "held jump climbs the drone, " + startY + " -> " + drone.m_20186_());

        input("key key.mouse.right");
        ticks(1);
        assertFalse(drone.isControlled());
        assertFalse(DroneControl.isActive());
    }

    /** Game ticks at the pace of real time, as the server flies a pilot's inputs no faster. */
    private static void realTicks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            mc.tick();
            Thread.sleep(50);
        }
    }

    /** P025-J18, P025-J20: a Superb Warfare RGO grenade is hung under the drone with the use key; flying it, the pilot
     * holds the attack key to let the grenade go: Superb Warfare's grenade entity falls and goes off on the ground,
     * hurting a cow beside the drop. */
    @Test
    void aDroppedGrenadeGoesOffOnTheGround() throws InterruptedException {
        ServerPlayer player = mc.serverPlayer();
        // away from the other tests' drones, on a block of its own
        level().m_7731_(new BlockPos(40, 63, 40), Blocks.f_50069_.m_49966_(), 3);
        input("tp Player 40 64 40");
        BlockPos floor = player.m_20183_().m_7918_(-1, -1, -3);
        DroneEntity drone = droneLinkedToHeldMonitor(player, floor);
        ItemStack monitor = player.m_21205_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("superbwarfare", "rgo_grenade"))));
        lookAt(drone.m_20191_().m_82399_());
        input("key key.mouse.right");
        assertTrue(drone.hasAttachment());
        level().m_7731_(floor.m_7918_(1, 0, 0), Blocks.f_50069_.m_49966_(), 3);
        Cow cow = new Cow(EntityType.f_20557_, level());
        cow.m_6034_(floor.m_123341_() + 1.5, floor.m_123342_() + 1, floor.m_123343_() + 0.5);
        level().m_7967_(cow);
        player.m_21008_(InteractionHand.MAIN_HAND, monitor);
        player.m_146926_(-90.0F);
        ticks(1);
        input("key key.mouse.right");
        assertTrue(drone.isControlledBy(player));

        Main.handleInputLine(mc, "key key.keyboard.space down");
        realTicks(10);
        Main.handleInputLine(mc, "key key.keyboard.space up");
        Main.handleInputLine(mc, "key key.mouse.left down");
        realTicks(25);
        Main.handleInputLine(mc, "key key.mouse.left up");
        assertFalse(drone.hasAttachment(), "the grenade is let go");
        realTicks(40);
        assertTrue(cow.m_21223_() < cow.m_21233_(), "the grenade went off beside the cow");
        assertTrue(level().m_45976_(RgoGrenadeEntity.class, new AABB(floor).m_82400_(16)).isEmpty());
        input("key key.mouse.right", "tp Player 0 64 0");
    }

    /** P025-J20, P025-J22: an FPV drone's analog feed shader is in no resource pack here, so it does not load, and
     * 025's fallback leaves the feed undrawn while the drone is flown, frame after frame, from the client start. */
    @Test
    void anFpvDroneIsFlownWithoutItsAnalogFeedShader() {
        ServerPlayer player = mc.serverPlayer();
        DroneEntity drone = droneLinkedToHeldMonitor(player, player.m_20183_().m_7918_(0, -1, -2), DroneItems.FPV_DRONE.get());
        input("key key.mouse.right");
        ticks(5);
        assertTrue(drone.isControlledBy(player));
        assertNull(ThermalShaders.analog());

        input("key key.mouse.right");
        ticks(1);
        assertFalse(DroneControl.isActive());
    }

    /** P025-J21: a drone flown from beyond the view distance is still sent to its pilot (the long-range link makes the
     * pilot one of its tracker's watchers), so the pilot's client holds the server's drone under its id. */
    @Test
    void aDroneFlownFromAfarIsSentToThePilot() {
        ServerPlayer player = mc.serverPlayer();
        BlockPos floor = player.m_20183_().m_7918_(250, -1, 0);
        level().m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        DroneEntity drone = DroneEntities.DRONE.get().m_20615_(level());
        drone.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_() + 1, floor.m_123343_() + 0.5, 0, 0);
        level().m_7967_(drone);
        ticks(1);
        assertNull(mc.f_91073_.m_6815_(drone.m_19879_()));

        droneLinkedToHeldMonitor(player, player.m_20183_().m_7918_(2, -1, -2));
        SbwMonitor.link(player.m_21205_(), drone);
        ticks(1);
        input("key key.mouse.right");
        ticks(5);
        assertTrue(drone.isControlledBy(player));
        assertTrue(level().m_7726_().f_8325_.entitiesSeenBy(player).contains(drone));
        DroneEntity copy = assertInstanceOf(DroneEntity.class, mc.f_91073_.m_6815_(drone.m_19879_()));
        assertNotSame(drone, copy);
        assertSame(copy, DroneControl.drone());

        input("key key.mouse.right");
        ticks(1);
        assertFalse(DroneControl.isActive());
    }

    /** P025-J26: while the pilot flies a drone, moving the mouse turns the drone's camera, not the player; once the
     * drone is handed back, the mouse turns the player again. */
    @Test
    void theMouseTurnsTheFlownDroneNotThePlayer() {
        ServerPlayer player = mc.serverPlayer();
        droneLinkedToHeldMonitor(player, player.m_20183_().m_7918_(-2, -1, 2));
        ItemStack monitor = player.m_21205_();
        mc.m_91152_(null);
        player.f_8941_.m_6261_(player, level(), monitor, InteractionHand.MAIN_HAND);
        ticks(2);
        DroneEntity flown = DroneControl.drone();
        float playerYaw = mc.f_91074_.m_146908_();
        float droneYaw = flown.m_146908_();
        Main.handleInputLine(mc, "mouse 100 20");
        Main.handleInputLine(mc, "mouse 300 20");
        assertEquals(playerYaw, mc.f_91074_.m_146908_());
        ticks(5);
        assertTrue(flown.m_146908_() > droneYaw + 1, droneYaw + " -> " + flown.m_146908_());

        player.f_8941_.m_6261_(player, level(), monitor, InteractionHand.MAIN_HAND);
        ticks(2);
        assertFalse(DroneControl.isActive());
        Main.handleInputLine(mc, "mouse 100 20");
        assertTrue(mc.f_91074_.m_146908_() < playerYaw - 1, playerYaw + " -> " + mc.f_91074_.m_146908_());
    }

    /** A .glb of a body turned by a rotation track (a quarter turn about Y over one second) at (2, 0, 0), with a
     * propeller node one block along its X holding one triangle whose first corner is at the propeller's origin. */
    private static byte[] bodyWithPropellerGlb() {
        String json = "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"body\",\"translation\":[2,0,0],\"children\":[1]},{\"name\":\"prop1\",\"translation\":[1,0,0],\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]}],\"buffers\":[{\"byteLength\":76}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":36},{\"buffer\":0,\"byteOffset\":36,\"byteLength\":8},{\"buffer\":0,\"byteOffset\":44,\"byteLength\":32}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"},{\"bufferView\":1,\"componentType\":5126,\"count\":2,\"type\":\"SCALAR\"},"
                + "{\"bufferView\":2,\"componentType\":5126,\"count\":2,\"type\":\"VEC4\"}],"
                + "\"animations\":[{\"samplers\":[{\"input\":1,\"output\":2}],\"channels\":[{\"sampler\":0,\"target\":{\"node\":0,\"path\":\"rotation\"}}]}]}";
        byte[] text = (json + "   ".substring(0, (4 - json.length() % 4) % 4)).getBytes(StandardCharsets.UTF_8);
        float h = (float) Math.sqrt(0.5);
        float[] bin = {0, 0, 0, 0.1F, 0, 0, 0, 0, 0.1F, 0, 1, 0, 0, 0, 1, 0, h, 0, h};
        ByteBuffer glb = ByteBuffer.allocate(12 + 8 + text.length + 8 + bin.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        glb.putInt(0x46546C67).putInt(2).putInt(glb.capacity());
        glb.putInt(text.length).putInt(0x4E4F534A).put(text);
        glb.putInt(bin.length * 4).putInt(0x004E4942);
        for (float f : bin) glb.putFloat(f);
        return glb.array();
    }

    /** The drones' GLB models: a propeller nested under an animated body rests where the body's transform puts it and turns with the
     * body: a quarter turn of the body about its origin takes the propeller from (3, 0, 0) to (2, 0, -1). */
    @Test
    void aPropellerUnderAnAnimatedBodyRestsAndTurnsWithTheBody() throws Exception {
        byte[] bytes = bodyWithPropellerGlb();
        ResourceManager resources = new ResourceManager() {
            public Set<String> m_7187_() { return Set.of("sfw"); }
            public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.of(new Resource("test", () -> new ByteArrayInputStream(bytes))); }
            public Map<ResourceLocation, Resource> m_214159_(String path, java.util.function.Predicate<ResourceLocation> filter) { return Map.of(); }
        };
        GlbModel glb = GlbModel.load(resources, new ResourceLocation("sfw", "models/test.glb"), true);
        assertEquals(2, glb.animatedGroupCount());
        Vector3f pivot = glb.groupPivot(1);
        assertEquals(3F, pivot.x, 1e-5F);
        assertEquals(0F, pivot.z, 1e-5F);

        List<Vec3> drawn = new ArrayList<>();
        VertexConsumer sink = new VertexConsumer() {
            public VertexConsumer m_5483_(double x, double y, double z) { drawn.add(new Vec3(x, y, z)); return this; }
            public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            public VertexConsumer m_7421_(float u, float v) { return this; }
            public VertexConsumer m_7122_(int u, int v) { return this; }
            public VertexConsumer m_7120_(int u, int v) { return this; }
            public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            public void m_5752_() { }
            public void m_7404_(int r, int g, int b, int a) { }
            public void m_141991_() { }
        };
        glb.renderGroup(1, new PoseStack(), type -> sink, 0, 0, 1F);
        assertTrue(drawn.get(0).m_82554_(new Vec3(2, 0, -1)) < 1e-4, "drawn at " + drawn.get(0));
    }
}
