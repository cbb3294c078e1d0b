// Stand-in for Minecraft's dedicated server main class: the host. It loads the mods for the server side, starts the
// server under run/ (or the folder given as first argument), ticks it 20 times a second and reads console lines from
// standard input: commands run as the console (permission 4), and the host words "join NAME" and "leave NAME" stand
// for a game client logging a player in and out, "chat NAME TEXT" for that player typing a chat line, "respawn NAME"
// for a dead player's client asking to respawn (its Respawn button).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.mixin.MixinAgent;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    /** the game folder the common configs were last loaded from */
    private static Path configGameDir;

    /** Loads the mods (once per program) and starts a server in the given game folder, ready for its first tick. */
    public static MinecraftServer start(Path gameDir, Consumer<String> console) {
        FMLPaths.setGameDir(gameDir);
        Bootstrap.m_135870_();
        boolean loaded = ModLoader.loadedDist() != null;
        ModLoader.load(Dist.DEDICATED_SERVER);
        // a later start in another game folder reads (or writes) its own common configs there
        if (loaded && !gameDir.equals(configGameDir)) ModLoader.loadConfigs(net.minecraftforge.fml.config.ModConfig.Type.COMMON);
        configGameDir = gameDir;
        MixinAgent.checkFailures();
        MinecraftServer server = new MinecraftServer(gameDir);
        server.setConsole(console);
        server.startServer();
        MixinAgent.checkFailures();
        return server;
    }

    /** One console line: a host word or a command run as the console. */
    public static void handleConsoleLine(MinecraftServer server, String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) return;
        String[] words = trimmed.split("\\s+");
        if (words.length == 2 && words[0].equals("join")) {
            server.join(words[1]);
        } else if (words.length == 2 && words[0].equals("leave")) {
            if (!server.leave(words[1])) server.printToConsole("No player named " + words[1] + " is online");
        } else if (words.length == 2 && words[0].equals("respawn")) {
            ServerPlayer player = server.m_6846_().m_11255_(words[1]);
            if (player == null || player.m_6084_()) server.printToConsole("No dead player named " + words[1] + " is online");
            else player.f_8906_.respawn();
        } else if (words.length >= 3 && words[0].equals("chat")) {
            ServerPlayer player = server.m_6846_().m_11255_(words[1]);
            if (player == null) server.printToConsole("No player named " + words[1] + " is online");
            else player.f_8906_.chat(trimmed.split("\\s+", 3)[2]);
        } else {
            server.m_129892_().m_230957_(server.m_129893_(), trimmed);
        }
    }

    public static void main(String[] args) throws Exception {
        if (!MixinAgent.active()) {
            MixinAgent.relaunch(Main.class, args);
            return;
        }
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        MinecraftServer server = start(gameDir, System.out::println);
        Thread serverThread = new Thread(server::runServer, "Server thread");
        serverThread.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.m_130010_() && (line = in.readLine()) != null; ) {
            String l = line;
            server.executeBlocking(() -> {
                handleConsoleLine(server, l);
                return null;
            });
        }
        server.m_7570_(false);
        serverThread.join();
    }
}
