/*
 * Loads the mod's settings from super_chat.properties in the Forge config directory once, when the
 * class is first initialised. If no file exists, or reading the existing one fails, it first
 * writes a commented default file. The parsed values sit in one shared Properties object. Every
 * public Supplier field is a lambda that looks its key up in that object on each get() call, using
 * a built-in fallback when the key is absent or, for numbers, cannot be parsed. Other classes read
 * settings only through these suppliers, which are null until setupSuppliers has run.
 */
package net.mcreator.superchat.command;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Configuespchat {
    private static final Logger LOGGER = LogManager.getLogger("SuperChat/Config");
    /**
     * Shared by every supplier. It is filled by properties.load on either load path, and both
     * paths run only from the static initialiser, so this class never reloads it afterwards.
     */
    private static final Properties properties = new Properties();
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get().resolve("super_chat.properties");

    /**
     * These fields are public and non-final, so each holds null until the static initialiser
     * reaches setupSuppliers, and stays null if initialisation stops before that.
     */
    public static Supplier<List<String>> BLACKLISTED_COMMANDS;
    public static Supplier<String> CLICK_MESSAGE_COMMAND, CLICK_NAME_COMMAND;
    public static Supplier<Integer> CHAT_COOLDOWN_SECONDS;
    public static Supplier<List<String>> FILTERED_WORDS;
    public static Supplier<String> FILTER_REPLACEMENT;
    public static Supplier<Integer> PUB_COOLDOWN_MINUTES;
    public static Supplier<String> PUB_PREFIX, PUB_COLOR;
    public static Supplier<String> MSG_FORMAT_SENDER, MSG_FORMAT_RECEIVER;
    public static Supplier<Boolean> MENTIONS_ENABLED;
    public static Supplier<String> MENTION_COLOR;
    public static Supplier<Boolean> CHAT_LOG_ENABLED;
    public static Supplier<Boolean> TAB_SORT_ENABLED;
    public static Supplier<List<String>> TAB_RANK_ORDER;

    public static Supplier<Integer> TPA_COOLDOWN_SECONDS;

    // --- VARIABLES POUR LES NIVEAUX OP ET TOGGLES ---
    public static Supplier<Integer> OP_LEVEL_TEMPBAN, OP_LEVEL_UNTEMPBAN, OP_LEVEL_MUTE, OP_LEVEL_UNMUTE, OP_LEVEL_PUB, OP_LEVEL_TPA;
    public static Supplier<Boolean> ENABLE_CMD_TEMPBAN, ENABLE_CMD_UNTEMPBAN, ENABLE_CMD_MUTE, ENABLE_CMD_UNMUTE, ENABLE_CMD_PUB, ENABLE_CMD_TPA;

    /**
     * Reports loaded unconditionally, as does the static isLoaded below; neither checks whether
     * the file was actually read.
     */
    public static class SpecCompatibility {
        public boolean isLoaded() { return true; }
    }

    public static final SpecCompatibility SPEC = new SpecCompatibility();

    static {
        // Runs on first use of the class, after the field initialisers above, so LOGGER,
        // properties and CONFIG_FILE are already set here; moving this block above them would
        // leave them null.
        loadOrCreateConfig();
    }

    public static boolean isLoaded() {
        return true;
    }

    /**
     * setupSuppliers sits inside the outer try, so an IOException from createDefaultConfig skips
     * it and leaves every supplier field null, with only a logged error.
     */
    private static void loadOrCreateConfig() {
        try {
            if (!Files.exists(CONFIG_FILE)) {
                LOGGER.info("[SuperChat] Missing configuration file. Creating standard properties file.");
                createDefaultConfig();
            } else {
                try (BufferedReader reader = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
                    // Reading through a UTF-8 Reader keeps non-ASCII characters, such as the
                    // section signs and arrows in the format strings, intact; the InputStream form
                    // of load would decode them as ISO-8859-1.
                    properties.load(reader);
                } catch (Exception e) {
                    LOGGER.error("[SuperChat] Error while reading the configuration file, restoring defaults.", e);
                    // An unreadable file is overwritten with the defaults, so any edits it held
                    // are lost.
                    createDefaultConfig();
                }
            }
            setupSuppliers();
        } catch (Exception e) {
            LOGGER.error("[SuperChat] Critical error during configuration initialization", e);
        }
    }

    /**
     * Writes every key that setupSuppliers reads, then loads the just-written file back, so the
     * defaults reach properties the same way a user's file would.
     */
    private static void createDefaultConfig() throws IOException {
        // Creates the config directory if it is absent, since newBufferedWriter does not create
        // parent directories.
        Files.createDirectories(CONFIG_FILE.getParent());
        try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_FILE, StandardCharsets.UTF_8)) {
            writer.write("# =========================================================================\n");
            writer.write("# SUPERCHAT MAIN CONFIGURATION FILE\n");
            writer.write("# =========================================================================\n\n");

            writer.write("# CHAT INTERACTIONS AND SHORTCUTS\n");
            writer.write("click_name_command=/tpa %player%\n");
            // Properties.load strips leading but not trailing whitespace from a value, so the
            // space after %player% survives into the supplier's value.
            writer.write("click_message_command=/msg %player% \n");
            // Entries are split on commas but not trimmed, so 'msg, tell' yields ' tell', which
            // would not match a command name.
            writer.write("blacklisted_commands=msg,tell,w,say,me,pub,broadcast,tm,teammsg\n\n");

            writer.write("# ANTI-SPAM SETTINGS\n");
            writer.write("chat_cooldown_seconds=5\n\n");

            writer.write("# CHAT FILTER (MODERATION)\n");
            writer.write("filtered_words=badword1,badword2,slur1\n");
            writer.write("filter_replacement=***\n\n");

            writer.write("# ANNOUNCEMENT SYSTEM (/pub)\n");
            writer.write("pub_cooldown_minutes=20\n");
            writer.write("pub_prefix=[ANNOUNCEMENT]\n");
            writer.write("pub_color=§6§l\n\n");

            writer.write("# PRIVATE MESSAGING FORMATS\n");
            writer.write("msg_format_sender=§8[§dYou §8→ §d%target%§8] §f%message%\n");
            writer.write("msg_format_receiver=§8[§b%sender% §8→ §bYou§8] §f%message%\n\n");

            writer.write("# MENTIONS CONFIGURATION\n");
            writer.write("mentions_enabled=true\n");
            writer.write("mention_color=§e§l\n\n");

            writer.write("# CORE FEATURES STATUS\n");
            writer.write("chat_log_enabled=true\n");
            writer.write("tab_sort_enabled=true\n");
            writer.write("tab_rank_order=owner,admin,moderator,helper,vip,default\n\n");

            writer.write("# TELEPORTATION COOLDOWN\n");
            writer.write("tpa_cooldown_seconds=60\n\n");

            // --- OPTIONS DE CONFIGURATION PAR DÉFAUT (NIVEAUX OP ET TOGGLES) ---
            writer.write("# REQUIRED OP LEVELS TO USE COMMANDS (0 = Everyone, 2 = Moderator, 4 = Admin)\n");
            writer.write("op_level_tempban=2\n");
            writer.write("op_level_untempban=2\n");
            writer.write("op_level_mute=2\n");
            writer.write("op_level_unmute=2\n");
            writer.write("op_level_pub=0\n");
            writer.write("op_level_tpa=0\n\n");

            writer.write("# GLOBAL COMMAND ACTIVATION TOGGLES (true = Enabled / false = Disabled)\n");
            writer.write("enable_command_tempban=true\n");
            writer.write("enable_command_untempban=true\n");
            writer.write("enable_command_mute=true\n");
            writer.write("enable_command_unmute=true\n");
            writer.write("enable_command_pub=true\n");
            writer.write("enable_command_tpa=true\n");
        }
        try (BufferedReader reader = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    /**
     * Each lambda reads properties at call time instead of caching a value, so the fallback
     * literals here only matter when a key is missing from the loaded file.
     */
    private static void setupSuppliers() {
        CLICK_NAME_COMMAND = () -> properties.getProperty("click_name_command", "/tpa %player%");
        CLICK_MESSAGE_COMMAND = () -> properties.getProperty("click_message_command", "/msg %player% ");
        BLACKLISTED_COMMANDS = () -> {
            // This fallback applies only when the key is absent; an empty value instead gives a
            // one-element list holding the empty string.
            String raw = properties.getProperty("blacklisted_commands", "msg,tell,w,say,me,pub");
            // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from it.
            // split drops trailing empty entries, so 'a,b,' gives [a, b].
            return Arrays.asList(raw.split(","));
        };

        CHAT_COOLDOWN_SECONDS = () -> getIntProperty("chat_cooldown_seconds", 5);

        FILTERED_WORDS = () -> {
            String raw = properties.getProperty("filtered_words", "");
            // A blank value gives an empty list here, whereas the other list settings would yield
            // a single empty entry.
            if (raw.trim().isEmpty()) return Arrays.asList(new String[0]);
            return Arrays.asList(raw.split(","));
        };
        FILTER_REPLACEMENT = () -> properties.getProperty("filter_replacement", "***");

        PUB_COOLDOWN_MINUTES = () -> getIntProperty("pub_cooldown_minutes", 20);
        PUB_PREFIX = () -> properties.getProperty("pub_prefix", "[ANNOUNCEMENT]");
        PUB_COLOR = () -> properties.getProperty("pub_color", "§6§l");

        // Accepts {target} and {sender} as aliases by rewriting them to the percent form that
        // PrivateMessageHandler substitutes. For example, '{sender}: %message%' becomes '%sender%:
        // %message%'. {message} is not rewritten.
        MSG_FORMAT_SENDER = () -> properties.getProperty("msg_format_sender", "§8[§dYou §8→ §d%target%§8] §f%message%")
                .replace("{target}", "%target%").replace("{sender}", "%sender%");
        MSG_FORMAT_RECEIVER = () -> properties.getProperty("msg_format_receiver", "§8[§b%sender% §8→ §bYou§8] §f%message%")
                .replace("{target}", "%target%").replace("{sender}", "%sender%");

        // Boolean.parseBoolean treats only a case-insensitive 'true' as true, so values such as
        // 'yes' or '1' turn the feature off.
        MENTIONS_ENABLED = () -> Boolean.parseBoolean(properties.getProperty("mentions_enabled", "true"));
        MENTION_COLOR = () -> properties.getProperty("mention_color", "§e§l");

        CHAT_LOG_ENABLED = () -> Boolean.parseBoolean(properties.getProperty("chat_log_enabled", "true"));
        TAB_SORT_ENABLED = () -> Boolean.parseBoolean(properties.getProperty("tab_sort_enabled", "true"));

        TAB_RANK_ORDER = () -> {
            String raw = properties.getProperty("tab_rank_order", "owner,admin,moderator,helper,vip,default");
            return Arrays.asList(raw.split(","));
        };

        TPA_COOLDOWN_SECONDS = () -> getIntProperty("tpa_cooldown_seconds", 60);

        // --- INITIALISATIONS DES VARIABLES "OP LEVELS" ---
        OP_LEVEL_TEMPBAN = () -> getIntProperty("op_level_tempban", 2);
        OP_LEVEL_UNTEMPBAN = () -> getIntProperty("op_level_untempban", 2);
        OP_LEVEL_MUTE = () -> getIntProperty("op_level_mute", 2);
        OP_LEVEL_UNMUTE = () -> getIntProperty("op_level_unmute", 2);
        OP_LEVEL_PUB = () -> getIntProperty("op_level_pub", 0);
        OP_LEVEL_TPA = () -> getIntProperty("op_level_tpa", 0);

        // --- INITIALISATIONS DES VARIABLES "TOGGLES" ---
        ENABLE_CMD_TEMPBAN = () -> Boolean.parseBoolean(properties.getProperty("enable_command_tempban", "true"));
        ENABLE_CMD_UNTEMPBAN = () -> Boolean.parseBoolean(properties.getProperty("enable_command_untempban", "true"));
        ENABLE_CMD_MUTE = () -> Boolean.parseBoolean(properties.getProperty("enable_command_mute", "true"));
        ENABLE_CMD_UNMUTE = () -> Boolean.parseBoolean(properties.getProperty("enable_command_unmute", "true"));
        ENABLE_CMD_PUB = () -> Boolean.parseBoolean(properties.getProperty("enable_command_pub", "true"));
        ENABLE_CMD_TPA = () -> Boolean.parseBoolean(properties.getProperty("enable_command_tpa", "true"));
    }

    /**
     * Any value Integer.parseInt rejects yields the default, including values with surrounding
     * spaces. 'pub_cooldown_minutes=10 ' keeps its trailing space, fails to parse and gives 20.
     * 'chat_cooldown_seconds=3s' gives 5 rather than 3.
     */
    private static int getIntProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(properties.getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
