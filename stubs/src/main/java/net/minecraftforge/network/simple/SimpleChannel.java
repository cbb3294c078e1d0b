// Stand-in for Forge's SimpleChannel: registers messages by index and class, and hands each sent message in-process
// to the handler on the other side: encoded into a FriendlyByteBuf and decoded again, as a real channel would, with a
// Context that says the direction and, on the server, the sending player. Client-bound messages reach the handler
// only for the player of the client running in this program (the client host's local player, or the player a test
// acts for with runAsClientOf); server-bound ones come from that player's server side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");
    private static final ThreadLocal<ServerPlayer> ACTING_CLIENT = new ThreadLocal<>();

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
    }

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        registerMessage(index, type, encoder, decoder, consumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index + " on channel " + name);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        Message<M> m = new Message<>(index, type, encoder, decoder, consumer, direction);
        byIndex.put(index, m);
        byType.put(type, m);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** True when the other side accepts this channel's version (in-process both sides hold the same mods). */
    public boolean isRemotePresent(Connection connection) {
        String v = version.get();
        return clientAccepted.test(v) && serverAccepted.test(v);
    }

    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = null;
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) if (isLocalClient(p)) sender = p;
        if (sender == null) {
            LOGGER.warn("No local client player to send {} on {} from", message.getClass().getSimpleName(), name);
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) deliver(message, target.getDirection(), isLocalClient(player) ? player : null);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        ServerPlayer to = null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.f_8906_ != null && p.f_8906_.f_9742_ == connection) to = p;
        deliver(message, direction, to != null && isLocalClient(to) ? to : null);
    }

    /** Host: runs the action as the game client of the player (a dedicated server's players have none in this
     *  program): what it sends to the server comes from that player, and what is sent to that player meanwhile reaches
     *  the client-side handlers. */
    public static void runAsClientOf(ServerPlayer player, Runnable action) {
        ServerPlayer before = ACTING_CLIENT.get();
        ACTING_CLIENT.set(player);
        try {
            action.run();
        } finally {
            ACTING_CLIENT.set(before);
        }
    }

    /** Whether the player is the one of the client running in this program. */
    private static boolean isLocalClient(ServerPlayer player) {
        if (ACTING_CLIENT.get() != null) return ACTING_CLIENT.get() == player;
        if (FMLEnvironment.dist != Dist.CLIENT) return false;
        Minecraft mc = Minecraft.m_91087_();
        // the client's user: its connection is up from login on, before its LocalPlayer exists
        return mc != null && mc.m_91094_().m_240411_().equals(player.m_20148_());
    }

    /** Encodes and decodes the message; it reaches the handler when local (client-bound: the local client's player,
     *  server-bound: sent by it). */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer local) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(message, buf);
        M decoded = m.decoder().apply(buf);
        buf.release();
        if (local == null) return;
        if (m.direction().isPresent() && m.direction().get() != direction) {
            LOGGER.error("Received {} on {} going the wrong way ({})", message.getClass().getSimpleName(), name, direction);
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, direction.getReceptionSide().isServer() ? local : null);
        m.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder = (m, b) -> { };
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        /** The handler runs as enqueued work on the receiving side's main thread; the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (decoder == null || consumer == null) throw new IllegalStateException("Message " + type.getName() + " needs a decoder and a consumer");
            channel.registerMessage(id, type, encoder, decoder, consumer, Optional.ofNullable(direction));
        }
    }
}
