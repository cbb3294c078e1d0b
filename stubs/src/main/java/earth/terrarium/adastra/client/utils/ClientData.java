// Stand-in for Ad Astra's ClientData: the planet data of the dimension the local player is in (null with no player).
package earth.terrarium.adastra.client.utils;

import earth.terrarium.adastra.api.systems.PlanetData;
import net.minecraft.client.Minecraft;

public class ClientData {
    public static PlanetData getLocalData() {
        var player = Minecraft.m_91087_().f_91074_;
        return player == null ? null : PlanetData.of(player.m_9236_().m_46472_());
    }
}
