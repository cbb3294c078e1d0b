/*
 * Links an item stack to an AE2 controller and moves items between that controller's grid and
 * callers. Binding writes the controller position and dimension id into the stack's tag under four
 * keys. getGrid reads them back, resolves the level on the server and checks the chunk, block
 * entity, grid and energy service in turn, returning null at the first failure. The insert,
 * extract, return and availability helpers take that grid or its storage service. Insertion is
 * energy-charged through StorageHelper and reports the leftover stack, while extraction and return
 * act on the network inventory with an empty action source. No state is kept between calls.
 */
package org.galrator.ae2_additions.compat.backpack.core;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.blockentity.networking.ControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.util.DebugLogger;

/**
 * AE2 桥接类
 * 处理算力升级与 AE2 网络之间的交互逻辑。
 */
public class AE2Bridge {

    /**
     * These four keys are shared by the bind and read methods. Changing any of them would make
     * stacks bound under the old key read as unbound.
     */
    private static final String TAG_CONTROLLER_X = "ae2_controller_x";
    private static final String TAG_CONTROLLER_Y = "ae2_controller_y";
    private static final String TAG_CONTROLLER_Z = "ae2_controller_z";
    private static final String TAG_CONTROLLER_DIM = "ae2_controller_dim";

    /** 绑定 AE2 控制器位置到背包物品 */
    public static void bindController(ItemStack stack, BlockPos pos, ResourceKey<Level> dimension) {
        // Each call overwrites any earlier binding on the stack. The dimension is stored as the
        // string form of its location, and getBoundDimension parses it back.
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_CONTROLLER_X, pos.m_123341_());
        tag.m_128405_(TAG_CONTROLLER_Y, pos.m_123342_());
        tag.m_128405_(TAG_CONTROLLER_Z, pos.m_123343_());
        tag.m_128359_(TAG_CONTROLLER_DIM, dimension.m_135782_().toString());
    }

    /** 获取绑定的控制器位置 */
    @Nullable
    public static BlockPos getBoundControllerPos(ItemStack stack) {
        // Only the presence of the X key decides whether a binding exists; the Y and Z keys are
        // read without their own check.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_CONTROLLER_X)) {
            return null;
        }
        return new BlockPos(
                tag.m_128451_(TAG_CONTROLLER_X),
                tag.m_128451_(TAG_CONTROLLER_Y),
                tag.m_128451_(TAG_CONTROLLER_Z)
        );
    }

    /** 获取绑定的维度 */
    @Nullable
    public static ResourceKey<Level> getBoundDimension(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_CONTROLLER_DIM)) {
            return null;
        }
        // The null check covers a stored dimension string that yields no location, so a malformed
        // value reads as unbound instead of throwing.
        ResourceLocation dimLoc = ResourceLocation.m_135820_(tag.m_128461_(TAG_CONTROLLER_DIM));
        if (dimLoc == null) {
            return null;
        }
        return ResourceKey.m_135785_(Registries.f_256858_, dimLoc);
    }

    // ═══════════════════════════════════════════════════════
    // 网络获取逻辑
    // ═══════════════════════════════════════════════════════

    /** 获取绑定的 AE2 网络（包含错误处理和日志） */
    @Nullable
    public static IGrid getGrid(Level level, ItemStack stack) {
        // When level.m_5776_() is true this returns null at once, so grid access happens only on
        // the other branch, where m_7654_ is used to reach the server's levels.
        if (level.m_5776_()) {
            DebugLogger.debug("AE2Bridge: \u5ba2\u6237\u7aef\u8df3\u8fc7\u7f51\u683c\u83b7\u53d6");
            return null;
        }

        BlockPos pos = getBoundControllerPos(stack);
        ResourceKey<Level> dim = getBoundDimension(stack);
        if (pos == null || dim == null) {
            DebugLogger.debug("AE2Bridge: \u672a\u7ed1\u5b9a\u63a7\u5236\u5668");
            return null;
        }

        // The lookup is by the stored dimension key, so a stack bound in a dimension that this
        // server does not have resolves to null here.
        ServerLevel targetLevel = level.m_7654_().m_129880_(dim);
        if (targetLevel == null) {
            DebugLogger.debug("AE2Bridge: \u76ee\u6807\u7ef4\u5ea6 {} \u672a\u627e\u5230", dim.m_135782_());
            return null;
        }

        // The position's first and third components are shifted right by 4, which is floor
        // division by 16. For example, 33 becomes 2 and -1 becomes -1. The block entity is read
        // only if m_7232_ reports true for that pair.
        if (!targetLevel.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            DebugLogger.debug("AE2Bridge: \u76ee\u6807\u533a\u5757\u672a\u52a0\u8f7d");
            return null;
        }

        BlockEntity blockEntity = targetLevel.m_7702_(pos);
        // The pattern match both checks the type and binds the controller. If the block at the
        // bound position has been replaced by anything else, the result is null rather than an
        // error.
        if (!(blockEntity instanceof ControllerBlockEntity controller)) {
            DebugLogger.debug("AE2Bridge: \u7ed1\u5b9a\u4f4d\u7f6e\u4e0d\u662f AE2 \u63a7\u5236\u5668");
            return null;
        }

        IGrid grid = controller.getMainNode().getGrid();
        if (grid == null) {
            DebugLogger.debug("AE2Bridge: \u7f51\u683c\u4e3a\u7a7a\uff08\u63a7\u5236\u5668\u53ef\u80fd\u672a\u6fc0\u6d3b\u6216\u80fd\u91cf\u4e0d\u8db3\uff09");
            return null;
        }

        // 检查能量服务
        IEnergyService energy = grid.getEnergyService();
        // Any grid returned from this method is non-null and has a non-null energy service, which
        // tryInsertItemStack needs to charge for insertion.
        if (energy == null) {
            DebugLogger.debug("AE2Bridge: \u7f51\u683c\u80fd\u91cf\u670d\u52a1\u672a\u5c31\u7eea");
            return null;
        }

        return grid;
    }

    /** 插入物品到 AE2 网络，返回剩余未插入的物品 */
    public static ItemStack tryInsertItemStack(IGrid grid, ItemStack stack, boolean simulate) {
        // Every failure path returns the caller's own stack reference unchanged, and an empty
        // stack is returned as it is.
        if (grid == null || stack.m_41619_()) {
            return stack;
        }

        // 获取能量与存储服务
        IEnergyService energy = grid.getEnergyService();
        IStorageService storage = grid.getStorageService();
        if (energy == null || storage == null) {
            DebugLogger.debug("AE2Bridge: \u80fd\u91cf\u6216\u5b58\u50a8\u670d\u52a1\u4e0d\u53ef\u7528");
            return stack;
        }

        // 转换为 AEItemKey
        AEItemKey key = AEItemKey.of(stack);
        if (key == null) {
            DebugLogger.debug("AE2Bridge: \u65e0\u6cd5\u521b\u5efa AEItemKey\uff0c\u7269\u54c1\u7c7b\u578b\u53ef\u80fd\u4e0d\u652f\u6301");
            return stack;
        }

        MEStorage inventory = storage.getInventory();
        if (inventory == null) {
            DebugLogger.debug("AE2Bridge: \u5b58\u50a8\u6e05\u5355\u4e3a null");
            return stack;
        }

        DebugLogger.debug("AE2Bridge: \u5c1d\u8bd5\u63d2\u5165 {} x {} \u5230 AE2", key, stack.m_41613_());

        // 使用 StorageHelper.poweredInsert 插入并消耗能量
        long inserted = StorageHelper.poweredInsert(
                energy,            // 传入能量服务用于能量消耗
                inventory,
                key,
                stack.m_41613_(),
                IActionSource.empty(),
                simulate ? Actionable.SIMULATE : Actionable.MODULATE
        );

        DebugLogger.debug("AE2Bridge: \u6210\u529f\u63d2\u5165 {} \u4e2a", inserted);

        // For example, with 64 items: if 64 are inserted, this returns ItemStack.f_41583_. If 40
        // are inserted, it returns stack.m_255036_ with 64 - 40 = 24. If none are inserted, it
        // returns the original stack. The int cast holds because in that branch 0 < inserted <
        // count.
        if (inserted >= stack.m_41613_()) {
            return ItemStack.f_41583_;
        }
        if (inserted > 0) {
            return stack.m_255036_((int) (stack.m_41613_() - inserted));
        }
        return stack;
    }

    /** 从 AE2 网络提取物品 */
    public static long extractAmount(IGrid grid, ItemStack filter, int amount) {
        // The filter supplies only the item key; its count is ignored, and amount alone sets how
        // many to take.
        if (grid == null || filter.m_41619_() || amount <= 0) {
            return 0L;
        }
        IStorageService storage = grid.getStorageService();
        if (storage == null || storage.getInventory() == null) {
            DebugLogger.debug("AE2Bridge: \u63d0\u53d6\u5931\u8d25\uff0c\u5b58\u50a8\u670d\u52a1\u4e0d\u53ef\u7528");
            return 0L;
        }
        AEItemKey itemKey = AEItemKey.of(filter);
        if (itemKey == null) {
            DebugLogger.debug("AE2Bridge: \u63d0\u53d6\u5931\u8d25\uff0c\u65e0\u6cd5\u521b\u5efa AEItemKey");
            return 0L;
        }
        return extractAmount(storage, itemKey, amount);
    }

    /** 从 AE2 网络提取物品（传入 IStorageService 作为重载版本） */
    public static long extractAmount(IStorageService storageService, AEItemKey itemKey, int amount) {
        if (storageService == null || itemKey == null || amount <= 0 || storageService.getInventory() == null) {
            return 0L;
        }
        // The extraction is a real, not simulated, change, with no energy charged. The return
        // value is the amount actually taken, which can be less than amount or zero. returnAmount
        // is the matching method that puts items back.
        return storageService.getInventory().extract(itemKey, amount, Actionable.MODULATE, IActionSource.empty());
    }

    /** 归还物品到 AE2 */
    public static void returnAmount(IGrid grid, AEItemKey itemKey, int amount) {
        // A null grid stops here. A null storage service is passed through to the overload, which
        // rejects it.
        if (grid == null) return;
        IStorageService storage = grid.getStorageService();
        returnAmount(storage, itemKey, amount);
    }

    /** 归还物品到 AE2（重载版本） */
    public static void returnAmount(IStorageService storageService, AEItemKey itemKey, int amount) {
        if (storageService == null || itemKey == null || amount <= 0 || storageService.getInventory() == null) {
            return;
        }
        // The result of insert is discarded, so any part of amount that the network cannot accept
        // is not reported to the caller.
        storageService.getInventory().insert(itemKey, amount, Actionable.MODULATE, IActionSource.empty());
    }

    /** 获取可用数量 */
    public static long getAvailableAmount(IStorageService storageService, ItemStack filter) {
        // This reads getCachedInventory rather than getInventory, so the count comes from the
        // cached listing and not from a live query of the network.
        if (storageService == null || filter.m_41619_() || storageService.getCachedInventory() == null) {
            return 0L;
        }
        AEItemKey itemKey = AEItemKey.of(filter);
        if (itemKey == null) return 0L;

        return storageService.getCachedInventory().get(itemKey);
    }
}
