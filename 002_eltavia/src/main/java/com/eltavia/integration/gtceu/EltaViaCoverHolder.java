/*
 * Gives a plain BlockEntity the ICoverable surface that GTCEu covers expect: at most one
 * CoverBehavior per side, server tick subscriptions, block and render updates, and NBT persistence
 * of the covers. World access, position and dirty marking are forwarded to the wrapped block
 * entity, and getHolder exposes the same state through a lazily built IGregtechBlockEntity
 * adapter. Nothing here ticks, saves or loads by itself; the owning block entity has to call
 * serverTick, saveToTag, loadFromTag, onLoad, onRemoved and onBlockBroken at the matching points.
 * Covers attached by placeCoverOnSide are loaded at once, but covers rebuilt by loadFromTag wait
 * for onLoad.
 */
package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.transfer.fluid.IFluidHandlerModifiable;
import com.gregtechceu.gtceu.utils.GTUtil;

import java.util.ArrayList;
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
import net.minecraftforge.items.IItemHandlerModifiable;

public class EltaViaCoverHolder implements ICoverable {
    private final BlockEntity blockEntity;
    /**
     * Indexed by Direction.ordinal(), so the six directions map to slots 0 to 5; a null slot means
     * that side has no cover.
     */
    private final CoverBehavior[] covers = new CoverBehavior[6];
    /**
     * Subscriptions handed out by subscribeServerTick; they run only when serverTick is called,
     * and dead entries are pruned there rather than in unsubscribe.
     */
    private final List<TickableSubscription> tickSubscriptions = new ArrayList<>();

    public EltaViaCoverHolder(BlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public Level getLevel() {
        return blockEntity.m_58904_();
    }

    public BlockPos getPos() {
        return blockEntity.m_58899_();
    }

    /**
     * Created with this holder as its owner; the getHolder adapter returns this same instance, so
     * both views share one sync state.
     */
    private final com.gregtechceu.gtceu.api.sync_system.SyncDataHolder syncDataHolder = new com.gregtechceu.gtceu.api.sync_system.SyncDataHolder(this);
    /**
     * Built on the first getHolder call and reused after that.
     */
    private com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity holderAdapter;

    public com.gregtechceu.gtceu.api.sync_system.SyncDataHolder getSyncDataHolder() {
        return syncDataHolder;
    }

    public com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged getParentSyncObject() {
        // Reports no parent sync object.
        return null;
    }

    /**
     * Routes sync-system change notices to the block entity's dirty mark through markDirty.
     */
    public void markAsChanged() {
        markDirty();
    }

    /**
     * Keeps a single adapter per holder. Its methods forward to this holder or its block entity,
     * so a cover reaching the holder this way sees the same timer, sync data, subscriptions and
     * capabilities.
     */
    public com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity getHolder() {
        if (holderAdapter == null) {
            holderAdapter = new com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity() {
                public BlockEntity self() {
                    return EltaViaCoverHolder.this.blockEntity;
                }

                public long getOffsetTimer() {
                    return EltaViaCoverHolder.this.getOffsetTimer();
                }

                public com.gregtechceu.gtceu.api.sync_system.SyncDataHolder getSyncDataHolder() {
                    return EltaViaCoverHolder.this.syncDataHolder;
                }

                public com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged getParentSyncObject() {
                    return null;
                }

                public void markAsChanged() {
                    EltaViaCoverHolder.this.markDirty();
                }

                public void scheduleRenderUpdate() {
                    EltaViaCoverHolder.this.scheduleRenderUpdate();
                }

                public TickableSubscription subscribeServerTick(Runnable runnable) {
                    return EltaViaCoverHolder.this.subscribeServerTick(runnable);
                }

                public void unsubscribe(TickableSubscription subscription) {
                    EltaViaCoverHolder.this.unsubscribe(subscription);
                }

                public net.minecraft.nbt.CompoundTag getPersistentData() {
                    // Casts the block entity to Forge's IForgeBlockEntity to reach its persistent
                    // data tag.
                    return ((net.minecraftforge.common.extensions.IForgeBlockEntity) EltaViaCoverHolder.this.blockEntity).getPersistentData();
                }

                public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
                    return EltaViaCoverHolder.this.blockEntity.getCapability(cap, side);
                }
            };
        }

        return holderAdapter;
    }

    /**
     * Prefers m_129921_() on the object returned by level.m_7654_() when that object is non-null.
     * Otherwise it falls back to level.m_46467_(), and it returns 0 while the block entity has no
     * level.
     */
    public long getOffsetTimer() {
        Level level = getLevel();
        if (level != null && level.m_7654_() != null) {
            return level.m_7654_().m_129921_();
        } else {
            return level != null ? level.m_46467_() : 0L;
        }
    }

    public void markDirty() {
        blockEntity.m_6596_();
    }

    public boolean isInValid() {
        return this.blockEntity.m_58901_();
    }

    /**
     * Passes the current block state as both the old and the new state, so neighbours get a
     * refresh notice without a state change. Does nothing while there is no level.
     */
    public void notifyBlockUpdate() {
        Level level = this.getLevel();
        if (level != null) {
            BlockPos pos = this.getPos();
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
        }

    }

    /**
     * Acts only when level.f_46443_ is true. Without a level, or when that flag is false, nothing
     * happens.
     */
    public void scheduleRenderUpdate() {
        Level level = this.getLevel();
        if (level != null && level.f_46443_) {
            BlockPos pos = this.getPos();
            level.m_6550_(pos, level.m_8055_(pos), level.m_8055_(pos));
        }

    }

    /**
     * Notifies using the block of the state currently at this position; skipped when there is no
     * level.
     */
    public void scheduleNeighborShapeUpdate() {
        Level level = this.getLevel();
        if (level != null) {
            BlockPos pos = this.getPos();
            level.m_46672_(pos, level.m_8055_(pos).m_60734_());
        }

    }

    /**
     * Only occupancy decides. The definition is ignored, so any cover fits any empty side and an
     * occupied side always refuses.
     */
    public boolean canPlaceCoverOnSide(CoverDefinition definition, Direction side) {
        return this.getCoverAtSide(side) == null;
    }

    /**
     * Order matters here. The behavior gets onAttached and onLoad before it is stored in covers,
     * and only then are the block update, dirty mark and neighbour shape update sent, so listeners
     * find the new cover in place. A taken side returns false after logging, with no other effect.
     */
    public boolean placeCoverOnSide(Direction side, ItemStack itemStack, CoverDefinition coverDefinition, @Nullable ServerPlayer player) {
        com.eltavia.EltaViaMod.LOGGER.info("[EltaVia][CoverHolder] placeCoverOnSide() called @ {} side={} cover={} player={}",
            this.getPos(), side, coverDefinition == null ? "null" : com.gregtechceu.gtceu.api.registry.GTRegistries.COVERS.getKey(coverDefinition),
            player == null ? "null" : player.m_36316_().getName());
        if (!this.canPlaceCoverOnSide(coverDefinition, side)) {
            com.eltavia.EltaViaMod.LOGGER.info("[EltaVia][CoverHolder] placeCoverOnSide() RETURN false @ {} side={} -> canPlaceCoverOnSide rejected",
                this.getPos(), side);
            return false;
        } else {
            if (this.getCoverAtSide(side) != null) {
                this.removeCover(side, player);
            }

            CoverBehavior cover = coverDefinition.createCoverBehavior(this, side);
            cover.onAttached(itemStack, player);
            cover.onLoad();
            this.setCoverAtSide(cover, side);
            this.notifyBlockUpdate();
            this.markDirty();
            this.scheduleNeighborShapeUpdate();
            com.eltavia.EltaViaMod.LOGGER.info("[EltaVia][CoverHolder] placeCoverOnSide() RETURN true @ {} side={} -> cover {} attached",
                this.getPos(), side, cover.getClass().getSimpleName());
            return true;
        }
    }

    /**
     * Fixed at 1/16 for every cover and side.
     */
    public double getCoverPlateThickness() {
        return 0.0625;
    }

    /**
     * Fixed at NORTH; this holder has no orientation of its own.
     */
    public Direction getFrontFacing() {
        return Direction.NORTH;
    }

    public boolean shouldRenderBackSide() {
        return true;
    }

    /**
     * Returns null for every side and useCover flag, so covers get no item handler from this
     * holder.
     */
    public IItemHandlerModifiable getItemHandlerCap(@Nullable Direction side, boolean useCover) {
        return null;
    }

    /**
     * Likewise returns null, so there is no fluid handler.
     */
    public IFluidHandlerModifiable getFluidHandlerCap(@Nullable Direction side, boolean useCover) {
        return null;
    }

    /**
     * Overwrites the slot without unloading a cover already there; loadFromTag calls onUnload
     * itself before replacing one.
     */
    public void setCoverAtSide(@Nullable CoverBehavior cover, Direction side) {
        this.covers[side.ordinal()] = cover;
    }

    @Override
    @Nullable
    public CoverBehavior getCoverAtSide(Direction side) {
        return this.covers[side.ordinal()];
    }

    /**
     * Each call adds a new entry, even for the same runnable, so subscribing twice makes it run
     * twice per serverTick.
     */
    @Nullable
    public TickableSubscription subscribeServerTick(Runnable runnable) {
        TickableSubscription sub = new TickableSubscription(runnable);
        this.tickSubscriptions.add(sub);
        com.eltavia.EltaViaMod.LOGGER.info("[EltaVia][CoverHolder] subscribeServerTick() called @ {} runnable={} -> subscription added (now {} active)",
            this.getPos(), runnable == null ? "null" : runnable.getClass().getName(),
            this.tickSubscriptions.size());
        return sub;
    }

    /**
     * Only calls the subscription's own unsubscribe() and leaves the list entry in place;
     * serverTick later drops entries whose isStillSubscribed() is false. Null is ignored.
     */
    public void unsubscribe(@Nullable TickableSubscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
            com.eltavia.EltaViaMod.LOGGER.info("[EltaVia][CoverHolder] unsubscribe() called @ {}", this.getPos());
        }
    }

    /**
     * Runs each live subscription once per call, in the order they were added. The early return
     * avoids copying the list when nothing is subscribed. Subscriptions that a runnable adds
     * during this pass are not in the snapshot, so they first run on the next call.
     */
    public void serverTick() {
        if (tickSubscriptions.isEmpty()) return;

        java.util.Iterator<TickableSubscription> it = new ArrayList<>(tickSubscriptions).iterator();
        while (it.hasNext()) {
            TickableSubscription sub = it.next();
            if (!sub.isStillSubscribed()) {
                // Iterating over a snapshot lets dead or crashed subscriptions be dropped during
                // the same pass.
                tickSubscriptions.remove(sub);
                continue;
            }

            try {
                sub.run();
            } catch (Throwable t) {
                // A single cover tick must not take down the BE tick. Drop
                // the offending subscription and keep ticking the others.
                com.eltavia.EltaViaMod.LOGGER.error(
                        "[EltaVia][CoverHolder] Cover tick subscription crashed at {}", this.getPos(), t);
                tickSubscriptions.remove(sub);
            }
        }
    }

    /**
     * Writes one sub-tag per occupied side under EltaViaCovers, keyed by dir.m_122433_(). Sides
     * without a cover get no key, and loadFromTag reads that as 'remove the cover'. The
     * EltaViaCovers compound is written even when it is empty, so a later load clears stale
     * covers.
     */
    public void saveToTag(CompoundTag tag) {
        CompoundTag coversTag = new CompoundTag();
        for (Direction dir : GTUtil.DIRECTIONS) {
            CoverBehavior cover = getCoverAtSide(dir);
            if (cover == null) continue;

            CompoundTag coverTag = new CompoundTag();
            ResourceLocation id = com.gregtechceu.gtceu.api.registry.GTRegistries.COVERS.getKey(cover.coverDefinition);
            // When the definition has no registry key, id and item are skipped. The side tag is
            // still written, but without an id loadFromTag treats that side as empty.
            if (id != null) {
                coverTag.m_128359_("id", id.toString());
                coverTag.m_128365_("item", cover.getAttachItem().serializeNBT());
            }

            // Persist the cover's runtime state through the first write method it exposes.
            try {
                CompoundTag coverData = new CompoundTag();
                boolean invoked = false;
                // getMethod finds only public methods, inherited ones included. The first name
                // that exists with a single CompoundTag parameter is used and the rest are not
                // tried. If the chosen method throws, the outer catch drops this cover's data, but
                // the side tag is still saved.
                for (String methodName : new String[]{"writeCustomData", "writeSyncData", "serializeNBT"}) {
                    try {
                        java.lang.reflect.Method m = cover.getClass().getMethod(methodName, CompoundTag.class);
                        m.setAccessible(true);
                        m.invoke(cover, coverData);
                        invoked = true;
                        break;
                    } catch (NoSuchMethodException ignored) {
                    }
                }
                // The data is stored only when a writer ran and the m_128456_() check on the tag
                // is false.
                if (invoked && !coverData.m_128456_()) {
                    coverTag.m_128365_("data", coverData);
                }
            } catch (Exception ignored) {
            }

            // Store the network owner UUID if the cover exposes one.
            try {
                // Covers without a public getNetworkOwner skip this key; a return value that is
                // not a UUID fails the cast, and that error is swallowed.
                java.lang.reflect.Method getOwner = cover.getClass().getMethod("getNetworkOwner");
                java.util.UUID uuid = (java.util.UUID) getOwner.invoke(cover);
                if (uuid != null) {
                    coverTag.m_128362_("gtnaOwnerUUID", uuid);
                }
            } catch (Exception ignored) {
            }

            coversTag.m_128365_(dir.m_122433_(), coverTag);
        }
        tag.m_128365_("EltaViaCovers", coversTag);
    }

    /**
     * Brings the live covers in line with the saved tag, one side at a time. A tag without an
     * EltaViaCovers compound changes nothing. A cover of the same type keeps its live instance;
     * any other cover is unloaded and rebuilt. Newly built covers get no onLoad here, so onLoad
     * must be called afterwards.
     */
    public void loadFromTag(CompoundTag tag) {
        if (!tag.m_128425_("EltaViaCovers", 10)) return;
        CompoundTag coversTag = tag.m_128469_("EltaViaCovers");
        for (Direction dir : GTUtil.DIRECTIONS) {
            CompoundTag coverTag = coversTag.m_128425_(dir.m_122433_(), 10) ? coversTag.m_128469_(dir.m_122433_()) : null;
            // A side counts as covered only if its tag exists and holds an id. For example, a side
            // saved with an unregistered definition has no id and is cleared here.
            boolean present = coverTag != null && coverTag.m_128441_("id");

            CoverBehavior existing = getCoverAtSide(dir);

            if (!present) {
                if (existing != null) {
                    try {
                        // Throwables from onUnload are swallowed, so the loop still goes on to the
                        // remaining sides.
                        existing.onUnload();
                    } catch (Throwable ignored) {
                    }
                    setCoverAtSide(null, dir);
                }
                continue;
            }

            ResourceLocation id = new ResourceLocation(coverTag.m_128461_("id"));
            ItemStack attachItem = ItemStack.m_41712_(coverTag.m_128469_("item"));

            // The match is by registry id: an existing cover whose definition has the saved id is
            // updated in place.
            boolean canUpdateExisting = existing != null
                    && existing.coverDefinition != null
                    && id.equals(com.gregtechceu.gtceu.api.registry.GTRegistries.COVERS.getKey(existing.coverDefinition));

            if (canUpdateExisting) {
                // Same cover type: keep the live instance, refresh attach item and
                // restore its persisted runtime state.
                refreshAttachItem(existing, attachItem);
                if (coverTag.m_128425_("data", 10)) {
                    try {
                        CompoundTag coverData = coverTag.m_128469_("data");
                        boolean invoked = false;
                        // Tries the read methods in the same order as saveToTag's writers; only
                        // the first one found is called.
                        for (String methodName : new String[]{"readCustomData", "readSyncData", "deserializeNBT"}) {
                            try {
                                java.lang.reflect.Method m = existing.getClass().getMethod(methodName, CompoundTag.class);
                                m.setAccessible(true);
                                m.invoke(existing, coverData);
                                invoked = true;
                                break;
                            } catch (NoSuchMethodException ignored) {
                            }
                        }
                        // If none of the one-argument readers exists, tries a two-argument
                        // readCustomData(CompoundTag, Object), passing null as the second
                        // argument.
                        if (!invoked) {
                            try {
                                java.lang.reflect.Method m = existing.getClass().getMethod("readCustomData", CompoundTag.class, Object.class);
                                m.setAccessible(true);
                                m.invoke(existing, coverData, null);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The owner is restored only if the key has int-array type and the cover has a
                // public setNetworkOwner(UUID).
                if (coverTag.m_128425_("gtnaOwnerUUID", net.minecraft.nbt.Tag.TAG_INT_ARRAY)) {
                    try {
                        java.lang.reflect.Method setOwner = existing.getClass().getMethod("setNetworkOwner", java.util.UUID.class);
                        setOwner.invoke(existing, coverTag.m_128342_("gtnaOwnerUUID"));
                    } catch (Exception ignored) {
                    }
                }
                continue;
            }

            // Different or new cover type: unload the old cover before replacing it.
            if (existing != null) {
                try {
                    existing.onUnload();
                } catch (Throwable ignored) {
                }
            }

            // An id that is no longer registered leaves the side empty, and its saved item and
            // data are discarded.
            CoverDefinition def = com.gregtechceu.gtceu.api.registry.GTRegistries.COVERS.get(id);
            if (def == null) {
                setCoverAtSide(null, dir);
                continue;
            }

            CoverBehavior cover = def.createCoverBehavior(this, dir);
            // Stored before its state is restored; if restoring fails, the cover stays attached
            // with its default state.
            setCoverAtSide(cover, dir);
            refreshAttachItem(cover, attachItem);

            if (coverTag.m_128425_("data", 10)) {
                try {
                    CompoundTag coverData = coverTag.m_128469_("data");
                    boolean invoked = false;
                    for (String methodName : new String[]{"readCustomData", "readSyncData", "deserializeNBT"}) {
                        try {
                            java.lang.reflect.Method m = cover.getClass().getMethod(methodName, CompoundTag.class);
                            m.setAccessible(true);
                            m.invoke(cover, coverData);
                            invoked = true;
                            break;
                        } catch (NoSuchMethodException ignored) {
                        }
                    }
                    if (!invoked) {
                        try {
                            java.lang.reflect.Method m = cover.getClass().getMethod("readCustomData", CompoundTag.class, Object.class);
                            m.setAccessible(true);
                            m.invoke(cover, coverData, null);
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            if (coverTag.m_128425_("gtnaOwnerUUID", net.minecraft.nbt.Tag.TAG_INT_ARRAY)) {
                try {
                    java.lang.reflect.Method setOwner = cover.getClass().getMethod("setNetworkOwner", java.util.UUID.class);
                    setOwner.invoke(cover, coverTag.m_128342_("gtnaOwnerUUID"));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Writes into the attachItem field declared on CoverBehavior, bypassing access checks. The
     * value comes from attachItem via m_41777_() with m_41764_(1) applied. If the field is missing
     * or can't be set, the cover keeps its previous item and no error surfaces.
     */
    private static void refreshAttachItem(CoverBehavior cover, ItemStack attachItem) {
        try {
            java.lang.reflect.Field f = CoverBehavior.class.getDeclaredField("attachItem");
            f.setAccessible(true);
            ItemStack copy = attachItem.m_41777_();
            copy.m_41764_(1);
            f.set(cover, copy);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Calls onLoad on each cover from getCovers(); this is needed after loadFromTag, which builds
     * covers without loading them.
     */
    public void onLoad() {
        for (CoverBehavior cover : this.getCovers()) {
            cover.onLoad();
        }
    }

    /**
     * Unsubscribes each subscription before emptying the list, so anyone still holding a
     * TickableSubscription sees it as ended.
     */
    public void onRemoved() {
        for (TickableSubscription sub : tickSubscriptions) {
            sub.unsubscribe();
        }
        tickSubscriptions.clear();
    }

    /**
     * Drops all covers, then empties the tick subscription list so nothing runs on a later
     * serverTick.
     */
    public void onBlockBroken() {
        this.dropAllCovers();
        this.tickSubscriptions.clear();
    }
}
