// Stand-in for Genetic Animals' mod class: its village hook (adds no animals to village pools here).
package mokiyoki.enhancedanimals;

import net.minecraftforge.event.server.ServerAboutToStartEvent;

public class GeneticAnimals {
    public void addAnimalsToVillages(ServerAboutToStartEvent event) {
    }
}
