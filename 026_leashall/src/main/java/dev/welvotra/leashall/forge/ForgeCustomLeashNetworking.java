/*
 * Sends each client that has this mod's channel a snapshot of custom leash links over a Forge
 * SimpleChannel. registerChannel must run before sendSnapshot so that message id 0 has its
 * encoder, decoder and client handler. Both sides leave the byte layout to
 * CustomLeashSnapshotCodec, and the client handler passes the decoded entries to
 * ForgeCustomLeashClient on the main thread. Players without the channel get nothing here.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.custom.CustomLeashEntry;
import dev.welvotra.leashall.custom.CustomLeashSnapshotCodec;

import java.util.List;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@UtilityClass
public class ForgeCustomLeashNetworking {
    /**
     * Protocol version "1"; acceptMissingOr lets peers without this channel still connect, which
     * is why sendSnapshot checks isModPresent before each send.
     */
    static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ForgeCustomLeashChannelConstants.CHANNEL_ID)
            .networkProtocolVersion(() -> "1")
            .clientAcceptedVersions(NetworkRegistry.acceptMissingOr("1"))
            .serverAcceptedVersions(NetworkRegistry.acceptMissingOr("1"))
            .simpleChannel();

    public static void registerChannel() {
        CHANNEL.messageBuilder(ForgeCustomLeashSnapshot.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ForgeCustomLeashNetworking::writeSnapshot)
                .decoder(ForgeCustomLeashNetworking::readSnapshot)
                .consumerMainThread(ForgeCustomLeashNetworking::acceptSnapshotOnClient)
                .add();
    }

    public static void sendSnapshot(ServerPlayer player, List<CustomLeashEntry> entries) {
        if (!isModPresent(player)) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ForgeCustomLeashSnapshot(entries));
    }

    /**
     * Checks the f_8906_ connection for null before asking the channel whether the remote side
     * registered it.
     */
    public static boolean isModPresent(ServerPlayer player) {
        return player.f_8906_ != null && CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    private static void writeSnapshot(ForgeCustomLeashSnapshot snapshot, FriendlyByteBuf buffer) {
        CustomLeashSnapshotCodec.writeEntries(buffer, snapshot.entries());
    }

    private static ForgeCustomLeashSnapshot readSnapshot(FriendlyByteBuf buffer) {
        return new ForgeCustomLeashSnapshot(CustomLeashSnapshotCodec.readEntries(buffer));
    }

    /**
     * The entries are applied inside enqueueWork, while the packet is marked handled right away.
     */
    private static void acceptSnapshotOnClient(ForgeCustomLeashSnapshot snapshot, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ForgeCustomLeashClient.acceptSnapshot(snapshot.entries()));
        context.setPacketHandled(true);
    }
}
