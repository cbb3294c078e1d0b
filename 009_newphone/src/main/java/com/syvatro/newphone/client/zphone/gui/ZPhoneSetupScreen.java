/*
 * Runs a first-use setup wizard whose pages are chosen by an integer step: 0 language, 1 passcode,
 * 2 identity, 3 appearance and 4 quick guide. Every step change is written through
 * PhoneSettingsStore.setSetupStep, so reopening the screen resumes at the same page. Drawing
 * dispatches on step, while click and key handlers change step, settings or PIN state. When
 * pinStage is not NONE, a full-screen PIN overlay is drawn on top and takes all input, moving
 * through VERIFY, CREATE, CONFIRM and SAVED. The periodic hook then closes a saved overlay, and
 * after a completed setup it hands control to the lock screen once the finish animation has run.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhoneAppLayoutStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneHeldModelState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * All positions are design units passed through x(), y() and size(), and each hit box in the input
 * handlers repeats the rectangle drawn for it, so moving a control means changing both places.
 */
public final class ZPhoneSetupScreen extends AbstractZPhoneScreen {
    private static final ResourceLocation APP_ICONS =
            new ResourceLocation("newphone", "textures/gui/phone/app_icons.png");

    /**
     * The atlas is 384 wide and each icon cell is 96, so it holds four cells per row;
     * drawMiniAppIcon relies on this when it uses iconIndex % 4.
     */
    private static final int ICON_TEXTURE_SIZE = 384;
    private static final int ICON_CELL = 96;
    /**
     * Kept longer than the 600 ms circle animation in drawFinish, so the circle reaches full size
     * before the lock screen replaces this screen.
     */
    private static final long FINISH_DURATION_MS = 850L;
    /**
     * The language list and its click handler both place row i at LANGUAGE_TOP + i *
     * LANGUAGE_ROW_HEIGHT; for example, row 2 starts at 188 + 58 = 246.
     */
    private static final int LANGUAGE_TOP = 188;
    private static final int LANGUAGE_ROW_HEIGHT = 29;

    private static final int SURFACE = 0xFFF5F5F7;
    private static final int CARD = 0xFFFFFFFF;
    private static final int TEXT = 0xFF17171A;
    private static final int MUTED = 0xFF656871;
    private static final int FAINT = 0xFF9699A2;
    private static final int LINE = 0xFFE1E3E8;
    private static final int BLUE = 0xFF477FF5;
    private static final int BLUE_HOVER = 0xFF3972EA;
    private static final int SOFT_BLUE = 0xFFE8F0FF;
    private static final int SOFT_RED = 0xFFFFECEE;

    /**
     * Current wizard page. Rendering treats any value other than 1 to 4 as the language page,
     * while the click handler only tests the exact values 0, 1, 3 and 4.
     */
    private int step;
    private boolean finishing;
    private long finishStartedAt;
    /**
     * Deadline for a red failure notice, shared by the passcode page (PIN removal failed) and the
     * quick guide (setup could not be completed). Each failure sets it 3000 ms ahead.
     */
    private long noticeUntil;

    /**
     * NONE hides the PIN overlay; any other stage draws it and routes every click and key to it.
     */
    private PinStage pinStage = PinStage.NONE;
    /**
     * Holds at most four digit characters; appendPinDigit acts on the stage as soon as the fourth
     * one arrives.
     */
    private final StringBuilder pinInput = new StringBuilder();
    /**
     * First entry from the CREATE stage, compared against the CONFIRM entry. It is reset to empty
     * whenever the flow restarts.
     */
    private String firstPin = "";
    /**
     * When not blank, this replaces the stage's default prompt in the overlay; it holds both
     * success and error messages.
     */
    private String pinNotice = "";
    private boolean pinNoticeError;
    /**
     * Start time of the SAVED stage. The periodic hook closes the overlay 650 ms after it.
     */
    private long pinSavedAt;

    public ZPhoneSetupScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("MPhone Kurulum", "MPhone Setup")));
        // Restores saved progress so an interrupted setup resumes on the same page.
        this.step = PhoneSettingsStore.setupStep();
    }

    @Override
    protected void drawText(GuiGraphics graphics, String text, float designX, float designY, float designHeight,
                            int color, boolean centered) {
        // A null string is drawn as empty instead of being passed to the text renderer.
        String safe = text == null ? "" : text;
        if (centered) {
            PhoneModernText.drawCenteredColoredNoShadow(graphics, safe, x(designX), y(designY),
                    size(designHeight), color);
        } else {
            PhoneModernText.drawColoredNoShadow(graphics, safe, x(designX), y(designY),
                    size(designHeight), color);
        }
    }

    /**
     * Per-frame draw. The order sets layering: surface, then status bar, then page or finish view,
     * then the PIN overlay over the page, and finally the home indicator and frame over
     * everything.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        drawRoundedRect(graphics, x(8), y(8), x(292), y(602), size(24), SURFACE);
        drawLightStatusBar(graphics);

        if (finishing) {
            drawFinish(graphics);
        } else {
            // The language page is the first step, so it has no back link.
            if (step > 0) drawBackLink(graphics, mouseX, mouseY);
            switch (step) {
                case 1 -> drawPasscode(graphics, mouseX, mouseY);
                case 2 -> drawIdentity(graphics, mouseX, mouseY);
                case 3 -> drawAppearance(graphics, mouseX, mouseY);
                case 4 -> drawQuickGuide(graphics, mouseX, mouseY);
                default -> drawLanguage(graphics, mouseX, mouseY);
            }
        }

        if (pinStage != PinStage.NONE) {
            drawPinOverlay(graphics, mouseX, mouseY);
        }

        drawLightHomeIndicator(graphics);
        drawFrame(graphics);
    }

    /**
     * Time-based transitions live here because the draw and input paths only record start times.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();

        long now = System.currentTimeMillis();
        // Clicks and keys are ignored in SAVED, so this timeout is the only way out of that stage;
        // it lands on the identity step.
        if (pinStage == PinStage.SAVED && now - pinSavedAt >= 650L) {
            closePinOverlay();
            step = 2;
            PhoneSettingsStore.setSetupStep(step);
        }

        // Checked on every call while finishing stays true, after at least FINISH_DURATION_MS has
        // passed since advance set finishStartedAt.
        if (finishing && now - finishStartedAt >= FINISH_DURATION_MS) {
            ZPhoneClient.showLockScreen();
        }
    }

    private void drawLightStatusBar(GuiGraphics graphics) {
        drawStatusBar(graphics, TEXT, SURFACE);
    }

    private void drawBackLink(GuiGraphics graphics, int mouseX, int mouseY) {
        // The same rectangle is tested in the click handler to trigger goBack.
        boolean hover = inside(mouseX, mouseY, 16, 47, 96, 87);
        int color = hover ? BLUE_HOVER : BLUE;
        drawLine(graphics, 29, 62, 23, 68, color, 2);
        drawLine(graphics, 23, 68, 29, 74, color, 2);
        drawText(graphics, text("Geri", "Back"), 36, 61, 7, color, false);
    }

    private void drawLanguage(GuiGraphics graphics, int mouseX, int mouseY) {
        drawGlobeIcon(graphics, 150, 128);

        drawRoundedRect(graphics, x(24), y(LANGUAGE_TOP), x(276), y(508),
                size(9), CARD);

        List<String> codes = PhoneSettingsStore.languageCodes();
        // A divider is drawn under every row except the last, so the list ends flush with its
        // card.
        for (int i = 0; i < codes.size(); i++) {
            int rowTop = LANGUAGE_TOP + i * LANGUAGE_ROW_HEIGHT;
            drawLanguageRow(graphics, PhoneSettingsStore.languageLabel(i), codes.get(i), rowTop, mouseX, mouseY);
            if (i < codes.size() - 1) {
                graphics.m_280509_(x(40), y(rowTop + LANGUAGE_ROW_HEIGHT - 1), x(260), y(rowTop + LANGUAGE_ROW_HEIGHT),
                        LINE);
            }
        }

        drawPrimaryButton(graphics, text("Devam", "Continue"), mouseX, mouseY);
    }

    private void drawLanguageRow(GuiGraphics graphics, String label, String languageCode, int rowTop,
                                 int mouseX, int mouseY) {
        // Selection follows the stored language, so a click repaints this row at once with no
        // local state.
        boolean selected = PhoneSettingsStore.language().equals(languageCode);
        // The hit box ends one unit above the next row's top so neighbouring rows never both
        // match; the click handler uses the same bounds.
        boolean hover = inside(mouseX, mouseY, 24, rowTop, 276, rowTop + LANGUAGE_ROW_HEIGHT - 1);
        if (hover) {
            drawRoundedRect(graphics, x(27), y(rowTop + 2), x(273), y(rowTop + LANGUAGE_ROW_HEIGHT - 2),
                    size(7), 0xFFF0F3F8);
        }
        drawText(graphics, label, 42, rowTop + 7, 8, TEXT, false);

        if (selected) {
            drawText(graphics, text("Varsayılan", "Default"), 218, rowTop + 8, 6, BLUE, true);
            fillCircle(graphics, x(259), y(rowTop + 14), size(8), BLUE);
            drawCheck(graphics, 259, rowTop + 14, 0xFFFFFFFF, 1);
        } else {
            drawLine(graphics, 257, rowTop + 9, 262, rowTop + 14, FAINT, 1);
            drawLine(graphics, 262, rowTop + 14, 257, rowTop + 19, FAINT, 1);
        }
    }

    private void drawPasscode(GuiGraphics graphics, int mouseX, int mouseY) {
        drawLockIcon(graphics, 150, 132);
        drawText(graphics, text("Bir PIN Oluştur", "Create a Passcode"), 150, 193, 14, TEXT, true);
        drawText(graphics, text("PIN, telefonundaki bilgileri korur.", "A passcode helps protect the information"),
                150, 226, 7, MUTED, true);
        drawText(graphics, text("Dilersen bu adımı atlayabilirsin.", "stored on your phone. You can skip this step."),
                150, 247, 7, MUTED, true);

        // Whether a PIN already exists changes the dots, the labels of both buttons and what the
        // secondary button does when clicked.
        boolean hasPin = PhoneSecurityStore.hasPin();
        for (int i = 0; i < 4; i++) {
            if (hasPin) {
                fillCircle(graphics, x(126 + i * 16), y(290), size(5), BLUE);
            } else {
                fillCircle(graphics, x(126 + i * 16), y(290), size(6), LINE);
                fillCircle(graphics, x(126 + i * 16), y(290), size(3), SURFACE);
            }
        }

        // This label is clickable too; the click handler opens the PIN overlay for the box 102,306
        // to 198,334.
        drawText(graphics, text("PIN Seçenekleri", "Passcode Options"), 150, 317, 6, BLUE, true);

        boolean primaryHover = inside(mouseX, mouseY, 46, 345, 254, 389);
        drawRoundedRect(graphics, x(46), y(345), x(254), y(389), size(8), primaryHover ? BLUE_HOVER : BLUE);
        drawText(graphics, hasPin ? text("PIN'i Değiştir", "Change Passcode")
                : text("4 Haneli PIN Oluştur", "Create 4-Digit Passcode"), 150, 360, 8, 0xFFFFFFFF, true);

        boolean secondaryHover = inside(mouseX, mouseY, 46, 399, 254, 443);
        int secondaryBase = hasPin ? SOFT_BLUE : SOFT_RED;
        // Each base colour has its own hover shade: blue when keeping an existing PIN, red when
        // skipping the passcode.
        int secondaryColor = hasPin
                ? (secondaryHover ? 0xFFDCE7FC : secondaryBase)
                : (secondaryHover ? 0xFFFFDFE3 : SOFT_RED);
        drawRoundedRect(graphics, x(46), y(399), x(254), y(443), size(8), secondaryColor);
        drawText(graphics, hasPin ? text("Mevcut PIN'i Koru", "Keep Current Passcode")
                : text("PIN Kullanmadan Devam Et", "Continue Without a Passcode"), 150, 414, 7,
                hasPin ? BLUE : 0xFFD54A56, true);

        // Shown for three seconds after skipPasscode fails to delete a stored PIN.
        if (System.currentTimeMillis() < noticeUntil) {
            drawText(graphics, text("PIN kaldırılamadı", "Could not remove the passcode"), 150, 464, 6, 0xFFD54A56, true);
        }
    }

    private void drawIdentity(GuiGraphics graphics, int mouseX, int mouseY) {
        drawScanFrame(graphics, 150, 151);

        String selfUuid = PhoneClientData.selfUuid();
        // Falls back to f_91074_'s m_20149_ only when the client data has no UUID and both objects
        // are present.
        if ((selfUuid == null || selfUuid.isBlank()) && f_96541_ != null && f_96541_.f_91074_ != null) {
            selfUuid = f_96541_.f_91074_.m_20149_();
        }

        drawRoundedRect(graphics, x(116), y(117), x(184), y(185), size(9), 0xFFE8F0FF);
        PhonePlayerHeadRenderer.draw(graphics, selfUuid, x(120), y(121), size(60));

        String name = PhoneClientData.selfName();
        if ((name == null || name.isBlank()) && f_96541_ != null && f_96541_.f_91074_ != null) {
            name = f_96541_.f_91074_.m_7755_().getString();
        }
        // Last fallback, so the title is never blank.
        if (name == null || name.isBlank()) name = text("Oyuncu", "Player");

        // fitText trims to 232 design units at height 14 and adds an ellipsis, so long names stay
        // inside the card.
        drawText(graphics, fitText(name, 14, 232), 150, 211, 14, TEXT, true);

        String phoneNumber = PhoneClientData.formattedSelfPhoneNumber();
        if (phoneNumber == null || phoneNumber.isBlank()) {
            phoneNumber = text("Numara hazırlanıyor", "Preparing phone number");
        }
        drawText(graphics, fitText(phoneNumber, 8, 220), 150, 245, 8, MUTED, true);

        drawText(graphics, text("Bu kimlik aramalarında ve", "This identity appears in your calls"),
                150, 285, 7, MUTED, true);
        drawText(graphics, text("mesajlarında görünür.", "and messages."), 150, 306, 7, MUTED, true);
        drawPrimaryButton(graphics, text("Devam", "Continue"), mouseX, mouseY);
    }

    private void drawAppearance(GuiGraphics graphics, int mouseX, int mouseY) {
        drawText(graphics, text("Görünüm", "Appearance"), 150, 99, 14, TEXT, true);
        drawText(graphics, text("Uygulamaların ana ekranında nasıl", "Choose how apps are arranged"),
                150, 129, 7, MUTED, true);
        drawText(graphics, text("görüneceğini seç.", "on your Home screen."), 150, 150, 7, MUTED, true);

        boolean classic = PhoneSettingsStore.homeLayoutMode()
                == PhoneSettingsStore.HomeLayoutMode.CLASSIC;

        // The left preview always shows the classic layout and the right one the all-apps layout;
        // only the highlight moves with the stored mode.
        drawHomePreview(graphics, 34, 180, true, classic, mouseX, mouseY);
        drawHomePreview(graphics, 158, 180, false, !classic, mouseX, mouseY);

        drawText(graphics, text("Klasik", "Classic"), 89, 405, 8, TEXT, true);
        drawText(graphics, text("Tek Sayfa", "All Apps"), 213, 405, 8, TEXT, true);

        drawRadio(graphics, 89, 439, classic);
        drawRadio(graphics, 213, 439, !classic);

        drawPrimaryButton(graphics, text("Devam", "Continue"), mouseX, mouseY);
    }

    /**
     * Draws a miniature home screen with the real visible and dock apps. x and y are the design
     * top-left of a 108 by 204 preview, and the hover box adds a margin around it.
     */
    private void drawHomePreview(GuiGraphics graphics, int x, int y, boolean classic, boolean selected,
                                 int mouseX, int mouseY) {
        int width = 108;
        int height = 204;
        boolean hover = inside(mouseX, mouseY, x - 4, y - 4, x + width + 4, y + height + 10);

        int frame = selected ? BLUE : (hover ? 0xFFAABFF0 : LINE);
        drawRoundedRect(graphics, x(x - 2), y(y - 2), x(x + width + 2), y(y + height + 2), size(11), frame);
        drawRoundedRect(graphics, x(x), y(y), x(x + width), y(y + height), size(9), 0xFF122238);
        drawRoundedRect(graphics, x(x + 4), y(y + 4), x(x + width - 4), y(y + height - 4), size(7), 0xFF183B60);

        drawRoundedRect(graphics, x(x + 45), y(y + 7), x(x + 63), y(y + 11), size(2), 0xFF0A111A);

        List<PhoneApp> apps = PhoneAppLayoutStore.visibleHomeApps();

        if (classic) {
            drawRoundedRect(graphics, x(x + 9), y(y + 18), x(x + width - 9), y(y + 57),
                    size(6), 0xCC245D89);
            fillCircle(graphics, x(x + 25), y(y + 37), size(9), 0xFFFFD76B);

            // The classic preview shows a fixed weather widget with a sun circle and this constant
            // temperature text.
            String temperature = "18\u00B0";
            drawText(graphics, temperature, x + 65, y + 29, 8, 0xFFFFFFFF, true);

            drawRoundedRect(graphics, x(x + 10), y(y + 64), x(x + width - 10), y(y + 75),
                    size(5), 0x65212D3E);

            // Six fixed slots in a 3 by 2 grid; with fewer apps only the first apps.size() slots
            // are filled.
            int[] xs = {x + 24, x + 54, x + 84, x + 24, x + 54, x + 84};
            int[] ys = {y + 96, y + 96, y + 96, y + 132, y + 132, y + 132};
            for (int i = 0; i < Math.min(6, apps.size()); i++) {
                drawMiniAppIcon(graphics, apps.get(i), xs[i], ys[i], 17);
            }
        } else {
            // Shows up to 20 apps, four per row, 26 units apart across and 28 down. For example, i
            // = 9 gives column 1 and row 2, so the centre is (x + 41, y + 87).
            int count = Math.min(20, apps.size());
            for (int i = 0; i < count; i++) {
                int col = i % 4;
                int row = i / 4;
                drawMiniAppIcon(graphics, apps.get(i), x + 15 + col * 26, y + 31 + row * 28, 13);
            }
        }

        drawRoundedRect(graphics, x(x + 16), y(y + 165), x(x + width - 16), y(y + 192),
                size(8), 0x55222C3E);

        List<PhoneApp> dockApps = PhoneAppLayoutStore.dockApps();
        // Draws the first two dock apps at most, and each is guarded by a size check, so an empty
        // dock leaves only the bar.
        if (!dockApps.isEmpty()) drawMiniAppIcon(graphics, dockApps.get(0), x + 39, y + 178, 17);
        if (dockApps.size() > 1) drawMiniAppIcon(graphics, dockApps.get(1), x + 69, y + 178, 17);
    }

    private void drawMiniAppIcon(GuiGraphics graphics, PhoneApp app, int centerX, int centerY, int designSize) {
        int actualSize = size(designSize);
        // Apps handled by MPhoneAppIconRenderer are drawn by it, and the atlas is used only for
        // the others.
        if (MPhoneAppIconRenderer.handles(app)) {
            MPhoneAppIconRenderer.draw(graphics, app, x(centerX) - actualSize / 2, y(centerY) - actualSize / 2,
                    actualSize, false);
            return;
        }

        // Maps iconIndex to a cell in the 4-column atlas. For example, index 6 gives column 2 and
        // row 1, so the source is (192, 96).
        int atlasX = (app.iconIndex() % 4) * ICON_CELL;
        int atlasY = (app.iconIndex() / 4) * ICON_CELL;

        // Scales the 96-unit source cell to actualSize, centred on the design point.
        graphics.m_280411_(APP_ICONS,
                x(centerX) - actualSize / 2,
                y(centerY) - actualSize / 2,
                actualSize,
                actualSize,
                atlasX,
                atlasY,
                ICON_CELL,
                ICON_CELL,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE);
    }

    private void drawRadio(GuiGraphics graphics, int centerX, int centerY, boolean selected) {
        // The inner circle is blue when selected, so the check is drawn on solid blue; otherwise
        // SURFACE hollows it into a ring.
        fillCircle(graphics, x(centerX), y(centerY), size(10), selected ? BLUE : 0xFFC6C9D0);
        fillCircle(graphics, x(centerX), y(centerY), size(6), selected ? BLUE : SURFACE);
        if (selected) drawCheck(graphics, centerX, centerY, 0xFFFFFFFF, 1);
    }

    private void drawQuickGuide(GuiGraphics graphics, int mouseX, int mouseY) {
        drawText(graphics, text("Kısa Rehber", "Quick Guide"), 150, 88, 14, TEXT, true);
        drawText(graphics, text("MPhone'da hızlıca gezin.", "Move around MPhone with ease."),
                150, 118, 7, MUTED, true);

        // Rows start 94 units apart at 148, 242 and 336. drawGuideRow uses the 148 value to skip
        // the divider above the first row.
        drawGuideRow(graphics, 148, TutorialIcon.ESC, "ESC",
                text("Uygulama içindeyken bir önceki", "Return to the previous screen"),
                text("ekrana dön.", "while you are inside an app."));
        drawGuideRow(graphics, 242, TutorialIcon.HOME, text("Ana Ekran", "Home"),
                text("Alt ortadaki çubuğa dokunarak", "Tap the bottom-center bar to"),
                text("ana ekrana dön.", "return Home."));
        drawGuideRow(graphics, 336, TutorialIcon.CONTROLS, text("Kontrol Merkezi", "Control Center"),
                text("Sağ üst köşeden aşağı", "Swipe down from the top-right"),
                text("kaydırarak aç.", "corner to open it."));

        drawText(graphics, text("Ana ekrana dönüş aramayı sonlandırmaz.",
                        "Returning Home does not end a call."),
                150, 454, 6, BLUE, true);

        // Shown for three seconds after advance finds that completeSetup returned false.
        if (System.currentTimeMillis() < noticeUntil) {
            drawText(graphics, text("Ayarlar kaydedilemedi", "Could not save settings"),
                    150, 481, 6, 0xFFD54A56, true);
        }

        // On this step the primary button finishes setup instead of moving to another page.
        drawPrimaryButton(graphics, text("MPhone'u Aç", "Open MPhone"), mouseX, mouseY);
    }

    private void drawGuideRow(GuiGraphics graphics, int top, TutorialIcon icon, String title,
                              String firstLine, String secondLine) {
        // Dividers go only above rows after the first one, so the literal 148 must match the first
        // row's top.
        if (top > 148) {
            graphics.m_280509_(x(28), y(top - 1), x(272), y(top), LINE);
        }

        drawTutorialIcon(graphics, icon, top);
        drawText(graphics, title, 104, top + 15, 9, TEXT, false);
        drawText(graphics, firstLine, 104, top + 43, 7, MUTED, false);
        drawText(graphics, secondLine, 104, top + 64, 7, MUTED, false);
    }

    private void drawTutorialIcon(GuiGraphics graphics, TutorialIcon icon, int top) {
        // The ESC icon is a keycap and returns early; the other two icons share a phone outline.
        if (icon == TutorialIcon.ESC) {
            drawRoundedRect(graphics, x(39), y(top + 18), x(88), y(top + 57), size(7), BLUE);
            drawRoundedRect(graphics, x(42), y(top + 21), x(85), y(top + 54), size(5), SURFACE);
            drawText(graphics, "ESC", 63.5f, top + 32, 7, BLUE, true);
            return;
        }

        drawRoundedRect(graphics, x(45), y(top + 8), x(83), y(top + 67), size(8), BLUE);
        drawRoundedRect(graphics, x(48), y(top + 11), x(80), y(top + 64), size(6), SURFACE);

        if (icon == TutorialIcon.HOME) {
            drawRoundedRect(graphics, x(54), y(top + 53), x(74), y(top + 57), size(2), BLUE);
        } else {
            drawLine(graphics, 64, top + 20, 64, top + 46, BLUE, 2);
            drawLine(graphics, 56, top + 38, 64, top + 46, BLUE, 2);
            drawLine(graphics, 72, top + 38, 64, top + 46, BLUE, 2);
        }
    }

    /**
     * Shared bottom button. Its rectangle is also tested in the click handler, which ignores it on
     * step 1, where the passcode page has its own buttons.
     */
    private void drawPrimaryButton(GuiGraphics graphics, String label, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, 24, 516, 276, 566);
        drawRoundedRect(graphics, x(24), y(516), x(276), y(566), size(9), hover ? BLUE_HOVER : BLUE);
        drawText(graphics, label, 150, 533, 9, 0xFFFFFFFF, true);
    }

    /**
     * Built by layering: each SURFACE shape drawn after a BLUE one cuts it into a ring, giving an
     * outer circle, an equator, a meridian bar and an inner ellipse.
     */
    private void drawGlobeIcon(GuiGraphics graphics, int cx, int cy) {
        fillCircle(graphics, x(cx), y(cy), size(27), BLUE);
        fillCircle(graphics, x(cx), y(cy), size(23), SURFACE);
        graphics.m_280509_(x(cx - 25), y(cy - 1), x(cx + 26), y(cy + 2), BLUE);
        graphics.m_280509_(x(cx - 2), y(cy - 25), x(cx + 2), y(cy + 26), BLUE);
        drawRoundedRect(graphics, x(cx - 13), y(cy - 24), x(cx + 13), y(cy + 25), size(12), BLUE);
        drawRoundedRect(graphics, x(cx - 10), y(cy - 22), x(cx + 10), y(cy + 23), size(9), SURFACE);
    }

    private void drawLockIcon(GuiGraphics graphics, int cx, int cy) {
        fillCircle(graphics, x(cx), y(cy - 10), size(18), BLUE);
        fillCircle(graphics, x(cx), y(cy - 10), size(13), SURFACE);
        // The SURFACE band hides the lower half of the ring, leaving an arch for the shackle above
        // the body drawn next.
        graphics.m_280509_(x(cx - 20), y(cy - 8), x(cx + 21), y(cy + 10), SURFACE);
        drawRoundedRect(graphics, x(cx - 23), y(cy - 3), x(cx + 23), y(cy + 34), size(8), BLUE);
        drawRoundedRect(graphics, x(cx - 19), y(cy + 1), x(cx + 19), y(cy + 30), size(6), SURFACE);
        fillCircle(graphics, x(cx), y(cy + 13), size(4), BLUE);
        graphics.m_280509_(x(cx - 2), y(cy + 13), x(cx + 2), y(cy + 22), BLUE);
    }

    /**
     * Draws only the four corners, each as two 18-unit strokes 3 units thick, around a 92-unit
     * square centred on (cx, cy).
     */
    private void drawScanFrame(GuiGraphics graphics, int cx, int cy) {
        int left = cx - 46;
        int right = cx + 46;
        int top = cy - 46;
        int bottom = cy + 46;
        int color = BLUE;

        drawLine(graphics, left, top + 18, left, top, color, 3);
        drawLine(graphics, left, top, left + 18, top, color, 3);
        drawLine(graphics, right - 18, top, right, top, color, 3);
        drawLine(graphics, right, top, right, top + 18, color, 3);
        drawLine(graphics, left, bottom - 18, left, bottom, color, 3);
        drawLine(graphics, left, bottom, left + 18, bottom, color, 3);
        drawLine(graphics, right - 18, bottom, right, bottom, color, 3);
        drawLine(graphics, right, bottom - 18, right, bottom, color, 3);
    }

    private void drawPinOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        // beginOverlayLayer comes first so the opaque backdrop and keypad cover the page drawn
        // earlier in the same frame.
        beginOverlayLayer(graphics);
        drawOpaqueModalBackdrop(graphics, x(8), y(8), x(292), y(602), SURFACE);
        drawLightStatusBar(graphics);
        drawText(graphics, text("PIN Oluştur", "Create Passcode"), 150, 70, 14, TEXT, true);

        String prompt = switch (pinStage) {
            case VERIFY -> text("Önce mevcut PIN'i gir", "Enter your current passcode first");
            case CONFIRM -> text("PIN'i tekrar gir", "Enter the passcode again");
            case SAVED -> text("PIN kaydedildi", "Passcode saved");
            default -> text("4 haneli bir PIN gir", "Enter a 4-digit passcode");
        };
        // Notices such as mismatch or wrong-PIN errors replace the stage prompt until the next
        // digit or delete clears them.
        if (!pinNotice.isBlank()) prompt = pinNotice;
        drawText(graphics, prompt, 150, 103, 7,
                pinNoticeError ? 0xFFD54A56 : (pinStage == PinStage.SAVED ? 0xFF2B9B67 : MUTED), true);

        for (int i = 0; i < 4; i++) {
            // Once saved, all four dots show filled even though pinInput is no longer used.
            boolean filled = i < pinInput.length() || pinStage == PinStage.SAVED;
            if (filled) {
                fillCircle(graphics, x(126 + i * 16), y(141), size(5), BLUE);
            } else {
                fillCircle(graphics, x(126 + i * 16), y(141), size(5), 0xFFC7CAD1);
                fillCircle(graphics, x(126 + i * 16), y(141), size(3), SURFACE);
            }
        }

        int[][] keys = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        for (int row = 0; row < keys.length; row++) {
            for (int column = 0; column < keys[row].length; column++) {
                // Keypad geometry: column c and row r centre at (85 + 65c, 207 + 64r), so key 5
                // sits at (150, 271). handlePinClick uses the same formula.
                int cx = 85 + column * 65;
                int cy = 207 + row * 64;
                drawPinKey(graphics, Integer.toString(keys[row][column]), cx, cy,
                        inside(mouseX, mouseY, cx - 25, cy - 24, cx + 25, cy + 24));
            }
        }

        // Zero sits alone below the middle column, between Cancel and Delete.
        drawPinKey(graphics, "0", 150, 399, inside(mouseX, mouseY, 125, 375, 175, 423));

        boolean cancelHover = inside(mouseX, mouseY, 39, 375, 111, 423);
        boolean deleteHover = inside(mouseX, mouseY, 189, 375, 261, 423);
        drawRoundedRect(graphics, x(39), y(375), x(111), y(423), size(8), cancelHover ? 0xFFE1E7F3 : 0xFFE9EDF4);
        drawRoundedRect(graphics, x(189), y(375), x(261), y(423), size(8), deleteHover ? 0xFFFFDFE3 : SOFT_RED);
        drawText(graphics, text("Vazgeç", "Cancel"), 75, 392, 7, BLUE, true);
        drawText(graphics, text("Sil", "Delete"), 225, 392, 7, 0xFFD54A56, true);

        drawText(graphics, text("PIN yalnızca bu cihazda saklanır", "Your passcode stays on this device"),
                150, 462, 6, FAINT, true);
    }

    private void drawPinKey(GuiGraphics graphics, String value, int cx, int cy, boolean hover) {
        fillCircle(graphics, x(cx), y(cy), size(24), hover ? 0xFFDDE7FA : 0xFFE8EBF0);
        drawText(graphics, value, cx, cy - 10, 13, TEXT, true);
    }

    private void drawFinish(GuiGraphics graphics) {
        // Progress runs over 600 ms and is clamped at 1. The quadratic ease-out grows the radius
        // from 22 to 50; at 300 ms, progress is 0.5, eased is 0.75 and the radius is round(22 +
        // 21) = 43.
        float progress = Math.min(1.0f, (System.currentTimeMillis() - finishStartedAt) / 600.0f);
        float eased = 1.0f - (1.0f - progress) * (1.0f - progress);
        int radius = Math.round(22 + 28 * eased);
        fillCircle(graphics, x(150), y(246), size(radius), BLUE);
        drawCheck(graphics, 150, 246, 0xFFFFFFFF, 4);

        drawText(graphics, text("MPhone Hazır", "MPhone is Ready"), 150, 322, 15, TEXT, true);
        drawText(graphics, text("Açmak için yukarı kaydır", "Swipe up to unlock"), 150, 354, 7, MUTED, true);
    }

    private void drawLightHomeIndicator(GuiGraphics graphics) {
        // The indicator is not drawn when PhoneDeviceSession.isDuo() is true.
        if (!PhoneDeviceSession.isDuo()) {
            drawRoundedRect(graphics, x(113), y(594), x(187), y(598), size(2), 0xFF1D1E22);
        }
    }

    /**
     * Draws a line as a run of square dots, one per unit along the longer axis. Points are rounded
     * in design space before conversion. For (29,62) to (23,68), distance is 6, so seven squares
     * are drawn.
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color, int widthDesign) {
        int distance = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // A zero-length line would divide by zero below; forcing 1 draws the single point twice
        // instead.
        if (distance == 0) distance = 1;
        // The stroke is at least one pixel, even when size() scales it down to zero.
        int width = Math.max(1, size(widthDesign));

        for (int i = 0; i <= distance; i++) {
            float progress = i / (float) distance;
            int px = x(Math.round(x1 + (x2 - x1) * progress));
            int py = y(Math.round(y1 + (y2 - y1) * progress));
            graphics.m_280509_(px, py, px + width, py + width, color);
        }
    }

    /**
     * A check mark made of a short down-stroke and a long up-stroke that meet at (cx - 1, cy + 5).
     */
    private void drawCheck(GuiGraphics graphics, int cx, int cy, int color, int strokeDesign) {
        drawLine(graphics, cx - 6, cy, cx - 1, cy + 5, color, strokeDesign);
        drawLine(graphics, cx - 1, cy + 5, cx + 8, cy - 6, color, strokeDesign);
    }

    /**
     * Click handler. It always returns true, so clicks never pass through this screen; non-primary
     * buttons and clicks during the finish animation are consumed with no effect.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || finishing) return true;

        // While the overlay is open, page controls under it cannot be clicked.
        if (pinStage != PinStage.NONE) {
            return handlePinClick(mouseX, mouseY);
        }

        // Checked before the back link so that on the last step a tap on the home indicator
        // finishes setup.
        if (step == 4 && isHomeIndicatorTap(mouseX, mouseY)) {
            advance();
            return true;
        }

        if (step > 0 && inside(mouseX, mouseY, 16, 47, 96, 87)) {
            goBack();
            return true;
        }

        if (step == 0) {
            List<String> codes = PhoneSettingsStore.languageCodes();
            for (int i = 0; i < codes.size(); i++) {
                int top = LANGUAGE_TOP + i * LANGUAGE_ROW_HEIGHT;
                if (inside(mouseX, mouseY, 24, top, 276, top + LANGUAGE_ROW_HEIGHT - 1)) {
                    // Only changes the language; moving on still needs the Continue button.
                    PhoneSettingsStore.setLanguage(codes.get(i));
                    return true;
                }
            }
        } else if (step == 1) {
            // Both the options label and the primary passcode button open the overlay, which
            // starts in VERIFY when a PIN exists.
            if (inside(mouseX, mouseY, 102, 306, 198, 334)) {
                openPinOverlay();
                return true;
            }
            if (inside(mouseX, mouseY, 46, 345, 254, 389)) {
                openPinOverlay();
                return true;
            }
            if (inside(mouseX, mouseY, 46, 399, 254, 443)) {
                // With a PIN, this button keeps it and moves to identity; without one it calls
                // skipPasscode, which may fail and stay on this page.
                if (PhoneSecurityStore.hasPin()) {
                    step = 2;
                    PhoneSettingsStore.setSetupStep(step);
                } else {
                    skipPasscode();
                }
                return true;
            }
        } else if (step == 3) {
            // These boxes include the preview, its label and its radio, so a click anywhere in a
            // column selects that layout.
            if (inside(mouseX, mouseY, 30, 176, 146, 454)) {
                PhoneSettingsStore.setHomeLayoutMode(PhoneSettingsStore.HomeLayoutMode.CLASSIC);
                return true;
            }
            if (inside(mouseX, mouseY, 154, 176, 272, 454)) {
                PhoneSettingsStore.setHomeLayoutMode(PhoneSettingsStore.HomeLayoutMode.ALL_APPS);
                return true;
            }
        }

        // Step 1 is excluded because the passcode page has no primary button there.
        if (step != 1 && inside(mouseX, mouseY, 24, 516, 276, 566)) {
            advance();
        }

        return true;
    }

    /**
     * Drag and release both return false, so this screen does not claim them.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Key handler. While finishing or while the overlay is open, every key is consumed; outside
     * the overlay, keys other than the handled codes return false so the caller may process them.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (finishing) return true;

        if (pinStage != PinStage.NONE) {
            // SAVED waits for the timeout in the periodic hook, so key input is ignored.
            if (pinStage == PinStage.SAVED) return true;
            if (keyCode == 256) {
                closePinOverlay();
                return true;
            }
            if (keyCode == 259 || keyCode == 261) {
                removePinDigit();
                return true;
            }

            int digit = digitForKey(keyCode);
            // Keys that are not digits are still consumed, so they cannot reach the page under the
            // overlay.
            if (digit >= 0) appendPinDigit(digit);
            return true;
        }

        // On the first step, this code closes the screen through m_7379_ instead of going back.
        if (keyCode == 256 || keyCode == 263) {
            if (step > 0) {
                goBack();
            } else {
                m_7379_();
            }
            return true;
        }

        if (keyCode == 257 || keyCode == 335 || keyCode == 262) {
            // Forward keys on the passcode step keep an existing PIN and move on, the same as the
            // secondary button; without a PIN they open the overlay instead of skipping.
            if (step == 1 && PhoneSecurityStore.hasPin()) {
                step = 2;
                PhoneSettingsStore.setSetupStep(step);
            } else if (step == 1) {
                openPinOverlay();
            } else {
                advance();
            }
            return true;
        }

        return false;
    }

    /**
     * Close path. It saves the current step so setup resumes later, then clears navigation state,
     * turns off the held phone model and passes null to m_91152_. It does nothing during the
     * finish animation.
     */
    @Override
    public void m_7379_() {
        if (f_96541_ == null || finishing) return;

        PhoneSettingsStore.setSetupStep(step);
        ZPhoneClient.markPhoneClosed();
        PhoneNavigationState.clear();
        ZPhoneHeldModelState.turnOffHeldPhone();
        f_96541_.m_91152_(null);
    }

    private void goBack() {
        // Already at the first step, so there is nothing to go back to.
        if (step <= 0) return;
        step--;
        PhoneSettingsStore.setSetupStep(step);
    }

    /**
     * Moves the wizard forward, except on the passcode step and the last step, which have their
     * own handling.
     */
    private void advance() {
        // The passcode step cannot be passed with a plain advance; it moves on only after a saved
        // PIN, keeping a PIN, or a successful skip.
        if (step == 1) {
            openPinOverlay();
            return;
        }

        if (step < 4) {
            step++;
            PhoneSettingsStore.setSetupStep(step);
            return;
        }

        // The lock screen is enabled before completeSetup is checked, so it stays enabled even if
        // completion fails.
        PhoneSettingsStore.setLockScreenEnabled(true);
        // On failure, the wizard stays on the guide and a notice shows for three seconds; the user
        // can press the button again.
        if (!PhoneSettingsStore.completeSetup()) {
            noticeUntil = System.currentTimeMillis() + 3000L;
            return;
        }
        finishing = true;
        finishStartedAt = System.currentTimeMillis();
    }

    /**
     * Any stored PIN must be deleted first. Only then is the lock screen enabled in pinless unlock
     * mode and the wizard moved to identity.
     */
    private void skipPasscode() {
        if (!PhoneSecurityStore.deletePin()) {
            noticeUntil = System.currentTimeMillis() + 3000L;
            return;
        }
        PhoneSettingsStore.setLockScreenEnabled(true);
        PhoneSettingsStore.setPinlessUnlockMode(true);
        step = 2;
        PhoneSettingsStore.setSetupStep(step);
    }

    /**
     * Checks in order: digit grid, zero, Cancel, then Delete. A click outside all of them is still
     * consumed.
     */
    private boolean handlePinClick(double mouseX, double mouseY) {
        if (pinStage == PinStage.SAVED) return true;

        int[][] keys = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        for (int row = 0; row < keys.length; row++) {
            for (int column = 0; column < keys[row].length; column++) {
                int cx = 85 + column * 65;
                int cy = 207 + row * 64;
                // Hit boxes here reach 26 by 25 units around each key centre; for key 5 that is
                // 124..176 by 246..296.
                if (inside(mouseX, mouseY, cx - 26, cy - 25, cx + 26, cy + 25)) {
                    appendPinDigit(keys[row][column]);
                    return true;
                }
            }
        }

        if (inside(mouseX, mouseY, 124, 374, 176, 424)) appendPinDigit(0);
        else if (inside(mouseX, mouseY, 37, 370, 113, 428)) closePinOverlay();
        else if (inside(mouseX, mouseY, 187, 370, 263, 428)) removePinDigit();
        return true;
    }

    private void openPinOverlay() {
        // An existing PIN must be verified before a new one can be created, so changing a PIN
        // needs the old one.
        pinStage = PhoneSecurityStore.hasPin() ? PinStage.VERIFY : PinStage.CREATE;
        pinInput.setLength(0);
        firstPin = "";
        pinNotice = pinStage == PinStage.VERIFY
                ? text("Önce mevcut PIN'i gir", "Enter your current passcode first")
                : "";
        pinNoticeError = false;
    }

    /**
     * Resets every piece of overlay state, so the next openPinOverlay starts fresh; it is used by
     * Cancel, the close key and the SAVED timeout.
     */
    private void closePinOverlay() {
        pinStage = PinStage.NONE;
        pinInput.setLength(0);
        firstPin = "";
        pinNotice = "";
        pinNoticeError = false;
    }

    /**
     * State machine driven by the fourth digit. Below four digits it only records the digit. Any
     * pending notice is cleared first, so an error disappears as soon as typing resumes.
     */
    private void appendPinDigit(int digit) {
        if (pinStage == PinStage.SAVED || pinInput.length() >= 4) return;
        pinNotice = "";
        pinNoticeError = false;
        pinInput.append(digit);
        if (pinInput.length() < 4) return;

        if (pinStage == PinStage.VERIFY) {
            // A wrong PIN clears the input but stays in VERIFY, so the user can retry without
            // limit.
            if (PhoneSecurityStore.verifyPin(pinInput.toString())) {
                pinInput.setLength(0);
                pinStage = PinStage.CREATE;
                pinNotice = text("Şimdi yeni PIN'i gir", "Now enter a new passcode");
            } else {
                pinInput.setLength(0);
                pinNotice = text("Mevcut PIN yanlış", "Current passcode is incorrect");
                pinNoticeError = true;
            }
            return;
        }

        // The first entry is stored and input restarts for confirmation.
        if (pinStage == PinStage.CREATE) {
            firstPin = pinInput.toString();
            pinInput.setLength(0);
            pinStage = PinStage.CONFIRM;
            return;
        }

        // Reached only in CONFIRM. A mismatch returns to CREATE, not VERIFY, because the old PIN
        // was already checked.
        if (!firstPin.contentEquals(pinInput)) {
            pinInput.setLength(0);
            firstPin = "";
            pinStage = PinStage.CREATE;
            pinNotice = text("PIN'ler eşleşmedi", "Passcodes did not match");
            pinNoticeError = true;
            return;
        }

        // Lock settings change only after savePin succeeds; pinless mode is turned off because a
        // PIN now guards the lock screen.
        if (PhoneSecurityStore.savePin(pinInput.toString())) {
            PhoneSettingsStore.setLockScreenEnabled(true);
            PhoneSettingsStore.setPinlessUnlockMode(false);
            pinStage = PinStage.SAVED;
            pinSavedAt = System.currentTimeMillis();
            pinNotice = text("PIN kaydedildi", "Passcode saved");
            pinNoticeError = false;
        } else {
            pinInput.setLength(0);
            firstPin = "";
            pinStage = PinStage.CREATE;
            pinNotice = text("PIN kaydedilemedi", "Could not save the passcode");
            pinNoticeError = true;
        }
    }

    private void removePinDigit() {
        // Removing from empty input is a no-op, but the notice is still cleared.
        if (!pinInput.isEmpty()) pinInput.deleteCharAt(pinInput.length() - 1);
        pinNotice = "";
        pinNoticeError = false;
    }

    private int digitForKey(int keyCode) {
        // Two contiguous code ranges map to digits by subtraction: 53 gives 5 and 327 gives 7. Any
        // other code returns -1, which the caller ignores.
        if (keyCode >= 48 && keyCode <= 57) return keyCode - 48;
        if (keyCode >= 320 && keyCode <= 329) return keyCode - 320;
        return -1;
    }

    /**
     * Returns whichever of the two strings PhoneSettingsStore.text picks for the current language.
     */
    private String text(String turkish, String english) {
        return PhoneSettingsStore.text(turkish, english);
    }

    /**
     * Shortens text to fit a design width at a given height. Text that fits is returned unchanged;
     * otherwise characters are dropped from the end until the rest plus "..." fits, and if nothing
     * fits the result is just "...". Each pass measures the whole candidate again.
     */
    private String fitText(String text, int textHeightDesign, int maxWidthDesign) {
        String safe = text == null ? "" : text;
        if (PhoneModernText.width(safe, textHeightDesign) <= maxWidthDesign) return safe;
        String suffix = "...";
        int end = safe.length();
        while (end > 0 && PhoneModernText.width(safe.substring(0, end) + suffix, textHeightDesign) > maxWidthDesign) {
            end--;
        }
        return safe.substring(0, end) + suffix;
    }

    /**
     * VERIFY checks an existing PIN, CREATE takes the new one, CONFIRM repeats it, and SAVED shows
     * success until the timeout in the periodic hook.
     */
    private enum PinStage {
        NONE,
        VERIFY,
        CREATE,
        CONFIRM,
        SAVED
    }

    /**
     * Picks which drawing drawTutorialIcon makes for each quick-guide row.
     */
    private enum TutorialIcon {
        ESC,
        HOME,
        CONTROLS
    }
}
