/*
 * Sets up a deferred item register in the ae_universal_press namespace and queues one entry, the
 * universal inscriber press, which is built from its no-argument constructor.
 */
package net.mcreator.aeuniversalpress.init;

import net.mcreator.aeuniversalpress.item.UniversalInscriberPressItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

// Register the unified press.
public class AeUniversalPressModItems {

    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "ae_universal_press");

    /**
     * The constructor reference runs only when Forge fills the item registry, so get() fails
     * before then.
     */
    public static final RegistryObject<Item> UNIVERSAL_INSCRIBER_PRESS = REGISTRY.register("universal_inscriber_press", UniversalInscriberPressItem::new);

}
