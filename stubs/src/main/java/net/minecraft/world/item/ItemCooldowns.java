// Stand-in for Minecraft's ItemCooldowns: a player's item cooldowns, counted in the player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();
    private int tickCount;

    /** isOnCooldown(Item) */
    public boolean m_41519_(Item item) {
        Integer end = cooldowns.get(item);
        return end != null && end > tickCount;
    }

    /** addCooldown(Item, int) */
    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, tickCount + ticks);
    }

    /** tick() */
    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(end -> end <= tickCount);
    }
}
