// Stand-in for Forge's ICondition: a condition a recipe or other data entry must meet to load.
package net.minecraftforge.common.crafting.conditions;

import net.minecraft.resources.ResourceLocation;

public interface ICondition {
    ResourceLocation getID();

    boolean test(IContext context);

    interface IContext {
    }
}
