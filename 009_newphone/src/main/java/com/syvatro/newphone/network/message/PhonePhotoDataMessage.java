/*
 * Sends a photo id and its raw image bytes to the client, where PhoneClientNetwork.receivePhoto
 * gets them on the game thread.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.network.PhoneClientNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PhonePhotoDataMessage
{
    private final String photoId;
    private final byte[] imageData;

    public PhonePhotoDataMessage(String photoId, byte[] imageData)
    {
        this.photoId = photoId == null ? "" : photoId;
        // A null array becomes an empty one. A non-null array is stored as given, not copied, so
        // the caller must not change it after building the message.
        this.imageData = imageData == null ? new byte[0] : imageData;
    }

    public String photoId()
    {
        return this.photoId;
    }

    public byte[] imageData()
    {
        return this.imageData;
    }

    public static void encode(PhonePhotoDataMessage message, FriendlyByteBuf buffer)
    {
        buffer.m_130072_(message.photoId, 64);
        buffer.m_130087_(message.imageData);
    }

    public static PhonePhotoDataMessage decode(FriendlyByteBuf buffer)
    {
        // The byte limit comes from PhonePhotoUploadMessage.MAX_IMAGE_BYTES (30000). Changing that
        // constant also changes what this message accepts.
        return new PhonePhotoDataMessage(buffer.m_130136_(64), buffer.m_130101_(PhonePhotoUploadMessage.MAX_IMAGE_BYTES));
    }

    public static void handle(PhonePhotoDataMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        // The id and bytes are handed over as stored, on the client only.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneClientNetwork.receivePhoto(message.photoId, message.imageData)));
        context.setPacketHandled(true);
    }
}
