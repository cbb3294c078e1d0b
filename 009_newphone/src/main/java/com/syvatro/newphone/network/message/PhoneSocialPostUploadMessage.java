/*
 * Client-to-server social post made of a platform, a body and an optional image. maxImageBytesFor
 * and fitsPayload let a sender check the image size against a payload budget before sending.
 * handle checks the PHOTO limit and then queues PhoneServerService.handleSocialPostUpload.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.network.PhoneRequestLimits;
import com.syvatro.newphone.server.PhoneServerService;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneSocialPostUploadMessage
{
    /**
     * 30 * 1024 = 30720 bytes, the total budget that maxImageBytesFor subtracts from.
     */
    private static final int SAFE_SERVERBOUND_PAYLOAD_BYTES = 30 * 1024;
    /**
     * A fixed allowance subtracted alongside the text fields.
     */
    private static final int PACKET_OVERHEAD_BYTES = 96;
    public static final int MAX_IMAGE_BYTES = 30_000;

    private final String platform;
    private final String body;
    private final byte[] imageData;

    public PhoneSocialPostUploadMessage(String platform, String body, byte[] imageData)
    {
        this.platform = platform == null ? "" : platform;
        this.body = body == null ? "" : body;
        this.imageData = imageData == null ? new byte[0] : imageData;
    }

    public String platform()
    {
        return this.platform;
    }

    public String body()
    {
        return this.body;
    }

    public byte[] imageData()
    {
        return this.imageData;
    }

    // Image budget left in the serverbound payload after the text fields and packet overhead.
    public static int maxImageBytesFor(String platform, String body)
    {
        // The budget counts UTF-8 bytes, not chars, since a non-ASCII char takes 2 to 4 bytes.
        int platformBytes = utf8Length(platform);
        int bodyBytes = utf8Length(body);
        // With a 1-byte platform and a 100-byte body: 30720 - 96 - 1 - 100 = 30523, which is
        // capped to 30000. With an empty platform and a 3072-byte body: 30720 - 96 - 3072 = 27552.
        int remaining = SAFE_SERVERBOUND_PAYLOAD_BYTES - PACKET_OVERHEAD_BYTES - platformBytes - bodyBytes;
        // The result stays between 0 and MAX_IMAGE_BYTES. It is 0 when the text alone uses up the
        // budget.
        return Math.max(0, Math.min(MAX_IMAGE_BYTES, remaining));
    }

    public static boolean fitsPayload(String platform, String body, byte[] imageData)
    {
        // A null image counts as 0 bytes, so it fits whenever the budget is not negative, and the
        // budget never is.
        int imageBytes = imageData == null ? 0 : imageData.length;
        return imageBytes <= maxImageBytesFor(platform, body);
    }

    private static int utf8Length(String value)
    {
        return value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
    }

    public static void encode(PhoneSocialPostUploadMessage message, FriendlyByteBuf buffer)
    {
        // The order is platform (limit 24), body (limit 1024), then the image bytes, mirrored in
        // decode.
        buffer.m_130072_(message.platform, 24);
        buffer.m_130072_(message.body, 1024);
        buffer.m_130087_(message.imageData);
    }

    public static PhoneSocialPostUploadMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneSocialPostUploadMessage(buffer.m_130136_(24), buffer.m_130136_(1024), buffer.m_130101_(MAX_IMAGE_BYTES));
    }

    public static void handle(PhoneSocialPostUploadMessage message, Supplier<NetworkEvent.Context> supplier)
    {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        if (sender != null && PhoneRequestLimits.allow(sender, PhoneRequestLimits.Kind.PHOTO))
        {
            context.enqueueWork(() -> PhoneServerService.handleSocialPostUpload(sender, message));
        }
        context.setPacketHandled(true);
    }
}
