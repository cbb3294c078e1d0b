// Stand-in for AE2's Platform: which side this code runs on.
package appeng.util;

import net.minecraftforge.fml.loading.FMLEnvironment;

public final class Platform {
    private Platform() {
    }

    public static boolean isClient() {
        return FMLEnvironment.dist != null && FMLEnvironment.dist.isClient();
    }
}
