/*
 * After GTCEu's machine model has produced its quads, this swaps the background of a formed
 * multiblock part for the look that its first oxygen-distributor or gravity-normalizer controller
 * reports. It hooks at RETURN so the default quad list already exists. The casing quads are placed
 * first, and only the original quads whose texture path lies in an overlay folder are appended
 * after them. Unformed parts, non-part machines, and parts owned only by other controllers keep
 * the default result. Any failure is logged at debug level and the default quads are returned
 * unchanged.
 */
package com.eltavia.mixin.client;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.client.model.machine.MachineModel;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.gtceu.multiblock.LargeGravityNormalizerMachine;
import com.eltavia.integration.gtceu.multiblock.LargeOxygenDistributorMachine;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the background quads of FORMED multiblock parts
 * with the controller's part appearance.
 */
@Mixin(value = MachineModel.class, remap = false)
public abstract class MixinMachineModel {

    /**
     * Inject at GTCEu's RETURN and, for formed parts, replace the quads
     * with the controller's casing quads while preserving the
     * overlay quads.
     */
    @Inject(
            method   = "renderMachine",
            at       = @At("RETURN"),
            cancellable = true
    )
    private void eltavia$replaceFormedPartBackground(
            MetaMachine machine,
            BlockAndTintGetter level,
            BlockPos pos,
            BlockState state,
            @Nullable Direction side,
            RandomSource rand,
            ModelData modelData,
            RenderType renderType,
            CallbackInfoReturnable<List<BakedQuad>> cir) {

        // Any Throwable raised by the steps below leaves the return value as GTCEu set it and is
        // only logged at debug level. This covers a failing model lookup and a null original list.
        try {
            if (!(machine instanceof MultiblockPartMachine part)) return;
            if (!part.isFormed()) return;   // only formed parts

            // Find the first EltaVia O2 or Gravity controller
            MultiblockControllerMachine controller = null;
            // Controllers are checked in the order getControllers yields them, and the first one
            // of either EltaVia type wins.
            for (MultiblockControllerMachine c : part.getControllers()) {
                if (c instanceof LargeOxygenDistributorMachine
                        || c instanceof LargeGravityNormalizerMachine) {
                    controller = c;
                    break;
                }
            }
            if (controller == null) return;

            BlockPos partPos = part.self().m_58899_();
            BlockState casingState = controller.getPartAppearance(part, side, state, partPos);
            // A null appearance means the controller offers no replacement for this part and side,
            // so the default quads stay.
            if (casingState == null) return;

            // The casing quads are taken for the same side and render type as the current request,
            // with empty model data rather than the part's own.
            BakedModel casingModel = Minecraft.m_91087_()
                    .m_91289_().m_110910_(casingState);
            List<BakedQuad> casingQuads = casingModel.getQuads(
                    casingState, side, rand, ModelData.EMPTY, renderType);

            List<BakedQuad> original = cir.getReturnValue();
            // The list is sized for the case where every original quad is kept. Casing quads go in
            // first so that overlays come after them in the list.
            List<BakedQuad> combined = new ArrayList<>(casingQuads.size() + original.size());
            combined.addAll(casingQuads);

            // Keep only "overlay/" quads from the default result
            for (BakedQuad q : original) {
                // Original quads that aren't overlays are dropped, which removes the part's own
                // background.
                if (isOverlayQuad(q)) combined.add(q);
            }

            cir.setReturnValue(combined);

        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug(
                    "[EltaVia:Mixin] MachineModel.renderMachine override skipped: {}",
                    t.getMessage());
        }
    }

    /**
     * A quad is an overlay when its texture name contains an overlay folder, either nested as
     * "/overlay/" or directly after the namespace as ":overlay/". For example,
     * "gtceu:block/overlay/x" matches. A null quad, a missing texture, or any failure while
     * reading the name yields false.
     */
    private static boolean isOverlayQuad(@Nullable BakedQuad q) {
        if (q == null || q.m_173410_() == null) return false;
        try {
            String path = q.m_173410_().m_245424_().m_246162_().toString();
            return path.contains("/overlay/") || path.contains(":overlay/");
        } catch (Throwable t) {
            return false;
        }
    }
}
