/*
 * Forwards every key event reaching the hooked handler method to ClientHooks.onKey, at HEAD and
 * uncancelled, so vanilla still handles the key. Action and modifiers are dropped.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.KeyboardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

    @Inject(method = "m_90893_", at = @At("HEAD"))
    private void absoluteafkcinema$keyPress(long window, int key, int scancode, int action,
                                            int modifiers, CallbackInfo ci) {
        ClientHooks.onKey(key, scancode);
    }
}
