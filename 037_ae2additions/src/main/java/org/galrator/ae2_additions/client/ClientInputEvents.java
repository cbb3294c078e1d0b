/*
 * Turns presses and releases of two registered keys into packets for the server, sending a packet
 * only when a key's state changes. Each key has its own last-sent flag: a press is sent only while
 * the flag is false, and a release only while it is true. Key repeats, and a release with no
 * recorded press, send nothing. Events are ignored until canSendNetworkPacket passes.
 */
package org.galrator.ae2_additions.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.network.ShowRealAmountPacket;
import org.galrator.ae2_additions.network.StripNbtPacket;
import org.galrator.ae2_additions.util.DebugLogger;

@Mod.EventBusSubscriber(modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientInputEvents {
    /**
     * Last value sent in a ShowRealAmountPacket; it starts false, matching the state before any
     * press.
     */
    private static boolean lastShowState = false;
    private static boolean lastStripState = false;
    /**
     * Requires both f_91074_ and m_91403_ to be non-null; until then events return early and
     * neither flag changes.
     */
    private static boolean canSendNetworkPacket() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.m_91403_() != null;
    }
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (!canSendNetworkPacket()) {
            return;
        }
        // Mappings stay null until the registration event has run. The two key blocks are
        // independent, so one key bound to both mappings sends both packets.
        if (KeyMappings.SHOW_REAL_STORAGE != null) {
            int boundKey = KeyMappings.SHOW_REAL_STORAGE.getKey().m_84873_();
            if (event.getKey() == boundKey) {
                // GLFW action codes: 1 is press, 0 is release, and 2 (repeat) matches neither, so
                // it is ignored.
                boolean pressed = event.getAction() == 1;
                boolean released = event.getAction() == 0;
                if (pressed && !lastShowState) {
                    lastShowState = true;
                    DebugLogger.debug("Show real storage key pressed");
                    NetworkHandler.sendToServer(new ShowRealAmountPacket(true));
                } else if (released && lastShowState) {
                    lastShowState = false;
                    DebugLogger.debug("Show real storage key released");
                    NetworkHandler.sendToServer(new ShowRealAmountPacket(false));
                }
            }
        }
        if (KeyMappings.STRIP_NBT_MODE != null) {
            int boundKey = KeyMappings.STRIP_NBT_MODE.getKey().m_84873_();
            if (event.getKey() == boundKey) {
                boolean pressed = event.getAction() == 1;
                boolean released = event.getAction() == 0;
                if (pressed && !lastStripState) {
                    lastStripState = true;
                    DebugLogger.debug("Strip NBT mode key pressed");
                    NetworkHandler.sendToServer(new StripNbtPacket(true));
                } else if (released && lastStripState) {
                    lastStripState = false;
                    DebugLogger.debug("Strip NBT mode key released");
                    NetworkHandler.sendToServer(new StripNbtPacket(false));
                }
            }
        }
    }
}
