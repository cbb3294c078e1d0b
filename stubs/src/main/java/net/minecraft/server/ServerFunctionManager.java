// Stand-in for Minecraft's ServerFunctionManager: the datapack functions (data/<ns>/functions/<path>.mcfunction in the
// world's data packs, world/datapacks/<pack>/, or on the class path), run line by line straight through the command
// dispatcher (no Forge CommandEvent; a failing line is skipped without a word, as in the game).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.storage.LevelResource;

public class ServerFunctionManager {
    private final MinecraftServer server;
    private final MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA);

    public ServerFunctionManager(MinecraftServer server) {
        this.server = server;
    }

    /** get(ResourceLocation): from the world's data packs (folders in world/datapacks, a later name before an earlier
     * one), else from the mods' data on the class path */
    public Optional<CommandFunction> m_136118_(ResourceLocation id) {
        String path = "functions/" + id.m_135815_() + ".mcfunction";
        File[] packs = server.m_129843_(LevelResource.f_78180_).toFile().listFiles(File::isDirectory);
        if (packs != null) {
            Arrays.sort(packs, Comparator.reverseOrder());
            for (File pack : packs) {
                Path file = pack.toPath().resolve("data").resolve(id.m_135827_()).resolve(path);
                if (Files.isRegularFile(file)) {
                    return Optional.of(read(id, new Resource("file/" + pack.getName(), () -> Files.newInputStream(file))));
                }
            }
        }
        return resources.m_213713_(new ResourceLocation(id.m_135827_(), path)).map(r -> read(id, r));
    }

    private static CommandFunction read(ResourceLocation id, Resource file) {
        try (BufferedReader in = file.m_215508_()) {
            return new CommandFunction(id, in.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** execute(CommandFunction, CommandSourceStack): runs every line, returns how many ran */
    public int m_136112_(CommandFunction function, CommandSourceStack source) {
        int count = 0;
        for (String line : function.lines()) {
            try {
                server.m_129892_().m_82094_().execute(line, source);
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // as the game runs a function without a tracer, the error goes nowhere and the next line runs
            }
            count++;
        }
        return count;
    }
}
