// Stand-in for GTCEu's CoverBehavior: a cover on one side of an ICoverable: its definition, holder, side and the item it was placed with.
package com.gregtechceu.gtceu.api.cover;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class CoverBehavior implements ISyncManaged {
    public final CoverDefinition coverDefinition;
    public final ICoverable coverHolder;
    public final Direction attachedSide;
    private ItemStack attachItem = ItemStack.f_41583_;
    private final SyncDataHolder syncDataHolder = new SyncDataHolder(this);

    public CoverBehavior(CoverDefinition definition, ICoverable coverHolder, Direction attachedSide) {
        this.coverDefinition = definition;
        this.coverHolder = coverHolder;
        this.attachedSide = attachedSide;
    }

    @Override
    public SyncDataHolder getSyncDataHolder() {
        return syncDataHolder;
    }

    @Override
    public ISyncManaged getParentSyncObject() {
        return coverHolder;
    }

    @Override
    public void markAsChanged() {
        if (coverHolder != null) coverHolder.markDirty();
    }

    /** Whether this cover may go on its holder's side. */
    public boolean canAttach() {
        return true;
    }

    /** Placed: keeps one of the item it was placed with (given back when it is removed). */
    public void onAttached(ItemStack itemStack, @Nullable ServerPlayer player) {
        attachItem = itemStack.m_41777_();
        attachItem.m_41764_(1);
    }

    public void onLoad() {
    }

    public void onUnload() {
    }

    public void onRemoved() {
    }

    public ItemStack getAttachItem() {
        return attachItem;
    }
}
