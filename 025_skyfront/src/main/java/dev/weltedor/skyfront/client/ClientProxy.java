/*
 * Receives terminal data on the client. It first stores the server's limits and zone lists in
 * ClientTerminalLimits, then passes the rows to whichever terminal or route screen is open for the
 * same terminal position. Only when neither matches and openScreen is set does it open a new
 * terminal screen, so plain refreshes never pop a screen open.
 */
package dev.weltedor.skyfront.client;

import dev.weltedor.skyfront.client.gui.ShahedRouteScreen;
import dev.weltedor.skyfront.client.gui.ShahedTerminalScreen;
import dev.weltedor.skyfront.network.TerminalDataPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientProxy {

    public static void handleTerminalData(BlockPos terminalPos, boolean openScreen, int maxWaypoints,
                                          int minSpacing, int minLaunchDistance, int maxAltitude,
                                          boolean whitelistEnabled, int[] whitelistZones,
                                          boolean blacklistEnabled, int[] blacklistZones,
                                          List<TerminalDataPacket.Row> rows) {
        ClientTerminalLimits.update(maxWaypoints, minSpacing, minLaunchDistance, maxAltitude,
                whitelistEnabled, whitelistZones, blacklistEnabled, blacklistZones);

        Minecraft mc = Minecraft.m_91087_();
        Screen current = mc.f_91080_;
        // The position check stops data for one terminal from overwriting a screen showing
        // another.
        if (current instanceof ShahedTerminalScreen screen && screen.getTerminalPos().equals(terminalPos)) {
            screen.updateData(rows);
        } else if (current instanceof ShahedRouteScreen route && route.getTerminalPos().equals(terminalPos)) {
            route.updateData(rows);
        } else if (openScreen) {
            mc.m_91152_(new ShahedTerminalScreen(terminalPos, rows));
        }
    }
}
