// Stand-in for Minecraft's SoundEvent: a named sound (playing sounds does nothing here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    protected SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent(ResourceLocation) */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** createFixedRangeEvent(ResourceLocation, float) */
    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location);
    }

    /** getLocation() */
    public ResourceLocation m_11660_() {
        return location;
    }
}
