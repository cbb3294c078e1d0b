// Stand-in for Minecraft's Sound: the sound file a sound instance plays, by id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;

    public Sound(ResourceLocation location) {
        this.location = location;
    }

    /** getLocation() */
    public ResourceLocation m_119787_() {
        return location;
    }
}
