/*
 * Integrates the mod with Sophisticated Backpacks by registering six upgrade items and a creative
 * tab through deferred registers, which are attached to the mod bus during mod construction. At
 * common setup, four of those items (magnet, pickup, refill, feeding) are tied to upgrade
 * container types, and at client setup each of those container types is tied to an advanced
 * settings tab; the blank and select upgrades get neither here. Separately, handleTerminalPick
 * answers terminal pick requests by walking the player's backpacks, asking every select upgrade
 * wrapper to pull a matching item, and merging their outcomes into one result.
 */
package org.galrator.ae2_additions.compat.backpack;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.SBPButtonDefinitions;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeContainer;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeTab;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeGuiManager;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerRegistry;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilteredUpgradeContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeTab;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeTab;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeTab;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;

import org.galrator.ae2_additions.compat.CompatMetadata;
import org.galrator.ae2_additions.compat.IModCompat;
import org.galrator.ae2_additions.compat.ITerminalPickCompat;
import org.galrator.ae2_additions.compat.backpack.item.AE2BlankUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.item.AE2FeedingUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.item.AE2MagnetUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.item.AE2PickupUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.item.AE2RefillUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.item.AE2SelectUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2SelectUpgradeWrapper;
import org.galrator.ae2_additions.config.Config;
import org.galrator.ae2_additions.network.TerminalPickPacket;
import org.galrator.ae2_additions.util.DebugLogger;

/**
 * Sophisticated Backpacks 精妙背包兼容。
 *
 * <h3>工作原理</h3>
 * <ol>
 *   <li>注册 AE2 版升级物品与创造模式标签页</li>
 *   <li>注册 UpgradeContainerType — sophisticatedcore 的标准 GUI 系统</li>
 *   <li>注册客户端 UpgradeGuiManager.registerTab — 升级 GUI 标签页</li>
 *   <li>实现 ITerminalPickCompat — 终端选取时交给背包中的选取升级处理</li>
 * </ol>
 */
@CompatMetadata(
        modId = "sophisticatedbackpacks",
        modName = "Sophisticated Backpacks",
        requiredMods = {"sophisticatedbackpacks", "sophisticatedcore"},
        priority = 10
)
public class SophisticatedBackpacksCompat implements IModCompat, ITerminalPickCompat {

    // ===== 注册表 =====

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ae2_additions");

    /** AE2 磁铁升级 */
    public static final RegistryObject<AE2MagnetUpgradeItem> AE2_MAGNET_UPGRADE =
            ITEMS.register("ae2_magnet_upgrade", () -> new AE2MagnetUpgradeItem(
                    Config.MAGNET_RANGE::get,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedMagnetUpgrade.filterSlots::get,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.maxUpgradesPerStorage
            ));

    /** AE2 拾取升级 */
    public static final RegistryObject<AE2PickupUpgradeItem> AE2_PICKUP_UPGRADE =
            ITEMS.register("ae2_pickup_upgrade", () -> new AE2PickupUpgradeItem(
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedPickupUpgrade.filterSlots::get,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.maxUpgradesPerStorage
            ));

    /** AE2 补充升级 */
    public static final RegistryObject<AE2RefillUpgradeItem> AE2_REFILL_UPGRADE =
            ITEMS.register("ae2_refill_upgrade", () -> new AE2RefillUpgradeItem(
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedRefillUpgrade.filterSlots::get
            ));

    /** AE2 空白升级 */
    public static final RegistryObject<AE2BlankUpgradeItem> AE2_BLANK_UPGRADE =
            ITEMS.register("ae2_blank_upgrade", () -> new AE2BlankUpgradeItem(
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.maxUpgradesPerStorage
            ));

    /** AE2 喂食升级 */
    public static final RegistryObject<AE2FeedingUpgradeItem> AE2_FEEDING_UPGRADE =
            ITEMS.register("ae2_feeding_upgrade", () -> new AE2FeedingUpgradeItem(
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedFeedingUpgrade.filterSlots::get,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.maxUpgradesPerStorage
            ));

    /** AE2 选取升级 — 响应终端选取，从背包中取出匹配物品 */
    public static final RegistryObject<AE2SelectUpgradeItem> AE2_SELECT_UPGRADE =
            ITEMS.register("ae2_select_upgrade", () -> new AE2SelectUpgradeItem(
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.maxUpgradesPerStorage
            ));

    // ===== UpgradeContainerType =====

    /** 磁铁升级容器类型 — 使用 MagnetUpgradeContainer */
    public static final UpgradeContainerType<MagnetUpgradeWrapper, MagnetUpgradeContainer> AE2_MAGNET_CONTAINER =
            new UpgradeContainerType<>((player, containerId, wrapper, type) ->
                    new MagnetUpgradeContainer(player, containerId, wrapper, type));

    /** 拾取升级容器类型 — 使用 ContentsFilteredUpgradeContainer */
    public static final UpgradeContainerType<PickupUpgradeWrapper, ContentsFilteredUpgradeContainer<PickupUpgradeWrapper>> AE2_PICKUP_CONTAINER =
            new UpgradeContainerType<>((player, containerId, wrapper, type) ->
                    new ContentsFilteredUpgradeContainer<>(player, containerId, wrapper, type));

    /** 补充升级容器类型 — 使用 RefillUpgradeContainer */
    public static final UpgradeContainerType<RefillUpgradeWrapper, RefillUpgradeContainer> AE2_REFILL_CONTAINER =
            new UpgradeContainerType<>((player, containerId, wrapper, type) ->
                    new RefillUpgradeContainer(player, containerId, wrapper, type));

    /** 喂食升级容器类型 — 使用 FeedingUpgradeContainer */
    public static final UpgradeContainerType<FeedingUpgradeWrapper, FeedingUpgradeContainer> AE2_FEEDING_CONTAINER =
            new UpgradeContainerType<>((player, containerId, wrapper, type) ->
                    new FeedingUpgradeContainer(player, containerId, wrapper, type));

    // ===== 创造模式标签页 =====

    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "ae2_additions");

    // The icon and item-list lambdas call get() only when the tab is built or shown, after the
    // items are registered. The accept order below is the display order, so the blank upgrade
    // comes first.
    public static final RegistryObject<CreativeModeTab> BACKPACK_COMPAT_TAB =
            CREATIVE_TABS.register("backpack_compat", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.ae2_additions.backpack"))
                    .m_257737_(() -> new ItemStack((ItemLike) AE2_MAGNET_UPGRADE.get()))
                    .m_257501_((params, output) -> {
                        // 空白升级在前
                        output.m_246326_((ItemLike) AE2_BLANK_UPGRADE.get());
                        // 其它升级物品
                        output.m_246326_((ItemLike) AE2_MAGNET_UPGRADE.get());
                        // The remaining upgrades follow in the same order as their field
                        // declarations.
                        output.m_246326_((ItemLike) AE2_PICKUP_UPGRADE.get());
                        output.m_246326_((ItemLike) AE2_REFILL_UPGRADE.get());
                        output.m_246326_((ItemLike) AE2_FEEDING_UPGRADE.get());
                        output.m_246326_((ItemLike) AE2_SELECT_UPGRADE.get());
                    })
                    .m_257652_());

    // ===== 生命周期 =====

    @Override
    public void registerForgeEventHandlers(IEventBus forgeBus) {
        // Registering a Class, rather than an instance, hooks the static event handler methods of
        // AE2BackpackForgeEvents onto the Forge bus.
        forgeBus.register(AE2BackpackForgeEvents.class);
    }

    // Runs during mod construction, the point at which deferred registers must be attached so they
    // receive the registry events.
    @Override
    public void registerContents(FMLConstructModEvent event, IEventBus modBus) {
        DebugLogger.info("正在初始化精妙背包联动...");

        // Without this call, the RegistryObject fields never resolve, and every get() on them,
        // including the ones in the creative tab and in setup, would fail.
        ITEMS.register(modBus);
        // The creative tab register is attached separately because it targets a different registry
        // from the items.
        CREATIVE_TABS.register(modBus);

        DebugLogger.info("已注册 AE2 背包联动升级物品和创造模式标签页");
    }

    // Binds each item's registry id to its container type so the backpack GUI knows which
    // container to open for that upgrade.
    @Override
    public void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the registrations to the main thread instead of running them on the
        // parallel setup worker.
        event.enqueueWork(() -> {
            // 注册 UpgradeContainerType
            registerUpgradeContainer(AE2_MAGNET_UPGRADE, AE2_MAGNET_CONTAINER);
            // The pickup upgrade reuses the generic contents-filtered container, unlike the other
            // three, which have dedicated container classes.
            registerUpgradeContainer(AE2_PICKUP_UPGRADE, AE2_PICKUP_CONTAINER);
            registerUpgradeContainer(AE2_REFILL_UPGRADE, AE2_REFILL_CONTAINER);
            // The blank and select upgrades are not registered here, so they have no container
            // type from this class.
            registerUpgradeContainer(AE2_FEEDING_UPGRADE, AE2_FEEDING_CONTAINER);

            DebugLogger.info("已注册 AE2 背包联动升级容器");
        });
    }

    // Client-only counterpart of onCommonSetup; it pairs each container type registered there with
    // the screen tab that draws it.
    @Override
    public void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // The slotsInRow config value is read inside the factory lambda, so it is fetched each
            // time a tab is created, not once at setup.
            registerClientTab(AE2_MAGNET_CONTAINER, (ctx, screen) -> new MagnetUpgradeTab.Advanced(ctx.container(), ctx.position(), screen,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedMagnetUpgrade.slotsInRow.get(),
                    SBPButtonDefinitions.BACKPACK_CONTENTS_FILTER_TYPE));
            registerClientTab(AE2_PICKUP_CONTAINER, (ctx, screen) -> new PickupUpgradeTab.Advanced(ctx.container(), ctx.position(), screen,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedPickupUpgrade.slotsInRow.get(),
                    SBPButtonDefinitions.BACKPACK_CONTENTS_FILTER_TYPE));
            // The refill and feeding tabs take no filter-type button definition, unlike the magnet
            // and pickup tabs.
            registerClientTab(AE2_REFILL_CONTAINER, (ctx, screen) -> new RefillUpgradeTab.Advanced(ctx.container(), ctx.position(), screen,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedRefillUpgrade.slotsInRow.get()));
            registerClientTab(AE2_FEEDING_CONTAINER, (ctx, screen) -> new FeedingUpgradeTab.Advanced(ctx.container(), ctx.position(), screen,
                    net.p3pp3rf1y.sophisticatedbackpacks.Config.SERVER.advancedFeedingUpgrade.slotsInRow.get()));

            DebugLogger.info("已注册 AE2 升级 GUI Tab");
        });
    }

    // ===== ITerminalPickCompat 实现 =====

    @Override
    public TerminalPickResult handleTerminalPick(ServerPlayer player, ItemStack filter, TerminalPickPacket.PickContext context) {
        // Checks player before filter; the filter is dereferenced here without its own null check.
        if (player == null || filter.m_41619_()) {
            return TerminalPickResult.INVALID_TARGET;
        }

        // A one-element array lets the nested lambdas update the result, because captured locals
        // must be effectively final.
        final TerminalPickResult[] result = {TerminalPickResult.NO_UPGRADE};

        // The result array is shared across all backpacks, so an outcome from an earlier backpack
        // carries into the later ones.
        PlayerInventoryProvider.get().runOnBackpacks(player, (backpack, inventoryHandlerName, identifier, slot) -> {
            // found records a success inside this backpack, and it becomes the callback's return
            // value.
            boolean[] found = {false};
            backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).ifPresent(backpackWrapper -> {
                // Collects only wrappers of the select upgrade type. An empty list skips the loop
                // and leaves the result unchanged.
                java.util.List<AE2SelectUpgradeWrapper> wrappers = backpackWrapper.getUpgradeHandler().getTypeWrappers(AE2SelectUpgradeItem.TYPE);
                for (AE2SelectUpgradeWrapper wrapper : wrappers) {
                    // Each wrapper tries the pick in turn, so a wrapper that succeeds stops the
                    // later ones from being asked.
                    AE2SelectUpgradeWrapper.PickResult pickResult = wrapper.pickItem(player, filter, context);
                    TerminalPickResult mappedResult = mapPickResult(pickResult);
                    // A placeholder result (NO_UPGRADE or NOT_BOUND) is replaced by each new
                    // outcome, while a real failure such as NO_MATCH sticks. For example, the
                    // sequence NOT_BOUND, NO_MATCH, NO_SPACE leaves the result at NO_MATCH.
                    if (result[0] == TerminalPickResult.NO_UPGRADE || result[0] == TerminalPickResult.NOT_BOUND) {
                        result[0] = mappedResult;
                    }
                    // SUCCESS always overrides any earlier failure. Continuing the example above,
                    // a fourth wrapper returning SUCCESS turns the result into SUCCESS and ends
                    // the loop.
                    if (mappedResult == TerminalPickResult.SUCCESS) {
                        result[0] = mappedResult;
                        found[0] = true;
                        break;
                    }
                    if (result[0] == TerminalPickResult.NOT_BOUND && mappedResult != TerminalPickResult.NOT_BOUND) {
                        result[0] = mappedResult;
                    }
                }
            });
            // Returns true only when an upgrade in this backpack delivered the item.
            return found[0];
        });
        // If no backpack holds any select upgrade wrapper, this is still the initial NO_UPGRADE.
        return result[0];
    }

    /**
     * 将精妙背包选取升级的 PickResult 映射到 TerminalPickResult。
     */
    private static TerminalPickResult mapPickResult(AE2SelectUpgradeWrapper.PickResult result) {
        // The switch expression lists every constant without a default, so adding a new PickResult
        // constant causes a compile error until it is mapped here.
        return switch (result) {
            case SUCCESS -> TerminalPickResult.SUCCESS;
            case NOT_BOUND -> TerminalPickResult.NOT_BOUND;
            case NO_MATCH -> TerminalPickResult.NO_MATCH;
            case NO_SPACE -> TerminalPickResult.NO_SPACE;
            case NO_UPGRADE -> TerminalPickResult.NO_UPGRADE;
            case INVALID_TARGET -> TerminalPickResult.INVALID_TARGET;
        };
    }

    // ===== 辅助 =====

    /**
     * 将升级容器类型注册到 UpgradeContainerRegistry。
     */
    private static <T extends Item, W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> void registerUpgradeContainer(
            RegistryObject<T> item, UpgradeContainerType<W, C> type) {
        // The registry key is the item's resource id, which the RegistryObject knows even before
        // the item itself is resolved.
        UpgradeContainerRegistry.register(item.getId(), type);
    }

    // Lets callers write tab factories against a single TabContext instead of the separate
    // container and position arguments.
    private static <W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> void registerClientTab(
            UpgradeContainerType<W, C> type,
            TabFactory<C> factory) {
        // Adapts the three-argument factory that UpgradeGuiManager expects by packing the
        // container and position into a TabContext before calling the supplied TabFactory.
        UpgradeGuiManager.registerTab(type, (container, position, screen) -> factory.create(new TabContext<>(container, position), screen));
    }

    // The tab type is tied to the same container type C, so a factory cannot be paired with the
    // wrong container.
    @FunctionalInterface
    private interface TabFactory<C extends UpgradeContainerBase<?, C>> {
        UpgradeSettingsTab<C> create(TabContext<C> context, StorageScreenBase<?> screen);
    }

    // An immutable holder for the container and tab position, read in the factories through
    // container() and position().
    private record TabContext<C extends UpgradeContainerBase<?, C>>(C container, Position position) {}
}
