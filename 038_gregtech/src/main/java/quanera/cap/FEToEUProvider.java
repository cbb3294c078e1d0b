package quanera.cap;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

// Serves GTCEu's EU energy container on a block entity that holds Forge Energy, at GTCEu's ratio of 4 FE to 1 EU.
public class FEToEUProvider implements ICapabilityProvider {
    private static final int FE_PER_EU = 4;

    private final BlockEntity blockEntity;
    // GTCEu's own EU-to-FE adapter asks for the EU container while this asks for FE; the flag ends that loop.
    private boolean resolving;

    public FEToEUProvider(BlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (cap != GTCapability.CAPABILITY_ENERGY_CONTAINER || resolving) {
            return LazyOptional.empty();
        }
        IEnergyStorage storage;
        resolving = true;
        try {
            storage = blockEntity.getCapability(ForgeCapabilities.ENERGY, side).orElse(null);
        } finally {
            resolving = false;
        }
        if (storage == null) {
            return LazyOptional.empty();
        }
        return GTCapability.CAPABILITY_ENERGY_CONTAINER.orEmpty(cap, LazyOptional.of(() -> new Container(storage)));
    }

    private record Container(IEnergyStorage storage) implements IEnergyContainer {
        // Whole EU only: the FE moved is a multiple of FE_PER_EU, so rounding loses none.
        private static int toFe(long eu) {
            return (int) Math.min(eu, Integer.MAX_VALUE / FE_PER_EU) * FE_PER_EU;
        }

        private static int whole(int fe) {
            return fe - fe % FE_PER_EU;
        }

        // A Forge Energy store has no voltage tier: it takes as many amps as its room and receive limit hold
        // (at most getInputVoltage() EU in all).
        @Override
        public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
            if (voltage <= 0 || amperage <= 0 || !storage.canReceive()) {
                return 0;
            }
            long amps = Math.min(amperage, storage.receiveEnergy(Integer.MAX_VALUE, true) / FE_PER_EU / voltage);
            if (amps <= 0) {
                return 0;
            }
            storage.receiveEnergy(toFe(amps * voltage), false);
            return amps;
        }

        @Override
        public boolean inputsEnergy(Direction side) {
            return storage.canReceive();
        }

        @Override
        public boolean outputsEnergy(Direction side) {
            return false;
        }

        @Override
        public long changeEnergy(long differenceAmount) {
            if (differenceAmount > 0) {
                int fe = whole(storage.receiveEnergy(toFe(differenceAmount), true));
                return storage.receiveEnergy(fe, false) / FE_PER_EU;
            }
            if (differenceAmount < 0) {
                int fe = whole(storage.extractEnergy(toFe(-differenceAmount), true));
                return -(storage.extractEnergy(fe, false) / FE_PER_EU);
            }
            return 0;
        }

        @Override
        public long getEnergyStored() {
            return storage.getEnergyStored() / FE_PER_EU;
        }

        @Override
        public long getEnergyCapacity() {
            return storage.getMaxEnergyStored() / FE_PER_EU;
        }

        @Override
        public long getInputAmperage() {
            return 1;
        }

        @Override
        public long getInputVoltage() {
            return storage.receiveEnergy(Integer.MAX_VALUE, true) / FE_PER_EU;
        }
    }
}
