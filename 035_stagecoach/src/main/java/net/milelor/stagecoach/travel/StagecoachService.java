package net.milelor.stagecoach.travel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.block.StagecoachPartBlock;
import net.milelor.stagecoach.block.StagecoachStructure;
import net.milelor.stagecoach.config.StagecoachConfig;
import net.milelor.stagecoach.net.Packets;
import net.milelor.stagecoach.net.ServerNet;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The rules of the stagecoach network, as static methods over {@link StagecoachState}.
 */
public final class StagecoachService {

    private StagecoachService() {
    }

    /** Operator clearance, for the optional admin override. */
    public static boolean isAdmin(Player player) {
        // Both the config switch and the player's m_20310_(2) check must hold; with the switch
        // off, nobody gets the override.
        return StagecoachConfig.get().opsCanManageAnyCoach && player.m_20310_(2);
    }

    /* ------------------------------------------------------------- lifecycle */

    /**
     * Whether placing a coach in the given level is allowed. Returns
     * {@code null} on success, or the translatable reason on refusal.
     */
    @Nullable
    public static Component placementRefusal(ServerLevel world, @Nullable Player player) {
        StagecoachConfig cfg = StagecoachConfig.get();
        // The dimension is compared as the string form of its id, the form the blockedDimensions
        // entries are matched against.
        String dim = world.m_46472_().m_135782_().toString();
        if (cfg.blockedDimensions.contains(dim)) {
            return Stagecoach.text("place.dimension");
        }
        // There is no cap for a null placer, for a cap of zero or less, or for a player passing
        // m_20310_(2). Unlike isAdmin, this ignores opsCanManageAnyCoach.
        if (player != null && cfg.maxCoachesPerPlayer > 0 && !player.m_20310_(2)) {
            StagecoachState state = StagecoachState.get(world.m_7654_());
            // Placement is refused once the count reaches the cap. With a cap of 3, a player
            // owning 3 coaches cannot place a fourth.
            if (state.countOwnedBy(player.m_20148_()) >= cfg.maxCoachesPerPlayer) {
                return Stagecoach.text("place.limit", cfg.maxCoachesPerPlayer);
            }
        }
        return null;
    }

    /** Announces a newly raised coach: registers it and asks the placer for a name. */
    public static void onPlaced(ServerLevel world, BlockPos pos, BlockState state,
                                @Nullable ServerPlayer placer) {
        StagecoachState data = StagecoachState.get(world.m_7654_());
        // A coach placed without a player is still registered, just with no owner.
        CoachRecord record = data.register(pos, world.m_46472_(),
                state.m_61143_(StagecoachBlock.FACING), placer == null ? null : placer.m_20148_());
        // The block entity carries the id so that later uses and breaks can find this record.
        // Without one, the record stays unlinked.
        if (world.m_7702_(pos) instanceof StagecoachBlockEntity be) {
            be.setCoachId(record.id);
        }
        if (placer == null) return;
        // The placer knows the coach they raised.
        data.discover(placer.m_20148_(), record.id);
        ServerNet.openNaming(placer, record, false);
    }

    /** The structure reports that its controller block is gone; drop the network entry. */
    public static void onControllerRemoved(ServerLevel world, long coachId) {
        StagecoachState data = StagecoachState.get(world.m_7654_());
        CoachRecord record = data.coach(coachId);
        // The record is dropped only if it lives in this level, so a controller in one dimension
        // never removes a record belonging to another.
        if (record != null && record.dimension == world.m_46472_()) {
            data.remove(coachId);
        }
    }

    /** Whether the player may break this coach. */
    public static boolean mayBreak(Level world, BlockPos pos, BlockState state, Player player) {
        if (!StagecoachConfig.get().onlyOwnerCanBreak || isAdmin(player)) return true;
        CoachRecord record = recordAt(world, pos, state);
        // With no matching record, breaking is allowed.
        return record == null || record.isOwner(player.m_20148_());
    }

    /* ---------------------------------------------------------------- use */

    /** A player used a real coach: open its destination board. */
    public static void onUse(ServerLevel world, BlockPos controllerPos, ServerPlayer player) {
        // This may register a new record owned by this player when the block has none that
        // matches.
        CoachRecord here = resolve(world, controllerPos, player);
        if (here == null) return;
        StagecoachState data = StagecoachState.get(world.m_7654_());

        // Using a coach is how a player discovers it; the first visit only announces the discovery.
        boolean firstSight = data.discover(player.m_20148_(), here.id);
        StagecoachConfig cfg = StagecoachConfig.get();
        // Only a non-owner under required discovery stops here. From the next use on the board
        // opens, since discover then returns false.
        if (firstSight && cfg.discoveryRequired && !here.isOwner(player.m_20148_())) {
            player.m_5661_(Stagecoach.text("discovered", here.name)
                    .m_130940_(ChatFormatting.GOLD), true);
            player.m_6330_(SoundEvents.f_11971_, SoundSource.NEUTRAL, 1f, 1f);
            return;
        }
        ServerNet.openList(player, buildList(player, here));
    }

    /* --------------------------------------------------- payload handlers */

    /** A player typed a coach's name. */
    public static void rename(ServerPlayer player, Packets.SetName message) {
        StagecoachState data = StagecoachState.get(player.m_20194_());
        CoachRecord record = data.coach(message.coachId());
        // The coach must still stand and the player must be within use range, because the coach id
        // comes from the packet.
        if (record == null || !exists(player.m_20194_().m_129880_(record.dimension), record)
                || !near(player, record)) return;
        // A journey may already be underway; quietly throw away the edit.
        if (JourneyManager.isTravelling(player.m_20148_())) return;
        // Only the owner or an admin may rename. The travel check above comes first, so a
        // travelling owner gets no message either.
        if (!record.isOwner(player.m_20148_()) && !isAdmin(player)) {
            player.m_5661_(Stagecoach.text("error.not_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        int maxLength = StagecoachConfig.get().maxNameLength;
        // A null result means the name was rejected, and nothing is changed.
        String name = CoachNames.clean(message.name(), maxLength);
        if (name == null) {
            player.m_5661_(Stagecoach.text("error.bad_name", maxLength)
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        data.rename(record, name);
        player.m_5661_(Stagecoach.text("renamed", name)
                .m_130940_(ChatFormatting.GOLD), true);
        // The board is reopened only when the edit came from it, so that it shows the new name.
        if (message.fromList()) ServerNet.openList(player, buildList(player, record));
    }

    /** A player chose a destination: validate, price and depart. */
    public static void travel(ServerPlayer player, Packets.Travel message) {
        // A second request while a journey runs is dropped without feedback.
        if (JourneyManager.isTravelling(player.m_20148_())) return;
        // Spectators and dead players cannot travel.
        if (player.m_5833_() || !player.m_6084_()) return;

        StagecoachState data = StagecoachState.get(player.m_20194_());
        StagecoachConfig cfg = StagecoachConfig.get();
        CoachRecord origin = data.coach(message.originId());
        CoachRecord destination = data.coach(message.destId());
        // A ride from a coach to itself is ignored.
        if (origin == null || destination == null || origin.id == destination.id) return;

        // The origin must still exist; the client's list may be stale.
        if (!exists(player.m_20194_().m_129880_(origin.dimension), origin)) return;
        // Measure where the player actually is rather than trusting the client.
        if (!near(player, origin)) return;
        // Both ends must be known, so an id the player has not discovered cannot be used as either
        // end.
        if (!knows(data, player, origin) || !knows(data, player, destination)) return;

        // Refusals come in this order: dimension, distance, cooldown, combat lock, then balance.
        if (origin.dimension != destination.dimension && !cfg.allowCrossDimension) {
            deny(player, Stagecoach.text("error.other_dimension")); return;
        }
        // This is the horizontal distance from raw coordinates, used even across dimensions.
        double distance = distance(origin, destination);
        if (TravelMath.tooFar(distance, cfg)) {
            deny(player, Stagecoach.text("error.too_far", cfg.maxDistance)); return;
        }
        int cooldown = JourneyManager.cooldownSecondsLeft(player);
        if (cooldown > 0) { deny(player, Stagecoach.text("error.cooldown", cooldown)); return; }
        int combat = JourneyManager.combatLockSecondsLeft(player);
        if (combat > 0) { deny(player, Stagecoach.text("error.combat", combat)); return; }

        // The fare for this distance.
        boolean free = travelsFree(player);
        boolean fareIsItems = Fare.itemMode();
        int fare = fareIsItems ? TravelMath.itemCost(distance, cfg)
                : TravelMath.cost(distance, cfg);
        // The balance is only checked here; the amount actually taken is the charged value passed
        // on below.
        if (!free) {
            if (fareIsItems) {
                if (Fare.count(player) < fare) {
                    deny(player, Stagecoach.text("error.no_items", fare, Fare.icon().m_41786_()));
                    return;
                }
            } else {
                if (player.f_36078_ < fare) {
                    deny(player, Stagecoach.text("error.no_xp", fare));
                    return;
                }
            }
        }
        // Free riders pass 0, so nothing is taken from them.
        int charged = free ? 0 : fare;

        // Instant travel skips the timed ride and its waypoints.
        if (cfg.instantTravel) {
            JourneyManager.travelInstantly(player, origin, destination, fareIsItems, charged);
        } else {
            JourneyManager.start(player, origin, destination, fareIsItems, charged,
                    TravelMath.ticks(distance, cfg), stops(player, origin, destination));
        }
    }

    /** Whether this player travels without paying. */
    public static boolean travelsFree(Player player) {
        return StagecoachConfig.get().creativeTravelsFree && player.m_7500_();
    }

    /** Sends a travel-refusal message and a little complaining noise. */
    private static void deny(ServerPlayer player, Component message) {
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.RED), true);
        player.m_6330_(SoundEvents.f_11972_, SoundSource.NEUTRAL, 0.6f, 1f);
    }

    /* ----------------------------------------------------------- the board */

    /**
     * Builds the destination board for {@code here}: every coach this player knows about, in this or
     * another dimension, nearest first. Cost and duration are computed from the same formulas as the
     * travel handler.
     */
    public static Packets.DestinationList buildList(ServerPlayer player, CoachRecord here) {
        StagecoachState data = StagecoachState.get(player.m_20194_());
        StagecoachConfig cfg = StagecoachConfig.get();
        boolean free = travelsFree(player);
        boolean items = Fare.itemMode();
        // The balance is read once, either in fare items or from f_36078_, matching the check in
        // travel.
        int balance = items ? Fare.count(player) : player.f_36078_;

        List<Packets.Entry> entries = new ArrayList<>();
        for (CoachRecord candidate : data.coaches()) {
            // The current coach and any coach the player does not know never appear.
            if (candidate.id == here.id || !knows(data, player, candidate)) continue;
            double distance = distance(here, candidate);
            int cost = items ? TravelMath.itemCost(distance, cfg)
                    : TravelMath.cost(distance, cfg);
            byte status;
            // Status precedence is 2 when the other dimension is closed, 3 when too far, 1 when
            // unaffordable, and 0 when the ride is possible. A free player never gets 1.
            if (candidate.dimension != here.dimension && !cfg.allowCrossDimension) status = (byte) 2;
            else if (TravelMath.tooFar(distance, cfg)) status = (byte) 3;
            else if (!free && balance < cost) status = (byte) 1;
            else status = (byte) 0;
            // Free riders are shown a cost of 0. Distance is rounded, and seconds are rounded up,
            // so 12.3 s shows as 13.
            entries.add(new Packets.Entry(candidate.id, candidate.name, candidate.pos,
                    candidate.dimension.m_135782_(), (int) Math.round(distance),
                    free ? 0 : cost, (int) Math.ceil(TravelMath.seconds(distance, cfg)),
                    candidate.isOwner(player.m_20148_()), status));
        }
        // Entries are sorted by the rounded distance. List.sort is stable, so ties keep the
        // creation order of coaches().
        entries.sort(Comparator.comparingInt(Packets.Entry::distance));

        // Renaming is offered on the same terms that rename enforces.
        boolean canRename = here.isOwner(player.m_20148_()) || isAdmin(player);
        ResourceLocation iconId = BuiltInRegistries.f_257033_.m_7981_(items ? Fare.icon().m_41720_() : Items.f_42612_);
        return new Packets.DestinationList(here.id, here.name, canRename, free, items, iconId, balance,
                cfg.maxDistance, cfg.maxNameLength, entries);
    }

    /**
     * The waypoints of a journey, packed as x, z pairs: every <em>other</em> known coach in the
     * <em>origin</em> dimension.
     */
    private static int[] stops(ServerPlayer player, CoachRecord origin, CoachRecord destination) {
        StagecoachState data = StagecoachState.get(player.m_20194_());
        // There is room for 1024 stops; any further coaches are left out.
        int[] packed = new int[2 * 1024];
        int n = 0;
        for (CoachRecord candidate : data.coaches()) {
            // n stays even and the buffer length is even, so checking for a full buffer before
            // each pair never splits one.
            if (n == packed.length) break; // buffer full
            // The ends of the ride are never waypoints, nor are coaches in another dimension or
            // unknown to the player.
            if (candidate.id == origin.id || candidate.id == destination.id) continue;
            if (candidate.dimension != origin.dimension) continue;
            if (!knows(data, player, candidate)) continue;
            packed[n++] = candidate.pos.m_123341_();
            packed[n++] = candidate.pos.m_123343_();
        }
        // The array is trimmed to the filled part: 3 stops give an array of 6, x then z for each.
        int[] result = new int[n];
        System.arraycopy(packed, 0, result, 0, n);
        return result;
    }

    private static double distance(CoachRecord a, CoachRecord b) {
        return TravelMath.horizontalDistance(a.pos.m_123341_(), a.pos.m_123343_(), b.pos.m_123341_(), b.pos.m_123343_());
    }

    /**
     * Whether this player knows this coach exists. Without required discovery every coach is known,
     * and an owner always knows their own.
     */
    private static boolean knows(StagecoachState data, ServerPlayer player, CoachRecord coach) {
        return !StagecoachConfig.get().discoveryRequired
                || coach.isOwner(player.m_20148_())
                || data.hasDiscovered(player.m_20148_(), coach.id);
    }

    /* --------------------------------------------------------------- probes */

    /** Whether the player's body is within use range of this coach. */
    private static boolean near(ServerPlayer player, CoachRecord coach) {
        double range = StagecoachConfig.get().useRange;
        // A player in another dimension is never near. Squared distances avoid a square root, so a
        // range of 5 allows a squared distance of up to 25.
        return player.m_9236_().m_46472_() == coach.dimension
                && player.m_20182_().m_82557_(Vec3.m_82512_(coach.pos)) <= range * range;
    }

    /** Whether the block this record describes is still our coach. */
    private static boolean exists(@Nullable ServerLevel world, CoachRecord coach) {
        // The id must match as well as the block type, so another coach placed on the same spot
        // does not count as this one.
        return world != null
                && world.m_7702_(coach.pos) instanceof StagecoachBlockEntity be
                && be.getCoachId() == coach.id;
    }

    /** The record for the controller block being used, registering a new one if none matches. */
    @Nullable
    private static CoachRecord resolve(ServerLevel world, BlockPos pos, ServerPlayer player) {
        if (!(world.m_7702_(pos) instanceof StagecoachBlockEntity be)) return null;
        StagecoachState data = StagecoachState.get(world.m_7654_());
        CoachRecord record = data.coach(be.getCoachId());
        // A record counts only if its position and dimension match this block; an id whose record
        // points elsewhere fails here.
        if (record != null && record.pos.equals(pos) && record.dimension == world.m_46472_()) {
            return record;
        }
        // No matching record: register the coach afresh, owned by the player using it.
        record = data.register(pos, world.m_46472_(),
                world.m_8055_(pos).m_61143_(StagecoachBlock.FACING), player.m_20148_());
        // The block is re-pointed at the new record so that the next use resolves directly.
        be.setCoachId(record.id);
        return record;
    }

    /** The record a broken structure block belongs to, without mutating the network. */
    @Nullable
    private static CoachRecord recordAt(Level world, BlockPos pos, BlockState state) {
        // A part block is mapped to its controller; a controller is used as is.
        BlockPos controller = state.m_60734_() instanceof StagecoachPartBlock
                ? StagecoachStructure.controllerPos(pos, state) : pos;
        // Without a server from m_7654_ there is no state to read, so the result is null.
        if (world.m_7702_(controller) instanceof StagecoachBlockEntity be
                && world.m_7654_() != null) {
            CoachRecord record = StagecoachState.get(world.m_7654_()).coach(be.getCoachId());
            // Unlike resolve, this never registers anything.
            return (record != null && record.pos.equals(controller)) ? record : null;
        }
        return null;
    }
}
