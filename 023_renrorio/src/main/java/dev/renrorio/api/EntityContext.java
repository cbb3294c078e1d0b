package dev.renrorio.api;

/**
 * Minimal per-entity snapshot exposed to predicates and luminance providers.
 */
public interface EntityContext {

    /**
     * Compared with exact string equality by the renrorio:type predicate, so namespace and case
     * must match.
     */
    String typeId();

    /** Checks membership in any of the given entity-type tags. */
    boolean inTags(String... tagIds);

    boolean isOnFire();

    boolean isInWater();

    boolean isWet();

    boolean isInvisible();

    double posX();

    double posY();

    double posZ();

    double velocityMagnitude();

    int age();

    float health();

    /**
     * Matched exactly by the renrorio:dimension predicate.
     */
    String dimensionId();

    String biomeId();

    /**
     * Arbitrary boolean flag, e.g. {@code "renrorio:boss"}.
     * {@link EntityPredicate}s read them via {@link #flag(String)}.
     */
    boolean flag(String key);

    /** Arbitrary numeric attribute with a default. */
    double attribute(String key, double defaultValue);
}
