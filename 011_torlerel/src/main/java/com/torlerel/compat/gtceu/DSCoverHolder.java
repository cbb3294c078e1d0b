package com.torlerel.compat.gtceu;

import com.torlerel.DeepSpaceMod;
import com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;
import com.gregtechceu.gtceu.api.transfer.fluid.IFluidHandlerModifiable;
import com.gregtechceu.gtceu.utils.GTUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.extensions.IForgeBlockEntity;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * A self-contained, non-MetaMachine implementation of {@link ICoverable} that
 * DeepSpace block entities can delegate all cover logic to.
 *
 * The owning block entity calls {@code saveToTag}, {@code loadFromTag}, {@code onLoad},
 * {@code onRemoved}, {@code onBlockBroken} and {@code serverTick} itself.
 */
public class DSCoverHolder implements ICoverable {

    private final BlockEntity blockEntity;
    /**
     * One slot per Direction, indexed by ordinal(); null means that side has no cover.
     */
    private final CoverBehavior[] covers = new CoverBehavior[6];
    /**
     * Filled by subscribeServerTick. Entries run only when the owner calls serverTick, and
     * cancelled ones are removed there on the next pass.
     */
    private final List<TickableSubscription> tickSubscriptions = new ArrayList<>();
    private long lastTickLog = -1;

    /** Minimal SyncDataHolder for the covers. */
    private final SyncDataHolder syncDataHolder = new SyncDataHolder(this);

    /**
     * Cached IGregtechBlockEntity adapter, created once so every cover sees the
     * same holder instance.
     */
    private IGregtechBlockEntity holderAdapter;

    public DSCoverHolder(BlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    // ICoverable lifecycle

    @Override
    public SyncDataHolder getSyncDataHolder() { return syncDataHolder; }

    /**
     * This holder has no parent sync object; the adapter below returns null as well.
     */
    @Override
    public ISyncManaged getParentSyncObject() { return null; }

    @Override
    public void markAsChanged() { markDirty(); }

    /** Adapter exposing the host BlockEntity as an IGregtechBlockEntity. */
    @Override
    public IGregtechBlockEntity getHolder() {
        // Created on the first call and reused afterwards, so every later call returns the same
        // instance.
        if (holderAdapter == null) {
            holderAdapter = new IGregtechBlockEntity() {
                @Override public BlockEntity self() { return blockEntity; }
                @Override public long getOffsetTimer() { return DSCoverHolder.this.getOffsetTimer(); }
                @Override public SyncDataHolder getSyncDataHolder() { return DSCoverHolder.this.syncDataHolder; }
                @Override public ISyncManaged getParentSyncObject() { return null; }
                @Override public void markAsChanged() { DSCoverHolder.this.markDirty(); }
                @Override public void scheduleRenderUpdate() { DSCoverHolder.this.scheduleRenderUpdate(); }
                @Override public TickableSubscription subscribeServerTick(Runnable runnable) { return DSCoverHolder.this.subscribeServerTick(runnable); }
                @Override public void unsubscribe(TickableSubscription subscription) { DSCoverHolder.this.unsubscribe(subscription); }
                // Every Forge BlockEntity implements IForgeBlockEntity, so this cast holds for the
                // wrapped entity.
                @Override public CompoundTag getPersistentData() {
                    return ((IForgeBlockEntity) blockEntity).getPersistentData();
                }
                @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
                    return blockEntity.getCapability(cap, side);
                }
            };
        }
        return holderAdapter;
    }

    @Override
    public Level getLevel() { return blockEntity.m_58904_(); }

    @Override
    public BlockPos getPos() { return blockEntity.m_58899_(); }

    @Override
    public long getOffsetTimer() {
        // Returns 0 while the block entity has no level yet.
        Level level = getLevel();
        // Prefer the server's tick counter; otherwise fall back to the level's game time.
        if (level != null && level.m_7654_() != null) {
            return level.m_7654_().m_129921_();
        }
        return level != null ? level.m_46467_() : 0L;
    }

    @Override
    public void markDirty() { blockEntity.m_6596_(); }

    @Override
    public boolean isInValid() { return blockEntity.m_58901_(); }

    @Override
    public void notifyBlockUpdate() {
        Level level = getLevel();
        if (level != null) {
            BlockPos pos = getPos();
            // The old and new state are the same; flag 3 both notifies neighbours and sends the
            // change to clients.
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
        }
    }

    @Override
    public void scheduleRenderUpdate() {
        Level level = getLevel();
        if (level != null && level.f_46443_) {
            BlockPos pos = getPos();
            level.m_6550_(pos, level.m_8055_(pos), level.m_8055_(pos));
        }
    }

    @Override
    public void scheduleNeighborShapeUpdate() {
        Level level = getLevel();
        if (level != null) {
            BlockPos pos = getPos();
            level.m_46672_(pos, level.m_8055_(pos).m_60734_());
        }
    }

    // Plate rendering / facing

    @Override
    public boolean canPlaceCoverOnSide(CoverDefinition definition, Direction side) {
        // Any free side accepts a cover; there is no front-facing exclusion.
        return getCoverAtSide(side) == null;
    }

    @Override
    public boolean placeCoverOnSide(Direction side, ItemStack itemStack, CoverDefinition coverDefinition, @Nullable ServerPlayer player) {
        // canPlaceCoverOnSide rejects any occupied side, so placing never replaces an existing
        // cover.
        if (!canPlaceCoverOnSide(coverDefinition, side)) {
            return false;
        }
        if (getCoverAtSide(side) != null) {
            removeCover(side, player);
        }
        // The cover enters its slot only after onAttached and onLoad return; if either throws, the
        // side stays empty.
        CoverBehavior cover = coverDefinition.createCoverBehavior(this, side);
        cover.onAttached(itemStack, player);
        cover.onLoad();
        setCoverAtSide(cover, side);
        notifyBlockUpdate();
        markDirty();
        scheduleNeighborShapeUpdate();
        DeepSpaceMod.LOGGER.info("[DeepSpace][DSCoverHolder] cover {} attached @ {} side={}",
                cover.getClass().getSimpleName(), getPos(), side);
        return true;
    }

    /**
     * One pixel: 1/16 = 0.0625 of a block.
     */
    @Override
    public double getCoverPlateThickness() { return 1.0 / 16.0; }

    @Override
    public Direction getFrontFacing() {
        // No real facing; always report NORTH.
        return Direction.NORTH;
    }

    @Override
    public boolean shouldRenderBackSide() { return true; }

    @Override
    public IItemHandlerModifiable getItemHandlerCap(@Nullable Direction side, boolean useCover) {
        // Always null, whatever the side or useCover: covers get no item handler from this holder.
        return null;
    }

    @Override
    public IFluidHandlerModifiable getFluidHandlerCap(@Nullable Direction side, boolean useCover) {
        // Always null, as for items: covers get no fluid handler.
        return null;
    }

    // Cover management

    @Override
    public void setCoverAtSide(@Nullable CoverBehavior cover, Direction side) {
        covers[side.ordinal()] = cover;
    }

    @Override
    @Nullable
    public CoverBehavior getCoverAtSide(Direction side) { return covers[side.ordinal()]; }

    // Tick subscriptions

    @Override
    @Nullable
    public TickableSubscription subscribeServerTick(Runnable runnable) {
        // Always returns a new subscription; it first runs on the next serverTick call.
        TickableSubscription sub = new TickableSubscription(runnable);
        tickSubscriptions.add(sub);
        return sub;
    }

    @Override
    public void unsubscribe(@Nullable TickableSubscription subscription) {
        // Only flags the subscription; serverTick drops it from the list on its next pass.
        if (subscription != null) subscription.unsubscribe();
    }

    /** Fires the per-cover server ticks; called by the owning block entity. */
    public void serverTick() {
        if (tickSubscriptions.isEmpty()) return;
        // A throwing subscription is logged and dropped so the rest keep ticking.
        Iterator<TickableSubscription> it = new ArrayList<>(tickSubscriptions).iterator();
        while (it.hasNext()) {
            TickableSubscription sub = it.next();
            if (!sub.isStillSubscribed()) {
                // The loop walks a copy, so removing from the live list here does not disturb
                // the iteration.
                tickSubscriptions.remove(sub);
                continue;
            }
            try {
                sub.run();
            } catch (Throwable t) {
                DeepSpaceMod.LOGGER.error(
                    "[DeepSpace][DSCoverHolder] cover tick crashed @ {}", getPos(), t);
                tickSubscriptions.remove(sub);
            }
        }
    }

    // Persistence

    public void saveToTag(CompoundTag tag) {
        CompoundTag coversTag = new CompoundTag();
        for (Direction dir : GTUtil.DIRECTIONS) {
            CoverBehavior cover = getCoverAtSide(dir);
            if (cover != null) {
                CompoundTag ct = new CompoundTag();
                // Store the cover id (not the item id), since several covers may share one item.
                ResourceLocation id = GTRegistries.COVERS.getKey(cover.coverDefinition);
                // A cover with no registry key still writes an empty tag; loadFromTag sees no "id"
                // and clears that side.
                if (id != null) {
                    ct.m_128359_("id", id.toString());
                    ct.m_128365_("item", cover.getAttachItem().serializeNBT());
                    // The cover's own settings, read back by loadFromTag.
                    ct.m_128365_("data", cover.getSyncDataHolder().serializeNBT(null));
                }
                // Keyed by the direction's name, which is the same key loadFromTag reads.
                coversTag.m_128365_(dir.m_122433_(), ct);
            }
        }
        // Written even when no side has a cover, so loading it clears every side.
        tag.m_128365_("DSCovers", coversTag);
    }

    public void loadFromTag(CompoundTag tag) {
        // 10 is the NBT compound type id. Without a DSCovers compound nothing changes and the
        // current covers stay.
        if (!tag.m_128425_("DSCovers", 10)) return;
        CompoundTag coversTag = tag.m_128469_("DSCovers");
        for (Direction dir : GTUtil.DIRECTIONS) {
            CompoundTag ct = coversTag.m_128425_(dir.m_122433_(), 10)
                ? coversTag.m_128469_(dir.m_122433_()) : null;
            boolean present = ct != null && ct.m_128441_("id");

            CoverBehavior existing = getCoverAtSide(dir);
            if (!present) {
                // Tag says no cover: drop any cover still present on this side.
                if (existing != null) {
                    // Errors from onUnload are swallowed, so one failing cover cannot stop the
                    // rest of the load.
                    try { existing.onUnload(); } catch (Throwable ignored) {}
                    setCoverAtSide(null, dir);
                }
                continue;
            }

            ResourceLocation id = new ResourceLocation(ct.m_128461_("id"));
            ItemStack attachItem = ItemStack.m_41712_(ct.m_128469_("item"));

            // If the existing cover is already the saved type, just refresh its attachItem and
            // settings.
            if (existing != null && existing.coverDefinition != null
                    && id.equals(GTRegistries.COVERS.getKey(existing.coverDefinition))) {
                // Reusing the instance keeps its runtime state; only the attach item and the saved
                // settings are replaced.
                refreshAttachItem(existing, attachItem);
                existing.getSyncDataHolder().deserializeNBT(null, ct.m_128469_("data"));
                continue;
            }

            // Different / missing cover — tear down the stale one and rebuild.
            if (existing != null) {
                try { existing.onUnload(); } catch (Throwable ignored) {}
            }

            CoverDefinition def = GTRegistries.COVERS.get(id);
            // Unknown cover id: the side is left empty, and the next save writes nothing for it.
            if (def == null) {
                setCoverAtSide(null, dir);
                continue;
            }

            // Built fresh from the definition; its attachItem and settings are then set from the tag.
            CoverBehavior cover = def.createCoverBehavior(this, dir);
            setCoverAtSide(cover, dir);
            refreshAttachItem(cover, attachItem);
            cover.getSyncDataHolder().deserializeNBT(null, ct.m_128469_("data"));
        }
    }

    /** Sets the cover's attachItem field (a single-item copy) via reflection,
     *  since CoverBehavior exposes no setter for it. */
    private static void refreshAttachItem(CoverBehavior cover, ItemStack attachItem) {
        try {
            // The field is looked up by name. If that fails, the exception is swallowed and the
            // cover keeps its old item.
            Field f = CoverBehavior.class.getDeclaredField("attachItem");
            f.setAccessible(true);
            // The copy leaves the caller's stack unchanged, and the count is forced to 1: a saved
            // stack of 5 is stored as 1.
            ItemStack copy = attachItem.m_41777_();
            copy.m_41764_(1);
            f.set(cover, copy);
        } catch (ReflectiveOperationException ignored) {}
    }

    public void onLoad() {
        for (CoverBehavior cover : getCovers()) cover.onLoad();
    }

    public void onRemoved() {
        // Clears only the subscriptions; the covers stay in their slots.
        tickSubscriptions.clear();
    }

    public void onBlockBroken() {
        // Covers are dropped before the subscriptions are cleared.
        dropAllCovers();
        tickSubscriptions.clear();
    }
}
