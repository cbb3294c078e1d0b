// Stand-in for Simple Voice Chat's mod class: finds the @ForgeVoicechatPlugin classes (reading class files), lets
// them register their events, and while a server runs offers SERVER_API: every online player has a connected voice
// chat; microphone(...) is a player speaking, and packets sent to a connection are kept in its received() list.
package de.maxhenkel.voicechat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;
import mezz.jei.library.AnnotatedClasses;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

@Mod("voicechat")
public class Voicechat {
    private static final Map<Class<?>, List<Consumer<Object>>> LISTENERS = new ConcurrentHashMap<>();
    /** the running server's voice chat (null while none runs) */
    public static volatile ServerApi SERVER_API;

    public Voicechat() {
        EventRegistration registration = new EventRegistration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> listener) {
                LISTENERS.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) (Consumer<?>) listener);
            }
        };
        // Only registerEvents is called on each plugin here, while Simple Voice Chat also calls
        // the plugin's initialize first.
        for (VoicechatPlugin plugin : AnnotatedClasses.instances(ForgeVoicechatPlugin.class, VoicechatPlugin.class))
            plugin.registerEvents(registration);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStartedEvent.class, e -> {
            SERVER_API = new ServerApi(e.getServer());
            fire(new VoicechatServerStartedEvent(SERVER_API));
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppingEvent.class, e -> {
            ServerApi api = SERVER_API;
            SERVER_API = null;
            if (api != null) fire(new VoicechatServerStoppedEvent(api));
        });
    }

    private static void fire(Event event) {
        for (Consumer<Object> l : LISTENERS.getOrDefault(event.getClass(), List.of())) l.accept(event);
    }

    public static final class ServerApi implements VoicechatServerApi {
        private final MinecraftServer server;
        private final Map<UUID, Connection> connections = new ConcurrentHashMap<>();

        private ServerApi(MinecraftServer server) {
            this.server = server;
        }

        @Override
        public Connection getConnectionOf(UUID player) {
            ServerPlayer p = player == null ? null : server.m_6846_().m_11259_(player);
            return p == null ? null : connections.computeIfAbsent(player, id -> new Connection(p));
        }

        @Override
        public void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet) {
            if (receiver instanceof Connection c && c.isConnected() && !c.isDisabled()) c.received.add(packet);
        }

        /** the player speaks: their microphone packet goes to the plugins */
        public void microphone(ServerPlayer sender, byte[] opusData) {
            Connection c = getConnectionOf(sender.m_20148_());
            if (c != null && !c.isDisabled()) fire(new MicrophonePacketEvent(c, new MicrophonePacket(opusData)));
        }
    }

    public static final class Connection implements VoicechatConnection {
        private final ServerPlayer player;
        private final List<StaticSoundPacket> received = new CopyOnWriteArrayList<>();
        private volatile boolean disabled;

        private Connection(ServerPlayer player) {
            this.player = player;
        }

        @Override public boolean isInstalled() { return true; }
        @Override public boolean isConnected() { return !player.m_213877_(); }
        /**
         * Nothing here ever sets disabled, so this is always false, unlike Simple Voice Chat,
         * where it is true while the player has turned voice chat off.
         */
        @Override public boolean isDisabled() { return disabled; }

        /** the sound packets this player got */
        public List<StaticSoundPacket> received() {
            return new ArrayList<>(received);
        }

        @Override
        public de.maxhenkel.voicechat.api.ServerPlayer getPlayer() {
            return new de.maxhenkel.voicechat.api.ServerPlayer() {
                @Override public UUID getUuid() { return player.m_20148_(); }
                @Override public Object getPlayer() { return player; }
            };
        }
    }
}
