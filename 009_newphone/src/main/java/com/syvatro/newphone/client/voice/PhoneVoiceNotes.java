/*
 * Records, encodes, plays, downloads and uploads short voice notes, keeping all of its state in
 * static fields. Capture and playback each run on their own daemon thread, limited by a two-permit
 * semaphore. Each worker captures a generation or playGeneration token, so once cancel or
 * stopPlayback bumps the counter it leaves shared state alone. Downloads arrive as chunked
 * PhoneVoicePacket messages through receive and are decoded on a single-thread pool. The result is
 * then cached and played in a callback run through Minecraft.m_91087_().execute, which checks
 * downloadSequence and transportSession first. tick must be called regularly: it advances uploads
 * and enforces the download, playback and microphone timeouts.
 */
package com.syvatro.newphone.client.voice;

import com.google.gson.Gson;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneVoiceCodec;
import com.syvatro.newphone.network.PhoneVoiceTransfer;
import com.syvatro.newphone.network.message.PhoneVoicePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;

public final class PhoneVoiceNotes {
    /**
     * One daemon worker with a queue of eight decode jobs; when the queue is full, execute throws
     * RejectedExecutionException, which receive reports as a failed download and upload ignores.
     */
    private static final ThreadPoolExecutor PROCESSING =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(8), job -> {
                Thread thread = new Thread(job, "MPhone voice processing");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * Allows at most two live capture or playback threads; audioWorker takes a permit without
     * waiting and each thread returns it in a finally block, so a third request fails at once with
     * the busy message.
     */
    private static final Semaphore AUDIO_SLOTS = new Semaphore(2);
    /**
     * Lines are stopped and closed here rather than on the caller's thread; beyond two running and
     * sixteen queued jobs, worker rejects the close and only logs it.
     */
    private static final ThreadPoolExecutor DEVICE_CLOSE =
            new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(16), job -> {
                Thread thread = new Thread(job, "MPhone audio device close");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * Incremented only by reset; async callbacks capture it and drop their results if it changed,
     * so work started before a reset never touches the cleared maps.
     */
    private static volatile long transportSession;
    /**
     * Bumped by cancelDownload; a decode that finishes for an older sequence is discarded even if
     * the same id was requested again.
     */
    private static long downloadSequence;
    private static long lastDownloadAt;
    /**
     * Per-message error text, insertion ordered and trimmed to 32 entries by error(String,
     * String), oldest first.
     */
    private static final Map<String, String> ERRORS = new LinkedHashMap<>();
    private static PhoneVoiceTransfer upload;
    private static String uploadId = "";
    /**
     * Holds what Minecraft.m_91087_().m_91403_() returned when the upload began; tick abandons the
     * upload once that value differs.
     */
    private static Object uploadConnection;
    private static long uploadStarted;
    private static long playStarted;
    /**
     * 16 kHz, 16-bit signed little-endian mono: 2 bytes per frame and 32,000 bytes per second, the
     * rates pcmMillis and playbackMillis assume.
     */
    private static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    private static volatile boolean recording;
    private static volatile boolean preparing;
    private static volatile boolean playing;
    private static volatile byte[] recorded;
    private static volatile String error = "";
    private static volatile String playingId = "";
    private static volatile TargetDataLine microphone;
    private static volatile SourceDataLine speaker;
    /**
     * Bumped by cancel; a capture worker compares its token with this before writing any shared
     * recording state.
     */
    private static volatile long generation;
    /**
     * Bumped by stopPlayback, which every play calls first, so only the newest playback worker
     * matches it.
     */
    private static volatile long playGeneration;
    private static volatile long recordStarted;
    private static volatile long capturedMillis;
    private static volatile long playingDuration;
    /**
     * Live meter of 44 bars; the capture loop replaces the whole array instead of editing it, so
     * readers never see a half-shifted copy.
     */
    private static volatile float[] recordingWave = new float[44];
    private static final float[] EMPTY_WAVE = new float[0];
    private static final Map<String, Visual> VISUALS = new HashMap<>();
    /**
     * Access-ordered, so the get in playMessage marks an entry as recent; cache evicts the least
     * recently used id beyond eight and drops its Visual too.
     */
    private static final Map<String, byte[]> CACHE = new LinkedHashMap<>(8, 0.75f, true);
    private static PhoneVoiceCodec.Transfer download;
    /**
     * Empty means no download is pending; loading, receive and tick all test for that.
     */
    private static String downloadId = "";
    private static long requestedAt;

    private PhoneVoiceNotes() {
    }

    public static boolean recording() {
        return recording;
    }

    public static boolean preparing() {
        return preparing;
    }

    public static boolean playing() {
        return playing;
    }

    public static byte[] recorded() {
        return recorded;
    }

    public static String error() {
        return error;
    }

    /**
     * recordStarted is only set by begin, so this keeps counting after capture ends; a backwards
     * clock step reads as 0.
     */
    public static long elapsed() {
        return Math.max(0L, System.currentTimeMillis() - recordStarted);
    }

    public static long durationMillis() {
        return capturedMillis;
    }

    public static float[] recordingWaveform() {
        return recordingWave;
    }

    public static long durationMillis(String id) {
        Visual visual = VISUALS.get(id);
        return visual == null ? 0L : visual.millis;
    }

    public static float[] waveform(String id) {
        Visual visual = VISUALS.get(id);
        return visual == null ? EMPTY_WAVE : visual.wave;
    }

    /**
     * Converts the speaker's frame position to milliseconds at 16,000 frames per second, capped at
     * the clip length; frame 24,000 gives 1,500 ms. Any RuntimeException from the line reads as 0.
     */
    public static long playbackMillis() {
        SourceDataLine line = speaker;
        if (!playing || line == null) return 0L;
        try {
            return Math.min(playingDuration, line.getLongFramePosition() * 1000L / 16000L);
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    public static float playbackProgress() {
        // playingDuration is 0 until the playback worker has opened its line, so progress starts
        // at 0 instead of dividing by zero.
        return playingDuration <= 0L ? 0F : Math.min(1F, (float) playbackMillis() / playingDuration);
    }

    /**
     * At 32,000 bytes per second, 960,000 bytes give 30,000 ms and 3,200 bytes give 100 ms.
     */
    private static long pcmMillis(int length) {
        return length * 1000L / 32000L;
    }

    /**
     * Root mean square of the little-endian signed samples in [start, end), tripled and capped at
     * 1: an RMS of 0.2 shows as 0.6 and 0.5 saturates at 1.0. A trailing odd byte is skipped and
     * an empty range gives 0.
     */
    private static float amplitude(byte[] pcm, int start, int end) {
        double sum = 0.0;
        int count = 0;
        for (int i = start; i + 1 < end; i += 2) {
            double sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) / 32768.0;
            sum += sample * sample;
            count++;
        }
        return count == 0 ? 0F : (float) Math.min(1.0, Math.sqrt(sum / count) * 3.0);
    }

    /**
     * Splits the clip into 44 buckets by sample index and multiplies back by 2 so offsets stay on
     * sample boundaries; for 32,000 bytes (16,000 samples) bucket 0 covers bytes 0 to 726 and
     * bucket 1 covers 726 to 1,454. Clips under 44 samples leave some buckets at 0.
     */
    private static float[] envelope(byte[] pcm) {
        float[] wave = new float[44];
        int samples = pcm.length / 2;
        for (int i = 0; i < wave.length; i++)
            wave[i] = amplitude(pcm, i * samples / wave.length * 2, (i + 1) * samples / wave.length * 2);
        return wave;
    }

    private static void cache(String id, byte[] bytes, byte[] pcm) {
        cache(id, bytes, new Visual(pcmMillis(pcm.length), envelope(pcm)));
    }

    /**
     * Keeps CACHE and VISUALS in step: both receive the id, and each eviction removes the same key
     * from both.
     */
    private static void cache(String id, byte[] bytes, Visual visual) {
        CACHE.put(id, bytes);
        VISUALS.put(id, visual);
        while (CACHE.size() > 8) {
            String oldest = CACHE.keySet().iterator().next();
            CACHE.remove(oldest);
            VISUALS.remove(oldest);
        }
    }

    /**
     * cancel runs first so any earlier capture, playback or download is invalidated, and the token
     * below is read after its generation bump.
     */
    public static synchronized void begin() {
        cancel();
        error = "";
        recorded = null;
        recording = true;
        recordStarted = System.currentTimeMillis();
        // Results from a capture whose token no longer matches the generation are discarded.
        long token = generation;
        audioWorker(() -> {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            TargetDataLine line = null;
            try {
                line = AudioSystem.getTargetDataLine(FORMAT);
                line.open(FORMAT);
                // Rechecked under the lock because cancel or finish may have run while the device
                // was opening; then the line is never published and finally closes it.
                synchronized (PhoneVoiceNotes.class) {
                    if (token != generation || !recording) return;
                    microphone = line;
                    line.start();
                }
                // 3,200 bytes is 100 ms; capture stops at 960,000 bytes, 30 seconds, and each read
                // is shortened so the total never passes that.
                byte[] buffer = new byte[3200];
                while (recording && token == generation && pcm.size() < 960_000) {
                    int read = line.read(buffer, 0, Math.min(buffer.length, 960_000 - pcm.size()));
                    if (read <= 0) break;
                    pcm.write(buffer, 0, read);
                    // Shifts the meter one bar left and appends this chunk's level, publishing it
                    // and the running duration only for the current capture.
                    synchronized (PhoneVoiceNotes.class) {
                        if (token == generation) {
                            float[] wave = new float[44];
                            System.arraycopy(recordingWave, 1, wave, 0, 43);
                            wave[43] = amplitude(buffer, 0, read);
                            recordingWave = wave;
                            capturedMillis = pcmMillis(pcm.size());
                        }
                    }
                }
            } catch (Exception ignored) {
                synchronized (PhoneVoiceNotes.class) {
                    if (token == generation && recording)
                        error = text("Mikrofon açılamadı veya kayıt kesildi.", "Could not open microphone or recording was interrupted.");
                }
            } finally {
                closeLine(line);
                // A stale worker returns here and leaves microphone, the flags and the meter to
                // the capture that replaced it.
                synchronized (PhoneVoiceNotes.class) {
                    if (token != generation) return;
                    microphone = null;
                    recording = false;
                    preparing = true;
                }
                byte[] encoded = null;
                String failure = "";
                try {
                    // Encoding is skipped after a capture error, leaving recorded null; an
                    // IOException from PhoneVoiceCodec.encode is reported with the too-short
                    // message.
                    if (error.isBlank()) encoded = PhoneVoiceCodec.encode(pcm.toByteArray());
                } catch (IOException ignored) {
                    failure = text("Kayıt çok kısa. Biraz daha uzun basılı tut.", "Recording too short. Hold a little longer.");
                }
                float[] wave = envelope(pcm.toByteArray());
                // Encoding and the final envelope ran outside the lock; the result is published
                // only if cancel has not bumped generation meanwhile.
                synchronized (PhoneVoiceNotes.class) {
                    if (token == generation) {
                        recorded = encoded;
                        recordingWave = wave;
                        capturedMillis = pcmMillis(pcm.size());
                        if (!failure.isBlank()) error = failure;
                        preparing = false;
                    }
                }
            }
        }, "", true);
    }

    /**
     * Only changes the flags; the capture worker sees recording is false, leaves its loop and
     * encodes, and that worker clears microphone.
     */
    public static synchronized void finish() {
        if (!recording) return;
        recording = false;
        preparing = true;
        TargetDataLine line = microphone;
        if (line != null) worker(() -> closeLine(line));
    }

    /**
     * The generation bump makes a running capture worker discard its results; the microphone is
     * detached before its close is queued.
     */
    public static synchronized void cancel() {
        cancelDownload();
        generation++;
        recording = false;
        preparing = false;
        recorded = null;
        capturedMillis = 0L;
        recordingWave = new float[44];
        error = "";
        TargetDataLine line = microphone;
        microphone = null;
        if (line != null) worker(() -> closeLine(line));
        stopPlayback();
    }

    /**
     * The playGeneration bump stops the playback loop and makes that worker skip clearing shared
     * state; the speaker is detached before its close is queued.
     */
    public static synchronized void stopPlayback() {
        playGeneration++;
        playing = false;
        playingId = "";
        SourceDataLine line = speaker;
        speaker = null;
        if (line != null) worker(() -> closeLine(line));
    }

    private static void closeLine(DataLine line) {
        if (line != null) {
            try {
                line.stop();
                line.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public static boolean playing(String id) {
        return playing && id.equals(playingId);
    }

    public static boolean loading(String id) {
        return !downloadId.isEmpty() && id.equals(downloadId);
    }

    public static String error(String id) {
        return ERRORS.getOrDefault(id, "");
    }

    private static String text(String tr, String en) {
        return PhoneSettingsStore.text(tr, en);
    }

    private static void error(String id, String message) {
        ERRORS.put(id, message);
        while (ERRORS.size() > 32) ERRORS.remove(ERRORS.keySet().iterator().next());
    }

    /**
     * Increments downloadSequence even when idle, which voids any pending decode callback;
     * VOICE_CANCEL goes out only if a download was active and m_91087_() and m_91403_() are both
     * non-null.
     */
    private static void cancelDownload() {
        boolean active = !downloadId.isEmpty();
        downloadSequence++;
        downloadId = "";
        download = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (active && minecraft != null && minecraft.m_91403_() != null)
            PhoneNetwork.sendAction("VOICE_CANCEL", "", "");
    }

    public static void preview() {
        if (playing) {
            stopPlayback();
        } else if (recorded != null) {
            play(recorded, "");
        }
    }

    /**
     * Works as a toggle: the playing id stops, the loading id cancels its download, a cached id
     * plays at once, and any other id sends VOICE_GET.
     */
    public static void playMessage(String id) {
        error = "";
        ERRORS.remove(id);
        if (id.equals(playingId)) {
            stopPlayback();
            return;
        }
        if (loading(id)) {
            cancelDownload();
            return;
        }
        cancelDownload();
        stopPlayback();
        byte[] bytes = CACHE.get(id);
        if (bytes != null) {
            play(bytes, id);
            return;
        }
        downloadId = id;
        download = null;
        // Both timers start here; tick gives up after 15 s without a packet or 90 s in total.
        requestedAt = lastDownloadAt = System.currentTimeMillis();
        PhoneNetwork.sendAction("VOICE_GET", id, "");
    }

    private static void play(byte[] bytes, String id) {
        play(bytes, id, null);
    }

    /**
     * decoded, when present, is PCM already produced by receive and skips a second decode; either
     * way the PCM is scaled in place by the volume.
     */
    private static synchronized void play(byte[] bytes, String id, byte[] decoded) {
        stopPlayback();
        playing = true;
        playingId = id;
        playingDuration = 0L;
        playStarted = System.currentTimeMillis();
        long token = playGeneration;
        audioWorker(() -> {
            SourceDataLine line = null;
            try {
                byte[] pcm = decoded == null ? PhoneVoiceCodec.decode(bytes) : decoded;
                float volume = PhoneSettingsStore.phoneVolume();
                // Scales each little-endian 16-bit sample by the phone volume and writes it back
                // in the same byte order; at volume 0.5 a sample of 1,000 becomes 500.
                for (int i = 0; i < pcm.length; i += 2) {
                    int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                    int scaled = Math.round(sample * volume);
                    pcm[i] = (byte) scaled;
                    pcm[i + 1] = (byte) (scaled >> 8);
                }
                line = AudioSystem.getSourceDataLine(FORMAT);
                line.open(FORMAT);
                synchronized (PhoneVoiceNotes.class) {
                    if (token != playGeneration || !playing) return;
                    speaker = line;
                    line.start();
                }
                synchronized (PhoneVoiceNotes.class) {
                    if (token == playGeneration) playingDuration = pcmMillis(pcm.length);
                }
                // Writes in 3,200-byte (100 ms) chunks so a stop is seen between chunks; drain
                // waits for buffered audio only while this playback is still current.
                int at = 0;
                while (at < pcm.length && playing && token == playGeneration) {
                    int written = line.write(pcm, at, Math.min(3200, pcm.length - at));
                    if (written <= 0) break;
                    at += written;
                }
                if (playing && token == playGeneration) line.drain();
            } catch (Exception ignored) {
                // The global error is set at once; the per-message entry is added through
                // Minecraft.m_91087_().execute only if no reset or newer playback happened
                // meanwhile and the id is not blank, which previews use.
                synchronized (PhoneVoiceNotes.class) {
                    if (token == playGeneration) {
                        error = text("Ses çalınamadı. Ses aygıtını kontrol edip yeniden dokun.", "Could not play audio. Check your audio device and tap again.");
                        String reason = error;
                        long session = transportSession;
                        Minecraft.m_91087_().execute(() -> {
                            if (session == transportSession && token == playGeneration && !id.isBlank()) error(id, reason);
                        });
                    }
                }
            } finally {
                closeLine(line);
                // Only the current worker clears playing state; a superseded one just closes its
                // own line.
                synchronized (PhoneVoiceNotes.class) {
                    if (token == playGeneration) {
                        speaker = null;
                        playing = false;
                        playingId = "";
                    }
                }
            }
        }, id, false);
    }

    public static void receive(PhoneVoicePacket packet) {
        // Packets for an id other than the pending download, or with none pending, are ignored.
        if (!packet.request().equals(downloadId) || downloadId.isEmpty()) return;
        if ("ERROR".equals(packet.kind())) {
            // An ERROR packet carries its reason as UTF-8 text, stored for the id before the
            // download is cancelled.
            String reason = new String(packet.bytes(), StandardCharsets.UTF_8);
            error(downloadId, reason);
            cancelDownload();
            return;
        }
        lastDownloadAt = System.currentTimeMillis();
        try {
            // Chunk 0 starts a new Transfer sized by count; a later chunk with no Transfer is
            // dropped, and work goes on only when add returns true.
            if (packet.index() == 0) download = new PhoneVoiceCodec.Transfer(packet.count());
            if (download == null || !download.add(packet.index(), packet.count(), packet.bytes())) return;
            byte[] bytes = download.bytes();
            download = null;
            String id = downloadId;
            // Snapshots for the async decode: its callback acts only if the session, the download
            // sequence and the pending id are all unchanged.
            long sequence = downloadSequence;
            long session = transportSession;
            PROCESSING.execute(() -> {
                try {
                    byte[] pcm = PhoneVoiceCodec.decode(bytes);
                    Visual visual = new Visual(pcmMillis(pcm.length), envelope(pcm));
                    Minecraft.m_91087_().execute(() -> {
                        if (session != transportSession || sequence != downloadSequence || !id.equals(downloadId)) return;
                        cache(id, bytes, visual);
                        // Clearing downloadId ends the loading state before play starts this clip.
                        downloadId = "";
                        ERRORS.remove(id);
                        play(bytes, id, pcm);
                    });
                } catch (Exception ignored) {
                    Minecraft.m_91087_().execute(() -> {
                        if (session == transportSession && sequence == downloadSequence && id.equals(downloadId)) {
                            error(id, text("Ses kaydı okunamadı. Yeniden dokun.", "Could not decode the recording. Tap again."));
                            cancelDownload();
                        }
                    });
                }
            });
        } catch (RuntimeException ignored) {
            // Reached on a chunk the Transfer rejects by throwing, or when PROCESSING rejects the
            // decode because its queue of eight is full.
            error(downloadId, text("Ses indirilemedi. Yeniden dokun.", "Download failed. Tap again."));
            cancelDownload();
        }
    }

    public static boolean uploading() {
        return upload != null;
    }

    public static boolean uploading(String id) {
        return upload != null && uploadId.equals(id);
    }

    public static void cancelUpload(String id) {
        if (id.equals(uploadId)) {
            upload = null;
            uploadId = "";
        }
    }

    /**
     * Only one upload may run; a second call throws IllegalStateException. The media is also
     * decoded on PROCESSING so the sender's own note gets a cached waveform and duration.
     */
    public static void upload(PhoneSendRequest request, byte[] media) {
        if (upload != null) throw new IllegalStateException("Voice upload already running");
        upload = new PhoneVoiceTransfer("UPLOAD", new Gson().toJson(request), media);
        uploadId = request.id;
        uploadStarted = System.currentTimeMillis();
        uploadConnection = Minecraft.m_91087_().m_91403_();
        long session = transportSession;
        try {
            PROCESSING.execute(() -> {
                try {
                    // If decoding fails or the pool rejects the job, the upload still goes on,
                    // just without a cached Visual.
                    byte[] pcm = PhoneVoiceCodec.decodeUpload(media);
                    Visual visual = new Visual(pcmMillis(pcm.length), envelope(pcm));
                    Minecraft.m_91087_().execute(() -> {
                        if (session == transportSession) cache(request.id, media, visual);
                    });
                } catch (IOException ignored) {
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        if (upload != null) {
            String id = uploadId;
            try {
                // Abandons the upload when m_91087_() or m_91403_() is null, m_91403_() no longer
                // matches the saved value, or 60 s have passed; throwing sends all of these
                // through the failure branch.
                if (minecraft == null || minecraft.m_91403_() == null || minecraft.m_91403_() != uploadConnection || now - uploadStarted > 60_000L)
                    throw new IllegalStateException();
                // Passes 2 to send along with a sender that uses
                // PhoneNetwork.CHANNEL.sendToServer; upload is cleared once complete returns true.
                upload.send(2, packet -> PhoneNetwork.CHANNEL.sendToServer(packet));
                if (upload.complete()) {
                    upload = null;
                    uploadId = "";
                }
            } catch (RuntimeException ignored) {
                upload = null;
                uploadId = "";
                // Any RuntimeException, including one from send, drops the upload and reports the
                // saved id to PhoneMessageClient.
                PhoneMessageClient.uploadFailed(id, text("Ses gönderimi kesildi. Kayıt korundu; yeniden dene.", "Voice upload was interrupted. Your recording is saved; retry."));
            }
        }
        if (!downloadId.isEmpty() && (now - lastDownloadAt > 15_000L || now - requestedAt > 90_000L)) {
            error(downloadId, text("Ses indirme zaman aşımına uğradı. Yeniden dokun.", "Voice download timed out. Tap again."));
            cancelDownload();
        }
        // Watchdog: playing for over 10 s with no speaker line means the device never opened, so
        // playback stops with an error.
        if (playing && speaker == null && now - playStarted > 10_000L) {
            String id = playingId;
            stopPlayback();
            error = text("Ses aygıtı yanıt vermiyor. Yeniden dene.", "Audio device is not responding. Try again.");
            if (!id.isBlank()) error(id, error);
        }
        if (recording && microphone == null && now - recordStarted > 10_000L) {
            // cancel clears error, so the microphone message must be set after it.
            cancel();
            error = text("Mikrofon yanıt vermiyor. Yeniden dene.", "Microphone is not responding. Try again.");
        }
    }

    public static void reset() {
        // Bumped first so every pending decode or error callback drops its result; clearing the
        // PROCESSING queue discards decodes not yet started, while a running one finishes and is
        // ignored.
        transportSession++;
        cancelDownload();
        cancel();
        upload = null;
        uploadId = "";
        CACHE.clear();
        VISUALS.clear();
        ERRORS.clear();
        PROCESSING.getQueue().clear();
        error = "";
    }

    /**
     * Called only from the synchronized begin and play, so these flag changes happen under the
     * class lock. With no free permit, capture clears recording and preparing, while playback
     * clears its state and records the busy message for a non-empty id.
     */
    private static void audioWorker(Runnable job, String id, boolean capture) {
        if (!AUDIO_SLOTS.tryAcquire()) {
            error = text("Ses aygıtı meşgul. Biraz bekleyip yeniden dene.", "Audio device is busy. Wait a moment and retry.");
            if (capture) {
                recording = false;
                preparing = false;
            } else {
                playing = false;
                playingId = "";
                if (!id.isBlank()) error(id, error);
            }
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } finally {
                AUDIO_SLOTS.release();
            }
        }, "MPhone voice note");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * When the close queue is full the job is dropped with a console message and the line stays
     * open.
     */
    private static void worker(Runnable job) {
        try {
            DEVICE_CLOSE.execute(job);
        } catch (RejectedExecutionException ignored) {
            System.err.println("[MPhone] Audio device did not release; close queue is busy.");
        }
    }

    /**
     * Duration in milliseconds and a 44-bar envelope for one message, kept in VISUALS under the
     * same id as CACHE.
     */
    private record Visual(long millis, float[] wave) {
    }
}
