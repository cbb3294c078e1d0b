package net.milelor.stagecoach.forge;

import com.google.gson.JsonObject;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.config.StagecoachConfig;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;
import net.minecraftforge.fml.ModList;

/**
 * Recipe condition {@code stagecoach:tfc}: holds when TerraFirmaCraft is loaded and the config's
 * {@code tfcRecipes} is on, so the coach recipes made of TFC materials load instead of the vanilla
 * ones (which carry the condition under {@code forge:not}).
 */
final class ForgeTfcCondition implements ICondition {
    static final ResourceLocation ID = Stagecoach.id("tfc");
    static final ForgeTfcCondition INSTANCE = new ForgeTfcCondition();

    static final IConditionSerializer<ForgeTfcCondition> SERIALIZER = new IConditionSerializer<>() {
        @Override
        public void write(JsonObject json, ForgeTfcCondition value) {
            // The condition has no parameters.
        }

        @Override
        public ForgeTfcCondition read(JsonObject json) {
            return INSTANCE;
        }

        @Override
        public ResourceLocation getID() {
            return ID;
        }
    };

    private ForgeTfcCondition() {}

    @Override
    public ResourceLocation getID() {
        return ID;
    }

    @Override
    public boolean test(IContext context) {
        return StagecoachConfig.get().tfcRecipes && ModList.get().isLoaded("tfc");
    }
}
