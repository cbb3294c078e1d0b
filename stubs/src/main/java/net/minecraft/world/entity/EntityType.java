// Stand-in for Minecraft's EntityType: the kind of an entity, with the factory that makes one.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** PLAYER */
    public static final EntityType<Player> f_20532_ = new EntityType<>(null);

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    /** create(Level) */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create(EntityType, Level) */
        T m_20721_(EntityType<T> type, Level level);
    }
}
