// Stand-in for Minecraft's SoundManager: sound playback with nothing heard. At the resource reload it reads each
// namespace's sounds.json; a sound whose event none names is not played (the game's own sounds.json names every
// vanilla event, so those of the minecraft namespace are known). Played sounds are listed as active:
// tickable ones are ticked until they stop themselves, looping ones last until stopped, others last as long as their
// audio where its length is known here (the game's music discs), else end on the next tick; delayed ones start after
// their delay in ticks.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.profiling.ProfilerFiller;

public class SoundManager extends SimplePreparableReloadListener<Set<ResourceLocation>> {
    /** the lengths in ticks (20 a second) of the game's own audio where known here: the music discs' tracks */
    private static final Map<ResourceLocation, Integer> LENGTHS = Map.of(
            new ResourceLocation("music_disc.cat"), 3707,
            new ResourceLocation("music_disc.pigstep"), 2965,
            new ResourceLocation("music_disc.otherside"), 3913,
            new ResourceLocation("music_disc.relic"), 4379);
    /** the sound events that the loaded sounds.json files name */
    private Set<ResourceLocation> events = Set.of();
    private final Set<ResourceLocation> warned = new HashSet<>();
    /** the active sounds, each with the ticks left of its audio (used for the non-looping, non-tickable ones) */
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();

    /** play(SoundInstance) */
    public synchronized void m_120367_(SoundInstance sound) {
        if (!"minecraft".equals(sound.m_7904_().m_135827_()) && !events.contains(sound.m_7904_())) {
            if (warned.add(sound.m_7904_())) LogUtils.getLogger().warn("Unable to play unknown soundEvent: {}", sound.m_7904_());
            return;
        }
        if (playing.containsKey(sound)) return;
        if (sound instanceof AbstractSoundInstance s) s.m_6775_(this);
        playing.put(sound, LENGTHS.getOrDefault(sound.m_7904_(), 1));
    }

    /** playDelayed(SoundInstance, int): starts after that many ticks */
    public synchronized void m_120369_(SoundInstance sound, int delay) {
        if (delay <= 0) m_120367_(sound);
        else delayed.put(sound, delay);
    }

    /** stop(SoundInstance) */
    public synchronized void m_120399_(SoundInstance sound) {
        playing.remove(sound);
        delayed.remove(sound);
    }

    /** stop(ResourceLocation, SoundSource): the sounds of that id (any id if null) and source (any if null). */
    public synchronized void m_120386_(ResourceLocation id, SoundSource source) {
        playing.keySet().removeIf(s -> (id == null || id.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }


    /** prepare: the events of each namespace's sounds.json */
    @Override
    protected Set<ResourceLocation> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Set<ResourceLocation> out = new HashSet<>();
        for (String namespace : manager.m_7187_()) {
            manager.m_213713_(new ResourceLocation(namespace, "sounds.json")).ifPresent(file -> {
                try (Reader in = file.m_215508_()) {
                    JsonParser.parseReader(in).getAsJsonObject().keySet().forEach(name -> out.add(new ResourceLocation(namespace, name)));
                } catch (IOException | RuntimeException e) {
                    LogUtils.getLogger().warn("Invalid {}:sounds.json", namespace, e);
                }
            });
        }
        return out;
    }

    /** apply */
    @Override
    protected void m_5787_(Set<ResourceLocation> prepared, ResourceManager manager, ProfilerFiller profiler) {
        events = prepared;
    }

    /** isActive(SoundInstance) */
    public synchronized boolean m_120403_(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    /** tick(boolean) */
    public synchronized void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance s : List.copyOf(delayed.keySet())) {
            int left = delayed.get(s) - 1;
            if (left > 0) delayed.put(s, left);
            else {
                delayed.remove(s);
                m_120367_(s);
            }
        }
        for (SoundInstance s : List.copyOf(playing.keySet())) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) playing.remove(s);
            } else if (!s.m_7775_() && playing.merge(s, -1, Integer::sum) <= 0) {
                playing.remove(s);
            }
        }
    }
}
