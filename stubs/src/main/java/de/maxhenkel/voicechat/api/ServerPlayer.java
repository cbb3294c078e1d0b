// Stand-in for Simple Voice Chat's ServerPlayer: voice chat's view of a player.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();

    /** the game's player object */
    Object getPlayer();
}
