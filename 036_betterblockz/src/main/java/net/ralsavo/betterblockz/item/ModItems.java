/*
 * Declares the mod's items on a DeferredRegister for ForgeRegistries.ITEMS under "betterblockz":
 * two tool items, each built with Item.Properties passed through m_41487_(1). register must be
 * called with the event bus before OMNI_SPADE.get() or BLOCK_DISCONNECT.get() is used, because
 * those objects are filled only once registration runs.
 */
package net.ralsavo.betterblockz.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.item.custom.BlockDisconnectItem;
import net.ralsavo.betterblockz.item.custom.OmniSpadeItem;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "betterblockz");

    /**
     * The supplier delays construction until registration. The name "omni_spade" becomes the item
     * path that ModItemModelProvider uses for the model and texture names.
     */
    public static final RegistryObject<Item> OMNI_SPADE = ITEMS.register("omni_spade",
            () -> new OmniSpadeItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> BLOCK_DISCONNECT = ITEMS.register("block_disconnect",
            () -> new BlockDisconnectItem(new Item.Properties().m_41487_(1)));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
