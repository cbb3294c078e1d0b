/*
 * After Flywheel collects the light data for one section, walks every active dynamic-light
 * contribution inside that section plus a one-block border and raises the low four bits of the
 * matching buffer byte wherever the dynamic value is higher. The packed section key is split into
 * section coordinates and then into base block coordinates. The query box runs from base minus 1
 * to base plus 16 on each axis, matching the 18-wide grid.
 */
package dev.renrorio.forge.mixin.flywheel;

import dev.renrorio.core.engine.LightingEngine;
import dev.renrorio.forge.RenroRioForge;

import net.minecraft.core.SectionPos;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Writes dynamic block light into the light data Flywheel collects for a
 * section. {@code @Pseudo} keeps Flywheel a soft dependency.
 */
@Pseudo
@Mixin(targets = "dev.engine_room.flywheel.backend.engine.LightDataCollector", remap = false)
public abstract class FlywheelLightDataCollectorMixin {

    private static final int TB$SOLID_SIZE_BYTES = 732;
    /**
     * Bytes per y layer of the grid; within a layer x varies fastest, then z.
     */
    private static final int TB$Y_STRIDE = 18 * 18;

    @Inject(method = "collectSection(JJ)V", at = @At("RETURN"), remap = false, require = 0)
    private void renrorio$boostFlywheelLight(long ptr, long section, CallbackInfo ci) {
        LightingEngine engine = RenroRioForge.get().engine();

        int sx = SectionPos.m_123213_(section);
        int sy = SectionPos.m_123225_(section);
        int sz = SectionPos.m_123230_(section);
        int xBase = SectionPos.m_123223_(sx);
        int yBase = SectionPos.m_123223_(sy);
        int zBase = SectionPos.m_123223_(sz);
        // Light bytes follow the solid data; the grid is 18^3 with a one-block border.
        long lightBase = ptr + TB$SOLID_SIZE_BYTES;

        engine.forEachActiveContribution(
                xBase - 1, xBase + 16,
                yBase - 1, yBase + 16,
                zBase - 1, zBase + 16,
                (wx, wy, wz, lum, r, g, b) -> {
                    int dyn = (int) Math.round(lum);
                    if (dyn <= 0) return;
                    if (dyn > 15) dyn = 15;
                    // Indices shift by one for the border, so world x of xBase minus 1 gives xi 0
                    // and xBase plus 16 gives 17.
                    int xi = wx - xBase + 1;
                    int yi = wy - yBase + 1;
                    int zi = wz - zBase + 1;
                    // For example xi 2, zi 3, yi 1 gives offset 2 + 54 + 324 = 380 past lightBase.
                    long bytePtr = lightBase + (xi + zi * 18 + yi * TB$Y_STRIDE);
                    int existing = MemoryUtil.memGetByte(bytePtr) & 0xFF;
                    int existingBlock = existing & 0xF;
                    // The byte is only ever raised: the upper four bits are kept and the low four
                    // replaced, so 0x53 with dyn 9 becomes 0x59, while dyn 2 leaves it unchanged.
                    if (dyn <= existingBlock) return;
                    MemoryUtil.memPutByte(bytePtr, (byte) ((existing & 0xF0) | (dyn & 0xF)));
                }
        );
    }
}
