package net.milelor.stagecoach.forge;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/** Test side of the mod's channel: sends a packet to the server as the game client of a player would. */
public final class Wire {
    private Wire() {}

    public static void fromClient(ServerPlayer player, ResourceLocation id, Consumer<FriendlyByteBuf> payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        payload.accept(buf);
        SimpleChannel.runAsClientOf(player, () -> ForgeNetwork.sendToServer(id, buf));
    }
}
