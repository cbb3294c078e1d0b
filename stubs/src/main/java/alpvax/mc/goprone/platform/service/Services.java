// Stand-in for GoProne's Services: PRONE gives each player's prone data (kept while the player object lives).
package alpvax.mc.goprone.platform.service;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import alpvax.mc.goprone.PlayerProneData;
import net.minecraft.world.entity.player.Player;

public final class Services {
    public static final ProneService PRONE = new ProneService();

    private Services() {}

    public static final class ProneService {
        private final Map<Player, PlayerProneData> data = new WeakHashMap<>();

        public synchronized Optional<PlayerProneData> getProneData(Player player) {
            return player == null ? Optional.empty() : Optional.of(data.computeIfAbsent(player, p -> new PlayerProneData()));
        }
    }
}
