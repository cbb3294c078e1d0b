// Stand-in for Genetic Animals' mod class: its village hook, run as a server is about to start (adds no animals to
// village pools here).
package mokiyoki.enhancedanimals;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

@Mod("enhancedanimals")
public class GeneticAnimals {
    public GeneticAnimals() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerAboutToStartEvent.class, this::addAnimalsToVillages);
    }

    public void addAnimalsToVillages(ServerAboutToStartEvent event) {
    }
}
