/*
 * Translates phone text into Simplified or Traditional Chinese using two bundled JSON catalogs,
 * loaded once when the class initializes. text looks up fixed Settings strings by their English
 * form, after first settling a few English words whose meaning depends on the Turkish source.
 * network handles notices that arrive as finished sentences: it tries an exact lookup first, then
 * matches the sentence against templates that have one %s slot. catalog gives other code in the
 * package the selected map.
 */
package com.syvatro.newphone.client.settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Chinese translations for Settings text and network notices. */
final class PhoneChineseTranslations {
    /**
     * A missing or unreadable catalog throws an exception, so the class fails to initialize rather
     * than running without translations.
     */
    private static final Map<String, String> SIMPLIFIED = load("zh_cn");
    private static final Map<String, String> TRADITIONAL = load("zh_tw");

    private static final String[] NOTICE_PATTERNS = {
            "Wait %s seconds before sharing another post.",
            "You have a new match: %s",
            "Video calling %s...",
            "Calling %s...",
            "%s is video calling you.",
            "%s is calling you.",
            "%s declined the call.",
            "%s ended the call.",
            "%s sent you a follow request",
            "%s accepted your follow request",
            "%s reposted your post",
            "%s shared your post",
            "%s liked your post",
            "%s commented on your post",
            "%s replied to your post",
            "%s replied to your comment",
            "%s liked your comment",
            "%s liked your reply"
    };

    private PhoneChineseTranslations() {
    }

    static String text(String turkish, String english, boolean traditional) {
        // These English words also appear in other texts. Here the Turkish source selects the
        // Chinese wording before the catalog, which is keyed by English alone, is consulted.
        if ("Post".equals(english) && "Gönder".equals(turkish)) return traditional ? "發布" : "发布";
        if ("Clear".equals(english) && "Açık".equals(turkish)) return "晴朗";
        if ("Back".equals(english) && "Arka".equals(turkish)) return traditional ? "後置" : "后置";
        if ("Pause".equals(english) && "Duraklat".equals(turkish)) return traditional ? "暫停" : "暂停";
        if ("Saved".equals(english) && "Kaydedildi".equals(turkish)) return traditional ? "已儲存" : "已保存";
        // A null English text yields an empty string, and an English text with no catalog entry is
        // returned unchanged.
        return catalog(traditional).getOrDefault(english == null ? "" : english, english == null ? "" : english);
    }

    static String network(String original, String english, boolean traditional) {
        // When the original and English forms are equal, the message is returned as received
        // without any lookup.
        if (original.equals(english)) return original;
        Map<String, String> entries = catalog(traditional);
        String exact = entries.get(english);
        if (exact != null) return exact;
        for (String pattern : NOTICE_PATTERNS) {
            int marker = pattern.indexOf("%s");
            String prefix = pattern.substring(0, marker);
            String suffix = pattern.substring(marker + 2);
            // The length check stops the prefix and suffix from overlapping on short strings.
            // Example: "Calling Alex..." matches "Calling %s..." with prefix "Calling " and suffix
            // "...", so the argument is "Alex" and it goes into the catalog entry keyed by that
            // template.
            if (english.startsWith(prefix) && english.endsWith(suffix) && english.length() >= prefix.length() + suffix.length()) {
                String argument = english.substring(prefix.length(), english.length() - suffix.length());
                // If the catalog has no entry for the template, the English template itself is
                // formatted, which rebuilds the original sentence.
                return String.format(Locale.ROOT, entries.getOrDefault(pattern, pattern), argument);
            }
        }
        return english;
    }

    static Map<String, String> catalog(boolean traditional) {
        return traditional ? TRADITIONAL : SIMPLIFIED;
    }

    private static Map<String, String> load(String code) {
        try (InputStream input = PhoneChineseTranslations.class.getResourceAsStream(
                "/assets/newphone/phone_translations/" + code + ".json")) {
            if (input == null) throw new IllegalStateException("Missing Chinese phone catalog: " + code);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, String> entries = new HashMap<>();
            json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            // The copy is unmodifiable, so callers of catalog cannot change the shared entries.
            return Map.copyOf(entries);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not load Chinese phone catalog: " + code, exception);
        }
    }
}
