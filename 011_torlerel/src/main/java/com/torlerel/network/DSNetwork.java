package com.torlerel.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Single SimpleChannel for DeepSpace packets.
 *
 * Protocol version "1" — increment when changing any packet payload.
 * All packets register themselves here in {@link #register()}.
 */
public final class DSNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("deepspace", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private static int nextId = 0;

    /** Registers all packets; IDs are assigned in registration order. */
    public static void register() {
        CHANNEL.registerMessage(nextId++,
                WarpRequestPacket.class,
                WarpRequestPacket::encode,
                WarpRequestPacket::decode,
                WarpRequestPacket::handle);
    }

    private DSNetwork() {}
}
