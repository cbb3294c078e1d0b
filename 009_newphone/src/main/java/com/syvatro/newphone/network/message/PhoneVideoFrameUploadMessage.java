/*
 * Carries one video frame from a client to the server as a Forge network message: a call id, a
 * target UUID string, a sequence number, width, height and a JPEG payload. encode and decode move
 * it through a FriendlyByteBuf. handle runs on arrival and queues
 * PhoneServerService.handleVideoFrameUpload on the server thread when the sender passes the VIDEO
 * request limit.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.network.PhoneRequestLimits;
import com.syvatro.newphone.server.PhoneServerService;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class PhoneVideoFrameUploadMessage {
    public static final int MAX_FRAME_BYTES = 30_000;
    public static final int FRAME_WIDTH = 256;
    public static final int FRAME_HEIGHT = 144;
    public static final int MAX_FRAME_WIDTH = 256;
    public static final int MAX_FRAME_HEIGHT = 144;

    private final String callId;
    private final String targetUuid;
    private final long sequence;
    private final int width;
    private final int height;
    private final byte[] jpegData;

    /**
     * Nulls are normalised so encode never meets one: missing strings become empty and a missing
     * payload becomes a zero-length array. A given payload is copied, so later changes to the
     * caller's array do not alter the frame.
     */
    public PhoneVideoFrameUploadMessage(String callId, String targetUuid, long sequence, int width, int height, byte[] jpegData) {
        this.callId = callId == null ? "" : callId;
        this.targetUuid = targetUuid == null ? "" : targetUuid;
        this.sequence = sequence;
        this.width = width;
        this.height = height;
        this.jpegData = jpegData == null ? new byte[0] : Arrays.copyOf(jpegData, jpegData.length);
    }

    public String callId() {
        return callId;
    }

    public String targetUuid() {
        return targetUuid;
    }

    public long sequence() {
        return sequence;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public byte[] jpegData() {
        return jpegData;
    }

    /**
     * Fields are written in the same order decode reads them back, and changing one side without
     * the other misaligns every later field.
     */
    public static void encode(PhoneVideoFrameUploadMessage message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.callId, 64);
        buffer.m_130072_(message.targetUuid, 64);
        buffer.m_130103_(message.sequence);
        buffer.m_130130_(message.width);
        buffer.m_130130_(message.height);
        buffer.m_130087_(message.jpegData);
    }

    public static PhoneVideoFrameUploadMessage decode(FriendlyByteBuf buffer) {
        return new PhoneVideoFrameUploadMessage(
                buffer.m_130136_(64),
                buffer.m_130136_(64),
                buffer.m_130258_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130101_(MAX_FRAME_BYTES));
    }

    public static void handle(PhoneVideoFrameUploadMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // getSender is set only for packets that came from a client, so with a null sender there
        // is no player to attribute the frame to and it is dropped.
        ServerPlayer sender = context.getSender();
        if (sender != null && PhoneRequestLimits.allow(sender, PhoneRequestLimits.Kind.VIDEO)) {
            context.enqueueWork(() -> PhoneServerService.handleVideoFrameUpload(sender, message));
        }
        // Marked handled even when the null check or the rate limit drops the frame.
        context.setPacketHandled(true);
    }
}
