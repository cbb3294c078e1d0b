/*
 * Starts a new test server before every test and drives the miner as a player would: placing it,
 * clicking it with items, breaking it, feeding it water and energy, and ticking the world. The
 * helpers share the per-test host and level fields. placeMiner and use both put the player north
 * of the block facing it, so clicks land on its north face and covers go there. Wireless covers
 * draw from the network of the player who places them, which wirelessCover charges beforehand.
 * Config values outlive a test, so stop resets each one a test may change before closing the host.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.garroren.blockentity.GarroRenBlockEntity;
import com.garroren.block.GarroRenBlock;
import com.garroren.config.GarroRenConfig;
import com.garroren.gtceu.GarroRenCoverHolder;
import com.garroren.menu.GarroRenMenu;
import com.garroren.registry.DMBlockEntities;
import com.garroren.registry.DMBlocks;
import com.garroren.registry.DMMenus;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;
import com.hepdd.gtmthings.common.cover.WirelessEnergyReceiveCover;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GarroRenTest {
    /**
     * The LV receive cover; its draw of GTValues.V[1] per tick is what the energy assertions
     * subtract from the network.
     */
    private static final ResourceLocation LV_COVER = new ResourceLocation("gtmthings", "lv_wireless_energy_receive_cover");
    /**
     * Looked up again in start because each test runs on a new server with its own registries.
     */
    private static Item coin, wrench, crowbar;
    private TestServer host;
    /**
     * Reassigned together with host when a test restarts the server, since the old level belongs
     * to the closed server.
     */
    private ServerLevel level;

    /** An item of an outside mod, by id. */
    private static Item item(String ns, String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(ns, path));
    }

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        // GTMThings' receive covers come with GTCEu's start, which runs once a GT addon's registrate is built.
        WirelessEnergyReceiveCover.registerCovers();
        coin = item("gtmutils", "doge_coin");
        wrench = item("gtceu", "wrench");
        crowbar = item("gtceu", "crowbar");
        // An interval of 20 keeps the counts simple: 100 ticks give 5 coins, and 30 ticks give 1
        // coin with progress 10.
        GarroRenConfig.INTERVAL_TICKS.set(20);
    }

    @AfterEach
    void stop() {
        GarroRenConfig.INTERVAL_TICKS.set(36000);
        GarroRenConfig.MAX_STACK.set(64);
        GarroRenConfig.GENERATE_ITEM.set("gtmutils:doge_coin");
        GarroRenConfig.DROP_INVENTORY_ON_BREAK.set(false);
        GarroRenConfig.POWER_AMPS.set(1L);
        // host stays null if TestServer.start threw before it was assigned, so the guard lets stop
        // still reset the config.
        if (host != null) host.close();
    }

    /** The player places a miner on a stone block at ground, from where lookAt puts it. */
    private BlockPos placeMiner(ServerPlayer p, BlockPos ground) {
        // The stone gives the placing click a face to hit; the miner ends up one block above it.
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        BlockPos pos = ground.m_7494_();
        // Standing north of the target spot and facing it is what makes the placed miner face
        // NORTH, as the registration test checks.
        lookAt(p, pos);
        ItemStack stack = new ItemStack(DMBlocks.DOGE_MINER_ITEM.get());
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        p.f_8941_.m_7179_(p, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5), Direction.UP, ground, false));
        return pos;
    }

    /** The player stands just north of the block, eyes level with its middle, facing south (at its north face). */
    private static void lookAt(ServerPlayer p, BlockPos pos) {
        // Eye height is subtracted so the eyes, not the feet, sit level with the block's centre;
        // 1.5 blocks north leaves the player just outside the block.
        p.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5 - p.m_20192_(), pos.m_123343_() - 1.5, 0.0F, 0.0F);
    }

    /** Right-click on the block's north face with the stack in the main hand. */
    private void use(ServerPlayer p, BlockPos pos, ItemStack held) {
        lookAt(p, pos);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        p.f_8941_.m_7179_(p, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_()), Direction.NORTH, pos, false));
    }

    private GarroRenBlockEntity miner(BlockPos pos) {
        // A cast only: an empty position yields null, and a different block entity fails with a
        // ClassCastException in the caller.
        return (GarroRenBlockEntity) level.m_7702_(pos);
    }

    private static IEnergyContainer energy(GarroRenBlockEntity be) {
        return be.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null);
    }

    private static void water(GarroRenBlockEntity be, int mb) {
        be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null)
                .fill(new FluidStack(Fluids.f_76193_, mb), IFluidHandler.FluidAction.EXECUTE);
    }

    /** A charged LV wireless receive cover on the north face, placed by the player. */
    private void wirelessCover(ServerPlayer p, BlockPos pos, long eu) {
        // The charge goes to the placer's network before the cover is placed, so the cover can
        // draw from it at once; tests pass 0 where only the cover's presence matters.
        WirelessEnergyContainer.getOrCreateContainer(p.m_20148_()).addEnergy(eu, null);
        use(p, pos, new ItemStack(ForgeRegistries.ITEMS.getValue(LV_COVER)));
    }

    private List<ItemStack> dropsAt(BlockPos pos) {
        List<ItemStack> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            // Only live item entities whose block position equals pos are counted, so a drop that
            // has drifted into a neighbouring block is missed.
            if (e instanceof ItemEntity item && e.m_20183_().equals(pos) && e.m_6084_()) out.add(item.m_32055_());
        }
        return out;
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Sums over every inventory slot, since a quick-move may spread items over more than one
        // stack.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    // ---- one test per job ----

    @Test
    void theMinerIsRegisteredAndPlacedFacingThePlayer() {
        ServerPlayer alex = host.join("MinerAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(4, 63, 4));

        assertSame(DMBlocks.DOGE_MINER.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("garroren", "doge_miner")));
        assertSame(DMMenus.DOGE_MINER_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("garroren", "doge_miner")));
        assertSame(DMBlocks.DOGE_MINER.get(), level.m_8055_(pos).m_60734_());
        // NORTH, because placeMiner leaves the player north of the block facing south.
        assertEquals(Direction.NORTH, level.m_8055_(pos).m_61143_(GarroRenBlock.FACING));
        assertEquals(3.0F, level.m_8055_(pos).m_60800_(level, pos));
        assertEquals(6.0F, DMBlocks.DOGE_MINER.get().m_7325_());
        assertFalse(level.m_8055_(pos).m_60815_());
        assertSame(DMBlockEntities.DOGE_MINER.get(), miner(pos).m_58903_());
        assertTrue(alex.m_21205_().m_41619_());

        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_6246_(CreativeModeTabs.f_256791_);
        // The tab is given display parameters before its item list is searched for the miner item.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        assertTrue(tab.m_261235_().stream().anyMatch(s -> s.m_150930_(DMBlocks.DOGE_MINER_ITEM.get())));
    }

    @Test
    void rightClickOpensTheMenuPlacesACoverAndACrowbarTakesItOff() {
        ServerPlayer alex = host.join("CoverAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(8, 63, 4));

        // An empty hand on a miner with no cover opens the miner's menu.
        use(alex, pos, ItemStack.f_41583_);
        assertInstanceOf(GarroRenMenu.class, alex.f_36096_);
        alex.m_6915_();

        ItemStack covers = new ItemStack(ForgeRegistries.ITEMS.getValue(LV_COVER), 2);
        // From a stack of two covers, one goes on the clicked north face and one stays; the open
        // menu stays the player's own inventory, so placing a cover opens nothing.
        use(alex, pos, covers);
        GarroRenCoverHolder holder = miner(pos).getCoverHolder();
        assertInstanceOf(WirelessEnergyReceiveCover.class, holder.getCoverAtSide(Direction.NORTH));
        assertEquals(1, covers.m_41613_());
        assertSame(alex.f_36095_, alex.f_36096_);

        // The crowbar takes the north cover off and hands its item back to the player.
        use(alex, pos, new ItemStack(crowbar));
        assertNull(holder.getCoverAtSide(Direction.NORTH));
        assertEquals(1, count(alex, ForgeRegistries.ITEMS.getValue(LV_COVER)));
    }

    @Test
    void aWrenchBreaksTheMinerSixtyTimesFasterAndDropsOneMore() {
        ServerPlayer alex = host.join("BreakAlex");
        BlockPos bare = placeMiner(alex, new BlockPos(12, 63, 4));
        BlockPos wrenched = placeMiner(alex, new BlockPos(16, 63, 4));
        // The stone floor round the wrenched miner gives its drops somewhere to land and settle
        // for the check at the end.
        host.run("fill 14 63 2 18 63 6 minecraft:stone"); // a floor round the wrenched miner

        GarroRenBlock block = (GarroRenBlock) DMBlocks.DOGE_MINER.get();
        alex.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        float hand = block.m_5880_(level.m_8055_(bare), alex, level, bare);
        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(wrench));
        float tool = block.m_5880_(level.m_8055_(wrenched), alex, level, wrenched);
        // The wrench must break 60 times faster than a bare hand; comparing the ratio leaves the
        // absolute speeds free.
        assertEquals(60.0F, tool / hand, 1e-3F);

        alex.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertTrue(alex.f_8941_.m_9280_(bare));
        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(wrench));
        assertTrue(alex.f_8941_.m_9280_(wrenched));

        assertTrue(level.m_8055_(wrenched).m_60795_());
        // The wrenched break drops exactly one stack more than the hand break, and every wrenched
        // drop is the miner item.
        assertEquals(dropsAt(bare).size() + 1, dropsAt(wrenched).size());
        assertTrue(dropsAt(wrenched).stream().allMatch(s -> s.m_150930_(DMBlocks.DOGE_MINER_ITEM.get())));
        // Moving the player away keeps the drops from being picked up during the next 60 ticks.
        host.run("tp BreakAlex 16 64 30"); // out of reach of the drops
        host.tick(60);
        List<ItemEntity> near = level.m_45976_(ItemEntity.class, new AABB(wrenched).m_82400_(2.0D));
        // Every item near the wrenched spot must sit at y 64, on the floor at y 63, and have
        // stopped moving.
        assertTrue(!near.isEmpty() && near.stream().allMatch(i -> i.m_20186_() == 64.0D && i.m_20184_().m_165925_() < 1.0E-6D),
                "the drops come to rest on the floor");
    }

    @Test
    void aPoweredWateredMinerMakesOneCoinPerInterval() {
        ServerPlayer alex = host.join("MintAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(20, 63, 4));
        host.tick(1);
        water(miner(pos), 1000);
        wirelessCover(alex, pos, 1_000_000);

        // At 20 ticks per interval, 100 ticks make 5 coins, while the LV cover draws GTValues.V[1]
        // from the network on each of the 100 ticks.
        host.tick(100);

        assertEquals(5, miner(pos).getOutputItem().m_41613_());
        assertTrue(miner(pos).getOutputItem().m_150930_(coin));
        assertEquals(1_000_000 - 100 * GTValues.V[1], WirelessEnergyContainer.getOrCreateContainer(alex.m_20148_()).getStorage().longValue());
    }

    @Test
    void aCreativeEnergySourceSetToTheMinersTierRunsIt() {
        BlockPos source = new BlockPos(28, 63, 4);
        BlockPos pos = source.m_121945_(Direction.EAST);
        level.m_7731_(source, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("gtceu", "creative_energy")).m_49966_(), 3);
        level.m_7731_(pos, DMBlocks.DOGE_MINER.get().m_49966_(), 3);
        host.tick(1);
        water(miner(pos), 1000);
        // at its first setting (LV) the source is below the miner's tier
        host.tick(1);
        // After one tick at the source's first setting, data slot 1, read as the powered flag in
        // these tests, is still 0.
        assertEquals(0, miner(pos).dataAccess.m_6413_(1));

        BlockEntity be = level.m_7702_(source);
        CompoundTag setting = be.m_187482_();
        // The saved voltage is rewritten to the tier voltage and loaded back, which changes the
        // source's setting in place.
        setting.m_128469_("machine").m_128356_("voltage", GTValues.V[GarroRenConfig.POWER_TIER.get()]);
        be.m_142466_(setting);
        // Once powered at the tier, 100 ticks at 20 per interval give 5 coins.
        host.tick(100);

        assertEquals(1, miner(pos).dataAccess.m_6413_(1));
        assertEquals(5, miner(pos).getOutputItem().m_41613_());
        assertTrue(miner(pos).getOutputItem().m_150930_(coin));
    }

    @Test
    void energyAtTheTierIsTakenUpToTheAmpLimitEachTick() {
        ServerPlayer alex = host.join("AmpAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(24, 63, 4));
        host.tick(1);
        // Set after the miner's first tick, so the limit is read when energy is offered rather
        // than fixed at placement.
        GarroRenConfig.POWER_AMPS.set(2L);
        IEnergyContainer energy = energy(miner(pos));
        long v = GTValues.V[GarroRenConfig.POWER_TIER.get()];

        // Offered 3 amps at the tier voltage, the miner takes only 2; a second offer in the same
        // tick gets 0 because that tick's allowance is spent.
        assertEquals(2, energy.acceptEnergyFromNetwork(Direction.UP, v, 3));
        assertEquals(0, energy.acceptEnergyFromNetwork(Direction.UP, v, 3));
        // After a tick the allowance is back; a packet at four times the tier voltage is still
        // taken, again 2 amps.
        host.tick(1);
        assertEquals(2, energy.acceptEnergyFromNetwork(Direction.UP, v * 4, 2));
        assertEquals(1, miner(pos).dataAccess.m_6413_(1));
        // Nothing stays stored after the tick, and the room left to insert is 2 amps of tier
        // voltage.
        assertEquals(0, energy.getEnergyStored());
        assertEquals(2 * v, energy.getEnergyCanBeInserted());
    }

    @Test
    void theBlockEntityExposesItsOutputWaterEnergyAndCovers() {
        ServerPlayer alex = host.join("CapAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(28, 63, 4));
        host.tick(1);
        GarroRenBlockEntity be = miner(pos);

        assertSame(be.getItemHandler(), be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).orElse(null));
        // A hopper or pipe pushing into the output slot gets foreign items back.
        assertEquals(3, be.getItemHandler().insertItem(0, new ItemStack(Items.f_42415_, 3), false).m_41613_());
        assertTrue(be.getOutputItem().m_41619_());
        // The item handler is exposed from below and the tank from the east side, so both are
        // reachable from sides other than the front.
        assertSame(be.getFluidTank(), be.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.EAST).orElse(null));
        assertNotNull(energy(be));
        assertSame(be.getCoverHolder(), be.getCapability(GTCapability.CAPABILITY_COVERABLE, null).orElse(null));
    }

    @Test
    void theCoverHolderTicksItsSubscriptionsAndDropsOneThatThrows() {
        ServerPlayer alex = host.join("TickAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(32, 63, 4));
        GarroRenCoverHolder holder = miner(pos).getCoverHolder();
        // runs[0] counts the working subscription and would gain 100 per tick from the cancelled
        // one; runs[1] counts the throwing one.
        int[] runs = {0, 0};
        holder.subscribeServerTick(() -> runs[0]++);
        holder.subscribeServerTick(() -> {
            runs[1]++;
            throw new IllegalStateException("broken cover");
        });
        TickableSubscription cancelled = holder.subscribeServerTick(() -> runs[0] += 100);
        holder.unsubscribe(cancelled);

        host.tick(3);

        // 3 shows the working subscription ran each tick and the cancelled one never did; 1 shows
        // the throwing one was dropped after its first run.
        assertEquals(3, runs[0]);
        assertEquals(1, runs[1]);
        assertSame(miner(pos), holder.getHolder().self());
    }

    @Test
    void coversAndTheirOwnerAreSavedUnderGarroRenCovers() {
        ServerPlayer alex = host.join("SaveAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(36, 63, 4));
        wirelessCover(alex, pos, 0);

        // Covers are saved by side name; each side holds the cover id, its item, and the cover's
        // own data, which includes the owner uuid.
        CompoundTag saved = miner(pos).m_187480_();

        CompoundTag north = saved.m_128469_("GarroRenCovers").m_128469_("north");
        assertEquals(LV_COVER.toString(), north.m_128461_("id"));
        assertEquals(LV_COVER.toString(), north.m_128469_("item").m_128461_("id"));
        assertEquals(alex.m_20148_(), north.m_128469_("data").m_128342_("uuid"));
        // Only the north side holds a cover, and it is the only key, so empty sides add none.
        assertEquals(1, saved.m_128469_("GarroRenCovers").m_128431_().size());
    }

    @Test
    void theMinerKeepsItsStateAndCoversOverARestart() {
        ServerPlayer alex = host.join("RestartAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(40, 63, 4));
        host.tick(1);
        water(miner(pos), 1000);
        wirelessCover(alex, pos, 1_000_000);
        miner(pos).setWirelessOwnerUUID(alex.m_20148_());
        // 30 ticks at 20 per interval: one coin is made at tick 20, and progress stands at 10 into
        // the next interval.
        host.tick(30);
        Path dir = host.dir;
        host.close();

        // The restart reopens the same save directory, so the miner is read back from what was
        // written on close.
        host = TestServer.restart(dir);
        level = host.server.m_129783_();
        GarroRenBlockEntity be = miner(pos);
        assertEquals(1, be.getOutputItem().m_41613_());
        assertEquals(10, be.dataAccess.m_6413_(0));
        assertEquals(1000, be.getFluidTank().getFluidAmount());
        assertEquals(alex.m_20148_(), be.getWirelessOwnerUUID());
        assertInstanceOf(WirelessEnergyReceiveCover.class, be.getCoverHolder().getCoverAtSide(Direction.NORTH));

        // Ten more ticks complete the interval that was 10 in, showing progress resumed rather
        // than restarted.
        host.tick(10);
        assertEquals(2, miner(pos).getOutputItem().m_41613_());
    }

    @Test
    void theMenuOnlyLetsTheOutputBeTakenOut() {
        ServerPlayer alex = host.join("MenuAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(44, 63, 4));
        // Seven coins go straight into the output slot, without the handler's insert rules.
        miner(pos).getItemHandler().setStackInSlot(0, new ItemStack(coin, 7));
        use(alex, pos, ItemStack.f_41583_);
        GarroRenMenu menu = (GarroRenMenu) alex.f_36096_;

        // The output slot refuses any insert, even the item the miner makes itself.
        assertFalse(menu.m_38853_(0).m_5857_(new ItemStack(coin)));
        // Quick-moving slot 0 carries all 7 coins into the player's inventory.
        menu.m_7648_(alex, 0);
        assertEquals(7, count(alex, coin));
        assertTrue(miner(pos).getOutputItem().m_41619_());
        // Starting at 1 skips the output slot while searching the menu for the slot where the
        // coins landed.
        int held = 1;
        while (!menu.m_38853_(held).m_7993_().m_150930_(coin)) held++;
        // Quick-moving them back moves nothing, since the output refuses inserts, so all 7 stay in
        // the player's slot.
        assertTrue(menu.m_7648_(alex, held).m_41619_());
        assertEquals(7, menu.m_38853_(held).m_7993_().m_41613_());
        assertTrue(miner(pos).getOutputItem().m_41619_());
        // The maximum progress follows INTERVAL_TICKS, which start set to 20.
        assertEquals(20, menu.getMaxProgress());
    }

    @Test
    void theConfigFileHoldsTheMinersSettings() throws Exception {
        // The mod's first registered config is the one under test.
        ModConfig config = ModList.get().getModContainerById(GarroRen.MODID).orElseThrow().configs().get(0);
        assertEquals("doge_miner.toml", config.getFileName());
        String toml = Files.readString(config.getFullPath());
        // Each section header and default must appear in the written file; the defaults for
        // generate_item, max_stack and drop_inventory_on_break match what stop restores.
        for (String key : new String[]{"[general]", "generate_item = \"gtmutils:doge_coin\"", "interval_ticks", "max_stack = 64",
                "drop_inventory_on_break = false", "[power]", "power_per_tick = 524288", "power_tier = 7", "power_amps = 1",
                "[water]", "water_per_30s = 100"}) {
            assertTrue(toml.contains(key), key + " in\n" + toml);
        }
    }

    @Test
    void theWirelessCoverMixinTiesTheCoverToTheMinersOwnerAndFeedsTheMiner() {
        ServerPlayer alex = host.join("WirelessAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(48, 63, 4));
        host.tick(1);
        GarroRenBlockEntity be = miner(pos);
        wirelessCover(alex, pos, 1_000_000);
        WirelessEnergyContainer network = WirelessEnergyContainer.getOrCreateContainer(alex.m_20148_());
        WirelessEnergyReceiveCover cover = (WirelessEnergyReceiveCover) be.getCoverHolder().getCoverAtSide(Direction.NORTH);

        assertEquals(alex.m_20148_(), be.getWirelessOwnerUUID());
        // canAttach is true although the holder is not a GT machine.
        assertTrue(cover.canAttach(), "the miner is no GT machine, yet the cover may sit on it");
        host.tick(1);
        // One tick draws GTValues.V[1] from the owner's network.
        assertEquals(1_000_000 - GTValues.V[1], network.getStorage().longValue());

        CompoundTag saved = be.m_187480_();
        // Dropping the cover's own uuid and reloading shows that a cover without an owner falls
        // back to the miner's owner and keeps drawing.
        saved.m_128469_("GarroRenCovers").m_128469_("north").m_128469_("data").m_128473_("uuid");
        be.m_142466_(saved);
        cover = (WirelessEnergyReceiveCover) be.getCoverHolder().getCoverAtSide(Direction.NORTH);
        assertEquals(alex.m_20148_(), cover.getUUID(), "a cover without an owner of its own takes the miner's");
        host.tick(1);
        assertEquals(1_000_000 - 2 * GTValues.V[1], network.getStorage().longValue());

        // With the miner's owner cleared, three more ticks leave the network at two draws.
        be.setWirelessOwnerUUID(null);
        host.tick(3);
        assertEquals(1_000_000 - 2 * GTValues.V[1], network.getStorage().longValue(), "a miner without an owner gets nothing");
    }

    // ---- rules and error paths ----

    @Test
    void waterIsDrainedEvery600TicksAndAnEmptyTankStallsTheMiner() {
        ServerPlayer alex = host.join("WaterAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(4, 63, 12));
        host.tick(1);
        GarroRenBlockEntity be = miner(pos);
        // The tank refuses any fluid but water, so filling with another fluid returns 0.
        assertEquals(0, be.getFluidTank().fill(new FluidStack(Fluids.f_76195_, 100), IFluidHandler.FluidAction.EXECUTE));
        water(be, 100);
        wirelessCover(alex, pos, 1_000_000);

        // The placement tick plus 598 makes 599 ticks, with the water still at 100; the next tick
        // is the 600th, and draining 100 then empties the tank.
        host.tick(598);
        assertEquals(100, be.getFluidTank().getFluidAmount());
        host.tick(1);
        assertEquals(0, be.getFluidTank().getFluidAmount());
        // Over the next 600 ticks some coins are made; after that, 100 more ticks change neither
        // output nor progress, so the miner stalls with the tank empty.
        host.tick(600);
        int made = be.getOutputItem().m_41613_();
        int progress = be.dataAccess.m_6413_(0);
        assertTrue(made > 0);
        host.tick(100);
        assertEquals(made, be.getOutputItem().m_41613_());
        assertEquals(progress, be.dataAccess.m_6413_(0));

        // Refilling restarts it at once: the new 100 is drained on the very next tick, and
        // progress moves on by one.
        water(be, 100);
        host.tick(1);
        assertEquals(0, be.getFluidTank().getFluidAmount());
        assertEquals(progress + 1, be.dataAccess.m_6413_(0));
    }

    @Test
    void theOutputStopsAtMaxStackAndNeverMixesItems() {
        ServerPlayer alex = host.join("StackAlex");
        BlockPos full = placeMiner(alex, new BlockPos(8, 63, 12));
        BlockPos other = placeMiner(alex, new BlockPos(12, 63, 12));
        host.tick(1);
        for (BlockPos pos : new BlockPos[]{full, other}) {
            water(miner(pos), 1000);
            wirelessCover(alex, pos, 1_000_000);
        }
        miner(other).getItemHandler().setStackInSlot(0, new ItemStack(Items.f_42415_, 3));
        // MAX_STACK is lowered to 2 after setup: 100 ticks would give 5 coins, but the full miner
        // stops at 2 with progress held at 0, and its slot limit follows the setting.
        GarroRenConfig.MAX_STACK.set(2);

        host.tick(100);

        assertEquals(2, miner(full).getOutputItem().m_41613_());
        assertTrue(miner(full).getOutputItem().m_150930_(coin));
        assertEquals(0, miner(full).dataAccess.m_6413_(0));
        assertEquals(2, miner(full).getItemHandler().getSlotLimit(0));
        // The miner whose slot holds 3 of another item makes nothing, because coins never join a
        // stack of a different item.
        assertEquals(3, miner(other).getOutputItem().m_41613_());
        assertTrue(miner(other).getOutputItem().m_150930_(Items.f_42415_));
    }

    @Test
    void anInvalidItemIdMakesNothing() {
        ServerPlayer alex = host.join("BadIdAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(16, 63, 12));
        host.tick(1);
        water(miner(pos), 1000);
        wirelessCover(alex, pos, 1_000_000);
        // A string that is not a valid resource location.
        GarroRenConfig.GENERATE_ITEM.set("Not An Id");

        host.tick(45);

        assertTrue(miner(pos).getOutputItem().m_41619_());
        // Progress keeps cycling without making anything: 45 ticks at 20 per interval leave it at
        // 5.
        assertEquals(5, miner(pos).dataAccess.m_6413_(0));
    }

    @Test
    void powerNeedsTheTierVoltageAndEndsFourTicksAfterTheLastEnergy() {
        ServerPlayer alex = host.join("VoltAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(20, 63, 12));
        host.tick(1);
        GarroRenBlockEntity be = miner(pos);
        IEnergyContainer energy = energy(be);
        long v = GTValues.V[GarroRenConfig.POWER_TIER.get()];

        // A packet one tier below is refused, and a change of 0 neither stores energy nor powers
        // the miner.
        assertEquals(0, energy.acceptEnergyFromNetwork(Direction.UP, GTValues.V[GarroRenConfig.POWER_TIER.get() - 1], 1));
        assertEquals(0, energy.changeEnergy(0));
        assertEquals(0, be.dataAccess.m_6413_(1));

        // One amp at the tier voltage powers the miner; without more energy it stays powered for 3
        // ticks and is unpowered after the 4th.
        assertEquals(1, energy.acceptEnergyFromNetwork(Direction.UP, v, 1));
        host.tick(3);
        assertEquals(1, be.dataAccess.m_6413_(1));
        host.tick(1);
        assertEquals(0, be.dataAccess.m_6413_(1));
        // addEnergy takes all 500 and powers the miner again straight away, without waiting for a
        // tick.
        assertEquals(500, energy.addEnergy(500));
        assertEquals(1, be.dataAccess.m_6413_(1));
    }

    @Test
    void aPacketACableLeftJustUnderTheTierVoltagePowersTheMiner() {
        ServerPlayer alex = host.join("LossAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(24, 63, 12));
        host.tick(1);
        long v = GTValues.V[GarroRenConfig.POWER_TIER.get()];

        // A packet 2 below the tier voltage, as left after losses on its way, is still taken as
        // one amp and powers the miner.
        assertEquals(1, energy(miner(pos)).acceptEnergyFromNetwork(Direction.UP, v - 2, 1));
        assertEquals(1, miner(pos).dataAccess.m_6413_(1));
    }

    @Test
    void breakingDropsTheOutputOnlyWhenConfiguredAndAlwaysTheCovers() {
        ServerPlayer alex = host.join("DropAlex");
        BlockPos kept = placeMiner(alex, new BlockPos(24, 63, 12));
        BlockPos dropped = placeMiner(alex, new BlockPos(28, 63, 12));
        for (BlockPos pos : new BlockPos[]{kept, dropped}) {
            miner(pos).getItemHandler().setStackInSlot(0, new ItemStack(coin, 9));
            wirelessCover(alex, pos, 0);
        }
        Item cover = ForgeRegistries.ITEMS.getValue(LV_COVER);

        // kept is removed while the drop setting is false, and dropped after it is set to true, so
        // each removal shows one setting.
        level.m_7731_(kept, Blocks.f_50016_.m_49966_(), 3);
        GarroRenConfig.DROP_INVENTORY_ON_BREAK.set(true);
        level.m_7731_(dropped, Blocks.f_50016_.m_49966_(), 3);

        assertTrue(dropsAt(kept).stream().noneMatch(s -> s.m_150930_(coin)));
        assertTrue(dropsAt(kept).stream().anyMatch(s -> s.m_150930_(cover)));
        assertTrue(dropsAt(dropped).stream().anyMatch(s -> s.m_150930_(coin) && s.m_41613_() == 9));
        assertTrue(dropsAt(dropped).stream().anyMatch(s -> s.m_150930_(cover)));
    }

    @Test
    void aCreativePlayerBreaksAtOnceWithoutTheWrenchDrop() {
        ServerPlayer alex = host.join("CreativeAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(32, 63, 12));
        alex.m_143403_(GameType.CREATIVE);
        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(wrench));

        // In creative mode the destroy progress is 1.0, an instant break, even with a wrench in
        // hand.
        assertEquals(1.0F, DMBlocks.DOGE_MINER.get().m_5880_(level.m_8055_(pos), alex, level, pos));
        assertTrue(alex.f_8941_.m_9280_(pos));
        // No drops at all: neither the wrench's extra drop nor the miner item.
        assertTrue(dropsAt(pos).isEmpty());
    }

    @Test
    void coverClicksThatChangeNothingOpenTheMenuInstead() {
        ServerPlayer alex = host.join("ClickAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(36, 63, 12));
        GarroRenCoverHolder holder = miner(pos).getCoverHolder();

        // A crowbar on a miner without a cover changes nothing, so the click opens the menu
        // instead.
        use(alex, pos, new ItemStack(crowbar));
        assertInstanceOf(GarroRenMenu.class, alex.f_36096_);
        alex.m_6915_();

        // In creative mode the placed cover is not taken from the stack, which stays at 2.
        alex.m_143403_(GameType.CREATIVE);
        ItemStack covers = new ItemStack(ForgeRegistries.ITEMS.getValue(LV_COVER), 2);
        use(alex, pos, covers);
        CoverBehavior first = holder.getCoverAtSide(Direction.NORTH);
        assertNotNull(first);
        assertEquals(2, covers.m_41613_());
        assertSame(alex.f_36095_, alex.f_36096_);

        // A second cover on an occupied side leaves the first cover and the stack unchanged, so
        // the menu opens instead.
        use(alex, pos, covers);
        assertSame(first, holder.getCoverAtSide(Direction.NORTH));
        assertEquals(2, covers.m_41613_());
        assertInstanceOf(GarroRenMenu.class, alex.f_36096_);
    }

    @Test
    void loadingReplacesMissingOrUnknownCoversAndKeepsThemWithoutTheKey() {
        ServerPlayer alex = host.join("LoadAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(40, 63, 12));
        GarroRenBlockEntity be = miner(pos);
        wirelessCover(alex, pos, 0);
        be.setWirelessOwnerUUID(alex.m_20148_());
        CompoundTag saved = be.m_187480_();

        // A copy without the cover and owner keys: loading it keeps the current north cover and
        // clears the owner.
        CompoundTag noCovers = saved.m_6426_();
        noCovers.m_128473_("GarroRenCovers");
        noCovers.m_128473_("WirelessOwner");
        be.m_142466_(noCovers);
        assertNotNull(be.getCoverHolder().getCoverAtSide(Direction.NORTH));
        assertNull(be.getWirelessOwnerUUID());

        CompoundTag unknown = saved.m_6426_();
        // An unknown cover id loads as no cover on that side.
        unknown.m_128469_("GarroRenCovers").m_128469_("north").m_128359_("id", "gtmthings:no_such_cover");
        be.m_142466_(unknown);
        assertNull(be.getCoverHolder().getCoverAtSide(Direction.NORTH));

        be.m_142466_(saved);
        assertInstanceOf(WirelessEnergyReceiveCover.class, be.getCoverHolder().getCoverAtSide(Direction.NORTH));
        assertEquals(alex.m_20148_(), be.getWirelessOwnerUUID());

        // The update tag carries every saved key, so the client receives the full state.
        CompoundTag update = be.m_5995_();
        for (String key : new String[]{"Inventory", "FluidTank", "Powered", "TicksSinceLast", "TickProgress", "WaterCounter", "WirelessOwner", "GarroRenCovers"}) {
            assertTrue(update.m_128441_(key), key);
        }
    }

    @Test
    void theMenuClosesOnceTheMinerIsGone() {
        ServerPlayer alex = host.join("GoneAlex");
        BlockPos pos = placeMiner(alex, new BlockPos(44, 63, 12));
        use(alex, pos, ItemStack.f_41583_);
        host.tick(1);
        assertInstanceOf(GarroRenMenu.class, alex.f_36096_);

        // With the block gone, one tick brings the player's open menu back to their own inventory.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        host.tick(1);
        assertSame(alex.f_36095_, alex.f_36096_);
    }
}
