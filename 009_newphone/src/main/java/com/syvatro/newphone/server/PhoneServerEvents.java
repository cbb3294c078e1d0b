/*
 * Routes Forge server events to the phone subsystems: login, logout and death hand the player to
 * trade, marketplace, moderation, currency and call handling, while the server tick drives
 * periodic work at fixed intervals. Startup runs currency recovery before trade, voice storage and
 * photo cleanup, and stopping recovers currency before shutting the other managers down. Clone
 * copies two persistent-data keys from the old player object to the new one so those entries carry
 * over.
 */
package com.syvatro.newphone.server;

import com.syvatro.newphone.integration.currency.PhoneBankJournal;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.syvatro.newphone.marketplace.MarketplaceManager;
import com.syvatro.newphone.marketplace.trade.TradeManager;
import com.syvatro.newphone.moderation.PhoneModerationManager;
import com.syvatro.newphone.network.PhoneRequestLimits;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhoneServerEvents {
    private PhoneServerEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Currency recovery runs for the whole server on every login, ahead of the trade,
        // marketplace and moderation login steps.
        PhoneCurrencyManager.recover(player.f_8924_);
        TradeManager.login(player);
        MarketplaceManager.login(player);
        PhoneModerationManager.login(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Trade is marked unavailable before moderation, call handling and marketplace logout; the
        // request-limit logout runs last.
        TradeManager.unavailable(player);
        PhoneModerationManager.logout(player);
        PhoneServerService.handlePlayerUnavailable(player);
        MarketplaceManager.logout(player);
        PhoneRequestLimits.logout(player);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Death shares the trade and call steps with logout but not the marketplace, moderation or
        // request-limit steps.
        TradeManager.unavailable(player);
        PhoneServerService.handlePlayerUnavailable(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so call pose upkeep runs once per player tick after the
        // player's own update.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            PhoneServerService.maintainCallPose(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Intervals are multiples of the value from m_129921_: trade every 20, calls every 10,
        // moderation every 40 and photo cleanup every 1200, while voice storage runs on every END
        // phase. When the value is 0, all of them run in the same tick.
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 20 == 0) {
            TradeManager.tick(event.getServer());
        }
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 40 == 0) {
            PhoneModerationManager.tick(event.getServer());
        }
        if (event.phase == TickEvent.Phase.END) {
            PhoneVoiceStorage.tick(event.getServer());
        }
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 1200 == 0) {
            PhonePhotoCleanup.clean(event.getServer());
        }
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 10 == 0) {
            PhoneServerService.tickCalls(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        String key = "newphone_trade_operation";
        // A key absent on the original is left as it is on the new player rather than removed.
        if (event.getOriginal().getPersistentData().m_128441_(key)) {
            event.getEntity().getPersistentData().m_128359_(key,
                    event.getOriginal().getPersistentData().m_128461_(key));
        }
        key = "newphone_bank_operation";
        if (event.getOriginal().getPersistentData().m_128441_(key)) {
            event.getEntity().getPersistentData().m_128359_(key,
                    event.getOriginal().getPersistentData().m_128461_(key));
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Currency recovery runs before trade start, and photo cleanup runs once here in addition
        // to its periodic tick.
        PhoneCurrencyManager.recover(event.getServer());
        TradeManager.start(event.getServer());
        PhoneVoiceStorage.start(event.getServer());
        PhonePhotoCleanup.clean(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Stopping also recovers currency first, then stops the bank journal, trade, moderation,
        // voice storage and request limits in that order.
        PhoneCurrencyManager.recover(event.getServer());
        PhoneBankJournal.stop(event.getServer());
        TradeManager.stop(event.getServer());
        PhoneModerationManager.stop(event.getServer());
        PhoneVoiceStorage.stop(event.getServer());
        PhoneRequestLimits.stop(event.getServer());
    }
}
