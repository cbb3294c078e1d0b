// Stand-in for GTMThings' IWirelessEnergyContainerHolder: a machine or cover tied to its owner's wireless energy network.
package com.hepdd.gtmthings.api.machine;

import java.util.UUID;

import javax.annotation.Nullable;

import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;

public interface IWirelessEnergyContainerHolder {
    @Nullable
    UUID getUUID();

    @Nullable
    WirelessEnergyContainer getWirelessEnergyContainerCache();

    void setWirelessEnergyContainerCache(WirelessEnergyContainer container);

    /** The owner's container (cached once found), or null without an owner. */
    @Nullable
    default WirelessEnergyContainer getWirelessEnergyContainer() {
        UUID uuid = getUUID();
        if (uuid == null) return null;
        WirelessEnergyContainer cache = getWirelessEnergyContainerCache();
        if (cache == null || !uuid.equals(cache.getUuid())) {
            cache = WirelessEnergyContainer.getOrCreateContainer(uuid);
            setWirelessEnergyContainerCache(cache);
        }
        return cache;
    }
}
