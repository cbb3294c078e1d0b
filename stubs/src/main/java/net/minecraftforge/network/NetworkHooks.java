// Stand-in for Forge's NetworkHooks: opens a menu for a player on the server with extra data for the client's menu;
// where a client runs in this program the extra data is handed on to build the client's menu (as the open packet would).
package net.minecraftforge.network;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class NetworkHooks {
    /** Opens the client's side of a menu: (menu type, window id, title, extra data). The client host sets it. */
    public interface ClientMenuOpener {
        void open(MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData);
    }

    public static volatile ClientMenuOpener clientMenuOpener;

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        if (extraData.readableBytes() > 32600) throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + extraData.readableBytes() + " bytes");
        OptionalInt windowId = player.m_5893_(containerSupplier);
        ClientMenuOpener opener = clientMenuOpener;
        if (windowId.isPresent() && opener != null && FMLEnvironment.dist == Dist.CLIENT)
            opener.open(player.f_36096_.m_6772_(), windowId.getAsInt(), containerSupplier.m_5446_(), extraData);
    }
}
