// Stand-in for Forge's ForgeGui: the in-game HUD that overlays are drawn on (nothing is drawn here).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
