/*
 * Runs a phone bank app with two tabs: an account tab that lists the player's balances, and a
 * transfer tab that sends a whole number of one currency unit to a chosen contact. Balances,
 * status and transfer results come from PhoneBankClientData. The update override folds in each new
 * state snapshot by matching its responseRequestId against the screen's pending and retry request
 * ids. It gives a pending request one automatic retry after ten seconds, then times it out, and
 * asks for a sync every 40 calls while nothing is pending. Selection is stored as a balance id and
 * a unit core value, so clampSelections can re-resolve it after each update. A transfer operation
 * kept in PhoneBankClientData is re-adopted by restoreTransferOperation, so an unfinished send
 * carries over to a new instance of the screen.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneBankClientData;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.integration.currency.PhoneCurrencyAmounts;
import com.syvatro.newphone.network.PhoneBankStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Layout numbers in this class are design units passed through the inherited x(), y() and size()
 * before drawing. The click, scroll and hover rectangles repeat the drawn rectangles' design
 * coordinates, so moving a drawn element means changing its hit test as well.
 */
public final class ZPhoneBankScreen extends AbstractZPhoneScreen {

    /**
     * A request still pending after this many milliseconds is either retried once or dropped with
     * a TIMEOUT banner.
     */
    private static final long REQUEST_TIMEOUT_MS = 10_000L;
    /**
     * Long.MAX_VALUE has 19 decimal digits, so no quantity longer than this can parse. A 19-digit
     * string above the maximum still fails parsing, and the callers catch that failure.
     */
    private static final int MAX_QUANTITY_DIGITS = 19;
    /**
     * Each contact row is 68 units apart from y 174, so five rows end at 174 + 4 * 68 + 61 = 507.
     * That matches the scroll track, which runs from 174 to 506.
     */
    private static final int PICKER_ROWS = 5;

    /**
     * ARGB fill and text colours shared by every drawing method below.
     */
    private static final int BG = 0xFF0B0D0E;
    private static final int SURFACE = 0xFF171A1B;

    private static final int SURFACE_RAISED = 0xFF202425;

    private static final int SURFACE_HOVER = 0xFF282D2E;

    private static final int DIVIDER = 0xFF303536;

    private static final int PRIMARY = 0xFF39C98B;

    private static final int PRIMARY_DARK = 0xFF163D2E;

    private static final int WARM = 0xFFF0B85A;

    private static final int ERROR = 0xFFFF7474;

    private static final int TEXT = 0xFFF5F7F6;

    private static final int TEXT_SECONDARY = 0xFFA7B0AD;

    private static final int TEXT_TERTIARY = 0xFF8B9692;

    /**
     * The transfer tab is also entered from the account tab's send button, and
     * restoreTransferOperation switches to it while a stored operation is still awaiting a
     * response.
     */
    private Tab tab = Tab.ACCOUNT;
    /**
     * An empty id means nothing is chosen yet. selectedBalance then falls back to the first
     * balance, and selectedBalanceIndex reports index 0.
     */
    private String selectedBalanceId = "";
    /**
     * The chosen denomination is identified by its core value, not its list position, so it
     * survives a reordered unit list. The value is 0 when the balance has no units.
     */
    private long selectedUnitCore;

    /**
     * Index of the first contact shown in the picker. renderContactPicker clamps it to 0..max(0,
     * count - 5) on every draw.
     */
    private int contactScroll;
    /**
     * Counts update calls. It resets only when a sync is sent, so it keeps counting while a
     * request is pending and fires on the first call after the request clears.
     */
    private int syncTicks;
    /**
     * Typing and the steppers keep this to decimal digits with no leading zero.
     * restoreTransferOperation copies the stored operation's quantity in as given.
     */
    private final StringBuilder quantity = new StringBuilder();
    private final StringBuilder contactSearch = new StringBuilder();
    /**
     * Stays null until a contact is picked or restored from a stored operation. transferReady
     * refuses while it is null.
     */
    private PhoneStateData.PlayerEntry selectedContact;
    private boolean amountFocused;
    private boolean contactPicker;
    private boolean contactSearchFocused;
    /**
     * While true the confirmation sheet is drawn over the page and takes every left click.
     */
    private boolean confirmation;
    /**
     * A non-blank value means a transfer is awaiting its response. Transfer-tab clicks are then
     * ignored and the periodic sync is held back.
     */
    private String pendingRequestId = "";
    /**
     * Millisecond timestamp that the ten-second timeout counts from, taken from the operation's
     * lastSentAt when one exists.
     */
    private long pendingSince;
    /**
     * The retry fields remember the last request that was sent. Confirming again with the same
     * target, currency id and core amount reuses that request id instead of asking for a new one.
     */
    private String retryRequestId = "";
    private String retryTargetUuid = "";
    private String retryCurrencyId = "";
    private long retryCoreAmount;
    /**
     * Zero allows one automatic resend on timeout. A non-zero value makes the next timeout give
     * up.
     */
    private int retryAttempts;
    /**
     * The updatedAt of the last state snapshot already processed, so each server result is handled
     * only once.
     */
    private long observedStateAt;
    /**
     * The banner fields describe the toast drawn by renderBanner. bannerUntil is five seconds
     * after showBanner was last called.
     */
    private String bannerCode = "";
    private String bannerPeer = "";
    private String bannerAmount = "";
    private long bannerUntil;

    public ZPhoneBankScreen() {
        super(Component.m_237115_("screen.newphone.app.bank"));
    }

    /**
     * Calls the superclass first, then re-adopts any stored transfer operation before asking for a
     * sync. This way the screen shows the operation's selections and pending state while the fresh
     * balances load.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        restoreTransferOperation();
        PhoneBankClientData.requestSync();
    }

    /**
     * Runs restoreTransferOperation again on each call, so an operation that completed while the
     * screen was open is picked up here too.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        restoreTransferOperation();
        PhoneBankStateData state = PhoneBankClientData.state();
        // updatedAt must be positive and differ from the last value seen. Repeated calls with the
        // same snapshot therefore do not show the banner or clear the pending request twice.
        if (state.updatedAt > 0L && state.updatedAt != observedStateAt) {
            observedStateAt = state.updatedAt;
            if (state.resultCode != null && !state.resultCode.isBlank()) {
                showBanner(state.resultCode, state.resultPeerName, state.resultAmount);
            }
            // A response can answer either the request currently pending or the last request
            // remembered for retry, for example a late answer to a timed-out request. Either one
            // ends the pending state.
            boolean matchesPending = !pendingRequestId.isBlank()
                    && pendingRequestId.equals(state.responseRequestId);
            boolean matchesRetry = !retryRequestId.isBlank()
                    && retryRequestId.equals(state.responseRequestId);
            if (matchesPending || matchesRetry) {
                // Only a successful send clears the typed amount. After any failure the user can
                // adjust the same amount and try again.
                if ("SENT".equals(state.resultCode)) {
                    quantity.setLength(0);
                }
                pendingRequestId = "";
                pendingSince = 0L;
                confirmation = false;
                // A PENDING answer hands the operation to markTransferTimedOut and keeps the retry
                // fields. Any other answer goes through clearRetry, which also abandons the stored
                // operation.
                if ("PENDING".equals(state.resultCode)) {
                    PhoneBankClientData.markTransferTimedOut();
                } else {
                    clearRetry();
                }
            }
        }
        // Example: a request sent at t = 0 ms is still pending at t = 10 001 ms. The gap exceeds
        // REQUEST_TIMEOUT_MS, so this branch runs once the call happens.
        if (!pendingRequestId.isBlank()
                && System.currentTimeMillis() - pendingSince > REQUEST_TIMEOUT_MS) {
            // The retry runs only when no retry has happened yet and the pending id is the
            // remembered one. The new pendingSince and retryAttempts come from the refreshed
            // operation, with 1 as the fallback, so a second expiry takes the give-up branch.
            if (retryAttempts == 0 && pendingRequestId.equals(retryRequestId)) {
                pendingRequestId = PhoneBankClientData.retryTransfer();
                PhoneBankClientData.TransferOperation operation = PhoneBankClientData.operation();
                pendingSince = operation == null ? System.currentTimeMillis() : operation.lastSentAt();
                retryAttempts = operation == null ? 1 : operation.retryAttempts();
                showBanner("RETRYING", "", "");
            } else {
                // Gives up on the request without abandoning it. markTransferTimedOut is told
                // instead, and the PENDING banner text advises checking the balance before
                // resending.
                pendingRequestId = "";
                pendingSince = 0L;
                confirmation = false;
                PhoneBankClientData.markTransferTimedOut();
                showBanner("TIMEOUT", "", "");
            }
        }
        // With syncTicks starting at 0, the 40th call with nothing pending resets the counter and
        // requests a sync. Calls made while a request is pending only raise the counter.
        if (++syncTicks >= 40 && pendingRequestId.isBlank()) {
            syncTicks = 0;
            PhoneBankClientData.requestSync();
        }
        // Runs last so the drawing and input code always see a balance id and unit that exist in
        // the latest balances.
        clampSelections();
    }

    /**
     * Draws in layers: background, status bar, header and tabs, then one body chosen by status and
     * tab, then the banner. The contact picker and confirmation sheet follow, so they cover the
     * banner, and the frame is drawn last.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(x(3), y(8), x(297), y(606), BG);
        drawStatusBar(graphics);
        drawHeader(graphics, mouseX, mouseY);
        drawTabs(graphics);
        String status = PhoneBankClientData.status();
        // LOADING is tested before availability, so the loading skeleton shows even when
        // PhoneBankClientData.available() is false during loading.
        if ("LOADING".equals(status)) {
            renderLoading(graphics);
        } else if (!PhoneBankClientData.available()) {
            renderUnavailable(graphics, status);
        } else if (tab == Tab.ACCOUNT) {
            renderAccount(graphics, mouseX, mouseY);
        } else {
            renderTransfer(graphics, mouseX, mouseY);
        }
        renderBanner(graphics);
        if (contactPicker) renderContactPicker(graphics, mouseX, mouseY);
        if (confirmation) renderConfirmation(graphics, mouseX, mouseY);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    /**
     * Draws the back button, title, bank provider name and the refresh button.
     */
    private void drawHeader(GuiGraphics graphics, int mouseX, int mouseY) {
        drawBackButton(graphics);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Banka", "Bank"),
                x(57), y(49), size(14), TEXT);
        // The provider name falls back to the bank title when blank, then is cut with an ellipsis
        // to fit 170 units.
        String provider = safe(PhoneBankClientData.provider(), PhoneSettingsStore.text("Banka", "Bank"));
        PhoneModernText.drawColored(graphics, fitToPixels(provider, size(7), size(170)),
                x(57), y(68), size(7), TEXT_TERTIARY);
        // Hover is suppressed while an overlay is open because those overlays take all clicks. The
        // rectangle matches the refresh hit test in the click handler.
        boolean hovered = inside(mouseX, mouseY, 248, 47, 282, 80) && !contactPicker && !confirmation;
        drawRoundedRect(graphics, x(249), y(48), x(281), y(79), size(8),
                hovered ? SURFACE_HOVER : SURFACE_RAISED);
        drawRefreshGlyph(graphics, 265, 63,
                PhoneBankClientData.available() ? PRIMARY : TEXT_SECONDARY);
        graphics.m_280509_(x(18), y(83), x(282), y(84), DIVIDER);
    }

    /**
     * The highlight pill covers 20..149 for the account tab or 151..280 for transfer. The click
     * handler splits the tab bar at 150.
     */
    private void drawTabs(GuiGraphics graphics) {
        drawRoundedRect(graphics, x(18), y(91), x(282), y(120), size(8), SURFACE);
        drawRoundedRect(graphics,
                x(tab == Tab.ACCOUNT ? 20 : 151),
                y(93),
                x(tab == Tab.ACCOUNT ? 149 : 280),
                y(118),
                size(6),
                PRIMARY_DARK);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Hesap", "Account"),
                x(84), y(100), size(8), tab == Tab.ACCOUNT ? TEXT : TEXT_SECONDARY);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Transfer", "Transfer"),
                x(216), y(100), size(8), tab == Tab.TRANSFER ? TEXT : TEXT_SECONDARY);
    }

    /**
     * Draws placeholder blocks shaped like the account card and three balance rows, with a
     * three-dot progress indicator.
     */
    private void renderLoading(GuiGraphics graphics) {
        // Advances every 320 ms through 0, 1, 2. At 1000 ms, 1000 / 320 = 3 and 3 % 3 = 0, so the
        // first dot is lit.
        long phase = (System.currentTimeMillis() / 320L) % 3L;
        drawRoundedRect(graphics, x(18), y(132), x(282), y(260), size(8), SURFACE);
        drawRoundedRect(graphics, x(34), y(148), x(154), y(157), size(4), SURFACE_RAISED);
        drawRoundedRect(graphics, x(34), y(181), x(225), y(205), size(6), SURFACE_RAISED);
        drawRoundedRect(graphics, x(34), y(225), x(126), y(234), size(4), SURFACE_RAISED);
        for (int row = 0; row < 3; row++) {
            int top = 350 + row * 54;
            drawRoundedRect(graphics, x(18), y(top), x(282), y(top + 45), size(7), SURFACE);
            fillCircle(graphics, x(39), y(top + 22), size(11), SURFACE_RAISED);
            // Each skeleton row's name bar is 12 units wider than the row above it.
            drawRoundedRect(graphics, x(60), y(top + 13), x(145 + row * 12), y(top + 21),
                    size(3), SURFACE_RAISED);
            drawRoundedRect(graphics, x(197), y(top + 27), x(266), y(top + 35), size(3),
                    SURFACE_RAISED);
        }
        for (int i = 0; i < 3; i++) {
            fillCircle(graphics, x(138 + i * 12), y(296), size(3), i == phase ? PRIMARY : DIVIDER);
        }
        PhoneModernText.drawCenteredColored(graphics,
                PhoneSettingsStore.text("Hesap bağlanıyor", "Connecting account"),
                x(150), y(312), size(8), TEXT_SECONDARY);
    }

    /**
     * Shown when the status is not LOADING and the bank is unavailable. The refresh button here
     * uses the same rectangle the click handler tests before swallowing all other clicks.
     */
    private void renderUnavailable(GuiGraphics graphics, String status) {
        fillCircle(graphics, x(150), y(196), size(28), 0xFF45351D);
        PhoneModernText.drawCenteredColored(graphics, "!", x(150), y(180), size(22), WARM);
        drawCenteredFitted(graphics,
                safe(PhoneBankClientData.provider(), PhoneSettingsStore.text("Banka", "Bank")),
                150, 240, 248, 12, TEXT);
        // Only MOD_MISSING gets the not-installed text. Every other status gets the generic
        // account-unavailable text.
        String detail = "MOD_MISSING".equals(status)
                ? PhoneSettingsStore.text("Sunucuda kurulu değil", "Not installed on the server")
                : PhoneSettingsStore.text("Hesaba ulaşılamadı", "Account unavailable");
        PhoneModernText.drawCenteredColored(graphics, detail,
                x(150), y(269), size(8), TEXT_SECONDARY);
        drawRoundedRect(graphics, x(52), y(313), x(248), y(359), size(8), PRIMARY_DARK);
        drawRefreshGlyph(graphics, 94, 336, PRIMARY);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Yenile", "Refresh"),
                x(159), y(326), size(9), TEXT);
    }

    /**
     * Draws the account card, the send-money button and a list of up to three balances.
     */
    private void renderAccount(GuiGraphics graphics, int mouseX, int mouseY) {
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        List<PhoneBankStateData.BalanceEntry> balances = PhoneBankClientData.balances();
        // When the stored id is not among the balances this returns 0, which matches
        // selectedBalance falling back to the first entry.
        int selectedIndex = selectedBalanceIndex();
        drawRoundedRect(graphics, x(18), y(132), x(282), y(260), size(8), SURFACE);
        drawRoundedRect(graphics, x(18), y(132), x(22), y(260), size(2), WARM);
        String account = safe(PhoneBankClientData.accountName(), PhoneClientData.selfName());
        PhoneModernText.drawColored(graphics, fitToPixels(account, size(8), size(154)),
                x(34), y(147), size(8), TEXT_SECONDARY);
        fillCircle(graphics, x(226), y(153), size(4), PRIMARY);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Bağlı", "Connected"),
                x(238), y(146), size(8), PRIMARY);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Kullanılabilir bakiye", "Available balance"),
                x(34), y(174), size(8), TEXT_TERTIARY);
        // With no balance at all a fixed "0" is drawn at size 24. Otherwise drawFitted shrinks the
        // formatted amount to fit 212 units.
        if (balance == null) {
            PhoneModernText.drawColored(graphics, "0", x(34), y(194), size(24), TEXT);
        } else {
            drawFitted(graphics, safe(balance.formatted, "0"), 34, 194, 212, 24, TEXT);
            PhoneModernText.drawColored(graphics,
                    fitToPixels(safe(balance.name, PhoneSettingsStore.text("Para birimi", "Currency")),
                            size(8), size(160)),
                    x(34), y(230), size(8), WARM);
        }
        // Shows a one-based position. With 4 balances and index 2 selected it reads "3 / 4". An
        // empty list reads "0 / 0".
        PhoneModernText.drawColored(graphics,
                balances.isEmpty() ? "0 / 0" : (selectedIndex + 1) + " / " + balances.size(),
                x(34), y(246), size(7), TEXT_TERTIARY);
        // Cycling arrows appear only when there is more than one balance. The click handler tests
        // the same two rectangles under the same condition.
        if (balances.size() > 1) {
            drawCircleChevronButton(graphics, 230, 236, false,
                    inside(mouseX, mouseY, 214, 219, 246, 254));
            drawCircleChevronButton(graphics, 263, 236, true,
                    inside(mouseX, mouseY, 247, 219, 280, 254));
        }
        boolean sendHover = inside(mouseX, mouseY, 18, 275, 282, 323);
        drawRoundedRect(graphics, x(18), y(275), x(282), y(323), size(8),
                sendHover ? 0xFF48D99A : PRIMARY);
        drawSendGlyph(graphics, 91, 299, BG);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Para gönder", "Send money"),
                x(112), y(289), size(8), BG);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Bakiyeler", "Balances"),
                x(18), y(344), size(9), TEXT);
        String count = balances.size() + " " + PhoneSettingsStore.text("para birimi", "currencies");
        drawRightFitted(graphics, count, 282, 345, 118, 7, TEXT_TERTIARY);
        // Chooses which three balances are listed so the selected one stays visible; see
        // visibleBalanceStart.
        int balanceStart = visibleBalanceStart(balances.size(), selectedIndex);
        int shown = Math.min(3, balances.size());
        // Math.max(1, shown) keeps a 52-unit empty panel when there are no balances.
        drawRoundedRect(graphics, x(18), y(363), x(282), y(363 + Math.max(1, shown) * 52),
                size(8), SURFACE);
        for (int row = 0; row < shown; row++) {
            int i = balanceStart + row;
            // The index stays in bounds. With more than three balances the start is at most size -
            // 3, and otherwise the start is 0 and shown equals size.
            PhoneBankStateData.BalanceEntry entry = balances.get(i);
            int top = 363 + row * 52;
            boolean selected = i == selectedIndex;
            boolean hovered = inside(mouseX, mouseY, 18, top, 282, top + 52);
            // A selected row gets a tinted fill and a left accent bar, a hovered row gets the
            // raised fill, and the selected tint wins when both apply.
            if (selected || hovered) {
                graphics.m_280509_(x(19), y(top + 1), x(281), y(top + 51),
                        selected ? 0xFF222B27 : SURFACE_RAISED);
            }
            if (selected) {
                graphics.m_280509_(x(18), y(top + 7), x(22), y(top + 45), PRIMARY);
            }
            // Separators start at x 58, so they do not cut through the currency initial circles.
            if (row > 0) {
                graphics.m_280509_(x(58), y(top), x(270), y(top + 1), DIVIDER);
            }
            fillCircle(graphics, x(40), y(top + 26), size(13), selected ? 0xFF5A4521 : SURFACE_RAISED);
            PhoneModernText.drawCenteredColored(graphics, currencyInitial(entry), x(40), y(top + 18),
                    size(9), selected ? WARM : TEXT_SECONDARY);
            String fallback = PhoneSettingsStore.text("Para birimi", "Currency");
            PhoneModernText.drawColored(graphics,
                    fitToPixels(safe(entry.name, fallback), size(8), size(112)),
                    x(62), y(top + 11), size(8), TEXT);
            drawRightFitted(graphics, safe(entry.formatted, "0"), 268, top + 28, 116, 8,
                    selected ? PRIMARY : TEXT_SECONDARY);
        }
    }

    /**
     * Draws the recipient card, the currency and denomination selectors, the amount editor, the
     * summary and the continue button. While a request is pending, hovers are disabled and the
     * button shows a processing indicator.
     */
    private void renderTransfer(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean pending = !pendingRequestId.isBlank();
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        PhoneBankStateData.UnitEntry unit = selectedUnit();
        boolean recipientHover = !pending && inside(mouseX, mouseY, 18, 132, 282, 188);
        drawRoundedRect(graphics, x(18), y(132), x(282), y(188), size(8),
                recipientHover ? SURFACE_HOVER : SURFACE);
        // Without a contact a placeholder invites a choice. With one, the player head, the name
        // and the number with online or offline presence are drawn.
        if (selectedContact == null) {
            fillCircle(graphics, x(47), y(160), size(18), SURFACE_RAISED);
            drawPersonGlyph(graphics, 47, 160, TEXT_SECONDARY);
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Alıcı", "Recipient"),
                    x(76), y(143), size(7), TEXT_TERTIARY);
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Kişi seç", "Select contact"),
                    x(76), y(160), size(10), TEXT);
        } else {
            PhonePlayerHeadRenderer.draw(graphics, selectedContact.uuid, x(28), y(141), size(38));
            PhoneModernText.drawColored(graphics, fitToPixels(
                            safe(selectedContact.name, PhoneSettingsStore.text("Oyuncu", "Player")), size(10), size(150)),
                    x(76), y(142), size(10), TEXT);
            String phone = PhoneClientData.formatPhoneNumber(selectedContact.phoneNumber);
            String presence = selectedContact.online ? PhoneSettingsStore.text("Çevrimiçi", "Online")
                    : PhoneSettingsStore.text("Çevrimdışı", "Offline");
            PhoneModernText.drawColored(graphics, fitToPixels(phone + "  ·  " + presence, size(7), size(158)),
                    x(76), y(165), size(7), selectedContact.online ? PRIMARY : TEXT_TERTIARY);
        }
        drawChevron(graphics, 263, 160, true, TEXT_SECONDARY);
        // The option counts decide whether each selector shows its cycling arrows; drawSelector
        // hides them at one option or fewer.
        int balanceCount = PhoneBankClientData.balances().size();
        int unitCount = balance == null || balance.units == null ? 0 : balance.units.size();
        drawSelector(graphics, 18, 146, PhoneSettingsStore.text("Para birimi", "Currency"),
                balance == null ? "-" : safe(balance.name, PhoneSettingsStore.text("Para birimi", "Currency")),
                balanceCount, !pending, mouseX, mouseY);
        drawSelector(graphics, 154, 282, PhoneSettingsStore.text("Kupür", "Denomination"),
                unit == null ? "-" : safe(unit.name, PhoneSettingsStore.text("Birim", "Unit")),
                unitCount, !pending, mouseX, mouseY);
        // When focused, a primary-coloured rectangle is drawn and the surface is then inset by 2
        // units on top, leaving a 2-unit border.
        drawRoundedRect(graphics, x(18), y(271), x(282), y(410), size(8),
                amountFocused ? PRIMARY : SURFACE);
        drawRoundedRect(graphics, x(amountFocused ? 20 : 18), y(amountFocused ? 273 : 271),
                x(amountFocused ? 280 : 282), y(amountFocused ? 408 : 410), size(7), SURFACE);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Miktar", "Amount"),
                x(34), y(287), size(8), TEXT_SECONDARY);
        boolean maxHover = !pending && inside(mouseX, mouseY, 220, 280, 269, 309);
        drawRoundedRect(graphics, x(220), y(280), x(269), y(309), size(7),
                maxHover ? SURFACE_HOVER : pending ? SURFACE : SURFACE_RAISED);
        PhoneModernText.drawCenteredColored(graphics, "MAX", x(244), y(289), size(7),
                pending ? TEXT_TERTIARY : WARM);
        String shown = quantity.length() == 0 ? "0" : quantity.toString();
        drawCenteredFitted(graphics, shown, 150, 320, 142, 27,
                quantity.length() == 0 ? TEXT_TERTIARY : TEXT);
        drawStepper(graphics, 44, 341, false,
                !pending && inside(mouseX, mouseY, 27, 324, 61, 359), !pending);
        drawStepper(graphics, 256, 341, true,
                !pending && inside(mouseX, mouseY, 239, 324, 273, 359), !pending);
        // The caret sits 3 units right of the centred text's right edge. The width is capped at
        // 142 units, the same limit drawCenteredFitted uses for the amount.
        if (amountFocused && isCaretVisible()) {
            int textWidth = Math.min(size(142), PhoneModernText.width(shown, size(27)));
            int caretX = x(150) + textWidth / 2 + size(3);
            graphics.m_280509_(caretX, y(319), caretX + size(1), y(349), TEXT);
        }
        // Example: a unit with core value 100 and quantity "5" gives 500. enough then needs the
        // balance's coreValue to be at least 500.
        long coreAmount = requestedCoreAmount();
        boolean enough = balance != null && coreAmount > 0L && balance.coreValue >= coreAmount;
        // The summary stays empty until both a unit and a quantity exist, which also makes the "To
        // send" row show "-".
        String summary = unit == null || quantity.length() == 0
                ? ""
                : quantity + " × " + safe(unit.name, PhoneSettingsStore.text("Birim", "Unit"));
        PhoneModernText.drawCenteredColored(graphics,
                fitToPixels(summary, size(8), size(178)), x(150), y(359), size(8), WARM);
        graphics.m_280509_(x(34), y(383), x(266), y(384), DIVIDER);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Kullanılabilir", "Available"),
                x(34), y(392), size(8), TEXT_TERTIARY);
        // A non-empty quantity with a zero core amount means requestedCoreAmount hit a parse
        // failure or a multiplication overflow, so the error reads as too large.
        boolean invalidAmount = quantity.length() > 0 && coreAmount <= 0L;
        if (invalidAmount) {
            drawRightFitted(graphics, PhoneSettingsStore.text("Tutar çok büyük", "Amount too large"),
                    266, 393, 138, 7, ERROR);
        } else if (coreAmount > 0L && !enough) {
            drawRightFitted(graphics, PhoneSettingsStore.text("Yetersiz bakiye", "Insufficient"),
                    266, 393, 126, 7, ERROR);
        } else if (balance != null) {
            drawRightFitted(graphics, safe(balance.formatted, "0"),
                    266, 393, 126, 7, PRIMARY);
        }
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Gönderilecek", "To send"),
                x(20), y(426), size(8), TEXT_SECONDARY);
        drawRightFitted(graphics, summary.isBlank() ? "-" : summary, 280, 426, 160, 8,
                summary.isBlank() ? TEXT_TERTIARY : TEXT);
        PhoneBankStateData rules = PhoneBankClientData.state();
        // The minimum and online hint appears only when the state requires an online recipient.
        // The minimum itself is enforced by transferReady either way.
        if (rules.onlineRecipientRequired) {
            String hint = PhoneSettingsStore.text("Minimum", "Minimum") + " " + PhoneCurrencyAmounts.dollars(rules.minimumTransfer)
                    + " · " + PhoneSettingsStore.text("Alıcı çevrimiçi olmalı", "Online recipient required");
            PhoneModernText.drawCenteredColored(graphics,
                    fitToPixels(hint, size(7), size(264)),
                    x(150), y(447), size(7), WARM);
        }
        // A ready button gets the primary colour with a lighter hover. A pending one gets the dark
        // green with a processing indicator, and any other state gets the raised grey.
        boolean ready = transferReady();
        boolean buttonHover = ready && inside(mouseX, mouseY, 18, 461, 282, 514);
        int buttonColor = ready
                ? (buttonHover ? 0xFF4DDB9E : PRIMARY)
                : (pending ? PRIMARY_DARK : SURFACE_RAISED);
        drawRoundedRect(graphics, x(18), y(461), x(282), y(514), size(8), buttonColor);
        if (pending) {
            drawPendingIndicator(graphics, 93, 487);
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("İşleniyor", "Processing"),
                    x(112), y(477), size(9), TEXT);
        } else {
            drawSendGlyph(graphics, 93, 487, ready ? BG : TEXT_TERTIARY);
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Devam et", "Continue"),
                    x(113), y(477), size(9), ready ? BG : TEXT_TERTIARY);
        }
    }

    /**
     * Draws the result toast while its five-second window lasts.
     */
    private void renderBanner(GuiGraphics graphics) {
        if (bannerCode.isBlank() || System.currentTimeMillis() >= bannerUntil) return;
        // Codes fall into three styles: SENT and RECEIVED show green with a check, RETRYING,
        // TIMEOUT and PENDING show amber with dots, and every other code shows red with a cross.
        boolean success = "SENT".equals(bannerCode) || "RECEIVED".equals(bannerCode);
        boolean waiting = "RETRYING".equals(bannerCode) || "TIMEOUT".equals(bannerCode)
                || "PENDING".equals(bannerCode);
        int color = success ? 0xFF174C37 : (waiting ? 0xFF55401E : 0xFF52292A);
        drawRoundedRect(graphics, x(18), y(528), x(282), y(563), size(8), color);
        fillCircle(graphics, x(38), y(545), size(10),
                success ? PRIMARY : waiting ? WARM : ERROR);
        drawToastGlyph(graphics, 38, 545, success, waiting);
        String detail = resultDetail();
        // Without a detail line the title drops from y 533 to 539, so the single line sits in the
        // middle of the toast.
        PhoneModernText.drawColored(graphics,
                fitToPixels(resultTitle(), size(8), size(208)),
                x(56), y(detail.isBlank() ? 539 : 533), size(8), TEXT);
        if (!detail.isBlank()) {
            PhoneModernText.drawColored(graphics,
                    fitToPixels(detail, size(7), size(208)),
                    x(56), y(549), size(7), TEXT_SECONDARY);
        }
    }

    /**
     * Draws the recipient picker as a full-height opaque sheet above everything else.
     */
    private void renderContactPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        // The pose is pushed and moved 300 units forward, so the sheet draws over the page. It is
        // popped at the end of this method, so the push and pop must stay paired.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
        drawOpaqueModalBackdrop(graphics, x(8), y(70), x(292), y(574), BG);
        beginOverlayLayer(graphics);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Alıcı seç", "Select recipient"),
                x(24), y(87), size(14), TEXT);
        drawRoundedRect(graphics, x(248), y(82), x(280), y(114), size(8),
                inside(mouseX, mouseY, 246, 80, 282, 116) ? SURFACE_HOVER : SURFACE_RAISED);
        drawCross(graphics, 264, 98, TEXT_SECONDARY);
        drawRoundedRect(graphics, x(18), y(124), x(282), y(163), size(8),
                contactSearchFocused ? PRIMARY : SURFACE_RAISED);
        drawRoundedRect(graphics,
                x(contactSearchFocused ? 20 : 18),
                y(contactSearchFocused ? 126 : 124),
                x(contactSearchFocused ? 280 : 282),
                y(contactSearchFocused ? 161 : 163),
                size(7),
                SURFACE_RAISED);
        drawSearchGlyph(graphics, 37, 143, TEXT_TERTIARY);
        String searchText = contactSearch.length() == 0 && !contactSearchFocused
                ? PhoneSettingsStore.text("Kişilerde ara", "Search contacts")
                : contactSearch.toString();
        PhoneModernText.drawColored(graphics,
                fitToPixels(searchText, size(8), size(205)),
                x(54), y(137), size(8), contactSearch.length() == 0 ? TEXT_TERTIARY : TEXT);
        if (contactSearchFocused && isCaretVisible()) {
            int width = PhoneModernText.width(contactSearch.toString(), size(8));
            int caretX = Math.min(x(263), x(54) + width + size(2));
            graphics.m_280509_(caretX, y(136), caretX + size(1), y(150), TEXT);
        }

        List<PhoneStateData.PlayerEntry> contacts = visibleContacts();
        int maxScroll = Math.max(0, contacts.size() - PICKER_ROWS);
        // Clamped here because the filtered list can shrink between scroll events. With 7 matches
        // the largest offset is 2.
        contactScroll = Math.max(0, Math.min(contactScroll, maxScroll));
        // The empty text tells an empty contact list apart from a search with no matches.
        if (contacts.isEmpty()) {
            String empty = contactSearch.length() == 0
                    ? PhoneSettingsStore.text("Henüz kişi yok", "No contacts yet")
                    : PhoneSettingsStore.text("Eşleşen kişi bulunamadı", "No matching contacts");
            drawPersonGlyph(graphics, 150, 271, TEXT_TERTIARY);
            PhoneModernText.drawCenteredColored(graphics, empty, x(150), y(300), size(9), TEXT_SECONDARY);
        }
        int end = Math.min(contacts.size(), contactScroll + PICKER_ROWS);
        for (int i = contactScroll; i < end; i++) {
            PhoneStateData.PlayerEntry contact = contacts.get(i);
            int row = i - contactScroll;
            int top = 174 + row * 68;
            boolean hovered = inside(mouseX, mouseY, 16, top, 284, top + 61);
            // Contacts are compared by uuid, so the selection still shows after the contact list
            // has been rebuilt.
            boolean selected = selectedContact != null && contact.uuid.equals(selectedContact.uuid);
            if (hovered || selected) {
                drawRoundedRect(graphics, x(16), y(top), x(284), y(top + 61), size(7),
                        selected ? PRIMARY_DARK : SURFACE_RAISED);
            }
            PhonePlayerHeadRenderer.draw(graphics, contact.uuid, x(25), y(top + 11), size(39));
            PhoneModernText.drawColored(graphics, fitToPixels(
                            safe(contact.name, PhoneSettingsStore.text("Oyuncu", "Player")), size(9), size(150)),
                    x(76), y(top + 11), size(9), TEXT);
            String phone = PhoneClientData.formatPhoneNumber(contact.phoneNumber);
            String presence = contact.online ? PhoneSettingsStore.text("Çevrimiçi", "Online")
                    : PhoneSettingsStore.text("Çevrimdışı", "Offline");
            PhoneModernText.drawColored(graphics, fitToPixels(phone + "  ·  " + presence, size(7), size(155)),
                    x(76), y(top + 34), size(7), contact.online ? PRIMARY : TEXT_TERTIARY);
            if (selected) {
                drawCheck(graphics, 260, top + 30, PRIMARY);
            } else {
                drawChevron(graphics, 261, top + 30, true, TEXT_TERTIARY);
            }
            // Separators are drawn under every visible row except the fifth.
            if (row < PICKER_ROWS - 1) {
                graphics.m_280509_(x(76), y(top + 61), x(270), y(top + 62), DIVIDER);
            }
        }
        // Example: with 10 contacts, maxScroll is 5 and the thumb is max(28, 332 * 5 / 10) = 166
        // units tall. At scroll 5 the thumb top is 174 + (332 - 166) * 5 / 5 = 340, so its bottom
        // meets the track end at 506.
        if (maxScroll > 0) {
            int trackTop = 174;
            int trackHeight = 332;
            int thumbHeight = Math.max(28, trackHeight * PICKER_ROWS / contacts.size());
            int thumbTop = trackTop + (trackHeight - thumbHeight) * contactScroll / maxScroll;
            drawRoundedRect(graphics, x(286), y(trackTop), x(289), y(trackTop + trackHeight),
                    size(1), DIVIDER);
            drawRoundedRect(graphics, x(285), y(thumbTop), x(290), y(thumbTop + thumbHeight),
                    size(2), TEXT_TERTIARY);
        }
        String footer = contacts.size() + " " + PhoneSettingsStore.text("kişi", "contacts");
        PhoneModernText.drawCenteredColored(graphics, footer, x(150), y(548), size(7), TEXT_TERTIARY);
        finishOverlayBackground(graphics);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws the confirmation sheet over a dimmed page, summarising the recipient, quantity,
     * denomination and currency, with cancel and send buttons.
     */
    private void renderConfirmation(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
        graphics.m_280262_();
        // A translucent fill dims the whole phone area behind the lower sheet, unlike the picker's
        // opaque backdrop.
        graphics.m_280509_(x(8), y(70), x(292), y(574), 0xDE080A0B);
        graphics.m_280262_();
        beginOverlayLayer(graphics);
        drawRoundedRect(graphics, x(10), y(257), x(290), y(574), size(8), SURFACE);
        drawRoundedRect(graphics, x(128), y(269), x(172), y(273), size(2), DIVIDER);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Transferi onayla", "Confirm transfer"),
                x(24), y(286), size(13), TEXT);
        if (selectedContact != null) {
            PhonePlayerHeadRenderer.draw(graphics, selectedContact.uuid, x(25), y(318), size(39));
        } else {
            fillCircle(graphics, x(44), y(337), size(19), SURFACE_RAISED);
            drawPersonGlyph(graphics, 44, 337, TEXT_SECONDARY);
        }
        String peer = selectedContact == null ? "-" : safe(selectedContact.name, PhoneSettingsStore.text("Oyuncu", "Player"));
        PhoneModernText.drawColored(graphics, fitToPixels(peer, size(10), size(176)),
                x(77), y(320), size(10), TEXT);
        String phone = selectedContact == null ? "" : PhoneClientData.formatPhoneNumber(selectedContact.phoneNumber);
        PhoneModernText.drawColored(graphics, fitToPixels(phone, size(7), size(176)),
                x(77), y(345), size(7), TEXT_TERTIARY);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Gönderilecek", "To send"),
                x(150), y(374), size(8), TEXT_TERTIARY);
        PhoneBankStateData.UnitEntry unit = selectedUnit();
        String unitFallback = PhoneSettingsStore.text("Birim", "Unit");
        drawCenteredFitted(graphics, quantity.length() == 0 ? "0" : quantity.toString(),
                150, 392, 236, 18, WARM);
        String denomination = unit == null ? "-" : safe(unit.name, unitFallback);
        PhoneModernText.drawCenteredColored(graphics,
                fitToPixels(denomination, size(8), size(220)), x(150), y(416), size(8), TEXT_SECONDARY);
        graphics.m_280509_(x(24), y(435), x(276), y(436), DIVIDER);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Para birimi", "Currency"), x(25), y(448), size(8), TEXT_TERTIARY);
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        drawRightFitted(graphics, balance == null ? "-" : safe(balance.name, "-"),
                275, 448, 150, 8, TEXT);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Kupür", "Denomination"), x(25), y(474), size(8), TEXT_TERTIARY);
        drawRightFitted(graphics, unit == null ? "-" : safe(unit.name, unitFallback),
                275, 474, 150, 8, TEXT);
        // Readiness is checked again on every draw, so the send button greys out if the balance or
        // rules change while the sheet is open.
        boolean ready = transferReady();
        boolean cancelHover = inside(mouseX, mouseY, 20, 505, 119, 551);
        boolean confirmHover = ready && inside(mouseX, mouseY, 127, 505, 280, 551);
        drawRoundedRect(graphics, x(20), y(505), x(119), y(551), size(8),
                cancelHover ? SURFACE_HOVER : SURFACE_RAISED);
        drawRoundedRect(graphics, x(127), y(505), x(280), y(551), size(8),
                ready ? (confirmHover ? 0xFF4DDB9E : PRIMARY) : SURFACE_RAISED);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Vazgeç", "Cancel"), x(69), y(519), size(8), TEXT_SECONDARY);
        drawSendGlyph(graphics, 169, 528, ready ? BG : TEXT_TERTIARY);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Gönder", "Send"), x(219), y(519), size(8), ready ? BG : TEXT_TERTIARY);
        finishOverlayBackground(graphics);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Only the left button is handled here; other buttons go to the superclass. An open picker or
     * confirmation sheet takes the click first, and both of their handlers return true on every
     * path.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (contactPicker) return handleContactPickerClick(mouseX, mouseY);
        if (confirmation) return handleConfirmationClick(mouseX, mouseY);
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (handleBackButton(mouseX, mouseY)) return true;
        // The header refresh button works on both tabs and in every status.
        if (inside(mouseX, mouseY, 248, 47, 282, 80)) {
            PhoneBankClientData.requestSync();
            return true;
        }
        // Switching to the account tab drops amount focus, so typed digits cannot edit a field
        // that is not on screen.
        if (inside(mouseX, mouseY, 18, 91, 150, 120)) {
            tab = Tab.ACCOUNT;
            amountFocused = false;
            return true;
        }
        if (inside(mouseX, mouseY, 150, 91, 282, 120)) {
            tab = Tab.TRANSFER;
            return true;
        }
        // While the bank is unavailable only the refresh button reacts. Every other click is
        // swallowed so the hidden tab controls stay inert.
        if (!PhoneBankClientData.available()) {
            if (inside(mouseX, mouseY, 52, 313, 248, 359)) {
                PhoneBankClientData.requestSync();
            }
            return true;
        }
        if (tab == Tab.ACCOUNT) {
            // These arrow rectangles match the ones drawn in renderAccount.
            if (PhoneBankClientData.balances().size() > 1
                    && inside(mouseX, mouseY, 214, 219, 246, 254)) {
                cycleBalance(-1);
                return true;
            }
            if (PhoneBankClientData.balances().size() > 1
                    && inside(mouseX, mouseY, 247, 219, 280, 254)) {
                cycleBalance(1);
                return true;
            }
            // The send-money button only switches tabs; the chosen balance carries over.
            if (inside(mouseX, mouseY, 18, 275, 282, 323)) {
                tab = Tab.TRANSFER;
                return true;
            }
            List<PhoneBankStateData.BalanceEntry> balances = PhoneBankClientData.balances();
            int start = visibleBalanceStart(balances.size(), selectedBalanceIndex());
            for (int row = 0; row < Math.min(3, balances.size()); row++) {
                int i = start + row;
                int top = 363 + row * 52;
                if (inside(mouseX, mouseY, 18, top, 282, top + 52)) {
                    // Choosing a row passes true, which clears the quantity and focus and closes
                    // any confirmation. When nothing is pending it also drops the retry state and
                    // abandons the stored operation.
                    selectBalance(balances.get(i), true);
                    return true;
                }
            }
            return super.m_6375_(mouseX, mouseY, button);
        }
        // While a request is pending every transfer-tab click is swallowed.
        if (!pendingRequestId.isBlank()) return true;
        // Opening the picker resets the search, scroll position and focus, and drops amount focus
        // so keystrokes go to the picker.
        if (inside(mouseX, mouseY, 18, 132, 282, 188)) {
            contactPicker = true;
            contactSearch.setLength(0);
            contactScroll = 0;
            contactSearchFocused = false;
            amountFocused = false;
            return true;
        }
        // The currency selector is split into thirds. The left 36 units (x ≤ 54) step back, the
        // right 36 units (x ≥ 110) step forward, and the middle does nothing. drawSelector uses
        // the same zones for hover.
        if (inside(mouseX, mouseY, 18, 201, 146, 259)) {
            if (PhoneBankClientData.balances().size() > 1) {
                if (mouseX <= x(54)) cycleBalance(-1);
                else if (mouseX >= x(110)) cycleBalance(1);
            }
            return true;
        }
        // Same three-zone scheme for the denomination selector, with 190 and 246 as the edges.
        if (inside(mouseX, mouseY, 154, 201, 282, 259)) {
            PhoneBankStateData.BalanceEntry balance = selectedBalance();
            int unitCount = balance == null || balance.units == null ? 0 : balance.units.size();
            if (unitCount > 1) {
                if (mouseX <= x(190)) cycleUnit(-1);
                else if (mouseX >= x(246)) cycleUnit(1);
            }
            return true;
        }
        // The MAX button and both steppers lie inside the amount box rectangle tested below, so
        // they must be checked first.
        if (inside(mouseX, mouseY, 220, 280, 269, 309)) {
            setMaximumQuantity();
            return true;
        }
        if (inside(mouseX, mouseY, 27, 324, 61, 359)) {
            adjustQuantity(-1);
            amountFocused = true;
            return true;
        }
        if (inside(mouseX, mouseY, 239, 324, 273, 359)) {
            adjustQuantity(1);
            amountFocused = true;
            return true;
        }
        if (inside(mouseX, mouseY, 18, 271, 282, 410)) {
            amountFocused = true;
            return true;
        }
        // The continue button opens confirmation only when transferReady holds. Otherwise the
        // click falls through and clears amount focus.
        if (inside(mouseX, mouseY, 18, 461, 282, 514) && transferReady()) {
            amountFocused = false;
            confirmation = true;
            return true;
        }
        amountFocused = false;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Handles left clicks while the picker is open: close, search focus, or choosing a row.
     */
    private boolean handleContactPickerClick(double mouseX, double mouseY) {
        if (inside(mouseX, mouseY, 246, 80, 282, 116)) {
            contactPicker = false;
            contactSearchFocused = false;
            return true;
        }
        if (inside(mouseX, mouseY, 18, 124, 282, 163)) {
            contactSearchFocused = true;
            return true;
        }
        contactSearchFocused = false;
        List<PhoneStateData.PlayerEntry> contacts = visibleContacts();
        int end = Math.min(contacts.size(), contactScroll + PICKER_ROWS);
        for (int i = contactScroll; i < end; i++) {
            int top = 174 + (i - contactScroll) * 68;
            if (inside(mouseX, mouseY, 16, top, 284, top + 61)) {
                PhoneStateData.PlayerEntry chosen = contacts.get(i);
                PhoneBankClientData.TransferOperation operation = PhoneBankClientData.operation();
                // Picking a different target than a stored operation that is no longer awaiting a
                // response abandons that operation. Re-picking the same target keeps it, so its
                // request id can still be reused.
                if (operation != null && !operation.awaitingResponse()
                        && !operation.targetUuid().equals(chosen.uuid)) {
                    clearRetry();
                }
                selectedContact = chosen;
                contactPicker = false;
                contactSearchFocused = false;
                return true;
            }
        }
        // Clicks on empty picker space are consumed so they do not reach the page underneath.
        return true;
    }

    /**
     * Handles left clicks on the confirmation sheet. Any click outside the two buttons is
     * swallowed.
     */
    private boolean handleConfirmationClick(double mouseX, double mouseY) {
        if (inside(mouseX, mouseY, 20, 505, 119, 551)) {
            confirmation = false;
            return true;
        }
        // transferReady guarantees a contact and a balance here, which is why selectedContact and
        // balance are dereferenced without checks.
        if (inside(mouseX, mouseY, 127, 505, 280, 551) && transferReady()) {
            PhoneBankStateData.BalanceEntry balance = selectedBalance();
            long amount = requestedCoreAmount();
            String targetUuid = selectedContact.uuid;
            // Example: a first send to a target with currency id c and core amount 500 is
            // remembered. Confirming again with the same three values passes the remembered id.
            // Changing any one of them passes "" instead.
            boolean sameRequest = !retryRequestId.isBlank()
                    && retryTargetUuid.equals(targetUuid)
                    && retryCurrencyId.equals(balance.id)
                    && retryCoreAmount == amount;
            String requestId = sameRequest ? retryRequestId : "";
            PhoneBankStateData.UnitEntry unit = selectedUnit();
            pendingRequestId = PhoneBankClientData.transfer(
                    targetUuid, balance.id, amount, requestId,
                    unit == null ? 1L : unit.coreValue, quantity.toString());
            // A blank returned id means nothing was sent. The sheet then stays open and no pending
            // or retry state changes.
            if (!pendingRequestId.isBlank()) {
                retryRequestId = pendingRequestId;
                retryTargetUuid = targetUuid;
                retryCurrencyId = balance.id;
                retryCoreAmount = amount;
                PhoneBankClientData.TransferOperation operation = PhoneBankClientData.operation();
                retryAttempts = operation == null ? 0 : operation.retryAttempts();
                pendingSince = operation == null ? System.currentTimeMillis()
                        : operation.lastSentAt();
                confirmation = false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the contacts whose lowercased name contains the trimmed query, or whose normalised
     * number contains the query's normalised digits.
     */
    private List<PhoneStateData.PlayerEntry> visibleContacts() {
        // The result is a fresh copy, so removeIf cannot change the list held by PhoneClientData.
        List<PhoneStateData.PlayerEntry> contacts = new ArrayList<>(PhoneClientData.sortedContacts());
        String query = contactSearch.toString().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return contacts;
        String digits = PhoneClientData.normalizePhoneNumber(query);
        contacts.removeIf(contact -> {
            String name = safe(contact.name, "").toLowerCase(Locale.ROOT);
            String phone = PhoneClientData.normalizePhoneNumber(contact.phoneNumber);
            // When the query normalises to no digits only the name test applies, so a letters-only
            // query never matches on phone numbers.
            return !name.contains(query) && (digits.isEmpty() || !phone.contains(digits));
        });
        return contacts;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (contactPicker && delta != 0.0D) {
            int max = Math.max(0, visibleContacts().size() - PICKER_ROWS);
            contactScroll = delta < 0.0D ? Math.min(max, contactScroll + 1) : Math.max(0, contactScroll - 1);
            return true;
        }
        if (tab == Tab.ACCOUNT && inside(mouseX, mouseY, 18, 343, 282, 519)
                && delta != 0.0D && PhoneBankClientData.balances().size() > 1) {
            // A negative delta moves to the next balance, and the wrap-around comes from
            // cycleBalance.
            cycleBalance(delta < 0.0D ? 1 : -1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (contactPicker && contactSearchFocused
                && character >= 32
                && character != 127
                && contactSearch.length() < 24) {
            contactSearch.append(character);
            contactScroll = 0;
            return true;
        }
        if (amountFocused && character >= '0' && character <= '9'
                && quantity.length() < MAX_QUANTITY_DIGITS) {
            appendQuantityDigit(character);
            return true;
        }
        return super.m_5534_(character, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (contactPicker) {
                contactPicker = false;
                contactSearchFocused = false;
                return true;
            }
            if (confirmation) {
                confirmation = false;
                return true;
            }
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        // Backspace in the search resets the scroll even when the search is already empty.
        if (contactPicker && contactSearchFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (contactSearch.length() > 0) {
                contactSearch.deleteCharAt(contactSearch.length() - 1);
            }
            contactScroll = 0;
            return true;
        }
        // Pasting into the search keeps only printable characters and stops at 24 characters.
        if (contactPicker && contactSearchFocused && keyCode == GLFW.GLFW_KEY_V
                && m_96637_() && f_96541_ != null) {
            String clipboard = f_96541_.f_91068_.m_90876_();
            for (int i = 0; i < clipboard.length() && contactSearch.length() < 24; i++) {
                char c = clipboard.charAt(i);
                if (c >= 32 && c != 127) contactSearch.append(c);
            }
            contactScroll = 0;
            return true;
        }
        if (amountFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (quantity.length() > 0) quantity.deleteCharAt(quantity.length() - 1);
            return true;
        }
        // Each pasted digit goes through appendQuantityDigit, so the leading-zero and
        // core-overflow checks still apply. A refused digit shows the banner and the loop then
        // tries the next one.
        if (amountFocused && keyCode == GLFW.GLFW_KEY_V && m_96637_() && f_96541_ != null) {
            String clipboard = f_96541_.f_91068_.m_90876_();
            for (int i = 0; i < clipboard.length() && quantity.length() < MAX_QUANTITY_DIGITS; i++) {
                char c = clipboard.charAt(i);
                if (c >= '0' && c <= '9') {
                    appendQuantityDigit(c);
                }
            }
            return true;
        }
        // Enter opens confirmation only from the focused amount and only when the transfer is
        // ready, mirroring the continue button.
        if (amountFocused && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && transferReady()) {
            amountFocused = false;
            confirmation = true;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * floorMod wraps in both directions. With 3 balances, index 0 and direction -1 gives (0 - 1)
     * mod 3 = 2.
     */
    private void cycleBalance(int direction) {
        List<PhoneBankStateData.BalanceEntry> balances = PhoneBankClientData.balances();
        int size = balances.size();
        if (size <= 0) return;
        int next = Math.floorMod(selectedBalanceIndex() + direction, size);
        selectBalance(balances.get(next), true);
    }

    /**
     * Steps through the selected balance's units, wrapping like cycleBalance. The quantity and
     * retry state are cleared because the same count now means a different core amount.
     */
    private void cycleUnit(int direction) {
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        int size = balance == null || balance.units == null ? 0 : balance.units.size();
        if (size <= 0) return;
        int current = selectedUnitIndex(balance);
        PhoneBankStateData.UnitEntry unit = balance.units.get(Math.floorMod(current + direction, size));
        selectedUnitCore = unit.coreValue;
        quantity.setLength(0);
        confirmation = false;
        clearRetry();
    }

    /**
     * Moves the quantity by one step and clamps the result to 0..maximumQuantityByCore.
     */
    private void adjustQuantity(int direction) {
        long current = 0L;
        if (quantity.length() > 0) {
            try {
                current = Long.parseLong(quantity.toString());
            } catch (NumberFormatException ignored) {
                showBanner("AMOUNT_TOO_LARGE", "", "");
                return;
            }
        }
        long next;
        try {
            // Overflow saturates instead of wrapping. Going up from Long.MAX_VALUE stays at the
            // maximum, and the final clamp still applies.
            next = Math.addExact(current, direction);
        } catch (ArithmeticException ignored) {
            next = direction > 0 ? Long.MAX_VALUE : 0L;
        }
        // Example: an empty quantity minus one gives -1, which clamps to 0, and setQuantity(0)
        // leaves the field empty.
        setQuantity(Math.min(maximumQuantityByCore(), Math.max(0L, next)));
    }

    /**
     * Appends a digit only if the new number still fits the core-value limit.
     */
    private void appendQuantityDigit(char digit) {
        if (digit < '0' || digit > '9' || quantity.length() >= MAX_QUANTITY_DIGITS) return;
        // A leading zero is refused, so typing "0" into an empty field does nothing.
        if (quantity.length() == 0 && digit == '0') return;
        String candidate = quantity.toString() + digit;
        try {
            long parsed = Long.parseLong(candidate);
            if (parsed > maximumQuantityByCore()) {
                showBanner("AMOUNT_TOO_LARGE", "", "");
                return;
            }
            quantity.append(digit);
        } catch (NumberFormatException ignored) {
            showBanner("AMOUNT_TOO_LARGE", "", "");
        }
    }

    /**
     * Largest count whose product with the unit's core value fits in a long. For a core value of
     * 1000 that is 9 223 372 036 854 775. This keeps counts entered through this screen clear of
     * requestedCoreAmount's overflow.
     */
    private long maximumQuantityByCore() {
        PhoneBankStateData.UnitEntry unit = selectedUnit();
        if (unit == null || unit.coreValue <= 0L) return Long.MAX_VALUE;
        return Long.MAX_VALUE / unit.coreValue;
    }

    /**
     * Sets the largest whole count the balance covers. A balance of 1050 with a unit of 100 gives
     * 1050 / 100 = 10. A negative balance clamps to 0, which leaves the field empty.
     */
    private void setMaximumQuantity() {
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        PhoneBankStateData.UnitEntry unit = selectedUnit();
        if (balance == null || unit == null || unit.coreValue <= 0L) return;
        setQuantity(Math.max(0L, balance.coreValue / unit.coreValue));
        amountFocused = true;
    }

    /**
     * Zero or less leaves the field empty rather than writing "0", which keeps the no-leading-zero
     * rule. Any confirmation is closed because the amount changed.
     */
    private void setQuantity(long value) {
        quantity.setLength(0);
        long bounded = Math.min(maximumQuantityByCore(), Math.max(0L, value));
        if (bounded > 0L) quantity.append(bounded);
        confirmation = false;
    }

    /**
     * Re-resolves the balance and unit selection against the current balances after every update.
     */
    private void clampSelections() {
        List<PhoneBankStateData.BalanceEntry> balances = PhoneBankClientData.balances();
        if (balances.isEmpty()) {
            // While balances are still loading the selection is kept, so a balance id restored
            // from a stored operation survives until the list arrives.
            if ("LOADING".equals(PhoneBankClientData.status())) return;
            if (!selectedBalanceId.isBlank()) invalidateSelection();
            selectedBalanceId = "";
            selectedUnitCore = 0L;
            return;
        }
        PhoneBankStateData.BalanceEntry balance = findBalance(selectedBalanceId);
        if (balance == null) {
            // A missing id selects the first balance. The amount is cleared only if an id had been
            // chosen before, so the first load does not wipe a restored quantity.
            selectBalance(balances.get(0), !selectedBalanceId.isBlank());
            return;
        }
        if (balance.units == null || balance.units.isEmpty()) {
            if (selectedUnitCore != 0L) invalidateSelection();
            selectedUnitCore = 0L;
            return;
        }
        // If the remembered unit value disappeared, the first unit is taken. The amount is
        // invalidated only when a unit had been chosen.
        boolean unitStillExists = balance.units.stream().anyMatch(unit -> unit.coreValue == selectedUnitCore);
        if (!unitStillExists) {
            if (selectedUnitCore != 0L) invalidateSelection();
            selectedUnitCore = balance.units.get(0).coreValue;
        }
    }

    /**
     * Falls back to the first balance, so a blank or stale id still yields a balance whenever any
     * exist.
     */
    private PhoneBankStateData.BalanceEntry selectedBalance() {
        List<PhoneBankStateData.BalanceEntry> balances = PhoneBankClientData.balances();
        if (balances.isEmpty()) return null;
        PhoneBankStateData.BalanceEntry selected = findBalance(selectedBalanceId);
        return selected == null ? balances.get(0) : selected;
    }

    /**
     * Falls back to the balance's first unit when no unit has the remembered core value.
     */
    private PhoneBankStateData.UnitEntry selectedUnit() {
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        if (balance == null || balance.units == null || balance.units.isEmpty()) return null;
        for (PhoneBankStateData.UnitEntry unit : balance.units) {
            if (unit.coreValue == selectedUnitCore) return unit;
        }
        return balance.units.get(0);
    }

    private PhoneBankStateData.BalanceEntry findBalance(String id) {
        if (id == null || id.isBlank()) return null;
        for (PhoneBankStateData.BalanceEntry balance : PhoneBankClientData.balances()) {
            if (id.equals(balance.id)) return balance;
        }
        return null;
    }

    private int selectedBalanceIndex() {
        List<PhoneBankStateData.BalanceEntry> balances = PhoneBankClientData.balances();
        for (int i = 0; i < balances.size(); i++) {
            if (selectedBalanceId.equals(balances.get(i).id)) return i;
        }
        return 0;
    }

    /**
     * Keeps the selected balance in the middle row where possible. With 5 balances, index 4 gives
     * min(3, 2) = 2, showing rows 2 to 4, and index 0 gives max(0, -1) = 0.
     */
    private static int visibleBalanceStart(int size, int selectedIndex) {
        if (size <= 3) return 0;
        return Math.max(0, Math.min(selectedIndex - 1, size - 3));
    }

    /**
     * Returns 0 when nothing matches, which agrees with selectedUnit's first-unit fallback.
     */
    private int selectedUnitIndex(PhoneBankStateData.BalanceEntry balance) {
        if (balance == null || balance.units == null) return 0;
        for (int i = 0; i < balance.units.size(); i++) {
            if (balance.units.get(i).coreValue == selectedUnitCore) return i;
        }
        return 0;
    }

    /**
     * Every balance change resets the unit to the balance's first unit.
     */
    private void selectBalance(PhoneBankStateData.BalanceEntry balance, boolean invalidateAmount) {
        if (balance == null) return;
        selectedBalanceId = safe(balance.id, "");
        selectedUnitCore = balance.units == null || balance.units.isEmpty()
                ? 0L
                : balance.units.get(0).coreValue;
        if (invalidateAmount) invalidateSelection();
    }

    /**
     * Retry state is dropped only when nothing is pending. An in-flight response can then still be
     * matched through retryRequestId.
     */
    private void invalidateSelection() {
        quantity.setLength(0);
        amountFocused = false;
        confirmation = false;
        if (pendingRequestId.isBlank()) clearRetry();
    }

    /**
     * Returns 0 for an empty field, a parse failure or an overflowing product. Callers treat 0 as
     * no valid amount.
     */
    private long requestedCoreAmount() {
        PhoneBankStateData.UnitEntry unit = selectedUnit();
        if (unit == null || quantity.length() == 0) return 0L;
        try {
            long count = Long.parseLong(quantity.toString());
            return Math.multiplyExact(count, unit.coreValue);
        } catch (NumberFormatException | ArithmeticException exception) {
            return 0L;
        }
    }

    /**
     * A transfer is ready when all of these hold: nothing pending, a contact chosen, at least the
     * minimum (never below 1, so a minimum of 0 still needs 1), no more than the balance, and an
     * online recipient when the rules require one.
     */
    private boolean transferReady() {
        PhoneBankStateData.BalanceEntry balance = selectedBalance();
        long amount = requestedCoreAmount();
        return pendingRequestId.isBlank()
                && selectedContact != null
                && balance != null
                && amount >= Math.max(1L, PhoneBankClientData.state().minimumTransfer)
                && balance.coreValue >= amount
                && (!PhoneBankClientData.state().onlineRecipientRequired || selectedContact.online);
    }

    /**
     * A blank code becomes FAILED and a blank peer becomes "Player". Each call restarts the
     * five-second display window.
     */
    private void showBanner(String code, String peer, String amount) {
        bannerCode = safe(code, "FAILED");
        bannerPeer = safe(peer, "Player");
        bannerAmount = safe(amount, "");
        bannerUntil = System.currentTimeMillis() + 5_000L;
    }

    /**
     * Maps a result code to its message. SENT and RECEIVED build theirs from the amount and peer,
     * and any unknown code falls back to a generic failure.
     */
    private String resultText() {
        return switch (bannerCode) {
            case "SENT" -> bannerAmount + PhoneSettingsStore.text(" · ", " · Sent to ") + bannerPeer;
            case "RECEIVED" -> bannerPeer + PhoneSettingsStore.text(" sana ", " sent you ") + bannerAmount;
            case "INVALID_TARGET" -> PhoneSettingsStore.text("Alıcı bulunamadı", "Recipient not found");
            case "NOT_CONTACT" -> PhoneSettingsStore.text("Alıcı kişilerinde değil", "Recipient is not a contact");
            case "SELF_TRANSFER" -> PhoneSettingsStore.text("Kendine transfer yapamazsın", "You cannot transfer to yourself");
            case "INVALID_AMOUNT" -> PhoneSettingsStore.text("Geçersiz tutar", "Invalid amount");
            case "AMOUNT_TOO_LARGE" -> PhoneSettingsStore.text("Tutar çok büyük", "Amount is too large");
            case "INSUFFICIENT_FUNDS" -> PhoneSettingsStore.text("Yetersiz bakiye", "Insufficient balance");
            case "ACCOUNT_UNAVAILABLE" -> PhoneSettingsStore.text("Banka hesabına ulaşılamadı", "Bank account unavailable");
            case "MOD_MISSING" -> PhoneSettingsStore.text("Banka hesabına ulaşılamadı", "Bank account unavailable");
            case "TARGET_OFFLINE" -> PhoneSettingsStore.text("Alıcı çevrimiçi olmalı", "Online recipient required");
            case "TOO_FAST" -> PhoneSettingsStore.text("Biraz bekleyip tekrar dene", "Wait before trying again");
            case "DUPLICATE" -> PhoneSettingsStore.text("Bu işlem zaten işlendi", "This transfer was already processed");
            case "RETRYING" -> PhoneSettingsStore.text("İşlem sonucu doğrulanıyor", "Verifying transfer result");
            case "TIMEOUT" -> PhoneSettingsStore.text("Sunucu yanıt vermedi", "The server did not respond");
            case "PENDING" -> PhoneSettingsStore.text("Tekrar göndermeden bakiyeni kontrol et", "Check balance before resending");
            default -> PhoneSettingsStore.text("Transfer tamamlanamadı", "Transfer could not be completed");
        };
    }

    /**
     * SENT and RECEIVED get a fixed title with details on a second line. Every other code uses its
     * message as the title.
     */
    private String resultTitle() {
        return switch (bannerCode) {
            case "SENT" -> PhoneSettingsStore.text("Transfer tamamlandı", "Transfer complete");
            case "RECEIVED" -> PhoneSettingsStore.text("Para alındı", "Money received");
            default -> resultText();
        };
    }

    /**
     * Builds the second toast line for SENT and RECEIVED only. A sent toast shows the amount
     * before the peer, a received one the peer before the amount, and an empty part drops the
     * separator.
     */
    private String resultDetail() {
        String amount = bannerAmount == null ? "" : bannerAmount.trim();
        String peer = bannerPeer == null ? "" : bannerPeer.trim();
        if ("SENT".equals(bannerCode)) {
            if (amount.isEmpty()) return peer;
            if (peer.isEmpty()) return amount;
            return amount + " · " + peer;
        }
        if ("RECEIVED".equals(bannerCode)) {
            if (peer.isEmpty()) return amount;
            if (amount.isEmpty()) return peer;
            return peer + " · " + amount;
        }
        return "";
    }

    /**
     * Besides resetting the fields, this calls abandonTransfer, so the stored operation in
     * PhoneBankClientData is dropped as well.
     */
    private void clearRetry() {
        retryRequestId = "";
        retryTargetUuid = "";
        retryCurrencyId = "";
        retryCoreAmount = 0L;
        retryAttempts = 0;
        PhoneBankClientData.abandonTransfer();
    }

    /**
     * Brings a stored transfer operation into this screen's state. Both the setup override and the
     * update override call it.
     */
    private void restoreTransferOperation() {
        PhoneBankClientData.TransferOperation operation = PhoneBankClientData.operation();
        if (operation == null) {
            return;
        }
        // A completed operation shows its result and is acknowledged by request id, and then all
        // pending and retry state is cleared.
        if (operation.completed()) {
            showBanner(operation.resultCode(), operation.resultPeerName(), operation.resultAmount());
            if ("SENT".equals(operation.resultCode())) {
                quantity.setLength(0);
            }
            PhoneBankClientData.acknowledgeTransfer(operation.requestId());
            pendingRequestId = "";
            pendingSince = 0L;
            confirmation = false;
            clearRetry();
            return;
        }
        // Adopts the operation's target, currency, unit, quantity and contact only when the screen
        // knows no retry yet. Selections the user has made since then are not overwritten on later
        // calls.
        if (retryRequestId.isBlank()) {
            retryRequestId = operation.requestId();
            retryTargetUuid = operation.targetUuid();
            retryCurrencyId = operation.currencyId();
            retryCoreAmount = operation.coreAmount();
            retryAttempts = operation.retryAttempts();
            selectedBalanceId = operation.currencyId();
            selectedUnitCore = operation.unitCoreValue();
            quantity.setLength(0);
            quantity.append(operation.quantity());
            selectedContact = PhoneClientData.contactByUuid(operation.targetUuid());
            if (operation.awaitingResponse()) {
                tab = Tab.TRANSFER;
            }
        }
        // Restores the pending state and timeout start from the operation, so the update method's
        // timeout keeps counting from the original send time.
        if (operation.awaitingResponse() && pendingRequestId.isBlank()) {
            pendingRequestId = operation.requestId();
            pendingSince = operation.lastSentAt();
            retryAttempts = operation.retryAttempts();
        }
        // Re-resolves the contact by the operation's target uuid while awaiting a response, so the
        // recipient card matches the request in flight.
        if (operation.awaitingResponse()
                && (selectedContact == null || !operation.targetUuid().equals(selectedContact.uuid))) {
            selectedContact = PhoneClientData.contactByUuid(operation.targetUuid());
        }
    }

    /**
     * Draws a two-line selector box from y 201 to 259. The end zones are 36 units wide, the same
     * zones the click handler uses to step back and forward.
     */
    private void drawSelector(GuiGraphics graphics, int left, int right, String label, String value,
            int optionCount, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && optionCount > 1
                && (inside(mouseX, mouseY, left, 201, left + 36, 259)
                || inside(mouseX, mouseY, right - 36, 201, right, 259));
        drawRoundedRect(graphics, x(left), y(201), x(right), y(259), size(8),
                hovered ? SURFACE_HOVER : enabled ? SURFACE : 0xFF141718);
        PhoneModernText.drawColored(graphics, fitToPixels(label, size(8), size(right - left - 24)),
                x(left + 12), y(210), size(8), TEXT_TERTIARY);
        int center = (left + right) / 2;
        // With arrows shown, the value gets 58 units less than the box width instead of 24,
        // keeping it clear of the chevrons.
        int valueWidth = optionCount > 1 ? right - left - 58 : right - left - 24;
        drawCenteredFitted(graphics, value, center, 232, valueWidth, 9, TEXT);
        if (enabled && optionCount > 1) {
            drawChevron(graphics, left + 17, 235, false, TEXT_TERTIARY);
            drawChevron(graphics, right - 17, 235, true, TEXT_TERTIARY);
        }
    }

    private void drawCircleChevronButton(GuiGraphics graphics, int centerX, int centerY,
            boolean right, boolean hovered) {
        fillCircle(graphics, x(centerX), y(centerY), size(14), hovered ? SURFACE_HOVER : SURFACE_RAISED);
        drawChevron(graphics, centerX, centerY, right, hovered ? TEXT : TEXT_SECONDARY);
    }

    /**
     * Draws a minus as a horizontal bar. The plus adds a vertical bar, and both bars are centred
     * on a stroke of at least one pixel.
     */
    private void drawStepper(GuiGraphics graphics, int centerX, int centerY, boolean plus,
            boolean hovered, boolean enabled) {
        fillCircle(graphics, x(centerX), y(centerY), size(17),
                hovered ? SURFACE_HOVER : enabled ? SURFACE_RAISED : SURFACE);
        int stroke = Math.max(1, size(2));
        graphics.m_280509_(x(centerX - 6), y(centerY) - stroke / 2,
                x(centerX + 6), y(centerY) - stroke / 2 + stroke,
                enabled ? TEXT_SECONDARY : TEXT_TERTIARY);
        if (plus) {
            graphics.m_280509_(x(centerX) - stroke / 2, y(centerY - 6),
                    x(centerX) - stroke / 2 + stroke, y(centerY + 6),
                    enabled ? TEXT_SECONDARY : TEXT_TERTIARY);
        }
    }

    /**
     * Three bars, one of which grows to 12 units every 180 ms, cycling 0, 1, 2.
     */
    private void drawPendingIndicator(GuiGraphics graphics, int centerX, int centerY) {
        int phase = (int) ((System.currentTimeMillis() / 180L) % 3L);
        for (int i = 0; i < 3; i++) {
            int height = i == phase ? 12 : 7;
            drawRoundedRect(graphics, x(centerX - 8 + i * 8), y(centerY - height / 2),
                    x(centerX - 4 + i * 8), y(centerY + height / 2), size(2),
                    i == phase ? TEXT : TEXT_SECONDARY);
        }
    }

    /**
     * Chooses the toast icon: a check for success, three dots for waiting, and a cross otherwise.
     */
    private void drawToastGlyph(GuiGraphics graphics, int centerX, int centerY,
            boolean success, boolean waiting) {
        if (success) {
            drawCheck(graphics, centerX, centerY, BG);
        } else if (waiting) {
            for (int i = -1; i <= 1; i++) {
                fillCircle(graphics, x(centerX + i * 5), y(centerY), size(1), BG);
            }
        } else {
            drawCross(graphics, centerX, centerY, BG);
        }
    }

    private void drawPersonGlyph(GuiGraphics graphics, int centerX, int centerY, int color) {
        fillCircle(graphics, x(centerX), y(centerY - 6), size(5), color);
        drawRoundedRect(graphics, x(centerX - 9), y(centerY + 1), x(centerX + 9),
                y(centerY + 10), size(5), color);
    }

    /**
     * A ring of 15 dots spaced 24 degrees apart at radius 6, with a seven-dot diagonal handle down
     * to the right.
     */
    private void drawSearchGlyph(GuiGraphics graphics, int centerX, int centerY, int color) {
        int dot = Math.max(1, size(2));
        for (int degrees = 0; degrees < 360; degrees += 24) {
            double angle = Math.toRadians(degrees);
            int px = x(centerX) + (int) Math.round(Math.cos(angle) * size(6));
            int py = y(centerY) + (int) Math.round(Math.sin(angle) * size(6));
            graphics.m_280509_(px, py, px + dot, py + dot, color);
        }
        for (int step = 0; step <= 6; step++) {
            int px = x(centerX + 5 + step);
            int py = y(centerY + 5 + step);
            graphics.m_280509_(px, py, px + dot, py + dot, color);
        }
    }

    /**
     * Dots from 35 to 307 degrees in 16-degree steps give 18 dots, leaving a gap near 0 degrees
     * where two bars form the arrowhead.
     */
    private void drawRefreshGlyph(GuiGraphics graphics, int centerX, int centerY, int color) {
        int dot = Math.max(1, size(2));
        for (int degrees = 35; degrees <= 315; degrees += 16) {
            double angle = Math.toRadians(degrees);
            int px = x(centerX) + (int) Math.round(Math.cos(angle) * size(8));
            int py = y(centerY) + (int) Math.round(Math.sin(angle) * size(8));
            graphics.m_280509_(px, py, px + dot, py + dot, color);
        }
        graphics.m_280509_(x(centerX + 5), y(centerY - 9), x(centerX + 11), y(centerY - 7), color);
        graphics.m_280509_(x(centerX + 9), y(centerY - 9), x(centerX + 11), y(centerY - 3), color);
    }

    /**
     * A 13-dot diagonal rising to the right, with a bar and a post at its upper end forming the
     * arrow corner.
     */
    private void drawSendGlyph(GuiGraphics graphics, int centerX, int centerY, int color) {
        int stroke = Math.max(1, size(2));
        for (int step = -6; step <= 6; step++) {
            int px = x(centerX + step);
            int py = y(centerY - step);
            graphics.m_280509_(px, py, px + stroke, py + stroke, color);
        }
        graphics.m_280509_(x(centerX + 1), y(centerY - 7), x(centerX + 8), y(centerY - 7) + stroke, color);
        graphics.m_280509_(x(centerX + 6), y(centerY - 7), x(centerX + 8), y(centerY), color);
    }

    /**
     * Two six-dot diagonals meeting at a tip, pointing right or left depending on the flag.
     */
    private void drawChevron(GuiGraphics graphics, int centerX, int centerY, boolean right, int color) {
        int stroke = Math.max(1, size(2));
        for (int step = 0; step <= 5; step++) {
            int px = x(centerX + (right ? step - 2 : 2 - step));
            int upper = y(centerY - 5 + step);
            int lower = y(centerY + 5 - step);
            graphics.m_280509_(px, upper, px + stroke, upper + stroke, color);
            graphics.m_280509_(px, lower, px + stroke, lower + stroke, color);
        }
    }

    /**
     * Two crossing 11-dot diagonals centred on the given point.
     */
    private void drawCross(GuiGraphics graphics, int centerX, int centerY, int color) {
        int stroke = Math.max(1, size(2));
        for (int step = -5; step <= 5; step++) {
            int px = x(centerX + step);
            int pyA = y(centerY + step);
            int pyB = y(centerY - step);
            graphics.m_280509_(px, pyA, px + stroke, pyA + stroke, color);
            graphics.m_280509_(px, pyB, px + stroke, pyB + stroke, color);
        }
    }

    /**
     * A short five-dot stroke down to the right joined to a longer nine-dot stroke rising to the
     * right.
     */
    private void drawCheck(GuiGraphics graphics, int centerX, int centerY, int color) {
        int stroke = Math.max(1, size(2));
        for (int step = 0; step <= 4; step++) {
            int px = x(centerX - 6 + step);
            int py = y(centerY + step);
            graphics.m_280509_(px, py, px + stroke, py + stroke, color);
        }
        for (int step = 0; step <= 8; step++) {
            int px = x(centerX - 2 + step);
            int py = y(centerY + 4 - step);
            graphics.m_280509_(px, py, px + stroke, py + stroke, color);
        }
    }

    /**
     * Shrinks the font one step at a time down to 9 while the text is too wide, then cuts with an
     * ellipsis if it still does not fit.
     */
    private void drawFitted(GuiGraphics graphics, String text, int designX, int designY,
            int maxWidth, int preferredSize, int color) {
        int fontSize = preferredSize;
        while (fontSize > 9 && PhoneModernText.width(text, size(fontSize)) > size(maxWidth)) {
            fontSize--;
        }
        PhoneModernText.drawColored(graphics,
                fitToPixels(text, size(fontSize), size(maxWidth)),
                x(designX), y(designY), size(fontSize), color);
    }

    /**
     * Right-aligns by subtracting the width of the fitted text from the right edge, so a truncated
     * string stays flush right.
     */
    private void drawRightFitted(GuiGraphics graphics, String text, int rightX, int designY,
            int maxWidth, int fontSize, int color) {
        String fitted = fitToPixels(text, size(fontSize), size(maxWidth));
        int width = PhoneModernText.width(fitted, size(fontSize));
        PhoneModernText.drawColored(graphics, fitted, x(rightX) - width, y(designY),
                size(fontSize), color);
    }

    /**
     * Like drawFitted but centred, and the font can shrink to 8.
     */
    private void drawCenteredFitted(GuiGraphics graphics, String text, int centerX, int designY,
            int maxWidth, int preferredSize, int color) {
        int fontSize = preferredSize;
        while (fontSize > 8
                && PhoneModernText.width(safe(text, ""), size(fontSize)) > size(maxWidth)) {
            fontSize--;
        }
        String fitted = fitToPixels(text, size(fontSize), size(maxWidth));
        PhoneModernText.drawCenteredColored(graphics, fitted, x(centerX), y(designY),
                size(fontSize), color);
    }

    /**
     * Drops characters from the end until the text plus "…" fits. At least one character is kept,
     * so a very narrow limit can still return something wider than maxWidth.
     */
    private String fitToPixels(String text, int fontSize, int maxWidth) {
        String value = safe(text, "");
        if (PhoneModernText.width(value, fontSize) <= maxWidth) return value;
        while (value.length() > 1
                && PhoneModernText.width(value + "…", fontSize) > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "…";
    }

    /**
     * safe tests for blank before trimming, so a non-blank name still has a character after the
     * trim. A missing or blank name gives "C".
     */
    private static String currencyInitial(PhoneBankStateData.BalanceEntry entry) {
        String name = safe(entry == null ? "" : entry.name, "C").trim();
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * Treats null and whitespace-only values alike as missing.
     */
    private static String safe(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    private enum Tab { ACCOUNT, TRANSFER }
}
