/*
 * Validates OGG and WAV files and turns them into 16-bit little-endian PCM bytes plus their
 * AudioFormat, within caps on file size, duration and decoded size. inspect checks the path and
 * file, then reads only header data (STB Vorbis for OGG, Java Sound for WAV) to estimate duration
 * and PCM bytes without decoding. decode runs inspect first, then decodes the whole stream,
 * re-checking the byte cap and the thread's interrupt flag as data arrives. Limit breaches raise
 * AudioLimitException; other failures raise IOException, and a missing decoder class or provider
 * is wrapped into one.
 */
package com.syvatro.newphone.client.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryUtil;

final class PhoneMusicAudio {
    /**
     * Caps: 50 MiB of file (52,428,800 bytes), 256 MiB of decoded PCM, and 420,000 ms, which is
     * seven minutes.
     */
    static final long MAX_FILE_BYTES = 50L * 1024L * 1024L;
    static final long MAX_PCM_BYTES = 256L * 1024L * 1024L;
    static final long MAX_DURATION_MS = 420_000L;

    private PhoneMusicAudio() {
    }

    static boolean isSupportedExtension(String extension) {
        return extension.equals("ogg") || extension.equals("wav");
    }

    /**
     * The checks run in order: extension, then existence and non-empty size, then the file cap. A
     * name with no dot yields "" and is rejected. Lowercasing with Locale.ROOT lets "Song.OGG"
     * pass as "ogg".
     */
    private static String extension(Path path) throws IOException {
        if (path == null || path.getFileName() == null) {
            throw new IOException("Invalid audio path");
        }
        String name = path.getFileName().toString();
        int separator = name.lastIndexOf('.');
        String extension = separator < 0 ? "" : name.substring(separator + 1).toLowerCase(Locale.ROOT);
        if (!isSupportedExtension(extension)) {
            throw new IOException("Only OGG and WAV are supported");
        }
        if (!Files.isRegularFile(path) || Files.size(path) <= 0L) {
            throw new IOException("Empty or missing audio file");
        }
        if (Files.size(path) > MAX_FILE_BYTES) {
            throw new AudioLimitException();
        }
        return extension;
    }

    /**
     * Both estimates must be positive and within the caps. Any LinkageError or
     * ServiceConfigurationError from the native or Java Sound decoders becomes an IOException, so
     * callers handle a single failure type.
     */
    static AudioInfo inspect(Path path) throws Exception {
        try {
            String extension = extension(path);
            AudioInfo info = extension.equals("ogg") ? inspectOgg(path) : inspectWav(path);
            if (info.durationMs() <= 0L || info.pcmBytes() <= 0L) {
                throw new IOException("Empty audio stream");
            }
            if (info.durationMs() > MAX_DURATION_MS || info.pcmBytes() > MAX_PCM_BYTES) {
                throw new AudioLimitException();
            }
            return info;
        } catch (LinkageError | ServiceConfigurationError error) {
            throw new IOException("Audio decoder is unavailable", error);
        }
    }

    static AudioData decode(Path path) throws Exception {
        try {
            // The result is discarded; the call only rejects bad or oversized files before any
            // full decode starts.
            inspect(path);
            if (extension(path).equals("ogg")) {
                return decodeOgg(path);
            }
            // The WAV source is streamed through Java Sound's converter into the format from
            // pcmFormat, then read under the same byte cap used for OGG.
            try (AudioInputStream source = AudioSystem.getAudioInputStream(path.toFile())) {
                AudioFormat pcm = pcmFormat(source.getFormat());
                try (AudioInputStream converted = AudioSystem.getAudioInputStream(pcm, source)) {
                    return new AudioData(readLimited(converted, pcmLimit(pcm)), pcm);
                }
            }
        } catch (LinkageError | ServiceConfigurationError error) {
            throw new IOException("Audio decoder is unavailable", error);
        }
    }

    /**
     * Only mono or stereo with a finite positive rate is accepted. The target keeps the source
     * rate, uses 2 bytes per sample (4-byte frames for stereo), and sets the frame rate equal to
     * the sample rate.
     */
    private static AudioFormat pcmFormat(AudioFormat source) throws IOException {
        int channels = source.getChannels();
        float rate = source.getSampleRate();
        if (channels < 1 || channels > 2 || !Float.isFinite(rate) || rate <= 0F) {
            throw new IOException("Unsupported audio format");
        }
        AudioFormat pcm = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            rate,
            16,
            channels,
            channels * 2,
            rate,
            false
        );
        // Fails early when no installed converter can produce this PCM from the source encoding.
        if (!AudioSystem.isConversionSupported(pcm, source)) {
            throw new IOException("Unsupported WAV encoding");
        }
        return pcm;
    }

    private static AudioInfo inspectWav(Path path) throws Exception {
        AudioFileFormat file = AudioSystem.getAudioFileFormat(path.toFile());
        if (!AudioFileFormat.Type.WAVE.equals(file.getType())) {
            throw new IOException("Not a WAV file");
        }

        AudioFormat source = file.getFormat();
        AudioFormat pcm = pcmFormat(source);
        long sourceFrames = file.getFrameLength();
        float sourceRate = source.getFrameRate();
        if (sourceFrames <= 0L || !Float.isFinite(sourceRate) || sourceRate <= 0F) {
            throw new IOException("Invalid WAV duration");
        }
        // Example: 2,205,000 frames at 44,100 frames per second gives 50,000 ms.
        long durationMs = Math.round((double) sourceFrames * 1000D / sourceRate);
        // The PCM frame count rescales source frames from the source frame rate to the target
        // sample rate; for plain PCM the two rates match and the count is unchanged.
        long pcmFrames = Math.round((double) sourceFrames * pcm.getSampleRate() / sourceRate);
        if (durationMs > MAX_DURATION_MS) {
            throw new AudioLimitException();
        }

        // The file must hold at least frames times frame size bytes. multiplyExact throws
        // ArithmeticException on overflow, and that exception is not converted.
        if (source.getFrameSize() <= 0 || Files.size(path) < Math.multiplyExact(sourceFrames, source.getFrameSize())) {
            throw new IOException("Truncated WAV data");
        }
        return new AudioInfo(durationMs, Math.multiplyExact(pcmFrames, pcm.getFrameSize()));
    }

    private static AudioInfo inspectOgg(Path path) throws IOException {
        long decoder = openOgg(path);
        try (STBVorbisInfo info = STBVorbisInfo.malloc()) {
            STBVorbis.stb_vorbis_get_info(decoder, info);
            int channels = info.channels();
            int sampleRate = info.sample_rate();
            // The length is counted in samples per channel, which is the frame count.
            int frames = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
            if (channels < 1 || channels > 2 || sampleRate <= 0 || frames <= 0) {
                throw new IOException("Invalid OGG stream");
            }
            // Example: 1,323,000 frames at 44,100 Hz stereo gives 30,000 ms and 1,323,000 × 4 =
            // 5,292,000 PCM bytes.
            return new AudioInfo(Math.round((double) frames * 1000D / sampleRate), Math.multiplyExact(frames, channels * 2L));
        } finally {
            // The native decoder is closed on every path, including the validation throw above.
            STBVorbis.stb_vorbis_close(decoder);
        }
    }

    private static long openOgg(Path path) throws IOException {
        int[] error = new int[1];
        // On failure the library returns 0 and writes its error code into error[0].
        long decoder = STBVorbis.stb_vorbis_open_filename(path.toString(), error, null);
        if (decoder == 0L) {
            throw new IOException("Invalid OGG file: " + error[0]);
        }
        return decoder;
    }

    private static AudioData decodeOgg(Path path) throws IOException {
        long decoder = openOgg(path);
        ShortBuffer output = null;
        try (STBVorbisInfo info = STBVorbisInfo.malloc()) {
            STBVorbis.stb_vorbis_get_info(decoder, info);
            int channels = info.channels();
            int sampleRate = info.sample_rate();
            if (channels < 1 || channels > 2 || sampleRate <= 0) {
                throw new IOException("Unsupported OGG stream");
            }
            AudioFormat pcm = new AudioFormat(sampleRate, 16, channels, true, false);
            long maxBytes = pcmLimit(pcm);
            // 16,384 shorts of native memory; the 32 KiB byte array below holds exactly that many
            // samples once each is split into two bytes.
            output = MemoryUtil.memAllocShort(16 * 1024);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] bytes = new byte[32 * 1024];
            int frames;
            // The call fills the buffer with interleaved samples and returns frames per channel,
            // so stereo gives at most 8,192 frames per call; it returns 0 at the end.
            while ((frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, output)) > 0) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("Playback cancelled");
                }
                int samples = frames * channels;
                // The cap is checked before writing, so the in-memory buffer never grows past
                // maxBytes.
                if (data.size() + samples * 2L > maxBytes) {
                    throw new AudioLimitException();
                }
                // Little-endian 16-bit PCM
                for (int index = 0; index < samples; index++) {
                    short sample = output.get(index);
                    bytes[index * 2] = (byte) sample;
                    bytes[index * 2 + 1] = (byte) (sample >>> 8);
                }
                data.write(bytes, 0, samples * 2);
            }
            // A decoder error left after the loop, or no output at all, marks the stream as bad
            // even when some chunks were decoded.
            if (STBVorbis.stb_vorbis_get_error(decoder) != 0 || data.size() == 0) {
                throw new IOException("Invalid OGG data");
            }
            return new AudioData(data.toByteArray(), pcm);
        } finally {
            // The buffer is still null if validation failed before allocation.
            if (output != null) {
                MemoryUtil.memFree(output);
            }
            STBVorbis.stb_vorbis_close(decoder);
        }
    }

    private static long pcmLimit(AudioFormat format) {
        // Example: 44,100 Hz stereo gives 44,100 × 420 = 18,522,000 frames × 4 = 74,088,000 bytes,
        // which is below the 256 MiB cap, so that value is used.
        long byDuration = (long) ((double) format.getSampleRate() * MAX_DURATION_MS / 1000D) * format.getFrameSize();
        return Math.min(MAX_PCM_BYTES, byDuration);
    }

    private static byte[] readLimited(InputStream input, long maxBytes) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[32 * 1024];
        int read;
        // read returns -1 at end of stream. Zero-byte reads are skipped. The interrupt flag is
        // checked once per chunk so a cancelled playback thread stops decoding.
        while ((read = input.read(buffer)) >= 0) {
            if (Thread.currentThread().isInterrupted()) {
                throw new IOException("Playback cancelled");
            }
            if (read == 0) {
                continue;
            }
            if ((long) data.size() + read > maxBytes) {
                throw new AudioLimitException();
            }
            data.write(buffer, 0, read);
        }
        if (data.size() == 0) {
            throw new IOException("Empty audio data");
        }
        return data.toByteArray();
    }

    /**
     * durationMs and pcmBytes are estimates taken from headers; pcm holds the decoded samples laid
     * out as described by format.
     */
    record AudioInfo(long durationMs, long pcmBytes) {}
    record AudioData(byte[] pcm, AudioFormat format) {}

    /**
     * Kept separate from other IOExceptions so callers can tell a size or duration breach apart
     * from a corrupt or unsupported file.
     */
    static final class AudioLimitException extends IOException {
        AudioLimitException() {
            super("Audio exceeds the import limits");
        }
    }
}
