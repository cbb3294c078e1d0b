// Stand-in for Minecraft's DamageTypeTags: keys of the vanilla damage type tags the project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** IS_PROJECTILE */
    public static final TagKey<DamageType> f_268524_ = create("is_projectile");
    /** IS_DROWNING */
    public static final TagKey<DamageType> f_268549_ = create("is_drowning");
    /** BYPASSES_ARMOR */
    public static final TagKey<DamageType> f_268630_ = create("bypasses_armor");
    /** IS_FALL */
    public static final TagKey<DamageType> f_268745_ = create("is_fall");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name));
    }
}
