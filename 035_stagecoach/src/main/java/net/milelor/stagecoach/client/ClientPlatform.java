/*
 * Keeps one loader-supplied implementation of client packet registration and sending in a static
 * slot. install stores it and get returns it, throwing IllegalStateException until install has
 * run, so callers such as ClientNet must come after installation.
 */
package net.milelor.stagecoach.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Loader-specific client networking: the seam that keeps packet registration and sending out of
 * common code.
 */
public interface ClientPlatform {

    @FunctionalInterface
    interface ClientReceiver {
        void receive(Minecraft client, FriendlyByteBuf buf);
    }

    final class Holder {
        /**
         * Volatile so an instance installed on one thread is seen by get on another; a second
         * install replaces the first.
         */
        private static volatile ClientPlatform instance;

        private Holder() {}
    }

    void registerClientReceiver(ResourceLocation id, ClientReceiver receiver);

    void sendToServer(ResourceLocation id, FriendlyByteBuf buf);

    static ClientPlatform get() {
        ClientPlatform instance = Holder.instance;
        if (instance == null) {
            throw new IllegalStateException("Stagecoach: no client platform installed");
        }
        return instance;
    }

    static void install(ClientPlatform platform) {
        Holder.instance = platform;
    }
}
