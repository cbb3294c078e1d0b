// Stand-in for Forge's FakePlayerFactory: one FakePlayer per level and profile, made on first use.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private record Key(ServerLevel level, GameProfile profile) {
    }

    private static final Map<Key, FakePlayer> fakePlayers = new HashMap<>();

    public static synchronized FakePlayer get(ServerLevel level, GameProfile username) {
        return fakePlayers.computeIfAbsent(new Key(level, username), k -> new FakePlayer(level, username));
    }
}
