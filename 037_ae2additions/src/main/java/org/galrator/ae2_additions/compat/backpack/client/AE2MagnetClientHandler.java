/*
 * When both sophisticatedbackpacks and sophisticatedcore are loaded, client setup queues a step
 * that binds the two containers from SophisticatedBackpacksCompat to tab factories in
 * UpgradeGuiManager. The magnet container gets MagnetUpgradeTab.Advanced and the pickup container
 * gets PickupUpgradeTab.Advanced. Each tab is sized by the matching advanced upgrade's slotsInRow
 * server config value. Registration depends on those container fields being non-null by the time
 * the queued work runs, and a null field is logged and skipped.
 */
package org.galrator.ae2_additions.compat.backpack.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.p3pp3rf1y.sophisticatedbackpacks.Config;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.SBPButtonDefinitions;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeGuiManager;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilteredUpgradeContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeTab;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeTab;

import org.galrator.ae2_additions.compat.backpack.SophisticatedBackpacksCompat;
import org.galrator.ae2_additions.util.DebugLogger;

/**
 * AE2 磁吸升级 & 拾取升级 GUI Tab 注册
 *
 * 在客户端初始化阶段，将自定义的 UpgradeContainer 与对应的 GUI Tab 绑定注册到精妙背包的 UpgradeGuiManager 中。
 * 这样精妙背包的背包 GUI 会自动渲染高级磁吸和高级拾取升级的专属界面。
 */
@Mod.EventBusSubscriber(modid = "ae2_additions", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class AE2MagnetClientHandler {

    /**
     * This handler is subscribed on the mod bus for the client side only. It returns before
     * queuing anything if either mod is absent, so the registration code that references their
     * classes runs only when both are present.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        if (!ModList.get().isLoaded("sophisticatedbackpacks") || !ModList.get().isLoaded("sophisticatedcore")) {
            DebugLogger.debug("\u7cbe\u5999\u80cc\u5305\u6a21\u7ec4\u672a\u52a0\u8f7d\uff0c\u8df3\u8fc7 GUI Tab \u6ce8\u518c");
            return;
        }

        // 排队到主线程执行注册
        event.enqueueWork(AE2MagnetClientHandler::registerGuiTabs);
    }

    /**
     * This method is public, so it can also be called outside the setup event. The order of the
     * checks matters: a null magnet container returns before the pickup check, so the pickup tab
     * is then skipped as well, even if AE2_PICKUP_CONTAINER is set.
     */
    public static void registerGuiTabs() {
        // 注册算力升级的高级磁吸 GUI Tab（磁吸过滤器标签页）
        // 复用 MagnetUpgradeTab.Advanced
        if (SophisticatedBackpacksCompat.AE2_MAGNET_CONTAINER == null) {
            DebugLogger.warn("AE2_MAGNET_CONTAINER \u4e3a null\uff0c\u8df3\u8fc7\u78c1\u5438\u5347\u7ea7 GUI Tab \u6ce8\u518c");
            return;
        }
        // The lambda is a factory called once per tab built, not once here. Because the slotsInRow
        // config value is read inside it, each new tab reads the value current at the time it is
        // built.
        UpgradeGuiManager.registerTab(
                SophisticatedBackpacksCompat.AE2_MAGNET_CONTAINER,
                (MagnetUpgradeContainer container, Position guiPos, StorageScreenBase<?> screen) ->
                        new MagnetUpgradeTab.Advanced(
                                container,
                                guiPos,
                                screen,
                                Config.SERVER.advancedMagnetUpgrade.slotsInRow.get(),
                                SBPButtonDefinitions.BACKPACK_CONTENTS_FILTER_TYPE
                        )
        );
        DebugLogger.debug("\u5df2\u6ce8\u518c\u78c1\u5438\u5347\u7ea7 GUI Tab");

        // 注册算力升级的高级拾取 GUI Tab（拾取过滤器标签页）
        // 复用 PickupUpgradeTab.Advanced
        if (SophisticatedBackpacksCompat.AE2_PICKUP_CONTAINER == null) {
            DebugLogger.warn("AE2_PICKUP_CONTAINER \u4e3a null\uff0c\u8df3\u8fc7\u62fe\u53d6\u5347\u7ea7 GUI Tab \u6ce8\u518c");
            return;
        }
        // The pickup factory is typed on ContentsFilteredUpgradeContainer rather than a magnet
        // container. It shares the BACKPACK_CONTENTS_FILTER_TYPE button definition with the magnet
        // tab, so both tabs offer the same filter-type control.
        UpgradeGuiManager.registerTab(
                SophisticatedBackpacksCompat.AE2_PICKUP_CONTAINER,
                (ContentsFilteredUpgradeContainer container, Position guiPos, StorageScreenBase<?> screen) ->
                        new PickupUpgradeTab.Advanced(
                                container,
                                guiPos,
                                screen,
                                Config.SERVER.advancedPickupUpgrade.slotsInRow.get(),
                                SBPButtonDefinitions.BACKPACK_CONTENTS_FILTER_TYPE
                        )
        );
        DebugLogger.debug("\u5df2\u6ce8\u518c\u62fe\u53d6\u5347\u7ea7 GUI Tab");
    }
}
