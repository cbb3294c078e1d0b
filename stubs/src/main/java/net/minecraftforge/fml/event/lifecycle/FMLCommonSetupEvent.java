// Stand-in for Forge's FMLCommonSetupEvent: a mod-bus lifecycle event posted by the host's loader.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
