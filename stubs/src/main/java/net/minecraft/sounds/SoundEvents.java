// Stand-in for Minecraft's SoundEvents: the vanilla sounds the project names (ids by field where the name does not
// matter, since sounds are not played here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * For sounds whose names do not matter here, the id is the field name itself. So m_11660_
     * gives a location with the path f_11678_, not the game's sound id.
     */
    public static final SoundEvent f_11678_ = event("f_11678_");
    public static final SoundEvent f_11699_ = event("f_11699_");
    /** BUCKET_EMPTY */
    public static final SoundEvent f_11778_ = event("item.bucket.empty");
    /** BUCKET_EMPTY_LAVA */
    public static final SoundEvent f_11780_ = event("item.bucket.empty_lava");
    /** BUCKET_FILL */
    public static final SoundEvent f_11781_ = event("item.bucket.fill");
    /** BUCKET_FILL_LAVA */
    public static final SoundEvent f_11783_ = event("item.bucket.fill_lava");
    public static final SoundEvent f_11797_ = event("f_11797_");
    public static final SoundEvent f_11799_ = event("f_11799_");
    public static final SoundEvent f_11802_ = event("f_11802_");
    public static final SoundEvent f_11804_ = event("f_11804_");
    public static final SoundEvent f_11833_ = event("f_11833_");
    public static final SoundEvent f_11913_ = event("f_11913_");
    public static final SoundEvent f_11928_ = event("f_11928_");
    public static final SoundEvent f_11971_ = event("f_11971_");
    public static final SoundEvent f_11972_ = event("f_11972_");
    public static final SoundEvent f_11974_ = event("f_11974_");
    public static final SoundEvent f_12011_ = event("f_12011_");
    public static final SoundEvent f_12012_ = event("f_12012_");
    public static final SoundEvent f_12019_ = event("f_12019_");
    public static final SoundEvent f_12055_ = event("f_12055_");
    public static final SoundEvent f_12056_ = event("f_12056_");
    /** MUSIC_DISC_CAT */
    public static final SoundEvent f_12140_ = event("music_disc.cat");
    /** MUSIC_DISC_PIGSTEP */
    public static final SoundEvent f_12145_ = event("music_disc.pigstep");
    public static final SoundEvent f_12201_ = event("f_12201_");
    /** NOTE_BLOCK_PLING */
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(event("block.note_block.pling"));
    public static final Holder.Reference<SoundEvent> f_12216_ = new Holder.Reference<>(event("f_12216_"));
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(event("ui.button.click"));
    public static final SoundEvent f_12494_ = event("f_12494_");
    /** VILLAGER_YES */
    public static final SoundEvent f_12509_ = event("entity.villager.yes");
    public static final SoundEvent f_12626_ = event("f_12626_");
    public static final SoundEvent f_12627_ = event("f_12627_");
    public static final SoundEvent f_144133_ = event("f_144133_");
    /** MUSIC_DISC_OTHERSIDE */
    public static final SoundEvent f_184218_ = event("music_disc.otherside");
    /** MUSIC_DISC_RELIC */
    public static final SoundEvent f_283910_ = event("music_disc.relic");

    /**
     * The game registers each sound event in the sound registry. Here the event is only created.
     */
    private static SoundEvent event(String id) {
        return SoundEvent.m_262824_(new ResourceLocation(id));
    }
}
