/*
 * Holds the shared overlay texture drawn on the pattern-multiply button.
 */
package lu.zendarix.expandedae.xmod.gtceu;

import brachy.modularui.drawable.UITexture;

public class ExpGtceu {

    public static final UITexture MULTIPLY_OVERLAY = UITexture.fullImage("expandedae:textures/gui/widget/multiply_overlay.png");
}
