/*
 * Runs a synchronized static music player for the phone. The track list holds four built-in game
 * sound events followed by audio files the user has imported. Built-in tracks play through
 * Minecraft's sound manager. Imported tracks are decoded by PhoneMusicAudio and written to a
 * javax.sound SourceDataLine on a daemon worker thread. A playback generation counter, shared by
 * stop(), playLocal and the worker, lets any newer play or stop end an older worker. The imported
 * library and the favourites are loaded from properties files under config/newphone on first use,
 * and are rewritten after each import or favourite toggle.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.Set;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class PhoneMusicPlayerState {
    /**
     * The four built-in entries come first, and saveLibrary relies on that: it stores only entries
     * from index 4 onward and reads a local file from each of them. Durations are fixed
     * millisecond values because elapsedMs and progress use them as the track length.
     */
    private static final List<Track> TRACKS = new ArrayList<>(List.of(
            builtIn("Cat","C418", SoundEvents.f_12140_,185343L),
            builtIn("Pigstep","Lena Raine", SoundEvents.f_12145_,148235L),
            builtIn("Otherside","Lena Raine", SoundEvents.f_184218_,195652L),
            builtIn("Relic","Aaron Cherof", SoundEvents.f_283910_,218967L)
    ));
    /**
     * currentTrack may drift out of range and is clamped on read by currentTrackIndex.
     * currentSound holds the sound-manager instance of a playing built-in track and is null
     * otherwise.
     */
    private static int currentTrack;private static SimpleSoundInstance currentSound;

    private PhoneMusicPlayerState() {}
    public static synchronized Track[] tracks(){ensureLibraryLoaded();return TRACKS.toArray(Track[]::new);}
    /**
     * Clamps the stored index into 0..size-1 and writes it back, so with 5 tracks a stored 7
     * becomes 4.
     */
    public static synchronized int currentTrackIndex(){ensureLibraryLoaded();currentTrack=Math.max(0,Math.min(TRACKS.size()-1,currentTrack));return currentTrack;}
    public static synchronized Track currentTrack(){ensureLibraryLoaded();return TRACKS.get(currentTrackIndex());}
    /**
     * Favourites are matched by trackKey rather than by index, so they survive new imports. An
     * out-of-range index returns false.
     */
    public static synchronized boolean isFavorite(int index){ensureLibraryLoaded();ensureFavoritesLoaded();if(index<0||index>=TRACKS.size()) return false;return FAVORITE_TRACKS.contains(trackKey(TRACKS.get(index)));}
    public static synchronized boolean isCurrentFavorite(){return isFavorite(currentTrackIndex());}
    /**
     * Set.remove returns false when the key was absent, so one call either removes the key or adds
     * it. The set is saved after every toggle.
     */
    public static synchronized void toggleFavorite(int index){ensureLibraryLoaded();ensureFavoritesLoaded();if(index<0||index>=TRACKS.size())return;String key=trackKey(TRACKS.get(index));if(!FAVORITE_TRACKS.remove(key))FAVORITE_TRACKS.add(key);saveFavorites();}
    /**
     * Fills an array as long as the library and then trims it to the hit count, giving ascending
     * library indexes.
     */
    public static synchronized int[] favoriteTrackIndexes(){ensureLibraryLoaded();ensureFavoritesLoaded();int[] result=new int[TRACKS.size()];int count=0;for(int i=0;i<TRACKS.size();i++) if(FAVORITE_TRACKS.contains(trackKey(TRACKS.get(i)))) result[count++]=i;return Arrays.copyOf(result,count);}
    /**
     * A requested local playback counts as playing even before the worker opens its line. For a
     * built-in track the sound manager is asked whether the instance is still active, and a
     * finished instance is dropped.
     */
    public static synchronized boolean isPlaying(){ensureLibraryLoaded();if(localPlaybackRequested)return true;Minecraft minecraft=Minecraft.m_91087_();if(minecraft==null||currentSound==null)return false;boolean active=minecraft.m_91106_().m_120403_(currentSound);if(!active)currentSound=null;return active;}

    /**
     * stop() runs first so any worker or sound ends before the new one starts. floorMod wraps the
     * index, so with 6 tracks -1 becomes 5 and 6 becomes 0. startedAt is set before either branch,
     * so local decoding time counts as elapsed.
     */
    public static synchronized void play(int index){
        ensureLibraryLoaded();
        if(TRACKS.isEmpty()) return;
        stop();
        currentTrack=Math.floorMod(index,TRACKS.size());
        Track track=TRACKS.get(currentTrack);startedAt=System.currentTimeMillis();
        if(track.localFile()!=null){playLocal(track);return;}
        Minecraft minecraft=Minecraft.m_91087_();if(minecraft==null||track.sound()==null)return;
        currentSound=createSound(track);minecraft.m_91106_().m_120367_(currentSound);
    }
    /**
     * Decides from isPlaying, so a finished built-in sound restarts the current track instead of
     * stopping.
     */
    public static synchronized void toggle(){if(isPlaying()) stop(); else play(currentTrackIndex());}
    public static synchronized void next(){play(currentTrackIndex()+1);}
    public static synchronized void previous(){play(currentTrackIndex()-1);}
    /**
     * Bumping the generation makes isCurrentPlayback false for any running worker. The line is
     * detached from the field before it is closed, and each close step is guarded separately so
     * one failure does not skip the rest. The worker is interrupted unless stop runs on that
     * worker itself.
     */
    public static synchronized void stop(){playbackGeneration++;localPlaybackRequested=false;Minecraft minecraft=Minecraft.m_91087_();if(minecraft!=null&&currentSound!=null)minecraft.m_91106_().m_120399_(currentSound);currentSound=null;SourceDataLine line=localLine;localLine=null;if(line!=null){try{line.stop();}catch(RuntimeException ignored){}try{line.flush();}catch(RuntimeException ignored){}try{line.close();}catch(RuntimeException ignored){}}Thread worker=localPlaybackThread;localPlaybackThread=null;if(worker!=null&&worker!=Thread.currentThread())worker.interrupt();}

    /**
     * Wall-clock time since play, capped at the stored duration: a 185343 ms track started 200000
     * ms ago reports 185343.
     */
    public static synchronized long elapsedMs(){
        return isPlaying() ? Math.min(currentTrack().durationMs(), Math.max(0L, System.currentTimeMillis() - startedAt)) : 0L;
    }
    /**
     * Math.max(1, …) prevents division by zero; 92671 ms of 185343 gives about 0.5.
     */
    public static synchronized float progress(){return Math.min(1.0f,(float)elapsedMs()/Math.max(1L,currentTrack().durationMs()));}

    /**
     * Checks run in order: a usable path, a regular file, a supported extension, at most 52428800
     * bytes, audio that inspect can read, a duration of 1–420000 ms and 1–268435456 PCM bytes.
     * Each failed check maps to its own ImportError.
     */
    public static synchronized ImportResult importTrack(Path source){
        ensureLibraryLoaded();if(source==null)return ImportResult.failure(ImportError.INVALID_FILE);Path normalized;try{normalized=source.toAbsolutePath().normalize();}catch(RuntimeException ignored){return ImportResult.failure(ImportError.INVALID_FILE);}
        if(!Files.isRegularFile(normalized))return ImportResult.failure(ImportError.INVALID_FILE);String extension=extension(normalized);if(!isSupportedExtension(extension))return ImportResult.failure(ImportError.UNSUPPORTED_FORMAT);
        try{if(Files.size(normalized)>52428800L)return ImportResult.failure(ImportError.FILE_TOO_LARGE);}catch(IOException ignored){return ImportResult.failure(ImportError.READ_FAILED);}
        PhoneMusicAudio.AudioInfo info;try{info=PhoneMusicAudio.inspect(normalized);}catch(PhoneMusicAudio.AudioLimitException ignored){return ImportResult.failure(ImportError.AUDIO_TOO_LONG);}catch(Exception ignored){return ImportResult.failure(ImportError.INVALID_AUDIO);}
        if(info.durationMs()<=0||info.durationMs()>420000L||info.pcmBytes()<=0||info.pcmBytes()>268435456L)return ImportResult.failure(ImportError.AUDIO_TOO_LONG);
        Path destination=null;Track addedTrack=null;
        // The file is copied under a unique name, appended to TRACKS and the library is saved. If
        // any step throws, or the save fails, the new track and the copied file are removed so
        // memory and disk agree, and the result is COPY_FAILED.
        try{Files.createDirectories(MUSIC_DIRECTORY);destination=uniqueDestination(normalized.getFileName().toString());Files.copy(normalized,destination,StandardCopyOption.COPY_ATTRIBUTES);String[] metadata=titleAndArtist(normalized.getFileName().toString());addedTrack=new Track(metadata[0],metadata[1],null,destination,info.durationMs());TRACKS.add(addedTrack);if(!saveLibrary()){throw new IOException("Could not save music library");}return ImportResult.success(TRACKS.size()-1);}catch(IOException|RuntimeException ignored){if(addedTrack!=null)TRACKS.remove(addedTrack);if(destination!=null){try{Files.deleteIfExists(destination);}catch(IOException ignored2){}}return ImportResult.failure(ImportError.COPY_FAILED);}
    }

    /**
     * Called only from play, which holds the class lock, so the generation and the shared fields
     * change atomically. Volume is phone volume × master × records, clamped to 0..1; for example
     * 0.8 × 0.5 × 1.0 gives 0.4.
     */
    private static void playLocal(Track track){
        int generation=++playbackGeneration;localPlaybackRequested=true;float volume=PhoneSettingsStore.phoneVolume();Minecraft minecraft=Minecraft.m_91087_();if(minecraft!=null)volume*=minecraft.f_91066_.m_92147_(SoundSource.MASTER)*minecraft.f_91066_.m_92147_(SoundSource.RECORDS);float finalVolume=Math.max(0.0f,Math.min(1.0f,volume));Thread worker=new Thread(()->runLocalPlayback(track,generation,finalVolume),"MPhone music player");worker.setDaemon(true);localPlaybackThread=worker;worker.start();
    }
    // Runs on the worker thread; a newer generation or stop() ends this playback.
    private static void runLocalPlayback(Track track,int generation,float volume){
        // Decoding runs outside the lock. The generation is checked again under the lock before
        // localLine is published, so a stop() during decoding or opening cannot miss the line. PCM
        // is written in 32768-byte chunks with a recheck of generation and interrupt between
        // chunks. The finally block clears shared state only while the generation is unchanged, so
        // an old worker cannot wipe a newer playback.
        SourceDataLine line=null;try{PhoneMusicAudio.AudioData audio=PhoneMusicAudio.decode(track.localFile());if(!isCurrentPlayback(generation))return;DataLine.Info lineInfo=new DataLine.Info(SourceDataLine.class,audio.format());line=(SourceDataLine)AudioSystem.getLine(lineInfo);line.open(audio.format());applyVolume(line,volume);synchronized(PhoneMusicPlayerState.class){if(!isCurrentPlayback(generation)){return;}localLine=line;}line.start();byte[] pcm=audio.pcm();for(int offset=0;offset<pcm.length&&isCurrentPlayback(generation)&&!Thread.currentThread().isInterrupted();){int written=line.write(pcm,offset,Math.min(32768,pcm.length-offset));offset+=written;}if(isCurrentPlayback(generation))line.drain();}catch(Exception|LinkageError|ServiceConfigurationError error){LogUtils.getLogger().warn("Could not play imported phone music: {}",track.localFile(),error);}finally{if(line!=null){try{line.stop();}catch(RuntimeException ignored){}try{line.close();}catch(RuntimeException ignored){}}synchronized(PhoneMusicPlayerState.class){if(generation==playbackGeneration){localLine=null;localPlaybackThread=null;localPlaybackRequested=false;}}}
    }
    /**
     * Synchronized so the worker sees values that other threads wrote under the lock.
     */
    private static synchronized boolean isCurrentPlayback(int generation){return localPlaybackRequested&&generation==playbackGeneration;}

    private static void applyVolume(SourceDataLine line,float volume){
        // Converts linear volume to decibels with 20·log10: 0.5 gives about -6.02 dB. Near-zero
        // volume uses the minimum gain, and every value is clamped to the control's range. Lines
        // without a master gain control are left untouched.
        if(!line.isControlSupported(FloatControl.Type.MASTER_GAIN))return;FloatControl gain=(FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);float decibels=volume<=0.0001f?gain.getMinimum():(float)(20.0*Math.log10(volume));gain.setValue(Math.max(gain.getMinimum(),Math.min(gain.getMaximum(),decibels)));
    }
    private static SimpleSoundInstance createSound(Track track){
        // A non-looping sound with no attenuation and relative position, so it plays at the same
        // loudness wherever the player stands, on the RECORDS channel at phone volume.
        return new SimpleSoundInstance(track.sound().m_11660_(),SoundSource.RECORDS,PhoneSettingsStore.phoneVolume(),1.0f,SoundInstance.m_235150_(),false,0,SoundInstance.Attenuation.NONE,0.0,0.0,0.0,true);
    }
    private static Track builtIn(String title,String artist,SoundEvent sound,long durationMs){return new Track(title,artist,sound,null,durationMs);}

    /**
     * Paths resolve against the process working directory. The favourites file sits in
     * config/newphone beside the music folder, not inside it. LinkedHashSet keeps insertion order,
     * so saved favourites keep a stable order.
     */
    private static final Path MUSIC_DIRECTORY=Path.of(System.getProperty("user.dir"),"config","newphone","music");private static final Path LIBRARY_FILE=MUSIC_DIRECTORY.resolve("library.properties");private static final Path FAVORITES_FILE=MUSIC_DIRECTORY.getParent().resolve("music_favorites.properties");private static final Set<String> FAVORITE_TRACKS=new LinkedHashSet<>();private static boolean favoritesLoaded;private static boolean libraryLoaded;private static SourceDataLine localLine;private static Thread localPlaybackThread;private static int playbackGeneration;private static boolean localPlaybackRequested;private static long startedAt;
    /**
     * Imported tracks are keyed by "local:" plus their stored file name, which uniqueDestination
     * keeps distinct. Built-in tracks are keyed by their sound event location.
     */
    private static String trackKey(Track track){return track.localFile()!=null?"local:"+track.localFile().getFileName():track.sound().m_11660_().toString();}
    /**
     * The flag is set before reading, so a failed load is never retried. count is clamped to
     * 0..1000. Each file name is cut to its last component and must resolve to a regular file
     * inside the music folder with a supported extension. Entries with a non-positive duration are
     * skipped. A parse error ends the loop but keeps tracks already added.
     */
    private static void ensureLibraryLoaded(){if(libraryLoaded)return;libraryLoaded=true;if(!Files.isRegularFile(LIBRARY_FILE))return;Properties properties=new Properties();try(InputStream input=Files.newInputStream(LIBRARY_FILE)){properties.load(input);int count=Math.max(0,Math.min(1000,Integer.parseInt(properties.getProperty("count","0"))));for(int index=0;index<count;index++){String fileName=properties.getProperty("track."+index+".file","").trim();if(fileName.isEmpty())continue;Path file=MUSIC_DIRECTORY.resolve(Path.of(fileName).getFileName()).normalize();if(!file.startsWith(MUSIC_DIRECTORY.normalize())||!Files.isRegularFile(file))continue;String extension=extension(file);if(!isSupportedExtension(extension))continue;String title=properties.getProperty("track."+index+".title",stripExtension(fileName));String artist=properties.getProperty("track."+index+".artist","Imported");long duration=Long.parseLong(properties.getProperty("track."+index+".duration","0"));if(duration>0)TRACKS.add(new Track(title,artist,null,file,duration));}}catch(IOException|RuntimeException ignored){}}
    // Imported tracks follow the four built-in tracks in TRACKS.
    private static boolean saveLibrary(){try{Files.createDirectories(MUSIC_DIRECTORY);Properties properties=new Properties();int imported=Math.max(0,TRACKS.size()-4);properties.setProperty("count",Integer.toString(imported));for(int index=0;index<imported;index++){Track track=TRACKS.get(index+4);properties.setProperty("track."+index+".file",track.localFile().getFileName().toString());properties.setProperty("track."+index+".title",track.title());properties.setProperty("track."+index+".artist",track.artist());properties.setProperty("track."+index+".duration",Long.toString(track.durationMs()));}try(OutputStream output=Files.newOutputStream(LIBRARY_FILE)){properties.store(output,"MPhone imported music library");}return true;}catch(IOException ignored){return false;}}
    /**
     * Reads a comma-separated "tracks" value and skips blank keys. A read or format error leaves
     * whatever keys were loaded before it.
     */
    private static void ensureFavoritesLoaded(){if(favoritesLoaded)return;favoritesLoaded=true;FAVORITE_TRACKS.clear();if(!Files.isRegularFile(FAVORITES_FILE))return;Properties properties=new Properties();try(InputStream input=Files.newInputStream(FAVORITES_FILE)){properties.load(input);for(String key:properties.getProperty("tracks","").split(",")){String trimmed=key.trim();if(!trimmed.isEmpty())FAVORITE_TRACKS.add(trimmed);}}catch(IOException|IllegalArgumentException ignored){}}
    /**
     * Write failures are ignored, so the in-memory set can differ from the file until the next
     * successful save.
     */
    private static void saveFavorites(){try{Files.createDirectories(FAVORITES_FILE.getParent());Properties properties=new Properties();properties.setProperty("tracks",String.join(",",FAVORITE_TRACKS));try(OutputStream output=Files.newOutputStream(FAVORITES_FILE)){properties.store(output,"MPhone music favorites");}}catch(IOException ignored){}}
    /**
     * Characters other than letters, digits, dot, underscore, space and hyphen become underscores.
     * If "song.mp3" exists, "song (2).mp3" is tried next, then "song (3).mp3", and so on.
     */
    private static Path uniqueDestination(String originalName){String safeName=originalName.replaceAll("[^\\p{L}\\p{N}._ -]","_");if(safeName.isBlank())safeName="track."+extension(originalName);Path candidate=MUSIC_DIRECTORY.resolve(safeName);String stem=stripExtension(safeName);String suffix="."+extension(safeName);int copy=2;while(Files.exists(candidate))candidate=MUSIC_DIRECTORY.resolve(stem+" ("+(copy++)+")"+suffix);return candidate;}
    /**
     * Underscores become spaces before the split, so "Artist_-_Song.mp3" gives artist "Artist" and
     * title "Song". The separator must not be at the start and must have text after it, otherwise
     * the artist stays "Imported".
     */
    private static String[] titleAndArtist(String fileName){String title=stripExtension(fileName).replace('_',' ').trim();String artist="Imported";int separator=title.indexOf(" - ");if(separator>0&&separator+3<title.length()){artist=title.substring(0,separator).trim();title=title.substring(separator+3).trim();}if(title.isBlank())title="Imported track";return new String[]{title,artist};}
    /**
     * extension is lowercased and empty when there is no dot. stripExtension keeps a name whose
     * only dot is at the start, such as ".mp3", unchanged.
     */
    private static String extension(Path path){return extension(path.getFileName().toString());}private static boolean isSupportedExtension(String extension){return PhoneMusicAudio.isSupportedExtension(extension);}private static String extension(String fileName){int dot=fileName.lastIndexOf('.');return dot<0?"":fileName.substring(dot+1).toLowerCase(Locale.ROOT);}private static String stripExtension(String fileName){int dot=fileName.lastIndexOf('.');return dot<=0?fileName:fileName.substring(0,dot);}

    public enum ImportError{INVALID_FILE,UNSUPPORTED_FORMAT,FILE_TOO_LARGE,INVALID_AUDIO,AUDIO_TOO_LONG,READ_FAILED,COPY_FAILED}
    /**
     * On failure trackIndex is -1 and error is set; on success error is null.
     */
    public record ImportResult(boolean success,int trackIndex,ImportError error){private static ImportResult success(int index){return new ImportResult(true,index,null);}private static ImportResult failure(ImportError error){return new ImportResult(false,-1,error);}}
    /**
     * Each constructor call shown sets exactly one of sound or localFile, and playback picks its
     * path by which one is non-null.
     */
    public record Track(String title,String artist,SoundEvent sound,Path localFile,long durationMs){}
}
