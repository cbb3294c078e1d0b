/*
 * Lets callers make a StructureTemplatePool's template list mutable.
 */
package com.torlerel.compat.mixin;

public interface StructureTemplatePoolRawTemplatesAccess {
    void deepspace$makeRawTemplatesMutable();
}
