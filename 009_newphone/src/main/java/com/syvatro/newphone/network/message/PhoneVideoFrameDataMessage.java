/*
 * Carries one video frame to the client: a call id, a sender UUID string, a sequence number, a
 * width, a height and JPEG bytes. handle passes the whole message to
 * PhoneClientNetwork.receiveVideoFrame on the game thread, only on the client.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.network.PhoneClientNetwork;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneVideoFrameDataMessage
{
    private final String callId;
    private final String senderUuid;
    private final long sequence;
    private final int width;
    private final int height;
    private final byte[] jpegData;

    public PhoneVideoFrameDataMessage(String callId, String senderUuid, long sequence, int width, int height, byte[] jpegData)
    {
        this.callId = callId == null ? "" : callId;
        this.senderUuid = senderUuid == null ? "" : senderUuid;
        this.sequence = sequence;
        this.width = width;
        this.height = height;
        // Unlike the other messages, this one copies the bytes, so later changes to the caller's
        // array do not reach the frame. jpegData() still returns the internal copy.
        this.jpegData = jpegData == null ? new byte[0] : Arrays.copyOf(jpegData, jpegData.length);
    }

    public String callId()
    {
        return this.callId;
    }

    public String senderUuid()
    {
        return this.senderUuid;
    }

    public long sequence()
    {
        return this.sequence;
    }

    public int width()
    {
        return this.width;
    }

    public int height()
    {
        return this.height;
    }

    public byte[] jpegData()
    {
        return this.jpegData;
    }

    public static void encode(PhoneVideoFrameDataMessage message, FriendlyByteBuf buffer)
    {
        // Fields go out as call id, sender, sequence, width, height, then bytes. decode reads them
        // in this same order.
        buffer.m_130072_(message.callId, 64);
        buffer.m_130072_(message.senderUuid, 64);
        buffer.m_130103_(message.sequence);
        buffer.m_130130_(message.width);
        buffer.m_130130_(message.height);
        buffer.m_130087_(message.jpegData);
    }

    public static PhoneVideoFrameDataMessage decode(FriendlyByteBuf buffer)
    {
        return new PhoneVideoFrameDataMessage(
                buffer.m_130136_(64),
                buffer.m_130136_(64),
                buffer.m_130258_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130101_(PhonePhotoUploadMessage.MAX_IMAGE_BYTES));
    }

    public static void handle(PhoneVideoFrameDataMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PhoneClientNetwork.receiveVideoFrame(message)));
        context.setPacketHandled(true);
    }
}
