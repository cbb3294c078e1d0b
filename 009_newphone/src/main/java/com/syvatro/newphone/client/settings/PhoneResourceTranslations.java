/*
 * Loads all eleven language catalogs once at class initialization and serves formatted phone text
 * from them. text maps a short language code to a catalog name and looks the key up there. If the
 * key is missing it tries English, and if it is still missing it returns the key itself.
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

/** Localized phone text loaded from the assets/newphone/lang catalogs, falling back to English and then the key. */
public final class PhoneResourceTranslations {
    private static final Map<String, Map<String, String>> CATALOGS = load();

    private PhoneResourceTranslations() {
    }

    public static String text(String language, String key, Object... arguments) {
        // Codes outside this list, such as "ja", fall back to English.
        String catalog = switch (language) {
            case "tr" -> "tr_tr";
            case "en" -> "en_us";
            case "es" -> "es_es";
            case "pt_br" -> "pt_br";
            case "de" -> "de_de";
            case "fr" -> "fr_fr";
            case "ru" -> "ru_ru";
            case "pl" -> "pl_pl";
            case "it" -> "it_it";
            case "zh_cn", "zh_tw" -> language;
            default -> "en_us";
        };
        // Example: a key present only in en_us gives the English pattern in every language, and a
        // key found in no catalog comes back as the key.
        String pattern = CATALOGS.get(catalog).getOrDefault(key, CATALOGS.get("en_us").getOrDefault(key, key));
        // Formatting happens only when arguments are passed, so a pattern containing a literal %
        // is not parsed when no values are given. The locale comes from the catalog name; for
        // example, "pt_br" becomes the tag "pt-br", which controls number formatting.
        return arguments.length == 0 ? pattern : String.format(Locale.forLanguageTag(catalog.replace('_', '-')), pattern, arguments);
    }

    private static Map<String, Map<String, String>> load() {
        Map<String, Map<String, String>> catalogs = new HashMap<>();
        for (String code : new String[]{"tr_tr", "en_us", "es_es", "pt_br", "de_de", "fr_fr", "ru_ru", "pl_pl", "it_it", "zh_cn", "zh_tw"}) {
            try (InputStream input = PhoneResourceTranslations.class.getResourceAsStream("/assets/newphone/lang/" + code + ".json")) {
                // Every listed catalog must be present; otherwise class initialization fails with
                // IllegalStateException.
                if (input == null) throw new IllegalStateException("Missing phone language: " + code);
                JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, String> entries = new HashMap<>();
                json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                catalogs.put(code, Map.copyOf(entries));
            } catch (IOException exception) {
                throw new IllegalStateException("Could not load phone language: " + code, exception);
            }
        }
        return Map.copyOf(catalogs);
    }
}
