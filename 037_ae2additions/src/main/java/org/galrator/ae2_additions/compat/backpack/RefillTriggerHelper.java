/*
 * Finds the AE2 refill upgrades installed in the player's backpacks and runs callbacks over them.
 * forEachRefillUpgrade walks the backpacks from PlayerInventoryProvider and offers each
 * AE2RefillUpgradeWrapper to a predicate. The walk within a backpack stops once the predicate
 * returns true. hasRefillUpgrade, forEachFilter and trigger are all built on it. trigger also
 * keeps per-player game time in a static map.
 */
package org.galrator.ae2_additions.compat.backpack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;
import net.p3pp3rf1y.sophisticatedcore.util.InventoryHelper;

import org.galrator.ae2_additions.compat.backpack.item.AE2RefillUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2RefillUpgradeWrapper;

final class RefillTriggerHelper {
    /**
     * Game time of each player's latest trigger call.
     */
    private static final Map<UUID, Long> LAST_TRIGGER_TICK = new ConcurrentHashMap<>();

    private RefillTriggerHelper() {
    }

    static void trigger(ServerPlayer player) {
        long gameTime = player.m_9236_().m_46467_();
        // Trigger at most once per game tick for each player
        Long lastTick = LAST_TRIGGER_TICK.put(player.m_20148_(), gameTime);
        if (lastTick != null && lastTick == gameTime) {
            return;
        }

        // Returning false means every upgrade in every backpack is ticked.
        forEachRefillUpgrade(player, ae2RefillUpgrade -> {
            ae2RefillUpgrade.tick(player, player.m_9236_(), player.m_20183_());
            return false;
        });
    }

    static void forEachFilter(ServerPlayer player, Consumer<ItemStack> consumer) {
        forEachRefillUpgrade(player, ae2RefillUpgrade -> {
            InventoryHelper.iterate(ae2RefillUpgrade.getFilterLogic().getFilterHandler(), (slot, filter) -> {
                // Slots that report m_41619_ are skipped; the rest go to the consumer after
                // m_255036_(1).
                if (!filter.m_41619_()) {
                    consumer.accept(filter.m_255036_(1));
                }
            });

            // false keeps the walk going, so filters from all upgrades are reported.
            return false;
        });
    }

    static boolean hasRefillUpgrade(ServerPlayer player) {
        // The predicate accepts the first upgrade found, so this returns true if any exists.
        return forEachRefillUpgrade(player, ae2RefillUpgrade -> true);
    }

    private static boolean forEachRefillUpgrade(ServerPlayer player, Predicate<AE2RefillUpgradeWrapper> consumer) {
        // Held in an AtomicBoolean because the lambda cannot assign a local variable.
        AtomicBoolean matched = new AtomicBoolean(false);
        PlayerInventoryProvider.get().runOnBackpacks(player, (backpack, inventoryHandlerName, identifier, slot) ->
                backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance())
                        .map(capability -> {
                            IBackpackWrapper wrapper = (IBackpackWrapper) capability;
                            for (RefillUpgradeWrapper upgrade : wrapper.getUpgradeHandler().getTypeWrappers(AE2RefillUpgradeItem.TYPE)) {
                                // Only wrappers that are AE2RefillUpgradeWrapper instances reach
                                // the predicate.
                                if (upgrade instanceof AE2RefillUpgradeWrapper ae2RefillUpgrade && consumer.test(ae2RefillUpgrade)) {
                                    matched.set(true);
                                    return true;
                                }
                            }

                            return false;
                        })
                        .orElse(false));

        return matched.get();
    }
}
