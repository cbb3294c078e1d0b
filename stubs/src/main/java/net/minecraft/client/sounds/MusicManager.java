// Stand-in for Minecraft's MusicManager: the background music player; no music is chosen or heard here.
package net.minecraft.client.sounds;

public class MusicManager {
    /** tick(): no music is chosen here. */
    public void m_120183_() {
    }

    /** stopPlaying() */
    public void m_120186_() {
    }
}
