/*
 * Pushes one radar's detection result to a client: the radar block position, its detection range
 * and the positions of detected drones. toBytes and the buffer constructor form the codec. handle
 * hands all three values to ShahedRadarScreen.updateDronePositions as queued work.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.client.gui.ShahedRadarScreen;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class RadarUpdatePacket implements CustomPacketPayload {
    public static final Type<RadarUpdatePacket> TYPE = new Type<>(new ResourceLocation("sfw", "RadarUpdatePacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, RadarUpdatePacket> STREAM_CODEC = StreamCodec.ofMember(
            RadarUpdatePacket::toBytes,
            RadarUpdatePacket::new);

    @Override
    public Type<RadarUpdatePacket> type() {
        return TYPE;
    }
    private final BlockPos radarPos;
    private final int detectRange;
    private final List<Vec3> dronePositions;

    public RadarUpdatePacket(BlockPos radarPos, int detectRange, List<Vec3> dronePositions) {
        this.radarPos = radarPos;
        this.detectRange = detectRange;
        this.dronePositions = dronePositions;
    }

    public RadarUpdatePacket(final RegistryFriendlyByteBuf buf) {
        this.radarPos = buf.m_130135_();
        this.detectRange = buf.readInt();
        // The list length is read first as a plain int and drives the loop, so a count of zero or
        // below leaves the list empty.
        int count = buf.readInt();
        this.dronePositions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            this.dronePositions.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
    }

    /**
     * Writes in the order the constructor reads: position, range, count, then three doubles per
     * drone. Each drone therefore costs 24 bytes, so ten drones add 240.
     */
    public void toBytes(final RegistryFriendlyByteBuf buffer) {
        buffer.m_130064_(this.radarPos);
        buffer.writeInt(this.detectRange);
        buffer.writeInt(this.dronePositions.size());
        // Each position is written as its three fields, in the order the reader passes them to the
        // Vec3 constructor.
        for (Vec3 pos : this.dronePositions) {
            buffer.writeDouble(pos.f_82479_);
            buffer.writeDouble(pos.f_82480_);
            buffer.writeDouble(pos.f_82481_);
        }
    }

    public void handle(final IPayloadContext contextSupplier) {
        contextSupplier.enqueueWork(() -> {
            ShahedRadarScreen.updateDronePositions(this.radarPos, this.detectRange, this.dronePositions);
        });
    }
}
