// Stand-in for Minecraft's ServerFunctionManager: the datapack functions (data/<ns>/functions/<path>.mcfunction on the
// class path), run line by line as commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

public class ServerFunctionManager {
    private final MinecraftServer server;
    private final MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA);

    public ServerFunctionManager(MinecraftServer server) {
        this.server = server;
    }

    /** get(ResourceLocation) */
    public Optional<CommandFunction> m_136118_(ResourceLocation id) {
        Optional<Resource> file = resources.m_213713_(new ResourceLocation(id.m_135827_(), "functions/" + id.m_135815_() + ".mcfunction"));
        return file.map(r -> {
            try (BufferedReader in = r.m_215508_()) {
                return new CommandFunction(id, in.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** execute(CommandFunction, CommandSourceStack): runs every line, returns how many ran */
    public int m_136112_(CommandFunction function, CommandSourceStack source) {
        int count = 0;
        for (String line : function.lines()) {
            server.m_129892_().m_230957_(source, line);
            count++;
        }
        return count;
    }
}
