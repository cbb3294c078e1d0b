// Stand-in for Lightman's Currency's PlayerReference: a player's UUID and last known name.
package io.github.lightman314.lightmanscurrency.api.misc.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class PlayerReference {
    public final UUID id;
    private final String name;

    private PlayerReference(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public static PlayerReference of(UUID id, String name) {
        return id == null ? null : new PlayerReference(id, name);
    }

    public static PlayerReference of(Player player) {
        return player == null ? null : of(player.m_20148_(), player.m_7755_().getString());
    }

    public String getName(boolean isClient) {
        return name;
    }

    public boolean is(Player player) {
        return player != null && id.equals(player.m_20148_());
    }
}
