/*
 * Loads and saves the radio profile as pretty-printed JSON in skyfront-radio.json inside the Forge
 * config directory. load returns a fresh default profile when the file is absent, unreadable or
 * malformed. Otherwise it passes the parsed object through repaired, which patches nulls in place.
 * save creates the directory first and logs failures instead of throwing them.
 */
package dev.weltedor.skyfront.drone.client.radio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.radio.RadioProfile;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Чтение/запись {@link RadioProfile} как читаемого JSON в
 * {@code config/skyfront-radio.json}.
 */
final class RadioStore {
    /**
     * One shared instance serves both directions; pretty printing keeps the file easy to edit by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private RadioStore() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("skyfront-radio.json");
    }

    /** Загрузить профиль с диска, либо создать значения по умолчанию, если файла нет или он не читается. */
    static RadioProfile load() {
        Path path = file();
        // A missing file yields defaults without creating anything on disk; the file only appears
        // after the first save.
        if (!Files.exists(path)) return new RadioProfile();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, and repaired turns that into a default profile.
            RadioProfile profile = GSON.fromJson(reader, RadioProfile.class);
            return repaired(profile);
        } catch (IOException | JsonParseException e) {
            // I/O and parse errors both end in defaults; the bad file stays on disk until the next
            // save overwrites it.
            DroneMod.LOGGER.warn("Could not read {}, starting the radio from scratch", path, e);
            return new RadioProfile();
        }
    }

    /** Сохранить профиль, создав директорию конфигов, если нужно. */
    static void save(RadioProfile profile) {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // The writer truncates the existing file, so each save replaces the whole profile.
                GSON.toJson(profile, writer);
            }
        } catch (IOException e) {
            DroneMod.LOGGER.error("Could not save the radio setup to {}", path, e);
        }
    }

    /**
     * Вручную отредактированный файл может содержать {@code null} в полях; такие поля
     * заполняются значениями по умолчанию, чтобы дальше не было NPE.
     */
    private static RadioProfile repaired(RadioProfile p) {
        if (p == null) return new RadioProfile();
        // A fresh default instance supplies the values for any field that came back null.
        RadioProfile d = new RadioProfile();
        if (p.deviceGuid == null) p.deviceGuid = "";
        if (p.deviceName == null) p.deviceName = "";
        if (p.roll == null) p.roll = d.roll;
        if (p.pitch == null) p.pitch = d.pitch;
        if (p.throttle == null) p.throttle = d.throttle;
        if (p.yaw == null) p.yaw = d.yaw;
        if (p.arm == null) p.arm = d.arm;
        if (p.thermal == null) p.thermal = d.thermal;
        if (p.camera == null) p.camera = d.camera;
        if (p.selfDestruct == null) p.selfDestruct = d.selfDestruct;
        if (p.calibration == null) p.calibration = d.calibration;
        // This loop runs after the null aux entries were replaced, so it only meets entries that
        // were present in the file.
        for (RadioProfile.Aux aux : new RadioProfile.Aux[]{p.arm, p.thermal, p.camera, p.selfDestruct}) {
            if (aux.source == null) aux.source = RadioProfile.Source.NONE;
            if (aux.mode == null) aux.mode = RadioProfile.AuxMode.SWITCH;
        }
        return p;
    }
}
