/*
 * Mod entry point: on construction it hands the mod event bus to the registries, registers the
 * tool-mode packet channel, and registers the common config spec.
 */
package dallelin.endertanks;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import dallelin.core.common.network.PacketToolMode;

@Mod(EnderTanks.MODID)
public class EnderTanks
{
	public static final String MODID = "endertanks";

	public EnderTanks()
	{
		Roster.register(FMLJavaModLoadingContext.get().getModEventBus());
		PacketToolMode.register();
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Configuration.SPEC);
	}
}
