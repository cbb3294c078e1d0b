// Stand-in for GeckoLib's Color: an ARGB colour.
package software.bernie.geckolib.core.object;

/**
 * Packs rounded 0-1 float channels into an ARGB int.
 */
public final class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color ofRGBA(float r, float g, float b, float a) {
        return new Color(((int) (a * 255 + 0.5f) << 24) | ((int) (r * 255 + 0.5f) << 16) | ((int) (g * 255 + 0.5f) << 8) | (int) (b * 255 + 0.5f));
    }

    public int getColor() {
        return argb;
    }
}
