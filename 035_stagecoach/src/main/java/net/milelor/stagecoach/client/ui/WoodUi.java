package net.milelor.stagecoach.client.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The plank-and-iron-bar style used everywhere in the UI: panels are tilable plank sheets in a
 * timber frame, wells are dark planks under black bars, labels sit on birch plaques with iron
 * chains, progress fills with hay. Every surface is a vanilla block-atlas sprite, so the look
 * follows whatever resource pack is active.
 */
public final class WoodUi {

    private WoodUi() {}

    // ---- reusable atlas sprites ----
    public static final ResourceLocation PANEL_FILL = new ResourceLocation("minecraft", "block/spruce_planks");
    public static final ResourceLocation PANEL_FRAME = new ResourceLocation("minecraft", "block/dark_oak_log");
    public static final ResourceLocation PANEL_CORNER = new ResourceLocation("minecraft", "block/dark_oak_log_top");
    public static final ResourceLocation PLAQUE_FILL = new ResourceLocation("minecraft", "block/birch_planks");
    public static final ResourceLocation PLAQUE_EDGE = new ResourceLocation("minecraft", "block/stripped_dark_oak_log");
    public static final ResourceLocation CHAIN = new ResourceLocation("minecraft", "block/chain");
    public static final ResourceLocation INSET_FILL = new ResourceLocation("minecraft", "block/dark_oak_planks");
    public static final ResourceLocation HAY = new ResourceLocation("minecraft", "block/hay_block_side");

    // ---- vanilla GUI sprites still used bare ----
    public static final ResourceLocation CREATIVE_TABS =
            new ResourceLocation("minecraft", "textures/gui/container/creative_inventory/tabs.png");

    // ---- palette ----
    public static final int TEXT = 0xFFF4E8C1;
    public static final int TEXT_GOLD = 0xFFE8C97A;
    public static final int TEXT_MUTED = 0xFF9A8F80;
    public static final int TEXT_RED = 0xFFE07A62;
    public static final int INK = 0xFF3B2716;

    /**
     * Border thickness in pixels. Panels narrower or shorter than 2 * FRAME (12) would give the
     * fill and side bars negative sizes.
     */
    private static final int FRAME = 6;

    /** Dark-oak timber frame around a plank-filled body. */
    public static void panel(GuiGraphics ctx, int x, int y, int w, int h) {
        // The shadow is offset 3px down-right and drawn first, so the panel covers all of it
        // except the offset strip.
        ctx.m_280509_(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000); // drop shadow
        SpriteBatch.begin(ctx);
        TextureAtlasSprite fill = SpriteBatch.sprite(PANEL_FILL);
        TextureAtlasSprite frame = SpriteBatch.sprite(PANEL_FRAME);
        TextureAtlasSprite corner = SpriteBatch.sprite(PANEL_CORNER);
        SpriteBatch.tile(fill, x + FRAME, y + FRAME, w - FRAME * 2, h - FRAME * 2, x, y, 0xFFFFFFFF);
        // The four border sides get different tints for light from the top-left: top E0, left D8,
        // right B8, bottom A8.
        SpriteBatch.tile(frame, x, y + FRAME, FRAME, h - FRAME * 2, x, y, 0xFFD8D0C8);
        SpriteBatch.tile(frame, x + w - FRAME, y + FRAME, FRAME, h - FRAME * 2, x + w - FRAME, y, 0xFFB8B0A8);
        barH(frame, x + FRAME, y, w - FRAME * 2, FRAME, 0xFFE0D8D0);
        barH(frame, x + FRAME, y + h - FRAME, w - FRAME * 2, FRAME, 0xFFA8A098);
        // Corners are drawn after the bars so they cover the bar ends where the sides meet.
        cornerQuad(corner, x, y);
        cornerQuad(corner, x + w - FRAME, y);
        cornerQuad(corner, x, y + h - FRAME);
        cornerQuad(corner, x + w - FRAME, y + h - FRAME);
        SpriteBatch.end();
        // The rim and the inner shading are drawn after the batch ends, so they layer over the
        // sprites.
        ctx.m_280637_(x - 1, y - 1, w + 2, h + 2, 0xFF1A120B); // outer rim
        ctx.m_280509_(x + FRAME, y + FRAME, x + w - FRAME, y + FRAME + 1, 0x80000000); // top shadow
        ctx.m_280509_(x + FRAME, y + FRAME, x + FRAME + 1, y + h - FRAME, 0x80000000); // left shadow
        ctx.m_280509_(x + FRAME, y + h - FRAME - 1, x + w - FRAME, y + h - FRAME, 0x30FFFFFF); // bottom light
        ctx.m_280509_(x + w - FRAME - 1, y + FRAME, x + w - FRAME, y + h - FRAME, 0x30FFFFFF); // right light
    }

    /** Sunken well: dark planks under black top/left bars. */
    public static void inset(GuiGraphics ctx, int x, int y, int w, int h) {
        SpriteBatch.begin(ctx);
        // The grey tint darkens the planks. The edge bars below give a sunken look: dark on top
        // and left, light on bottom and right.
        SpriteBatch.tile(SpriteBatch.sprite(INSET_FILL), x, y, w, h, x, y, 0xFF8A8078);
        SpriteBatch.end();
        ctx.m_280509_(x, y, x + w, y + 1, 0xA0000000);
        ctx.m_280509_(x, y, x + 1, y + h, 0xA0000000);
        ctx.m_280509_(x, y + h - 1, x + w, y + h, 0x40FFFFFF);
        ctx.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);
    }

    /** Hanging birch label: iron chains, dark-oak border, birch fill. */
    public static void plaque(GuiGraphics ctx, int x, int y, int w, int h, boolean chains) {
        ctx.m_280509_(x + 2, y + 2, x + w + 2, y + h + 2, 0x55000000); // shadow
        SpriteBatch.begin(ctx);
        if (chains) {
            TextureAtlasSprite chain = SpriteBatch.sprite(CHAIN);
            // The chains rise 7px above the plaque and end at y + 1. They are drawn before the
            // border, which covers their last pixel.
            int cy = y - 7;
            // The UVs 0 to 3 by 0 to 8 take 3 texels by 8, matching the 3 by 8 pixel quad one
            // to one.
            SpriteBatch.quad(chain, x + 8, cy, x + 11, y + 1, 0f, 0, 3f, 8, 0xFFFFFFFF);
            SpriteBatch.quad(chain, x + w - 11, cy, x + w - 8, y + 1, 0f, 0, 3f, 8, 0xFFFFFFFF);
        }
        // The edge sprite covers the whole area. The fill is then inset by 2px, leaving a 2px
        // border.
        SpriteBatch.tile(SpriteBatch.sprite(PLAQUE_EDGE), x, y, w, h, x, y, 0xFFFFFFFF);
        SpriteBatch.tile(SpriteBatch.sprite(PLAQUE_FILL), x + 2, y + 2, w - 4, h - 4, x, y, 0xFFFFFFFF);
        SpriteBatch.end();
        ctx.m_280637_(x - 1, y - 1, w + 2, h + 2, 0xFF1A120B); // rim
    }

    /**
     * Hay progress bar. Returns the filled pixel width.
     */
    public static int progressBar(GuiGraphics ctx, int x, int y, int w, int h, float progress) {
        // Leave 3px of frame on each side. With w = 106 and progress 0.5, inner = 100 and fill =
        // 50. Progress is clamped to [0, 1].
        int inner = w - 6;
        int fill = Math.round(inner * Math.max(0f, Math.min(1f, progress)));
        ctx.m_280509_(x + 2, y + 2, x + w + 2, y + h + 2, 0x66000000); // shadow
        SpriteBatch.begin(ctx);
        TextureAtlasSprite frame = SpriteBatch.sprite(PANEL_FRAME);
        barH(frame, x, y, w, 3, 0xFFE0D8D0);
        barH(frame, x, y + h - 3, w, 3, 0xFFA8A098);
        SpriteBatch.tile(frame, x, y + 3, 3, h - 6, x, y, 0xFFD8D0C8);
        SpriteBatch.tile(frame, x + w - 3, y + 3, 3, h - 6, x, y, 0xFFB8B0A8);
        // With zero fill no hay is drawn. The trough then spans the whole inner width.
        if (fill > 0) {
            SpriteBatch.tile(SpriteBatch.sprite(HAY), x + 3, y + 3, fill, h - 6, x + 3, y + 3, 0xFFFFFFFF);
        }
        SpriteBatch.end();
        // The trough covers the unfilled remainder. At full progress it has zero width.
        ctx.m_280509_(x + 3 + fill, y + 3, x + w - 3, y + h - 3, 0xFF1C140B); // dark trough
        if (fill > 0) {
            ctx.m_280509_(x + 3, y + 3, x + 3 + fill, y + 4, 0x50FFFFFF); // hay top gloss
        }
        ctx.m_280637_(x - 1, y - 1, w + 2, h + 2, 0xFF1A120B); // outer rim
        return fill;
    }

    /** Item icon at any size, scaled from the 16px render. */
    public static void icon(GuiGraphics ctx, ItemStack stack, int x, int y, int size) {
        // 16 is the native item size, so it is drawn directly with no pose change.
        if (size == 16) {
            ctx.m_280480_(stack, x, y);
            return;
        }
        // With size 24, s = 1.5. Translate before scaling so the item drawn at 0,0 lands at x,y. Z
        // is left at scale 1.
        float s = size / 16.0f;
        ctx.m_280168_().m_85836_();
        ctx.m_280168_().m_252880_(x, y, 0);
        ctx.m_280168_().m_85841_(s, s, 1);
        ctx.m_280480_(stack, 0, 0);
        ctx.m_280168_().m_85849_();
    }

    /** Scrollbar using the vanilla creative-tabs thumb sprite (idle or lit). */
    public static void scrollbar(GuiGraphics ctx, int x, int y, int trackH, float progress, boolean enabled) {
        ctx.m_280509_(x, y, x + 12, y + trackH, 0xFF20160E);
        ctx.m_280637_(x - 1, y - 1, 14, trackH + 2, 0xFF0E0905);
        // The thumb is 15px tall, so it travels trackH - 15. With trackH 115 and progress 0.5, ky
        // = y + 50.
        int ky = y + Math.round((trackH - 15) * Math.max(0f, Math.min(1f, progress)));
        // The lit thumb is at u = 232 and the idle thumb at u = 244. Each is 12 by 15.
        ctx.m_280218_(CREATIVE_TABS, x, ky, enabled ? 232 : 244, 0, 12, 15);
    }

    // ---- helpers ----

    private static void cornerQuad(TextureAtlasSprite corner, int x, int y) {
        // UVs 5 to 11 take the central 6 texels, so the 6px corner maps one to one.
        SpriteBatch.quad(corner, x, y, x + FRAME, y + FRAME, 5f, 5f, 11f, 11f, 0xFFFFFFFF);
    }

    // a horizontal border bar: the texture column runs vertically, so tile it rotated
    private static void barH(TextureAtlasSprite s, float x, float y, float w, float h, int argb) {
        // Segments step 16px. The last one is clipped to x + w, and its UV length shrinks with it
        // so the texture is not stretched.
        for (float tx = x; tx < x + w; tx += 16) {
            float x1 = Math.min(tx + 16, x + w);
            SpriteBatch.quadTurned(s, tx, y, x1, y + h, 0, 0, h, x1 - tx, argb);
        }
    }
}
