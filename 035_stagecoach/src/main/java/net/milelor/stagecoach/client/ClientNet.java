/*
 * Receives server packets that open the naming or destination screens or start and end a journey,
 * and sends name, travel and cancel requests back. The static journey field is the shared state:
 * JOURNEY_START sets it, JOURNEY_END and onDisconnect clear it, and the open-screen handlers and
 * onClientTick read it. Each receiver decodes its payload first and then queues the screen change
 * through client.execute, so screens and the journey field are touched from that queued task. init
 * needs an installed ClientPlatform, since ClientPlatform.get throws otherwise.
 */
package net.milelor.stagecoach.client;

import io.netty.buffer.Unpooled;

import net.milelor.stagecoach.client.screen.DestinationScreen;
import net.milelor.stagecoach.client.screen.NamingScreen;
import net.milelor.stagecoach.client.screen.TravelScreen;
import net.milelor.stagecoach.net.Packets;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the stagecoach network protocol.
 */
public final class ClientNet {
    /**
     * The record from the last JOURNEY_START; while it is non-null, naming and list screens are
     * refused and onClientTick keeps reopening the travel screen.
     */
    private static @Nullable Packets.JourneyStart journey;

    private ClientNet() {}

    /** The live journey, or {@code null} while travelling is not happening. */
    public static @Nullable Packets.JourneyStart journey() {
        return journey;
    }

    public static void init() {
        ClientPlatform p = ClientPlatform.get();
        p.registerClientReceiver(Packets.OPEN_NAMING, (client, buf) -> {
            // The payload is read here, before execute, and only the decoded record is captured by
            // the queued task.
            Packets.OpenNaming data = Packets.OpenNaming.read(buf);
            client.execute(() -> {
                // A naming request that arrives during a journey is dropped, so it cannot replace
                // the travel screen.
                if (journey == null) {
                    client.m_91152_(new NamingScreen(data, null));
                }
            });
        });
        p.registerClientReceiver(Packets.OPEN_LIST, (client, buf) -> {
            Packets.DestinationList data = Packets.DestinationList.read(buf);
            client.execute(() -> {
                if (journey == null) {
                    client.m_91152_(new DestinationScreen(data));
                }
            });
        });
        p.registerClientReceiver(Packets.JOURNEY_START, (client, buf) -> {
            Packets.JourneyStart data = Packets.JourneyStart.read(buf);
            client.execute(() -> {
                journey = data;
                client.m_91152_(new TravelScreen(data));
            });
        });
        p.registerClientReceiver(Packets.JOURNEY_END, (client, buf) -> {
            buf.readByte(); // payload byte, unused here
            client.execute(() -> {
                journey = null;
                // Only the journey's own screens are closed, so any other screen the player has
                // open stays up.
                if (client.f_91080_ instanceof TravelScreen || client.f_91080_ instanceof TravelScreen.Abandon) {
                    client.m_91152_(null);
                }
            });
        });
    }

    /** Reopens the travel screen while a journey is running and no other screen is open. */
    public static void onClientTick(Minecraft client) {
        // Because this acts only when no screen is open and a world is loaded, closing the travel
        // screen mid-journey brings it back on the next tick.
        if (journey != null && client.f_91073_ != null && client.f_91080_ == null) {
            client.m_91152_(new TravelScreen(journey));
        }
    }

    /** Forgets the journey when leaving the world. */
    public static void onDisconnect() {
        journey = null;
    }

    public static void setName(long coachId, String name, boolean fromList) {
        // Each request writes its record into a fresh unpooled buffer that the platform sends
        // under the matching packet id.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        new Packets.SetName(coachId, name, fromList).write(buf);
        ClientPlatform.get().sendToServer(Packets.SET_NAME, buf);
    }

    public static void travel(long originId, long destId) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        new Packets.Travel(originId, destId).write(buf);
        ClientPlatform.get().sendToServer(Packets.TRAVEL, buf);
    }

    public static void cancel() {
        // CANCEL carries an empty buffer; the packet id alone is the request.
        ClientPlatform.get().sendToServer(Packets.CANCEL, new FriendlyByteBuf(Unpooled.buffer()));
    }
}
