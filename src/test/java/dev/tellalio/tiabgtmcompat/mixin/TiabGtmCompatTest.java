package dev.tellalio.tiabgtmcompat.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;
import com.gregtechceu.gtceu.api.multiblock.BlockPattern;
import com.gregtechceu.gtceu.api.multiblock.Predicates;
import com.gregtechceu.gtceu.api.multiblock.pattern.MultiblockPatternBuilder;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.gregtechceu.gtceu.common.data.machines.GTMultiMachines;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.CleanroomMachine;
import com.gregtechceu.gtceu.common.machine.trait.CleanroomLogic;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A GTCEu machine that an accelerator (Time in a Bottle) ticks several times in one game tick: the extra ticks only add
 * progress, while recipe and energy handling run once per game tick. The job tests use Time in a Bottle on the machine;
 * the rule tests play the accelerator themselves, running the machine block's ticker again between two game ticks.
 */
class TiabGtmCompatTest {
    private static final int LV = 1;
    private static final long EUT = 8;
    private static final int DURATION = 10;
    private static GTRecipeType type;
    private static MultiblockMachineDefinition workshop;
    private TestServer host;
    private ServerLevel level;

    private static synchronized void registerOnce() {
        if (type != null) return;
        type = new GTRecipeType(new ResourceLocation("tiab_test", "accelerated"), "electric");
        type.addRecipe(new GTRecipe(type, new ResourceLocation("tiab_test", "work"), List.of(), List.of(), List.of(), EUT, DURATION, new CompoundTag()));
        GTRegistrate registrate = GTRegistrate.create("tiab_test");
        workshop = registrate.multiblock("workshop", WorkableElectricMultiblockMachine::new).recipeType(type)
                .pattern(TiabGtmCompatTest::controllerWithHatch).register();
    }

    /** The controller with an energy input hatch on its right. */
    private static BlockPattern controllerWithHatch(MultiblockMachineDefinition definition) {
        return MultiblockPatternBuilder.start(RelativeDirection.RIGHT, RelativeDirection.UP, RelativeDirection.BACK)
                .slice("CE")
                .where('C', Predicates.controller(Predicates.blocks(definition.getBlock())))
                .where('E', Predicates.abilities(PartAbility.INPUT_ENERGY))
                .build();
    }

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        registerOnce();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /** Builds the structure (controller facing north, hatch east of it: the workshop's, or GTCEu's cleanroom) with eu in the
     *  hatch and ticks until it forms. */
    private <T extends MultiblockControllerMachine> T build(MultiblockMachineDefinition definition, Class<T> kind, long eu) {
        BlockPos pos = new BlockPos(0, 70, 0);
        level.m_7731_(pos, definition.getBlock().m_49966_(), 3);
        level.m_7731_(pos.m_121945_(Direction.EAST), GTMachines.ENERGY_INPUT_HATCH[LV].getBlock().m_49966_(), 3);
        host.tick(1);
        hatch().changeEnergy(eu);
        T machine = kind.cast(level.m_7702_(pos));
        for (int i = 0; i < 20 && !machine.isFormed(); i++) host.tick(1);
        assertTrue(machine.isFormed());
        return machine;
    }

    private IEnergyContainer hatch() {
        return MetaMachine.getMachine(level, new BlockPos(1, 70, 0)).getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null);
    }

    /** What the accelerator does: the machine block's ticker runs again within the current game tick. */
    @SuppressWarnings("unchecked")
    private void accelerate(MetaMachine machine, int times) {
        BlockState state = level.m_8055_(machine.m_58899_());
        BlockEntityTicker<BlockEntity> ticker = ((EntityBlock) state.m_60734_())
                .m_142354_(level, state, (BlockEntityType<BlockEntity>) machine.m_58903_());
        for (int i = 0; i < times; i++) ticker.m_155252_(level, machine.m_58899_(), state, machine);
    }

    /** The player uses Time in a Bottle on the block: it is accelerated from the next game tick on. */
    private void bottle(MetaMachine machine) {
        ServerPlayer alex = host.join("BottleAlex");
        ItemStack bottle = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("tiab", "time_in_a_bottle")));
        alex.m_21008_(InteractionHand.MAIN_HAND, bottle);
        BlockPos pos = machine.m_58899_();
        alex.f_8941_.m_7179_(alex, level, bottle, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
    }

    @Test
    void aBottledRecipeMachineGainsTwoStepsATickButDrawsEnergyOncePerTick() {
        RecipeLogic logic = build(workshop, WorkableElectricMultiblockMachine.class, 1000).getRecipeLogic();
        assertEquals(RecipeLogic.Status.WORKING, logic.getStatus());
        assertEquals(1, logic.getProgress());
        assertEquals(1000 - EUT, hatch().getEnergyStored());

        bottle((MetaMachine) logic.getMachine());
        host.tick(2);
        assertEquals(5, logic.getProgress());
        assertEquals(1000 - 3 * EUT, hatch().getEnergyStored());
    }

    @Test
    void aBottledCleanroomGainsTwoStepsATickButDrawsEnergyOncePerTick() {
        CleanroomLogic logic = build(GTMultiMachines.CLEANROOM, CleanroomMachine.class, 1000).getCleanroomLogic();
        // the logic's own tick may come before or after the forming check in the forming game tick
        if (logic.getProgress() == 0) host.tick(1);
        assertEquals(1, logic.getProgress());
        long energy = hatch().getEnergyStored();

        bottle((MetaMachine) logic.getMachine());
        host.tick(2);
        assertEquals(5, logic.getProgress());
        assertEquals(energy - 2 * CleanroomLogic.EUT, hatch().getEnergyStored());
    }

    @Test
    void extraTicksAfterAWaitingRunAddNothingUntilTheNextFullRun() {
        RecipeLogic logic = build(workshop, WorkableElectricMultiblockMachine.class, 0).getRecipeLogic();
        assertEquals(RecipeLogic.Status.WAITING, logic.getStatus());
        hatch().changeEnergy(1000);

        // energy is there now, but the last full run of this tick was waiting
        accelerate((MetaMachine) logic.getMachine(), 3);
        assertEquals(0, logic.getProgress());
        assertEquals(RecipeLogic.Status.WAITING, logic.getStatus());
        assertEquals(1000, hatch().getEnergyStored());

        host.tick(1);
        assertEquals(RecipeLogic.Status.WORKING, logic.getStatus());
        assertEquals(1, logic.getProgress());
        assertEquals(1000 - EUT, hatch().getEnergyStored());
    }

    @Test
    void extraStepsRunPastTheDurationAndOnlyTheNextFullRunFinishes() {
        RecipeLogic logic = build(workshop, WorkableElectricMultiblockMachine.class, 1000).getRecipeLogic();
        MetaMachine machine = (MetaMachine) logic.getMachine();
        accelerate(machine, DURATION + 2);
        assertEquals(DURATION + 3, logic.getProgress());
        assertEquals(RecipeLogic.Status.WORKING, logic.getStatus());

        host.tick(1);
        assertEquals(RecipeLogic.Status.IDLE, logic.getStatus());
        assertEquals(0, logic.getProgress());
        assertEquals(1000 - 2 * EUT, hatch().getEnergyStored());

        // the full run did not end working: extra ticks in this game tick add no step and draw no energy
        accelerate(machine, 2);
        assertEquals(0, logic.getProgress());
        assertEquals(1000 - 2 * EUT, hatch().getEnergyStored());
    }

    @Test
    void anIdleCleanroomsExtraTicksStartNoCycle() {
        CleanroomMachine room = build(GTMultiMachines.CLEANROOM, CleanroomMachine.class, 1000);
        accelerate(room, CleanroomMachine.CLEAN_CYCLE);
        host.tick(1);
        assertEquals(RecipeLogic.Status.IDLE, room.getCleanroomLogic().getStatus());
        long left = hatch().getEnergyStored();

        accelerate(room, 2);
        assertEquals(RecipeLogic.Status.IDLE, room.getCleanroomLogic().getStatus());
        assertEquals(0, room.getCleanroomLogic().getProgress());
        assertEquals(left, hatch().getEnergyStored());
    }
}
