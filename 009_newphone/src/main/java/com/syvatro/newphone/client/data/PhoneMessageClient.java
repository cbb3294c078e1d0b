/*
 * Keeps the client's message cache and an outbox of the user's own unconfirmed sends, each saved
 * to disk before it goes to the server. Server snapshots go through merge and deltas through
 * update; both fill CACHE, drop outbox entries the server has confirmed by id, and rebuild the
 * shown list from cache plus outbox. A send moves from send to persist (SAVING, then QUEUED once
 * saved), then tick starts dispatch, which reads the attachment back, and transmit sends it
 * (SENDING). tick fails a send that gets no answer within 60 seconds. All disk work runs on one
 * background thread and comes back through the game thread's execute; results are dropped when the
 * session counter has changed in between.
 */
package com.syvatro.newphone.client.data;

import com.google.gson.Gson;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.voice.PhoneVoiceNotes;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;

public final class PhoneMessageClient {
    private static final Gson GSON = new Gson();
    /**
     * One worker thread with a queue of 32 jobs, so jobs run one at a time in submission order.
     * When the queue is full, execute throws RejectedExecutionException, which each caller either
     * turns into a failed message or ignores.
     */
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(32), job -> {
                Thread thread = new Thread(job, "MPhone pending messages I/O");
                thread.setDaemon(true);
                return thread;
            });
    static {
        // The worker is a daemon, so at JVM exit it would be stopped mid-job; this hook gives
        // queued saves and removals up to 5 seconds to finish first.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            IO.shutdown();
            try {
                IO.awaitTermination(5L, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }, "MPhone pending messages shutdown"));
    }
    /**
     * Outbox store for the current scope. It is null until restoreForConnection succeeds, and
     * persist fails any message while it is null.
     */
    private static PhoneOutboxStore store;
    /**
     * Key "server|selfUuid" of the open store. Empty makes the next restoreForConnection reopen
     * the store and reload it.
     */
    private static String scope = "";
    private static Object boundConnection;
    private static String boundSelf = "";
    /**
     * Raised on every new scope and on clear. Background callbacks capture it and do nothing if it
     * has changed, so work started for an old server or user never touches the current maps.
     */
    private static long session;
    /**
     * True while a dispatch read is in flight. tick checks it, so only one outbox entry is
     * dispatched at a time.
     */
    private static boolean dispatching;
    /**
     * Messages the server has confirmed, keyed by id. The shown order comes from the timestamp
     * sort in all(), not from map order.
     */
    private static final Map<String, PhoneStateData.MessageEntry> CACHE = new LinkedHashMap<>();
    /**
     * Local sends not yet confirmed, keyed by request id. The request id is also the local message
     * id, so a server message with the same id confirms the send.
     */
    private static final Map<String, Pending> OUTBOX = new LinkedHashMap<>();
    /**
     * Keys "CHANNEL|peer" mapped to whether older history may exist. A missing key counts as true
     * in older().
     */
    private static final Map<String, Boolean> MORE = new HashMap<>();
    /**
     * Last joinedSequence seen for each group, used by merge to detect a rejoin.
     */
    private static final Map<String, Long> GROUP_JOINS = new HashMap<>();
    /**
     * REQUESTS holds the time of the last history request per key, for a 3-second throttle. ACKS
     * holds the time of the last delivery ack per message id.
     */
    private static final Map<String, Long> REQUESTS = new HashMap<>(), ACKS = new HashMap<>();

    private PhoneMessageClient() {}


    /**
     * Maps a message type to its channel by prefix, e.g. "GRAM_PHOTO" gives "GRAM" and any type
     * without a known prefix gives "MESSAGE".
     */
    public static String channel(String type) {
        return type.startsWith("GROUP_") ? "GROUP" : type.startsWith("GRAM_") ? "GRAM" : type.startsWith("TINDER_") ? "TINDER" : "MESSAGE";
    }


    public static void merge(PhoneStateData state) {
        HashMap<String, PhoneStateData.GroupEntry> groups = new HashMap<>();
        for (PhoneStateData.GroupEntry g : state.groups) groups.put(g.id, g);
        // A group that is new (get returns null) or whose joinedSequence changed loses its paging
        // flag and request throttle, so its history is fetched again from the new join point.
        for (PhoneStateData.GroupEntry g : state.groups) if (!Objects.equals(GROUP_JOINS.get(g.id), g.joinedSequence)) {
            MORE.remove("GROUP|" + g.id);
            REQUESTS.remove("GROUP|" + g.id);
        }
        GROUP_JOINS.clear();
        for (PhoneStateData.GroupEntry g : state.groups) GROUP_JOINS.put(g.id, g.joinedSequence);
        // Drops cached group messages for groups no longer present or from before the current
        // join. For example, with joinedSequence 40, a cached message with groupSequence 35 is
        // removed.
        CACHE.values().removeIf(m -> m.type.startsWith("GROUP_") && (!groups.containsKey(m.toUuid) || m.groupSequence < groups.get(m.toUuid).joinedSequence));
        MORE.keySet().removeIf(k -> k.startsWith("GROUP|") && !groups.containsKey(k.substring(6)));
        REQUESTS.keySet().removeIf(k -> k.startsWith("GROUP|") && !groups.containsKey(k.substring(6)));
        // Sends to groups that are gone are marked failed but stay in OUTBOX; all() hides them
        // from the list.
        for (Pending p : OUTBOX.values()) if (p.request.type.startsWith("GROUP_") && !groups.containsKey(p.request.peer)) {
            fail(p, PhoneSettingsStore.text("Artık bu grubun üyesi değilsin.", "You are no longer a member of this group."));
        }
        for (PhoneStateData.MessageEntry e : state.messages) {
            CACHE.put(e.id, e);
            // Any snapshot message whose id matches an outbox entry confirms that entry and
            // deletes its saved file.
            accepted(e.id);
        }
        // putIfAbsent keeps paging flags already learned from history pages over the snapshot's
        // values.
        state.historyMore.forEach(MORE::putIfAbsent);
        // The snapshot's list is replaced by cache plus outbox, so pending local sends stay
        // visible.
        state.messages = all();
        acknowledge(state.messages);
    }


    public static void update(PhoneStateData packet) {
        // A group history page is ignored if the group is unknown or has been rejoined since the
        // page was requested, checked by comparing joined sequences.
        if (packet.historyKey.startsWith("GROUP|")) {
            PhoneStateData.GroupEntry group = PhoneGroupClient.group(packet.historyKey.substring(6));
            if (group == null || group.joinedSequence != packet.historyJoinedSequence)
                return;
        }
        // A deleted id also removes any outbox entry with that id, along with its saved file.
        for (String id : packet.deletedMessageIds) {
            CACHE.remove(id);
            accepted(id);
        }
        // Applies the same group filter as merge: messages from before the join, or for unknown
        // groups, are dropped before they reach the cache.
        packet.messages.removeIf(m -> m.type.startsWith("GROUP_") && (PhoneGroupClient.group(m.toUuid) == null || m.groupSequence < PhoneGroupClient.group(m.toUuid).joinedSequence));
        // For a history page, the cache is rebuilt with the page's messages first, so older
        // messages sit ahead of existing entries. An id in both keeps the page's position, and the
        // loop below then stores the packet's value.
        if (!packet.historyKey.isBlank()) {
            LinkedHashMap<String, PhoneStateData.MessageEntry> older = new LinkedHashMap<>();
            for (PhoneStateData.MessageEntry m : packet.messages) older.put(m.id, m);
            older.putAll(CACHE);
            CACHE.clear();
            CACHE.putAll(older);
        }
        for (PhoneStateData.MessageEntry m : packet.messages) {
            CACHE.put(m.id, m);
            accepted(m.id);
        }
        for (PhoneStateData.MessageReceipt receipt : packet.messageReceipts) {
            PhoneStateData.MessageEntry m = CACHE.get(receipt.id);
            if (m != null) {
                m.read = receipt.read;
                m.delivered = receipt.delivered;
            }
        }
        // An ACCEPTED result confirms the outbox entry even when the packet carries no copy of the
        // message.
        if ("ACCEPTED".equals(packet.requestResult)) accepted(packet.requestId);
        if (!packet.historyKey.isBlank()) {
            MORE.putAll(packet.historyMore);
            // Clearing the throttle lets the next older() call for this key go out at once.
            REQUESTS.remove(packet.historyKey);
        }
        // A read notice marks every cached message from readPeer to readBy on that channel as both
        // read and delivered.
        if (!packet.readBy.isBlank()) for (PhoneStateData.MessageEntry m : CACHE.values())
            if (m.toUuid.equals(packet.readBy) && m.fromUuid.equals(packet.readPeer)
                    && channel(m.type).equals(packet.readChannel)) {
                m.read = true;
                m.delivered = true;
            }
        Pending pending = OUTBOX.get(packet.requestId);
        // Only a FAILED result reaches this point with an entry, because an ACCEPTED result
        // already removed it above.
        if (pending != null && "FAILED".equals(packet.requestResult)) fail(pending, packet.notice);
        if (!packet.notice.isBlank()) PhoneClientData.state().notice = packet.notice;
        PhoneClientData.state().messages = all();
        // Acks only the messages in this packet, not the whole list.
        acknowledge(packet.messages);
    }


    /**
     * Asks for the page before the oldest cached message of a conversation. It returns early when
     * MORE says nothing older exists, or when the last request was under 3 seconds ago: a request
     * at 10000 blocks a call at 12999, and a call at 13000 goes out.
     */
    public static void older(String peer, String channel) {
        String key = channel + "|" + peer;
        long now = System.currentTimeMillis();
        if (!MORE.getOrDefault(key, true) || now - REQUESTS.getOrDefault(key, 0L) < 3000L) return;
        // Takes the oldest message by timestamp with the peer on either side. With none cached,
        // the argument is just "channel|" with an empty id.
        Optional<PhoneStateData.MessageEntry> conversation = CACHE.values().stream()
                .filter(m -> channel(m.type).equals(channel) && (peer.equals(m.fromUuid)
                        || peer.equals(m.toUuid)))
                .min(Comparator.comparingLong(m -> m.timestamp));
        // The request time is recorded before sending; update clears it when the page arrives.
        REQUESTS.put(key, now);
        PhoneNetwork.sendAction("HISTORY_PAGE", peer, channel + "|" + conversation.map(m -> m.id).orElse(""));
    }


    /**
     * Creates and saves a local pending message but sends nothing. tick dispatches it once the
     * save has finished.
     */
    public static void send(String peer, String type, String body, String reply, String caption, byte[] media) {
        PhoneSendRequest r = new PhoneSendRequest();
        // This random UUID is both the request id and the local message id, so the server's copy
        // with the same id confirms the send.
        r.id = UUID.randomUUID().toString();
        r.peer = peer;
        r.type = type;
        r.body = body;
        r.replyTo = reply;
        r.caption = caption;
        PhoneStateData.MessageEntry e = new PhoneStateData.MessageEntry();
        e.id = r.id;
        e.fromUuid = PhoneClientData.selfUuid();
        e.toUuid = peer;
        e.fromName = PhoneClientData.selfName();
        PhoneStateData.PlayerEntry contact = PhoneClientData.contactByUuid(peer);
        e.toName = contact == null ? "Player" : contact.name;
        e.type = type;
        // For photos, the body is the photo-store key: a "group-" or "gram-" prefix plus the id,
        // e.g. GROUP_PHOTO with id abc gives "group-abc". Voice bodies are the bare id, and other
        // types keep the text. transmit sends this same body as the photo key.
        e.body = type.endsWith("PHOTO") ? (type.startsWith("GROUP_") ? "group-" : type.startsWith("GRAM_") ? "gram-" : "") + r.id : type.endsWith("VOICE") ? r.id : body;
        // Long.MAX_VALUE makes the local entry never count as older than the join point in the
        // groupSequence checks.
        if (type.startsWith("GROUP_")) e.groupSequence = Long.MAX_VALUE;
        e.caption = caption;
        e.timestamp = System.currentTimeMillis();
        e.replyToId = reply;
        e.localStatus = "SENDING";
        // The photo bytes are stored under the body key so the picture shows before upload.
        if (type.endsWith("PHOTO") && media != null) PhonePhotoStore.receive(e.body, media);
        // Opens the store for this server and user if needed. If that is not possible (no
        // connection or blank self UUID), store stays null and persist fails the message with
        // "Connection is not ready".
        restoreForConnection();
        // attachment records that media existed; the bytes are saved with the entry and released
        // from memory once saved.
        Pending pending = new Pending(r, e, media, media != null);
        OUTBOX.put(r.id, pending);
        persist(pending);
        PhoneClientData.state().messages = all();
    }


    /**
     * If a binding exists and either the connection object or the user differs, all client data
     * and voice notes are reset. The first call after clear only records the binding.
     */
    public static void prepareConnection(String self) {
        Object connection = Minecraft.m_91087_().m_91403_();
        if (boundConnection != null && (boundConnection != connection || !boundSelf.equals(self))) {
            PhoneClientData.clear();
            PhoneVoiceNotes.reset();
        }
        boundConnection = connection;
        boundSelf = self;
    }


    public static void restoreForConnection() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91403_() == null || PhoneClientData.selfUuid().isBlank()) return;
        // The server key is "remote:" plus a field of the server data; otherwise "local:" plus the
        // local world's absolute, normalized path; with neither, it is empty and nothing is
        // loaded.
        String server = mc.m_91089_() != null
                ? "remote:" + mc.m_91089_().f_105363_
                : mc.m_91092_() != null
                ? "local:" + mc.m_91092_().m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize()
                : "";
        if (server.isEmpty()) return;
        String next = server + "|" + PhoneClientData.selfUuid();
        // An unchanged scope means this store is already open, so nothing is reloaded and entries
        // are not duplicated.
        if (next.equals(scope)) return;
        scope = next;
        // A new token makes callbacks for the previous store stale.
        long token = ++session;
        PhoneOutboxStore disk = new PhoneOutboxStore(mc.f_91069_.toPath().resolve("newphone/outbox"), server,
                PhoneClientData.selfUuid());
        store = disk;
        try {
            IO.execute(() -> {
                try {
                    List<PhoneOutboxStore.Entry> saved = disk.load();
                    // Loaded entries are applied on the game thread, and only if neither the
                    // session nor the store has changed.
                    mc.execute(() -> {
                        if (session != token || store != disk) return;
                        for (PhoneOutboxStore.Entry entry : saved) {
                            // An entry already in CACHE was confirmed by the server, so only its
                            // file is deleted.
                            if (CACHE.containsKey(entry.request.id)) {
                                removeSaved(disk, entry.request.id);
                                continue;
                            }
                            // An entry already live in OUTBOX, sent in this session, keeps its
                            // current state.
                            if (OUTBOX.containsKey(entry.request.id)) continue;
                            // Restored entries become FAILED so the user must tap to retry;
                            // nothing resends on its own. persisted lets retry go straight to
                            // QUEUED, and the non-zero sentAt makes discard ask the server to
                            // delete the message.
                            entry.message.localStatus = "FAILED";
                            entry.message.localError = PhoneSettingsStore.text("Gönderim tamamlanmamış. Yeniden göndermek için dokun.",
                                    "Sending was interrupted. Tap to retry.");
                            Pending pending = new Pending(entry.request, entry.message, null, entry.attachment);
                            pending.persisted = true;
                            pending.sentAt = 1L;
                            OUTBOX.put(entry.request.id, pending);
                        }
                        PhoneClientData.state().messages = all();
                    });
                } catch (Exception ignored) {
                    mc.execute(() -> {
                        if (session == token) PhoneClientData.state().notice = PhoneSettingsStore.text("Bekleyen mesajlar okunamadı; dosyalar korundu.",
                                "Could not read pending messages; files were preserved.");
                    });
                }
            });
        } catch (RejectedExecutionException ignored) {
            // Resetting scope makes the next call try again. store keeps the new store.
            scope = "";
        }
    }


    /**
     * Saves the entry on the I/O thread, then on the game thread marks it QUEUED or FAILED.
     */
    private static void persist(Pending p) {
        p.entry.localStatus = "SAVING";
        p.entry.localError = "";
        p.working = true;
        // The store and session are captured so a scope change during the save makes its result
        // stale.
        PhoneOutboxStore disk = store;
        long token = session;
        if (disk == null) {
            p.working = false;
            fail(p, PhoneSettingsStore.text("Bağlantı hazır değil. Yeniden dene.", "Connection is not ready. Try again."));
            return;
        }
        // The JSON is built on the game thread, so the saved copy reflects the entry as it is now.
        String json = PhoneOutboxStore.serialize(new PhoneOutboxStore.Entry(p.request, p.entry, p.attachment));
        byte[] media = p.media;
        try {
            IO.execute(() -> {
                String failure = "";
                try {
                    disk.save(json, media);
                } catch (Exception e) {
                    failure = PhoneSettingsStore.text("Kayıt diske yazılamadı. Boş alanı kontrol edip yeniden dene.",
                            "Could not save locally. Check free space and retry.");
                }
                String result = failure;
                Minecraft.m_91087_().execute(() -> {
                    // The result is dropped if the session changed or the entry was removed or
                    // replaced in the meantime.
                    if (token != session || OUTBOX.get(p.request.id) != p) return;
                    p.working = false;
                    if (!result.isEmpty()) {
                        fail(p, result);
                        return;
                    }
                    p.persisted = true;
                    // The media is released after saving; dispatch reads it back from disk.
                    p.media = null;
                    p.entry.localStatus = "QUEUED";
                });
            });
        } catch (RejectedExecutionException ignored) {
            p.working = false;
            fail(p, PhoneSettingsStore.text("Kaydetme sırası dolu. Yeniden dene.", "Save queue is busy. Try again."));
        }
    }


    /**
     * Only FAILED entries can retry, and unknown or non-failed ids return false. A saved entry
     * goes back to QUEUED; an unsaved one is saved again first.
     */
    public static boolean retry(String id) {
        Pending p = OUTBOX.get(id);
        if (p == null || !"FAILED".equals(p.entry.localStatus)) return false;
        p.entry.localError = "";
        if (p.persisted) p.entry.localStatus = "QUEUED";
        else persist(p);
        return true;
    }


    /**
     * Cancels any voice upload, removes the entry and its file through accepted, and refreshes the
     * list. If the entry was ever sent (sentAt > 0), it asks the server to delete it with the
     * channel's action, e.g. GRAM_TEXT uses "DELETE_GRAM_MESSAGE".
     */
    public static boolean discard(String id) {
        Pending pending = OUTBOX.get(id);
        if (pending == null) return false;
        PhoneVoiceNotes.cancelUpload(id);
        accepted(id);
        PhoneClientData.state().messages = all();
        if (pending.sentAt > 0L) PhoneNetwork.sendAction(switch (channel(pending.request.type)) {
            case "GROUP" -> "GROUP_DELETE";
            case "GRAM" -> "DELETE_GRAM_MESSAGE";
            case "TINDER" -> "DELETE_TINDER_MESSAGE";
            default -> "DELETE_MESSAGE";
        }, id, "");
        return true;
    }

    /**
     * Reads the saved attachment on the I/O thread, then transmits on the game thread. Entries
     * without an attachment go through with null media.
     */
    private static void dispatch(Pending p) {
        PhoneOutboxStore disk = store;
        long token = session;
        dispatching = true;
        p.working = true;
        try {
            IO.execute(() -> {
                byte[] media = null;
                String failure = "";
                try {
                    if (p.attachment) media = disk.media(p.request.id);
                } catch (Exception e) {
                    failure = PhoneSettingsStore.text("Kaydın yerel dosyası okunamadı.", "Could not read the locally saved recording.");
                }
                byte[] bytes = media;
                String result = failure;
                Minecraft.m_91087_().execute(() -> {
                    // On a stale session the flags are left alone; clear has already reset
                    // dispatching.
                    if (token != session) return;
                    dispatching = false;
                    p.working = false;
                    // The flags are reset before this identity check, so tick can move on even if
                    // the entry was discarded meanwhile.
                    if (OUTBOX.get(p.request.id) != p) return;
                    if (!result.isEmpty()) {
                        fail(p, result);
                        return;
                    }
                    transmit(p, bytes);
                });
            });
        } catch (RejectedExecutionException ignored) {
            dispatching = false;
            p.working = false;
            fail(p, PhoneSettingsStore.text("İşlem sırası dolu. Yeniden dene.", "Processing queue is busy. Try again."));
        }
    }

    /**
     * Group sends fail at once if the group is gone. Otherwise the entry becomes SENDING and
     * sentAt is set, so tick's 60-second timeout starts now.
     */
    private static void transmit(Pending p, byte[] media) {
        if (p.request.type.startsWith("GROUP_") && PhoneGroupClient.group(p.request.peer) == null) {
            fail(p, PhoneSettingsStore.text("Artık bu grubun üyesi değilsin.", "You are no longer a member of this group."));
            return;
        }
        p.entry.localStatus = "SENDING";
        p.sentAt = System.currentTimeMillis();
        try {
            // The current connection must be the one bound in prepareConnection. If not, the
            // exception sends the entry to fail like any other send error.
            if (Minecraft.m_91087_().m_91403_() == null || Minecraft.m_91087_().m_91403_() != boundConnection)
                throw new IllegalStateException();
            if (p.request.type.endsWith("PHOTO"))
                PhoneNetwork.CHANNEL.sendToServer(new PhonePhotoUploadMessage(p.request.peer, p.entry.body, media, p.request.caption));
            else if (p.request.type.endsWith("VOICE")) PhoneVoiceNotes.upload(p.request, media);
            else PhoneNetwork.sendAction("SEND_MESSAGE", p.request.peer, GSON.toJson(p.request));
        } catch (RuntimeException e) {
            fail(p, PhoneSettingsStore.text("Gönderim kesildi. Kayıt korundu; yeniden dene.",
                    "Sending was interrupted. Your recording is saved; retry."));
        }
    }

    /**
     * A null reason is stored as empty. A failed voice send also cancels its upload.
     */
    private static void fail(Pending p, String reason) {
        p.entry.localStatus = "FAILED";
        p.entry.localError = reason == null ? "" : reason;
        if (p.request.type.endsWith("VOICE")) PhoneVoiceNotes.cancelUpload(p.request.id);
    }

    /**
     * Reports an upload failure for an outbox entry; an unknown id is ignored.
     */
    public static void uploadFailed(String id, String reason) {
        Pending p = OUTBOX.get(id);
        if (p != null) fail(p, reason);
    }

    /**
     * Removes the outbox entry and queues deletion of its file. Unknown ids do nothing, and many
     * callers pass ids that are not in the outbox.
     */
    private static void accepted(String id) {
        Pending p = OUTBOX.remove(id);
        if (p != null && store != null) removeSaved(store, id);
    }

    /**
     * The deletion runs on the same single I/O thread, after any save submitted earlier. If the
     * queue is full the file stays, and restoreForConnection deletes it later once its id is in
     * CACHE.
     */
    private static void removeSaved(PhoneOutboxStore disk, String id) {
        try {
            IO.execute(() -> {
                try {
                    disk.remove(id);
                } catch (Exception cleanup) {
                    System.err.println("[MPhone] Could not clear acknowledged pending message: " + cleanup.getMessage());
                }
            });
        } catch (RejectedExecutionException ignored) {}
    }


    /**
     * First, every SENDING entry is checked for the 60-second timeout; sentAt 1000 fails at now
     * 61001. While a voice upload is still running, sentAt is refreshed, so the timeout counts
     * from the end of the upload.
     */
    public static void tick() {
        long now = System.currentTimeMillis();
        for (Pending p : OUTBOX.values()) {
            if (!"SENDING".equals(p.entry.localStatus)) continue;
            if (PhoneVoiceNotes.uploading(p.request.id)) {
                p.sentAt = now;
            } else if (now - p.sentAt > 60000L) fail(p, PhoneSettingsStore.text(
                    "Sunucu onayı gelmedi. Kayıt korundu; yeniden dene.",
                    "No server acknowledgement. Your recording is saved; retry."));
        }
        // Dispatching happens only with a store, no dispatch in flight, and the bound connection
        // still current.
        if (store == null || dispatching || Minecraft.m_91087_().m_91403_() == null
                || Minecraft.m_91087_().m_91403_() != boundConnection) return;
        for (Pending p : OUTBOX.values()) {
            // The first idle QUEUED entry in outbox order is dispatched, and break limits it to
            // one per tick. Voice entries wait while any voice upload is running.
            if ("QUEUED".equals(p.entry.localStatus) && !p.working && (!p.request.type.endsWith("VOICE")
                    || !PhoneVoiceNotes.uploading())) {
                dispatch(p);
                break;
            }
        }
    }


    /**
     * Local status takes priority; then group wording for read or delivered; then direct read or
     * delivered; otherwise "Sent to server".
     */
    public static String status(PhoneStateData.MessageEntry m) {
        if ("SAVING".equals(m.localStatus)) return PhoneSettingsStore.text("Kaydediliyor…", "Saving…");
        if ("QUEUED".equals(m.localStatus)) return PhoneSettingsStore.text("Sırada…", "Queued…");
        if ("SENDING".equals(m.localStatus)) return PhoneSettingsStore.text("Gönderiliyor…", "Sending…");
        if ("FAILED".equals(m.localStatus))
            return PhoneSettingsStore.text("Gönderilemedi · dokun", "Failed · tap to retry");
        if (m.type.startsWith("GROUP_") && m.read) return PhoneSettingsStore.text("Herkes gördü", "Read by everyone");
        if (m.type.startsWith("GROUP_") && m.delivered)
            return PhoneSettingsStore.text("Herkese teslim edildi", "Delivered to everyone");
        if (m.read) return PhoneSettingsStore.text("Görüldü", "Read");
        if (m.delivered) return PhoneSettingsStore.text("Teslim edildi", "Delivered");
        return PhoneSettingsStore.text("Sunucuya ulaştı", "Sent to server");
    }

    /**
     * Cache plus outbox entries, hiding sends to groups that are no longer known, sorted by
     * timestamp. The sort is stable, so equal timestamps keep cache entries first.
     */
    private static List<PhoneStateData.MessageEntry> all() {
        ArrayList<PhoneStateData.MessageEntry> all = new ArrayList<>(CACHE.values());
        for (Pending p : OUTBOX.values()) if (!p.request.type.startsWith("GROUP_") || PhoneGroupClient.group(p.request.peer) != null)
            all.add(p.entry);
        all.sort(Comparator.comparingLong(m -> m.timestamp));
        return all;
    }

    /**
     * Each id is acked at most once per 3 seconds, and timestamps older than 30 seconds are
     * pruned. Ids go out in batches of 100, so 250 ids send three actions of 100, 100 and 50.
     */
    private static void acknowledge(List<PhoneStateData.MessageEntry> messages) {
        String self = PhoneClientData.selfUuid();
        List<String> ids = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Acknowledge undelivered messages addressed to us, or group messages sent by others
        for (PhoneStateData.MessageEntry m : messages)
            if ((self.equals(m.toUuid) || (m.type.startsWith("GROUP_") && !self.equals(m.fromUuid))) && !m.delivered
                    && now - ACKS.getOrDefault(m.id, 0L) > 3000L) {
                ids.add(m.id);
                ACKS.put(m.id, now);
            }
        for (int i = 0; i < ids.size(); i += 100)
            PhoneNetwork.sendAction("DELIVERY_ACK", "", String.join(",", ids.subList(i, Math.min(ids.size(), i + 100))));
        ACKS.entrySet().removeIf(e -> now - e.getValue() > 30000L);
    }

    /**
     * Resets all state. The session increment makes every pending I/O callback stale.
     */
    public static void clear() {
        session++;
        scope = "";
        store = null;
        boundConnection = null;
        boundSelf = "";
        dispatching = false;
        CACHE.clear();
        OUTBOX.clear();
        MORE.clear();
        GROUP_JOINS.clear();
        REQUESTS.clear();
        ACKS.clear();
    }

    /**
     * One unconfirmed send. media is held only until saved; sentAt 0 means never sent; persisted
     * means it is saved on disk; working is true while an I/O job for it is in flight.
     */
    private static final class Pending {
        final PhoneSendRequest request;
        final PhoneStateData.MessageEntry entry;
        final boolean attachment;
        byte[] media;
        long sentAt;
        boolean persisted, working;

        Pending(PhoneSendRequest request, PhoneStateData.MessageEntry entry, byte[] media, boolean attachment) {
            this.request = request;
            this.entry = entry;
            this.media = media;
            this.attachment = attachment;
        }
    }
}
