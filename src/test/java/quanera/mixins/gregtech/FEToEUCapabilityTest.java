package quanera.mixins.gregtech;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/** P038-J1: block entities of other mods that hold Forge Energy (FE), here Ender IO's conduit, get GTCEu's EU energy
 *  container too, at 4 FE to 1 EU. */
class FEToEUCapabilityTest {
    @Test
    void aCreativeEnergySourceFillsAnEnderIoConduitThroughItsEuContainer() {
        try (TestServer host = TestServer.start()) {
            ServerLevel level = host.server.m_129783_();
            host.run("setblock 0 70 0 gtceu:creative_energy");
            host.run("setblock 1 70 0 enderio:conduit");

            host.tick(20);

            // 32 EU (128 FE) an amp, one amp a tick, as long as a whole amp fits in the conduit's 1000 FE
            IEnergyStorage fe = level.m_7702_(new BlockPos(1, 70, 0)).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow();
            assertEquals(7 * 128, fe.getEnergyStored());
            assertEquals(7 * 32, GTCapabilityHelper.getEnergyContainer(level, new BlockPos(1, 70, 0), Direction.WEST).getEnergyStored());
        }
    }

    @Test
    void onlyWholeEuMove() {
        try (TestServer host = TestServer.start()) {
            ServerLevel level = host.server.m_129783_();
            host.run("setblock 0 70 0 enderio:conduit{energy:998}");
            host.run("setblock 2 70 0 enderio:conduit{energy:7}");

            // 2 FE of room take no whole EU; 7 FE give one EU and keep 3
            assertEquals(0, GTCapabilityHelper.getEnergyContainer(level, new BlockPos(0, 70, 0), Direction.WEST).addEnergy(5));
            assertEquals(1, GTCapabilityHelper.getEnergyContainer(level, new BlockPos(2, 70, 0), Direction.WEST).removeEnergy(5));
            assertEquals(998, level.m_7702_(new BlockPos(0, 70, 0)).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow().getEnergyStored());
            assertEquals(3, level.m_7702_(new BlockPos(2, 70, 0)).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow().getEnergyStored());
        }
    }
}
