package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.CinemaController;

import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Option "Music": while the cinema is showing and the option is on, the vanilla music
 * manager's tick is cancelled so vanilla music does not start.
 */
@Mixin(MusicManager.class)
public abstract class MusicManagerMixin {

    /**
     * Both conditions are read on every call, so vanilla ticking resumes as soon as the cinema
     * stops showing or the option is turned off.
     */
    @Inject(method = "m_120183_", at = @At("HEAD"), cancellable = true)
    private void absoluteafkcinema$holdVanillaMusic(CallbackInfo ci) {
        if (CinemaController.INSTANCE.isShowing()
                && AbsoluteAfkCinemaConfig.INSTANCE.music.get()) {
            ci.cancel();
        }
    }
}
