/*
 * Each test starts a new TestServer, takes its ServerLevel, and closes the server afterwards, so
 * no world state carries from one test to the next. Tests build machines, ships and peripherals by
 * setting blocks, use items through the player's interaction manager, and tick the server a fixed
 * number of times before checking results. CC:Tweaked peripherals are looked up by position and
 * called through ForgeComputerCraftAPI.callLuaFunction. The await helper stands in for an attached
 * computer, so Lua functions that yield can be resumed with the events the peripheral queues.
 */
package com.eltavia;

import static com.eltavia.ShipKit.has;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.integration.cctweaked.ShipCorePeripheral;
import com.eltavia.integration.gtceu.EltaViaMachines;
import com.eltavia.integration.gtceu.EltaViaRecipeTypes;
import com.eltavia.registry.EltaViaBlocks;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.gregtechceu.gtceu.common.data.machines.GTMultiMachines;
import com.hepdd.gtmthings.data.WirelessMachines;
import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;
import dan200.computercraft.api.ForgeComputerCraftAPI;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's work with the other mods: GTCEu content and wireless energy, CC:Tweaked peripherals, the backpack upgrade. */
class EltaViaIntegrationTest {
    /**
     * Created in start and closed in stop, so every test gets its own server and nothing is shared
     * through this field.
     */
    private TestServer host;
    /**
     * Taken from the new server in start and reset for each test; all block placement and
     * block-entity lookups in these tests go through it.
     */
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Builds the ship with ShipKit and ticks once before returning the core's position, so the
     * core has seen one server tick before the test reads it or queries its peripheral.
     */
    private BlockPos ship(BlockPos min) {
        BlockPos core = ShipKit.ship(level, min);
        host.tick(1);
        return core;
    }

    // ---- one test per job ----

    @Test
    void theGregTechAddonRegistersTheTwoMultiblocksTheirRecipeTypesAndRecipes() {
        // Each lookup goes through GTCEu's registry by id, so assertEquals passes only if the
        // registered entry is the same object as the mod's constant and was not replaced or left
        // out.
        assertEquals(EltaViaRecipeTypes.OXYGEN_DISTRIBUTOR_RECIPES, GTRegistries.RECIPE_TYPES.get(new ResourceLocation("eltavia", "oxygen_distributor")));
        assertEquals(EltaViaRecipeTypes.GRAVITY_NORMALIZER_RECIPES, GTRegistries.RECIPE_TYPES.get(new ResourceLocation("eltavia", "gravity_normalizer")));
        assertEquals(EltaViaMachines.LARGE_OXYGEN_DISTRIBUTOR, GTRegistries.MACHINES.get(new ResourceLocation("eltavia", "large_oxygen_distributor")));
        assertEquals(EltaViaMachines.LARGE_GRAVITY_NORMALIZER, GTRegistries.MACHINES.get(new ResourceLocation("eltavia", "large_gravity_normalizer")));
        // Checks that at least one loaded recipe of the oxygen distributor type has an id path
        // containing "oxygen_dist_oxygen"; an empty recipe list fails this check.
        assertTrue(EltaViaRecipeTypes.OXYGEN_DISTRIBUTOR_RECIPES.getRecipes().stream().anyMatch(r -> r.id.m_135815_().contains("oxygen_dist_oxygen")));
    }

    /** P002-J14: both multiblocks form from their casings and GTCEu's energy hatch and input bus or hatch, and run. */
    @Test
    void theTwoMultiblocksFormWithGregTechsHatchAndBusAndRunTheirRecipes() {
        ServerPlayer ada = host.join("GregAda");
        BlockPos normalizerAt = new BlockPos(20, 64, 20), distributorAt = new BlockPos(30, 64, 20);
        // Builds the normalizer with an item import bus as its input and the distributor (next
        // statement) with a fluid import hatch; each call returns the input part's position, which
        // the following lines feed.
        BlockPos bus = multiblock(EltaViaMachines.LARGE_GRAVITY_NORMALIZER, EltaViaBlocks.LARGE_GRAVITY_NORMALIZER_CASING.get(), normalizerAt,
                GTMachines.ITEM_IMPORT_BUS[1]);
        BlockPos hatch = multiblock(EltaViaMachines.LARGE_OXYGEN_DISTRIBUTOR, EltaViaBlocks.LARGE_OXYGEN_DISTRIBUTOR_CASING.get(), distributorAt,
                GTMachines.FLUID_IMPORT_HATCH[1]);
        ItemStack normalizer = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("ad_astra", "gravity_normalizer")));
        ada.m_21008_(InteractionHand.MAIN_HAND, normalizer);
        // The normalizer item is used on the bus's block, aimed at its centre from above; the
        // final check expects the stack held in the main hand to be used up by this.
        ada.f_8941_.m_7179_(ada, level, normalizer, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(bus), Direction.UP, bus, false));
        // EXECUTE makes the fill real rather than simulated; 8000 mB of Ad Astra oxygen go into
        // the hatch. orElseThrow fails the test at once if the hatch exposes no fluid handler.
        level.m_7702_(hatch).getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElseThrow(IllegalStateException::new)
                .fill(new FluidStack(ForgeRegistries.FLUIDS.getValue(new ResourceLocation("ad_astra", "oxygen")), 8000), IFluidHandler.FluidAction.EXECUTE);
        // 60 ticks leave time for both controllers to form and start a recipe before the checks
        // below.
        host.tick(60);

        // Both machines must pass all three checks: formed, recipe logic active, and progress
        // above zero, which shows a recipe has actually started and not just been found.
        for (BlockPos at : new BlockPos[] {normalizerAt, distributorAt}) {
            var machine = (WorkableElectricMultiblockMachine) level.m_7702_(at);
            assertTrue(machine.isFormed());
            assertTrue(machine.getRecipeLogic().isActive());
            assertTrue(machine.getRecipeLogic().getProgress() > 0);
        }
        assertTrue(ada.m_21205_().m_41619_());
    }

    /** A controller facing north with its 2x2x2 cube: the energy hatch in front of it (an LV creative source at the hatch's
     *  front), the input part east of it, casings elsewhere. Returns the input part's position. */
    private BlockPos multiblock(MultiblockMachineDefinition definition, Block casing, BlockPos at, MachineDefinition input) {
        // Bits of i give the offsets: x = bit 0, y = bit 1, z = minus bit 2. For example i = 5
        // gives (1, 0, -1) and i = 6 gives (0, 1, -1), so the eight casings fill x at..at+1, y
        // at..at+1, z at-1..at. Three of these cells are then overwritten: the controller at
        // (0,0,0), the hatch one step north at (0,0,-1) and the input at (1,0,0).
        for (int i = 0; i < 8; i++) level.m_7731_(at.m_7918_(i & 1, i >> 1 & 1, -(i >> 2)), casing.m_49966_(), 3);
        level.m_7731_(at, definition.getBlock().m_49966_(), 3);
        level.m_7731_(at.m_121945_(Direction.NORTH), GTMachines.ENERGY_INPUT_HATCH[1].getBlock().m_49966_(), 3);
        // Two steps north lies outside the cube, so the creative energy block does not take a
        // casing's place.
        level.m_7731_(at.m_5484_(Direction.NORTH, 2), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("gtceu", "creative_energy")).m_49966_(), 3);
        level.m_7731_(at.m_121945_(Direction.EAST), input.getBlock().m_49966_(), 3);
        // One tick lets the placed parts settle before the caller continues.
        host.tick(1);
        // Same position as the input part set just above, so callers can use items on it or fill
        // it.
        return at.m_121945_(Direction.EAST);
    }

    /** P002-J15: the owner's wireless network, filled from an EU source through a wireless output hatch the owner placed on a
     *  power substation, powers the ship core through a wireless receive cover. */
    @Test
    void aWirelessReceiveCoverOnTheShipCoreKeepsItPoweredFromTheOwnersNetwork() {
        // The ship comes first; the cover is later placed on its core.
        BlockPos core = ship(new BlockPos(0, 100, 10));
        ServerPlayer ada = host.join("WireAda");
        BlockPos substation = new BlockPos(40, 64, 40);
        level.m_7731_(substation, GTMultiMachines.POWER_SUBSTATION.getBlock().m_49966_(), 3);
        // The substation gets an energy input hatch on its west side and a creative energy block
        // at offset (-1, 0, -1), which is beside that hatch.
        level.m_7731_(substation.m_121945_(Direction.WEST), GTMachines.ENERGY_INPUT_HATCH[1].getBlock().m_49966_(), 3);
        level.m_7731_(substation.m_7918_(-1, 0, -1), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("gtceu", "creative_energy")).m_49966_(), 3);
        // the substation forms with its input hatch alone, and again with the output hatch placed later
        host.tick(20);
        ItemStack output = WirelessMachines.WIRELESS_ENERGY_OUTPUT_HATCH[1].asStack();
        ada.m_21008_(InteractionHand.MAIN_HAND, output);
        // The output hatch item is used on the substation's east face by the player, so the hatch
        // is placed as that player's.
        ada.f_8941_.m_7179_(ada, level, output, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(substation), Direction.EAST, substation, false));
        host.tick(40);
        // After 40 ticks the player's wireless container must hold more than zero, showing EU
        // flowed from the creative source through the substation into the network.
        assertTrue(WirelessEnergyContainer.getOrCreateContainer(ada.m_20148_()).getStorage().longValue() > 0);
        ItemStack cover = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtmthings", "lv_wireless_energy_receive_cover")));

        // Puts the player below and 2.5 blocks north of the core's centre line, facing the north
        // face that the cover goes on next.
        ada.m_7678_(core.m_123341_() + 0.5, core.m_123342_() - 1, core.m_123343_() - 2.5, 0.0F, 0.0F);
        ada.m_21008_(InteractionHand.MAIN_HAND, cover);
        // The hit vector lies on the core's north face (z equal to the core's z), matching
        // Direction.NORTH.
        ada.f_8941_.m_7179_(ada, level, cover, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(core.m_123341_() + 0.5, core.m_123342_() + 0.5, core.m_123343_()), Direction.NORTH, core, false));
        // The cover must be on the north side right after the use, before any tick, so a later
        // power failure is not mistaken for a failed placement.
        assertNotNull(ShipKit.core(level, core).getCoverHolder().getCoverAtSide(Direction.NORTH));
        // 100 ticks for the cover to draw from the network into the core.
        host.tick(100);

        assertTrue(ShipKit.core(level, core).isPowered());
    }

    @Test
    void computersSeeTheShipCoreAsAPeripheralThatReportsAndRenamesTheShip() throws LuaException {
        BlockPos core = ship(new BlockPos(0, 100, 20));

        // The lookup passes Direction.UP as the side; the result must be the mod's
        // ShipCorePeripheral with type "eltavia_ship".
        IPeripheral p = ForgeComputerCraftAPI.getPeripheral(level, core, Direction.UP);
        assertInstanceOf(ShipCorePeripheral.class, p);
        assertEquals("eltavia_ship", p.getType());
        @SuppressWarnings("unchecked")
        Map<String, Object> status = (Map<String, Object>) ForgeComputerCraftAPI.callLuaFunction(p, null, "getStatus").getResult()[0];
        assertEquals(27, ((Number) status.get("mass")).intValue());
        // The rename takes effect without a tick: the next line reads the new name straight from
        // the core's block entity.
        ForgeComputerCraftAPI.callLuaFunction(p, null, "rename", "Odyssey");

        assertEquals("Odyssey", ShipKit.core(level, core).getShipName());
    }

    @Test
    void theBackpackUpgradeRefillsTheWornSuitFromGasTanksInTheBackpack() {
        Fluid oxygen = ForgeRegistries.FLUIDS.getValue(new ResourceLocation("ad_astra", "oxygen"));
        ServerPlayer ada = host.join("SuitAda");
        ItemStack worn = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("ad_astra", "space_suit")));
        // The suit starts with 300 mB of oxygen, filled through its item fluid capability.
        tank(worn).fill(new FluidStack(oxygen, 300), IFluidHandler.FluidAction.EXECUTE);
        ada.m_8061_(EquipmentSlot.CHEST, worn);
        // the backpack with the upgrade in its upgrade slot and a gas tank of 800 mB in its first slot, as its NBT
        host.run("give SuitAda sophisticatedbackpacks:backpack{upgradeInventory:{Items:[{Slot:0,id:\"eltavia:auto_oxygen_refueling_upgrade\","
                + "Count:1b}]},inventory:{Items:[{Slot:0,id:\"ad_astra:gas_tank\",Count:1b,tag:{BotariumData:{StoredFluids:[{Fluid:"
                + "\"ad_astra:oxygen\",Amount:800L}]}}}]}}");

        // 25 ticks for the upgrade to move oxygen from the backpack's tank into the worn suit.
        host.tick(25);

        // 700 mB must have moved: the suit goes from 300 to 1000 mB and, in the next check, the
        // tank from 800 to 100 mB.
        assertEquals(1000, tank(ada.m_6844_(EquipmentSlot.CHEST)).getFluidInTank(0).getAmount());
        // Finds the first BackpackItem stack among the player's inventory items; orElseThrow fails
        // the test if the give command produced none.
        ItemStack carried = ada.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof BackpackItem).findFirst().orElseThrow();
        // Slot 0 of the backpack's upgrade-processing inventory is the gas tank placed there by
        // the give command's NBT.
        assertEquals(100, tank(BackpackWrapper.fromStack(carried).getInventoryForUpgradeProcessing().getStackInSlot(0)).getFluidInTank(0).getAmount());
    }

    // ---- rules and error paths ----

    @Test
    void withoutPowerTheCoreAndItsPeripheralRefuseWork() throws LuaException {
        BlockPos core = ship(new BlockPos(0, 100, 30));
        ServerPlayer ada = host.join("DarkAda");
        // ShipKit.near is called before the 50 ticks and the checks that follow.
        ShipKit.near(ada, core);
        host.tick(50);

        ShipCoreBlockEntity be = ShipKit.core(level, core);
        assertFalse(be.isPowered());
        // The command reply must contain the unpowered message; has is the ShipKit helper imported
        // statically above.
        assertTrue(has(host.chat("DarkAda", "/wd status"), "Ship Core is unpowered"));
        IPeripheral p = ForgeComputerCraftAPI.getPeripheral(level, core, Direction.UP);
        @SuppressWarnings("unchecked")
        Map<String, Object> status = (Map<String, Object>) ForgeComputerCraftAPI.callLuaFunction(p, null, "getStatus").getResult()[0];
        assertEquals("Ship Core is unpowered", status.get("ERROR"));
        // Hands the core 32 EU at 1 amp from below through its GTCEu energy capability;
        // orElse(null) makes a missing capability a NullPointerException. The core must count as
        // powered right after, with no tick between.
        be.getCapability(com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN)
                .orElse(null).acceptEnergyFromNetwork(Direction.DOWN, 32, 1);
        assertTrue(be.isPowered());
    }

    @Test
    void aTurretPeripheralFiresOnlyWithPowerAndWithinRange() throws LuaException {
        BlockPos turret = new BlockPos(0, 80, 40);
        level.m_7731_(turret, EltaViaBlocks.BALLISTIC_TURRET.get().m_49966_(), 3);
        // One tick after placing, before the peripheral lookup.
        host.tick(1);
        IPeripheral p = ForgeComputerCraftAPI.getPeripheral(level, turret, Direction.UP);
        assertEquals("eltavia_turret", p.getType());
        BaseTurretBlockEntity gun = (BaseTurretBlockEntity) level.m_7702_(turret);

        // The target is about 20 blocks away, within range, so this refusal comes from the turret
        // having no energy yet.
        assertFalse(gun.fireAt(new Vec3(0.5, 80.5, 60.5)));
        // Adds 10,000,000 EU directly to the turret's energy container, so a refusal after this is
        // not for lack of power.
        gun.getCapability(com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN)
                .orElse(null).changeEnergy(10_000_000);
        // With power, a target about 360 blocks along z from the turret at z 40 is still refused,
        // which checks the range rule.
        assertFalse(gun.fireAt(new Vec3(0.5, 80.5, 400.5)));
        // A lookup one position off the turret yields no peripheral, so the peripheral is bound to
        // the turret block itself.
        assertNull(ForgeComputerCraftAPI.getPeripheral(level, turret.m_7494_(), Direction.UP));
    }

    /** A wait for approval that no answer ends still returns at its timeout. */
    @Test
    void aTradingMachinesWaitForApprovalReturnsAtItsTimeout() throws Exception {
        ServerPlayer ada = host.join("ApproveAda");
        BlockPos pos = new BlockPos(0, 80, 50);
        IPeripheral p = tradingMachine(pos);
        ((TradingMachineBlockEntity) level.m_7702_(pos)).requestDependencyApproval("ApproveAda", ada.m_20148_());

        // The 0.1 timeout ends the wait with both returned values false, since no approval answer
        // is ever given.
        assertArrayEquals(new Object[]{false, false}, await(p, "waitForDependencyApprovalResponse", 0.1));
    }

    /** Waits for readiness, a transaction or input space that no machine event ends still return at their timeouts. */
    @Test
    void aTradingMachinesWaitsForReadyTransactionAndSpaceReturnAtTheirTimeouts() throws Exception {
        BlockPos pos = new BlockPos(0, 80, 60);
        IPeripheral p = tradingMachine(pos);
        ItemStackHandler inputs = ((TradingMachineBlockEntity) level.m_7702_(pos)).getCurrencyInventory();
        // Every currency input slot gets a stack before the waits, and all three must still end at
        // their 0.1 timeout.
        for (int i = 0; i < inputs.getSlots(); i++) inputs.setStackInSlot(i, new ItemStack(Items.f_42415_));

        // All three waits end at their timeout with first value false and second value true,
        // unlike the approval wait above which returns false twice.
        assertArrayEquals(new Object[]{false, true}, await(p, "waitForReady", 0.1));
        assertArrayEquals(new Object[]{false, true}, await(p, "waitForTransaction", 0.1));
        assertArrayEquals(new Object[]{false, true}, await(p, "waitForInventorySpace", 0.1));
    }

    /** The trading machine's peripheral at pos, on a newly placed machine. */
    private IPeripheral tradingMachine(BlockPos pos) {
        // Places a new trading machine and ticks once so the peripheral lookup at that position
        // finds it.
        level.m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        host.tick(1);
        return ForgeComputerCraftAPI.getPeripheral(level, pos, Direction.UP);
    }

    /** Calls a waiting Lua function from an attached computer, resumed with each event queued to it, as CC does (for at most 2 s). */
    private static Object[] await(IPeripheral p, String name, Object... args) throws Exception {
        // CopyOnWriteArrayList lets queueEvent add from any thread while the loop below reads and
        // removes.
        List<Object[]> events = new CopyOnWriteArrayList<>();
        IComputerAccess computer = new IComputerAccess() {
            // Each event is stored as one array: the event name followed by its arguments, the
            // shape a resumed callback receives.
            public void queueEvent(String event, Object... eventArgs) { events.add(Stream.concat(Stream.of(event), Arrays.stream(eventArgs)).toArray()); }
            public IPeripheral getAvailablePeripheral(String peripheral) { return null; }
        };
        // Attaching first gives the peripheral a computer to queue its events on before the
        // function starts waiting.
        p.attach(computer);
        MethodResult wait = ForgeComputerCraftAPI.callLuaFunction(p, computer, name, args);
        // Keeps going while the call still has a pending callback and fewer than 2000 ms have
        // passed, sleeping 5 ms between rounds; each round feeds every queued event, oldest first,
        // to the callback until none remain or the call finishes.
        for (long end = System.currentTimeMillis() + 2000; wait.getCallback() != null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            while (!events.isEmpty() && wait.getCallback() != null) wait = wait.getCallback().resume(events.remove(0));
        }
        // The result of the last MethodResult reached; a call that finished returns its values
        // here.
        return wait.getResult();
    }

    private static IFluidHandlerItem tank(ItemStack stack) {
        // Throws IllegalStateException when the stack has no item fluid handler, so a wrong item
        // fails the test at the lookup.
        return stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow(IllegalStateException::new);
    }
}
