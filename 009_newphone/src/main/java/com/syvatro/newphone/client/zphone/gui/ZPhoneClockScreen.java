/*
 * Draws a phone clock app with the local time, a day label plus the in-game world time, two fixed
 * city clocks, a stopwatch and a countdown timer, and turns clicks and keys into calls on
 * PhoneClockState. Each draw reads the stopwatch and timer from PhoneClockState, so the screen
 * keeps no clock state of its own. The click handler tests the same rectangles that render passes
 * to button, so moving a button means changing both places.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneClockState;
import com.syvatro.newphone.client.gui.PhoneTimeDisplay;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneClockScreen extends AbstractZPhoneScreen {
    public ZPhoneClockScreen() { super(Component.m_237115_("screen.newphone.app.clock")); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        // Dark panel behind all content, spanning design coordinates 8..292 by 8..602 as passed
        // through x and y.
        graphics.m_280509_(x(8), y(8), x(292), y(602), 0xFF07090D);

        drawStatusBar(graphics);

        drawText(graphics, PhoneSettingsStore.text("Saat", "Clock"), 22, 58, 20, 0xFFFFFFFF, false);

        String localTime = PhoneTimeDisplay.time(true);

        drawText(
                graphics,
                localTime,
                150,
                104,
                28,
                0xFFFFFFFF,
                true
        );

        // Joins the day label with the world clock from minecraftClock, giving a line such as
        // "label / 00:30".
        drawText(
                graphics,
                PhoneTimeDisplay.dayLabel() + " / " + minecraftClock(),
                150,
                149,
                9,
                0xFF8D99A8,
                true
        );

        drawRoundedRect(graphics, x(20), y(187), x(280), y(276), size(15), 0xFF151B24);

        drawText(
                graphics,
                PhoneSettingsStore.text("DÜNYA SAATİ", "WORLD CLOCK"),
                33,
                201,
                7,
                0xFF818D9B,
                false
        );

        // City rows sit 25 units apart; the zone times come from the system clock, not from the
        // game world.
        world(graphics, "Istanbul", ZoneId.of("Europe/Istanbul"), 223);
        world(graphics, "London", ZoneId.of("Europe/London"), 248);

        drawRoundedRect(graphics, x(20), y(293), x(280), y(414), size(15), 0xFF151B24);

        drawText(
                graphics,
                PhoneSettingsStore.text("KRONOMETRE", "STOPWATCH"),
                33,
                307,
                7,
                0xFF818D9B,
                false
        );

        drawText(
                graphics,
                duration(PhoneClockState.stopwatchElapsedMs(), true),
                150,
                334,
                21,
                0xFFFFFFFF,
                true
        );

        // The label follows stopwatchRunning, and a click on this rectangle calls toggleStopwatch,
        // so the label shows which action the next click takes.
        button(
                graphics,
                35,
                377,
                142,
                402,
                PhoneSettingsStore.text(
                        PhoneClockState.stopwatchRunning() ? "Duraklat" : "Başlat",
                        PhoneClockState.stopwatchRunning() ? "Pause" : "Start",
                        PhoneClockState.stopwatchRunning() ? "Pausar" : "Iniciar"
                ),
                0xFF32D06C
        );

        button(
                graphics,
                158,
                377,
                265,
                402,
                PhoneSettingsStore.text("Sıfırla", "Reset"),
                0xFF343B46
        );

        drawRoundedRect(graphics, x(20), y(430), x(280), y(554), size(15), 0xFF151B24);

        drawText(
                graphics,
                PhoneSettingsStore.text("ZAMANLAYICI", "TIMER"),
                33,
                444,
                7,
                0xFF818D9B,
                false
        );

        // Once the timer has finished, a message replaces the remaining time and is drawn in
        // orange instead of white.
        String timer = PhoneClockState.timerFinished()
                ? PhoneSettingsStore.text("Süre Doldu", "Time's Up")
                : duration(PhoneClockState.timerRemainingMs(), false);

        drawText(
                graphics,
                timer,
                150,
                467,
                20,
                PhoneClockState.timerFinished() ? 0xFFFF9F43 : 0xFFFFFFFF,
                true
        );

        button(graphics, 30, 514, 95, 541, PhoneSettingsStore.text("1 dk", "1 min"), 0xFF273342);
        button(graphics, 118, 514, 183, 541, PhoneSettingsStore.text("5 dk", "5 min"), 0xFF273342);

        // While a timer is active or finished, the third button becomes Cancel; the click handler
        // checks the same condition, so the label and the action stay in step.
        button(
                graphics,
                206,
                514,
                271,
                541,
                PhoneClockState.timerActive() || PhoneClockState.timerFinished()
                        ? PhoneSettingsStore.text("İptal", "Cancel")
                        : PhoneSettingsStore.text("10 dk", "10 min"),
                0xFF273342
        );

        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    /**
     * Draws the city name in the left column at 34 and that zone's current HH:mm time
     * right-aligned near 250, both on row top.
     */
    private void world(GuiGraphics graphics, String city, ZoneId zone, int top) {
        drawText(graphics, city, 34, top, 9, 0xFFFFFFFF, false);

        drawText(
                graphics,
                LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("HH:mm")),
                250,
                top,
                10,
                0xFF8CB7FF,
                true
        );
    }

    /**
     * Rounded button whose label is centred on the horizontal midpoint, 8 units below the top; for
     * example, 35..142 centres the label at 88.5.
     */
    private void button(
            GuiGraphics graphics,
            int left,
            int top,
            int right,
            int bottom,
            String label,
            int color
    ) {
        drawRoundedRect(graphics, x(left), y(top), x(right), y(bottom), size(10), color);

        drawText(graphics, label, (left + right) / 2f, top + 8, 8, 0xFFFFFFFF, true);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here, and other buttons go to super; the rectangles do not
        // overlap, so at most one branch matches.
        if (button == 0) {
            if (inside(mouseX, mouseY, 35, 377, 142, 402)) {
                PhoneClockState.toggleStopwatch();
                return true;
            }

            if (inside(mouseX, mouseY, 158, 377, 265, 402)) {
                PhoneClockState.resetStopwatch();
                return true;
            }

            if (inside(mouseX, mouseY, 30, 514, 95, 541)) {
                PhoneClockState.startTimerMinutes(1);
                return true;
            }

            if (inside(mouseX, mouseY, 118, 514, 183, 541)) {
                PhoneClockState.startTimerMinutes(5);
                return true;
            }

            // This rectangle must match the third timer button drawn in render, and it uses the
            // same active-or-finished test.
            if (inside(mouseX, mouseY, 206, 514, 271, 541)) {
                if (PhoneClockState.timerActive() || PhoneClockState.timerFinished()) {
                    PhoneClockState.cancelTimer();
                } else {
                    PhoneClockState.startTimerMinutes(10);
                }

                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Space and R control the stopwatch from the keyboard, the same as its two buttons.
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            PhoneClockState.toggleStopwatch();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_R) {
            PhoneClockState.resetStopwatch();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // World day time in ticks (0 = 06:00, 1000 ticks per hour) as HH:mm.
    private String minecraftClock() {
        // floorMod keeps even a negative tick count within 0..23999; with no client or world the
        // time is 0, which shows as 06:00.
        long time = this.f_96541_ != null && this.f_96541_.f_91073_ != null
                ? Math.floorMod(this.f_96541_.f_91073_.m_46468_(), 24000L)
                : 0L;

        // Adds 6 because tick 0 is 06:00; for example, 18500 ticks gives 18+6=24, which wraps to
        // hour 00, and 500*60/1000 gives minute 30, so "00:30".
        long hour = Math.floorMod((time / 1000L) + 6L, 24L);
        long minute = (time % 1000L) * 60L / 1000L;

        return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }

    /**
     * Negative input is clamped to 0, and hours are not wrapped; for example, 3,723,450 ms gives
     * h=1, m=2, s=3 and c=45, so "01:02:03.45" with cs, or "01:02:03" without it.
     */
    private static String duration(long ms, boolean cs) {
        long total = Math.max(0, ms);

        long h = total / 3_600_000;
        long m = (total / 60_000) % 60;
        long s = (total / 1000) % 60;
        long c = (total / 10) % 100;

        return cs
                ? String.format(Locale.ROOT, "%02d:%02d:%02d.%02d", h, m, s, c)
                : String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, s);
    }
}
