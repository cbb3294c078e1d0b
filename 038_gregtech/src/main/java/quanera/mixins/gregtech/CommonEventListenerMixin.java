/*
 * Hooks GTCEu's block-entity capability registration so that each block entity in the attach event
 * also gets an FE-to-EU capability provider.
 */
package quanera.mixins.gregtech;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.common.CommonEventListener;

import quanera.cap.FEToEUProvider;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap disabled, Mixin matches the target method name exactly as written, without mapping
 * lookup.
 */
@Mixin(value = CommonEventListener.class, remap = false)
public class CommonEventListenerMixin {

    // Runs after GTCEu has attached its own capabilities and adds an FE-to-EU adapter to every block entity
    @Inject(method = "registerBlockEntityCapabilities", at = @At("RETURN"))
    private static void attachFEToEUCapability(AttachCapabilitiesEvent<BlockEntity> event, CallbackInfo ci) {
        // The provider is built from the event's block entity. Forge rejects a second capability
        // added under the same key for one object.
        event.addCapability(GTCEu.id("eu_capability"), new FEToEUProvider(event.getObject()));
    }
}
