// Stand-in for DataFixerUpper's JsonOps: ops over Gson JSON elements (strings, numbers, int lists, objects); the host
// decodes data-pack JSON (dimensions) with it.
package com.mojang.serialization;

import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString() ? DataResult.success(input.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // JSON booleans are refused here, while DataFixerUpper's JsonOps reads them as 1 or 0.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber() ? DataResult.success(input.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public JsonElement createIntList(IntStream values) {
        JsonArray out = new JsonArray();
        values.forEach(out::add);
        return out;
    }

    @Override
    public DataResult<IntStream> getIntStream(JsonElement input) {
        if (!input.isJsonArray()) return DataResult.error(() -> "Not an int list: " + input);
        for (JsonElement e : input.getAsJsonArray()) if (getNumberValue(e).result().isEmpty()) return DataResult.error(() -> "Not an int list: " + input);
        return DataResult.success(StreamSupport.stream(input.getAsJsonArray().spliterator(), false).mapToInt(JsonElement::getAsInt));
    }

    @Override
    public JsonElement emptyMap() {
        return new JsonObject();
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, String key, JsonElement value) {
        if (!map.isJsonObject() && !map.isJsonNull()) return DataResult.error(() -> "Not an object: " + map);
        // This is a deep copy, while DataFixerUpper's JsonOps copies only the top-level entries
        // into a new object.
        JsonObject out = map.isJsonObject() ? map.getAsJsonObject().deepCopy() : new JsonObject();
        out.add(key, value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        // A key holding JSON null gives that null here, while DataFixerUpper's JsonOps treats it
        // as missing.
        if (input.isJsonObject() && input.getAsJsonObject().has(key)) return DataResult.success(input.getAsJsonObject().get(key));
        return DataResult.error(() -> "No key " + key + " in " + input);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
