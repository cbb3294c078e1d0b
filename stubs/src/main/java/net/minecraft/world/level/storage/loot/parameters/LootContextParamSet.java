// Stand-in for Minecraft's LootContextParamSet: a named kind of loot table (block, entity, chest...); no parameter checks.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    private final String name;

    public LootContextParamSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
