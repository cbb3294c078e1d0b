// Stand-in for Minecraft's DefaultVertexFormat: the named vertex formats.
package com.mojang.blaze3d.vertex;

/**
 * Each format here holds only a name, without the list of vertex elements that the game's formats
 * carry.
 */
public class DefaultVertexFormat {
    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("block");
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    /** PARTICLE */
    public static final VertexFormat f_85813_ = new VertexFormat("particle");
    /** POSITION */
    public static final VertexFormat f_85814_ = new VertexFormat("position");
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    /** POSITION_COLOR_LIGHTMAP */
    public static final VertexFormat f_85816_ = new VertexFormat("position_color_lightmap");
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
    /** POSITION_COLOR_TEX */
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex");
    /** POSITION_TEX_COLOR */
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal");
}
