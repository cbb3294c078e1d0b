// Stand-in for Minecraft's FoodProperties: how much an item feeds and which effects eating it gives.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.datafixers.util.Pair;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Unlike Minecraft's FoodProperties, this stub keeps no always-edible or fast-food flags and has
 * no getter for the meat flag or the effects, so only nutrition and saturation can be read back.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean meat;
    private final List<Pair<Supplier<MobEffectInstance>, Float>> effects;

    private FoodProperties(Builder b) {
        this.nutrition = b.nutrition;
        this.saturationModifier = b.saturationModifier;
        this.meat = b.meat;
        this.effects = List.copyOf(b.effects);
    }

    /** getNutrition() */
    public int m_38744_() {
        return nutrition;
    }

    /** getSaturationModifier() */
    public float m_38745_() {
        return saturationModifier;
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean meat;
        private final List<Pair<Supplier<MobEffectInstance>, Float>> effects = new ArrayList<>();

        /** nutrition(int) */
        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationMod(float) */
        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        /** meat() */
        public Builder m_38757_() {
            this.meat = true;
            return this;
        }

        public Builder effect(Supplier<MobEffectInstance> effect, float probability) {
            effects.add(Pair.of(effect, probability));
            return this;
        }

        /** build() */
        public FoodProperties m_38767_() {
            return new FoodProperties(this);
        }
    }
}
