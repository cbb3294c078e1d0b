// Stand-in for FTB Chunks' AddWaypointPacket: the server tells a player's client to add a waypoint (name, position,
// colour) to its map. It travels on its own channel: it reaches only a client running in this program, whose map keeps
// the waypoint in CLIENT_WAYPOINTS (nothing is drawn); a dedicated server's players have no client here.
package dev.ftb.mods.ftbchunks.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWaypointPacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("FTB Chunks");
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("ftbchunks", "waypoints"),
            () -> "1", "1"::equals, "1"::equals);
    /** The waypoints the map of this program's client was given, in order. */
    public static final List<AddWaypointPacket> CLIENT_WAYPOINTS = new CopyOnWriteArrayList<>();

    static {
        CHANNEL.messageBuilder(AddWaypointPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT).encoder(AddWaypointPacket::write)
                .decoder(AddWaypointPacket::new).consumerMainThread((packet, ctx) -> packet.handleOnClient()).add();
    }

    public final String name;
    public final GlobalPos position;
    private final int color;
    private final boolean openGui;

    public AddWaypointPacket(String name, GlobalPos position, int color, boolean openGui) {
        this.name = name;
        this.position = position;
        this.color = color;
        this.openGui = openGui;
    }

    private AddWaypointPacket(FriendlyByteBuf buf) {
        this(buf.m_130277_(), GlobalPos.m_122643_(ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_()), buf.m_130135_()),
                buf.readInt(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.m_130070_(name);
        buf.m_130085_(position.m_122640_().m_135782_());
        buf.m_130064_(position.m_122646_());
        buf.writeInt(color);
        buf.writeBoolean(openGui);
    }

    public void sendTo(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), this);
    }

    private void handleOnClient() {
        CLIENT_WAYPOINTS.add(this);
        LOGGER.info("Waypoint {} added to the map at {} in {}", name, position.m_122646_().m_123344_(), position.m_122640_().m_135782_());
    }
}
