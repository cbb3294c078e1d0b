// Stand-in for Minecraft's NativeImage: an image held as an int array of ABGR pixels (as the game keeps them);
// reading decodes PNG or JPEG bytes with ImageIO. Texture downloads leave the pixels as they are (nothing is drawn).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read(InputStream) */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: unknown format");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.pixels[y * out.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
            }
        }
        return out;
    }

    /** read(byte[]) */
    public static NativeImage m_271751_(byte[] bytes) throws IOException {
        return m_85058_(new ByteArrayInputStream(bytes));
    }

    /** getWidth() */
    public int m_84982_() {
        return width;
    }

    /** getHeight() */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA(int, int): the ABGR pixel. */
    public int m_84985_(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    /** setPixelRGBA(int, int, int) */
    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(%s, %s) outside of image bounds (%s, %s)".formatted(x, y, width, height));
        }
    }

    /** copyFrom(NativeImage) */
    public void m_85054_(NativeImage other) {
        // Different sizes throw here. For images of different sizes, the game's copyFrom copies
        // only the area where the two overlap.
        if (other.width != width || other.height != height) throw new UnsupportedOperationException("Image size mismatch");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    /** downloadTexture(int, boolean): there is no GPU texture to read; the pixels stay. */
    public void m_85045_(int level, boolean opaque) {
    }

    /** flipY() */
    public void m_85122_() {
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                int a = y * width + x, b = (height - 1 - y) * width + x;
                int t = pixels[a];
                pixels[a] = pixels[b];
                pixels[b] = t;
            }
        }
    }

    /** writeToFile(File): as a PNG. */
    public void m_85056_(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = m_84985_(x, y);
                img.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF);
            }
        }
        if (!ImageIO.write(img, "png", file)) throw new IOException("No PNG writer");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
