/*
 * Keeps the client's copy of the emergency dispatch state that arrives as JSON, derives responder
 * alerts and short-lived notices from each update, and sends emergency actions back through
 * PhoneNetwork. applyStateJson swaps in the new snapshot, then in order queues new incoming
 * dispatches, compares the previous snapshot to raise lifecycle notices, and drops queued alerts
 * for services that now hold an accepted assignment. The query methods all read whichever snapshot
 * is current. Incoming alerts sit in a FIFO deque that is revalidated against the current state on
 * every peek or poll. A seen-key set stops a dispatch from alerting twice until clear() resets all
 * shared state.
 */
package com.syvatro.newphone.client.emergency;

import com.google.gson.Gson;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.emergency.EmergencyCategory;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.emergency.EmergencyStatus;
import com.syvatro.newphone.network.EmergencyStateData;
import com.syvatro.newphone.network.PhoneNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class EmergencyClientData {
    private static final Gson GSON = new Gson();
    /**
     * Holds keys of the form SERVICE_NAME:id for dispatches already alerted. Only clear() empties
     * it, so a dispatch that leaves the state and returns later is not alerted again.
     */
    private static final Set<String> SEEN_RESPONDER_ALERTS = new HashSet<>();
    /**
     * Pending responder alerts in arrival order. detectIncoming appends to it, and readers drop
     * stale heads through discardInvalidIncoming.
     */
    private static final Deque<IncomingDispatch> INCOMING = new ArrayDeque<>();
    /**
     * The volatile reference lets readers see the newest snapshot. Each update replaces the whole
     * object instead of editing the old one in place.
     */
    private static volatile EmergencyStateData state = new EmergencyStateData();
    private static String noticeText = "";
    private static String phoneNoticeKey = "";
    private static String phoneNoticeArgument = "";
    /**
     * Epoch milliseconds until which both notice getters return text. A value of 0 means the
     * notice has expired.
     */
    private static long noticeUntil;

    private EmergencyClientData() {
    }

    public static void applyStateJson(String json) {
        if (json == null || json.isBlank()) {
            return;
        }
        try {
            // The old snapshot is captured before the swap so detectLifecycleTransitions can
            // compare the old and new dispatch entries.
            EmergencyStateData previous = state;
            EmergencyStateData decoded = GSON.fromJson(json, EmergencyStateData.class);
            if (decoded == null) {
                return;
            }
            // Missing lists become empty so the loops below can iterate decoded.dispatches without
            // a null check.
            if (decoded.authorizedServices == null) decoded.authorizedServices = new ArrayList<>();
            if (decoded.dispatches == null) decoded.dispatches = new ArrayList<>();
            if (decoded.chatMessages == null) decoded.chatMessages = new ArrayList<>();
            // The new state is published before the detection steps, so find and activeAssignment
            // already see it. Those lookups run inside peekIncoming, which a later read relies on.
            state = decoded;
            detectIncoming(decoded);
            detectLifecycleTransitions(previous, decoded);
            dropIncomingForAssignedServices(decoded);
            // A server-supplied notice runs after the lifecycle checks. It overwrites any notice
            // those checks set during the same update.
            if (decoded.noticeKey != null && !decoded.noticeKey.isBlank()) {
                showNotice(decoded.noticeKey, decoded.noticeArgument);
            }
        } catch (RuntimeException exception) {
            System.err.println("[MPhone] Could not decode emergency state: " + exception.getMessage());
        }
    }

    public static void requestSync() {
        PhoneNetwork.sendAction("EMERGENCY_SYNC", "", "");
    }

    /**
     * A null category sends nothing. A null description is sent as an empty string.
     */
    public static void create(EmergencyCategory category, String description) {
        if (category == null) return;
        PhoneNetwork.sendAction("EMERGENCY_CREATE", category.id(), description == null ? "" : description);
    }

    public static void cancel(long dispatchId) {
        PhoneNetwork.sendAction("EMERGENCY_CANCEL", Long.toString(dispatchId), "");
    }

    public static void accept(long dispatchId, EmergencyService service) {
        responderAction("EMERGENCY_ACCEPT", dispatchId, service);
    }

    /**
     * The queued alert is removed locally at once, without waiting for the next state update.
     */
    public static void decline(long dispatchId, EmergencyService service) {
        responderAction("EMERGENCY_DECLINE", dispatchId, service);
        consumeIncoming(dispatchId, service);
    }

    public static void markOnScene(long dispatchId, EmergencyService service) {
        responderAction("EMERGENCY_ON_SCENE", dispatchId, service);
    }

    public static void close(long dispatchId, EmergencyService service) {
        responderAction("EMERGENCY_CLOSE", dispatchId, service);
    }

    public static void sendTabletChat(EmergencyService service, String message) {
        if (service == null || message == null || message.isBlank()) return;
        PhoneNetwork.sendAction("EMERGENCY_CHAT_SEND", service.name(), message);
    }

    /**
     * Matches the service name without regard to case and returns messages oldest first by
     * timestamp.
     */
    public static List<EmergencyStateData.ChatEntry> chatFor(EmergencyService service) {
        if (service == null || state.chatMessages == null) return List.of();
        return state.chatMessages.stream()
                .filter(entry -> entry != null && service.name().equalsIgnoreCase(entry.service))
                .sorted(Comparator.comparingLong(entry -> entry.timestamp))
                .toList();
    }

    public static boolean isAuthorized(EmergencyService service) {
        return service != null && state.authorizedServices != null
                && state.authorizedServices.stream().anyMatch(service.name()::equalsIgnoreCase);
    }

    /**
     * Sorts by highest priority first, then oldest createdAt first. For example, entries (priority
     * 3, created 200), (5, 300) and (5, 100) come out as 5/100, 5/300, 3/200. Dispatches the
     * caller owns are left out.
     */
    public static List<EmergencyStateData.DispatchEntry> activeFor(EmergencyService service) {
        if (service == null || state.dispatches == null) return List.of();
        return state.dispatches.stream()
                .filter(entry -> entry != null && service.name().equalsIgnoreCase(entry.service))
                .filter(entry -> !entry.callerOwned)
                .filter(EmergencyClientData::isActive)
                .sorted(Comparator.comparingInt((EmergencyStateData.DispatchEntry entry) -> entry.priority)
                        .reversed().thenComparingLong(entry -> entry.createdAt))
                .toList();
    }

    /**
     * Returns the first active dispatch in list order that this client accepted for the service
     * and does not own as caller. Returns null if there is none.
     */
    public static EmergencyStateData.DispatchEntry activeAssignment(EmergencyService service) {
        if (service == null || state.dispatches == null) {
            return null;
        }
        for (EmergencyStateData.DispatchEntry entry : state.dispatches) {
            if (entry == null || entry.callerOwned || !entry.acceptedBySelf || !isActive(entry)) {
                continue;
            }
            if (service.name().equalsIgnoreCase(entry.service)) {
                return entry;
            }
        }
        return null;
    }

    public static EmergencyStateData.DispatchEntry find(EmergencyService service, long dispatchId) {
        if (service == null || state.dispatches == null) return null;
        for (EmergencyStateData.DispatchEntry entry : state.dispatches) {
            if (entry != null && entry.id == dispatchId && service.name().equalsIgnoreCase(entry.service)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first active caller-owned dispatch in list order. Otherwise it returns the
     * finished caller-owned dispatch with the largest createdAt; on a tie the earlier entry stays
     * because the comparison is strict.
     */
    public static EmergencyStateData.DispatchEntry ownDispatch() {
        if (state.dispatches == null) return null;
        EmergencyStateData.DispatchEntry newestFinished = null;
        for (EmergencyStateData.DispatchEntry entry : state.dispatches) {
            if (entry == null || !entry.callerOwned) continue;
            if (isActive(entry)) return entry;
            if (newestFinished == null || entry.createdAt > newestFinished.createdAt) {
                newestFinished = entry;
            }
        }
        return newestFinished;
    }

    public static EmergencyCategory category(EmergencyStateData.DispatchEntry entry) {
        return entry == null ? null : EmergencyCategory.fromId(entry.categoryId);
    }

    /**
     * A status string must match an EmergencyStatus constant exactly, since valueOf is
     * case-sensitive. Any status that fails that match counts as inactive.
     */
    public static boolean isActive(EmergencyStateData.DispatchEntry entry) {
        if (entry == null) return false;
        try {
            return EmergencyStatus.valueOf(entry.status).active();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    public static String noticeText() {
        return System.currentTimeMillis() <= noticeUntil ? noticeText : "";
    }

    /**
     * Unlike noticeText, which is resolved when the notice is shown, this string is translated
     * through PhoneSettingsStore each time it is read.
     */
    public static String phoneNoticeText() {
        if (System.currentTimeMillis() > noticeUntil || phoneNoticeKey.isBlank()) {
            return "";
        }
        return phoneNoticeArgument.isBlank()
                ? PhoneSettingsStore.translation(phoneNoticeKey)
                : PhoneSettingsStore.translation(phoneNoticeKey, phoneNoticeArgument);
    }

    public static IncomingDispatch peekIncoming() {
        discardInvalidIncoming();
        return INCOMING.peekFirst();
    }

    public static IncomingDispatch pollIncoming() {
        discardInvalidIncoming();
        return INCOMING.pollFirst();
    }

    public static void consumeIncoming(long dispatchId, EmergencyService service) {
        // Both fields must match to remove an alert. The service is compared by enum identity.
        INCOMING.removeIf(incoming -> incoming.dispatchId == dispatchId && incoming.service == service);
    }

    public static void clear() {
        state = new EmergencyStateData();
        SEEN_RESPONDER_ALERTS.clear();
        INCOMING.clear();
        noticeText = "";
        phoneNoticeKey = "";
        phoneNoticeArgument = "";
        noticeUntil = 0L;
    }

    private static void responderAction(String action, long dispatchId, EmergencyService service) {
        // A null service or a non-positive id sends nothing.
        if (service == null || dispatchId <= 0) return;
        PhoneNetwork.sendAction(action, Long.toString(dispatchId), service.name());
    }

    /**
     * An alert is raised only for an active dispatch that is not caller-owned and was neither
     * accepted nor declined by this client. Its service must also be authorized and have no
     * accepted active assignment.
     */
    private static void detectIncoming(EmergencyStateData decoded) {
        for (EmergencyStateData.DispatchEntry entry : decoded.dispatches) {
            if (entry == null || entry.callerOwned || !isActive(entry)
                    || entry.acceptedBySelf || entry.declinedBySelf) {
                continue;
            }
            // The service is resolved through fromId here, while other methods compare
            // service.name() without regard to case.
            EmergencyService service = EmergencyService.fromId(entry.service);
            if (service == null || !isAuthorizedIn(decoded, service) || hasAcceptedAssignmentIn(decoded, service)) {
                continue;
            }
            // For example, dispatch 42 for a service named X produces the key X:42.
            String key = service.name() + ":" + entry.id;
            // add returns false for a key already seen. Each new alert plays its own sound, so
            // three new dispatches in one update play three sounds.
            if (!SEEN_RESPONDER_ALERTS.add(key)) continue;
            INCOMING.addLast(new IncomingDispatch(entry.id, service));
            PhoneSoundManager.playEmergencyNotification();
        }
    }

    /**
     * Only the head is checked, and the loop stops at the first valid one. Invalid entries further
     * back stay until they reach the front.
     */
    private static void discardInvalidIncoming() {
        while (!INCOMING.isEmpty()) {
            IncomingDispatch incoming = INCOMING.peekFirst();
            EmergencyStateData.DispatchEntry entry = find(incoming.service, incoming.dispatchId);
            // The head stays only if its dispatch is still active, untouched by this client, and
            // its service has no current accepted assignment.
            if (entry != null && isActive(entry) && !entry.acceptedBySelf && !entry.declinedBySelf
                    && activeAssignment(incoming.service) == null) {
                return;
            }
            INCOMING.removeFirst();
        }
    }

    /**
     * Runs two passes, and each returns after its first notice, so one update shows at most one
     * lifecycle notice. A caller's own dispatch being resolved takes precedence over responder
     * changes.
     */
    private static void detectLifecycleTransitions(EmergencyStateData previous, EmergencyStateData current) {
        if (previous == null || previous.dispatches == null) {
            return;
        }
        for (EmergencyStateData.DispatchEntry oldEntry : previous.dispatches) {
            if (oldEntry == null || !oldEntry.callerOwned || !isActive(oldEntry)) {
                continue;
            }
            EmergencyService service = EmergencyService.fromId(oldEntry.service);
            EmergencyStateData.DispatchEntry updated = findIn(current, service, oldEntry.id);
            // For caller-owned dispatches only a CLOSED status raises a notice. An entry that
            // disappears or changes to another status shows nothing.
            if (updated != null && "CLOSED".equalsIgnoreCase(updated.status)) {
                showNotice("emergency.newphone.notice.dispatch_resolved", "#" + oldEntry.id);
                PhoneSoundManager.playEmergencyNotification();
                return;
            }
        }
        for (EmergencyStateData.DispatchEntry oldEntry : previous.dispatches) {
            if (oldEntry == null || !oldEntry.acceptedBySelf || !isActive(oldEntry)) {
                continue;
            }
            EmergencyService service = EmergencyService.fromId(oldEntry.service);
            EmergencyStateData.DispatchEntry updated = findIn(current, service, oldEntry.id);
            // A dispatch this client had accepted counts as cancelled if it is gone from the new
            // state or its status is CANCELLED.
            if (updated == null || "CANCELLED".equalsIgnoreCase(updated.status)) {
                showNotice("emergency.newphone.notice.dispatch_cancelled", "#" + oldEntry.id);
                PhoneSoundManager.playEmergencyNotification();
                return;
            }
            if ("CLOSED".equalsIgnoreCase(updated.status)) {
                showNotice("emergency.newphone.notice.dispatch_resolved", "#" + oldEntry.id);
                PhoneSoundManager.playEmergencyNotification();
                return;
            }
            // The dispatch still exists and is neither cancelled nor closed, but it is no longer
            // accepted by this client. This notice plays no sound.
            if (!updated.acceptedBySelf) {
                showNotice("emergency.newphone.notice.assignment_removed", "#" + oldEntry.id);
                return;
            }
        }
    }

    private static void dropIncomingForAssignedServices(EmergencyStateData decoded) {
        if (decoded == null) {
            return;
        }
        // Removes every queued alert for a service that has any accepted active assignment, not
        // only alerts for that one dispatch.
        INCOMING.removeIf(incoming -> hasAcceptedAssignmentIn(decoded, incoming.service));
    }

    private static boolean hasAcceptedAssignmentIn(EmergencyStateData source, EmergencyService service) {
        if (source == null || source.dispatches == null || service == null) {
            return false;
        }
        for (EmergencyStateData.DispatchEntry entry : source.dispatches) {
            if (entry == null || entry.callerOwned || !entry.acceptedBySelf || !isActive(entry)) {
                continue;
            }
            if (service.name().equalsIgnoreCase(entry.service)) {
                return true;
            }
        }
        return false;
    }

    private static EmergencyStateData.DispatchEntry findIn(EmergencyStateData source, EmergencyService service, long dispatchId) {
        // source is not null-checked here. Callers pass the previous snapshot after checking it,
        // or the current snapshot.
        if (source.dispatches == null || service == null) {
            return null;
        }
        for (EmergencyStateData.DispatchEntry entry : source.dispatches) {
            if (entry != null && entry.id == dispatchId && service.name().equalsIgnoreCase(entry.service)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean isAuthorizedIn(EmergencyStateData source, EmergencyService service) {
        // service is not null-checked here because detectIncoming has already rejected a null
        // service.
        return source.authorizedServices != null
                && source.authorizedServices.stream().anyMatch(service.name()::equalsIgnoreCase);
    }

    private static void showNotice(String key, String argument) {
        phoneNoticeKey = key;
        // The stored argument is normalized to empty so phoneNoticeText takes the single-key
        // translation path.
        phoneNoticeArgument = argument == null ? "" : argument;
        Component notice = argument == null || argument.isBlank()
                ? Component.m_237115_(key)
                : Component.m_237110_(key, new Object[]{argument});
        // The text is resolved once here. The 3200 ms window means a notice shown at t=10000 still
        // appears at t=13200, because noticeText uses <= while phoneNoticeText returns empty only
        // after 13200.
        noticeText = notice.getString();
        noticeUntil = System.currentTimeMillis() + 3200L;
        Minecraft minecraft = Minecraft.m_91087_();
        // When the client instance and its f_91074_ field are both present, the same component is
        // also passed to m_5661_ with true.
        if (minecraft != null && minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(notice, true);
        }
    }

    /**
     * Pairs a dispatch id with its service. Record equality uses both fields.
     */
    public record IncomingDispatch(long dispatchId, EmergencyService service) {
    }
}
