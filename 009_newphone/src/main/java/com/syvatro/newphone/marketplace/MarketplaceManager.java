/*
 * Serves a phone marketplace to each player as JSON text. handle parses a request, applies
 * per-player rate limits, changes the shared MarketplaceSavedData, then replies with a full
 * MarketplaceState built by state. Each player has a Session, keyed by server and UUID, that
 * remembers the last browse query and the open listing. Every reply, including those pushed to
 * other players by broadcast, is rebuilt from that stored query rather than from the request.
 * login creates the session by sending an initial state, logout drops it, and only players with a
 * session receive broadcasts; photo uploads and fetches run beside this path with their own
 * checks.
 */
package com.syvatro.newphone.marketplace;

import com.google.gson.Gson;
import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;
import com.syvatro.newphone.marketplace.data.MarketplaceSavedData;
import com.syvatro.newphone.marketplace.data.MarketplaceState;
import com.syvatro.newphone.marketplace.economy.MarketplaceEconomyBridge;
import com.syvatro.newphone.marketplace.network.MarketplaceStatePacket;
import com.syvatro.newphone.network.PhoneImageLimits;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class MarketplaceManager {
    /**
     * One shared Gson instance parses requests, serializes replies and deep-copies listings.
     */
    private static final Gson JSON = new Gson();
    /**
     * Number of listings per reply page; state clamps the requested page against it.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Sessions per server, then per player UUID; the weak keys let a server's whole session map be
     * collected once nothing else references that server.
     */
    private static final Map<MinecraftServer, Map<UUID, Session>> SESSIONS = new WeakHashMap<>();

    private MarketplaceManager() {
    }

    /**
     * Creates the server map and the player's Session on first use, so any call that reaches here
     * registers the player for broadcasts.
     */
    private static Session session(ServerPlayer player) {
        return SESSIONS.computeIfAbsent(player.f_8924_, ignored -> new HashMap<>())
                .computeIfAbsent(player.m_20148_(), ignored -> new Session());
    }

    /**
     * Dropping the session stops broadcasts to this player and resets its query, open listing and
     * rate-limit state for the next login.
     */
    public static void logout(ServerPlayer player) {
        Map<UUID, Session> sessions = SESSIONS.get(player.f_8924_);
        if (sessions != null) sessions.remove(player.m_20148_());
    }

    public static void login(ServerPlayer player) {
        // Sending an empty request builds a state, which creates the session as a side effect; the
        // reply carries an empty requestId and code.
        send(player, new MarketplaceRequest(), "", "");
    }

    public static void handle(ServerPlayer player, String body) {
        // Requests for which hasPhone is false, null bodies and bodies over 16,000 chars are
        // dropped silently with no reply.
        if (!PhoneInventoryUtil.hasPhone(player) || body == null || body.length() > 16_000) return;
        // Token bucket: up to 20 requests, refilling one every 200 ms
        Session gate = session(player);
        long clock = System.currentTimeMillis();
        // Example: with 0.4 tokens and 300 ms since the last refill, 0.4 + 1.5 = 1.9 tokens, so
        // the request passes and leaves 0.9; a request that finds fewer than 1 token gets no reply
        // at all.
        gate.tokens = Math.min(20, gate.tokens + (clock - gate.refill) / 200.0);
        gate.refill = clock;
        if (gate.tokens < 1) return;
        gate.tokens -= 1;
        MarketplaceRequest request = null;
        try {
            request = JSON.fromJson(body, MarketplaceRequest.class);
            if (request == null || request.action == null || request.requestId == null) throw new IllegalArgumentException("INVALID_REQUEST");
            // The round-trip through UUID.fromString accepts only the canonical 36-char lowercase
            // form, so an uppercase UUID fails; id must be empty or MP- followed by 1 to 19
            // digits.
            if (request.requestId.length() != 36 || !UUID.fromString(request.requestId).toString().equals(request.requestId)
                    || request.id == null || (!request.id.isEmpty() && !request.id.matches("MP-[0-9]{1,19}"))) {
                throw new IllegalArgumentException("INVALID_REQUEST");
            }
            Session session = session(player);
            long now = System.currentTimeMillis();
            // Read actions skip the 350 ms write spacing and never trigger a broadcast.
            boolean read = Set.of("BROWSE", "DETAIL", "PROFILE", "READ").contains(request.action);
            // A write sooner than 350 ms after the previous one gets a RATE_LIMIT reply rather
            // than silence, and the early return leaves lastWrite unchanged.
            if (!read && now - session.lastWrite < 350) {
                send(player, request, "RATE_LIMIT", request.id); return;
            }
            if (read) session.lastRead = now; else session.lastWrite = now;
            MarketplaceSavedData data = MarketplaceSavedData.get(player.f_8924_);
            String self = player.m_20148_().toString();
            String id = request.id;
            String code = "";
            switch (request.action) {
                case "BROWSE" -> {
                    // The query is stored only after it validates, so a bad filter leaves the
                    // previous browse view in place.
                    validateQuery(request);
                    session.query = request;
                    session.detail = "";
                }
                case "DETAIL" -> {
                    // Visibility is checked before the view is recorded, so deleted or blocked
                    // listings are neither opened nor counted.
                    requireVisible(player, data.find(id));
                    session.detail = id;
                    data.view(self, id);
                }
                case "PROFILE" -> {
                    // A fresh request with section PROFILE makes state return no listings while
                    // still filling counts, notifications and receipts.
                    session.query = new MarketplaceRequest();
                    session.query.section = "PROFILE";
                    session.detail = "";
                }
                case "READ" -> {
                    data.readNotifications(self);
                }
                case "CREATE", "EDIT" -> {
                    // Direct purchase is always forced off, matching the PURCHASE action that is
                    // refused below.
                    request.directPurchase = false;
                    String currencyName;
                    String priceText;
                    // ITEMS listings skip the currency quote and are stored as a zero-priced
                    // trade; other categories must get a valid quote for the chosen currency and
                    // price.
                    if ("ITEMS".equals(request.category)) {
                        request.price = "0"; request.currencyId = "newphone:trade"; currencyName = "Trade"; priceText = "Trade";
                    } else {
                        PhoneCurrencyIntegration.PriceQuote quote = MarketplaceEconomyBridge.quote(
                                player, request.currencyId, MarketplaceRequest.amount(request.price, false));
                        if (!quote.valid()) throw new IllegalArgumentException("INVALID_CURRENCY");
                        currencyName = quote.currencyName(); priceText = quote.formatted();
                    }
                    // Draft validation runs after price and currency are set, so ITEMS drafts are
                    // checked with the forced trade values.
                    request.validateDraft();
                    MarketplaceListing listing = request.action.equals("CREATE")
                            ? data.create(self, player.m_36316_().getName(), request, currencyName, priceText)
                            : data.edit(self, request, currencyName, priceText);
                    // The reply and the open detail follow the id returned by the data store,
                    // which for CREATE is the newly assigned listing id.
                    id = listing.id; session.detail = id;
                    code = request.action.equals("CREATE") ? "CREATED" : "UPDATED";
                }
                case "DELETE", "UNAVAILABLE" -> {
                    // true deletes the listing, false marks it unavailable; both close the open
                    // detail view.
                    data.changeStatus(self, id, request.action.equals("DELETE"));
                    code = request.action.equals("DELETE") ? "REMOVED" : "UPDATED";
                    session.detail = "";
                }
                case "RELIST" -> {
                    data.relist(self, id); code = "UPDATED"; session.detail = id;
                }
                case "FAVORITE" -> {
                    requireVisible(player, data.find(id)); data.favorite(self, id, request.favorite);
                    code = "FAVORITE_UPDATED";
                }
                case "PURCHASE" -> throw new IllegalArgumentException("DIRECT_SELL_REMOVED");
                case "CONTACT" -> {
                    // CONTACT checks visibility, then refuses the player's own listing and a block
                    // in either direction, before recording both names in a copied communication
                    // snapshot that is written back whole.
                    MarketplaceListing listing = data.find(id); requireVisible(player, listing);
                    if (listing.ownerUuid.equals(self)) throw new IllegalArgumentException("OWN_LISTING");
                    if (PhoneCommunicationSavedData.get(player.f_8924_).eitherBlocks(self, listing.ownerUuid)) {
                        throw new IllegalArgumentException("CONTACT_BLOCKED");
                    }
                    data.allowConversation(self, listing.ownerUuid);
                    PhoneCommunicationSavedData communication = PhoneCommunicationSavedData.get(player.f_8924_);
                    PhoneCommunicationSavedData.Snapshot snapshot = communication.copySnapshot();
                    snapshot.knownNames.put(self, player.m_36316_().getName());
                    snapshot.knownNames.put(listing.ownerUuid, listing.ownerName); communication.replace(snapshot);
                    MarketplaceState state = state(player); state.requestId = request.requestId;
                    state.code = "CONTACT_READY"; state.contactUuid = listing.ownerUuid;
                    // This reply carries the contact fields, and the early return skips both the
                    // generic send and the broadcast.
                    state.contactName = listing.ownerName; state.listingId = id; sendPacket(player, state); return;
                }
                default -> throw new IllegalArgumentException("INVALID_REQUEST");
            }
            send(player, request, code, id);
            // Other players with sessions get a refreshed state after every successful write,
            // since their listings or counts may have changed.
            if (!read) broadcast(player.f_8924_, player.m_20148_());
        } catch (IllegalArgumentException failure) {
            // Coded failures reply with the request's listing id when a request was parsed;
            // request is still null here if parsing itself failed.
            send(player, request, knownCode(failure.getMessage()), request == null ? "" : request.id);
        } catch (RuntimeException failure) {
            LogUtils.getLogger().error("Marketplace request failed", failure);
            // Any other runtime failure is logged and reported as FAILED with no listing id.
            send(player, request, "FAILED", "");
        }
    }

    private static String knownCode(String code) {
        // Messages that are not 2 to 32 uppercase letters or underscores, such as free-text
        // library messages, collapse to INVALID_REQUEST, so clients only see short codes.
        return code != null && code.matches("[A-Z_]{2,32}") ? code : "INVALID_REQUEST";
    }

    private static void requireVisible(ServerPlayer viewer, MarketplaceListing l) {
        // NOT_FOUND covers both a missing listing and a deleted one.
        if (l == null || l.status.equals("DELETED")) throw new IllegalArgumentException("NOT_FOUND");
        if (PhoneCommunicationSavedData.get(viewer.f_8924_).eitherBlocks(viewer.m_20148_().toString(), l.ownerUuid)) {
            throw new IllegalArgumentException("CONTACT_BLOCKED");
        }
    }

    /**
     * INVALID_FILTER covers a null or over-100-char search and an unknown category, section, sort
     * or status; an empty category means any category.
     */
    public static void validateQuery(MarketplaceRequest r) {
        if (r.search == null || r.search.length() > 100 || r.category == null
                || (!r.category.isEmpty() && !MarketplaceRequest.CATEGORIES.contains(r.category))
                || !Set.of("MARKET", "MINE", "FAVORITES", "PURCHASES", "PROFILE").contains(r.section)
                || !Set.of("NEWEST", "OLDEST", "LOWEST", "HIGHEST", "VIEWS").contains(r.sort)
                || !Set.of("ACTIVE", "SOLD", "EXPIRED", "UNAVAILABLE", "REVIEW", "ALL").contains(r.status)) {
            throw new IllegalArgumentException("INVALID_FILTER");
        }
        // A negative amount is treated as no bound, both here and in state's filters, so min > max
        // is only checked when max is set.
        long min = MarketplaceRequest.amount(r.minPrice, true), max = MarketplaceRequest.amount(r.maxPrice, true);
        if (max >= 0 && min > max || r.page < 0 || r.page > 1000 || r.currencyId == null || r.currencyId.length() > 160) {
            throw new IllegalArgumentException("INVALID_FILTER");
        }
        // Price filters and price sorting only make sense within a single currency
        if ((min >= 0 || max >= 0 || r.sort.equals("LOWEST") || r.sort.equals("HIGHEST"))
                && r.currencyId.isEmpty()) {
            throw new IllegalArgumentException("SELECT_CURRENCY");
        }
    }

    /**
     * Builds the reply from the session's stored query, not the incoming request, so every reply
     * and broadcast re-runs the player's last browse.
     */
    private static MarketplaceState state(ServerPlayer player) {
        MarketplaceSavedData data = MarketplaceSavedData.get(player.f_8924_);
        Session session = session(player);
        MarketplaceRequest q = session.query;
        String self = player.m_20148_().toString();
        MarketplaceState state = new MarketplaceState();
        state.selfUuid = self;
        state.revision = data.revision();
        state.bank = MarketplaceEconomyBridge.balance(player);
        Collection<MarketplaceListing> all = data.all();
        PhoneCommunicationSavedData blocked = PhoneCommunicationSavedData.get(player.f_8924_);
        long min = MarketplaceRequest.amount(q.minPrice, true), max = MarketplaceRequest.amount(q.maxPrice, true);
        String search = q.search.toLowerCase(Locale.ROOT);
        List<MarketplaceListing> matches = new ArrayList<>();
        // Counters are updated before the deleted or blocked skip, so active, sold and purchase
        // counts still include listings from blocked owners; favorites exclude only deleted ones.
        for (MarketplaceListing l : all) {
            boolean own = l.ownerUuid.equals(self);
            boolean bought = l.buyerUuid.equals(self) && l.status.equals("SOLD");
            boolean fav = data.isFavorite(self, l.id);
            if (own && l.status.equals("ACTIVE")) state.activeCount++;
            if (own && l.status.equals("SOLD")) state.soldCount++;
            if (bought) state.purchaseCount++;
            if (fav && !l.status.equals("DELETED")) state.favoriteCount++;
            if (l.status.equals("DELETED") || blocked.eitherBlocks(self, l.ownerUuid)) continue;
            // MARKET, the default, shows only active listings; MINE filters by status unless ALL;
            // PROFILE shows none.
            boolean include = switch (q.section) {
                case "MINE" -> own && (q.status.equals("ALL") || l.status.equals(q.status));
                case "PURCHASES" -> bought;
                case "FAVORITES" -> fav;
                case "PROFILE" -> false;
                default -> l.status.equals("ACTIVE");
            };
            // Search is a lowercase substring match over title, description, owner name and
            // category joined with spaces; for example "oak" matches a title "Oak Planks", and a
            // blank search matches everything.
            if (include && (!q.favoritesOnly || fav) && (q.category.isEmpty() || l.category.equals(q.category))
                    && (q.currencyId.isEmpty() || l.currencyId.equals(q.currencyId)) && (min < 0 || l.price >= min)
                    && (max < 0 || l.price <= max) && (search.isBlank()
                    || (l.title + " " + l.description + " " + l.ownerName + " " + l.category)
                    .toLowerCase(Locale.ROOT).contains(search))) matches.add(l);
        }
        Comparator<MarketplaceListing> order = switch (q.sort) {
            case "OLDEST" -> Comparator.comparingLong(l -> l.createdAt);
            case "LOWEST" -> Comparator.comparingLong(l -> l.price);
            case "HIGHEST" -> Comparator.<MarketplaceListing>comparingLong(l -> l.price).reversed();
            case "VIEWS" -> Comparator.<MarketplaceListing>comparingLong(l -> l.views).reversed();
            default -> Comparator.<MarketplaceListing>comparingLong(l -> l.createdAt).reversed();
        };
        // Ties are broken by listing id string so page boundaries stay stable between replies.
        matches.sort(order.thenComparing(l -> l.id));
        // Example: with 25 matches the last page index is 24 / 12 = 2, so a request for page 5
        // shows page 2, holding only the 25th listing, with hasMore false; with no matches (-1) /
        // 12 truncates to 0, giving an empty page 0.
        state.total = matches.size(); state.page = Math.min(q.page, Math.max(0, (matches.size() - 1) / PAGE_SIZE));
        int from = state.page * PAGE_SIZE, to = Math.min(matches.size(), from + PAGE_SIZE);
        state.hasMore = to < matches.size();
        for (MarketplaceListing l : matches.subList(from, to)) state.listings.add(project(l, self, data));
        // The open listing is shown only while it still exists, is not deleted and no block
        // applies.
        MarketplaceListing detail = data.find(session.detail);
        if (detail != null && !detail.status.equals("DELETED") && !blocked.eitherBlocks(self, detail.ownerUuid)) {
            state.detail = project(detail, self, data);
        }
        // Notifications are capped at 40 and receipts at 20, in the order the data store returns
        // them.
        state.notifications = data.notifications(self).stream().limit(40).toList();
        state.purchases = data.receipts(self).stream().limit(20).toList();
        return state;
    }

    // Deep copy of a listing with buyer details hidden from uninvolved viewers
    private static MarketplaceListing project(MarketplaceListing source, String viewer, MarketplaceSavedData data) {
        // Round-tripping through JSON gives an independent copy, so the edits below never reach
        // the stored listing.
        MarketplaceListing copy = JSON.fromJson(JSON.toJson(source), MarketplaceListing.class);
        copy.favorite = data.isFavorite(viewer, source.id);
        // Only the owner and the buyer keep the buyer fields, while both request ids are cleared
        // for every viewer, owner included.
        if (!source.ownerUuid.equals(viewer) && !source.buyerUuid.equals(viewer)) {
            copy.buyerUuid = "";
            copy.buyerName = "";
        }
        copy.purchaseRequestId = "";
        copy.createRequestId = "";
        return copy;
    }

    private static void send(
            ServerPlayer p,
            MarketplaceRequest request,
            String code,
            String id
    ) {
        // The state is rebuilt in full for every send; requestId, code and listingId are stamped
        // on afterwards, each defaulting to an empty string.
        MarketplaceState state = state(p);
        state.requestId = request == null || request.requestId == null
                ? "" : request.requestId;
        state.code = code;
        state.listingId = id == null ? "" : id;
        sendPacket(p, state);
    }

    private static void sendPacket(ServerPlayer p, MarketplaceState state) {
        String json = JSON.toJson(state);
        // Replies longer than 256 * 1024 JSON chars are refused with IllegalStateException instead
        // of being sent.
        if (json.length() > 256 * 1024) {
            throw new IllegalStateException(
                    "Marketplace page exceeds packet budget");
        }
        PhoneNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new MarketplaceStatePacket(json)
        );
    }

    /**
     * Pushes a plain refresh with empty requestId and code to online players who have a session,
     * skipping the except UUID.
     */
    public static void broadcast(MinecraftServer server, UUID except) {
        Map<UUID, Session> sessions = SESSIONS.get(server);
        if (sessions == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_20148_().equals(except)
                    && sessions.containsKey(player.m_20148_())) send(player, null, "", "");
        }
    }

    public static void upload(
            ServerPlayer player,
            PhonePhotoUploadMessage message
    ) {
        if (!PhoneInventoryUtil.hasPhone(player)) return;
        MarketplaceRequest response = new MarketplaceRequest();
        response.requestId = message.photoId();
        try {
            // Photo ids must be market- plus 36 lowercase hex digits or hyphens, and the image
            // data must pass PhoneImageLimits.
            if (!message.photoId().matches("market-[a-f0-9-]{36}")
                    || !PhoneImageLimits.accepts(message.imageData())) {
                throw new IllegalArgumentException("INVALID_PHOTO");
            }
            Session s = session(player);
            long now = System.currentTimeMillis();
            // Uploads closer than 400 ms apart are refused; lastUpload moves only when an upload
            // passes this check.
            if (now - s.lastUpload < 400) {
                throw new IllegalArgumentException("RATE_LIMIT");
            }
            s.lastUpload = now;
            MarketplaceSavedData.get(player.f_8924_).putImage(
                    player.m_20148_().toString(),
                    message.photoId(),
                    message.imageData()
            );
            // Success sends the current state with uploadedId set; any runtime failure in the try
            // is reported with the photo id as requestId and is not logged.
            MarketplaceState state = state(player);
            state.requestId = message.photoId();
            state.code = "PHOTO_READY";
            state.uploadedId = message.photoId();
            sendPacket(player, state);
        } catch (RuntimeException e) {
            send(player, response, knownCode(e.getMessage()), "");
        }
    }

    public static void photo(ServerPlayer player, String id) {
        // The store receives the viewer and the block check; when it returns null nothing is sent,
        // so a refused fetch gets no reply.
        byte[] bytes = MarketplaceSavedData.get(player.f_8924_)
                .imageFor(player.m_20148_().toString(), id,
                        PhoneCommunicationSavedData.get(player.f_8924_)::eitherBlocks);
        if (bytes != null) {
            PhoneNetwork.sendPhotoData(player, id, bytes);
        }
    }

    /**
     * Per-player state kept between requests: the stored query and open listing drive every reply,
     * and the timestamps and tokens drive the rate limits.
     */
    private static final class Session {
        MarketplaceRequest query = new MarketplaceRequest();
        String detail = "";
        long lastRead;
        long lastWrite;
        long lastUpload;
        /**
         * The bucket starts full at 20 tokens, with refilling measured from when the session was
         * created.
         */
        long refill = System.currentTimeMillis();
        double tokens = 20;
    }
}
