// Stand-in for Forge's FMLLoadCompleteEvent: a mod-bus lifecycle event posted by the host's loader.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
