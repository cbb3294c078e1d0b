/*
 * Each injection runs at the head of a GameRenderer shader getter and hands skyfront$swap either a
 * ThermalShaders shader, when thermal mode is active, or null. skyfront$swap overrides the return
 * value only for a non-null shader, so with thermal mode off or a shader missing, the vanilla
 * getter runs unchanged.
 */
package dev.weltedor.skyfront.drone.mixin;

import dev.weltedor.skyfront.drone.client.render.ThermalShaders;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes world, entity and particle render types through the thermal shaders while thermal mode
 * is active. Where no thermal shader is available the vanilla shader is kept.
 */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
    /**
     * Setting the return value in a cancellable head injection ends the getter early, so vanilla's
     * own shader lookup is skipped whenever a replacement is set.
     */
    @Inject(method = "getRendertypeSolidShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalSolid(CallbackInfoReturnable<ShaderInstance> cir) {
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.solid() : null);
    }

    @Inject(method = "getRendertypeCutoutShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.cutout() : null);
    }

    // The mipped cutout variant shares the cutout shader.
    @Inject(method = "getRendertypeCutoutMippedShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalCutoutMipped(CallbackInfoReturnable<ShaderInstance> cir) {
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.cutout() : null);
    }

    @Inject(method = "getRendertypeTranslucentShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalTranslucent(CallbackInfoReturnable<ShaderInstance> cir) {
        // Translucent terrain gets its own thermal shader, unlike the translucent entity type
        // below.
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.translucent() : null);
    }

    // Both entity render types use the solid entity thermal shader.
    @Inject(method = "getRendertypeEntityCutoutNoCullShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalEntityCutoutNoCull(CallbackInfoReturnable<ShaderInstance> cir) {
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.entitySolid() : null);
    }

    @Inject(method = "getRendertypeEntityTranslucentShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalEntityTranslucent(CallbackInfoReturnable<ShaderInstance> cir) {
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.entitySolid() : null);
    }

    /**
     * Particles use ThermalShaders.particle(), the same shader SingleQuadParticleMixin checks
     * before it marks particle colours.
     */
    @Inject(method = "getParticleShader", at = @At("HEAD"), cancellable = true)
    private static void skyfront$thermalParticle(CallbackInfoReturnable<ShaderInstance> cir) {
        skyfront$swap(cir, ThermalShaders.active() ? ThermalShaders.particle() : null);
    }

    /**
     * Callers pass null instead of branching themselves, so every getter shares this one fallback
     * check.
     */
    private static void skyfront$swap(CallbackInfoReturnable<ShaderInstance> cir, ShaderInstance replacement) {
        if (replacement != null) {
            cir.setReturnValue(replacement);
        }
    }
}
