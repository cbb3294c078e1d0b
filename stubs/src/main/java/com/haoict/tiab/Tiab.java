// Stand-in for Time in a Bottle's mod class: registers its item tiab:time_in_a_bottle and the time accelerator entity
// (tiab:time_accelerator) that a use of the bottle on a block puts there.
package com.haoict.tiab;

import com.haoict.tiab.common.entities.TimeAcceleratorEntity;
import com.haoict.tiab.common.items.TimeInABottleItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(Tiab.MOD_ID)
public class Tiab {
    public static final String MOD_ID = "tiab";
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    public static final RegistryObject<Item> TIME_IN_A_BOTTLE = ITEMS.register("time_in_a_bottle", () -> new TimeInABottleItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<EntityType<TimeAcceleratorEntity>> TIME_ACCELERATOR = ENTITIES.register("time_accelerator",
            () -> EntityType.Builder.<TimeAcceleratorEntity>m_20704_(TimeAcceleratorEntity::new, MobCategory.MISC).m_20699_(0.1F, 0.1F)
                    .m_20712_("time_accelerator"));

    public Tiab(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
    }
}
