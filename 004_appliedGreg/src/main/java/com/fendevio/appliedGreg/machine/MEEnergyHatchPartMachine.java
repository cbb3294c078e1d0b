package com.fendevio.appliedGreg.machine;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;

import com.fendevio.appliedGreg.api.EUEnergyKey;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.common.machine.multiblock.part.EnergyHatchPartMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.feature.IGridConnectedMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.trait.GridNodeHolder;

import java.util.EnumSet;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.MethodsReturnNonnullByDefault;
import net.minecraft.core.Direction;

/**
 * Energy hatch whose EU comes from, or goes to, the ME network as EUEnergyKey. An input hatch
 * (IO.IN) fills its buffer from the network for the multiblock to use; a dynamo hatch (IO.OUT)
 * empties the multiblock's output into the network.
 */
@MethodsReturnNonnullByDefault
@ParametersAreNonnullByDefault
public class MEEnergyHatchPartMachine extends EnergyHatchPartMachine implements IGridConnectedMachine {
    private final IActionSource actionSource;
    protected boolean isOnline;
    protected final GridNodeHolder nodeHolder;
    protected TickableSubscription autoIOSubs;

    public MEEnergyHatchPartMachine(BlockEntityCreationInfo holder, int tier, IO io, int amperage) {
        super(holder, tier, io, amperage);
        this.nodeHolder = this.attachTrait(new GridNodeHolder(this));
        this.actionSource = IActionSource.ofMachine(this.nodeHolder.getMainNode()::getNode);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.updateSubscription();
    }

    @Override
    public void onRotated(Direction oldFacing, Direction newFacing) {
        super.onRotated(oldFacing, newFacing);
        // The grid node connects only through the front face.
        this.getMainNode().setExposedOnSides(EnumSet.of(newFacing));
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        IGridConnectedMachine.super.onMainNodeStateChanged(reason);
        this.updateSubscription();
    }

    protected void updateSubscription() {
        if (this.isOnline()) {
            this.autoIOSubs = this.subscribeServerTick(this.autoIOSubs, this::autoIO);
        } else if (this.autoIOSubs != null) {
            this.autoIOSubs.unsubscribe();
            this.autoIOSubs = null;
        }
    }

    /**
     * Runs every server tick and moves at most V[tier] * amperage EU.
     */
    protected void autoIO() {
        if (!this.isOnline()) return;
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) return;
        MEStorage networkInv = grid.getStorageService().getInventory();
        long maxPerTick = GTValues.V[this.tier] * this.amperage;
        long energyStored = this.energyContainer.getEnergyStored();

        if (this.io == IO.IN) {
            // Fill the buffer from the network, never past its capacity.
            long maxTransfer = Math.min(this.energyContainer.getEnergyCapacity() - energyStored, maxPerTick);
            if (maxTransfer <= 0) return;
            long extracted = networkInv.extract(EUEnergyKey.INSTANCE, maxTransfer, Actionable.MODULATE, this.actionSource);
            if (extracted > 0) {
                this.energyContainer.addEnergy(extracted);
            }
        } else {
            // Empty the buffer into the network; only what the network accepts leaves it.
            long maxTransfer = Math.min(energyStored, maxPerTick);
            if (maxTransfer <= 0) return;
            long inserted = networkInv.insert(EUEnergyKey.INSTANCE, maxTransfer, Actionable.MODULATE, this.actionSource);
            if (inserted > 0) {
                this.energyContainer.removeEnergy(inserted);
            }
        }
    }

    @Override
    public IManagedGridNode getMainNode() {
        return this.nodeHolder.getMainNode();
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    @Override
    public void setOnline(boolean online) {
        isOnline = online;
    }
}
