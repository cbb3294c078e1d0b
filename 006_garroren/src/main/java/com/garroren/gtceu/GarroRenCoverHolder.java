/*
 * Lets a plain BlockEntity carry up to one GTCEu cover per side by implementing ICoverable over a
 * six-slot array indexed by Direction ordinal. Covers ask to be ticked through
 * subscribeServerTick. The owning block entity has to call serverTick() on each server tick,
 * onLoad() when it loads, and onRemoved() or onBlockBroken() when it goes away. saveToTag and
 * loadFromTag share a "GarroRenCovers" compound keyed by direction, and loading reconciles the
 * saved entries with the covers already in place instead of rebuilding every side. Cover runtime
 * data and an optional network owner are written and read through the cover's sync data holder
 * first, then by reflection.
 */
package com.garroren.gtceu;

import com.garroren.GarroRen;
import com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;
import com.gregtechceu.gtceu.utils.GTUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

/**
 * 实现 ICoverable，让任意 BlockEntity 可以挂载 GTCEu 罩板。
 * 罩板安放时会调用 onAttached 与 onLoad。
 */
public class GarroRenCoverHolder implements ICoverable {

    /**
     * The wrapped block entity; level, position, dirty marking, persistent data and capabilities
     * are all delegated to it.
     */
    private final BlockEntity blockEntity;
    /**
     * One slot per Direction, indexed by side.ordinal(); a null slot means that side has no cover.
     */
    private final CoverBehavior[] covers = new CoverBehavior[6];
    /** 罩板注册的 tick 订阅，由 serverTick() 统一驱动 */
    private final List<TickableSubscription> tickSubscriptions = new ArrayList<>();

    /** Sync data holder — some cover APIs reference getSyncDataHolder() */
    private final com.gregtechceu.gtceu.api.sync_system.SyncDataHolder syncDataHolder;

    public GarroRenCoverHolder(BlockEntity be) {
        this.blockEntity = be;
        // This holder is the owner of the sync data holder, and both getSyncDataHolder and the
        // adapter from getHolder hand out this single instance.
        this.syncDataHolder = new com.gregtechceu.gtceu.api.sync_system.SyncDataHolder(this);
    }

    /**
     * 返回与本 holder 绑定的 SyncDataHolder
     */
    public com.gregtechceu.gtceu.api.sync_system.SyncDataHolder getSyncDataHolder() {
        return syncDataHolder;
    }

    /** 本 holder 没有上级同步对象 */
    public ISyncManaged getParentSyncObject() {
        return null;
    }

    public void markAsChanged() {
        // GTCEu's change notification is routed to markDirty, the same call that cover placement
        // uses.
        markDirty();
    }

    /* ===================== 缓存一个 IGregtechBlockEntity 适配器，复用而非每次 new ===================== */
    private IGregtechBlockEntity holderAdapter;

    /**
     * 把当前 holder 暴露为 IGregtechBlockEntity
     */
    @Override
    public IGregtechBlockEntity getHolder() {
        // The adapter is built on the first call and reused afterwards, so every caller gets the
        // same object; its methods keep no state and forward back into this holder or the wrapped
        // block entity.
        if (this.holderAdapter == null) {
            this.holderAdapter = new IGregtechBlockEntity() {
                @Override public BlockEntity self() { return blockEntity; }
                @Override public long getOffsetTimer() { return GarroRenCoverHolder.this.getOffsetTimer(); }
                @Override public SyncDataHolder getSyncDataHolder() { return GarroRenCoverHolder.this.syncDataHolder; }
                @Override public com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged getParentSyncObject() { return null; }
                @Override public void markAsChanged() { GarroRenCoverHolder.this.markDirty(); }
                @Override public void scheduleRenderUpdate() { GarroRenCoverHolder.this.scheduleRenderUpdate(); }
                @Override public com.gregtechceu.gtceu.api.machine.TickableSubscription subscribeServerTick(Runnable tick) { return GarroRenCoverHolder.this.subscribeServerTick(tick); }
                @Override public void unsubscribe(com.gregtechceu.gtceu.api.machine.TickableSubscription sub) { GarroRenCoverHolder.this.unsubscribe(sub); }
                // The block entity is cast to Forge's IForgeBlockEntity to reach its persistent
                // data compound.
                @Override public net.minecraft.nbt.CompoundTag getPersistentData() { return ((net.minecraftforge.common.extensions.IForgeBlockEntity)blockEntity).getPersistentData(); }
                @Override public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, @javax.annotation.Nullable net.minecraft.core.Direction side) {
                    return blockEntity.getCapability(cap, side);
                }
            };
        }
        return this.holderAdapter;
    }

    @Override
    public Level getLevel() { return blockEntity.m_58904_(); }
    @Override
    public BlockPos getBlockPos() { return blockEntity.m_58899_(); }
    public BlockPos getPos() { return blockEntity.m_58899_(); }
    @Override
    public long getOffsetTimer() {
        // Uses lvl.m_7654_().m_129921_() when the level and that object are both non-null, falls
        // back to lvl.m_46467_() when there is only a level, and returns 0 before the block entity
        // has a level.
        Level lvl = getLevel();
        return lvl != null && lvl.m_7654_() != null ? lvl.m_7654_().m_129921_() : (lvl != null ? lvl.m_46467_() : 0);
    }
    @Override
    public void markDirty() { blockEntity.m_6596_(); }
    @Override
    public boolean isInValid() { return blockEntity.m_58901_(); }
    @Override
    public void notifyBlockUpdate() {
        // With no level the update is skipped silently.
        Level lvl = getLevel();
        if (lvl != null) {
            BlockPos pos = getBlockPos();
            lvl.m_7260_(pos, lvl.m_8055_(pos), lvl.m_8055_(pos), 3);
        }
    }
    @Override
    public void scheduleRenderUpdate() {
        Level lvl = getLevel();
        // Nothing happens unless the level's f_46443_ flag is set.
        if (lvl != null && lvl.f_46443_) {
            BlockPos pos = getBlockPos();
            lvl.m_6550_(pos, lvl.m_8055_(pos), lvl.m_8055_(pos));
        }
    }

    @Override
    public void scheduleNeighborShapeUpdate() {
        Level lvl = getLevel();
        if (lvl != null) {
            BlockPos pos = getBlockPos();
            // The block currently at this position is passed as the source of the neighbour
            // update.
            lvl.m_46672_(pos, lvl.m_8055_(pos).m_60734_());
        }
    }

    @Override
    public boolean canPlaceCoverOnSide(CoverDefinition coverDefinition, Direction side) {
        // Any definition is accepted; the only rule is that the side must be empty.
        return getCoverAtSide(side) == null;
    }

    @Override
    public boolean placeCoverOnSide(Direction side, ItemStack itemStack, CoverDefinition coverDefinition, @Nullable ServerPlayer player) {
        if (!canPlaceCoverOnSide(coverDefinition, side)) return false;
        if (getCoverAtSide(side) != null) {
            removeCover(side, player);
        }
        // The cover is created for this holder and side, attached with the stack and player, and
        // loaded before setCoverAtSide stores it; the block update, dirty mark and neighbour shape
        // update come after it is in the slot.
        CoverBehavior cover = coverDefinition.createCoverBehavior(this, side);
        cover.onAttached(itemStack, player);
        cover.onLoad();
        setCoverAtSide(cover, side);
        notifyBlockUpdate();
        markDirty();
        scheduleNeighborShapeUpdate();
        return true;
    }

    @Override
    public double getCoverPlateThickness() { return 1.0 / 16.0; }
    @Override
    public Direction getFrontFacing() { return Direction.NORTH; }
    @Override
    public boolean shouldRenderBackSide() { return true; }

    /* ===================== ICoverable 其他方法：罩板通常用不到，给合理默认 ===================== */

    @Override
    public IItemHandlerModifiable getItemHandlerCap(@Nullable Direction side, boolean useCoverCapability) {
        return null; // 罩板一般不做流体/物品接管
    }

    @Override
    public com.gregtechceu.gtceu.api.transfer.fluid.IFluidHandlerModifiable getFluidHandlerCap(@Nullable Direction side, boolean useCoverCapability) {
        return null;
    }

    @Override
    public void setCoverAtSide(@Nullable CoverBehavior cover, Direction side) {
        // Every Direction ordinal falls within 0 to 5, so the index always fits; storing null
        // clears the side without calling any unload hook on the cover that was there.
        covers[side.ordinal()] = cover;
    }
    @Nullable
    @Override
    public CoverBehavior getCoverAtSide(Direction side) { return covers[side.ordinal()]; }
    @Nullable
    @Override
    public TickableSubscription subscribeServerTick(Runnable runnable) {
        // Each call appends a new subscription, so subscribing the same runnable twice makes it
        // run twice per serverTick.
        TickableSubscription sub = new TickableSubscription(runnable);
        tickSubscriptions.add(sub);
        return sub;
    }
    @Override
    public void unsubscribe(@Nullable TickableSubscription subscription) {
        // This only flags the subscription; it stays in the list until serverTick next finds
        // isStillSubscribed() false.
        if (subscription != null) subscription.unsubscribe();
    }

    /**
     * 在方块 BE 的 serverTick 中调用，驱动所有罩板的 tick 订阅；
     * 已取消的订阅在这里被移除
     */
    public void serverTick() {
        // A snapshot is iterated so entries can be added or dropped mid-loop without a
        // ConcurrentModificationException.
        if (tickSubscriptions.isEmpty()) return;
        java.util.Iterator<TickableSubscription> it = new ArrayList<>(tickSubscriptions).iterator();
        while (it.hasNext()) {
            TickableSubscription sub = it.next();
            // The cancelled entry is removed from the live list, not the snapshot, so it is
            // dropped on the first tick after cancellation without being run.
            if (!sub.isStillSubscribed()) { tickSubscriptions.remove(sub); continue; }
            try {
                sub.run();
            } catch (Throwable t) {
                // 单张罩板的 update 抛异常不能影响整个 GarroRen，同时从订阅里移除避免重复刷屏
                GarroRen.LOGGER.error("[GarroRen] Cover tick crashed at {}", getBlockPos(), t);
                // Removing the failing entry keeps it from running on later ticks, while the rest
                // of the snapshot still runs in this tick.
                tickSubscriptions.remove(sub);
            }
        }
    }

    /* ===================== NBT 序列化 ===================== */

    /**
     * 把所有罩板编码进 rootTag[GarroRenCovers]。依次尝试多种已知 API
     * 读取罩板的运行时数据。
     */
    public void saveToTag(CompoundTag rootTag) {
        // An empty side writes no entry, so loadFromTag finds no key for that direction and treats
        // it as having no cover.
        CompoundTag coversTag = new CompoundTag();
        for (Direction dir : GTUtil.DIRECTIONS) {
            CoverBehavior cover = getCoverAtSide(dir);
            if (cover == null) continue;
            CompoundTag one = new CompoundTag();
            ResourceLocation id = GTRegistries.COVERS.getKey(cover.coverDefinition);
            // When the definition has no registry key, neither "id" nor "item" is written;
            // loadFromTag then finds no "id" and clears that side.
            if (id != null) {
                one.m_128359_("id", id.toString());
                one.m_128365_("item", cover.getAttachItem().serializeNBT());
            }
            // 依次尝试多种已知 API 拿到 cover 的运行时数据
            try {
                CompoundTag stored = null;
                // 方式 1：getSyncDataHolder().serializeNBT(null)
                if (cover.getSyncDataHolder() != null) {
                    // null is passed as the argument to serializeNBT.
                    stored = cover.getSyncDataHolder().serializeNBT(null);
                }
                // 方式 2：反射写入方法
                if (stored == null || stored.m_128456_()) {
                    stored = new CompoundTag();
                    for (String m : new String[]{"writeCustomData", "writeSyncData", "serializeNBT"}) {
                        try {
                            java.lang.reflect.Method h = cover.getClass().getMethod(m, CompoundTag.class);
                            h.setAccessible(true);
                            h.invoke(cover, stored);
                            break;
                        } catch (NoSuchMethodException nse) { /* 下个 */ }
                    }
                }
                // "data" is stored only when m_128456_() is false, and loadFromTag restores data
                // only when it finds a "data" compound.
                if (stored != null && !stored.m_128456_()) one.m_128365_("data", stored);
            } catch (Exception e) {
                // best-effort；失败时不写 data
            }
            // Read gtnaOwnerUUID via reflection so this class compiles even if GTNA is absent.
            try {
                // The lookup runs on the cover's runtime class, so a cover without a public
                // getNetworkOwner() throws into the catch and gets no owner entry.
                java.lang.reflect.Method getOwner = cover.getClass().getMethod("getNetworkOwner");
                UUID owner = (UUID) getOwner.invoke(cover);
                if (owner != null) one.m_128362_("gtnaOwnerUUID", owner);
            } catch (Exception ignored) {
                // 当前罩板没有这个方法，跳过
            }
            coversTag.m_128365_(dir.m_122433_(), one);
        }
        // A fresh compound is built on every save, so it holds only the sides that have a cover at
        // this save.
        rootTag.m_128365_("GarroRenCovers", coversTag);
    }

    /**
     * 从同一个 rootTag 的 [GarroRenCovers] 下还原 6 向的罩板。如果位置上
     * 已经有同 id 的罩板就原地刷新它的数据，而不是重新创建。
     */
    public void loadFromTag(CompoundTag rootTag) {
        // When the expected "GarroRenCovers" compound is missing, nothing changes, not even the
        // covers already on the block.
        if (!rootTag.m_128425_("GarroRenCovers", 10)) return;
        CompoundTag coversTag = rootTag.m_128469_("GarroRenCovers");
        for (Direction dir : GTUtil.DIRECTIONS) {
            CompoundTag one = coversTag.m_128425_(dir.m_122433_(), 10)
                    ? coversTag.m_128469_(dir.m_122433_())
                    : null;
            // An entry without "id" counts as absent, the same as a missing key.
            boolean present = one != null && one.m_128441_("id");
            CoverBehavior existing = getCoverAtSide(dir);
            if (!present) {
                // 存档没有这个方向的罩板 -> 场上要是有就强制卸掉。
                if (existing != null) {
                    // Exceptions from onUnload are swallowed, so one failing cover does not stop
                    // the other sides from loading.
                    try { existing.onUnload(); } catch (Throwable ignored) {}
                    setCoverAtSide(null, dir);
                }
                continue;
            }
            // The saved id string is parsed here; if it is not a valid ResourceLocation, the
            // constructor throws out of loadFromTag and the remaining sides are left unprocessed.
            ResourceLocation id = new ResourceLocation(one.m_128461_("id"));
            ItemStack attachItem = ItemStack.m_41712_(one.m_128469_("item"));
            // A cover is rebuilt when the side is empty, when its cover has no definition, or when
            // its registry key differs from the saved id. For example, a saved "A" over an
            // existing "B" cover unloads and replaces B, while a saved "A" over an existing "A"
            // cover takes the else branch and updates that cover in place.
            if (existing == null || existing.coverDefinition == null
                    || !id.equals(GTRegistries.COVERS.getKey(existing.coverDefinition))) {
                if (existing != null) {
                    try { existing.onUnload(); } catch (Throwable ignored) {}
                }
                CoverDefinition def = GTRegistries.COVERS.get(id);
                // If the id is no longer registered, the side is emptied and its saved item and
                // data are not applied.
                if (def == null) {
                    // id 在注册表里找不到 - 清空格子
                    setCoverAtSide(null, dir);
                    continue;
                }
                // Unlike placeCoverOnSide, this path calls neither onAttached nor onLoad on the
                // new cover; it gets the saved item and data directly, and within this class
                // onLoad reaches it only through this holder's onLoad().
                CoverBehavior cover = def.createCoverBehavior(this, dir);
                setCoverAtSide(cover, dir);
                refreshAttachItem(cover, attachItem);
                if (one.m_128425_("data", 10)) {
                    restoreCoverData(cover, one.m_128469_("data"));
                }
                // The owner is set only when the UUID entry has the expected tag type and the
                // cover has a public setNetworkOwner(UUID); otherwise it is skipped quietly.
                if (one.m_128425_("gtnaOwnerUUID", 11)) {
                    try {
                        java.lang.reflect.Method setOwner = cover.getClass().getMethod("setNetworkOwner", UUID.class);
                        setOwner.invoke(cover, one.m_128342_("gtnaOwnerUUID"));
                    } catch (Exception ignored) {}
                }
            } else {
                // 同 id 已存在 -> 刷新 attachItem + data + owner
                refreshAttachItem(existing, attachItem);
                if (one.m_128425_("data", 10)) {
                    restoreCoverData(existing, one.m_128469_("data"));
                }
                if (one.m_128425_("gtnaOwnerUUID", 11)) {
                    try {
                        java.lang.reflect.Method setOwner = existing.getClass().getMethod("setNetworkOwner", UUID.class);
                        setOwner.invoke(existing, one.m_128342_("gtnaOwnerUUID"));
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * 试图往 cover 里喂它的运行期数据。按优先级尝试：
     * <ol>
     *   <li>getSyncDataHolder().deserializeNBT(dataTag) — 标准 Managed 路径</li>
     *   <li>反射自定义 readCustomData / readSyncData / deserializeNBT(CompoundTag)</li>
     *   <li>反射 readCustomData(CompoundTag, Object)</li>
     * </ol>
     * 任一命中即返回，都没中就静默跳过（cover 的默认值已经在 createCoverBehavior 里了）。
     */
    private static void restoreCoverData(CoverBehavior cover, CompoundTag dataTag) {
        // 1. GTCEu 标准路径：SyncDataHolder.deserializeNBT
        try {
            // A non-null sync holder ends the search even if the tag gives it nothing to read;
            // only an exception from it lets the reflection fallbacks run.
            if (cover.getSyncDataHolder() != null) {
                cover.getSyncDataHolder().deserializeNBT(null, dataTag);
                return;
            }
        } catch (Exception ignored) {}

        // 2. 反射 CompoundTag 版
        for (String m : new String[]{"readCustomData", "readSyncData", "deserializeNBT"}) {
            try {
                // getMethod finds only public methods, including inherited ones. Any failure, not
                // just a missing method, moves on to the next name, and the first call that
                // returns normally ends the restore.
                java.lang.reflect.Method h = cover.getClass().getMethod(m, CompoundTag.class);
                h.setAccessible(true);
                h.invoke(cover, dataTag);
                return;
            } catch (NoSuchMethodException nse) { /* 下一个 */ }
            catch (Exception ignored) { /* 下一个 */ }
        }

        // 3. 反射 (CompoundTag, Object) 版，第二参传 null 兜底
        try {
            java.lang.reflect.Method h = cover.getClass().getMethod("readCustomData", CompoundTag.class, Object.class);
            h.setAccessible(true);
            // This is reached only when steps 1 and 2 all failed, and null fills the second
            // parameter.
            h.invoke(cover, dataTag, null);
        } catch (Exception ignored) {}
    }

    /** 反射写入 CoverBehavior 的 attachItem 字段（拷贝一份，数量设为 1）。*/
    private static void refreshAttachItem(CoverBehavior cover, ItemStack attachItem) {
        try {
            // The field is looked up on CoverBehavior itself, so it applies to every subclass; if
            // the lookup or the set fails, the cover keeps the item it already had.
            Field f = CoverBehavior.class.getDeclaredField("attachItem");
            f.setAccessible(true);
            ItemStack copy = attachItem.m_41777_();
            copy.m_41764_(1);
            f.set(cover, copy);
        } catch (ReflectiveOperationException ignored) {}
    }

    /**
     * 在方块 BE onLoad 时调用，通知所有 cover 已就位
     */
    public void onLoad() {
        // Covers built by loadFromTag get their onLoad call only through this method.
        for (CoverBehavior c : getCovers()) c.onLoad();
    }

    /**
     * 在 BE onRemove 时调用：解除所有 tick 订阅，防止幽灵刷新
     */
    public void onRemoved() {
        // Each subscription is cancelled before the list is cleared; the covers themselves stay in
        // their slots.
        for (TickableSubscription sub : tickSubscriptions) sub.unsubscribe();
        tickSubscriptions.clear();
    }

    /**
     * 在方块被拆除时丢出所有罩板并解除 tick 订阅
     */
    public void onBlockBroken() {
        // The covers are dropped first, then the subscriptions are cancelled and cleared in the
        // same way as onRemoved.
        dropAllCovers();
        for (TickableSubscription sub : tickSubscriptions) sub.unsubscribe();
        tickSubscriptions.clear();
    }
}
