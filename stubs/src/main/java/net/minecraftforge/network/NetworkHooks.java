// Stand-in for Forge's NetworkHooks: opens a menu for a player on the server with extra data for the client's menu;
// where the player's client runs in this program the extra data is handed on to build the client's menu (as the open
// packet would). The game's own open-screen and merchant-offers packets reach that client the same way.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class NetworkHooks {
    /** The client's side of the menus of a player whose client runs in this program. The client host sets it. */
    public interface ClientMenuOpener {
        /** Opens the client's side of a menu: (player, menu type, window id, title, extra data). */
        void open(ServerPlayer player, MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData);

        /** The client's merchant menu of that window id takes the offers. */
        void merchantOffers(ServerPlayer player, int windowId, MerchantOffers offers);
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
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        player.m_9217_();
        AbstractContainerMenu menu = containerSupplier.m_7208_(player.f_8940_, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        openOnClient(player, containerSupplier.m_5446_(), extraDataWriter);
    }

    /** The open-screen message for the player's open menu, with its extra data, to the player's client. */
    public static void openOnClient(ServerPlayer player, Component title, Consumer<FriendlyByteBuf> extraDataWriter) {
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        if (extraData.readableBytes() > 32600) throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + extraData.readableBytes() + " bytes");
        ClientMenuOpener opener = clientMenuOpener;
        if (opener != null && FMLEnvironment.dist == Dist.CLIENT) opener.open(player, player.f_36096_.m_6772_(), player.f_8940_, title, extraData);
    }

    /** The merchant-offers packet to the player's client. */
    public static void merchantOffersOnClient(ServerPlayer player, int windowId, MerchantOffers offers) {
        ClientMenuOpener opener = clientMenuOpener;
        if (opener != null && FMLEnvironment.dist == Dist.CLIENT) opener.merchantOffers(player, windowId, offers);
    }
}
