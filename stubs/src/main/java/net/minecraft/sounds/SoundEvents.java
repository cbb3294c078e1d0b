// Stand-in for Minecraft's SoundEvents: the vanilla sounds the project names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** NOTE_BLOCK_PLING */
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("block.note_block.pling")));
}
