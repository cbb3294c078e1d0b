// Stand-in for FTB Chunks' ShareWaypointPacket: a player shares a waypoint; every online player gets a chat line
// whose coordinates, when clicked, add the waypoint.
package dev.ftb.mods.ftbchunks.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ShareWaypointPacket {
    private final String name;
    private final GlobalPos position;

    public ShareWaypointPacket(String name, GlobalPos position) {
        this.name = name;
        this.position = position;
    }

    // The style lambda must stay the second lambda of this class (lambda$handle$1(String, String, Style)).
    public void handle(ServerPlayer sender) {
        List<ServerPlayer> online = new ArrayList<>(sender.m_20194_().m_6846_().m_11314_());
        online.removeIf(p -> p.m_213877_());
        BlockPos pos = position.m_122646_();
        String cords = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        String dim = position.m_122640_().m_135782_().toString();
        Component text = Component.m_237113_(sender.m_6302_() + " shared waypoint " + name + ": ")
                .m_7220_(Component.m_237113_("[" + cords + "]").m_130938_(style -> style.m_131142_(new ClickEvent(
                        ClickEvent.Action.RUN_COMMAND, "/ftbchunks waypoint add " + name + " " + cords + " " + dim))));
        for (ServerPlayer p : online) p.m_213846_(text);
    }
}
