/*
 * Holds static navigation state shared by the tablet screen and TabletNavigationClientEvents.
 * begin fills it and closes the screen, restoreTablet hides the HUD and reopens the tablet while
 * keeping the target, and clear wipes it. Each of the three also pushes back ignoreToggleUntil, so
 * an X press right after the change is ignored.
 */
package com.syvatro.newphone.client.tablet;

import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.emergency.EmergencyService;

import net.minecraft.client.Minecraft;

/** Client-only owner state for the accepted-dispatch world-map HUD. */
public final class TabletNavigationState {
    /**
     * True only while the HUD should show. restoreTablet turns it off but keeps the other fields.
     */
    private static boolean active;
    private static EmergencyService service;
    private static long dispatchId;
    private static PhoneGpsState.Location target;
    /**
     * Wall-clock millisecond time before which the X key toggle is ignored.
     */
    private static long ignoreToggleUntil;

    private TabletNavigationState() {
    }

    public static boolean active() {
        return active;
    }

    public static EmergencyService service() {
        return service;
    }

    public static long dispatchId() {
        return dispatchId;
    }

    public static PhoneGpsState.Location target() {
        return target;
    }

    public static long ignoreToggleUntil() {
        return ignoreToggleUntil;
    }

    /**
     * Does nothing unless there is a client player, a service, a positive dispatch id and a
     * location, so an active state always has all three set.
     */
    public static void begin(Minecraft minecraft, EmergencyService responderService, long responderDispatchId,
                             PhoneGpsState.Location location) {
        if (minecraft == null || minecraft.f_91074_ == null
                || responderService == null || responderDispatchId <= 0L || location == null) return;
        service = responderService;
        dispatchId = responderDispatchId;
        target = location;
        active = true;
        // A 350 ms guard, so the X press that may have started navigation does not immediately
        // reopen the tablet.
        ignoreToggleUntil = System.currentTimeMillis() + 350L;
        // Close the open screen so the HUD takes over.
        minecraft.m_91152_(null);
    }

    /**
     * Only active navigation can be restored, so a second X press after restoring does nothing
     * until begin runs again.
     */
    public static void restoreTablet(Minecraft minecraft) {
        if (!active || minecraft == null || service == null || dispatchId <= 0L) return;
        EmergencyService currentService = service;
        long currentDispatch = dispatchId;
        // Service, dispatch and target stay set, so matches still succeeds for this dispatch after
        // the tablet reopens.
        active = false;
        ignoreToggleUntil = System.currentTimeMillis() + 350L;
        ResponderTabletScreen.openFocused(currentService, currentDispatch);
    }

    /**
     * Requires a non-null target, so after clear it is false even for a null service and dispatch
     * id 0.
     */
    public static boolean matches(EmergencyService candidateService, long candidateDispatchId) {
        return target != null && service == candidateService && dispatchId == candidateDispatchId;
    }

    public static void clear() {
        active = false;
        service = null;
        dispatchId = 0L;
        target = null;
        // A shorter 250 ms guard against an X press right after navigation ends.
        ignoreToggleUntil = System.currentTimeMillis() + 250L;
    }
}
