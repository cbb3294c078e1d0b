/*
 * Swaps the Component that the target class's onServerChat handler passes to the PlayerList method
 * taking a Component and a boolean for the result of SuperChatBfcrAdapter.wrap, so the player list
 * receives the wrapped message.
 */
package com.torlerel.mixin;

import com.torlerel.compat.superchat.SuperChatBfcrAdapter;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = {"net.mcreator.superchat.command.ChatInteractionHandler"}, remap = false)
public abstract class SuperChatTimestampMixin {

    // Index 0 selects the Component argument, and the boolean argument is passed through
    // unchanged.
    @ModifyArg(
            method = "onServerChat",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/players/PlayerList;m_240416_(Lnet/minecraft/network/chat/Component;Z)V",
                    remap = false
            ),
            index = 0,
            remap = false
    )
    private static Component deepspace$wrapTimestamp(Component original) {
        return SuperChatBfcrAdapter.wrap(original);
    }
}
