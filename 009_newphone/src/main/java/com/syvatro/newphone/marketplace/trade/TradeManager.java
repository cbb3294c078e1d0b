/*
 * Serves players' phone trade requests, received as JSON, against a TradeLedger kept in a single
 * NBT file in world storage. handle parses and checks a request, applies a 250 ms write limit,
 * settles any pending operation, expires deals, then runs the action and replies with a TradeState
 * view. Every ledger change is flushed before an inventory changes. A marker holding the operation
 * id is then saved with the player, so recover can tell whether an interrupted deposit or claim
 * reached the inventory. start, login, unavailable, tick and stop hook the store into the server
 * lifecycle, and the per-server maps are keyed weakly.
 */
package com.syvatro.newphone.marketplace.trade;

import com.google.gson.Gson;
import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceSavedData;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhonePlayerStorage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

/** World-storage membrane; no trade mutates a player inventory without a prior fsynced intent. */
public final class TradeManager {
    /**
     * One Gson instance serves two purposes: it parses incoming request bodies and it serializes
     * outgoing views.
     */
    private static final Gson JSON = new Gson();
    /**
     * This is the key in the player's persistent data under which the id of the last applied
     * inventory operation is stored. recover compares it with the ledger's pending operation id.
     */
    private static final String MARKER = "newphone_trade_operation";
    /**
     * Each server gets one Store. Weak keys let a server's store be collected, and stop also
     * removes it explicitly.
     */
    private static final Map<MinecraftServer, Store> STORES = new WeakHashMap<>();
    /**
     * Holds the time of each player's last accepted non-SYNC request, which is what the 250 ms
     * rate limit checks against.
     */
    private static final Map<MinecraftServer, Map<UUID, Long>> LAST_WRITE = new WeakHashMap<>();
    /**
     * Holds the mail page each player last asked for. send clamps it to the pages that actually
     * exist.
     */
    private static final Map<MinecraftServer, Map<UUID, Integer>> PAGES = new WeakHashMap<>();

    private TradeManager() {}

    /**
     * Creating the store here runs the load, cancelAll and first flush at startup rather than on
     * the first request. A load failure leaves the store marked failed.
     */
    public static void start(MinecraftServer server) { store(server); }

    private static Store store(MinecraftServer server) {
        // Any entry point may be the first to create the store, and computeIfAbsent ensures each
        // server still gets only one.
        return STORES.computeIfAbsent(server, Store::new);
    }

    /**
     * A null body, a body over 2048 characters or a player without a phone is dropped silently,
     * with no reply at all.
     */
    public static void handle(ServerPlayer player, String body) {
        if (body == null || body.length() > 2048 || !PhoneInventoryUtil.hasPhone(player)) return;
        // request is declared outside the try so that the error replies in the catch blocks can
        // still echo its requestId.
        TradeRequest request = null;
        try {
            request = JSON.fromJson(body, TradeRequest.class);
            if (request == null) throw new IllegalArgumentException("INVALID_REQUEST");
            request.validate();
            Store store = store(player.f_8924_);
            // When storage has failed, this throws IllegalArgumentException TRADE_STORAGE. known
            // passes that code through unchanged as the reply.
            store.requireHealthy();
            String actor = player.m_20148_().toString();
            long now = System.currentTimeMillis();
            if (!request.action.equals("SYNC")) {
                // Only successful writes update the stored time, because the throw comes first.
                // Example: with a write at 1000 ms, a request at 1200 is rejected, since 200 <
                // 250. The stored time stays 1000, so a request at 1250 passes. A player's first
                // write compares against 0 and always passes.
                Map<UUID, Long> times =
                        LAST_WRITE.computeIfAbsent(player.f_8924_, k -> new java.util.HashMap<>());
                if (now - times.getOrDefault(player.m_20148_(), 0L) < 250L) {
                    throw new IllegalArgumentException("RATE_LIMIT");
                }
                times.put(player.m_20148_(), now);
            }
            // This settles any half-finished deposit or claim left from an earlier request before
            // a new pending operation can be prepared for this player.
            recover(player, store);
            // The ledger is rewritten only when expire reports that something changed.
            if (store.data.expire(now)) store.flush();
            // The page is remembered before the action runs. Later broadcasts, tick refreshes and
            // partner notices therefore use it as well.
            PAGES.computeIfAbsent(player.f_8924_, k -> new java.util.HashMap<>())
                    .put(player.m_20148_(), request.page);
            // The code stays empty for SYNC, which then replies with a plain view refresh.
            String code = "";
            switch (request.action) {
                case "SYNC" -> {}
                case "INVITE" -> {
                    // An invite needs all of these: an ACTIVE listing in the ITEMS category, an
                    // online owner who passes the m_6084_ check and has a phone, and no block in
                    // either direction.
                    MarketplaceListing listing = MarketplaceSavedData.get(player.f_8924_).find(request.listing);
                    if (listing == null || !listing.status.equals("ACTIVE")) {
                        throw new IllegalArgumentException("UNAVAILABLE");
                    }
                    if (!listing.category.equals("ITEMS")) {
                        throw new IllegalArgumentException("TRADE_ITEMS_ONLY");
                    }
                    ServerPlayer target =
                            player.f_8924_.m_6846_().m_11259_(UUID.fromString(listing.ownerUuid));
                    if (target == null || !target.m_6084_() || !PhoneInventoryUtil.hasPhone(target)) {
                        throw new IllegalArgumentException("TRADE_OFFLINE");
                    }
                    if (PhoneCommunicationSavedData.get(player.f_8924_).eitherBlocks(actor, listing.ownerUuid)) {
                        throw new IllegalArgumentException("CONTACT_BLOCKED");
                    }
                    store.data.invite(request.requestId, actor, player.m_36316_().getName(),
                            listing.ownerUuid, listing.ownerName, listing.id, listing.title, now);
                    store.flush();
                    code = "TRADE_SENT";
                }
                case "ACCEPT" -> {
                    // CANCEL and UNREADY skip requirePartner, so a player can still back out while
                    // the partner is offline.
                    requirePartner(player, store, request.id);
                    store.data.accept(actor, request.id, request.revision, now);
                    store.flush();
                    code = "TRADE_ACCEPTED";
                }
                case "CANCEL" -> {
                    // The cancellation is flushed first, so it is on disk before any parcel moves
                    // back into an inventory. require then fetches the deal after it was
                    // cancelled.
                    store.data.cancel(actor, request.id);
                    store.flush();
                    returnBoth(player.f_8924_, store, store.data.require(actor, request.id));
                    code = "TRADE_CANCELLED";
                }
                case "ADD" -> {
                    requirePartner(player, store, request.id);
                    // deposit flushes by itself at each step, so no flush follows it here.
                    deposit(player, store, request, now);
                    code = "TRADE_UPDATED";
                }
                case "REMOVE" -> {
                    requirePartner(player, store, request.id);
                    store.data.remove(actor, request.id, request.revision, request.parcel, now);
                    store.flush();
                    // autoClaim moves the parcels now mailed to the actor into their inventory.
                    // Parcels that do not fit stay in mail.
                    autoClaim(player, store);
                    code = "TRADE_UPDATED";
                }
                case "CHAT" -> {
                    requirePartner(player, store, request.id);
                    store.data.chat(actor, request.id, request.requestId, request.text, now);
                    store.flush();
                    code = "TRADE_CHAT_SENT";
                }
                case "CONFIRM" -> {
                    requirePartner(player, store, request.id);
                    // When confirm completes the deal, both members auto-claim their parcels. A
                    // member whose lookup returns null is skipped by autoClaim and keeps the
                    // parcels in mail.
                    boolean completed = store.data.confirm(actor, request.id, request.revision, now);
                    store.flush();
                    code = completed ? "TRADE_COMPLETE" : "TRADE_READY";
                    if (completed) {
                        TradeLedger.Deal deal = store.data.require(actor, request.id);
                        autoClaim(player.f_8924_.m_6846_().m_11259_(UUID.fromString(deal.a)), store);
                        autoClaim(player.f_8924_.m_6846_().m_11259_(UUID.fromString(deal.b)), store);
                    }
                }
                case "UNREADY" -> {
                    store.data.unready(actor, request.id, request.revision, now);
                    store.flush();
                    code = "TRADE_UPDATED";
                }
                case "CLAIM" -> {
                    claim(player, store, request.parcel);
                    code = "TRADE_CLAIMED";
                }
                default -> throw new IllegalArgumentException("INVALID_REQUEST");
            }
            // The actor gets the reply first. SYNC and CLAIM only change the actor's own view, so
            // no partner notice follows them.
            send(player, request, code);
            if (!request.action.equals("SYNC") && !request.action.equals("CLAIM")) {
                // For INVITE the request's id is empty, so notifyPartner falls back to the actor's
                // current deal.
                notifyPartner(player, store, request.id, code);
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException messages are used as reply codes. A message from
            // UUID.fromString, such as "Invalid UUID string: x", does not fit the code pattern and
            // becomes INVALID_REQUEST.
            send(player, request, known(e.getMessage()));
        } catch (IOException | RuntimeException e) {
            // The store is not marked failed here. Only a failing flush or load sets that flag.
            LogUtils.getLogger().error("Trade request interrupted; custody journal retained", e);
            send(player, request, "TRADE_STORAGE");
        }
    }

    private static String known(String code) {
        // Example: "RATE_LIMIT" matches and is returned unchanged. A null message, or any text
        // containing spaces or lowercase letters, becomes INVALID_REQUEST.
        return code != null && code.matches("[A-Z_]{2,32}") ? code : "INVALID_REQUEST";
    }

    private static void requirePartner(ServerPlayer player, Store store, String id) {
        // The partner is whichever of deal.a or deal.b is not the actor. The check requires both
        // players to pass m_6084_, the partner to hold a phone and neither side to block the
        // other.
        TradeLedger.Deal deal = store.data.require(player.m_20148_().toString(), id);
        ServerPlayer other = player.f_8924_.m_6846_()
                .m_11259_(UUID.fromString(deal.a.equals(player.m_20148_().toString()) ? deal.b : deal.a));
        if (!player.m_6084_() || other == null || !other.m_6084_() || !PhoneInventoryUtil.hasPhone(other)) {
            throw new IllegalArgumentException("TRADE_OFFLINE");
        }
        if (PhoneCommunicationSavedData.get(player.f_8924_).eitherBlocks(deal.a, deal.b)) {
            throw new IllegalArgumentException("CONTACT_BLOCKED");
        }
    }

    private static void deposit(ServerPlayer player, Store store, TradeRequest request, long now) throws IOException {
        // The slot is read again on the server and compared with the client's count and
        // fingerprint. A request built from a stale view fails with TRADE_ITEM_CHANGED instead of
        // taking a different stack.
        ItemStack actual = player.m_150109_().m_8020_(request.slot);
        if (PhoneInventoryUtil.protectedPhone(player, actual)) throw new IllegalArgumentException("TRADE_PHONE_IN_USE");
        if (actual.m_41619_() || actual.m_41613_() < request.count
                || !TradeInventory.fingerprint(actual).equals(request.fingerprint)) {
            throw new IllegalArgumentException("TRADE_ITEM_CHANGED");
        }
        // The stack for request.count is serialized in full. It is rejected if it exceeds 65536
        // characters, or if its share tag exceeds 8192 characters, which is the same limit row
        // uses.
        CompoundTag full = actual.m_255036_(request.count).serializeNBT();
        if (full.toString().length() > 65536
                || actual.getShareTag() != null
                        && actual.getShareTag().toString().length() > 8192) {
            throw new IllegalArgumentException("TRADE_ITEM_LARGE");
        }
        String actor = player.m_20148_().toString();
        // The fresh operation id ties the ledger's pending entry to the marker that is saved with
        // the player.
        String op = UUID.randomUUID().toString();
        // The steps run in a fixed order: record the intent and fsync it, shrink the stack, set
        // the marker, save the player, then settle as applied. If the server stops in between,
        // recover reads the marker to learn whether the items left the inventory.
        store.data.prepareDeposit(actor, request.id, request.revision, op, full, now);
        store.flush();
        actual.m_41774_(request.count);
        player.m_150109_().m_6596_();
        player.getPersistentData().m_128359_(MARKER, op);
        savePlayer(player, op);
        store.data.recover(actor, true);
        store.flush();
        syncInventory(player);
    }

    private static void claim(ServerPlayer player, Store store, String parcel) throws IOException {
        String actor = player.m_20148_().toString();
        // The parcel must exist and belong to the actor. Ids of other players' parcels get
        // TRADE_NOT_FOUND.
        TradeLedger.Parcel p = store.data.parcels.get(parcel);
        if (p == null || !p.owner.equals(actor)) throw new IllegalArgumentException("TRADE_NOT_FOUND");
        ItemStack stack = ItemStack.m_41712_(p.stack);
        if (stack.m_41619_()) throw new IllegalArgumentException("TRADE_ITEM_UNAVAILABLE");
        // insert plans the new layout without touching the inventory, and null means the stack
        // does not fit. The loop below reads 36 entries from that plan.
        List<ItemStack> plan = TradeInventory.insert(player.m_150109_().f_35974_, stack);
        if (plan == null) throw new IllegalArgumentException("TRADE_INVENTORY_FULL");
        String op = UUID.randomUUID().toString();
        // Claiming uses the same order as deposit: the intent is flushed before any slot is
        // written, and the marker and player save come before settling as applied.
        store.data.prepareClaim(actor, parcel, op);
        store.flush();
        for (int i = 0; i < 36; i++) player.m_150109_().m_6836_(i, plan.get(i));
        player.getPersistentData().m_128359_(MARKER, op);
        savePlayer(player, op);
        store.data.recover(actor, true);
        store.flush();
        syncInventory(player);
    }

    /**
     * A null player, or one that fails m_6084_, gets nothing. Otherwise pending work is settled
     * first. The loop runs over a copy because each claim changes the mail list.
     */
    private static void autoClaim(ServerPlayer player, Store store) throws IOException {
        if (player == null || !player.m_6084_()) return;
        recover(player, store);
        for (TradeLedger.Parcel p : new ArrayList<>(store.data.mail(player.m_20148_().toString()))) {
            try {
                claim(player, store, p.id);
            } catch (IllegalArgumentException e) {
                // A full inventory or an empty stack only skips that parcel and leaves it mailed.
                // Any other code stops the loop and reaches the caller.
                if (!e.getMessage().equals("TRADE_INVENTORY_FULL")
                        && !e.getMessage().equals("TRADE_ITEM_UNAVAILABLE")) {
                    throw e;
                }
            }
        }
    }

    /**
     * A member who is offline is looked up as null, so that side's parcels stay in mail until a
     * later login, tick or stop.
     */
    private static void returnBoth(MinecraftServer server, Store store, TradeLedger.Deal deal) throws IOException {
        autoClaim(server.m_6846_().m_11259_(UUID.fromString(deal.a)), store);
        autoClaim(server.m_6846_().m_11259_(UUID.fromString(deal.b)), store);
    }

    private static void syncInventory(ServerPlayer player) {
        // Every inventory write and recovery ends here, so the inventory is marked changed and
        // m_38946_ runs on both f_36096_ and f_36095_.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
    }

    private static void recover(ServerPlayer player, Store store) throws IOException {
        String actor = player.m_20148_().toString();
        TradeLedger.Operation op = store.data.pending.get(actor);
        if (op == null) return;
        // If the marker equals the pending id, the inventory write happened. The player is then
        // saved again before the ledger settles, so the saved player matches the ledger.
        boolean applied = player.getPersistentData().m_128461_(MARKER).equals(op.id);
        if (applied) savePlayer(player, op.id);
        store.data.recover(actor, applied);
        store.flush();
        syncInventory(player);
    }

    private static void savePlayer(ServerPlayer player, String op) throws IOException {
        PhonePlayerStorage.save(player, MARKER, op);
    }

    /**
     * On login the player's pending operation is settled and any mail that fits is delivered,
     * followed by a plain refresh. A storage failure replies TRADE_STORAGE instead.
     */
    public static void login(ServerPlayer player) {
        try {
            Store store = store(player.f_8924_);
            store.requireHealthy();
            autoClaim(player, store);
            send(player, null, "");
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().error("Trade login recovery deferred", e);
            send(player, null, "TRADE_STORAGE");
        }
    }

    public static void unavailable(ServerPlayer player) {
        // Pending work is settled first. The current deal is then cancelled, both sides' parcels
        // are returned where possible and the partner is told. Failures are only logged, and the
        // parcels stay in custody.
        try {
            Store store = store(player.f_8924_);
            store.requireHealthy();
            recover(player, store);
            TradeLedger.Deal deal = store.data.current(player.m_20148_().toString());
            if (deal != null) {
                store.data.cancel(player.m_20148_().toString(), deal.id);
                store.flush();
                returnBoth(player.f_8924_, store, deal);
                notifyPartner(player, store, deal.id, "TRADE_CANCELLED");
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().error("Trade cancellation deferred; items remain in custody", e);
        }
        // The per-player limit and page entries are removed even when storage has failed.
        Map<UUID, Long> times = LAST_WRITE.get(player.f_8924_);
        if (times != null) times.remove(player.m_20148_());
        Map<UUID, Integer> pages = PAGES.get(player.f_8924_);
        if (pages != null) pages.remove(player.m_20148_());
    }

    public static void tick(MinecraftServer server) {
        try {
            Store store = store(server);
            store.requireHealthy();
            // A live deal is cancelled when either member is missing, fails m_6084_ or lacks a
            // phone, or when either side blocks the other. All of these changes share the single
            // flush below.
            boolean changed = store.data.expire(System.currentTimeMillis());
            for (TradeLedger.Deal deal : store.data.deals.values()) {
                if (!deal.live()) continue;
                ServerPlayer a = server.m_6846_().m_11259_(UUID.fromString(deal.a));
                ServerPlayer b = server.m_6846_().m_11259_(UUID.fromString(deal.b));
                if (a == null || b == null
                        || !a.m_6084_() || !b.m_6084_()
                        || !PhoneInventoryUtil.hasPhone(a) || !PhoneInventoryUtil.hasPhone(b)
                        || PhoneCommunicationSavedData.get(server).eitherBlocks(deal.a, deal.b)) {
                    store.data.cancel(deal.a, deal.id);
                    changed = true;
                }
            }
            if (changed) store.flush();
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                String actor = player.m_20148_().toString();
                // Only players with a pending operation or mail are processed. A refresh is sent
                // only when their mail count actually changed.
                if (!store.data.pending.containsKey(actor) && store.data.mailCount(actor) <= 0) continue;
                int before = store.data.mailCount(actor);
                autoClaim(player, store);
                if (before != store.data.mailCount(actor) && PhoneInventoryUtil.hasPhone(player)) send(player, null, "");
            }
            // Players in live or cancelled deals get a refresh when this tick expired or cancelled
            // anything.
            if (changed) broadcast(server, null);
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().error("Trade maintenance deferred", e);
        }
    }

    public static void stop(MinecraftServer server) {
        // All deals are cancelled and the cancellation is flushed before the online players'
        // parcels are claimed. The Store constructor cancels everything again on the next load.
        // The maps are cleared whether or not this succeeds.
        Store store = STORES.get(server);
        try {
            if (store != null && !store.failed) {
                store.data.cancelAll();
                store.flush();
                for (ServerPlayer p : server.m_6846_().m_11314_()) autoClaim(p, store);
            }
        } catch (IOException e) {
            LogUtils.getLogger().error("Trade shutdown journal could not be written", e);
        }
        STORES.remove(server);
        LAST_WRITE.remove(server);
        PAGES.remove(server);
    }

    private static void notifyPartner(ServerPlayer actor, Store store, String id, String code) {
        // An empty id falls back to the actor's current deal. The signal carries only the deal id,
        // which lets send still show a deal that is no longer current.
        TradeLedger.Deal deal =
                id.isEmpty() ? store.data.current(actor.m_20148_().toString()) : store.data.deals.get(id);
        if (deal == null || !deal.member(actor.m_20148_().toString())) return;
        String other = deal.a.equals(actor.m_20148_().toString()) ? deal.b : deal.a;
        ServerPlayer target = actor.f_8924_.m_6846_().m_11259_(UUID.fromString(other));
        if (target != null) {
            TradeRequest signal = new TradeRequest();
            signal.id = deal.id;
            send(target, signal, code);
        }
    }

    public static void broadcast(MinecraftServer server, UUID except) {
        // Members of live or cancelled deals get a plain refresh. A null except excludes nobody,
        // because a UUID never equals null.
        java.util.Set<String> relevant = new java.util.HashSet<>();
        for (TradeLedger.Deal deal : store(server).data.deals.values()) {
            if (deal.live() || deal.status.equals("CANCELLED")) {
                relevant.add(deal.a);
                relevant.add(deal.b);
            }
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (!p.m_20148_().equals(except)
                    && relevant.contains(p.m_20148_().toString())
                    && PhoneInventoryUtil.hasPhone(p)) {
                send(p, null, "");
            }
        }
    }

    private static void send(ServerPlayer player, TradeRequest request, String code) {
        // A view is built for each recipient. When storage has failed, it carries only self,
        // requestId and TRADE_STORAGE.
        TradeState view = new TradeState();
        view.self = player.m_20148_().toString();
        view.requestId = request != null && request.requestId != null ? request.requestId : "";
        view.code = code;
        Store store = store(player.f_8924_);
        if (store.failed) {
            view.code = "TRADE_STORAGE";
        } else {
            TradeLedger.Deal deal = store.data.current(view.self);
            // If the actor has no current deal, the view falls back to the deal named in the
            // request, provided the actor is a member. A cancelled deal therefore still shows to
            // its members.
            if (deal == null && request != null && request.id != null && !request.id.isEmpty()) {
                TradeLedger.Deal old = store.data.deals.get(request.id);
                if (old != null && old.member(view.self)) deal = old;
            }
            if (deal != null) {
                view.id = deal.id;
                view.status = deal.status;
                view.title = deal.title;
                view.listing = deal.listing;
                view.revision = deal.revision;
                view.deadline = deal.deadline;
                // In invite the requester is stored as a and the listing owner as b. incoming is
                // therefore true for the owner, and each viewer sees the other side's name and
                // ready flag.
                boolean first = deal.a.equals(view.self);
                view.other = first ? deal.b : deal.a;
                view.otherName = first ? deal.bName : deal.aName;
                view.incoming = !first;
                view.ready = first ? deal.readyA : deal.readyB;
                view.otherReady = first ? deal.readyB : deal.readyA;
                view.chat.addAll(deal.chat);
                for (TradeLedger.Parcel p : deal.offer(view.self)) {
                    view.mine.add(row(p.id, -1, ItemStack.m_41712_(p.stack)));
                }
                for (TradeLedger.Parcel p : deal.offer(view.other)) {
                    view.theirs.add(row(p.id, -1, ItemStack.m_41712_(p.stack)));
                }
            }
            List<TradeLedger.Parcel> mail = store.data.mail(view.self);
            view.mailCount = mail.size();
            int page = PAGES.getOrDefault(player.f_8924_, Map.of())
                    .getOrDefault(player.m_20148_(), 0);
            // Example: with 17 parcels the last page is (17-1)/8 = 2. A request for page 5 becomes
            // 2 and shows parcels 16 to 16. Empty mail gives (-1)/8 = 0 under Java's truncating
            // division, so the list is empty.
            view.page = Math.min(page, Math.max(0, (mail.size() - 1) / 8));
            for (TradeLedger.Parcel p : mail.subList(view.page * 8,
                    Math.min(mail.size(), view.page * 8 + 8))) {
                view.mail.add(row(p.id, -1, ItemStack.m_41712_(p.stack)));
            }
            // Inventory rows carry the fingerprint and the protected flag. This lets the client
            // build ADD requests that deposit will accept.
            for (int i = 0; i < 36; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_()) {
                    TradeState.Row row = row("", i, stack);
                    row.fingerprint = TradeInventory.fingerprint(stack);
                    row.protectedPhone = PhoneInventoryUtil.protectedPhone(player, stack);
                    view.inventory.add(row);
                }
            }
        }
        String json = JSON.toJson(view);
        // A view that is too large is dropped with a log entry, and the player gets no reply.
        if (json.length() > 4194304) {
            LogUtils.getLogger().error("Trade view exceeds packet budget");
            return;
        }
        PhoneNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player), new TradeStatePacket(json));
    }

    private static TradeState.Row row(String id, int slot, ItemStack stack) {
        TradeState.Row r = new TradeState.Row();
        r.id = id;
        r.slot = slot;
        r.count = stack.m_41613_();
        r.item = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        r.name = stack.m_41786_().getString();
        // Display names are cut to 128 characters. The tag is sent only when it is 8192 characters
        // or fewer, and is otherwise left out.
        if (r.name.length() > 128) r.name = r.name.substring(0, 128);
        CompoundTag tag = stack.getShareTag();
        if (tag != null && tag.toString().length() <= 8192) r.tag = tag.toString();
        return r;
    }

    /**
     * The Store holds the ledger and its file path. failed latches true, after which every flush
     * throws and requireHealthy rejects requests.
     */
    private static final class Store {
        final Path target;
        TradeLedger data = new TradeLedger();
        boolean failed;

        Store(MinecraftServer server) {
            // An existing file is loaded, then all deals are cancelled and the file rewritten, so
            // no open deal survives a restart. A load error marks the store failed before anything
            // is written.
            target = server.m_129843_(LevelResource.f_78182_).resolve("data/newphone_trades.dat");
            try {
                if (Files.exists(target)) data = TradeLedger.load(NbtIo.m_128937_(target.toFile()));
                data.cancelAll();
                flush();
            } catch (IOException | RuntimeException e) {
                failed = true;
                LogUtils.getLogger()
                        .error("Trade storage unavailable; original file kept untouched", e);
            }
        }

        void requireHealthy() {
            // This is thrown as IllegalArgumentException so that handle reports it as the reply
            // code, not as a logged crash.
            if (failed) throw new IllegalArgumentException("TRADE_STORAGE");
        }

        /**
         * The ledger is written to a sibling pending file, forced to disk and atomically renamed
         * over the target, so the target holds either the old or the new ledger. Any failure,
         * including no atomic move support, marks the store failed.
         */
        void flush() throws IOException {
            if (failed) throw new IOException("Trade journal is locked");
            try {
                Files.createDirectories(target.getParent());
                Path temp = target.resolveSibling("newphone_trades.pending");
                NbtIo.m_128944_(data.save(), temp.toFile());
                try (java.nio.channels.FileChannel channel =
                        java.nio.channels.FileChannel.open(temp, StandardOpenOption.WRITE)) {
                    channel.force(true);
                }
                try {
                    Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE,
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (AtomicMoveNotSupportedException e) {
                    throw new IOException("Trade custody requires atomic file replacement", e);
                }
            } catch (IOException | RuntimeException e) {
                failed = true;
                throw e;
            }
        }
    }
}
