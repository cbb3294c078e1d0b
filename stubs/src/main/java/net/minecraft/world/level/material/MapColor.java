// Stand-in for Minecraft's MapColor: the map colour of a block (an id and an RGB value).
package net.minecraft.world.level.material;

public class MapColor {
    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0, 0x000000);
    /** SAND */
    public static final MapColor f_283761_ = new MapColor(2, 0xF7E9A3);
    /** WOOL */
    public static final MapColor f_283779_ = new MapColor(3, 0xC7C7C7);
    /** FIRE */
    public static final MapColor f_283930_ = new MapColor(4, 0xFF0000);
    /** ICE */
    public static final MapColor f_283828_ = new MapColor(5, 0xA0A0FF);
    /** METAL */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    /** COLOR_ORANGE */
    public static final MapColor f_283750_ = new MapColor(15, 0xD87F33);
    /** COLOR_LIGHT_BLUE */
    public static final MapColor f_283821_ = new MapColor(17, 0x6699D8);
    /** COLOR_YELLOW */
    public static final MapColor f_283832_ = new MapColor(18, 0xE5E533);
    /** COLOR_GRAY */
    public static final MapColor f_283818_ = new MapColor(21, 0x4C4C4C);
    /** COLOR_CYAN */
    public static final MapColor f_283772_ = new MapColor(23, 0x4C7F99);
    /** COLOR_PURPLE */
    public static final MapColor f_283889_ = new MapColor(24, 0x7F3FB2);
    /** COLOR_BLUE */
    public static final MapColor f_283743_ = new MapColor(25, 0x334CB2);
    /** COLOR_GREEN */
    public static final MapColor f_283784_ = new MapColor(27, 0x667F33);
    /** COLOR_RED */
    public static final MapColor f_283757_ = new MapColor(28, 0x993333);
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);
    /** SNOW */
    public static final MapColor f_283942_ = new MapColor(8, 0xFFFFFF);

    /** id */
    public final int f_283805_;
    /** col */
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
