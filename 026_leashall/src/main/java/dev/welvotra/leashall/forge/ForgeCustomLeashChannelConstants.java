/*
 * Fixed values for the custom leash channel: its id, built through LeashAllIds, the protocol
 * version string, and the snapshot message index.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.LeashAllIds;

import lombok.experimental.UtilityClass;

import net.minecraft.resources.ResourceLocation;

@UtilityClass
public class ForgeCustomLeashChannelConstants {
    public static final ResourceLocation CHANNEL_ID = LeashAllIds.createAndGet("custom_leash");
    public static final String PROTOCOL_VERSION = "1";
    public static final int SNAPSHOT_MESSAGE_INDEX = 0;
}
