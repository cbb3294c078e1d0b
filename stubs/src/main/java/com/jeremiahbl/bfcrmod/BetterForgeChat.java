// Stand-in for BFCR's mod class: registers its common config (ConfigHandler), which the host loads from the game
// folder's config/bfcrmod-common.toml at start.
package com.jeremiahbl.bfcrmod;

import com.jeremiahbl.bfcrmod.config.ConfigHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("bfcrmod")
public class BetterForgeChat {
    public BetterForgeChat() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ConfigHandler.spec);
    }
}
