/*
 * Keeps an escrow ledger for two-party item trades. Deals move from REQUESTED to ACTIVE and end as
 * COMPLETE or CANCELLED; while a deal is live, each side's item parcels sit in that side's offer
 * list, and any parcel released from escrow lands in the parcels map as mail for its new owner.
 * Moving an item between an inventory and the ledger takes two calls: a prepare call records an
 * Operation in pending, keyed by actor, and recover later commits or drops it depending on whether
 * the player's save holds that operation. Mutating calls on a live deal check status, deadline and
 * revision, and most of them bump the revision, so a client with a stale revision gets
 * TRADE_CHANGED. Errors are thrown as IllegalArgumentException carrying a code string, and load
 * rejects any stored ledger that breaks the escrow rules, such as one parcel id held in two
 * places.
 */
package com.syvatro.newphone.marketplace.trade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class TradeLedger {
    /**
     * Most parcels one side may hold in escrow at once; prepareDeposit refuses a ninth, and load
     * rejects a longer offer list.
     */
    public static final int OFFER_LIMIT = 8;
    /**
     * Most chat messages kept per deal; chat drops the oldest beyond this, and Deal.load rejects
     * more.
     */
    public static final int CHAT_LIMIT = 60;
    public static final int CHAT_LENGTH = 240;
    /**
     * Deals by id in insertion order, which expire relies on to prune the oldest closed deals
     * first.
     */
    public final Map<String, Deal> deals = new LinkedHashMap<>();
    /**
     * Parcels outside escrow, by parcel id, each waiting in its owner's mailbox to be claimed.
     */
    public final Map<String, Parcel> parcels = new LinkedHashMap<>();
    /**
     * Keyed by actor rather than operation id, so each actor has at most one unresolved operation,
     * and a second prepare fails with TRADE_RECOVERY until recover runs.
     */
    public final Map<String, Operation> pending = new LinkedHashMap<>();

    /**
     * Repeating an invite with a known id returns the existing deal unchanged, so retries are
     * harmless, as long as sender, target and listing match. A new deal needs distinct parties,
     * neither in a live deal, and both under 256 parcels of mail. It gets two minutes (now plus
     * 120000 ms) to be accepted.
     */
    public Deal invite(
            String id, String sender, String senderName, String target, String targetName, String listing, String title,
            long now
    ) {
        Deal previous = this.deals.get(id);
        if (previous != null) {
            if (!previous.a.equals(sender) || !previous.b.equals(target)
                    || !previous.listing.equals(listing)) {
                fail("TRADE_CHANGED");
            }
            return previous;
        }
        if (sender.equals(target)) {
            fail("OWN_LISTING");
        }
        // A player already in a live deal on either side blocks a new one.
        if (this.current(sender) != null || this.current(target) != null) {
            fail("TRADE_BUSY");
        }
        if (this.mailCount(sender) >= 256 || this.mailCount(target) >= 256) {
            fail("TRADE_MAIL_FULL");
        }
        Deal d = new Deal();
        d.id = id;
        d.a = sender;
        d.b = target;
        d.aName = senderName;
        d.bName = targetName;
        d.listing = listing;
        d.title = title;
        d.deadline = now + 120_000L;
        this.deals.put(id, d);
        return d;
    }

    /**
     * Scans in insertion order and returns the first REQUESTED or ACTIVE deal the actor belongs
     * to, or null.
     */
    public Deal current(String actor) {
        return this.deals.values().stream()
                .filter(d -> d.live() && d.member(actor))
                .findFirst().orElse(null);
    }

    /**
     * A deal the actor is not a party to fails with the same TRADE_NOT_FOUND as a missing id.
     */
    public Deal require(String actor, String id) {
        Deal d = this.deals.get(id);
        if (d == null || !d.member(actor)) {
            fail("TRADE_NOT_FOUND");
        }
        return d;
    }

    /**
     * check runs before the role test, so a stale revision or an expired invite reports
     * TRADE_CLOSED or TRADE_CHANGED even to the wrong party. touch then gives the now active deal
     * a ten-minute deadline.
     */
    public void accept(String actor, String id, long revision, long now) {
        Deal d = this.require(actor, id);
        check(d, revision, "REQUESTED", now);
        // Only the target may accept; the sender gets TRADE_NOT_FOUND.
        if (!d.b.equals(actor)) {
            fail("TRADE_NOT_FOUND");
        }
        d.status = "ACTIVE";
        touch(d, now);
    }

    /**
     * Either party may cancel; cancelling a deal that is already closed returns quietly, so
     * repeats are harmless.
     */
    public void cancel(String actor, String id) {
        Deal d = this.require(actor, id);
        if (!d.live()) {
            return;
        }
        cancel(d);
    }

    /**
     * Returns every escrowed parcel to its origin as mail and then empties both offers. The
     * revision bump means a client holding the old revision sees the deal as changed.
     */
    private void cancel(Deal d) {
        for (Parcel p : new ArrayList<>(d.offerA)) {
            this.deliver(p, p.origin);
        }
        for (Parcel p : new ArrayList<>(d.offerB)) {
            this.deliver(p, p.origin);
        }
        d.offerA.clear();
        d.offerB.clear();
        d.status = "CANCELLED";
        d.readyA = false;
        d.readyB = false;
        d.revision += 1L;
    }

    /**
     * Pending operations are left alone; recover still resolves them against the now cancelled
     * deals.
     */
    public void cancelAll() {
        for (Deal d : this.deals.values()) {
            if (d.live()) {
                this.cancel(d);
            }
        }
    }

    /**
     * Cancels live deals past their deadline. Then, with more than 2000 deals stored, it removes
     * closed deals, oldest first, until 2000 remain, keeping any deal named by a pending operation
     * so recover can still find it. Returns true if anything was cancelled or removed.
     */
    public boolean expire(long now) {
        boolean changed = false;
        for (Deal d : this.deals.values()) {
            if (d.live() && now >= d.deadline) {
                this.cancel(d);
                changed = true;
            }
        }
        if (this.deals.size() > 2_000) {
            Set<String> referenced = new HashSet<>();
            this.pending.values().forEach(p -> referenced.add(p.deal));
            Iterator<Deal> it = this.deals.values().iterator();
            // The loop stops once the size reaches 2000; with 2005 deals, at most five closed,
            // unreferenced deals go, and live ones are never removed.
            while (it.hasNext() && this.deals.size() > 2_000) {
                Deal d = it.next();
                if (!d.live() && !referenced.contains(d.id)) {
                    it.remove();
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Only records a DEPOSIT operation holding the item; the parcel joins the offer when recover
     * confirms the player's save contains the operation. The operation id doubles as the parcel
     * id. touch still bumps the revision and clears readiness, so a deposit in flight resets both
     * confirmations.
     */
    public void prepareDeposit(
            String actor, String id, long revision, String operation, CompoundTag stack, long now
    ) {
        if (this.pending.containsKey(actor)) {
            fail("TRADE_RECOVERY");
        }
        Deal d = this.require(actor, id);
        check(d, revision, "ACTIVE", now);
        // A deposit can come back as this actor's mail if the deal is cancelled, so the mail limit
        // applies to the depositor too.
        if (this.mailCount(actor) >= 256) {
            fail("TRADE_MAIL_FULL");
        }
        if (d.offer(actor).size() >= OFFER_LIMIT) {
            fail("TRADE_OFFER_FULL");
        }
        // The stack needs a positive Count and a non-empty id entry.
        if (stack == null || stack.m_128445_("Count") <= 0 || stack.m_128461_("id").isEmpty()) {
            fail("TRADE_ITEM_CHANGED");
        }
        Operation p = new Operation();
        p.id = operation;
        p.actor = actor;
        p.kind = "DEPOSIT";
        p.deal = id;
        p.parcel = new Parcel(operation, actor, actor, stack.m_6426_());
        this.pending.put(actor, p);
        touch(d, now);
    }

    /**
     * Records a CLAIM for a parcel in the actor's mail without removing it. The operation holds a
     * copy so load can compare it with the mailbox entry.
     */
    public void prepareClaim(String actor, String parcel, String operation) {
        if (this.pending.containsKey(actor)) {
            fail("TRADE_RECOVERY");
        }
        Parcel item = this.parcels.get(parcel);
        if (item == null || !item.owner.equals(actor)) {
            fail("TRADE_NOT_FOUND");
        }
        Operation p = new Operation();
        p.id = operation;
        p.actor = actor;
        p.kind = "CLAIM";
        p.parcel = item.copy();
        this.pending.put(actor, p);
    }

    /**
     * If the player's save contains the operation, the item has left (deposit) or reached (claim)
     * the inventory, so the ledger commits. A deposit joins the actor's offer while the deal is
     * ACTIVE, and otherwise goes back to the actor as mail; a claim deletes the parcel. If the
     * save lacks the operation, nothing moved and the record is simply dropped. Either way the
     * pending entry is cleared, which unblocks prepare calls and ensureSettled.
     */
    public void recover(String actor, boolean playerSaveContainsOperation) {
        Operation p = this.pending.get(actor);
        if (p == null) {
            return;
        }
        if (playerSaveContainsOperation) {
            if (p.kind.equals("DEPOSIT")) {
                Deal d = this.deals.get(p.deal);
                if (d != null && d.status.equals("ACTIVE")) {
                    d.offer(actor).add(p.parcel.copy());
                    // Readiness is reset and the revision bumped as in touch, but the deadline is
                    // not extended.
                    d.readyA = false;
                    d.readyB = false;
                    d.revision += 1L;
                } else {
                    this.deliver(p.parcel, actor);
                }
            } else {
                this.parcels.remove(p.parcel.id);
            }
        }
        this.pending.remove(actor);
    }

    /**
     * Moves one of the actor's own escrowed parcels back to the actor's mail. An unknown parcel id
     * fails with TRADE_NOT_FOUND after the scan.
     */
    public void remove(String actor, String id, long revision, String parcel, long now) {
        Deal d = this.require(actor, id);
        check(d, revision, "ACTIVE", now);
        this.ensureSettled(d);
        Iterator<Parcel> it = d.offer(actor).iterator();
        while (it.hasNext()) {
            Parcel p = it.next();
            if (p.id.equals(parcel)) {
                this.deliver(p, actor);
                it.remove();
                touch(d, now);
                return;
            }
        }
        fail("TRADE_NOT_FOUND");
    }

    /**
     * Marks the actor ready. Once both are ready, A's parcels go to B's mail, B's go to A's, and
     * the deal is COMPLETE. A repeated confirm on a complete deal returns true without a revision
     * check, so a retry succeeds. Returns false while waiting for the other side.
     */
    public boolean confirm(String actor, String id, long revision, long now) {
        Deal d = this.require(actor, id);
        if (d.status.equals("COMPLETE")) {
            return true;
        }
        check(d, revision, "ACTIVE", now);
        // Refusing while either party has an unresolved deposit or claim keeps the offers fixed
        // while readiness is set and swapped.
        this.ensureSettled(d);
        if (d.a.equals(actor)) {
            d.readyA = true;
        } else {
            d.readyB = true;
        }
        if (d.readyA && d.readyB) {
            for (Parcel p : d.offerA) {
                this.deliver(p, d.b);
            }
            for (Parcel p : d.offerB) {
                this.deliver(p, d.a);
            }
            d.offerA.clear();
            d.offerB.clear();
            d.status = "COMPLETE";
            d.revision += 1L;
            return true;
        }
        return false;
    }

    /**
     * Clears readiness without bumping the revision, so revisions held by clients stay valid.
     */
    public void unready(String actor, String id, long revision, long now) {
        Deal d = this.require(actor, id);
        check(d, revision, "ACTIVE", now);
        if (d.a.equals(actor)) {
            d.readyA = false;
        } else {
            d.readyB = false;
        }
    }

    /**
     * Passing the deal's own revision makes check test only status and deadline. Chat neither
     * bumps the revision, resets readiness nor extends the deadline.
     */
    public void chat(String actor, String id, String messageId, String text, long now) {
        Deal d = this.require(actor, id);
        check(d, d.revision, "ACTIVE", now);
        // Rejects blank text, text over 240 characters, control characters and the section sign.
        if (text == null || text.isBlank() || text.length() > CHAT_LENGTH
                || text.chars().anyMatch(c -> Character.isISOControl(c) || c == '\u00A7')) {
            fail("INVALID_REQUEST");
        }
        // A messageId that is not a UUID throws IllegalArgumentException, the same type fail
        // throws.
        UUID.fromString(messageId);
        for (TradeState.Message message : d.chat) {
            // A repeated id with the same actor and text is a retry and is ignored; the same id
            // with other content is rejected.
            if (message.id.equals(messageId)) {
                if (!message.actor.equals(actor) || !message.text.equals(text)) {
                    fail("INVALID_REQUEST");
                }
                return;
            }
        }
        d.chat.add(new TradeState.Message(messageId, actor, text, now));
        // Drops the oldest messages so at most CHAT_LIMIT remain.
        while (d.chat.size() > CHAT_LIMIT) {
            d.chat.remove(0);
        }
    }

    private void ensureSettled(Deal d) {
        if (this.pending.containsKey(d.a) || this.pending.containsKey(d.b)) {
            fail("TRADE_RECOVERY");
        }
    }

    /**
     * Stores a copy with the new owner. With putIfAbsent, a parcel already in the mailbox under
     * that id is kept and this delivery is dropped.
     */
    private void deliver(Parcel p, String owner) {
        Parcel copy = p.copy();
        copy.owner = owner;
        this.parcels.putIfAbsent(copy.id, copy);
    }

    /**
     * Counts by scanning every parcel, so cost grows with the whole mailbox.
     */
    public int mailCount(String actor) {
        return (int) this.parcels.values().stream().filter(p -> p.owner.equals(actor)).count();
    }

    /**
     * Stream.toList returns an unmodifiable list, so callers cannot change the mailbox through it.
     */
    public List<Parcel> mail(String actor) {
        return this.parcels.values().stream().filter(p -> p.owner.equals(actor)).toList();
    }

    /**
     * Status and deadline are tested before revision, so an expired deal fails with TRADE_CLOSED
     * even before expire cancels it.
     */
    private static void check(Deal d, long revision, String status, long now) {
        if (!d.status.equals(status) || now >= d.deadline) {
            fail("TRADE_CLOSED");
        }
        if (d.revision != revision) {
            fail("TRADE_CHANGED");
        }
    }

    /**
     * Any change to the offers or acceptance clears both readiness flags, so a confirmation never
     * covers contents changed since. The deadline becomes ten minutes (600000 ms) from now.
     */
    private static void touch(Deal d, long now) {
        d.readyA = false;
        d.readyB = false;
        d.revision += 1L;
        d.deadline = now + 600_000L;
    }

    private static void fail(String code) {
        throw new IllegalArgumentException(code);
    }

    /**
     * Writes Version 1 and the three maps as lists in their iteration order.
     */
    public CompoundTag save() {
        CompoundTag root = new CompoundTag();
        root.m_128405_("Version", 1);
        ListTag ds = new ListTag();
        this.deals.values().forEach(d -> ds.add(d.save()));
        root.m_128365_("Deals", ds);
        ListTag ps = new ListTag();
        this.parcels.values().forEach(p -> ps.add(p.save()));
        root.m_128365_("Parcels", ps);
        ListTag ops = new ListTag();
        this.pending.values().forEach(p -> ops.add(p.save()));
        root.m_128365_("Pending", ops);
        return root;
    }

    /**
     * Throws on the first violation instead of skipping records. Deals must have a known status,
     * distinct UUID parties, offers within OFFER_LIMIT and no escrow once closed. Each parcel id
     * then appears exactly once across all offers, the mailbox and pending deposits.
     */
    public static TradeLedger load(CompoundTag root) {
        if (root.m_128451_("Version") != 1) {
            throw new IllegalArgumentException("Unsupported trade storage version");
        }
        TradeLedger data = new TradeLedger();
        for (Tag t : root.m_128437_("Deals", 10)) {
            Deal d = Deal.load((CompoundTag) t);
            if (!Set.of("REQUESTED", "ACTIVE", "COMPLETE", "CANCELLED")
                    .contains(d.status) || d.a.equals(d.b) || d.offerA.size() > OFFER_LIMIT
                    || d.offerB.size() > OFFER_LIMIT) {
                throw new IllegalArgumentException("Invalid trade record");
            }
            if (!d.live() && (!d.offerA.isEmpty() || !d.offerB.isEmpty())) {
                throw new IllegalArgumentException("Closed trade still owns escrow");
            }
            UUID.fromString(d.id);
            UUID.fromString(d.a);
            UUID.fromString(d.b);
            if (data.deals.putIfAbsent(d.id, d) != null) {
                throw new IllegalArgumentException("Duplicate trade");
            }
        }
        // custody collects every parcel id held anywhere; finding an id twice means one item is
        // stored in two places.
        Set<String> custody = new HashSet<>();
        for (Deal d : data.deals.values()) {
            for (Parcel p : concat(d.offerA, d.offerB)) {
                // An escrowed parcel's origin must be a party to its deal, since cancel returns it
                // there.
                if (!d.member(p.origin) || !custody.add(p.id)) {
                    throw new IllegalArgumentException("Invalid escrow ownership");
                }
            }
        }
        for (Tag t : root.m_128437_("Parcels", 10)) {
            Parcel p = Parcel.load((CompoundTag) t);
            if (!custody.add(p.id) || data.parcels.putIfAbsent(p.id, p) != null) {
                throw new IllegalArgumentException("Duplicate parcel");
            }
        }
        for (Tag t : root.m_128437_("Pending", 10)) {
            Operation p = Operation.load((CompoundTag) t);
            // Only DEPOSIT and CLAIM are accepted, the parcel's owner must be the actor, and each
            // actor may have only one entry.
            if (!Set.of("DEPOSIT", "CLAIM").contains(p.kind) || !p.actor.equals(p.parcel.owner)
                    || data.pending.putIfAbsent(p.actor, p) != null) {
                throw new IllegalArgumentException("Invalid pending operation");
            }
            if (p.kind.equals("CLAIM") && !data.parcels.containsKey(p.parcel.id)) {
                throw new IllegalArgumentException("Missing pending parcel");
            }
            // A claim's parcel must match its mailbox entry tag for tag, so recover removes
            // exactly what was handed out.
            if (p.kind.equals("CLAIM")
                    && !data.parcels.get(p.parcel.id).save().equals(p.parcel.save())) {
                throw new IllegalArgumentException("Pending parcel differs from custody");
            }
            if (p.kind.equals("DEPOSIT") && (data.deals.get(p.deal) == null
                    || !data.deals.get(p.deal).member(p.actor))) {
                throw new IllegalArgumentException("Invalid pending deposit owner");
            }
            // A pending deposit's parcel is not yet in escrow or mail, so its id must be new to
            // custody.
            if (p.kind.equals("DEPOSIT") && !custody.add(p.parcel.id)) {
                throw new IllegalArgumentException("Duplicate pending escrow");
            }
        }
        return data;
    }

    /**
     * Builds a new list, leaving both offer lists untouched.
     */
    private static List<Parcel> concat(List<Parcel> first, List<Parcel> second) {
        List<Parcel> all = new ArrayList<>(first);
        all.addAll(second);
        return all;
    }

    /**
     * origin is the player who put the item into escrow and gets it back on cancel; owner is whose
     * mailbox holds it.
     */
    public static final class Parcel {
        public String id;
        public String origin;
        public String owner;
        public CompoundTag stack;

        public Parcel(String id, String origin, String owner, CompoundTag stack) {
            this.id = id;
            this.origin = origin;
            this.owner = owner;
            this.stack = stack.m_6426_();
        }

        /**
         * A new Parcel built from the same fields through the constructor.
         */
        public Parcel copy() {
            return new Parcel(this.id, this.origin, this.owner, this.stack);
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", this.id);
            t.m_128359_("Origin", this.origin);
            t.m_128359_("Owner", this.owner);
            t.m_128365_("Stack", this.stack.m_6426_());
            return t;
        }

        /**
         * id, origin and owner must parse as UUIDs, and the stack needs a positive Count and a
         * non-empty id.
         */
        static Parcel load(CompoundTag t) {
            Parcel p = new Parcel(t.m_128461_("Id"), t.m_128461_("Origin"), t.m_128461_("Owner"), t.m_128469_("Stack"));
            UUID.fromString(p.id);
            UUID.fromString(p.origin);
            UUID.fromString(p.owner);
            if (p.stack.m_128445_("Count") <= 0 || p.stack.m_128461_("id").isEmpty()) {
                throw new IllegalArgumentException("Invalid escrow stack");
            }
            return p;
        }
    }

    /**
     * a is the inviting sender and b the target; offerA and offerB hold each side's escrow.
     */
    public static final class Deal {
        public String id;
        public String a;
        public String b;
        public String aName;
        public String bName;
        public String listing;
        public String title;
        public String status;
        public long revision;
        public long deadline;
        public boolean readyA;
        public boolean readyB;
        public final List<Parcel> offerA = new ArrayList<>();
        public final List<Parcel> offerB = new ArrayList<>();
        public final List<TradeState.Message> chat = new ArrayList<>();

        /**
         * Empty strings keep the equals calls on these fields from seeing null. A new deal starts
         * as REQUESTED at revision 1, with deadline 0 until invite sets it.
         */
        public Deal() {
            this.id = "";
            this.a = "";
            this.b = "";
            this.aName = "";
            this.bName = "";
            this.listing = "";
            this.title = "";
            this.status = "REQUESTED";
            this.revision = 1L;
        }

        public boolean member(String actor) {
            return this.a.equals(actor) || this.b.equals(actor);
        }

        public boolean live() {
            return this.status.equals("REQUESTED") || this.status.equals("ACTIVE");
        }

        /**
         * Returns the stored list itself, so callers change escrow by adding to or removing from
         * it directly.
         */
        public List<Parcel> offer(String actor) {
            if (!this.member(actor)) {
                fail("TRADE_NOT_FOUND");
            }
            return this.a.equals(actor) ? this.offerA : this.offerB;
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", this.id);
            t.m_128359_("A", this.a);
            t.m_128359_("B", this.b);
            t.m_128359_("AName", this.aName);
            t.m_128359_("BName", this.bName);
            t.m_128359_("Listing", this.listing);
            t.m_128359_("Title", this.title);
            t.m_128359_("Status", this.status);
            t.m_128356_("Revision", this.revision);
            t.m_128356_("Deadline", this.deadline);
            t.m_128379_("ReadyA", this.readyA);
            t.m_128379_("ReadyB", this.readyB);
            ListTag x = new ListTag();
            this.offerA.forEach(p -> x.add(p.save()));
            t.m_128365_("OfferA", x);
            ListTag y = new ListTag();
            this.offerB.forEach(p -> y.add(p.save()));
            t.m_128365_("OfferB", y);
            ListTag messages = new ListTag();
            for (TradeState.Message m : this.chat) {
                CompoundTag v = new CompoundTag();
                v.m_128359_("Id", m.id);
                v.m_128359_("Actor", m.actor);
                v.m_128359_("Text", m.text);
                v.m_128356_("Time", m.time);
                messages.add(v);
            }
            t.m_128365_("Chat", messages);
            return t;
        }

        /**
         * Chat entries are checked with the same text rules as chat, plus unique UUID ids, a
         * member as author and at most CHAT_LIMIT entries. Status, offers and parties are checked
         * later by TradeLedger.load.
         */
        static Deal load(CompoundTag t) {
            Deal d = new Deal();
            d.id = t.m_128461_("Id");
            d.a = t.m_128461_("A");
            d.b = t.m_128461_("B");
            d.aName = t.m_128461_("AName");
            d.bName = t.m_128461_("BName");
            d.listing = t.m_128461_("Listing");
            d.title = t.m_128461_("Title");
            d.status = t.m_128461_("Status");
            d.revision = t.m_128454_("Revision");
            d.deadline = t.m_128454_("Deadline");
            d.readyA = t.m_128471_("ReadyA");
            d.readyB = t.m_128471_("ReadyB");
            for (Tag p : t.m_128437_("OfferA", 10)) {
                d.offerA.add(Parcel.load((CompoundTag) p));
            }
            for (Tag p : t.m_128437_("OfferB", 10)) {
                d.offerB.add(Parcel.load((CompoundTag) p));
            }
            Set<String> ids = new HashSet<>();
            for (Tag message : t.m_128437_("Chat", 10)) {
                CompoundTag v = (CompoundTag) message;
                String text = v.m_128461_("Text");
                String id = v.m_128461_("Id");
                String actor = v.m_128461_("Actor");
                UUID.fromString(id);
                if (!ids.add(id) || !d.member(actor) || text.isBlank() || text.length() > CHAT_LENGTH
                        || text.chars().anyMatch(c -> Character.isISOControl(c) || c == '\u00A7')
                        || d.chat.size() >= CHAT_LIMIT) {
                    throw new IllegalArgumentException("Invalid trade chat");
                }
                d.chat.add(new TradeState.Message(id, actor, text, v.m_128454_("Time")));
            }
            return d;
        }
    }

    /**
     * deal stays empty for CLAIM operations, which refer only to a parcel.
     */
    public static final class Operation {
        public String id;
        public String actor;
        public String kind;
        public String deal;
        public Parcel parcel;

        public Operation() {
            this.id = "";
            this.actor = "";
            this.kind = "";
            this.deal = "";
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", this.id);
            t.m_128359_("Actor", this.actor);
            t.m_128359_("Kind", this.kind);
            t.m_128359_("Deal", this.deal);
            t.m_128365_("Parcel", this.parcel.save());
            return t;
        }

        /**
         * Parcel.load validates the parcel; TradeLedger.load checks kind, ownership and the deal
         * reference.
         */
        static Operation load(CompoundTag t) {
            Operation p = new Operation();
            p.id = t.m_128461_("Id");
            p.actor = t.m_128461_("Actor");
            p.kind = t.m_128461_("Kind");
            p.deal = t.m_128461_("Deal");
            p.parcel = Parcel.load(t.m_128469_("Parcel"));
            UUID.fromString(p.id);
            UUID.fromString(p.actor);
            return p;
        }
    }
}
