/*
 * Carries a player's request to a drone terminal at a block position: refresh, store a route,
 * launch, or unbind a drone, chosen by the action code. On the server, handle confirms the sender
 * is a server player near the terminal and that a terminal block entity is there, then dispatches.
 * Launching first re-runs route validation and storage, then launch reads the stored entry back.
 * Routes are flat int arrays of x/z pairs, and the last pair is the target. After any accepted
 * request, the player is sent a fresh TerminalDataPacket.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.block.entity.ShahedTerminalBlockEntity;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TerminalActionPacket implements CustomPacketPayload {
    public static final Type<TerminalActionPacket> TYPE = new Type<>(new ResourceLocation("sfw", "terminalactionpacket"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalActionPacket> STREAM_CODEC =
            StreamCodec.ofMember(TerminalActionPacket::toBytes, TerminalActionPacket::new);

    /**
     * Caps decoding at 15 * 2 = 30 ints, that is, 15 x/z pairs. The configured maximum is checked
     * separately in applyRoute.
     */
    public static final int HARD_MAX_WAYPOINTS = 15;

    /**
     * Action codes go over the wire as a single byte, so new codes must stay within byte range.
     */
    public static final int ACTION_REFRESH   = 0;
    public static final int ACTION_SET_ROUTE = 1;
    public static final int ACTION_LAUNCH    = 2;
    public static final int ACTION_UNBIND    = 3;

    private final BlockPos terminalPos;
    private final int action;
    // для LAUNCH/SET_ROUTE/UNBIND
    private final UUID uuid;
    private final int[] route;
    private final int altitude;
    private final boolean farDive;

    public TerminalActionPacket(BlockPos terminalPos, int action,
                                UUID uuid, int[] route, int altitude, boolean farDive) {
        this.terminalPos = terminalPos;
        this.action = action;
        this.uuid = uuid;
        // Stores the array reference as given; applyRoute clones it before saving it to an entry.
        this.route = route;
        this.altitude = altitude;
        this.farDive = farDive;
    }

    /** Короткий пакет «просто обнови экран». */
    public static TerminalActionPacket refresh(BlockPos pos) {
        return new TerminalActionPacket(pos, ACTION_REFRESH,
                new UUID(0L, 0L), new int[0], 0, true);
    }

    /** Пакет «убрать бинд из слота». */
    public static TerminalActionPacket unbind(BlockPos pos, UUID dronUuid) {
        // For UNBIND only the uuid is used by handle; route, altitude and farDive are never read
        // on that path.
        return new TerminalActionPacket(pos, ACTION_UNBIND,
                dronUuid, new int[0], 0, true);
    }

    public TerminalActionPacket(RegistryFriendlyByteBuf buf) {
        this.terminalPos = buf.m_130135_();
        this.action = buf.readByte();
        this.uuid = buf.m_130259_();
        // Arrays longer than 30 entries are refused at decode time. An odd length still decodes
        // and is rejected later in applyRoute.
        this.route = buf.m_130116_(HARD_MAX_WAYPOINTS * 2);
        this.altitude = buf.readInt();
        this.farDive = buf.readBoolean();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.m_130064_(terminalPos);
        buf.writeByte(action);
        buf.m_130077_(uuid);
        buf.m_130089_(route);
        buf.writeInt(altitude);
        buf.writeBoolean(farDive);
    }

    @Override
    public Type<TerminalActionPacket> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            // Requests whose distance value from the player to the terminal's centre exceeds 64
            // are dropped silently, with no refresh reply.
            if (player.m_20182_().m_82557_(terminalPos.m_252807_()) > 64) return;

            BlockEntity be = level.m_7702_(terminalPos);
            if (!(be instanceof ShahedTerminalBlockEntity terminal)) return;

            // Unknown action codes fall to default and only trigger the refresh reply below.
            switch (action) {
                case ACTION_SET_ROUTE: applyRoute(level, player, terminal, true); break;
                case ACTION_LAUNCH:
                    // The route in the packet is validated and saved first, and launch then reads
                    // that saved entry. A rejected route therefore also blocks the launch.
                    if (applyRoute(level, player, terminal, true)) {
                        launch(level, player, terminal);
                    }
                    break;
                case ACTION_UNBIND: terminal.unbind(uuid); break;
                case ACTION_REFRESH:
                default: break;
            }

            // всегда — освежить клиенту список
            NetworkHandler.sendToPlayer(player,
                    TerminalDataPacket.build(level, terminalPos, terminal, false));
        });
    }

    /**
     * Валидирует и сохраняет маршрут в слот по uuid.
     * @param strict true — писать ошибки в чат.
     */
    private boolean applyRoute(ServerLevel level, ServerPlayer player,
                               ShahedTerminalBlockEntity terminal, boolean strict) {
        // Returns false with no chat message when the uuid is not bound to this terminal or the
        // route has an odd number of ints.
        ShahedTerminalBlockEntity.Entry entry = terminal.findByUuid(uuid);
        if (entry == null) return false;
        if (route.length % 2 != 0) return false;

        int maxPoints = SkyfrontConfig.getMaxWaypoints();
        // Counts pairs, not ints: 8 ints are 4 waypoints.
        if (route.length / 2 > maxPoints) {
            if (strict) {
                player.m_213846_(Component.m_237110_("msg.sfw.route.too_many", maxPoints)
                        .m_130940_(ChatFormatting.RED));
            }
            return false;
        }

        // Минимальная дистанция между соседними точками маршрута.
        int minSpacing = SkyfrontConfig.getMinWaypointDistance();
        // Compares each pair with the one before it using squared distances, so no square root is
        // needed. For example, (0,0) then (10,0) with a spacing of 20 gives 100 < 400 and fails. A
        // route with zero or one point skips the loop.
        for (int i = 2; i < route.length; i += 2) {
            double dx = route[i] - route[i - 2];
            double dz = route[i + 1] - route[i - 1];
            if (dx * dx + dz * dz < (double) minSpacing * (double) minSpacing) {
                if (strict) {
                    player.m_213846_(
                            Component.m_237110_("msg.sfw.route.too_close", minSpacing)
                                    .m_130940_(ChatFormatting.RED));
                }
                return false;
            }
        }

        // Проверка запретных зон.
        for (int i = 0; i < route.length; i += 2) {
            if (SkyfrontConfig.isInForbiddenZone(route[i], route[i + 1])) {
                if (strict) {
                    player.m_213846_(Component.m_237115_("msg.sfw.route.forbidden_zone")
                            .m_130940_(ChatFormatting.RED));
                }
                return false;
            }
        }

        // Минимальная дистанция от точки запуска до каждой точки маршрута.
        Entity droneEntity = level.m_8791_(uuid);
        int minLaunch = SkyfrontConfig.MIN_LAUNCH_DISTANCE.get();
        if (droneEntity != null && minLaunch > 0) {
            for (int i = 0; i < route.length; i += 2) {
                double dx = route[i] - droneEntity.m_20185_();
                double dz = route[i + 1] - droneEntity.m_20189_();
                if (dx * dx + dz * dz < (double) minLaunch * (double) minLaunch) {
                    if (strict) {
                        player.m_213846_(
                                Component.m_237110_("msg.sfw.route.too_close_launch", minLaunch)
                                        .m_130940_(ChatFormatting.RED));
                    }
                    return false;
                }
            }
        }

        // прошло всё — сохраняем
        entry.route = route.clone();
        // Clamps altitude into 70 up to the configured maximum, so a requested 50 is saved as 70.
        entry.altitude = Mth.m_14045_(altitude, 70, SkyfrontConfig.getMaxAltitude());
        entry.farDive = farDive;
        terminal.m_6596_();
        return true;
    }

    private void launch(ServerLevel level, ServerPlayer player,
                        ShahedTerminalBlockEntity terminal) {
        ShahedTerminalBlockEntity.Entry entry = terminal.findByUuid(uuid);
        if (entry == null) return;
        // An entry with no waypoints cannot launch.
        if (entry.waypointCount() == 0) {
            player.m_213846_(Component.m_237115_("msg.sfw.route.empty").m_130940_(ChatFormatting.RED));
            return;
        }

        // The target is the last x/z pair of the stored route.
        int targetX = entry.route[entry.route.length - 2];
        int targetZ = entry.route[entry.route.length - 1];

        // Repeats the forbidden-zone check on the target, this time against the stored route.
        if (SkyfrontConfig.isInForbiddenZone(targetX, targetZ)) {
            player.m_213846_(Component.m_237115_("chat.sfw.error.forbidden").m_130940_(ChatFormatting.RED));
            return;
        }

        Entity e = level.m_8791_(entry.uuid);
        // The drone must be found by uuid, be a ShahedEntity, pass the m_6084_ check and be
        // parked.
        if (!(e instanceof ShahedEntity shahed) || !shahed.m_6084_() || !shahed.isParked()) {
            player.m_213846_(Component.m_237115_("msg.sfw.launch.not_ready").m_130940_(ChatFormatting.RED));
            return;
        }

        // Максимальная дальность полёта от дрона до каждой точки маршрута.
        int maxRange = SkyfrontConfig.MAX_FLIGHT_RANGE.get();
        // This check uses the real distance so it can be shown in the message. For example, a
        // point 600 and 800 away on the two axes is 1000 away and passes a maximum of 1000,
        // because only dist > maxRange fails.
        for (int i = 0; i < entry.route.length; i += 2) {
            double dx = entry.route[i] - shahed.m_20185_();
            double dz = entry.route[i + 1] - shahed.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > maxRange) {
                player.m_213846_(
                        Component.m_237110_("msg.sfw.launch.too_far", (int) dist, maxRange)
                                .m_130940_(ChatFormatting.RED));
                return;
            }
        }

        shahed.m_5602_(player);
        // farDive selects the mode string: true gives "high", false gives "low".
        shahed.launchFromGround(entry.route, entry.altitude, entry.farDive ? "high" : "low");

        Component prefix = Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("SFW").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        // The success message shows the entry number and target coordinates after a bracketed SFW
        // prefix in grey and green.
        player.m_213846_(prefix.m_6881_().m_7220_(
                Component.m_237110_("msg.sfw.launch.success", entry.number, targetX, targetZ)
                        .m_130940_(ChatFormatting.GREEN)));
    }
}
