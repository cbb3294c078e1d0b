/*
 * Shows a screen for picking an OGG or WAV file from disk, adding it to the phone's music library,
 * and returning to the music screen it was opened from. Each frame, the draw override paints the
 * header, an intro, a requirements card and a pick button, using the same logical coordinates that
 * the click handler tests against. A left click on the button runs chooseMusicFile, which opens a
 * native file dialog and passes the chosen path to PhoneMusicPlayerState.importTrack. It then
 * either plays the new track or stores an error message, which drawing shows under the button
 * until the next attempt clears it.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public final class ZPhoneMusicImportScreen extends AbstractZPhoneScreen {
    private static final int PAGE_BG = 0xFF0C0D12;
    private static final int CARD_BG = 0xFF1B1D25;
    private static final int CARD_LINE = 0xFF30333D;
    private static final int PRIMARY = 0xFFF7F7FA;
    private static final int SECONDARY = 0xFFB4B6C0;
    private static final int MUTED = 0xFF7D808B;
    private static final int ACCENT = 0xFFFF4F76;
    /**
     * These button bounds are used both by drawChooseButton for painting and hover and by the
     * click handler for hit testing, so moving the button only means changing these two values.
     */
    private static final int BUTTON_TOP = 472;
    private static final int BUTTON_BOTTOM = 522;

    /**
     * This is the screen to return to on back, Escape or a successful import, and it also receives
     * the "Track added" notice.
     */
    private final ZPhoneMusicScreen parent;
    /**
     * Empty means there is no error. chooseMusicFile blanks it at the start of each attempt and
     * sets it on failure, and while it is not blank drawChooseButton shows it in place of the
     * hint.
     */
    private String errorMessage = "";

    public ZPhoneMusicImportScreen(ZPhoneMusicScreen parent) {
        super(Component.m_237113_(PhoneSettingsStore.text("Müzik Ekle", "Add Music")));
        this.parent = parent;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(x(0), y(0), x(300), y(610), PAGE_BG);
        drawStatusBar(g);
        drawHeader(g, mouseX, mouseY);
        drawIntro(g);
        drawLimits(g);
        drawChooseButton(g, mouseX, mouseY);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawHeader(GuiGraphics g, int mouseX, int mouseY) {
        // This box, 15 to 45 across and 47 to 77 down, matches the back hit test in the click
        // handler, and the two strokes below meet at (27, 62) to form a left-pointing chevron.
        boolean hover = inside(mouseX, mouseY, 15, 47, 45, 77);
        fillCircle(g, x(30), y(62), size(15), hover ? 0xFF383B45 : 0xFF252731);
        drawLine(g, 34, 55, 27, 62, PRIMARY);
        drawLine(g, 27, 62, 34, 69, PRIMARY);
        PhoneModernText.drawCenteredColoredFitted(
                g,
                PhoneSettingsStore.text("Müzik Ekle", "Add Music"),
                x(150),
                y(53),
                size(13),
                size(180),
                PRIMARY
        );
    }

    private void drawIntro(GuiGraphics g) {
        fillCircle(g, x(150), y(137), size(47), 0xFF2A1B24);
        fillCircle(g, x(150), y(137), size(38), 0xFF3B202C);
        drawMusicUploadIcon(g, 150, 137);
        PhoneModernText.drawCenteredColoredFitted(
                g,
                PhoneSettingsStore.text("Kendi müziğini ekle", "Add your own music"),
                x(150),
                y(201),
                size(15),
                size(250),
                PRIMARY
        );
        PhoneModernText.drawCenteredColoredFitted(
                g,
                PhoneSettingsStore.text("Cihazından bir ses dosyası seç", "Choose an audio file from your device"),
                x(150),
                y(228),
                size(8),
                size(250),
                SECONDARY
        );
    }

    private void drawLimits(GuiGraphics g) {
        drawRoundedRect(g, x(22), y(260), x(278), y(458), size(13), CARD_BG);
        PhoneModernText.drawColoredFitted(
                g,
                PhoneSettingsStore.text("Dosya gereksinimleri", "File requirements"),
                x(38),
                y(276),
                size(10),
                size(220),
                PRIMARY
        );

        // Rows start 42 units apart (306, 348, 390, 432), and each divider sits 31 units below the
        // row above it, so adding a row means shifting every later row top and divider by the same
        // step.
        drawRequirement(g, 306, PhoneSettingsStore.text("Desteklenen türler", "Supported types"), "OGG, WAV");
        g.m_280509_(x(38), y(337), x(262), y(338), CARD_LINE);
        drawRequirement(g, 348, PhoneSettingsStore.text("En büyük dosya", "Maximum file size"), "50 MB");
        g.m_280509_(x(38), y(379), x(262), y(380), CARD_LINE);
        drawRequirement(g, 390, PhoneSettingsStore.text("En uzun süre", "Maximum duration"), PhoneSettingsStore.text("7 dakika", "7 minutes"));
        g.m_280509_(x(38), y(421), x(262), y(422), CARD_LINE);
        drawRequirement(g, 432, PhoneSettingsStore.text("Ses kanalı", "Audio channels"), PhoneSettingsStore.text("Mono veya stereo", "Mono or stereo"));
    }

    private void drawRequirement(GuiGraphics g, int top, String label, String value) {
        // The dot sits 9 units below the row top so it lines up with the text. The label gets 132
        // units of width on the left, and the value is centred at x 226 within 68 units.
        fillCircle(g, x(44), y(top + 9), size(4), ACCENT);
        PhoneModernText.drawColoredFitted(g, label, x(57), y(top), size(7), size(132), SECONDARY);
        PhoneModernText.drawCenteredColoredFitted(g, value, x(226), y(top), size(8), size(68), PRIMARY);
    }

    private void drawChooseButton(GuiGraphics g, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, 25, BUTTON_TOP, 275, BUTTON_BOTTOM);
        drawRoundedRect(g, x(25), y(BUTTON_TOP), x(275), y(BUTTON_BOTTOM), size(15), hover ? 0xFFFF6383 : ACCENT);
        drawFolderIcon(g, 49, 497);
        PhoneModernText.drawCenteredColoredFitted(
                g,
                PhoneSettingsStore.text("Dosyalardan müzik seç", "Choose music from files"),
                x(161),
                y(488),
                size(10),
                size(190),
                PRIMARY
        );

        // An error from the last attempt takes the hint's place at the same height, so only one of
        // the two lines shows at a time.
        if (!errorMessage.isBlank()) {
            PhoneModernText.drawCenteredColoredFitted(
                    g,
                    errorMessage,
                    x(150),
                    y(536),
                    size(7),
                    size(250),
                    0xFFFF8E9F
            );
        } else {
            PhoneModernText.drawCenteredColoredFitted(
                    g,
                    PhoneSettingsStore.text("Seçilen dosya yalnızca bu cihazda saklanır", "The selected file stays on this device"),
                    x(150),
                    y(536),
                    size(6),
                    size(250),
                    MUTED
            );
        }
    }

    private void drawMusicUploadIcon(GuiGraphics g, int centerX, int centerY) {
        g.m_280509_(x(centerX + 8), y(centerY - 23), x(centerX + 13), y(centerY + 10), PRIMARY);
        g.m_280509_(x(centerX + 10), y(centerY - 23), x(centerX + 27), y(centerY - 18), PRIMARY);
        fillCircle(g, x(centerX + 3), y(centerY + 13), size(8), PRIMARY);
        g.m_280509_(x(centerX - 23), y(centerY - 3), x(centerX - 19), y(centerY + 22), ACCENT);
        drawLine(g, centerX - 30, centerY + 4, centerX - 21, centerY - 5, ACCENT);
        drawLine(g, centerX - 21, centerY - 5, centerX - 12, centerY + 4, ACCENT);
    }

    private void drawFolderIcon(GuiGraphics g, int centerX, int centerY) {
        drawRoundedRect(g, x(centerX - 10), y(centerY - 7), x(centerX + 11), y(centerY + 9), size(3), 0xFFFFFFFF);
        drawRoundedRect(g, x(centerX - 9), y(centerY - 11), x(centerX + 1), y(centerY - 4), size(2), 0xFFFFFFFF);
        drawRoundedRect(g, x(centerX - 7), y(centerY - 3), x(centerX + 8), y(centerY + 6), size(2), ACCENT);
    }

    // Draws a thick line by stamping small squares at each step between the two points.
    private void drawLine(GuiGraphics g, int fromX, int fromY, int toX, int toY, int color) {
        // The step count is the larger of the two distances in logical units, so the longer axis
        // gets one stamp per unit. For example, (34, 55) to (27, 62) has both distances equal to
        // 7, giving 8 stamps at progress 0, 1/7, … 1.
        int steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY));
        for (int step = 0; step <= steps; step++) {
            // For a zero-length line, step / steps would be 0/0, which in float arithmetic is NaN;
            // with this guard it stamps one square at the start point instead.
            float progress = steps == 0 ? 0.0F : (float) step / steps;
            int px = x(fromX + (toX - fromX) * progress);
            int py = y(fromY + (toY - fromY) * progress);
            // Each stamp spans size(1) on either side of the point plus one more pixel on the far
            // edges, which gives the stroke its thickness.
            g.m_280509_(px - size(1), py - size(1), px + size(1) + 1, py + size(1) + 1, color);
        }
    }

    private void chooseMusicFile() {
        // Clearing the message first means a cancelled dialog leaves no stale error, while each
        // failure path below sets a fresh one.
        errorMessage = "";
        String selected;
        // The filter strings and pointer buffer live on LWJGL's thread-local stack and are
        // released when this block exits, so the dialog call has to stay inside it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(2);
            filters.put(stack.UTF8("*.ogg"));
            filters.put(stack.UTF8("*.wav"));
            // flip sets the position to 0 and the limit to the two pointers written, so the dialog
            // sees exactly both patterns.
            filters.flip();

            // The call blocks until the dialog closes. It starts in the user's home directory (or
            // an empty path if that property is unset), allows a single file, and returns the
            // chosen path or null.
            selected = TinyFileDialogs.tinyfd_openFileDialog(
                    PhoneSettingsStore.text("Müzik dosyası seç", "Choose a music file"),
                    System.getProperty("user.home", ""),
                    filters,
                    "OGG / WAV",
                    false
            );
        } catch (RuntimeException | LinkageError error) {
            // LinkageError also covers a native library that fails to load, such as
            // UnsatisfiedLinkError, so a missing dialog backend shows this message instead of
            // escaping from the click handler.
            errorMessage = PhoneSettingsStore.text("Dosya seçici açılamadı", "Could not open the file picker");
            return;
        }

        // A null or blank result means nothing was chosen, and the screen stays as it was with no
        // error shown.
        if (selected == null || selected.isBlank()) {
            return;
        }

        PhoneMusicPlayerState.ImportResult result;
        try {
            // Path.of can throw InvalidPathException, a RuntimeException, for a malformed string,
            // so that case ends in the same "could not be read" message as failures inside
            // importTrack.
            result = PhoneMusicPlayerState.importTrack(Path.of(selected));
        } catch (RuntimeException | LinkageError error) {
            errorMessage = PhoneSettingsStore.text("Dosya okunamadı", "The file could not be read");
            return;
        }
        if (!result.success()) {
            errorMessage = importErrorText(result.error());
            return;
        }

        // On success the new track starts playing at once, the parent gets a non-error notice, and
        // control returns to the parent.
        PhoneMusicPlayerState.play(result.trackIndex());
        parent.showImportNotice(PhoneSettingsStore.text("Parça eklendi", "Track added"), false);
        PhoneNavigationState.returnTo(f_96541_, parent);
    }

    /**
     * A null error gets a generic message. Otherwise the switch expression has no default, so the
     * compiler requires a case for every ImportError constant, and two of them share the
     * read-failure text.
     */
    private String importErrorText(PhoneMusicPlayerState.ImportError error) {
        if (error == null) {
            return PhoneSettingsStore.text("Parça eklenemedi", "Could not add the track");
        }

        return switch (error) {
            case UNSUPPORTED_FORMAT -> PhoneSettingsStore.text("Yalnızca OGG ve WAV desteklenir", "Only OGG and WAV are supported");
            case FILE_TOO_LARGE -> PhoneSettingsStore.text("Dosya 50 MB'den büyük", "The file is larger than 50 MB");
            case AUDIO_TOO_LONG -> PhoneSettingsStore.text("Ses dosyası işlenmek için çok uzun", "The audio is too long to process");
            case INVALID_AUDIO -> PhoneSettingsStore.text("Ses dosyası bozuk veya desteklenmiyor", "The audio file is invalid or unsupported");
            case COPY_FAILED -> PhoneSettingsStore.text("Parça kütüphaneye kopyalanamadı", "The track could not be copied to the library");
            case INVALID_FILE, READ_FAILED -> PhoneSettingsStore.text("Dosya okunamadı", "The file could not be read");
        };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons, and left clicks outside both boxes,
        // go to the superclass.
        if (button == 0) {
            if (inside(mouseX, mouseY, 15, 47, 45, 77)) {
                PhoneNavigationState.returnTo(f_96541_, parent);
                return true;
            }
            if (inside(mouseX, mouseY, 25, BUTTON_TOP, 275, BUTTON_BOTTOM)) {
                chooseMusicFile();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape
        if (keyCode == 256) {
            // Escape returns to the parent, just as the back circle does.
            PhoneNavigationState.returnTo(f_96541_, parent);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
