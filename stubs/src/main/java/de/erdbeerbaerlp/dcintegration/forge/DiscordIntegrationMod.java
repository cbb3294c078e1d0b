// Stand-in for Discord Integration's mod class: chat that reaches its listener (uncancelled ServerChatEvent) is relayed
// to the Discord channel, here the list sentToDiscord() as "<name> text".
package de.erdbeerbaerlp.dcintegration.forge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

@Mod("dcintegration")
public class DiscordIntegrationMod {
    private final List<String> sent = new CopyOnWriteArrayList<>();

    public DiscordIntegrationMod() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerChatEvent.class, this::chat);
    }

    public void chat(ServerChatEvent event) {
        sent.add("<" + event.getUsername() + "> " + event.getRawText());
    }

    public List<String> sentToDiscord() {
        return sent;
    }
}
