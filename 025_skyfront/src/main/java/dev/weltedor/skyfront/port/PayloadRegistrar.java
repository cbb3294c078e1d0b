/*
 * Registers payload types on a Forge SimpleChannel and adapts Forge's NetworkEvent context to
 * IPayloadContext. The constructor creates the channel and hands it to PacketDistributor.
 * playToClient and playToServer add message types that are encoded and decoded through a
 * StreamCodec. Handlers run on the network thread, and enqueueWork passes a task on and logs any
 * failure.
 */
package dev.weltedor.skyfront.port;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class PayloadRegistrar {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final SimpleChannel channel;
    /**
     * Message ids follow registration order, so both sides must register the same types in the
     * same order to agree on ids.
     */
    private int nextId;

    public PayloadRegistrar(ResourceLocation name, String version) {
        // The same version string is offered and required, so client and server accept the remote
        // side only if it reports an equal version.
        this.channel = NetworkRegistry.newSimpleChannel(name, () -> version, version::equals, version::equals);
        PacketDistributor.use(channel);
    }

    public <T extends CustomPacketPayload> void playToClient(Class<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        register(type, codec, handler, NetworkDirection.PLAY_TO_CLIENT);
    }

    public <T extends CustomPacketPayload> void playToServer(Class<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        register(type, codec, handler, NetworkDirection.PLAY_TO_SERVER);
    }

    private <T extends CustomPacketPayload> void register(Class<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, NetworkDirection direction) {
        channel.messageBuilder(type, nextId++, direction)
            .encoder((payload, buf) -> codec.encode(wrap(buf), payload))
            .decoder(buf -> codec.decode(wrap(buf)))
            .consumerNetworkThread((payload, supplier) -> {
                NetworkEvent.Context context = supplier.get();
                handler.handle(payload, new Context(context));
                // Marks the packet handled once the handler returns; work the handler enqueued may
                // still be pending.
                context.setPacketHandled(true);
            })
            .add();
    }

    private static RegistryFriendlyByteBuf wrap(FriendlyByteBuf buf) {
        // Reuses the buffer if it already is a RegistryFriendlyByteBuf, otherwise wraps it.
        return buf instanceof RegistryFriendlyByteBuf registry ? registry : new RegistryFriendlyByteBuf(buf);
    }

    private record Context(NetworkEvent.Context forge) implements IPayloadContext {
        @Nullable
        @Override
        public Player player() {
            ServerPlayer sender = forge.getSender();
            if (sender != null) {
                return sender;
            }
            // Without a sender, the client's local player is returned only when the packet was
            // received on the client; otherwise null.
            return forge.getDirection().getReceptionSide().isClient() ? ClientPayloadAccess.player() : null;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return forge.enqueueWork(task).exceptionally(failure -> {
                LOGGER.error("Failed to process a synchronized task of a payload", failure);
                return null;
            });
        }
    }
}
