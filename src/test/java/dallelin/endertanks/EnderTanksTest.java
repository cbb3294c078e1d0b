/*
 * Each test starts a fresh server and checks one job of the ender bucket and its shared tanks. The
 * jobs are linking to a tank block, picking up and placing fluid, mode cycling, ownership on
 * crafting, creative-tab contents and persistence across a restart. Helpers place a tank block
 * with a code and owner set through its tag, and make a player use a stack on a block while
 * returning only the chat lines that use produced. Tanks are looked up by owner and code, with an
 * empty owner standing for public tanks. The configuration switches are static and outlive each
 * server, so every test ends by setting them back before the server closes.
 */
package dallelin.endertanks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import dallelin.core.common.item.IToolMode;
import dallelin.endertanks.common.item.ItemEnderBucket;
import dallelin.endertanks.common.misc.StackHelper;
import dallelin.endertanks.common.misc.TankHelper;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnderTanksTest {
    /**
     * Not final: the restart test replaces both the server and its level.
     */
    private TestServer host;
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        // Config values outlive the server, so a test that turns a switch off would otherwise
        // change the tests that follow.
        Configuration.ACCESS_SETTINGS.allowPublicBuckets.set(true);
        Configuration.ACCESS_SETTINGS.allowPersonalBuckets.set(true);
        Configuration.GENERAL.fullStackLinking.set(false);
        host.close();
    }

    private static ItemStack bucket(int count) {
        // A plain stack with no tag; the tests read it as code "000" and public.
        return new ItemStack(Roster.Items.ENDER_BUCKET.get(), count);
    }

    private static ItemStack bucket(String code, String owner) {
        // A null owner gives a public bucket, a player id a personal one, and "#team" a team one.
        return StackHelper.create(Roster.Items.ENDER_BUCKET.get(), code, owner);
    }

    private IFluidHandler tank(String owner, String code) {
        // The shared tank for owner and code, seen as a fluid handler; an owner of "" is the
        // public tank for that code.
        return TankHelper.getTank(level, owner, code).getTankFor(IFluidHandler.class);
    }

    /** An ender tank block at pos linked to code and owner. */
    private void enderTank(BlockPos pos, String code, String owner) {
        level.m_7731_(pos, Roster.Blocks.ENDERTANK.get().m_49966_(), 3);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("code", code);
        tag.m_128359_("owner", owner);
        // Loads code and owner straight into the block entity, so a tank exists without linking
        // anything to it.
        level.m_7702_(pos).m_142466_(tag);
    }

    /** The player stands on top of the block at pos, looking straight down at it, and uses the held stack. */
    private List<String> use(ServerPlayer p, BlockPos pos, ItemStack held, boolean sneaking) {
        // The +0.5 puts the feet at the block centre, so the downward look hits pos itself and not
        // a neighbour.
        p.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0.0F, 90.0F);
        p.m_20260_(sneaking);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        // Recorded before the use, so only the lines this use produced are returned; the copy
        // keeps later output out of the result.
        int from = host.lines().size();
        p.f_8941_.m_6261_(p, level, held, InteractionHand.MAIN_HAND);
        return new ArrayList<>(host.lines().subList(from, host.lines().size()));
    }

    private static List<ItemStack> buckets(ServerPlayer p) {
        List<ItemStack> out = new ArrayList<>();
        // Scans every inventory slot, the held slot included, and keeps only ender buckets.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_41720_() instanceof ItemEnderBucket) out.add(s);
        }
        return out;
    }

    // ---- one test per job ----

    @Test
    void aBucketLinksToATankThenPicksUpAndPlacesWaterThroughIt() {
        ServerPlayer alex = host.join("TankAlex");
        assertSame(Roster.Items.ENDER_BUCKET.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("endertanks", "ender_bucket")));
        BlockPos tankPos = new BlockPos(10, 63, 10);
        // An empty owner makes this a public tank.
        enderTank(tankPos, "1A3", "");

        ItemStack held = bucket(2);
        // Sneaking while using on a tank links, and with a stack of 2 only one bucket is split
        // off.
        use(alex, tankPos, held, true);
        // The held stack keeps the other bucket unlinked with code "000"; the linked one lands
        // elsewhere in the inventory.
        assertEquals(1, held.m_41613_());
        assertEquals("000", StackHelper.getCode(held));
        // Picks the bucket that is not the held stack, then copies it so it can go into the hand
        // on its own.
        ItemStack linked = buckets(alex).stream().filter(s -> s != held).findFirst().orElseThrow().m_41777_();
        assertEquals("1A3", StackHelper.getCode(linked));
        assertTrue(StackHelper.isPublic(linked));

        BlockPos water = new BlockPos(12, 63, 10);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        // Normal mode without sneaking picks up the source block.
        List<String> lines = use(alex, water, linked, false);
        assertTrue(level.m_8055_(water).m_60795_());
        // One source block puts 1000 mB into the public 1A3 tank.
        assertEquals(1000, tank("", "1A3").getFluidInTank(0).getAmount());
        assertSame(Fluids.f_76193_, tank("", "1A3").getFluidInTank(0).getFluid());
        // The chat line gives the fill against a 32000 mB capacity.
        assertTrue(lines.contains("[to TankAlex] Tank code 1A3: 1000/32000 mB fluid_type.minecraft.water"), lines.toString());

        BlockPos ground = new BlockPos(14, 62, 10);
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        // Normal mode with sneaking places: water goes on top of the stone hit, and the tank is
        // drained back to empty.
        use(alex, ground, linked, true);
        assertSame(Blocks.f_49990_, level.m_8055_(ground.m_7494_()).m_60734_());
        assertTrue(tank("", "1A3").getFluidInTank(0).isEmpty());
    }

    @Test
    void changingTheModeCyclesItBothWaysAndTellsThePlayer() {
        ServerPlayer alex = host.join("ModeAlex");
        ItemStack stack = bucket(1);
        IToolMode tool = (IToolMode) stack.m_41720_();
        List<String> seen = new ArrayList<>();
        // Four forward steps visit invert, pickup, place and back to normal; each step sends one
        // line and writes the new mode into the tag.
        for (int i = 0; i < 4; i++) {
            int from = host.lines().size();
            assertTrue(tool.changeMode(alex, stack, false));
            seen.addAll(host.lines().subList(from, host.lines().size()));
            seen.add(stack.m_41783_().m_128461_("mode"));
        }
        assertEquals(List.of("[to ModeAlex] Mode: inverted (sneak to pick up)", "invert", "[to ModeAlex] Mode: pick up only", "pickup",
                "[to ModeAlex] Mode: place only", "place", "[to ModeAlex] Mode: normal (sneak to place)", "normal"), seen);

        // A null player is accepted, and true steps backward: normal goes to place.
        assertTrue(tool.changeMode(null, stack, true));
        assertEquals("place", stack.m_41783_().m_128461_("mode"));
        // Non-bucket stacks and the empty stack are refused with false.
        assertFalse(tool.changeMode(alex, new ItemStack(Blocks.f_50069_), false));
        assertFalse(tool.changeMode(alex, ItemStack.f_41583_, false));
    }

    @Test
    void craftingAPublicBucketWhilePublicBucketsAreOffMakesItPersonalOrTeam() {
        ServerPlayer alex = host.join("CraftAlex");
        ServerPlayer sam = host.join("CraftSam");
        PlayerTeam red = host.server.m_129896_().m_83492_("red");
        host.server.m_129896_().m_6546_("CraftSam", red);
        // With public buckets off, crafting a bucket that has no owner gives it one.
        Configuration.ACCESS_SETTINGS.allowPublicBuckets.set(false);

        ItemStack personal = bucket("123", null);
        personal.m_41784_().m_128359_("mode", "place");
        // Alex has no team and personal buckets are allowed, so the bucket becomes his; the mode
        // set above is reset to normal.
        personal.m_41678_(level, alex, 1);
        assertEquals(alex.m_20148_().toString(), StackHelper.getOwnerID(personal));
        assertEquals("CraftAlex", StackHelper.getOwnerName(personal));
        assertEquals("normal", personal.m_41783_().m_128461_("mode"));

        // With personal buckets also off, only a team owner is left: Sam is in red, so his bucket
        // becomes "#red".
        Configuration.ACCESS_SETTINGS.allowPersonalBuckets.set(false);
        ItemStack team = bucket("123", null);
        team.m_41678_(level, sam, 1);
        assertEquals("#red", StackHelper.getOwnerID(team));
        assertTrue(StackHelper.isTeam(team));
        // other mods may have put the player into a team on joining
        PlayerTeam joined = host.server.m_129896_().m_83500_("CraftAlex");
        if (joined != null) host.server.m_129896_().m_6519_("CraftAlex", joined);
        ItemStack teamless = bucket("123", null);
        teamless.m_41678_(level, alex, 1);
        // With neither kind of owner possible, the bucket stays public.
        assertTrue(StackHelper.isPublic(teamless));

        Configuration.ACCESS_SETTINGS.allowPublicBuckets.set(true);
        ItemStack allowed = bucket("123", null);
        allowed.m_41678_(level, alex, 1);
        // Once public buckets are allowed again, crafting leaves a public bucket public.
        assertTrue(StackHelper.isPublic(allowed));
    }

    @Test
    void theCreativeTabHoldsOneNormalBucketPerBaseCode() {
        CreativeModeTab tab = Roster.Tabs.MAIN.get();
        // The tab's contents are built before they are read.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        List<ItemStack> items = new ArrayList<>(tab.m_261235_());
        // One stack per base code, in the same order as BASE_CODES.
        assertEquals(StackHelper.BASE_CODES.length, items.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(StackHelper.BASE_CODES[i], StackHelper.getCode(items.get(i)));
            assertTrue(StackHelper.isPublic(items.get(i)));
            assertEquals("normal", items.get(i).m_41783_().m_128461_("mode"));
        }
    }

    // ---- linking rules ----

    @Test
    void linkingIsRefusedForOthersTanksAndTanksInError() {
        ServerPlayer alex = host.join("LinkAlex");
        ServerPlayer sam = host.join("LinkSam");
        host.server.m_129896_().m_6546_("LinkSam", host.server.m_129896_().m_83492_("blue"));
        // Three tanks: one private to Sam, one for the blue team Sam is in, and one for a team
        // that does not exist.
        enderTank(new BlockPos(20, 63, 10), "111", sam.m_20148_().toString());
        enderTank(new BlockPos(22, 63, 10), "222", "#blue");
        enderTank(new BlockPos(24, 63, 10), "333", "#gone");

        ItemStack held = bucket(1);
        // Each refusal sends exactly one line naming the reason.
        assertEquals(List.of("[to LinkAlex] Can't link: this is someone else's private tank"), use(alex, new BlockPos(20, 63, 10), held, true));
        assertEquals(List.of("[to LinkAlex] Can't link: this tank belongs to another team"), use(alex, new BlockPos(22, 63, 10), held, true));
        assertEquals(List.of("[to LinkAlex] Can't link: this tank has an error"), use(alex, new BlockPos(24, 63, 10), held, true));
        // After all three refusals, the held bucket is still unlinked.
        assertEquals("000", StackHelper.getCode(held));
        // Without sneaking no link is tried, so nothing is sent.
        assertEquals(List.of(), use(alex, new BlockPos(20, 63, 10), held, false));

        ItemStack samHeld = bucket(1);
        // Sam, a member of blue, may link to the blue tank and gets a team bucket.
        use(sam, new BlockPos(22, 63, 10), samHeld, true);
        assertEquals(1, buckets(sam).stream().filter(s -> StackHelper.getCode(s).equals("222") && StackHelper.isTeam(s)).count());
    }

    @Test
    void withFullStackLinkingTheWholeHeldStackIsRelinked() {
        // With this switch the held stack is relinked in place instead of one bucket being split
        // off.
        Configuration.GENERAL.fullStackLinking.set(true);
        ServerPlayer alex = host.join("StackAlex");
        enderTank(new BlockPos(10, 63, 14), "ABC", alex.m_20148_().toString());
        ItemStack held = bucket(5);
        use(alex, new BlockPos(10, 63, 14), held, true);
        // All 5 stay together in the hand, now on code ABC and owned by Alex, with no second
        // bucket stack.
        assertEquals(5, held.m_41613_());
        assertEquals("ABC", StackHelper.getCode(held));
        assertEquals(alex.m_20148_().toString(), StackHelper.getOwnerID(held));
        assertEquals(1, buckets(alex).size());
    }

    // ---- moving fluid ----

    @Test
    void publicBucketsDoNothingWhenDisabled() {
        Configuration.ACCESS_SETTINGS.allowPublicBuckets.set(false);
        ServerPlayer alex = host.join("OffAlex");
        BlockPos water = new BlockPos(10, 63, 18);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        // The refusal comes as a chat line, and neither the water nor the tank changes.
        assertEquals(List.of("[to OffAlex] Public ender buckets are disabled"), use(alex, water, bucket("0F0", null), false));
        assertSame(Blocks.f_49990_, level.m_8055_(water).m_60734_());
        assertTrue(tank("", "0F0").getFluidInTank(0).isEmpty());
    }

    @Test
    void theModeDecidesBetweenPickupAndPlace() {
        ServerPlayer alex = host.join("ModeUseAlex");
        // Tank 444 starts with 5000 mB so that placing has fluid to take.
        tank("", "444").fill(new FluidStack(Fluids.f_76193_, 5000), IFluidHandler.FluidAction.EXECUTE);
        BlockPos ground = new BlockPos(30, 62, 10);
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);

        ItemStack invert = bucket("444", null);
        ((IToolMode) invert.m_41720_()).changeMode(null, invert, false);
        use(alex, ground, invert, false);
        assertSame(Blocks.f_49990_, level.m_8055_(ground.m_7494_()).m_60734_());
        // Placing one block takes 1000 mB: 5000 - 1000 = 4000.
        assertEquals(4000, tank("", "444").getFluidInTank(0).getAmount());

        ItemStack pickup = bucket("444", null);
        // Pickup mode picks up even while sneaking, here from the water just placed.
        pickup.m_41784_().m_128359_("mode", "pickup");
        use(alex, ground.m_7494_(), pickup, true);
        assertTrue(level.m_8055_(ground.m_7494_()).m_60795_());
        assertEquals(5000, tank("", "444").getFluidInTank(0).getAmount());
    }

    @Test
    void aNearlyFullTankCannotTakeAWholeSourceBlock() {
        ServerPlayer alex = host.join("FullAlex");
        // 31500 of 32000 leaves room for only 500 mB, less than a 1000 mB source, so the use moves
        // nothing and sends nothing.
        tank("", "555").fill(new FluidStack(Fluids.f_76193_, 31500), IFluidHandler.FluidAction.EXECUTE);
        BlockPos water = new BlockPos(10, 63, 22);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        assertEquals(List.of(), use(alex, water, bucket("555", null), false));
        assertSame(Blocks.f_49990_, level.m_8055_(water).m_60734_());
        assertEquals(31500, tank("", "555").getFluidInTank(0).getAmount());
    }

    @Test
    void inCreativeTheSharedTankIsLeftAsItWas() {
        ServerPlayer alex = host.join("CreativeAlex");
        alex.m_143403_(GameType.CREATIVE);
        BlockPos water = new BlockPos(10, 63, 26);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        // In creative mode the water is removed, yet the shared tank gets none of it.
        use(alex, water, bucket("666", null), false);
        assertTrue(level.m_8055_(water).m_60795_());
        assertTrue(tank("", "666").getFluidInTank(0).isEmpty());
    }

    @Test
    void tanksAreKeptApartByOwnerAndCodeAndSurviveARestart() {
        ServerPlayer alex = host.join("KeepAlex");
        String alexId = alex.m_20148_().toString();
        // Same code, different owners: the public tank and Alex's tank hold different fluids and
        // amounts.
        tank("", "777").fill(new FluidStack(Fluids.f_76193_, 2000), IFluidHandler.FluidAction.EXECUTE);
        tank(alexId, "777").fill(new FluidStack(Fluids.f_76195_, 3000), IFluidHandler.FluidAction.EXECUTE);
        // A bucket linked to Alex's tank sees that tank's 3000 mB, and draining through it takes
        // from the tank.
        IFluidHandler item = bucket("777", alexId).getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow(IllegalStateException::new);
        assertEquals(3000, item.getFluidInTank(0).getAmount());
        assertEquals(1000, item.drain(1000, IFluidHandler.FluidAction.EXECUTE).getAmount());

        // Restarts on the same directory, so the tanks must come back from saved data; level has
        // to be fetched again from the new server.
        host.close();
        host = TestServer.restart(host.dir);
        level = host.server.m_129783_();
        assertEquals(2000, tank("", "777").getFluidInTank(0).getAmount());
        assertSame(Fluids.f_76195_, tank(alexId, "777").getFluidInTank(0).getFluid());
        // 3000 - 1000 drained = 2000 mB survived the restart.
        assertEquals(2000, tank(alexId, "777").getFluidInTank(0).getAmount());
        // A code never used gives an empty tank, not a missing one.
        assertTrue(tank("", "888").getFluidInTank(0).isEmpty());
    }
}
