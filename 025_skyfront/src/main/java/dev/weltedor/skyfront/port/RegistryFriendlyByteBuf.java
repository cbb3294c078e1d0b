/*
 * A FriendlyByteBuf subtype over a Netty buffer that adds no members of its own.
 */
package dev.weltedor.skyfront.port;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
