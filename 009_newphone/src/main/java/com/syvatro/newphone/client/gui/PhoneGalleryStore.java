/*
 * Lists the PNG screenshots under the client's game directory newest first and turns single photos
 * into textures handed to minecraft.m_91097_() under generated locations. The listing is rescanned
 * at most every 900 ms unless a capture forces it. Loaded textures sit in a least-recently-used
 * cache of 24 entries, revalidated at most once a second by file modification time. Every public
 * method is synchronized on the class because they all share the static maps, and resetSession
 * releases each registered texture.
 */
package com.syvatro.newphone.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class PhoneGalleryStore {
    private static final int MAX_CACHED_TEXTURES = 24;
    private static final List<Path> PHOTOS = new ArrayList<>();
    /**
     * The access-order flag makes iteration start at the least recently used path, so get calls
     * count as use and eviction takes the first key.
     */
    private static final Map<Path, GalleryTexture> TEXTURES = new LinkedHashMap<>(32, 0.75f, true);
    private static final Map<Path, Long> TEXTURE_FILE_TIMES = new HashMap<>();
    /**
     * Per path, when the file was last checked, used to skip disk checks within one second.
     */
    private static final Map<Path, Long> TEXTURE_CHECK_TIMES = new HashMap<>();
    /**
     * Every location registered and not yet released, so resetSession can release them even after
     * they left TEXTURES.
     */
    private static final Map<ResourceLocation, DynamicTexture> LIVE_TEXTURES = new HashMap<>();
    private static final AtomicLong TEXTURE_SEQUENCE = new AtomicLong();
    private static long lastRefreshAt;

    private PhoneGalleryStore() {
    }

    public static synchronized void onPhotoCaptured(Minecraft minecraft) {
        refresh(minecraft, true);
    }

    public static synchronized List<Path> photos(Minecraft minecraft) {
        refresh(minecraft, false);
        return List.copyOf(PHOTOS);
    }

    public static synchronized Path latestPhoto(Minecraft minecraft) {
        List<Path> photos = photos(minecraft);
        // PHOTOS is sorted newest first, so index 0 is the latest; null when there are no photos.
        return photos.isEmpty() ? null : photos.get(0);
    }

    public static synchronized GalleryTexture textureFor(Minecraft minecraft, Path path) {
        if (minecraft == null || path == null) return null;
        final Path normalized;
        try {
            // Normalizing makes different spellings of one file share a cache entry; a path that
            // cannot be made absolute yields null.
            normalized = path.toAbsolutePath().normalize();
        } catch (RuntimeException ignored) {
            return null;
        }
        long now = System.currentTimeMillis();
        GalleryTexture cached = TEXTURES.get(normalized);
        Long lastCheck = TEXTURE_CHECK_TIMES.get(normalized);
        // A cached texture checked under a second ago is returned without touching the disk.
        if (cached != null && lastCheck != null && now - lastCheck < 1_000L) return cached;
        TEXTURE_CHECK_TIMES.put(normalized, now);
        if (!Files.isRegularFile(normalized)) {
            if (cached != null) release(cached.location());
            TEXTURES.remove(normalized);
            TEXTURE_FILE_TIMES.remove(normalized);
            return null;
        }
        long modified = lastModified(normalized);
        Long oldModified = TEXTURE_FILE_TIMES.get(normalized);
        // Same modification time means the cached texture is still current; a changed time
        // releases the old one before reloading.
        if (cached != null && oldModified != null && oldModified == modified) return cached;
        if (cached != null) {
            release(cached.location());
            TEXTURES.remove(normalized);
            TEXTURE_FILE_TIMES.remove(normalized);
        }
        try (InputStream input = Files.newInputStream(normalized)) {
            NativeImage image = NativeImage.m_85058_(input);
            int width = Math.max(1, image.m_84982_());
            // Sizes are clamped to at least 1 so callers can divide by them.
            int height = Math.max(1, image.m_85084_());
            // A unique, versioned path keeps a replaced photo from reusing a stale texture.
            String name = "gallery/runtime_" + Integer.toUnsignedString(normalized.toString().hashCode(), 16)
                + "_" + Long.toUnsignedString(TEXTURE_SEQUENCE.incrementAndGet(), 36);
            ResourceLocation location = new ResourceLocation("newphone", name);
            DynamicTexture texture = new DynamicTexture(image);
            texture.m_117960_(true, false);
            minecraft.m_91097_().m_118495_(location, texture);
            LIVE_TEXTURES.put(location, texture);
            GalleryTexture result = new GalleryTexture(location, width, height);
            TEXTURES.put(normalized, result);
            TEXTURE_FILE_TIMES.put(normalized, modified);
            // Example: loading a 25th photo evicts the least recently used path, releases its
            // texture and drops its time entries.
            while (TEXTURES.size() > MAX_CACHED_TEXTURES) {
                Path oldest = TEXTURES.keySet().iterator().next();
                GalleryTexture old = TEXTURES.remove(oldest);
                release(old.location());
                TEXTURE_FILE_TIMES.remove(oldest);
                TEXTURE_CHECK_TIMES.remove(oldest);
            }
            return result;
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    private static void refresh(Minecraft minecraft, boolean force) {
        if (minecraft == null) return;
        long now = System.currentTimeMillis();
        if (!force && now - lastRefreshAt < 900L) return;
        lastRefreshAt = now;
        // Cleared before scanning, so a missing folder or a failed listing leaves an empty or
        // partial list rather than stale paths.
        PHOTOS.clear();
        Path screenshotDir = minecraft.f_91069_.toPath().resolve("screenshots");
        if (!Files.isDirectory(screenshotDir)) return;
        try (Stream<Path> stream = Files.list(screenshotDir)) {
            // Matches .png without regard to case and orders by modification time, newest first;
            // files whose time cannot be read count as 0 and sort last.
            stream.filter(path -> Files.isRegularFile(path)
                    && path.getFileName().toString().toLowerCase().endsWith(".png"))
                .sorted(Comparator.comparingLong(PhoneGalleryStore::lastModified).reversed())
                .forEach(PHOTOS::add);
        } catch (IOException ignored) {
        }
    }

    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    public static synchronized void resetSession() {
        // Iterates a copy because release removes entries from LIVE_TEXTURES.
        for (ResourceLocation location : new ArrayList<>(LIVE_TEXTURES.keySet())) release(location);
        PHOTOS.clear();
        TEXTURES.clear();
        TEXTURE_FILE_TIMES.clear();
        TEXTURE_CHECK_TIMES.clear();
        lastRefreshAt = 0L;
    }

    /**
     * Unregisters the location through m_118513_ when a client instance exists, ignoring runtime
     * failures; the LIVE_TEXTURES entry is dropped either way.
     */
    private static void release(ResourceLocation location) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && location != null) {
            try {
                minecraft.m_91097_().m_118513_(location);
            } catch (RuntimeException ignored) {
            }
        }
        LIVE_TEXTURES.remove(location);
    }

    public record GalleryTexture(ResourceLocation location, int width, int height) {
    }
}
