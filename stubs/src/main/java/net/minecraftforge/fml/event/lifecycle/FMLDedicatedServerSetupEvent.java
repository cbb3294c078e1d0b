// Stand-in for Forge's FMLDedicatedServerSetupEvent: a mod-bus lifecycle event posted by the host's loader.
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
}
