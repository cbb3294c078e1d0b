/*
 * Carries every coach packet over one Forge simple channel as a single message type: an envelope
 * holding a channel id and the raw payload bytes. Outgoing buffers are copied into an envelope and
 * encoded as id plus byte array. On arrival, handle passes the envelope either to a server
 * receiver looked up by id or to the client bridge. init must run before any send, since channel
 * stays null until then.
 */
package net.milelor.stagecoach.forge;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.platform.Platform;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Registers and carries coach packets over one simple channel, generically by message id. */
final class ForgeNetwork {
    private ForgeNetwork() {}

    /**
     * Both acceptance predicates accept only this exact string, so client and server must carry
     * the same value.
     */
    private static final String PROTOCOL = "2";
    /**
     * Passed as the limit to the byte-array read, so a decoded payload longer than 1024 * 1024
     * bytes fails instead of being allocated.
     */
    private static final int MAX_BYTES = 1024 * 1024;

    static final Map<ResourceLocation, Platform.ServerReceiver> SERVER_RECEIVERS = new ConcurrentHashMap<>();

    private static SimpleChannel channel;

    record Envelope(ResourceLocation id, byte[] data) {
        static Envelope of(ResourceLocation id, FriendlyByteBuf buf) {
            // Copies the readable bytes at an absolute index without moving the reader index, so
            // the caller's buffer is left unread.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), bytes);
            return new Envelope(id, bytes);
        }

        /**
         * Each call wraps the stored array in a new buffer, so each reader starts at index zero.
         */
        FriendlyByteBuf buf() {
            return new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        }

        void write(FriendlyByteBuf out) {
            out.m_130085_(id);
            out.m_130087_(data);
        }

        static Envelope read(FriendlyByteBuf in) {
            return new Envelope(in.m_130281_(), in.m_130101_(MAX_BYTES));
        }
    }

    static void init() {
        channel = NetworkRegistry.newSimpleChannel(Stagecoach.id("main"), () -> PROTOCOL,
                version -> PROTOCOL.equals(version), version -> PROTOCOL.equals(version));
        channel.messageBuilder(Envelope.class, 0)
                .encoder(Envelope::write)
                .decoder(Envelope::read)
                .consumerNetworkThread(ForgeNetwork::handle)
                .add();
    }

    private static void handle(Envelope message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // A packet with no sender or an unregistered id is ignored, but it is still marked handled
        // below.
        if (ctx.getDirection().getReceptionSide().isServer()) {
            ServerPlayer player = ctx.getSender();
            Platform.ServerReceiver receiver = SERVER_RECEIVERS.get(message.id());
            if (player != null && receiver != null) {
                receiver.receive(player.m_20194_(), player, message.buf());
            }
        } else {
            // The nested supplier keeps the client bridge class from loading on a dedicated
            // server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ForgeClientNetwork.receive(message));
        }
        ctx.setPacketHandled(true);
    }

    static void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), Envelope.of(id, buf));
    }

    static void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        channel.sendToServer(Envelope.of(id, buf));
    }
}
