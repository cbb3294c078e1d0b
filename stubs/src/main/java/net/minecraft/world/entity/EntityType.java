// Stand-in for Minecraft's EntityType: the kind of an entity (factory, size), registered in the entity type
// registry; makes entities and loads them from NBT by their "id". Vanilla mobs whose class the project never names
// are plain mobs of their type (hostile ones plain monsters; flying ones without gravity).
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** EXPERIENCE_ORB */
    public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** LEASH_KNOT */
    public static final EntityType<LeashFenceKnotEntity> f_20464_ = register("leash_knot", Builder.<LeashFenceKnotEntity>m_20704_(LeashFenceKnotEntity::new, MobCategory.MISC).m_20698_().m_20699_(0.375F, 0.5F));
    /** ITEM_FRAME */
    public static final EntityType<ItemFrame> f_20462_ = register("item_frame", Builder.<ItemFrame>m_20704_(ItemFrame::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** SNOWBALL */
    public static final EntityType<Snowball> f_20477_ = register("snowball", Builder.<Snowball>m_20704_(Snowball::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** PLAYER */
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20698_().m_20699_(0.6F, 1.8F));
    /** PIG */
    public static final EntityType<Pig> f_20510_ = register("pig", Builder.<Pig>m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F));
    /** COW */
    public static final EntityType<Cow> f_20557_ = register("cow", Builder.<Cow>m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F));
    /** VILLAGER */
    public static final EntityType<AbstractVillager> f_20492_ = register("villager", Builder.<AbstractVillager>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.95F));
    /** ENDER_DRAGON */
    public static final EntityType<EnderDragon> f_20565_ = register("ender_dragon", Builder.<EnderDragon>m_20704_(EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F));
    /** SLIME */
    public static final EntityType<Mob> f_20526_ = register("slime", Builder.<Mob>m_20704_(PlainMonster::new, MobCategory.MONSTER).m_20699_(2.04F, 2.04F));
    /** MAGMA_CUBE */
    public static final EntityType<Mob> f_20468_ = register("magma_cube", Builder.<Mob>m_20704_(PlainMonster::new, MobCategory.MONSTER).m_20699_(2.04F, 2.04F));
    /** GHAST */
    public static final EntityType<Mob> f_20453_ = register("ghast", Builder.<Mob>m_20704_(flying(PlainMonster::new), MobCategory.MONSTER).m_20699_(4.0F, 4.0F));
    /** BLAZE */
    public static final EntityType<Mob> f_20551_ = register("blaze", Builder.<Mob>m_20704_(flying(PlainMonster::new), MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    /** ALLAY */
    public static final EntityType<Mob> f_217014_ = register("allay", Builder.<Mob>m_20704_(flying(EntityType::plainMob), MobCategory.CREATURE).m_20699_(0.35F, 0.6F));
    /** BAT */
    public static final EntityType<Mob> f_20549_ = register("bat", Builder.<Mob>m_20704_(flying(EntityType::plainMob), MobCategory.AMBIENT).m_20699_(0.5F, 0.9F));
    /** BEE */
    public static final EntityType<Mob> f_20550_ = register("bee", Builder.<Mob>m_20704_(flying(EntityType::plainMob), MobCategory.CREATURE).m_20699_(0.7F, 0.6F));
    /** GLOW_SQUID */
    public static final EntityType<Mob> f_147034_ = register("glow_squid", Builder.<Mob>m_20704_(EntityType::plainMob, MobCategory.UNDERGROUND_WATER_CREATURE).m_20699_(0.8F, 0.8F));
    /** PHANTOM */
    public static final EntityType<Mob> f_20509_ = register("phantom", Builder.<Mob>m_20704_(flying(PlainMonster::new), MobCategory.MONSTER).m_20699_(0.9F, 0.5F));
    /** SQUID */
    public static final EntityType<Mob> f_20480_ = register("squid", Builder.<Mob>m_20704_(EntityType::plainMob, MobCategory.WATER_CREATURE).m_20699_(0.8F, 0.8F));
    /** BOAT */
    public static final EntityType<Boat> f_20552_ = register("boat", Builder.<Boat>m_20704_(Boat::new, MobCategory.MISC).m_20699_(1.375F, 0.5625F));
    /** MINECART */
    public static final EntityType<AbstractMinecart> f_20469_ = register("minecart", Builder.<AbstractMinecart>m_20704_((type, level) ->
            new AbstractMinecart(type, level) { }, MobCategory.MISC).m_20699_(0.98F, 0.7F));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean serialize;

    private EntityType(EntityFactory<T> factory, boolean serialize, EntityDimensions dimensions) {
        this.factory = factory;
        this.serialize = serialize;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.m_122961_(BuiltInRegistries.f_256780_, id, builder.m_20712_(id));
    }

    /** getKey(EntityType) */
    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    /** byString(String) */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.f_256780_.m_6612_(rl);
    }

    /** create(CompoundTag, Level): the entity of the tag's "id", loaded from the tag */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        // Unlike Minecraft, this stub also drops types that cannot be serialized and logs nothing
        // for an unknown id, where Minecraft creates any registered type from the tag and logs a
        // warning when it finds none.
        return m_20632_(tag.m_128461_("id")).filter(t -> t.serialize).map(t -> t.m_20615_(level)).map(e -> {
            e.m_20258_(tag);
            return e;
        });
    }

    /** loadEntityRecursive(CompoundTag, Level, Function): the entity and its saved passengers, each passed through the function */
    @Nullable
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> function) {
        Entity entity = m_20642_(tag, level).map(function).orElse(null);
        if (entity == null) return null;
        if (tag.m_128425_("Passengers", Tag.TAG_LIST)) {
            ListTag passengers = tag.m_128437_("Passengers", Tag.TAG_COMPOUND);
            for (int i = 0; i < passengers.size(); i++) {
                Entity passenger = m_20645_(passengers.m_128728_(i), level, function);
                if (passenger != null) passenger.m_7998_(entity, true);
            }
        }
        return entity;
    }

    /** A plain mob of its type (Mob itself is abstract). */
    private static Mob plainMob(EntityType<Mob> type, Level level) {
        return new Mob(type, level) { };
    }

    /** A plain hostile mob of its type. */
    private static final class PlainMonster extends Mob implements Enemy {
        PlainMonster(EntityType<Mob> type, Level level) {
            super(type, level);
        }
    }

    /** A flying mob's factory: the mob as the plain factory makes it, not pulled down by gravity. */
    private static EntityFactory<Mob> flying(EntityFactory<Mob> plain) {
        return (type, level) -> {
            Mob mob = plain.m_20721_(type, level);
            mob.m_20242_(true);
            return mob;
        };
    }

    /** canSerialize() */
    public boolean m_20654_() {
        return serialize;
    }

    /** is(TagKey): whether this type is bound to the tag */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(this);
    }

    /** create(Level) */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** tryCast(Entity): the entity when it is of this type */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public T m_141992_(Entity entity) {
        return entity.m_6095_() == this ? (T) entity : null;
    }

    /** getDimensions() */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** getWidth() */
    public float m_20678_() {
        return dimensions.f_20377_;
    }

    /** toShortString(): the registry path */
    public String m_147048_() {
        ResourceLocation key = m_20613_(this);
        // Minecraft's entity type registry has a default key, so the real method gives that
        // default path rather than a placeholder for an unregistered type.
        return key == null ? "unregistered" : key.m_135815_();
    }

    @Override
    public String toString() {
        ResourceLocation key = m_20613_(this);
        // Minecraft's EntityType.toString gives the description id, such as entity.minecraft.pig,
        // whereas this stub gives the full registry key.
        return key == null ? "EntityType[unregistered]" : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create(EntityType, Level) */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private boolean serialize = true;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** of(EntityFactory, MobCategory) */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is ignored in this stub; Minecraft's builder keeps it as the built
            // type's MobCategory.
            return new Builder<>(factory);
        }

        /** createNothing(MobCategory) */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            // A null factory stands in for Minecraft's factory that returns null, so create(Level)
            // gives null for such types either way; the category is dropped here too.
            return new Builder<>(null);
        }

        /** sized(float, float) */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** noSave() */
        public Builder<T> m_20698_() {
            this.serialize = false;
            return this;
        }

        /** clientTrackingRange(int): nothing is tracked by clients here */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** updateInterval(int): nothing is tracked by clients here */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        /** Forge: nothing is tracked by clients here */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        /** build(String) */
        public EntityType<T> m_20712_(String id) {
            // The id is ignored here, while Minecraft uses it to look up the data-fixer type of
            // serializable entities.
            return new EntityType<>(factory, serialize, dimensions);
        }
    }
}
