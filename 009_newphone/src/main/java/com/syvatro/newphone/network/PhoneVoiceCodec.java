/*
 * Limits are in bytes of 16-bit PCM at 16,000 samples per second. encode and decodeUpload cap a
 * recording at 30 seconds, while decode accepts up to 60. Transfer accepts chunks only strictly in
 * order and refuses any that would push the total past its wire limit.
 */
package com.syvatro.newphone.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Deflate compression of 16-bit PCM voice recordings and ordered reassembly of their chunks.
 */
public final class PhoneVoiceCodec {
    public static final int SAMPLE_RATE = 16_000;
    public static final int MAX_RECORD_SECONDS = 30;
    /**
     * 16,000 × 2 bytes × 30 s = 960,000 bytes. The wire limits add 4,096 bytes on top of their PCM
     * limits, so uploads allow 964,096 bytes and playback, at 1,920,000 PCM bytes, allows
     * 1,924,096.
     */
    public static final int MAX_PCM = SAMPLE_RATE * 2 * MAX_RECORD_SECONDS;
    public static final int MAX_UPLOAD_WIRE = MAX_PCM + 4096;
    public static final int MAX_PLAYBACK_PCM = SAMPLE_RATE * 2 * (MAX_RECORD_SECONDS + 30);
    public static final int MAX_WIRE = MAX_PLAYBACK_PCM + 4096;
    /**
     * With 24,000-byte chunks, a maximal upload of 964,096 bytes needs at most 41 chunks, and a
     * maximal playback payload of 1,924,096 bytes needs at most 81.
     */
    public static final int CHUNK = 24_000;

    private PhoneVoiceCodec() {
    }

    public static byte[] encode(byte[] pcm) throws IOException {
        // at least a quarter second of 16-bit samples
        if (pcm == null || pcm.length < SAMPLE_RATE / 2 || pcm.length > MAX_PCM || (pcm.length & 1) != 0) {
            throw new IOException("Invalid recording length");
        }
        var out = new ByteArrayOutputStream();
        // Closing the deflater stream writes the final compressed block before toByteArray runs.
        // Reading out before the close would return truncated data.
        try (var zip = new DeflaterOutputStream(out)) {
            zip.write(pcm);
        }
        return out.toByteArray();
    }

    public static byte[] decode(byte[] wire) throws IOException {
        return decode(wire, MAX_PLAYBACK_PCM, MAX_WIRE);
    }

    public static byte[] decodeUpload(byte[] wire) throws IOException {
        return decode(wire, MAX_PCM, MAX_UPLOAD_WIRE);
    }

    private static byte[] decode(byte[] wire, int maxPcm, int maxWire) throws IOException {
        if (wire == null || wire.length == 0 || wire.length > maxWire) {
            throw new IOException("Invalid voice payload");
        }
        try (var in = new InflaterInputStream(new ByteArrayInputStream(wire))) {
            // Reading one byte past the limit detects oversized output without inflating the whole
            // stream. A 960,001-byte result fails the check below, and memory stays bounded.
            byte[] pcm = in.readNBytes(maxPcm + 1);
            // Each sample is two bytes, so an odd length cannot be whole 16-bit PCM.
            if (pcm.length < SAMPLE_RATE / 2 || pcm.length > maxPcm || (pcm.length & 1) != 0) {
                throw new IOException("Invalid recording length");
            }
            return pcm;
        }
    }

    public static final class Transfer {
        private final int count;
        private final int maxWire;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int next;

        public Transfer(int count) {
            this(count, MAX_WIRE);
        }

        public static Transfer forUpload(int count) {
            return new Transfer(count, MAX_UPLOAD_WIRE);
        }

        private Transfer(int count, int maxWire) {
            // Ceiling of maxWire / CHUNK: (1,924,096 + 23,999) / 24,000 = 81 for playback, and 41
            // for uploads.
            if (count < 1 || count > (maxWire + CHUNK - 1) / CHUNK) {
                throw new IllegalArgumentException();
            }
            this.count = count;
            this.maxWire = maxWire;
        }

        public boolean add(int index, int count, byte[] data) {
            // index must equal next, so chunks arrive strictly in order. A repeated, skipped or
            // out-of-range index is rejected, as is any count that differs from the one given at
            // construction.
            if (index != next || index >= this.count || count != this.count || data == null
                    || data.length == 0 || data.length > CHUNK || bytes.size() + data.length > maxWire) {
                throw new IllegalArgumentException();
            }
            bytes.writeBytes(data);
            next++;
            // Returns true only when the final chunk has been added. Earlier calls return false.
            return next == count;
        }

        public byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
