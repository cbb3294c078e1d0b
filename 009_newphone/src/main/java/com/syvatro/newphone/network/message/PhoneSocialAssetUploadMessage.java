/*
 * Client-to-server upload of an image together with a kind string. handle checks the sender
 * against the PHOTO request limit. It then queues PhoneServerService.handleSocialAssetUpload on
 * the server thread.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.network.PhoneRequestLimits;
import com.syvatro.newphone.server.PhoneServerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneSocialAssetUploadMessage
{
    /**
     * This is its own constant, separate from PhonePhotoUploadMessage.MAX_IMAGE_BYTES, though both
     * equal 30000. decode reads with this one.
     */
    public static final int MAX_IMAGE_BYTES = 30_000;

    private final String kind;
    private final byte[] imageData;

    public PhoneSocialAssetUploadMessage(String kind, byte[] imageData)
    {
        this.kind = kind == null ? "" : kind;
        // A null image becomes an empty array. Any other array is stored without copying.
        this.imageData = imageData == null ? new byte[0] : imageData;
    }

    public String kind()
    {
        return this.kind;
    }

    public byte[] imageData()
    {
        return this.imageData;
    }

    public static void encode(PhoneSocialAssetUploadMessage message, FriendlyByteBuf buffer)
    {
        // The kind goes first with limit 32, then the bytes, matching the read order in decode.
        buffer.m_130072_(message.kind, 32);
        buffer.m_130087_(message.imageData);
    }

    public static PhoneSocialAssetUploadMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneSocialAssetUploadMessage(buffer.m_130136_(32), buffer.m_130101_(MAX_IMAGE_BYTES));
    }

    public static void handle(PhoneSocialAssetUploadMessage message, Supplier<NetworkEvent.Context> supplier)
    {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        // This shares the PHOTO limit kind with photo and social post uploads.
        if (sender != null && PhoneRequestLimits.allow(sender, PhoneRequestLimits.Kind.PHOTO))
        {
            context.enqueueWork(() -> PhoneServerService.handleSocialAssetUpload(sender, message));
        }
        context.setPacketHandled(true);
    }
}
