/*
 * Keeps the server-wide marketplace state inside one SavedData: listings, per-player favorites,
 * conversation permissions, notices, uploaded photos and view throttling, with every public
 * operation synchronized on the instance. load rebuilds it from NBT, where listings and notices
 * are stored as JSON strings; it repairs or drops damaged records and keeps a one-time copy of the
 * original tag, and m_7176_ writes the same layout back. Mutating methods end in changed(), which
 * bumps the store-wide revision and marks the data for saving. Several reads first run expire(),
 * so ACTIVE listings past their deadline turn EXPIRED. flush writes the tag straight to the
 * world's data folder through a temporary file.
 */
package com.syvatro.newphone.marketplace.data;

import com.google.gson.Gson;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.server.data.PhoneSavedDataRecovery;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class MarketplaceSavedData extends SavedData {
    public static final String NAME = "newphone_marketplace";
    private static final Gson JSON = new Gson();
    /**
     * Insertion-ordered by id, so saving and all() keep the order in which listings were loaded or
     * created.
     */
    private final Map<String, MarketplaceListing> listings = new LinkedHashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Set<String>> conversations = new HashMap<>();
    private final Map<String, List<MarketplaceState.Notice>> notices = new HashMap<>();
    private final Map<String, Image> images = new LinkedHashMap<>();
    /**
     * Highest numeric listing id handed out or seen on load; create increments it to build the
     * next id.
     */
    private long sequence;
    /**
     * Store-wide counter bumped by every changed() call, separate from each listing's own
     * revision.
     */
    private long revision;
    /**
     * Last counted view time for each "viewer:listingId" key; insertion order lets view() evict
     * the oldest entries first.
     */
    private final Map<String, Long> viewed = new LinkedHashMap<>();
    /**
     * Copy of the first damaged tag seen on load, written back on every save so the original data
     * is kept.
     */
    private CompoundTag recoveryBackup;
    /**
     * Delegates loading or creation to PhoneSavedDataRecovery, passing load for existing data and
     * the no-argument constructor for a new store.
     */
    public static MarketplaceSavedData get(MinecraftServer server) {
        return PhoneSavedDataRecovery.get(server, NAME, MarketplaceSavedData::load, MarketplaceSavedData::new);
    }
    /**
     * Each damaged piece calls preserve(tag) instead of failing the whole load, so a bad listing
     * or notice is dropped or repaired while the rest still loads.
     */
    public static MarketplaceSavedData load(CompoundTag tag) {
        MarketplaceSavedData d = new MarketplaceSavedData();
        // A tag flagged UnreadableArchive is backed up straight away.
        if (tag.m_128471_("UnreadableArchive")) d.preserve(tag);
        if (tag.m_128425_("RecoveryBackup", 10)) d.recoveryBackup = tag.m_128469_("RecoveryBackup").m_6426_();
        // Sequence may be raised below by listing ids: with a stored Sequence of 5 and a listing
        // MP-000012, sequence ends at 12, so the next create issues MP-000013 instead of
        // colliding.
        d.sequence = tag.m_128454_("Sequence"); d.revision = tag.m_128454_("Revision");
        ListTag items = tag.m_128437_("Listings", 8);
        for (Tag t : items) {
            try {
                MarketplaceListing l = JSON.fromJson(t.m_7916_(), MarketplaceListing.class);
                // Ids must be "MP-" plus 1 to 19 digits; a 19-digit value above Long.MAX_VALUE
                // makes parseLong throw, which the catch treats as a damaged record.
                if (l == null || l.id == null || !l.id.matches("MP-[0-9]{1,19}")) throw new IllegalArgumentException("Invalid listing identity");
                long number = Long.parseLong(l.id.substring(3));
                // Long.MAX_VALUE is rejected because create refuses to issue new ids once sequence
                // reaches it.
                if (number <= 0L || number == Long.MAX_VALUE) throw new IllegalArgumentException("Invalid listing sequence");
                d.sequence = Math.max(d.sequence, number);
                MarketplaceListing defaults = new MarketplaceListing();
                // Whether status is null is read before the loop, since the loop would fill a null
                // status with the default and hide that it was missing.
                boolean invalidStatus = l.status == null;
                // Every public String field left null by the JSON is reset to the value a freshly
                // built listing carries, and the tag is backed up.
                for (Field field : MarketplaceListing.class.getFields()) {
                    if (field.getType() == String.class && field.get(l) == null) {
                        field.set(l, field.get(defaults));
                        d.preserve(tag);
                    }
                }
                if (l.images == null) { l.images = new ArrayList<>(); d.preserve(tag); } if (l.images.removeIf(Objects::isNull)) d.preserve(tag);
                // Unknown statuses, prices outside 0 to 1,000,000,000,000, or a blank owner park
                // the listing in REVIEW for an operator to resolve.
                if (invalidStatus || !Set.of("ACTIVE","UNAVAILABLE","EXPIRED","DELETED","SOLD","REVIEW","PROCESSING").contains(l.status) || l.price < 0L || l.price > 1_000_000_000_000L || l.ownerUuid.isBlank()) { l.status = "REVIEW"; d.preserve(tag); }
                // A listing saved while PROCESSING also goes to REVIEW, but this only marks the
                // data changed without a backup, since the record itself is well formed.
                if ("PROCESSING".equals(l.status)) { l.status = "REVIEW"; d.m_77762_(); }
                // When ids repeat, the first listing read wins and the later one is dropped.
                if (d.listings.putIfAbsent(l.id, l) != null) d.preserve(tag);
            } catch (RuntimeException | ReflectiveOperationException bad) { d.preserve(tag); }
        }
        readSets(tag, "Favorites", d.favorites); readSets(tag, "Conversations", d.conversations);
        ListTag nn = tag.m_128437_("Notices", 10);
        for (Tag t : nn) {
            // Each notice list is keyed by its Player string; entries that fail JSON parsing or
            // lack a field are skipped, and the rest keep their saved order.
            CompoundTag n = (CompoundTag) t; List<MarketplaceState.Notice> entries = new ArrayList<>();
            for (Tag value : n.m_128437_("Entries", 8)) {
                try {
                    MarketplaceState.Notice notice = JSON.fromJson(value.m_7916_(), MarketplaceState.Notice.class);
                    if (notice == null || notice.id() == null || notice.listingId() == null || notice.actorUuid() == null || notice.title() == null || notice.body() == null) throw new IllegalArgumentException();
                    entries.add(notice);
                } catch (RuntimeException invalid) { d.preserve(tag); }
            }
            d.notices.put(n.m_128461_("Player"), entries);
        }
        // Photos are loaded as stored, with no checks.
        for (Tag t : tag.m_128437_("Images", 10)) {
            CompoundTag i = (CompoundTag) t; d.images.put(i.m_128461_("Id"), new Image(i.m_128461_("Owner"), i.m_128454_("Created"), i.m_128463_("Bytes")));
        }
        return d;
    }
    /**
     * Only the first call copies the original tag, removing any nested RecoveryBackup so backups
     * do not nest; every call marks the data for saving so the repaired form is written out.
     */
    private void preserve(CompoundTag original) {
        if (recoveryBackup == null) {
            recoveryBackup = original.m_6426_(); recoveryBackup.m_128473_("RecoveryBackup");
            LogUtils.getLogger().warn("Recovered damaged Marketplace records; original data retained in RecoveryBackup");
        }
        m_77762_();
    }
    /**
     * Writes the layout load reads: listings and notices as JSON strings, favorites and
     * conversations as Player/Values compounds, and photos as raw bytes with their owner and
     * creation time.
     */
    @Override public synchronized CompoundTag m_7176_(CompoundTag tag) {
        if (recoveryBackup != null) tag.m_128365_("RecoveryBackup", recoveryBackup.m_6426_());
        tag.m_128356_("Sequence", sequence);
        tag.m_128356_("Revision", revision);
        ListTag list = new ListTag(); listings.values().forEach(l -> list.add(StringTag.m_129297_(JSON.toJson(l)))); tag.m_128365_("Listings", list);
        writeSets(tag, "Favorites", favorites); writeSets(tag, "Conversations", conversations);
        ListTag nn = new ListTag(); notices.forEach((p,items) -> { CompoundTag n = new CompoundTag(); n.m_128359_("Player", p); ListTag values = new ListTag(); items.forEach(value -> values.add(StringTag.m_129297_(JSON.toJson(value)))); n.m_128365_("Entries", values); nn.add(n); }); tag.m_128365_("Notices", nn);
        ListTag ii = new ListTag(); images.forEach((id,i) -> { CompoundTag n = new CompoundTag(); n.m_128359_("Id", id); n.m_128359_("Owner", i.owner); n.m_128356_("Created", i.time); n.m_128382_("Bytes", i.bytes); ii.add(n); }); tag.m_128365_("Images", ii);
        return tag;
    }
    /**
     * A later entry with the same Player replaces an earlier one; values keep their saved order
     * through LinkedHashSet.
     */
    private static void readSets(CompoundTag tag, String key, Map<String, Set<String>> into) {
        for (Tag t : tag.m_128437_(key, 10)) { CompoundTag n = (CompoundTag) t; Set<String> set = new LinkedHashSet<>(); for (Tag id : n.m_128437_("Values", 8)) set.add(id.m_7916_()); into.put(n.m_128461_("Player"), set); }
    }
    private static void writeSets(CompoundTag tag, String key, Map<String, Set<String>> values) {
        ListTag list = new ListTag(); values.forEach((p,set) -> { CompoundTag n = new CompoundTag(); n.m_128359_("Player", p); ListTag ids = new ListTag(); set.forEach(id -> ids.add(StringTag.m_129297_(id))); n.m_128365_("Values", ids); list.add(n); }); tag.m_128365_(key, list);
    }
    /**
     * Mutations funnel through here so revision rises once per change and the data is flagged for
     * the next save.
     */
    private void changed() { revision++; m_77762_(); }
    public synchronized long revision() { return revision; }
    /**
     * Returns an immutable snapshot taken after overdue listings are expired, so callers cannot
     * alter the map.
     */
    public synchronized Collection<MarketplaceListing> all() { expire(); return List.copyOf(listings.values()); }
    public synchronized MarketplaceListing find(String id) { expire(); return listings.get(id); }
    public synchronized boolean isFavorite(String player, String id) { return favorites.getOrDefault(player, Set.of()).contains(id); }
    /**
     * Throws NOT_FOUND for unknown listings. A player may hold at most 1000 favorites, but
     * re-favoriting an id already in the set never hits the limit; unfavoriting counts as a change
     * even if the id was absent.
     */
    public synchronized void favorite(String player, String id, boolean enabled) {
        if (!listings.containsKey(id)) throw new IllegalArgumentException("NOT_FOUND");
        Set<String> set = favorites.computeIfAbsent(player, k -> new LinkedHashSet<>());
        if (enabled && set.size() >= 1000 && !set.contains(id)) throw new IllegalArgumentException("FAVORITE_LIMIT");
        if (enabled) set.add(id); else set.remove(id);
        changed();
    }
    public synchronized MarketplaceListing create(String owner, String ownerName, MarketplaceRequest draft, String name, String priceText) {
        draft.validateDraft();
        // Idempotent retry: if this owner already created a listing with the same non-empty
        // requestId, that listing is returned without checking limits or creating another.
        if (draft.requestId != null && !draft.requestId.isEmpty()) for (MarketplaceListing previous : listings.values()) if (previous.ownerUuid.equals(owner) && draft.requestId.equals(previous.createRequestId)) return previous;
        expire();
        // Limits count ACTIVE listings only, after expiry has run: 10,000 across the server and 50
        // per owner.
        if (listings.values().stream().filter(l -> l.status.equals("ACTIVE")).count() >= 10_000 || listings.values().stream().filter(l -> l.ownerUuid.equals(owner) && l.status.equals("ACTIVE")).count() >= 50) throw new IllegalArgumentException("LISTING_LIMIT");
        validateImages(owner, draft.images);
        // Checked before the increment so ++sequence can never overflow.
        if (sequence == Long.MAX_VALUE) throw new IllegalArgumentException("LISTING_LIMIT");
        MarketplaceListing l = new MarketplaceListing();
        // Ids are zero-padded to six digits, so sequence 42 gives MP-000043 once incremented;
        // expiry is 2,592,000,000 ms, i.e. 30 days after creation.
        l.id = String.format(Locale.ROOT, "MP-%06d", ++sequence); l.ownerUuid = owner; l.ownerName = ownerName; l.createdAt = System.currentTimeMillis(); l.expiresAt = l.createdAt + 2_592_000_000L; l.createRequestId = draft.requestId;
        assign(l, draft, name, priceText);
        listings.put(l.id, l); changed();
        return l;
    }
    /**
     * Optimistic concurrency: the draft must carry the listing's current revision, or
     * PRICE_CHANGED is thrown and nothing changes. A successful edit bumps that revision, then
     * pruneImages discards photos no longer used by any listing once they are older than a day.
     */
    public synchronized MarketplaceListing edit(String owner, MarketplaceRequest draft, String name, String priceText) {
        draft.validateDraft();
        MarketplaceListing l = owned(owner, draft.id);
        if (!Set.of("ACTIVE","UNAVAILABLE","EXPIRED").contains(l.status)) throw new IllegalArgumentException("NOT_EDITABLE");
        if (l.revision != draft.expectedRevision) throw new IllegalArgumentException("PRICE_CHANGED");
        validateImages(owner, draft.images);
        assign(l, draft, name, priceText); l.revision++; changed(); pruneImages();
        return l;
    }
    /**
     * Images are deduplicated keeping first-seen order, so [a,b,a] becomes [a,b]; directPurchase
     * is always cleared.
     */
    private static void assign(MarketplaceListing l, MarketplaceRequest d, String name, String text) {
        l.title = d.title.trim(); l.description = d.description.trim(); l.location = d.location.trim(); l.category = d.category; l.price = MarketplaceRequest.amount(d.price, false); l.currencyId = d.currencyId; l.currencyName = name; l.priceText = text;
        l.directPurchase = false; l.images = new ArrayList<>(new LinkedHashSet<>(d.images)); l.updatedAt = System.currentTimeMillis();
    }
    /**
     * Throws NOT_FOUND or NOT_OWNER, so callers act only on the caller's own listings.
     */
    private MarketplaceListing owned(String owner, String id) {
        MarketplaceListing l = listings.get(id); if (l == null) throw new IllegalArgumentException("NOT_FOUND");
        if (!l.ownerUuid.equals(owner)) throw new IllegalArgumentException("NOT_OWNER"); return l;
    }
    /**
     * With delete true the listing becomes DELETED, loses its photos and is removed from every
     * player's favorites; otherwise it becomes UNAVAILABLE and keeps them.
     */
    public synchronized void changeStatus(String owner, String id, boolean delete) {
        MarketplaceListing l = owned(owner, id);
        if (!Set.of("ACTIVE","EXPIRED","UNAVAILABLE").contains(l.status)) throw new IllegalArgumentException("NOT_EDITABLE");
        l.status = delete ? "DELETED" : "UNAVAILABLE"; l.revision++; l.updatedAt = System.currentTimeMillis();
        if (delete) { l.images.clear(); favorites.values().forEach(f -> f.remove(id)); } changed(); pruneImages();
    }
    public synchronized void relist(String owner, String id) {
        // Expires first, so a listing whose deadline just passed counts as EXPIRED and can be
        // relisted.
        expire(); MarketplaceListing l = owned(owner, id);
        if (!Set.of("EXPIRED","UNAVAILABLE").contains(l.status)) throw new IllegalArgumentException("NOT_EDITABLE");
        // Same limits as create; the listing itself is not ACTIVE here, so it is not counted.
        if (listings.values().stream().filter(row -> row.status.equals("ACTIVE")).count() >= 10_000 || listings.values().stream().filter(row -> row.ownerUuid.equals(owner) && row.status.equals("ACTIVE")).count() >= 50) throw new IllegalArgumentException("LISTING_LIMIT");
        l.status = "ACTIVE"; l.expiresAt = System.currentTimeMillis() + 2_592_000_000L; l.updatedAt = System.currentTimeMillis(); l.revision++; changed();
    }
    /**
     * Operator decision for a listing in REVIEW: paid marks it SOLD and notifies buyer and seller,
     * while unpaid notifies the buyer and returns the listing to UNAVAILABLE.
     */
    public synchronized void resolveReview(String id, boolean paid, String operator) {
        MarketplaceListing l = listings.get(id);
        if (l == null || !l.status.equals("REVIEW")) throw new IllegalArgumentException("Listing is not awaiting payment review");
        l.reviewedBy = operator; l.reviewedAt = System.currentTimeMillis(); l.reviewResolution = paid ? "CONFIRMED_PAID" : "CONFIRMED_UNPAID";
        // The unpaid branch sends its notice before clearing buyerUuid, since notify needs the
        // buyer's id as the recipient.
        if (paid) { l.status = "SOLD"; notify(l.buyerUuid, l.id, l.ownerUuid, "Marketplace payment confirmed", l.title + " - " + l.priceText); notify(l.ownerUuid, l.id, l.buyerUuid, "Marketplace sale confirmed", l.title + " - " + l.priceText); }
        else { notify(l.buyerUuid, l.id, l.ownerUuid, "Marketplace payment review complete", l.title + " - no completed payment; listing is unavailable."); l.status = "UNAVAILABLE"; l.buyerUuid = ""; l.buyerName = ""; l.purchaseRequestId = ""; l.soldAt = 0L; }
        l.revision++; l.updatedAt = System.currentTimeMillis(); changed();
    }
    /**
     * Each listing that expires bumps its own revision and calls changed(), so one pass raises the
     * store revision by the number of listings expired.
     */
    private void expire() {
        long now = System.currentTimeMillis();
        for (MarketplaceListing l : listings.values()) if (l.status.equals("ACTIVE") && l.expiresAt <= now) { l.status = "EXPIRED"; l.revision++; changed(); }
    }
    /**
     * Counts at most one view per viewer per listing per hour, and never the owner's own views.
     */
    public synchronized void view(String viewer, String id) {
        MarketplaceListing l = listings.get(id); if (l == null || l.ownerUuid.equals(viewer)) return;
        String key = viewer + ':' + id; long now = System.currentTimeMillis();
        // For a key counted at time t, a view at t plus 59 minutes is ignored and one at t plus 60
        // minutes is counted.
        if (now - viewed.getOrDefault(key, 0L) < 3_600_000L) return;
        // Updating an existing key keeps its original position, so eviction at the 8192-entry cap
        // removes the key inserted first, not the least recently viewed.
        viewed.put(key, now);
        while (viewed.size() > 8192) viewed.remove(viewed.keySet().iterator().next());
        if (l.views < Long.MAX_VALUE) l.views++; changed();
    }
    /**
     * Re-uploading identical bytes under an id the same owner already holds does nothing; any
     * other reuse of an id throws INVALID_PHOTO.
     */
    public synchronized void putImage(String owner, String id, byte[] bytes) {
        pruneImages();
        Image old = images.get(id);
        if (old != null) {
            if (old.owner.equals(owner) && Arrays.equals(old.bytes, bytes)) return;
            throw new IllegalArgumentException("INVALID_PHOTO");
        }
        long count = images.values().stream().filter(i -> i.owner.equals(owner)).count();
        // At 220 photos for one owner, room is freed from that owner's SOLD listings, oldest sale
        // first, skipping photos still used by any listing that is neither SOLD nor DELETED. Each
        // removed photo is stripped from every listing, and eviction stops once the count drops to
        // 219.
        if (count >= 220) {
            Set<String> protectedPhotos = new HashSet<>();
            listings.values().stream().filter(l -> !l.status.equals("SOLD") && !l.status.equals("DELETED")).forEach(l -> protectedPhotos.addAll(l.images));
            for (MarketplaceListing sale : listings.values().stream().filter(l -> l.ownerUuid.equals(owner) && l.status.equals("SOLD")).sorted(Comparator.comparingLong(l -> l.soldAt)).toList()) {
                for (String photo : new ArrayList<>(sale.images)) {
                    Image oldImage = images.get(photo);
                    if (oldImage == null || !oldImage.owner.equals(owner) || protectedPhotos.contains(photo)) continue;
                    images.remove(photo); for (MarketplaceListing row : listings.values()) row.images.remove(photo); changed();
                    if (--count < 220) break;
                }
                if (count < 220) break;
            }
        }
        // If eviction could not bring the count below 220, the upload fails with PHOTO_LIMIT.
        if (count >= 220) throw new IllegalArgumentException("PHOTO_LIMIT");
        // A copy of the bytes is stored, so later changes to the caller's array do not alter it.
        images.put(id, new Image(owner, System.currentTimeMillis(), bytes.clone()));
        changed();
    }
    private void validateImages(String owner, List<String> ids) {
        for (String id : ids) {
            Image image = images.get(id);
            if (image == null || !image.owner.equals(owner)) throw new IllegalArgumentException("INVALID_PHOTO");
        }
    }
    /**
     * Returns a copy of the photo, or null. The owner always sees their own photos. Anyone else
     * needs the owner not blocked for them and at least one non-deleted listing showing the photo
     * whose owner they have not blocked; blocked is called as (viewer, otherOwner).
     */
    public synchronized byte[] imageFor(String viewer, String id, BiPredicate<String, String> blocked) {
        Image image = images.get(id); if (image == null) return null;
        if (!image.owner.equals(viewer) && blocked.test(viewer, image.owner)) return null;
        boolean allowed = image.owner.equals(viewer) || listings.values().stream().anyMatch(l -> !l.status.equals("DELETED") && l.images.contains(id) && !blocked.test(viewer, l.ownerUuid));
        return allowed ? image.bytes.clone() : null;
    }
    /**
     * Unreferenced photos survive for 86,400,000 ms (24 hours), which gives a fresh upload time to
     * be attached to a listing before it is dropped.
     */
    private void pruneImages() {
        Set<String> used = new HashSet<>(); listings.values().forEach(l -> used.addAll(l.images));
        long cutoff = System.currentTimeMillis() - 86_400_000L;
        if (images.entrySet().removeIf(e -> !used.contains(e.getKey()) && e.getValue().time < cutoff)) changed();
    }
    /**
     * Records permission both ways, so canMessage(a, b) and canMessage(b, a) both become true.
     */
    public synchronized void allowConversation(String a, String b) {
        conversations.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        conversations.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
        changed();
    }
    public synchronized boolean canMessage(String a, String b) { return conversations.getOrDefault(a, Set.of()).contains(b); }
    public synchronized List<MarketplaceState.Notice> notifications(String player) { return List.copyOf(notices.getOrDefault(player, List.of())); }
    /**
     * Replaces each notice with a read copy, since the records are immutable.
     */
    public synchronized void readNotifications(String player) {
        List<MarketplaceState.Notice> rows = notices.get(player);
        if (rows == null) return;
        rows.replaceAll(n -> new MarketplaceState.Notice(n.id(), n.listingId(), n.actorUuid(), n.title(), n.body(), n.time(), true));
        changed();
    }
    /**
     * The newest notice goes first, and the list is trimmed to 100 by dropping the oldest from the
     * end. It does not call changed(); callers do.
     */
    private void notify(String player, String listing, String actor, String title, String body) {
        List<MarketplaceState.Notice> rows = notices.computeIfAbsent(player, k -> new ArrayList<>());
        rows.add(0, new MarketplaceState.Notice(UUID.randomUUID().toString(), listing, actor, title, body, System.currentTimeMillis(), false));
        while (rows.size() > 100) rows.remove(rows.size() - 1);
    }
    /**
     * Includes every listing with a buyer, whatever its status, where the player is seller or
     * buyer, newest soldAt first.
     */
    public synchronized List<MarketplaceState.Receipt> receipts(String player) {
        return listings.values().stream().filter(l -> !l.buyerUuid.isEmpty() && (l.ownerUuid.equals(player) || l.buyerUuid.equals(player))).sorted(Comparator.comparingLong((MarketplaceListing l) -> l.soldAt).reversed()).map(l -> new MarketplaceState.Receipt(l.id, l.title, l.buyerUuid, l.buyerName, l.ownerUuid, l.ownerName, l.currencyId, l.price, l.priceText, l.soldAt, l.status)).toList();
    }
    /**
     * Lets a caller pass a write step that may throw IOException.
     */
    @FunctionalInterface public interface DurableWrite { void write() throws IOException; }
    public synchronized String purchase(String buyer, String buyerName, MarketplaceRequest request, Supplier<PhoneCurrencyIntegration.TransferResult> transfer, DurableWrite persist) throws IOException {
        return "DIRECT_SELL_REMOVED";
    }
    /**
     * The tag is wrapped under "data" with the current DataVersion, written to a .pending file and
     * forced to disk. It is then moved over the .dat file, atomically where the file system
     * allows, so a crash mid-write leaves the previous file whole; the flag set by changed() is
     * cleared afterwards.
     */
    public synchronized void flush(MinecraftServer server) throws IOException {
        Path dir = server.m_129843_(LevelResource.f_78182_).resolve("data"); Files.createDirectories(dir);
        Path temp = dir.resolve(NAME + ".pending"); Path target = dir.resolve(NAME + ".dat");
        CompoundTag root = new CompoundTag(); root.m_128365_("data", m_7176_(new CompoundTag())); root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        NbtIo.m_128944_(root, temp.toFile());
        try (FileChannel file = FileChannel.open(temp, StandardOpenOption.WRITE)) { file.force(true); }
        try { Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException noAtomicMove) { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING); }
        m_77760_(false);
    }
    /**
     * time is the upload moment that pruneImages checks against its 24-hour cutoff.
     */
    private record Image(String owner, long time, byte[] bytes) {}
}
