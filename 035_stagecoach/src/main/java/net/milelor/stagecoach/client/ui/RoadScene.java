package net.milelor.stagecoach.client.ui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.milelor.stagecoach.travel.Landscape;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.FoliageColor;

/**
 * Procedural background: a sky that follows the time of day, a sun and moon,
 * rolling hills, a treeline, and a road with worn patches and roadside posts
 * that scrolls sideways. The layout is derived from the given seed.
 *
 * <p>All surfaces are Minecraft's own terrain textures, sampled as magnified
 * pixel art ({@link SpriteBatch}). Entry points: {@link #draw} for the screen
 * and {@link #roadTop}/{@link #roadBottom} for the road's vertical extent.
 */
public final class RoadScene {

    private RoadScene() {
    }

    private static final ResourceLocation GRASS =
            new ResourceLocation("minecraft", "block/grass_block_top");
    private static final ResourceLocation MOSS =
            new ResourceLocation("minecraft", "block/moss_block");
    private static final ResourceLocation PATH =
            new ResourceLocation("minecraft", "block/dirt_path_top");
    private static final ResourceLocation COARSE =
            new ResourceLocation("minecraft", "block/coarse_dirt");
    private static final ResourceLocation GRAVEL =
            new ResourceLocation("minecraft", "block/gravel");
    private static final ResourceLocation OAK_LOG =
            new ResourceLocation("minecraft", "block/oak_log");
    private static final ResourceLocation SPRUCE_LOG =
            new ResourceLocation("minecraft", "block/spruce_log");
    private static final ResourceLocation BIRCH_LOG =
            new ResourceLocation("minecraft", "block/birch_log");
    private static final ResourceLocation OAK_LEAVES =
            new ResourceLocation("minecraft", "block/oak_leaves");
    private static final ResourceLocation SPRUCE_LEAVES =
            new ResourceLocation("minecraft", "block/spruce_leaves");
    private static final ResourceLocation BIRCH_LEAVES =
            new ResourceLocation("minecraft", "block/birch_leaves");
    private static final ResourceLocation PLANKS =
            new ResourceLocation("minecraft", "block/oak_planks");

    /** Vanilla sun texture. */
    private static final ResourceLocation SUN =
            new ResourceLocation("minecraft", "textures/environment/sun.png");
    /** Vanilla's 4x2 moon-phase sheet. */
    private static final ResourceLocation MOON =
            new ResourceLocation("minecraft", "textures/environment/moon_phases.png");

    /** Tint applied to the grass texture. */
    private static final int GRASS_TINT = 0xFF91BD59;

    /**
     * Tier widths in pixels, listed bottom tier first, because crown() climbs upward as it goes
     * through the array.
     */
    private static final int[] OAK_CROWN = {18, 22, 20, 12};
    private static final int[] SPRUCE_CROWN = {20, 16, 13, 9, 5};
    private static final int[] BIRCH_CROWN = {14, 18, 18, 14, 8};

    /** Road scroll in pixels per tick. */
    private static final float ROAD_SPEED = 1.6F;

    /**
     * Example: h = 240 gives a road top of 168.
     */
    public static int roadTop(int h) {
        return (int) (h * 0.70F);
    }

    public static int roadBottom(int h) {
        // The road is at least 26 px tall. At h = 240, 0.11 * 240 = 26.4 truncates to 26, so the
        // road spans 168 to 194.
        return roadTop(h) + Math.max(26, (int) (h * 0.11F));
    }

    /**
     * Renders one frame. {@code ticks} drives the scrolling, {@code skyAngle}
     * the sky colours and the sun/moon arc, and {@code moonPhase} selects the
     * moon frame.
     */
    public static void draw(GuiGraphics ctx, int w, int h, long seed, float ticks, float skyAngle,
                            int moonPhase) {
        // --- sky --------------------------------------------------------------
        float cos = Mth.m_14089_(skyAngle * 6.2831855F);
        float day = Mth.m_14036_(cos * 2.0F + 0.5F, 0.0F, 1.0F);
        // The numerator is positive only while |cos| < 0.45. The second factor is largest when day
        // is 0.5, so the dusk tint gathers around the day/night change.
        float dusk = Mth.m_14036_((1.0F - Math.abs(cos) - 0.55F) / 0.45F, 0.0F, 1.0F)
                * (1.0F - Math.abs(day - 0.5F));
        // Brightness multiplier for the land: 0.32 when day is 0 and 1.0 when day is 1, so night
        // darkens the land without blacking it out.
        float light = 0.32F + 0.68F * day;

        int horizon = (int) (h * 0.5F);
        int skyTop = SpriteBatch.mix(
                SpriteBatch.mix(0xFF070B1E, 0xFF4F86D6, day), 0xFF30406E, dusk * 0.7F);
        int skyHorizon = SpriteBatch.mix(
                SpriteBatch.mix(0xFF1B2646, 0xFFA8CCF0, day), 0xFFF09A55, dusk);
        // The gradient runs 0.12 h past the horizon so its lower edge is hidden behind the hills
        // drawn next.
        ctx.m_280024_(0, 0, w, horizon + (int) (h * 0.12F), skyTop, skyHorizon);

        // sun and moon chase each other along the same arc
        drawSunAndMoon(ctx, w, horizon, skyAngle, moonPhase);

        // --- the land: two tiled hill layers and the treeline, parallaxed -----
        float layer1 = ticks * ROAD_SPEED * 0.12F;
        // Farther layers move at smaller fractions of the road speed, which gives the parallax. At
        // ticks = 100 the road offset is 160 and the three layers are at 19.2, 48 and 88.
        float layer2 = ticks * ROAD_SPEED * 0.30F;
        float layer3 = ticks * ROAD_SPEED * 0.55F;
        int haze = SpriteBatch.mix(0xFF7EA38A, skyHorizon, 0.5F);   // distance aerial haze
        int base1 = horizon + (int) (h * 0.10F);
        int base2 = horizon + (int) (h * 0.17F);
        int roadTop = roadTop(h);
        int roadBottom = roadBottom(h);

        // Everything from here to end() goes into one batch against the block atlas. The sun and
        // moon are drawn before this because they use their own textures.
        SpriteBatch.begin(ctx);
        hills(1, SpriteBatch.sprite(GRASS), seed, layer1, w, base1,
                h * 0.07F, h * 0.20F, 150.0, roadTop, SpriteBatch.shade(haze, light));
        hills(2, SpriteBatch.sprite(MOSS), seed, layer2, w, base2,
                h * 0.03F, h * 0.12F, 85.0, roadTop, SpriteBatch.shade(0xFFB4BCA4, light));
        // foreground turf bank ahead of the tree line
        int turfTop = base2 - 2;
        // A negative offset anchor makes the turf's grass texture scroll at the treeline speed.
        SpriteBatch.tile(SpriteBatch.sprite(GRASS), 0, turfTop, w, roadTop - turfTop,
                -layer3, turfTop, SpriteBatch.shade(GRASS_TINT, light * 0.92F));

        trees(seed, layer3, w, roadTop - 4, light);
        road(seed, ticks * ROAD_SPEED, w, h, roadTop, roadBottom, light);
        // The batch must be drawn before the edge lines and night veil so that those GUI fills
        // land on top of the road and land.
        SpriteBatch.end();

        // dark edge lines along the top and bottom of the road
        ctx.m_280509_(0, roadTop, w, roadTop + 1, 0x50000000);
        ctx.m_280509_(0, roadBottom - 1, w, roadBottom, 0x40000000);

        // --- night veil -------------------------------------------------------
        if (day < 1.0F) {
            // Alpha reaches at most 70 of 255 when day is 0, so the night tint never fully hides
            // the scene.
            int dark = (int) ((1.0F - day) * 70.0F);
            ctx.m_280509_(0, 0, w, h, (dark << 24) | 0x0A1030);
        }
    }

    // --- sun & moon ------------------------------------------------------------

    /**
     * One arc, two bodies half a cycle apart: sun and moon, drawn additively.
     * A body is skipped once it sinks well below the horizon.
     */
    private static void drawSunAndMoon(GuiGraphics ctx, int w, int horizon, float skyAngle,
                                       int moonPhase) {
        // Blending with DestFactor ONE adds the body's colour to the sky, so the dark parts of the
        // sun and moon textures leave the sky unchanged.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        for (int body = 0; body < 2; body++) {
            float a = (skyAngle + body * 0.5F) * 6.2831855F;
            float up = Mth.m_14089_(a);
            if (up < -0.15F) {
                continue;   // below the horizon band
            }
            int size = 44;
            int x = (int) (w * (0.72F + 0.26F * Mth.m_14031_(a))) - size / 2;
            // The centre sits at the horizon when up is 0 and a quarter of the horizon height from
            // the top when up is 1.
            int y = (int) (horizon - up * horizon * 0.75F) - size / 2;
            if (body == 0) {
                ctx.m_280163_(SUN, x, y, 0, 0, size, size, size, size);
            } else {
                // pick the phase frame from the 4x2 sheet
                int col = moonPhase % 4;
                // The sheet is 4 frames wide and 2 high. Phase 5, for example, gives column 1, row
                // 1, which is the source rect at (44, 44).
                int row = moonPhase / 4 % 2;
                ctx.m_280163_(MOON, x, y,
                        col * size, row * size, size, size, size * 4, size * 2);
            }
        }
        // This restores normal alpha blending so later GUI draws are not added onto the sky.
        RenderSystem.defaultBlendFunc();
    }

    // --- hills -----------------------------------------------------------------

    /**
     * One parallax hill band: silhouettes from {@link Landscape#hill}, filled with
     * a tiled ground texture in 4px columns, each split at the 16px tile rows.
     */
    private static void hills(int layer, TextureAtlasSprite s, long seed, float offset, int w,
                              int base, float minH, float maxH, double len, int road, int tint) {
        // Columns sit on fixed 4 px world positions, so a hill keeps its shape while scrolling.
        // With offset = 10, firstX is 2 and the first column starts at x = -2.
        int firstX = (int) Math.floor(offset / 4.0F);
        for (int px = firstX; px * 4 - offset < w; px++) {
            float sx = px * 4 - offset;
            double hill = minH + Landscape.hill(seed, layer, px * 4.0, len) * (maxH - minH);
            float top = (float) Math.floor(base - hill);
            // floorMod keeps u in 0..12 even for negative px, so each column samples its own
            // quarter of the 16 px tile.
            int tileU = Math.floorMod(px * 4, 16);
            // Rows start at the 16 px line at or above the hill top, so v restarts every 16 screen
            // pixels. Each quad is clipped to the span from the top down to the road.
            for (float y = (float) Math.floor(top / 16.0F) * 16.0F; y < road; y += 16.0F) {
                float y0 = Math.max(y, top);
                float y1 = Math.min(y + 16.0F, (float) road);
                // A hill top at or below the road gives an empty quad, and that quad is skipped.
                if (y1 > y0) {
                    SpriteBatch.quad(s, sx, y0, sx + 4, y1,
                            tileU, y0 - y, tileU + 4, y1 - y, tint);
                }
            }
        }
    }

    // --- trees -----------------------------------------------------------------

    private static void trees(long seed, float offset, int w, int base, float light) {
        // Trees sit in 34 px world cells. The 40 px margin on both sides keeps trees that are only
        // partly on screen from popping in. With offset = 100 and w = 320, cells 1 to 14 are
        // visited.
        int first = (int) Math.floor((offset - 40.0F) / 34.0F);
        int last = (int) Math.ceil((offset + w + 40.0F) / 34.0F);
        TextureAtlasSprite bark = SpriteBatch.sprite(OAK_LOG);
        TextureAtlasSprite bark2 = SpriteBatch.sprite(SPRUCE_LOG);
        TextureAtlasSprite bark3 = SpriteBatch.sprite(BIRCH_LOG);
        TextureAtlasSprite leaves = SpriteBatch.sprite(OAK_LEAVES);
        TextureAtlasSprite leaves2 = SpriteBatch.sprite(SPRUCE_LEAVES);
        TextureAtlasSprite leaves3 = SpriteBatch.sprite(BIRCH_LEAVES);
        int logShade = SpriteBatch.shade(0xFFFFFFFF, light);
        for (long cell = first; cell <= last; cell++) {
            // not every cell holds a tree
            if (!Landscape.hasTree(seed, cell)) {
                continue;
            }
            // The cell index is widened to long so the position does not overflow on long scrolls.
            float cx = cell * 34L + Landscape.treeOffset(seed, cell) - offset;
            int h = Landscape.treeHeight(seed, cell);
            int baseY = base + (int) (Landscape.unit(seed, 53, cell) * 5.0);
            // Arrow labels do not fall through. Placing default between the cases still leaves it
            // catching every kind other than 0 and 1.
            switch (Landscape.treeKind(seed, cell)) {
                case 1 -> {
                    // spruce: narrow trunk, five shrinking tiers of boughs
                    SpriteBatch.tile(bark2, cx - 1.5F, baseY - h, 3, h, cx, baseY, logShade);
                    int dark = SpriteBatch.shade(0xFF000000 | FoliageColor.m_46106_(), light);
                    // Five tiers of (h - 5) / 5 px each fill the trunk above baseY - 5. For h =
                    // 30, each tier is 5 px and the crown top is at baseY - 30, level with the
                    // trunk top.
                    crown(leaves2, cx, baseY - 5, SPRUCE_CROWN, (h - 5) / 5, dark);
                }
                default -> {
                    // birch: slim trunk, a candle of pale-leaved crown
                    int trunk = (int) (h * 0.55F);
                    SpriteBatch.tile(bark3, cx - 1.5F, baseY - trunk, 3, trunk, cx, baseY, logShade);
                    int pale = SpriteBatch.shade(0xFF000000 | FoliageColor.m_46112_(), light);
                    crown(leaves3, cx, baseY - trunk + 4, BIRCH_CROWN, 6, pale);
                }
                case 0 -> {
                    // oak: wide crown on a short trunk
                    int trunk = (int) (h * 0.42F);
                    // The oak trunk's texture is anchored at its left edge (cx - 2) instead of cx,
                    // so the 4 px bark starts at the trunk's edge.
                    SpriteBatch.tile(bark, cx - 2, baseY - trunk, 4, trunk, cx - 2, baseY, logShade);
                    int green = SpriteBatch.shade(0xFF000000 | FoliageColor.m_46113_(), light);
                    crown(leaves, cx, baseY - trunk + 3, OAK_CROWN, 6, green);
                }
            }
        }
    }

    /** Stacks leaf tiers upward from {@code trunkTop}, one row per width. */
    private static void crown(TextureAtlasSprite s, float cx, float trunkTop,
                              int[] tierWidths, int tierH, int tint) {
        float y = trunkTop;
        for (int width : tierWidths) {
            y -= tierH;
            // Each tier is drawn one pixel taller than its step, so it overlaps the tier below and
            // no seam shows. Anchoring at the trunk top keeps the leaf texture continuous across
            // tiers.
            SpriteBatch.tile(s, cx - width / 2.0F, y, width, tierH + 1,
                    cx, trunkTop, tint);
        }
    }

    // --- the road ---------------------------------------------------------------

    private static void road(long seed, float offset, int w, int h, int road, int roadEnd,
                             float light) {
        TextureAtlasSprite dirt = SpriteBatch.sprite(PATH);
        TextureAtlasSprite coarse = SpriteBatch.sprite(COARSE);
        TextureAtlasSprite gravel = SpriteBatch.sprite(GRAVEL);
        int tint = SpriteBatch.shade(0xFFFFFFFF, light);

        // the roadway itself
        long firstTile = (long) Math.floor(offset / 16.0F);
        // Each road tile is anchored at its own left edge, so the dirt texture moves with the road
        // instead of sliding under it.
        for (long g = firstTile; g * 16 - offset < w; g++) {
            float sx = g * 16 - offset;
            SpriteBatch.tile(dirt, sx, road, 16, roadEnd - road, sx, road, tint);
            int patch = Landscape.roadTile(seed, g);
            if (patch != 0) {
                // The tint's RGB is kept but its alpha is replaced. Coarse patches come out denser
                // than gravel ones, and both stay partly see-through over the dirt.
                int wear = (patch == 1 ? 0x70000000 : 0x55000000) | (tint & 0xFFFFFF);
                SpriteBatch.tile(patch == 1 ? coarse : gravel,
                        sx, road + 2, 16, roadEnd - road - 4, sx, road, wear);
            }
        }

        // the grass verge below the road
        SpriteBatch.tile(SpriteBatch.sprite(GRASS), 0, roadEnd, w, h - roadEnd,
                -offset, roadEnd, SpriteBatch.shade(GRASS_TINT, light * 0.85F));

        // roadside posts: a small fence post or a signpost
        TextureAtlasSprite planks = SpriteBatch.sprite(PLANKS);
        TextureAtlasSprite bark = SpriteBatch.sprite(OAK_LOG);
        // Posts sit in 26 px cells with a 20 px margin on each side, so posts moved by their
        // jitter still appear at the screen edges.
        long firstPost = (long) Math.floor((offset - 20.0F) / 26.0F);
        for (long cell = firstPost; cell * 26L - offset < w + 20; cell++) {
            int kind = Landscape.roadside(seed, cell);
            if (kind == 0) {
                continue;
            }
            // posts drift within their cell
            float jitter = Landscape.roadsideOffset(seed, cell);
            float sx = cell * 26L + jitter - offset;
            if (kind == 1) {
                // picket post
                SpriteBatch.tile(planks, sx, road - 11, 3, 12, sx, road, tint);
                SpriteBatch.tile(planks, sx - 5, road - 8, 13, 2, sx, road,
                        SpriteBatch.shade(0xFFD8C8B0, light));
            } else {
                // heavy post with a hung board
                SpriteBatch.tile(bark, sx, road - 19, 3, 20, sx, road, tint);
                // The board is anchored at its own corner, so its planks line up with the board
                // and not with the post.
                SpriteBatch.tile(planks, sx - 6, road - 18, 15, 7, sx - 6, road - 18, tint);
            }
        }
    }
}
