/*
 * Checks whether uploaded image bytes are a small PNG or JPEG. It reads only the header dimensions
 * through the first ImageIO reader found, without decoding pixels.
 */
package com.syvatro.newphone.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public final class PhoneImageLimits {
    private static final int MAX_EDGE = 4096;
    private static final long MAX_PIXELS = 4194304L;

    private PhoneImageLimits() {
    }

    /**
     * Needs 1 to 30000 bytes, a format name of PNG or JPEG, and positive sides of at most 4096
     * with at most 4194304 pixels in total. For example 4096x1024 equals the limit and passes,
     * while 4096x1025 fails.
     */
    public static boolean accepts(byte[] bytes) {
        if (bytes == null || bytes.length == 0 || bytes.length > 30000) {
            return false;
        }

        try (MemoryCacheImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                return false;
            }

            ImageReader reader = readers.next();
            try {
                String format = reader.getFormatName();
                if (!"PNG".equalsIgnoreCase(format) && !"JPEG".equalsIgnoreCase(format)) {
                    return false;
                }

                // Forward-only seeking and ignored metadata keep the reader from caching or
                // parsing more than the header needs.
                reader.setInput(input, true, true);
                int width = reader.getWidth(0);
                int height = reader.getHeight(0);
                return width > 0 && height > 0
                        && width <= MAX_EDGE
                        && height <= MAX_EDGE
                        && (long) width * height <= MAX_PIXELS;
            } finally {
                // Runs on every exit path, including the early format rejection.
                reader.dispose();
            }
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }
}
