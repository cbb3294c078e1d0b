package com.syvatro.newphone.client.data;

import com.mojang.blaze3d.platform.NativeImage;
import com.syvatro.newphone.network.PhoneImageLimits;
import com.syvatro.newphone.network.PhoneNetwork;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Photos shared through the server (chat, group, social and marketplace images), cached by id as
 * JPEG or PNG bytes and turned into textures on first draw. A missing photo is asked for with
 * PHOTO_GET. Also encodes local image files into size-capped JPEGs for upload.
 */
public final class PhonePhotoStore {
    private static final int MAX_CACHED_PHOTOS = 64;
    private static final long REQUEST_INTERVAL_MS = 5_000L;
    private static final int MESSAGE_EDGE = 1280;
    private static final int PROFILE_EDGE = 512;
    private static final float[] QUALITIES = {0.85F, 0.7F, 0.55F, 0.4F, 0.3F};
    /**
     * Access order makes the first key the least recently used, which eviction drops.
     */
    private static final Map<String, byte[]> PHOTOS = new LinkedHashMap<>(32, 0.75F, true);
    private static final Map<String, PhotoTexture> TEXTURES = new HashMap<>();
    private static final Map<String, Long> REQUESTED = new HashMap<>();
    private static final AtomicLong TEXTURE_SEQUENCE = new AtomicLong();

    private PhonePhotoStore() {}

    public static synchronized PhotoTexture textureFor(Minecraft minecraft, String id) {
        if (minecraft == null || id == null || id.isBlank()) return null;
        PhotoTexture cached = TEXTURES.get(id);
        if (cached != null) return cached;
        byte[] bytes = PHOTOS.get(id);
        if (bytes == null) {
            request(id);
            return null;
        }
        try {
            NativeImage image = NativeImage.m_271751_(bytes);
            ResourceLocation location = new ResourceLocation("newphone", "photo/runtime_"
                    + Long.toUnsignedString(TEXTURE_SEQUENCE.incrementAndGet(), 36));
            minecraft.m_91097_().m_118495_(location, new DynamicTexture(image));
            PhotoTexture texture = new PhotoTexture(location, Math.max(1, image.m_84982_()), Math.max(1, image.m_85084_()));
            TEXTURES.put(id, texture);
            return texture;
        } catch (IOException | RuntimeException exception) {
            // Undecodable bytes are dropped, so a later draw asks the server again.
            PHOTOS.remove(id);
            return null;
        }
    }

    /**
     * Caches a photo under its id, replacing any earlier one. Bytes outside the image limits are
     * ignored.
     */
    public static synchronized void receive(String id, byte[] bytes) {
        if (id == null || id.isBlank() || !PhoneImageLimits.accepts(bytes)) return;
        PHOTOS.put(id, bytes.clone());
        REQUESTED.remove(id);
        release(id);
        Iterator<String> oldest = PHOTOS.keySet().iterator();
        while (PHOTOS.size() > MAX_CACHED_PHOTOS && oldest.hasNext()) {
            String evicted = oldest.next();
            oldest.remove();
            release(evicted);
        }
    }

    public static synchronized void resetSession() {
        for (String id : new ArrayList<>(TEXTURES.keySet())) release(id);
        PHOTOS.clear();
        REQUESTED.clear();
    }

    public static byte[] encodeForMessage(Path path) {
        return encodeForMessage(path, 30_000);
    }

    /**
     * Scales the image to at most 1280 px on its longer edge and lowers quality and size until the
     * JPEG fits maxBytes. Null when the file is not a readable image or nothing fits.
     */
    public static byte[] encodeForMessage(Path path, int maxBytes) {
        BufferedImage source = read(path);
        return source == null ? null : compress(source, MESSAGE_EDGE, maxBytes);
    }

    /** Like encodeForMessage, but a centred square crop of at most 512 px. */
    public static byte[] encodeForProfile(Path path, int maxBytes) {
        BufferedImage source = read(path);
        if (source == null) return null;
        int side = Math.min(source.getWidth(), source.getHeight());
        BufferedImage square = source.getSubimage((source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        return compress(square, PROFILE_EDGE, maxBytes);
    }

    private static BufferedImage read(Path path) {
        if (path == null || !Files.isRegularFile(path)) return null;
        try {
            BufferedImage image = ImageIO.read(path.toFile());
            return image == null || image.getWidth() <= 0 || image.getHeight() <= 0 ? null : image;
        } catch (IOException | RuntimeException exception) {
            return null;
        }
    }

    private static byte[] compress(BufferedImage source, int maxEdge, int maxBytes) {
        if (maxBytes <= 0) return null;
        for (int edge = maxEdge; edge >= 64; edge = edge * 3 / 4) {
            BufferedImage scaled = scale(source, edge);
            for (float quality : QUALITIES) {
                byte[] jpeg = jpeg(scaled, quality);
                if (jpeg != null && jpeg.length <= maxBytes) return jpeg;
            }
        }
        return null;
    }

    /** Draws onto an opaque RGB canvas, since JPEG keeps no alpha. */
    private static BufferedImage scale(BufferedImage source, int maxEdge) {
        double factor = Math.min(1.0D, maxEdge / (double) Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, (int) Math.round(source.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(source.getHeight() * factor));
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = out.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, width, height, java.awt.Color.BLACK, null);
        graphics.dispose();
        return out;
    }

    private static byte[] jpeg(BufferedImage image, float quality) {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) return null;
        ImageWriter writer = writers.next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(bytes)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.setOutput(output);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException exception) {
            return null;
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    /** Asks the server for a photo at most once per id every 5 seconds. */
    private static void request(String id) {
        long now = System.currentTimeMillis();
        Long last = REQUESTED.get(id);
        if (last != null && now - last < REQUEST_INTERVAL_MS) return;
        REQUESTED.put(id, now);
        PhoneNetwork.sendAction("PHOTO_GET", id, "");
    }

    private static void release(String id) {
        PhotoTexture texture = TEXTURES.remove(id);
        Minecraft minecraft = Minecraft.m_91087_();
        if (texture != null && minecraft != null) {
            try {
                minecraft.m_91097_().m_118513_(texture.location());
            } catch (RuntimeException ignored) {
            }
        }
    }

    public record PhotoTexture(ResourceLocation location, int width, int height) {
    }
}
