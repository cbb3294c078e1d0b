// Stand-in for Minecraft's SynchedEntityData: an entity's synched values by accessor id; setting a changed value
// tells the entity and marks the value dirty until it is packed for the clients that see the entity.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId(Class, EntityDataSerializer): ids go on from the nearest superclass that defined some */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    id = LAST_ID.get(c) + 1;
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define(EntityDataAccessor, T) */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (items.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        items.put(id, new DataItem<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) items.get(key.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown entity data " + key + " for " + entity);
        return item;
    }

    /** get(EntityDataAccessor) */
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    /** set(EntityDataAccessor, T) */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_276349_(key, value, false);
    }

    /** set(EntityDataAccessor, T, boolean) */
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            entity.m_7350_(key);
        }
    }

    /** packDirty(): the values changed since they were last packed (null if none), no longer dirty */
    public List<DataValue<?>> m_135378_() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : items.values()) {
            if (!item.dirty) continue;
            item.dirty = false;
            if (out == null) out = new ArrayList<>();
            out.add(item.pack());
        }
        return out;
    }

    /** getNonDefaultValues(): the values that differ from the ones defined (null if none) */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : items.values()) {
            if (Objects.equals(item.initial, item.value)) continue;
            if (out == null) out = new ArrayList<>();
            out.add(item.pack());
        }
        return out;
    }

    /** assignValues(List): values another side packed replace this side's, each telling the entity */
    @SuppressWarnings("unchecked")
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            DataItem<Object> item = (DataItem<Object>) items.get(v.id());
            if (item == null) continue;
            item.value = v.value();
            entity.m_7350_(item.accessor);
        }
    }

    /** DataValue: one packed value by its accessor's id, copied as its serializer copies it */
    public record DataValue<T>(int id, T value) {
        /** create(EntityDataAccessor, T) */
        public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> key, T value) {
            return new DataValue<>(key.m_135015_(), key.m_135016_().m_7020_(value));
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> pack() {
            return DataValue.m_252847_(accessor, value);
        }
    }
}
