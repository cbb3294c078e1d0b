// Stand-in for Minecraft's Overlay: a full-window overlay such as the loading overlay (none is shown here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
