/*
 * Passes the server chat event from the target class's onServerChat handler to
 * SuperChatDiscordIntegrationBridge, but only on paths where that handler's PlayerList call taking
 * a Component and a boolean has returned.
 */
package com.torlerel.mixin;

import com.torlerel.compat.superchat.SuperChatDiscordIntegrationBridge;

import net.minecraftforge.event.ServerChatEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.superchat.command.ChatInteractionHandler"}, remap = false)
public abstract class SuperChatDiscordIntegrationMixin {

    // Shift AFTER puts the hook just past that PlayerList call. Remap is off, so the target class,
    // method and call names must match exactly as written.
    @Inject(
            method = "onServerChat",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/players/PlayerList;m_240416_(Lnet/minecraft/network/chat/Component;Z)V",
                    shift = At.Shift.AFTER,
                    remap = false
            ),
            remap = false
    )
    private static void deepspace$discordAfterBroadcast(ServerChatEvent event, CallbackInfo ci) {
        SuperChatDiscordIntegrationBridge.invoke(event);
    }
}
