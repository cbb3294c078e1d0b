/*
 * Keeps voice-note audio in the world's data folder and moves it between players and disk without
 * blocking the server thread. Uploads arrive as numbered chunks in receive, are reassembled per
 * sender and handed to PhoneMessagingService.send, while save queues the finished bytes onto one
 * shared file thread and posts the outcome back through server.execute. Downloads read the file on
 * that thread, then wait in a queue that tick streams out a few packets at a time. Each server
 * gets its own Runtime with these maps, created lazily by runtime(); stop marks it closed so
 * queued jobs and posted callbacks do nothing.
 */
package com.syvatro.newphone.server;

import com.google.gson.Gson;
import com.syvatro.newphone.moderation.PhoneModerationManager;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneVoiceCodec;
import com.syvatro.newphone.network.PhoneVoiceTransfer;
import com.syvatro.newphone.network.message.PhoneVoicePacket;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

/** Server-owned voice archive with conservative memory and file-I/O backpressure. */
public final class PhoneVoiceStorage {
    private static final Gson GSON = new Gson();
    /**
     * Shared cap on concurrent writes, uploads, and loading plus queued downloads, each counted
     * separately per Runtime.
     */
    private static final int MAX_TRANSFERS = 16;
    /**
     * A single worker thread with a bounded queue of 32 jobs. Once the thread is busy and 32 jobs
     * are waiting, execute throws RejectedExecutionException, which every caller catches and
     * reports as a busy message. The thread is a daemon, so it does not keep the JVM alive.
     */
    private static final ThreadPoolExecutor FILE_IO =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<>(32), job -> {
                        Thread t = new Thread(job, "MPhone server voice I/O");
                        t.setDaemon(true);
                        return t;
                    });
    /**
     * Keyed by server instance identity rather than equals, so a new server instance always gets a
     * fresh Runtime.
     */
    private static final Map<MinecraftServer, Runtime> RUNTIMES = new IdentityHashMap<>();

    private PhoneVoiceStorage() { }

    private record Download(ServerPlayer player, String id, PhoneVoiceTransfer transfer) { }

    private static final class Runtime {
        final Path directory;
        final ThreadPoolExecutor io = FILE_IO;
        /**
         * Keyed by sender, so each player has at most one upload in progress; a new first chunk
         * replaces the old one.
         */
        final Map<UUID, Upload> uploads = new HashMap<>();
        /**
         * Request id to the sender's m_20148_ value while a file write is queued or running;
         * cleanupIfUnused will not delete an id that is still listed here.
         */
        final Map<String, UUID> writes = new HashMap<>();
        final Map<UUID, String> loading = new HashMap<>();
        /**
         * Insertion order forms the round-robin queue that tick rotates through.
         */
        final LinkedHashMap<UUID, Download> downloads = new LinkedHashMap<>();
        /**
         * Volatile because the file thread reads it to skip work after stop sets it on another
         * thread.
         */
        volatile boolean closed;

        Runtime(MinecraftServer server) {
            directory = server.m_129843_(LevelResource.f_78182_).resolve("data/newphone_voice");
        }
    }

    private static final class Upload {
        final String json;
        final PhoneVoiceCodec.Transfer transfer;
        long lastAt;

        Upload(String json, int count, long now) {
            this.json = json;
            this.transfer = PhoneVoiceCodec.Transfer.forUpload(count);
            this.lastAt = now;
        }
    }

    public static void start(MinecraftServer server) {
        // Calling this again for a started server does nothing, so runtime() can call it on every
        // access.
        if (RUNTIMES.containsKey(server)) return;
        Runtime r = new Runtime(server);
        RUNTIMES.put(server, r);
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        if (data.canCleanVoiceArchive()) {
            // The reference set is taken here on the calling thread, so the file thread never
            // touches saved data.
            Set<String> referenced = data.voiceReferences();
            try {
                r.io.execute(() -> {
                    if (r.closed) return;
                    try {
                        PhoneVoiceFiles.cleanOrphans(r.directory, referenced);
                    } catch (Exception ex) { log("clean old voice files", ex); }
                });
            } catch (RejectedExecutionException e) { log("queue startup voice cleanup", e); }
        }
    }

    private static Runtime runtime(MinecraftServer server) {
        start(server);
        return RUNTIMES.get(server);
    }

    private static boolean current(MinecraftServer server, Runtime r) {
        return !r.closed && RUNTIMES.get(server) == r;
    }

    private static boolean online(MinecraftServer server, ServerPlayer player) {
        return server.m_6846_().m_11259_(player.m_20148_()) == player;
    }

    private static void log(String operation, Exception e) {
        System.err.println("[MPhone] Could not " + operation + ": " + e.getMessage());
    }

    public static void save(ServerPlayer sender, PhoneSendRequest request, byte[] bytes) {
        MinecraftServer server = sender.f_8924_;
        Runtime r = runtime(server);
        // A repeated request id while its write is pending is silently ignored.
        if (r.writes.containsKey(request.id)) return;
        if (r.writes.size() >= MAX_TRANSFERS) {
            PhoneMessagingService.fail(sender, request.id,
                    "Ses işlemleri yoğun. Kayıt korundu; yeniden deneyebilirsin.");
            return;
        }
        r.writes.put(request.id, sender.m_20148_());
        try {
            r.io.execute(() -> {
                if (r.closed) return;
                // Empty means success. It is copied into result below because failure is
                // reassigned and cannot be captured by the lambda.
                String failure = "";
                try {
                    PhoneVoiceFiles.write(r.directory, request.id, bytes);
                } catch (Exception ex) {
                    failure = "Ses kaydedilemedi. Kayıt cihazında korundu; yeniden deneyebilirsin.";
                    log("save voice note", ex);
                }
                String result = failure;
                // The result is handed back to the server thread, so every map change and player
                // message happens there.
                if (!r.closed) {
                server.execute(() -> {
                    // Drops the callback if stop ran or a newer Runtime replaced this one while
                    // the write was in flight.
                    if (!current(server, r)) return;
                    // Removed before cleanupIfUnused, which otherwise returns early for ids still
                    // in writes. If the note was never sent (failure or sender offline) and
                    // nothing references it, the file is then deleted.
                    r.writes.remove(request.id);
                    if (result.isEmpty() && online(server, sender))
                        PhoneMessagingService.sendPreparedVoice(sender, request);
                    else if (!result.isEmpty() && online(server, sender))
                        PhoneMessagingService.fail(sender, request.id, result);
                    cleanupIfUnused(server, request.id);
                });
                }
            });
        } catch (RejectedExecutionException e) {
            r.writes.remove(request.id);
            PhoneMessagingService.fail(sender, request.id, "Ses işlemleri yoğun. Yeniden deneyebilirsin.");
        }
    }

    public static void receive(ServerPlayer sender, PhoneVoicePacket packet) {
        Runtime r = runtime(sender.f_8924_);
        String id = "";
        try {
            PhoneSendRequest request = GSON.fromJson(packet.request(), PhoneSendRequest.class);
            id = request.id;
            // Rejects ids that are not in canonical UUID form, since round-tripping through UUID
            // must give back the exact same string.
            if (!UUID.fromString(id).toString().equals(id)
                    || !Set.of("VOICE", "GRAM_VOICE", "TINDER_VOICE", "GROUP_VOICE").contains(request.type))
                throw new IllegalArgumentException();
            long now = System.currentTimeMillis();
            // Chunk 0 starts an upload and is the only chunk that checks messaging permission and
            // capacity. Capacity counts only new senders, so a player restarting an upload is not
            // turned away.
            if (packet.index() == 0) {
                if (!PhoneMessagingService.canMessage(sender, request.peer, request.type))
                    throw new IllegalArgumentException();
                if (!r.uploads.containsKey(sender.m_20148_()) && r.uploads.size() >= MAX_TRANSFERS) {
                    PhoneMessagingService.fail(sender, id, "Ses yüklemeleri yoğun. Kayıt korundu; yeniden deneyebilirsin.");
                    return;
                }
                r.uploads.put(sender.m_20148_(), new Upload(packet.request(), packet.count(), now));
            }
            Upload upload = r.uploads.get(sender.m_20148_());
            // Later chunks with no upload in progress, for example after a timeout, are dropped
            // without a reply.
            if (upload == null) return;
            // Every chunk must carry the same request JSON as chunk 0, so chunks cannot be mixed
            // between requests.
            if (!upload.json.equals(packet.request())) throw new IllegalArgumentException();
            upload.lastAt = now;
            // The upload is removed as soon as add reports completion, before the send, so a later
            // chunk cannot reach it.
            if (upload.transfer.add(packet.index(), packet.count(), packet.bytes())) {
                r.uploads.remove(sender.m_20148_());
                PhoneMessagingService.send(sender, request, upload.transfer.bytes());
            }
        } catch (RuntimeException e) {
            r.uploads.remove(sender.m_20148_());
            PhoneMessagingService.fail(sender, id, "Sesli mesaj yüklenemedi. Yeniden deneyebilirsin.");
        }
    }

    public static void download(ServerPlayer player, String id) {
        MinecraftServer server = player.f_8924_;
        Runtime r = runtime(server);
        // Used only for its exception, which rejects ids that PhoneVoiceFiles will not map to a
        // path.
        try { PhoneVoiceFiles.path(r.directory, id); } catch (RuntimeException e) {
            error(player, id, "Ses kaydı bulunamadı.");
            return;
        }
        if (!PhoneCommunicationSavedData.get(server).canReadVoice(player.m_20148_().toString(), id,
                type -> PhoneModerationManager.allowed(player, type))) {
            error(player, id, "Ses kaydı artık kullanılamıyor.");
            return;
        }
        // A repeated tap on the note already loading is ignored. A different id cancels the
        // player's current load or queued download first.
        if (id.equals(r.loading.get(player.m_20148_()))) return;
        cancelDownload(player);
        // Counted after cancelDownload, so the player's own replaced entry does not use up a slot.
        if (r.loading.size() + r.downloads.size() >= MAX_TRANSFERS) {
            error(player, id, "Ses indirmeleri yoğun. Yeniden dokun.");
            return;
        }
        r.loading.put(player.m_20148_(), id);
        try {
            r.io.execute(() -> {
                if (r.closed) return;
                byte[] bytes = null;
                String failure = "";
                try { bytes = PhoneVoiceFiles.read(r.directory, id); } catch (Exception ex) {
                    failure = "Ses okunamadı veya dosya bulunamadı. Yeniden dokun.";
                }
                byte[] result = bytes;
                String reason = failure;
                if (!r.closed) {
                server.execute(() -> {
                    // Stale results are dropped when the player has left or has since asked for
                    // another note or cancelled, because loading no longer holds this id.
                    if (!current(server, r) || !online(server, player) || !id.equals(r.loading.get(player.m_20148_()))) return;
                    r.loading.remove(player.m_20148_());
                    if (result == null) {
                        error(player, id, reason);
                        return;
                    }
                    // Access is checked again because the note may have been deleted or moderation
                    // may have changed during the read.
                    if (!PhoneCommunicationSavedData.get(server).canReadVoice(player.m_20148_().toString(), id,
                            type -> PhoneModerationManager.allowed(player, type))) {
                        error(player, id, "Ses kaydı silinmiş.");
                        return;
                    }
                    // Queued here and sent in chunks by tick, not sent all at once.
                    r.downloads.put(player.m_20148_(), new Download(player, id, new PhoneVoiceTransfer("DATA", id, result)));
                });
                }
            });
        } catch (RejectedExecutionException e) {
            r.loading.remove(player.m_20148_());
            error(player, id, "Ses işlemleri yoğun. Yeniden dokun.");
        }
    }

    public static void cancelDownload(ServerPlayer player) {
        Runtime r = RUNTIMES.get(player.f_8924_);
        if (r == null) return;
        r.loading.remove(player.m_20148_());
        r.downloads.remove(player.m_20148_());
    }

    public static boolean cancelPending(ServerPlayer player, String id) {
        Runtime r = RUNTIMES.get(player.f_8924_);
        if (r == null) return false;
        // A pending write is only reported as owned and is left to finish. A matching upload is
        // removed.
        boolean owned = player.m_20148_().equals(r.writes.get(id));
        Upload upload = r.uploads.get(player.m_20148_());
        if (upload != null && id.equals(GSON.fromJson(upload.json, PhoneSendRequest.class).id)) {
            r.uploads.remove(player.m_20148_());
            owned = true;
        }
        return owned;
    }

    public static void tick(MinecraftServer server) {
        Runtime r = RUNTIMES.get(server);
        if (r == null || r.closed) return;
        long now = System.currentTimeMillis();
        r.uploads.entrySet().removeIf(entry -> {
            // Uploads with no chunk for more than 30,000 ms are dropped; the sender is told only
            // if still online.
            if (now - entry.getValue().lastAt <= 30_000L) return false;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                PhoneSendRequest request = GSON.fromJson(entry.getValue().json, PhoneSendRequest.class);
                PhoneMessagingService.fail(player, request.id, "Ses yüklemesi zaman aşımına uğradı. Yeniden deneyebilirsin.");
            }
            return true;
        });
        // At most 8 packets per tick across all downloads, with at most 2 per download per turn.
        // For example, five active downloads: the first four use the 8, and the fifth waits for
        // the next tick.
        int budget = 8;
        // turns limits the loop to one pass over the queue, so a download put back at the end is
        // not served twice in one tick.
        int turns = r.downloads.size();
        while (budget > 0 && turns-- > 0 && !r.downloads.isEmpty()) {
            UUID playerId = r.downloads.keySet().iterator().next();
            // Removing and re-putting a download moves it to the end of the LinkedHashMap, which
            // gives round-robin order. Finished, offline, denied or failed downloads are simply
            // not put back.
            Download download = r.downloads.remove(playerId);
            if (!online(server, download.player)) continue;
            if (!PhoneCommunicationSavedData.get(server).canReadVoice(playerId.toString(), download.id,
                    type -> PhoneModerationManager.allowed(download.player, type))) {
                error(download.player, download.id, "Ses kaydı artık kullanılamıyor.");
                continue;
            }
            try {
                // Subtracts whatever send returns, so the remaining budget follows what was
                // actually sent.
                budget -= download.transfer.send(Math.min(2, budget), p ->
                        PhoneNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> download.player), p));
                if (!download.transfer.complete()) r.downloads.put(playerId, download);
            } catch (RuntimeException e) {
                error(download.player, download.id, "Ses aktarımı kesildi. Yeniden dokun.");
            }
        }
    }

    public static void cleanupIfUnused(MinecraftServer server, String id) {
        Runtime r = runtime(server);
        if (r.writes.containsKey(id) || PhoneCommunicationSavedData.get(server).referencesVoice(id)) return;
        // Also drops queued downloads and in-flight loads of this id. A load already running then
        // fails the loading check when its callback arrives.
        r.downloads.entrySet().removeIf(entry -> entry.getValue().id.equals(id));
        r.loading.entrySet().removeIf(entry -> entry.getValue().equals(id));
        try {
            r.io.execute(() -> {
                if (r.closed) return;
                try { PhoneVoiceFiles.delete(r.directory, id); } catch (Exception ex) {
                    log("delete unused voice file", ex);
                }
            });
        } catch (RejectedExecutionException e) {
            // If the delete cannot be queued, the file stays on disk, and startup cleanup of
            // orphans can remove it later.
            log("queue voice cleanup (will retry on next server start)", e);
        }
    }

    public static void error(ServerPlayer player, String id, String message) {
        // Errors go out as a single ERROR packet (index 0 of 1) whose payload is the message in
        // UTF-8.
        PhoneNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PhoneVoicePacket(
                "ERROR", id, 0, 1, message.getBytes(StandardCharsets.UTF_8)));
    }

    public static void logout(ServerPlayer player) {
        Runtime r = RUNTIMES.get(player.f_8924_);
        if (r == null) return;
        r.uploads.remove(player.m_20148_());
        cancelDownload(player);
    }

    public static void stop(MinecraftServer server) {
        // Removing the Runtime makes current() false for callbacks already posted, and closed
        // makes queued file jobs return early. The shared file thread itself keeps running.
        Runtime r = RUNTIMES.remove(server);
        if (r == null) return;
        r.closed = true;
        r.uploads.clear();
        r.downloads.clear();
        r.loading.clear();
        r.writes.clear();
    }
}
