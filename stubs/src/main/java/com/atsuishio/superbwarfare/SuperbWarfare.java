// Stand-in for Superb Warfare's mod class: registers the items of it that the parts look up by id: the drone monitor
// (its link is kept in its own tag) and the grenades, rockets, mortar shell and C4 charge a drone can carry.
package com.atsuishio.superbwarfare;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("superbwarfare")
public class SuperbWarfare {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "superbwarfare");

    static {
        ITEMS.register("monitor", () -> new Item(new Item.Properties().m_41487_(1)));
        for (String store : new String[]{"rgo_grenade", "m18_smoke_grenade", "rpg_rocket_tbg", "rpg_rocket_standard", "mortar_shell", "c4_bomb"})
            ITEMS.register(store, () -> new Item(new Item.Properties()));
    }

    public SuperbWarfare(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
