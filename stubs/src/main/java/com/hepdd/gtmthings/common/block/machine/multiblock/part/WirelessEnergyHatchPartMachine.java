// Stand-in for GTMThings' WirelessEnergyHatchPartMachine: an energy hatch fed from (input) or emptied into (output) its owner's
// wireless network each tick; the player who places it (their team's network) is its owner.
package com.hepdd.gtmthings.common.block.machine.multiblock.part;

import java.util.UUID;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.common.machine.multiblock.part.EnergyHatchPartMachine;
import com.hepdd.gtmthings.api.machine.IWirelessEnergyContainerHolder;
import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;
import com.hepdd.gtmthings.utils.TeamUtil;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WirelessEnergyHatchPartMachine extends EnergyHatchPartMachine implements IWirelessEnergyContainerHolder {
    @Persisted
    private UUID owner;
    private WirelessEnergyContainer containerCache;
    private TickableSubscription updEnergySubs;

    public WirelessEnergyHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io, int amperage) {
        super(info, tier, io, amperage);
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        markAsChanged();
    }

    @Nullable
    @Override
    public UUID getUUID() {
        return owner;
    }

    @Nullable
    @Override
    public WirelessEnergyContainer getWirelessEnergyContainerCache() {
        return containerCache;
    }

    @Override
    public void setWirelessEnergyContainerCache(WirelessEnergyContainer container) {
        this.containerCache = container;
    }

    @Override
    public void onMachinePlaced(@Nullable LivingEntity placer, ItemStack stack) {
        if (placer instanceof Player player) setOwner(TeamUtil.getTeamUUID(player.m_20148_()));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!isRemote()) updEnergySubs = subscribeServerTick(updEnergySubs, this::updateEnergy);
    }

    private void updateEnergy() {
        WirelessEnergyContainer wireless = getWirelessEnergyContainer();
        if (wireless == null) return;
        if (io == IO.OUT) {
            energyContainer.removeEnergy(wireless.addEnergy(energyContainer.getEnergyStored(), this));
        } else {
            long taken = wireless.removeEnergy(energyContainer.getEnergyCanBeInserted(), this);
            long added = energyContainer.addEnergy(taken);
            if (added < taken) wireless.addEnergy(taken - added, this);
        }
    }
}
