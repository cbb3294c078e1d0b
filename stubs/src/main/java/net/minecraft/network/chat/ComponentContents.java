// Stand-in for Minecraft's ComponentContents: what a component holds apart from its style and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
}
