/*
 * Defines predicates over an EntityContext that combine with and, or and negate, plus a shared map
 * from string type ids to factories that turn a JSON object into a predicate. fromJson reads the
 * object's type field, looks up the factory and applies it to the whole object, so
 * registerBuiltins or register must run before any JSON naming those ids is parsed.
 */
package dev.renrorio.api;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Combinator-based entity predicate. Built-ins are available via
 * {@link #registerBuiltins()}.
 */
@FunctionalInterface
public interface EntityPredicate {

    EntityPredicate ALWAYS = c -> true;
    EntityPredicate NEVER = c -> false;

    boolean test(EntityContext context);

    default EntityPredicate and(EntityPredicate other) {
        // Short-circuits: other is not tested when this predicate returns false.
        return c -> this.test(c) && other.test(c);
    }

    default EntityPredicate or(EntityPredicate other) {
        return c -> this.test(c) || other.test(c);
    }

    default EntityPredicate negate() {
        return c -> !this.test(c);
    }

    // ── registry ────────────────────────────────────────────────────────

    Map<String, Function<JsonObject, EntityPredicate>> REGISTRY = new HashMap<>();

    static void register(String typeId, Function<JsonObject, EntityPredicate> factory) {
        REGISTRY.put(typeId, factory);
    }

    static EntityPredicate fromJson(JsonObject json) {
        // A missing type field defaults to renrorio:always, so an empty object parses to ALWAYS
        // once builtins are registered; an unknown id throws instead of falling back.
        String type = json.has("type") ? json.get("type").getAsString() : "renrorio:always";
        Function<JsonObject, EntityPredicate> f = REGISTRY.get(type);
        if (f == null) {
            throw new IllegalArgumentException("Unknown entity predicate type: " + type);
        }
        return f.apply(json);
    }

    /**
     * Populates the registry with the built-in predicate types; registering
     * the same id twice replaces the previous factory (matching {@link #register}'s
     * map semantics).
     */
    static void registerBuiltins() {
        register("renrorio:always", j -> ALWAYS);
        register("renrorio:never", j -> NEVER);

        register("renrorio:type", j -> {
            // The field is read when the factory runs, so a missing entity_type fails while
            // parsing the JSON, not when an entity is tested.
            String t = j.get("entity_type").getAsString();
            return c -> t.equals(c.typeId());
        });

        register("renrorio:on_fire", j -> EntityContext::isOnFire);
        register("renrorio:in_water", j -> EntityContext::isInWater);

        register("renrorio:moving", j -> {
            // min_speed defaults to 0.05 and the comparison is inclusive, so a speed of exactly
            // 0.05 counts as moving.
            double min = j.has("min_speed") ? j.get("min_speed").getAsDouble() : 0.05;
            return c -> c.velocityMagnitude() >= min;
        });

        register("renrorio:dimension", j -> {
            String d = j.get("dimension").getAsString();
            return c -> d.equals(c.dimensionId());
        });

        register("renrorio:flag", j -> {
            String key = j.get("key").getAsString();
            return c -> c.flag(key);
        });
    }
}
