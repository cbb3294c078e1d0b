/*
 * Builds a scrollable notification center that merges unread and recent activity from trades,
 * marketplace notices, direct messages, Lumi DMs, Minder matches and social feeds into one list of
 * cards, newest first. The list is rebuilt by cards() on every draw, click and scroll, so drawing
 * and hit-testing stay in step as long as the underlying stores do not change between them. The
 * only state the screen keeps is scrollOffset, the index of the first visible card, which is
 * shared by drawing, clicking and scrolling. Clicking a card marks its source read and opens the
 * matching screen, while the header pill clears every source at once.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneGroupClient;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneBlockPostScreen;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;
import com.syvatro.newphone.marketplace.client.MarketplaceListingDetailsScreen;
import com.syvatro.newphone.marketplace.data.MarketplaceState;
import com.syvatro.newphone.marketplace.trade.TradeClient;
import com.syvatro.newphone.marketplace.trade.TradeScreen;
import com.syvatro.newphone.marketplace.trade.TradeState;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneNotificationCenterScreen extends AbstractZPhoneScreen {
    /**
     * Index of the top visible card; drawCards clamps it each frame because the list can shrink
     * between frames, for example after "Read all" or when a sync arrives.
     */
    private int scrollOffset;

    /**
     * Asks both client data stores to sync when the screen is created, so cards reflect fresh
     * server state soon after opening.
     */
    public ZPhoneNotificationCenterScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("Bildirimler", "Notifications")));
        PhoneClientData.requestSync();
        PhoneSocialClientData.requestSync();
    }

    /**
     * Draws in a fixed order: background, wallpaper, a dark rounded panel, status bar, header,
     * cards, home indicator and finally the frame, so later layers sit on top of earlier ones.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawWallpaper(graphics);
        drawRoundedRect(graphics, x(3), y(40), x(297), y(606), size(22), 0xE7090C12);
        drawStatusBar(graphics);
        drawHeader(graphics);
        drawCards(graphics, mouseX, mouseY);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    /**
     * The unread badge only appears for a positive count and caps its text at "99+"; for example
     * 150 shows "99+" and 42 shows "42".
     */
    private void drawHeader(GuiGraphics graphics) {
        int unread = totalAttentionCount();
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Bildirimler", "Notifications"), x(22), y(58), size(18), 0xFFFFFFFF);
        if (unread > 0) {
            drawRoundedRect(graphics, x(169), y(59), x(204), y(79), size(10), PhoneSettingsStore.accentColor());
            PhoneModernText.drawCenteredColored(graphics, unread > 99 ? "99+" : Integer.toString(unread), x(186), y(64), size(7), 0xFFFFFFFF);
        }
        // This pill uses the same box (211,57)-(279,83) that the click handler tests for "Read
        // all", so the two must move together.
        drawRoundedRect(graphics, x(211), y(57), x(279), y(83), size(12), 0xC91B222D);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Tümünü oku", "Read all"), x(245), y(65), size(7), 0xFF8CC7FF);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("SON ETKİNLİK", "RECENT ACTIVITY"), x(23), y(101), size(7), 0xFF8793A2);
        // A small DND tag is added next to the section label whenever do-not-disturb is on; cards
        // are still listed.
        if (PhoneSettingsStore.doNotDisturb()) {
            PhoneModernText.drawColored(graphics, "DND", x(252), y(101), size(6), 0xFFFFC35A);
        }
    }

    /**
     * Shows at most five cards starting at scrollOffset, or an "all caught up" placeholder when
     * the list is empty.
     */
    private void drawCards(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Card> cards = cards();
        if (cards.isEmpty()) {
            fillCircle(graphics, x(150), y(230), size(26), 0xFF19212C);
            PhoneModernText.drawCenteredColored(graphics, "✓", x(150), y(218), size(22), 0xFF74C99B);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Hepsini gördün", "You're all caught up"), x(150), y(275), size(11), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Yeni etkinlik burada görünür", "New activity will appear here"), x(150), y(296), size(7), 0xFF7D8793);
            return;
        }
        // With 8 cards, maxOffset is 3, so the last page shows cards 3 to 7; with 5 or fewer cards
        // the offset is forced back to 0.
        int maxOffset = Math.max(0, cards.size() - 5);
        scrollOffset = Math.min(scrollOffset, maxOffset);
        int count = Math.min(5, cards.size() - scrollOffset);
        for (int i = 0; i < count; i++) {
            Card card = cards.get(scrollOffset + i);
            // Each slot is 86 units tall: a 78-unit card plus an 8-unit gap, so slot 4 spans 460
            // to 538. The click handler repeats this geometry.
            int top = 116 + (i * 86);
            drawCard(graphics, card, top, mouseX, mouseY);
        }
    }

    private void drawCard(GuiGraphics graphics, Card card, int top, int mouseX, int mouseY) {
        // Hover uses the same rectangle as the click hit test, so the highlighted card is the one
        // a click would open.
        boolean hover = inside(mouseX, mouseY, 18, top, 282, top + 78);
        int bg = card.unread ? 0xE71A2635 : 0xC8131821;
        if (hover) {
            bg = card.unread ? 0xF0243447 : 0xE41B222D;
        }
        // A translucent shadow is drawn one unit right and two down before the card body so the
        // body covers most of it.
        drawRoundedRect(graphics, x(19), y(top + 2), x(283), y(top + 80), size(14), 0x26000000);
        drawRoundedRect(graphics, x(18), y(top), x(282), y(top + 78), size(14), bg);
        // Accent colour is picked by kind string; unknown kinds fall back to grey, and the same
        // strings drive sourceApp and the click dispatch.
        int accent = switch (card.kind) {
            case "MESSAGES", "MARKETPLACE", "MARKETPLACE_TRADE" -> 0xFFFFD451;
            case "BLOCKGRAM", "BLOCKGRAM_DM" -> 0xFFFF4C83;
            case "BLOCKPOST" -> 0xFF59A9FF;
            case "TINDER", "TINDER_DM" -> 0xFFFF5369;
            default -> 0xFF8B95A3;
        };
        fillCircle(graphics, x(46), y(top + 31), size(19), 0xFF26303D);
        // If the actor id matches a known group, the group avatar is drawn; otherwise it is
        // treated as a player id for a head. Nothing is drawn over the circle when the id is null
        // or blank.
        if (card.actorUuid != null && !card.actorUuid.isBlank()) {
            PhoneStateData.GroupEntry group = PhoneGroupClient.group(card.actorUuid);
            if (group != null) {
                PhoneGroupVisuals.avatar(this, graphics, group, 46, top + 31, 38);
            } else {
                PhonePlayerHeadRenderer.draw(graphics, card.actorUuid, x(33), y(top + 18), size(26));
            }
        }
        // Minder kinds show the browser app icon; unknown kinds return null and get no badge icon.
        PhoneApp sourceApp = switch (card.kind) {
            case "MESSAGES" -> PhoneApp.MESSAGES;
            case "MARKETPLACE", "MARKETPLACE_TRADE" -> PhoneApp.MARKETPLACE;
            case "BLOCKGRAM", "BLOCKGRAM_DM" -> PhoneApp.BLOCKGRAM;
            case "BLOCKPOST" -> PhoneApp.BLOCKPOST;
            case "TINDER", "TINDER_DM" -> PhoneApp.BROWSER;
            default -> null;
        };
        if (sourceApp != null) {
            int appIconSize = size(16);
            MPhoneAppIconRenderer.draw(graphics, sourceApp, x(53), y(top + 39), appIconSize, false);
        }
        PhoneModernText.drawColored(graphics, card.title, x(76), y(top + 11), size(9), 0xFFFFFFFF);
        // The body text is shown only when the session is unlocked or previews are allowed;
        // otherwise a generic "New notification" line hides the content.
        PhoneModernText.drawColored(graphics, ZPhoneClient.isSessionUnlocked() || PhonePrivacyStore.previews() ? trim(card.body, 34) : PhoneSettingsStore.text("Yeni bildirim", "New notification"), x(76), y(top + 31), size(7), 0xFFB3BBC6);
        PhoneModernText.drawColored(graphics, relativeTime(card.createdAt), x(76), y(top + 54), size(6), 0xFF727D89);
        PhoneModernText.drawColored(graphics, card.kindLabel, x(229), y(top + 12), size(6), accent);
        if (card.unread) {
            fillCircle(graphics, x(268), y(top + 58), size(4), 0xFF0A84FF);
        }
    }

    /**
     * Collects cards from each source in turn, then filters and sorts them. Conversation-based
     * sources contribute one card per peer, and only when that peer has unread messages.
     */
    private List<Card> cards() {
        List<Card> result = new ArrayList<>();
        TradeState trade = TradeClient.state();
        if (TradeClient.unread() > 0) {
            // The trade card is dated 120000 ms before the trade deadline, and that value decides
            // where it lands in the time-sorted list.
            result.add(new Card("MARKETPLACE_TRADE", "Marketplace", trade.other, PhoneSettingsStore.text("Takas isteği", "Trade request"), trade.otherName + " · " + trade.title, trade.deadline - 120_000L, true, trade.id));
        }
        for (MarketplaceState.Notice n : MarketplaceClient.state().notifications) {
            result.add(new Card("MARKETPLACE", "Marketplace", n.actorUuid(), n.title(), n.body(), n.time(), !n.read(), n.listingId()));
        }
        for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedMessagePeers()) {
            int unread = PhoneClientData.unreadCount(contact.uuid);
            if (unread <= 0) {
                continue;
            }
            PhoneStateData.MessageEntry last = PhoneClientData.lastMessage(contact.uuid);
            // Without a last message the card is stamped with the current time, which sorts it to
            // the top and shows it as "now".
            long when = last == null ? System.currentTimeMillis() : last.timestamp;
            result.add(new Card("MESSAGES", "Messages", contact.uuid, contact.name, PhoneClientData.messagePreview(last), when, true, contact.uuid));
        }
        for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedGramContacts()) {
            int unread = PhoneClientData.unreadGramCount(contact.uuid);
            if (unread <= 0) {
                continue;
            }
            PhoneStateData.MessageEntry last = PhoneClientData.lastGramMessage(contact.uuid);
            long when = last == null ? System.currentTimeMillis() : last.timestamp;
            result.add(new Card("BLOCKGRAM_DM", "Lumi DM", contact.uuid, contact.name, PhoneClientData.messagePreview(last), when, true, contact.uuid));
        }
        for (PhoneSocialStateData.ProfileEntry match : PhoneSocialClientData.tinderMatches()) {
            int unread = PhoneClientData.unreadTinderCount(match.playerUuid);
            if (unread <= 0) {
                continue;
            }
            PhoneStateData.MessageEntry last = PhoneClientData.lastTinderMessage(match.playerUuid);
            long when = last == null ? System.currentTimeMillis() : last.timestamp;
            // Blank or missing match names fall back to a localized "Player" so the card always
            // has a title.
            String name = match.playerName == null || match.playerName.isBlank() ? PhoneSettingsStore.text("Oyuncu", "Player") : match.playerName;
            result.add(new Card("TINDER_DM", "Minder DM", match.playerUuid, name, PhoneClientData.messagePreview(last), when, true, match.playerUuid));
        }
        String self = PhoneClientData.selfUuid();
        for (PhoneBlockGramStore.NotificationEntry notification : PhoneBlockGramStore.notifications(self)) {
            result.add(new Card("BLOCKGRAM", "LUMI", notification.actorUuid(), notification.actorName(), PhoneSettingsStore.localizeNetworkText(notification.text()), notification.createdAt(), !notification.read(), notification.postId()));
        }
        for (PhoneSocialStateData.NotificationEntry notification : PhoneSocialClientData.notifications("BLOCKPOST", self)) {
            result.add(new Card("BLOCKPOST", "X", notification.actorUuid, notification.actorName, PhoneSettingsStore.localizeNetworkText(notification.text), notification.createdAt, !notification.read, notification.postId));
        }
        for (PhoneSocialStateData.NotificationEntry notification : PhoneSocialClientData.notifications("TINDER", self)) {
            // Minder notification cards target the actor, which the click handler uses to choose
            // between a chat and the browser.
            result.add(new Card("TINDER", "Minder", notification.actorUuid, notification.actorName, PhoneSettingsStore.localizeNetworkText(notification.text), notification.createdAt, !notification.read, notification.actorUuid));
        }
        // Muting is applied after collection so it covers every source; cards with a muted actor
        // never show or count toward scrolling.
        result.removeIf(card -> PhonePrivacyStore.muted(card.actorUuid));
        // Sorted by createdAt descending; a card with a later timestamp appears above one with an
        // earlier timestamp.
        result.sort(Comparator.comparingLong((Card card) -> card.createdAt).reversed());
        return result;
    }

    /**
     * Converts the age of a timestamp into a short label. For example, an age of 5400 s is 90
     * minutes, which becomes "1h". Future timestamps clamp to 0 and read "now".
     */
    private String relativeTime(long createdAt) {
        long seconds = Math.max(0, (System.currentTimeMillis() - createdAt) / 1000L);
        if (seconds < 60) {
            return PhoneSettingsStore.text("şimdi", "now");
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + "m";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "h";
        }
        return (hours / 24) + "d";
    }

    /**
     * Flattens newlines and trims, then shortens to max characters including the ellipsis. A
     * 40-character body with max 34 becomes 33 characters plus "…". At least one character is
     * always kept before the ellipsis.
     */
    private String trim(String value, int max) {
        String safe = value == null ? "" : value.replace('\n', ' ').trim();
        if (safe.length() <= max) {
            return safe;
        }
        return safe.substring(0, Math.max(1, max - 1)) + "…";
    }

    /**
     * Walks the same sources as cards() and marks each one read. Only conversations that currently
     * have unread messages are touched. The scroll position then resets to the top.
     */
    private void clearAllNotifications() {
        MarketplaceClient.readNotifications();
        for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedMessagePeers()) {
            if (PhoneClientData.unreadCount(contact.uuid) > 0) {
                PhoneClientData.markConversationOpened(contact.uuid);
            }
        }
        for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedGramContacts()) {
            if (PhoneClientData.unreadGramCount(contact.uuid) > 0) {
                PhoneClientData.markGramConversationOpened(contact.uuid);
            }
        }
        for (PhoneSocialStateData.ProfileEntry match : PhoneSocialClientData.tinderMatches()) {
            if (PhoneClientData.unreadTinderCount(match.playerUuid) > 0) {
                PhoneClientData.markTinderConversationRead(match.playerUuid);
            }
        }
        PhoneBlockGramStore.clearNotifications(PhoneClientData.selfUuid());
        PhoneSocialClientData.clearNotifications("BLOCKPOST");
        PhoneSocialClientData.clearNotifications("TINDER");
        scrollOffset = 0;
    }

    /**
     * Only left clicks are handled here; other buttons and anything the superclass consumes are
     * passed through first.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        // While the session is locked, any left click goes to PIN entry if a PIN exists, or
        // unlocks straight to home, and is consumed without opening a card.
        if (!ZPhoneClient.isSessionUnlocked()) {
            if (PhoneSecurityStore.hasPin()) {
                ZPhoneClient.openPinEntryScreen();
            } else {
                ZPhoneClient.unlockToHome();
            }
            return true;
        }
        if (inside(mouseX, mouseY, 211, 57, 279, 83)) {
            clearAllNotifications();
            return true;
        }
        // The list is rebuilt so indices match what was drawn. Math.max guards against
        // scrollOffset being past the end if the list shrank since the last frame.
        List<Card> cards = cards();
        int count = Math.min(5, Math.max(0, cards.size() - scrollOffset));
        for (int i = 0; i < count; i++) {
            int top = 116 + (i * 86);
            if (!inside(mouseX, mouseY, 18, top, 282, top + 78)) {
                continue;
            }
            Card card = cards.get(scrollOffset + i);
            // Each kind marks its source read before navigating, so returning to this screen shows
            // the card as read or removed.
            if ("MARKETPLACE_TRADE".equals(card.kind)) {
                PhoneNavigationState.open(f_96541_, this, new TradeScreen());
            } else if ("MARKETPLACE".equals(card.kind)) {
                MarketplaceClient.readNotifications();
                PhoneNavigationState.open(f_96541_, this, new MarketplaceListingDetailsScreen(card.target));
            } else if ("MESSAGES".equals(card.kind)) {
                PhoneClientData.markConversationOpened(card.target);
                // A message target that resolves to a group opens the group thread; otherwise it
                // opens a one-to-one thread titled with the contact name.
                PhoneNavigationState.open(f_96541_, this, PhoneGroupClient.group(card.target) != null ? new PhoneGroupThreadScreen(card.target) : new ZPhoneMessageThreadScreen(card.target, card.title));
            } else if ("BLOCKGRAM_DM".equals(card.kind)) {
                PhoneClientData.markGramConversationOpened(card.target);
                PhoneNavigationState.open(f_96541_, this, new ZPhoneBlockGramThreadScreen(card.target, card.title));
            } else if ("BLOCKGRAM".equals(card.kind)) {
                PhoneBlockGramStore.markNotificationsRead(PhoneClientData.selfUuid());
                PhoneNavigationState.open(f_96541_, this, new ZPhoneBlockGramScreen());
            } else if ("BLOCKPOST".equals(card.kind)) {
                PhoneSocialClientData.markNotificationsRead("BLOCKPOST");
                PhoneNavigationState.open(f_96541_, this, new PhoneBlockPostScreen());
            } else if ("TINDER_DM".equals(card.kind)) {
                PhoneClientData.markTinderConversationRead(card.actorUuid);
                PhoneNavigationState.open(f_96541_, this, new ZPhoneTinderChatScreen(card.actorUuid, card.title));
            } else if ("TINDER".equals(card.kind)) {
                PhoneSocialClientData.markNotificationsRead("TINDER");
                // A Minder notification opens a chat only when its actor is a current match;
                // otherwise it opens the browser screen.
                if (card.actorUuid != null && PhoneSocialClientData.isTinderMatch(card.actorUuid)) {
                    PhoneNavigationState.open(f_96541_, this, new ZPhoneTinderChatScreen(card.actorUuid, card.title));
                } else {
                    PhoneNavigationState.open(f_96541_, this, new ZPhoneBrowserScreen());
                }
            }
            return true;
        }
        // Left clicks that hit no card are still reported as handled.
        return true;
    }

    /**
     * Scrolling works only inside the card area and moves by one card per wheel event. A negative
     * delta moves down the list, bounded by size minus five, and a positive delta moves up,
     * bounded by zero.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inside(mouseX, mouseY, 12, 104, 288, 565) && delta != 0.0) {
            int max = Math.max(0, cards().size() - 5);
            if (delta < 0.0) {
                scrollOffset = Math.min(max, scrollOffset + 1);
            } else {
                scrollOffset = Math.max(0, scrollOffset - 1);
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * One notification row. kind drives colour, icon and click routing. target holds whatever that
     * kind navigates to: a listing id, a trade id, a contact id, a post id or an actor id.
     */
    private record Card(String kind, String kindLabel, String actorUuid, String title, String body, long createdAt, boolean unread, String target) {}
}
