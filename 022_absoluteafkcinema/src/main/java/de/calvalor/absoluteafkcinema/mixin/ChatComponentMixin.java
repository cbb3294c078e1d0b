package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Option "Hide Chat": while {@link ClientHooks#hideChat()} says so, the chat is not drawn.
 * Only the rendering is skipped; the messages themselves are left alone.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    /**
     * HEAD with cancellable=true, so cancelling skips the whole draw. The check runs on every draw
     * call, so toggling shows at once.
     */
    @Inject(method = "m_280165_",
            at = @At("HEAD"), cancellable = true)
    private void absoluteafkcinema$hideChat(GuiGraphics graphics, int tickCount,
                                            int mouseX, int mouseY, CallbackInfo ci) {
        if (ClientHooks.hideChat()) {
            ci.cancel();
        }
    }
}
