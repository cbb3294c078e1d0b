/*
 * Client-side cache and request gateway for the marketplace. Server snapshots arrive as JSON in
 * receive, which replaces the whole state, records the outcome for the request that produced it,
 * plays a notification sound for newly arrived unread notifications and, for a pending contact
 * request, opens a message thread with a prepared draft. Outgoing actions are built with command,
 * given a request id in send and posted over the phone network; callers then poll result with that
 * id until a reply appears. Balance and formatting helpers read the bank part of the latest
 * snapshot, and clear resets all shared static state, including the trade client's.
 */
package com.syvatro.newphone.marketplace.client;

import com.google.gson.Gson;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.ZPhoneMessageThreadScreen;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;
import com.syvatro.newphone.marketplace.data.MarketplaceState;
import com.syvatro.newphone.marketplace.trade.TradeClient;
import com.syvatro.newphone.network.PhoneNetwork;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class MarketplaceClient {
    /**
     * Outcome of one request as reported by the snapshot that answered it: the server code, the
     * affected listing id and the id of an uploaded photo.
     */
    public record Result(String code, String listingId, String photoId) {
    }

    private static final Gson JSON = new Gson();
    /**
     * Replaced wholesale by each accepted snapshot. It is never null, because receive returns
     * before assigning when parsing yields null.
     */
    private static MarketplaceState state = new MarketplaceState();
    /**
     * Insertion order lets the eviction loop in receive drop the oldest entries first, so the map
     * stays at 64 entries or fewer.
     */
    private static final Map<String, Result> results = new LinkedHashMap<>();
    /**
     * Request id of the contact action awaiting its reply; empty means no contact is pending.
     * Cleared together with contactDraft once the matching snapshot arrives.
     */
    private static String contactRequest = "";
    private static String contactDraft = "";
    /**
     * Stays false until the first snapshot after clear, so the first snapshot never plays a sound
     * even when it carries unread notifications.
     */
    private static boolean initialized;

    private MarketplaceClient() {
    }

    public static MarketplaceState state() {
        return state;
    }

    /**
     * Resets the trade client as well, and sets receivedAt back to 0, so the next snapshot is
     * treated like the first one.
     */
    public static void clear() {
        TradeClient.clear();
        state = new MarketplaceState();
        results.clear();
        initialized = false;
        receivedAt = 0L;
        contactRequest = "";
        contactDraft = "";
    }

    public static void receive(String json) {
        try {
            MarketplaceState incoming = JSON.fromJson(json, MarketplaceState.class);
            if (incoming == null) {
                return;
            }
            // The ids must be collected from the old state before it is swapped out. For example,
            // with earlier ids {a, b}, an incoming unread c sets fresh, while an unread b that was
            // already seen does not.
            Set<String> previous = new HashSet<>();
            state.notifications.forEach(n -> previous.add(n.id()));
            boolean fresh = incoming.notifications.stream().anyMatch(n -> !n.read() && !previous.contains(n.id()));
            state = incoming;
            receivedAt = System.currentTimeMillis();
            // A non-empty server code is forwarded to the marketplace screen only when one is
            // currently open; otherwise it is not shown.
            if (Minecraft.m_91087_().f_91080_ instanceof MarketplaceBaseScreen screen && !incoming.code.isEmpty()) {
                screen.serverNotice(incoming.code);
            }
            if (initialized && fresh) {
                PhoneSoundManager.playEmergencyNotification();
            }
            initialized = true;
            // Snapshots without a request id, such as unsolicited pushes, leave the result map
            // untouched.
            if (!incoming.requestId.isEmpty()) {
                results.put(incoming.requestId,
                        new Result(incoming.code, incoming.listingId, incoming.uploadedId));
                // Keep only the most recent results, dropping the oldest first.
                while (results.size() > 64) {
                    results.remove(results.keySet().iterator().next());
                }
            }
            // Any reply to the pending contact request clears it. A code other than CONTACT_READY
            // discards the draft without opening anything, and the thread opens only if a
            // marketplace screen is still in front.
            if (!contactRequest.isEmpty() && incoming.requestId.equals(contactRequest)) {
                if (incoming.code.equals("CONTACT_READY")) {
                    Minecraft minecraft = Minecraft.m_91087_();
                    if (minecraft.f_91080_ instanceof MarketplaceBaseScreen) {
                        PhoneNavigationState.open(minecraft, minecraft.f_91080_,
                                new ZPhoneMessageThreadScreen(incoming.contactUuid,
                                        incoming.contactName).withDraft(contactDraft));
                    }
                }
                contactRequest = "";
                contactDraft = "";
            }
        } catch (RuntimeException exception) {
            // Because state is assigned before the later steps run, a failure after the swap keeps
            // the new snapshot but skips the remaining steps.
            LogUtils.getLogger().warn("Rejected invalid Marketplace snapshot", exception);
        }
    }

    /**
     * Removing any earlier entry means result(id) returns null until the reply to this send
     * arrives, even when a caller reuses an id.
     */
    public static String send(MarketplaceRequest request) {
        if (request.requestId == null || request.requestId.isEmpty()) {
            request.requestId = UUID.randomUUID().toString();
        }
        results.remove(request.requestId);
        PhoneNetwork.sendAction("MARKETPLACE", "", JSON.toJson(request));
        return request.requestId;
    }

    /**
     * The id may be empty, as READ uses it, when the action targets no single listing.
     */
    public static MarketplaceRequest command(String action, String id) {
        MarketplaceRequest r = new MarketplaceRequest();
        r.action = action;
        r.id = id;
        return r;
    }

    public static void detail(String id) {
        send(command("DETAIL", id));
    }

    public static void favorite(MarketplaceListing listing) {
        MarketplaceRequest r = command("FAVORITE", listing.id);
        // Requests the opposite of the favorite flag from the last snapshot; the server's next
        // snapshot carries the confirmed value.
        r.favorite = !listing.favorite;
        send(r);
    }

    public static void contact(MarketplaceListing listing) {
        // The draft includes the listing title and id in the chosen language; send's returned id
        // is kept so receive can match the reply.
        contactDraft = PhoneSettingsStore.text(
                "Merhaba, Marketplace ilanınızla ilgileniyorum: ",
                "Hi, I'm interested in your Marketplace listing: ")
                + listing.title + " (" + listing.id + ")";
        contactRequest = send(command("CONTACT", listing.id));
    }

    public static void readNotifications() {
        send(command("READ", ""));
    }

    /**
     * Counts unread marketplace notifications in the current snapshot and adds the trade client's
     * unread count.
     */
    public static int unread() {
        return (int) state.notifications.stream()
                .filter(n -> !n.read())
                .count() + TradeClient.unread();
    }

    public static Result result(String id) {
        return results.get(id);
    }

    /**
     * Throws when the photo cannot be encoded. Otherwise the bytes go into the local photo store
     * under the same generated id that is sent to the server, and that id is returned.
     */
    public static String upload(Path photo) {
        byte[] bytes = PhonePhotoStore.encodeForMessage(photo);
        if (bytes == null) {
            throw new IllegalArgumentException("Could not prepare this photo.");
        }
        String id = "market-" + UUID.randomUUID();
        PhonePhotoStore.receive(id, bytes);
        PhoneNetwork.sendPhotoUpload("MARKETPLACE", id, bytes);
        return id;
    }

    public static List<PhoneCurrencyIntegration.Balance> balances() {
        // A snapshot without bank data yields an empty list, so the helpers below return 0, a
        // plain number or false.
        return state.bank == null ? List.of() : state.bank.balances();
    }

    /**
     * Uses the coreValue of the first balance whose id matches; an unknown currency gives 0.
     */
    public static long balance(String currency) {
        return balances().stream().filter(b -> b.id().equals(currency))
                .mapToLong(PhoneCurrencyIntegration.Balance::coreValue).findFirst().orElse(0L);
    }

    public static boolean bankAvailable() {
        return state.bank != null && state.bank.available();
    }

    public static String message(String code) {
        // Trade codes are worded by the trade client. A null code is turned into "null" by
        // String.valueOf and falls to the generic failure text.
        if (code != null && (code.startsWith("TRADE_")
                || code.equals("DIRECT_SELL_REMOVED"))) {
            return TradeClient.message(code);
        }
        return switch (String.valueOf(code)) {
            case "CREATED" -> PhoneSettingsStore.text("İlan yayınlandı", "Listing published");
            case "UPDATED" -> PhoneSettingsStore.text("İlan güncellendi", "Listing updated");
            case "REMOVED" -> PhoneSettingsStore.text("İlan kaldırıldı", "Listing removed");
            case "PURCHASED" -> PhoneSettingsStore.text("Satın alma tamamlandı. Kayıt kaydedildi.",
                    "Purchase successful. Receipt saved.");
            case "INSUFFICIENT_FUNDS" -> PhoneSettingsStore.text("Bakiye yetersiz", "Insufficient Funds");
            case "PRICE_CHANGED" -> PhoneSettingsStore.text("İlan değişti. Güncel detayları incele.",
                    "Listing changed. Review the new details.");
            case "OWN_LISTING" -> PhoneSettingsStore.text("Kendi ilanını satın alamazsın.",
                    "You cannot buy your own listing.");
            case "NOT_FOUND", "UNAVAILABLE" -> PhoneSettingsStore.text("Bu ilan artık kullanılamıyor.",
                    "This listing is no longer available.");
            case "CONTACT_ONLY" -> PhoneSettingsStore.text("Satış için satıcıyla iletişime geç.",
                    "Contact the seller to arrange this sale.");
            case "PAYMENT_REVIEW" -> PhoneSettingsStore.text("Ödeme sunucu incelemesinde. Tekrar ödeme yapma.",
                    "Payment needs server review. Do not pay again.");
            case "STORAGE_ERROR" -> PhoneSettingsStore.text("Kayıt yapılamadı. Tekrar denemeden alışverişlerini kontrol et.",
                    "Could not save. Check Purchases before retrying.");
            case "INVALID_TITLE" -> PhoneSettingsStore.text("En fazla 64 karakterlik bir başlık gir.",
                    "Enter a title (up to 64 characters).");
            case "INVALID_DESCRIPTION" -> PhoneSettingsStore.text("Açıklama veya konum çok uzun.",
                    "Description or location is too long.");
            case "INVALID_PRICE" -> PhoneSettingsStore.text("Sıfır veya daha büyük bir tam sayı gir.",
                    "Enter a valid non-negative whole amount.");
            case "INVALID_CURRENCY" -> PhoneSettingsStore.text("Bankadaki kullanılabilir para birimlerinden birini seç.",
                    "Select an available Bank currency.");
            case "INVALID_FILTER" -> PhoneSettingsStore.text("Kategori ve en az/en çok fiyat alanlarını kontrol et.",
                    "Check your category and minimum/maximum price.");
            case "INVALID_CATEGORY" -> PhoneSettingsStore.text("Araçlar, Evler, Eşyalar veya Diğer kategorisini seç.",
                    "Choose Cars, Houses, Items or Others.");
            case "INVALID_TEXT" -> PhoneSettingsStore.text("Metinden biçimlendirme ve kontrol karakterlerini kaldır.",
                    "Remove formatting/control characters from the text.");
            case "FAVORITE_LIMIT" -> PhoneSettingsStore.text("Favori sınırına ulaşıldı (1.000). Kaydedilmiş bir ilanı kaldır.",
                    "Favorite limit reached (1,000). Remove a saved listing.");
            case "INVALID_PHOTO", "PHOTO_LIMIT" -> PhoneSettingsStore.text("Fotoğraf kullanılamıyor veya fotoğraf sınırına ulaşıldı.",
                    "Photo unavailable or photo limit reached.");
            case "LISTING_LIMIT" -> PhoneSettingsStore.text("Aktif ilan sınırına ulaşıldı (50).",
                    "Active listing limit reached (50).");
            case "CONTACT_BLOCKED" -> PhoneSettingsStore.text("Bu satıcıyla mesajlaşma engellendi.",
                    "Messaging this seller is blocked.");
            case "NOT_OWNER", "NOT_EDITABLE" -> PhoneSettingsStore.text("Bu ilanı değiştiremezsin.",
                    "You cannot change this listing.");
            case "RATE_LIMIT" -> PhoneSettingsStore.text("Biraz bekleyip yeniden dene.",
                    "Please wait a moment and try again.");
            case "ACCOUNT_UNAVAILABLE" -> PhoneSettingsStore.text("Banka hesabı kullanılamıyor. Bankayı aç.",
                    "Bank account unavailable. Open Bank.");
            case "UNAVAILABLE_BANK", "MOD_MISSING" -> PhoneSettingsStore.text("Banka hesabına ulaşılamadı",
                    "Bank account unavailable");
            case "SELECT_CURRENCY" -> PhoneSettingsStore.text("Fiyat filtreleri için bir para birimi seç.",
                    "Choose a currency for price filters.");
            // Success codes whose outcome is already visible, and the empty code, produce no
            // message.
            case "FAVORITE_UPDATED", "PHOTO_READY", "CONTACT_READY", "" -> "";
            default -> PhoneSettingsStore.text("İşlem yapılamadı. Yenileyip tekrar dene.",
                    "Request failed. Refresh and try again.");
        };
    }

    /**
     * Splits the amount greedily into the currency's units. With units worth 100 and 1, an amount
     * of 250 gives "2" of the large unit then "50" of the small one. An unknown currency returns
     * the bare number.
     */
    public static String format(String currency, long amount) {
        PhoneCurrencyIntegration.Balance balance = balances().stream()
                .filter(b -> b.id().equals(currency)).findFirst().orElse(null);
        if (balance == null) {
            return Long.toString(amount);
        }
        // The copy lets sorting proceed without reordering the unit list held by the snapshot's
        // balance.
        ArrayList<PhoneCurrencyIntegration.Unit> units = new ArrayList<>(balance.units());
        // Largest units first, so each division takes as many large units as fit before the
        // remainder moves on to smaller ones.
        units.sort(Comparator.comparingLong(PhoneCurrencyIntegration.Unit::coreValue).reversed());
        StringBuilder text = new StringBuilder();
        // Negative amounts are clamped to zero, which ends in the "0 " plus currency name
        // fallback.
        long remaining = Math.max(0L, amount);
        for (PhoneCurrencyIntegration.Unit unit : units) {
            long quantity = remaining / unit.coreValue();
            remaining %= unit.coreValue();
            if (quantity > 0) {
                if (!text.isEmpty()) {
                    text.append(" ");
                }
                text.append(quantity).append(" ").append(unit.name());
            }
        }
        return text.isEmpty() ? "0 " + balance.name() : text.toString();
    }

    /**
     * Wall-clock milliseconds when the last snapshot was accepted; it is 0 before any snapshot and
     * after clear.
     */
    public static long receivedAt;
}
