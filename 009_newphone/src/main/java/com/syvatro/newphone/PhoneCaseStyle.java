package com.syvatro.newphone;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * The closed set of physical phone case styles. {@link #NONE} means "no case":
 * it is what {@link #fromStack} reports for a phone with no {@link #TAG_KEY}
 * tag, and it has no item of its own.
 */
public enum PhoneCaseStyle {
    /**
     * Order matters: modelValue() is the ordinal, so NONE gives 0 and BUNNY_BLOCK gives 5.
     * Reordering or inserting a style shifts the model values. Saved stacks store the id, not the
     * ordinal.
     */
    NONE("none"),
    BUNNY_BLUSH("bunny_blush"),
    CARBON_GUARD("carbon_guard"),
    FOREST_LEATHER("forest_leather"),
    MIDNIGHT_CYBER("midnight_cyber"),
    BUNNY_BLOCK("bunny_block");

    /** NBT key the equipped case id is stored under on a phone stack. */
    public static final String TAG_KEY = "NewPhoneCase";

    /**
     * The id is what gets saved in NBT. If an id is renamed, existing stacks read back as NONE
     * because parse no longer matches.
     */
    private final String id;

    PhoneCaseStyle(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "phone_case.newphone." + id;
    }

    /** Ordinal-based value used for the case model property. */
    public float modelValue() {
        return ordinal();
    }

    public static Optional<PhoneCaseStyle> parse(String rawId) {
        if (rawId == null || rawId.isBlank()) {
            return Optional.empty();
        }
        // Matching ignores case and surrounding spaces, e.g. " Carbon_Guard " parses to
        // CARBON_GUARD.
        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        for (PhoneCaseStyle style : values()) {
            if (style.id.equals(normalized)) {
                return Optional.of(style);
            }
        }
        return Optional.empty();
    }

    /** Reads the equipped case off a phone stack; {@link #NONE} when there isn't one. */
    public static PhoneCaseStyle fromStack(ItemStack stack) {
        // 8 is the NBT string tag type
        if (stack == null || stack.m_41619_() || !stack.m_41782_() || !stack.m_41783_().m_128425_(TAG_KEY, 8)) {
            return NONE;
        }
        return parse(stack.m_41783_().m_128461_(TAG_KEY)).orElse(NONE);
    }

    /** Equips {@code style} on a phone stack, or strips the case off entirely with {@link #NONE}. */
    public static void apply(ItemStack stack, PhoneCaseStyle style) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        // A null style counts as NONE, so the tag is removed rather than saved as "none".
        PhoneCaseStyle safeStyle = style == null ? NONE : style;
        if (safeStyle == NONE) {
            stack.m_41749_(TAG_KEY);
        } else {
            stack.m_41784_().m_128359_(TAG_KEY, safeStyle.id);
        }
    }
}
