/*
 * Sets up the mod's single Forge SimpleChannel and registers all six packet types on it. It also
 * offers three send helpers: to the server, to one player, or to every player.
 */
package org.galrator.ae2_additions.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * Both sides accept only this exact string, so a client and server with different values will
     * refuse the channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
            ResourceLocation.fromNamespaceAndPath("ae2_additions", "main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(PROTOCOL_VERSION::equals)
            .serverAcceptedVersions(PROTOCOL_VERSION::equals)
            .simpleChannel();

    /**
     * Each registration takes the next discriminator: ShowRealAmountPacket gets 0 and
     * InfiniteCellTooltipSyncPacket gets 5. Reordering or inserting registrations shifts every
     * later id, so both sides must run the same register(). A second call to register() would
     * continue from 6.
     */
    private static int packetId = 0;

    public static void register() {
        // Client-to-server: a toggle for showing real amounts, answered by
        // ShowRealAmountStatePacket.
        CHANNEL.messageBuilder(ShowRealAmountPacket.class, packetId++)
                .encoder(ShowRealAmountPacket::encode)
                .decoder(ShowRealAmountPacket::decode)
                .consumerMainThread(ShowRealAmountPacket::handle)
                .add();

        // 下行，用于更新客户端 GUI 渲染时的开关
        CHANNEL.messageBuilder(ShowRealAmountStatePacket.class, packetId++)
                .encoder(ShowRealAmountStatePacket::encode)
                .decoder(ShowRealAmountStatePacket::decode)
                .consumerMainThread(ShowRealAmountStatePacket::handle)
                .add();
        
        // Client-to-server: the handler reads the sender and stores that player's strip-NBT flag.
        CHANNEL.messageBuilder(StripNbtPacket.class, packetId++)
                .encoder(StripNbtPacket::encode)
                .decoder(StripNbtPacket::decode)
                .consumerMainThread(StripNbtPacket::handle)
                .add();

        // Client-to-server: a terminal pick request, always answered with UpgradeFeedbackPacket
        // unless it is dropped.
        CHANNEL.messageBuilder(TerminalPickPacket.class, packetId++)
                .encoder(TerminalPickPacket::encode)
                .decoder(TerminalPickPacket::decode)
                .consumerMainThread(TerminalPickPacket::handle)
                .add();

        // Server-to-client: the handler runs only on the client dist.
        CHANNEL.messageBuilder(UpgradeFeedbackPacket.class, packetId++)
                .encoder(UpgradeFeedbackPacket::encode)
                .decoder(UpgradeFeedbackPacket::decode)
                .consumerMainThread(UpgradeFeedbackPacket::handle)
                .add();

        // Server-to-client: carries infinite cell tooltip snapshots to the client cache.
        CHANNEL.messageBuilder(InfiniteCellTooltipSyncPacket.class, packetId++)
                .encoder(InfiniteCellTooltipSyncPacket::encode)
                .decoder(InfiniteCellTooltipSyncPacket::decode)
                .consumerMainThread(InfiniteCellTooltipSyncPacket::handle)
                .add();
    }

    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        // Targets only the given player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToAllPlayers(Object packet) {
        // Broadcasts to every connected player.
        CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }
}
