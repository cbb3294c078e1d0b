/*
 * Turns a GregTech diode part into a bridge between an AE2 grid and the part's energy container,
 * moving EU through the network as the EUEnergyKey resource. A persisted io mode, toggled with the
 * screwdriver, decides the direction. In out mode, each server tick pulls energy from grid storage
 * into the container, which emits it on every side but the front. In in mode, the container
 * accepts energy on those sides and each tick pushes it into the grid. The grid node is exposed
 * only on the front face, and the tick work runs only while the machine is enabled and online.
 */
package com.fendevio.appliedGreg.machine;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;

import com.fendevio.appliedGreg.api.EUEnergyKey;
import com.fendevio.appliedGreg.common.AGMachineModelProperties;
import com.fendevio.appliedGreg.mixins.gtceu.DiodePartMachineAccessor;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.client.model.machine.MachineRenderState;
import com.gregtechceu.gtceu.common.machine.multiblock.part.DiodePartMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.feature.IGridConnectedMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.trait.GridNodeHolder;
import com.gregtechceu.gtceu.utils.ExtendedUseOnContext;
import com.lowdragmc.lowdraglib.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib.syncdata.annotation.UpdateListener;

import java.util.EnumSet;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.MethodsReturnNonnullByDefault;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;

@MethodsReturnNonnullByDefault
@ParametersAreNonnullByDefault
public class MEDiodePartMachine extends DiodePartMachine implements IGridConnectedMachine {
    /**
     * Identifies this machine to AE2 storage calls. It is bound to the main node created in the
     * constructor and reads that node's grid node at each use.
     */
    private final IActionSource actionSource;
    protected boolean isOnline;
    protected final GridNodeHolder nodeHolder;
    protected TickableSubscription autoIOSubs;
    /**
     * Mode string, either out or in. It is persisted under io_mode and synced to clients, and
     * onIoUpdated refreshes the render state when a synced change arrives.
     */
    @DescSynced
    @Persisted(key = "io_mode")
    @UpdateListener(methodName = "onIoUpdated")
    private String io = "out";

    public MEDiodePartMachine(BlockEntityCreationInfo holder, int tier) {
        super(holder, tier);
        this.nodeHolder = (GridNodeHolder) this.attachTrait(new GridNodeHolder(this));
        this.actionSource = IActionSource.ofMachine(this.nodeHolder.getMainNode()::getNode);
    }

    /**
     * A wrench click on a valid side other than the current front makes that side the front. It
     * then rebuilds the container so the non-front energy sides move with it; any other click
     * passes.
     */
    protected InteractionResult onWrenchClick(ExtendedUseOnContext context) {
        Direction clickedSide = context.getGridSide();
        if (!this.isFacingValid(clickedSide)) {
            return InteractionResult.PASS;
        }
        if (clickedSide == this.getFrontFacing()) {
            return InteractionResult.PASS;
        }
        this.setFrontFacing(clickedSide);
        this.reinitializeEnergyContainer();
        return InteractionResult.m_19078_(this.isRemote());
    }

    /**
     * Exposes the grid node only on the new front, which keeps the ME connection and the energy
     * sides on different faces.
     */
    @Override
    public void onRotated(Direction oldFacing, Direction newFacing) {
        super.onRotated(oldFacing, newFacing);
        this.reinitializeEnergyContainer();
        if (this.getMainNode() != null) {
            this.getMainNode().setExposedOnSides(EnumSet.of(newFacing));
        }
    }

    /**
     * The mode toggles on both sides, but only the server updates the render state, sends the
     * player the message key for the new mode, rebuilds the container and notifies a block update.
     * Clients then receive the server value through the synced field.
     */
    protected InteractionResult onScrewdriverClick(ExtendedUseOnContext context) {
        if (this.io.equals("out")) {
            this.io="in";
        } else {
            this.io="out";
        }
        if (!this.isRemote()){
            if (this.getRenderState().m_61138_(AGMachineModelProperties.IS_DIODE_OUT)){
                this.setRenderState((MachineRenderState) this.getRenderState().m_61124_(AGMachineModelProperties.IS_DIODE_OUT, this.io.equals("out")));
            }
            if (Objects.equals(this.io, "out")) {
                context.m_43723_().m_213846_(net.minecraft.network.chat.Component.m_237115_("applied_greg.machine.me_diode.out"));
            } else {
                context.m_43723_().m_213846_(net.minecraft.network.chat.Component.m_237115_("applied_greg.machine.me_diode.in"));
            }
        }
        if (!this.isRemote()) {
            this.reinitializeEnergyContainer();
            this.notifyBlockUpdate();
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Changes in grid node state can start or stop the tick subscription.
     */
    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        IGridConnectedMachine.super.onMainNodeStateChanged(reason);
        this.updateSubscription();
    }



    /**
     * Runs the parent setup first, then replaces its limits. Capacity becomes tier voltage ×
     * MAX_AMPS × 2, and only one direction gets the diode's amperage while the other gets zero.
     * For LV (32 V) the capacity is 64 × MAX_AMPS. io is checked for null because an override can
     * run from the superclass constructor before field initializers set it; null is treated as
     * out.
     */
    @Override
    protected void reinitializeEnergyContainer() {
        super.reinitializeEnergyContainer();

        long tierVoltage = GTValues.V[this.getTier()];
        if (this.io == null || this.io.equals("out")){
            this.energyContainer.resetBasicInfo(tierVoltage * MAX_AMPS * 2L, tierVoltage, 0L, tierVoltage, this.getAmp());
            this.energyContainer.setSideOutputCondition(s -> s != getFrontFacing());
        } else {
            this.energyContainer.resetBasicInfo(tierVoltage * MAX_AMPS * 2L, tierVoltage, this.getAmp(), tierVoltage, 0L);
            this.energyContainer.setSideInputCondition(s -> s != getFrontFacing());
        }
    }

    /**
     * Starts ticking right after load if the machine is already enabled and online.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        this.updateSubscription();
    }

    /**
     * Reads the parent's amp setting through a mixin accessor.
     */
    private int getAmp(){
        return ((DiodePartMachineAccessor) this).AG$getAmps();
    }

    /**
     * Clearing the handle after unsubscribing lets the next call create a fresh subscription.
     */
    protected void updateSubscription() {
        if (this.shouldSubscribe()) {
            this.autoIOSubs = this.subscribeServerTick(this.autoIOSubs, this::autoIO);
        } else if (this.autoIOSubs != null) {
            this.autoIOSubs.unsubscribe();
            this.autoIOSubs = null;
        }
    }

    /**
     * Each tick's transfer is capped at tier voltage × amps. In out mode it requests the
     * container's free space and adds only what the grid actually extracted. For example, at 32 V
     * and 2 A with 100 EU free, it asks for 64 EU. In in mode it offers stored energy under the
     * same cap and removes only what the grid accepted, so a partial transfer neither loses nor
     * duplicates energy.
     */
    protected void autoIO() {
        // 防空检查
        if (!this.isOnline()) return;
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) return;
        MEStorage networkInv = grid.getStorageService().getInventory();
        if (networkInv == null) return;

        int amp = this.getAmp();
        long energyStored = this.energyContainer.getEnergyStored();

        if (this.io.equals("out")) {
            // OUT 模式：从网络提取能量；电容器需要尽可能填满
            long energyNeeded = this.energyContainer.getEnergyCapacity() - energyStored;
            if (energyNeeded <= 0) return;
            long maxTransfer = Math.min(energyNeeded, (long) GTValues.V[this.tier] * amp);
            long extracted = networkInv.extract(EUEnergyKey.INSTANCE, maxTransfer, Actionable.MODULATE, this.actionSource);
            if (extracted > 0) {
                this.energyContainer.addEnergy(extracted);
            }
        } else {
            // IN 模式：将能量注入网络；尽可能排空电容器
            if (energyStored <= 0) return;
            long maxTransfer = Math.min(energyStored, (long) GTValues.V[this.tier] * amp);
            long extracted = networkInv.insert(EUEnergyKey.INSTANCE, maxTransfer, Actionable.MODULATE, this.actionSource);
            if (extracted > 0) {
                this.energyContainer.removeEnergy(extracted);
            }
        }
    }

    public IManagedGridNode getMainNode() {
        return this.nodeHolder.getMainNode();
    }

    protected boolean shouldSubscribe() {
        return this.isWorkingEnabled() && this.isOnline();
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    /**
     * Sync listener that applies the same IS_DIODE_OUT update as the screwdriver path. It skips
     * the update when the render state lacks that property.
     */
    public void onIoUpdated(String newValue,String oldValue){
        if (this.getRenderState().m_61138_(AGMachineModelProperties.IS_DIODE_OUT)){
            this.setRenderState((MachineRenderState) this.getRenderState().m_61124_(AGMachineModelProperties.IS_DIODE_OUT, this.io.equals("out")));
        }
    }
}
