// Stand-in for Superb Warfare's mod class: registers the items of it that the parts look up by id: the drone monitor
// (its link is kept in its own tag) and the grenades, rockets, mortar shell and C4 charge a drone can carry; and the
// entity types of the two grenades in flight (a released grenade is spawned as the entity of its item's id) and of one
// vehicle, the mortar.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.entity.projectile.M18SmokeGrenadeEntity;
import com.atsuishio.superbwarfare.entity.projectile.RgoGrenadeEntity;
import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("superbwarfare")
public class SuperbWarfare {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "superbwarfare");
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "superbwarfare");

    static {
        ITEMS.register("monitor", () -> new Item(new Item.Properties().m_41487_(1)));
        for (String store : new String[]{"rgo_grenade", "m18_smoke_grenade", "rpg_rocket_tbg", "rpg_rocket_standard", "mortar_shell", "c4_bomb"})
            ITEMS.register(store, () -> new Item(new Item.Properties()));
        ENTITY_TYPES.register("rgo_grenade", () -> EntityType.Builder.<RgoGrenadeEntity>m_20704_(RgoGrenadeEntity::new, MobCategory.MISC)
                .m_20699_(0.25F, 0.25F).m_20712_("rgo_grenade"));
        ENTITY_TYPES.register("m18_smoke_grenade", () -> EntityType.Builder.<M18SmokeGrenadeEntity>m_20704_(M18SmokeGrenadeEntity::new, MobCategory.MISC)
                .m_20699_(0.25F, 0.25F).m_20712_("m18_smoke_grenade"));
        ENTITY_TYPES.register("mortar", () -> EntityType.Builder.<MortarEntity>m_20704_(MortarEntity::new, MobCategory.MISC)
                .m_20699_(1.0F, 1.0F).m_20712_("mortar"));
    }

    public SuperbWarfare(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
    }
}
