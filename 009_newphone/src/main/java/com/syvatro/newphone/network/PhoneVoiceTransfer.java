/*
 * Cuts one voice payload into CHUNK-sized slices and passes each to a sink as a PhoneVoicePacket.
 * At most a caller-chosen number go out per send call, and the next index carries over between
 * calls. Each packet carries its index and the total count, in the order
 * PhoneVoiceCodec.Transfer.add requires.
 */
package com.syvatro.newphone.network;

import com.syvatro.newphone.network.message.PhoneVoicePacket;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Splits a voice payload into ordered chunk packets, sent a limited number at a time.
 */
public final class PhoneVoiceTransfer {
    private final String kind;
    private final String request;
    private final byte[] bytes;
    private final int count;
    private int next;

    public PhoneVoiceTransfer(String kind, String request, byte[] bytes) {
        // Only the kind "UPLOAD" gets the smaller upload limit. Every other kind, null included,
        // is checked against MAX_WIRE.
        int max = "UPLOAD".equals(kind) ? PhoneVoiceCodec.MAX_UPLOAD_WIRE : PhoneVoiceCodec.MAX_WIRE;
        if (bytes == null || bytes.length == 0 || bytes.length > max) {
            throw new IllegalArgumentException("Invalid voice size");
        }
        this.kind = kind;
        this.request = request;
        this.bytes = bytes;
        // Ceiling division: a 50,000-byte payload gives (50,000 + 23,999) / 24,000 = 3 chunks.
        count = (bytes.length + PhoneVoiceCodec.CHUNK - 1) / PhoneVoiceCodec.CHUNK;
    }

    /**
     * Returns how many packets were sent in this call. That is zero if budget is zero or less, or
     * if every chunk has already gone out.
     */
    public int send(int budget, Consumer<PhoneVoicePacket> sink) {
        int sent = 0;
        while (sent < budget && next < count) {
            int start = next * PhoneVoiceCodec.CHUNK;
            sink.accept(new PhoneVoicePacket(
                    kind, request, next, count,
                    Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + PhoneVoiceCodec.CHUNK))));
            next++;
            sent++;
        }
        return sent;
    }

    public boolean complete() {
        return next == count;
    }
}
