/*
 * Sets up one Forge channel, betterblockz:main, and registers the three BlockZ payloads on it.
 * Each payload may travel only from client to server.
 */
package net.ralsavo.betterblockz.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.ralsavo.betterblockz.network.payload.BlockZResetMessage;
import net.ralsavo.betterblockz.network.payload.BlockZScrollMessage;
import net.ralsavo.betterblockz.network.payload.BlockZSetVariantMessage;

public class ModNetworking {
    /**
     * The same string is sent and is the only value the equals checks accept on either side, so a
     * peer whose channel version differs fails the version check.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("betterblockz", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    /**
     * Call once, during common setup. All three messages go from the client to the server.
     */
    public static void register() {
        // Ids are handed out 0, 1, 2 in call order, and both ends must register in the same order
        // to agree. New messages should be appended so existing ids stay put.
        int id = 0;
        CHANNEL.registerMessage(id++, BlockZScrollMessage.class, BlockZScrollMessage::encode, BlockZScrollMessage::decode,
                BlockZScrollMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BlockZResetMessage.class, BlockZResetMessage::encode, BlockZResetMessage::decode,
                BlockZResetMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BlockZSetVariantMessage.class, BlockZSetVariantMessage::encode, BlockZSetVariantMessage::decode,
                BlockZSetVariantMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
