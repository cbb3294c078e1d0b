/*
 * Keeps temporary bans as a static map from player UUID to an end time in epoch milliseconds, and
 * mirrors it to superchat/bans.json. tempBan and unban save right away, and isBanned expires an
 * entry only when it is asked about it, then saves too. load replaces the map's contents from disk
 * and should run once the server is up, because getSavePath falls back to a folder relative to the
 * working directory when there is no current server.
 */
package net.mcreator.superchat.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BanManager {

    private static final Logger LOGGER = LogManager.getLogger("SuperChat/BanManager");
    /**
     * Pretty printing keeps bans.json editable by hand, with UUID strings as keys and raw
     * millisecond timestamps as values.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // UUID -> timestamp de fin de ban
    public static final Map<UUID, Long> BANNED_PLAYERS = new HashMap<>();

    public static boolean isBanned(UUID uuid) {
        // Nothing removes expired bans on a timer, so an expired entry stays in the map and the
        // file until this check runs. For example, a ban ending at 1000 that is queried at 1000 is
        // removed, because the test is >=.
        if (!BANNED_PLAYERS.containsKey(uuid)) return false;
        long expiry = BANNED_PLAYERS.get(uuid);
        if (System.currentTimeMillis() >= expiry) {
            BANNED_PLAYERS.remove(uuid);
            save();
            return false;
        }
        return true;
    }

    public static void tempBan(UUID uuid, int amount, String unit) {
        long durationMs = MuteManager.parseTime(amount, unit);
        // The end time is absolute, so a second tempBan for the same UUID replaces the old end
        // time instead of adding to it.
        BANNED_PLAYERS.put(uuid, System.currentTimeMillis() + durationMs);
        save();
    }

    public static void unban(UUID uuid) {
        BANNED_PLAYERS.remove(uuid);
        save();
    }

    private static Path getSavePath() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Path base = server != null
                ? server.m_6237_().toPath().resolve("superchat")
                : Path.of("superchat");
        return base.resolve("bans.json");
    }

    public static void load() {
        Path path = getSavePath();
        // If there is no file, the map is left as it is.
        if (!Files.exists(path)) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, Long>>() {}.getType();
            Map<String, Long> raw = GSON.fromJson(reader, type);
            // The map is cleared only when Gson returns a non-null result, so an empty file keeps
            // what is already in memory.
            if (raw != null) {
                BANNED_PLAYERS.clear();
                raw.forEach((k, v) -> BANNED_PLAYERS.put(UUID.fromString(k), v));
                LOGGER.info("[SuperChat] Chargement de {} ban(s).", BANNED_PLAYERS.size());
            }
        } catch (Exception e) {
            LOGGER.error("[SuperChat] Erreur chargement bans.json", e);
        }
    }

    public static void save() {
        Path path = getSavePath();
        try {
            // The parent directory is created on every save, so the first save on a new world
            // still succeeds.
            Files.createDirectories(path.getParent());
            // UUIDs are written as strings because load reads the keys back with UUID.fromString.
            Map<String, Long> raw = new HashMap<>();
            BANNED_PLAYERS.forEach((k, v) -> raw.put(k.toString(), v));
            // FileOutputStream truncates the file, so each save rewrites the whole map.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(raw, writer);
            }
        } catch (Exception e) {
            LOGGER.error("[SuperChat] Erreur sauvegarde bans.json", e);
        }
    }
}
