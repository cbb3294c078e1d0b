// Stand-in for Forge's FMLEnvironment: the physical side, set by the host at start.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static final boolean production = false;
}
