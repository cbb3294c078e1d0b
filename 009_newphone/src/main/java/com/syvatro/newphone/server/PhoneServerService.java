/*
 * Runs the server side of a phone feature: it takes client action strings and uploads, checks
 * them, changes saved data, then pushes fresh state back to the players involved. handleAction
 * normalises the action name, sends some prefixes to other services and puts the rest through one
 * switch to private handlers. Most handlers follow the same steps: copy a snapshot from the saved
 * data, change the copy, write it back with replace, then call sendState for the sender and for
 * the peer when that peer is online. Static maps hold state that lives only in memory: active
 * calls, typing markers, rate-limit timestamps, the last message revision sent to each player,
 * video frame trackers and bank results per server. Calls start in RINGING and become ACTIVE when
 * accepted; tickCalls, validateCallForPlayer and handlePlayerUnavailable end calls that time out
 * or are interrupted, and record call history for both sides.
 */
package com.syvatro.newphone.server;

import com.google.gson.Gson;
import com.syvatro.newphone.ZPhoneItem;
import com.syvatro.newphone.integration.currency.PhoneBankJournal;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.syvatro.newphone.integration.voice.PhoneVoiceManager;
import com.syvatro.newphone.marketplace.MarketplaceManager;
import com.syvatro.newphone.marketplace.trade.TradeManager;
import com.syvatro.newphone.moderation.PhoneModerationData;
import com.syvatro.newphone.moderation.PhoneModerationManager;
import com.syvatro.newphone.network.PhoneBankStateData;
import com.syvatro.newphone.network.PhoneBankTransferRequest;
import com.syvatro.newphone.network.PhoneImageLimits;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneSharedPostData;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.network.message.PhoneActionMessage;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;
import com.syvatro.newphone.network.message.PhoneSocialAssetUploadMessage;
import com.syvatro.newphone.network.message.PhoneSocialPostUploadMessage;
import com.syvatro.newphone.network.message.PhoneVideoFrameUploadMessage;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;
import com.syvatro.newphone.server.data.PhoneSocialSavedData;
import com.syvatro.newphone.server.emergency.EmergencyDispatchManager;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * public static methods. The static maps are plain HashMaps with no locking, so callers must keep
 * all access on one thread.
 */
public final class PhoneServerService {
    private static final Gson GSON = new Gson();
    /**
     * Typing markers keyed "senderUuid|channel", so each sender has at most one marker per
     * channel. Each value carries an absolute expiry time in milliseconds. sendState removes
     * expired entries as it walks the map; sending a message, blocking and logging out also remove
     * markers.
     */
    private static final Map<String, TypingState> TYPING = new HashMap<>();
    /**
     * Game tick of each player's last non-story social upload, keyed "senderUuid|PLATFORM" so
     * every platform has its own cooldown.
     */
    private static final Map<String, Long> LAST_SOCIAL_UPLOAD_TICK = new HashMap<>();
    /**
     * The remaining-seconds math in handleSocialPostUpload divides by 20, so 160 ticks is reported
     * as 8 seconds.
     */
    private static final long SOCIAL_UPLOAD_COOLDOWN_TICKS = 160L;
    /**
     * Applied in acceptVoiceCall, validateCallForPlayer and tickCalls, and matches the 15 seconds
     * named in the missed-call notices.
     */
    private static final long RING_TIMEOUT_MS = 15_000L;
    /**
     * When a player's history grows past this cap, addCallHistoryToSnapshot drops the oldest
     * entries from the head of the list.
     */
    private static final int MAX_CALL_HISTORY_PER_PLAYER = 50;
    /**
     * Each call is stored twice, once under the caller's UUID and once under the callee's, and
     * both keys point to the same ServerCall object. A lookup by either participant therefore
     * finds the call, and containsKey tells whether a player is busy.
     */
    private static final Map<UUID, ServerCall> CALLS = new HashMap<>();
    /**
     * The messageRevision last sent to each player. When it equals the current revision, sendState
     * sends an empty message list and sets messagesUnchanged.
     */
    private static final Map<UUID, Long> SENT_MESSAGE_REVISIONS = new HashMap<>();
    /**
     * Wall-clock time of the last frame forwarded for each sender, used to space frames at least
     * VIDEO_FRAME_MIN_INTERVAL_MS apart.
     */
    private static final Map<UUID, Long> LAST_VIDEO_FRAME_AT = new HashMap<>();
    /**
     * The highest frame sequence forwarded for each sender. The default of -1 lets a first frame
     * with sequence 0 through.
     */
    private static final Map<UUID, Long> LAST_VIDEO_SEQUENCE = new HashMap<>();
    /**
     * A 70 ms gap allows at most about 14 forwarded frames per second per sender.
     */
    private static final long VIDEO_FRAME_MIN_INTERVAL_MS = 70L;
    /**
     * Timestamps for rateLimited, keyed "senderUuid|bucket", so each named bucket is throttled on
     * its own for each player.
     */
    private static final Map<String, Long> LAST_ACTION_AT = new HashMap<>();
    private static final long ATTACHMENT_MIN_INTERVAL_MS = 750L;
    private static final long CONTACT_REQUEST_MIN_INTERVAL_MS = 2_500L;
    private static final long TYPING_MIN_INTERVAL_MS = 280L;
    private static final long CALL_START_MIN_INTERVAL_MS = 2_500L;
    private static final long SOCIAL_INTERACTION_MIN_INTERVAL_MS = 220L;
    private static final long FOLLOW_REQUEST_MIN_INTERVAL_MS = 1_500L;
    private static final long TINDER_SWIPE_MIN_INTERVAL_MS = 280L;
    private static final long PROFILE_ASSET_MIN_INTERVAL_MS = 1_500L;
    private static final long BANK_TRANSFER_MIN_INTERVAL_MS = 750L;
    private static final long BANK_SYNC_MIN_INTERVAL_MS = 350L;
    /**
     * Five minutes: cached bank results older than this are purged on the next lookup for the same
     * server.
     */
    private static final long BANK_REQUEST_TTL_MS = 5L * 60L * 1000L;
    /**
     * Weak keys let the per-server cache go once a server instance is no longer referenced. Each
     * inner map is keyed "senderUuid|requestId" and holds the result a client gets back if it
     * repeats the same request.
     */
    private static final Map<MinecraftServer, Map<String, CachedBankTransfer>> BANK_REQUEST_RESULTS =
            new WeakHashMap<>();

    private PhoneServerService() {
    }

    /**
     * Entry point for every action message. The order of checks matters: MARKET_TRADE and MOD_
     * actions are handled before the moderation gate, so they never pass through require. Every
     * later action must pass require for the platform that PhoneModerationData derives from the
     * action and body. Action names are trimmed and upper-cased, so "sync" and " SYNC " both reach
     * the SYNC case. Names no branch knows fall through to the empty default and are ignored.
     */
    public static void handleAction(ServerPlayer sender, PhoneActionMessage message) {
        if (sender == null || sender.f_8924_ == null) {
            return;
        }
        String action = message.action().trim().toUpperCase(Locale.ROOT);
        if (action.equals("MARKET_TRADE")) {
            TradeManager.handle(sender, message.body());
            return;
        }
        if (action.startsWith("MOD_")) {
            PhoneModerationManager.handle(sender, action, message.targetUuid(), message.body());
            return;
        }
        // require decides whether the sender may use the platform this action belongs to; a false
        // result silently drops the action.
        if (!PhoneModerationManager.require(
                sender,
                PhoneModerationData.actionPlatform(action, message.body()))) {
            return;
        }
        if (action.equals("MARKETPLACE")) {
            MarketplaceManager.handle(sender, message.body());
            return;
        }
        if (action.startsWith("EMERGENCY_")) {
            EmergencyDispatchManager.handleAction(
                    sender, action, message.targetUuid(), message.body());
            return;
        }
        if (action.startsWith("GROUP_")) {
            PhoneGroupService.handle(sender, action, message.targetUuid(), message.body());
            return;
        }
        // These three message actions go to PhoneMessagingService before the switch, so the older
        // per-type send cases below never see them.
        if (Set.of("SEND_MESSAGE", "HISTORY_PAGE", "DELIVERY_ACK").contains(action)) {
            PhoneMessagingService.handle(sender, action, message.targetUuid(), message.body());
            return;
        }

        switch (action) {
            case "PHONE_MODEL" -> {
                // rateLimited returns true when the call is too soon, so the model is only changed
                // when 150 ms have passed in this bucket.
                if (!rateLimited(sender, "PHONE_MODEL", 150L)) {
                    PhoneModelSelectionService.select(sender, message.body());
                }
            }
            case "SYNC" -> sendState(sender, "");
            case "SYNC_FULL" -> sendFullState(sender, "");
            case "PHOTO_GET" -> sendRequestedPhoto(sender, message.targetUuid());
            case "VOICE_GET" -> {
                // A throttled voice download still gets an error reply for that id, so the client
                // can clear its loading state instead of waiting.
                if (!rateLimited(sender, "VOICE_GET", 500L)) {
                    PhoneVoiceStorage.download(sender, message.targetUuid());
                } else {
                    PhoneVoiceStorage.error(sender, message.targetUuid(), "Biraz bekleyip yeniden dokun.");
                }
            }
            case "VOICE_CANCEL" -> PhoneVoiceStorage.cancelDownload(sender);
            case "SOCIAL_SYNC" -> sendSocialStateMetadata(sender);
            case "SOCIAL_SYNC_FULL" -> sendSocialState(sender);
            case "SOCIAL_MANAGE_POST" -> {
                // The body is "ref|OPERATION" split at the first pipe; for example "abc|DELETE"
                // gives ["abc", "DELETE"]. A body with no pipe or an unknown operation is dropped
                // without any reply.
                String[] parts = message.body().split("\\|", 2);
                if (parts.length == 2 && Set.of("ARCHIVE", "RESTORE", "DELETE").contains(parts[1])) {
                    boolean success = PhoneSocialSavedData.get(sender.f_8924_).managePost(
                            sender.m_20148_(), parts[0], message.targetUuid(), parts[1]);
                    sendState(sender, success
                            ? "Gönderi güncellendi."
                            : "İşlem yapılamadı. Profilde 50 gönderi varsa önce yer aç.");
                    // Every player's social metadata is refreshed after the attempt, even when
                    // managePost returned false.
                    broadcastSocialStateMetadata(sender.f_8924_);
                }
            }
            case "SOCIAL_PROFILE_ASSETS" -> sendSocialProfileAssets(sender, message.targetUuid());
            case "TINDER_BIO" -> updateTinderBio(sender, message.body());
            case "TINDER_ENABLED" -> updateTinderEnabled(sender, message.body());
            case "TINDER_SETTINGS" -> updateTinderSettings(sender, message.body());
            case "TINDER_PHOTO_CLEAR" -> clearTinderPhoto(sender);
            case "TINDER_SWIPE" -> handleTinderSwipe(sender, message.targetUuid(), message.body());
            case "TINDER_RESET_PASSES" -> resetTinderPasses(sender);
            case "SOCIAL_GRAM_BIO" -> updateSocialGramBio(sender, message.body());
            case "SOCIAL_GRAM_PHOTO_CLEAR" -> clearSocialGramPhoto(sender);
            // Each social case fixes a platform and interaction type; secondaryId stays empty here
            // and is only filled by handleSocialReply for threaded replies.
            case "SOCIAL_GRAM_TOGGLE_LIKE" ->
                    handleSocialInteraction(sender, "BLOCKGRAM", "LIKE", message.targetUuid(), "", "");
            case "SOCIAL_GRAM_COMMENT" ->
                    handleSocialInteraction(sender, "BLOCKGRAM", "COMMENT", message.targetUuid(), "", message.body());
            case "SOCIAL_GRAM_COMMENT_LIKE" ->
                    handleSocialInteraction(sender, "BLOCKGRAM", "COMMENT_LIKE", message.targetUuid(), "", "");
            case "SOCIAL_GRAM_SHARE" ->
                    handleSocialInteraction(sender, "BLOCKGRAM", "SHARE", message.targetUuid(), "", "");
            case "SOCIAL_GRAM_DELETE" -> handleSocialGramDelete(sender, message.targetUuid());
            case "SOCIAL_GRAM_STORY_VIEW" -> handleSocialStoryView(sender, message.targetUuid());
            case "SOCIAL_POST_TOGGLE_LIKE" ->
                    handleSocialInteraction(sender, "BLOCKPOST", "LIKE", message.targetUuid(), "", "");
            case "SOCIAL_POST_TOGGLE_REPOST" ->
                    handleSocialInteraction(sender, "BLOCKPOST", "REPOST", message.targetUuid(), "", "");
            case "SOCIAL_POST_COMMENT" ->
                    handleSocialInteraction(sender, "BLOCKPOST", "COMMENT", message.targetUuid(), "", message.body());
            case "SOCIAL_POST_REPLY" -> handleSocialReply(sender, message.targetUuid(), message.body());
            case "SOCIAL_POST_COMMENT_LIKE" ->
                    handleSocialInteraction(sender, "BLOCKPOST", "COMMENT_LIKE", message.targetUuid(), "", "");
            case "SOCIAL_POST_DELETE" -> handleSocialPostDelete(sender, message.targetUuid());
            case "SOCIAL_POST_BIO" -> updateSocialPostBio(sender, message.body());
            case "SOCIAL_FOLLOW_REQUEST" -> handleSocialFollowRequest(sender, message.body(), message.targetUuid());
            case "SOCIAL_FOLLOW_ACCEPT" -> handleSocialFollowDecision(sender, message.body(), message.targetUuid(), true);
            case "SOCIAL_FOLLOW_ACCEPT_BACK" -> handleSocialFollowAcceptBack(sender, message.body(), message.targetUuid());
            case "SOCIAL_FOLLOW_DECLINE" -> handleSocialFollowDecision(sender, message.body(), message.targetUuid(), false);
            case "SOCIAL_FOLLOW_REMOVE" -> handleSocialFollowRemove(sender, message.body(), message.targetUuid());
            case "SOCIAL_NOTIFICATIONS_READ" -> handleSocialNotificationsRead(sender, message.body());
            case "SOCIAL_NOTIFICATIONS_CLEAR" -> handleSocialNotificationsClear(sender, message.body());
            case "FRIEND_REQUEST" -> sendFriendRequest(sender, message.body());
            case "ACCEPT_FRIEND_REQUEST" -> acceptFriendRequest(sender, message.targetUuid());
            case "DECLINE_FRIEND_REQUEST" -> declineFriendRequest(sender, message.targetUuid());
            case "CANCEL_FRIEND_REQUEST" -> cancelFriendRequest(sender, message.targetUuid());
            case "REMOVE_CONTACT" -> removeContact(sender, message.targetUuid());
            case "BLOCK_CONTACT" -> blockContact(sender, message.targetUuid());
            case "UNBLOCK_CONTACT" -> unblockContact(sender, message.targetUuid());
            case "SEND_TEXT" -> sendText(sender, message.targetUuid(), message.body(), "", "TEXT");
            case "SEND_GRAM_TEXT" -> sendText(sender, message.targetUuid(), message.body(), "", "GRAM_TEXT");
            case "SEND_TINDER_TEXT" -> sendText(sender, message.targetUuid(), message.body(), "", "TINDER_TEXT");
            case "SEND_GRAM_POST" -> sendGramPost(sender, message.targetUuid(), message.body());
            case "SEND_REPLY" -> sendReply(sender, message.targetUuid(), message.body(), false);
            case "SEND_GRAM_REPLY" -> sendReply(sender, message.targetUuid(), message.body(), true);
            case "SEND_LOCATION" -> sendAttachment(sender, message.targetUuid(), "LOCATION", message.body());
            case "DELETE_MESSAGE" -> deleteMessage(sender, message.targetUuid(), false);
            case "DELETE_GRAM_MESSAGE" -> deleteMessage(sender, message.targetUuid(), true);
            case "DELETE_TINDER_MESSAGE" -> deleteMessageInChannel(sender, message.targetUuid(), "TINDER");
            case "MARK_READ" -> markRead(sender, message.targetUuid(), false);
            case "MARK_GRAM_READ" -> markRead(sender, message.targetUuid(), true);
            case "MARK_TINDER_READ" -> markReadInChannel(sender, message.targetUuid(), "TINDER");
            case "TYPING" -> updateTyping(sender, message.targetUuid(), message.body());
            case "CALL_START" -> startCall(sender, message.targetUuid(), false);
            case "CALL_START_VIDEO" -> startCall(sender, message.targetUuid(), true);
            case "CALL_VIDEO_CAMERA_STATE" ->
                    updateVideoCameraState(sender, message.targetUuid(), message.body());
            case "CALL_ACCEPT" -> acceptVoiceCall(sender, message.targetUuid());
            case "CALL_DECLINE" -> declineVoiceCall(sender, message.targetUuid());
            case "CALL_END" -> endVoiceCallFromClient(sender, message.targetUuid());
            case "CALL_POSE_START" -> updateCallPose(sender, message.targetUuid(), true);
            case "CALL_POSE_STOP" -> updateCallPose(sender, message.targetUuid(), false);
            // Bank sync has its own 350 ms bucket and sends empty result fields, so the client
            // only refreshes balances and account details.
            case "BANK_SYNC" -> {
                if (!rateLimited(sender, "BANK_SYNC", BANK_SYNC_MIN_INTERVAL_MS)) {
                    sendBankState(sender, "", "", "", "");
                }
            }
            case "BANK_TRANSFER" -> handleBankTransfer(sender, message.targetUuid(), message.body());
            default -> {
            }
        }
    }

    /**
     * Processes a currency transfer with idempotency keyed by the client's requestId. The cache
     * lookup runs before any other check, so a repeated request gets the first outcome back and
     * does not reach the transfer a second time. Failed checks and final results are stored
     * through completeBankRequest. A PENDING result is only sent, not cached, so a later retry
     * falls back to the journal lookup in cachedBankTransfer.
     */
    private static void handleBankTransfer(ServerPlayer sender, String targetRaw, String body) {
        if (rateLimited(sender, "BANK_TRANSFER", BANK_TRANSFER_MIN_INTERVAL_MS)) {
            return;
        }
        PhoneBankTransferRequest request = PhoneBankTransferRequest.decode(body);
        // A body that does not decode has no request id to echo back, so the reply carries an
        // empty id.
        if (request == null) {
            sendBankState(sender, "INVALID_AMOUNT", "", "", "");
            return;
        }
        CachedBankTransfer cached = cachedBankTransfer(sender, request.requestId);
        if (cached != null) {
            sendBankState(sender, cached.resultCode, cached.peerName, cached.amountText, request.requestId);
            return;
        }
        UUID targetId = parseUuid(targetRaw);
        if (targetId == null) {
            completeBankRequest(sender, request.requestId, "INVALID_TARGET", "", "");
            return;
        }
        if (targetId.equals(sender.m_20148_())) {
            completeBankRequest(sender, request.requestId, "SELF_TRANSFER", sender.m_36316_().getName(), "");
            return;
        }
        PhoneCommunicationSavedData.Snapshot phoneState =
                PhoneCommunicationSavedData.get(sender.f_8924_).copySnapshot();
        String self = sender.m_20148_().toString();
        String target = targetId.toString();
        // The contact check reads only the sender's own contact list, while a block in either
        // direction rejects the transfer.
        if (!phoneState.contacts.getOrDefault(self, List.of()).contains(target)
                || isBlockedEither(sender.f_8924_, sender.m_20148_(), targetId)) {
            completeBankRequest(sender, request.requestId, "NOT_CONTACT", "", "");
            return;
        }
        ServerPlayer onlineTarget = sender.f_8924_.m_6846_().m_11259_(targetId);
        // The recipient's display name comes from the online player when found, otherwise from the
        // stored known names, falling back to "Player".
        String targetName = onlineTarget != null
                ? onlineTarget.m_36316_().getName()
                : phoneState.knownNames.getOrDefault(target, "Player");
        PhoneCurrencyIntegration.TransferResult result = PhoneCurrencyManager.transfer(
                sender, targetId, request.currencyId, request.coreAmount, request.requestId);
        String resultCode = bankResultCode(result);
        if (result.status() == PhoneCurrencyIntegration.TransferStatus.PENDING) {
            sendBankState(sender, resultCode, targetName, result.amountText(), request.requestId);
        } else {
            completeBankRequest(sender, request.requestId, resultCode, targetName, result.amountText());
        }
        // The recipient is told only when the transfer succeeded and they are online; their
        // message has an empty request id because they did not send the request.
        if (result.success() && onlineTarget != null) {
            sendBankState(onlineTarget, "RECEIVED", sender.m_36316_().getName(), result.amountText(), "");
        }
    }

    /**
     * Turns each transfer status into the result code the client expects. SUCCESS becomes "SENT"
     * and UNAVAILABLE becomes "MOD_MISSING"; every other status keeps its own name.
     */
    private static String bankResultCode(PhoneCurrencyIntegration.TransferResult result) {
        return switch (result.status()) {
            case SUCCESS -> "SENT";
            case UNAVAILABLE -> "MOD_MISSING";
            case INVALID_AMOUNT -> "INVALID_AMOUNT";
            case INSUFFICIENT_FUNDS -> "INSUFFICIENT_FUNDS";
            case ACCOUNT_UNAVAILABLE -> "ACCOUNT_UNAVAILABLE";
            case TARGET_OFFLINE -> "TARGET_OFFLINE";
            case FAILED -> "FAILED";
            case PENDING -> "PENDING";
        };
    }

    /**
     * Looks up a finished result for this sender and request id, first in the in-memory map for
     * this server and then in the persistent bank journal. Entries older than BANK_REQUEST_TTL_MS
     * are purged first. For example, an entry completed at 1,000 is removed at 301,001, because
     * 300,001 is more than 300,000. A journal hit is turned back into a cached entry so later
     * retries skip the journal.
     */
    private static CachedBankTransfer cachedBankTransfer(ServerPlayer sender, String requestId) {
        long now = System.currentTimeMillis();
        Map<String, CachedBankTransfer> results = BANK_REQUEST_RESULTS.computeIfAbsent(
                sender.f_8924_, ignored -> new HashMap<>());
        results.entrySet().removeIf(entry -> now - entry.getValue().completedAt > BANK_REQUEST_TTL_MS);
        String key = sender.m_20148_() + "|" + requestId;
        CachedBankTransfer cached = results.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            PhoneBankJournal.Entry receipt = PhoneBankJournal.get(sender.f_8924_)
                    .find(sender.m_20148_(), requestId);
            // A journal entry that has no result yet counts as not processed, so the caller goes
            // on to run the transfer.
            if (receipt == null || receipt.result() == null) {
                return null;
            }
            // The peer name is rebuilt from the receipt's target: the online player's name, else
            // the stored known name, else "Player".
            ServerPlayer target = sender.f_8924_.m_6846_().m_11259_(receipt.target);
            String name = target != null
                    ? target.m_36316_().getName()
                    : PhoneCommunicationSavedData.get(sender.f_8924_).copyMetadata()
                            .knownNames.getOrDefault(receipt.target.toString(), "Player");
            cached = new CachedBankTransfer(
                    bankResultCode(receipt.result()), name, receipt.result().amountText(), now);
            results.put(key, cached);
            return cached;
        } catch (IOException error) {
            LogUtils.getLogger().warn("Bank receipt lookup unavailable", error);
            // Report the request as pending so it is not run a second time.
            return new CachedBankTransfer("PENDING", "", "", now);
        }
    }

    /**
     * Stores the outcome under "senderUuid|requestId" with the current time, then replies with the
     * same request id so the client can match the reply to its request.
     */
    private static void completeBankRequest(
            ServerPlayer sender, String requestId, String resultCode, String peerName, String amountText) {
        String key = sender.m_20148_() + "|" + requestId;
        BANK_REQUEST_RESULTS.computeIfAbsent(sender.f_8924_, ignored -> new HashMap<>()).put(
                key, new CachedBankTransfer(resultCode, peerName, amountText, System.currentTimeMillis()));
        sendBankState(sender, resultCode, peerName, amountText, requestId);
    }

    /**
     * Routes an uploaded photo by its id prefix. "market-" and "avatar-" go to other services.
     * "group-" and "gram-" are stripped and decide the message type; for example "gram-123"
     * becomes id "123" with type GRAM_PHOTO. Any other id is kept whole and sent as PHOTO.
     */
    public static void handlePhotoUpload(ServerPlayer sender, PhonePhotoUploadMessage message) {
        if (sender == null || message == null) {
            return;
        }
        if (message.photoId().startsWith("market-")) {
            MarketplaceManager.upload(sender, message);
            return;
        }
        if (message.photoId().startsWith("avatar-")) {
            PhoneGroupService.avatar(sender, message);
            return;
        }
        PhoneSendRequest request = new PhoneSendRequest();
        boolean group = message.photoId().startsWith("group-");
        boolean gram = message.photoId().startsWith("gram-");
        request.id = group
                ? message.photoId().substring("group-".length())
                : gram ? message.photoId().substring("gram-".length()) : message.photoId();
        request.peer = message.targetUuid();
        request.type = group ? "GROUP_PHOTO" : gram ? "GRAM_PHOTO" : "PHOTO";
        request.caption = message.caption();
        // The image bytes are handed to PhoneMessagingService.send along with the request built
        // above.
        PhoneMessagingService.send(sender, request, message.imageData());
    }

    /**
     * Stores a PHOTO or LOCATION message between contacts. In this class it is called only for
     * LOCATION. Bad input is rejected before the rate limit is checked, so a rejected request does
     * not use up the LOCATION bucket. The body is cut to 160 characters only after every check,
     * while sendText rejects long bodies instead of cutting them.
     */
    private static void sendAttachment(
            ServerPlayer sender, String rawUuid, String type, String rawBody) {
        UUID targetId = parseUuid(rawUuid);
        String body = rawBody == null ? "" : rawBody.trim();
        if (targetId == null || targetId.equals(sender.m_20148_()) || body.isEmpty()) {
            sendState(sender, "İçerik gönderilemedi.");
            return;
        }
        if (!"PHOTO".equals(type) && !"LOCATION".equals(type)) {
            return;
        }
        if ("LOCATION".equals(type)
                && rateLimited(sender, "LOCATION", ATTACHMENT_MIN_INTERVAL_MS)) {
            return;
        }
        MinecraftServer server = sender.f_8924_;
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        String self = sender.m_20148_().toString();
        String target = targetId.toString();
        // Blocks are stored one-way under the player who blocked, so both directions are checked.
        if (contains(snapshot.blocked, self, target) || contains(snapshot.blocked, target, self)) {
            sendState(sender, "Bu kişiyle paylaşım engellendi.");
            return;
        }
        // Only the sender's contact list is consulted; the target does not need to list the
        // sender.
        if (!contains(snapshot.contacts, self, target)) {
            sendState(sender, "Göndermek için kişi ekli olmalı.");
            return;
        }
        // For photos the body is a photo id, which must already exist in PhonePhotoSavedData.
        if ("PHOTO".equals(type)
                && !PhonePhotoSavedData.get(server).contains(body)) {
            sendState(sender, "Fotoğraf verisi bulunamadı.");
            return;
        }
        if (body.length() > 160) {
            body = body.substring(0, 160);
        }
        // Refreshes known names and phone numbers for online players in this snapshot, so toName
        // below can use a current name.
        rememberOnlinePlayers(server, snapshot);
        PhoneCommunicationSavedData.StoredMessage stored = new PhoneCommunicationSavedData.StoredMessage();
        stored.id = UUID.randomUUID().toString();
        stored.fromUuid = self;
        stored.fromName = sender.m_36316_().getName();
        stored.toUuid = target;
        stored.toName = snapshot.knownNames.getOrDefault(target, "Player");
        stored.type = type;
        stored.body = body;
        stored.timestamp = System.currentTimeMillis();
        stored.read = false;
        snapshot.messages.add(stored);
        // Raising the revision makes the next sendState for each player see a change and include
        // the message list again.
        snapshot.messageRevision++;
        data.replace(snapshot);
        removeTyping(sender.m_20148_(), "MESSAGE");
        sendState(sender, "");
        sendStateIfOnline(server, targetId, "");
    }

    /**
     * Sends a contact request by phone number or player name. The rate limit is checked first, so
     * a lookup that fails still uses up the 2.5 s CONTACT_REQUEST bucket. Pending requests are
     * stored under the recipient's key as a list of requester UUIDs, which is why the duplicate
     * check reads incomingRequests[target].
     */
    private static void sendFriendRequest(ServerPlayer sender, String rawNumber) {
        if (rateLimited(sender, "CONTACT_REQUEST", CONTACT_REQUEST_MIN_INTERVAL_MS)) {
            return;
        }
        MinecraftServer server = sender.f_8924_;
        PhoneNumberSavedData numbers = PhoneNumberSavedData.get(server);
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        rememberOnlinePlayers(server, snapshot);
        // resolvePlayer tries the exact phone number first, then online names and stored names
        // without regard to case.
        UUID targetId = resolvePlayer(server, numbers, snapshot, rawNumber);
        if (targetId == null || targetId.equals(sender.m_20148_())) {
            sendState(sender, "Oyuncu veya telefon numarası bulunamadı.");
            return;
        }
        String senderKey = sender.m_20148_().toString();
        String targetKey = targetId.toString();
        if (contains(snapshot.blocked, senderKey, targetKey)
                || contains(snapshot.blocked, targetKey, senderKey)) {
            sendState(sender, "Bu kişiyle iletişim engellendi.");
            return;
        }
        if (contains(snapshot.contacts, senderKey, targetKey)) {
            sendState(sender, "Bu kişi zaten kişilerinde.");
            return;
        }
        List<String> incoming = snapshot.incomingRequests.computeIfAbsent(targetKey, ignored -> new ArrayList<>());
        if (incoming.contains(senderKey)) {
            sendState(sender, "Bu kişiye zaten bekleyen bir isteğin var.");
            return;
        }
        incoming.add(senderKey);
        data.replace(snapshot);
        sendState(sender, "İstek gönderildi.");
        sendStateIfOnline(server, targetId, "Yeni kişi isteği.");
    }

    /**
     * Accepts a request only when the requester is in the sender's own incoming list; List.remove
     * returns false otherwise. Contacts are then added in both directions with addUnique, so
     * repeats cause no duplicates.
     */
    private static void acceptFriendRequest(ServerPlayer sender, String rawUuid) {
        UUID targetId = parseUuid(rawUuid);
        if (targetId == null) {
            sendState(sender, "Geçersiz kişi.");
            return;
        }
        MinecraftServer server = sender.f_8924_;
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        String self = sender.m_20148_().toString();
        String target = targetId.toString();
        List<String> incoming = snapshot.incomingRequests.computeIfAbsent(self, ignored -> new ArrayList<>());
        if (!incoming.remove(target)) {
            sendState(sender, "İstek bulunamadı.");
            return;
        }
        addUnique(snapshot.contacts, self, target);
        addUnique(snapshot.contacts, target, self);
        data.replace(snapshot);
        sendState(sender, "Kişi eklendi.");
        sendStateIfOnline(server, targetId, "Kişi isteğin kabul edildi.");
    }

    /**
     * Removes the requester from the sender's incoming list and always writes the snapshot back,
     * even when nothing was there. The requester gets no refreshed state.
     */
    private static void declineFriendRequest(ServerPlayer sender, String rawUuid) {
        UUID targetId = parseUuid(rawUuid);
        if (targetId == null) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        List<String> incoming = snapshot.incomingRequests.computeIfAbsent(sender.m_20148_().toString(), ignored -> new ArrayList<>());
        incoming.remove(targetId.toString());
        data.replace(snapshot);
        sendState(sender, "İstek reddedildi.");
    }

    /**
     * Withdraws the sender from the target's incoming list, then refreshes the target so the
     * request disappears from their view.
     */
    private static void cancelFriendRequest(ServerPlayer sender, String rawUuid) {
        UUID targetId = parseUuid(rawUuid);
        if (targetId == null) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        snapshot.incomingRequests.computeIfAbsent(targetId.toString(), ignored -> new ArrayList<>())
                .remove(sender.m_20148_().toString());
        data.replace(snapshot);
        sendState(sender, "İstek iptal edildi.");
        sendStateIfOnline(sender.f_8924_, targetId, "");
    }

    /**
     * Removes the contact link on both sides; block lists and pending requests stay as they are.
     */
    private static void removeContact(ServerPlayer sender, String rawUuid) {
        UUID targetId = parseUuid(rawUuid);
        if (targetId == null) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        removeValue(snapshot.contacts, sender.m_20148_().toString(), targetId.toString());
        removeValue(snapshot.contacts, targetId.toString(), sender.m_20148_().toString());
        data.replace(snapshot);
        sendState(sender, "Kişi kaldırıldı.");
        sendStateIfOnline(sender.f_8924_, targetId, "");
    }

    /**
     * Records a one-way block under the sender. Every check elsewhere reads both directions, so
     * the block affects both players. It also removes contacts and pending requests both ways,
     * clears the sender's typing markers in all three channels, ends any call between the two, and
     * removes their social relations. Because social state changed, every online player gets fresh
     * social metadata.
     */
    private static void blockContact(ServerPlayer sender, String rawUuid) {
        UUID targetId = parseUuid(rawUuid);
        if (targetId == null || targetId.equals(sender.m_20148_())) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        String self = sender.m_20148_().toString();
        String target = targetId.toString();
        addUnique(snapshot.blocked, self, target);
        removeValue(snapshot.contacts, self, target);
        removeValue(snapshot.contacts, target, self);
        removeValue(snapshot.incomingRequests, self, target);
        removeValue(snapshot.incomingRequests, target, self);
        data.replace(snapshot);
        removeTyping(sender.m_20148_(), "MESSAGE");
        removeTyping(sender.m_20148_(), "GRAM");
        removeTyping(sender.m_20148_(), "TINDER");
        ServerCall activeCall = CALLS.get(sender.m_20148_());
        // other returns null for a player who is not in the call, and equals(null) is false, so
        // only a call with this target is ended.
        if (activeCall != null && targetId.equals(activeCall.other(sender.m_20148_()))) {
            endVoiceCall(sender, "Engelleme nedeniyle görüşme sona erdi.");
        }
        PhoneSocialSavedData.get(sender.f_8924_)
                .removeSocialRelationsBetween(sender.m_20148_(), targetId);
        broadcastSocialStateMetadata(sender.f_8924_);
        sendState(sender, "Kişi engellendi.");
        sendStateIfOnline(sender.f_8924_, targetId, "");
    }

    /**
     * Removes only the sender's own block entry. Contacts cleared by blockContact are not
     * restored.
     */
    private static void unblockContact(ServerPlayer sender, String rawUuid) {
        UUID targetId = parseUuid(rawUuid);
        if (targetId == null) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        removeValue(snapshot.blocked, sender.m_20148_().toString(), targetId.toString());
        data.replace(snapshot);
        sendState(sender, "Engel kaldırıldı.");
    }

    /**
     * Shares a gram post into a direct message. The encoded reference is resolved to the shared
     * post data and its author. Sharing is refused if the author and either the sender or the
     * recipient have a block between them. The GRAM_POST type puts the message in the GRAM
     * channel, so the mutual-follow rule in sendStoredMessage also applies.
     */
    private static void sendGramPost(ServerPlayer sender, String rawUuid, String encoded) {
        UUID targetId = parseUuid(rawUuid);
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        PhoneSharedPostData shared = social.sharedGramPost(encoded);
        UUID author = parseUuid(social.interactionOwnerUuid(
                "BLOCKGRAM", "SHARE", encoded));
        if (targetId == null || targetId.equals(sender.m_20148_())
                || shared == null || author == null
                || isBlockedEither(sender.f_8924_, sender.m_20148_(), author)
                || isBlockedEither(sender.f_8924_, targetId, author)) {
            sendState(sender, "Lumi gönderisi paylaşılamadı.");
            return;
        }
        sendStoredMessage(sender, targetId, "GRAM_POST", shared.encode(), "");
    }

    /**
     * Validates plain text before storage. Bodies are trimmed, and anything over 4096 characters
     * is rejected rather than cut. replyToId and type pass through unchanged.
     */
    private static void sendText(
            ServerPlayer sender,
            String rawUuid,
            String rawBody,
            String replyToId,
            String type) {
        UUID targetId = parseUuid(rawUuid);
        String body = rawBody == null ? "" : rawBody.trim();
        if (targetId == null || targetId.equals(sender.m_20148_()) || body.isEmpty()) {
            sendState(sender, "Mesaj gönderilemedi.");
            return;
        }
        if (body.length() > 4096) {
            sendState(sender, "Mesaj çok uzun.");
            return;
        }
        sendStoredMessage(sender, targetId, type, body, replyToId);
    }

    /**
     * Shared path that writes one direct message. The checks run in this order: block in either
     * direction, moderation for the pair and type, then the channel's relationship rule, then that
     * a photo exists. GRAM needs mutual accepted follows, the match channel needs an active match,
     * and everything else needs a contact. A message that passes is appended with a new random id,
     * the revision is raised, and both sides are refreshed.
     */
    private static void sendStoredMessage(
            ServerPlayer sender,
            UUID targetId,
            String type,
            String body,
            String replyToId) {
        MinecraftServer server = sender.f_8924_;
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        String self = sender.m_20148_().toString();
        String target = targetId.toString();
        if (contains(snapshot.blocked, self, target) || contains(snapshot.blocked, target, self)) {
            sendState(sender, "Bu kişiyle mesajlaşma engellendi.");
            return;
        }
        boolean gram = type != null && type.startsWith("GRAM_");
        if (!PhoneModerationManager.pairAllowed(sender, targetId, type)) {
            return;
        }
        boolean tinder = type != null && type.startsWith("TINDER_");
        if (gram) {
            if (!canUseLumiDm(PhoneSocialSavedData.get(server), sender.m_20148_(), targetId)) {
                sendState(sender, "Lumi'de mesajlaşmak için iki hesabın da birbirini takip etmesi gerekir.");
                return;
            }
        } else if (tinder) {
            if (!PhoneSocialSavedData.get(server).isTinderMatch(sender.m_20148_(), targetId)) {
                sendState(sender, "Minder mesajı için aktif eşleşme gerekli.");
                return;
            }
        } else if (!contains(snapshot.contacts, self, target)) {
            sendState(sender, "Mesaj göndermek için kişi ekli olmalı.");
            return;
        }

        // baseMessageType removes the channel prefix, so "GRAM_PHOTO" is checked as "PHOTO"
        // against the photo store.
        if ("PHOTO".equals(baseMessageType(type))
                && !PhonePhotoSavedData.get(server).contains(body)) {
            sendState(sender, "Fotoğraf verisi bulunamadı.");
            return;
        }

        rememberOnlinePlayers(server, snapshot);
        // The quoted message must have the same id, be in the same channel, and belong to this
        // conversation in either direction. When none matches, the preview stays empty, but
        // replyToId is still stored as given.
        String safeReplyId = replyToId == null ? "" : replyToId.trim();
        String replyPreview = "";
        if (!safeReplyId.isEmpty()) {
            String channel = messageChannel(type);
            for (PhoneCommunicationSavedData.StoredMessage existing : snapshot.messages) {
                if (safeReplyId.equals(existing.id)
                        && channel.equals(messageChannel(existing.type))) {
                    boolean sameConversation =
                            (self.equals(existing.fromUuid) && target.equals(existing.toUuid))
                            || (target.equals(existing.fromUuid) && self.equals(existing.toUuid));
                    if (sameConversation) {
                        replyPreview = previewFor(existing);
                        break;
                    }
                }
            }
        }

        PhoneCommunicationSavedData.StoredMessage stored =
                new PhoneCommunicationSavedData.StoredMessage();
        stored.id = UUID.randomUUID().toString();
        stored.fromUuid = self;
        stored.fromName = sender.m_36316_().getName();
        stored.toUuid = target;
        stored.toName = snapshot.knownNames.getOrDefault(target, "Player");
        stored.type = type;
        stored.body = body == null ? "" : body;
        stored.timestamp = System.currentTimeMillis();
        stored.read = false;
        stored.replyToId = safeReplyId;
        stored.replyPreview = replyPreview;
        snapshot.messages.add(stored);
        snapshot.messageRevision++;
        data.replace(snapshot);
        // Sending clears the sender's typing marker for this message's channel, so peers stop
        // seeing "typing" at once.
        removeTyping(sender.m_20148_(), messageChannel(type));
        sendState(sender, "");
        sendStateIfOnline(server, targetId, "");
    }

    /**
     * The encoded body is "replyId\ntext", split at the first newline. For example "abc\nhello"
     * gives reply id "abc" and text "hello". With no newline the whole body is the text and there
     * is no reply.
     */
    private static void sendReply(
            ServerPlayer sender, String rawUuid, String encoded, boolean gram) {
        String safe = encoded == null ? "" : encoded;
        int split = safe.indexOf('\n');
        String replyTo = split < 0 ? "" : safe.substring(0, split).trim();
        String text = split < 0 ? safe : safe.substring(split + 1);
        sendText(sender, rawUuid, text, replyTo, gram ? "GRAM_TEXT" : "TEXT");
    }

    private static void deleteMessage(ServerPlayer sender, String messageId, boolean gram) {
        deleteMessageInChannel(sender, messageId, gram ? "GRAM" : "MESSAGE");
    }

    /**
     * Deletes the sender's own message in a channel, searching newest first. If no stored message
     * matches, it tries to cancel a pending voice upload with that id. Either outcome records the
     * id in retiredMessages and raises the revision. A deletion event goes to the sender, and also
     * to the recipient when a stored message was removed. Full state refreshes follow the event.
     */
    private static void deleteMessageInChannel(ServerPlayer sender, String messageId, String channel) {
        if (messageId == null || messageId.isBlank()) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        PhoneCommunicationSavedData.StoredMessage removed = null;
        for (int i = snapshot.messages.size() - 1; i >= 0; i--) {
            PhoneCommunicationSavedData.StoredMessage message = snapshot.messages.get(i);
            if (messageId.equals(message.id)
                    && channel.equals(messageChannel(message.type))
                    && sender.m_20148_().toString().equals(message.fromUuid)) {
                removed = snapshot.messages.remove(i);
                break;
            }
        }
        boolean cancelled = removed == null && PhoneVoiceStorage.cancelPending(sender, messageId);
        if (removed != null || cancelled) {
            snapshot.retiredMessages.put(messageId, sender.m_20148_().toString());
        }
        if (removed != null || cancelled) {
            snapshot.messageRevision++;
            data.replace(snapshot);
        }
        if (cancelled) {
        PhoneStateData update = PhoneMessagingService.event();
        update.deletedMessageIds.add(messageId);
        PhoneMessagingService.update(sender, update);
        }
        if (removed != null) {
            // Voice message bodies hold a storage reference, so the stored audio is cleaned up
            // once no message uses it.
            if (removed.type.endsWith("VOICE")) {
                PhoneVoiceStorage.cleanupIfUnused(sender.f_8924_, removed.body);
            }
        PhoneStateData update = PhoneMessagingService.event();
        update.deletedMessageIds.add(removed.id);
        PhoneMessagingService.update(sender, update);
        ServerPlayer otherPlayer = sender.f_8924_
                    .m_6846_().m_11259_(UUID.fromString(removed.toUuid));
        if (otherPlayer != null) {
        PhoneMessagingService.update(otherPlayer, update);
        }
        }
        // The notice, which says only your own messages can be deleted, is shown when neither a
        // stored message nor a pending upload matched.
        sendState(sender, removed == null && !cancelled ? "Yalnız kendi mesajını silebilirsin." : "");
        if (removed != null) {
            UUID other = parseUuid(removed.toUuid);
            if (other != null) {
                sendStateIfOnline(sender.f_8924_, other, "");
            }
        }
    }

    private static void markRead(ServerPlayer sender, String rawUuid, boolean gram) {
        markReadInChannel(sender, rawUuid, gram ? "GRAM" : "MESSAGE");
    }

    /**
     * Marks every unread message from the peer to the sender in one channel as read. Only when at
     * least one changed does it raise the revision, save, and send a read event naming reader,
     * peer and channel to both players. The sender always gets a state refresh; the peer only on a
     * change.
     */
    private static void markReadInChannel(ServerPlayer sender, String rawUuid, String channel) {
        UUID peerId = parseUuid(rawUuid);
        if (peerId == null) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(sender.f_8924_);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        String self = sender.m_20148_().toString();
        String peer = peerId.toString();
        boolean changed = false;
        for (PhoneCommunicationSavedData.StoredMessage message : snapshot.messages) {
            if (channel.equals(messageChannel(message.type))
                    && !message.read
                    && peer.equals(message.fromUuid)
                    && self.equals(message.toUuid)) {
                message.read = true;
                changed = true;
            }
        }
        if (changed) {
            snapshot.messageRevision++;
            data.replace(snapshot);
        PhoneStateData update = PhoneMessagingService.event();
        update.readBy = self;
        update.readPeer = peer;
        update.readChannel = channel;
        PhoneMessagingService.update(sender, update);
        ServerPlayer otherPlayer = sender.f_8924_
                    .m_6846_().m_11259_(peerId);
        if (otherPlayer != null) {
        PhoneMessagingService.update(otherPlayer, update);
        }
        }
        sendState(sender, "");
        if (changed) {
            sendStateIfOnline(sender.f_8924_, peerId, "");
        }
    }

    /**
     * Updates a typing marker. The body is upper-cased and read as "CHANNEL|flag" or a bare "1".
     * For example "gram|1" becomes "GRAM|1", so channel GRAM and typing on; "TINDER|0" removes the
     * match-channel marker; "1" means MESSAGE typing on. The permission checks mirror
     * sendStoredMessage, so typing is only shown where a message could be sent.
     */
    private static void updateTyping(ServerPlayer sender, String targetRaw, String body) {
        if (rateLimited(sender, "TYPING", TYPING_MIN_INTERVAL_MS)) {
            return;
        }
        UUID targetId = parseUuid(targetRaw);
        if (targetId == null || targetId.equals(sender.m_20148_())) {
            return;
        }
        PhoneCommunicationSavedData.Snapshot snapshot =
                PhoneCommunicationSavedData.get(sender.f_8924_).copySnapshot();
        String self = sender.m_20148_().toString();
        String target = targetId.toString();
        if (contains(snapshot.blocked, self, target) || contains(snapshot.blocked, target, self)) {
            return;
        }
        String safe = body == null ? "" : body.toUpperCase(Locale.ROOT);
        String channel = safe.startsWith("GRAM|")
                ? "GRAM"
                : safe.startsWith("TINDER|")
                        ? "TINDER" : "MESSAGE";
        if (!PhoneModerationManager.pairAllowed(sender, targetId, channel)) {
            return;
        }
        if ("GRAM".equals(channel)) {
            if (!canUseLumiDm(PhoneSocialSavedData.get(sender.f_8924_), sender.m_20148_(), targetId)) {
                return;
            }
        } else if ("TINDER".equals(channel)) {
            if (!PhoneSocialSavedData.get(sender.f_8924_)
                    .isTinderMatch(sender.m_20148_(), targetId)) {
                return;
            }
        } else if (!contains(snapshot.contacts, self, target)) {
            return;
        }
        // A marker lasts 2,200 ms, so the client must keep repeating the update while the user
        // types. The 280 ms rate limit drops updates sent faster than that.
        boolean typing = safe.endsWith("|1") || "1".equals(safe);
        String key = sender.m_20148_() + "|" + channel;
        if (typing) {
            TYPING.put(key, new TypingState(sender.m_20148_(), sender.m_36316_().getName(),
                    targetId, channel, System.currentTimeMillis() + 2_200L));
        } else {
            TYPING.remove(key);
        }
        sendStateIfOnline(sender.f_8924_, targetId, "");
    }

    /**
     * The key format must match the one built in updateTyping, or the marker would never be
     * removed.
     */
    private static void removeTyping(UUID senderId, String channel) {
        if (senderId != null) {
            TYPING.remove(senderId + "|" + channel);
        }
    }

    /**
     * Relays one video frame to the other participant of an active video call. A frame is dropped
     * when it is empty or over 30,000 bytes, is not exactly 256x144, or does not start with the
     * JPEG start-of-image bytes 0xFF 0xD8. It is also dropped when the call id or target does not
     * match, when the sender's camera is off, when its sequence is not above the last forwarded
     * one, or when it arrives within 70 ms of the previous frame. For example, after sequence 10,
     * a second frame numbered 10 is dropped and 11 passes once 70 ms have gone by.
     */
    public static void handleVideoFrameUpload(
            ServerPlayer sender, PhoneVideoFrameUploadMessage message) {
        if (sender == null || sender.f_8924_ == null || message == null
                || message.jpegData() == null) {
            return;
        }
        byte[] frame = message.jpegData();
        if (frame.length == 0 || frame.length > 30_000
                || message.width() != 256 || message.height() != 144
                || frame.length < 4
                || (frame[0] & 0xFF) != 0xFF || (frame[1] & 0xFF) != 0xD8
        ) {
            return;
        }
        UUID senderId = sender.m_20148_();
        UUID requestedCallId = parseUuid(message.callId());
        UUID requestedTarget = parseUuid(message.targetUuid());
        ServerCall call = CALLS.get(senderId);
        if (call == null || !call.video || call.phase != CallPhase.ACTIVE
                || requestedCallId == null || !call.id.equals(requestedCallId)
                || requestedTarget == null || !call.cameraEnabled(senderId)) {
            return;
        }
        UUID realPeer = call.other(senderId);
        if (realPeer == null || !realPeer.equals(requestedTarget)) {
            return;
        }
        long previousSequence = LAST_VIDEO_SEQUENCE.getOrDefault(senderId, -1L);
        if (message.sequence() <= previousSequence) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - LAST_VIDEO_FRAME_AT.getOrDefault(senderId, 0L)
                < VIDEO_FRAME_MIN_INTERVAL_MS) {
            return;
        }
        // Sequence and time are recorded before the peer lookup, so a frame counts as forwarded
        // even when the peer cannot be found.
        LAST_VIDEO_SEQUENCE.put(senderId, message.sequence());
        LAST_VIDEO_FRAME_AT.put(senderId, now);
        ServerPlayer peer = sender.f_8924_.m_6846_().m_11259_(realPeer);
        if (peer == null) {
            return;
        }
        // The frame bytes are copied before sending so the outgoing packet does not share the
        // uploaded array.
        PhoneNetwork.sendVideoFrameData(
                peer, call.id.toString(), senderId.toString(), message.sequence(),
                message.width(), message.height(), Arrays.copyOf(frame, frame.length));
    }

    /**
     * Applies a camera change in an active video call. The body is "enabled|mode"; for example
     * "1|front" gives enabled FRONT and "0" gives disabled BACK, because any mode other than FRONT
     * becomes BACK. Both players are refreshed only when setCameraState reports a real change.
     */
    private static void updateVideoCameraState(
            ServerPlayer sender, String callId, String body) {
        ServerCall call = CALLS.get(sender.m_20148_());
        if (!matchesCallId(call, callId) || !call.video || call.phase != CallPhase.ACTIVE) {
            return;
        }
        String[] parts = (body == null ? "" : body).split("\\|", 2);
        boolean enabled = parts.length > 0
                && ("1".equals(parts[0]) || "true".equalsIgnoreCase(parts[0]));
        String mode = parts.length > 1 && "FRONT".equalsIgnoreCase(parts[1])
                ? "FRONT" : "BACK";
        if (!call.setCameraState(sender.m_20148_(), enabled, mode)) {
            return;
        }
        sendState(sender, "");
        sendStateIfOnline(sender.f_8924_, call.other(sender.m_20148_()), "");
    }

    /**
     * Starts or stops the phone-holding pose for a voice call. A stop request always clears the
     * pose. A start needs a matching voice call that is either active, or ringing when the sender
     * is the caller. The main hand is tried before the off hand. Unlike maintainCallPose, this
     * path stops any item use in progress before switching, not only a phone use.
     */
    private static void updateCallPose(
            ServerPlayer sender, String callId, boolean active) {
        ServerCall call = CALLS.get(sender.m_20148_());
        if (!active) {
            clearPhoneUsePose(sender);
            return;
        }
        if (!matchesCallId(call, callId) || call.video
                || !(call.phase == CallPhase.ACTIVE
                || sender.m_20148_().equals(call.callerId))) {
            clearPhoneUsePose(sender);
            return;
        }
        InteractionHand hand = null;
        if (sender.m_21205_().m_41720_() instanceof ZPhoneItem) {
            hand = InteractionHand.MAIN_HAND;
        } else if (sender.m_21206_().m_41720_() instanceof ZPhoneItem) {
            hand = InteractionHand.OFF_HAND;
        }
        if (hand == null) {
            return;
        }
        if (!sender.m_6117_() || sender.m_7655_() != hand) {
            if (sender.m_6117_()) {
                sender.m_5810_();
            }
            sender.m_6672_(hand);
        }
    }

    /**
     * Stops the current use only when the item in use is a ZPhoneItem, so other items' animations
     * are left alone. It accepts null, so removeCall can pass lookups for players who are not
     * found.
     */
    private static void clearPhoneUsePose(ServerPlayer player) {
        if (player != null
                && player.m_6117_()
                && player.m_21211_().m_41720_() instanceof ZPhoneItem) {
            player.m_5810_();
        }
    }

    /**
     * Re-applies or clears the call pose for one player using the same eligibility rules as
     * updateCallPose. When the player is not eligible, or holds no phone in either hand, the phone
     * pose is cleared. A phone in hand whose use is not active, or is active in the other hand, is
     * restarted in the hand chosen below.
     */
    public static void maintainCallPose(ServerPlayer player) {
        ServerCall call = CALLS.get(player.m_20148_());
        if (call == null
                || call.video
                || !player.m_6084_()
                || !(call.phase == CallPhase.ACTIVE
                || player.m_20148_().equals(call.callerId))) {
            clearPhoneUsePose(player);
            return;
        }
        if (player.m_6117_()
                && !(player.m_21211_().m_41720_() instanceof ZPhoneItem)) {
            // Never interrupt another item's use animation.
            return;
        }
        InteractionHand hand = null;
        if (player.m_21205_().m_41720_() instanceof ZPhoneItem) {
            hand = InteractionHand.MAIN_HAND;
        } else if (player.m_21206_().m_41720_() instanceof ZPhoneItem) {
            hand = InteractionHand.OFF_HAND;
        }
        if (hand == null) {
            clearPhoneUsePose(player);
            return;
        }
        if (!player.m_6117_() || player.m_7655_() != hand) {
            clearPhoneUsePose(player);
            player.m_6672_(hand);
        }
    }

    /**
     * Starts a voice or video call. The checks run in order: rate limit, valid non-self target,
     * contact or match relationship, no block, voice system available, target found, neither side
     * already in a call, and no voice problem for either player. An unavailable or busy target
     * writes a single history entry for the caller only. Video calls also depend on the voice
     * system being available.
     */
    private static void startCall(ServerPlayer sender, String targetRaw, boolean video) {
        if (rateLimited(sender, "CALL_START", CALL_START_MIN_INTERVAL_MS)) {
            return;
        }
        MinecraftServer server = sender.f_8924_;
        UUID callerId = sender.m_20148_();
        UUID targetId = parseUuid(targetRaw);
        if (targetId == null || targetId.equals(callerId)) {
            sendState(sender, "Geçersiz kişi.");
            return;
        }
        PhoneCommunicationSavedData.Snapshot snapshot =
                PhoneCommunicationSavedData.get(server).copySnapshot();
        String caller = callerId.toString();
        String targetKey = targetId.toString();
        boolean normalContact = contains(snapshot.contacts, caller, targetKey);
        // The match route also needs moderation to allow the pair on the match channel, while the
        // contact route reads only the caller's contact list.
        boolean tinderMatch = PhoneModerationManager.pairAllowed(
                sender, targetId, "TINDER")
                && PhoneSocialSavedData.get(server).isTinderMatch(callerId, targetId);
        if (!normalContact && !tinderMatch) {
            sendState(sender, "Aramak için kişi veya Minder eşleşmesi olmalısınız.");
            return;
        }
        if (contains(snapshot.blocked, caller, targetKey) || contains(snapshot.blocked, targetKey, caller)) {
            sendState(sender, "Bu kişiyle arama yapılamıyor.");
            return;
        }
        if (!PhoneVoiceManager.isAvailable()) {
            sendState(sender, "Sesli arama için Simple Voice Chat gerekli.");
            return;
        }
        ServerPlayer target = server.m_6846_().m_11259_(targetId);
        if (target == null) {
            addSingleCallHistory(server, callerId, targetId, "OUTGOING", "OFFLINE", System.currentTimeMillis(), 0L);
            sendState(sender, "Bu oyuncu şu anda çevrimdışı.");
            return;
        }
        if (CALLS.containsKey(callerId)) {
            sendState(sender, "Zaten devam eden bir araman var.");
            return;
        }
        if (CALLS.containsKey(targetId)) {
            addSingleCallHistory(server, callerId, targetId, "OUTGOING", "BUSY", System.currentTimeMillis(), 0L);
            sendState(sender, "Bu oyuncu şu anda meşgul.");
            return;
        }
        String callerProblem = PhoneVoiceManager.playerProblem(callerId);
        if (!callerProblem.isEmpty()) {
            sendState(sender, callerProblem);
            return;
        }
        String targetProblem = PhoneVoiceManager.playerProblem(targetId);
        if (!targetProblem.isEmpty()) {
            sendState(sender, targetProblem);
            return;
        }
        // The same call object is stored under both UUIDs, so either side can find it and later
        // starts to either player are refused.
        ServerCall call = new ServerCall(UUID.randomUUID(), callerId, targetId, video);
        CALLS.put(callerId, call);
        CALLS.put(targetId, call);
        sendState(sender, target.m_36316_().getName() + (video ? " görüntülü aranıyor..." : " aranıyor..."));
        sendState(target, sender.m_36316_().getName() + (video ? " seni görüntülü arıyor." : " seni arıyor."));
    }

    /**
     * Accepts a ringing call; only the callee may do this, and only with the matching call id. The
     * ring timeout is checked here as well, so an accept that arrives just after 15 s records
     * NO_ANSWER/MISSED even if tickCalls has not yet run. If the voice session cannot start, the
     * call is removed with no history and both players see the error.
     */
    private static void acceptVoiceCall(ServerPlayer sender, String callId) {
        ServerCall call = CALLS.get(sender.m_20148_());
        if (!matchesCallId(call, callId) || call.phase != CallPhase.RINGING || !sender.m_20148_().equals(call.calleeId)) {
            sendState(sender, "Kabul edilecek bir arama yok.");
            return;
        }
        MinecraftServer server = sender.f_8924_;
        ServerPlayer caller = server.m_6846_().m_11259_(call.callerId);
        if (System.currentTimeMillis() - call.ringStartedAt >= RING_TIMEOUT_MS) {
            recordCallHistory(server, call, "NO_ANSWER", "MISSED", 0L);
            removeCall(server, call);
            sendState(sender, "Cevapsız arama.");
            if (caller != null) {
                sendState(caller, "Aramaya 15 saniye içinde cevap verilmedi.");
            }
            return;
        }
        if (caller == null) {
            recordCallHistory(server, call, "CANCELLED", "MISSED", 0L);
            removeCall(server, call);
            sendState(sender, "Arayan oyuncu artık çevrimiçi değil.");
            return;
        }
        PhoneVoiceManager.StartResult result = PhoneVoiceManager.startCall(call.callerId, call.calleeId);
        if (!result.success()) {
            removeCall(server, call);
            sendState(caller, result.error());
            sendState(sender, result.error());
            return;
        }
        // The phase changes only after the voice session started, so ACTIVE always comes with a
        // session id and a start time.
        call.phase = CallPhase.ACTIVE;
        call.startedAt = System.currentTimeMillis();
        call.voiceSessionId = result.sessionId();
        sendState(caller, "Görüşme başladı.");
        sendState(sender, "Görüşme başladı.");
    }

    /**
     * Either side may decline a ringing call. When the caller declines it counts as cancelling:
     * the caller gets CANCELLED and the callee MISSED. When the callee declines, both sides record
     * DECLINED.
     */
    private static void declineVoiceCall(ServerPlayer sender, String callId) {
        ServerCall call = CALLS.get(sender.m_20148_());
        if (!matchesCallId(call, callId) || call.phase != CallPhase.RINGING) {
            sendState(sender, "");
            return;
        }
        MinecraftServer server = sender.f_8924_;
        UUID otherId = call.other(sender.m_20148_());
        String callerResult = sender.m_20148_().equals(call.callerId) ? "CANCELLED" : "DECLINED";
        String calleeResult = sender.m_20148_().equals(call.callerId) ? "MISSED" : "DECLINED";
        recordCallHistory(server, call, callerResult, calleeResult, 0L);
        removeCall(server, call);
        sendState(sender, "Arama reddedildi.");
        sendStateIfOnline(server, otherId, sender.m_36316_().getName() + " aramayı reddetti.");
    }

    /**
     * Ends the player's call, whatever its id. An active call ends its voice session and records
     * COMPLETED with its length for both sides. A ringing call uses the same result mapping as
     * declineVoiceCall. blockContact calls this directly, and clients reach it through
     * endVoiceCallFromClient.
     */
    private static void endVoiceCall(ServerPlayer sender, String selfNotice) {
        ServerCall call = CALLS.get(sender.m_20148_());
        if (call == null) {
            sendState(sender, "");
            return;
        }
        MinecraftServer server = sender.f_8924_;
        UUID otherId = call.other(sender.m_20148_());
        if (call.phase == CallPhase.ACTIVE) {
            long duration = Math.max(0L, System.currentTimeMillis() - call.startedAt);
            PhoneVoiceManager.endCall(call.voiceSessionId, call.callerId, call.calleeId);
            recordCallHistory(server, call, "COMPLETED", "COMPLETED", duration);
        } else {
            String callerResult = sender.m_20148_().equals(call.callerId) ? "CANCELLED" : "DECLINED";
            String calleeResult = sender.m_20148_().equals(call.callerId) ? "MISSED" : "DECLINED";
            recordCallHistory(server, call, callerResult, calleeResult, 0L);
        }
        removeCall(server, call);
        sendState(sender, selfNotice);
        sendStateIfOnline(server, otherId, sender.m_36316_().getName() + " görüşmeyi sonlandırdı.");
    }

    /**
     * Requires the client's call id to match, so a late end message from an earlier call cannot
     * end a newer one.
     */
    private static void endVoiceCallFromClient(ServerPlayer sender, String callId) {
        ServerCall call = CALLS.get(sender.m_20148_());
        if (!matchesCallId(call, callId)) {
            sendState(sender, "");
            return;
        }
        endVoiceCall(sender, "Görüşme sonlandırıldı.");
    }

    /**
     * Returns false when the call is null or the id will not parse. Callers rely on this, together
     * with short-circuit evaluation, before they touch call fields.
     */
    private static boolean matchesCallId(ServerCall call, String rawCallId) {
        UUID parsed = parseUuid(rawCallId);
        return call != null && parsed != null && call.id.equals(parsed);
    }

    /**
     * Runs at the start of every sendState so a dead call is cleaned up before state is built. It
     * applies the ring timeout and interruption checks from the given player's side. Voice
     * problems are only checked for ACTIVE calls, so a ringing call survives a temporary voice
     * issue. An interrupted active call records INTERRUPTED with its length; a ringing one records
     * CANCELLED/MISSED.
     */
    private static void validateCallForPlayer(ServerPlayer player) {
        ServerCall call = CALLS.get(player.m_20148_());
        if (call == null) {
            return;
        }
        MinecraftServer server = player.f_8924_;
        UUID otherId = call.other(player.m_20148_());
        ServerPlayer other = server.m_6846_().m_11259_(otherId);
        long now = System.currentTimeMillis();

        if (call.phase == CallPhase.RINGING && now - call.ringStartedAt >= RING_TIMEOUT_MS) {
            recordCallHistory(server, call, "NO_ANSWER", "MISSED", 0L);
            removeCall(server, call);
            if (other != null) {
                sendState(other, other.m_20148_().equals(call.callerId)
                        ? "Aramaya 15 saniye içinde cevap verilmedi."
                        : "Cevapsız arama.");
            }
            return;
        }

        boolean interrupted = other == null
                || !player.m_6084_()
                || !PhoneVoiceManager.isAvailable();
        if (!interrupted && call.phase == CallPhase.ACTIVE) {
            // A voice problem on either side interrupts an active call.
            interrupted = !PhoneVoiceManager.playerProblem(player.m_20148_()).isEmpty()
                    || !PhoneVoiceManager.playerProblem(otherId).isEmpty();
        }
        if (!interrupted) {
            return;
        }
        if (call.phase == CallPhase.ACTIVE) {
            long duration = Math.max(0L, now - call.startedAt);
            PhoneVoiceManager.endCall(call.voiceSessionId, call.callerId, call.calleeId);
            recordCallHistory(server, call, "INTERRUPTED", "INTERRUPTED", duration);
        } else {
            recordCallHistory(server, call, "CANCELLED", "MISSED", 0L);
        }
        removeCall(server, call);
        if (other != null) {
            sendState(other, "Telefon görüşmesi kesildi.");
        }
    }

    /**
     * Sweeps all calls for timeouts and interruptions. Copying the values into a HashSet merges
     * the two map entries of each call, since ServerCall keeps identity equality, and lets
     * removeCall change CALLS during the loop. A call is skipped unless both participant keys
     * still point to it. The tick-side result codes match validateCallForPlayer.
     */
    public static void tickCalls(MinecraftServer server) {
        if (server == null || CALLS.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        for (ServerCall call : new HashSet<>(CALLS.values())) {
            if (CALLS.get(call.callerId) != call || CALLS.get(call.calleeId) != call) {
                continue;
            }
            ServerPlayer caller = server.m_6846_().m_11259_(call.callerId);
            ServerPlayer callee = server.m_6846_().m_11259_(call.calleeId);
            if (call.phase == CallPhase.RINGING && now - call.ringStartedAt >= RING_TIMEOUT_MS) {
                recordCallHistory(server, call, "NO_ANSWER", "MISSED", 0L);
                removeCall(server, call);
                if (caller != null) {
                    sendState(caller, "Aramaya 15 saniye içinde cevap verilmedi.");
                }
                if (callee != null) {
                    sendState(callee, "Cevapsız arama.");
                }
                continue;
            }
            boolean interrupted = caller == null || callee == null
                    || !caller.m_6084_() || !callee.m_6084_()
                    || !PhoneVoiceManager.isAvailable();
            if (!interrupted && call.phase == CallPhase.ACTIVE) {
                interrupted = !PhoneVoiceManager.playerProblem(call.callerId).isEmpty()
                        || !PhoneVoiceManager.playerProblem(call.calleeId).isEmpty();
            }
            if (!interrupted) {
                continue;
            }
            if (call.phase == CallPhase.ACTIVE) {
                long duration = Math.max(0L, now - call.startedAt);
                PhoneVoiceManager.endCall(call.voiceSessionId, call.callerId, call.calleeId);
                recordCallHistory(server, call, "INTERRUPTED", "INTERRUPTED", duration);
            } else {
                recordCallHistory(server, call, "CANCELLED", "MISSED", 0L);
            }
            removeCall(server, call);
            if (caller != null) {
                sendState(caller, "Telefon görüşmesi kesildi.");
            }
            if (callee != null) {
                sendState(callee, "Telefon görüşmesi kesildi.");
            }
        }
    }

    /**
     * Cleans up after a player leaves or becomes unavailable. Voice storage logout runs even when
     * the player's server is null. All transient per-player state is cleared, then any call is
     * ended: an active call records INTERRUPTED with its length, a ringing call records CANCELLED
     * for the caller and MISSED for the callee, whichever side left.
     */
    public static void handlePlayerUnavailable(ServerPlayer player) {
        if (player != null) {
            PhoneVoiceStorage.logout(player);
        }
        if (player == null || player.f_8924_ == null) {
            return;
        }

        clearTransientPlayerState(player.m_20148_());
        ServerCall call = CALLS.get(player.m_20148_());
        if (call == null) {
            return;
        }

        MinecraftServer server = player.f_8924_;
        UUID otherId = call.other(player.m_20148_());
        if (call.phase == CallPhase.ACTIVE) {
            long duration = Math.max(0L, System.currentTimeMillis() - call.startedAt);
            PhoneVoiceManager.endCall(call.voiceSessionId, call.callerId, call.calleeId);
            recordCallHistory(server, call, "INTERRUPTED", "INTERRUPTED", duration);
        } else {
            recordCallHistory(server, call, "CANCELLED", "MISSED", 0L);
        }
        removeCall(server, call);
        sendStateIfOnline(server, otherId,
                "Karşı taraf ayrıldığı için görüşme sona erdi.");
    }

    /**
     * Writes history for both participants in one snapshot. The timestamp is the answer time for
     * calls that went active, else the ring start; a call that rang at 1,000 and was answered at
     * 4,000 is stamped 4,000 on both sides.
     */
    private static void recordCallHistory(MinecraftServer server, ServerCall call, String callerResult,
            String calleeResult, long durationMs) {
        if (server == null || call == null) {
            return;
        }
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        rememberOnlinePlayers(server, snapshot);
        long timestamp = call.startedAt > 0L ? call.startedAt : call.ringStartedAt;
        addCallHistoryToSnapshot(server, snapshot, call.callerId, call.calleeId, "OUTGOING", callerResult, timestamp, durationMs);
        addCallHistoryToSnapshot(server, snapshot, call.calleeId, call.callerId, "INCOMING", calleeResult, timestamp, durationMs);
        data.replace(snapshot);
    }

    /**
     * Writes one history entry for one owner. It is used when no ServerCall exists, for the
     * caller's OFFLINE and BUSY attempts.
     */
    private static void addSingleCallHistory(MinecraftServer server, UUID ownerId, UUID peerId,
            String direction, String result, long timestamp, long durationMs) {
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        PhoneCommunicationSavedData.Snapshot snapshot = data.copySnapshot();
        rememberOnlinePlayers(server, snapshot);
        addCallHistoryToSnapshot(server, snapshot, ownerId, peerId, direction, result, timestamp, durationMs);
        data.replace(snapshot);
    }

    /**
     * Builds one history entry with the peer's current name (online name, stored name, or
     * "Player") and phone number. getOrAssign may give the peer a number at this point. A null
     * direction defaults to INCOMING, a null result to COMPLETED, a non-positive timestamp to now,
     * and a negative length to 0.
     */
    private static void addCallHistoryToSnapshot(MinecraftServer server, PhoneCommunicationSavedData.Snapshot snapshot,
            UUID ownerId, UUID peerId, String direction, String result, long timestamp, long durationMs) {
        if (ownerId == null || peerId == null) {
            return;
        }
        PhoneCommunicationSavedData.StoredCallHistory stored = new PhoneCommunicationSavedData.StoredCallHistory();
        stored.id = UUID.randomUUID().toString();
        stored.peerUuid = peerId.toString();
        ServerPlayer online = server.m_6846_().m_11259_(peerId);
        stored.peerName = online != null
                ? online.m_36316_().getName()
                : snapshot.knownNames.getOrDefault(peerId.toString(), "Player");
        stored.peerPhoneNumber = PhoneNumberSavedData.get(server).getOrAssign(peerId);
        stored.direction = direction == null ? "INCOMING" : direction;
        stored.result = result == null ? "COMPLETED" : result;
        stored.timestamp = timestamp <= 0L ? System.currentTimeMillis() : timestamp;
        stored.durationMs = Math.max(0L, durationMs);
        List<PhoneCommunicationSavedData.StoredCallHistory> history =
                snapshot.callHistory.computeIfAbsent(ownerId.toString(), ignored -> new ArrayList<>());
        history.add(stored);
        // Trims from the head, where the oldest entries sit, so the 51st entry pushes out the
        // first.
        while (history.size() > MAX_CALL_HISTORY_PER_PLAYER) {
            history.remove(0);
        }
    }

    /**
     * remove(key, value) removes an entry only if it still maps to this call, so a newer call
     * under the same player is kept. The video trackers are reset so the next call's frames can
     * start again from sequence 0.
     */
    private static void removeCall(MinecraftServer server, ServerCall call) {
        if (call == null) {
            return;
        }
        clearPhoneUsePose(server.m_6846_().m_11259_(call.callerId));
        clearPhoneUsePose(server.m_6846_().m_11259_(call.calleeId));
        CALLS.remove(call.callerId, call);
        CALLS.remove(call.calleeId, call);
        LAST_VIDEO_FRAME_AT.remove(call.callerId);
        LAST_VIDEO_FRAME_AT.remove(call.calleeId);
        LAST_VIDEO_SEQUENCE.remove(call.callerId);
        LAST_VIDEO_SEQUENCE.remove(call.calleeId);
    }

    /**
     * Publishes a social post, story or text post. Moderation runs first, then a per-platform
     * cooldown of 160 game ticks that stories skip. Images are capped at 30,000 bytes and checked
     * by PhoneImageLimits, and post platforms are capped at 50 posts. Each platform adds its own
     * content rules. The cooldown is recorded only after a successful publish; metadata is then
     * broadcast and the image pushed to viewers allowed to see it.
     */
    public static void handleSocialPostUpload(ServerPlayer sender, PhoneSocialPostUploadMessage message) {
        if (sender == null || sender.f_8924_ == null || message == null) {
            return;
        }
        long gameTime = sender.f_8924_.m_129783_().m_46467_();
        long worldTime = sender.f_8924_.m_129783_().m_46468_();
        String platform = message.platform() == null ? "" : message.platform().trim().toUpperCase(Locale.ROOT);
        if (!PhoneModerationManager.require(sender, platform)) {
            return;
        }
        boolean storyUpload = "BLOCKGRAM_STORY".equals(platform);
        String socialUploadKey = sender.m_20148_() + "|" + platform;
        long last = LAST_SOCIAL_UPLOAD_TICK.getOrDefault(
                socialUploadKey, Long.MIN_VALUE);
        // For example, last 1,000 and now 1,100 gives 100 ticks elapsed and 60 remaining, shown as
        // (60 + 19) / 20 = 3 seconds. When the game tick is below the recorded one, no cooldown
        // applies.
        if (!storyUpload && last != Long.MIN_VALUE && gameTime >= last
                && gameTime - last < SOCIAL_UPLOAD_COOLDOWN_TICKS) {
            long remainingTicks = SOCIAL_UPLOAD_COOLDOWN_TICKS - (gameTime - last);
            long remainingSeconds = Math.max(1L, (remainingTicks + 19L) / 20L);
            sendState(sender, "Yeni bir gönderi paylaşmak için " + remainingSeconds + " saniye bekle.");
            return;
        }

        byte[] image = message.imageData();
        if (image != null && image.length > 30_000) {
            sendState(sender, "Gönderi görseli çok büyük.");
            return;
        }
        if (image != null && image.length > 0 && !PhoneImageLimits.accepts(image)) {
            sendState(sender, "Fotoğraf verisi okunamadı.");
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        String name = sender.m_36316_().getName();
        // Stories are not counted against the 50-post profile limit.
        if (("BLOCKGRAM".equals(platform)
                || "BLOCKPOST".equals(platform))
                && !social.hasPostCapacity(sender.m_20148_(), platform)) {
            sendState(sender,
                    "Profilin dolu (50 gönderi). Yeni paylaşım için bir gönderiyi sil veya Ayarlar > Gönderilerim bölümünden arşivle.");
            return;
        }
        String ref = "";
        boolean story = false;
        if ("BLOCKGRAM".equals(platform)) {
            if (image == null || image.length == 0) {
                sendState(sender, "Lumi gönderisi için fotoğraf gerekli.");
                return;
            }
            ref = social.addGramPost(sender.m_20148_(), name, message.body(), image, worldTime);
            sendState(sender, "Lumi gönderisi paylaşıldı.");
        } else if ("BLOCKGRAM_STORY".equals(platform)) {
            if (image == null || image.length == 0) {
                sendState(sender, "Story için fotoğraf gerekli.");
                return;
            }
            ref = social.addGramStory(sender.m_20148_(), name, image, worldTime);
            story = true;
            sendState(sender, "Story paylaşıldı.");
        } else if ("BLOCKPOST".equals(platform)) {
            // Text posts are trimmed and cut to 300 characters. They need either text or an image.
            String body = message.body() == null ? "" : message.body().trim();
            if (body.length() > 300) {
                body = body.substring(0, 300);
            }
            if (body.isBlank() && (image == null || image.length == 0)) {
                sendState(sender, "Gönderi boş olamaz.");
                return;
            }
            ref = social.addBlockPost(sender.m_20148_(), name, body, image, worldTime);
            sendState(sender, "X gönderisi paylaşıldı.");
        } else {
            sendState(sender, "Bilinmeyen sosyal medya uygulaması.");
            return;
        }
        if (!storyUpload) {
            LAST_SOCIAL_UPLOAD_TICK.put(socialUploadKey, gameTime);
        }
        broadcastSocialStateMetadata(sender.f_8924_);

        // Image bytes go to clients only for content that was given a reference; text-only posts
        // send metadata alone.
        if (!ref.isBlank() && image != null && image.length > 0) {
            broadcastSocialAsset(sender.f_8924_, social, sender.m_20148_(), ref, image, story, platform);
        }
    }

    /**
     * Replaces one profile image. The rate limit is checked before anything else, so a rejected
     * upload still uses the 1.5 s bucket. The kind must be one of four names and pass moderation
     * as its own platform. The image is pushed to every eligible online player, not only
     * followers.
     */
    public static void handleSocialAssetUpload(ServerPlayer sender, PhoneSocialAssetUploadMessage message) {
        if (sender == null || sender.f_8924_ == null || message == null) {
            return;
        }
        if (rateLimited(sender, "SOCIAL_ASSET", PROFILE_ASSET_MIN_INTERVAL_MS)) {
            return;
        }
        byte[] image = message.imageData();
        if (!PhoneImageLimits.accepts(image)) {
            return;
        }
        String kind = message.kind() == null ? "" : message.kind().trim().toUpperCase(Locale.ROOT);
        if (!Set.of("GRAM_PROFILE", "POST_AVATAR", "POST_COVER", "TINDER_PROFILE")
                .contains(kind)) {
            return;
        }
        if (!PhoneModerationManager.require(sender, kind)) {
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        String ref = social.setProfileImage(
                sender.m_20148_(), sender.m_36316_().getName(), kind, image);
        broadcastSocialStateMetadata(sender.f_8924_);
        if (!ref.isBlank()) {
            broadcastSocialAsset(
                    sender.f_8924_, social, sender.m_20148_(), ref, image, false, kind);
        }
    }

    /**
     * Applies a like, comment, share or repost. COMMENT uses a 650 ms interval and the rest 220
     * ms, all in one shared bucket. For example, a comment at 0 ms then a like at 300 ms passes,
     * since 300 is at least 220, but a like at 0 then a comment at 300 is dropped, since 300 is
     * below 650. Content owned by a player with a block either way is refused, while the sender's
     * own content is always allowed.
     */
    private static void handleSocialInteraction(
            ServerPlayer sender, String platform, String type, String targetId,
            String secondaryId, String body) {
        long interval = "COMMENT".equals(type)
                ? 650L
                : SOCIAL_INTERACTION_MIN_INTERVAL_MS;
        if (rateLimited(sender, "SOCIAL_INTERACTION", interval)) {
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        UUID owner = parseUuid(social.interactionOwnerUuid(platform, type, targetId));
        if (owner != null && !owner.equals(sender.m_20148_())
                && isBlockedEither(sender.f_8924_, sender.m_20148_(), owner)) {
            sendState(sender, "Bu oyuncuyla sosyal etkileşim engellendi.");
            sendSocialStateMetadata(sender);
            return;
        }
        String name = sender.m_36316_().getName();
        boolean changed = false;
        if ("BLOCKGRAM".equals(platform)) {
            changed = switch (type) {
                case "LIKE" -> social.toggleGramLike(sender.m_20148_(), name, targetId);
                case "COMMENT" -> social.addGramComment(sender.m_20148_(), name, targetId, body);
                case "COMMENT_LIKE" -> social.toggleGramCommentLike(sender.m_20148_(), name, targetId);
                case "SHARE" -> social.recordGramShare(sender.m_20148_(), name, targetId);
                default -> false;
            };
        } else if ("BLOCKPOST".equals(platform)) {
            changed = switch (type) {
                case "LIKE" -> social.toggleBlockPostLike(sender.m_20148_(), name, targetId);
                case "REPOST" -> social.toggleBlockPostRepost(sender.m_20148_(), name, targetId);
                case "COMMENT" -> social.addBlockPostComment(sender.m_20148_(), name, targetId, secondaryId, body);
                case "COMMENT_LIKE" -> social.toggleBlockPostCommentLike(sender.m_20148_(), name, targetId);
                default -> false;
            };
        }
        // A change refreshes every player, while no change resends state only to the sender so its
        // optimistic view snaps back.
        if (changed) {
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendSocialStateMetadata(sender);
        }
    }

    /**
     * The body is "parentId\ntext", split at the first newline. The parent id is not trimmed, and
     * without a newline the whole body is the comment with no parent.
     */
    private static void handleSocialReply(ServerPlayer sender, String postId, String encoded) {
        String value = encoded == null ? "" : encoded;
        int split = value.indexOf('\n');
        String parent = split < 0 ? "" : value.substring(0, split);
        String body = split < 0 ? value : value.substring(split + 1);
        handleSocialInteraction(sender, "BLOCKPOST", "COMMENT", postId, parent, body);
    }

    /**
     * deleteGramPost returns false for other people's posts, and the sender then gets a resync
     * that puts the post back.
     */
    private static void handleSocialGramDelete(ServerPlayer sender, String postId) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        if (social.deleteGramPost(sender.m_20148_(), postId)) {
            sendState(sender, "Lumi gönderisi silindi.");
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendState(sender, "Yalnızca kendi Lumi gönderini silebilirsin.");
            sendSocialStateMetadata(sender);
        }
    }

    private static void handleSocialPostDelete(ServerPlayer sender, String postId) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        if (social.deleteBlockPost(sender.m_20148_(), postId)) {
            sendState(sender, "X gönderisi silindi.");
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendState(sender, "Yalnızca kendi X gönderini silebilirsin.");
            sendSocialStateMetadata(sender);
        }
    }

    /**
     * When the story's owner and the viewer have a block either way, the viewer only gets a
     * resync. A recorded view refreshes just the viewer, since the change is not broadcast.
     */
    private static void handleSocialStoryView(ServerPlayer sender, String storyId) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        UUID owner = parseUuid(social.gramStoryOwnerUuid(storyId));
        if (owner != null && !owner.equals(sender.m_20148_())
                && isBlockedEither(sender.f_8924_, sender.m_20148_(), owner)) {
            sendSocialStateMetadata(sender);
            return;
        }
        if (social.markGramStoryViewed(sender.m_20148_(), storyId)) {
            sendSocialStateMetadata(sender);
        }
    }

    /**
     * Sends a follow request on the platform named by the body. Rate limiting comes first. If the
     * target is online they are remembered before hasProfile is checked, so a player with no saved
     * profile yet can be found. A stored request is broadcast so both sides see it.
     */
    private static void handleSocialFollowRequest(
            ServerPlayer sender, String platform, String targetRaw) {
        if (rateLimited(sender, "FOLLOW_REQUEST", FOLLOW_REQUEST_MIN_INTERVAL_MS)) {
            return;
        }
        UUID target = parseUuid(targetRaw);
        if (target == null || target.equals(sender.m_20148_())) {
            sendSocialStateMetadata(sender);
            return;
        }
        if (isBlockedEither(sender.f_8924_, sender.m_20148_(), target)) {
            sendState(sender, "Bu oyuncuyla sosyal etkileşim engellendi.");
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        ServerPlayer online = sender.f_8924_.m_6846_().m_11259_(target);
        if (online != null) {
            social.rememberPlayer(target, online.m_36316_().getName(), socialRole(online));
        }
        if (!social.hasProfile(target)) {
            sendState(sender, "Bu oyuncunun sosyal profili bulunamadı.");
            return;
        }
        if (social.sendFollowRequest(platform, sender.m_20148_(), sender.m_36316_().getName(),
                target, social.profileName(target))) {
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendSocialStateMetadata(sender);
        }
    }

    /**
     * The request id arrives in the message's target field, and accept picks accept or decline in
     * updateFollowRequest.
     */
    private static void handleSocialFollowDecision(
            ServerPlayer sender, String platform, String requestId, boolean accept) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        if (social.updateFollowRequest(platform, sender.m_20148_(),
                sender.m_36316_().getName(), requestId, accept)) {
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendSocialStateMetadata(sender);
        }
    }

    private static void handleSocialFollowAcceptBack(
            ServerPlayer sender, String platform, String requestId) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        if (social.updateFollowRequestAndFollowBack(
                platform, sender.m_20148_(), sender.m_36316_().getName(), requestId)) {
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendSocialStateMetadata(sender);
        }
    }

    /**
     * A self or unparsable target only resyncs the sender.
     */
    private static void handleSocialFollowRemove(
            ServerPlayer sender, String platform, String targetRaw) {
        UUID target = parseUuid(targetRaw);
        if (target == null || target.equals(sender.m_20148_())) {
            sendSocialStateMetadata(sender);
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        if (social.removeFollow(platform, sender.m_20148_(), target)) {
            broadcastSocialStateMetadata(sender.f_8924_);
        } else {
            sendSocialStateMetadata(sender);
        }
    }

    private static void handleSocialNotificationsRead(ServerPlayer sender, String platform) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        social.markNotificationsRead(platform, sender.m_20148_());
        sendSocialStateMetadata(sender);
    }

    private static void handleSocialNotificationsClear(ServerPlayer sender, String platform) {
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        social.clearNotifications(platform, sender.m_20148_());
        sendSocialStateMetadata(sender);
    }

    private static void updateTinderBio(ServerPlayer sender, String bio) {
        PhoneSocialSavedData.get(sender.f_8924_).setTinderBio(
                sender.m_20148_(), sender.m_36316_().getName(), bio);
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    /**
     * Only "1" or a case-insensitive "true" enables; any other value, including null, disables.
     */
    private static void updateTinderEnabled(ServerPlayer sender, String raw) {
        boolean enabled = "1".equals(raw) || "true".equalsIgnoreCase(raw);
        PhoneSocialSavedData.get(sender.f_8924_).setTinderEnabled(
                sender.m_20148_(), sender.m_36316_().getName(), enabled);
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    /**
     * Expects exactly five pipe-separated fields, "age|field|field|minAge|maxAge", for example
     * "25|x|y|18|30". The -1 split limit keeps empty trailing fields, so "25|x||18|" still has
     * five. Numbers that do not parse cause only a resync.
     */
    private static void updateTinderSettings(ServerPlayer sender, String raw) {
        String[] parts = raw == null ? new String[0] : raw.split("\\|", -1);
        if (parts.length != 5) {
            sendSocialStateMetadata(sender);
            return;
        }
        try {
            int age = Integer.parseInt(parts[0]);
            int minAge = Integer.parseInt(parts[3]);
            int maxAge = Integer.parseInt(parts[4]);
            PhoneSocialSavedData.get(sender.f_8924_).setTinderSettings(
                    sender.m_20148_(), sender.m_36316_().getName(),
                    age, parts[1], parts[2], minAge, maxAge);
            broadcastSocialStateMetadata(sender.f_8924_);
        } catch (NumberFormatException ignored) {
            sendSocialStateMetadata(sender);
        }
    }

    private static void clearTinderPhoto(ServerPlayer sender) {
        PhoneSocialSavedData.get(sender.f_8924_).clearTinderPhoto(
                sender.m_20148_(), sender.m_36316_().getName());
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    /**
     * Records a swipe after a 280 ms rate limit and a block check either way. A decision of "LIKE"
     * in any case is sent as true and anything else as false. The target is remembered first when
     * online, and every player is refreshed because a swipe can create a match.
     */
    private static void handleTinderSwipe(ServerPlayer sender, String targetRaw, String decisionRaw) {
        if (rateLimited(sender, "TINDER_SWIPE", TINDER_SWIPE_MIN_INTERVAL_MS)) {
            return;
        }
        UUID target = parseUuid(targetRaw);
        if (target == null || target.equals(sender.m_20148_())) {
            sendSocialStateMetadata(sender);
            return;
        }
        if (isBlockedEither(sender.f_8924_, sender.m_20148_(), target)) {
            sendState(sender, "Bu oyuncu Minder'da kullanılamıyor.");
            sendSocialStateMetadata(sender);
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(sender.f_8924_);
        ServerPlayer online = sender.f_8924_.m_6846_().m_11259_(target);
        if (online != null) {
            social.rememberPlayer(target, online.m_36316_().getName(), socialRole(online));
        }
        social.swipeTinder(sender.m_20148_(), sender.m_36316_().getName(), target,
                "LIKE".equalsIgnoreCase(decisionRaw));
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    private static void resetTinderPasses(ServerPlayer sender) {
        PhoneSocialSavedData.get(sender.f_8924_).resetTinderPasses(sender.m_20148_());
        sendSocialStateMetadata(sender);
    }

    private static void updateSocialGramBio(ServerPlayer sender, String bio) {
        PhoneSocialSavedData.get(sender.f_8924_)
                .setBlockGramBio(sender.m_20148_(), sender.m_36316_().getName(), bio);
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    private static void updateSocialPostBio(ServerPlayer sender, String bio) {
        PhoneSocialSavedData.get(sender.f_8924_)
                .setBlockPostBio(sender.m_20148_(), sender.m_36316_().getName(), bio);
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    private static void clearSocialGramPhoto(ServerPlayer sender) {
        PhoneSocialSavedData.get(sender.f_8924_)
                .clearBlockGramPhoto(sender.m_20148_(), sender.m_36316_().getName());
        broadcastSocialStateMetadata(sender.f_8924_);
    }

    /**
     * Builds this player's view of social data: it refreshes online names and roles, then applies
     * moderation and block filtering before serializing with Gson.
     */
    private static void sendSocialState(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(player.f_8924_);
        rememberSocialPlayers(player.f_8924_, social);
        PhoneSocialStateData state = social.toClientState(
                player.m_20148_(), player.f_8924_.m_129783_().m_46468_());
        filterBlockedSocialState(player.f_8924_, player.m_20148_(), state);
        PhoneNetwork.sendSocialState(player, GSON.toJson(state));
    }

    /**
     * Each call rebuilds the full client state for the player and filters it the same way, so the
     * result always reflects saved social data at send time.
     */
    private static void sendSocialStateMetadata(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(player.f_8924_);
        rememberSocialPlayers(player.f_8924_, social);
        PhoneSocialStateData state = social.toClientState(
                player.m_20148_(), player.f_8924_.m_129783_().m_46468_());
        filterBlockedSocialState(player.f_8924_, player.m_20148_(), state);
        PhoneNetwork.sendSocialState(player, GSON.toJson(state));
    }

    /**
     * Sends only the target's profile images whose references appear on the target's entry in the
     * viewer's filtered state. A target hidden by a block has no entry and so yields no images.
     * Images that are empty or over 30,000 bytes are skipped.
     */
    private static void sendSocialProfileAssets(ServerPlayer player, String targetRaw) {
        UUID target = parseUuid(targetRaw);
        if (target == null || isBlockedEither(
                player.f_8924_, player.m_20148_(), target)) {
            return;
        }
        PhoneSocialSavedData social = PhoneSocialSavedData.get(player.f_8924_);
        PhoneSocialStateData visible = social.toClientState(
                player.m_20148_(), player.f_8924_.m_129783_().m_46468_());
        filterBlockedSocialState(player.f_8924_, player.m_20148_(), visible);
        Set<String> allowedRefs = new HashSet<>();
        for (PhoneSocialStateData.ProfileEntry profile : visible.profiles) {
            if (profile.playerUuid.equals(target.toString())) {
                allowedRefs.addAll(List.of(profile.blockGramPhotoRef, profile.blockPostAvatarRef,
                        profile.blockPostCoverRef, profile.tinderPhotoRef));
            }
        }
        for (Map.Entry<String, byte[]> image : social.imagesForProfile(target).entrySet()) {
            if (!allowedRefs.contains(image.getKey())) {
                continue;
            }
            byte[] bytes = image.getValue();
            if (bytes != null && bytes.length > 0 && bytes.length <= 30_000) {
                PhoneNetwork.sendPhotoData(player, image.getKey(), bytes);
            }
        }
    }

    /**
     * Builds and sends one full social state per online player, so the cost grows with the number
     * of players.
     */
    private static void broadcastSocialStateMetadata(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            sendSocialStateMetadata(online);
        }
    }

    /**
     * Pushes one new image to each online viewer who passes moderation for the platform and has no
     * block with the owner. The owner always gets their own image. Stories also require
     * canViewGramStory.
     */
    private static void broadcastSocialAsset(
            MinecraftServer server, PhoneSocialSavedData social, UUID owner, String ref,
            byte[] image, boolean storyFollowersOnly, String platform) {
        if (server == null || social == null || owner == null
                || ref == null || ref.isBlank() || image == null || image.length == 0) {
            return;
        }
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            if (!PhoneModerationManager.allowed(online, platform)) {
                continue;
            }
            UUID viewer = online.m_20148_();
            if (!viewer.equals(owner)
                    && isBlockedEither(server, viewer, owner)) {
                continue;
            }
            if (storyFollowersOnly && !social.canViewGramStory(viewer, owner)) {
                continue;
            }
            PhoneNetwork.sendPhotoData(online, ref, image);
        }
    }

    private static void rememberSocialPlayers(MinecraftServer server, PhoneSocialSavedData social) {
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            social.rememberPlayer(online.m_20148_(), online.m_36316_().getName(), socialRole(online));
        }
    }

    /**
     * Returns "AD" when m_11303_ is true for the player's profile and "PL" otherwise. A null
     * player, a missing server or a runtime exception also gives "PL".
     */
    private static String socialRole(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return "PL";
        }
        try {
            return player.f_8924_.m_6846_().m_11303_(player.m_36316_()) ? "AD" : "PL";
        } catch (RuntimeException ignored) {
            return "PL";
        }
    }

    /**
     * Takes a fresh snapshot on every call, so it sees blocks written earlier in the same request.
     * Null arguments count as not blocked.
     */
    private static boolean isBlockedEither(MinecraftServer server, UUID first, UUID second) {
        if (server == null || first == null || second == null) {
            return false;
        }
        PhoneCommunicationSavedData.Snapshot snapshot =
                PhoneCommunicationSavedData.get(server).copySnapshot();
        return contains(snapshot.blocked, first.toString(), second.toString())
                || contains(snapshot.blocked, second.toString(), first.toString());
    }

    /**
     * Sends social metadata to everyone, then full phone state with the revision baseline reset,
     * so filtered messages are rebuilt from scratch.
     */
    public static void refreshModeration(MinecraftServer server) {
        broadcastSocialStateMetadata(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendFullState(player, "");
        }
    }

    /**
     * Applies moderation filtering, then hides every player the viewer blocked and every player
     * who blocked the viewer. It removes hidden authors' posts, stories, comments, profiles,
     * follows and notifications, takes hidden users out of like, repost and match lists, and drops
     * comments on removed posts even when the commenter is visible.
     */
    private static void filterBlockedSocialState(
            MinecraftServer server, UUID viewerId, PhoneSocialStateData state) {
        if (server == null || viewerId == null || state == null) {
            return;
        }
        PhoneModerationManager.filter(server, viewerId, state);
        PhoneCommunicationSavedData.Snapshot snapshot =
                PhoneCommunicationSavedData.get(server).copySnapshot();
        String self = viewerId.toString();
        Set<String> hidden = new HashSet<>(snapshot.blocked.getOrDefault(self, List.of()));
        for (Map.Entry<String, List<String>> entry : snapshot.blocked.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(self)) {
                hidden.add(entry.getKey());
            }
        }
        if (hidden.isEmpty()) {
            return;
        }

        Set<String> gramPostIds = new HashSet<>();
        // Ids of removed posts are collected during removal so their comments can be dropped
        // below.
        state.blockGramPosts.removeIf(post -> {
            if (hidden.contains(post.authorUuid)) {
                gramPostIds.add(post.id);
                return true;
            }
            post.likedBy.removeIf(hidden::contains);
            return false;
        });
        state.blockGramStories.removeIf(story -> hidden.contains(story.authorUuid));
        state.blockGramComments.removeIf(comment -> hidden.contains(comment.authorUuid)
                || gramPostIds.contains(comment.postId));
        state.blockGramComments.forEach(comment -> comment.likedBy.removeIf(hidden::contains));

        Set<String> xPostIds = new HashSet<>();
        state.blockPostPosts.removeIf(post -> {
            if (hidden.contains(post.authorUuid)) {
                xPostIds.add(post.id);
                return true;
            }
            post.likedBy.removeIf(hidden::contains);
            post.repostedBy.removeIf(hidden::contains);
            return false;
        });
        state.blockPostComments.removeIf(comment -> hidden.contains(comment.authorUuid)
                || xPostIds.contains(comment.postId));
        state.blockPostComments.forEach(comment -> comment.likedBy.removeIf(hidden::contains));

        state.follows.removeIf(follow -> hidden.contains(follow.fromUuid) || hidden.contains(follow.toUuid));
        state.notifications.removeIf(notification -> hidden.contains(notification.actorUuid));
        state.profiles.removeIf(profile -> hidden.contains(profile.playerUuid));
        state.tinderLikedUuids.removeIf(hidden::contains);
        state.tinderPassedUuids.removeIf(hidden::contains);
        state.tinderMatchUuids.removeIf(hidden::contains);
    }

    /**
     * Direct messages in the GRAM channel need the recipient to have a profile and accepted
     * BLOCKGRAM follows in both directions.
     */
    private static boolean canUseLumiDm(
            PhoneSocialSavedData socialData, UUID first, UUID second) {
        return socialData != null
                && first != null
                && second != null
                && socialData.hasProfile(second)
                && socialData.isAcceptedFollow(
                "BLOCKGRAM", first, second)
                && socialData.isAcceptedFollow(
                "BLOCKGRAM", second, first);
    }

    /**
     * Maps a type prefix to its channel. For example "GRAM_PHOTO" maps to GRAM and "TINDER_TEXT"
     * to TINDER; unprefixed types such as TEXT, PHOTO and LOCATION map to MESSAGE. GROUP_ is
     * included so group messages in the same store stay apart.
     */
    private static String messageChannel(String type) {
        if (type != null && type.startsWith("GROUP_")) {
            return "GROUP";
        }
        if (type != null && type.startsWith("GRAM_")) {
            return "GRAM";
        }
        if (type != null && type.startsWith("TINDER_")) {
            return "TINDER";
        }
        return "MESSAGE";
    }

    /**
     * Removes the GRAM_ or TINDER_ prefix, so "TINDER_TEXT" gives "TEXT". GROUP_ is not removed,
     * so "GROUP_PHOTO" is not treated as PHOTO here. Null gives "TEXT".
     */
    private static String baseMessageType(String type) {
        if (type == null) {
            return "TEXT";
        }
        if (type.startsWith("GRAM_")) {
            return type.substring("GRAM_".length());
        }
        if (type.startsWith("TINDER_")) {
            return type.substring("TINDER_".length());
        }
        return type;
    }

    /**
     * Returns true when the action must be dropped. A time is recorded only for allowed calls, so
     * repeated spam does not stretch the window. For example, with 750 ms and a last call at
     * 1,000, a call at 1,500 is dropped and one at 1,750 is allowed and becomes the new mark. If
     * the clock goes back, the call is allowed. An interval of zero or less turns limiting off.
     */
    private static boolean rateLimited(ServerPlayer sender, String bucket, long intervalMs) {
        if (sender == null || sender.m_20148_() == null || intervalMs <= 0L) {
            return false;
        }
        long now = System.currentTimeMillis();
        String key = sender.m_20148_() + "|" + (bucket == null ? "GENERIC" : bucket);
        long last = LAST_ACTION_AT.getOrDefault(key, 0L);
        if (last > 0L && now >= last && now - last < intervalMs) {
            return true;
        }
        LAST_ACTION_AT.put(key, now);
        return false;
    }

    /**
     * Every string key for a player starts with "uuid|", so prefix matching clears all of that
     * player's buckets, cooldowns and typing markers together.
     */
    private static void clearTransientPlayerState(UUID playerId) {
        if (playerId == null) {
            return;
        }
        String prefix = playerId + "|";
        LAST_ACTION_AT.keySet().removeIf(key -> key.startsWith(prefix));
        LAST_SOCIAL_UPLOAD_TICK.keySet().removeIf(key -> key.startsWith(prefix));
        TYPING.keySet().removeIf(key -> key.startsWith(prefix));
        LAST_VIDEO_FRAME_AT.remove(playerId);
        LAST_VIDEO_SEQUENCE.remove(playerId);
        // A new login has no cached delta baseline, so the first sync is a full state.
        SENT_MESSAGE_REVISIONS.remove(playerId);
    }

    /**
     * Photos and locations get fixed placeholder labels. Newlines become spaces, and text over 48
     * characters is cut to 47 plus an ellipsis; a 60-character body gives a 48-character preview.
     */
    private static String previewFor(PhoneCommunicationSavedData.StoredMessage message) {
        if (message == null) {
            return "";
        }
        String base = baseMessageType(message.type);
        String text = "PHOTO".equals(base)
                ? "Fotoğraf"
                : "LOCATION".equals(base) ? "Konum" : message.body == null ? "" : message.body;
        text = text.replace('\n', ' ').trim();
        return text.length() <= 48 ? text : text.substring(0, 47) + "…";
    }

    private static void sendFullState(ServerPlayer player, String notice) {
        if (player != null) {
            // Forget the sent revision so the next state carries all messages.
            SENT_MESSAGE_REVISIONS.remove(player.m_20148_());
        }
        sendState(player, notice);
    }

    /**
     * Serves a photo only to a player allowed to see it. Ids over 64 characters or blank are
     * ignored. market-, group- and avatar- ids go to their own services. social- ids must appear
     * as a reference in the viewer's filtered social state. Any other id must be the body of a
     * PHOTO-based message the player sent or received and that moderation allows. Only the first
     * matching message is used.
     */
    private static void sendRequestedPhoto(ServerPlayer player, String photoId) {
        if (player == null || player.f_8924_ == null
                || photoId == null || photoId.isBlank() || photoId.length() > 64) {
            return;
        }
        if (photoId.startsWith("market-")) {
            MarketplaceManager.photo(player, photoId);
            return;
        }
        if (photoId.startsWith("group-") || photoId.startsWith("avatar-")) {
            PhoneGroupService.photo(player, photoId);
            return;
        }
        if (photoId.startsWith("social-")) {
            PhoneSocialSavedData social = PhoneSocialSavedData.get(player.f_8924_);
            PhoneSocialStateData visible = social.toClientState(
                    player.m_20148_(), player.f_8924_.m_129783_().m_46468_());
            filterBlockedSocialState(player.f_8924_, player.m_20148_(), visible);
            // Archived posts count as visible here, so a player can still load images of posts in
            // the archive list.
            boolean allowed = visible.blockGramPosts.stream()
                            .anyMatch(post -> photoId.equals(post.imageRef))
                    || visible.archivedPosts.stream()
                            .anyMatch(post -> photoId.equals(post.imageRef))
                    || visible.blockPostPosts.stream()
                                    .anyMatch(post -> photoId.equals(post.imageRef))
                            || visible.blockGramStories.stream()
                                    .anyMatch(story -> photoId.equals(story.imageRef))
                            || visible.profiles.stream().anyMatch(profile ->
                                    photoId.equals(profile.blockGramPhotoRef)
                                            || photoId.equals(profile.blockPostAvatarRef)
                                            || photoId.equals(profile.blockPostCoverRef)
                                            || photoId.equals(profile.tinderPhotoRef));
            if (allowed) {
                PhoneNetwork.sendPhotoData(player, photoId, social.imageBytes(photoId));
            }
            return;
        }
        PhoneCommunicationSavedData.Snapshot snapshot =
                PhoneCommunicationSavedData.get(player.f_8924_).copySnapshot();
        String self = player.m_20148_().toString();
        PhonePhotoSavedData photos = PhonePhotoSavedData.get(player.f_8924_);
        for (PhoneCommunicationSavedData.StoredMessage message : snapshot.messages) {
            if (!self.equals(message.fromUuid) && !self.equals(message.toUuid)) {
                continue;
            }
            if (!"PHOTO".equals(baseMessageType(message.type))
                    || !PhoneModerationManager.allowed(player, message.type)) {
                continue;
            }
            if (photoId.equals(message.body)) {
                byte[] bytes = photos.getPhoto(message.body);
                if (bytes != null && bytes.length > 0 && bytes.length <= 30_000) {
                    PhoneNetwork.sendPhotoData(player, message.body, bytes);
                }
                return;
            }
        }
    }

    /**
     * Builds the bank screen state from a currency snapshot, cutting every text field to a fixed
     * length with bankText. At most 12 balances are copied and the loop stops at the first null or
     * blank one; each balance keeps at most 12 units and stops at the first non-positive unit. For
     * example, a 13th balance increments the counter past 12 and ends the loop.
     */
    private static void sendBankState(
            ServerPlayer player, String resultCode, String peerName,
            String amountText, String responseRequestId) {
        if (player == null || player.f_8924_ == null) {
            return;
        }
        PhoneCurrencyIntegration.Snapshot snapshot =
                PhoneCurrencyManager.snapshot(player);
        PhoneBankStateData state = new PhoneBankStateData();
        state.available = snapshot.available();
        state.status = bankText(snapshot.status(), 40);
        state.provider = bankText(snapshot.provider(), 64);
        state.accountName = bankText(snapshot.accountName(), 96);
        state.minimumTransfer = snapshot.minimumTransfer();
        state.onlineRecipientRequired = snapshot.onlineRecipientRequired();
        state.updatedAt = System.currentTimeMillis();
        state.resultCode = bankText(resultCode, 32);
        state.resultPeerName = bankText(peerName, 48);
        state.resultAmount = bankText(amountText, 96);
        state.responseRequestId = bankText(responseRequestId, 64);
        int balanceCount = 0;
        for (PhoneCurrencyIntegration.Balance balance : snapshot.balances()) {
            if (balance == null || balance.id().isBlank()
                    || balanceCount++ >= 12) {
                break;
            }
            PhoneBankStateData.BalanceEntry entry = new PhoneBankStateData.BalanceEntry();
            entry.id = bankText(balance.id(), 128);
            entry.name = bankText(balance.name(), 80);
            entry.formatted = bankText(balance.formatted(), 160);
            entry.coreValue = Math.max(0L, balance.coreValue());
            int unitCount = 0;
            for (PhoneCurrencyIntegration.Unit unit : balance.units()) {
                if (unit == null || unit.coreValue() <= 0L
                        || unitCount++ >= 12) {
                    break;
                }
                entry.units.add(new PhoneBankStateData.UnitEntry(
                        bankText(unit.name(), 64), unit.coreValue()));
            }
            // A balance with no usable units gets one unit named "Unit" worth 1, so the client
            // always has a divisor.
            if (entry.units.isEmpty()) {
                entry.units.add(new PhoneBankStateData.UnitEntry("Unit", 1L));
            }
            state.balances.add(entry);
        }
        // Never truncate the JSON document; oversized states are shrunk entry by entry.
        PhoneNetwork.sendBankState(player, serializeBankState(state));
    }

    /**
     * Shrinks the state until its JSON fits in 30,000 characters, one item per pass. A pass
     * removes the last unit from the last balance that has more than one, else drops the last
     * balance while more than one remains. When neither is possible it falls back to the error
     * state and stops after one more serialization.
     */
    private static String serializeBankState(PhoneBankStateData state) {
        String json = GSON.toJson(state);
        while (json.length() > 30_000) {
            boolean reduced = false;
            for (int i = state.balances.size() - 1; i >= 0; i--) {
                List<PhoneBankStateData.UnitEntry> units = state.balances.get(i).units;
                if (units != null && units.size() > 1) {
                    units.remove(units.size() - 1);
                    reduced = true;
                    break;
                }
            }
            if (!reduced && state.balances.size() > 1) {
                state.balances.remove(state.balances.size() - 1);
                reduced = true;
            }
            if (!reduced) {
                // Nothing left to drop: send an empty error state that is still valid JSON.
                state.balances.clear();
                state.available = false;
                state.status = "ERROR";
            }
            json = GSON.toJson(state);
            if (!reduced) {
                break;
            }
        }
        return json;
    }

    /**
     * Turns CR and LF into spaces, trims, then cuts to maxLength; "  a\nb  " becomes "a b". Null
     * becomes an empty string.
     */
    private static String bankText(String value, int maxLength) {
        String safe = value == null ? "" : value.replace('\n', ' ').replace('\r', ' ').trim();
        return safe.length() <= maxLength ? safe : safe.substring(0, maxLength);
    }

    /**
     * Builds and sends one player's full phone state. A stale call is cleaned up first, online
     * names are saved, and contacts, incoming, outgoing and blocked players are collected.
     * Messages come from recentFor, then are cleared when the client already has this revision.
     * Live typing markers aimed at this player and call history are added, with the current call's
     * status seen from this player's side. The revision is recorded only after sending.
     */
    public static void sendState(ServerPlayer player, String notice) {
        if (player == null || player.f_8924_ == null) {
            return;
        }
        MinecraftServer server = player.f_8924_;
        validateCallForPlayer(player);
        PhoneNumberSavedData numbers = PhoneNumberSavedData.get(server);
        PhoneCommunicationSavedData data = PhoneCommunicationSavedData.get(server);
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            data.rememberName(online.m_20148_().toString(), online.m_36316_().getName());
        }
        PhoneCommunicationSavedData.Snapshot snapshot = data.copyMetadata();

        PhoneStateData state = new PhoneStateData();
        UUID selfId = player.m_20148_();
        String self = selfId.toString();
        state.selfUuid = self;
        state.selfName = player.m_36316_().getName();
        state.selfPhoneNumber = numbers.getOrAssign(selfId);
        state.notice = notice == null ? "" : notice;

        // Copying into a set removes duplicate contact ids before entries are built.
        Set<String> contacts = new HashSet<>(snapshot.contacts.getOrDefault(self, List.of()));
        for (String id : contacts) {
            addPlayerEntry(server, numbers, snapshot, state.contacts, id);
        }

        for (String id : snapshot.incomingRequests.getOrDefault(self, List.of())) {
            addPlayerEntry(server, numbers, snapshot, state.incomingRequests, id);
        }
        // Outgoing requests are found by scanning every player's incoming list for this player,
        // since they are stored only under the recipient.
        for (Map.Entry<String, List<String>> entry : snapshot.incomingRequests.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(self)) {
                addPlayerEntry(server, numbers, snapshot, state.outgoingRequests, entry.getKey());
            }
        }
        for (String id : snapshot.blocked.getOrDefault(self, List.of())) {
            addPlayerEntry(server, numbers, snapshot, state.blockedPlayers, id);
        }

        // A player with no recorded revision gets null, which never equals the current revision,
        // so the first state after login carries messages.
        state.messagesUnchanged =
                Objects.equals(SENT_MESSAGE_REVISIONS.get(selfId), snapshot.messageRevision);
        data.recentFor(self, state);
        if (state.messagesUnchanged) {
            // The client already has this message revision.
            state.messages.clear();
        }

        long now = System.currentTimeMillis();
        // Expired markers are removed during this pass, so TYPING holds no expiry sweep of its
        // own.
        Iterator<Map.Entry<String, TypingState>> typingIterator = TYPING.entrySet().iterator();
        while (typingIterator.hasNext()) {
            TypingState typing = typingIterator.next().getValue();
            if (typing.expiresAt < now) {
                typingIterator.remove();
            } else if (selfId.equals(typing.targetId)) {
                state.typing.add(new PhoneStateData.TypingEntry(
                        typing.senderId.toString(), typing.senderName, typing.channel));
            }
        }

        for (PhoneCommunicationSavedData.StoredCallHistory stored : snapshot.callHistory.getOrDefault(self, List.of())) {
            PhoneStateData.CallEntry entry = new PhoneStateData.CallEntry();
            entry.id = stored.id;
            entry.peerUuid = stored.peerUuid;
            entry.peerName = stored.peerName;
            entry.peerPhoneNumber = stored.peerPhoneNumber;
            entry.direction = stored.direction;
            entry.result = stored.result;
            entry.timestamp = stored.timestamp;
            entry.durationMs = stored.durationMs;
            state.callHistory.add(entry);
        }

        state.voiceCallingAvailable = PhoneVoiceManager.isAvailable();
        state.voiceProvider = PhoneVoiceManager.providerDisplayName();
        ServerCall call = CALLS.get(selfId);
        if (call != null) {
            UUID peerId = call.other(selfId);
            ServerPlayer peer = server.m_6846_().m_11259_(peerId);
            state.callId = call.id.toString();
            state.callPeerUuid = peerId == null ? "" : peerId.toString();
            state.callPeerName = peer != null
                    ? peer.m_36316_().getName()
                    : snapshot.knownNames.getOrDefault(state.callPeerUuid, "Player");
            state.callVideo = call.video;
            state.callPeerCameraEnabled = call.cameraEnabled(peerId);
            state.callPeerCameraMode = call.cameraMode(peerId);
            // A ringing call reports its ring start time and an active one its answer time.
            // Ringing calls show as OUTGOING to the caller and INCOMING to the callee.
            state.callStartedAt = call.phase == CallPhase.ACTIVE ? call.startedAt : call.ringStartedAt;
            if (call.phase == CallPhase.ACTIVE) {
                state.callStatus = "ACTIVE";
            } else if (selfId.equals(call.callerId)) {
                state.callStatus = "OUTGOING";
            } else {
                state.callStatus = "INCOMING";
            }
        }

        PhoneModerationManager.filterMessages(player, state);
        PhoneNetwork.sendState(player, GSON.toJson(state));
        SENT_MESSAGE_REVISIONS.put(selfId, snapshot.messageRevision);
    }

    /**
     * Does nothing for players who are not found; they get current data on their next sync.
     */
    private static void sendStateIfOnline(MinecraftServer server, UUID playerId, String notice) {
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player != null) {
            sendState(player, notice);
        }
    }

    /**
     * Adds online players' names to the given snapshot, which is saved only if the caller replaces
     * the data with it, and makes sure each one has a phone number.
     */
    private static void rememberOnlinePlayers(MinecraftServer server, PhoneCommunicationSavedData.Snapshot snapshot) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            snapshot.knownNames.put(player.m_20148_().toString(), player.m_36316_().getName());
            PhoneNumberSavedData.get(server).getOrAssign(player.m_20148_());
        }
    }

    /**
     * Skips ids that do not parse. The name comes from the online player, else the stored name,
     * else "Player". A missing phone number is assigned only for online players; offline players
     * without one get an empty number.
     */
    private static void addPlayerEntry(MinecraftServer server, PhoneNumberSavedData numbers,
            PhoneCommunicationSavedData.Snapshot snapshot, List<PhoneStateData.PlayerEntry> output, String rawUuid) {
        UUID id = parseUuid(rawUuid);
        if (id == null) {
            return;
        }
        ServerPlayer online = server.m_6846_().m_11259_(id);
        String name = online != null ? online.m_36316_().getName() : snapshot.knownNames.getOrDefault(rawUuid, "Player");
        String number = numbers.getNumber(id);
        if (number == null && online != null) {
            number = numbers.getOrAssign(id);
        }
        output.add(new PhoneStateData.PlayerEntry(rawUuid, name, number == null ? "" : number, online != null));
    }

    /**
     * Tries, in order: an exact match on the trimmed phone number, then an online player name
     * ignoring case, then a stored known name ignoring case. The first match wins, so a stored
     * name shared by several UUIDs resolves to the first one found while iterating.
     */
    private static UUID resolvePlayer(MinecraftServer server, PhoneNumberSavedData numbers,
            PhoneCommunicationSavedData.Snapshot snapshot, String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String value = raw.trim();
        UUID byNumber = numbers.findOwner(value);
        if (byNumber != null) {
            return byNumber;
        }
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            if (online.m_36316_().getName().equalsIgnoreCase(value)) {
                return online.m_20148_();
            }
        }
        for (Map.Entry<String, String> entry : snapshot.knownNames.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equalsIgnoreCase(value)) {
                UUID id = parseUuid(entry.getKey());
                if (id != null) {
                    return id;
                }
            }
        }
        return null;
    }

    /**
     * Trims before parsing. Null, blank or malformed text gives null instead of an exception, and
     * every handler treats null as invalid input.
     */
    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * The relation maps link an owner UUID string to a list of UUID strings; an owner with no list
     * counts as absent.
     */
    private static boolean contains(Map<String, List<String>> map, String owner, String value) {
        List<String> values = map.get(owner);
        return values != null && values.contains(value);
    }

    /**
     * Creates the owner's list on demand and never adds a value twice.
     */
    private static void addUnique(Map<String, List<String>> map, String owner, String value) {
        List<String> values = map.computeIfAbsent(owner, ignored -> new ArrayList<>());
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * Does nothing when the owner has no list, so removing does not create empty entries.
     */
    private static void removeValue(Map<String, List<String>> map, String owner, String value) {
        List<String> values = map.get(owner);
        if (values != null) {
            values.remove(value);
        }
    }

    /**
     * A finished call is removed from CALLS, so there is no ended phase.
     */
    private enum CallPhase {
        RINGING,
        ACTIVE
    }

    /**
     * One call shared by both entries in CALLS. ringStartedAt is set when the call is built, and
     * startedAt stays 0 until acceptVoiceCall. Both cameras start enabled in FRONT mode.
     */
    private static final class ServerCall {
        private final UUID id;
        private final UUID callerId;
        private final UUID calleeId;
        private final boolean video;
        private CallPhase phase = CallPhase.RINGING;
        private final long ringStartedAt = System.currentTimeMillis();
        private long startedAt;
        private String voiceSessionId = "";
        private boolean callerCameraEnabled = true;
        private boolean calleeCameraEnabled = true;
        private String callerCameraMode = "FRONT";
        private String calleeCameraMode = "FRONT";

        private ServerCall(UUID id, UUID callerId, UUID calleeId, boolean video) {
            this.id = id;
            this.callerId = callerId;
            this.calleeId = calleeId;
            this.video = video;
        }

        /**
         * Returns the other participant, or null for a UUID that is not in this call.
         */
        private UUID other(UUID playerId) {
            if (callerId.equals(playerId)) {
                return calleeId;
            }
            if (calleeId.equals(playerId)) {
                return callerId;
            }
            return null;
        }

        /**
         * Any mode other than FRONT is stored as BACK. It returns true only when the enabled flag
         * or mode actually changed, and false for players not in the call.
         */
        private boolean setCameraState(UUID playerId, boolean enabled, String mode) {
            String safeMode = "FRONT".equalsIgnoreCase(mode) ? "FRONT" : "BACK";
            if (callerId.equals(playerId)) {
                if (callerCameraEnabled == enabled
                        && callerCameraMode.equals(safeMode)) {
                    return false;
                }
                callerCameraEnabled = enabled;
                callerCameraMode = safeMode;
                return true;
            }
            if (calleeId.equals(playerId)) {
                if (calleeCameraEnabled == enabled
                        && calleeCameraMode.equals(safeMode)) {
                    return false;
                }
                calleeCameraEnabled = enabled;
                calleeCameraMode = safeMode;
                return true;
            }
            return false;
        }

        /**
         * A player not in the call counts as having the camera off, so handleVideoFrameUpload
         * drops their frames.
         */
        private boolean cameraEnabled(UUID playerId) {
            if (callerId.equals(playerId)) {
                return callerCameraEnabled;
            }
            return calleeId.equals(playerId) && calleeCameraEnabled;
        }

        /**
         * A player not in the call gets "BACK".
         */
        private String cameraMode(UUID playerId) {
            if (callerId.equals(playerId)) {
                return callerCameraMode;
            }
            return calleeId.equals(playerId) ? calleeCameraMode : "BACK";
        }
    }

    /**
     * expiresAt is absolute wall-clock milliseconds, compared with currentTimeMillis in sendState.
     */
    private record TypingState(
            UUID senderId, String senderName, UUID targetId, String channel, long expiresAt) {
    }

    /**
     * completedAt drives the five-minute purge in cachedBankTransfer.
     */
    private record CachedBankTransfer(
            String resultCode, String peerName, String amountText, long completedAt) {
    }
}
