/*
 * Captures the local game view as small video frames during a phone video call, JPEG-encodes them
 * on a worker thread and uploads them, and turns frames received from the call peer into a texture
 * for display. captureIfDue scales the main framebuffer into a 256x144 target, keeps a copy as the
 * local preview texture and hands the image to a single encode thread, whose result is sent from
 * the game thread only if the call still matches. receiveFrame keeps only the newest incoming
 * frame in a one-slot holder that a single decode thread drains, and each decoded image is
 * installed on the game thread. All state is static, and generation counters bumped on a call
 * change or reset let late worker results be recognised and dropped. Turning the camera on or off,
 * switching front/back mode and entering the mini world view also swap the player's camera
 * perspective and FOV, and publish the camera state when it changes.
 */
package com.syvatro.newphone.client.video;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.message.PhoneVideoFrameDataMessage;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class PhoneVideoStreamClient {
    /**
     * Every outgoing frame has this size, and incoming frames of any other width or height are
     * rejected in receiveFrame and again after decoding.
     */
    public static final int FRAME_WIDTH = 256;
    public static final int FRAME_HEIGHT = 144;
    /**
     * Minimum gap between captures in the full view, about 7 frames a second (1000 / 140 ≈ 7.1);
     * the mini view's 240 ms gives about 4.
     */
    private static final long FULL_CAPTURE_INTERVAL_MS = 140L;
    private static final long MINI_CAPTURE_INTERVAL_MS = 240L;
    /**
     * hasFreshRemoteFrame treats the remote texture as stale once the last installed frame is more
     * than 2000 ms old.
     */
    private static final long REMOTE_STALE_MS = 2_000L;
    /**
     * FOV value applied while the front camera is active; the player's own FOV is saved first and
     * put back later.
     */
    private static final int FRONT_CAMERA_FOV = 30;
    public enum CameraMode { BACK, FRONT }
    private static final ResourceLocation REMOTE_TEXTURE_ID =
            new ResourceLocation("newphone", "video/remote_call_frame");
    private static final ResourceLocation LOCAL_TEXTURE_ID =
            new ResourceLocation("newphone", "video/local_call_frame");

    /**
     * Set when a capture starts and cleared when its encode task ends or the capture fails, so at
     * most one frame is encoded at a time and captures are skipped meanwhile.
     */
    private static final AtomicBoolean CAPTURE_BUSY = new AtomicBoolean();
    /**
     * True while a decode task is queued or running, so at most one is scheduled at a time.
     */
    private static final AtomicBoolean REMOTE_DECODE_BUSY = new AtomicBoolean();
    /**
     * Per-call frame counter, reset to 0 for a new call so the first frame sent carries sequence
     * 1.
     */
    private static final AtomicLong NEXT_SEQUENCE = new AtomicLong();
    /**
     * Bumped for each new call session and in clearCallTextures; captured and decoded work carries
     * the value it started with and is dropped if it no longer matches.
     */
    private static final AtomicLong STREAM_GENERATION = new AtomicLong();
    /**
     * Bumped when the peer's camera goes from on to off and on reset, so remote frames received
     * before that are never installed afterwards.
     */
    private static final AtomicLong REMOTE_GENERATION = new AtomicLong();
    /**
     * Holds only the newest undecoded remote frame; a newer arrival replaces one the decode thread
     * has not yet taken.
     */
    private static final AtomicReference<PendingRemoteFrame> PENDING_REMOTE_FRAME = new AtomicReference<>();
    private static final ExecutorService ENCODE_EXECUTOR =
            Executors.newSingleThreadExecutor(new VideoThreadFactory("MPhone-Video-Encode"));
    private static final ExecutorService DECODE_EXECUTOR =
            Executors.newSingleThreadExecutor(new VideoThreadFactory("MPhone-Video-Decode"));

    private static volatile boolean cameraEnabled = true;
    private static volatile CameraMode cameraMode = CameraMode.FRONT;
    private static volatile long lastCaptureAt;
    /**
     * Starts at -1 so the first frame of a call, sequence 1, is accepted; receiveFrame only
     * accepts strictly larger sequences.
     */
    private static volatile long latestRemoteSequence = -1L;
    private static volatile long latestRemoteFrameAt;
    private static volatile String latestRemoteSender = "";
    private static volatile boolean worldMini;
    /**
     * Call id that the per-call state belongs to; when PhoneClientData reports a different id,
     * ensureCallSession resets that state.
     */
    private static String activeCallId = "";
    /**
     * These four record the camera state last passed to PhoneClientData, so
     * publishCameraStateIfChanged sends nothing when it is unchanged.
     */
    private static String publishedCallId = "";
    private static boolean cameraStatePublished;
    private static boolean publishedCameraEnabled;
    private static String publishedCameraMode = "";
    /**
     * Previous peer camera flag, kept so REMOTE_GENERATION is bumped only on the on-to-off change
     * and not on every check.
     */
    private static boolean lastPeerCameraEnabled = true;

    /**
     * Camera type and FOV captured when the video perspective is first applied; null while no
     * override is active.
     */
    private static CameraType cameraBeforeVideo;
    private static Integer fovBeforeVideo;
    private static boolean cameraPerspectiveOverridden;
    /**
     * Offscreen target that captures are scaled into, created on first capture and destroyed on a
     * new call or reset.
     */
    private static TextureTarget captureTarget;
    private static DynamicTexture remoteTexture;
    private static DynamicTexture localTexture;
    private static int remoteWidth;
    private static int remoteHeight;
    private static int localWidth;
    private static int localHeight;

    private PhoneVideoStreamClient() {
    }

    public static boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public static CameraMode cameraMode() {
        return cameraMode;
    }

    public static String cameraModeName() {
        return cameraMode.name();
    }

    public static boolean isFrontCamera() {
        return cameraMode == CameraMode.FRONT;
    }

    public static ResourceLocation remoteTextureId() {
        return REMOTE_TEXTURE_ID;
    }

    public static ResourceLocation localTextureId() {
        return LOCAL_TEXTURE_ID;
    }

    public static int remoteWidth() {
        return remoteWidth;
    }

    public static int remoteHeight() {
        return remoteHeight;
    }

    public static int localWidth() {
        return localWidth;
    }

    public static int localHeight() {
        return localHeight;
    }

    /**
     * Resetting lastCaptureAt makes the next captureIfDue capture at once. Disabling, or enabling
     * while in the mini view, puts the gameplay perspective back and drops the local preview.
     */
    public static void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        lastCaptureAt = 0L;
        if (enabled && !worldMini) {
            applySelectedPerspective();
        } else {
            restoreGameplayPerspective();
            releaseLocalTexture();
        }
        publishCameraStateIfChanged();
    }

    /**
     * The local preview is released because it shows the old perspective; a fresh one appears on
     * the next capture, which is due at once.
     */
    public static void toggleCameraMode() {
        cameraMode = cameraMode == CameraMode.FRONT ? CameraMode.BACK : CameraMode.FRONT;
        lastCaptureAt = 0L;
        releaseLocalTexture();
        if (cameraEnabled && !worldMini) {
            applySelectedPerspective();
        }
        publishCameraStateIfChanged();
    }

    /**
     * Does nothing unless an active video call exists. It syncs the call session, sets the
     * perspective for the current view and drops the remote texture while the peer's camera is
     * off.
     */
    public static void prepareForVideoCall() {
        if (!PhoneClientData.isVideoCall() || !PhoneClientData.callActive()) {
            return;
        }
        ensureCallSession();
        if (worldMini) {
            restoreGameplayPerspective();
        } else if (cameraEnabled) {
            applySelectedPerspective();
        }
        boolean peerCameraEnabled = PhoneClientData.peerVideoCameraEnabled();
        // The remote texture is released on every call while the peer's camera is off, but the
        // generation bump happens once per switch-off, so frames in flight at that moment are
        // discarded.
        if (!peerCameraEnabled) {
            if (lastPeerCameraEnabled) {
                REMOTE_GENERATION.incrementAndGet();
            }
            releaseRemoteTexture();
        }
        lastPeerCameraEnabled = peerCameraEnabled;
        publishCameraStateIfChanged();
    }

    /**
     * Checks hasCall rather than callActive, so the mini view can be entered before the call is
     * active. The published mode becomes BACK while mini.
     */
    public static void enterWorldMiniMode() {
        if (!PhoneClientData.isVideoCall() || !PhoneClientData.hasCall()) {
            return;
        }
        ensureCallSession();
        worldMini = true;
        lastCaptureAt = 0L;
        restoreGameplayPerspective();
        releaseLocalTexture();
        publishCameraStateIfChanged();
    }

    public static void leaveWorldMiniMode() {
        worldMini = false;
        lastCaptureAt = 0L;
        // Clearing worldMini first lets prepareForVideoCall apply the selected perspective again.
        prepareForVideoCall();
    }

    /**
     * A blank id or the current id is a no-op. A new id discards the pending remote frame and all
     * textures, restores the perspective and resets counters and published state, while camera
     * on/off and mode carry over.
     */
    private static void ensureCallSession() {
        String callId = PhoneClientData.callId();
        if (callId == null || callId.isBlank() || callId.equals(activeCallId)) {
            return;
        }
        STREAM_GENERATION.incrementAndGet();
        PENDING_REMOTE_FRAME.set(null);
        restoreGameplayPerspective();
        releaseRemoteTexture();
        releaseLocalTexture();
        destroyCaptureTarget();
        activeCallId = callId;
        latestRemoteSequence = -1L;
        latestRemoteFrameAt = 0L;
        latestRemoteSender = "";
        lastPeerCameraEnabled = PhoneClientData.peerVideoCameraEnabled();
        lastCaptureAt = 0L;
        NEXT_SEQUENCE.set(0L);
        publishedCallId = "";
        publishedCameraMode = "";
        cameraStatePublished = false;
    }

    /**
     * Skipped in the mini view or outside a video call. FRONT switches to the front-facing
     * third-person camera with FOV 30; BACK uses first person with the player's saved FOV.
     */
    private static void applySelectedPerspective() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91066_ == null || worldMini || !PhoneClientData.isVideoCall()) {
            return;
        }
        // Saving only on the first override keeps later calls, such as a mode toggle, from saving
        // the video settings over the player's own.
        if (!cameraPerspectiveOverridden) {
            cameraBeforeVideo = minecraft.f_91066_.m_92176_();
            fovBeforeVideo = minecraft.f_91066_.m_231837_().m_231551_();
            cameraPerspectiveOverridden = true;
        }
        if (cameraMode == CameraMode.FRONT) {
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
            minecraft.f_91066_.m_231837_().m_231514_(FRONT_CAMERA_FOV);
        } else {
            minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            if (fovBeforeVideo != null) {
                minecraft.f_91066_.m_231837_().m_231514_(fovBeforeVideo);
            }
        }
    }

    /**
     * Puts back the saved camera type and FOV, then clears the saved values even if no Minecraft
     * instance was available, so the next override saves afresh.
     */
    private static void restoreGameplayPerspective() {
        if (!cameraPerspectiveOverridden) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91066_ != null) {
            if (cameraBeforeVideo != null) {
                minecraft.f_91066_.m_92157_(cameraBeforeVideo);
            }
            if (fovBeforeVideo != null) {
                minecraft.f_91066_.m_231837_().m_231514_(fovBeforeVideo);
            }
        }
        cameraBeforeVideo = null;
        fovBeforeVideo = null;
        cameraPerspectiveOverridden = false;
    }

    private static void publishCameraStateIfChanged() {
        if (!PhoneClientData.isVideoCall() || !PhoneClientData.callActive()) {
            return;
        }
        String callId = PhoneClientData.callId();
        if (callId == null || callId.isBlank()) {
            return;
        }
        // While in the mini view the state published is BACK, whatever mode is selected.
        String effectiveMode = worldMini
                ? CameraMode.BACK.name()
                : cameraModeName();
        // Example: if the camera is toggled FRONT to BACK and back before anything else is
        // published, the second call still sends FRONT because the first already recorded BACK.
        if (cameraStatePublished
                && callId.equals(publishedCallId)
                && cameraEnabled == publishedCameraEnabled
                && effectiveMode.equals(publishedCameraMode)) {
            return;
        }
        publishedCallId = callId;
        publishedCameraEnabled = cameraEnabled;
        publishedCameraMode = effectiveMode;
        cameraStatePublished = true;
        PhoneClientData.updateVideoCameraState(cameraEnabled, effectiveMode);
    }

    /**
     * True only for a remote texture from this peer installed within 2000 ms; a frame installed at
     * t reads as fresh at t+2000 and stale at t+2001.
     */
    public static boolean hasFreshRemoteFrame(String peerUuid) {
        return remoteTexture != null
                && peerUuid != null
                && peerUuid.equals(latestRemoteSender)
                && System.currentTimeMillis() - latestRemoteFrameAt <= REMOTE_STALE_MS;
    }

    public static boolean hasLocalPreview() {
        return localTexture != null && cameraEnabled;
    }

    public static boolean isWorldMini() {
        return worldMini;
    }

    /**
     * Called with the current view mode; the parameter shadows the field. Without a streaming call
     * it returns, also clearing all call state once no call exists at all.
     */
    public static void captureIfDue(boolean worldMini) {
        ensureCallSession();
        if (!isStreamingCallActive()) {
            if (!PhoneClientData.hasCall()) {
                clearCallTextures();
            }
            return;
        }

        long now = System.currentTimeMillis();
        long interval = worldMini ? MINI_CAPTURE_INTERVAL_MS : FULL_CAPTURE_INTERVAL_MS;
        // Example in the full view: last capture at 1000 and now 1100 gives 100 < 140, so no
        // capture; at 1140 it captures if no earlier frame is still encoding. A reset
        // lastCaptureAt of 0 always passes the time check.
        if (now - lastCaptureAt < interval || !CAPTURE_BUSY.compareAndSet(false, true)) {
            return;
        }
        lastCaptureAt = now;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91385_() == null) {
            CAPTURE_BUSY.set(false);
            return;
        }

        NativeImage captured = null;
        try {
            TextureTarget target = ensureCaptureTarget();
            RenderTarget source = minecraft.m_91385_();
            // Binds the main framebuffer and the capture target and scales the whole source size
            // down to 256x144 into the target.
            GlStateManager._glBindFramebuffer(
                    36008,
                    source.f_83920_);
            GlStateManager._glBindFramebuffer(
                    36009,
                    target.f_83920_);
            GlStateManager._glBlitFrameBuffer(
                    0, 0, source.f_83915_, source.f_83916_,
                    0, 0, FRAME_WIDTH, FRAME_HEIGHT,
                    16384,
                    9729);
            // The same call on the main target is made in the failure path and in
            // destroyCaptureTarget.
            source.m_83947_(true);
            captured = new NativeImage(FRAME_WIDTH, FRAME_HEIGHT, false);
            // The capture target's texture is bound so that captured is filled from it.
            RenderSystem.bindTexture(target.m_83975_());
            captured.m_85045_(0, false);
            captured.m_85122_();

            String peerUuid = PhoneClientData.callPeerUuid();
            String callId = PhoneClientData.callId();
            // Sequence and generation are taken here, on this thread, so the encode task can later
            // be matched against the call it came from.
            long sequence = NEXT_SEQUENCE.incrementAndGet();
            long generation = STREAM_GENERATION.get();
            if (!worldMini) {
                // The preview gets its own copy because captured itself goes to the encode thread,
                // which closes it.
                installLocalFrame(callId, generation, copyImage(captured));
            }
            NativeImage encodeImage = captured;
            ENCODE_EXECUTOR.execute(() -> encodeAndSend(
                    minecraft, callId, peerUuid, sequence, generation, encodeImage));
            // Ownership has passed to the encode task, so the failure path must not close it;
            // CAPTURE_BUSY stays set until that task ends.
            captured = null;
        } catch (RuntimeException exception) {
            try {
                minecraft.m_91385_().m_83947_(true);
            } catch (RuntimeException ignored) {
            }
            if (captured != null) {
                captured.close();
            }
            CAPTURE_BUSY.set(false);
        }
    }

    /**
     * Recreated only when absent or of a different size, destroying the old target first.
     */
    private static TextureTarget ensureCaptureTarget() {
        if (captureTarget == null || captureTarget.f_83915_ != FRAME_WIDTH || captureTarget.f_83916_ != FRAME_HEIGHT) {
            if (captureTarget != null) {
                captureTarget.m_83930_();
            }
            captureTarget = new TextureTarget(FRAME_WIDTH, FRAME_HEIGHT, false, Minecraft.f_91002_);
        }
        return captureTarget;
    }

    /**
     * Runs on the encode thread and always closes image and clears CAPTURE_BUSY. Before sending,
     * the game thread checks again that the generation, call id and peer still match, since the
     * call may have changed during encoding.
     */
    private static void encodeAndSend(
            Minecraft minecraft,
            String callId,
            String peerUuid,
            long sequence,
            long generation,
            NativeImage image) {
        try (image) {
            BufferedImage buffered = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < FRAME_HEIGHT; y++) {
                for (int x = 0; x < FRAME_WIDTH; x++) {
                    // Converts each pixel to packed RGB, reading the red channel from the low
                    // byte: 0xFF3366CC gives r=0xCC, g=0x66, b=0x33 and RGB 0xCC6633. Alpha is
                    // dropped.
                    int abgr = image.m_84985_(x, y);
                    int r = abgr & 0xFF;
                    int g = (abgr >>> 8) & 0xFF;
                    int b = (abgr >>> 16) & 0xFF;
                    buffered.setRGB(x, y, (r << 16) | (g << 8) | b);
                }
            }
            byte[] jpeg = encodeJpeg(buffered);
            // Frames that cannot be brought under 30000 bytes are dropped; no frame is sent for
            // this sequence.
            if (jpeg == null || jpeg.length == 0 || jpeg.length > 30000) {
                return;
            }
            minecraft.execute(() -> {
                if (generation != STREAM_GENERATION.get()
                        || !isStreamingCallActive()
                        || !callId.equals(PhoneClientData.callId())
                        || !peerUuid.equals(PhoneClientData.callPeerUuid())) {
                    return;
                }
                PhoneNetwork.sendVideoFrameUpload(
                        callId, peerUuid, sequence, FRAME_WIDTH, FRAME_HEIGHT, jpeg);
            });
        } catch (RuntimeException ignored) {
            // An encoding failure drops only this frame.
        } finally {
            CAPTURE_BUSY.set(false);
        }
    }

    private static byte[] encodeJpeg(BufferedImage image) {
        // Tries falling qualities and returns the first result of at most 30000 bytes, or null if
        // even 0.24 is larger.
        for (float quality : new float[] {0.50F, 0.40F, 0.30F, 0.24F}) {
            byte[] data = encodeJpeg(image, quality);
            if (data != null && data.length <= 30000) {
                return data;
            }
        }
        return null;
    }

    /**
     * Uses a new JPEG writer per attempt and disposes it in every case. Returns null when no
     * writer exists or writing fails.
     */
    private static byte[] encodeJpeg(BufferedImage image, float quality) {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            return null;
        }
        ImageWriter writer = writers.next();
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(12_288);
                MemoryCacheImageOutputStream imageOutput = new MemoryCacheImageOutputStream(output)) {
            writer.setOutput(imageOutput);
            ImageWriteParam parameters = writer.getDefaultWriteParam();
            // If the writer cannot compress, the quality is not applied and each attempt gives the
            // same output.
            if (parameters.canWriteCompressed()) {
                parameters.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                parameters.setCompressionQuality(quality);
            }
            writer.write(null, new IIOImage(image, null, null), parameters);
            imageOutput.flush();
            return output.toByteArray();
        } catch (IOException ignored) {
            return null;
        } finally {
            writer.dispose();
        }
    }

    /**
     * Accepts only non-empty frames of the current call, from the current peer, with a newer
     * sequence, while the peer's camera is on and at 256x144. Each accepted frame replaces any
     * pending one and a decode is scheduled.
     */
    public static void receiveFrame(PhoneVideoFrameDataMessage message) {
        if (message == null || message.jpegData() == null || message.jpegData().length == 0) {
            return;
        }
        if (!PhoneClientData.isVideoCall() || !PhoneClientData.callActive()) {
            return;
        }
        ensureCallSession();
        if (!message.callId().equals(PhoneClientData.callId())
                || !message.senderUuid().equals(PhoneClientData.callPeerUuid())
                || message.sequence() <= latestRemoteSequence) {
            return;
        }
        if (!PhoneClientData.peerVideoCameraEnabled()) {
            return;
        }
        if (message.width() != FRAME_WIDTH || message.height() != FRAME_HEIGHT) {
            return;
        }
        // Recorded before decoding, so an older frame still being decoded fails the sequence check
        // in installRemoteFrame and is dropped.
        latestRemoteSequence = message.sequence();
        // The JPEG bytes are cloned here, so the pending frame keeps these bytes even if the
        // message's array is changed later.
        PENDING_REMOTE_FRAME.set(new PendingRemoteFrame(
                STREAM_GENERATION.get(),
                REMOTE_GENERATION.get(),
                message.callId(),
                message.senderUuid(),
                    message.sequence(),
                    message.width(),
                    message.height(),
                    message.jpegData().clone()));
        scheduleRemoteDecode();
    }

    private static void scheduleRemoteDecode() {
        if (REMOTE_DECODE_BUSY.compareAndSet(false, true)) {
            DECODE_EXECUTOR.execute(PhoneVideoStreamClient::decodePendingRemoteFrames);
        }
    }

    /**
     * Drains the slot until empty. The check after clearing the busy flag catches a frame stored
     * between the last getAndSet and that reset, which would otherwise wait for the next arrival.
     */
    private static void decodePendingRemoteFrames() {
        try {
            PendingRemoteFrame frame;
            while ((frame = PENDING_REMOTE_FRAME.getAndSet(null)) != null) {
                decodeRemoteFrame(frame);
            }
        } finally {
            REMOTE_DECODE_BUSY.set(false);
            if (PENDING_REMOTE_FRAME.get() != null) {
                scheduleRemoteDecode();
            }
        }
    }

    /**
     * Frames from an old call or from before the peer's camera went off are skipped before
     * decoding, as are those whose JPEG header gives other dimensions.
     */
    private static void decodeRemoteFrame(PendingRemoteFrame frame) {
        if (frame.generation() != STREAM_GENERATION.get()
                || frame.remoteGeneration() != REMOTE_GENERATION.get()
                || !hasExpectedJpegDimensions(
                frame.jpegData(), frame.width(), frame.height())) {
            return;
        }
        NativeImage image = null;
        try {
            // Decoded pixel sizes are checked again in case they differ from the header.
            image = NativeImage.m_271751_(frame.jpegData());
            if (image.m_84982_() != frame.width() || image.m_85084_() != frame.height()) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null) {
                return;
            }
            NativeImage decoded = image;
            // The decoded image is handed to the game thread, which owns and closes it from then
            // on; nulling image keeps the finally block from closing it.
            minecraft.execute(() -> installRemoteFrame(frame, decoded));
            image = null;
        } catch (IOException | RuntimeException ignored) {
            // Corrupt JPEG or decode failure discards only this video frame.
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Reads only the JPEG header to get the dimensions without decoding pixels. Fails on null,
     * fewer than 4 bytes, a missing JPEG start marker, no matching reader or any read error.
     */
    private static boolean hasExpectedJpegDimensions(
            byte[] jpeg, int expectedWidth, int expectedHeight) {
        if (jpeg == null
                || jpeg.length < 4
                || (jpeg[0] & 0xFF) != 0xFF
                || (jpeg[1] & 0xFF) != 0xD8) {
            return false;
        }
        try (ImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(jpeg))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                return false;
            }
            ImageReader reader = readers.next();
            try {
                // Seek-forward-only with metadata ignored, enough to read the first image's width
                // and height.
                reader.setInput(input, true, true);
                return reader.getWidth(0) == expectedWidth
                        && reader.getHeight(0) == expectedHeight;
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Runs on the game thread. A frame is installed only if it is still the newest accepted one,
     * from the current peer and call, and nothing was reset since it was received.
     */
    private static void installRemoteFrame(PendingRemoteFrame frame, NativeImage image) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null
                    || frame.generation() != STREAM_GENERATION.get()
                    || frame.remoteGeneration() != REMOTE_GENERATION.get()
                    || frame.sequence() != latestRemoteSequence
                    || !PhoneClientData.callActive()
                    || !PhoneClientData.isVideoCall()
                    || !PhoneClientData.peerVideoCameraEnabled()
                    || !frame.callId().equals(PhoneClientData.callId())
                    || !frame.senderUuid().equals(PhoneClientData.callPeerUuid())) {
                return;
            }
            remoteTexture = updateTexture(
                    minecraft, REMOTE_TEXTURE_ID, remoteTexture, image);
            // The texture now owns image, so the finally block must not close it.
            image = null;
            remoteWidth = frame.width();
            remoteHeight = frame.height();
            latestRemoteSender = frame.senderUuid();
            latestRemoteFrameAt = System.currentTimeMillis();
        } catch (RuntimeException ignored) {
            // A failed texture update drops only this frame.
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Runs on the game thread during capture. The preview is only kept while streaming in the full
     * view with the camera on and the call and generation unchanged; otherwise the copy is closed.
     */
    private static void installLocalFrame(String callId, long generation, NativeImage image) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null
                    || generation != STREAM_GENERATION.get()
                    || !cameraEnabled
                    || worldMini
                    || !callId.equals(PhoneClientData.callId())
                    || !isStreamingCallActive()) {
                return;
            }
            localWidth = image.m_84982_();
            localHeight = image.m_85084_();
            localTexture = updateTexture(
                    minecraft, LOCAL_TEXTURE_ID, localTexture, image);
            image = null;
        } catch (RuntimeException ignored) {
            // Preview updates are best-effort.
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Streaming needs the camera on, an active video call whose id matches the session in
     * activeCallId and a non-blank peer uuid.
     */
    private static boolean isStreamingCallActive() {
        return cameraEnabled
                && PhoneClientData.isVideoCall()
                && PhoneClientData.callActive()
                && !activeCallId.isBlank()
                && activeCallId.equals(PhoneClientData.callId())
                && PhoneClientData.callPeerUuid() != null
                && !PhoneClientData.callPeerUuid().isBlank();
    }

    /**
     * Copies pixels into a new image of the same size; if copying throws, the copy is closed
     * before the exception goes on.
     */
    private static NativeImage copyImage(NativeImage source) {
        NativeImage copy = new NativeImage(source.m_84982_(), source.m_85084_(), false);
        try {
            copy.m_85054_(source);
            return copy;
        } catch (RuntimeException exception) {
            copy.close();
            throw exception;
        }
    }

    /**
     * Takes ownership of image. Same-size frames are copied into the existing texture's image and
     * the incoming image is closed; otherwise the old texture is released under the same id and a
     * new one is registered.
     */
    private static DynamicTexture updateTexture(
            Minecraft minecraft,
            ResourceLocation textureId,
            DynamicTexture current,
            NativeImage image) {
        NativeImage pixels = current == null ? null : current.m_117991_();
        if (pixels != null
                && pixels.m_84982_() == image.m_84982_()
                && pixels.m_85084_() == image.m_85084_()) {
            try (image) {
                pixels.m_85054_(image);
                current.m_117985_();
                return current;
            }
        }
        // Releasing first frees the id for the replacement registered below.
        if (current != null) {
            minecraft.m_91097_().m_118513_(textureId);
        }
        DynamicTexture replacement = null;
        try {
            replacement = new DynamicTexture(image);
            minecraft.m_91097_().m_118495_(textureId, replacement);
            return replacement;
        } catch (RuntimeException exception) {
            if (replacement != null) {
                replacement.close();
            }
            throw exception;
        }
    }

    /**
     * Releasing the remote texture also clears its size, sender and time, so hasFreshRemoteFrame
     * returns false until a new frame is installed.
     */
    private static void releaseRemoteTexture() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && remoteTexture != null) {
            try {
                minecraft.m_91097_().m_118513_(REMOTE_TEXTURE_ID);
            } catch (RuntimeException ignored) {
                // Release is best-effort.
            }
        }
        remoteTexture = null;
        remoteWidth = 0;
        remoteHeight = 0;
        latestRemoteFrameAt = 0L;
        latestRemoteSender = "";
    }

    private static void releaseLocalTexture() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && localTexture != null) {
            try {
                minecraft.m_91097_().m_118513_(LOCAL_TEXTURE_ID);
            } catch (RuntimeException ignored) {
                // Release is best-effort.
            }
        }
        localTexture = null;
        localWidth = 0;
        localHeight = 0;
    }

    /**
     * Destruction errors are ignored and the field is cleared anyway, so the next capture creates
     * a new target.
     */
    private static void destroyCaptureTarget() {
        if (captureTarget == null) {
            return;
        }
        try {
            captureTarget.m_83930_();
        } catch (RuntimeException ignored) {
            // Destruction is best-effort.
        }
        captureTarget = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.m_91385_() != null) {
            try {
                minecraft.m_91385_().m_83947_(true);
            } catch (RuntimeException ignored) {
                // Rebinding is best-effort.
            }
        }
    }

    /**
     * Full reset for the end of a call: bumping both generations makes all in-flight encode and
     * decode results stale, and camera on/off and mode go back to their defaults.
     */
    public static void clearCallTextures() {
        STREAM_GENERATION.incrementAndGet();
        REMOTE_GENERATION.incrementAndGet();
        PENDING_REMOTE_FRAME.set(null);
        restoreGameplayPerspective();
        releaseRemoteTexture();
        releaseLocalTexture();
        latestRemoteSequence = -1L;
        lastCaptureAt = 0L;
        worldMini = false;
        destroyCaptureTarget();
        cameraEnabled = true;
        cameraMode = CameraMode.FRONT;
        activeCallId = "";
        publishedCallId = "";
        publishedCameraMode = "";
        cameraStatePublished = false;
        lastPeerCameraEnabled = true;
    }

    /**
     * Names each worker thread and makes it a daemon, so it does not keep the JVM alive.
     */
    private static final class VideoThreadFactory implements ThreadFactory {
        private final String name;

        private VideoThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            // NORM_PRIORITY 5 minus 2 gives 3, above MIN_PRIORITY 1, so priority 3 is used.
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 2));
            return thread;
        }
    }

    /**
     * Snapshot of an accepted remote frame together with the generations current when it arrived,
     * used to reject it later if either has moved on.
     */
    private record PendingRemoteFrame(
            long generation,
            long remoteGeneration,
            String callId,
            String senderUuid,
        long sequence,
        int width,
        int height,
        byte[] jpegData
    ) {
    }
}
