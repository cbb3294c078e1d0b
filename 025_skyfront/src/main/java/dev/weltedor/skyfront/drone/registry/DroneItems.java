/*
 * Registers six drone items in the "sfw" item register, five of them bound to the matching entity
 * type from DroneEntities. Each item receives the entity's RegistryObject rather than a resolved
 * EntityType, so nothing here forces entity registration to have finished first.
 */
package dev.weltedor.skyfront.drone.registry;

import dev.weltedor.skyfront.drone.item.DroneItem;

import java.util.function.Function;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class DroneItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "sfw");

    /**
     * Uses DroneItem's single-argument constructor, so unlike the other entries no entity type is
     * passed here.
     */
    public static final RegistryObject<Item> DRONE = registerItem("drone", DroneItem::new, new Item.Properties().m_41487_(1));
    public static final RegistryObject<Item> THERMAL_DRONE = registerItem(
            "thermal_drone", properties -> new DroneItem(properties, DroneEntities.THERMAL_DRONE), new Item.Properties().m_41487_(1)
    );
    public static final RegistryObject<Item> INTERCEPTOR_DRONE = registerItem(
            "interceptor_drone", properties -> new DroneItem(properties, DroneEntities.INTERCEPTOR_DRONE), new Item.Properties().m_41487_(1)
    );
    public static final RegistryObject<Item> THERMAL_INTERCEPTOR_DRONE = registerItem(
            "thermal_interceptor_drone",
            properties -> new DroneItem(properties, DroneEntities.THERMAL_INTERCEPTOR_DRONE),
            new Item.Properties().m_41487_(1)
    );
    public static final RegistryObject<Item> FPV_DRONE = registerItem(
            "fpv_drone", properties -> new DroneItem(properties, DroneEntities.FPV_DRONE), new Item.Properties().m_41487_(1)
    );
    /**
     * The only item that passes a third argument, true, to DroneItem.
     */
    public static final RegistryObject<Item> MOLNIYA_DRONE = registerItem(
            "molniya_drone", properties -> new DroneItem(properties, DroneEntities.MOLNIYA_DRONE, true),
            new Item.Properties().m_41487_(1)
    );

    /**
     * The Properties object is built once when the field is initialised and captured in the
     * supplier; the Item itself is constructed only when the register invokes that supplier.
     */
    private static RegistryObject<Item> registerItem(
            final String name,
            final Function<Item.Properties, ? extends Item> factory,
            final Item.Properties properties
    ) {
        return ITEMS.register(name, () -> factory.apply(properties));
    }

    private DroneItems() {
    }
}
