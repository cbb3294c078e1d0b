// Stand-in for Minecraft's CommandFunction: a named list of command lines.
package net.minecraft.commands;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class CommandFunction {
    private final ResourceLocation id;
    private final List<String> lines;

    public CommandFunction(ResourceLocation id, List<String> lines) {
        this.id = id;
        this.lines = List.copyOf(lines);
    }

    /** the command lines, in order */
    public List<String> lines() {
        return lines;
    }
}
