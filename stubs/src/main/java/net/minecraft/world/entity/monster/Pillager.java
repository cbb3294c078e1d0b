// Stand-in for Minecraft's Pillager: a hostile raider with a crossbow.
package net.minecraft.world.entity.monster;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.level.Level;

/**
 * Extends PathfinderMob directly, unlike Minecraft's Pillager, which is an illager and raider.
 */
public class Pillager extends PathfinderMob implements Enemy, InventoryCarrier {
    private final SimpleContainer inventory = new SimpleContainer(5);

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    @Override
    public SimpleContainer m_35311_() {
        return inventory;
    }
}
