/*
 * Keeps mutes as a map from player UUID to expiry time in epoch milliseconds and mirrors it to a
 * JSON file after each change. mute and unmute save immediately. isMuted drops an entry lazily
 * once its expiry has passed and saves then. load replaces the in-memory map from disk.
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

public class MuteManager {
    private static final Logger LOGGER = LogManager.getLogger("SuperChat/MuteManager");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final Map<UUID, Long> MUTED_PLAYERS = new HashMap<>();

    public static boolean isMuted(UUID uuid) {
        if (!MUTED_PLAYERS.containsKey(uuid)) return false;
        // Expiry is checked on read: a passed expiry removes the entry and rewrites the file, so a
        // plain lookup can cause disk I/O.
        if (System.currentTimeMillis() >= MUTED_PLAYERS.get(uuid)) {
            MUTED_PLAYERS.remove(uuid);
            save();
            return false;
        }
        return true;
    }

    public static void mute(UUID uuid, int amount, String unit) {
        long expireAt = System.currentTimeMillis() + parseTime(amount, unit);
        // Replaces any existing expiry instead of adding to it, so muting for 5m a player with 1h
        // left leaves them 5m.
        MUTED_PLAYERS.put(uuid, expireAt);
        save();
    }

    public static void unmute(UUID uuid) {
        MUTED_PLAYERS.remove(uuid);
        save();
    }

    /**
     * Unknown units fall back to seconds, so (3, 'w') gives 3000. The 1000L literal makes the
     * multiplication long, so (30, 'd') gives 2,592,000,000 without int overflow. A negative
     * amount yields an expiry that has already passed.
     */
    public static long parseTime(int amount, String unit) {
        return switch (unit.toLowerCase()) {
            case "s" -> amount * 1000L;
            case "m", "min" -> amount * 1000L * 60;
            case "h" -> amount * 1000L * 3600;
            case "d" -> amount * 1000L * 86400;
            default -> amount * 1000L;
        };
    }

    /**
     * Formats the remaining mute time as hours, minutes and seconds.
     */
    public static String getRemainingTime(UUID uuid) {
        Long expiry = MUTED_PLAYERS.get(uuid);
        if (expiry == null) return "0s";

        long remaining = expiry - System.currentTimeMillis();
        if (remaining <= 0) return "0s";

        // Example: 3,661,500 ms left gives 1 s, 61 % 60 = 1 min and 1 h, shown as '01h 01m 01s'.
        // Hours are not capped at 24, so two days shows as '48h'.
        long seconds = (remaining / 1000) % 60;
        long minutes = (remaining / (1000 * 60)) % 60;
        long hours = remaining / (1000 * 60 * 60);

        // Formats to: "00h 09m 58s"
        return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
    }

    private static Path getSavePath() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server, the file is a relative path resolved against the process's
        // working directory.
        if (server == null) return Path.of("superchat_mutes.json");
        return server.m_6237_().toPath().resolve("superchat").resolve("mutes.json");
    }

    public static void load() {
        Path path = getSavePath();
        if (!Files.exists(path)) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, Long>>(){}.getType();
            Map<String, Long> raw = GSON.fromJson(reader, type);
            if (raw != null) {
                // The map is cleared only after the JSON parses to a non-null map. A malformed
                // UUID key then throws mid-copy, leaving a partial map and a logged error.
                MUTED_PLAYERS.clear();
                raw.forEach((k, v) -> MUTED_PLAYERS.put(UUID.fromString(k), v));
                LOGGER.info("[SuperChat] Loaded {} mute(s) from disk.", MUTED_PLAYERS.size());
            }
        } catch (Exception e) { LOGGER.error("[SuperChat] Failed to load mutes.json", e); }
    }

    public static void save() {
        Path path = getSavePath();
        try {
            Files.createDirectories(path.getParent());
            // Keys become UUID strings so Gson writes a plain JSON object, the same shape load
            // reads back through its TypeToken.
            Map<String, Long> raw = new HashMap<>();
            MUTED_PLAYERS.forEach((k, v) -> raw.put(k.toString(), v));
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(raw, writer);
            }
        } catch (Exception e) { LOGGER.error("[SuperChat] Failed to save mutes.json", e); }
    }
}
