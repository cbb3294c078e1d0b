/*
 * Checks the mod's start-up wiring and its first-join crash site on a started test server. The
 * wiring covers the Deep Space dimension and its generator, the creative tab contents, the ore
 * resolver and the command roots. It also covers mob tracking in registered structures, the
 * per-player crash bubble and the starter kit. Each test gets its own server, and the restart test
 * swaps the field to the restarted server so the after-each hook closes that one. Arrival moves
 * and the kit handout both happen on the next server task, so those tests tick once before they
 * check.
 */
package com.torlerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.torlerel.blocks.BreederReactorBlockEntity;
import com.torlerel.crash.CrashBubbleData;
import com.torlerel.crash.DSWorldData;
import com.torlerel.init.DSDimensions;
import com.torlerel.structures.MobData;
import com.torlerel.structures.RegisteredStructure;
import com.torlerel.structures.StructureLocation;
import com.torlerel.structures.StructureRadiusMapImpl;
import com.torlerel.structures.StructureTemplateEntry;
import com.torlerel.worldgen.ore.ForgeOreResolver;
import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's start (DeepSpaceMod of part 015, P015-J4 / P010-J3), the first-join crash site with P011-J23, P011-J35. */
class DeepSpaceModTest {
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
     * Looks up the Deep Space level by its dimension key; the first test asserts that it exists.
     */
    private ServerLevel deepSpace() {
        return host.server.m_129880_(DSDimensions.DEEP_SPACE);
    }

    @Test
    void startWiresRegistersTabCommandsAndHandlers() {
        // the dimension from the mod's data, with its generator
        assertNotNull(deepSpace());
        assertNotNull(deepSpace().generator());
        // the creative tab deepspace:main gets the ten items, in order
        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("deepspace", "main"));
        assertNotNull(tab);
        // Builds the tab's display list with these parameters before it is read.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
        // Maps each displayed stack to its item's registry path without the namespace, so the
        // order can be compared with the ten expected names.
        List<String> ids = tab.m_261235_().stream().map(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).m_135815_()).toList();
        assertEquals(List.of("breeder_reactor", "exotic_ice", "tar_shell", "alien_stone", "fossil", "ship_scanner",
                "space_whale_meat", "space_whale_steak", "space_whale_saddle", "abnormality_scanner"), ids);
        // TagsUpdatedEvent built the ore resolver; RegisterCommandsEvent added /ds and the command classes
        assertTrue(ForgeOreResolver.ready());
        // Each command root must be a direct child of the dispatcher's root node, and its name
        // serves as the failure message.
        for (String root : List.of("ds", "exportship", "importship", "expandwand", "schedule_ctx", "spacewhale"))
            assertNotNull(host.server.m_129892_().m_82094_().getRoot().getChild(root), root);
    }

    @Test
    void serverTickDropsDeadMobsFromPlacedStructures() {
        ServerLevel ds = deepSpace();
        // The cow is added to the level and held by the mob record of a structure registered in
        // the shared radius map, which lets server ticks prune that structure's mob list.
        Cow cow = new Cow(EntityType.f_20557_, ds);
        ds.m_7967_(cow);
        StructureLocation loc = new StructureLocation("deepspace:deep_space", 5000, 60, 5000);
        MobData mob = new MobData(0, 0, 0, 10, "minecraft:cow", null, cow, null);
        loc.mobs.add(mob);
        RegisteredStructure s = new RegisteredStructure(loc, new StructureTemplateEntry("tick_test.nbt", false), null, 1L);
        StructureRadiusMapImpl.INSTANCE.registerStructure(s);
        // The radius map is a static instance, so the finally block unregisters the structure even
        // when an assertion fails, keeping it out of later tests.
        try {
            host.tick(100);
            assertEquals(1, s.getMobs().size());
            // After the cow is removed, the next 100 ticks drop its record and leave the mob list
            // empty.
            cow.m_146870_();
            host.tick(100);
            assertTrue(s.getMobs().isEmpty());
        } finally {
            StructureRadiusMapImpl.INSTANCE.unregisterStructure(s);
        }
    }

    @Test
    void firstJoinPreparesACrashSiteThatArrivingInDeepSpaceLeadsTo() {
        ServerPlayer alice = host.join("Alice");
        ServerLevel ds = deepSpace();
        // the player stays where they joined
        assertSame(host.server.m_129783_(), alice.m_284548_());
        // The bubble exists right after joining, keyed by the player's id in the Deep Space world
        // data.
        CrashBubbleData bubble = DSWorldData.getOrCreate(ds).getBubble(alice.m_20148_());
        assertNotNull(bubble);
        // without crashed_ship.nbt the bare fallback is placed: a fuelled reactor at the ship origin
        BlockEntity be = ds.m_7702_(new BlockPos(bubble.shipOriginX, bubble.shipOriginY, bubble.shipOriginZ));
        // The fallback reactor starts with 14 times the clock of a single ingot; the blocks test
        // reads 1_728_000 minus 1 after one uranium ingot has burned a single tick.
        assertTrue(be instanceof BreederReactorBlockEntity r && r.getFuelRemainingTicks() == 14 * 1_728_000L);

        // arriving anywhere in Deep Space: the next server task moves the player to a safe spot of the crash site
        host.run("execute in deepspace:deep_space run tp Alice 3000 100 3000");
        host.tick(1);
        BlockPos feet = alice.m_20183_();
        assertTrue(Math.abs(feet.m_123341_() - bubble.shipCentreX()) <= 6 && Math.abs(feet.m_123343_() - bubble.shipCentreZ()) <= 6);
        assertFalse(ds.m_8055_(feet.m_7495_()).m_60795_());
        // arrivals in other dimensions are left alone
        host.run("execute in minecraft:overworld run tp Alice 3000 100 3000");
        host.tick(1);
        // The teleport command centres whole-number coordinates, so 3000 reads back as 3000.5,
        // which shows nothing moved the player afterwards.
        assertEquals(3000.5, alice.m_20185_());

        // a second player gets a bubble far from the first; a rejoin keeps the old one
        ServerPlayer bob = host.join("Bob");
        CrashBubbleData bobs = DSWorldData.getOrCreate(ds).getBubble(bob.m_20148_());
        // Bubbles are spaced by the larger of the X and Z chunk distances, which must be at least
        // 120.
        assertTrue(Math.max(Math.abs(bobs.centerChunkX - bubble.centerChunkX), Math.abs(bobs.centerChunkZ - bubble.centerChunkZ)) >= 120);
        // Leaving and joining again reuses the stored bubble, so two players give a count of two,
        // not three.
        host.run("leave Alice");
        host.join("Alice");
        assertEquals(bubble.centerChunkX, DSWorldData.getOrCreate(ds).getBubble(alice.m_20148_()).centerChunkX);
        assertEquals(2, DSWorldData.getOrCreate(ds).bubbleCount());
    }

    @Test
    void aFirstJoinDressesThePlayerInTheStarterKit() {
        ServerPlayer alice = host.join("Alice");
        // the kit comes with the next server task
        host.tick(1);
        // Reads the worn stacks in their stored order, boots first and helmet last, as full
        // registry ids.
        List<String> worn = alice.m_150109_().f_35975_.stream().map(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString()).toList();
        assertEquals(List.of("ad_astra:space_boots", "ad_astra:space_pants", "ad_astra:space_suit", "ad_astra:space_helmet"), worn);
        Fluid oxygen = ForgeRegistries.FLUIDS.getValue(new ResourceLocation("ad_astra", "oxygen"));
        // The chest piece holds 1000 of oxygen and the large tank holds 3000, each in its first
        // tank.
        assertOxygen(oxygen, 1000, alice.m_6844_(EquipmentSlot.CHEST));
        assertOxygen(oxygen, 3000, carried(alice, "ad_astra:large_gas_tank"));
        assertFalse(carried(alice, "ad_astra:zip_gun").m_41619_());
        // The battery's charge is read through the GTCEu electric item helper.
        assertEquals(1_800_000L, GTCapabilityHelper.getElectricItem(carried(alice, "gtceu:hv_lithium_battery")).getCharge());
    }

    /**
     * Returns the first inventory stack with the given item id, or the empty stack when none
     * matches.
     */
    private static ItemStack carried(ServerPlayer player, String id) {
        return player.m_150109_().f_35974_.stream().filter(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString().equals(id))
                .findFirst().orElse(ItemStack.f_41583_);
    }

    private static void assertOxygen(Fluid oxygen, int amount, ItemStack stack) {
        // A stack without an item fluid handler throws IllegalStateException, which fails the
        // test.
        FluidStack held = stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow(IllegalStateException::new).getFluidInTank(0);
        assertSame(oxygen, held.getFluid());
        assertEquals(amount, held.getAmount());
    }

    @Test
    void crashBubblesOutliveARestart() {
        ServerPlayer alice = host.join("Alice");
        CrashBubbleData before = DSWorldData.getOrCreate(deepSpace()).getBubble(alice.m_20148_());
        // The restart reads the world back from the same directory, and the field is replaced so
        // the after-each hook closes the new server.
        host.close();
        host = TestServer.restart(host.dir);
        CrashBubbleData after = DSWorldData.getOrCreate(deepSpace()).getBubble(alice.m_20148_());
        assertNotNull(after);
        assertEquals(before.shipOriginX, after.shipOriginX);
        assertEquals(before.shipOriginY, after.shipOriginY);
        assertEquals(before.personalSeed, after.personalSeed);
        // The bubble is held only in the Deep Space data; the overworld's data has none for the
        // player.
        assertNull(DSWorldData.getOrCreate(host.server.m_129880_(Level.f_46428_)).getBubble(alice.m_20148_()));
    }
}
