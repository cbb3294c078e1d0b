// Stand-in for GTMThings' WirelessEnergyReceiveCover: a cover that each tick moves up to its tier's EU/t (voltage x amperage)
// from its owner's wireless network into the energy container of the block it sits on. GTMThings' own receive covers
// (LV..UV, 1A) and their items are registered with GTCEu's covers.
package com.hepdd.gtmthings.common.cover;

import java.util.UUID;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.item.ComponentItem;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.item.behavior.CoverPlaceBehavior;
import com.hepdd.gtmthings.api.machine.IWirelessEnergyContainerHolder;
import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;
import com.hepdd.gtmthings.utils.TeamUtil;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class WirelessEnergyReceiveCover extends CoverBehavior implements IWirelessEnergyContainerHolder {
    private static boolean registered;

    private final long energyPerTick;
    @Persisted
    private UUID uuid;
    private WirelessEnergyContainer containerCache;
    private TickableSubscription subscription;

    public WirelessEnergyReceiveCover(CoverDefinition definition, ICoverable coverHolder, Direction attachedSide, int tier, int amperage) {
        super(definition, coverHolder, attachedSide);
        this.energyPerTick = GTValues.V[tier] * amperage;
    }

    /** GTMThings' receive covers, one per tier LV..UV, and their items (gtmthings:<tier>_wireless_energy_receive_cover). */
    public static synchronized void registerCovers() {
        if (registered) return;
        registered = true;
        GTRegistrate registrate = GTRegistrate.create("gtmthings");
        for (int tier = 1; tier <= 8; tier++) {
            int t = tier;
            String name = GTValues.VN[tier].toLowerCase(java.util.Locale.ROOT) + "_wireless_energy_receive_cover";
            CoverDefinition def = new CoverDefinition(new ResourceLocation("gtmthings", name),
                    (d, holder, side) -> new WirelessEnergyReceiveCover(d, holder, side, t, 1), () -> null);
            GTRegistries.COVERS.register(def.getId(), def);
            registrate.entry(Registries.f_256913_, name, () -> new ComponentItem(new net.minecraft.world.item.Item.Properties())
                    .attachComponents(new CoverPlaceBehavior(def)));
        }
    }

    /** Only on machines that hold an energy container on this side. */
    @Override
    public boolean canAttach() {
        Level level = coverHolder.getLevel();
        return level != null && coverHolder.getHolder().self() instanceof MetaMachine
                && GTCapabilityHelper.getEnergyContainer(level, coverHolder.getBlockPos(), attachedSide) != null;
    }

    /** The placing player's network becomes the cover's. */
    @Override
    public void onAttached(ItemStack itemStack, @Nullable ServerPlayer player) {
        super.onAttached(itemStack, player);
        if (player != null) this.uuid = TeamUtil.getTeamUUID(player.m_20148_());
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (subscription == null || !subscription.isStillSubscribed()) subscription = coverHolder.subscribeServerTick(this::updateEnergy);
    }

    @Override
    public void onUnload() {
        super.onUnload();
        coverHolder.unsubscribe(subscription);
        subscription = null;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        coverHolder.unsubscribe(subscription);
        subscription = null;
    }

    @Nullable
    @Override
    public UUID getUUID() {
        return uuid;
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

    /** One tick: fills the block's container from the network, at most energyPerTick; what it refuses goes back. */
    private void updateEnergy() {
        Level level = coverHolder.getLevel();
        if (level == null || getUUID() == null) return;
        IEnergyContainer container = GTCapabilityHelper.getEnergyContainer(level, coverHolder.getBlockPos(), attachedSide);
        if (container == null) return;
        long want = Math.min(container.getEnergyCanBeInserted(), energyPerTick);
        WirelessEnergyContainer wireless = getWirelessEnergyContainer();
        if (want <= 0 || wireless == null) return;
        MetaMachine machine = coverHolder.getHolder().self() instanceof MetaMachine m ? m : null;
        long removed = wireless.removeEnergy(want, machine);
        if (removed <= 0) return;
        long accepted = container.addEnergy(removed);
        if (accepted < removed) wireless.addEnergy(removed - accepted, machine);
    }
}
