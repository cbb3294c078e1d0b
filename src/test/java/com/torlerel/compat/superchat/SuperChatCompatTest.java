package com.torlerel.compat.superchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import de.erdbeerbaerlp.dcintegration.forge.DiscordIntegrationMod;
import host.TestServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P012-J1 … J3: Super Chat (part 033) with BFCR's timestamp and Discord Integration; P013-J3: the config plugin let them apply. */
class SuperChatCompatTest {
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
        host.join("Alice");
        host.join("Bob");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static List<String> discord() {
        return ((DiscordIntegrationMod) ModList.get().getModObjectById("dcintegration").orElseThrow()).sentToDiscord();
    }

    @Test
    void superChatHandlesChatBeforeOtherListeners() {
        // P012-J1: Super Chat's handler runs at HIGHEST, so a HIGH listener finds the message already taken over
        List<Boolean> seenCancelled = new ArrayList<>();
        Consumer<ServerChatEvent> spy = e -> seenCancelled.add(e.isCanceled());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, true, ServerChatEvent.class, spy);
        try {
            List<String> out = host.chat("Alice", "hello");
            assertEquals(List.of(true), seenCancelled);
            assertTrue(out.contains("[to Bob] Alice§r: hello"), out::toString);
            assertTrue(out.stream().noneMatch(l -> l.contains("<Alice>")), out::toString);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(spy);
        }
    }

    @Test
    void bfcrTimestampPrefixesTheBroadcast() throws IOException {
        // P012-J2: with the timestamp on in BFCR's config file, the broadcast line gets its "[$time] " prefix
        host.close();
        Path dir = Files.createDirectories(Files.createTempDirectory("server").resolve("config")).getParent();
        Files.writeString(dir.resolve("config/bfcrmod-common.toml"), "enableTimestamp = true\n");
        host = TestServer.restart(dir);
        host.join("Alice");
        host.join("Bob");

        List<String> out = host.chat("Alice", "hello");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[to Bob] \\[\\d\\d:\\d\\d] Alice§r: hello")), out::toString);
    }

    @Test
    void discordGetsTheChatSuperChatTookOver() {
        // P012-J3: Super Chat cancels the event, so Discord's own listener misses it; the bridge after the broadcast
        // hands it over, once
        int before = discord().size();
        host.chat("Alice", "to discord");
        assertEquals(List.of("<Alice> to discord"), discord().subList(before, discord().size()));

        // a muted player's line is not broadcast, so it does not reach Discord either
        host.run("spchat mute Bob 5 m");
        before = discord().size();
        host.chat("Bob", "shh");
        assertEquals(before, discord().size());
        host.run("spchat unmute Bob");
    }
}
