/*
 * Routes payloads arriving from the server to receivers that common client code registers by
 * channel id, and passes outgoing client payloads to the shared Forge channel. The receiver map is
 * static and concurrent because receive is called from the channel's network-thread handler.
 */
package net.milelor.stagecoach.forge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milelor.stagecoach.client.ClientPlatform;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Client side of {@link ForgeNetwork}'s generic packet bridge. */
final class ForgeClientNetwork implements ClientPlatform {

    private static final Map<ResourceLocation, ClientReceiver> RECEIVERS =
            new ConcurrentHashMap<>();

    /**
     * Envelopes with an unregistered id are dropped silently. Otherwise the receiver gets a fresh
     * buffer over the envelope bytes, still on the network thread.
     */
    static void receive(ForgeNetwork.Envelope message) {
        ClientReceiver receiver = RECEIVERS.get(message.id());
        if (receiver != null) receiver.receive(Minecraft.m_91087_(), message.buf());
    }

    @Override
    public void registerClientReceiver(ResourceLocation channel, ClientReceiver receiver) {
        RECEIVERS.put(channel, receiver);
    }

    @Override
    public void sendToServer(ResourceLocation channel, FriendlyByteBuf buf) {
        ForgeNetwork.sendToServer(channel, buf);
    }
}
