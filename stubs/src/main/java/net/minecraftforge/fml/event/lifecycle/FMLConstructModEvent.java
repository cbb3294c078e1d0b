// Stand-in for Forge's FMLConstructModEvent: a mod-bus lifecycle event posted by the host's loader.
package net.minecraftforge.fml.event.lifecycle;

public class FMLConstructModEvent extends ParallelDispatchEvent {
}
