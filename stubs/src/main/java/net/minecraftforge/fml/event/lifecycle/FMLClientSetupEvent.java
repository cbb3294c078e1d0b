// Stand-in for Forge's FMLClientSetupEvent: a mod-bus lifecycle event posted by the host's loader.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
