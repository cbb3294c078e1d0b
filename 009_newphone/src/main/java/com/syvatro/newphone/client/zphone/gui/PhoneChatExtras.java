/*
 * Holds static helpers for a chat screen: caption sizing and drawing, a bottom bar with a mute
 * toggle and a voice-message button, and the click handling for that bar. It also retries or plays
 * a message and draws a voice-note bubble. draw and click share the bar's coordinates (y 565–592;
 * mute from x 18, voice from 166 to 282), so the two must change together.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.voice.PhoneVoiceNotes;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

final class PhoneChatExtras {
    private PhoneChatExtras() {
    }

    /**
     * Uses the same wrap width of 24 and the same row step of 12 as caption, so the space reserved
     * matches what is drawn. Two lines give 2*12 + 5 = 29, and a null or blank caption gives 0.
     */
    static int captionHeight(PhoneStateData.MessageEntry m) {
        return m.caption != null && !m.caption.isBlank()
                ? ZPhoneSocialRenderUtil.wrap(m.caption, 24).size() * 12 + 5 : 0;
    }

    static void caption(AbstractZPhoneScreen s, GuiGraphics g, PhoneStateData.MessageEntry m, int left, int top, int width) {
        List<String> lines = ZPhoneSocialRenderUtil.wrap(m.caption, 24);
        for (int i = 0; i < lines.size(); i++) {
            // Each line is fitted to the given width, and the color -1 is opaque white in ARGB.
            PhoneModernText.drawColoredFitted(g, lines.get(i), s.x(left), s.y(top + i * 12),
                    s.size(8.0F), s.size(width), -1);
        }
    }

    static void draw(AbstractZPhoneScreen s, GuiGraphics g, String peer) {
        // The label switches with the peer's current mute state, so it flips after the toggle in
        // click.
        PhoneModernText.drawColoredFitted(g, PhonePrivacyStore.muted(peer)
                        ? PhoneSettingsStore.text("Sesi aç", "Unmute") : PhoneSettingsStore.text("Sessize al", "Mute"),
                s.x(23.0F), s.y(575.0F), s.size(7.0F), s.size(105.0F), 0xFF98989F);
        s.drawRoundedRect(g, s.x(166.0F), s.y(565.0F), s.x(282.0F), s.y(592.0F), s.size(13.0F), 0xFF232329);
        PhoneVoiceVisuals.microphone(s, g, 181.0F, 578.0F, 0.65F, 0xFF0A84FF);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Sesli mesaj", "Voice message"),
                s.x(196.0F), s.y(575.0F), s.size(7.0F), s.size(77.0F), 0xFFF5F5F7);
    }

    static boolean click(AbstractZPhoneScreen s, double mx, double my, int button, String peer, String channel) {
        // Only a left click inside the bar row counts. The mute hit area (18–139) is wider than
        // its drawn label (23–128).
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || my < s.y(565.0F) || my >= s.y(592.0F)) return false;
        if (mx >= s.x(18.0F) && mx < s.x(139.0F)) { PhonePrivacyStore.toggleMute(peer); return true; }
        if (mx >= s.x(166.0F) && mx < s.x(282.0F)) {
            // Opens the voice-note screen for this peer and channel, with the current screen
            // passed to the navigation state.
            PhoneNavigationState.open(Minecraft.m_91087_(), s, new PhoneVoiceNoteScreen(peer, channel));
            return true;
        }
        return false;
    }

    static boolean open(PhoneStateData.MessageEntry message) {
        if (message == null) return false;
        // A retry is tried first; when retry returns true the tap is consumed and nothing plays.
        if (PhoneMessageClient.retry(message.id)) return true;
        // Only messages whose type ends in VOICE and whose local status is blank get played, with
        // the body used as the note key.
        if (!message.type.endsWith("VOICE") || !message.localStatus.isBlank()) return false;
        PhoneVoiceNotes.playMessage(message.body);
        return true;
    }

    static void voiceBubble(AbstractZPhoneScreen s, GuiGraphics g, PhoneStateData.MessageEntry m, int left, int top, int right) {
        boolean mine = PhoneClientData.isSelfMessageUuid(m.fromUuid);
        boolean playing = PhoneVoiceNotes.playing(m.body);
        boolean loading = PhoneVoiceNotes.loading(m.body);
        // A FAILED local status takes its stored error; otherwise the error comes from the
        // voice-note player.
        String failure = "FAILED".equals(m.localStatus) ? m.localError : PhoneVoiceNotes.error(m.body);
        boolean failed = failure != null && !failure.isBlank();
        int background = mine ? 0xFF087CF0 : 0xFF27272D;
        s.drawRoundedRect(g, s.x(left), s.y(top), s.x(right), s.y(top + 45), s.size(16.0F), background);
        s.fillCircle(g, s.x(left + 22), s.y(top + 22), s.size(13.0F),
                mine ? 0x2EFFFFFF : 0xFF3A3A43);
        if (loading) {
            PhoneModernText.drawCenteredColored(g, "…", s.x(left + 22), s.y(top + 15),
                    s.size(10.0F), 0xFFFFFFFF);
        } else {
            PhoneVoiceVisuals.play(s, g, left + 22, top + 22, 0.8F, playing, 0xFFFFFFFF);
        }
        // Progress is -1 when the note is not playing.
        PhoneVoiceVisuals.waveform(s, g, left + 45, top + 17, right - left - 58, 18.0F,
                PhoneVoiceNotes.waveform(m.body), playing ? PhoneVoiceNotes.playbackProgress() : -1.0F,
                0xFFF5F5F7, mine ? 0x668CCAFF : 0xFF62626B);
        long duration = PhoneVoiceNotes.durationMillis(m.body);
        // The label chooses by priority: failure, then loading, then a time, then a generic label.
        // The time is the playback position while playing and the total duration otherwise.
        String label = failed ? PhoneSettingsStore.text("Tekrar denemek için dokun", "Tap to retry")
                : loading ? PhoneSettingsStore.text("Yükleniyor", "Loading")
                : duration > 0L ? PhoneVoiceVisuals.time(playing ? PhoneVoiceNotes.playbackMillis() : duration)
                : PhoneSettingsStore.text("Sesli mesaj", "Voice message");
        PhoneModernText.drawColoredFitted(g, label, s.x(left + 46), s.y(top + 31),
                s.size(6.0F), s.size(right - left - 57), mine ? 0xFFD2E8FF : 0xFF98989F);
        if (failed) {
            // The failure pill covers the upper part of the bubble, over the waveform area from
            // top + 5 to top + 25.
            PhoneVoiceVisuals.pill(s, g, left + 43, top + 5, right - 8, top + 25, 5.0F, mine ? 0xFF096BD0 : 0xFF382C30);
            PhoneModernText.drawColoredFitted(g, failure, s.x(left + 47), s.y(top + 10),
                    s.size(6.0F), s.size(right - left - 60), 0xFFFFC1BC);
        }
    }
}
