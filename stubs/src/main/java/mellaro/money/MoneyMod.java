// Stand-in for MellaRo Money's mod class: its account types (the mod counts as loaded through ModList).
package mellaro.money;

import net.minecraft.resources.ResourceLocation;

public class MoneyMod {
    public static final String MODID = "dicemcmm";

    public enum AcctTypes {
        PLAYER(new ResourceLocation(MODID, "player")),
        SERVER(new ResourceLocation(MODID, "server"));

        public final ResourceLocation key;

        AcctTypes(ResourceLocation key) {
            this.key = key;
        }
    }
}
