package net.milelor.stagecoach.travel;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.config.StagecoachConfig;
import net.milelor.stagecoach.mixin.PlayerManagerAccessor;
import net.milelor.stagecoach.net.ServerNet;
import net.milelor.stagecoach.platform.Platform;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Starts, holds, settles, cancels and recovers journeys.
 *
 * <p>State lives in {@link StagecoachState}; the {@link #TRAVELLING} in-memory set is only the hot-path
 * gate for the tick loop.
 *
 * <p>Every way a journey can end early puts the player back at the origin coach and says how much of the
 * fare returns: a cancel refunds {@code cancelRefundPercent}, every other early end refunds everything.
 */
public final class JourneyManager {
    /**
     * Static holder only; every entry point is a static hook.
     */
    private JourneyManager() {
    }

    /** UUIDs that are on the road - the per-tick gate. */
    private static final Set<UUID> TRAVELLING = ConcurrentHashMap.newKeySet();
    /** The on-road subset as an iterating list, mutated in lockstep with {@link #TRAVELLING} so the per-tick
     *  loop walks on-road players only rather than probing every online player every tick. */
    private static final ObjectArrayList<UUID> ON_ROAD = new ObjectArrayList<>();
    /** When each player last took damage from something else. */
    private static final Object2IntOpenHashMap<UUID> LAST_HURT = new Object2IntOpenHashMap<>();
    /** When each player last arrived anywhere - for the travel cooldown. */
    private static final Object2IntOpenHashMap<UUID> LAST_ARRIVAL = new Object2IntOpenHashMap<>();
    /**
     * Journeys that came off disk in a player's save but have not yet been matched against the
     * {@link StagecoachState} copy at join.
     */
    private static final Map<UUID, Journey> LOADED_MIRRORS = new ConcurrentHashMap<>();

    /** The NBT key a journey is written under. */
    public static final String MIRROR_KEY = "StagecoachJourney";

    /** How a journey ended. */
    public enum End {
        /** Reached the destination by the clock. */
        ARRIVED,
        /** Pressed cancel - refunds {@code cancelRefundPercent}, keeps the rest. */
        CANCELLED,
        /** The coach at the far end is gone. */
        DESTINATION_GONE,
        /** Their game mode changed underneath them, see {@link #endEarly(ServerPlayer, Journey, End)}. */
        GAME_MODE_CHANGED,
        /** They left while the journey was still going. */
        DISCONNECTED,
        /** The server stopped under them. */
        SERVER_STOPPING,
        /** They died in transit. */
        DIED,
        /** Settled at join after an interrupted journey. */
        RECOVERED
    }

    // ------------------------------------------------------------------------------------------------------
    // the tick loop
    // ------------------------------------------------------------------------------------------------------

    /** Drives every travelling player once per server tick. */
    public static void onServerTick(MinecraftServer server) {
        // Cheap exit on the common tick where nobody is on the road.
        if (ON_ROAD.isEmpty()) return;
        StagecoachState network = StagecoachState.get(server);
        long now = server.m_129783_().m_46467_();

        // Iterate backwards: the end-of-journey handlers remove the current entry from the list.
        for (int i = ON_ROAD.size() - 1; i >= 0; i--) {
            UUID uuid = ON_ROAD.get(i);
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            Journey journey = network.journey(uuid);
            // Only the gate is dropped here, with no refund or teleport; a journey still held in
            // StagecoachState is settled by onPlayerJoin on the next join.
            if (player == null || journey == null) {
                setTravelling(uuid, false);
                continue;
            }
            // Check order matters: a mode change wins over a missing destination, which wins over
            // arrival. So a player switched out of spectator on the arrival tick is sent back to
            // the origin, not delivered.
            if (player.f_8941_.m_9290_() != GameType.SPECTATOR) {
                endEarly(player, journey, End.GAME_MODE_CHANGED);
            } else if (network.coach(journey.destId) == null) {
                endEarly(player, journey, End.DESTINATION_GONE);
            } else if (now >= journey.endTime()) {
                arrive(player, journey);
            } else {
                hold(player, journey);
            }
        }
    }

    /**
     * Called before the server tears down: ends every journey cleanly rather than leaving players sitting in
     * the void with their fare committed.
     */
    public static void onServerStopping(MinecraftServer server) {
        StagecoachState network = StagecoachState.get(server);
        // Backwards again because endEarly removes the current entry. Entries whose player or
        // journey is missing are left in place, and the cleared gate plus the stored journey leave
        // them for join recovery.
        for (int i = ON_ROAD.size() - 1; i >= 0; i--) {
            UUID uuid = ON_ROAD.get(i);
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            Journey journey = network.journey(uuid);
            if (player != null && journey != null) endEarly(player, journey, End.SERVER_STOPPING);
        }
    }

    /** Drops the per-server in-memory state though not the NBT data. */
    public static void onServerStopped() {
        // Only memory is cleared; StagecoachState and player saves keep any journey, so a restart
        // recovers it at join.
        TRAVELLING.clear();
        ON_ROAD.clear();
        LAST_HURT.clear();
        LAST_ARRIVAL.clear();
        LOADED_MIRRORS.clear();
    }

    /**
     * Respawn - counted as a death if the player did not come back alive.
     * @param alive If true keep going, else end journey.
     */
    public static void onRespawn(ServerPlayer newPlayer, boolean alive) {
        if (!alive) {
            onDied(newPlayer);
        }
    }

    /** Damage caused by any entity other than the player themselves counts as hostile. */
    public static void onDamaged(LivingEntity entity, DamageSource source) {
        // Sourceless damage and self-inflicted damage never start the combat lock.
        if (entity instanceof ServerPlayer player && source.m_7639_() != null && source.m_7639_() != player) {
            // Stored in server ticks, the same clock secondsLeft reads.
            LAST_HURT.put(player.m_20148_(), player.m_20194_().m_129921_());
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // queries
    // ------------------------------------------------------------------------------------------------------

    public static boolean isTravelling(UUID player) {
        return TRAVELLING.contains(player);
    }

    public static int combatLockSecondsLeft(ServerPlayer player) {
        return secondsLeft(player, LAST_HURT, StagecoachConfig.get().combatLockSeconds);
    }

    public static int cooldownSecondsLeft(ServerPlayer player) {
        return secondsLeft(player, LAST_ARRIVAL, StagecoachConfig.get().travelCooldownSeconds);
    }

    private static int secondsLeft(ServerPlayer player, Object2IntOpenHashMap<UUID> since, int seconds) {
        // A lock or cooldown of zero or less disables the check, and a player never recorded has
        // none.
        if (seconds <= 0 || !since.containsKey(player.m_20148_())) return 0;
        // Ticks left, at 20 per second. For example, a 10 second lock 150 ticks after the hit
        // leaves 50 ticks, which rounds up to 3 seconds.
        int left = seconds * 20 - (player.m_20194_().m_129921_() - since.getInt(player.m_20148_()));
        return left > 0 ? (left + 19) / 20 : 0;
    }

    private static void setTravelling(UUID id, boolean on) {
        if (on) {
            // Set.add and Set.remove report whether anything changed, so the list never gets a
            // duplicate and is only searched when the id was really present.
            if (TRAVELLING.add(id)) ON_ROAD.add(id);
        } else {
            if (TRAVELLING.remove(id)) ON_ROAD.remove(id);
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // departure
    // ------------------------------------------------------------------------------------------------------

    /**
     * Commits a journey: deducts the fare, swaps the player
     * into spectator, and records everything needed to reverse it.
     *
     * @param stops    interior stop coordinates sent to the client
     * @param itemFare true to charge items, false to charge xp levels
     * @param cost     amount charged
     * @param ticks    journey duration
     */
    public static void start(ServerPlayer player, CoachRecord origin, CoachRecord dest, boolean itemFare, int cost, int ticks, int[] stops) {
        MinecraftServer server = player.m_20194_();
        StagecoachState network = StagecoachState.get(server);

        // An item fare never charges levels, and a cost of zero charges nothing of either kind.
        int xpCost = itemFare ? 0 : cost;
        // Record which stacks make up the item fare before they are taken, so a refund can hand them back.
        List<ItemStack> itemCost = itemFare && cost > 0 ? Fare.peek(player, cost) : List.of();

        // The xp fields are read here, before the deduction below, so refund can put back the
        // exact pre-fare xp state.
        Journey journey = new Journey(player.m_217043_().m_188505_(), player.m_20148_(),
                player.f_8941_.m_9290_(),
                player.m_150110_().f_35935_, player.f_36078_, player.f_36080_, player.f_36079_,
                xpCost, itemCost, origin, dest, server.m_129783_().m_46467_(), ticks);
        // The journey is stored and flushed before any fare is taken, so whenever something has
        // been deducted there is already a record to refund from.
        network.putJourney(journey);
        network.flush(server);
        // The gate opens only after the journey is stored, so the tick loop never sees a gated
        // player without a journey.
        setTravelling(player.m_20148_(), true);

        if (xpCost > 0) player.m_6749_(-xpCost);
        if (!itemCost.isEmpty()) Fare.take(player, cost);

        player.m_143403_(GameType.SPECTATOR);
        player.m_9213_(player);

        // Pulls the player to the hold point at once rather than waiting a tick.
        hold(player, journey);
        // Writing the player now embeds the journey through writeMirror, so the save file and
        // StagecoachState agree from the start.
        savePlayer(player);

        ServerNet.journeyStart(player, journey, stops);

        Stagecoach.LOGGER.info("{} set off from '{}' to '{}' ({} ticks, paid {} {})",
                player.m_7755_().getString(), origin.name, dest.name, ticks, cost, itemFare ? "items" : "levels");
    }

    /** The instant-travel setting: no spectator, no wait, just the same charge payable up front. */
    public static void travelInstantly(ServerPlayer player, CoachRecord origin, CoachRecord dest, boolean itemFare, int cost) {
        ServerLevel world = player.m_20194_().m_129880_(dest.dimension);
        // An unloaded destination level aborts before anything is charged.
        if (world == null) return;

        if (itemFare && cost > 0) Fare.take(player, cost);
        else if (cost > 0) player.m_6749_(-cost);

        Vec3 spot = SafeSpot.near(world, dest.pos, dest.facing);
        player.m_8999_(world, spot.f_82479_, spot.f_82480_, spot.f_82481_, dest.facing.m_122435_(), 0f);
        player.f_19789_ = 0f;

        arrivalSounds(world, spot);
        LAST_ARRIVAL.put(player.m_20148_(), player.m_20194_().m_129921_());
        savePlayer(player);
        player.m_5661_(Stagecoach.text("arrived", dest.name).m_130940_(ChatFormatting.GOLD), true);
        Stagecoach.LOGGER.info("{} travelled from '{}' to '{}' instantly (paid {} {})",
                player.m_7755_().getString(), origin.name, dest.name, cost, itemFare ? "items" : "levels");
    }

    // ------------------------------------------------------------------------------------------------------
    // the room
    // ------------------------------------------------------------------------------------------------------

    /**
     * Pulls the player back to the hold point, moving them into the origin dimension if needed, and keeps
     * their camera on themselves.
     */
    private static void hold(ServerPlayer player, Journey journey) {
        ServerLevel world = player.m_20194_().m_129880_(journey.originDim);
        if (world == null) world = player.m_284548_();
        Vec3 p = journey.holdPoint;
        // A cross-level move needs the full teleport; within the level only the position is
        // re-sent.
        if (player.m_9236_() != world) {
            player.m_8999_(world, p.f_82479_, p.f_82480_, p.f_82481_, player.m_146908_(), player.m_146909_());
        }
        else if (player.m_20238_(p) > 0.0025)
            player.f_8906_.m_9774_(p.f_82479_, p.f_82480_, p.f_82481_, player.m_146908_(), player.m_146909_());

        // Re-asserted each hold so the player cannot stay attached to another entity's view while
        // waiting.
        if (player.m_8954_() != player) player.m_9213_(player);
    }

    // ------------------------------------------------------------------------------------------------------
    // settlement
    // ------------------------------------------------------------------------------------------------------

    /** The clock has run out. */
    private static void arrive(ServerPlayer player, Journey journey) {
        MinecraftServer server = player.m_20194_();

        // Mark the journey as arriving before teleporting, so a recovery after a crash places the player at
        // the destination instead of refunding a finished ride.
        journey.phase = Journey.Phase.ARRIVING;
        StagecoachState.get(server).flush(server);
        // Cleared before endEarly can run, which clears it again harmlessly.
        setTravelling(player.m_20148_(), false);

        ServerLevel dest = server.m_129880_(journey.destDim);
        if (dest == null){
            // Falls back to a full refund at the origin, even though the phase is already
            // ARRIVING.
            endEarly(player, journey, End.DESTINATION_GONE);
            return;
        }

        Vec3 spot = SafeSpot.near(dest, journey.destPos, journey.destFacing);
        player.m_8999_(dest, spot.f_82479_, spot.f_82480_, spot.f_82481_, journey.destFacing.m_122435_(), 0f);
        restoreMode(player, journey);
        arrivalSounds(dest, spot);

        // Starts the travel cooldown from this tick.
        LAST_ARRIVAL.put(player.m_20148_(), server.m_129921_());
        finish(player, journey);
        // Client end codes: 0 arrived, 1 cancelled, 2 any other early end.
        ServerNet.journeyEnd(player, (byte) 0);
        player.m_5661_(Stagecoach.text("arrived", journey.destName).m_130940_(ChatFormatting.GOLD), true);
    }

    /** Plays the arrival sounds at the spot the player was put down. */
    private static void arrivalSounds(ServerLevel world, Vec3 spot) {
        world.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11699_, SoundSource.BLOCKS, 0.8f, 1.1f);
        world.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11974_, SoundSource.NEUTRAL, 1f, 1f);
    }

    /** Command-facing cancel. */
    public static void cancel(ServerPlayer player) {
        Journey journey = StagecoachState.get(player.m_20194_()).journey(player.m_20148_());
        // Needs both the stored journey and the open gate. A journey awaiting join recovery cannot
        // be cancelled.
        if (journey == null || !isTravelling(player.m_20148_())) return;

        endEarly(player, journey, End.CANCELLED);
    }

    /**
     * Ends a journey before arrival: puts the player back at the origin coach, refunds the fare (in part for
     * a cancel) and tells them why, unless they are gone or the server is stopping.
     */
    private static void endEarly(ServerPlayer player, Journey journey, End why) {
        MinecraftServer server = player.m_20194_();
        setTravelling(player.m_20148_(), false);

        ServerLevel origin = server.m_129880_(journey.originDim);
        if (origin == null) origin = player.m_284548_();
        Vec3 spot = SafeSpot.near(origin, journey.originPos, journey.originFacing);
        player.m_8999_(origin, spot.f_82479_, spot.f_82480_, spot.f_82481_, journey.originFacing.m_122424_().m_122435_(), 0f);

        // After a mode change the player keeps the mode they were switched into.
        if (why != End.GAME_MODE_CHANGED)
            restoreMode(player, journey);

        // Only a cancel is partial; every other early end refunds everything, with items always
        // returned.
        int refundPct = why == End.CANCELLED ? StagecoachConfig.get().cancelRefundPercent : 100;
        refund(player, journey, refundPct, true);

        finish(player, journey);

        // Disconnecting players and a stopping server get no packet or chat message.
        if (why != End.DISCONNECTED && why != End.SERVER_STOPPING) {
            ServerNet.journeyEnd(player, why == End.CANCELLED ? (byte) 1 : (byte) 2);
            // A full refund picks the key from the reason name: DESTINATION_GONE reads
            // "end.destination_gone", and a cancel at 100 percent reads "end.cancelled".
            player.m_5661_((refundPct < 100
                    ? Stagecoach.text("end.cancelled_partial", journey.destName, refundPct)
                    : Stagecoach.text("end." + why.name().toLowerCase(Locale.ROOT), journey.destName))
                    .m_130940_(why == End.CANCELLED ? ChatFormatting.YELLOW : ChatFormatting.RED), false);
        }
        Stagecoach.LOGGER.info("{}'s journey to '{}' ended early: {}", player.m_7755_().getString(), journey.destName, why);
    }


    // ------------------------------------------------------------------------------------------------------
    // recovery
    // ------------------------------------------------------------------------------------------------------

    /** They left while travelling. */
    public static void onRemoved(ServerPlayer player) {
        Journey journey = StagecoachState.get(player.m_20194_()).journey(player.m_20148_());
        // Only a player with an open gate counts. Otherwise the journey stays stored for the next
        // join.
        if (journey == null || !isTravelling(player.m_20148_())) return;
        endEarly(player, journey, End.DISCONNECTED);
    }

    /** They died in transit: restore their mode, refund the whole fare and end the journey. */
    private static void onDied(ServerPlayer player) {
        Journey journey = StagecoachState.get(player.m_20194_()).journey(player.m_20148_());
        if (journey == null || !isTravelling(player.m_20148_())) return;

        // No teleport here; the player object passed in is the one that came back through respawn.
        setTravelling(player.m_20148_(), false);
        restoreMode(player, journey);
        refund(player, journey, 100, true);
        finish(player, journey);

        ServerNet.journeyEnd(player, (byte) 2);
        player.m_5661_(Stagecoach.text("end.died", journey.destName).m_130940_(ChatFormatting.RED), false);
    }

    /**
     * Join-time recovery. Uses the journey in {@link StagecoachState}, or the one read from the player's save
     * if there is none.
     *
     * <p>A journey that was already arriving is completed at the destination; any other one is refunded and
     * the player is put back at the origin coach, or where they stand if it is gone.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        StagecoachState network = StagecoachState.get(server);

        // Removed unconditionally, so a mirror is acted on at most once per load.
        Journey mirror = LOADED_MIRRORS.remove(player.m_20148_());
        Journey journey = network.journey(player.m_20148_());
        // Items are only handed back when the save file still holds this same journey.
        boolean authoritativeIsPending = mirror != null && (journey == null || mirror.id == journey.id);
        if (journey == null) journey = mirror;

        // Absent on a normal join.
        if (journey == null) return;
        // A journey found at join is never resumed; it is always settled now.
        setTravelling(player.m_20148_(), false);
        ServerLevel dest = server.m_129880_(journey.destDim);
        // An ARRIVING journey whose destination level is unloaded falls through to the refund
        // branch.
        if (journey.phase == Journey.Phase.ARRIVING && dest != null) {
            Vec3 spot = SafeSpot.near(dest, journey.destPos, journey.destFacing);
            player.m_8999_(dest, spot.f_82479_, spot.f_82480_, spot.f_82481_, journey.destFacing.m_122435_(), 0f);
            restoreMode(player, journey);
            finish(player, journey);
            player.m_5661_(Stagecoach.text("arrived", journey.destName).m_130940_(ChatFormatting.GOLD), false);
        } else {
            // Back at the origin coach, or around the player's own position if it is gone.
            ServerLevel origin = server.m_129880_(journey.originDim);
            Vec3 spot = (origin != null && network.coach(journey.originId) != null)
                    ? SafeSpot.near(origin, journey.originPos, journey.originFacing)
                    : SafeSpot.around(origin = player.m_284548_(), player.m_20183_());
            player.m_8999_(origin, spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0f);
            restoreMode(player, journey);
            refund(player, journey, 100, authoritativeIsPending);
            finish(player, journey);

            player.m_5661_(Stagecoach.text("end.recovered", journey.destName).m_130940_(ChatFormatting.RED), false);
        }
        Stagecoach.LOGGER.info("Recovered {}'s interrupted journey to '{}' ({})",
                player.m_7755_().getString(), journey.destName, journey.phase);
    }

    /** Puts back the saved game mode; a saved spectator mode comes back as survival. */
    private static void restoreMode(ServerPlayer player, Journey journey) {
        // Keeps a player from being stuck in spectator when spectator was the mode saved at
        // departure.
        GameType mode = journey.savedMode == GameType.SPECTATOR ? GameType.SURVIVAL : journey.savedMode;
        player.m_143403_(mode);
        if (mode == GameType.CREATIVE) {
            // Only creative gets its saved flying state back.
            player.m_150110_().f_35935_ = journey.wasFlying;
            player.m_6885_();
        }
        player.f_19789_ = 0f;
    }

    /**
     * Hands back {@code percent} of the fare: the saved xp state is restored and the kept share taken again,
     * and, if asked, the matching share of the items paid is returned.
     */
    private static void refund(ServerPlayer player, Journey journey, int percent, boolean returnItems) {
        if (journey.xpPaid > 0) {
            // Xp is reset to the snapshot taken at departure, which discards any xp gained or lost
            // during the journey, and then the kept share is charged again. With 10 levels paid
            // and a refundShare of 4, 6 levels are taken back.
            player.m_9174_(journey.xpLevel);
            player.f_36080_ = journey.xpProgress;
            player.f_36079_ = journey.xpTotal;
            int owed = journey.xpPaid - TravelMath.refundShare(journey.xpPaid, percent);
            if (owed > 0) player.m_6749_(-owed);
        }
        // Items are returned from the recorded stacks, capped at the refund share of their total
        // count.
        if (returnItems && !journey.itemsPaid.isEmpty())
            Fare.giveBack(player, journey.itemsPaid, TravelMath.refundShare(Fare.total(journey.itemsPaid), percent));
    }

    /** Retires a journey from both the world record and the player's mirror slot. */
    private static void finish(ServerPlayer player, Journey journey) {
        MinecraftServer server = player.m_20194_();
        StagecoachState network = StagecoachState.get(server);
        // The journey is removed before the player is saved, so writeMirror finds nothing and the
        // save drops its mirror.
        network.removeJourney(journey.player);
        savePlayer(player);
        network.flush(server);
    }

    /**
     * Writes the player's current state to disk now instead of waiting for the regular save.
     *
     * <p>No-op for fake players and for players no longer on the server's player list.
     */
    private static void savePlayer(ServerPlayer player) {
        if (Platform.get().isFakePlayer(player)) return;
        // Skips a player instance that is no longer the one on the player list, so a stale object
        // is never written.
        if (player.m_20194_().m_6846_().m_11259_(player.m_20148_()) != player) return;
        ((PlayerManagerAccessor) player.m_20194_().m_6846_()).stagecoach$savePlayerData(player);
    }

    // ------------------------------------------------------------------------------------------------------
    // the save-file mirror
    // ------------------------------------------------------------------------------------------------------

    /** Embeds the current journey in the player's tag, if any. Called whenever player data is written. */
    public static void writeMirror(ServerPlayer player, CompoundTag nbt) {
        // The server guard lets this run on a player that is not attached to a server.
        if (player.m_20194_() == null) return;
        Journey journey = StagecoachState.get(player.m_20194_()).journey(player.m_20148_());
        if (journey != null) nbt.m_128365_(MIRROR_KEY, journey.toNbt());
    }

    /** Reads the mirror out of a freshly loaded player tag. Acted on only in {@link #onPlayerJoin}. */
    public static void readMirror(ServerPlayer player, CompoundTag nbt) {
        if (!nbt.m_128441_(MIRROR_KEY)) return;

        Journey journey = Journey.fromNbt(nbt.m_128469_(MIRROR_KEY));
        // A mirror that fails to parse is dropped silently.
        if (journey != null) LOADED_MIRRORS.put(player.m_20148_(), journey);
    }

    /** Test hook: simulate an in-memory loss while the persistent journey remains intact. */
    public static void simulateCrash(UUID player) {
        // Clears only the gate; the stored journey is left for onPlayerJoin to recover.
        setTravelling(player, false);
    }

    /** The player's current journey, if any. */
    @Nullable
    public static Journey journeyOf(ServerPlayer player) {
        return StagecoachState.get(player.m_20194_()).journey(player.m_20148_());
    }
}
