/*
 * Replaces the click action on shared-waypoint chat text from FTB Chunks. The injection runs at
 * the head of a style-building lambda in the packet's handle method. It cancels that lambda and
 * returns the style with a click event running the waypoint add command for this waypoint's name,
 * coordinates and dimension.
 */
package com.torlerel.mixin;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.ftb.mods.ftbchunks.net.ShareWaypointPacket;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ShareWaypointPacket.class)
public abstract class FTBChunksWaypointShareMixin {
    /**
     * Remap is off because the FTB field name is used as written.
     */
    @Shadow(remap = false)
    @Final
    private String name;

    @Inject(method = "lambda$handle$1", at = @At("HEAD"), cancellable = true, remap = false)
    private void deepspace$fixWaypointShareCommand(String cords, String dim, Style style, CallbackInfoReturnable<Style> cir) {
        // escapeIfRequired quotes the name when Brigadier can't read it unquoted, so a name like
        // My Base reaches the command as one argument.
        String command = "/ftbchunks waypoint add-dim " + StringArgumentType.escapeIfRequired(this.name) + " " + cords + " " + dim + " white true";
        cir.setReturnValue(style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }
}
