/*
 * Shows a weather page built only from the client world's state, not from outside data. state()
 * picks one of three WeatherState presets, which fix the card colors, the icon cell and the
 * temperature text. The rain and thunder tiles, the forecast line and the clock read the world
 * directly. If f_96541_ or its world is null, the page falls back to clear weather, a loading
 * forecast, No in both tiles and 06:00. The back button and Escape leave through
 * PhoneNavigationState.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneWeatherScreen extends AbstractZPhoneScreen {
    private static final ResourceLocation ICONS = new ResourceLocation("newphone", "textures/gui/phone/weather_icons.png");
    /**
     * Icons sit side by side in a 256-by-64 sheet, so an icon's u coordinate is iconIndex * 64.
     */
    private static final int CELL = 64;

    public ZPhoneWeatherScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("Hava Durumu", "Weather")));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawWallpaper(g); drawStatusBar(g); drawBackButton(g, PhoneSettingsStore.text("Geri", "Back"));
        WeatherState weather = state();
        Locale locale = PhoneSettingsStore.locale();
        // Uses the real system date, formatted in the settings locale as weekday, day and full
        // month name.
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM", locale));
        drawText(g, PhoneSettingsStore.text("Hava Durumu", "Weather"), 26, 91, 19, 0xFFFFFFFF, false);
        drawText(g, date, 26, 121, 7, 0xFFAFBBC8, false);

        drawRoundedRect(g, x(20), y(151), x(280), y(340), size(24), weather.cardColor);
        fillCircle(g, x(245), y(195), size(76), weather.glowColor);
        // Copies the 64-pixel cell at u = iconIndex * 64 and scales it to size(72). CLEAR, RAIN
        // and THUNDER use cells 0, 2 and 3.
        g.m_280411_(ICONS, x(40), y(179), size(72), size(72), weather.iconIndex * CELL, 0, CELL, CELL, 256, 64);
        drawText(g, weather.temperature, 137, 183, 34, 0xFFFFFFFF, false);
        PhoneModernText.drawColoredFitted(g, weather.localized(), x(139), y(228), size(12), size(115), 0xFFFFFFFF);
        drawText(g, weather.range, 139, 257, 8, 0xFFD7E0EA, false);

        drawText(g, PhoneSettingsStore.text("Minecraft Dünyası", "Minecraft World"), 40, 298, 8, 0xFFB8C4D0, false);
        drawText(g, minecraftClock(), 238, 298, 8, 0xFFFFFFFF, true);
        // Each tile repeats the null checks, so a missing world reads No rather than failing.
        info(g, 20, 364, 123, 434, PhoneSettingsStore.text("Yağış", "Rain"),
                f_96541_ != null && f_96541_.f_91073_ != null && f_96541_.f_91073_.m_46471_() ? PhoneSettingsStore.text("Var", "Yes") : PhoneSettingsStore.text("Yok", "No"));
        info(g, 133, 364, 280, 434, PhoneSettingsStore.text("Gök Gürültüsü", "Thunder"),
                f_96541_ != null && f_96541_.f_91073_ != null && f_96541_.f_91073_.m_46470_() ? PhoneSettingsStore.text("Var", "Yes") : PhoneSettingsStore.text("Yok", "No"));

        drawRoundedRect(g, x(20), y(454), x(280), y(548), size(18), 0xC2172433);
        drawText(g, PhoneSettingsStore.text("Dünya tahmini", "World forecast"), 35, 470, 8, 0xFF8FA0B1, false);
        drawText(g, forecastText(), 35, 494, 11, 0xFFFFFFFF, false);
        drawText(g, PhoneSettingsStore.text("Hava bilgisi gerçek dünya API'si kullanmaz.", "Weather follows the Minecraft world only."), 35, 522, 6, 0xFF96A5B4, false);
        drawHomeIndicator(g); drawFrame(g);
    }

    /**
     * The value is drawn at the box's horizontal midpoint with the last flag true, while the title
     * sits at the left inset with false.
     */
    private void info(GuiGraphics g, int left, int top, int right, int bottom, String title, String value) {
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(16), 0xC2172433);
        drawText(g, title, left + 14, top + 14, 7, 0xFF8FA0B1, false);
        drawText(g, value, (left + right) / 2F, top + 38, 12, 0xFFFFFFFF, true);
    }

    private String forecastText() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return PhoneSettingsStore.text("Dünya yükleniyor", "World loading");
        // Thunder is checked before rain here and in state(), so a world for which both m_46470_
        // and m_46471_ are true shows the storm variant.
        if (f_96541_.f_91073_.m_46470_()) return PhoneSettingsStore.text("Fırtına devam ediyor", "Storm in progress");
        if (f_96541_.f_91073_.m_46471_()) return PhoneSettingsStore.text("Yağmur devam ediyor", "Rain in progress");
        return PhoneSettingsStore.text("Gökyüzü açık", "Clear skies");
    }

    private WeatherState state() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return WeatherState.CLEAR;
        if (f_96541_.f_91073_.m_46470_()) return WeatherState.THUNDER;
        if (f_96541_.f_91073_.m_46471_()) return WeatherState.RAIN;
        return WeatherState.CLEAR;
    }

    private String minecraftClock() {
        // floorMod keeps even negative world time within 0..23999.
        long time = f_96541_ == null || f_96541_.f_91073_ == null ? 0L : Math.floorMod(f_96541_.f_91073_.m_46468_(), 24_000L);
        // Day time 0 corresponds to 06:00.
        long hours = Math.floorMod(time / 1000L + 6L, 24L);
        // Example: time 18500 gives hour (18 + 6) mod 24 = 0 and minutes 500 * 60 / 1000 = 30,
        // shown as 00:30.
        long minutes = (time % 1000L) * 60L / 1000L;
        return String.format(java.util.Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a left click can hit the back button; everything else goes to the parent.
        if (button == 0 && handleBackButton(mouseX, mouseY)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private enum WeatherState {
        /**
         * Each preset carries its icon cell, temperature text, range text, card color and glow
         * color. The temperatures and ranges are fixed display text, not measured values.
         */
        CLEAR(0, "18°", "↑ 24°   ↓ 12°", 0xFF27486A, 0x3788D2F7),
        RAIN(2, "14°", "↑ 16°   ↓ 9°", 0xFF284158, 0x365A87B8),
        THUNDER(3, "12°", "↑ 14°   ↓ 8°", 0xFF443C64, 0x308A68D4);

        final int iconIndex; final String temperature; final String range; final int cardColor; final int glowColor;
        WeatherState(int iconIndex, String temperature, String range, int cardColor, int glowColor) {
            this.iconIndex = iconIndex; this.temperature = temperature; this.range = range; this.cardColor = cardColor; this.glowColor = glowColor;
        }
        /**
         * Uses the three-variant text overload, unlike the two-variant calls elsewhere in this
         * screen.
         */
        String localized() { return switch (this) {
            case CLEAR -> PhoneSettingsStore.text("Açık", "Clear", "Despejado");
            case RAIN -> PhoneSettingsStore.text("Yağmurlu", "Rain", "Lluvioso");
            case THUNDER -> PhoneSettingsStore.text("Fırtınalı", "Storm", "Tormenta");
        };}
    }
}
