/*
 * Reports mouse activity to ClientHooks.onMouseInput from two handler methods, one for button
 * events and one for scroll offsets. Both inject at HEAD without cancelling and pass on none of
 * their arguments. The hook therefore learns only that input happened, whatever the button, action
 * or scroll amount.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "m_91530_", at = @At("HEAD"))
    private void absoluteafkcinema$onPress(long window, int button, int action, int mods,
                                           CallbackInfo ci) {
        ClientHooks.onMouseInput();
    }

    @Inject(method = "m_91526_", at = @At("HEAD"))
    private void absoluteafkcinema$onScroll(long window, double xOffset, double yOffset,
                                            CallbackInfo ci) {
        ClientHooks.onMouseInput();
    }
}
