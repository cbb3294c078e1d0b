package dallelin.core.common.network;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import dallelin.core.common.item.IToolMode;

/**
 * Sent by the client when the player changes the mode of the held IToolMode item; the server moves
 * the held stack to its next mode, or with reverse to its previous one.
 */
public class PacketToolMode
{
	private static final String PROTOCOL_VERSION = "1";

	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("dallelincore", "main"),
		() -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

	private final boolean reverse;

	public PacketToolMode(boolean reverse) { this.reverse = reverse; }

	/** Call once, while the mods are built, on both sides. */
	public static void register()
	{
		CHANNEL.registerMessage(0, PacketToolMode.class, PacketToolMode::encode, PacketToolMode::decode, PacketToolMode::handle,
			Optional.of(NetworkDirection.PLAY_TO_SERVER));
	}

	public static void encode(PacketToolMode msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.reverse); }

	public static PacketToolMode decode(FriendlyByteBuf buf) { return new PacketToolMode(buf.readBoolean()); }

	public static void handle(PacketToolMode msg, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) return;
			ItemStack stack = player.m_21205_();
			if (stack.m_41720_() instanceof IToolMode tool) tool.changeMode(player, stack, msg.reverse);
		});
		ctx.get().setPacketHandled(true);
	}
}
