// Stand-in for Minecraft's LootContextParamSets: the vanilla kinds of loot tables.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    /** BLOCK */
    public static final LootContextParamSet f_81421_ = new LootContextParamSet("block");
}
