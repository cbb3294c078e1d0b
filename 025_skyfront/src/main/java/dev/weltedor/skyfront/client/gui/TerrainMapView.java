package dev.weltedor.skyfront.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import dev.weltedor.skyfront.client.ClientWorldMapData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders the world minimap ({@link ClientWorldMapData}) onto a GUI. The
 * terrain colors are decoded into a {@link DynamicTexture}, which is rebuilt
 * only when the map data version changes, and drawn around the cached chunk
 * center moved by an offset supplied at the call site.
 */
@OnlyIn(Dist.CLIENT)
public class TerrainMapView implements AutoCloseable {

    private final ResourceLocation textureId;

    private DynamicTexture texture;
    /**
     * Starts at -1 so the first ensureTexture call builds, unless the data reports version -1;
     * close() resets it the same way.
     */
    private int builtVersion = -1;
    private int textureSize;

    public TerrainMapView(final ResourceLocation textureId) {
        this.textureId = textureId;
    }

    /**
     * Rebuilds only when data exists and its version differs from the one built. On any early
     * return the previous texture, if any, stays in use.
     */
    private void ensureTexture() {
        final ClientWorldMapData data = ClientWorldMapData.getInstance();
        if (!data.hasData() || data.getVersion() == builtVersion) {
            return;
        }
        // One pixel per chunk, covering the radius on both sides plus the center chunk: radius 8
        // gives a 17×17 image.
        final int size = data.getRadiusChunks() * 2 + 1;
        final int[] colors = data.getColors();
        // builtVersion is left unchanged here, so the next call retries with the same version.
        if (colors.length < size * size) {
            return; // color array does not cover the full square yet
        }
        final NativeImage image = new NativeImage(size, size, false);
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                // Colors are row-major by z: index z * size + x.
                final int c = colors[z * size + x];
                // Only an all-zero value is transparent. Every other value is drawn opaque,
                // including black.
                if (c == 0) {
                    image.m_84988_(x, z, 0); // transparent
                    continue;
                }
                // The top byte of c is ignored and alpha is forced to 0xFF. Example: 0x336699 is
                // written as 0xFF996633.
                final int r = (c >> 16) & 0xFF;
                final int g = (c >> 8) & 0xFF;
                final int b = c & 0xFF;
                image.m_84988_(x, z, 0xFF000000 | (b << 16) | (g << 8) | r); // ABGR
            }
        }
        // The old texture is released under the same id before the new one is registered in its
        // place.
        if (texture != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(textureId);
        }
        texture = new DynamicTexture(image);
        Minecraft.m_91087_().m_91097_().m_118495_(textureId, texture);
        // The version is recorded only after a complete build.
        builtVersion = data.getVersion();
        textureSize = size;
    }

    /**
     * Blits the map, clipped to a square centered on screen point
     * ({@code centerX}, {@code centerY}).
     *
     * @param halfSide half the on-screen square size
     * @param worldX   world x shown at the center
     * @param worldZ   world z shown at the center
     * @param scale    gui pixels per world block
     * @param targetX  x offset in world blocks added to the map position
     * @param targetZ  z offset in world blocks added to the map position
     */
    public void render(final GuiGraphics graphics, final int centerX, final int centerY,
                       final int halfSide, final double worldX, final double worldZ,
                       final float scale, final float targetX, final float targetZ) {
        // A brightness of 1 skips the tint calls.
        this.render(graphics, centerX, centerY, halfSide, worldX, worldZ, scale, targetX, targetZ, 1f);
    }

    public void render(final GuiGraphics graphics, final int centerX, final int centerY,
                       final int halfSide, final double worldX, final double worldZ,
                       final float scale, final float targetX, final float targetZ,
                       final float brightness) {
        ensureTexture();
        // Still null until complete data has arrived once.
        if (texture == null) {
            return;
        }
        final ClientWorldMapData data = ClientWorldMapData.getInstance();
        // The texture's top-left pixel is the terrain's minimum chunk corner.
        final double originX = (data.getCenterChunkX() - data.getRadiusChunks()) * 16.0;
        final double originZ = (data.getCenterChunkZ() - data.getRadiusChunks()) * 16.0;
        // Places worldX at centerX. Example: originX -128, worldX 0, targetX 0, scale 2 gives
        // drawX = centerX - 256.
        final int drawX = centerX + Math.round((float) ((originX - worldX + targetX) * scale));
        final int drawY = centerY + Math.round((float) ((originZ - worldZ + targetZ) * scale));
        // Each pixel spans one chunk of 16 blocks: size 17 at scale 0.5 draws 136 gui pixels.
        final int drawSize = Math.round(textureSize * 16f * scale);
        // Very small scales round to zero, so nothing is drawn.
        if (drawSize <= 0) {
            return;
        }
        // Clip square of side 2 * halfSide around the center. It is ended by the last call below.
        graphics.m_280588_(centerX - halfSide, centerY - halfSide, centerX + halfSide, centerY + halfSide);
        // The tint is reset to white after the blit so later draws are not darkened.
        if (brightness != 1f) {
            graphics.m_280246_(brightness, brightness, brightness, 1f);
        }
        // The whole texture is the source region, stretched to drawSize.
        graphics.m_280411_(textureId, drawX, drawY, drawSize, drawSize,
                0f, 0f, textureSize, textureSize, textureSize, textureSize);
        if (brightness != 1f) {
            graphics.m_280246_(1f, 1f, 1f, 1f);
        }
        graphics.m_280618_();
    }

    @Override
    public void close() {
        // Repeat calls do nothing. Resetting builtVersion makes a later render rebuild.
        if (texture != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(textureId);
            texture = null;
            builtVersion = -1;
        }
    }
}
