// Stand-in for JEI's mod class: on the client, JEI starts once a world is loaded and stops when it is left (checked
// every client tick).
package mezz.jei.library;

import mezz.jei.common.Internal;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("jei")
public class JeiStandIn {
    public JeiStandIn() {
        if (FMLEnvironment.dist.isClient()) MinecraftForge.EVENT_BUS.addListener(JeiStandIn::onClientTick);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        boolean inWorld = Minecraft.m_91087_() != null && Minecraft.m_91087_().f_91073_ != null;
        if (inWorld) Internal.start();
        else Internal.stop();
    }
}
