/*
 * Connects client events to the idle tracker and the cinema controller. Each tick first polls
 * mouse motion, then acts on a settings-key press only while mc.f_91080_ is null, then on a
 * toggle-key press only while mc.f_91074_ is non-null. The controller's own tick runs only when
 * neither key was acted on. The render queries return neutral values unless the cinema is showing.
 */
package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/** Static entry points for client ticks, input and rendering. */
public final class ClientHooks {

    private ClientHooks() {}

    public static void onClientTick(Minecraft mc) {
        IdleTracker.pollMouse(mc);

        // Drain every queued press of the settings key.
        boolean settingsPressed = false;
        while (ClientSetup.SETTINGS_KEY.m_90859_()) settingsPressed = true;

        // Returning here leaves any toggle presses queued, so they are handled on a later tick. A
        // settings press made while f_91080_ is set is drained and dropped.
        if (settingsPressed && mc.f_91080_ == null) {
            CinemaController.INSTANCE.stop();
            mc.m_91152_(new AfkCinemaSettingsScreen(null));
            return;
        }

        boolean togglePressed = false;
        while (ClientSetup.TOGGLE_KEY.m_90859_()) togglePressed = true;

        if (togglePressed && mc.f_91074_ != null) {
            CinemaController.INSTANCE.toggle();
            return;
        }

        CinemaController.INSTANCE.tick();
    }

    public static void onKey(int keyCode, int scanCode) {
        // Any key other than the mod's own two bindings counts as input.
        if (ClientSetup.TOGGLE_KEY.m_90832_(keyCode, scanCode)
                || ClientSetup.SETTINGS_KEY.m_90832_(keyCode, scanCode)) {
            return;
        }
        IdleTracker.touch();
    }

    public static void onMouseInput() {
        IdleTracker.touch();
    }

    public static double fovScale() {
        CameraPose pose = CinemaController.INSTANCE.lastPose();
        // Both checks are needed so that a pose left over from an earlier run has no effect once
        // showing ends; 1.0 leaves the field of view unscaled.
        if (pose == null || !CinemaController.INSTANCE.isShowing()) return 1.0;
        return Mth.m_14036_(pose.fovScale(), 0.2f, 1.8f);
    }

    public static float roll() {
        CameraPose pose = CinemaController.INSTANCE.lastPose();
        if (pose == null || !CinemaController.INSTANCE.isShowing()) return 0f;
        return pose.roll();
    }

    public static boolean hideChat() {
        return CinemaController.INSTANCE.isShowing() && AbsoluteAfkCinemaConfig.INSTANCE.hideChat.get();
    }
}
