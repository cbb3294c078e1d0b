/*
 * Fixed, ordered list of nine wallpaper textures in the "newphone" namespace, looked up by a
 * numeric id that wraps around. A list position is the wallpaper's id, so reordering the entries
 * changes which image a stored id selects.
 */
package com.syvatro.newphone.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class PhoneWallpaperCatalog {
    /**
     * One declared pixel size shared by all nine entries.
     */
    public static final int TEXTURE_WIDTH = 450;
    public static final int TEXTURE_HEIGHT = 915;

    private static final List<ResourceLocation> WALLPAPERS = List.of(
            texture("alpine_sunset"),
            texture("neon_city"),
            texture("tropical_sunset"),
            texture("crystal_glass"),
            texture("cosmic_nebula"),
            texture("moonlit_winter"),
            texture("electric_blue"),
            texture("black_gold"),
            texture("enchanted_forest")
    );

    private PhoneWallpaperCatalog() {}

    public static ResourceLocation texture(int id) {
        // Any int is valid: 9 wraps to 0 and -1 wraps to 8, the last entry.
        return WALLPAPERS.get(Math.floorMod(id, WALLPAPERS.size()));
    }

    public static int count() {
        return WALLPAPERS.size();
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("newphone", "textures/gui/phone/wallpapers/" + name + ".png");
    }
}
