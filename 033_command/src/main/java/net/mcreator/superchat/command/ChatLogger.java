/*
 * Appends timestamped lines to superchat/spchat_logs.txt for chat, connections and commands. Every
 * write goes through one synchronized writeToFile, so lines from concurrent callers do not
 * interleave. The config switch is checked on every write, and commands whose first word is in a
 * fixed list are skipped. Each line has the form "[yyyy-MM-dd HH:mm:ss] [TYPE] sender: content".
 */
package net.mcreator.superchat.command;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChatLogger {
    private static final Logger LOGGER = LogManager.getLogger("SuperChat/ChatLogger");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Entries are compared with the lower-cased first word after the slash is removed, so "/TPA
     * Steve" is not logged.
     */
    private static final List<String> COMMAND_BLACKLIST = Arrays.asList(
        "ah", "shop", "tpa", "tphere", "rtp", "spawn", "lobby", "pub", "discord", "home", "sethome"
    );

    private static Path getLogPath() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Path baseDir = server != null
                ? server.m_6237_().toPath().resolve("superchat")
                : Path.of("superchat");
        return baseDir.resolve("spchat_logs.txt");
    }

    /**
     * Optional, because writeToFile creates the directory itself and opens the file with CREATE.
     */
    public static void init() {
        try {
            Path path = getLogPath();
            Files.createDirectories(path.getParent());
            if (!Files.exists(path)) {
                Files.createFile(path);
            }
        } catch (IOException e) {
            LOGGER.error("[SuperChat] Erreur d'initialisation du log", e);
        }
    }

    private static synchronized void writeToFile(String type, String sender, String content) {
        // --- VÉRIFICATION DE L'ACTIVATION DU LOG ---
        boolean enabled = true;
        // The default is true, so logging stays on if the config cannot be read.
        try { enabled = Configuespchat.CHAT_LOG_ENABLED.get(); } catch (Exception ignored) {}
        if (!enabled) return;

        try {
            Path path = getLogPath();
            
            if (!Files.exists(path.getParent())) {
                Files.createDirectories(path.getParent());
            }

            String timestamp = LocalDateTime.now().format(DATE_FORMAT);
            // %n adds the platform line separator, so each call writes exactly one line.
            String line = String.format("[%s] [%s] %s: %s%n", timestamp, type, sender, content);
            
            // CREATE plus APPEND makes the file on the first write and never truncates it.
            Files.writeString(path, line, StandardCharsets.UTF_8, 
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            
        } catch (Exception e) {
            // Errors go to stderr instead of LOGGER and are never thrown back to the event
            // listeners that call this.
            System.err.println("[SuperChat Log Error] " + e.getMessage());
        }
    }

    // --- MÉTHODES PUBLIQUES ---

    public static void logChat(String sender, String message) {
        writeToFile("MESSAGE", sender, message);
    }

    public static void logConnection(String sender, boolean joining) {
        String action = joining ? "CONNEXION" : "DECONNEXION";
        writeToFile("PLAYER", sender, action);
    }

    public static void logCommand(String sender, String commandLine) {
        // Only one leading slash is stripped, so "//x" is logged as "//x".
        String cleanCommand = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        // For example, "/Home base" gives "home", which is in the list and is skipped. An empty
        // line gives "" and is logged as "/".
        String baseCommand = cleanCommand.split(" ")[0].toLowerCase();
        
        if (COMMAND_BLACKLIST.contains(baseCommand)) return;
        
        writeToFile("COMMAND", sender, "/" + cleanCommand);
    }

    public static void log(String type, String sender, String content) {
        writeToFile(type, sender, content);
    }
}
