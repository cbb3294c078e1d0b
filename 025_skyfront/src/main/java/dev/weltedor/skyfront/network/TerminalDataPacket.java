/*
 * Snapshots a terminal's drones and the configured flight limits on the server, then carries them
 * to the client. The build method walks the terminal's entries and looks each drone up in the
 * server level. It pairs each result with values read from SkyfrontConfig. The buffer constructor
 * and toBytes encode the fields in one fixed order, and STREAM_CODEC joins them. On receipt,
 * handle passes every field to ClientProxy.handleTerminalData.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.block.entity.ShahedTerminalBlockEntity;
import dev.weltedor.skyfront.client.ClientProxy;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Server -> client snapshot of the terminal's state. Carries per-drone info
 * (the drone's telemetry is only known server-side) plus the configured
 * limits and zones.
 */
public class TerminalDataPacket implements CustomPacketPayload {

    public static final Type<TerminalDataPacket> TYPE =
            new Type<>(new ResourceLocation("sfw", "terminaldatapacket"));

    /**
     * The codec joins toBytes with the buffer constructor, so any field added to one must be added
     * to the other at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalDataPacket> STREAM_CODEC =
            StreamCodec.ofMember(TerminalDataPacket::toBytes, TerminalDataPacket::new);

    /** Flight status codes shared by client and server. */
    public static final int STATUS_READY = 0;
    public static final int STATUS_FLIGHT = 1;
    public static final int STATUS_DOWN = 2;
    public static final int STATUS_NO_SIGNAL = 3;

    /** One entry of the UI's drone list. */
    public record Row(int number, UUID uuid, int status,
                      int ex, int ey, int ez, int lx, int lz,
                      float yaw, int altitude, boolean farDive, int[] route) {}

    private final BlockPos terminalPos;
    /**
     * Comes from the caller of build and is passed through to the client handler unchanged.
     */
    private final boolean openScreen;
    private final int maxWaypoints;
    private final int minSpacing;
    private final int minLaunchDistance;
    private final int maxAltitude;
    private final boolean whitelistEnabled;
    private final int[] whitelistZones;
    private final boolean blacklistEnabled;
    /**
     * Both zone arrays come from SkyfrontConfig.packZones applied to the allowed and forbidden
     * zone settings.
     */
    private final int[] blacklistZones;
    /**
     * Holds one Row per terminal entry, in the order getEntries returns them.
     */
    private final List<Row> rows;

    public TerminalDataPacket(BlockPos terminalPos, boolean openScreen, int maxWaypoints,
                              int minSpacing, int minLaunchDistance, int maxAltitude,
                              boolean whitelistEnabled, int[] whitelistZones,
                              boolean blacklistEnabled, int[] blacklistZones,
                              List<Row> rows) {
        this.terminalPos = terminalPos;
        this.openScreen = openScreen;
        this.maxWaypoints = maxWaypoints;
        this.minSpacing = minSpacing;
        this.minLaunchDistance = minLaunchDistance;
        this.maxAltitude = maxAltitude;
        this.whitelistEnabled = whitelistEnabled;
        this.whitelistZones = whitelistZones;
        this.blacklistEnabled = blacklistEnabled;
        this.blacklistZones = blacklistZones;
        this.rows = rows;
    }

    /**
     * Reads fields in exactly the order toBytes writes them; a mismatch shifts every later field
     * and garbles the rest of the packet.
     */
    public TerminalDataPacket(RegistryFriendlyByteBuf buf) {
        this.terminalPos = buf.m_130135_();
        this.openScreen = buf.readBoolean();
        this.maxWaypoints = buf.m_130242_();
        this.minSpacing = buf.m_130242_();
        this.minLaunchDistance = buf.m_130242_();
        this.maxAltitude = buf.m_130242_();
        this.whitelistEnabled = buf.readBoolean();
        this.whitelistZones = buf.m_130100_();
        this.blacklistEnabled = buf.readBoolean();
        this.blacklistZones = buf.m_130100_();
        // The row count uses readInt to match writeInt in toBytes, unlike the header ints before
        // it.
        int n = buf.readInt();
        this.rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates these arguments left to right, so the reads run in Row component
            // order, which is the order toBytes writes each row.
            rows.add(new Row(buf.readInt(), buf.m_130259_(), buf.readByte(),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readFloat(), buf.readInt(),
                    buf.readBoolean(), buf.m_130100_()));
        }
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.m_130064_(terminalPos);
        buf.writeBoolean(openScreen);
        buf.m_130130_(maxWaypoints);
        buf.m_130130_(minSpacing);
        buf.m_130130_(minLaunchDistance);
        buf.m_130130_(maxAltitude);
        buf.writeBoolean(whitelistEnabled);
        buf.m_130089_(whitelistZones);
        buf.writeBoolean(blacklistEnabled);
        buf.m_130089_(blacklistZones);
        buf.writeInt(rows.size());
        for (Row row : rows) {
            buf.writeInt(row.number());
            buf.m_130077_(row.uuid());
            // Only one byte of status is sent; the codes 0 to 3 survive the readByte round trip
            // unchanged.
            buf.writeByte(row.status());
            buf.writeInt(row.ex());
            buf.writeInt(row.ey());
            buf.writeInt(row.ez());
            buf.writeInt(row.lx());
            buf.writeInt(row.lz());
            buf.writeFloat(row.yaw());
            buf.writeInt(row.altitude());
            buf.writeBoolean(row.farDive());
            buf.m_130089_(row.route());
        }
    }

    @Override
    public Type<TerminalDataPacket> type() {
        return TYPE;
    }

    /**
     * The client handler is deferred through enqueueWork rather than called in place.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientProxy.handleTerminalData(terminalPos, openScreen,
                maxWaypoints, minSpacing, minLaunchDistance, maxAltitude,
                whitelistEnabled, whitelistZones, blacklistEnabled, blacklistZones, rows));
    }

    /** Server-side: builds a snapshot from the terminal block entity's state. */
    public static TerminalDataPacket build(ServerLevel level, BlockPos pos,
                                           ShahedTerminalBlockEntity terminal, boolean openScreen) {
        List<Row> rows = new ArrayList<>();
        for (ShahedTerminalBlockEntity.Entry entry : terminal.getEntries()) {
            // Defaults apply when no live drone is found: status NO_SIGNAL, position 0,0,0, yaw 0,
            // and the launch point set to the terminal's own x and z.
            int status = STATUS_NO_SIGNAL;
            int ex = 0, ey = 0, ez = 0, lx = pos.m_123341_(), lz = pos.m_123343_();
            float yaw = 0f;
            Entity entity = level.m_8791_(entry.uuid);
            // Telemetry is filled in only when the lookup yields a ShahedEntity that also passes
            // its m_6084_ check; any other result keeps the defaults.
            if (entity instanceof ShahedEntity shahed && shahed.m_6084_()) {
                // Math.round rounds halves upward, so 10.5 becomes 11 and -10.5 becomes -10.
                ex = (int) Math.round(shahed.m_20185_());
                ey = (int) Math.round(shahed.m_20186_());
                ez = (int) Math.round(shahed.m_20189_());
                yaw = shahed.m_146908_();
                Vec3 origin = shahed.getLaunchOrigin();
                // If getLaunchOrigin returns null, the drone's current x and z stand in as its
                // launch point.
                lx = (int) Math.round(origin != null ? origin.f_82479_ : shahed.m_20185_());
                lz = (int) Math.round(origin != null ? origin.f_82481_ : shahed.m_20189_());
                // Falling is checked first, so a drone that is both falling and parked reports
                // STATUS_DOWN.
                if (shahed.getIsFalling()) {
                    status = STATUS_DOWN;
                } else if (shahed.isParked()) {
                    status = STATUS_READY;
                } else {
                    status = STATUS_FLIGHT;
                }
            }
            // Altitude, farDive and route come from the terminal entry, so they are sent even when
            // the drone has no signal.
            rows.add(new Row(entry.number, entry.uuid, status, ex, ey, ez, lx, lz, yaw, entry.altitude, entry.farDive, entry.route));
        }
        // Limits and zones are read from config each time a snapshot is built.
        return new TerminalDataPacket(pos, openScreen,
                SkyfrontConfig.getMaxWaypoints(),
                SkyfrontConfig.getMinWaypointDistance(),
                SkyfrontConfig.MIN_LAUNCH_DISTANCE.get(),
                SkyfrontConfig.getMaxAltitude(),
                SkyfrontConfig.isWhitelistEnabled(),
                SkyfrontConfig.packZones(SkyfrontConfig.ALLOWED_ZONES.get()),
                SkyfrontConfig.isBlacklistEnabled(),
                SkyfrontConfig.packZones(SkyfrontConfig.FORBIDDEN_ZONES.get()),
                rows);
    }
}
