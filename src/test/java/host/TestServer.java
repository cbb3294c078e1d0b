package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the program's server in-process through the host's own start, in a fresh game folder, and records its console. */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;
    public final Path dir;
    private final List<String> lines = new CopyOnWriteArrayList<>();

    private TestServer(Path dir) {
        this.dir = dir;
        this.server = Main.start(dir, lines::add);
    }

    public static TestServer start() {
        try {
            return new TestServer(Files.createTempDirectory("server"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts again in the folder of a stopped server. */
    public static TestServer restart(Path dir) {
        return new TestServer(dir);
    }

    /** One console line, as typed into the server console. */
    public List<String> run(String line) {
        int from = lines.size();
        Main.handleConsoleLine(server, line);
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    /** A line typed by an online player into chat (a command when it starts with '/'): the console's "chat" word. */
    public List<String> chat(String player, String text) {
        return run("chat " + player + " " + text);
    }

    /** A player logs in and, as an offline-mode player on a server with OfflineAuth, signs in first (/register). */
    public ServerPlayer join(String name) {
        run("join " + name);
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player != null) chat(name, "/register " + name);
        return player;
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) server.m_5705_(() -> true);
    }

    public List<String> lines() {
        return lines;
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
