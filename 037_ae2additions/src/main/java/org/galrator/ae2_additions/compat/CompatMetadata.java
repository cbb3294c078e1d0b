/*
 * Runtime-visible annotation for compat module classes, carrying a mod id, a display name, the
 * required mod ids (none by default) and a sort priority (100 by default).
 */
package org.galrator.ae2_additions.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata for a mod-compat integration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompatMetadata {
    String modId();

    String modName();

    String[] requiredMods() default {};

    int priority() default 100;
}
