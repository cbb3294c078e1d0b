// Stand-in for GTCEu's DiodePartMachine: passes energy one way: takes it on every side but the front and sends it out of the
// front, at its tier's voltage and up to its amps setting; the container is rebuilt when the machine loads (from its saved
// settings).
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.IControllable;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.NotifiableEnergyContainer;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public class DiodePartMachine extends MultiblockPartMachine implements IControllable {
    public static final int MAX_AMPS = 16;

    public enum AmpMode implements StringRepresentable {
        MODE_1A(1), MODE_2A(2), MODE_4A(4), MODE_8A(8), MODE_16A(16);

        private final int amps;

        AmpMode(int amps) {
            this.amps = amps;
        }

        @Override
        public String m_7912_() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    protected final int tier;
    protected final NotifiableEnergyContainer energyContainer;
    @Persisted
    private int amps = 1;
    @Persisted
    private boolean workingEnabled = true;

    public DiodePartMachine(BlockEntityCreationInfo info, int tier) {
        super(info);
        this.tier = tier;
        long v = GTValues.V[tier];
        this.energyContainer = attachTrait(new NotifiableEnergyContainer(this, v * MAX_AMPS * 2, v, amps, v, amps));
        reinitializeEnergyContainer();
    }

    public int getTier() {
        return tier;
    }

    /** Sets the capacity, voltages and amps for the current amps setting; input on every side but the front, output at the front. */
    protected void reinitializeEnergyContainer() {
        long v = GTValues.V[tier];
        energyContainer.resetBasicInfo(v * MAX_AMPS * 2, v, amps, v, amps);
        energyContainer.setSideInputCondition(side -> side != getFrontFacing());
        energyContainer.setSideOutputCondition(side -> side == getFrontFacing());
    }

    @Override
    public void onLoad() {
        super.onLoad();
        reinitializeEnergyContainer();
    }

    @Override
    public void onRotated(Direction oldFacing, Direction newFacing) {
        super.onRotated(oldFacing, newFacing);
        reinitializeEnergyContainer();
    }

    @Override
    public boolean isWorkingEnabled() {
        return workingEnabled;
    }

    @Override
    public void setWorkingEnabled(boolean isWorkingAllowed) {
        this.workingEnabled = isWorkingAllowed;
        markAsChanged();
    }
}
