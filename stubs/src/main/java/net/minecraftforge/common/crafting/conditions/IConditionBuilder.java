// Stand-in for Forge's IConditionBuilder: mixin interface of recipe providers for building recipe conditions.
package net.minecraftforge.common.crafting.conditions;

public interface IConditionBuilder {
}
