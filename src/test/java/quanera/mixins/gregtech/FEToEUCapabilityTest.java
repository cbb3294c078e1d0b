package quanera.mixins.gregtech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;
import java.util.function.Function;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.common.data.GTMachines;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Block entities of other mods that hold Forge Energy (FE) get GTCEu's EU energy container too, at 4 FE to 1 EU. The
 * other mod's blocks are played by blocks the test registers: a battery holding FE, and a block with no energy.
 */
class FEToEUCapabilityTest {
    private static final int LV = 1;
    private static BlockEntityType<Battery> batteryType;
    private static BlockEntityType<BlockEntity> plainType;
    private static Block batteryBlock;
    private static Block plainBlock;
    private TestServer host;
    private ServerLevel level;

    /** A Forge Energy battery of another mod (or, with feFromEu, a block that serves FE only from its EU container). */
    static final class Battery extends BlockEntity {
        EnergyStorage fe = new EnergyStorage(10_000);
        boolean feFromEu;

        Battery(BlockPos pos, BlockState state) {
            super(batteryType, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            if (cap != ForgeCapabilities.ENERGY) return super.getCapability(cap, side);
            if (feFromEu && !getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, side).isPresent()) return LazyOptional.empty();
            return LazyOptional.of(() -> fe).cast();
        }
    }

    static final class TestBlock extends Block implements EntityBlock {
        private final Function<BlockPos, BlockEntity> factory;

        TestBlock(Function<BlockPos, BlockEntity> factory) {
            super(BlockBehaviour.Properties.m_284310_());
            this.factory = factory;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return factory.apply(pos);
        }
    }

    private static synchronized void registerOnce() {
        if (batteryBlock != null) return;
        batteryBlock = Registry.m_122961_(BuiltInRegistries.f_256975_, "fe_test:battery", new TestBlock(pos -> new Battery(pos, batteryBlock.m_49966_())));
        batteryType = Registry.m_122961_(BuiltInRegistries.f_257049_, "fe_test:battery",
                new BlockEntityType<>(Battery::new, Set.of(batteryBlock), null));
        plainBlock = Registry.m_122961_(BuiltInRegistries.f_256975_, "fe_test:plain", new TestBlock(pos -> new BlockEntity(plainType, pos, plainBlock.m_49966_()) {
        }));
        plainType = Registry.m_122961_(BuiltInRegistries.f_257049_, "fe_test:plain",
                new BlockEntityType<>((pos, state) -> new BlockEntity(plainType, pos, state) {
                }, Set.of(plainBlock), null));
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

    private <T extends BlockEntity> T place(Block block, BlockPos pos) {
        level.m_7731_(pos, block.m_49966_(), 3);
        host.tick(1);
        @SuppressWarnings("unchecked")
        T be = (T) level.m_7702_(pos);
        return be;
    }

    private Battery battery(int capacity, int fe) {
        Battery battery = place(batteryBlock, new BlockPos(1, 70, 0));
        battery.fe = new EnergyStorage(capacity, capacity, capacity, fe);
        return battery;
    }

    private IEnergyContainer eu(BlockPos pos) {
        return GTCapabilityHelper.getEnergyContainer(level, pos, Direction.WEST);
    }

    @Test
    void aDynamoHatchChargesAForgeEnergyBatteryThroughItsEuContainer() {
        Battery battery = battery(10_000, 0);
        BlockPos hatchPos = new BlockPos(0, 70, 0);
        level.m_7731_(hatchPos, GTMachines.ENERGY_OUTPUT_HATCH[LV].getBlock().m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.EAST), 3);
        host.tick(1);
        IEnergyContainer hatch = MetaMachine.getMachine(level, hatchPos).getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null);
        hatch.changeEnergy(1000);

        host.tick(1);
        assertEquals(GTValues.V[LV] * 4, battery.fe.getEnergyStored());
        assertEquals(1000 - GTValues.V[LV], hatch.getEnergyStored());
        assertEquals(GTValues.V[LV], eu(battery.m_58899_()).getEnergyStored());
        assertEquals(2500, eu(battery.m_58899_()).getEnergyCapacity());
    }

    @Test
    void onlyWholeEuMoveAndAmpsAreLimitedByTheRoomLeft() {
        IEnergyContainer eu = eu(battery(1000, 0).m_58899_());
        assertEquals(10, eu.addEnergy(10));
        assertEquals(10, eu.getEnergyStored());

        Battery nearlyFull = battery(1000, 998);
        IEnergyContainer full = eu(nearlyFull.m_58899_());
        assertEquals(0, full.addEnergy(5));
        assertEquals(998, nearlyFull.fe.getEnergyStored());

        Battery odd = battery(1000, 7);
        assertEquals(1, eu(odd.m_58899_()).removeEnergy(5));
        assertEquals(3, odd.fe.getEnergyStored());

        // room for 192 FE = 48 EU: one amp of 32 EU fits, the second does not
        Battery room = battery(1000, 808);
        assertEquals(1, eu(room.m_58899_()).acceptEnergyFromNetwork(Direction.WEST, GTValues.V[LV], 2));
        assertEquals(808 + 128, room.fe.getEnergyStored());
    }

    @Test
    void storesThatTakeNoEnergyAndBlocksWithoutEnergyGetNoInput() {
        Battery sealed = battery(1000, 500);
        sealed.fe = new EnergyStorage(1000, 0, 1000, 500);
        IEnergyContainer eu = eu(sealed.m_58899_());
        assertFalse(eu.inputsEnergy(Direction.WEST));
        assertEquals(0, eu.acceptEnergyFromNetwork(Direction.WEST, GTValues.V[LV], 1));
        assertEquals(500, sealed.fe.getEnergyStored());

        BlockEntity plain = place(plainBlock, new BlockPos(3, 70, 0));
        assertNotNull(plain);
        assertNull(eu(plain.m_58899_()));
    }

    @Test
    void aBlockWhoseForgeEnergyComesFromItsEuContainerGetsNeither() {
        Battery adapter = battery(1000, 500);
        adapter.feFromEu = true;
        assertNull(adapter.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null));
        assertNull(adapter.getCapability(ForgeCapabilities.ENERGY, null).orElse(null));
    }
}
