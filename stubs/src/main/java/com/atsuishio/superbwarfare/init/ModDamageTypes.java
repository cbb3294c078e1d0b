// Stand-in for Superb Warfare's ModDamageTypes: its damage types (registered in the damage type registry) and the
// sources made from them.
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.RegistryManager;

/**
 * Each key is registered into the active damage type registry when the class loads; sources look
 * the key up as a holder in the given RegistryAccess.
 */
public final class ModDamageTypes {
    public static final ResourceKey<DamageType> CUSTOM_EXPLOSION = register("custom_explosion");
    public static final ResourceKey<DamageType> PROJECTILE_HIT = register("projectile_hit");

    private ModDamageTypes() {}

    private static ResourceKey<DamageType> register(String id) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("superbwarfare", id));
        Registry.m_122965_(RegistryManager.ACTIVE.getRegistry(Registries.f_268580_), key.m_135782_(), new DamageType(id, 0.1F));
        return key;
    }

    private static DamageSource source(RegistryAccess access, ResourceKey<DamageType> key, Entity direct, Entity attacker) {
        return new DamageSource(access.m_175515_(Registries.f_268580_).m_255331_().m_255043_(key), direct, attacker);
    }

    public static DamageSource causeCustomExplosionDamage(RegistryAccess access, Entity direct, Entity attacker) {
        return source(access, CUSTOM_EXPLOSION, direct, attacker);
    }

    public static DamageSource causeProjectileHitDamage(RegistryAccess access, Entity direct, Entity attacker) {
        return source(access, PROJECTILE_HIT, direct, attacker);
    }
}
