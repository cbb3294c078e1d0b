// Stand-in for GTCEu's GTGuiTextures: GTCEu's GUI textures that the project names.
package com.gregtechceu.gtceu.common.mui;

import brachy.modularui.drawable.UITexture;

public class GTGuiTextures {
    public static final UITexture PROGRESS_ARROW = UITexture.fullImage("gtceu:textures/gui/progress_bar/progress_bar_arrow.png");
}
