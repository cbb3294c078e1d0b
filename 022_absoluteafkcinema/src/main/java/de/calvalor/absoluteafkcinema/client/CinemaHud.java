/*
 * Draws the cinema's letterbox bars and fade-to-black overlay on each HUD pass while the
 * controller is showing, taking bar progress and fade amount from the controller and the letterbox
 * settings from the config.
 */
package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class CinemaHud {
    // Start time of the cinema last logged, so the HUD pass is logged once per cinema.
    private static long loggedFor = -1L;

    private CinemaHud() {}

    public static void render(GuiGraphics g, int width, int height) {
        CinemaController controller = CinemaController.INSTANCE;
        if (!controller.isShowing()) return;
        AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

        if (loggedFor != controller.startedMs()) {
            loggedFor = controller.startedMs();
            AbsoluteAfkCinema.LOGGER.debug("HUD pass reached: {}x{}, letterbox={}", width, height, cfg.letterbox.get());
        }

        if (cfg.letterbox.get()) {
            // Bar height is screen height times the configured fraction times the controller's
            // eased bar scale; height 480, fraction 0.1 and scale 0.5 give 24 pixels per bar.
            int bar = (int) Math.round(height * cfg.letterboxHeight.get() * controller.barScale());
            if (bar > 0) {
                g.m_280509_(0, 0, width, bar, 0xFF000000);
                g.m_280509_(0, height - bar, width, height, 0xFF000000);
            }
        }

        float fade = controller.fadeAlpha();
        if (fade > 0.001F) {
            int alpha = Mth.m_14045_(Math.round(fade * 255.0F), 0, 255);
            // The alpha goes into the top byte over black, so a fade of 0.5 rounds to 128 and
            // fills with 0x80000000.
            g.m_280509_(0, 0, width, height, alpha << 24);
        }
    }
}
