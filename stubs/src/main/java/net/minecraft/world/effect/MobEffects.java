// Stand-in for Minecraft's MobEffects: the vanilla status effects the project names.
package net.minecraft.world.effect;

public class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 5926017);
    /** CONFUSION */
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 5578058);
    /** HUNGER */
    public static final MobEffect f_19612_ = new MobEffect(MobEffectCategory.HARMFUL, 5797459);
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16773073);
}
