package com.torlerel.mixin;

import com.torlerel.compat.EltaViaBridge;
import com.torlerel.init.DSDimensions;

import earth.terrarium.adastra.api.events.AdAstraEvents;
import earth.terrarium.adastra.api.systems.GravityApi;
import earth.terrarium.adastra.api.systems.OxygenApi;
import earth.terrarium.adastra.api.systems.TemperatureApi;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies Ad Astra gravity, oxygen and temperature handling to a fixed set of mob types
 * (zombified_piglin, villager, iron_golem, pillager) while they are in DEEP_SPACE.
 *
 * <ul>
 *   <li>tick(): runs Ad Astra's oxygen and temperature ticks every 20 ticks.</li>
 *   <li>travel(): in zero gravity (&le; 0.05) hands movement to Ad Astra's gravity tick and
 *       cancels vanilla travel; otherwise adjusts Y velocity for the local gravity.</li>
 *   <li>hurt(): cancels tagged damage when no oxygen field covers the mob.</li>
 *   <li>causeFallDamage(): scales the damage multiplier by gravity and cancels the damage
 *       when the fall distance is at most 3/gravity.</li>
 * </ul>
 */
@Mixin(LivingEntity.class)
public abstract class DeepSpaceMobGravityMixin extends Entity {

    /**
     * Only here so the class compiles as a subclass of Entity; Mixin merges the members into
     * LivingEntity and never runs this constructor.
     */
    public DeepSpaceMobGravityMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    // ── Patched mob types ────────────────────────────────────────────────────

    /** Types that need per-mob gravity/breathing patches in DEEP_SPACE. */
    @Unique
    private static final Set<ResourceLocation> DEEPSPACE$PATCHED_TYPES = Set.of(
        new ResourceLocation("minecraft", "zombified_piglin"),
        new ResourceLocation("minecraft", "villager"),
        new ResourceLocation("minecraft", "iron_golem"),
        new ResourceLocation("minecraft", "pillager")
    );

    /** Fast filter: true only for mobs of a patched type in DEEP_SPACE. */
    @Unique
    private boolean deepspace$isPatchedMob() {
        // The dimension check comes first, so mobs outside DEEP_SPACE skip the registry lookup
        // that every hook below would otherwise pay for.
        if (!DSDimensions.DEEP_SPACE.equals(this.m_9236_().m_46472_())) return false;
        ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(
                ((LivingEntity)(Object)this).m_6095_());
        // A type with no registry key counts as not patched.
        return typeKey != null && DEEPSPACE$PATCHED_TYPES.contains(typeKey);
    }

    // ── tick() — oxygen + temperature (throttled) ──

    /**
     * Fires Ad Astra's {@code OxygenTick} / {@code TemperatureTick} events from this
     * entity's own tick, throttled to every 20 ticks, and runs the matching API tick
     * when the event is not cancelled.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    public void deepspace$tick(CallbackInfo ci) {
        // Client levels return early, since the Ad Astra ticks below need a ServerLevel.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity entity = (LivingEntity)(Object)this;
        // Only the patched mob types in DEEP_SPACE.
        if (!deepspace$isPatchedMob()) return;

        // Runs when f_19797_ is a multiple of 20 (0, 20, 40, ...), so each mob gets one oxygen and
        // one temperature pass per 20 ticks.
        if (entity.f_19797_ % 20 == 0) {
            // The API tick runs only when fire() returns true; a false result skips just that one
            // tick, and the temperature check still runs.
            if (AdAstraEvents.OxygenTickEvent.fire(serverLevel, entity)) {
                OxygenApi.API.entityTick(serverLevel, entity);
            }
            if (AdAstraEvents.TemperatureTickEvent.fire(serverLevel, entity)) {
                TemperatureApi.API.entityTick(serverLevel, entity);
            }
        }
    }

    // ── travel() — gravity ────────────────────────────────────────────────

    /**
     * Zero gravity: Ad Astra's gravity tick replaces vanilla travel.
     * Otherwise: vanilla gravity (0.08) is swapped for 0.08 × local gravity.
     */
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    public void deepspace$travel(Vec3 travelVector, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity)(Object)this;
        if (!deepspace$isPatchedMob()) return;
        float gravity = GravityApi.API.getGravity(this);

        BlockPos movementAffectingPos = m_20099_();

        // The threshold includes 0.05 itself, and 0 or negative gravity also lands here.
        if (gravity <= 0.05f) {
            if (AdAstraEvents.ZeroGravityTickEvent.fire(
                    this.m_9236_(), entity, travelVector, movementAffectingPos)) {
                GravityApi.API.entityTick(
                        this.m_9236_(), entity, travelVector, movementAffectingPos);
                // Vanilla travel is cancelled only when the event allowed the Ad Astra tick. A
                // vetoed event falls through to plain vanilla travel with normal gravity.
                ci.cancel();
            }
        } else if (AdAstraEvents.GravityTickEvent.fire(
                this.m_9236_(), entity, travelVector, movementAffectingPos)) {
            // In these states vanilla motion is left unchanged, so local gravity is not applied.
            if (this.m_20069_() || this.m_20077_() || entity.m_21255_()
                    || entity.m_21023_(MobEffects.f_19591_)) return;
            // Adds back the vanilla 0.08 and subtracts the scaled value. At gravity 0.5, Y gains
            // +0.08 − 0.04 = +0.04, so the net downward pull is 0.04. At gravity 1 the net change
            // is 0, and above 1 the pull is stronger.
            float newGravity = 0.08f * gravity;
            Vec3 velocity = this.m_20184_();
            this.m_20334_(velocity.m_7096_(),
                    velocity.m_7098_() + 0.08f - (double) newGravity,
                    velocity.m_7094_());
        }
    }

    // ── hurt() ────────────────────────────────────

    /**
     * Cancels tagged damage for patched mobs when no active oxygen field covers their position.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    public void deepspace$hurt(DamageSource source, float amount,
                               CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity)(Object)this;
        if (!deepspace$isPatchedMob()) return;
        // Only damage in DamageTypeTags.f_268745_ is considered; any other source goes through
        // untouched.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            boolean anyGas = EltaViaBridge.hasAnyActiveOxygenField(
                    this.m_9236_(), entity.m_20183_());
            if (!anyGas) {
                entity.m_7311_(0);
                // Returning false skips vanilla hurt entirely and reports that no damage was
                // taken.
                cir.setReturnValue(false);
            }
        }
    }

    // ── causeFallDamage() — floatier landings + zero-fall in reduced gravity ──

    /**
     * Scale the damage multiplier by gravity (ordinal = 1 → the 'multiplier' param).
     */
    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private float deepspace$causeFallDamageMultiplier(float multiplier) {
        if (!deepspace$isPatchedMob()) return multiplier;
        // At gravity 0.5 the multiplier is halved; at gravity 1 it is unchanged.
        return multiplier * GravityApi.API.getGravity(this);
    }

    /**
     * Cancel damage when raw fall distance ≤ 3/gravity.
     */
    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void deepspace$causeFallDamageCancel(float fallDistance, float multiplier,
            DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        if (!deepspace$isPatchedMob()) return;
        // This compares the raw fallDistance, not a scaled one. At gravity 1 the limit is 3; at
        // 0.5 it is 6. Gravity 0 gives an infinite float limit, so every fall is cancelled.
        // Negative gravity gives a negative limit, so nothing is cancelled.
        if (!(fallDistance <= 3 / GravityApi.API.getGravity(this))) return;
        cir.setReturnValue(false);
    }
}
