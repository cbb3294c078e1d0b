/*
 * Lists three games as cards, each with a button that either opens the game or runs a timed fake
 * install. A click on a card's button opens an installed app through ZPhoneClient. If the app is
 * not installed and nothing else is installing, the click records the app and the start time in
 * installing and installStartedAt instead. The drawing method reads that state to show a progress
 * bar. m_86600_ finishes the install once INSTALL_DURATION_MS has passed: it calls
 * PhoneAppInstallStore.install and sets a toast, which is drawn until toastUntil.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneAppInstallStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneMineStoreScreen extends AbstractZPhoneScreen {
    /**
     * Length of the simulated download. Progress is elapsed time divided by this, so after 425 ms
     * the bar is half full.
     */
    private static final long INSTALL_DURATION_MS = 850L;
    /**
     * Parallel to CARD_TOPS: card i uses GAMES[i] and CARD_TOPS[i] in both drawing and click
     * handling. Both loops run over GAMES.length, so the two arrays must keep the same length.
     */
    private static final PhoneApp[] GAMES = {
            PhoneApp.BLOCK_SNAKE, PhoneApp.CREEPER_RUSH, PhoneApp.GEM_PAIRS
    };
    /**
     * Top edge of each card in layout units. Cards are 130 tall, so the spacing of 148 leaves an
     * 18 unit gap between them.
     */
    private static final int[] CARD_TOPS = {112, 260, 408};

    /**
     * App whose simulated install is running, or null. Only one install runs at a time, because a
     * click starts a new one only while this is null.
     */
    private PhoneApp installing;
    private long installStartedAt;
    /**
     * Message drawn at the bottom while the current time is before toastUntil. It stays empty
     * until the first successful install.
     */
    private String toast = "";
    private long toastUntil;

    public ZPhoneMineStoreScreen() {
        super(Component.m_237113_("MineStore"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(x(3), y(8), x(297), y(606), 0xFF07101A);
        fillCircle(g, x(256), y(78), size(82), 0x241E8DFF);
        drawStatusBar(g);

        drawBackButton(g, PhoneSettingsStore.text("Geri", "Back"));
        PhoneModernText.drawColored(
                g,
                "MineStore",
                x(61),
                y(52),
                size(20),
                0xFFFFFFFF
        );
        PhoneModernText.drawColored(
                g,
                PhoneSettingsStore.text(
                        "Telefonuna yeni oyunlar indir",
                        "Download new games to your phone"
                ),
                x(24),
                y(86),
                size(8),
                0xFF9FB0C1
        );

        for (int i = 0; i < GAMES.length; i++) {
            drawGameCard(g, GAMES[i], CARD_TOPS[i], mouseX, mouseY);
        }

        // The toast is drawn only while it is non-blank and not expired. After expiry the text
        // stays in the field but is no longer drawn.
        if (!toast.isBlank() && System.currentTimeMillis() < toastUntil) {
            drawRoundedRect(
                    g,
                    x(34),
                    y(548),
                    x(266),
                    y(579),
                    size(15),
                    0xE6232D3A
            );
            PhoneModernText.drawCenteredColored(
                    g,
                    toast,
                    x(150),
                    y(557),
                    size(8),
                    0xFFFFFFFF
            );
        }

        // Home indicator and frame are drawn last, so they sit on top of the cards and the toast.
        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Draws one card: a background that lightens on hover, the icon, name, description and detail
     * lines, and the action button. Below the text it shows a progress bar while this app
     * installs, otherwise a size or home-screen label.
     */
    private void drawGameCard(
            GuiGraphics g,
            PhoneApp app,
            int top,
            int mouseX,
            int mouseY
    ) {
        boolean installed = PhoneAppInstallStore.isInstalled(app);
        boolean working = installing == app;
        // Hover uses the whole card rectangle, while clicks in m_6375_ only react inside the
        // button area.
        boolean hover = inside(mouseX, mouseY, 18, top, 282, top + 130);
        drawRoundedRect(
                g,
                x(18),
                y(top),
                x(282),
                y(top + 130),
                size(22),
                hover ? 0xFF1D2B3B : 0xFF151F2B
        );
        int iconSize = size(57);
        MPhoneAppIconRenderer.draw(
                g,
                app,
                x(31),
                y(top + 21),
                iconSize,
                hover
        );
        PhoneModernText.drawColored(
                g,
                app.displayName(),
                x(101),
                y(top + 20),
                size(13),
                0xFFFFFFFF
        );
        PhoneModernText.drawColored(
                g,
                description(app),
                x(101),
                y(top + 47),
                size(7),
                0xFF9EADBC
        );
        PhoneModernText.drawColored(
                g,
                detail(app),
                x(101),
                y(top + 65),
                size(7),
                0xFF75889B
        );

        // Installed apps get a grey button; the others use the app's launch colour.
        drawRoundedRect(
                g,
                x(194),
                y(top + 91),
                x(267),
                y(top + 119),
                size(14),
                installed ? 0xFF2D3946 : app.launchColor()
        );
        // Installed apps read Open, the app currently installing reads Loading, and the rest read
        // Install.
        String button = installed
                ? PhoneSettingsStore.text("Aç", "Open")
                : working
                ? PhoneSettingsStore.text("İniyor", "Loading")
                : PhoneSettingsStore.text("Yükle", "Install");
        PhoneModernText.drawCenteredColored(
                g,
                button,
                x(230),
                y(top + 99),
                size(8),
                0xFFFFFFFF
        );
        if (working) {
            // Elapsed time over INSTALL_DURATION_MS, capped at 1. Drawing can continue past the
            // duration until m_86600_ clears installing.
            float progress = Math.min(
                    1.0F,
                    (System.currentTimeMillis() - installStartedAt)
                            / (float) INSTALL_DURATION_MS
            );
            drawRoundedRect(
                    g,
                    x(101),
                    y(top + 100),
                    x(184),
                    y(top + 108),
                    size(4),
                    0xFF344353
            );
            // The track spans 101 to 184, which is 83 units. At progress 0.5 the fill is 101 +
            // round(41.5) = 143.
            int fill = 101 + Math.round(83 * progress);
            // Skipped while the fill is still 101, when the filled bar would have zero width.
            if (fill > 101) {
                drawRoundedRect(
                        g,
                        x(101),
                        y(top + 100),
                        x(fill),
                        y(top + 108),
                        size(4),
                        0xFFEAF4FF
                );
            }
        } else {
            PhoneModernText.drawColored(
                    g,
                    installed
                            ? PhoneSettingsStore.text(
                            "Ana ekranda",
                            "On Home Screen"
                    )
                            : "24 MB",
                    x(101),
                    y(top + 99),
                    size(7),
                    installed ? 0xFF71DAA0 : 0xFF8C9BAA
            );
        }
    }

    /**
     * Short description per game. Any app not listed here gets an empty string, which leaves the
     * line blank.
     */
    private String description(PhoneApp app) {
        return switch (app) {
            case BLOCK_SNAKE -> PhoneSettingsStore.text(
                    "Klasik yılan, Minecraft tarzı",
                    "Classic snake, Minecraft style"
            );
            case CREEPER_RUSH -> PhoneSettingsStore.text(
                    "Engellerden zıpla ve kaç",
                    "Jump and dodge the obstacles"
            );
            case GEM_PAIRS -> PhoneSettingsStore.text(
                    "Eşleşen taşları bul",
                    "Find the matching gems"
            );
            default -> "";
        };
    }

    /**
     * Genre and controls line, with the same empty-string fallback for unlisted apps.
     */
    private String detail(PhoneApp app) {
        return switch (app) {
            case BLOCK_SNAKE -> PhoneSettingsStore.text(
                    "Arcade • Yön tuşları",
                    "Arcade • Arrow controls"
            );
            case CREEPER_RUSH -> PhoneSettingsStore.text(
                    "Koşu • Tek dokunuş",
                    "Runner • One tap"
            );
            case GEM_PAIRS -> PhoneSettingsStore.text(
                    "Bulmaca • Hafıza",
                    "Puzzle • Memory"
            );
            default -> "";
        };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        if (handleBackButton(mouseX, mouseY)) {
            return true;
        }
        for (int i = 0; i < GAMES.length; i++) {
            PhoneApp app = GAMES[i];
            int top = CARD_TOPS[i];
            // The hit area is slightly larger than the drawn button (194..267 by top+91..top+119),
            // so clicks just outside its edge still count.
            if (inside(mouseX, mouseY, 188, top + 84, 274, top + 125)) {
                if (PhoneAppInstallStore.isInstalled(app)) {
                    ZPhoneClient.openSharedApp(app, this);
                } else if (installing == null) {
                    installing = app;
                    installStartedAt = System.currentTimeMillis();
                }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 goes back through PhoneNavigationState instead of the default key handling.
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Completes the install once the elapsed time reaches INSTALL_DURATION_MS. Because
        // installing is cleared before install() is called, a false result still frees the slot
        // for another click.
        if (installing != null
                && System.currentTimeMillis() - installStartedAt
                >= INSTALL_DURATION_MS) {
            PhoneApp app = installing;
            installing = null;
            // The toast is set only when install reports true; on false no message appears.
            if (PhoneAppInstallStore.install(app)) {
                toast = PhoneSettingsStore.text(
                        "Ana ekrana yüklendi",
                        "Installed to Home Screen"
                );
                // The toast stays visible for 2.2 seconds from completion.
                toastUntil = System.currentTimeMillis() + 2200L;
            }
        }
    }
}
