package com.fendevio.appliedGreg.api;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import net.minecraft.nbt.CompoundTag;

/**
 * GregTech EU as something an ME network stores. EU has no variants, so there is one key and its
 * tag is empty.
 */
public final class EUEnergyKey extends AEKey {
    public static final EUEnergyKey INSTANCE = new EUEnergyKey();

    private EUEnergyKey() {
    }

    @Override
    public AEKeyType getType() {
        return EUEnergyKeyType.INSTANCE;
    }

    @Override
    public CompoundTag toTag() {
        return new CompoundTag();
    }

    @Override
    public String toString() {
        return "EU";
    }
}
