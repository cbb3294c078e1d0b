package dev.renrorio.api;

/** Scanner-context view of a stack. */
public interface ItemStackContext {

    String itemId();

    int count();

    boolean isEmpty();

    /** True when this stack has the given tag key. */
    boolean hasTag(String key);

    /** Primitive tag accessors with defaults. */
    int intTag(String key, int defaultValue);

    /**
     * As with intTag, the default stands in for a missing key.
     */
    String stringTag(String key, String defaultValue);

    boolean boolTag(String key, boolean defaultValue);
}
