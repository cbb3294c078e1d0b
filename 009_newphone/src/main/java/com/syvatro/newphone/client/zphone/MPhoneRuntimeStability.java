/*
 * Keeps client-side phone state consistent from tick and screen-input events, with connection,
 * dimension and call state carried between ticks in static fields. Every screen input event is
 * reported to ZPhoneClient as phone activity before the screen handles it. At the end of each tick
 * it advances sound, voice-note and message timers, then detects joining or leaving a world. It
 * requests full syncs on join and on a dimension change, and wipes stored client data on leave. It
 * then decides whether the phone and navigation are usable, and closes screens, stops music, locks
 * or ends calls when they are not.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.ResponderTabletItem;
import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.calendar.PhoneCalendarStore;
import com.syvatro.newphone.client.data.PhoneBankClientData;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.gui.PhoneBlockPostScreen;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneGpsMapRenderer;
import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.network.PhoneClientNetwork;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.video.PhoneVideoStreamClient;
import com.syvatro.newphone.client.voice.PhoneVoiceNotes;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneBlockGramScreen;
import com.syvatro.newphone.emergency.EmergencyService;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class MPhoneRuntimeStability {
    /**
     * True from the first tick with a world and player until they disappear, so the join sync and
     * the disconnect reset each fire once per session.
     */
    private static boolean connected;
    /**
     * Value of hasCall on the previous tick, used to catch the tick on which a call ends.
     */
    private static boolean hadCall;
    /**
     * Set once endCall has been sent for a call the player can no longer use, so the request is
     * not repeated every tick.
     */
    private static boolean endRequested;
    /**
     * Dimension seen on the previous tick. It is null before the first connected tick, so joining
     * a world is not also treated as a dimension change.
     */
    private static ResourceKey<Level> lastDimension;

    private MPhoneRuntimeStability() {
    }

    /**
     * The Pre variants report input before the screen consumes it, passing whichever screen is
     * open.
     */
    @SubscribeEvent public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) { ZPhoneClient.recordPhoneActivity(event.getScreen()); }
    @SubscribeEvent public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) { ZPhoneClient.recordPhoneActivity(event.getScreen()); }
    @SubscribeEvent public static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) { ZPhoneClient.recordPhoneActivity(event.getScreen()); }
    @SubscribeEvent public static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) { ZPhoneClient.recordPhoneActivity(event.getScreen()); }
    @SubscribeEvent public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) { ZPhoneClient.recordPhoneActivity(event.getScreen()); }
    @SubscribeEvent public static void onCharacterTyped(ScreenEvent.CharacterTyped.Pre event) { ZPhoneClient.recordPhoneActivity(event.getScreen()); }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // These three run before the world check, so they keep advancing even while disconnected.
        PhoneSoundManager.tick();
        PhoneVoiceNotes.tick();
        PhoneMessageClient.tick();

        Minecraft minecraft = Minecraft.m_91087_();
        // A missing client, player or world counts as disconnected. The reset runs only on the
        // first such tick, because it clears connected.
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            if (connected) {
                resetDisconnectedState();
            }
            return;
        }

        if (!connected) {
            connected = true;
            PhoneClientData.requestFullSync();
            PhoneSocialClientData.requestFullSync();
            EmergencyClientData.requestSync();
        }

        ResourceKey<Level> dimension = minecraft.f_91073_.m_46472_();
        // A change between two non-null dimensions drops per-world caches and asks for fresh data,
        // repeating the join syncs.
        if (lastDimension != null && !lastDimension.equals(dimension)) {
            PhoneVideoStreamClient.clearCallTextures();
            PhonePhotoStore.resetSession();
            PhoneGpsMapRenderer.clearWorldCache();
            PhoneClientData.requestFullSync();
            PhoneSocialClientData.requestFullSync();
            EmergencyClientData.requestSync();
        }
        lastDimension = dimension;

        boolean hasPhone = PhoneInventoryUtil.hasPhone(minecraft.f_91074_);
        boolean playerUsable = minecraft.f_91074_.m_6084_() && hasPhone;
        // && binds tighter than ||, so this is true for police authorization with a police tablet,
        // or for EMS authorization with an EMS tablet.
        boolean hasAuthorizedTablet =
                EmergencyClientData.isAuthorized(EmergencyService.POLICE)
                        && ResponderTabletItem.hasTablet(minecraft.f_91074_, EmergencyService.POLICE)
                        || EmergencyClientData.isAuthorized(EmergencyService.EMS)
                        && ResponderTabletItem.hasTablet(minecraft.f_91074_, EmergencyService.EMS);
        // An authorized tablet keeps navigation usable without a phone, so the minimap is not
        // disabled in that case.
        boolean navigationUsable = minecraft.f_91074_.m_6084_() && (hasPhone || hasAuthorizedTablet);

        if (!hasPhone) {
            PhoneMusicPlayerState.stop();
        }
        if (!playerUsable) {
            ZPhoneClient.resetLockSession();
        }
        if (!navigationUsable) {
            PhoneGpsState.disableMinimap();
        }

        if (playerUsable) {
            ZPhoneClient.tickAutoLock(minecraft);
            PhoneCalendarStore.tick(minecraft);
        }

        if (minecraft.f_91080_ instanceof AbstractZPhoneScreen
                && (!playerUsable || !PhoneDeviceSession.hasSelectedDevice())) {
            resetTransientPhoneState();
            minecraft.m_91152_(null);
        }

        boolean hasCall = PhoneClientData.hasCall();
        boolean invalidCall = hasCall && !playerUsable;
        // Example: the player dies mid-call. The first tick sends endCall and sets endRequested,
        // and later ticks skip the request while the call lingers. The flag clears once the call
        // is gone or becomes usable again.
        if (invalidCall && !endRequested) {
            endRequested = true;
            PhoneClientData.endCall();
        } else if (!invalidCall) {
            endRequested = false;
        }

        // Falling edge of hasCall, so the textures are cleared only on the tick the call
        // disappears.
        if (hadCall && !hasCall) {
            PhoneVideoStreamClient.clearCallTextures();
        }
        hadCall = hasCall;
    }

    /**
     * Clears the tracking flags along with the stores, so the next tick with a world repeats the
     * join sync and starts dimension tracking afresh.
     */
    private static void resetDisconnectedState() {
        PhoneDeviceSession.reset();
        PhoneCalendarStore.resetSession();
        connected = false;
        hadCall = false;
        endRequested = false;
        lastDimension = null;
        PhoneVideoStreamClient.clearCallTextures();
        PhoneSoundManager.reset();
        PhoneMusicPlayerState.stop();
        PhoneSocialClientData.resetClientState();
        PhoneVoiceNotes.reset();
        PhoneGalleryStore.resetSession();
        PhonePhotoStore.resetSession();
        PhoneBankClientData.clear();
        PhoneClientNetwork.clearPendingStateTransfers();
        PhoneClientData.clear();
        EmergencyClientData.clear();
        PhoneGpsState.disableMinimap();
        PhoneGpsState.clearTargetLocation();
        PhoneGpsMapRenderer.clearWorldCache();
        ZPhoneClient.resetLockSession();
        resetTransientPhoneState();
    }

    /** Clears navigation and transient screen state so the phone reopens fresh. */
    private static void resetTransientPhoneState() {
        PhoneNavigationState.clear();
        ZPhoneTransitionState.clear();
        PhoneBlockPostScreen.resetTransientState();
        ZPhoneBlockGramScreen.resetTransientState();
        PhoneBlockGramStore.resetTransientState();
        PhoneBlockPostStore.resetTransientState();
    }
}
