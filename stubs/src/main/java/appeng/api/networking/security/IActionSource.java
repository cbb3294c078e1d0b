// Stand-in for AE2's IActionSource: who does a storage operation (a player, a machine, or nobody).
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource empty() {
        return new Source(null, null);
    }

    static IActionSource ofPlayer(Player player) {
        return new Source(player, null);
    }

    static IActionSource ofMachine(IActionHost host) {
        return new Source(null, host);
    }

    record Source(Player who, IActionHost host) implements IActionSource {
        @Override
        public Optional<Player> player() {
            return Optional.ofNullable(who);
        }

        @Override
        public Optional<IActionHost> machine() {
            return Optional.ofNullable(host);
        }
    }
}
