/*
 * Draws a police or EMS responder tablet with three pages (dispatch, team messages, settings) and
 * turns mouse, wheel and key input into actions on the shared emergency client data. Each draw
 * call first pulls the current dispatch list from EmergencyClientData and reconciles the
 * selection: the player's own assignment wins, a vanished call is dropped, and otherwise the first
 * active call is picked. Drawing and click handling repeat the same layout rectangles, so any
 * moved widget has to be changed in both places. Two timed animations, a page slide and a sideways
 * swap between the call list and a focused assignment view, are computed from wall-clock
 * timestamps kept in fields. A close confirmation dialog, shown while closeConfirmDispatchId is
 * positive, is drawn last and takes every left click until it is dismissed.
 */
package com.syvatro.newphone.client.tablet;

import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.gui.PhoneGpsMapRenderer;
import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.emergency.EmergencyCategory;
import com.syvatro.newphone.emergency.EmergencyRisk;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.network.EmergencyStateData;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class ResponderTabletScreen extends AbstractResponderTabletScreen {
    /**
     * Number of call rows shown at once in the list; the list scroll is clamped to the call count
     * minus this.
     */
    private static final int VISIBLE_CALLS = 4;
    /**
     * Number of chat bubbles shown at once; chatScroll counts how many of the newest messages are
     * skipped, so it is clamped to the message count minus this.
     */
    private static final int VISIBLE_CHAT = 6;
    /**
     * Duration of the page slide in milliseconds, used by pageIntroProgress.
     */
    private static final long PAGE_ANIMATION_MS = 120L;
    /**
     * Duration of the list-to-assignment swap in milliseconds, used by assignmentFocusProgress.
     */
    private static final long FOCUS_ANIMATION_MS = 140L;
    /**
     * Shared by the header clock and the chat timestamps, so both show hours and minutes in
     * 24-hour form.
     */
    private static final DateTimeFormatter CLOCK_FORMAT =
            DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Id of the dispatch shown in the detail panel; zero or below means nothing is selected, and
     * the render pass may replace it with the player's own assignment or the first active call.
     */
    private long selectedDispatchId;
    /**
     * Set when the tablet opened on an incoming call; while the call is not accepted by the player
     * it makes the incident card say "NEW CALL" instead of "SELECTED INCIDENT".
     */
    private boolean incomingFocus;
    /**
     * When true the small map centres on the player, otherwise on the selected incident; accepting
     * a call switches it to the incident and picking a row switches it back.
     */
    private boolean mapFocusUnit = true;
    /**
     * Index of the first visible call row, clamped during drawing and wheel scrolling.
     */
    private int scroll;
    private int chatScroll;
    /**
     * Map zoom step kept in 0..3; the "+" control lowers it and the "-" control raises it.
     */
    private int mapZoom;

    private enum TabletPage { DISPATCH, MESSAGES, SETTINGS }

    private TabletPage page = TabletPage.DISPATCH;
    /**
     * Starts at construction time, so the first page also plays its slide-in.
     */
    private long pageChangedAt = System.currentTimeMillis();
    /**
     * Sign of the horizontal slide: -1 brings the new page in from the left, 1 from the right.
     */
    private int pageSlideDirection = 1;
    /**
     * Whether the focused assignment view is the goal of the swap animation, as opposed to the
     * call list.
     */
    private boolean focusTarget;
    /**
     * Progress value the current swap started from, so reversing mid-animation continues from
     * where it was instead of jumping.
     */
    private float focusAnimationFrom;
    /**
     * Zero means no swap is running and the progress snaps straight to focusTarget.
     */
    private long focusAnimationStartedAt;

    private EditBox chatInput;
    /**
     * Id of the call awaiting close confirmation; zero hides the dialog.
     */
    private long closeConfirmDispatchId;
    /**
     * Shared constructor of the three open methods; a positive selected id is taken out of the
     * incoming queue, and a sync request goes out so the lists fill in soon after opening.
     */
    private ResponderTabletScreen(EmergencyService service, long selectedDispatchId,
                                  boolean incomingFocus, boolean startFocused) {
        super(service, Component.m_237115_("emergency.newphone.tablet.title"));
        this.selectedDispatchId = selectedDispatchId;
        this.incomingFocus = incomingFocus;
        this.focusTarget = startFocused;
        // Starting at the final value with no start time means a focused open shows the assignment
        // view at once without animating.
        this.focusAnimationFrom = startFocused ? 1.0F : 0.0F;
        this.focusAnimationStartedAt = 0L;
        if (selectedDispatchId > 0L) EmergencyClientData.consumeIncoming(selectedDispatchId, service);
        EmergencyClientData.requestSync();
    }

    /**
     * Opens the tablet, preferring the pending incoming dispatch only when it belongs to this
     * service; an incoming call for the other service is left in the queue.
     */
    public static void open(EmergencyService service) {
        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || service == null) return;
        final EmergencyClientData.IncomingDispatch incoming =
                EmergencyClientData.peekIncoming();
        if (incoming != null && incoming.service() == service) {
            // The peeked entry is polled only after the service check passes, so a mismatching
            // call stays available for its own tablet.
            EmergencyClientData.pollIncoming();
            minecraft.m_91152_(new ResponderTabletScreen(service, incoming.dispatchId(), true, false));
        } else {
            minecraft.m_91152_(new ResponderTabletScreen(service, 0L, false, false));
        }
    }

    /**
     * Opens straight onto a known incoming dispatch; ids of zero or below are rejected because
     * zero means "no selection" here.
     */
    public static void openIncoming(EmergencyService service, long dispatchId) {
        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || service == null || dispatchId <= 0L) return;
        EmergencyClientData.consumeIncoming(dispatchId, service);
        minecraft.m_91152_(new ResponderTabletScreen(service, dispatchId, true, false));
    }

    /**
     * Opens with the assignment view already in place and without touching the incoming queue.
     */
    public static void openFocused(EmergencyService service, long dispatchId) {
        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || service == null || dispatchId <= 0L) return;
        minecraft.m_91152_(new ResponderTabletScreen(service, dispatchId, false, true));
    }

    @Override
    protected void m_7856_() {
        // The text typed so far is read before the box is rebuilt and written back below, so a
        // rebuild does not lose a half-written message.
        final String draft = chatInput == null ? "" : chatInput.m_94155_();
        super.m_7856_();
        chatInput = new EditBox(f_96547_, sx(262), sy(426), ss(512), ss(29),
                Component.m_237113_(ui("Mesaj yaz", "Write a message")));
        chatInput.m_94199_(180);
        chatInput.m_94182_(false);
        chatInput.m_94202_(0xFFE7EEF4);
        chatInput.m_94205_(0xFF73889A);
        chatInput.m_94144_(draft);
        // Visibility and interactivity follow the current page, so a rebuild while on another page
        // does not expose the box.
        chatInput.f_93624_ = page == TabletPage.MESSAGES;
        chatInput.f_93623_ = page == TabletPage.MESSAGES;
        chatInput.m_94186_(page == TabletPage.MESSAGES);
        m_142416_(chatInput);
    }

    @Override
    public void m_86600_() {
        // Runs the superclass first, then forwards to the chat box when it exists.
        super.m_86600_();
        if (chatInput != null) chatInput.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Reconciles the selection with fresh client data before anything is drawn, so drawing and
        // later clicks see the same selected call.
        final List<EmergencyStateData.DispatchEntry> calls =
                EmergencyClientData.activeFor(service);
        final EmergencyStateData.DispatchEntry ownAssignment =
                EmergencyClientData.activeAssignment(service);
        EmergencyStateData.DispatchEntry selected = selectedDispatchId <= 0L ? null
                : EmergencyClientData.find(service, selectedDispatchId);

        // An own assignment overrides any manual choice and, on the dispatch page, keeps pushing
        // the view toward the focused assignment each frame.
        if (ownAssignment != null) {
            selectedDispatchId = ownAssignment.id;
            selected = ownAssignment;
            incomingFocus = false;
            if (page == TabletPage.DISPATCH) setAssignmentFocus(true);
        } else {
            // A selected call that disappeared or is no longer active is dropped; its navigation
            // route is cleared only if the route was for this exact call and service.
            if (selectedDispatchId > 0L && (selected == null
                    || !EmergencyClientData.isActive(selected))) {
                if (TabletNavigationState.matches(service, selectedDispatchId))
                    TabletNavigationState.clear();
                selectedDispatchId = 0L;
                incomingFocus = false;
                setAssignmentFocus(false);
                closeConfirmDispatchId = 0L;
                selected = null;
            }
            // With nothing selected the first active call is chosen, so the detail panel is empty
            // only when there are no calls at all.
            if (selectedDispatchId <= 0L && !calls.isEmpty()) {
                selectedDispatchId = calls.get(0).id;
                selected = calls.get(0);
            }
        }
        // Checked every frame because authorization can change while the screen is open.
        updateChatInputVisibility();

        drawTabletShell(graphics);
        drawHeader(graphics);

        // Unauthorized players see only the denial panel, with no page content or bottom
        // navigation; the header is still drawn so the close button stays visible.
        if (EmergencyClientData.isAuthorized(service)) {
            drawAnimatedPage(graphics, selected, mouseX, mouseY);
            drawBottomNavigation(graphics, mouseX, mouseY);
        } else {
            drawUnauthorized(graphics);
        }

        drawNotice(graphics);
        // The chat box is drawn after the page so it sits above the message panel background.
        if (page == TabletPage.MESSAGES && chatInput != null && chatInput.f_93624_)
            chatInput.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The dialog is drawn last so it covers everything, and it closes itself when the call
        // stops being active, accepted by the player and on scene.
        if (closeConfirmDispatchId > 0L) {
            final EmergencyStateData.DispatchEntry confirmEntry =
                    EmergencyClientData.find(service, closeConfirmDispatchId);
            if (confirmEntry != null && EmergencyClientData.isActive(confirmEntry)
                    && confirmEntry.acceptedBySelf && confirmEntry.onSceneBySelf) {
                drawCloseConfirmation(graphics, confirmEntry, mouseX, mouseY);
            } else {
                closeConfirmDispatchId = 0L;
            }
        }
    }

    /**
     * Builds the tablet body from nested rounded rectangles, each a few units inside the previous
     * one, then a camera dot and slot along the top edge, then the screen area.
     */
    private void drawTabletShell(GuiGraphics graphics) {
        m_280273_(graphics);
        drawRoundedRect(graphics, canvasX(0), canvasY(0), canvasX(960), canvasY(540),
                ss(28), 0xFF080B0F);
        drawRoundedRect(graphics, canvasX(4), canvasY(4), canvasX(956), canvasY(536),
                ss(25), 0xFF2A333B);
        drawRoundedRect(graphics, canvasX(9), canvasY(9), canvasX(951), canvasY(531),
                ss(22), 0xFF080D12);
        drawRoundedRect(graphics, canvasX(15), canvasY(15), canvasX(945), canvasY(525),
                ss(18), 0xFF111922);

        fillCircle(graphics, canvasX(462), canvasY(12), ss(4), 0xFF03070A);
        fillCircle(graphics, canvasX(462), canvasY(12), ss(2), 0xFF164469);
        drawRoundedRect(graphics, canvasX(473), canvasY(9), canvasX(512), canvasY(15),
                ss(2), 0xFF03070A);

        drawRoundedRect(graphics, sx(0), sy(0), sx(920), sy(500), ss(12), 0xFF06111B);
        drawRoundedRect(graphics, sx(2), sy(2), sx(918), sy(498), ss(10), 0xFF091622);
    }

    private void drawHeader(GuiGraphics graphics) {
        drawRoundedRect(graphics, sx(8), sy(8), sx(912), sy(54), ss(8), 0xFF0B1825);
        // A one-unit strip at the bottom of the header, coloured per service.
        graphics.m_280509_(sx(8), sy(53), sx(912), sy(54), serviceDividerColor());
        // Three short horizontal bars spaced 7 units apart, forming a menu glyph.
        for (int i = 0; i < 3; i++)
            graphics.m_280509_(sx(22), sy(21 + i * 7), sx(38), sy(23 + i * 7), 0xFFC6D2DC);

        drawServiceBadge(graphics, 57, 31);
        text(graphics,
                service == EmergencyService.POLICE ?
                        ui("POLİS SEVK", "POLICE DISPATCH") : ui("AMBULANS SEVK", "EMS DISPATCH"),
                78, 18, 10, 0xFFF2F7FB, 215);
        text(graphics, ui("GÜVENLİ SERVİS AĞI", "SECURE SERVICE NETWORK"),
                79, 37, 5, 0xFF6F8AA0, 195);

        // The title follows the current page; the switch covers every TabletPage value, so adding
        // a page requires a title here.
        final String pageTitle = switch (page) {
            case DISPATCH -> ui("AKTİF GÖREVLER", "ACTIVE DISPATCH");
            case MESSAGES -> ui("EKİP MESAJLARI", "TEAM MESSAGES");
            case SETTINGS -> ui("TABLET AYARLARI", "TABLET SETTINGS");
        };
        drawRoundedRect(graphics, sx(367), sy(16), sx(555), sy(46), ss(6), 0xFF0D2030);
        textCentered(graphics, pageTitle, 461, 25, 6, serviceAccentBright());
        // Uses the local clock of the machine running the client.
        textCentered(graphics, LocalTime.now().format(CLOCK_FORMAT), 817, 24, 8, 0xFFE7EEF4);
        drawSignalBars(graphics, 850, 25);
        fillCircle(graphics, sx(876), sy(32), ss(3), 0xFF55CE89);
        // Visual close button; the click test in the mouse handler uses a slightly larger area
        // around it.
        drawRoundedRect(graphics, sx(882), sy(15), sx(904), sy(45), ss(6), 0xFF172433);
        textCentered(graphics, "X", 893, 24, 7, 0xFFD8E1E8);
    }

    /**
     * Slides the current page in from the side by shifting the pose stack; the push and pop
     * bracket the page only, so header, notice and bottom bar do not move.
     */
    private void drawAnimatedPage(GuiGraphics graphics,
                                  EmergencyStateData.DispatchEntry selected,
                                  int mouseX, int mouseY) {
        final float introProgress = pageIntroProgress();
        final float easedIntro = easeOut(introProgress);
        // Offset shrinks from 72 units to zero with a cubic ease; for example at 60 ms of 120 the
        // raw progress is 0.5, eased to 0.875, leaving 9 units of offset in the slide direction.
        final float slideAmount = (1.0F - easedIntro) * 72.0F * pageSlideDirection;

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(ss(slideAmount), 0.0F, 0.0F);

        switch (page) {
            case DISPATCH -> drawDispatchPage(graphics, selected, mouseX, mouseY);
            case MESSAGES -> drawMessagesPage(graphics, mouseX, mouseY);
            case SETTINGS -> drawSettingsPage(graphics, mouseX, mouseY);
        }

        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws the call list and the focused assignment side by side in a 920-unit-wide strip,
     * shifted by the swap progress, so during the animation one pushes the other off screen.
     */
    private void drawDispatchPage(GuiGraphics graphics,
                              EmergencyStateData.DispatchEntry selected,
                              int mouseX, int mouseY) {
        final float focusProgress = assignmentFocusProgress();

        // The list layer is skipped once it is fully off to the left; 0.999 and 0.001 leave room
        // for float rounding at the ends.
        if (focusProgress < 0.999F) {
            graphics.m_280168_().m_85836_();
            // At progress p the list moves 920*p units left; at 0.5 it is shifted 460 units.
            graphics.m_280168_().m_252880_(-ss(920.0F * focusProgress), 0.0F, 0.0F);
            drawCallList(graphics, selected, mouseX, mouseY);
            drawMainPanel(graphics, selected, mouseX, mouseY);
            graphics.m_280168_().m_85849_();
        }

        // The focused layer needs a selected call, so with none it is never drawn even if the
        // focus target is set.
        if (focusProgress > 0.001F && selected != null) {
            graphics.m_280168_().m_85836_();
            // The focused view enters from the right, starting 920 units over and reaching zero at
            // full progress.
            graphics.m_280168_().m_252880_(ss(920.0F * (1.0F - focusProgress)), 0.0F, 0.0F);
            drawFocusedAssignment(graphics, selected, mouseX, mouseY);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Reads the call list again rather than reusing the render pass copy, and clamps the shared
     * scroll in case calls were removed since the last wheel event.
     */
    private void drawCallList(GuiGraphics graphics,
                              EmergencyStateData.DispatchEntry selected,
                              int mouseX, int mouseY) {
        final List<EmergencyStateData.DispatchEntry> calls = EmergencyClientData.activeFor(service);
        // For example 6 calls with 4 visible gives a maximum scroll of 2, which shows calls 2
        // through 5.
        final int maximumScroll = Math.max(0, calls.size() - VISIBLE_CALLS);
        scroll = Math.min(scroll, maximumScroll);
        drawPanel(graphics, 10, 64, 238, 464, 0xFF08131E);
        text(graphics, ui("Aktif Görevler", "Active Calls"), 22, 76, 8, 0xFFD8E3EB, 145);
        drawRoundedRect(graphics, sx(202), sy(70), sx(226), sy(91), ss(5), serviceControlFill());
        textCentered(graphics, Integer.toString(calls.size()), 214, 76, 7, serviceAccentBright());
        graphics.m_280509_(sx(19), sy(99), sx(229), sy(100), serviceDividerColor());

        if (calls.isEmpty()) {
            fillCircle(graphics, sx(124), sy(225), ss(28), serviceSelectedFill());
            drawTargetIcon(graphics, 124, 225, serviceAccentBright());
            textCentered(graphics, ui("Aktif çağrı yok", "No active calls"), 124, 273, 8, 0xFFE6EEF4);
            textCentered(graphics, ui("Yeni acil çağrılar bekleniyor", "Monitoring for emergencies"),
                    124, 296, 5, 0xFF6E8496);
            return;
        }

        // Rows are 68 units tall on a 77-unit pitch starting at 108, giving tops 108, 185, 262 and
        // 339; the mouse handler uses the same numbers.
        final int count = Math.min(VISIBLE_CALLS, calls.size() - scroll);
        for (int index = 0; index < count; index++) {
            final EmergencyStateData.DispatchEntry entry = calls.get(scroll + index);
            final int top = 108 + index * 77;
            final boolean hovered = inside(mouseX, mouseY, 18, top, 230, top + 68);
            final boolean selectedRow = selected != null && selected.id == entry.id;
            // Selection wins over hover, so the chosen row keeps its colour while the pointer is
            // on it.
            final int fill = selectedRow ? serviceSelectedFill() : hovered ? 0xFF112536 : 0xFF0C1A27;
            final int border = selectedRow ? serviceAccent() : 0xFF173047;
            drawPanel(graphics, 18, top, 230, top + 68, fill, border);
            // A thin bar on the left edge of the row coloured by the call's risk level.
            graphics.m_280509_(sx(18), sy(top + 7), sx(22), sy(top + 61), riskColor(entry.risk));
            text(graphics, categoryName(entry), 31, top + 9, 8, 0xFFF1F5F8, 136);
            text(graphics, "#" + entry.id, 180, top + 10, 5, 0xFF7890A3, 38);
            text(graphics, distanceLabel(entry), 31, top + 31, 6, 0xFF8FA9BB, 111);
            drawRoundedRect(graphics, sx(31), sy(top + 48), sx(88), sy(top + 64), ss(4),
                    withAlpha(riskColor(entry.risk), 46));
            textCentered(graphics, t(riskKey(entry.risk)), 59.5F, top + 52, 5,
                    riskColor(entry.risk));
            text(graphics, entry.responderCount + " / " + entry.maximumResponders,
                    157, top + 50, 6, 0xFFC5D1DA, 58);
        }

        drawRoundedRect(graphics, sx(18), sy(420), sx(230), sy(450), ss(5), 0xFF0C1B28);
        fillCircle(graphics, sx(31), sy(435), ss(4), 0xFF55CC89);
        text(graphics, ui("Çevrimiçi", "Online"), 42, 428, 6, 0xFF8DA4B5, 72);
        text(graphics, ui("Önceliğe göre", "Priority sort"), 135, 428, 5, 0xFF668095, 82);
    }

    /**
     * Upper right panel with the live map and its controls, followed by either an empty-state
     * panel or the incident card, info cards and action bar for the given call.
     */
    private void drawMainPanel(GuiGraphics graphics,
                               EmergencyStateData.DispatchEntry entry,
                               int mouseX, int mouseY) {
        drawPanel(graphics, 248, 64, 910, 252, 0xFF07131E);
        drawRoundedRect(graphics, sx(256), sy(72), sx(902), sy(94), ss(5), 0xFF0C1C29);
        text(graphics, ui("CANLI HARİTA", "LIVE MAP"), 266, 78, 7, serviceAccentBright(), 100);
        // The label says unit focus whenever there is no call, since the map then always centres
        // on the player.
        final String focus = mapFocusUnit || entry == null ? ui("BİRİM ODAĞI", "UNIT FOCUS") :
                ui("OLAY ODAĞI", "INCIDENT FOCUS");
        text(graphics, focus, 699, 79, 5, 0xFF8299AA, 105);
        fillCircle(graphics, sx(821), sy(84), ss(3), 0xFF56CB89);
        text(graphics, "GPS ON", 831, 78, 5, 0xFF9EB0BD, 56);

        final PhoneGpsState.Location incident = entry == null ? null : location(entry);
        // Falls back to the player's location when no incident exists even if incident focus was
        // chosen.
        final PhoneGpsState.Location center = mapFocusUnit || incident == null ? currentLocation() : incident;
        // The route line appears only while the navigation state belongs to this service and this
        // call.
        final boolean routeVisible = entry != null && TabletNavigationState.matches(service, entry.id);
        final PhoneGpsMapRenderer.Projection projection = PhoneGpsMapRenderer.drawMap(
                graphics, f_96541_, sx(257), sy(98), ss(644), ss(145), center, mapZoom,
                incident, false, PhoneGpsMapRenderer.MapStyle.CONTRAST);
        if (routeVisible && incident != null)
            drawTabletRoute(graphics, projection, incident, serviceAccentBright());

        // Zoom controls are 32 by 26 units; "+" is enabled above step 0 and "-" below step 3,
        // matching the click handler that lowers or raises mapZoom.
        drawMapControl(graphics, mouseX, mouseY, 862, 105, "+", mapZoom > 0, false);
        drawMapControl(graphics, mouseX, mouseY, 862, 137, "-", mapZoom < 3, false);
        // The focus toggle has no text; the target icon is drawn over it on the next line and the
        // button shows as active while the map follows the player.
        drawMapControl(graphics, mouseX, mouseY, 862, 169, "", true, mapFocusUnit);
        drawTargetIcon(graphics, 878, 184, mapFocusUnit ? serviceAccentBright() : 0xFFD4E1EA);

        if (entry == null) {
            drawEmptyIncident(graphics);
            return;
        }

        drawIncidentCard(graphics, entry);
        drawInfoCards(graphics, entry);
        drawActions(graphics, entry, mouseX, mouseY, false);
    }
    /**
     * Full-width view of one call: a back or status tab, a larger map centred on the incident, a
     * strip of incident, caller, responder and description columns, and the action bar spanning
     * the whole width.
     */
    private void drawFocusedAssignment(GuiGraphics graphics,
                                       EmergencyStateData.DispatchEntry entry,
                                       int mouseX, int mouseY) {
        drawPanel(graphics, 10, 64, 910, 330, 0xFF07131E);
        // The tab reads as a status while the player has accepted the call and as a back control
        // otherwise; the click handler only reacts to it in the second case.
        drawRoundedRect(graphics, sx(18), sy(72), sx(146), sy(95), ss(5),
                entry.acceptedBySelf ? serviceSelectedFill() : 0xFF102233);
        textCentered(graphics, entry.acceptedBySelf
                        ? ui("AKTİF GÖREV", "ACTIVE ASSIGNMENT")
                        : "←  " + ui("TÜM GÖREVLER", "ALL CALLS"),
                82, 78, 6, entry.acceptedBySelf ? serviceAccentBright() : 0xFFC4D1DA);
        text(graphics, ui("ATANAN GÖREV", "ASSIGNED CALL"), 165, 76, 6, serviceAccentBright(), 110);
        text(graphics, categoryName(entry), 165, 91, 10, 0xFFF3F7FA, 260);
        drawRoundedRect(graphics, sx(790), sy(72), sx(900), sy(96), ss(5),
                withAlpha(riskColor(entry.risk), 45));
        textCentered(graphics, t(riskKey(entry.risk)), 845, 79, 6, riskColor(entry.risk));

        final PhoneGpsState.Location incident = location(entry);
        // The map centres on the incident rather than the player, unlike the small map on the list
        // view.
        final PhoneGpsMapRenderer.Projection projection = PhoneGpsMapRenderer.drawMap(
                graphics, f_96541_, sx(18), sy(108), ss(882), ss(212), incident, mapZoom,
                incident, false, PhoneGpsMapRenderer.MapStyle.CONTRAST);
        if (TabletNavigationState.matches(service, entry.id))
            drawTabletRoute(graphics, projection, incident, serviceAccentBright());
        // These controls sit at x 860 rather than 862 as on the list view; the click handler uses
        // matching rectangles for each view.
        drawMapControl(graphics, mouseX, mouseY, 860, 116, "+", mapZoom > 0, false);
        drawMapControl(graphics, mouseX, mouseY, 860, 148, "-", mapZoom < 3, false);

        drawPanel(graphics, 10, 338, 910, 414, 0xFF091725);
        graphics.m_280509_(sx(10), sy(347), sx(14), sy(405), riskColor(entry.risk));
        text(graphics, ui("OLAY", "INCIDENT"), 28, 348, 5, 0xFF70899C, 60);
        text(graphics, categoryName(entry), 28, 365, 9, 0xFFF0F5F8, 180);
        text(graphics, "#" + entry.id + "  •  " + distanceLabel(entry), 28, 389, 6, 0xFF8DA3B3, 200);
        text(graphics, ui("ARAYAN", "CALLER"), 245, 348, 5, 0xFF70899C, 60);
        text(graphics, entry.callerName, 245, 365, 8, 0xFFE5EDF3, 160);
        text(graphics, location(entry).compactCoordinates(), 245, 389, 5, 0xFF8098A9, 170);
        // On-scene count is clamped into 0..responderCount and the remainder counts as en route;
        // with 3 responders and 5 reported on scene this shows 3 on scene and 0 en route.
        final int focusedOnScene = Math.max(0, Math.min(entry.onSceneResponderCount,
                entry.responderCount));
        final int focusedEnRoute = Math.max(0, entry.responderCount - focusedOnScene);
        text(graphics, ui("EKİPLER", "RESPONDERS"), 447, 348, 5, 0xFF70899C, 80);
        text(graphics, entry.responderCount + " / " + entry.maximumResponders,
                447, 365, 10, serviceAccentBright(), 85);
        text(graphics, ui("Sahada ", "Scene ") + focusedOnScene + "  •  "
                        + ui("Yolda ", "Route ") + focusedEnRoute,
                447, 389, 5, focusedOnScene > 0 ? 0xFF61D799 : 0xFF8098A9, 125);
        text(graphics, ui("AÇIKLAMA", "DESCRIPTION"), 585, 348, 5, 0xFF70899C, 85);
        // A null or blank description is replaced by a fixed placeholder, wrapped to at most two
        // lines.
        wrappedText(graphics, entry.description == null || entry.description.isBlank() ?
                        ui("Açıklama yok.", "No description.") : entry.description,
                585, 365, 6, 0xFFB7C7D2, 300, 2);

        drawActions(graphics, entry, mouseX, mouseY, true);
    }

    /**
     * Shown in place of the incident card, info cards and action bar when no call is selected.
     */
    private void drawEmptyIncident(GuiGraphics graphics) {
        drawPanel(graphics, 248, 260, 910, 414, 0xFF08131E);
        fillCircle(graphics, sx(579), sy(315), ss(28), serviceSelectedFill());
        drawTargetIcon(graphics, 579, 315, serviceAccentBright());
        textCentered(graphics, ui("ÇAĞRI SEÇ", "SELECT A CALL"), 579, 354, 10, 0xFFE7EEF4);
        textCentered(graphics, ui("Detayları görüntülemek için soldan aktif bir görev seç.",
                "Choose an active dispatch to inspect its details."), 579, 379, 5, 0xFF748A9B);
    }

    private void drawIncidentCard(GuiGraphics graphics,
                                  EmergencyStateData.DispatchEntry entry) {
        drawPanel(graphics, 248, 260, 910, 344, 0xFF091725);
        graphics.m_280509_(sx(248), sy(270), sx(252), sy(334), riskColor(entry.risk));
        // The "new call" heading appears only while the tablet opened on an incoming call that the
        // player has not yet accepted.
        text(graphics, incomingFocus && !entry.acceptedBySelf ?
                        ui("YENİ ÇAĞRI", "NEW CALL") : ui("SEÇİLİ OLAY", "SELECTED INCIDENT"),
                264, 272, 5, 0xFFFF6871, 130);
        text(graphics, categoryName(entry), 264, 290, 12, 0xFFF4F8FB, 250);
        text(graphics, "#" + entry.id, 516, 293, 6, 0xFF71889B, 55);

        drawRoundedRect(graphics, sx(264), sy(316), sx(330), sy(337), ss(5),
                withAlpha(riskColor(entry.risk), 48));
        textCentered(graphics, t(riskKey(entry.risk)), 297, 322, 6, riskColor(entry.risk));
        text(graphics, distanceLabel(entry), 347, 320, 6, 0xFF9CB1C0, 122);
        text(graphics, entry.responderCount + " / " + entry.maximumResponders,
                477, 320, 6, 0xFFC8D3DC, 72);
        text(graphics, statusLabel(entry.status), 558, 320, 6, statusColor(entry.status), 100);

        // Description box on the right of the card; blank text again falls back to a placeholder
        // and wraps to two lines.
        drawRoundedRect(graphics, sx(674), sy(270), sx(898), sy(336), ss(6), 0xFF0B1B28);
        text(graphics, ui("AÇIKLAMA", "DESCRIPTION"), 687, 279, 5, 0xFF6D879A, 92);
        wrappedText(graphics, entry.description == null || entry.description.isBlank() ?
                        ui("Açıklama verilmedi.", "No description provided.") : entry.description,
                687, 295, 6, 0xFFB9C9D4, 196, 2);
    }

    /**
     * Three cards of equal height across the bottom of the list view: caller and coordinates, risk
     * and status, and responder counts.
     */
    private void drawInfoCards(GuiGraphics graphics,
                               EmergencyStateData.DispatchEntry entry) {
        drawInfoCard(graphics, 248, 352, 458, 414, ui("ARAYAN", "CALLER"),
                entry.callerName, location(entry).compactCoordinates(), 0xFF1A6CA8);
        drawInfoCard(graphics, 466, 352, 676, 414, ui("RİSK", "RISK"),
                t(riskKey(entry.risk)), statusLabel(entry.status), riskColor(entry.risk));
        // Same clamp as in the focused view so both views always show the same split.
        final int onScene = Math.max(0, Math.min(entry.onSceneResponderCount,
                entry.responderCount));
        final int enRoute = Math.max(0, entry.responderCount - onScene);
        drawInfoCard(graphics, 684, 352, 910, 414, ui("MÜDAHALE EKİPLERİ", "RESPONDERS"),
                entry.responderCount + " / " + entry.maximumResponders,
                ui("Olay yerinde: ", "On scene: ") + onScene + "  •  "
                        + ui("Yolda: ", "En route: ") + enRoute, serviceAccent());
    }

    /**
     * Draws one card with a left accent strip and three text lines, each limited to the card width
     * minus 24 units.
     */
    private void drawInfoCard(GuiGraphics graphics, int left, int top, int right, int bottom,
                              String label, String primary, String secondary, int accent) {
        drawPanel(graphics, left, top, right, bottom, 0xFF0A1824);
        graphics.m_280509_(sx(left), sy(top + 8), sx(left + 3), sy(bottom - 8), accent);
        text(graphics, label, left + 13, top + 9, 5, 0xFF6E879A, right - left - 24);
        text(graphics, primary, left + 13, top + 26, 8, 0xFFE7EEF4, right - left - 24);
        text(graphics, secondary, left + 13, top + 45, 5, 0xFF89A0B1, right - left - 24);
    }

    /**
     * Draws the single action bar for a call at the state it is in, with the same geometry and
     * split point that handleActions tests clicks against.
     */
    private void drawActions(GuiGraphics graphics,
                             EmergencyStateData.DispatchEntry entry,
                             int mouseX, int mouseY, boolean focused) {
        final int top = 422;
        final int bottom = 464;
        final int left = focused ? 10 : 248;
        final int right = 910;

        // Inactive calls show only their status, so no button is offered.
        if (!EmergencyClientData.isActive(entry)) {
            drawPanel(graphics, left, top, right, bottom, 0xFF0A1722);
            textCentered(graphics, statusLabel(entry.status), (left + right) / 2.0F, 435, 8,
                    statusColor(entry.status));
            return;
        }

        if (!entry.acceptedBySelf) {
            // A call is full once responderCount reaches maximumResponders; the button is then
            // drawn disabled and the click handler also refuses to accept.
            final boolean full = entry.responderCount >= entry.maximumResponders;
            drawActionButton(graphics, mouseX, mouseY, left, top, right, bottom,
                    full ? ui("ÇAĞRI DOLU", "CALL FULL") :
                            ui("KABUL ET", "ACCEPT"), full ? 0xFF26323C : serviceActionColor(), !full);
            return;
        }

        // The split leaves an 8-unit gap: on the list view left is 248, so mid is 248 + 331 - 4 =
        // 575 and the right button starts at 583; on the focused view mid is 456 and the right
        // button starts at 464.
        final int mid = left + (right - left) / 2 - 4;
        if (!entry.onSceneBySelf) {
            // Before arrival only navigation is clickable; the right half is a disabled status
            // saying arrival is registered automatically.
            drawActionButton(graphics, mouseX, mouseY, left, top, mid, bottom,
                    ui("NAVİGASYON", "NAVIGATE"), serviceActionColor(), true);
            drawActionButton(graphics, mouseX, mouseY, mid + 8, top, right, bottom,
                    ui("VARIŞTA OTOMATİK", "AUTO ON ARRIVAL"), 0xFF25634B, false);
        } else {
            // After arrival the left half becomes a disabled status and the right half offers
            // closing the call.
            drawActionButton(graphics, mouseX, mouseY, left, top, mid, bottom,
                    ui("OLAY YERİNE ULAŞILDI", "ON SCENE"), 0xFF25634B, false);
            drawActionButton(graphics, mouseX, mouseY, mid + 8, top, right, bottom,
                    ui("ÇAĞRIYI KAPAT", "CLOSE CALL"), 0xFF6C2832, true);
        }
    }
    /**
     * Modal dialog: a translucent layer over the whole screen area, a panel, and cancel and
     * confirm buttons whose rectangles the mouse handler tests first.
     */
    private void drawCloseConfirmation(GuiGraphics graphics,
                                       EmergencyStateData.DispatchEntry entry,
                                       int mouseX, int mouseY) {
        graphics.m_280509_(sx(0), sy(0), sx(920), sy(500), 0xB8000000);
        drawPanel(graphics, 255, 142, 665, 356, 0xFF0A1722, servicePanelBorder());
        fillCircle(graphics, sx(460), sy(187), ss(24), 0xFF5A2029);
        textCentered(graphics, "!", 460, 174, 18, 0xFFFF6874);
        textCentered(graphics, ui("ÇAĞRIYI KAPAT?", "CLOSE THIS CALL?"), 460, 220, 12, 0xFFF1F6F9);
        textCentered(graphics, "#" + entry.id + "  •  " + categoryName(entry), 460, 248,
                6, 0xFF8EA4B4);
        wrappedText(graphics, ui("Bu işlem olayı herkes için tamamlanmış olarak işaretler. Kapatmak istediğine emin misin?",
                        "This marks the incident resolved for everyone. Are you sure you want to close it?"),
                300, 270, 6, 0xFFB8C7D1, 320, 2);

        drawActionButton(graphics, mouseX, mouseY, 285, 312, 445, 346,
                ui("VAZGEÇ", "CANCEL"), 0xFF2B3A46, true);
        drawActionButton(graphics, mouseX, mouseY, 475, 312, 635, 346,
                ui("EVET, KAPAT", "YES, CLOSE"), 0xFF7B2732, true);
    }

    /**
     * Left column with channel status, message count and recent speakers; right panel with the
     * chat bubbles, the input field backing and the send button.
     */
    private void drawMessagesPage(GuiGraphics graphics, int mouseX, int mouseY) {
        final List<EmergencyStateData.ChatEntry> messages = EmergencyClientData.chatFor(service);

        drawPanel(graphics, 10, 64, 232, 464, 0xFF08131E);
        drawServiceBadge(graphics, 49, 101);
        text(graphics, service == EmergencyService.POLICE ?
                        ui("POLİS EKİP AĞI", "POLICE TEAM NETWORK") :
                        ui("EMS EKİP AĞI", "EMS TEAM NETWORK"), 72, 83, 8, 0xFFEAF1F6, 145);
        text(graphics, ui("Sadece yetkili ekip üyeleri", "Authorized members only"),
                72, 105, 5, 0xFF758C9D, 145);
        graphics.m_280509_(sx(22), sy(132), sx(220), sy(133), serviceDividerColor());

        text(graphics, ui("KANAL DURUMU", "CHANNEL STATUS"), 24, 151, 5, 0xFF6E8798, 120);
        fillCircle(graphics, sx(30), sy(177), ss(4), 0xFF55CE89);
        text(graphics, ui("Şifreli bağlantı aktif", "Encrypted link active"),
                42, 170, 6, 0xFFB9C8D2, 160);
        text(graphics, messages.size() + " " + ui("mesaj", "messages"),
                24, 197, 6, serviceAccentBright(), 150);

        text(graphics, ui("SON KONUŞANLAR", "RECENT MEMBERS"), 24, 237, 5, 0xFF6E8798, 120);
        // At most five names are drawn, 27 units apart.
        final List<String> recent = recentChatMembers(messages);
        if (recent.isEmpty()) {
            text(graphics, ui("Henüz mesaj yok", "No messages yet"), 24, 260, 6,
                    0xFF718697, 160);
        } else {
            for (int i = 0; i < Math.min(5, recent.size()); i++) {
                fillCircle(graphics, sx(31), sy(262 + i * 27), ss(5), serviceSelectedFill());
                text(graphics, recent.get(i), 44, 256 + i * 27, 6, 0xFFC6D2DB, 150);
            }
        }

        drawRoundedRect(graphics, sx(22), sy(420), sx(220), sy(450), ss(6), 0xFF0C1B28);
        textCentered(graphics, ui("SERVİS GRUP SOHBETİ", "SERVICE GROUP CHAT"), 121, 429, 5,
                serviceAccentBright());

        drawPanel(graphics, 242, 64, 910, 464, 0xFF07131E);
        text(graphics, ui("Ekip Mesajları", "Team Messages"), 258, 77, 10, 0xFFF1F6F9, 180);
        text(graphics, ui("Bu kanaldaki herkes aynı servis yetkisine sahiptir.",
                        "Everyone in this channel has the same service authorization."),
                258, 101, 5, 0xFF73899A, 390);
        drawRoundedRect(graphics, sx(810), sy(76), sx(892), sy(98), ss(5), serviceSelectedFill());
        textCentered(graphics, ui("CANLI", "LIVE"), 851, 82, 5, serviceAccentBright());
        graphics.m_280509_(sx(255), sy(116), sx(897), sy(117), serviceDividerColor());

        drawChatMessages(graphics, messages);
        drawRoundedRect(graphics, sx(255), sy(419), sx(782), sy(459), ss(7), 0xFF0D1C29);
        graphics.m_280509_(sx(255), sy(419), sx(782), sy(420), 0x32FFFFFF);
        // Placeholder text shows only while the box is empty and m_93696_ reports false, so it is
        // hidden once the box is in use.
        if (chatInput != null && chatInput.m_94155_().isEmpty() && !chatInput.m_93696_())
            text(graphics, ui("Ekibine mesaj yaz...", "Message your team..."),
                    270, 432, 6, 0xFF617789, 490);
        // The send button is always enabled; an empty message is rejected later in sendChat.
        drawActionButton(graphics, mouseX, mouseY, 790, 419, 898, 459,
                ui("GÖNDER", "SEND"), serviceActionColor(), true);
    }

    /**
     * Shows up to six messages ending chatScroll messages before the newest, own messages on the
     * right and others on the left.
     */
    private void drawChatMessages(GuiGraphics graphics,
                                  List<EmergencyStateData.ChatEntry> messages) {
        // Clamped here as well as on scroll so a shrinking chat list cannot leave the window past
        // the start.
        final int maxScroll = Math.max(0, messages.size() - VISIBLE_CHAT);
        chatScroll = Math.min(chatScroll, maxScroll);
        // With 10 messages and chatScroll 0, end is 10 and start is 4, so the six newest show;
        // with chatScroll 4, end is 6 and start is 0, showing the oldest six.
        final int end = Math.max(0, messages.size() - chatScroll);
        final int start = Math.max(0, end - VISIBLE_CHAT);

        // Only reached when there are no messages at all, because the clamp above keeps at least
        // one message in range otherwise.
        if (start >= end) {
            fillCircle(graphics, sx(575), sy(245), ss(28), serviceSelectedFill());
            drawMessageIcon(graphics, 575, 245, serviceAccentBright());
            textCentered(graphics, ui("Grup sohbeti hazır", "Group chat is ready"),
                    575, 286, 9, 0xFFE5EDF3);
            textCentered(graphics, ui("İlk mesajı ekibine sen gönder.", "Send the first message to your team."),
                    575, 310, 5, 0xFF748999);
            return;
        }

        final String selfUuid = f_96541_ != null && f_96541_.f_91074_ != null
                ? f_96541_.f_91074_.m_20148_().toString() : "";

        int row = 0;
        for (int index = start; index < end; index++, row++) {
            final EmergencyStateData.ChatEntry message = messages.get(index);
            // A message counts as the player's own when its sender id string equals the local
            // player's UUID string.
            final boolean own = selfUuid.equals(message.senderUuid);
            // Bubbles are 39 units tall on a 46-unit pitch from 128, so the sixth ends at 397,
            // above the input area at 419.
            final int top = 128 + row * 46;
            final int left = own ? 548 : 260;
            final int right = own ? 890 : 602;
            final int fill = own ? serviceSelectedFill() : 0xFF0D1C29;
            final int border = own ? serviceAccent() : 0xFF1A3549;
            drawPanel(graphics, left, top, right, top + 39, fill, border);
            text(graphics, own ? ui("Sen", "You") : safe(message.senderName),
                    left + 10, top + 6, 5, own ? serviceAccentBright() : 0xFF8EB2CA, 120);
            text(graphics, formatChatTime(message.timestamp),
                    right - 46, top + 6, 4, 0xFF62798B, 38);
            text(graphics, safe(message.message), left + 10, top + 20, 6,
                    0xFFE1E9EF, right - left - 20);
        }
    }

    /**
     * Lists the tablet-only settings as 54-unit rows on a 64-unit pitch from 138 to 394, plus a
     * reset button in the top right; the click handler uses the same rectangles.
     */
    private void drawSettingsPage(GuiGraphics graphics, int mouseX, int mouseY) {
        drawPanel(graphics, 10, 64, 910, 464, 0xFF07131E);
        text(graphics, ui("Tablet Ayarları", "Tablet Settings"), 32, 82, 12, 0xFFF1F6F9, 250);
        text(graphics, ui("Bu seçenekler yalnızca polis/ambulans tabletlerini etkiler; telefon ayarları değişmez.",
                        "These options affect responder tablets only; civilian phone settings stay untouched."),
                32, 110, 6, 0xFF7890A1, 560);
        drawRoundedRect(graphics, sx(760), sy(80), sx(888), sy(104), ss(5), serviceSelectedFill());
        textCentered(graphics, service == EmergencyService.POLICE ? "POLICE" : "EMS", 824, 86, 6,
                serviceAccentBright());

        drawSettingRow(graphics, mouseX, mouseY, 32, 138, ui("Dil", "Language"),
                ui("Tablet arayüz dilini bağımsız seç.", "Choose the tablet interface language independently."),
                TabletSettingsStore.languageLabel(), true, false);
        drawSettingRow(graphics, mouseX, mouseY, 32, 202, ui("Acil çağrı bildirimi", "Incoming call popup"),
                ui("Yeni görev geldiğinde ekran üstü bildirim göster.", "Show an on-screen alert when a new dispatch arrives."),
                onOff(TabletSettingsStore.incomingPopup()), false, TabletSettingsStore.incomingPopup());
        drawSettingRow(graphics, mouseX, mouseY, 32, 266, ui("Yeni görevi otomatik aç", "Auto-open new calls"),
                ui("Uygun olduğunda gelen görevi tablette otomatik aç.",
                        "Open incoming dispatches automatically when possible."),
                onOff(TabletSettingsStore.autoOpenIncoming()), false, TabletSettingsStore.autoOpenIncoming());
        // This row is drawn as permanently on and its click area does nothing, so it is
        // informational only.
        drawSettingRow(graphics, mouseX, mouseY, 32, 330, ui("Tek aktif görev", "Single active assignment"),
                ui("Bir çağrıyı kabul edince bitene kadar diğer çağrılar kilitlenir.",
                        "After accepting a call, other dispatches stay locked until it ends."),
                ui("ZORUNLU", "ENFORCED"), false, true);
        drawSettingRow(graphics, mouseX, mouseY, 32, 394, ui("Mini navigasyon HUD", "Mini navigation HUD"),
                ui("Navigasyonda dünyada tablet haritasını göster. X tableti geri açar.",
                        "Show the tablet route HUD in-world. X restores the tablet."),
                onOff(TabletSettingsStore.navigationHud()), false, TabletSettingsStore.navigationHud());

        drawRoundedRect(graphics, sx(760), sy(109), sx(888), sy(133), ss(6), 0xFF2A333C);
        textCentered(graphics, ui("AYARLARI SIFIRLA", "RESET SETTINGS"), 824, 116, 5, 0xFFC4CFD7);
    }

    /**
     * Draws one settings row with a hover highlight, either as a language selector box with an
     * arrow or as a toggle with an on/off label.
     */
    private void drawSettingRow(GuiGraphics graphics, int mouseX, int mouseY,
                                int left, int top, String label, String description,
                                String value, boolean languageControl, boolean enabled) {
        final boolean hovered = inside(mouseX, mouseY, left, top, 888, top + 54);
        drawPanel(graphics, left, top, 888, top + 54,
                hovered ? 0xFF0D2231 : 0xFF0A1925);
        graphics.m_280509_(sx(left), sy(top + 9), sx(left + 3), sy(top + 45), serviceAccent());
        text(graphics, label, left + 17, top + 9, 8, 0xFFE7EEF4, 250);
        text(graphics, description, left + 17, top + 31, 5, 0xFF778D9D, 510);

        if (languageControl) {
            drawRoundedRect(graphics, sx(690), sy(top + 12), sx(846), sy(top + 42), ss(6),
                    serviceSelectedFill());
            textCentered(graphics, value, 768, top + 21, 6, serviceAccentBright());
            textCentered(graphics, ">", 865, top + 21, 7, 0xFF8FA2B0);
        } else {
            drawToggle(graphics, 803, top + 27, enabled);
            text(graphics, value, 690, top + 20, 6, enabled ? 0xFF69D99A : 0xFF7D8C97, 78);
        }
    }

    /**
     * Three nav items of 282 units each with 18-unit gaps; their x ranges match the page switch
     * tests in the mouse handler.
     */
    private void drawBottomNavigation(GuiGraphics graphics, int mouseX, int mouseY) {
        drawRoundedRect(graphics, sx(10), sy(470), sx(910), sy(496), ss(6), 0xFF07121C);
        graphics.m_280509_(sx(20), sy(470), sx(900), sy(471), serviceDividerColor());
        drawNavItem(graphics, mouseX, mouseY, 18, 300, TabletPage.DISPATCH,
                ui("SEVK", "DISPATCH"), 0);
        drawNavItem(graphics, mouseX, mouseY, 318, 600, TabletPage.MESSAGES,
                ui("MESAJLAR", "MESSAGES"), 1);
        drawNavItem(graphics, mouseX, mouseY, 618, 900, TabletPage.SETTINGS,
                ui("AYARLAR", "SETTINGS"), 2);
    }

    private void drawNavItem(GuiGraphics graphics, int mouseX, int mouseY,
                             int left, int right, TabletPage target, String label, int icon) {
        final boolean selected = page == target;
        final boolean hovered = inside(mouseX, mouseY, left, 473, right, 493);
        // Unselected, unhovered items get no background, since the draw below is skipped.
        final int fill = selected ? serviceSelectedFill() : hovered ? 0xFF0D2231 : 0;
        if (selected || hovered) drawRoundedRect(graphics, sx(left), sy(473), sx(right),
                sy(493), ss(5), fill);

        final int center = (left + right) / 2;
        final int color = selected ? serviceAccentBright() : 0xFF768B9B;
        // The icon argument chooses target, message or gear; any value other than 0 or 1 gives the
        // gear.
        if (icon == 0) drawTargetIcon(graphics, center - 42, 483, color);
        else if (icon == 1) drawMessageIcon(graphics, center - 48, 483, color);
        else drawGearIcon(graphics, center - 42, 483, color);
        textCentered(graphics, label, center + 15, 478, 6, color);
        // An underline under the selected item, inset 74 units from each side.
        if (selected) graphics.m_280509_(sx(left + 74), sy(494), sx(right - 74),
                sy(496), serviceAccent());
    }

    /**
     * Shown instead of all pages when EmergencyClientData does not authorize this service.
     */
    private void drawUnauthorized(GuiGraphics graphics) {
        drawPanel(graphics, 210, 120, 710, 410, 0xFF091722);
        fillCircle(graphics, sx(460), sy(227), ss(35), 0xFF42212A);
        textCentered(graphics, "!", 460, 206, 24, 0xFFFF7984);
        textCentered(graphics, ui("ERİŞİM REDDEDİLDİ", "ACCESS DENIED"), 460, 286, 13, 0xFFF3F7FA);
        textCentered(graphics, ui("Bu servis için yetkili role ve doğru tablete ihtiyacın var.",
                "You need the authorized service role and matching tablet."), 460, 321,
                7, 0xFF8397A8);
    }

    /**
     * Draws the current notice from client data as a banner under the header; a blank notice draws
     * nothing.
     */
    private void drawNotice(GuiGraphics graphics) {
        final String notice = EmergencyClientData.noticeText();
        if (notice.isBlank()) return;
        drawRoundedRect(graphics, sx(285), sy(59), sx(635), sy(91), ss(6), 0xE80A1118);
        graphics.m_280509_(sx(285), sy(65), sx(289), sy(85), serviceAccent());
        text(graphics, notice, 301, 70, 6, 0xFFF0F5F9, 320);
    }
    /**
     * Uses the service's panel border colour.
     */
    private void drawPanel(GuiGraphics graphics, int left, int top, int right,
                           int bottom, int fill) {
        drawPanel(graphics, left, top, right, bottom, fill, servicePanelBorder());
    }

    /**
     * Draws a translucent shadow offset 2 right and 3 down, then the border, then the fill inset
     * by one unit.
     */
    private void drawPanel(GuiGraphics graphics, int left, int top, int right, int bottom,
                           int fill, int border) {
        drawRoundedRect(graphics, sx(left + 2), sy(top + 3), sx(right + 2), sy(bottom + 3),
                ss(7), 0x5A000000);
        drawRoundedRect(graphics, sx(left), sy(top), sx(right), sy(bottom), ss(7),
                border);
        drawRoundedRect(graphics, sx(left + 1), sy(top + 1), sx(right - 1),
                sy(bottom - 1), ss(6), fill);
    }

    /**
     * A disabled button ignores hover and uses a fixed grey fill; its border is the fill
     * lightened, so for the police action colour 0xFF0C65B6 the border is 0xFF1C75C6.
     */
    private void drawActionButton(GuiGraphics graphics, int mouseX, int mouseY,
                                  int left, int top, int right, int bottom, String label,
                                  int color, boolean enabled) {
        final boolean hovered = enabled && inside(mouseX, mouseY, left, top, right, bottom);
        int fill = hovered ? lighten(color) : color;
        if (!enabled) fill = 0xFF27333D;
        drawRoundedRect(graphics, sx(left + 2), sy(top + 2), sx(right + 2), sy(bottom + 2),
                ss(6), 0x60000000);
        drawRoundedRect(graphics, sx(left), sy(top), sx(right), sy(bottom), ss(6),
                lighten(fill));
        drawRoundedRect(graphics, sx(left + 1), sy(top + 1), sx(right - 1), sy(bottom - 1),
                ss(5), fill);
        graphics.m_280509_(sx(left + 10), sy(top + 1), sx(right - 10), sy(top + 2),
                0x35FFFFFF);
        textCentered(graphics, label, (left + right) / 2.0F, top + 14, 7,
                enabled ? 0xFFFFFFFF : 0xFF77838D);
    }

    /**
     * Map control buttons are fixed at 32 by 26 units; active state takes priority over hover in
     * the fill choice.
     */
    private void drawMapControl(GuiGraphics graphics, int mouseX, int mouseY, int left,
                                int top, String label, boolean enabled, boolean active) {
        final int right = left + 32;
        final int bottom = top + 26;
        final boolean hovered = enabled && inside(mouseX, mouseY, left, top, right, bottom);
        final int fill = active ? serviceControlFill() : hovered ? 0xFF173149 : 0xD50A1722;
        drawRoundedRect(graphics, sx(left), sy(top), sx(right), sy(bottom), ss(5),
                0xFF244157);
        drawRoundedRect(graphics, sx(left + 1), sy(top + 1), sx(right - 1),
                sy(bottom - 1), ss(4), fill);
        // A blank label skips text so the caller can draw an icon instead.
        if (!label.isBlank()) textCentered(graphics, label, left + 16, top + 7, 7,
                enabled ? 0xFFEAF1F6 : 0xFF536473);
    }

    /**
     * EMS gets a cross made of two bars; every other service gets the shield.
     */
    private void drawServiceBadge(GuiGraphics graphics, int centerX, int centerY) {
        fillCircle(graphics, sx(centerX), sy(centerY), ss(12), serviceSelectedFill());
        if (service == EmergencyService.EMS) {
            graphics.m_280509_(sx(centerX - 2), sy(centerY - 7), sx(centerX + 2), sy(centerY + 7),
                    serviceAccentBright());
            graphics.m_280509_(sx(centerX - 7), sy(centerY - 2), sx(centerX + 7), sy(centerY + 2),
                    serviceAccentBright());
            return;
        }

        drawPoliceShield(graphics, centerX, centerY);
    }

    private void drawPoliceShield(GuiGraphics graphics, int centerX, int centerY) {
        final int accent = serviceAccentBright();

        // Shield body, then a tapering point below it.
        graphics.m_280509_(sx(centerX - 6), sy(centerY - 7), sx(centerX + 6), sy(centerY + 2), accent);
        // The inset grows by one unit every two rows (0, 0, 1, 1, 2, 2, 3), narrowing the lower
        // edge from 12 to 6 units wide.
        for (int row = 0; row < 7; row++) {
            final int inset = row / 2;
            graphics.m_280509_(sx(centerX - 6 + inset), sy(centerY + 2 + row),
                    sx(centerX + 6 - inset), sy(centerY + 3 + row), accent);
        }
    }

    /**
     * A faint disc, a solid centre and four short arms 5 to 10 units out from the centre.
     */
    private void drawTargetIcon(GuiGraphics graphics, int centerX, int centerY, int arcColor) {
        fillCircle(graphics, sx(centerX), sy(centerY), ss(8), withAlpha(arcColor, 46));
        fillCircle(graphics, sx(centerX), sy(centerY), ss(4), arcColor);
        graphics.m_280509_(sx(centerX - 10), sy(centerY), sx(centerX - 5), sy(centerY + 1), arcColor);
        graphics.m_280509_(sx(centerX + 5), sy(centerY), sx(centerX + 10), sy(centerY + 1), arcColor);
        graphics.m_280509_(sx(centerX), sy(centerY - 10), sx(centerX + 1), sy(centerY - 5), arcColor);
        graphics.m_280509_(sx(centerX), sy(centerY + 5), sx(centerX + 1), sy(centerY + 10), arcColor);
    }

    /**
     * A rounded box with a small tail below its left half.
     */
    private void drawMessageIcon(GuiGraphics graphics, int centerX, int centerY, int color) {
        drawRoundedRect(graphics, sx(centerX - 8), sy(centerY - 6), sx(centerX + 8),
                sy(centerY + 5), ss(3), color);
        graphics.m_280509_(sx(centerX - 4), sy(centerY + 4), sx(centerX), sy(centerY + 9), color);
    }

    /**
     * A solid disc with a darker hole and four short teeth on the axes.
     */
    private void drawGearIcon(GuiGraphics graphics, int centerX, int centerY, int color) {
        fillCircle(graphics, sx(centerX), sy(centerY), ss(7), color);
        fillCircle(graphics, sx(centerX), sy(centerY), ss(3), 0xFF08131D);
        graphics.m_280509_(sx(centerX - 1), sy(centerY - 10), sx(centerX + 2), sy(centerY - 6), color);
        graphics.m_280509_(sx(centerX - 1), sy(centerY + 6), sx(centerX + 2), sy(centerY + 10), color);
        graphics.m_280509_(sx(centerX - 10), sy(centerY - 1), sx(centerX - 6), sy(centerY + 2), color);
        graphics.m_280509_(sx(centerX + 6), sy(centerY - 1), sx(centerX + 10), sy(centerY + 2), color);
    }

    /**
     * The knob sits 14 units right of centre when on and 14 left when off.
     */
    private void drawToggle(GuiGraphics graphics, int centerX, int centerY, boolean enabled) {
        final int fill = enabled ? serviceActionColor() : 0xFF2B3944;
        drawRoundedRect(graphics, sx(centerX - 25), sy(centerY - 10), sx(centerX + 25),
                sy(centerY + 10), ss(10), fill);
        fillCircle(graphics, sx(centerX + (enabled ? 14 : -14)), sy(centerY), ss(7), 0xFFF0F4F7);
    }

    /**
     * Draws a dotted straight line from the player to the target, but only when the player, the
     * target and the map centre share a dimension.
     */
    private void drawTabletRoute(GuiGraphics graphics,
                                 PhoneGpsMapRenderer.Projection projection,
                                 PhoneGpsState.Location target, int color) {
        // Missing client, player, projection or target simply means no route.
        if (f_96541_ == null || f_96541_.f_91074_ == null || projection == null || target == null) return;
        final String dimension = f_96541_.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        if (!dimension.equals(target.dimension()) || !dimension.equals(projection.center().dimension())) return;

        final double startX = projection.worldToScreenX(f_96541_.f_91074_.m_20185_());
        final double startY = projection.worldToScreenZ(f_96541_.f_91074_.m_20189_());
        final double endX = projection.worldToScreenX(target.x());
        final double endY = projection.worldToScreenZ(target.z());
        final double length = Math.hypot(endX - startX, endY - startY);
        // Dot spacing is the larger of 4 and ss(6); a 40-unit line with spacing 6 gives ceil(6.67)
        // = 7 steps and so 8 dots including both ends, and at least one step even for zero length.
        final int steps = Math.max(1, (int) Math.ceil(length / Math.max(4.0, ss(6))));
        for (int i = 0; i <= steps; i++) {
            final double progress = i / (double) steps;
            final int x = (int) Math.round(startX + (endX - startX) * progress);
            final int y = (int) Math.round(startY + (endY - startY) * progress);
            // Dots outside the projected map area are skipped, so long routes are cut at the map
            // edge.
            if (projection.contains(x, y))
                fillCircle(graphics, x, y, Math.max(1, ss(2)), withAlpha(color, 215));
        }
    }

    /**
     * Four bars 5 units apart, all ending at y+13 and starting 3 units higher each time, giving
     * heights of 4, 7, 10 and 13 units.
     */
    private void drawSignalBars(GuiGraphics graphics, int x, int y) {
        for (int i = 0; i < 4; i++)
            graphics.m_280509_(sx(x + i * 5), sy(y + 9 - i * 3), sx(x + i * 5 + 3),
                    sy(y + 13), 0xFFD7E0E8);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button (0) is handled here; other buttons go straight to the
        // superclass.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        // While the dialog is open every left click is consumed, so nothing behind it can be
        // pressed.
        if (closeConfirmDispatchId > 0L) {
            if (inside(mouseX, mouseY, 285, 312, 445, 346)) {
                closeConfirmDispatchId = 0L;
                return true;
            }
            if (inside(mouseX, mouseY, 475, 312, 635, 346)) {
                final EmergencyStateData.DispatchEntry entry =
                        EmergencyClientData.find(service, closeConfirmDispatchId);
                // The call is checked again at click time because it may have changed since it was
                // drawn; the route is cleared before the close request.
                if (entry != null && EmergencyClientData.isActive(entry)
                        && entry.acceptedBySelf && entry.onSceneBySelf) {
                    TabletNavigationState.clear();
                    EmergencyClientData.close(entry.id, service);
                }
                closeConfirmDispatchId = 0L;
                return true;
            }
            return true;
        }

        // Close area checked before the authorization test so unauthorized players can still
        // leave.
        if (inside(mouseX, mouseY, 878, 11, 908, 49)) {
            m_7379_();
            return true;
        }

        // Unauthorized clicks are swallowed, so the hidden navigation and pages cannot be reached.
        if (!EmergencyClientData.isAuthorized(service)) return true;

        if (inside(mouseX, mouseY, 18, 473, 300, 493)) {
            switchPage(TabletPage.DISPATCH, -1);
            return true;
        }
        if (inside(mouseX, mouseY, 318, 473, 600, 493)) {
            // Messages slides in from the left when coming from settings and from the right
            // otherwise, following the order of the tabs.
            switchPage(TabletPage.MESSAGES, page == TabletPage.SETTINGS ? -1 : 1);
            return true;
        }
        if (inside(mouseX, mouseY, 618, 473, 900, 493)) {
            switchPage(TabletPage.SETTINGS, 1);
            return true;
        }

        if (page == TabletPage.MESSAGES) {
            // The superclass gets the click first so the input field can take it; every other
            // click on this page is consumed.
            if (chatInput != null && super.m_6375_(mouseX, mouseY, button)) return true;
            if (inside(mouseX, mouseY, 790, 419, 898, 459)) {
                sendChat();
                return true;
            }
            return true;
        }

        if (page == TabletPage.SETTINGS) {
            // The rows are tested top to bottom and only the first hit acts, so each click changes
            // at most one setting.
            if (inside(mouseX, mouseY, 32, 138, 888, 192))
                TabletSettingsStore.cycleLanguage();
            else if (inside(mouseX, mouseY, 32, 202, 888, 256))
                TabletSettingsStore.toggleIncomingPopup();
            else if (inside(mouseX, mouseY, 32, 266, 888, 320))
                TabletSettingsStore.toggleAutoOpenIncoming();
            else if (inside(mouseX, mouseY, 32, 330, 888, 384)) {
                // Single active assignment is enforced and cannot be toggled.
            } else if (inside(mouseX, mouseY, 32, 394, 888, 448))
                TabletSettingsStore.toggleNavigationHud();
            else if (inside(mouseX, mouseY, 760, 109, 888, 133))
                TabletSettingsStore.reset();
            return true;
        }

        // The selection is looked up fresh; it may be null if the call vanished since the last
        // draw.
        final EmergencyStateData.DispatchEntry selected = selectedDispatchId <= 0L ? null
                : EmergencyClientData.find(service, selectedDispatchId);
        final float focusProgress = assignmentFocusProgress();

        // Above half progress clicks are treated as aimed at the focused view, matching which
        // layer covers most of the screen.
        if (focusProgress > 0.5F && selected != null) {
            if (!selected.acceptedBySelf && inside(mouseX, mouseY, 18, 72, 146, 95)) {
                setAssignmentFocus(false);
                return true;
            }
            // Same rectangles as the focused view's zoom controls; each click is ignored at the
            // limit of the 0..3 range.
            if (inside(mouseX, mouseY, 860, 116, 892, 142) && mapZoom > 0) {
                mapZoom--;
                return true;
            }
            if (inside(mouseX, mouseY, 860, 148, 892, 174) && mapZoom < 3) {
                mapZoom++;
                return true;
            }
            return handleActions(mouseX, mouseY, selected, true);
        }

        final List<EmergencyStateData.DispatchEntry> calls =
                EmergencyClientData.activeFor(service);
        // Same row geometry as drawCallList; the inner max guards against a list that shrank below
        // the stored scroll.
        final int count = Math.min(VISIBLE_CALLS, Math.max(0, calls.size() - scroll));
        for (int index = 0; index < count; index++) {
            final int top = 108 + index * 77;
            if (inside(mouseX, mouseY, 18, top, 230, top + 68)) {
                final EmergencyStateData.DispatchEntry clicked =
                        calls.get(scroll + index);
                selectedDispatchId = clicked.id;
                incomingFocus = false;
                // Choosing a row recentres the map on the player and leaves the focused view.
                mapFocusUnit = true;
                setAssignmentFocus(false);
                return true;
            }
        }

        if (inside(mouseX, mouseY, 862, 105, 894, 131) && mapZoom > 0) {
            mapZoom--;
            return true;
        }
        if (inside(mouseX, mouseY, 862, 137, 894, 163) && mapZoom < 3) {
            mapZoom++;
            return true;
        }
        // Toggles between following the player and following the incident on the small map.
        if (inside(mouseX, mouseY, 862, 169, 894, 195)) {
            mapFocusUnit = !mapFocusUnit;
            return true;
        }

        // Inactive calls get no action handling, and the click is still consumed.
        if (selected != null && EmergencyClientData.isActive(selected))
            return handleActions(mouseX, mouseY, selected, false);
        return true;
    }

    /**
     * Mirrors drawActions: the whole bar accepts an unaccepted call, the left half navigates
     * before arrival and the right half asks for close confirmation after arrival; every click
     * here is consumed even if it hits nothing.
     */
    private boolean handleActions(double mouseX, double mouseY,
                                  EmergencyStateData.DispatchEntry selected, boolean focused) {
        final int left = focused ? 10 : 248;
        final int right = 910;
        if (!selected.acceptedBySelf) {
            // A full call does nothing on click, matching its disabled drawing.
            if (inside(mouseX, mouseY, left, 422, right, 464)
                    && selected.responderCount < selected.maximumResponders) {
                EmergencyClientData.accept(selected.id, service);
                selectedDispatchId = selected.id;
                incomingFocus = false;
                // After accepting, the map switches to the incident and the selection is pinned to
                // this call.
                mapFocusUnit = false;
                return true;
            }
            return true;
        }

        final int mid = left + (right - left) / 2 - 4;
        // The disabled halves of each state have no click branch.
        if (!selected.onSceneBySelf) {
            if (inside(mouseX, mouseY, left, 422, mid, 464)) {
                navigate(selected);
                return true;
            }
        } else {
            if (inside(mouseX, mouseY, mid + 8, 422, right, 464)) {
                closeConfirmDispatchId = selected.id;
                return true;
            }
        }
        return true;
    }

    /**
     * Starts navigation for this call at its stored coordinates, which the map views then draw as
     * a route.
     */
    private void navigate(EmergencyStateData.DispatchEntry selected) {
        TabletNavigationState.begin(f_96541_, service, selected.id, location(selected));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A zero delta is passed on untouched.
        if (delta == 0.0D) return super.m_6050_(mouseX, mouseY, delta);

        if (page == TabletPage.MESSAGES
                && inside(mouseX, mouseY, 250, 118, 900, 412)) {
            // Wheel down (negative delta) moves back to older messages, wheel up returns toward
            // the newest, bounded by 0 and the count minus six.
            final int maximum = Math.max(0,
                    EmergencyClientData.chatFor(service).size() - VISIBLE_CHAT);
            chatScroll = delta < 0.0D ? Math.min(maximum, chatScroll + 1)
                    : Math.max(0, chatScroll - 1);
            return true;
        }

        if (page != TabletPage.DISPATCH) return super.m_6050_(mouseX, mouseY, delta);

        // In the focused view the map area zooms; otherwise the list area scrolls rows and the
        // small map area zooms.
        if (assignmentFocusProgress() > 0.5F) {
            if (inside(mouseX, mouseY, 10, 100, 910, 330)) {
                // Positive delta lowers the zoom step, as the "+" control does; steps stay in
                // 0..3.
                mapZoom = delta > 0 ? Math.max(0, mapZoom - 1) : Math.min(3, mapZoom + 1);
                return true;
            }
        } else if (inside(mouseX, mouseY, 10, 100, 238, 418)) {
            final int maximum = Math.max(0,
                    EmergencyClientData.activeFor(service).size() - VISIBLE_CALLS);
            // Same bounds as drawCallList uses, so scroll never passes the last full page of rows.
            scroll = delta < 0.0D ? Math.min(maximum, scroll + 1) : Math.max(0, scroll - 1);
            return true;
        } else if (inside(mouseX, mouseY, 248, 96, 910, 252)) {
            mapZoom = delta > 0 ? Math.max(0, mapZoom - 1) : Math.min(3, mapZoom + 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 dismisses an open dialog without closing the call.
        if (closeConfirmDispatchId > 0L && keyCode == 256) {
            closeConfirmDispatchId = 0L;
            return true;
        }
        // Key codes 257 and 335 send the chat message, but only on the messages page while
        // m_93696_ reports true for the input box.
        if (page == TabletPage.MESSAGES && chatInput != null && chatInput.m_93696_()
                && (keyCode == 257 || keyCode == 335)) {
            sendChat();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Sends the trimmed text; whitespace-only input is dropped without clearing the box.
     */
    private void sendChat() {
        if (chatInput == null) return;
        final String message = chatInput.m_94155_().trim();
        if (message.isEmpty()) return;
        EmergencyClientData.sendTabletChat(service, message);
        chatInput.m_94144_("");
        // Jumps back to the newest messages so the sent line can appear in view.
        chatScroll = 0;
        chatInput.m_93692_(true);
    }
    /**
     * Switching to the page already shown does nothing, so its animation does not restart.
     */
    private void switchPage(TabletPage next, int direction) {
        if (next == null || next == page) return;
        page = next;
        // A direction of 0 is treated as 1 so the page always slides in from one side.
        pageSlideDirection = direction == 0 ? 1 : direction;
        pageChangedAt = System.currentTimeMillis();
        // Leaving the dispatch page resets the swap target, so returning shows the list unless an
        // own assignment forces focus again.
        if (page != TabletPage.DISPATCH) setAssignmentFocus(false);
        updateChatInputVisibility();
        // Entering messages asks for a fresh sync so the chat is current.
        if (page == TabletPage.MESSAGES) EmergencyClientData.requestSync();
    }

    /**
     * The input box is shown and usable only on the messages page for an authorized player; when
     * hidden it also gets m_93692_(false), the reverse of the call sendChat makes.
     */
    private void updateChatInputVisibility() {
        if (chatInput == null) return;
        final boolean visible = page == TabletPage.MESSAGES
                && EmergencyClientData.isAuthorized(service);
        chatInput.f_93624_ = visible;
        chatInput.f_93623_ = visible;
        chatInput.m_94186_(visible);
        if (!visible) chatInput.m_93692_(false);
    }

    /**
     * Starts a swap from the current progress; a call with the goal already reached is ignored, so
     * the per-frame call from the render pass does not keep restarting the animation.
     */
    private void setAssignmentFocus(boolean target) {
        final float current = assignmentFocusProgress();
        if (focusTarget == target && Math.abs(current - (target ? 1.0F : 0.0F)) < 0.001F)
            return;
        focusAnimationFrom = current;
        focusTarget = target;
        focusAnimationStartedAt = System.currentTimeMillis();
    }

    /**
     * Interpolates from the start value to the target with a cubic ease over FOCUS_ANIMATION_MS;
     * going from 0 to 1, at 70 ms the raw progress is 0.5 and the result 0.875.
     */
    private float assignmentFocusProgress() {
        if (focusAnimationStartedAt <= 0L) return focusTarget ? 1.0F : 0.0F;
        final float elapsed = (System.currentTimeMillis() - focusAnimationStartedAt)
                / (float) FOCUS_ANIMATION_MS;
        // After the duration ends the value snaps to the exact target, which the 0.999 and 0.001
        // thresholds rely on.
        if (elapsed >= 1.0F) return focusTarget ? 1.0F : 0.0F;
        final float eased = easeOut(Math.max(0.0F, elapsed));
        final float target = focusTarget ? 1.0F : 0.0F;
        return focusAnimationFrom + (target - focusAnimationFrom) * eased;
    }

    /**
     * Linear progress of the page slide clamped to 0..1; easing is applied by the caller.
     */
    private float pageIntroProgress() {
        return Math.max(0.0F, Math.min(1.0F,
                (System.currentTimeMillis() - pageChangedAt) / (float) PAGE_ANIMATION_MS));
    }

    /**
     * Builds a block location from the player's position rounded down, or a fixed overworld point
     * when there is no player.
     */
    private PhoneGpsState.Location currentLocation() {
        if (f_96541_ != null && f_96541_.f_91074_ != null)
            return new PhoneGpsState.Location(
                    f_96541_.f_91074_.m_9236_().m_46472_().m_135782_().toString(),
                    (int) Math.floor(f_96541_.f_91074_.m_20185_()),
                    (int) Math.floor(f_96541_.f_91074_.m_20186_()),
                    (int) Math.floor(f_96541_.f_91074_.m_20189_()));
        return new PhoneGpsState.Location("minecraft:overworld", 0, 64, 0);
    }

    /**
     * Straight-line distance in three dimensions rounded to whole blocks; an offset of 3, 0 and 4
     * blocks gives "5 blocks". Other dimensions and a missing player get text labels instead.
     */
    private String distanceLabel(EmergencyStateData.DispatchEntry entry) {
        if (f_96541_ == null || f_96541_.f_91074_ == null)
            return ui("Konum alınıyor", "Locating");
        final String currentDimension = f_96541_.f_91074_.m_9236_().m_46472_()
                .m_135782_().toString();
        if (!currentDimension.equals(entry.dimension))
            return ui("Farklı boyut", "Different dimension");
        final double dx = f_96541_.f_91074_.m_20185_() - entry.x;
        final double dy = f_96541_.f_91074_.m_20186_() - entry.y;
        final double dz = f_96541_.f_91074_.m_20189_() - entry.z;
        return Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz))
                + " " + ui("blok", "blocks");
    }

    /**
     * Copies a call's dimension and coordinates into a GPS location for the map, route and
     * coordinate text.
     */
    private static PhoneGpsState.Location location(
            EmergencyStateData.DispatchEntry entry) {
        return new PhoneGpsState.Location(entry.dimension, entry.x, entry.y, entry.z);
    }

    /**
     * Unknown categories fall back to the raw category id rather than a translated name.
     */
    private static String categoryName(EmergencyStateData.DispatchEntry entry) {
        final EmergencyCategory category = EmergencyClientData.category(entry);
        return category == null ? entry.categoryId : t(category.translationKey());
    }

    /**
     * A null status reads as "waiting"; the lowercased status becomes the last part of the
     * translation key.
     */
    private static String statusLabel(String status) {
        final String normal = status == null ? "waiting" : status.toLowerCase(Locale.ROOT);
        return t("emergency.newphone.status." + normal);
    }

    /**
     * A null risk maps to the "low" key; others are lowercased into the key.
     */
    private static String riskKey(String risk) {
        return "emergency.newphone.risk." + (risk == null ? "low" : risk.toLowerCase(Locale.ROOT));
    }

    /**
     * Collects up to five distinct sender names, newest first: the loop runs backwards and the
     * insertion-ordered set keeps each name at its first sighting, so messages from A, B, A, C
     * give C, A, B. Blank names are skipped.
     */
    private List<String> recentChatMembers(
            List<EmergencyStateData.ChatEntry> messages) {
        final Set<String> names = new LinkedHashSet<>();
        for (int index = messages.size() - 1;
             index >= 0 && names.size() < 5;
             index--) {
            final String name = safe(messages.get(index).senderName);
            if (!name.isBlank())
                names.add(name);
        }
        return new ArrayList<>(names);
    }

    /**
     * Timestamps of zero or below show as "--:--"; others are epoch milliseconds shown in the
     * system time zone.
     */
    private static String formatChatTime(long timestamp) {
        if (timestamp <= 0L) return "--:--";
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault())
                .toLocalTime().format(CLOCK_FORMAT);
    }

    /**
     * Turns null into an empty string so text calls and blank checks never see null.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Picks the Turkish or English text according to the tablet's own language setting in
     * TabletSettingsStore.
     */
    private static String ui(String turkish, String english) {
        return TabletSettingsStore.text(turkish, english);
    }

    private static String onOff(boolean enabled) {
        return enabled ? ui("AÇIK", "ON") : ui("KAPALI", "OFF");
    }

    /**
     * The service colour helpers below each return one colour for POLICE and another for any other
     * service.
     */
    private int serviceAccent() {
        return service == EmergencyService.POLICE ? 0xFF1E91FF : 0xFFE94B59;
    }

    private int serviceAccentBright() {
        return service == EmergencyService.POLICE ? 0xFF53B7FF : 0xFFFF7781;
    }

    private int serviceDividerColor() {
        return service == EmergencyService.POLICE ? 0xFF153A59 : 0xFF4A2730;
    }

    private int servicePanelBorder() {
        return service == EmergencyService.POLICE ? 0xFF17344B : 0xFF482932;
    }

    private int serviceSelectedFill() {
        return service == EmergencyService.POLICE ? 0xFF0D2A42 : 0xFF342029;
    }

    private int serviceControlFill() {
        return service == EmergencyService.POLICE ? 0xFF154D7B : 0xFF6B2B37;
    }

    private int serviceActionColor() {
        return service == EmergencyService.POLICE ? 0xFF0C65B6 : 0xFFB33140;
    }

    /**
     * Status matching ignores case; on scene and closed share one colour, and unknown or null
     * statuses get the fallback colour.
     */
    private static int statusColor(String status) {
        if ("ON_SCENE".equalsIgnoreCase(status)) return 0xFF62CD92;
        if ("CLOSED".equalsIgnoreCase(status)) return 0xFF62CD92;
        if ("CANCELLED".equalsIgnoreCase(status)) return 0xFFFF7782;
        if ("RESPONDING".equalsIgnoreCase(status)) return 0xFF5FB5FF;
        return 0xFFFFBD59;
    }

    /**
     * Unknown names throw IllegalArgumentException and null throws NullPointerException from
     * valueOf; both get the same colour as any risk other than HIGH or MEDIUM.
     */
    private static int riskColor(String risk) {
        try {
            final EmergencyRisk parsed = EmergencyRisk.valueOf(risk);
            return parsed == EmergencyRisk.HIGH ? 0xFFFF5361
                    : parsed == EmergencyRisk.MEDIUM ? 0xFFFFB54A
                    : 0xFF5BCB8A;
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return 0xFF5BCB8A;
        }
    }

    /**
     * Adds 16 to each colour channel, capped at 255, and forces full opacity, so a translucent
     * input comes back opaque.
     */
    private static int lighten(int color) {
        final int red = Math.min(255, ((color >> 16) & 0xFF) + 16);
        final int green = Math.min(255, ((color >> 8) & 0xFF) + 16);
        final int blue = Math.min(255, (color & 0xFF) + 16);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Replaces the alpha byte after clamping it to 0..255; for example alpha 46 becomes 0x2E in
     * the top byte while the colour bits are kept.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Cubic ease-out 1 - (1 - x)^3 on a clamped input: 0.5 maps to 0.875, so motion is fast at
     * first and slows toward the end.
     */
    private static float easeOut(float value) {
        final float inverse = 1.0F - Math.max(0.0F, Math.min(1.0F, value));
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Cubic ease-in-out on a clamped input: 0.25 maps to 0.0625, 0.5 to 0.5 and 0.75 to 0.9375.
     */
    private static float easeInOut(float value) {
        final float t = Math.max(0.0F, Math.min(1.0F, value));
        return t < 0.5F ? 4.0F * t * t * t
                : 1.0F - (float) Math.pow(-2.0F * t + 2.0F, 3.0D) / 2.0F;
    }
}
