/*
 * Client-to-server photo upload made of a target UUID string, a photo id, image bytes and a
 * caption. handle checks the sender with the PHOTO request limit. It then queues
 * PhoneServerService.handlePhotoUpload on the server thread. MAX_IMAGE_BYTES also bounds the image
 * bytes read by other message classes.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.network.PhoneRequestLimits;
import com.syvatro.newphone.server.PhoneServerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class PhonePhotoUploadMessage
{
    /**
     * Public because PhonePhotoDataMessage and PhoneVideoFrameDataMessage also read their byte
     * arrays with this 30000 limit.
     */
    public static final int MAX_IMAGE_BYTES = 30_000;

    private final String targetUuid;
    private final String photoId;
    private final byte[] imageData;
    private final String caption;

    public PhonePhotoUploadMessage(String targetUuid, String photoId, byte[] imageData)
    {
        // The three-argument form sends an empty caption.
        this(targetUuid, photoId, imageData, "");
    }

    public PhonePhotoUploadMessage(String targetUuid, String photoId, byte[] imageData, String caption)
    {
        this.targetUuid = targetUuid == null ? "" : targetUuid;
        this.photoId = photoId == null ? "" : photoId;
        // The image array is kept by reference, not copied.
        this.imageData = imageData == null ? new byte[0] : imageData;
        this.caption = caption == null ? "" : caption;
    }

    public String targetUuid()
    {
        return this.targetUuid;
    }

    public String photoId()
    {
        return this.photoId;
    }

    public byte[] imageData()
    {
        return this.imageData;
    }

    public String caption()
    {
        return this.caption;
    }

    public static void encode(PhonePhotoUploadMessage message, FriendlyByteBuf buffer)
    {
        // Fields go out as target, id, image, then caption (limit 240). decode must read them in
        // exactly this order.
        buffer.m_130072_(message.targetUuid, 64);
        buffer.m_130072_(message.photoId, 64);
        buffer.m_130087_(message.imageData);
        buffer.m_130072_(message.caption, 240);
    }

    public static PhonePhotoUploadMessage decode(FriendlyByteBuf buffer)
    {
        return new PhonePhotoUploadMessage(
                buffer.m_130136_(64),
                buffer.m_130136_(64),
                buffer.m_130101_(MAX_IMAGE_BYTES),
                buffer.m_130136_(240));
    }

    public static void handle(PhonePhotoUploadMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // This uses the same PHOTO kind as the two social upload messages, not the action-name
        // kind used by PhoneActionMessage.
        if (sender != null && PhoneRequestLimits.allow(sender, PhoneRequestLimits.Kind.PHOTO))
        {
            context.enqueueWork(() -> PhoneServerService.handlePhotoUpload(sender, message));
        }
        context.setPacketHandled(true);
    }
}
