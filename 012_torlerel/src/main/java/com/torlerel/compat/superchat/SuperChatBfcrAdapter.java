/*
 * Adds a timestamp prefix to a chat Component using the bfcrmod mod's live config and text
 * formatter, all reached through reflection so this class needs none of that mod's types. wrap
 * reads the config through readLiveState and readConfigValue, checks the chat format with analyze,
 * fills the "$time" slot of the derived prefix, formats that prefix through the mod's
 * TextFormatter and adds the original component to it. A missing mod, a disabled timestamp, an
 * unsupported format or any thrown error returns the original unchanged. Two flags make each kind
 * of problem log at most one warning per run.
 */
package com.torlerel.compat.superchat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Reflective BFCR formatting for Super Chat's final Component. */
public final class SuperChatBfcrAdapter {

    private static final Logger LOGGER = LogManager.getLogger("deepspace-superchat-compat");
    /**
     * Set by the first read failure that gets logged, so later failures stay silent.
     */
    private static final AtomicBoolean READ_WARNED = new AtomicBoolean();
    /**
     * Same single-warning guard, used for chat formats that analyze rejects.
     */
    private static final AtomicBoolean FORMAT_WARNED = new AtomicBoolean();

    private SuperChatBfcrAdapter() {
    }

    public static Component wrap(Component original) {
        if (!ModList.get().isLoaded("bfcrmod")) return original;
        try {
            // The config is read again on every call, so a config change takes effect on the next
            // message.
            State state = readLiveState();
            if (!state.enabled) return original;
            Compatibility compatibility = analyze(state.chatFormat);
            if (compatibility == null) {
                warnFormat(state.chatFormat);
                return original;
            }
            // The pattern comes straight from config, so an invalid pattern throws here and the
            // catch below falls back to the original.
            String timestamp = new SimpleDateFormat(state.timestampFormat).format(new Date());
            // replace swaps every "$time", and analyze leaves exactly one in the template.
            String outerText = compatibility.outerTemplate.replace("$time", timestamp);
            MutableComponent outer = formatWithBfcr(outerText);
            // The formatted prefix comes first and the original is added to it through m_7220_, so
            // the result is a new component that carries the original.
            outer.m_7220_(original);
            return outer;
        } catch (Throwable t) {
            warnRead(t);
            return original;
        }
    }

    /**
     * Passing false loads ConfigHandler without running its static initializer, and the static
     * field read below is what first initializes it.
     */
    private static State readLiveState() throws ReflectiveOperationException {
        Class<?> handler = Class.forName(
                "com.jeremiahbl.bfcrmod.config.ConfigHandler", false,
                SuperChatBfcrAdapter.class.getClassLoader());
        Object config = handler.getField("config").get(null);
        Object enabled = readConfigValue(config, "enableTimestamp");
        Object timestamp = readConfigValue(config, "timestampFormat");
        Object format = readConfigValue(config, "chatMessageFormat");
        Object color = readConfigValue(config, "chatMessageColor");
        // A missing value, a value of the wrong type or an empty timestamp pattern aborts with an
        // exception, which makes wrap return the original.
        if (!(enabled instanceof Boolean) || !(timestamp instanceof String)
                || !(format instanceof String) || !(color instanceof String)
                || ((String) timestamp).isEmpty()) {
            throw new IllegalStateException("BFCR live config returned invalid types");
        }
        return new State((Boolean) enabled, (String) timestamp, (String) format,
                (String) color);
    }

    /**
     * Each config field holds a wrapper object whose public no-argument get() gives the current
     * value, and both lookups use the runtime class.
     */
    private static Object readConfigValue(Object config, String fieldName)
            throws ReflectiveOperationException {
        Field field = config.getClass().getField(fieldName);
        Object configValue = field.get(config);
        Method get = configValue.getClass().getMethod("get");
        return get.invoke(configValue);
    }

    private static MutableComponent formatWithBfcr(String text)
            throws ReflectiveOperationException {
        Class<?> formatter = Class.forName(
                "com.jeremiahbl.bfcrmod.TextFormatter", false,
                SuperChatBfcrAdapter.class.getClassLoader());
        Method method = formatter.getMethod("stringToFormattedText", String.class);
        Object result = method.invoke(null, text);
        // A null result also fails this check, because instanceof is false for null.
        if (!(result instanceof MutableComponent)) {
            throw new IllegalStateException("BFCR TextFormatter returned unexpected type");
        }
        return (MutableComponent) result;
    }

    /**
     * Accepts only a format with exactly one each of "$time", "$name" and "$msg", in that order,
     * with "$msg" at the very end and exactly ": " between "$name" and "$msg". The template it
     * keeps is everything before "$name". Example: "[$time] $name: $msg" gives time=1, name=8 and
     * msg=15, and the length is 19 = 15+4. substring(13,15) is ": ", so the template becomes "[" +
     * "$time" + "] " = "[$time] ".
     */
    private static Compatibility analyze(String format) {
        if (format == null) return null;
        if (count(format, "$time") != 1 || count(format, "$name") != 1
                || count(format, "$msg") != 1) {
            return null;
        }
        int time = format.indexOf("$time");
        int name = format.indexOf("$name");
        int msg = format.indexOf("$msg");
        // The count checks already guarantee that each token is present, so only the ordering test
        // can reject the format here.
        if (time < 0 || name < 0 || msg < 0 || !(time < name && name < msg)) {
            return null;
        }
        if (msg + 4 != format.length()) return null;
        if (!": ".equals(format.substring(name + 5, msg))) return null;
        String outer = format.substring(0, time) + "$time" + format.substring(time + 5, name);
        return new Compatibility(outer);
    }

    /**
     * Counts non-overlapping matches, starting each new search just past the previous match.
     */
    private static int count(String value, String token) {
        int count = 0;
        for (int at = 0; (at = value.indexOf(token, at)) >= 0; at += token.length()) {
            count++;
        }
        return count;
    }

    private static void warnRead(Throwable t) {
        if (READ_WARNED.compareAndSet(false, true)) {
            LOGGER.warn("[SuperChatCompat] BFCR live configuration could not be read safely; preserving Super Chat component unchanged.", t);
        }
    }

    private static void warnFormat(String format) {
        if (FORMAT_WARNED.compareAndSet(false, true)) {
            LOGGER.warn("[SuperChatCompat] Unsupported BFCR chatMessageFormat '{}'; preserving Super Chat component unchanged.", format);
        }
    }

    /**
     * Holds the prefix template that analyze builds, with "$time" still unfilled.
     */
    private static final class Compatibility {
        final String outerTemplate;

        Compatibility(String outerTemplate) {
            this.outerTemplate = outerTemplate;
        }
    }

    /**
     * Holds the config values read for a single wrap call.
     */
    private static final class State {
        final boolean enabled;
        final String timestampFormat;
        final String chatFormat;
        final String color;

        State(boolean enabled, String timestampFormat, String chatFormat,
                String color) {
            this.enabled = enabled;
            this.timestampFormat = timestampFormat;
            this.chatFormat = chatFormat;
            this.color = color;
        }
    }
}
