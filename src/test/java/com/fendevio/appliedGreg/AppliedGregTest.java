package com.fendevio.appliedGreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.items.materials.MaterialItem;
import com.fendevio.appliedGreg.api.EUEnergyKey;
import com.fendevio.appliedGreg.api.EUEnergyKeyType;
import com.fendevio.appliedGreg.block.MEEnergyHatchBlock;
import com.fendevio.appliedGreg.common.AGMachineModelProperties;
import com.fendevio.appliedGreg.crafting.pattern.AEEncodeAbleProcessingPattern;
import com.fendevio.appliedGreg.crafting.pattern.ProgrammableProcessingPatternItem;
import com.fendevio.appliedGreg.definitions.AGItems;
import com.fendevio.appliedGreg.definitions.AGMachines;
import com.fendevio.appliedGreg.items.EUEnergyStorageCell;
import com.fendevio.appliedGreg.machine.MEEnergyHatchPartMachine;
import com.fendevio.appliedGreg.machine.MEDiodePartMachine;
import com.fendevio.appliedGreg.machine.MESubstationStorageBusPartMachine;
import com.fendevio.appliedGreg.mixinHooks.ae2.PatternDetailsHelperMixinHooks;
import com.fendevio.appliedGreg.mixinHooks.gtm.Ae2PatternTerminalHandlerHooks;
import com.fendevio.appliedGreg.mixinHooks.gtm.PowerSubstationMachineAccessor;
import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.multiblock.Predicates;
import com.gregtechceu.gtceu.api.multiblock.pattern.MultiblockPatternBuilder;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.data.GTItems;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.PowerSubstationMachine;
import com.gregtechceu.gtceu.common.machine.trait.ProgrammableCircuitSlotTrait;
import com.gregtechceu.gtceu.data.recipe.VanillaRecipeHelper;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class AppliedGregTest {
    private static final int LV = 1;
    private static Item WRENCH;
    private static MultiblockMachineDefinition substation;
    private static MachineDefinition circuitMachine, patternProvider;
    private TestServer host;
    private ServerLevel level;
    private final List<IManagedGridNode> nodes = new ArrayList<>();

    /** An ME storage of the test that holds only EU, up to its capacity, joined to the grid at its position. */
    private static final class EuStore implements MEStorage, IStorageProvider {
        long stored;
        final long capacity;

        EuStore(long stored, long capacity) {
            this.stored = stored;
            this.capacity = capacity;
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (what != EUEnergyKey.INSTANCE) return 0;
            long in = Math.min(amount, capacity - stored);
            if (mode == Actionable.MODULATE) stored += in;
            return in;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (what != EUEnergyKey.INSTANCE) return 0;
            long out = Math.min(amount, stored);
            if (mode == Actionable.MODULATE) stored -= out;
            return out;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            if (stored > 0) out.add(EUEnergyKey.INSTANCE, stored);
        }

        @Override
        public Component getDescription() {
            return Component.m_237113_("EU store");
        }

        @Override
        public void mountInventories(IStorageMounts storageMounts) {
            storageMounts.mount(this);
        }
    }

    /** A GT machine with a programmed-circuit slot, as GTCEu's processing machines have. */
    static final class CircuitMachine extends MetaMachine {
        final ProgrammableCircuitSlotTrait circuit = attachTrait(new ProgrammableCircuitSlotTrait(this));

        CircuitMachine(BlockEntityCreationInfo info) {
            super(info);
        }
    }

    /** The block of an AE2 pattern provider (AE2's own block is not in the build): it holds the provider's logic. */
    static final class PatternProvider extends MetaMachine implements PatternProviderLogicHost {
        final PatternProviderLogic logic = new PatternProviderLogic(this);

        PatternProvider(BlockEntityCreationInfo info) {
            super(info);
        }

        @Override
        public PatternProvider getBlockEntity() {
            return this;
        }
    }

    /** GTCEu's power substation (its own definition is not in the build): the controller with one substation hatch on its right. */
    private static synchronized void registerOnce() {
        if (substation != null) return;
        GTRegistrate registrate = GTRegistrate.create("applied_greg_test");
        substation = registrate.multiblock("power_substation", PowerSubstationMachine::new)
                .pattern(definition -> MultiblockPatternBuilder.start(RelativeDirection.RIGHT, RelativeDirection.UP, RelativeDirection.BACK)
                        .slice("CH")
                        .where('C', Predicates.controller(Predicates.blocks(definition.getBlock())))
                        .where('H', Predicates.abilities(PartAbility.SUBSTATION_INPUT_ENERGY))
                        .build())
                .register();
        circuitMachine = registrate.machine("circuit_machine", CircuitMachine::new).register();
        patternProvider = registrate.machine("pattern_provider", PatternProvider::new).register();
    }

    @BeforeAll
    static void tools() {
        ResourceLocation id = new ResourceLocation("applied_greg_test", "wrench");
        WRENCH = BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id)
                : Registry.m_122965_(BuiltInRegistries.f_257033_, id, new Item(new Item.Properties()));
        TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/wrenches")).bind(WRENCH);
    }

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        registerOnce();
    }

    @AfterEach
    void stop() {
        nodes.forEach(IManagedGridNode::destroy);
        host.close();
    }

    private EuStore store(BlockPos pos, long stored, long capacity) {
        EuStore store = new EuStore(stored, capacity);
        IManagedGridNode node = GridHelper.createManagedNode(store, (owner, n) -> {
        });
        node.addService(IStorageProvider.class, store);
        node.create(level, pos);
        nodes.add(node);
        return store;
    }

    /** Places the machine's block; one tick loads its block entity (and joins its grid node). */
    private <T> T machine(MachineDefinition definition, BlockPos pos, Class<T> type) {
        level.m_7731_(pos, definition.getBlock().m_49966_(), 3);
        host.tick(1);
        return type.cast(level.m_7702_(pos));
    }

    private static IEnergyContainer energy(Object machine) {
        return ((MEEnergyHatchPartMachine) machine).getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null);
    }

    /** The player right-clicks the middle of the block's face with a wrench. */
    private InteractionResult wrench(ServerPlayer player, BlockPos pos, Direction face) {
        ItemStack wrench = new ItemStack(WRENCH);
        player.m_21008_(InteractionHand.MAIN_HAND, wrench);
        Vec3 hit = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        return player.f_8941_.m_7179_(player, level, wrench, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    private static GTRecipe recipe(String path) {
        ResourceLocation id = AppliedGreg.makeId(path);
        for (var type : List.of(GTRecipeTypes.ASSEMBLER_RECIPES, GTRecipeTypes.ASSEMBLY_LINE_RECIPES)) {
            for (GTRecipe r : type.getRecipes()) if (r.id.equals(id)) return r;
        }
        return null;
    }

    private static FinishedRecipe craftingRecipe(String path) {
        for (FinishedRecipe r : GTCEu.craftingRecipes()) if (r.m_6445_().equals(GTCEu.id(path))) return r;
        return null;
    }

    private static GenericStack item(ItemStack stack) {
        return GenericStack.fromItemStack(stack);
    }

    // ---- one test per job ----

    @Test
    void theStartRegistersTheTabTheEuKeyTypeAndTheMachines() {
        assertSame(EUEnergyKeyType.INSTANCE, AEKeyTypes.get(new ResourceLocation("applied_greg", "eu")));

        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation(AppliedGreg.MODID, AppliedGreg.MODID));
        assertSame(AppliedGreg.TAB.get(), tab);
        assertEquals(Component.m_237115_("itemGroup.applied_greg"), tab.m_40786_());
        assertTrue(tab.m_40787_().m_150930_(AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS.getItem()));
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        assertTrue(tab.m_261235_().stream().anyMatch(s -> s.m_150930_(AGItems.EU_CELL_64K.get())));
        assertTrue(tab.m_261235_().stream().anyMatch(s -> s.m_150930_(AGMachines.ME_DIODE[LV].getItem())));

        assertSame(AGMachines.ME_DIODE[LV], GTRegistries.MACHINES.get(new ResourceLocation("applied_greg", "lv_me_diode")));
    }

    @Test
    void theMachinesAreRegisteredForEveryTierWithTheirAbilities() {
        MachineDefinition input = AGMachines.ME_ENERGY_INPUT_HATCH[LV];
        assertEquals(new ResourceLocation("applied_greg", "lv_me_energy_input_hatch"), input.getId());
        assertTrue(input.abilities.contains(PartAbility.INPUT_ENERGY));
        assertTrue(AGMachines.ME_ENERGY_OUTPUT_HATCH[13].abilities.contains(PartAbility.OUTPUT_ENERGY));
        assertInstanceOf(MEEnergyHatchBlock.class, AGMachines.ME_ENERGY_OUTPUT_HATCH[LV].getBlock());
        assertFalse(AGMachines.ME_ENERGY_INPUT_HATCH[LV].getBlock() instanceof MEEnergyHatchBlock);
        assertEquals(new ResourceLocation("applied_greg", "me_power_substation_storage_bus"), AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS.getId());
        assertTrue(AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS.abilities.containsAll(
                List.of(PartAbility.SUBSTATION_INPUT_ENERGY, PartAbility.SUBSTATION_OUTPUT_ENERGY)));
        assertTrue(AGMachines.ME_DIODE[0].defaultRenderState().m_61143_(AGMachineModelProperties.IS_DIODE_OUT));
        assertTrue(AGMachines.ME_DIODE[LV].abilities.contains(PartAbility.PASSTHROUGH_HATCH));

        MEEnergyHatchPartMachine hatch = machine(input, new BlockPos(0, 64, 0), MEEnergyHatchPartMachine.class);
        assertEquals(GTValues.V[LV] * 64 * 2, energy(hatch).getEnergyCapacity());
    }

    @Test
    void theItemsAreRegisteredAndTheCellsDoNotStack() {
        assertInstanceOf(ProgrammableProcessingPatternItem.class, ForgeRegistries.ITEMS.getValue(AppliedGreg.makeId("programmable_processing_pattern")));
        assertInstanceOf(MaterialItem.class, ForgeRegistries.ITEMS.getValue(AppliedGreg.makeId("eu_cell_housing")));
        for (String size : List.of("1k", "4k", "16k", "64k", "256k")) {
            var cell = assertInstanceOf(EUEnergyStorageCell.class, ForgeRegistries.ITEMS.getValue(AppliedGreg.makeId("eu_storage_cell_" + size)));
            assertEquals(1, cell.m_41459_());
        }
    }

    /** A grid node beside the drive at pos, for the drive's grid (as any ME machine there would join it). */
    private MEStorage networkOfDriveAt(BlockPos pos) {
        IManagedGridNode node = GridHelper.createManagedNode(new Object(), (owner, n) -> {
        });
        node.create(level, pos.m_121945_(Direction.EAST));
        nodes.add(node);
        return node.getGrid().getStorageService().getInventory();
    }

    @Test
    void anEuCellInADriveStoresEuUpToItsSizeRefusesItemsAndKeepsItsContentsOverARestart() {
        BlockPos at = new BlockPos(50, 64, 0);
        host.run("setblock 50 64 0 ae2:drive{inv:{item0:{id:\"applied_greg:eu_storage_cell_1k\",Count:1b}}}");
        host.tick(1);
        MEStorage network = networkOfDriveAt(at);

        assertEquals((1024 - 8) * 8, network.insert(EUEnergyKey.INSTANCE, 10_000, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(0, network.insert(AEItemKey.of(Items.f_42416_, null), 1, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(0, network.insert(AEFluidKey.of(Fluids.f_76193_), 1000, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(3000, network.extract(EUEnergyKey.INSTANCE, 3000, Actionable.MODULATE, IActionSource.empty()));

        nodes.forEach(IManagedGridNode::destroy);
        host.close();
        host = TestServer.restart(host.dir);
        level = host.server.m_129783_();
        host.tick(1);
        KeyCounter kept = new KeyCounter();
        networkOfDriveAt(at).getAvailableStacks(kept);
        assertEquals((1024 - 8) * 8 - 3000, kept.get(EUEnergyKey.INSTANCE));
    }

    @Test
    void sneakUsingAnEmptyEuCellTakesItApartIntoItsHousingAndComponent() {
        ServerPlayer alex = host.join("CellAlex");
        alex.m_20260_(true);
        ItemStack holding = new ItemStack(AGItems.EU_CELL_4K.get());
        assertEquals((4096 - 32) * 8, StorageCells.getCellInventory(holding, null).insert(EUEnergyKey.INSTANCE, 40_000, Actionable.MODULATE, IActionSource.empty()));
        alex.m_21008_(InteractionHand.MAIN_HAND, holding);
        alex.f_8941_.m_6261_(alex, level, holding, InteractionHand.MAIN_HAND);
        assertSame(holding, alex.m_21205_());

        ItemStack empty = new ItemStack(AGItems.EU_CELL_4K.get());
        alex.m_21008_(InteractionHand.MAIN_HAND, empty);
        alex.f_8941_.m_6261_(alex, level, empty, InteractionHand.MAIN_HAND);
        assertTrue(alex.m_21205_().m_150930_(AGItems.EU_CELL_HOUSING.get()));
        assertTrue(alex.m_150109_().m_36063_(new ItemStack(AEItems.CELL_COMPONENT_4K)));
    }

    @Test
    void aProgrammablePatternCarriesItsCircuitConfiguration() {
        var item = (ProgrammableProcessingPatternItem) AGItems.PROGRAMMABLE_PROCESSING_PATTERN.get();
        ItemStack pattern = item.encode(new GenericStack[]{item(new ItemStack(Items.f_42416_, 3))},
                new GenericStack[]{item(new ItemStack(Items.f_42417_))}, 7);

        var decoded = assertInstanceOf(AEEncodeAbleProcessingPattern.class, item.decode(AEItemKey.of(pattern), level));
        assertEquals(7, decoded.getConfiguration());
        List<Component> lines = new ArrayList<>();
        item.m_7373_(pattern, level, lines, TooltipFlag.f_256752_);
        assertEquals(List.of(Component.m_237110_("applied_greg.tooltip.configuration", 7)), lines);
    }

    @Test
    void theOutputHatchFacesAwayFromWhereThePlacerLooks() {
        ServerPlayer alex = host.join("HatchAlex");
        BlockPos ground = new BlockPos(4, 63, 4);
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        ItemStack stack = AGMachines.ME_ENERGY_OUTPUT_HATCH[LV].asStack();
        alex.m_7678_(4.5, 65.0, 4.5, 0.0F, 90.0F);
        alex.m_21008_(InteractionHand.MAIN_HAND, stack);
        alex.f_8941_.m_7179_(alex, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(4.5, 64.0, 4.5), Direction.UP, ground, false));

        assertEquals(Direction.UP, level.m_8055_(ground.m_7494_()).m_61143_(BlockStateProperties.f_61372_));
    }

    @Test
    void theAddonsRecipesAreLoadedWithTheServer() {
        GTRecipe hatch = recipe("lv_me_energy_input_hatch");
        assertNotNull(hatch);
        assertTrue(hatch.itemInputs.get(0).ingredient().test(GTMachines.ENERGY_INPUT_HATCH[LV].asStack()));
        assertTrue(hatch.itemInputs.get(1).ingredient().test(GTMachines.TRANSFORMER[LV].asStack()));
        assertTrue(hatch.itemInputs.get(3).ingredient().test(new ItemStack(AEParts.ME_P2P_TUNNEL.m_5456_())));
        assertTrue(hatch.itemOutputs.get(0).m_150930_(AGMachines.ME_ENERGY_INPUT_HATCH[LV].getItem()));
        assertEquals(GTValues.VA[GTValues.EV], hatch.eut);
        assertEquals(200, hatch.duration);
        assertEquals(GTValues.VA[GTValues.HV], recipe("lv_me_diode").eut);
        assertNotNull(recipe("ulv_me_energy_output_hatch"));

        GTRecipe bus = recipe("me_power_substation_storage_bus");
        assertSame(GTRecipeTypes.ASSEMBLY_LINE_RECIPES, bus.recipeType);
        assertEquals(2400, bus.data.m_128469_("research").m_128451_("duration"));

        var housing = (VanillaRecipeHelper.Shaped) craftingRecipe("eu_cell_housing");
        assertEquals(List.of("ABA", "B B", "CCC"), housing.pattern());
        var cell = (VanillaRecipeHelper.Shapeless) craftingRecipe("eu_cell_4k");
        assertTrue(cell.result().m_150930_(AGItems.EU_CELL_4K.get()));
        assertTrue(cell.ingredients().get(1).test(new ItemStack(AEItems.CELL_COMPONENT_4K.m_5456_())));
    }

    @Test
    void thePatternTerminalHookAddsProgrammedCircuitCatalystsAsInputs() {
        ItemStack circuit = GTItems.programmedCircuit(4);
        EmiRecipe recipe = new EmiRecipe() {
            @Override
            public List<EmiIngredient> getInputs() {
                return List.of(EmiStack.of(new ItemStack(Items.f_42416_)));
            }

            @Override
            public List<EmiIngredient> getCatalysts() {
                return List.of(EmiStack.of(circuit), EmiStack.of(new ItemStack(Items.f_42417_)));
            }
        };
        List<List<GenericStack>> old = List.of(List.of(item(new ItemStack(Items.f_42416_))));

        List<List<GenericStack>> inputs = Ae2PatternTerminalHandlerHooks.modifyInputs(recipe, old);

        assertEquals(List.of(old.get(0), List.of(item(circuit))), inputs);
    }

    @Test
    void encodingWithAProgrammedCircuitGivesAProgrammablePatternWithoutTheCircuit() {
        GenericStack iron = item(new ItemStack(Items.f_42416_, 2));
        GenericStack[] out = {item(new ItemStack(Items.f_42417_))};
        var cir = new CallbackInfoReturnable<ItemStack>("encodeProcessingPattern", true);

        PatternDetailsHelperMixinHooks.encodeProcessingPattern(new GenericStack[]{iron, item(GTItems.programmedCircuit(12))}, out, cir);

        ItemStack pattern = cir.getReturnValue();
        assertTrue(cir.isCancelled());
        assertTrue(pattern.m_150930_(AGItems.PROGRAMMABLE_PROCESSING_PATTERN.get()));
        assertEquals(12, pattern.m_41783_().m_128451_("Configuration"));
        assertEquals(1, pattern.m_41783_().m_128437_("in", 10).size());
        assertEquals(iron, GenericStack.readTag(pattern.m_41783_().m_128437_("in", 10).m_128728_(0)));
    }

    @Test
    void anMeDiodePullsItsTiersVoltageTimesItsAmpsFromTheNetworkEachTick() {
        EuStore store = store(new BlockPos(38, 64, 1), 1000, 1000);
        var diode = machine(AGMachines.ME_DIODE[LV], new BlockPos(38, 64, 0), MEDiodePartMachine.class);
        IEnergyContainer energy = diode.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null);
        long moved = 1000 - store.stored;
        host.tick(3);

        assertEquals(1, energy.getOutputAmperage());
        assertEquals(moved + 3 * GTValues.V[LV], 1000 - store.stored);
        assertEquals(1000 - store.stored, energy.getEnergyStored());
    }

    @Test
    void aStorageBusOnAFormedPowerSubstationTradesEuWithItsBank() {
        BlockPos at = new BlockPos(42, 64, 0);
        level.m_7731_(at, substation.getBlock().m_49966_(), 3);
        var bus = machine(AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS, at.m_121945_(Direction.EAST), MESubstationStorageBusPartMachine.class);
        var controller = (PowerSubstationMachine) level.m_7702_(at);
        for (int i = 0; i < 20 && !controller.isFormed(); i++) host.tick(1);
        assertTrue(controller.isFormed());
        MEStorage network = bus.getMainNode().getGrid().getStorageService().getInventory();

        assertEquals(5000, network.insert(EUEnergyKey.INSTANCE, 5000, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(2000, network.extract(EUEnergyKey.INSTANCE, 2000, Actionable.MODULATE, IActionSource.empty()));

        assertEquals(3000, ((PowerSubstationMachineAccessor) controller).AG$getEnergyBank().getStored().longValue());
        KeyCounter listed = new KeyCounter();
        network.getAvailableStacks(listed);
        assertEquals(3000, listed.get(EUEnergyKey.INSTANCE));
    }

    @Test
    void aPatternProviderSetsTheMachinesCircuitToTheProgrammablePatternsBeforePushing() {
        BlockPos at = new BlockPos(46, 65, 0);
        var machine = machine(circuitMachine, at.m_7495_(), CircuitMachine.class);
        var provider = machine(patternProvider, at, PatternProvider.class);
        var item = (ProgrammableProcessingPatternItem) AGItems.PROGRAMMABLE_PROCESSING_PATTERN.get();
        ItemStack pattern = item.encode(new GenericStack[]{item(new ItemStack(Items.f_42416_, 3))},
                new GenericStack[]{item(new ItemStack(Items.f_42417_))}, 7);
        KeyCounter inputs = new KeyCounter();
        inputs.add(AEItemKey.of(Items.f_42416_, null), 3);

        assertTrue(provider.logic.pushPattern(item.decode(AEItemKey.of(pattern), level), new KeyCounter[]{inputs}));

        assertEquals(7, machine.circuit.getCurrentCircuit());
    }

    @Test
    void encodingAProcessingPatternWithAProgrammedCircuitGivesAProgrammablePattern() {
        GenericStack iron = item(new ItemStack(Items.f_42416_, 2));
        GenericStack[] out = {item(new ItemStack(Items.f_42417_))};

        ItemStack pattern = PatternDetailsHelper.encodeProcessingPattern(new GenericStack[]{iron, item(GTItems.programmedCircuit(5))}, out);
        ItemStack plain = PatternDetailsHelper.encodeProcessingPattern(new GenericStack[]{iron}, out);

        var decoded = assertInstanceOf(AEEncodeAbleProcessingPattern.class,
                ((ProgrammableProcessingPatternItem) AGItems.PROGRAMMABLE_PROCESSING_PATTERN.get()).decode(AEItemKey.of(pattern), level));
        assertEquals(5, decoded.getConfiguration());
        assertTrue(plain.m_150930_(AEItems.PROCESSING_PATTERN.m_5456_()));
    }

    // ---- ME energy hatches ----

    @Test
    void anInputHatchFillsItsBufferFromTheNetworkAtItsVoltageTimesAmps() {
        EuStore store = store(new BlockPos(10, 64, 1), 1000, 1000);
        var hatch = machine(AGMachines.ME_ENERGY_INPUT_HATCH[LV], new BlockPos(10, 64, 0), MEEnergyHatchPartMachine.class);
        host.tick(2);

        assertEquals(3 * GTValues.V[LV] * 2, energy(hatch).getEnergyStored());
        assertEquals(1000 - 3 * GTValues.V[LV] * 2, store.stored);
        host.tick(20);
        assertEquals(1000, energy(hatch).getEnergyStored());
        assertEquals(0, store.stored);
    }

    @Test
    void anInputHatchTakesNoMoreThanItsBufferHolds() {
        EuStore store = store(new BlockPos(14, 64, 1), 100_000, 100_000);
        var hatch = machine(AGMachines.ME_ENERGY_INPUT_HATCH[LV], new BlockPos(14, 64, 0), MEEnergyHatchPartMachine.class);
        long capacity = energy(hatch).getEnergyCapacity();
        host.tick(100);

        assertEquals(capacity, energy(hatch).getEnergyStored());
        assertEquals(100_000 - capacity, store.stored);
    }

    @Test
    void aDynamoHatchEmptiesIntoTheNetworkOnlyWhatItAccepts() {
        EuStore store = store(new BlockPos(18, 64, 1), 0, 100);
        var hatch = machine(AGMachines.ME_ENERGY_OUTPUT_HATCH[LV], new BlockPos(18, 64, 0), MEEnergyHatchPartMachine.class);
        energy(hatch).addEnergy(1000);
        host.tick(5);

        assertEquals(100, store.stored);
        assertEquals(900, energy(hatch).getEnergyStored());
    }

    @Test
    void aHatchTurnedByAWrenchReachesTheNetworkOnlyThroughItsFront() {
        EuStore behind = store(new BlockPos(22, 64, 1), 1000, 1000);
        var hatch = machine(AGMachines.ME_ENERGY_INPUT_HATCH[LV], new BlockPos(22, 64, 0), MEEnergyHatchPartMachine.class);
        wrench(host.join("WrenchAlex"), hatch.m_58899_(), Direction.WEST);
        long before = energy(hatch).getEnergyStored();
        host.tick(3);

        assertEquals(Direction.WEST, hatch.getFrontFacing());
        assertEquals(before, energy(hatch).getEnergyStored());
        assertEquals(1000 - before, behind.stored);
    }

    // ---- ME power substation storage bus ----

    @Test
    void aWrenchTurnsTheStorageBusToTheClickedFaceAndItsNodeFollows() {
        var bus = machine(AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS, new BlockPos(30, 64, 0), MESubstationStorageBusPartMachine.class);
        BlockPos hatchPos = new BlockPos(31, 64, 0);
        var hatch = machine(AGMachines.ME_ENERGY_INPUT_HATCH[LV], hatchPos, MEEnergyHatchPartMachine.class);
        ServerPlayer alex = host.join("BusAlex");
        assertSame(hatch.getMainNode().getGrid(), bus.getMainNode().getGrid());

        assertEquals(InteractionResult.CONSUME, wrench(alex, bus.m_58899_(), Direction.SOUTH));
        assertEquals(Direction.SOUTH, bus.getFrontFacing());
        assertNotSame(hatch.getMainNode().getGrid(), bus.getMainNode().getGrid());
        assertEquals(InteractionResult.PASS, wrench(alex, bus.m_58899_(), Direction.SOUTH));
    }

    @Test
    void aStorageBusOutsideAPowerSubstationListsAndTakesNoEu() {
        var bus = machine(AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS, new BlockPos(26, 64, 0), MESubstationStorageBusPartMachine.class);
        MEStorage network = bus.getMainNode().getGrid().getStorageService().getInventory();

        assertEquals(0, network.insert(EUEnergyKey.INSTANCE, 500, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(0, network.extract(EUEnergyKey.INSTANCE, 500, Actionable.MODULATE, IActionSource.empty()));
        assertFalse(bus.getMainNode().getGrid().getStorageService().getCachedInventory().iterator().hasNext());
    }

    // ---- EU key and patterns ----

    @Test
    void anEuStackSavedToNbtReadsBackAsTheEuKey() {
        CompoundTag tag = GenericStack.writeTag(new GenericStack(EUEnergyKey.INSTANCE, 123_456L));

        GenericStack read = GenericStack.readTag(tag);

        assertSame(EUEnergyKey.INSTANCE, read.what());
        assertEquals(123_456L, read.amount());
    }

    @Test
    void aPatternKeyWithoutAnEncodedPatternDecodesToNothing() {
        var item = (ProgrammableProcessingPatternItem) AGItems.PROGRAMMABLE_PROCESSING_PATTERN.get();
        CompoundTag onlyConfiguration = new CompoundTag();
        onlyConfiguration.m_128405_("Configuration", 3);

        assertNull(item.decode(AEItemKey.of(item, null), level));
        assertNull(item.decode(AEItemKey.of(item, onlyConfiguration), level));
        assertNull(item.decode(null, level));

        List<Component> lines = new ArrayList<>();
        item.m_7373_(new ItemStack(item), level, lines, TooltipFlag.f_256752_);
        assertTrue(lines.isEmpty());
    }

    @Test
    void theCircuitHookLeavesPatternsWithoutAConfiguredCircuitAlone() {
        var bare = new CallbackInfoReturnable<ItemStack>("encodeProcessingPattern", true);
        GenericStack[] out = {item(new ItemStack(Items.f_42417_))};
        PatternDetailsHelperMixinHooks.encodeProcessingPattern(
                new GenericStack[]{null, item(new ItemStack(Items.f_42416_)), item(GTItems.PROGRAMMED_CIRCUIT.asStack())}, out, bare);
        assertFalse(bare.isCancelled());

        var first = new CallbackInfoReturnable<ItemStack>("encodeProcessingPattern", true);
        PatternDetailsHelperMixinHooks.encodeProcessingPattern(
                new GenericStack[]{item(GTItems.programmedCircuit(2)), item(GTItems.programmedCircuit(9))}, out, first);
        assertEquals(2, first.getReturnValue().m_41783_().m_128451_("Configuration"));
        assertTrue(first.getReturnValue().m_41783_().m_128437_("in", 10).isEmpty());
    }

    @Test
    void theTerminalHookKeepsTheListWhenThereAreNoCatalysts() {
        EmiRecipe recipe = () -> List.of(EmiStack.of(new ItemStack(Items.f_42416_)));
        List<List<GenericStack>> old = List.of(List.of(item(new ItemStack(Items.f_42416_))));

        assertSame(old, Ae2PatternTerminalHandlerHooks.modifyInputs(recipe, old));
    }
}
