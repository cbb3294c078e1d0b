// Stand-in for Minecraft's GameProfileCache: the profiles of players who have joined, kept in run/usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Path file;
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                for (JsonElement e : new Gson().fromJson(r, JsonArray.class)) {
                    JsonObject o = e.getAsJsonObject();
                    m_10991_(new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable cache starts empty, as the game does
            }
        }
    }

    /** add(GameProfile) */
    public synchronized void m_10991_(GameProfile profile) {
        // Entries here have no expiry date. The game's cache stamps each entry with one, drops old
        // ones, and looks up unknown names through the profile repository.
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byId.put(profile.getId(), profile);
    }

    /** get(String) */
    public synchronized Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /** get(UUID) */
    public synchronized Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** save() */
    public synchronized void m_11005_() {
        JsonArray arr = new JsonArray();
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            // Only name and uuid are written. The game also writes each entry's expiresOn date.
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            arr.add(o);
        }
        try (Writer w = Files.newBufferedWriter(file)) {
            new Gson().toJson(arr, w);
        } catch (IOException ignored) {
            // the cache is only a convenience
        }
    }
}
