// Stand-in for GTCEu's SyncDataHolder: saves and loads the @Persisted fields of its owner (and of those fields' own managed
// objects, and the NBT of those that serialize themselves, such as item handlers).
package com.gregtechceu.gtceu.api.sync_system;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

public class SyncDataHolder {
    private final ISyncManaged owner;

    public SyncDataHolder(ISyncManaged owner) {
        this.owner = owner;
    }

    /** Writes every @Persisted field of the owner's class chain; the provider argument is unused here. */
    public CompoundTag serializeNBT(@Nullable Object provider) {
        CompoundTag tag = new CompoundTag();
        for (Field f : persisted()) {
            try {
                Object v = f.get(owner);
                Tag t = write(v);
                if (t != null) tag.m_128365_(key(f), t);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return tag;
    }

    /** Reads back what serializeNBT wrote; keys that are absent leave their field as it is. */
    public void deserializeNBT(@Nullable Object provider, CompoundTag tag) {
        for (Field f : persisted()) {
            String key = key(f);
            if (!tag.m_128441_(key)) continue;
            try {
                Object current = f.get(owner);
                if (current instanceof ISyncManaged m && tag.m_128469_(key) != null) {
                    m.getSyncDataHolder().deserializeNBT(provider, tag.m_128469_(key));
                    continue;
                }
                if (current instanceof INBTSerializable<?> s) {
                    deserialize(s, tag.m_128469_(key));
                    continue;
                }
                if (Modifier.isFinal(f.getModifiers())) continue;
                Class<?> t = f.getType();
                if (t == boolean.class || t == Boolean.class) f.set(owner, tag.m_128471_(key));
                else if (t == int.class || t == Integer.class) f.set(owner, tag.m_128451_(key));
                else if (t == long.class || t == Long.class) f.set(owner, tag.m_128454_(key));
                else if (t == float.class || t == Float.class) f.set(owner, tag.m_128457_(key));
                else if (t == double.class || t == Double.class) f.set(owner, tag.m_128459_(key));
                else if (t == String.class) f.set(owner, tag.m_128461_(key));
                else if (t == UUID.class) f.set(owner, tag.m_128342_(key));
                else if (t == BlockPos.class) f.set(owner, BlockPos.m_122022_(tag.m_128454_(key)));
                else if (t == ItemStack.class) f.set(owner, ItemStack.m_41712_(tag.m_128469_(key)));
                else if (t == CompoundTag.class) f.set(owner, tag.m_128469_(key).m_6426_());
                else if (t.isEnum()) f.set(owner, enumValue(t, tag.m_128461_(key)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private java.util.List<Field> persisted() {
        java.util.List<Field> out = new java.util.ArrayList<>();
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Persisted.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static String key(Field f) {
        String k = f.getAnnotation(Persisted.class).key();
        return k.isEmpty() ? f.getName() : k;
    }

    @SuppressWarnings("unchecked")
    private static void deserialize(INBTSerializable<?> s, CompoundTag tag) {
        ((INBTSerializable<CompoundTag>) s).deserializeNBT(tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> t, String name) {
        return Enum.valueOf((Class) t, name);
    }

    @Nullable
    private static Tag write(Object v) {
        CompoundTag box = new CompoundTag();
        if (v == null) return null;
        if (v instanceof Boolean b) box.m_128379_("v", b);
        else if (v instanceof Integer i) box.m_128405_("v", i);
        else if (v instanceof Long l) box.m_128356_("v", l);
        else if (v instanceof Float fl) box.m_128350_("v", fl);
        else if (v instanceof Double d) box.m_128347_("v", d);
        else if (v instanceof String s) box.m_128359_("v", s);
        else if (v instanceof UUID u) box.m_128362_("v", u);
        else if (v instanceof BlockPos p) box.m_128356_("v", p.m_121878_());
        else if (v instanceof ItemStack s) box.m_128365_("v", s.m_41739_(new CompoundTag()));
        else if (v instanceof CompoundTag c) box.m_128365_("v", c.m_6426_());
        else if (v instanceof Enum<?> e) box.m_128359_("v", e.name());
        else if (v instanceof ISyncManaged m) box.m_128365_("v", m.getSyncDataHolder().serializeNBT(null));
        else if (v instanceof INBTSerializable<?> s) box.m_128365_("v", s.serializeNBT());
        else return null;
        return box.m_128423_("v");
    }
}
