/*
 * Draws and drives the in-call phone screen for voice and video calls, reading call state from
 * PhoneClientData on every update and every frame. The periodic update (m_86600_) tracks status
 * changes, records when a call ends and leaves the screen about 900 ms later, sends a fallback
 * sync request, and finishes a minimize animation by closing the screen. Drawing picks a voice or
 * video layout, wraps the content in an enter/status animation transform inside an optional
 * minimize shrink, and falls back to cached peer identity so an ended call still shows who it was
 * with. Mouse clicks are tested against the same button centers used for drawing; they send
 * accept, decline or end to PhoneClientData, toggle camera settings, or start minimizing, and they
 * trigger a short press pulse. All timing is wall-clock milliseconds, and zero in the end and
 * minimize timestamps means "not started".
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.video.PhoneVideoStreamClient;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneHeldModelState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneCallScreen extends AbstractZPhoneScreen {
    /**
     * Durations in milliseconds, compared against System.currentTimeMillis differences: ENTER and
     * STATUS feed contentProgress, PRESS bounds actionPulse and the press reset in the update, and
     * MINIMIZE bounds the shrink before the screen closes.
     */
    private static final long ENTER_ANIMATION_MS = 360;
    private static final long STATUS_ANIMATION_MS = 440;
    private static final long PRESS_ANIMATION_MS = 260;
    private static final long MINIMIZE_ANIMATION_MS = 280;
    /**
     * Counted in calls to m_86600_, so a sync request goes out on every 100th call, in addition to
     * the one the constructor sends.
     */
    private static final int FALLBACK_SYNC_INTERVAL_TICKS = 100;

    private int syncTicks;
    /**
     * previousStatus is the status from the last update and drives end-of-call detection.
     * animatedStatus is the last status that restarted the status animation, and both the update
     * and the draw path refresh it.
     */
    private String previousStatus = "IDLE";
    private String animatedStatus = "IDLE";
    /**
     * rememberCallIdentity resets both timestamps when a new call id appears, so the enter
     * animation replays for each new call shown on the same screen.
     */
    private long openedAt = System.currentTimeMillis();
    private long statusAnimationStartedAt = openedAt;
    private CallAction pressedAction = CallAction.NONE;
    /**
     * When actionPressedAt is zero, actionPulse returns 0. Zero in minimizeStartedAt means no
     * minimize is running, and zero in endedAt means no call end has been seen.
     */
    private long actionPressedAt;
    private long minimizeStartedAt;
    private long endedAt;
    /**
     * Makes leaveWorldMiniMode run once per ACTIVE video period; any status other than ACTIVE
     * clears it and re-arms the call.
     */
    private boolean videoPrepared;

    /**
     * The last non-blank peer identity, call id and video flag seen while the status was not IDLE.
     * They let the ended-call view keep the peer's head, name and layout.
     */
    private String displayedPeerUuid = "";
    private String displayedPeerName = "";
    private String displayedCallId = "";
    private boolean displayedVideoCall;

    public ZPhoneCallScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("Arama", "Call")));
        // Both status fields start at the current status, so opening the screen mid-call counts
        // neither as a status change nor as a call ending.
        previousStatus = PhoneClientData.callStatus();
        animatedStatus = previousStatus;
        rememberCallIdentity(previousStatus);
        PhoneClientData.requestSync();
        ZPhoneHeldModelState.lightUpHeldPhone();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The counter goes back to zero when it reaches 100, so a request still goes out regularly
        // even if no update is pushed.
        if (++syncTicks >= FALLBACK_SYNC_INTERVAL_TICKS) {
            syncTicks = 0;
            PhoneClientData.requestSync();
        }

        long now = System.currentTimeMillis();
        String status = PhoneClientData.callStatus();
        // Identity is captured before the end check, so a call that turns IDLE in this update
        // still has its peer cached from earlier updates.
        rememberCallIdentity(status);
        observeStatus(status, now);

        // Only the first update of an ACTIVE video call leaves world mini mode; videoPrepared
        // blocks repeats until the status drops out of ACTIVE.
        if (PhoneClientData.isVideoCall() && "ACTIVE".equals(status) && !videoPrepared) {
            videoPrepared = true;
            PhoneVideoStreamClient.leaveWorldMiniMode();
        }
        if (!"ACTIVE".equals(status)) {
            videoPrepared = false;
        }

        // A change from any non-IDLE status to IDLE records endedAt once, and the 0L check keeps
        // the first end time so the 900 ms exit delay is not pushed back. Call textures are
        // cleared at that same moment.
        if (!"IDLE".equals(previousStatus) && "IDLE".equals(status) && endedAt == 0L) {
            endedAt = now;
            PhoneVideoStreamClient.clearCallTextures();
        }
        // This must come after the end check above, which compares against the old value.
        previousStatus = status;

        // A started minimize is cancelled once the call can no longer be minimized, for example
        // after it ended, so finishMinimize is never reached for it.
        if (!canMinimize(status) && minimizeStartedAt > 0L) {
            minimizeStartedAt = 0L;
        }

        // Clears the press highlight once its 260 ms pulse is over, so a later press of another
        // button starts from a clean state.
        if (pressedAction != CallAction.NONE && now - actionPressedAt >= PRESS_ANIMATION_MS) {
            pressedAction = CallAction.NONE;
        }

        // After 280 ms the screen closes through finishMinimize, and the return skips the
        // ended-call exit check in this update.
        if (minimizeStartedAt > 0L && now - minimizeStartedAt >= MINIMIZE_ANIMATION_MS) {
            finishMinimize();
            return;
        }
        // Leave the screen shortly after the call has ended
        if (endedAt > 0L && now - endedAt > 900L && f_96541_ != null) {
            PhoneNavigationState.backOrHome(f_96541_);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The status is observed here too, so the animation restarts on the frame where a change
        // first shows rather than waiting for the next update.
        String status = PhoneClientData.callStatus();
        long now = System.currentTimeMillis();
        rememberCallIdentity(status);
        observeStatus(status, now);
        // Local camera frames are captured from the draw path while an active video call has its
        // camera on.
        if (PhoneClientData.isVideoCall() && "ACTIVE".equals(status) && PhoneVideoStreamClient.isCameraEnabled()) {
            PhoneVideoStreamClient.captureIfDue(false);
        }
        m_280273_(graphics);
        // This outer transform holds the minimize shrink and is closed at the end of this method,
        // so the home indicator and frame shrink along with the content.
        graphics.m_280168_().m_85836_();
        applyMinimizeTransform(graphics);
        // While IDLE, the cached video flag picks the layout, so an ended video call keeps its
        // video layout during the exit delay.
        if (videoCallForDisplay(status)) {
            renderVideoCall(graphics, status);
        } else {
            renderVoiceCall(graphics, status);
        }
        drawHomeIndicator(graphics);
        drawFrame(graphics);
        graphics.m_280168_().m_85849_();
    }

    private void renderVoiceCall(GuiGraphics graphics, String status) {
        drawWallpaper(graphics);
        drawRoundedRect(graphics, x(3), y(40), x(297), y(606), size(22), 0xE9060A10);
        drawStatusBar(graphics);
        // pushContentAnimation opens a transform that this method closes with its last m_85849_
        // call; any added return path must close it as well.
        pushContentAnimation(graphics);
        String peer = peerName();
        if ("INCOMING".equals(status) || "OUTGOING".equals(status)) {
            // pulse swings between 0 and 1 with a period of about 1.3 s (2π × 210 ms). The ring
            // radius goes from 67 to 72 and its alpha from 0.08 to 0.15 of 0xFF, which is about 20
            // to 38.
            float pulse = 0.5F + 0.5F * (float) Math.sin(System.currentTimeMillis() / 210.0D);
            fillCircle(graphics, x(150), y(202), size(67 + Math.round(5.0F * pulse)),
                    withAlpha(0xFF2FC566, 0.08F + pulse * 0.07F));
        }
        fillCircle(graphics, x(150), y(202), size(61), 0x442A3440);
        PhonePlayerHeadRenderer.draw(graphics, peerUuid(), x(101), y(153), size(98));
        PhoneModernText.drawCenteredColored(graphics, peer, x(150), y(279), size(19), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(graphics, statusLine(status), x(150), y(310), size(8), 0xFF9AA5B2);
        String provider = PhoneClientData.voiceProvider();
        if (!provider.isBlank()) {
            PhoneModernText.drawCenteredColored(graphics, provider, x(150), y(330), size(6), 0xFF65717E);
        }
        drawCallActions(graphics, status, false);
        graphics.m_280168_().m_85849_();
    }

    private void renderVideoCall(GuiGraphics graphics, String status) {
        drawWallpaper(graphics);
        drawRoundedRect(graphics, x(3), y(40), x(297), y(606), size(22), 0xF504070B);
        drawStatusBar(graphics);
        pushContentAnimation(graphics);
        // Before the call is ACTIVE, the video layout reuses the voice-style head, name and
        // buttons, passing video=true so the minimize label names video. The early return closes
        // the content transform first.
        if (!"ACTIVE".equals(status)) {
            fillCircle(graphics, x(150), y(205), size(57), 0x442A3440);
            PhonePlayerHeadRenderer.draw(graphics, peerUuid(), x(104), y(159), size(92));
            PhoneModernText.drawCenteredColored(graphics, peerName(), x(150), y(284), size(18), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColored(graphics, statusLine(status), x(150), y(313), size(8), 0xFFABB4BE);
            drawCallActions(graphics, status, true);
            graphics.m_280168_().m_85849_();
            return;
        }

        int frameLeft = x(8);
        int frameTop = y(43);
        int frameRight = x(292);
        int frameBottom = y(492);
        graphics.m_280509_(frameLeft, frameTop, frameRight, frameBottom, 0xFF0B1118);
        // A peer camera that is off wins over any remote frame. Otherwise a fresh frame for the
        // peer's uuid is drawn cropped within the m_280588_/m_280618_ bounds, or else a connecting
        // placeholder is shown.
        if (!PhoneClientData.peerVideoCameraEnabled()) {
            drawVideoPlaceholder(graphics, frameLeft, frameTop, frameRight, frameBottom,
                    PhoneSettingsStore.text("Kamera kapalı", "Camera off"));
        } else if (PhoneVideoStreamClient.hasFreshRemoteFrame(peerUuid())) {
            graphics.m_280588_(frameLeft, frameTop, frameRight, frameBottom);
            blitCover(graphics, PhoneVideoStreamClient.remoteTextureId(), PhoneVideoStreamClient.remoteWidth(),
                    PhoneVideoStreamClient.remoteHeight(), frameLeft, frameTop, frameRight, frameBottom, false);
            graphics.m_280618_();
        } else {
            drawVideoPlaceholder(graphics, frameLeft, frameTop, frameRight, frameBottom,
                    PhoneSettingsStore.text("Görüntü bağlanıyor…", "Connecting video…"));
        }

        // Translucent bars over the top and bottom of the frame keep the name, timer and
        // camera-mode text readable over the video.
        graphics.m_280509_(frameLeft, frameTop, frameRight, y(102), 0x9E000000);
        graphics.m_280509_(frameLeft, y(424), frameRight, frameBottom, 0x94000000);
        PhoneModernText.drawColored(graphics, peerName(), x(22), y(59), size(12), 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, statusLine(status), x(22), y(82), size(7), 0xFFC7D0D9);
        PhoneModernText.drawColored(graphics,
                "FRONT".equals(PhoneClientData.peerVideoCameraMode())
                        ? PhoneSettingsStore.text("Ön kamera", "Front camera")
                        : PhoneSettingsStore.text("Arka kamera", "Back camera"),
                x(22), y(446), size(6), 0xFFBCC5CF);

        // The self-view appears only while the camera is on and a preview exists, and it is
        // mirrored when the front camera is in use.
        if (PhoneVideoStreamClient.isCameraEnabled() && PhoneVideoStreamClient.hasLocalPreview()) {
            int left = x(190);
            int top = y(111);
            int right = x(279);
            int bottom = y(178);
            drawRoundedRect(graphics, left - size(2), top - size(2), right + size(2), bottom + size(2), size(10), 0xC9000000);
            graphics.m_280588_(left, top, right, bottom);
            blitCover(graphics, PhoneVideoStreamClient.localTextureId(), PhoneVideoStreamClient.localWidth(),
                    PhoneVideoStreamClient.localHeight(), left, top, right, bottom,
                    PhoneVideoStreamClient.isFrontCamera());
            graphics.m_280618_();
        }

        // The control row sits at a fixed y of 530 with no enter shift, matching the fixed centers
        // that the mouse handler tests for active video calls.
        int controlY = 530;
        utilityButton(graphics, 67, controlY,
                PhoneVideoStreamClient.isCameraEnabled() ? "CAM" : "OFF",
                PhoneVideoStreamClient.isCameraEnabled() ? 0xFF2C3744 : 0xFFE34C56);
        utilityButton(graphics, 118, controlY, "↻", 0xFF2C3744);
        callButton(graphics, 177, controlY, false, PhoneSettingsStore.text("Bitir", "End"), CallAction.END);
        // The halo is drawn before the button so it sits behind it.
        drawUtilityPulse(graphics, 235, controlY, CallAction.MINIMIZE, 0xFF2D8CFF);
        utilityButton(graphics, 235, controlY, "−", 0xFF2D8CFF);
        PhoneModernText.drawCenteredColored(graphics,
                PhoneVideoStreamClient.isFrontCamera() ? PhoneSettingsStore.text("Ön", "Front")
                        : PhoneSettingsStore.text("Arka", "Back"),
                x(118), y(563), size(6), 0xFFB8C1CB);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Küçült", "Minimize"),
                x(235), y(563), size(6), 0xFFAED7FF);
        graphics.m_280168_().m_85849_();
    }

    private void drawVideoPlaceholder(GuiGraphics graphics, int left, int top, int right, int bottom, String label) {
        // The 72-unit head is centered horizontally by its 36-unit half width and raised above the
        // center; the label sits 34 units below the center.
        PhonePlayerHeadRenderer.draw(graphics, peerUuid(), (left + right) / 2 - size(36), (top + bottom) / 2 - size(55), size(72));
        PhoneModernText.drawCenteredColored(graphics, label, (left + right) / 2, (top + bottom) / 2 + size(34),
                size(8), 0xFFC2CBD4);
    }

    private void drawCallActions(GuiGraphics graphics, String status, boolean video) {
        // enterShift lowers the buttons by up to 24 design units. For example, contentProgress
        // 0.875 gives round(0.125 × 24) = 3. The mouse handler computes the same shift, so hit
        // areas follow the drawn buttons.
        int enterShift = Math.round((1.0F - contentProgress()) * 24.0F);
        if ("INCOMING".equals(status)) {
            callButton(graphics, 92, 441 + enterShift, false,
                    PhoneSettingsStore.text("Reddet", "Decline"), CallAction.DECLINE);
            callButton(graphics, 208, 441 + enterShift, true,
                    PhoneSettingsStore.text("Kabul et", "Accept"), CallAction.ACCEPT);
        } else if ("OUTGOING".equals(status) || "ACTIVE".equals(status)) {
            callButton(graphics, 150, 441 + enterShift, false,
                    PhoneSettingsStore.text("Bitir", "End"), CallAction.END);
            // An OUTGOING video call cannot minimize, so only outgoing voice calls and active
            // calls get this button.
            if (canMinimize(status)) {
                drawMinimizeButton(graphics, video
                        ? PhoneSettingsStore.text("Görüntüyü küçült", "Minimize video")
                        : PhoneSettingsStore.text("Kulağa götür", "Hold to ear"));
            }
        } else {
            // Any other status shows "Call ended" if an end was recorded; otherwise it shows the
            // localized notice from PhoneClientData.
            String message = endedAt > 0L
                    ? PhoneSettingsStore.text("Arama sona erdi", "Call ended")
                    : PhoneSettingsStore.localizeNetworkText(PhoneClientData.notice());
            PhoneModernText.drawCenteredColoredFitted(graphics, message, x(150), y(396), size(9), size(244), 0xFFABB5C0);
        }
    }

    private String peerName() {
        // Uses the live name first, then the cached name, then a localized default.
        String current = PhoneClientData.callPeerName();
        if (!current.isBlank()) {
            return current;
        }
        return displayedPeerName.isBlank() ? PhoneSettingsStore.text("Oyuncu", "Player") : displayedPeerName;
    }

    private String peerUuid() {
        String current = PhoneClientData.callPeerUuid();
        return current.isBlank() ? displayedPeerUuid : current;
    }

    private boolean videoCallForDisplay(String status) {
        // The live flag is used unless the status is IDLE.
        return "IDLE".equals(status) ? displayedVideoCall : PhoneClientData.isVideoCall();
    }

    // Keeps the last known peer and call type so the ended-call view can still show them
    private void rememberCallIdentity(String status) {
        // IDLE leaves the cache untouched, so the ended call keeps its identity.
        if ("IDLE".equals(status)) {
            return;
        }
        String callId = PhoneClientData.callId();
        // A new non-blank call id resets the cached peer and every per-call timing and animation
        // field, so a call that follows another on the same screen starts fresh.
        if (!callId.isBlank() && !callId.equals(displayedCallId)) {
            displayedCallId = callId;
            displayedPeerUuid = "";
            displayedPeerName = "";
            openedAt = System.currentTimeMillis();
            statusAnimationStartedAt = openedAt;
            endedAt = 0L;
            minimizeStartedAt = 0L;
            pressedAction = CallAction.NONE;
            videoPrepared = false;
        }
        String uuid = PhoneClientData.callPeerUuid();
        String name = PhoneClientData.callPeerName();
        // Blank values never overwrite cached ones, so partial sync data cannot erase a known
        // peer.
        if (!uuid.isBlank()) {
            displayedPeerUuid = uuid;
        }
        if (!name.isBlank()) {
            displayedPeerName = name;
        }
        displayedVideoCall = PhoneClientData.isVideoCall();
    }

    private String statusLine(String status) {
        // Clamped at zero, so a start time ahead of the local clock shows 00:00. For example,
        // 125000 ms elapsed is 125 s, which gives "02:05"; minutes are never split into hours.
        long elapsed = Math.max(0L, System.currentTimeMillis() - PhoneClientData.callStartedAt());
        if ("ACTIVE".equals(status)) {
            long seconds = elapsed / 1000L;
            return String.format("%02d:%02d", seconds / 60L, seconds % 60L);
        }
        if ("OUTGOING".equals(status)) {
            return videoCallForDisplay(status)
                    ? PhoneSettingsStore.text("Görüntülü aranıyor…", "Video calling…")
                    : PhoneSettingsStore.text("Aranıyor…", "Calling…");
        }
        if ("INCOMING".equals(status)) {
            return videoCallForDisplay(status)
                    ? PhoneSettingsStore.text("Gelen görüntülü arama", "Incoming video call")
                    : PhoneSettingsStore.text("Gelen sesli arama", "Incoming voice call");
        }
        return "";
    }

    private void callButton(GuiGraphics graphics, int cx, int cy, boolean accept, String label, CallAction action) {
        // Green for accept, red otherwise. A press grows the circle by up to 4 (radius 38 at the
        // peak) and adds a halo 7 units larger at up to 0.18 of the base alpha.
        int color = accept ? 0xFF2FC566 : 0xFFE64D58;
        float pulse = actionPulse(action);
        int radius = 34 + Math.round(4.0F * pulse);
        if (pulse > 0.0F) {
            fillCircle(graphics, x(cx), y(cy), size(radius + 7), withAlpha(color, 0.18F * pulse));
        }
        fillCircle(graphics, x(cx), y(cy), size(radius), color);
        drawHandset(graphics, x(cx), y(cy), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(graphics, label, x(cx), y(cy + 45), size(7), size(92), 0xFFE9EDF1);
    }

    private void drawMinimizeButton(GuiGraphics graphics, String label) {
        float pulse = actionPulse(CallAction.MINIMIZE);
        int extra = Math.round(3.0F * pulse);
        // The outer rectangle, 93..207 by 502..544 before the pulse, is the same area the mouse
        // handler tests for minimize.
        drawRoundedRect(graphics, x(93 - extra), y(502 - extra), x(207 + extra), y(544 + extra),
                size(17), withAlpha(0xFF57B0FF, 0.25F + pulse * 0.20F));
        drawRoundedRect(graphics, x(97), y(506), x(203), y(540), size(15), 0xFF247FE5);
        PhoneModernText.drawCenteredColoredFitted(graphics, label, x(150), y(518), size(7), size(94), 0xFFFFFFFF);
    }

    private void drawUtilityPulse(GuiGraphics graphics, int cx, int cy, CallAction action, int color) {
        float pulse = actionPulse(action);
        // With no pulse running, nothing is drawn, leaving only the utility button itself.
        if (pulse <= 0.0F) {
            return;
        }
        fillCircle(graphics, x(cx), y(cy), size(31 + Math.round(3.0F * pulse)), withAlpha(color, 0.22F * pulse));
    }

    private void utilityButton(GuiGraphics graphics, int cx, int cy, String label, int color) {
        // Drawn at radius 25, while clicks are tested at radius 30, which gives a margin around
        // each utility button.
        fillCircle(graphics, x(cx), y(cy), size(25), color);
        PhoneModernText.drawCenteredColored(graphics, label, x(cx), y(cy - 4), size(6), 0xFFFFFFFF);
    }

    private void drawHandset(GuiGraphics graphics, int cx, int cy, int color) {
        // s is at least 1, so the four-rectangle handset glyph still draws at small scales.
        int s = Math.max(1, size(1.5F));
        graphics.m_280509_(cx - 7 * s, cy - 2 * s, cx - 3 * s, cy + 3 * s, color);
        graphics.m_280509_(cx - 4 * s, cy - 5 * s, cx, cy, color);
        graphics.m_280509_(cx, cy - 5 * s, cx + 4 * s, cy, color);
        graphics.m_280509_(cx + 3 * s, cy - 2 * s, cx + 7 * s, cy + 3 * s, color);
    }

    private void observeStatus(String status, long now) {
        // A null or blank status counts as IDLE. Only a real change restarts the status clock, so
        // repeated calls from the update and draw paths in the same state leave the animation
        // running.
        String safe = status == null || status.isBlank() ? "IDLE" : status;
        if (safe.equals(animatedStatus)) {
            return;
        }
        animatedStatus = safe;
        statusAnimationStartedAt = now;
    }

    private float contentProgress() {
        long now = System.currentTimeMillis();
        // The lower of the two eased values governs, so whichever animation started later wins.
        // For example, 180 ms after opening, t = 0.5 and easeOutCubic gives 1 − 0.125 = 0.875.
        float screen = easeOutCubic((now - openedAt) / (float) ENTER_ANIMATION_MS);
        float status = easeOutCubic((now - statusAnimationStartedAt) / (float) STATUS_ANIMATION_MS);
        return Math.min(screen, status);
    }

    private void pushContentAnimation(GuiGraphics graphics) {
        float progress = contentProgress();
        // At progress 0 the content is at 94% scale and 18 units lower; both reach normal at
        // progress 1. The translate, scale, translate steps scale around the point (150, 314) in
        // design space.
        float scale = 0.94F + 0.06F * progress;
        float centerX = x(150);
        float centerY = y(314);
        float shiftY = size(18) * (1.0F - progress);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, centerY + shiftY, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
    }

    // Shrinks the phone towards the bottom-right corner while minimizing
    private void applyMinimizeTransform(GuiGraphics graphics) {
        if (minimizeStartedAt <= 0L) {
            return;
        }
        float raw = Math.max(0.0F, Math.min(1.0F,
                (System.currentTimeMillis() - minimizeStartedAt) / (float) MINIMIZE_ANIMATION_MS));
        float progress = smoothStep(raw);
        float centerX = (x(0) + x(300)) * 0.5F;
        float centerY = (y(0) + y(610)) * 0.5F;
        // The target is near the bottom-right of the f_96543_ by f_96544_ area, at least 42 and 68
        // pixels in from the edges. The phone ends at 30% scale; since smoothStep(0.5) = 0.5, at
        // half the time it is halfway there at 65%.
        float targetX = f_96543_ - Math.max(42, size(58));
        float targetY = f_96544_ - Math.max(68, size(94));
        float animatedX = centerX + (targetX - centerX) * progress;
        float animatedY = centerY + (targetY - centerY) * progress;
        float scale = 1.0F - 0.70F * progress;
        graphics.m_280168_().m_252880_(animatedX, animatedY, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
    }

    private void pressAction(CallAction action) {
        pressedAction = action;
        actionPressedAt = System.currentTimeMillis();
    }

    private float actionPulse(CallAction action) {
        // A pulse shows only for the button that was actually pressed, and never before any press.
        if (action == CallAction.NONE || pressedAction != action || actionPressedAt <= 0L) {
            return 0.0F;
        }
        float progress = Math.max(0.0F, Math.min(1.0F,
                (System.currentTimeMillis() - actionPressedAt) / (float) PRESS_ANIMATION_MS));
        // sin(π × progress) rises from 0 to 1 at mid-press (130 ms) and falls back to 0 at 260 ms.
        return (float) Math.sin(Math.PI * progress);
    }

    private int withAlpha(int color, float opacity) {
        // Scales the color's existing alpha instead of replacing it: 0xFF with opacity 0.18 gives
        // round(45.9) = 46. Opacity is clamped to 0..1 first.
        int baseAlpha = (color >>> 24) & 0xFF;
        int alpha = Math.max(0, Math.min(255, Math.round(baseAlpha * Math.max(0.0F, Math.min(1.0F, opacity)))));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private static float easeOutCubic(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        float inverse = 1.0F - t;
        return 1.0F - inverse * inverse * inverse;
    }

    private static float smoothStep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        // Clamps to 0..1 and eases both ends, so the shrink starts and stops gently; 0.25 maps to
        // 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    // Draws the texture center-cropped to fill the target rectangle, optionally mirrored horizontally
    private void blitCover(GuiGraphics graphics, ResourceLocation texture, int textureWidth, int textureHeight,
            int left, int top, int right, int bottom, boolean mirror) {
        // A null texture, a texture with no size, or an empty target draws nothing.
        if (texture == null || textureWidth <= 0 || textureHeight <= 0 || right <= left || bottom <= top) {
            return;
        }
        float sourceAspect = textureWidth / (float) textureHeight;
        float destinationAspect = (right - left) / (float) (bottom - top);
        int sourceX = 0;
        int sourceY = 0;
        int sourceWidth = textureWidth;
        int sourceHeight = textureHeight;
        // Crops the wider dimension to the target aspect and centers the crop. For example, a
        // 640×480 texture into a 300×450 target (aspect 0.667) keeps a width of round(480 × 0.667)
        // = 320, starting at x 160.
        if (sourceAspect > destinationAspect) {
            sourceWidth = Math.max(1, Math.round(textureHeight * destinationAspect));
            sourceX = Math.max(0, (textureWidth - sourceWidth) / 2);
        } else if (sourceAspect < destinationAspect) {
            sourceHeight = Math.max(1, Math.round(textureWidth / destinationAspect));
            sourceY = Math.max(0, (textureHeight - sourceHeight) / 2);
        }
        int destinationWidth = right - left;
        int destinationHeight = bottom - top;
        if (mirror) {
            graphics.m_280168_().m_85836_();
            // Translating by right+left and scaling x by −1 maps x to right+left−x, which flips
            // the image within the same rectangle. The transform is closed right after the blit.
            graphics.m_280168_().m_252880_(right + left, 0.0F, 0.0F);
            graphics.m_280168_().m_85841_(-1.0F, 1.0F, 1.0F);
            graphics.m_280411_(texture, left, top, destinationWidth, destinationHeight, sourceX, sourceY,
                    sourceWidth, sourceHeight, textureWidth, textureHeight);
            graphics.m_280168_().m_85849_();
        } else {
            graphics.m_280411_(texture, left, top, destinationWidth, destinationHeight, sourceX, sourceY,
                    sourceWidth, sourceHeight, textureWidth, textureHeight);
        }
    }

    private boolean insideCircle(double mx, double my, int cx, int cy, int radius) {
        // Centers and radius are in design units and are converted through x, y and size.
        // Comparing squared distances avoids a square root.
        double dx = mx - x(cx);
        double dy = my - y(cy);
        int r = size(radius);
        return dx * dx + dy * dy <= (double) r * r;
    }

    private void startMinimize() {
        String status = PhoneClientData.callStatus();
        // Minimizing is refused when the status does not allow it, and a second start while one is
        // running is ignored.
        if (!canMinimize(status) || minimizeStartedAt > 0L) {
            return;
        }
        pressAction(CallAction.MINIMIZE);
        minimizeStartedAt = System.currentTimeMillis();
    }

    private void finishMinimize() {
        String status = PhoneClientData.callStatus();
        // The status may have changed during the 280 ms animation, so it is checked again before
        // closing.
        if (!canMinimize(status)) {
            minimizeStartedAt = 0L;
            return;
        }
        if (PhoneClientData.isVideoCall()) {
            PhoneVideoStreamClient.enterWorldMiniMode();
        }
        // Only when the f_96541_ object's f_91080_ field still refers to this screen is the phone
        // marked closed and m_91152_ called with null.
        if (f_96541_ != null && f_96541_.f_91080_ == this) {
            ZPhoneClient.markPhoneClosed();
            f_96541_.m_91152_(null);
        }
    }

    private static boolean canMinimize(String status) {
        // Active calls can always minimize; outgoing calls can minimize only when they are voice
        // calls.
        return "ACTIVE".equals(status)
                || ("OUTGOING".equals(status) && !PhoneClientData.isVideoCall());
    }

    private void returnToPhoneHome() {
        if (f_96541_ == null) {
            return;
        }
        // A running video call is moved to world mini mode before the home screen opens.
        if (PhoneClientData.isVideoCall() && PhoneClientData.hasCall()) {
            PhoneVideoStreamClient.enterWorldMiniMode();
        }
        ZPhoneClient.openHomeScreen();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Non-left buttons and clicks during a minimize are swallowed, and every path returns
        // true, so clicks never fall through to the superclass.
        if (button != 0) {
            return true;
        }
        if (minimizeStartedAt > 0L) {
            return true;
        }
        String status = PhoneClientData.callStatus();
        // The home indicator is checked before the status buttons, so it works in every status.
        if (isHomeIndicatorTap(mouseX, mouseY)) {
            returnToPhoneHome();
            return true;
        }
        int enterShift = Math.round((1.0F - contentProgress()) * 24.0F);

        if ("INCOMING".equals(status)) {
            // Hit circles of radius 39 are larger than the drawn radius of 34, and they use the
            // same enterShift as drawCallActions.
            if (insideCircle(mouseX, mouseY, 92, 441 + enterShift, 39)) {
                pressAction(CallAction.DECLINE);
                PhoneClientData.declineCall();
                return true;
            }
            if (insideCircle(mouseX, mouseY, 208, 441 + enterShift, 39)) {
                pressAction(CallAction.ACCEPT);
                PhoneClientData.acceptCall();
                return true;
            }
        } else if ("OUTGOING".equals(status)) {
            if (insideCircle(mouseX, mouseY, 150, 441 + enterShift, 39)) {
                pressAction(CallAction.END);
                PhoneClientData.endCall();
                return true;
            }
            if (canMinimize(status) && inside(mouseX, mouseY, 93, 502, 207, 544)) {
                startMinimize();
                return true;
            }
        } else if ("ACTIVE".equals(status) && PhoneClientData.isVideoCall()) {
            if (insideCircle(mouseX, mouseY, 67, 530, 30)) {
                PhoneVideoStreamClient.setCameraEnabled(!PhoneVideoStreamClient.isCameraEnabled());
                return true;
            }
            if (insideCircle(mouseX, mouseY, 118, 530, 30)) {
                PhoneVideoStreamClient.toggleCameraMode();
                return true;
            }
            if (insideCircle(mouseX, mouseY, 177, 530, 39)) {
                pressAction(CallAction.END);
                PhoneClientData.endCall();
                return true;
            }
            if (insideCircle(mouseX, mouseY, 235, 530, 30)) {
                startMinimize();
                return true;
            }
        } else if ("ACTIVE".equals(status)) {
            if (insideCircle(mouseX, mouseY, 150, 441 + enterShift, 39)) {
                pressAction(CallAction.END);
                PhoneClientData.endCall();
                return true;
            }
            if (inside(mouseX, mouseY, 93, 502, 207, 544)) {
                startMinimize();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 88 asks to minimize, and startMinimize ignores it when the status forbids it.
        // Key code 256 minimizes when allowed, leaves the screen when IDLE, and is swallowed
        // otherwise. Other keys go to the superclass.
        if (keyCode == 88) {
            startMinimize();
            return true;
        }
        if (keyCode == 256) {
            if (canMinimize(PhoneClientData.callStatus())) {
                startMinimize();
            } else if ("IDLE".equals(PhoneClientData.callStatus()) && f_96541_ != null) {
                PhoneNavigationState.backOrHome(f_96541_);
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * NONE means no press pulse; each other value names the button whose pulse is drawn.
     */
    private enum CallAction {
        NONE,
        ACCEPT,
        DECLINE,
        END,
        MINIMIZE
    }
}
