// Stand-in for Minecraft's GsonHelper: typed reads of JSON members (with defaults) and JSON parsing, on gson.
package net.minecraft.util;

import java.io.Reader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement required(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a member");
        return json.get(key);
    }

    /** getAsString(JsonObject, String) */
    public static String m_13906_(JsonObject json, String key) {
        JsonElement e = required(json, key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string");
        return e.getAsString();
    }

    /** getAsString(JsonObject, String, String) */
    public static String m_13851_(JsonObject json, String key, String fallback) {
        return json.has(key) ? m_13906_(json, key) : fallback;
    }

    /** getAsInt(JsonObject, String) */
    public static int m_13927_(JsonObject json, String key) {
        JsonElement e = required(json, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a number");
        return e.getAsInt();
    }

    /** getAsInt(JsonObject, String, int) */
    public static int m_13824_(JsonObject json, String key, int fallback) {
        return json.has(key) ? m_13927_(json, key) : fallback;
    }

    /** getAsFloat(JsonObject, String, float) */
    public static float m_13820_(JsonObject json, String key, float fallback) {
        if (!json.has(key)) return fallback;
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a number");
        return e.getAsFloat();
    }

    /** getAsBoolean(JsonObject, String, boolean) */
    public static boolean m_13855_(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) return fallback;
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a boolean");
        return e.getAsBoolean();
    }

    /** getAsJsonObject(JsonObject, String) */
    public static JsonObject m_13930_(JsonObject json, String key) {
        JsonElement e = required(json, key);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject");
        return e.getAsJsonObject();
    }

    /** getAsJsonObject(JsonObject, String, JsonObject) */
    public static JsonObject m_13841_(JsonObject json, String key, JsonObject fallback) {
        return json.has(key) ? m_13930_(json, key) : fallback;
    }

    /** getAsJsonArray(JsonObject, String) */
    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement e = required(json, key);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray");
        return e.getAsJsonArray();
    }

    /** getAsJsonArray(JsonObject, String, JsonArray) */
    public static JsonArray m_13832_(JsonObject json, String key, JsonArray fallback) {
        return json.has(key) ? m_13933_(json, key) : fallback;
    }

    /** parse(Reader) */
    public static JsonObject m_13859_(Reader reader) {
        // Gson's JsonParser.parseReader reads leniently, so input such as unquoted names or
        // single-quoted strings parses here, while Minecraft's GsonHelper.parse(Reader) reads
        // strictly and throws on it.
        JsonElement e = JsonParser.parseReader(reader);
        if (!e.isJsonObject()) throw new JsonParseException("Expected a JSON object");
        return e.getAsJsonObject();
    }

    /** parse(String) */
    public static JsonObject m_13864_(String text) {
        return m_13859_(new java.io.StringReader(text));
    }
}
