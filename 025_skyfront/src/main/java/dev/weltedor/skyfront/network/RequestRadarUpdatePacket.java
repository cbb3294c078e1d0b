/*
 * Carries one radar block position from client to server. STREAM_CODEC writes it with toBytes and
 * reads it back through the buffer constructor. On the server, handle queues work that collects
 * the Shaheds within the configured range of the radar's centre and sends their positions back in
 * a RadarUpdatePacket.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client → server: the radar screen asks for the Shaheds around its radar. The server answers
 * with a RadarUpdatePacket listing those within the configured detection range.
 */
public class RequestRadarUpdatePacket implements CustomPacketPayload {
    /**
     * The id path is the lowercased class name, "requestradarupdatepacket".
     */
    public static final Type<RequestRadarUpdatePacket> TYPE = new Type<>(new ResourceLocation("sfw", "RequestRadarUpdatePacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestRadarUpdatePacket> STREAM_CODEC = StreamCodec.ofMember(RequestRadarUpdatePacket::toBytes, RequestRadarUpdatePacket::new);

    private final BlockPos radarPos;

    @Override
    public Type<RequestRadarUpdatePacket> type() {
        return TYPE;
    }

    public RequestRadarUpdatePacket(BlockPos radarPos) {
        this.radarPos = radarPos;
    }

    public RequestRadarUpdatePacket(RegistryFriendlyByteBuf buf) {
        // Reads the single position toBytes writes; there is nothing else in the payload.
        this.radarPos = buf.m_130135_();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.m_130064_(radarPos);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A context without a server player does nothing and sends no reply.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            int range = SkyfrontConfig.RADAR_DETECT_RANGE.get();
            Vec3 center = Vec3.m_82512_(radarPos);
            // Straight-line distance from the radar's centre, as the radar block measures it.
            List<Vec3> positions = new ArrayList<>();
            // The box query is a cube of side 2 * range around the centre, and the distance test
            // trims it to a sphere. With range 100, a Shahed 80 blocks off on both X and Z is in
            // the cube but 113 blocks away, so it is left out.
            for (ShahedEntity shahed : player.m_9236_().m_45976_(ShahedEntity.class, new AABB(center, center).m_82400_(range))) {
                if (shahed.m_6084_() && shahed.m_20182_().m_82554_(center) <= range) {
                    positions.add(shahed.m_20182_());
                }
            }
            // The reply goes out even when the list is empty, and it carries the range used for
            // the search.
            NetworkHandler.sendToPlayer(player, new RadarUpdatePacket(radarPos, range, positions));
        });
    }
}
