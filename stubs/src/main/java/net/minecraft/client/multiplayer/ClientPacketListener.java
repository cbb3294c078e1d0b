// Stand-in for Minecraft's ClientPacketListener: the client's side of the in-process connection; its tab list holds
// an entry for each player online on the server (latency 0, as nothing travels over a network); commands and chat it
// sends, the swap of the hands and the choice of a trade are handled on the server for the local player. The local
// player's menus opened on the server open their screens here, and merchant offers reach its merchant menu.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.network.NetworkHooks;

public class ClientPacketListener implements NetworkHooks.ClientMenuOpener {
    private final MinecraftServer server;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** Brings the tab list up to date with the server's player list. */
    public void tick() {
        Map<UUID, ServerPlayer> online = new LinkedHashMap<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) online.put(p.m_20148_(), p);
        playerInfoMap.keySet().retainAll(online.keySet());
        online.forEach((id, p) -> playerInfoMap.computeIfAbsent(id, k -> new PlayerInfo(p.m_36316_(), 0)));
    }

    /** sendCommand(String): the command (as typed, without the chat's one leading '/') runs on the server as the local
     *  player. */
    public void m_246623_(String command) {
        ServerPlayer sp = Minecraft.m_91087_().serverPlayer();
        if (sp != null) server.executeBlocking(() -> server.m_129892_().m_230957_(sp.m_20203_(), "/" + command));
    }

    /** sendChat(String): the server takes it as the local player's chat message. */
    public void m_246175_(String message) {
        ServerPlayer sp = Minecraft.m_91087_().serverPlayer();
        if (sp != null) server.executeBlocking(() -> {
            sp.f_8906_.chat(message);
            return null;
        });
    }

    /** send(ServerboundPlayerActionPacket SWAP_ITEM_WITH_OFFHAND): the server player swaps the stacks in its main
     * hand and offhand (and stops using an item). */
    public void swapHands() {
        ServerPlayer sp = Minecraft.m_91087_().serverPlayer();
        if (sp != null) server.executeBlocking(() -> {
            ItemStack offhand = sp.m_21120_(InteractionHand.OFF_HAND);
            sp.m_21008_(InteractionHand.OFF_HAND, sp.m_21120_(InteractionHand.MAIN_HAND));
            sp.m_21008_(InteractionHand.MAIN_HAND, offhand);
            sp.m_5810_();
            return null;
        });
    }

    /** send(ServerboundSelectTradePacket): the server player's merchant menu takes the chosen offer and fills its
     * payment slots for it. */
    public void selectTrade(int index) {
        ServerPlayer sp = Minecraft.m_91087_().serverPlayer();
        if (sp != null) server.executeBlocking(() -> {
            if (sp.f_36096_ instanceof MerchantMenu menu && menu.m_6875_(sp)) {
                menu.m_40063_(index);
                menu.m_40072_(index);
            }
            return null;
        });
        Minecraft.m_91087_().f_91074_.mirrorMenu();
    }

    /** handleOpenScreen: a menu the server opened for the local player opens its screen here. */
    @Override
    public void open(ServerPlayer player, MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (player == minecraft.serverPlayer()) MenuScreens.openScreen(type, minecraft, windowId, title, extraData);
    }

    /** handleMerchantOffers: the local player's open merchant menu of that id takes a copy of the offers. */
    @Override
    public void merchantOffers(ServerPlayer player, int windowId, MerchantOffers offers) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (player == minecraft.serverPlayer() && minecraft.f_91074_.f_36096_ instanceof MerchantMenu menu && menu.f_38840_ == windowId) {
            menu.m_40046_(new MerchantOffers(offers.m_45388_()));
        }
    }

    /** getPlayerInfo(UUID) */
    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

}
