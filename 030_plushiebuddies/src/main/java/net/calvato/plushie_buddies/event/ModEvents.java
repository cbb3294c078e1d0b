/*
 * Marks an empty class for event-bus subscription under plushie_buddies, with no handlers yet.
 */
package net.calvato.plushie_buddies.event;

import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "plushie_buddies")
public class ModEvents {
}
