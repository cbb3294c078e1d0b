/*
 * Sets up the mod's single Forge network channel, registers every phone, bank, emergency, social,
 * media, trade and marketplace message on it, and offers typed send helpers. Client code uses the
 * sendToServer helpers (actions and uploads), and server code targets one ServerPlayer with state
 * and media pushes. register must run before any send, because the channel only knows message
 * types after registration. Byte-array helpers drop payloads larger than 30000 bytes, or empty
 * ones, without sending or reporting anything.
 */
package com.syvatro.newphone.network;

import com.syvatro.newphone.marketplace.network.MarketplaceStatePacket;
import com.syvatro.newphone.marketplace.trade.TradeStatePacket;
import com.syvatro.newphone.network.message.EmergencyStateMessage;
import com.syvatro.newphone.network.message.PhoneActionMessage;
import com.syvatro.newphone.network.message.PhoneBankStateMessage;
import com.syvatro.newphone.network.message.PhoneModelMessage;
import com.syvatro.newphone.network.message.PhoneModerationStateMessage;
import com.syvatro.newphone.network.message.PhonePhotoDataMessage;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;
import com.syvatro.newphone.network.message.PhoneSocialAssetUploadMessage;
import com.syvatro.newphone.network.message.PhoneSocialPostUploadMessage;
import com.syvatro.newphone.network.message.PhoneSocialStateMessage;
import com.syvatro.newphone.network.message.PhoneStateMessage;
import com.syvatro.newphone.network.message.PhoneVideoFrameDataMessage;
import com.syvatro.newphone.network.message.PhoneVideoFrameUploadMessage;
import com.syvatro.newphone.network.message.PhoneVoicePacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PhoneNetwork {
    /**
     * The client and the server predicates accept only this exact string, so peers with any other
     * value are refused by Forge during the handshake.
     */
    private static final String PROTOCOL_VERSION = "17";
    /**
     * A discriminator counter that is never reset. Each registration takes the next value, so ids
     * depend purely on call order.
     */
    private static int nextPacketId;
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("newphone", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    private PhoneNetwork() {}

    /**
     * Assigns ids 0 through 15 in the order written, with TradeStatePacket as 0 and
     * EmergencyStateMessage as 15. Both sides must run this same sequence. Inserting or reordering
     * a line shifts every later id and breaks decoding between mismatched builds.
     */
    public static void register() {
        CHANNEL.registerMessage(nextPacketId++, TradeStatePacket.class, TradeStatePacket::encode,
                TradeStatePacket::decode, TradeStatePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, PhoneModerationStateMessage.class,
                PhoneModerationStateMessage::encode, PhoneModerationStateMessage::decode,
                PhoneModerationStateMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, PhoneModelMessage.class,
                PhoneModelMessage::encode, PhoneModelMessage::decode,
                PhoneModelMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, MarketplaceStatePacket.class,
                MarketplaceStatePacket::encode, MarketplaceStatePacket::decode,
                MarketplaceStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // No direction is given here, unlike the other messages, so Forge accepts this packet both
        // client-to-server and server-to-client.
        CHANNEL.registerMessage(nextPacketId++, PhoneVoicePacket.class,
                PhoneVoicePacket::encode, PhoneVoicePacket::decode, PhoneVoicePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, PhoneActionMessage.class,
                PhoneActionMessage::encode, PhoneActionMessage::decode,
                PhoneActionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, PhoneStateMessage.class,
                PhoneStateMessage::encode, PhoneStateMessage::decode,
                PhoneStateMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, PhonePhotoUploadMessage.class,
                PhonePhotoUploadMessage::encode, PhonePhotoUploadMessage::decode,
                PhonePhotoUploadMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, PhonePhotoDataMessage.class,
                PhonePhotoDataMessage::encode, PhonePhotoDataMessage::decode,
                PhonePhotoDataMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, PhoneSocialStateMessage.class,
                PhoneSocialStateMessage::encode, PhoneSocialStateMessage::decode,
                PhoneSocialStateMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, PhoneSocialPostUploadMessage.class,
                PhoneSocialPostUploadMessage::encode, PhoneSocialPostUploadMessage::decode,
                PhoneSocialPostUploadMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, PhoneSocialAssetUploadMessage.class,
                PhoneSocialAssetUploadMessage::encode, PhoneSocialAssetUploadMessage::decode,
                PhoneSocialAssetUploadMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, PhoneVideoFrameUploadMessage.class,
                PhoneVideoFrameUploadMessage::encode, PhoneVideoFrameUploadMessage::decode,
                PhoneVideoFrameUploadMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, PhoneVideoFrameDataMessage.class,
                PhoneVideoFrameDataMessage::encode, PhoneVideoFrameDataMessage::decode,
                PhoneVideoFrameDataMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, PhoneBankStateMessage.class,
                PhoneBankStateMessage::encode, PhoneBankStateMessage::decode,
                PhoneBankStateMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, EmergencyStateMessage.class,
                EmergencyStateMessage::encode, EmergencyStateMessage::decode,
                EmergencyStateMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Client side. It wraps the three strings in one action message without local checks; the
     * server side decides what to do with them.
     */
    public static void sendAction(String action, String targetUuid, String body) {
        CHANNEL.sendToServer(new PhoneActionMessage(action, targetUuid, body));
    }

    /**
     * PhoneStateMessage.split turns the JSON into one or more messages. They are sent in list
     * order to the same player, so the receiver gets the pieces in sequence.
     */
    public static void sendState(ServerPlayer player, String json) {
        for (PhoneStateMessage message : PhoneStateMessage.split(json)) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    /**
     * The bank state goes as a single message, with no splitting.
     */
    public static void sendBankState(ServerPlayer player, String json) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PhoneBankStateMessage(json));
    }

    /**
     * A null player returns quietly, before any packet is built.
     */
    public static void sendEmergencyState(ServerPlayer player, String json) {
        if (player == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EmergencyStateMessage(json));
    }

    /**
     * The 30000-byte cap matches the size limit in PhoneImageLimits.accepts. Images outside 1 to
     * 30000 bytes are dropped on the client without notice.
     */
    public static void sendPhotoUpload(String targetUuid, String photoId, byte[] imageData) {
        if (imageData == null || imageData.length == 0
                || imageData.length > 30000) {
            return;
        }
        CHANNEL.sendToServer(new PhonePhotoUploadMessage(targetUuid, photoId, imageData));
    }

    /**
     * Server-to-client counterpart of the upload. A null player or an out-of-range image sends
     * nothing.
     */
    public static void sendPhotoData(ServerPlayer player, String photoId, byte[] imageData) {
        if (player == null || imageData == null || imageData.length == 0
                || imageData.length > 30000) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PhonePhotoDataMessage(photoId, imageData));
    }

    public static void sendSocialState(ServerPlayer player, String json) {
        for (PhoneSocialStateMessage message : PhoneSocialStateMessage.split(json)) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    /**
     * A null image becomes an empty array, so a post without a picture can still be sent. The size
     * decision is left to fitsPayload on the message class.
     */
    public static void sendSocialPostUpload(String platform, String body, byte[] imageData) {
        byte[] safeImage = imageData == null ? new byte[0] : imageData;
        if (!PhoneSocialPostUploadMessage.fitsPayload(platform, body, safeImage)) {
            return;
        }
        CHANNEL.sendToServer(new PhoneSocialPostUploadMessage(platform, body, safeImage));
    }

    /**
     * Unlike post uploads, an asset upload always needs a non-empty image of at most 30000 bytes.
     */
    public static void sendSocialAssetUpload(String kind, byte[] imageData) {
        if (imageData == null || imageData.length == 0
                || imageData.length > 30000) {
            return;
        }
        CHANNEL.sendToServer(new PhoneSocialAssetUploadMessage(kind, imageData));
    }

    /**
     * The frame bytes get the same 1 to 30000 range check as photos. The sequence, width and
     * height pass through unchecked.
     */
    public static void sendVideoFrameUpload(String callId, String targetUuid, long sequence,
            int width, int height, byte[] jpegData) {
        if (jpegData == null || jpegData.length == 0
                || jpegData.length > 30000) {
            return;
        }
        CHANNEL.sendToServer(new PhoneVideoFrameUploadMessage(callId, targetUuid,
                sequence, width, height, jpegData));
    }

    /**
     * Relays a frame to one player with the sender's uuid. It sends nothing for a null player or
     * an out-of-range frame.
     */
    public static void sendVideoFrameData(ServerPlayer player, String callId,
            String senderUuid, long sequence, int width, int height, byte[] jpegData) {
        if (player == null || jpegData == null || jpegData.length == 0
                || jpegData.length > 30000) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PhoneVideoFrameDataMessage(callId, senderUuid, sequence,
                        width, height, jpegData));
    }
}
