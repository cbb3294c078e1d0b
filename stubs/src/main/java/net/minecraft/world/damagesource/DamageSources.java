// Stand-in for Minecraft's DamageSources: makes the damage sources of the vanilla damage types.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        return damageTypes.m_255331_().m_255043_(key);
    }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(type(key), direct, causing);
    }

    /** generic() */
    public DamageSource m_269264_() {
        return source(DamageTypes.GENERIC, null, null);
    }

    /** genericKill(): the kill command's */
    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null, null);
    }

    /** drown(): also what suffocating without air gives */
    public DamageSource m_269063_() {
        return source(DamageTypes.DROWN, null, null);
    }

    /** mobAttack(LivingEntity) */
    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    /** playerAttack(Player) */
    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    /** explosion(Entity, Entity): a player's explosion when the cause is a player */
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
