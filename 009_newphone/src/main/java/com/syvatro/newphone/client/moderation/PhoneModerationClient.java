/*
 * Holds the latest moderation state sent by the server and uses it to block screens. receive
 * decodes JSON into that state: it keeps the previous player list when a manager update omits one,
 * and it records responses that carry a request id. guard swaps the admin screen, or a social app
 * screen whose platform is banned, for an access screen. guard runs both when a screen opens and
 * at the end of every client tick, so an open screen is replaced as soon as a ban arrives. Login
 * and logout reset the state, and login asks the server for a new copy.
 */
package com.syvatro.newphone.client.moderation;

import com.google.gson.Gson;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.zphone.gui.ZPhoneAdminScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneAppAccessScreen;
import com.syvatro.newphone.moderation.PhoneModerationState;
import com.syvatro.newphone.network.PhoneNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhoneModerationClient {
    /**
     * Never null: it starts empty and is replaced whole on each receive and on login or logout.
     */
    private static PhoneModerationState state = new PhoneModerationState();
    /**
     * Latest manager-visible state that answered a specific request; it is cleared when management
     * rights are lost.
     */
    private static PhoneModerationState response;
    /**
     * False until the first state arrives after login; while it is false, guard blocks every
     * screen it maps to a platform.
     */
    private static boolean ready;

    public static PhoneModerationState state() {
        return state;
    }

    public static PhoneModerationState response() {
        return response;
    }

    public static boolean ready() {
        return ready;
    }

    public static boolean canManage() {
        return ready && state.canManage();
    }

    public static boolean banned(String platform) {
        return ready && state.bans != null && state.bans.contains(platform);
    }

    public static void receive(String json) {
        PhoneModerationState next = new Gson().fromJson(json, PhoneModerationState.class);
        if (next == null) return;
        // When both the old and the new state allow management and the new one has no player list,
        // the old list and paging are carried over so the admin view keeps them.
        if (next.canManage() && state.canManage() && next.players == null) {
            next.players = state.players;
            next.page = state.page;
            next.pages = state.pages;
        }
        // Without management rights the player data and the stored response are dropped.
        if (!next.canManage()) {
            next.players = null;
            next.selected = null;
            response = null;
        } else if (next.requestId != null && !next.requestId.isEmpty()) {
            response = next;
        }
        state = next;
        ready = true;
    }

    public static void request() {
        if (Minecraft.m_91087_().m_91403_() != null) PhoneNetwork.sendAction("MOD_SYNC", "", "");
    }

    /**
     * Maps an app to its ban key; BROWSER shares the TINDER key, and every other app gives an
     * empty key.
     */
    public static String platform(PhoneApp app) {
        return switch (app) {
            case BLOCKPOST -> "BLOCKPOST";
            case BLOCKGRAM -> "BLOCKGRAM";
            case BROWSER -> "TINDER";
            default -> "";
        };
    }

    /**
     * Matches on the simple class name; for example, a class named ZPhoneBlockGramFeedScreen maps
     * to BLOCKGRAM, and an empty result means the screen is never restricted.
     */
    private static String platform(Screen screen) {
        String name = screen.getClass().getSimpleName();
        if (name.contains("BlockPost")) return "BLOCKPOST";
        if (name.contains("BlockGram")) return "BLOCKGRAM";
        if (name.equals("ZPhoneBrowserScreen") || name.contains("Tinder")) return "TINDER";
        return "";
    }

    private static Screen guard(Screen screen) {
        // Access screens pass through unchanged, so guard does not keep replacing its own
        // replacement on every tick.
        if (screen == null || screen instanceof ZPhoneAppAccessScreen) return screen;
        if (screen instanceof ZPhoneAdminScreen && !canManage()) return new ZPhoneAppAccessScreen("ADMIN_PANEL");
        String platform = platform(screen);
        // A platform screen stays only when the state is ready and that platform is not in bans.
        return platform.isEmpty() || (ready && !banned(platform)) ? screen : new ZPhoneAppAccessScreen(platform);
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        Screen next = guard(event.getNewScreen());
        // Compares by identity, so the event changes only when guard built a new screen.
        if (next != event.getNewScreen()) event.setNewScreen(next);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acts once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        Screen next = guard(minecraft.f_91080_);
        if (next != minecraft.f_91080_) minecraft.m_91152_(next);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        state = new PhoneModerationState();
        response = null;
        ready = false;
    }

    @SubscribeEvent
    public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
        state = new PhoneModerationState();
        response = null;
        ready = false;
        // Asks for a new state right away, so screens blocked while ready is false can open once
        // it arrives.
        request();
    }
}
