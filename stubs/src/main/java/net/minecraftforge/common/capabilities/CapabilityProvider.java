// Stand-in for Forge's CapabilityProvider: base of entities, block entities, item stacks and levels. Gathers providers
// through AttachCapabilitiesEvent (after an optional parent), answers getCapability from them while valid, runs the
// attached listeners on invalidateCaps, and saves/loads the serializable providers by key ("ForgeCaps").
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private final boolean isLazy;
    private Map<String, ICapabilityProvider> caps;
    private List<Runnable> listeners = new ArrayList<>();
    private Supplier<ICapabilityProvider> lazyParent;
    private CompoundTag lazyData;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this(baseClass, false);
    }

    protected CapabilityProvider(Class<B> baseClass, boolean isLazy) {
        this.baseClass = baseClass;
        this.isLazy = isLazy;
    }

    protected final void gatherCapabilities() {
        gatherCapabilities(() -> null);
    }

    protected final void gatherCapabilities(ICapabilityProvider parent) {
        gatherCapabilities(() -> parent);
    }

    protected final void gatherCapabilities(Supplier<ICapabilityProvider> parent) {
        if (isLazy && caps == null) {
            lazyParent = parent;
            return;
        }
        doGather(parent == null ? null : parent.get());
    }

    @SuppressWarnings("unchecked")
    private void doGather(ICapabilityProvider parent) {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        Map<String, ICapabilityProvider> found = new LinkedHashMap<>();
        if (parent != null) found.put("Parent", parent);
        event.getCapabilities().forEach((k, v) -> found.put(k.toString(), v));
        caps = found;
        listeners = new ArrayList<>(event.getListeners());
    }

    private Map<String, ICapabilityProvider> caps() {
        if (caps == null && isLazy) {
            Supplier<ICapabilityProvider> parent = lazyParent;
            lazyParent = null;
            doGather(parent == null ? null : parent.get());
            if (lazyData != null) {
                CompoundTag data = lazyData;
                lazyData = null;
                deserializeCaps(data);
            }
        }
        return caps == null ? Map.of() : caps;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        boolean any = false;
        for (Map.Entry<String, ICapabilityProvider> e : caps().entrySet()) {
            if (e.getValue() instanceof INBTSerializable s) {
                tag.m_128365_(e.getKey(), (Tag) s.serializeNBT());
                any = true;
            }
        }
        // Gives null when no attached provider is serializable, where Forge gives a tag (empty in
        // that case) whenever any capability was attached or a parent given.
        return any ? tag : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final void deserializeCaps(CompoundTag tag) {
        if (tag == null) return;
        if (isLazy && caps == null) {
            lazyData = tag;
            return;
        }
        for (Map.Entry<String, ICapabilityProvider> e : caps().entrySet()) {
            if (e.getValue() instanceof INBTSerializable s && tag.m_128441_(e.getKey())) s.deserializeNBT(tag.m_128423_(e.getKey()));
        }
    }

    public void invalidateCaps() {
        valid = false;
        // Only reads the field, so a lazy provider that has not gathered yet runs no listeners,
        // where Forge gathers its capabilities first and then invalidates them.
        if (caps != null) listeners.forEach(Runnable::run);
    }

    public void reviveCaps() {
        valid = true;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider p : caps().values()) {
            LazyOptional<T> ret = p.getCapability(cap, side);
            if (ret != null && ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }
}
