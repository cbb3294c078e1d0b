/*
 * Turns an explosion event (a position, a particle multiplier and a custom-sounds flag) into a
 * network payload and replays it through ClientPacketHandler.handleExplosion. The buffer
 * constructor and toBytes form the codec pair in STREAM_CODEC, so their field order is the wire
 * format: three doubles, a float, then a boolean. handle defers the client call onto the context's
 * work queue.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class ShahedExplosionPacket implements CustomPacketPayload {
    /**
     * The id is the class name lowercased, "shahedexplosionpacket", under the sfw namespace, so
     * renaming the class changes the channel id.
     */
    public static final Type<ShahedExplosionPacket> TYPE = new Type<>(new ResourceLocation("sfw", "ShahedExplosionPacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShahedExplosionPacket> STREAM_CODEC = StreamCodec.ofMember(ShahedExplosionPacket::toBytes, ShahedExplosionPacket::new);

    private final Vec3 position;
    private final float particleMultiplier;
    private final boolean customSounds;

    @Override
    public Type<ShahedExplosionPacket> type() {
        return TYPE;
    }

    public ShahedExplosionPacket(Vec3 position, float particleMultiplier, boolean customSounds) {
        this.position = position;
        this.particleMultiplier = particleMultiplier;
        this.customSounds = customSounds;
    }

    /**
     * Reads the fields in exactly the order toBytes writes them. A change on one side must be
     * mirrored on the other, or every later field decodes from the wrong bytes.
     */
    public ShahedExplosionPacket(RegistryFriendlyByteBuf buf) {
        this.position = new Vec3(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
        this.particleMultiplier = buf.readFloat();
        this.customSounds = buf.readBoolean();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeDouble(position.f_82479_);
        buf.writeDouble(position.f_82480_);
        buf.writeDouble(position.f_82481_);
        buf.writeFloat(particleMultiplier);
        buf.writeBoolean(customSounds);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() ->
        {
            ClientPacketHandler.handleExplosion(position, particleMultiplier, customSounds);
        });
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getParticleMultiplier() {
        return particleMultiplier;
    }
}
