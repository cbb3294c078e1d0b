// Stand-in for Minecraft's Options: the game options and key mappings, loaded from and saved to options.txt in the
// game folder (one "name:value" line each; key binds as "key_<name>:<key name>[:<modifier>]").
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.settings.KeyModifier;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MISC = "key.categories.misc";
    /** keyUp */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, MOVEMENT);
    /** keyLeft */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, MOVEMENT);
    /** keyDown */
    public final KeyMapping f_92087_ = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, MOVEMENT);
    /** keyRight */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, MOVEMENT);
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, MOVEMENT);
    /** keyShift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, MOVEMENT);
    /** keySprint */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341, MOVEMENT);
    /** keyInventory */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, INVENTORY);
    /** keySwapOffhand */
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, 70, INVENTORY);
    /** keyHotbarSlots: keys 1 to 9 */
    public final KeyMapping[] f_92056_ = new KeyMapping[9];
    {
        for (int i = 0; i < 9; i++) f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, 49 + i, INVENTORY);
    }
    /** keyDrop */
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", InputConstants.Type.KEYSYM, 81, INVENTORY);
    /** keyUse */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    /** keyChat */
    public final KeyMapping f_92098_ = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, MISC);
    /** keyTogglePerspective */
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, 294, MISC);
    /** keyMappings: the vanilla ones, then those the mods register. */
    public KeyMapping[] f_92059_ = {f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92092_,
            f_92093_, f_92094_, f_92095_, f_92096_, f_92098_, f_92103_, f_92056_[0], f_92056_[1], f_92056_[2], f_92056_[3],
            f_92056_[4], f_92056_[5], f_92056_[6], f_92056_[7], f_92056_[8]};
    /** hideGui */
    public boolean f_92062_;
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("guiScale", 0);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>("bobView", true);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("mouseSensitivity", 0.5);
    private final OptionInstance<Boolean> invertYMouse = new OptionInstance<>("invertYMouse", false);
    private final Map<SoundSource, Double> volumes = new EnumMap<>(SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final File optionsFile;

    /**
     * Keeps nothing from the Minecraft argument, unlike the game's Options, which holds on to it.
     */
    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        for (SoundSource s : SoundSource.values()) volumes.put(s, 1.0);
        m_92140_();
    }

    /** fov() */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    /** guiScale() */
    public OptionInstance<Integer> m_231928_() {
        return guiScale;
    }

    /** bobView() */
    public OptionInstance<Boolean> m_231830_() {
        return bobView;
    }

    /** renderDistance() */
    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    /** sensitivity() */
    public OptionInstance<Double> m_231964_() {
        return sensitivity;
    }

    /** invertYMouse() */
    public OptionInstance<Boolean> m_231820_() {
        return invertYMouse;
    }

    /** getSoundSourceVolume(SoundSource): the master volume times the source's own. */
    public float m_92147_(SoundSource source) {
        double v = volumes.get(source);
        // Multiplies by the master volume here; the game's method returns only the source's own
        // volume.
        return (float) (source == SoundSource.MASTER ? v : v * volumes.get(SoundSource.MASTER));
    }

    /** getCameraType() */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType(CameraType) */
    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    /** load() */
    public void m_92140_() {
        if (!optionsFile.isFile()) return;
        Map<String, String> values = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int i = line.indexOf(':');
                if (i > 0) values.put(line.substring(0, i), line.substring(i + 1));
            }
        } catch (IOException e) {
            // A read failure throws here, and so does a bad number below; the game's load catches
            // any such exception and only logs it.
            throw new UncheckedIOException(e);
        }
        readInt(values, fov);
        readInt(values, guiScale);
        readInt(values, renderDistance);
        if (values.containsKey(bobView.key())) bobView.m_231514_(Boolean.parseBoolean(values.get(bobView.key())));
        if (values.containsKey(invertYMouse.key())) invertYMouse.m_231514_(Boolean.parseBoolean(values.get(invertYMouse.key())));
        if (values.containsKey(sensitivity.key())) sensitivity.m_231514_(Double.parseDouble(values.get(sensitivity.key())));
        for (SoundSource s : SoundSource.values()) {
            String v = values.get(soundKey(s));
            if (v != null) volumes.put(s, Double.parseDouble(v));
        }
        for (KeyMapping m : f_92059_) {
            String v = values.get("key_" + m.m_90860_());
            if (v == null) continue;
            String[] parts = v.split(":");
            // Enum valueOf throws on an unknown modifier name, whereas Forge reads it with a
            // fallback to NONE.
            KeyModifier modifier = parts.length > 1 ? KeyModifier.valueOf(parts[1]) : KeyModifier.NONE;
            m.setKeyModifierAndCode(modifier, InputConstants.m_84851_(parts[0]));
        }
        KeyMapping.m_90854_();
    }

    /** save() */
    public void m_92169_() {
        // Writes no version line, unlike the game's save, which puts the data version first.
        List<String> lines = new ArrayList<>();
        lines.add(fov.key() + ":" + fov.m_231551_());
        lines.add(guiScale.key() + ":" + guiScale.m_231551_());
        lines.add(renderDistance.key() + ":" + renderDistance.m_231551_());
        lines.add(bobView.key() + ":" + bobView.m_231551_());
        lines.add(invertYMouse.key() + ":" + invertYMouse.m_231551_());
        lines.add(sensitivity.key() + ":" + sensitivity.m_231551_());
        for (SoundSource s : SoundSource.values()) lines.add(soundKey(s) + ":" + volumes.get(s));
        for (KeyMapping m : f_92059_) {
            String v = m.getKey().m_84874_();
            if (m.getKeyModifier() != KeyModifier.NONE) v += ":" + m.getKeyModifier().name();
            lines.add("key_" + m.m_90860_() + ":" + v);
        }
        try {
            Files.createDirectories(optionsFile.toPath().toAbsolutePath().getParent());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A write failure throws here; the game's save catches it and only logs it.
            throw new UncheckedIOException(e);
        }
    }

    private static void readInt(Map<String, String> values, OptionInstance<Integer> option) {
        String v = values.get(option.key());
        if (v != null) option.m_231514_(Integer.parseInt(v));
    }

    private static String soundKey(SoundSource s) {
        return "soundCategory_" + s.name().toLowerCase(Locale.ROOT);
    }
}
