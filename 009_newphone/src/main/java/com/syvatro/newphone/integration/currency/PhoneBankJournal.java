/*
 * Keeps a per-server journal of bank transfer receipts on disk, so a transfer tied to a request id
 * is carried out at most once and can be resumed after a crash. Each receipt is one .dat file
 * named sender_request and written through PhoneAtomicStorage. begin records the intent, prepare
 * adds a bridge's plan, and complete stores the final result and drops the entry from the
 * in-memory pending map. Entries without a result are loaded at startup, returned by pending for
 * recovery and kept by prune, while finished receipts stay on disk for a day so find can replay
 * them.
 */
package com.syvatro.newphone.integration.currency;

import com.syvatro.newphone.server.data.PhoneAtomicStorage;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class PhoneBankJournal {
    /**
     * One journal per server instance; the weak keys let a discarded server's journal be
     * collected, and stop drops it so the next get rereads the directory.
     */
    private static final Map<MinecraftServer, PhoneBankJournal> STORES = new WeakHashMap<>();
    private final Path directory;
    /**
     * Receipts that have no result yet, keyed by their file name without .dat, in insertion order.
     */
    private final Map<String, Entry> pending = new LinkedHashMap<>();
    /**
     * Time in ms after which begin prunes again; each prune sets it one hour ahead.
     */
    private long nextPrune;
    private static final long RECEIPT_TTL_MS = 24L * 60L * 60L * 1000L;

    private PhoneBankJournal(MinecraftServer server) throws IOException {
        directory = server.m_129843_(LevelResource.f_78182_).resolve("data/newphone_bank_operations");
        Files.createDirectories(directory);
        // An unreadable or invalid receipt makes read throw, so construction fails and get throws
        // instead of starting with a partial pending set.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*.dat")) {
            for (Path file : files) {
                Entry entry = read(file);
                if (entry.result == null) pending.put(entry.key(), entry);
            }
        }
        prune();
    }

    /**
     * If construction throws, nothing is cached and the next call tries again.
     */
    public static PhoneBankJournal get(MinecraftServer server) throws IOException {
        PhoneBankJournal store = STORES.get(server);
        if (store == null) { store = new PhoneBankJournal(server); STORES.put(server, store); }
        return store;
    }

    public static void stop(MinecraftServer server) { STORES.remove(server); }

    /**
     * Looks in memory first and then on disk, so a finished receipt still inside the TTL is found;
     * a receipt from disk without a result goes back into pending. A request that is not a UUID
     * makes key throw IllegalArgumentException.
     */
    public Entry find(UUID sender, String request) throws IOException {
        String key = key(sender, request);
        Entry entry = pending.get(key);
        if (entry != null) return entry;
        Path file = directory.resolve(key + ".dat");
        if (!Files.exists(file)) return null;
        entry = read(file);
        if (entry.result == null) pending.put(key, entry);
        return entry;
    }

    /**
     * The request is reparsed so its stored form matches the one key builds. The file is written
     * before the entry joins pending, so a failed write leaves no pending entry in memory.
     */
    public Entry begin(UUID sender, UUID target, String request, String provider, String currency, long amount) throws IOException {
        if (System.currentTimeMillis() >= nextPrune) prune();
        Entry entry = new Entry(sender, target, UUID.fromString(request).toString(), provider, currency, amount);
        persist(entry);
        pending.put(entry.key(), entry);
        return entry;
    }

    /**
     * The plan is kept on the entry only after the receipt write succeeds, so memory never runs
     * ahead of disk.
     */
    public void prepare(Entry entry, CompoundTag plan) throws IOException {
        CompoundTag data = entry.save();
        data.m_128365_("Plan", plan.m_6426_());
        PhoneAtomicStorage.write(directory.resolve(entry.key() + ".dat"), data);
        entry.plan = plan.m_6426_();
    }

    /**
     * The receipt is rewritten with the result before the entry changes, so if the write throws,
     * the entry stays pending with no result.
     */
    public void complete(Entry entry, PhoneCurrencyIntegration.TransferResult result) throws IOException {
        CompoundTag data = entry.save();
        data.m_128359_("Status", result.status().name());
        data.m_128359_("Text", result.amountText());
        data.m_128473_("Plan");
        PhoneAtomicStorage.write(directory.resolve(entry.key() + ".dat"), data);
        entry.result = result;
        entry.plan = new CompoundTag();
        pending.remove(entry.key());
    }

    /**
     * Returns a copy, so callers can complete entries while iterating it.
     */
    public List<Entry> pending() { return List.copyOf(pending.values()); }

    private void persist(Entry entry) throws IOException {
        PhoneAtomicStorage.write(directory.resolve(entry.key() + ".dat"), entry.save());
    }

    // Deletes finished receipts older than the TTL; pending ones are always kept.
    private void prune() throws IOException {
        long now = System.currentTimeMillis();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*.dat")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                // The name minus its four-character .dat suffix is the entry key. Age comes from
                // the file's last-modified time, so a receipt finished by complete ages from that
                // write.
                if (!pending.containsKey(name.substring(0, name.length() - 4))
                        && now - Files.getLastModifiedTime(file).toMillis() > RECEIPT_TTL_MS)
                    Files.delete(file);
            }
        }
        // The next prune is due one hour later and is checked only when begin runs.
        nextPrune = now + 60L * 60L * 1000L;
    }

    /**
     * Parsing the request rejects a non-UUID id, and ids that differ only in letter case map to
     * the same key.
     */
    private static String key(UUID sender, String request) { return sender + "_" + UUID.fromString(request); }

    private static Entry read(Path file) throws IOException {
        try {
            CompoundTag data = NbtIo.m_128937_(file.toFile());
            // Only version 1 receipts are accepted.
            if (data.m_128451_("Version") != 1) throw new IllegalArgumentException("Unknown bank receipt version");
            Entry entry = new Entry(data.m_128342_("Sender"), data.m_128342_("Target"), UUID.fromString(data.m_128461_("Request")).toString(),
                    data.m_128461_("Provider"), data.m_128461_("Currency"), data.m_128454_("Amount"));
            // Rejects a zero or negative amount, a blank currency, and a file whose name differs
            // from the key rebuilt from its contents, such as a receipt copied under another name.
            if (entry.amount <= 0L || entry.currency.isBlank() || !file.getFileName().toString().equals(entry.key() + ".dat"))
                throw new IllegalArgumentException("Invalid bank receipt");
            entry.plan = data.m_128469_("Plan");
            if (data.m_128441_("Status"))
                entry.result = new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.valueOf(data.m_128461_("Status")),
                        data.m_128461_("Text"));
            return entry;
        } catch (RuntimeException error) {
            throw new IOException("Invalid bank receipt: " + file, error);
        }
    }

    /**
     * In-memory form of one receipt: the transfer's fixed fields plus a plan and a result that
     * only the journal changes.
     */
    public static final class Entry {
        public final java.util.UUID sender;
        public final java.util.UUID target;
        public final String request;
        public final String provider;
        public final String currency;
        public final long amount;
        private CompoundTag plan = new CompoundTag();
        private PhoneCurrencyIntegration.TransferResult result;

        private Entry(java.util.UUID sender, java.util.UUID target, String request, String provider, String currency, long amount) {
            this.sender = sender; this.target = target; this.request = request; this.provider = provider;
            this.currency = currency; this.amount = amount;
        }

        public String key() { return PhoneBankJournal.key(sender, request); }
        public CompoundTag plan() { return plan.m_6426_(); }
        public PhoneCurrencyIntegration.TransferResult result() { return result; }

        /**
         * Status and Text are written only once a result exists, and read treats a receipt that
         * has a Status as finished.
         */
        private CompoundTag save() {
            CompoundTag data = new CompoundTag();
            data.m_128405_("Version", 1);
            data.m_128362_("Sender", sender); data.m_128362_("Target", target);
            data.m_128359_("Request", request);
            data.m_128359_("Provider", provider); data.m_128359_("Currency", currency);
            data.m_128356_("Amount", amount);
            if (!plan.m_128456_()) data.m_128365_("Plan", plan.m_6426_());
            if (result != null) {
                data.m_128359_("Status", result.status().name()); data.m_128359_("Text", result.amountText());
            }
            return data;
        }
    }
}
