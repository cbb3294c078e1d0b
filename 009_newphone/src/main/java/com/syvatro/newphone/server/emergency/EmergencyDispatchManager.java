/*
 * Keeps the server's emergency calls: a player holding a phone opens a call, and players who hold
 * a service role and a responder tablet accept, decline, reach and close it, while each service
 * also has a capped tablet chat. handleAction routes a named client action to a synchronized
 * method on the single manager kept per server. Every change to shared state ends with buildState
 * turning it into a per-player snapshot that syncPlayer or syncAll sends as JSON. The timed rules
 * (disconnect grace, finished-call retention, automatic on-scene marking, pruning of rate-limit
 * maps) act only inside tick, so tick has to be called repeatedly. All calls, chat and timers live
 * only in this object's in-memory maps.
 */
package com.syvatro.newphone.server.emergency;

import com.google.gson.Gson;
import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.ResponderTabletItem;
import com.syvatro.newphone.emergency.EmergencyCategory;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.emergency.EmergencyStatus;
import com.syvatro.newphone.network.EmergencyStateData;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.server.data.EmergencyRoleSavedData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * One instance exists per server; every public method that touches the maps is synchronized on
 * that instance, so client actions and tick never interleave.
 */
public final class EmergencyDispatchManager
{
    /**
     * Limit on a call description; raw input longer than this is rejected in create rather than
     * silently cut.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 160;

    private static final Gson GSON = new Gson();
    /**
     * Minimum gap between two create attempts by the same player; every attempt, even a rejected
     * one, restarts it.
     */
    private static final long CREATE_ATTEMPT_INTERVAL_MS = 1_000L;
    /**
     * Wait after a player's call finishes (closed or cancelled) before that player may open
     * another.
     */
    private static final long CREATE_COOLDOWN_MS = 45_000L;
    /**
     * How long a caller may stay offline before tick cancels their active call.
     */
    private static final long CALLER_DISCONNECT_GRACE_MS = 10_000L;
    /**
     * How long a finished call stays visible in snapshots before tick removes it.
     */
    private static final long FINISHED_RETENTION_MS = 10_000L;
    /**
     * Interval at which tick resends the snapshot to every online caller so the nearest-responder
     * distance stays current.
     */
    private static final long CALLER_DISTANCE_SYNC_MS = 1_000L;
    private static final int MAX_TABLET_CHAT_LENGTH = 180;
    /**
     * Per-service chat history cap; the oldest messages are dropped first.
     */
    private static final int MAX_TABLET_CHAT_HISTORY = 80;
    private static final long TABLET_CHAT_RATE_LIMIT_MS = 650L;
    /**
     * Horizontal radius, measured as a circle around the call's block position, within which an
     * accepted responder counts as arrived.
     */
    private static final double AUTO_ON_SCENE_RADIUS_BLOCKS = 32.0D;
    /**
     * Largest height difference still counted as on scene, so a responder directly above or below
     * at a different floor or cave level is excluded.
     */
    private static final double AUTO_ON_SCENE_MAX_VERTICAL_BLOCKS = 24.0D;

    /**
     * Weak keys let a manager be dropped once its server object is no longer referenced; discard
     * removes it explicitly.
     */
    private static final Map<MinecraftServer, EmergencyDispatchManager> INSTANCES = new WeakHashMap<MinecraftServer, EmergencyDispatchManager>();
    /**
     * Fixed caller ids for the police demo calls; because they never change, a repeated demo run
     * can find and replace its earlier calls.
     */
    private static final List<UUID> POLICE_DEMO_CALLERS = List.of(
            demoCallerId(EmergencyService.POLICE, 0),
            demoCallerId(EmergencyService.POLICE, 1),
            demoCallerId(EmergencyService.POLICE, 2),
            demoCallerId(EmergencyService.POLICE, 3)
    );
    private static final List<UUID> EMS_DEMO_CALLERS = List.of(
            demoCallerId(EmergencyService.EMS, 0),
            demoCallerId(EmergencyService.EMS, 1),
            demoCallerId(EmergencyService.EMS, 2),
            demoCallerId(EmergencyService.EMS, 3)
    );

    private final MinecraftServer server;

    /**
     * Keyed by dispatch id; insertion order makes first-match searches such as activeAssignment
     * and activeOwnedBy return the oldest call.
     */
    private final Map<Long, EmergencyDispatch> dispatches = new LinkedHashMap<Long, EmergencyDispatch>();
    /**
     * Last create attempt per player; entries older than the attempt interval are pruned in tick,
     * where a missing entry behaves like 0 and so never blocks.
     */
    private final Map<UUID, Long> lastCreateAttemptAt = new HashMap<UUID, Long>();
    /**
     * Finish time of each caller's last call, used for the create cooldown and pruned once the
     * cooldown has passed.
     */
    private final Map<UUID, Long> lastFinishedAt = new HashMap<UUID, Long>();
    /**
     * Absolute time after which a logged-out caller's active call is cancelled; cleared on login,
     * on finishing that call, and on creating a new call.
     */
    private final Map<UUID, Long> callerDisconnectDeadlines = new HashMap<UUID, Long>();
    /**
     * Last accepted chat send per player, used for the chat rate limit.
     */
    private final Map<UUID, Long> lastTabletChatAt = new HashMap<UUID, Long>();
    /**
     * One history per service, all created in the constructor so lookups never start empty-handed.
     */
    private final EnumMap<EmergencyService, Deque<TabletChatMessage>> tabletChat = new EnumMap<EmergencyService, Deque<TabletChatMessage>>(EmergencyService.class);

    /**
     * Ids grow by one per call, including demo calls, and are never reused within this manager.
     */
    private long nextDispatchId = 1_042L;
    /**
     * Starts at 0, so the first tick always performs a caller refresh.
     */
    private long lastCallerDistanceSyncAt;

    private EmergencyDispatchManager(MinecraftServer server)
    {
        this.server = server;
        for (EmergencyService service : EmergencyService.values())
            this.tabletChat.put(service, new ArrayDeque<TabletChatMessage>());
    }

    public static synchronized EmergencyDispatchManager get(MinecraftServer server)
    {
        // Creates the manager on first request for a server and returns the same one afterwards.
        return INSTANCES.computeIfAbsent(server, EmergencyDispatchManager::new);
    }

    public static synchronized void discard(MinecraftServer server)
    {
        if (server != null)
            INSTANCES.remove(server);
    }

    /**
     * Entry point for client actions; the two string arguments mean different things per action
     * (for example dispatch id and service id, or category id and description).
     */
    public static void handleAction(ServerPlayer sender, String action, String first, String second)
    {
        // Without a server reference there is no manager to route to, so the action is dropped.
        if (sender == null || sender.f_8924_ == null)
            return;

        EmergencyDispatchManager manager = get(sender.f_8924_);

        // A null action becomes the empty string so the switch falls to the silent default instead
        // of throwing.
        switch (action == null ? "" : action)
        {
            case "EMERGENCY_SYNC" ->
                    manager.syncPlayer(sender, "", "");
            case "EMERGENCY_CREATE" ->
                    manager.create(sender, first, second);
            case "EMERGENCY_CANCEL" ->
                    manager.cancelByCaller(sender, first);
            case "EMERGENCY_ACCEPT" ->
                    manager.accept(sender, first, second);
            case "EMERGENCY_DECLINE" ->
                    manager.decline(sender, first, second);
            case "EMERGENCY_ON_SCENE" ->
                    manager.markOnScene(sender, first, second);
            case "EMERGENCY_CLOSE" ->
                    manager.close(sender, first, second);
            case "EMERGENCY_CHAT_SEND" ->
                    manager.sendTabletChat(sender, first, second);
            default ->
            {
            }
        }
    }

    /**
     * Posts a message to a service's tablet chat; the sender needs the role for that service and
     * must carry that service's tablet.
     */
    public synchronized void sendTabletChat(ServerPlayer sender, String serviceId, String rawMessage)
    {
        EmergencyService service = EmergencyService.fromId(serviceId);

        if (service == null
                || !EmergencyRoleSavedData.get(server).canServe(sender.m_20148_(), service)
                || !ResponderTabletItem.hasTablet(sender, service))
        {
            syncPlayer(sender, "emergency.newphone.notice.unauthorized", "");
            return;
        }

        // The rate-limit time is recorded before the message is cleaned, so a send that turns out
        // blank still uses up the 650 ms slot.
        long now = System.currentTimeMillis();
        long lastMessageAt = this.lastTabletChatAt.getOrDefault(sender.m_20148_(), 0L);

        // A message sent within 650 ms of the previous accepted one is dropped with no notice; for
        // example sends at 1,000 and 1,500 ms keep only the first.
        if (now - lastMessageAt < TABLET_CHAT_RATE_LIMIT_MS)
            return;

        this.lastTabletChatAt.put(sender.m_20148_(), now);

        String message = sanitizeTabletChat(rawMessage);

        if (message.isBlank())
            return;

        Deque<TabletChatMessage> history = this.tabletChat.computeIfAbsent(service, ignored -> new ArrayDeque<TabletChatMessage>());

        history.addLast(new TabletChatMessage(
                service,
                sender.m_20148_(),
                sender.m_36316_().getName(),
                message,
                now
        ));

        // Keeps at most 80 messages; the oldest are discarded first.
        while (history.size() > MAX_TABLET_CHAT_HISTORY)
            history.removeFirst();

        // Only players holding that service's role are resent state, since only they see its chat.
        syncService(service);
    }

    /**
     * Opens a new call at the caller's current position; the checks run in a fixed order, and the
     * first one that fails sends its notice and stops.
     */
    public synchronized void create(ServerPlayer caller, String categoryId, String rawDescription)
    {
        long now = System.currentTimeMillis();
        long lastAttemptAt = this.lastCreateAttemptAt.getOrDefault(caller.m_20148_(), 0L);
        // Stored before the check, so a player who keeps retrying faster than once per second
        // stays rejected.
        this.lastCreateAttemptAt.put(caller.m_20148_(), now);

        if (now - lastAttemptAt < CREATE_ATTEMPT_INTERVAL_MS)
        {
            syncPlayer(caller, "emergency.newphone.notice.too_fast", "");
            return;
        }

        if (!PhoneInventoryUtil.hasPhone(caller))
        {
            syncPlayer(caller, "emergency.newphone.notice.phone_required", "");
            return;
        }

        EmergencyCategory category = EmergencyCategory.fromId(categoryId);

        if (category == null)
        {
            syncPlayer(caller, "emergency.newphone.notice.invalid_category", "");
            return;
        }

        // A caller may own only one active call at a time.
        if (activeOwnedBy(caller.m_20148_()) != null)
        {
            syncPlayer(caller, "emergency.newphone.notice.active_exists", "");
            return;
        }

        long lastFinished = this.lastFinishedAt.getOrDefault(caller.m_20148_(), 0L);

        // With no finished call on record, the default 0 makes the gap huge and the check passes.
        if (now - lastFinished < CREATE_COOLDOWN_MS)
        {
            // Remaining wait is rounded up to whole seconds and is at least 1; for example 30,000
            // ms after finishing gives (15,000 + 999) / 1,000 = 15 seconds.
            long secondsLeft = Math.max(1L, (CREATE_COOLDOWN_MS - (now - lastFinished) + 999L) / 1_000L);
            syncPlayer(caller, "emergency.newphone.notice.cooldown", Long.toString(secondsLeft));
            return;
        }

        String description = sanitizeDescription(rawDescription);

        // The length rule applies to the raw text, so 161 characters are refused even if trimming
        // would shorten them; the stored text was already limited by sanitizeDescription.
        if (rawDescription != null && rawDescription.length() > MAX_DESCRIPTION_LENGTH)
        {
            syncPlayer(caller, "emergency.newphone.notice.description_too_long", Integer.toString(MAX_DESCRIPTION_LENGTH));
            return;
        }

        long id = this.nextDispatchId++;

        EmergencyDispatch dispatch = new EmergencyDispatch(
                id,
                category,
                caller.m_20148_(),
                caller.m_36316_().getName(),
                caller.m_9236_().m_46472_().m_135782_().toString(),
                Mth.m_14107_(caller.m_20185_()),
                Mth.m_14107_(caller.m_20186_()),
                Mth.m_14107_(caller.m_20189_()),
                description,
                now
        );

        // The category decides both the single service group and how many responders it accepts.
        dispatch.addService(category.service(), category.maximumResponders());
        this.dispatches.put(id, dispatch);
        // A fresh call clears any pending disconnect deadline, so an older grace timer cannot
        // cancel the new call.
        this.callerDisconnectDeadlines.remove(caller.m_20148_());

        // Every online player is resent state because any authorized responder may need to see the
        // new call.
        syncAll();
        syncPlayer(caller, "emergency.newphone.notice.created", "#" + id);
    }

    /**
     * Replaces any earlier police demo calls with four sample calls placed around the operator and
     * returns how many were created.
     */
    public synchronized int createPoliceDemo(ServerPlayer operator)
    {
        return createResponderDemo(
                operator,
                EmergencyService.POLICE,
                POLICE_DEMO_CALLERS,
                List.of(
                        new DemoCall(
                                EmergencyCategory.ARMED_THREAT,
                                "Apartment Resident",
                                "Armed suspect reported inside the apartment complex.",
                                54,
                                -42
                        ),
                        new DemoCall(
                                EmergencyCategory.ROBBERY,
                                "Bank Teller",
                                "Silent alarm activated. Suspect last seen near the main entrance.",
                                -76,
                                38
                        ),
                        new DemoCall(
                                EmergencyCategory.POLICE_OTHER,
                                "Store Security",
                                "Aggressive individual refusing to leave the market.",
                                92,
                                64
                        ),
                        new DemoCall(
                                EmergencyCategory.VEHICLE_INCIDENT,
                                "Roadside Witness",
                                "Two vehicles blocking the road; traffic is building up.",
                                -108,
                                -70
                        )
                )
        );
    }

    /**
     * Same as the police demo but for the medical service, using its own fixed caller ids.
     */
    public synchronized int createEmsDemo(ServerPlayer operator)
    {
        return createResponderDemo(
                operator,
                EmergencyService.EMS,
                EMS_DEMO_CALLERS,
                List.of(
                        new DemoCall(
                                EmergencyCategory.SEVERE_BLEEDING,
                                "Construction Foreman",
                                "Worker has a deep arm wound with uncontrolled bleeding.",
                                46,
                                52
                        ),
                        new DemoCall(
                                EmergencyCategory.UNCONSCIOUS_PERSON,
                                "Park Visitor",
                                "Unresponsive person found near the park entrance.",
                                -62,
                                -48
                        ),
                        new DemoCall(
                                EmergencyCategory.TRAFFIC_ACCIDENT,
                                "Passing Driver",
                                "Vehicle collision with one patient reporting chest pain.",
                                88,
                                -66
                        ),
                        new DemoCall(
                                EmergencyCategory.GUNSHOT_WOUND,
                                "Station Attendant",
                                "Patient conscious with a suspected gunshot wound to the leg.",
                                -104,
                                72
                        )
                )
        );
    }

    /**
     * Only calls owned by this service's demo caller ids are removed first, so real calls and the
     * other service's demo calls stay.
     */
    private int createResponderDemo(
            ServerPlayer operator,
            EmergencyService service,
            List<UUID> demoCallers,
            List<DemoCall> calls
    )
    {
        if (operator == null)
            return 0;

        this.dispatches.values().removeIf(dispatch -> demoCallers.contains(dispatch.callerId));

        long now = System.currentTimeMillis();

        int baseX = Mth.m_14107_(operator.m_20185_());
        int baseY = Mth.m_14107_(operator.m_20186_());
        int baseZ = Mth.m_14107_(operator.m_20189_());
        String dimension = operator.m_9236_().m_46472_().m_135782_().toString();

        // Caller ids are taken by index, so the calls list must not be longer than the demo caller
        // list; both hold four entries here.
        for (int index = 0; index < calls.size(); index++)
        {
            DemoCall sample = calls.get(index);

            EmergencyDispatch dispatch = new EmergencyDispatch(
                    this.nextDispatchId++,
                    sample.category(),
                    demoCallers.get(index),
                    sample.callerName(),
                    dimension,
                    baseX + sample.offsetX(),
                    baseY,
                    baseZ + sample.offsetZ(),
                    sample.description(),
                    now - index * 90_000L
            );

            dispatch.addService(service, sample.category().maximumResponders());
            this.dispatches.put(dispatch.id, dispatch);
        }

        syncAll();
        return calls.size();
    }

    /**
     * Adds the responder to the call's group for the given service, after the shared checks in
     * activeDispatch and authorizedService have sent any failure notice.
     */
    public synchronized void accept(ServerPlayer responder, String dispatchId, String serviceId)
    {
        EmergencyDispatch dispatch = activeDispatch(dispatchId, responder);
        EmergencyService service = authorizedService(responder, dispatch, serviceId);

        if (dispatch == null || service == null)
            return;

        ResponseGroup group = dispatch.groups.get(service);
        UUID responderId = responder.m_20148_();

        // A responder may hold only one active accepted call per service; accepting the same call
        // again gets the same notice below.
        EmergencyDispatch existingAssignment = activeAssignment(responderId, service);

        if (existingAssignment != null && existingAssignment.id != dispatch.id)
        {
            syncPlayer(responder, "emergency.newphone.notice.already_accepted", "#" + existingAssignment.id);
            return;
        }

        if (group.acceptedResponders.contains(responderId))
        {
            syncPlayer(responder, "emergency.newphone.notice.already_accepted", "#" + dispatch.id);
            return;
        }

        // A full group refuses new responders; with a maximum of 2 and two accepted, a third is
        // turned away.
        if (group.acceptedResponders.size() >= group.maximumResponders)
        {
            syncPlayer(responder, "emergency.newphone.notice.call_full", "#" + dispatch.id);
            return;
        }

        // Accepting clears an earlier decline, so the group's accepted and declined sets never
        // share a member.
        group.declinedResponders.remove(responderId);
        group.acceptedResponders.add(responderId);
        // The first acceptance moves a waiting call to responding.
        dispatch.recomputeStatus();

        syncAll();
        syncPlayer(responder, "emergency.newphone.notice.accepted", "#" + dispatch.id);
    }

    /**
     * Records a decline for this responder only; the call stays open for others, and only this
     * responder receives fresh state.
     */
    public synchronized void decline(ServerPlayer responder, String dispatchId, String serviceId)
    {
        EmergencyDispatch dispatch = activeDispatch(dispatchId, responder);
        EmergencyService service = authorizedService(responder, dispatch, serviceId);

        if (dispatch == null || service == null)
            return;

        ResponseGroup group = dispatch.groups.get(service);
        UUID responderId = responder.m_20148_();

        // A decline after accepting is refused, so declining cannot be used to withdraw from an
        // accepted call.
        if (group.acceptedResponders.contains(responderId))
        {
            syncPlayer(responder, "emergency.newphone.notice.already_accepted", "#" + dispatch.id);
            return;
        }

        group.declinedResponders.add(responderId);
        syncPlayer(responder, "emergency.newphone.notice.declined", "#" + dispatch.id);
    }

    /**
     * Lets an accepted responder mark arrival by hand, but only when standing within the same area
     * tick uses for automatic arrival.
     */
    public synchronized void markOnScene(ServerPlayer responder, String dispatchId, String serviceId)
    {
        EmergencyDispatch dispatch = activeDispatch(dispatchId, responder);
        EmergencyService service = authorizedService(responder, dispatch, serviceId);

        if (dispatch == null || service == null)
            return;

        ResponseGroup group = dispatch.groups.get(service);

        if (!group.acceptedResponders.contains(responder.m_20148_()))
        {
            syncPlayer(responder, "emergency.newphone.notice.accept_required", "#" + dispatch.id);
            return;
        }

        if (!isResponderAtScene(responder, dispatch))
        {
            // Outside the scene area the player only gets fresh state with no notice.
            syncPlayer(responder, "", "");
            return;
        }

        // A responder already on scene makes this a no-op with no resend.
        if (!group.onSceneResponders.add(responder.m_20148_()))
            return;

        dispatch.recomputeStatus();
        syncAll();
        syncPlayer(responder, "emergency.newphone.notice.on_scene", "#" + dispatch.id);
    }

    /**
     * Closes the call for everyone; normally the closer must have accepted and be on scene, while
     * an administrator skips those two checks but still needs the role and tablet.
     */
    public synchronized void close(ServerPlayer responder, String dispatchId, String serviceId)
    {
        EmergencyDispatch dispatch = activeDispatch(dispatchId, responder);
        EmergencyService service = authorizedService(responder, dispatch, serviceId);

        if (dispatch == null || service == null)
            return;

        ResponseGroup group = dispatch.groups.get(service);
        // The administrator flag comes from the server's player list check on the player's
        // profile.
        boolean administrator = responder.f_8924_.m_6846_().m_11303_(responder.m_36316_());
        UUID responderId = responder.m_20148_();

        if (!administrator && !group.acceptedResponders.contains(responderId))
        {
            syncPlayer(responder, "emergency.newphone.notice.accept_required", "#" + dispatch.id);
            return;
        }

        if (!administrator && !group.onSceneResponders.contains(responderId))
        {
            syncPlayer(responder, "", "");
            return;
        }

        // Closing ends the whole call, not just this service's group, and starts the caller's
        // cooldown.
        finish(dispatch, EmergencyStatus.CLOSED);
        syncAll();
        syncPlayer(responder, "emergency.newphone.notice.closed", "#" + dispatch.id);
    }

    /**
     * Lets the owner of an active call cancel it; unlike responder actions it needs no role or
     * tablet.
     */
    public synchronized void cancelByCaller(ServerPlayer caller, String dispatchId)
    {
        EmergencyDispatch dispatch = parseDispatch(dispatchId);

        if (dispatch == null || !dispatch.status.active())
        {
            syncPlayer(caller, "emergency.newphone.notice.not_found", "");
            return;
        }

        if (!dispatch.callerId.equals(caller.m_20148_()))
        {
            syncPlayer(caller, "emergency.newphone.notice.unauthorized", "");
            return;
        }

        finish(dispatch, EmergencyStatus.CANCELLED);
        syncAll();
        syncPlayer(caller, "emergency.newphone.notice.cancelled", "#" + dispatch.id);
    }

    /**
     * Coming back online stops a pending grace cancel and sends the player current state.
     */
    public synchronized void handlePlayerLogin(ServerPlayer player)
    {
        if (player == null)
            return;

        this.callerDisconnectDeadlines.remove(player.m_20148_());
        syncPlayer(player, "", "");
    }

    /**
     * A leaving player is dropped as responder right away, while a call they own gets a grace
     * period that tick enforces.
     */
    public synchronized void handlePlayerLogout(ServerPlayer player)
    {
        if (player == null)
            return;

        boolean changed = removeResponder(player.m_20148_());
        EmergencyDispatch owned = activeOwnedBy(player.m_20148_());

        if (owned != null)
        {
            this.callerDisconnectDeadlines.put(
                    player.m_20148_(),
                    System.currentTimeMillis() + CALLER_DISCONNECT_GRACE_MS
            );
        }

        // Only responder removal changes what others see; starting a grace timer alone does not.
        if (changed)
            syncAll();
    }

    /**
     * A responder who dies loses every acceptance and on-scene mark, but a call they own stays
     * open.
     */
    public synchronized void handlePlayerDeath(ServerPlayer player)
    {
        if (player == null)
            return;

        if (removeResponder(player.m_20148_()))
            syncAll();
    }

    /**
     * Drops responders who are offline or lost their role or tablet, then resends state to
     * everyone even if nothing changed.
     */
    public synchronized void revalidateRespondersAndSync()
    {
        removeUnavailableResponders();
        syncAll();
    }

    /**
     * Runs the timed rules; the responder passes come first so status changes and removals are
     * sent in the single syncAll below.
     */
    public synchronized void tick()
    {
        long now = System.currentTimeMillis();
        boolean changed = false;

        changed |= removeUnavailableResponders();
        changed |= markArrivedRespondersOnScene();

        // Entries past their window no longer affect any check, so dropping them only keeps the
        // maps small.
        this.lastCreateAttemptAt.entrySet().removeIf(entry -> now - entry.getValue() >= CREATE_ATTEMPT_INTERVAL_MS);
        this.lastFinishedAt.entrySet().removeIf(entry -> now - entry.getValue() >= CREATE_COOLDOWN_MS);

        // Iterates over a copy because expired entries are removed from the map inside the loop.
        for (Map.Entry<UUID, Long> entry : new ArrayList<>(this.callerDisconnectDeadlines.entrySet()))
        {
            if (now < entry.getValue())
                continue;

            UUID callerId = entry.getKey();
            this.callerDisconnectDeadlines.remove(callerId);

            // A caller who came back online keeps the call; the deadline is dropped either way.
            if (this.server.m_6846_().m_11259_(callerId) != null)
                continue;

            EmergencyDispatch owned = activeOwnedBy(callerId);

            if (owned != null)
            {
                finish(owned, EmergencyStatus.CANCELLED);
                changed = true;
            }
        }

        // Finished calls stay listed for 10,000 ms so players see the final status, then
        // disappear; for example one finished at 5,000 ms is removed on the first tick at or after
        // 15,000 ms.
        for (EmergencyDispatch dispatch : new ArrayList<>(this.dispatches.values()))
        {
            if (!dispatch.status.active() && dispatch.finishedAt > 0L && now - dispatch.finishedAt >= FINISHED_RETENTION_MS)
            {
                this.dispatches.remove(dispatch.id);
                changed = true;
            }
        }

        if (changed)
            syncAll();

        // Callers are refreshed at most once per second, even when nothing changed, because
        // responder movement alone changes the distance shown to them.
        if (now - this.lastCallerDistanceSyncAt >= CALLER_DISTANCE_SYNC_MS)
        {
            this.lastCallerDistanceSyncAt = now;
            Set<UUID> synced = new HashSet<UUID>();

            for (EmergencyDispatch dispatch : this.dispatches.values())
            {
                // A caller with several calls in the map, such as a finished one and a new one, is
                // sent state only once.
                if (!synced.add(dispatch.callerId))
                    continue;

                ServerPlayer caller = this.server.m_6846_().m_11259_(dispatch.callerId);

                if (caller != null)
                    syncPlayer(caller, "", "");
            }
        }
    }

    public synchronized void syncAll()
    {
        for (ServerPlayer player : this.server.m_6846_().m_11314_())
            syncPlayer(player, "", "");
    }

    /**
     * Builds and sends one player's full snapshot; an empty notice key means a plain refresh with
     * no message.
     */
    public synchronized void syncPlayer(ServerPlayer player, String noticeKey, String noticeArgument)
    {
        if (player == null)
            return;

        EmergencyStateData state = buildState(player);
        state.noticeKey = noticeKey == null ? "" : noticeKey;
        state.noticeArgument = noticeArgument == null ? "" : noticeArgument;

        PhoneNetwork.sendEmergencyState(player, GSON.toJson(state));
    }

    /**
     * Sends state only to players whose role covers the service; the tablet check is not applied
     * here.
     */
    private void syncService(EmergencyService service)
    {
        EmergencyRoleSavedData roles = EmergencyRoleSavedData.get(this.server);

        for (ServerPlayer player : this.server.m_6846_().m_11314_())
        {
            if (roles.canServe(player.m_20148_(), service))
                syncPlayer(player, "", "");
        }
    }

    /**
     * Builds what one player may see: an entry per service group of each call they own or whose
     * service they hold a role for, plus the chat of every service they hold.
     */
    private EmergencyStateData buildState(ServerPlayer viewer)
    {
        EmergencyStateData state = new EmergencyStateData();
        state.serverTime = System.currentTimeMillis();

        EnumSet<EmergencyService> authorized = EmergencyRoleSavedData.get(this.server).services(viewer.m_20148_());
        authorized.stream().map(Enum::name).forEach(state.authorizedServices::add);

        for (EmergencyDispatch dispatch : this.dispatches.values())
        {
            boolean callerOwned = dispatch.callerId.equals(viewer.m_20148_());

            for (Map.Entry<EmergencyService, ResponseGroup> groupEntry : dispatch.groups.entrySet())
            {
                EmergencyService service = groupEntry.getKey();

                // Owners see all groups of their own call; other players see only groups of
                // services they hold.
                if (!callerOwned && !authorized.contains(service))
                    continue;

                ResponseGroup group = groupEntry.getValue();
                EmergencyStateData.DispatchEntry entry = new EmergencyStateData.DispatchEntry();

                entry.id = dispatch.id;
                entry.service = service.name();
                entry.categoryId = dispatch.category.id();
                entry.risk = dispatch.category.risk().name();
                entry.priority = dispatch.category.priority();

                entry.callerName = dispatch.callerName;
                entry.description = dispatch.description;

                entry.dimension = dispatch.dimension;
                entry.x = dispatch.x;
                entry.y = dispatch.y;
                entry.z = dispatch.z;

                entry.createdAt = dispatch.createdAt;
                entry.maximumResponders = group.maximumResponders;
                entry.responderCount = group.acceptedResponders.size();
                entry.onSceneResponderCount = group.onSceneResponders.size();

                entry.status = dispatch.status.name();
                entry.callerOwned = callerOwned;
                entry.acceptedBySelf = group.acceptedResponders.contains(viewer.m_20148_());
                entry.declinedBySelf = group.declinedResponders.contains(viewer.m_20148_());
                entry.onSceneBySelf = group.onSceneResponders.contains(viewer.m_20148_());

                // Only the owner is told how far the nearest accepted responder is.
                if (callerOwned)
                    fillNearestResponder(entry, dispatch, group);

                state.dispatches.add(entry);
            }
        }

        for (EmergencyService service : authorized)
        {
            Deque<TabletChatMessage> history = this.tabletChat.get(service);

            if (history == null)
                continue;

            for (TabletChatMessage chat : history)
            {
                EmergencyStateData.ChatEntry entry = new EmergencyStateData.ChatEntry();

                entry.service = chat.service().name();
                entry.senderUuid = chat.senderId().toString();
                entry.senderName = chat.senderName();
                entry.message = chat.message();
                entry.timestamp = chat.timestamp();

                state.chatMessages.add(entry);
            }
        }

        // Chat from several services is merged into one timeline in time order.
        state.chatMessages.sort(Comparator.comparingLong(chat -> chat.timestamp));

        // Highest priority first, and within equal priority the oldest call first.
        state.dispatches.sort(
                Comparator.comparingInt((EmergencyStateData.DispatchEntry entry) -> entry.priority)
                        .reversed()
                        .thenComparingLong(entry -> entry.createdAt)
        );

        return state;
    }

    private void fillNearestResponder(
            EmergencyStateData.DispatchEntry entry,
            EmergencyDispatch dispatch,
            ResponseGroup group
    )
    {
        double nearest = Double.POSITIVE_INFINITY;
        boolean hasAcceptedInAnotherDimension = false;

        for (UUID responderId : group.acceptedResponders)
        {
            ServerPlayer responder = this.server.m_6846_().m_11259_(responderId);

            // Offline responders are skipped, so they neither set a distance nor the
            // other-dimension flag.
            if (responder == null)
                continue;

            String dimension = responder.m_9236_().m_46472_().m_135782_().toString();

            if (!dispatch.dimension.equals(dimension))
            {
                hasAcceptedInAnotherDimension = true;
                continue;
            }

            double dx = responder.m_20185_() - dispatch.x;
            double dy = responder.m_20186_() - dispatch.y;
            double dz = responder.m_20189_() - dispatch.z;
            // For example a responder 3, 4 and 12 blocks away on the three axes is sqrt(9 + 16 +
            // 144) = 13 blocks away.
            nearest = Math.min(nearest, Math.sqrt(dx * dx + dy * dy + dz * dz));
        }

        // When nobody in the same dimension was found, the owner is told only whether some
        // accepted responder is in another dimension.
        if (Double.isFinite(nearest))
            entry.nearestResponderDistance = Mth.m_14107_(nearest);
        else
            entry.nearestResponderDifferentDimension = hasAcceptedInAnotherDimension;
    }

    /**
     * Resolves the id to a call that is still active, sending the matching notice and returning
     * null otherwise.
     */
    private EmergencyDispatch activeDispatch(String rawId, ServerPlayer requester)
    {
        EmergencyDispatch dispatch = parseDispatch(rawId);

        if (dispatch == null)
        {
            syncPlayer(requester, "emergency.newphone.notice.not_found", "");
            return null;
        }

        if (!dispatch.status.active())
        {
            syncPlayer(requester, "emergency.newphone.notice.inactive", "#" + dispatch.id);
            return null;
        }

        return dispatch;
    }

    /**
     * Returns the requested service only if the call has a group for it, the player is not the
     * caller, holds that service's role and carries its tablet; it stays quiet when the call is
     * null because activeDispatch already sent a notice.
     */
    private EmergencyService authorizedService(
            ServerPlayer responder,
            EmergencyDispatch dispatch,
            String serviceId
    )
    {
        if (dispatch == null)
            return null;

        EmergencyService service = EmergencyService.fromId(serviceId);

        if (service == null
                || !dispatch.groups.containsKey(service)
                || dispatch.callerId.equals(responder.m_20148_())
                || !EmergencyRoleSavedData.get(this.server).canServe(responder.m_20148_(), service)
                || !ResponderTabletItem.hasTablet(responder, service))
        {
            syncPlayer(responder, "emergency.newphone.notice.unauthorized", "");
            return null;
        }

        return service;
    }

    /**
     * Accepts forms like "1042", " 1042 " or "#1042"; anything that is not a valid long, including
     * values too large, yields null.
     */
    private EmergencyDispatch parseDispatch(String rawId)
    {
        if (rawId == null || rawId.isBlank())
            return null;

        String value = rawId.trim();

        if (value.startsWith("#"))
            value = value.substring(1);

        try
        {
            return this.dispatches.get(Long.parseLong(value));
        }
        catch (NumberFormatException ignored)
        {
            return null;
        }
    }

    /**
     * Returns the first active call, in creation order, where the responder is accepted for the
     * given service.
     */
    private EmergencyDispatch activeAssignment(UUID responderId, EmergencyService service)
    {
        if (responderId == null || service == null)
            return null;

        for (EmergencyDispatch dispatch : this.dispatches.values())
        {
            if (!dispatch.status.active())
                continue;

            ResponseGroup group = dispatch.groups.get(service);

            if (group != null && group.acceptedResponders.contains(responderId))
                return dispatch;
        }

        return null;
    }

    /**
     * Marks every accepted responder who is currently inside a call's scene area as on scene, so
     * arrival does not depend on pressing the on-scene action.
     */
    private boolean markArrivedRespondersOnScene()
    {
        boolean changed = false;

        for (EmergencyDispatch dispatch : this.dispatches.values())
        {
            if (!dispatch.status.active())
                continue;

            boolean dispatchChanged = false;

            for (ResponseGroup group : dispatch.groups.values())
            {
                // Iterates over a copy of the accepted set so the group's sets can be changed
                // during the loop.
                for (UUID responderId : new ArrayList<>(group.acceptedResponders))
                {
                    if (group.onSceneResponders.contains(responderId))
                        continue;

                    ServerPlayer responder = this.server.m_6846_().m_11259_(responderId);

                    if (!isResponderAtScene(responder, dispatch))
                        continue;

                    group.onSceneResponders.add(responderId);
                    dispatchChanged = true;
                }
            }

            if (dispatchChanged)
            {
                dispatch.recomputeStatus();
                changed = true;
            }
        }

        return changed;
    }

    /**
     * A null responder, as returned for an offline player, is never at the scene.
     */
    private static boolean isResponderAtScene(ServerPlayer responder, EmergencyDispatch dispatch)
    {
        if (responder == null || dispatch == null)
            return false;

        String dimension = responder.m_9236_().m_46472_().m_135782_().toString();

        if (!dispatch.dimension.equals(dimension))
            return false;

        if (Math.abs(responder.m_20186_() - dispatch.y) > AUTO_ON_SCENE_MAX_VERTICAL_BLOCKS)
            return false;

        double dx = responder.m_20185_() - dispatch.x;
        double dz = responder.m_20189_() - dispatch.z;

        // Compares squared distances to avoid a square root; for example offsets of 20 and 25 give
        // 400 + 625 = 1,025, just over 32 squared = 1,024, so the responder is not yet there.
        return dx * dx + dz * dz <= AUTO_ON_SCENE_RADIUS_BLOCKS * AUTO_ON_SCENE_RADIUS_BLOCKS;
    }

    /**
     * Returns the first active call owned by this caller; finished calls still held for retention
     * are ignored.
     */
    private EmergencyDispatch activeOwnedBy(UUID callerId)
    {
        for (EmergencyDispatch dispatch : this.dispatches.values())
        {
            if (dispatch.status.active() && dispatch.callerId.equals(callerId))
                return dispatch;
        }

        return null;
    }

    /**
     * Removes the player from the accepted and on-scene sets of every active call and reports
     * whether any call changed; declines are kept.
     */
    private boolean removeResponder(UUID responderId)
    {
        boolean changed = false;

        for (EmergencyDispatch dispatch : this.dispatches.values())
        {
            if (!dispatch.status.active())
                continue;

            boolean dispatchChanged = false;

            for (ResponseGroup group : dispatch.groups.values())
            {
                dispatchChanged |= group.acceptedResponders.remove(responderId);
                dispatchChanged |= group.onSceneResponders.remove(responderId);
            }

            if (dispatchChanged)
            {
                dispatch.recomputeStatus();
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Removes an accepted responder who is offline, no longer holds the service's role, or no
     * longer carries its tablet, and reports whether any call changed.
     */
    private boolean removeUnavailableResponders()
    {
        boolean changed = false;
        EmergencyRoleSavedData roles = EmergencyRoleSavedData.get(this.server);

        for (EmergencyDispatch dispatch : this.dispatches.values())
        {
            if (!dispatch.status.active())
                continue;

            boolean dispatchChanged = false;

            for (Map.Entry<EmergencyService, ResponseGroup> entry : dispatch.groups.entrySet())
            {
                EmergencyService service = entry.getKey();
                ResponseGroup group = entry.getValue();

                for (UUID responderId : new ArrayList<>(group.acceptedResponders))
                {
                    ServerPlayer responder = this.server.m_6846_().m_11259_(responderId);

                    if (responder != null
                            && roles.canServe(responderId, service)
                            && ResponderTabletItem.hasTablet(responder, service))
                    {
                        continue;
                    }

                    group.acceptedResponders.remove(responderId);
                    group.onSceneResponders.remove(responderId);
                    dispatchChanged = true;
                }
            }

            if (dispatchChanged)
            {
                dispatch.recomputeStatus();
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Ends a call with the given status, starts the caller's create cooldown from now, and stops
     * any pending grace cancel.
     */
    private void finish(EmergencyDispatch dispatch, EmergencyStatus status)
    {
        dispatch.status = status;
        dispatch.finishedAt = System.currentTimeMillis();
        this.lastFinishedAt.put(dispatch.callerId, dispatch.finishedAt);
        this.callerDisconnectDeadlines.remove(dispatch.callerId);
    }

    /**
     * Turns control characters into spaces, keeps at most 160 characters, trims, and collapses
     * runs of whitespace; for example "a\n\nb" becomes "a  b" and then "a b".
     */
    private static String sanitizeDescription(String value)
    {
        if (value == null || value.isBlank())
            return "";

        StringBuilder result = new StringBuilder(Math.min(value.length(), MAX_DESCRIPTION_LENGTH));

        for (int index = 0; index < value.length() && result.length() < MAX_DESCRIPTION_LENGTH; index++)
        {
            char character = value.charAt(index);
            result.append(Character.isISOControl(character) ? ' ' : character);
        }

        return result.toString().trim().replaceAll("\\s{2,}", " ");
    }

    /**
     * Like sanitizeDescription but drops control characters that are not whitespace; tabs and line
     * breaks become spaces, and only kept characters count toward the 180 limit.
     */
    private static String sanitizeTabletChat(String value)
    {
        if (value == null || value.isBlank())
            return "";

        StringBuilder result = new StringBuilder(Math.min(value.length(), MAX_TABLET_CHAT_LENGTH));

        for (int index = 0; index < value.length() && result.length() < MAX_TABLET_CHAT_LENGTH; index++)
        {
            char character = value.charAt(index);

            if (Character.isISOControl(character))
            {
                if (Character.isWhitespace(character))
                    result.append(' ');

                continue;
            }

            result.append(character);
        }

        return result.toString().trim().replaceAll("\\s{2,}", " ");
    }

    /**
     * Builds a name-based UUID from the service name and index, so the same demo caller always
     * gets the same id.
     */
    private static UUID demoCallerId(EmergencyService service, int index)
    {
        return UUID.nameUUIDFromBytes(("newphone:" + service.name().toLowerCase(Locale.ROOT) + "_demo:" + index).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One call: where and by whom it was raised, which service groups respond, and its current
     * status.
     */
    private static final class EmergencyDispatch
    {
        final long id;
        final EmergencyCategory category;
        final UUID callerId;
        final String callerName;
        final String dimension;
        final int x;
        final int y;
        final int z;
        final String description;
        final long createdAt;
        final EnumMap<EmergencyService, ResponseGroup> groups = new EnumMap<EmergencyService, ResponseGroup>(EmergencyService.class);

        /**
         * Calls start waiting; recomputeStatus moves them between active states, and finish sets a
         * final one.
         */
        EmergencyStatus status = EmergencyStatus.WAITING;
        /**
         * Stays 0 while active; tick removes only calls with a finish time set.
         */
        long finishedAt;
        boolean sceneSafe;

        EmergencyDispatch(
                long id,
                EmergencyCategory category,
                UUID callerId,
                String callerName,
                String dimension,
                int x,
                int y,
                int z,
                String description,
                long createdAt
        )
        {
            this.id = id;
            this.category = category;
            this.callerId = callerId;
            this.callerName = callerName;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.description = description;
            this.createdAt = createdAt;
        }

        /**
         * Adds a service group unless one already exists; a non-positive maximum is raised to 1 so
         * the group can take at least one responder.
         */
        void addService(EmergencyService service, int maximumResponders)
        {
            this.groups.putIfAbsent(service, new ResponseGroup(Math.max(1, maximumResponders)));
        }

        /**
         * Finished calls are left untouched; otherwise any on-scene responder makes the call on
         * scene, any accepted one makes it responding, and none sends it back to waiting, for
         * example after the last responder logs out.
         */
        void recomputeStatus()
        {
            if (!this.status.active())
                return;

            boolean accepted = this.groups.values().stream().anyMatch(group -> !group.acceptedResponders.isEmpty());
            boolean onScene = this.groups.values().stream().anyMatch(group -> !group.onSceneResponders.isEmpty());

            this.status = onScene
                    ? EmergencyStatus.ON_SCENE
                    : accepted
                            ? EmergencyStatus.RESPONDING
                            : EmergencyStatus.WAITING;
        }
    }

    /**
     * Per-service responders of one call; on-scene members are only added from the accepted set
     * and removed with it, so on-scene stays inside accepted.
     */
    private static final class ResponseGroup
    {
        final int maximumResponders;
        final Set<UUID> acceptedResponders = new LinkedHashSet<UUID>();
        final Set<UUID> onSceneResponders = new LinkedHashSet<UUID>();
        /**
         * Declines only affect that responder's own view and are cleared again on accept.
         */
        final Set<UUID> declinedResponders = new LinkedHashSet<UUID>();

        ResponseGroup(int maximumResponders)
        {
            this.maximumResponders = maximumResponders;
        }
    }

    /**
     * A sample demo call, with its position given as x and z offsets from the operator.
     */
    private record DemoCall(EmergencyCategory category, String callerName, String description, int offsetX, int offsetZ) {}

    /**
     * One tablet chat line; the sender's name is stored at send time, so later name changes do not
     * alter it.
     */
    private record TabletChatMessage(
            EmergencyService service,
            UUID senderId,
            String senderName,
            String message,
            long timestamp
    )
    {
    }
}
