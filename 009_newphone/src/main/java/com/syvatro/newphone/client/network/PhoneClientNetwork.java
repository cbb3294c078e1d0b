/*
 * Client entry points for data pushed by the server. Photos, bank, emergency and video frames go
 * straight to their stores, while phone and social state arrive as JSON that may be split into
 * chunks. receiveChunk reassembles chunks in strict index order under a lock, then passes the
 * joined JSON to receiveState or receiveSocialState. receiveState installs the decoded state, then
 * compares call status, messages and requests before and after to play sounds, open the call
 * screen and prepare or clear video textures. receiveSocialState does the same for notifications
 * and follows.
 */
package com.syvatro.newphone.client.network;

import com.google.gson.Gson;
import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.client.data.PhoneBankClientData;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.duo.DuoTransitionScreen;
import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.video.PhoneVideoStreamClient;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCallScreen;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.network.message.PhoneVideoFrameDataMessage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class PhoneClientNetwork {
    /**
     * Cap on unfinished transfers held at once; above it, the earliest-inserted keys are evicted.
     */
    private static final int MAX_PENDING_PHONE_STATES = 8;
    /**
     * A transfer whose latest chunk is more than this many milliseconds old is dropped when the
     * next chunk of any transfer arrives.
     */
    private static final long PHONE_STATE_TIMEOUT_MS = 10_000L;
    private static final Gson GSON = new Gson();
    /**
     * Insertion order lets the eviction loop find the oldest key; every access synchronizes on
     * this map.
     */
    private static final Map<String, PendingPhoneState> PENDING_PHONE_STATES = new LinkedHashMap<>();

    private PhoneClientNetwork() {
    }

    public static void receivePhoto(String photoId, byte[] imageData) {
        PhonePhotoStore.receive(photoId, imageData);
    }

    public static void receiveBankState(String json) {
        PhoneBankClientData.applyStateJson(json);
    }

    public static void receiveEmergencyState(String json) {
        EmergencyClientData.applyStateJson(json);
    }

    public static void receiveStateChunk(String transferId, int chunkIndex, int chunkCount, String jsonChunk) {
        receiveChunk(false, transferId, chunkIndex, chunkCount, jsonChunk);
    }

    public static void receiveSocialStateChunk(String transferId, int chunkIndex, int chunkCount, String jsonChunk) {
        receiveChunk(true, transferId, chunkIndex, chunkCount, jsonChunk);
    }

    private static void receiveChunk(boolean social, String transferId, int chunkIndex, int chunkCount, String jsonChunk) {
        // Null chunks and chunks longer than 30000 characters are refused before any bookkeeping.
        if (jsonChunk == null || jsonChunk.length() > 30000) {
            System.err.println("[MPhone] Rejected invalid phone state chunk.");
            return;
        }
        // A single-chunk transfer is applied directly and needs no valid transfer id.
        if (chunkCount == 1 && chunkIndex == 0) {
            if (social) receiveSocialState(jsonChunk);
            else receiveState(jsonChunk);
            return;
        }
        // A multi-chunk transfer needs a non-blank id, 2 to 100000 chunks and an index inside that
        // count.
        if (transferId == null || transferId.isBlank()
                || chunkCount < 2 || chunkCount > 100_000 || chunkIndex < 0 || chunkIndex >= chunkCount) {
            System.err.println("[MPhone] Rejected invalid phone state chunk.");
            return;
        }
        String completeJson;
        synchronized (PENDING_PHONE_STATES) {
            long now = System.currentTimeMillis();
            // Expired transfers are purged only here, on each incoming chunk, not on a timer.
            PENDING_PHONE_STATES.entrySet()
                    .removeIf(entry -> now - entry.getValue().createdAt > PHONE_STATE_TIMEOUT_MS);
            // The prefix keeps phone and social transfers that share an id apart.
            String key = (social ? "social:" : "phone:") + transferId;
            PendingPhoneState pending = PENDING_PHONE_STATES.get(key);
            // Index 0 always starts over and discards any partial transfer under the same key.
            if (chunkIndex == 0) {
                pending = new PendingPhoneState(chunkCount, now);
                PENDING_PHONE_STATES.put(key, pending);
            }
            // Chunks must arrive in order. For example, with chunkCount 3 and chunks 0 and 1
            // already received, received is 2, so only index 2 is accepted. A gap, a repeat or a
            // changed count drops the whole transfer.
            if (pending == null || pending.chunkCount != chunkCount || pending.received != chunkIndex) {
                PENDING_PHONE_STATES.remove(key);
                return;
            }
            pending.add(chunkIndex, jsonChunk);
            // Refreshing createdAt makes the timeout run from the latest chunk rather than the
            // first.
            pending.createdAt = now;
            if (!pending.complete()) {
                // Eviction runs only while a transfer is still incomplete. With eight open
                // transfers, a ninth removes the earliest-inserted key, which can be the transfer
                // just updated if it is the oldest.
                while (PENDING_PHONE_STATES.size() > MAX_PENDING_PHONE_STATES) {
                    Iterator<String> oldest = PENDING_PHONE_STATES.keySet().iterator();
                    if (!oldest.hasNext()) break;
                    oldest.next();
                    oldest.remove();
                }
                return;
            }
            // The JSON is joined inside the lock but applied outside it, so the state handlers
            // never run while holding the map.
            completeJson = pending.join();
            PENDING_PHONE_STATES.remove(key);
        }
        if (social) receiveSocialState(completeJson);
        else receiveState(completeJson);
    }

    /**
     * After this clear, later chunks of a dropped transfer find no entry and are rejected until a
     * new index 0 arrives.
     */
    public static void clearPendingStateTransfers() {
        synchronized (PENDING_PHONE_STATES) {
            PENDING_PHONE_STATES.clear();
        }
    }

    public static void receiveState(String json) {
        if (json == null || json.isBlank()) return;
        try {
            // Snapshots are taken before decoding so the sound manager and the call logic can
            // compare old and new values.
            String previousCallStatus = PhoneClientData.callStatus();
            List<PhoneStateData.MessageEntry> previousMessages = PhoneClientData.messagesSnapshot();
            List<PhoneStateData.PlayerEntry> previousRequests = PhoneClientData.incomingRequests();
            PhoneStateData state = GSON.fromJson(json, PhoneStateData.class);
            // A history-only state updates messages alone and skips the state install, the sounds
            // and the call handling.
            if (state != null && state.historyOnly) {
                PhoneMessageClient.update(state);
                return;
            }
            if (state == null) return;
            // The new state is installed between prepareConnection, which gets the state's
            // selfUuid, and restoreForConnection; these three calls stay in this order.
            PhoneMessageClient.prepareConnection(state.selfUuid);
            PhoneClientData.setState(state);
            PhoneMessageClient.restoreForConnection();
            String currentCallStatus = PhoneClientData.callStatus();
            PhoneSoundManager.onPhoneStateUpdated(previousCallStatus, currentCallStatus,
                    previousMessages, PhoneClientData.messagesSnapshot(),
                    previousRequests, PhoneClientData.incomingRequests());
            // Reacts only to the move out of IDLE, so each new call opens the screen once rather
            // than on every update.
            if ("IDLE".equals(previousCallStatus) && !"IDLE".equals(currentCallStatus)) {
                Minecraft minecraft = Minecraft.m_91087_();
                // Nothing opens when a call or transition screen is already showing.
                if (minecraft != null && !(minecraft.f_91080_ instanceof ZPhoneCallScreen)
                        && !(minecraft.f_91080_ instanceof DuoTransitionScreen)) {
                    // An incoming call opens the call screen only over a phone screen that is
                    // already open. Any other non-idle status opens it from anywhere, first
                    // selecting the phone that PhoneInventoryUtil.findPhone returns when no phone
                    // screen is open.
                    if ("INCOMING".equals(currentCallStatus)) {
                        if (minecraft.f_91080_ instanceof AbstractZPhoneScreen) {
                            PhoneNavigationState.open(minecraft, minecraft.f_91080_, new ZPhoneCallScreen());
                        }
                    } else if (minecraft.f_91080_ instanceof AbstractZPhoneScreen) {
                        PhoneNavigationState.open(minecraft, minecraft.f_91080_, new ZPhoneCallScreen());
                    } else {
                        PhoneDeviceSession.select(PhoneInventoryUtil.findPhone(minecraft.f_91074_));
                        minecraft.m_91152_(new ZPhoneCallScreen());
                    }
                }
            }
            // A return to IDLE clears the call textures; otherwise, each update of an active video
            // call prepares the video stream.
            if (!"IDLE".equals(previousCallStatus) && "IDLE".equals(currentCallStatus)) {
                PhoneVideoStreamClient.clearCallTextures();
            } else if (PhoneClientData.isVideoCall() && "ACTIVE".equals(currentCallStatus)) {
                PhoneVideoStreamClient.prepareForVideoCall();
            }
        } catch (RuntimeException exception) {
            System.err.println("[MPhone] Could not decode phone state: " + exception.getMessage());
        }
    }

    public static void receiveSocialState(String json) {
        List<PhoneSocialStateData.NotificationEntry> previousNotifications = PhoneSocialClientData.notificationSnapshot();
        List<PhoneSocialStateData.FollowEntry> previousFollows = PhoneSocialClientData.followSnapshot();
        // Null is passed on as an empty string.
        PhoneSocialClientData.applyStateJson(json == null ? "" : json);
        PhoneSoundManager.onSocialStateUpdated(previousNotifications, PhoneSocialClientData.notificationSnapshot(),
                previousFollows, PhoneSocialClientData.followSnapshot());
    }

    public static void receiveVideoFrame(PhoneVideoFrameDataMessage message) {
        PhoneVideoStreamClient.receiveFrame(message);
    }

    /**
     * Builds the JSON by appending chunks in the order they arrive, so it is correct only because
     * receiveChunk accepts indexes strictly in sequence; received doubles as the next expected
     * index.
     */
    private static final class PendingPhoneState {
        private final StringBuilder json = new StringBuilder();
        private final int chunkCount;
        private long createdAt;
        private int received;

        private PendingPhoneState(int chunkCount, long createdAt) {
            this.chunkCount = chunkCount;
            this.createdAt = createdAt;
        }

        private void add(int index, String chunk) {
            json.append(chunk);
            received++;
        }

        private boolean complete() {
            return received == chunkCount;
        }

        private String join() {
            return json.toString();
        }
    }
}
