package org.galrator.ae2_additions.mixin;

import appeng.client.gui.me.common.StackSizeRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.galrator.ae2_additions.cell.InfiniteCellInventory;

@Mixin(StackSizeRenderer.class)
public class StackSizeRendererMixin {
    /**
     * Index 4 is the String argument of the static target, after Matrix4f, Font and the two
     * floats.
     */
    @ModifyVariable(
        method = "renderSizeLabel(Lorg/joml/Matrix4f;Lnet/minecraft/client/gui/Font;FFLjava/lang/String;Z)V",
        at = @At("HEAD"),
        argsOnly = true,
        index = 4,
        remap = false
    )
    private static String modifySizeText(String originalText) {
        // When the real amount is shown, the label is passed through unchanged.
        if (InfiniteCellInventory.shouldShowRealAmount()) {
            return originalText;
        } else if (originalText != null && (originalText.contains("E") || originalText.contains("e") || originalText.matches(".*[TP]$"))) {
            // The infinite cell lists FAKE_AMOUNT (10^12), labelled "1T"; K, M and G labels are
            // real amounts of ordinary cells and pass through.
            return "∞";
        }
        return originalText;
    }
}
