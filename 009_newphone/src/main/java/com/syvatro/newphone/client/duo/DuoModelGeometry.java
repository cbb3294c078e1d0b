/*
 * Builds, once at class load, a fixed list of coloured axis-aligned boxes that make up the Duo
 * model. Two identical bodies, a hinge, buttons, ports and the camera are placed in model units.
 * Each box is tagged with the group whose transform DuoMesh applies to it. rounded approximates
 * rounded corners by stacking narrowing bands, and body layers frame, shell and screens at fixed
 * depths.
 */
package com.syvatro.newphone.client.duo;

import java.util.ArrayList;
import java.util.List;

/** Box geometry of the Duo model, grouped by the part each box moves with. */
public final class DuoModelGeometry {
    public enum Group { BODY_LEFT, BODY_RIGHT, HINGE }

    public record Box(String name, Group group, float x, float y, float z,
                       float width, float height, float depth, int color) {}

    /**
     * Filled by build when the class loads and never changed afterwards, since build returns an
     * immutable copy.
     */
    public static final List<Box> BOXES = build();

    private DuoModelGeometry() {}

    private static List<Box> build() {
        List<Box> parts = new ArrayList<>();
        // Both bodies are 324 wide, so the left spans -322..2 and the right -2..322, overlapping
        // by 4 units around the hinge at x 0.
        body(parts, Group.BODY_LEFT, -322);
        body(parts, Group.BODY_RIGHT, -2);

        box(parts, "hinge", Group.HINGE, -6, -314, -7, 12, 628, 14, 0xFF555C66);
        box(parts, "hinge_top", Group.HINGE, -9, -318, -9, 18, 13, 18, 0xFFABB1B8);
        box(parts, "hinge_bottom", Group.HINGE, -9, 305, -9, 18, 13, 18, 0xFFABB1B8);

        box(parts, "volume_up", Group.BODY_LEFT, -325, -210, -2, 4, 38, 6, 0xFF9097A0);
        box(parts, "volume_down", Group.BODY_LEFT, -325, -156, -2, 4, 38, 6, 0xFF9097A0);
        box(parts, "power", Group.BODY_RIGHT, 322, -165, -2, 4, 56, 6, 0xFF9097A0);
        box(parts, "usb_c", Group.BODY_RIGHT, 153, 315, -2, 30, 2, 5, 0xFF080A0F);
        // Five speaker slots, 4 wide, start at x 211 and step by 10, ending at 251.
        for (int i = 0; i < 5; i++) box(parts, "speaker_" + i, Group.BODY_RIGHT,
                211 + i * 10, 315, -1, 4, 2, 3, 0xFF080A0F);

        rounded(parts, "camera", Group.BODY_LEFT, -298, -286, -16, 78, 142, 9, 14, 0xFF303641);
        rounded(parts, "lens_top", Group.BODY_LEFT, -290, -275, -19, 58, 58, 4, 26, 0xFF080B12);
        rounded(parts, "lens_bottom", Group.BODY_LEFT, -290, -207, -19, 58, 58, 4, 26, 0xFF080B12);
        rounded(parts, "lens_top_glass", Group.BODY_LEFT, -279, -264, -20, 36, 36, 1, 16, 0xFF122A43);
        rounded(parts, "lens_bottom_glass", Group.BODY_LEFT, -279, -196, -20, 36, 36, 1, 16, 0xFF122A43);
        rounded(parts, "flash", Group.BODY_LEFT, -216, -228, -11, 17, 17, 3, 7, 0xFFFFEAD0);
        return List.copyOf(parts);
    }

    private static void body(List<Box> p, Group g, float x) {
        // Layers are stacked by depth: a frame from z -6 to 6, the back shell at -7, the screen
        // glass at 6 and the screen at 8. The first layer is named after the group in lower case.
        rounded(p, g.name().toLowerCase(), g, x, -317, -6, 324, 634, 12, 22, 0xFF757C86);
        rounded(p, "outer_shell", g, x + 2, -315, -7, 320, 630, 2, 20, 0xFF333943);
        rounded(p, "screen_glass", g, x + 3, -313, 6, 318, 626, 2, 20, 0xFF080B10);
        rounded(p, "screen_" + g.name().toLowerCase(), g, x + 12, -305, 8, 300, 610, 1, 15, 0xFF111B2B);
        if (g == Group.BODY_RIGHT) {
            // Only the right half gets an outer display on its back, at z -9.
            rounded(p, "outer_display", g, x + 12, -303, -9, 300, 606, 2, 15, 0xFF101B2C);
        }
    }

    private static void box(List<Box> p, String n, Group g, float x, float y, float z,
                             float w, float h, float d, int color) {
        p.add(new Box(n, g, x, y, z, w, h, d, color));
    }

    // Approximates rounded top and bottom corners with stepped bands of narrowing width.
    private static void rounded(List<Box> p, String n, Group g, float x, float y, float z,
                                 float w, float h, float d, float radius, int color) {
        // The middle slab leaves out one radius at the top and one at the bottom. Callers must
        // keep h at least twice the radius, or this height goes negative; the lens, for example,
        // has 58 - 2*26 = 6.
        box(p, n, g, x, y + radius, z, w, h - radius * 2, d, color);
        int steps = 6;
        float band = radius / steps;
        for (int i = 0; i < steps; i++) {
            // The inset comes from the circle at the band's vertical centre. With radius 22 the
            // band is about 3.67 tall: band 0 has dy about 20.17 and an inset of about 13.2, band
            // 5 has dy about 1.83 and an inset of about 0.08. Each band is narrowed only in x, and
            // top and bottom bands mirror each other.
            float dy = radius - (i + .5F) * band;
            float inset = radius - (float) Math.sqrt(radius * radius - dy * dy);
            box(p, n + "_top_" + i, g, x + inset, y + i * band, z, w - inset * 2, band, d, color);
            box(p, n + "_bottom_" + i, g, x + inset, y + h - (i + 1) * band, z,
                    w - inset * 2, band, d, color);
        }
    }
}
