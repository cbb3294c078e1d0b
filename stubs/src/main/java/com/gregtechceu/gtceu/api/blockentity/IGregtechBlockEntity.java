// Stand-in for GTCEu's IGregtechBlockEntity: a GTCEu block entity as covers and traits see it (its tick subscriptions, data, capabilities).
package com.gregtechceu.gtceu.api.blockentity;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public interface IGregtechBlockEntity extends ISyncManaged {
    BlockEntity self();

    long getOffsetTimer();

    void scheduleRenderUpdate();

    @Nullable
    TickableSubscription subscribeServerTick(Runnable runnable);

    void unsubscribe(@Nullable TickableSubscription current);

    CompoundTag getPersistentData();

    <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side);
}
