// Stand-in for Forge's ForgeHooks: the hooks the game calls into Forge.
package net.minecraftforge.common;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;

public class ForgeHooks {
    /** Posts ServerChatEvent; the message to broadcast, or null when a listener cancelled it. */
    public static Component onServerChatSubmittedEvent(ServerPlayer player, String plain, Component message) {
        ServerChatEvent event = new ServerChatEvent(player, plain, message);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event.getMessage();
    }
}
