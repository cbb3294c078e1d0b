// Stand-in for Minecraft's CommandBuildContext: what command arguments may look up while the tree is built (nothing here).
package net.minecraft.commands;

public class CommandBuildContext {
}
