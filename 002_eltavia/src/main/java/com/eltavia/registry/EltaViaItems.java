package com.eltavia.registry;

import com.eltavia.item.AmmoItem;
import com.eltavia.item.ShipLaserTargeterItem;
import com.eltavia.item.ShipRepairWelderItem;
import com.eltavia.item.ShipWeaponTargeterItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EltaViaItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "eltavia");

    public static final RegistryObject<Item> SHIP_LASER_TARGETER = ITEMS.register("ship_laser_targeter",
            () -> new ShipLaserTargeterItem(new Item.Properties().m_41487_(1)));

    /** Targeter for the Weapons Core. */
    public static final RegistryObject<Item> SHIP_WEAPON_TARGETER = ITEMS.register("ship_weapon_targeter",
            () -> new ShipWeaponTargeterItem(new Item.Properties().m_41487_(1)));

    // ── Ammo items ─────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> BALLISTIC_ROUND = ITEMS.register("ballistic_round",
            () -> new AmmoItem(new Item.Properties(), "Ballistic Turret"));

    /**
     * Missile rounds pass 16 to their properties, while the other ammo keeps default Properties.
     */
    public static final RegistryObject<Item> MISSILE_ROUND = ITEMS.register("missile_round",
            () -> new AmmoItem(new Item.Properties().m_41487_(16), "Missile Launcher"));

    /**
     * The tooltip is fixed English text with § formatting codes, not a translation key. The
     * 16-block and 10 s figures are literal text and change only here.
     */
    public static final RegistryObject<Item> EMP_ROUND = ITEMS.register("emp_round",
            () -> new AmmoItem(new Item.Properties(), "EMP Turret",
                    "§7Drains Weapons Core energy + disables turrets in §f16§7-block radius for §f10s§7."));

    /** Ship Repair Welder. */
    public static final RegistryObject<Item> SHIP_REPAIR_WELDER = ITEMS.register("ship_repair_welder",
            () -> new ShipRepairWelderItem(new Item.Properties().m_41487_(1)));

    // Block items from EltaViaBlocks, registered after the items above
    static {
        // Java runs static initializers in source order, so these block items are queued into
        // ITEMS after the items above. This also forces EltaViaBlocks to load if it has not
        // loaded yet.
        EltaViaBlocks.registerBlockItems(ITEMS);
    }
}
