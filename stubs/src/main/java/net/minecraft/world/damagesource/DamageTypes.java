// Stand-in for Minecraft's DamageTypes: the vanilla damage types, registered in the damage type registry, with the
// vanilla tags they belong to.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraftforge.registries.RegistryManager;

/**
 * Each type is registered, and its tags bound, only when this interface is first initialized,
 * whereas Minecraft loads damage types and their tags from data packs.
 */
public interface DamageTypes {
    /** FLY_INTO_WALL */
    ResourceKey<DamageType> f_268576_ = register("fly_into_wall", "flyIntoWall", 0.0F, true, false, false);
    ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F, true, false, false);
    ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F, true, true, false);
    ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0F, true, false, true);
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F, false, false, false);
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F, false, false, false);
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F, false, false, false);
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F, false, false, false);
    /** what the kill command deals: it also hurts the invulnerable */
    ResourceKey<DamageType> GENERIC_KILL = bypassesInvulnerability(register("generic_kill", "genericKill", 0.0F, true, false, false));

    private static ResourceKey<DamageType> register(String id, String msgId, float exhaustion, boolean bypassesArmor, boolean fall,
            boolean drowning) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id));
        DamageType type = new DamageType(msgId, exhaustion);
        Registry.m_122965_(RegistryManager.ACTIVE.getRegistry(Registries.f_268580_), key.m_135782_(), type);
        if (bypassesArmor) DamageTypeTags.f_268630_.bind(type);
        if (fall) DamageTypeTags.f_268745_.bind(type);
        if (drowning) DamageTypeTags.f_268549_.bind(type);
        return key;
    }

    private static ResourceKey<DamageType> bypassesInvulnerability(ResourceKey<DamageType> key) {
        DamageTypeTags.BYPASSES_INVULNERABILITY.bind(RegistryManager.ACTIVE.getRegistry(Registries.f_268580_).m_7745_(key.m_135782_()));
        return key;
    }
}
