// Stand-in for GTMThings' WirelessEnergyContainer: the EU of one owner's wireless network (no upper limit) and the position it is bound to.
package com.hepdd.gtmthings.api.misc;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.machine.MetaMachine;

import net.minecraft.core.GlobalPos;

public class WirelessEnergyContainer {
    private static final Map<UUID, WirelessEnergyContainer> CONTAINERS = new ConcurrentHashMap<>();

    private final UUID uuid;
    private BigInteger storage = BigInteger.ZERO;
    @Nullable
    private GlobalPos bindPos;

    public WirelessEnergyContainer(UUID uuid) {
        this.uuid = uuid;
    }

    /** The owner's container (one per owner for the program's run). */
    public static WirelessEnergyContainer getOrCreateContainer(UUID uuid) {
        return CONTAINERS.computeIfAbsent(uuid, WirelessEnergyContainer::new);
    }

    public UUID getUuid() {
        return uuid;
    }

    public synchronized BigInteger getStorage() {
        return storage;
    }

    /** Adds energy (from the machine, if any); returns what was added. */
    public synchronized long addEnergy(long energy, @Nullable MetaMachine machine) {
        if (energy <= 0) return 0;
        storage = storage.add(BigInteger.valueOf(energy));
        return energy;
    }

    /** Takes up to energy (for the machine, if any); returns what was taken. */
    public synchronized long removeEnergy(long energy, @Nullable MetaMachine machine) {
        if (energy <= 0) return 0;
        long taken = storage.min(BigInteger.valueOf(energy)).longValue();
        storage = storage.subtract(BigInteger.valueOf(taken));
        return taken;
    }

    @Nullable
    public GlobalPos getBindPos() {
        return bindPos;
    }

    public void setBindPos(@Nullable GlobalPos bindPos) {
        this.bindPos = bindPos;
    }
}
