package com.fendevio.appliedGreg.api;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.fendevio.appliedGreg.AppliedGreg;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/**
 * The AE key type of EUEnergyKey, registered with AE as applied_greg:eu. Every saved EU key reads
 * back as the one key.
 */
public final class EUEnergyKeyType extends AEKeyType {
    public static final EUEnergyKeyType INSTANCE = new EUEnergyKeyType();

    private EUEnergyKeyType() {
        super(AppliedGreg.makeId("eu"), EUEnergyKey.class, Component.m_237113_("EU"));
    }

    @Override
    public AEKey loadKeyFromTag(CompoundTag tag) {
        return EUEnergyKey.INSTANCE;
    }

    @Override
    public AEKey readFromPacket(FriendlyByteBuf input) {
        return EUEnergyKey.INSTANCE;
    }
}
