/*
 * Renders the phone's GPS map: a terrain image sampled from the client's loaded world, cropped to
 * a screen rectangle, with the heading beam, route, waypoint, selection and player drawn over it.
 * Every public draw call funnels into drawMapInternal, which builds a Projection, paints the fog
 * background, asks ensureCache for a crop of a cached texture and then draws the overlays. Two
 * static TerrainCache instances, one for the full map and one shared by the small maps, each own a
 * texture and at most one PendingBuild. A build samples a bounded number of world columns per
 * call, is shaded and uploaded once complete, and only then replaces the cache's recorded centre,
 * step and size. The texture carries a CACHE_MARGIN border around the visible area, so small moves
 * re-crop the same image instead of rebuilding it.
 */
package com.syvatro.newphone.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.math.Axis;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

public final class PhoneGpsMapRenderer {
    /**
     * An index into ZOOM_STEPS rather than a scale, so 1 means two blocks per screen pixel.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 1;

    /**
     * Blocks per screen pixel for each zoom index; clampZoom keeps indices within 0..3.
     */
    private static final int[] ZOOM_STEPS = {1, 2, 4, 8};
    /**
     * Texels of extra terrain kept on every side of the visible crop, so the view can drift up to
     * this many texels before the crop falls outside the texture.
     */
    private static final int CACHE_MARGIN = 24;
    /**
     * Upper bound on texture pixels, margin included, that samplingStride must fit the full map
     * into by raising the screen stride.
     */
    private static final int FULL_MAX_CACHE_PIXELS = 45_000;
    /**
     * The same bound for the small maps, which also never sample finer than every
     * MINIMAP_MIN_SCREEN_STRIDE screen pixels.
     */
    private static final int MINIMAP_MAX_CACHE_PIXELS = 12_000;
    private static final int MINIMAP_MIN_SCREEN_STRIDE = 2;
    /**
     * Sampling in one advanceBuild call stops after this many columns or once BUILD_BUDGET_NANOS
     * have passed, whichever comes first.
     */
    private static final int MAX_BUILD_SAMPLES_PER_FRAME = 1_024;
    private static final long BUILD_BUDGET_NANOS = 1_750_000L;
    /**
     * A cache that contains unloaded columns is rebuilt once it is this old, so terrain that has
     * since loaded appears.
     */
    private static final long UNLOADED_REFRESH_MS = 5_000L;
    /**
     * Marks a column that could not be sampled; shading skips it and the build counts it as
     * unloaded.
     */
    private static final int UNLOADED_HEIGHT = Integer.MIN_VALUE;
    /**
     * Each cache uploads under its own location, so the full map and the small maps never
     * overwrite each other's texture.
     */
    private static final ResourceLocation MAP_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("newphone", "dynamic/gps_map");
    private static final ResourceLocation MINIMAP_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("newphone", "dynamic/gps_minimap");

    /**
     * Used by both public drawMap overloads that take a centre; MINIMAP_CACHE serves drawMinimap
     * and the square drawMap.
     */
    private static final TerrainCache FULL_CACHE = new TerrainCache();
    private static final TerrainCache MINIMAP_CACHE = new TerrainCache();

    private PhoneGpsMapRenderer() {
    }

    /**
     * Resets both caches, so the next draw in either one starts a fresh build.
     */
    public static void clearWorldCache() {
        clearWorldCache(FULL_CACHE);
        clearWorldCache(MINIMAP_CACHE);
    }

    /**
     * Drops any pending build and clears the recorded world identity and timers; the texture
     * itself is kept, so a later upload of the same size can reuse its pixels.
     */
    private static void clearWorldCache(TerrainCache cache) {
        cache.pending = null;
        cache.level = null;
        cache.dimension = "";
        cache.refreshedAt = 0L;
        cache.retryBuildAt = 0L;
        cache.hadUnloadedSamples = false;
    }

    /**
     * Draws a square terrain map centred on the player at the default zoom, using the minimap cache.
     */
    public static void drawMap(GuiGraphics graphics, Minecraft minecraft, int left, int top, int size, boolean showRoute) {
        // The centre is always the player's current location here, and no selection or route is
        // drawn from a caller-chosen point.
        PhoneGpsState.Location center = PhoneGpsState.currentLocation(minecraft);
        drawMapInternal(
                graphics,
                minecraft,
                left,
                top,
                size,
                size,
                center,
                DEFAULT_ZOOM_LEVEL,
                null,
                showRoute,
                MapStyle.TERRAIN,
                false,
                MINIMAP_CACHE,
                MINIMAP_TEXTURE,
                MINIMAP_MIN_SCREEN_STRIDE,
                MINIMAP_MAX_CACHE_PIXELS
        );
    }

    /**
     * Centres on the player like the square map but lets the caller pick zoom, style and
     * selection, returning the Projection so clicks can be mapped back to world positions.
     */
    public static Projection drawMinimap(
            GuiGraphics graphics,
            Minecraft minecraft,
            int left,
            int top,
            int width,
            int height,
            int zoomLevel,
            PhoneGpsState.Location selected,
            boolean showRoute,
            MapStyle style
    ) {
        PhoneGpsState.Location center = PhoneGpsState.currentLocation(minecraft);
        return drawMapInternal(
                graphics,
                minecraft,
                left,
                top,
                width,
                height,
                center,
                zoomLevel,
                selected,
                showRoute,
                style,
                false,
                MINIMAP_CACHE,
                MINIMAP_TEXTURE,
                MINIMAP_MIN_SCREEN_STRIDE,
                MINIMAP_MAX_CACHE_PIXELS
        );
    }

    /**
     * Delegates with interactivePan set to false, so a view change may request a new build
     * straight away.
     */
    public static Projection drawMap(
            GuiGraphics graphics,
            Minecraft minecraft,
            int left,
            int top,
            int width,
            int height,
            PhoneGpsState.Location center,
            int zoomLevel,
            PhoneGpsState.Location selected,
            boolean showRoute,
            MapStyle style
    ) {
        return drawMap(graphics, minecraft, left, top, width, height, center, zoomLevel, selected, showRoute, style, false);
    }

    /**
     * With interactivePan true no new build is requested while the view moves; a pending build
     * that still matches and covers the view keeps advancing.
     */
    public static Projection drawMap(
            GuiGraphics graphics,
            Minecraft minecraft,
            int left,
            int top,
            int width,
            int height,
            PhoneGpsState.Location center,
            int zoomLevel,
            PhoneGpsState.Location selected,
            boolean showRoute,
            MapStyle style,
            boolean interactivePan
    ) {
        return drawMapInternal(
                graphics,
                minecraft,
                left,
                top,
                width,
                height,
                center,
                zoomLevel,
                selected,
                showRoute,
                style,
                interactivePan,
                FULL_CACHE,
                MAP_TEXTURE,
                1,
                FULL_MAX_CACHE_PIXELS
        );
    }

    /**
     * Order matters: background first, then the cached terrain, then overlays inside the map
     * bounds, then the edge lines on top of everything.
     */
    private static Projection drawMapInternal(
            GuiGraphics graphics,
            Minecraft minecraft,
            int left,
            int top,
            int width,
            int height,
            PhoneGpsState.Location center,
            int zoomLevel,
            PhoneGpsState.Location selected,
            boolean showRoute,
            MapStyle style,
            boolean interactivePan,
            TerrainCache cache,
            ResourceLocation textureLocation,
            int minimumScreenStride,
            int maxCachePixels
    ) {
        // A null centre falls back to the player's location, so callers may pass null for "follow
        // the player".
        PhoneGpsState.Location safeCenter = center == null ? PhoneGpsState.currentLocation(minecraft) : center;
        int safeZoom = clampZoom(zoomLevel);
        // The Projection constructor clamps the zoom and recomputes blocksPerPixel itself, so the
        // value passed here only has to agree with it.
        Projection projection = new Projection(left, top, Math.max(0, width), Math.max(0, height), safeCenter, safeZoom, ZOOM_STEPS[safeZoom]);
        // With no graphics or a zero-sized area nothing is drawn, but the Projection is still
        // returned for coordinate mapping.
        if (graphics == null || projection.width() <= 0 || projection.height() <= 0) {
            return projection;
        }

        MapStyle safeStyle = style == null ? MapStyle.TERRAIN : style;
        // The fog colour under the whole area shows through wherever the cached texture does not
        // reach, such as during the first build.
        graphics.m_280509_(left, top, left + width, top + height, fogColor(safeCenter.dimension(), safeStyle, 0, 0));
        CacheView view = ensureCache(
                minecraft,
                projection,
                safeStyle,
                interactivePan,
                cache,
                textureLocation,
                minimumScreenStride,
                maxCachePixels
        );
        // A null view means no texture fits this world, style and size yet, so only the fog
        // background shows this frame.
        if (view != null) {
            drawCacheView(graphics, textureLocation, cache, projection, view);
        }

        // Overlays are confined to the map rectangle between this call and the matching one after
        // them, so markers pinned near an edge never spill outside.
        graphics.m_280588_(left, top, left + width, top + height);
        drawOverlays(graphics, minecraft, projection, selected, showRoute);
        graphics.m_280618_();
        // Drawn after the overlay clip ends, so the edge lines sit above markers pinned to the
        // border.
        drawMapEdge(graphics, left, top, width, height);
        return projection;
    }

    /**
     * Decides whether the cached texture can serve this view, starts or advances a build when it
     * cannot, and returns the crop to draw or null when no compatible texture exists.
     */
    private static CacheView ensureCache(
            Minecraft minecraft,
            Projection projection,
            MapStyle style,
            boolean interactivePan,
            TerrainCache cache,
            ResourceLocation textureLocation,
            int minimumScreenStride,
            int maxCachePixels
    ) {
        // Without a client there is nothing to sample; only the fog background is drawn.
        if (minecraft == null) {
            return null;
        }

        // Example: a 300 by 200 full map gives stride 2, so the crop is 150 by 100 texels; at zoom
        // 1 each texel then covers 2 * 2 = 4 blocks.
        int screenStride = samplingStride(projection.width(), projection.height(), minimumScreenStride, maxCachePixels);
        int sourceWidth = ceilDiv(projection.width(), screenStride);
        int sourceHeight = ceilDiv(projection.height(), screenStride);
        int sampleStep = projection.blocksPerPixel() * screenStride;
        // Centres are snapped to the sample step, so small player moves keep the same wanted
        // centre; 103 with step 4 becomes 104.
        int wantedCenterX = quantize(projection.center().x(), sampleStep);
        int wantedCenterZ = quantize(projection.center().z(), sampleStep);
        // Null when the client's level is another dimension; samples then become fog marked as
        // unloaded.
        Level level = matchingLevel(minecraft, projection.center().dimension());
        long now = System.currentTimeMillis();

        // The texture is usable only if it was built for this level, dimension, style, step and
        // crop size.
        boolean compatible = cache.texture != null
                && cache.level == level
                && Objects.equals(cache.dimension, projection.center().dimension())
                && cache.style == style
                && cache.sampleStep == sampleStep
                && cache.sourceWidth == sourceWidth
                && cache.sourceHeight == sourceHeight;
        // The crop offset in texels: with cache centre 104, view centre 130 and step 4 it is 24 +
        // 26 / 4 = 30.5, a fractional offset that scrolls smoothly.
        float sourceX = compatible ? (float) (CACHE_MARGIN + ((double) projection.center().x() - cache.centerX) / sampleStep) : CACHE_MARGIN;
        float sourceY = compatible ? (float) (CACHE_MARGIN + ((double) projection.center().z() - cache.centerZ) / sampleStep) : CACHE_MARGIN;
        // The crop must lie wholly inside the texture; with width 150 inside a 198-texel texture,
        // offsets 0 to 48 fit.
        boolean cropFits = compatible
                && sourceX >= 0.0F
                && sourceY >= 0.0F
                && sourceX + sourceWidth <= cache.textureWidth
                && sourceY + sourceHeight <= cache.textureHeight;
        // An otherwise fitting cache is rebuilt every UNLOADED_REFRESH_MS while it still contains
        // unloaded columns.
        boolean refreshUnloaded = compatible
                && cropFits
                && level != null
                && cache.hadUnloadedSamples
                && now - cache.refreshedAt >= UNLOADED_REFRESH_MS;
        boolean needsBuild = !compatible || !cropFits || refreshUnloaded;
        // A failed upload sets retryBuildAt, which holds back new requests for a second.
        if (!interactivePan && needsBuild && now >= cache.retryBuildAt) {
            requestBuild(cache, level, projection.center().dimension(), style, wantedCenterX, wantedCenterZ, sampleStep, sourceWidth, sourceHeight);
        }

        if (cache.pending != null) {
            // A pending build keeps running only while it still fits the current view; otherwise
            // its partial work is discarded.
            if (cache.pending.matches(level, projection.center().dimension(), style, sampleStep, sourceWidth, sourceHeight)
                    && cache.pending.covers(wantedCenterX, wantedCenterZ)) {
                // This call may finish the build and replace the cache fields, which is why
                // compatibility is checked again below.
                advanceBuild(minecraft, cache, textureLocation);
            } else {
                cache.pending = null;
            }
        }

        // Recomputed because advanceBuild may have just committed a new texture with a new centre
        // and size.
        compatible = cache.texture != null
                && cache.level == level
                && Objects.equals(cache.dimension, projection.center().dimension())
                && cache.style == style
                && cache.sampleStep == sampleStep
                && cache.sourceWidth == sourceWidth
                && cache.sourceHeight == sourceHeight;
        if (!compatible) {
            return null;
        }
        // While a rebuild is pending the old texture can still be compatible but sit off centre,
        // so this offset may fall partly outside the texture; drawCacheView clips that case.
        sourceX = (float) (CACHE_MARGIN + ((double) projection.center().x() - cache.centerX) / sampleStep);
        sourceY = (float) (CACHE_MARGIN + ((double) projection.center().z() - cache.centerZ) / sampleStep);
        return new CacheView(sourceX, sourceY, sourceWidth, sourceHeight);
    }

    /**
     * Draws the crop scaled over the map rectangle, clipping to the part of the crop that has
     * texture behind it.
     */
    private static void drawCacheView(GuiGraphics graphics, ResourceLocation textureLocation, TerrainCache cache, Projection projection, CacheView view) {
        float sourceRight = view.sourceX + view.sourceWidth;
        float sourceBottom = view.sourceY + view.sourceHeight;

        // Only the part of the crop that lies inside the texture is drawn. The scissor is integer
        // based, so the visible rectangle is rounded inward to whole screen pixels.
        float visibleSourceLeft = Math.max(0.0F, view.sourceX);
        float visibleSourceTop = Math.max(0.0F, view.sourceY);
        float visibleSourceRight = Math.min(cache.textureWidth, sourceRight);
        float visibleSourceBottom = Math.min(cache.textureHeight, sourceBottom);
        if (visibleSourceRight <= visibleSourceLeft || visibleSourceBottom <= visibleSourceTop) {
            return;
        }

        // When the whole crop lies inside the texture no clip is needed.
        boolean fullView = visibleSourceLeft == view.sourceX
                && visibleSourceTop == view.sourceY
                && visibleSourceRight == sourceRight
                && visibleSourceBottom == sourceBottom;
        if (!fullView) {
            // Example: crop offset -3 with crop width 150 on a 300-pixel map gives scale 2, so the
            // left edge of the clip is ceil(3 * 2) = 6 pixels in from the map's left.
            double scaleX = projection.width() / (double) view.sourceWidth;
            double scaleY = projection.height() / (double) view.sourceHeight;
            int clipLeft = projection.left() + (int) Math.ceil((visibleSourceLeft - view.sourceX) * scaleX);
            int clipTop = projection.top() + (int) Math.ceil((visibleSourceTop - view.sourceY) * scaleY);
            int clipRight = projection.left() + (int) Math.floor((visibleSourceRight - view.sourceX) * scaleX);
            int clipBottom = projection.top() + (int) Math.floor((visibleSourceBottom - view.sourceY) * scaleY);

            clipLeft = clamp(clipLeft, projection.left(), projection.left() + projection.width());
            clipTop = clamp(clipTop, projection.top(), projection.top() + projection.height());
            clipRight = clamp(clipRight, projection.left(), projection.left() + projection.width());
            clipBottom = clamp(clipBottom, projection.top(), projection.top() + projection.height());
            // Rounding inward can leave no whole pixel, in which case nothing is drawn.
            if (clipRight <= clipLeft || clipBottom <= clipTop) {
                return;
            }
            graphics.m_280588_(clipLeft, clipTop, clipRight, clipBottom);
        }

        // The crop is stretched over the full map rectangle even when clipped; the clip then hides
        // the part that lies beyond the texture edge.
        graphics.m_280411_(
                textureLocation,
                projection.left(),
                projection.top(),
                projection.width(),
                projection.height(),
                view.sourceX,
                view.sourceY,
                view.sourceWidth,
                view.sourceHeight,
                cache.textureWidth,
                cache.textureHeight
        );
        // Ends only the clip opened above, leaving any caller's clip state as it was.
        if (!fullView) {
            graphics.m_280618_();
        }
    }

    /**
     * Keeps an existing pending build when it matches and still covers the wanted centre, so a
     * request every frame does not restart progress.
     */
    private static void requestBuild(
            TerrainCache cache,
            Level level,
            String dimension,
            MapStyle style,
            int centerX,
            int centerZ,
            int sampleStep,
            int sourceWidth,
            int sourceHeight
    ) {
        PendingBuild pending = cache.pending;
        if (pending != null
                && pending.matches(level, dimension, style, sampleStep, sourceWidth, sourceHeight)
                && pending.covers(centerX, centerZ)) {
            return;
        }
        // Replacing the pending build discards whatever it had already sampled.
        cache.pending = new PendingBuild(level, dimension, style, centerX, centerZ, sampleStep, sourceWidth, sourceHeight);
    }

    /**
     * Runs in two phases across calls: sample columns within the frame budget, then, on a later
     * call, shade, upload and commit.
     */
    private static void advanceBuild(Minecraft minecraft, TerrainCache cache, ResourceLocation textureLocation) {
        PendingBuild build = cache.pending;
        if (build == null) {
            return;
        }
        int total = build.colors.length;
        // Example: a 198 by 148 texture has 29,304 columns, which needs at least 29 calls at 1,024
        // samples each.
        if (build.nextSample < total) {
            long deadline = System.nanoTime() + BUILD_BUDGET_NANOS;
            int processed = 0;
            while (build.nextSample < total && processed < MAX_BUILD_SAMPLES_PER_FRAME) {
                int index = build.nextSample++;
                // Samples are taken row by row; index 400 in a 198-wide texture is row 2, column
                // 4.
                int row = index / build.textureWidth;
                int col = index - row * build.textureWidth;
                // Column 0 sits at originX and each further column is sampleStep blocks east, and
                // rows likewise step south.
                int worldX = build.originX + col * build.sampleStep;
                int worldZ = build.originZ + row * build.sampleStep;
                TerrainSample sample = sample(minecraft, build.level, build.dimension, worldX, worldZ, build.samplePos, build.style);
                build.colors[index] = sample.color();
                build.heights[index] = sample.height();
                build.waterDepths[index] = sample.waterDepth();
                if (sample.height() == UNLOADED_HEIGHT) {
                    build.unloadedSamples++;
                }
                processed++;

                // The time budget is checked only every 32 samples.
                if ((processed & 31) == 0 && System.nanoTime() >= deadline) {
                    return;
                }
            }
            // Returns even after the final sample, so shading and upload always happen on the next
            // call.
            return;
        }

        // Shading needs every height in place, because each texel compares itself with its west
        // and north neighbours.
        shadeTerrain(build.colors, build.heights, build.waterDepths, build.textureWidth, build.textureHeight, build.style);
        // Nothing is committed on failure, so the previous texture and its geometry stay in use.
        if (!uploadTexture(minecraft, cache, textureLocation, build.colors, build.textureWidth, build.textureHeight)) {
            // A failed upload drops this build and allows a new one after a second.
            cache.pending = null;
            cache.retryBuildAt = System.currentTimeMillis() + 1_000L;
            return;
        }
        // Geometry is committed only after a successful upload, so ensureCache never crops with
        // sizes the texture does not have.
        cache.level = build.level;
        cache.dimension = build.dimension;
        cache.style = build.style;
        cache.centerX = build.centerX;
        cache.centerZ = build.centerZ;
        cache.sampleStep = build.sampleStep;
        cache.sourceWidth = build.sourceWidth;
        cache.sourceHeight = build.sourceHeight;
        cache.textureWidth = build.textureWidth;
        cache.textureHeight = build.textureHeight;
        cache.refreshedAt = System.currentTimeMillis();
        // Drives the periodic refresh in ensureCache for partly unloaded terrain.
        cache.hadUnloadedSamples = build.unloadedSamples > 0;
        cache.pending = null;
        cache.retryBuildAt = 0L;
    }

    /**
     * Writes the colours into the cache's existing image when the size matches, otherwise into a
     * new texture registered under textureLocation; returns false when a runtime exception
     * interrupts either path.
     */
    private static boolean uploadTexture(Minecraft minecraft, TerrainCache cache, ResourceLocation textureLocation, int[] colors, int width, int height) {
        NativeImage pixels = cache.texture == null ? null : cache.texture.m_117991_();
        // Reuse needs the exact width and height, so any change of step or crop size allocates a
        // new image.
        boolean canReuse = pixels != null && pixels.m_84982_() == width && pixels.m_85084_() == height;
        NativeImage target = canReuse ? pixels : new NativeImage(width, height, false);
        try {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Colours are ARGB and are converted per pixel before being written, with
                    // row-major indexing matching the build arrays.
                    target.m_84988_(x, y, argbToAbgr(colors[y * width + x]));
                }
            }

            if (canReuse) {
                cache.texture.m_117985_();
            } else {
                // The old texture is released before the replacement is registered under the same
                // location.
                if (cache.texture != null) {
                    minecraft.m_91097_().m_118513_(textureLocation);
                }
                DynamicTexture replacement = new DynamicTexture(target);
                replacement.m_117960_(false, false);
                minecraft.m_91097_().m_118495_(textureLocation, replacement);
                cache.texture = replacement;
            }
            return true;
        } catch (RuntimeException exception) {
            // Only an image allocated here is closed; a reused image still belongs to the cache's
            // texture.
            if (!canReuse) {
                target.close();
            }
            return false;
        }
    }

    /**
     * Returns one column's colour, surface height and water depth, or fog with UNLOADED_HEIGHT
     * when there is no level, the check at the column's lowest position fails, or a runtime
     * exception occurs.
     */
    private static TerrainSample sample(Minecraft minecraft, Level level, String dimension, int x, int z, BlockPos.MutableBlockPos pos, MapStyle style) {
        if (level == null) {
            return new TerrainSample(fogColor(dimension, style, x, z), UNLOADED_HEIGHT, 0);
        }

        // The check is made at the level's lowest height, before any block in the column is read.
        pos.m_122178_(x, level.m_141937_(), z);
        if (!level.m_46805_(pos)) {
            return new TerrainSample(fogColor(dimension, style, x, z), UNLOADED_HEIGHT, 0);
        }

        try {
            // The heightmap gives the height above the top block, so one is subtracted; the clamp
            // keeps the result inside the level's height range.
            int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            surfaceY = clamp(surfaceY, level.m_141937_(), level.m_151558_() - 1);
            pos.m_122178_(x, surfaceY, z);
            BlockState state = level.m_8055_(pos);
            int colorY = surfaceY;
            int depth = 0;

            // Step down at most 8 blocks past air and blocks without a map colour.
            while (depth < 8
                    && (state.m_60795_() || state.m_284242_(level, pos) == MapColor.f_283808_)
                    && colorY > level.m_141937_()) {
                colorY--;
                pos.m_142448_(colorY);
                state = level.m_8055_(pos);
                depth++;
            }

            // Water is judged from the block reached after stepping down, but its depth is
            // measured from surfaceY.
            boolean water = state.m_60819_().m_205070_(FluidTags.f_13131_);
            int waterDepth = water ? waterDepth(level, x, surfaceY, z) : 0;
            pos.m_122178_(x, colorY, z);
            MapColor mapColor = state.m_284242_(level, pos);
            // Blocks without a usable map colour fall back to the position's fog colour rather
            // than black.
            int base = mapColor == null || mapColor == MapColor.f_283808_ || mapColor.f_283871_ == 0
                    ? fogColor(dimension, style, x, z)
                    : 0xFF000000 | mapColor.f_283871_;
            // A tint of -1 means none; otherwise the tint is blended in, more strongly for water.
            int tint = minecraft.m_91298_().m_92577_(state, level, pos, 0);
            if (tint != -1) {
                base = blend(base, 0xFF000000 | tint, water ? 0.78F : 0.62F);
            }
            // The height recorded is surfaceY, not the stepped-down colour height, so slopes
            // follow the top of the column.
            return new TerrainSample(applyStyle(base, style), surfaceY, waterDepth);
        } catch (RuntimeException ignored) {
            return new TerrainSample(fogColor(dimension, style, x, z), UNLOADED_HEIGHT, 0);
        }
    }

    /**
     * Example: a surface at 62 over a floor at 50 gives 12; negative depths become 0 and deep
     * water is capped at 32.
     */
    private static int waterDepth(Level level, int x, int surfaceY, int z) {
        int floorY = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
        return clamp(surfaceY - floorY, 0, 32);
    }

    /**
     * Darkens or lightens each loaded texel by its slope towards the west and north plus its water
     * depth; unloaded texels keep their fog colour.
     */
    private static void shadeTerrain(int[] colors, int[] heights, int[] waterDepths, int width, int height, MapStyle style) {
        int slopeStrength = style == MapStyle.CONTRAST ? 4 : 3;
        int maxShade = style == MapStyle.CONTRAST ? 38 : 28;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int index = row * width + col;
                int own = heights[index];
                if (own == UNLOADED_HEIGHT) {
                    continue;
                }

                // Missing or unloaded west/north neighbours count as level with this sample.
                int west = col > 0 && heights[index - 1] != UNLOADED_HEIGHT ? heights[index - 1] : own;
                int north = row > 0 && heights[index - width] != UNLOADED_HEIGHT ? heights[index - width] : own;
                // Example in TERRAIN style: own 70, west 68, north 72 gives 2 * 3 + (-2) * 2 = 2,
                // clamped to within 28.
                int slope = clamp((own - west) * slopeStrength + (own - north) * 2, -maxShade, maxShade);
                // Water depth 5 darkens by 10; the cap stops deep water from going near black.
                int depthShade = Math.min(style == MapStyle.CONTRAST ? 42 : 34, waterDepths[index] * 2);
                // With the example values the texel changes brightness by 2 - 10 = -8 on each
                // channel.
                colors[index] = brightness(colors[index], slope - depthShade);
            }
        }
    }

    /**
     * Overlays are drawn back to front: heading beam, route, selection, waypoint, then the player
     * dot on top.
     */
    private static void drawOverlays(GuiGraphics graphics, Minecraft minecraft, Projection projection, PhoneGpsState.Location selected, boolean showRoute) {
        // The player position comes from the live location, not the projection centre, because the
        // full map can be centred elsewhere.
        PhoneGpsState.Location player = PhoneGpsState.currentLocation(minecraft);
        PhoneGpsState.Location target = PhoneGpsState.targetLocation();
        // Player and target in another dimension than the view are not drawn at all.
        boolean playerDimension = sameDimension(player, projection.center());
        boolean targetDimension = sameDimension(target, projection.center());

        double playerX = projection.worldToScreenX(player.x());
        double playerY = projection.worldToScreenZ(player.z());
        boolean playerVisible = playerDimension && projection.contains(playerX, playerY);
        if (playerVisible && minecraft != null && minecraft.f_91074_ != null) {
            drawHeadingBeam(graphics, projection, playerX, playerY, minecraft.f_91074_.m_5675_(minecraft.m_91296_()));
        }
        // The route needs both ends in this dimension but not on screen; drawRoute clips it to the
        // map.
        if (showRoute && playerDimension && targetDimension) {
            drawRoute(graphics, projection, playerX, playerY,
                    projection.worldToScreenX(target.x()), projection.worldToScreenZ(target.z()));
        }
        // The selection marker is skipped when it is exactly the target, since the waypoint
        // already marks that spot.
        if (sameDimension(selected, projection.center()) && !sameLocation(selected, target)) {
            drawSelectionMarker(graphics, projection, selected);
        }
        // The waypoint is always drawn when in this dimension, pinned to the edge when outside the
        // view.
        if (targetDimension) {
            drawWaypoint(graphics, projection, target);
        }
        if (playerVisible) {
            drawPlayerDot(graphics, (int) Math.round(playerX), (int) Math.round(playerY));
        }
    }

    /**
     * Draws a fading cone from the player's position in the facing direction, sized from the map's
     * smaller side.
     */
    private static void drawHeadingBeam(GuiGraphics graphics, Projection projection, double screenX, double screenY, float yawDegrees) {
        // Example: a 200-pixel map gives length round(34.0) = 34, far half width round(14.28) = 14
        // and bands round down to (34 - 5) / 14 = 2 pixels tall.
        int length = clamp(Math.round(Math.min(projection.width(), projection.height()) * 0.17F), 28, 52);
        int farHalfWidth = clamp(Math.round(length * 0.42F), 12, 22);
        int start = 5;
        int bandHeight = Math.max(2, (length - start) / 14);

        // Rotate the pose to the player's yaw and draw the beam as bands that widen and fade
        // with distance from the player.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(screenX, screenY, 0.0D);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(yawDegrees));
        for (int y = start; y < length; y += bandHeight) {
            int bottom = Math.min(length + 1, y + bandHeight);
            float progress = (y - start) / (float) Math.max(1, length - start);
            // The beam widens linearly from a half width of 2 near the player to farHalfWidth at
            // its far end.
            int outerHalf = Math.max(2, Math.round(2.0F + (farHalfWidth - 2) * progress));
            int middleHalf = Math.max(1, Math.round(outerHalf * 0.62F));
            int innerHalf = Math.max(1, Math.round(outerHalf * 0.30F));
            // Alpha fades linearly along the beam; the outer band goes from 24 to 3.
            int outerAlpha = Math.round(24.0F + (3.0F - 24.0F) * progress);
            int middleAlpha = Math.round(34.0F + (4.0F - 34.0F) * progress);
            int innerAlpha = Math.round(46.0F + (5.0F - 46.0F) * progress);
            graphics.m_280509_(-outerHalf, y, outerHalf + 1, bottom, (outerAlpha << 24) | 0x00BBDFFF);
            graphics.m_280509_(-middleHalf, y, middleHalf + 1, bottom, (middleAlpha << 24) | 0x00D9EEFF);
            graphics.m_280509_(-innerHalf, y, innerHalf + 1, bottom, (innerAlpha << 24) | 0x00F2FAFF);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Clips the segment to the map inset by one pixel at the top and left and two at the bottom
     * and right, then draws a dark wide line under a bright narrow one.
     */
    private static void drawRoute(GuiGraphics graphics, Projection projection, double x1, double y1, double x2, double y2) {
        double[] clipped = clipLine(x1, y1, x2, y2,
                projection.left() + 1.0D, projection.top() + 1.0D,
                projection.left() + projection.width() - 2.0D, projection.top() + projection.height() - 2.0D);
        if (clipped == null) {
            return;
        }
        int ax = (int) Math.round(clipped[0]);
        int ay = (int) Math.round(clipped[1]);
        int bx = (int) Math.round(clipped[2]);
        int by = (int) Math.round(clipped[3]);
        drawThickLine(graphics, ax, ay, bx, by, 2, 0xB51A2633);
        drawThickLine(graphics, ax, ay, bx, by, 1, 0xFF2D8CFF);
    }

    private static void drawWaypoint(GuiGraphics graphics, Projection projection, PhoneGpsState.Location location) {
        // Inset 9 keeps the whole pin inside the map when the target is off screen.
        MarkerPoint point = markerPoint(projection, location, 9);
        int x = point.x();
        int y = point.y();
        fillCircle(graphics, x + 1, y - 2, 8, 0x66000000);
        graphics.m_280509_(x - 2, y, x + 3, y + 7, 0xFFD93B3B);
        fillCircle(graphics, x, y - 3, 7, 0xFFFFFFFF);
        // A lighter red marks a waypoint pinned to the edge because its real position is outside
        // the view.
        fillCircle(graphics, x, y - 3, 5, point.outside() ? 0xFFFF645C : 0xFFE53935);
        fillCircle(graphics, x, y - 3, 2, 0xFFFFFFFF);
    }

    private static void drawSelectionMarker(GuiGraphics graphics, Projection projection, PhoneGpsState.Location location) {
        // Inset 10 matches the arms' reach of ten pixels from the centre, so the crosshair stays
        // inside the map.
        MarkerPoint point = markerPoint(projection, location, 10);
        int x = point.x();
        int y = point.y();
        drawCircleOutline(graphics, x, y, 8, 0xFFFFFFFF);
        drawCircleOutline(graphics, x, y, 6, point.outside() ? 0xFFFF7A70 : 0xFFFF3B30);
        graphics.m_280509_(x - 1, y - 10, x + 2, y - 4, 0xFFFF3B30);
        graphics.m_280509_(x - 1, y + 5, x + 2, y + 11, 0xFFFF3B30);
        graphics.m_280509_(x - 10, y - 1, x - 4, y + 2, 0xFFFF3B30);
        graphics.m_280509_(x + 5, y - 1, x + 11, y + 2, 0xFFFF3B30);
        fillCircle(graphics, x, y, 2, 0xFFFF3B30);
    }

    /**
     * Projects a location to screen and clamps it to the map shrunk by the inset, flagging whether
     * it was outside.
     */
    private static MarkerPoint markerPoint(Projection projection, PhoneGpsState.Location location, int inset) {
        double rawX = projection.worldToScreenX(location.x());
        double rawY = projection.worldToScreenZ(location.z());
        boolean outside = !projection.contains(rawX, rawY);
        // Example: left 0, width 100, inset 9 gives an x range of 9 to 90; on a 10-pixel map the
        // inset shrinks to 5.
        int minX = projection.left() + Math.min(inset, Math.max(0, projection.width() / 2));
        int maxX = projection.left() + projection.width() - 1 - Math.min(inset, Math.max(0, projection.width() / 2));
        int minY = projection.top() + Math.min(inset, Math.max(0, projection.height() / 2));
        int maxY = projection.top() + projection.height() - 1 - Math.min(inset, Math.max(0, projection.height() / 2));
        // Min and max are reordered so the clamp stays valid even if the shrunk range inverts.
        int x = clamp((int) Math.round(rawX), Math.min(minX, maxX), Math.max(minX, maxX));
        int y = clamp((int) Math.round(rawY), Math.min(minY, maxY), Math.max(minY, maxY));
        return new MarkerPoint(x, y, outside);
    }

    private static void drawPlayerDot(GuiGraphics graphics, int x, int y) {
        fillCircle(graphics, x + 1, y + 1, 7, 0x66000000);
        fillCircle(graphics, x, y, 6, 0xFFFFFFFF);
        fillCircle(graphics, x, y, 4, 0xFF1677FF);
        fillCircle(graphics, x - 1, y - 1, 2, 0xFF73B7FF);
    }

    /**
     * Light lines on the top and left, dark lines on the bottom and right, each one pixel wide.
     */
    private static void drawMapEdge(GuiGraphics graphics, int left, int top, int width, int height) {
        graphics.m_280509_(left, top, left + width, top + 1, 0x4DFFFFFF);
        graphics.m_280509_(left, top + height - 1, left + width, top + height, 0x73000000);
        graphics.m_280509_(left, top, left + 1, top + height, 0x4DFFFFFF);
        graphics.m_280509_(left + width - 1, top, left + width, top + height, 0x73000000);
    }

    /**
     * Steps along the line with integer error terms and stamps a square of side 2 * radius + 1 at
     * every step, always including both ends.
     */
    private static void drawThickLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int radius, int color) {
        int dx = Math.abs(x2 - x1);
        int sx = x1 < x2 ? 1 : -1;
        int dy = -Math.abs(y2 - y1);
        int sy = y1 < y2 ? 1 : -1;
        int error = dx + dy;
        while (true) {
            graphics.m_280509_(x1 - radius, y1 - radius, x1 + radius + 1, y1 + radius + 1, color);
            if (x1 == x2 && y1 == y2) {
                break;
            }
            int twice = error * 2;
            // Both branches can apply in one step, which gives a diagonal move.
            if (twice >= dy) {
                error += dy;
                x1 += sx;
            }
            if (twice <= dx) {
                error += dx;
                y1 += sy;
            }
        }
    }

    /**
     * Fills one row per y offset; radius 2 gives half widths 0, 1, 2, 1, 0.
     */
    private static void fillCircle(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            int halfWidth = (int) Math.floor(Math.sqrt(radius * radius - y * y));
            graphics.m_280509_(cx - halfWidth, cy + y, cx + halfWidth + 1, cy + y + 1, color);
        }
    }

    /**
     * Walks one octant of the circle with an integer error term and mirrors each point to all
     * eight octants.
     */
    private static void drawCircleOutline(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        int x = radius;
        int y = 0;
        int error = 1 - radius;
        while (x >= y) {
            plotCirclePoints(graphics, cx, cy, x, y, color);
            y++;
            if (error < 0) {
                error += 2 * y + 1;
            } else {
                x--;
                error += 2 * (y - x) + 1;
            }
        }
    }

    private static void plotCirclePoints(GuiGraphics graphics, int cx, int cy, int x, int y, int color) {
        plot(graphics, cx + x, cy + y, color);
        plot(graphics, cx + y, cy + x, color);
        plot(graphics, cx - y, cy + x, color);
        plot(graphics, cx - x, cy + y, color);
        plot(graphics, cx - x, cy - y, color);
        plot(graphics, cx - y, cy - x, color);
        plot(graphics, cx + y, cy - x, color);
        plot(graphics, cx + x, cy - y, color);
    }

    /**
     * Each outline point is a 2 by 2 square, so the ring is about two pixels thick.
     */
    private static void plot(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x, y, x + 2, y + 2, color);
    }

    /**
     * Clips a segment to a rectangle by narrowing its parameter range edge by edge, returning the
     * clipped ends or null when nothing is left inside.
     */
    private static double[] clipLine(double x1, double y1, double x2, double y2, double minX, double minY, double maxX, double maxY) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - minX, maxX - x1, y1 - minY, maxY - y1};
        double start = 0.0D;
        double end = 1.0D;
        for (int i = 0; i < 4; i++) {
            // A segment parallel to an edge either lies wholly outside it, which rejects it, or
            // places no limit on that side.
            if (p[i] == 0.0D) {
                if (q[i] < 0.0D) {
                    return null;
                }
                continue;
            }
            double ratio = q[i] / p[i];
            // Negative p marks an edge the segment enters through, which raises the start;
            // positive p lowers the end.
            if (p[i] < 0.0D) {
                start = Math.max(start, ratio);
            } else {
                end = Math.min(end, ratio);
            }
            if (start > end) {
                return null;
            }
        }
        // With start 0 and end 1 the original points come back unchanged.
        return new double[] {x1 + start * dx, y1 + start * dy, x1 + end * dx, y1 + end * dy};
    }

    /**
     * Returns the client's level only when its dimension name equals the requested one, otherwise
     * null.
     */
    private static Level matchingLevel(Minecraft minecraft, String dimension) {
        Level level = minecraft.f_91073_;
        if (level == null) {
            return null;
        }
        String current = level.m_46472_().m_135782_().toString();
        return Objects.equals(current, dimension) ? level : null;
    }

    /**
     * Raises the stride from the minimum until the crop plus margin fits the pixel budget; a 300
     * by 200 map at budget 45,000 needs stride 2, since 348 * 248 is over and 198 * 148 = 29,304
     * is not.
     */
    private static int samplingStride(int width, int height, int minimumStride, int maxCachePixels) {
        int stride = Math.max(1, minimumStride);
        while ((long) (ceilDiv(width, stride) + CACHE_MARGIN * 2) * (ceilDiv(height, stride) + CACHE_MARGIN * 2) > Math.max(1, maxCachePixels)) {
            stride++;
        }
        return stride;
    }

    /**
     * A dark base per dimension, varied slightly by position so fog does not look flat; the same
     * coordinates always give the same shade.
     */
    private static int fogColor(String dimension, MapStyle style, int x, int z) {
        int base;
        if (dimension != null && dimension.contains("the_nether")) {
            base = 0xFF30282A;
        } else if (dimension != null && dimension.contains("the_end")) {
            base = 0xFF34342E;
        } else {
            base = 0xFF27323B;
        }
        int hash = x * 73_428_767 ^ z * 912_931;
        // Noise runs from -1 to 2, and CONTRAST shifts it to -4 to -1, darkening the fog a little.
        int noise = ((hash >>> 12) & 3) - 1;
        if (style == MapStyle.CONTRAST) {
            noise -= 3;
        }
        return brightness(base, noise);
    }

    /**
     * Scales saturation around the luminance, then contrast around 128, and returns an opaque
     * colour.
     */
    private static int applyStyle(int color, MapStyle style) {
        float contrast = style == MapStyle.CONTRAST ? 1.22F : 1.06F;
        float saturation = style == MapStyle.CONTRAST ? 1.18F : 1.08F;
        int r = (color >>> 16) & 255;
        int g = (color >>> 8) & 255;
        int b = color & 255;
        float luminance = r * 0.299F + g * 0.587F + b * 0.114F;
        // Example in TERRAIN style: red 200, green 100, blue 50 has luminance 124.2, so red
        // becomes 206 and then round(128 + 78 * 1.06) = 211.
        r = clamp(Math.round(luminance + (r - luminance) * saturation), 0, 255);
        g = clamp(Math.round(luminance + (g - luminance) * saturation), 0, 255);
        b = clamp(Math.round(luminance + (b - luminance) * saturation), 0, 255);
        r = clamp(Math.round(128.0F + (r - 128.0F) * contrast), 0, 255);
        g = clamp(Math.round(128.0F + (g - 128.0F) * contrast), 0, 255);
        b = clamp(Math.round(128.0F + (b - 128.0F) * contrast), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Linear mix of the two colours' channels by amount clamped to 0..1; the result is always
     * fully opaque.
     */
    private static int blend(int first, int second, float amount) {
        float t = Mth.m_14036_(amount, 0.0F, 1.0F);
        int r = Math.round(((first >>> 16) & 255) * (1.0F - t) + ((second >>> 16) & 255) * t);
        int g = Math.round(((first >>> 8) & 255) * (1.0F - t) + ((second >>> 8) & 255) * t);
        int b = Math.round((first & 255) * (1.0F - t) + (second & 255) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Adds the same amount to red, green and blue with clamping to 0..255 and keeps the alpha.
     */
    private static int brightness(int color, int amount) {
        int a = (color >>> 24) & 255;
        int r = clamp(((color >>> 16) & 255) + amount, 0, 255);
        int g = clamp(((color >>> 8) & 255) + amount, 0, 255);
        int b = clamp((color & 255) + amount, 0, 255);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Swaps the red and blue bytes: 0xFF112233 becomes 0xFF332211.
     */
    private static int argbToAbgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >>> 16) | ((argb & 0x000000FF) << 16);
    }

    /**
     * Null on either side counts as a different dimension.
     */
    private static boolean sameDimension(PhoneGpsState.Location first, PhoneGpsState.Location second) {
        return first != null && second != null && Objects.equals(first.dimension(), second.dimension());
    }

    private static boolean sameLocation(PhoneGpsState.Location first, PhoneGpsState.Location second) {
        return first != null && second != null
                && Objects.equals(first.dimension(), second.dimension())
                && first.x() == second.x()
                && first.z() == second.z();
    }

    /**
     * Rounds to the nearest multiple of step; 103 with step 4 gives 104, and a step below 1 is
     * treated as 1.
     */
    private static int quantize(int value, int step) {
        long rounded = Math.round(value / (double) Math.max(1, step)) * Math.max(1, step);
        return (int) Mth.m_14036_(rounded, -2.1474836E9F, 2.1474836E9F);
    }

    /**
     * Never returns less than 1, so a zero or negative size still yields a one-texel crop: 7 with
     * divisor 2 gives 4, 0 gives 1.
     */
    private static int ceilDiv(int value, int divisor) {
        return Math.max(1, (Math.max(0, value) + divisor - 1) / divisor);
    }

    private static int clampZoom(int zoomLevel) {
        return clamp(zoomLevel, 0, ZOOM_STEPS.length - 1);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public enum MapStyle {
        TERRAIN,
        CONTRAST
    }

    /**
     * Maps between world coordinates and screen pixels around the map's centre; the map's screen
     * centre is its left or top plus half its size.
     */
    public record Projection(int left, int top, int width, int height, PhoneGpsState.Location center, int zoomLevel, int blocksPerPixel) {
        /**
         * Zoom is clamped and blocksPerPixel recomputed from it, so a passed blocksPerPixel is
         * ignored; a null centre becomes the overworld origin.
         */
        public Projection {
            width = Math.max(0, width);
            height = Math.max(0, height);
            center = center == null ? new PhoneGpsState.Location("minecraft:overworld", 0, 0, 0) : center;
            zoomLevel = clampZoom(zoomLevel);
            blocksPerPixel = ZOOM_STEPS[zoomLevel];
        }

        /**
         * Example: centre x 100, left 0, width 200, zoom 1: screen x 150 maps to 100 + 50 * 2 =
         * 200.
         */
        public PhoneGpsState.Location screenToLocation(double screenX, double screenY, int y) {
            long worldX = Math.round(center.x() + (screenX - (left + width / 2.0D)) * blocksPerPixel);
            long worldZ = Math.round(center.z() + (screenY - (top + height / 2.0D)) * blocksPerPixel);
            return new PhoneGpsState.Location(center.dimension(), safeCoordinate(worldX), y, safeCoordinate(worldZ));
        }

        /**
         * Inverse of screenToLocation, kept as a double so markers and lines can round it
         * themselves.
         */
        public double worldToScreenX(double worldX) {
            return left + width / 2.0D + (worldX - center.x()) / blocksPerPixel;
        }

        public double worldToScreenZ(double worldZ) {
            return top + height / 2.0D + (worldZ - center.z()) / blocksPerPixel;
        }

        /**
         * The right and bottom edges are excluded, matching the pixel range left to left + width -
         * 1.
         */
        public boolean contains(double screenX, double screenY) {
            return screenX >= left && screenX < left + width && screenY >= top && screenY < top + height;
        }

        /**
         * Clamps rather than wraps, so dragging far out of range stops at the integer limits.
         */
        private static int safeCoordinate(long coordinate) {
            if (coordinate < Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            if (coordinate > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return (int) coordinate;
        }
    }

    /**
     * Per-map state: the uploaded texture with the geometry it was built for, plus the build in
     * progress and retry timers.
     */
    private static final class TerrainCache {
        private DynamicTexture texture;
        private PendingBuild pending;
        private Level level;
        private String dimension = "";
        private MapStyle style = MapStyle.TERRAIN;
        /**
         * The quantized world centre the texture was built around; crop offsets are measured from
         * here.
         */
        private int centerX;
        private int centerZ;
        private int sampleStep;
        private int sourceWidth;
        private int sourceHeight;
        /**
         * Texture size in texels, the crop size plus CACHE_MARGIN on each side.
         */
        private int textureWidth;
        private int textureHeight;
        /**
         * Wall-clock time of the last successful upload, used by the unloaded refresh.
         */
        private long refreshedAt;
        /**
         * Earliest wall-clock time a new build may be requested after a failed upload; 0 means no
         * wait.
         */
        private long retryBuildAt;
        private boolean hadUnloadedSamples;
    }

    /**
     * One build in progress: the wanted geometry, output arrays filled a few samples per call and
     * the index of the next sample.
     */
    private static final class PendingBuild {
        private final Level level;
        private final String dimension;
        private final MapStyle style;
        private final int centerX;
        private final int centerZ;
        private final int sampleStep;
        private final int sourceWidth;
        private final int sourceHeight;
        private final int textureWidth;
        private final int textureHeight;
        private final int originX;
        private final int originZ;
        private final int[] colors;
        private final int[] heights;
        private final int[] waterDepths;
        /**
         * Reused for every sample of this build to avoid allocating a position per column.
         */
        private final BlockPos.MutableBlockPos samplePos = new BlockPos.MutableBlockPos();
        private int nextSample;
        private int unloadedSamples;

        private PendingBuild(Level level, String dimension, MapStyle style, int centerX, int centerZ, int sampleStep, int sourceWidth, int sourceHeight) {
            this.level = level;
            this.dimension = dimension;
            this.style = style;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.sampleStep = sampleStep;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            this.textureWidth = sourceWidth + CACHE_MARGIN * 2;
            this.textureHeight = sourceHeight + CACHE_MARGIN * 2;
            // Puts the centre midway across the texture: width 198, step 4 and centre 104 give
            // originX 104 - 394 = -290, and column 98.5 lands back on 104.
            this.originX = centerX - (textureWidth - 1) * sampleStep / 2;
            this.originZ = centerZ - (textureHeight - 1) * sampleStep / 2;
            this.colors = new int[textureWidth * textureHeight];
            this.heights = new int[colors.length];
            this.waterDepths = new int[colors.length];
        }

        /**
         * The same identity test ensureCache applies to the committed cache, minus the texture and
         * centre.
         */
        private boolean matches(Level wantedLevel, String wantedDimension, MapStyle wantedStyle, int wantedSampleStep, int wantedSourceWidth, int wantedSourceHeight) {
            return level == wantedLevel
                    && Objects.equals(dimension, wantedDimension)
                    && style == wantedStyle
                    && sampleStep == wantedSampleStep
                    && sourceWidth == wantedSourceWidth
                    && sourceHeight == wantedSourceHeight;
        }

        /**
         * True when a view centred at the wanted point would crop entirely inside this build's
         * texture, using the same offset formula as ensureCache.
         */
        private boolean covers(int wantedCenterX, int wantedCenterZ) {
            double sourceX = CACHE_MARGIN + ((double) wantedCenterX - centerX) / sampleStep;
            double sourceY = CACHE_MARGIN + ((double) wantedCenterZ - centerZ) / sampleStep;
            return sourceX >= 0.0D
                    && sourceY >= 0.0D
                    && sourceX + sourceWidth <= textureWidth
                    && sourceY + sourceHeight <= textureHeight;
        }
    }

    /**
     * Crop of the cache texture in texels; the origin is fractional for smooth scrolling.
     */
    private record CacheView(float sourceX, float sourceY, int sourceWidth, int sourceHeight) {
    }

    /**
     * One column's result; height is UNLOADED_HEIGHT when it could not be sampled.
     */
    private record TerrainSample(int color, int height, int waterDepth) {
    }

    /**
     * Screen point of a marker clamped into the map, with outside set when the true position lies
     * beyond the view.
     */
    private record MarkerPoint(int x, int y, boolean outside) {
    }
}
