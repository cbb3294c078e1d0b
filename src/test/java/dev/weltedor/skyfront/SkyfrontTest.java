/*
 * Runs end-to-end JUnit checks of the Skyfront mod against a real server that TestServer starts
 * for each test. Each test builds its scene with server commands or direct calls and advances the
 * server with tick. It then asserts on blocks, entities, command output and chat lines. Chat and
 * command output are read from host.lines(): a test records its size before an action and looks
 * only at the lines added after it. The helpers all work through the single host field, which
 * start and stop open and close around each test.
 */
package dev.weltedor.skyfront;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import dev.weltedor.skyfront.block.ModBlocks;
import dev.weltedor.skyfront.block.ShahedRadarBlock;
import dev.weltedor.skyfront.block.SirenBlock;
import dev.weltedor.skyfront.block.entity.ShahedTerminalBlockEntity;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.TrackerAccess;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneStandEntity;
import dev.weltedor.skyfront.drone.entity.FpvDroneEntity;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.entity.LauncherEntity;
import dev.weltedor.skyfront.entity.ModEntities;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.item.ModItems;
import dev.weltedor.skyfront.item.ShahedItem;
import dev.weltedor.skyfront.worldmap.WorldMapData;
import dev.weltedor.skyfront.worldmap.WorldMapScanner;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SkyfrontTest {
    /**
     * Set anew before every test; radarAndSirenGoOnAfterARestart swaps in a restarted server on
     * the same folder, so stop closes whichever server is current.
     */
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Looked up through the current host on each call, so after a restart the helpers reach the
     * new server's level.
     */
    private ServerLevel overworld() {
        return host.server.m_129880_(Level.f_46428_);
    }

    /**
     * Builds ids in the sfw namespace, under which bootstrapRegistersEverything expects the mod's
     * entities, items, blocks and sounds.
     */
    private static ResourceLocation sfw(String path) {
        return new ResourceLocation("sfw", path);
    }

    private void floor(int x0, int z0, int x1, int z1, int y) {
        // Both corners sit at height y, so the layer is one block thick; floor(297, -3, 303, 3,
        // 63) covers a 7 by 7 area at y 63, under things standing at y 64.
        host.run("fill " + x0 + " " + y + " " + z0 + " " + x1 + " " + y + " " + z1 + " minecraft:stone");
    }

    /** The player's click on the top face of a block, with the given stack in the main hand. */
    private InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // The stack goes into the main hand and is also passed to the click below, so the tests
        // can read that same stack afterwards to see what the click used up or wrote.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // For pos (0, 63, 0) the hit point is lifted by 0.5 onto the top face, which is why drones
        // put down there rest at y 64 in droneItemsPutTheirDroneDownAndPackBackUp.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false);
        // Returns the server's own result for the click, so tests can compare it with CONSUME or
        // FAIL.
        return player.f_8941_.m_7179_(player, player.m_9236_(), stack, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Checks every inventory slot and answers true on the first stack of that item, whatever its
     * count; packed items may land in any slot.
     */
    private static boolean has(ServerPlayer player, net.minecraft.world.item.Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (player.m_150109_().m_8020_(i).m_150930_(item)) return true;
        return false;
    }

    /**
     * Gives a Shahed standing still at a known point, with 0 as initParked's second argument, so
     * the radar and siren tests can set a target at a fixed distance.
     */
    private ShahedEntity parkedShahed(Vec3 at) {
        ShahedEntity shahed = new ShahedEntity(ModEntities.SHAHED.get(), overworld());
        shahed.initParked(at, 0);
        overworld().m_7967_(shahed);
        return shahed;
    }

    /** P025-J1: the mod's registries, config and command are in place after the start. */
    @Test
    void bootstrapRegistersEverything() {
        // The first group of ids must be present in one built-in registry, the item names in the
        // next, the three block ids in a third, and the terminal alone in a fourth.
        for (String id : List.of("shahed", "debris", "launcher", "drone", "thermal_drone", "interceptor_drone",
                "thermal_interceptor_drone", "fpv_drone", "drone_stand", "molniya_drone"))
            assertTrue(BuiltInRegistries.f_256780_.m_7804_(sfw(id)), id);
        for (String id : List.of("shahed_136", "launcher", "drone", "molniya_drone", "shahed_terminal", "shahed_radar", "siren"))
            assertTrue(BuiltInRegistries.f_257033_.m_7804_(sfw(id)), id);
        for (String id : List.of("shahed_terminal", "shahed_radar", "siren"))
            assertTrue(BuiltInRegistries.f_256975_.m_7804_(sfw(id)), id);
        assertTrue(BuiltInRegistries.f_257049_.m_7804_(sfw("shahed_terminal")));
        assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(sfw("shahed_engine")));
        // The common config file must already have been written into the server folder by
        // start-up.
        assertTrue(Files.exists(host.dir.resolve("config/skyfront-common.toml")));
        // The terminal block's item is cast to BlockItem and must point back to the very same
        // block.
        assertEquals(ModBlocks.SHAHED_TERMINAL.get(), ((net.minecraft.world.item.BlockItem) ModBlocks.SHAHED_TERMINAL.get().m_5456_()).m_40614_());
    }

    /** Health of the Superb Warfare vehicle standing at x, z (y 64), or 0 once it is gone. */
    private float vehicleHealth(int x, int z) {
        // Searches only the one-block box above x, z at y 64, so mortars 10 or more blocks apart
        // never count in each other's result; an empty result gives 0, so a removed vehicle reads
        // as dead.
        List<VehicleEntity> found = overworld().m_45976_(VehicleEntity.class, new AABB(x, 64, z, x + 1, 65, z + 1));
        return found.isEmpty() ? 0 : found.get(0).getHealth();
    }

    /** P025-J4, P025-J9: /skyfront attack spawns a Shahed that flies to its target and blows up there; it hits the
     * Superb Warfare mortar standing there, and its blast hurts a mortar 30 blocks off but not one 40 blocks off. */
    @Test
    void attackedShahedFliesToItsTargetAndExplodes() {
        ServerLevel level = overworld();
        // Ground under the target, so the blast can be seen to break the block at y 63.
        floor(297, -3, 303, 3, 63);
        // Three mortars in a row along z: one at the target, one 30 blocks off, one 40 blocks off.
        for (int z : new int[]{0, 30, 40}) host.run("summon superbwarfare:mortar 300 64 " + z);
        // The Shahed starts at 0 120 0 and flies to 300 64 0; the last word picks the low attack,
        // echoed in the reply.
        List<String> out = host.run("skyfront attack shahed 0 120 0 300 64 0 low");
        assertTrue(out.contains("Shahed launched (low attack)"), out.toString());
        // The search box surrounds the start point, since the Shahed has not moved yet.
        List<ShahedEntity> flying = level.m_45976_(ShahedEntity.class, new AABB(-5, 100, -5, 5, 140, 5));
        assertEquals(1, flying.size());
        ShahedEntity shahed = flying.get(0);
        // Ticks one at a time, at most 600 times, and stops as soon as the next line's check
        // holds, so a slow flight fails the assertion instead of hanging.
        for (int i = 0; i < 600 && !shahed.m_213877_(); i++) host.tick(1);
        assertTrue(shahed.m_213877_());
        // The end point must lie within 8 blocks of the centre of the target block.
        assertTrue(shahed.m_20182_().m_82554_(new Vec3(300.5, 64, 0.5)) < 8, shahed.m_20182_().toString());
        assertTrue(level.m_8055_(new BlockPos(300, 63, 0)).m_60795_(), "the blast breaks the ground at the target");
        assertEquals(0, vehicleHealth(300, 0));
        // Full health reads 100 here, so the mortar 30 blocks off must be hurt but still standing.
        assertTrue(vehicleHealth(300, 30) > 0 && vehicleHealth(300, 30) < 100, "health " + vehicleHealth(300, 30));
        assertEquals(100, vehicleHealth(300, 40));
    }

    /** P025-J2, P025-J28: once a second the server keeps the chunks of flying Shaheds ticking with its own ticket. */
    @Test
    void serverTickKeepsAFlyingShahedsChunkTicking() {
        // A high attack far from the origin, so its chunk has no other reason to be loaded.
        host.run("skyfront attack shahed 1000 150 1000 3000 64 1000 high");
        ShahedEntity shahed = overworld().m_45976_(ShahedEntity.class, new AABB(990, 140, 990, 1010, 160, 1010)).get(0);
        // Forty ticks cover two of the once-a-second passes.
        host.tick(40);
        List<String> tickets = overworld().m_7726_().tickets(shahed.m_146902_());
        // The ticket label starts with skyfront_shahed@ and ends with distance 3.
        assertTrue(tickets.stream().anyMatch(t -> t.startsWith("skyfront_shahed@") && t.endsWith("distance 3")), tickets.toString());
        // a parked Shahed holds no chunk
        ShahedEntity parked = parkedShahed(new Vec3(-5000.5, 64, -5000.5));
        host.tick(40);
        // No ticket at all may sit on the parked Shahed's chunk after two more seconds.
        assertEquals(List.of(), overworld().m_7726_().tickets(parked.m_146902_()));
    }

    /** P025-J5: /skyfront config shows and changes the settings, writes them to the file and reloads it. */
    @Test
    void configCommandChangesAndReloadsTheSettings() throws Exception {
        assertTrue(host.run("skyfront config").contains("Skyfront config"));
        // The static getter must see the change at once, without a reload.
        assertTrue(host.run("skyfront config particles disable").contains("Explosion particles disabled"));
        assertFalse(SkyfrontConfig.areExplosionParticlesEnabled());
        assertTrue(host.run("skyfront config particles multiplier 250").contains("Particle multiplier set to 250 percent"));
        assertEquals(250, SkyfrontConfig.getParticleMultiplier());
        // 501 lies outside the accepted range, so no confirmation line appears and the value stays
        // 250.
        assertTrue(host.run("skyfront config particles multiplier 501").stream().noneMatch(l -> l.contains("Particle multiplier set")));
        assertEquals(250, SkyfrontConfig.getParticleMultiplier());

        Path file = host.dir.resolve("config/skyfront-common.toml");
        // The file is edited directly with NightConfig, as a user would edit it, to test the
        // reload path.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().build()) {
            config.load();
            assertEquals(250, ((Number) config.get("explosions.particleMultiplier")).intValue());
            // Two values differ from what the server holds (250 becomes 40, disabled particles
            // become enabled), which is why the reload reports 2 changes.
            config.set("explosions.particleMultiplier", 40);
            config.set("explosions.particles", true);
            config.save();
        }
        assertTrue(host.run("skyfront config reload").contains("Config reloaded: 2 values changed"));
        assertEquals(40, SkyfrontConfig.getParticleMultiplier());
        assertTrue(SkyfrontConfig.areExplosionParticlesEnabled());

        // With the file gone, the reload must say so by its relative path.
        Files.delete(file);
        assertTrue(host.run("skyfront config reload").contains("Config file config/skyfront-common.toml not found"));
        // The multiplier is put back to 100 through the static setter, since the file that held it
        // has been deleted.
        SkyfrontConfig.setParticleMultiplier(100);
    }

    /** P025-J3, P025-J6: the map scan colours the chunks of a region folder copied into the world; rescan and status. */
    @Test
    void mapRescanColoursTheChunksOfTheRegionFiles() throws Exception {
        // the scan the server started with runs on its own thread; a rescan is refused while it does
        for (int i = 0; i < 500 && WorldMapScanner.getInstance().isScanning(); i++) Thread.sleep(10);
        // One chunk at (3, 2) made of grass_block at height 64 is written into the world's region
        // files.
        RegionFiles.writeChunk(host.dir.resolve("world"), 3, 2, "minecraft:grass_block", 64);
        assertTrue(host.run("skyfront map rescan").contains("Map rescan started"));
        WorldMapData data = WorldMapData.get(overworld());
        // Polls every 10 ms for about two seconds until the scan reports completion.
        for (int i = 0; i < 200 && !data.isScanComplete(); i++) Thread.sleep(10);
        // The swapped pair (2, 3) stays unscanned, so the scan keeps the two coordinates apart.
        assertFalse(data.isChunkScanned(2, 3));
        assertEquals(0xA0D96E, data.collectSquare(3, 2, 0)[0], "grass, a little lighter at y 64");
        // Status must be exactly one line counting the single written chunk.
        assertEquals(List.of("Scan complete: 1 chunk colors"), host.run("skyfront map status"));
        host.join("Alice");
        // Run as the joined player, the same command yields no line starting with Scan.
        assertEquals(List.of(), host.run("execute as Alice run skyfront map status").stream().filter(l -> l.startsWith("Scan")).toList());
    }

    /** P025-J6: a rescan run in another dimension reads that dimension's own region files. */
    @Test
    void mapRescanInAnotherDimensionReadsItsOwnRegionFiles() throws Exception {
        for (int i = 0; i < 500 && WorldMapScanner.getInstance().isScanning(); i++) Thread.sleep(10);
        // The chunk goes into that dimension's own folder under dimensions, not into the
        // overworld's region files.
        RegionFiles.writeChunk(host.dir.resolve("world/dimensions/deepspace/deep_space"), 3, 2, "minecraft:grass_block", 64);
        assertTrue(host.run("execute in deepspace:deep_space run skyfront map rescan").contains("Map rescan started"));
        // The data is read from the deep_space level, not the overworld, to prove the scan wrote
        // there.
        WorldMapData data = WorldMapData.get(host.server.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("deepspace", "deep_space"))));
        for (int i = 0; i < 200 && !data.isScanComplete(); i++) Thread.sleep(10);
        assertEquals(0xA0D96E, data.collectSquare(3, 2, 0)[0]);
    }

    /** P025-J7: a Shahed item only tells the player it goes on a launcher; its data stays on the stack. */
    @Test
    void shahedItemOnlyGoesOnALauncher() {
        ServerPlayer alice = host.join("Alice");
        floor(0, 0, 0, 0, 63);
        ItemStack stack = new ItemStack(ModItems.SHAHED_136.get());
        UUID id = UUID.randomUUID();
        // Fills the stack's data with a UUID, health 12.5, a position and a dimension name, so the
        // test can check the failed click leaves them untouched.
        ShahedItem.writeData(stack, id, 12.5F, new BlockPos(1, 2, 3), "minecraft:overworld");
        int from = host.lines().size();
        assertEquals(InteractionResult.FAIL, useOn(alice, stack, new BlockPos(0, 63, 0)));
        assertTrue(host.lines().subList(from, host.lines().size()).contains("[to Alice] This can only be placed on a launcher"));
        assertEquals(id, ShahedItem.getData(stack).m_128342_(ShahedItem.TAG_UUID));
        assertEquals(12.5F, ShahedItem.getData(stack).m_128457_(ShahedItem.TAG_HEALTH));
        // No Shahed entity may appear near the clicked block.
        assertTrue(overworld().m_45976_(ShahedEntity.class, new AABB(-5, 60, -5, 5, 70, 5)).isEmpty());
    }

    /** P025-J8: a launcher is put down, takes one Shahed on its rail, and sneak-clicks pack the Shahed and then itself. */
    @Test
    void launcherSeatsAShahedAndPacksUp() {
        ServerPlayer alice = host.join("Alice");
        floor(-2, -2, 6, 6, 63);
        // Two launchers in the stack, so a count of 1 afterwards shows exactly one was used.
        ItemStack launcherItem = new ItemStack(ModItems.LAUNCHER.get(), 2);
        assertEquals(InteractionResult.CONSUME, useOn(alice, launcherItem, new BlockPos(2, 63, 2)));
        assertEquals(1, launcherItem.m_41613_());
        LauncherEntity launcher = overworld().m_45976_(LauncherEntity.class, new AABB(-10, 60, -10, 10, 70, 10)).get(0);

        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHAHED_136.get()));
        // The Shahed is handed to the launcher entity itself; success empties the player's hand.
        assertEquals(InteractionResult.CONSUME, launcher.m_6096_(alice, InteractionHand.MAIN_HAND));
        assertTrue(alice.m_21205_().m_41619_());
        // The search box is the launcher's box grown by 4 on each side, enough to hold the seated
        // Shahed.
        ShahedEntity seated = overworld().m_45976_(ShahedEntity.class, launcher.m_20191_().m_82400_(4)).get(0);
        assertTrue(seated.isOnRail() && seated.isParked());
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHAHED_136.get()));
        // The rail already holds one Shahed, so a second is refused.
        assertEquals(InteractionResult.FAIL, launcher.m_6096_(alice, InteractionHand.MAIN_HAND));

        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Sneaking with an empty hand is the packing gesture.
        alice.m_20260_(true);
        launcher.m_6096_(alice, InteractionHand.MAIN_HAND);
        // The Shahed is removed only after a tick, while the launcher stays.
        host.tick(1);
        assertTrue(seated.m_213877_());
        assertFalse(launcher.m_213877_());
        // Only once the rail is empty does a second sneak-click pack the launcher itself.
        launcher.m_6096_(alice, InteractionHand.MAIN_HAND);
        assertTrue(launcher.m_213877_());
        assertTrue(has(alice, ModItems.SHAHED_136.get()));
        assertTrue(has(alice, ModItems.LAUNCHER.get()));
    }

    /** P025-J10: a terminal binds Shahed items as numbered entries, once, and keeps them in its saved data. */
    @Test
    void terminalBindsShahedItems() {
        ServerPlayer alice = host.join("Alice");
        BlockPos pos = new BlockPos(1, 64, 1);
        overworld().m_7731_(pos, ModBlocks.SHAHED_TERMINAL.get().m_49966_(), 3);
        ShahedTerminalBlockEntity terminal = assertInstanceOf(ShahedTerminalBlockEntity.class, overworld().m_7702_(pos));

        ItemStack first = new ItemStack(ModItems.SHAHED_136.get());
        int from = host.lines().size();
        useOn(alice, first, pos);
        // The first binding writes a UUID into the blank stack's data, read back here.
        UUID id = ShahedItem.getData(first).m_128342_(ShahedItem.TAG_UUID);
        assertNotNull(terminal.findByUuid(id));
        assertEquals(1, terminal.findByUuid(id).number);
        // The same stack again is refused; a fresh stack then gets the next number, 2.
        useOn(alice, first, pos);
        useOn(alice, new ItemStack(ModItems.SHAHED_136.get()), pos);
        List<String> said = host.lines().subList(from, host.lines().size());
        // Only chat lines sent to the player count, in order: bound as 1, already bound, bound as
        // 2.
        assertEquals(List.of("[to Alice] Shahed bound to this terminal as #1", "[to Alice] This Shahed is already bound to this terminal",
                        "[to Alice] Shahed bound to this terminal as #2"),
                said.stream().filter(l -> l.startsWith("[to Alice]")).toList());
        assertEquals(2, terminal.getEntries().size());

        // a second terminal refuses an item still bound to the first
        BlockPos other = new BlockPos(5, 64, 1);
        overworld().m_7731_(other, ModBlocks.SHAHED_TERMINAL.get().m_49966_(), 3);
        from = host.lines().size();
        // The second terminal refuses the first stack and names where the first terminal stands.
        useOn(alice, first, other);
        assertTrue(host.lines().subList(from, host.lines().size()).contains("[to Alice] This Shahed is already bound to the terminal at 1, 64, 1"));

        // A new block entity at the same spot is filled from the first one's saved tag, and must
        // give the same number and entry count.
        ShahedTerminalBlockEntity copy = new ShahedTerminalBlockEntity(pos, ModBlocks.SHAHED_TERMINAL.get().m_49966_());
        copy.m_142466_(terminal.m_187480_());
        assertEquals(1, copy.findByUuid(id).number);
        assertEquals(2, copy.getEntries().size());
    }

    /** P025-J12: the radar's redstone signal rises as the nearest Shahed comes closer, measured every 20 ticks. */
    @Test
    void radarSignalFollowsTheNearestShahed() {
        BlockPos pos = new BlockPos(0, 64, 0);
        overworld().m_7731_(pos, ModBlocks.SHAHED_RADAR.get().m_49966_(), 3);
        // Twenty-one ticks let the first check pass with no Shahed about, so power stays 0.
        host.tick(21);
        assertEquals(0, overworld().m_8055_(pos).m_61143_(ShahedRadarBlock.POWER));
        ShahedEntity far = parkedShahed(new Vec3(350.5, 64, 0.5));
        host.tick(20);
        // A single Shahed 350 blocks off gives power 8.
        assertEquals(8, overworld().m_8055_(pos).m_61143_(ShahedRadarBlock.POWER));
        parkedShahed(new Vec3(30.5, 64, 0.5));
        host.tick(20);
        // A second Shahed 30 blocks off gives 15; the nearest one sets the signal.
        assertEquals(15, overworld().m_8055_(pos).m_61143_(ShahedRadarBlock.POWER));
        assertNotNull(far);
    }

    /** P025-J13: a siren follows its redstone power (here: a radar beside it that sees a Shahed). */
    @Test
    void sirenFollowsRedstonePower() {
        BlockPos siren = new BlockPos(0, 64, 0);
        overworld().m_7731_(siren, ModBlocks.SIREN.get().m_49966_(), 3);
        // The radar is placed beside the siren, so the siren's power comes from the radar's
        // signal.
        overworld().m_7731_(siren.m_7494_(), ModBlocks.SHAHED_RADAR.get().m_49966_(), 3);
        host.tick(21);
        assertFalse(overworld().m_8055_(siren).m_61143_(SirenBlock.POWERED));
        ShahedEntity shahed = parkedShahed(new Vec3(20.5, 64, 0.5));
        host.tick(20);
        assertTrue(overworld().m_8055_(siren).m_61143_(SirenBlock.POWERED));
        // Removing the Shahed lets the radar's next check drop to no signal, and the siren
        // follows.
        shahed.discardAsItem();
        host.tick(20);
        assertFalse(overworld().m_8055_(siren).m_61143_(SirenBlock.POWERED));
    }

    /** P025-J13: a siren placed beside a power source takes it up at once. */
    @Test
    void sirenPlacedBesidePowerIsPowered() {
        host.run("setblock 0 65 0 minecraft:redstone_block");
        host.run("setblock 0 64 0 sfw:siren");
        // No tick is run, so the siren must read its power at the moment it is set.
        assertTrue(overworld().m_8055_(new BlockPos(0, 64, 0)).m_61143_(SirenBlock.POWERED));
    }

    /** P025-J12, P025-J13: the radar's pending check is saved with the level, so after a restart it still follows the
     * Shaheds, and the siren it powers with it. */
    @Test
    void radarAndSirenGoOnAfterARestart() {
        host.run("setblock 0 64 0 sfw:siren");
        host.run("setblock 0 65 0 sfw:shahed_radar");
        // The server closes before the radar's 20-tick check comes due, so only a saved pending
        // check can make it run after the restart.
        host.tick(5);
        host.close();
        // The restarted server reuses the same folder and its saved level.
        host = TestServer.restart(host.dir);
        floor(15, -5, 25, 5, 63);
        // LaunchState 1 is given in the summon data so the radar counts this Shahed, 20 blocks
        // off.
        host.run("summon sfw:shahed 20 64 0 {LaunchState:1}");
        // One 20-tick period is enough for the saved check to fire and power both blocks.
        host.tick(20);
        assertTrue(overworld().m_8055_(new BlockPos(0, 65, 0)).m_61143_(ShahedRadarBlock.POWER) > 0);
        assertTrue(overworld().m_8055_(new BlockPos(0, 64, 0)).m_61143_(SirenBlock.POWERED));
    }

    /** P025-J17, P025-J18: drone items put their drone down on the clicked face; sneak-clicking packs it back. */
    @Test
    void droneItemsPutTheirDroneDownAndPackBackUp() {
        ServerPlayer alice = host.join("Alice");
        floor(-3, -3, 3, 3, 63);
        ItemStack recon = new ItemStack(DroneItems.DRONE.get());
        assertEquals(InteractionResult.CONSUME, useOn(alice, recon, new BlockPos(0, 63, 0)));
        DroneEntity drone = overworld().m_45976_(DroneEntity.class, new AABB(-5, 60, -5, 5, 70, 5)).get(0);
        assertEquals(64.0, drone.m_20186_(), 1e-6);
        assertTrue(drone.isGrounded());

        assertEquals(InteractionResult.CONSUME, useOn(alice, new ItemStack(DroneItems.FPV_DRONE.get()), new BlockPos(2, 63, 2)));
        FpvDroneEntity fpv = overworld().m_45976_(FpvDroneEntity.class, new AABB(-5, 60, -5, 5, 70, 5)).get(0);
        DroneStandEntity stand = overworld().m_45976_(DroneStandEntity.class, new AABB(-5, 60, -5, 5, 70, 5)).get(0);
        // The FPV drone comes with a stand at y 64 and rests 0.225 above it.
        assertEquals(64.225, fpv.m_20186_(), 1e-6);
        assertEquals(64.0, stand.m_20186_(), 1e-6);

        int from = host.lines().size();
        // The Molniya item, like the Shahed item, refuses any face that is not a launcher.
        assertEquals(InteractionResult.FAIL, useOn(alice, new ItemStack(DroneItems.MOLNIYA_DRONE.get()), new BlockPos(-2, 63, -2)));
        assertTrue(host.lines().subList(from, host.lines().size()).contains("[to Alice] This can only be placed on a launcher"));

        host.tick(5);
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        alice.m_20260_(true);
        drone.m_6096_(alice, InteractionHand.MAIN_HAND);
        assertTrue(drone.m_213877_());
        assertTrue(has(alice, DroneItems.DRONE.get()));
    }

    /** P025-J18, P025-J20: a drone flown into a Superb Warfare mortar rams it; the RGO grenade another drone
     * carries goes off where it rams, and hurts the mortars around as far as 025's vehicle damage reaches. */
    @Test
    void dronesRamVehiclesAndTheirGrenadeHurtsTheOnesAround() {
        floor(-2, 5, 45, 12, 63);
        for (int x : new int[]{0, 20, 28, 42}) host.run("summon superbwarfare:mortar " + x + " 64 10");
        // Moving at 1.5 per tick along z from z 6.5, a drone reaches the mortar at z 10 within the
        // 10 ticks below.
        host.run("summon sfw:drone 0.5 64.2 6.5 {Motion:[0.0d,0.0d,1.5d]}");
        // The second drone carries an RGO grenade, so its ram also sets off a blast.
        host.run("summon sfw:drone 20.5 64.2 6.5 {Motion:[0.0d,0.0d,1.5d],Attachment:{id:\"superbwarfare:rgo_grenade\",Count:1b}}");
        host.tick(10);
        assertEquals(0, vehicleHealth(0, 10));
        assertEquals(0, vehicleHealth(20, 10));
        // The mortar at x 28 is 8 blocks from the blast at x 20 and is hurt; the one at x 42, 22
        // blocks off, keeps full health.
        assertTrue(vehicleHealth(28, 10) > 0 && vehicleHealth(28, 10) < 100, "health " + vehicleHealth(28, 10));
        assertEquals(100, vehicleHealth(42, 10));
    }

    /** P025-J21: while a pilot flies a drone beyond the pilot's own view, the server counts the pilot as watching the
     * chunks streamed around the drone, tracks the entities there for the pilot and sends the pilot the sounds made
     * there; once the pilot hands the drone back, none of that reaches the pilot any more. */
    @Test
    void aFarDronesPilotWatchesAndHearsAroundIt() {
        ServerLevel level = overworld();
        ServerPlayer pilot = host.join("Pilot");
        List<Packet<?>> sent = new ArrayList<>();
        // The test relies on this listener, built for the pilot and never stored, receiving the
        // pilot's outgoing packets; its override collects each one into sent instead of sending
        // it.
        new ServerGamePacketListenerImpl(host.server, pilot) {
            @Override
            public void m_9829_(Packet<?> packet) {
                sent.add(packet);
            }
        };
        floor(296, -4, 304, 4, 63);
        // The drone is put down 300 blocks out, beyond the pilot's own view.
        useOn(pilot, new ItemStack(DroneItems.DRONE.get()), new BlockPos(300, 63, 0));
        DroneEntity drone = level.m_45976_(DroneEntity.class, new AABB(290, 60, -10, 310, 70, 10)).get(0);
        // A launcher near the drone serves as a tracked entity and as the spot where the test
        // sound is made.
        LauncherEntity launcher = ModEntities.LAUNCHER.get().m_20615_(level);
        launcher.m_7678_(303.5, 64, 3.5, 0, 0);
        level.m_7967_(launcher);
        // Lists the players counted as watching the drone's chunk, read fresh on each call.
        Supplier<List<ServerPlayer>> watchingDrone = () -> PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(drone.m_20183_())).players();
        // A sound with no source player, so it reaches everyone hearing that spot.
        Runnable soundAtLauncher = () -> level.m_5594_(null, launcher.m_20183_(), SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
        assertFalse(watchingDrone.get().contains(pilot));

        ItemStack monitor = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("superbwarfare", "monitor")));
        pilot.m_21008_(InteractionHand.MAIN_HAND, monitor);
        // Clicking the drone with the monitor and then using the monitor puts the pilot in
        // control; using it a second time later hands the drone back.
        drone.m_6096_(pilot, InteractionHand.MAIN_HAND);
        pilot.f_8941_.m_6261_(pilot, level, monitor, InteractionHand.MAIN_HAND);
        assertTrue(drone.isControlledBy(pilot));
        // Ten ticks let the server stream the drone's surroundings to the pilot.
        host.tick(10);
        assertTrue(watchingDrone.get().contains(pilot));
        // The launcher's tracker must list the pilot's connection among those it sends to.
        assertTrue(TrackerAccess.tracked(level, launcher.m_19879_()).sfw$seenBy().contains(pilot.f_8906_));
        // Cleared first, so only the sound made next is counted.
        sent.clear();
        soundAtLauncher.run();
        // Exactly one sound packet reaches the pilot.
        assertEquals(1, sent.stream().filter(ClientboundSoundPacket.class::isInstance).count());

        pilot.f_8941_.m_6261_(pilot, level, monitor, InteractionHand.MAIN_HAND);
        // One tick is enough for the release to take effect.
        host.tick(1);
        assertFalse(drone.isControlled());
        assertFalse(watchingDrone.get().contains(pilot));
        assertFalse(TrackerAccess.tracked(level, launcher.m_19879_()).sfw$seenBy().contains(pilot.f_8906_));
        sent.clear();
        soundAtLauncher.run();
        // Not even one packet may reach the pilot once the drone is handed back.
        assertEquals(List.of(), sent);
    }
}
