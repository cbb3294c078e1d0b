/*
 * Calls ClientHooks.onClientTick with the client instance at the end of each run of the hooked
 * method, after vanilla's work there, cancelling nothing.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Inject(method = "m_91398_", at = @At("TAIL"))
    private void absoluteafkcinema$clientTick(CallbackInfo ci) {
        ClientHooks.onClientTick((Minecraft) (Object) this);
    }
}
