package dev.renrorio.core.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.EntityPredicate;
import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.api.LuminanceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pure JSON-text parsing for item and entity light definitions, with no loader or disk dependencies. Every failure
 * surfaces as a {@link ParseException} with a human-readable message; the caller decides how to report it.
 *
 * <p>Item JSON:
 *
 * <pre>
 * {
 *   "item":       "minecraft:torch",
 *   "luminance":  14,            // or "block"
 *   "color":      [1,1,1],       // optional RGB, default white
 *   "water_sensitive": false     // optional, default false
 * }
 * </pre>
 *
 * <p>Entity JSON:
 *
 * <pre>
 * {
 *   "id":          "provider_torch",
 *   "match":       { ... },      // optional, default matches every entity
 *   "luminance":   5,
 *   "color":       [1,1,1]       // optional
 * }
 * </pre>
 */
public final class JsonDefinitionParser {
	/**
	 * Negative infinity can never pass the [0, 15] range check, so this sentinel cannot collide
	 * with a real numeric luminance.
	 */
	public static final double BLOCK_LUMINANCE = Double.NEGATIVE_INFINITY;

	private JsonDefinitionParser() {}

	/** Why a single source failed to parse. */
	public static class ParseException extends RuntimeException {
		public ParseException(String message) {
			super(message);
		}

		public ParseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A failed source, keyed by whatever identifies it, and the reason. */
	public record ParseError(String path, String message) {}

	public record ItemBatchResult(List<ItemLightDefinition> parsed, List<ParseError> errors) {}

	public record EntityBatchResult(List<EntityLightDefinition> parsed, List<ParseError> errors) {}

	/** True when the parsed luminance is the {@code "block"} sentinel. */
	public static boolean isBlockLuminance(double luminance) {
		// Exact comparison works because the sentinel is only ever produced by returning this
		// constant.
		return luminance == BLOCK_LUMINANCE;
	}

	/** A copy of {@code def} with its (possibly block-sentinel) luminance swapped for {@code luminance}. */
	public static ItemLightDefinition withLuminance(ItemLightDefinition def, double luminance) {
		// dynamicLuminance is carried over unchanged. Items built by parseItem always have it
		// null.
		return new ItemLightDefinition(def.itemId(), luminance, def.waterSensitive(),
				def.red(), def.green(), def.blue(), def.dynamicLuminance());
	}

	public static ItemLightDefinition parseItem(String rawJson) {
		// Malformed JSON and non-object roots, such as an array, both fail here as a
		// ParseException.
		JsonObject obj = parseObject(rawJson);
		try {
			String itemId = required(obj, "item").getAsString();
			double luminance = parseLuminance(required(obj, "luminance"), true);
			// An absent key means false.
			boolean waterSensitive = obj.has("water_sensitive") && obj.get("water_sensitive").getAsBoolean();
			float r = 1f;
			float g = 1f;
			float b = 1f;
			if (obj.has("color")) {
				float[] rgb = parseColor(obj.get("color"));
				r = rgb[0];
				g = rgb[1];
				b = rgb[2];
			}
			return new ItemLightDefinition(itemId, luminance, waterSensitive, r, g, b, null);
		} catch (ParseException e) {
			// Rethrown as is, so messages from required, parseLuminance and parseColor are not
			// wrapped a second time.
			throw e;
		} catch (RuntimeException e) {
			// Any other schema violation (e.g. a wrong value type) is still reported as a parse error.
			throw new ParseException("Invalid item definition: " + e.getMessage(), e);
		}
	}

	public static EntityLightDefinition parseEntity(String rawJson) {
		JsonObject obj = parseObject(rawJson);
		try {
			String id = required(obj, "id").getAsString();
			EntityPredicate match;
			if (obj.has("match")) {
				try {
					// A match value that is not an object fails the cast and is wrapped by the
					// outer handler. An IllegalArgumentException from the predicate keeps its
					// message without the "Invalid entity definition" prefix.
					match = EntityPredicate.fromJson(obj.getAsJsonObject("match"));
				} catch (IllegalArgumentException e) {
					throw new ParseException(e.getMessage(), e);
				}
			} else {
				// Without a match key the definition applies to every entity.
				match = EntityPredicate.ALWAYS;
			}
			// Entities reject the "block" sentinel, so their luminance is always a number in [0,
			// 15].
			double luminance = parseLuminance(required(obj, "luminance"), false);
			float r = 1f;
			float g = 1f;
			float b = 1f;
			if (obj.has("color")) {
				float[] rgb = parseColor(obj.get("color"));
				r = rgb[0];
				g = rgb[1];
				b = rgb[2];
			}
			return new EntityLightDefinition(id, match, LuminanceProvider.colored(luminance, r, g, b));
		} catch (ParseException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new ParseException("Invalid entity definition: " + e.getMessage(), e);
		}
	}

	/** Parse every entry of a map keyed by source identifier, accumulating per-file errors instead of failing the batch. */
	public static ItemBatchResult parseItemBatch(Map<String, String> files) {
		// The map's iteration order sets the order of both lists. A failing entry is only
		// recorded, and the remaining entries still parse.
		List<ItemLightDefinition> parsed = new ArrayList<>();
		List<ParseError> errors = new ArrayList<>();
		for (Map.Entry<String, String> e : files.entrySet()) {
			try {
				parsed.add(parseItem(e.getValue()));
			} catch (RuntimeException ex) {
				// Catches RuntimeException, not only ParseException, so an unexpected failure in
				// one entry never aborts the batch.
				errors.add(new ParseError(e.getKey(), messageOf(ex)));
			}
		}
		return new ItemBatchResult(parsed, errors);
	}

	public static EntityBatchResult parseEntityBatch(Map<String, String> files) {
		List<EntityLightDefinition> parsed = new ArrayList<>();
		List<ParseError> errors = new ArrayList<>();
		for (Map.Entry<String, String> e : files.entrySet()) {
			try {
				parsed.add(parseEntity(e.getValue()));
			} catch (RuntimeException ex) {
				errors.add(new ParseError(e.getKey(), messageOf(ex)));
			}
		}
		return new EntityBatchResult(parsed, errors);
	}

	private static JsonObject parseObject(String rawJson) {
		try {
			return JsonParser.parseString(rawJson).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new ParseException("Malformed JSON: " + e.getMessage(), e);
		}
	}

	private static double parseLuminance(JsonElement el, boolean allowBlock) {
		// required() accepts an explicit JSON null, so that case is rejected here with the same
		// message as a missing key.
		if (el == null || el.isJsonNull()) {
			throw new ParseException("Missing required field: luminance");
		}
		if (el.isJsonPrimitive()) {
			JsonPrimitive p = el.getAsJsonPrimitive();
			if (p.isNumber()) {
				double v = p.getAsDouble();
				// Also rejects NaN and infinities. Bounds are inclusive: 0 and 15 pass, while 15.5
				// and -0.1 fail.
				if (!Double.isFinite(v) || v < 0 || v > 15) {
					throw new ParseException("luminance must be in [0, 15]: " + v);
				}
				return v;
			}
			if (p.isString()) {
				String s = p.getAsString();
				// Case-insensitive, so "Block" and "BLOCK" also yield the sentinel.
				if (allowBlock && "block".equalsIgnoreCase(s)) {
					return BLOCK_LUMINANCE;
				}
				throw new ParseException("Unknown luminance value: \"" + s + "\"");
			}
		}
		throw new ParseException("luminance must be a number" + (allowBlock ? " or \"block\"" : ""));
	}

	private static float[] parseColor(JsonElement el) {
		if (!el.isJsonArray()) {
			throw new ParseException("color must be a 3-element array");
		}
		JsonArray arr = el.getAsJsonArray();
		if (arr.size() != 3) {
			throw new ParseException("color must be a 3-element array");
		}
		// Components are not range-checked. An element Gson cannot read as a float throws, and the
		// caller wraps it.
		return new float[] { arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat() };
	}

	private static JsonElement required(JsonObject obj, String key) {
		if (!obj.has(key)) {
			throw new ParseException("Missing required field: " + key);
		}
		// May return JsonNull when the key is present with a null value.
		return obj.get(key);
	}

	private static String messageOf(RuntimeException ex) {
		String message = ex.getMessage();
		// Falls back to the exception's class name when the message is null or blank, so every
		// ParseError carries some text.
		return message == null || message.isBlank() ? ex.getClass().getSimpleName() : message;
	}
}
