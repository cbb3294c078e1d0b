// Stand-in for ModularUI's UITexture: a GUI texture by location (nothing is drawn here).
package brachy.modularui.drawable;

import net.minecraft.resources.ResourceLocation;

public class UITexture {
    public final ResourceLocation location;

    private UITexture(ResourceLocation location) {
        this.location = location;
    }

    /** The whole image at the location. */
    public static UITexture fullImage(String location) {
        return new UITexture(new ResourceLocation(location));
    }
}
