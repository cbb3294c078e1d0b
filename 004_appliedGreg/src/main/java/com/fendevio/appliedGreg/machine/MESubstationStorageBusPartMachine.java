/*
 * Exposes a GregTech power substation's energy bank to an AE2 network as storage holding one EU
 * key. The constructor attaches a grid node and registers the part as a storage provider, so the
 * grid mounts the one inner storage object through mountInventories. Binding to a substation
 * controller stores the machine and its accessor, and the inner storage reads, fills and drains
 * the bank through them and adds each real transfer to the substation's net in and out counters.
 * Energy is listed and moved only while a substation is bound, formed and enabled; otherwise
 * insert and extract fall back to the MEStorage defaults.
 */
package com.fendevio.appliedGreg.machine;

import appeng.api.config.Actionable;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;

import com.fendevio.appliedGreg.api.EUEnergyKey;
import com.fendevio.appliedGreg.mixinHooks.gtm.PowerSubstationMachineAccessor;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.PowerSubstationMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.feature.IGridConnectedMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.trait.GridNodeHolder;
import com.gregtechceu.gtceu.utils.ExtendedUseOnContext;

import java.math.BigInteger;
import java.util.EnumSet;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MESubstationStorageBusPartMachine extends MultiblockPartMachine implements IStorageProvider, IGridConnectedMachine {
    /**
     * Written only by setOnline and read back by isOnline.
     */
    protected boolean isOnline;
    protected final GridNodeHolder nodeHolder;
    /**
     * Null until a power substation binds this part, and null again after it joins any other
     * controller.
     */
    private PowerSubstationMachineAccessor powerSubstationAccessor;
    private PowerSubstationMachine powerSubstationMachine;
    /**
     * A single instance for the part's lifetime, so each mount registers the same object, which
     * reads the bound substation through its back reference.
     */
    private final PowerSubstationMEStorage storage = new PowerSubstationMEStorage(this);

    public MESubstationStorageBusPartMachine(BlockEntityCreationInfo holder) {
        super(holder);
        // The holder must be attached before the next line, because getMainNode delegates to it.
        this.nodeHolder = attachTrait(new GridNodeHolder(this));
        // Registering the service makes the grid call mountInventories for this part.
        getMainNode().addService(IStorageProvider.class, this);
    }

    @Override
    protected InteractionResult onWrenchClick(ExtendedUseOnContext context) {
        var clickedSide = context.getGridSide();

        // Sides that are not valid facings leave the wrench click unhandled.
        if (!isFacingValid(clickedSide)) {
            return InteractionResult.PASS;
        }

        // Clicking the side that is already the front changes nothing, so the click passes on to
        // other handlers.
        if(clickedSide == getFrontFacing()) {
            return InteractionResult.PASS;
        }

        setFrontFacing(clickedSide);
        return InteractionResult.m_19078_(isRemote());
    }

    public void onRotated(Direction oldFacing, Direction newFacing) {
        super.onRotated(oldFacing, newFacing);
        // The grid node is exposed only on the new front, so AE cables can connect on that side
        // alone.
        getMainNode().setExposedOnSides(EnumSet.of(newFacing));
    }

    public boolean canShared(MultiblockControllerMachine controller, String substructureName) {
        return false;
    }

    @Override
    public void addedToController(@NotNull MultiblockControllerMachine controller, String substructureName) {
        // Only a power substation binds. Under any other controller both fields are cleared, so the
        // storage lists nothing and falls back to the default insert and extract.
        if (controller instanceof PowerSubstationMachine machine) {
            this.powerSubstationMachine = machine;
            this.powerSubstationAccessor = (PowerSubstationMachineAccessor) machine;
            // Refreshes the substation's tick subscription once the part is bound.
            powerSubstationAccessor.AG$getTickSubscription().updateSubscription();
        } else {
            this.powerSubstationMachine = null;
            this.powerSubstationAccessor = null;
        }

        // The fields are set before the super call, so they are already in place for any work that
        // runs during it.
        super.addedToController(controller, substructureName);
    }

    private boolean canUse() {
        // The substation must be bound, formed and have working enabled; a null machine
        // short-circuits before the other checks.
        return powerSubstationMachine != null && powerSubstationMachine.isFormed() && powerSubstationMachine.isWorkingEnabled();
    }

    @Nullable
    private PowerSubstationMachine.PowerStationEnergyBank getEnergyBank() {
        // Unbound parts have no bank, which makes every storage operation skip the EU branch.
        if (powerSubstationAccessor == null) return null;
        return powerSubstationAccessor.AG$getEnergyBank();
    }

    @Override
    public void mountInventories(IStorageMounts storageMounts) {
        storageMounts.mount(storage);
    }

    @Override
    public IManagedGridNode getMainNode() {
        return nodeHolder.getMainNode();
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    @Override
    public void setOnline(boolean online) {
        isOnline = online;
        if (online) {
            // Going online asks the grid to mount the storage again; going offline only records
            // the flag.
            IStorageProvider.requestUpdate(getMainNode());
        }
    }

    @Override
    public boolean shouldOpenUI(Player player, InteractionHand hand, BlockHitResult hit) {
        // No UI opens for any player or hand.
        return false;
    }

    protected static class PowerSubstationMEStorage implements MEStorage {

        private final MESubstationStorageBusPartMachine machine;

        /**
         * The counters are updated only while a substation accessor is bound; otherwise the amount
         * is not recorded.
         */
        private void addNetOutLastSec(long amount) {
            if (machine.powerSubstationAccessor != null) machine.powerSubstationAccessor.AG$addNetOutLastSec(amount);
        }

        private void addNetInLastSec(long amount) {
            if (machine.powerSubstationAccessor != null) machine.powerSubstationAccessor.AG$addNetInLastSec(amount);
        }

        public PowerSubstationMEStorage(MESubstationStorageBusPartMachine machine) {
            this.machine = machine;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            // Zero or negative requests return 0 before the bank is touched.
            if (amount <= 0) return 0;
            var energyBank = machine.getEnergyBank();
            // The key is compared by identity, so only the shared EU key instance reaches the
            // bank.
            if (what == EUEnergyKey.INSTANCE && energyBank != null && machine.isFormed() && machine.canUse()) {
                // A negative stored value is clamped to zero so nothing is taken from an empty
                // bank.
                var stored = energyBank.getStored().max(BigInteger.ZERO);
                // The result is capped by the requested long, so it always fits in a long: with
                // 500 stored and 1000 asked, 500 is extracted.
                var extracted = stored.min(BigInteger.valueOf(amount)).longValue();
                // SIMULATE returns the same amount without draining or counting it.
                if (mode == Actionable.MODULATE) {
                    energyBank.drain(extracted);
                    addNetOutLastSec(extracted);
                }
                return extracted;
            }
            // Any other key, or an unusable substation, gets the default MEStorage extract.
            return MEStorage.super.extract(what, amount, mode, source);
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (amount <= 0) return 0;
            var energyBank = machine.getEnergyBank();
            if (what == EUEnergyKey.INSTANCE && energyBank != null && machine.isFormed() && machine.canUse()) {
                // Free room is capacity minus stored, floored at zero: capacity 10000 with 9000
                // stored and 5000 offered gives 1000 inserted.
                var canInsert = energyBank.getCapacity().subtract(energyBank.getStored()).max(BigInteger.ZERO);
                var inserted = canInsert.min(BigInteger.valueOf(amount)).longValue();
                if (mode == Actionable.MODULATE) {
                    energyBank.fill(inserted);
                    addNetInLastSec(inserted);
                }
                return inserted;
            }
            // Any other key, or an unusable substation, gets the default MEStorage insert.
            return MEStorage.super.insert(what, amount, mode, source);
        }

        @Override
        public Component getDescription() {
            // The storage is always described with the same fixed text.
            return Component.m_237113_("Power Substation");
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            var energyBank = machine.getEnergyBank();
            if (energyBank != null && machine.isFormed() && machine.canUse()) {
                // Stored energy is clamped to the range 0 to Long.MAX_VALUE before the conversion,
                // because BigInteger.longValue keeps only the low 64 bits; a bank holding 2^70 is
                // listed as Long.MAX_VALUE.
                var stored = energyBank.getStored().max(BigInteger.ZERO).min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
                // An empty bank adds no entry, so the network shows no EU stack.
                if (stored > 0) {
                    out.add(EUEnergyKey.INSTANCE, stored);
                }
            }
        }
    }
}
