package com.eltavia.mixin.client;

import earth.terrarium.adastra.api.systems.PlanetData;
import earth.terrarium.adastra.client.utils.ClientData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to provide fallback default planet data on the client.
 * Returns default Earth atmosphere settings if getLocalData() returns null.
 */
@Mixin(value = ClientData.class, remap = false)
public class MixinClientData {
    
    private static final PlanetData ELTAVIA$DEFAULT_EARTH_DATA = new PlanetData(true, (short) 15, 1.0f);
    
    /**
     * Inject at RETURN to substitute default data if null is about to be returned.
     */
    @Inject(
        method = "getLocalData",
        at = @At("RETURN"),
        cancellable = true,
        remap = false
    )
    private static void eltavia_defaultClientData(
        CallbackInfoReturnable<PlanetData> cir
    ) {
        if (cir.getReturnValue() == null) {
            cir.setReturnValue(ELTAVIA$DEFAULT_EARTH_DATA);
        }
    }
}
