// Stand-in for Minecraft's Component: a text tree of styled literal and translated parts; getString() is its plain text.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, MutableComponent.NO_ARGS);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, MutableComponent.NO_ARGS);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    /** translatable with arguments for its %s slots */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** keybind: with no key mappings bound, the key's name translated */
    static MutableComponent m_237117_(String name) {
        return m_237115_(name);
    }

    /** copy */
    MutableComponent m_6881_();

    /** getContents */
    ComponentContents m_214077_();

    class Serializer {
        /** fromJson: a string, an array (first part with the rest appended) or an object with text or translate/with, and extra */
        public static MutableComponent m_130701_(String json) {
            return parse(JsonParser.parseString(json));
        }

        private static MutableComponent parse(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    if (first == null) first = parse(part);
                    else first.m_7220_(parse(part));
                }
                if (first == null) throw new JsonParseException("Unexpected empty array of components");
                return first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = m_237113_(o.get("text").getAsString());
            else if (o.has("translate")) {
                Object[] args = MutableComponent.NO_ARGS;
                if (o.has("with")) {
                    var with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = parse(with.get(i));
                }
                c = m_237110_(o.get("translate").getAsString(), args);
            } else if (o.has("keybind")) c = m_237117_(o.get("keybind").getAsString());
            else throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            if (o.has("extra")) for (JsonElement part : o.getAsJsonArray("extra")) c.m_7220_(parse(part));
            return c;
        }
    }
}
