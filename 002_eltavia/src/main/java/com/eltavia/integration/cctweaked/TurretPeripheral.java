/*
 * Exposes a turret block entity to ComputerCraft computers as Lua functions, and sends turret
 * happenings back to them as queued events. Each Lua call first passes checkLoaded, then reads or
 * writes state held on the wrapped block entity: target position, control mode, heat, energy, ammo
 * and entity filters. The set of attached computers decides whether the block entity holds this
 * peripheral as its event sink: each attach registers it and the last detach clears it. findTarget
 * scans nearby entities against the tag and type filters and stores the nearest one as the current
 * target, which fire then uses.
 */
package com.eltavia.integration.cctweaked;

import com.eltavia.blockentity.AmmoTurretBlockEntity;
import com.eltavia.blockentity.BaseTurretBlockEntity;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemStackHandler;

public class TurretPeripheral implements IPeripheral, ITurretEventSink
{
    private final BaseTurretBlockEntity be;
    /**
     * Copy-on-write so queueEventAll can iterate while computers attach or detach; a computer
     * added twice is stored once.
     */
    private final Set<IComputerAccess> computers = new CopyOnWriteArraySet<>();

    public TurretPeripheral(BaseTurretBlockEntity be)
    {
        this.be = be;
    }

    @Override
    @Nonnull
    public String getType()
    {
        return "eltavia_turret";
    }

    @Override
    public void attach(@Nonnull IComputerAccess computer)
    {
        computers.add(computer);
        // Runs on every attach, not only the first, so the block entity points at this instance
        // while any computer is attached.
        be.setCCPeripheral(this);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer)
    {
        computers.remove(computer);
        // The block entity's reference is dropped only when no attached computer remains.
        if (computers.isEmpty()) {
            be.setCCPeripheral(null);
        }
    }

    @Override
    public boolean equals(@Nullable IPeripheral other)
    {
        // Equality rests on block position alone, so two wrappers around turrets at the same
        // position compare equal.
        return other instanceof TurretPeripheral p && p.be.m_58899_().equals(be.m_58899_());
    }

    private void checkLoaded() throws LuaException
    {
        // Guards every Lua function: it fails when m_58901_ reports true or the block entity has
        // no level, so the script gets a Lua error instead of acting on an unplaced block entity.
        if (be.m_58901_() || be.m_58904_() == null) {
            throw new LuaException("Turret is not loaded");
        }
    }

    private void queueEventAll(String event, Object... args)
    {
        for (IComputerAccess c : computers) {
            try {
                // A failure on one computer is swallowed so the event still reaches the others.
                c.queueEvent(event, args);
            } catch (RuntimeException ignored) {}
        }
    }

    @Override
    public void onTurretFired(BlockPos pos, Vec3 targetPos)
    {
        // Arguments are flattened to plain numbers: the turret's block x, y, z as integers, then
        // the target's x, y, z as doubles.
        queueEventAll("turret_fired", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
    }

    @Override
    public void onTurretHit(Vec3 impactPos)
    {
        queueEventAll("turret_hit", impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_);
    }

    @Override
    public void onTurretBlocked(Vec3 blockedTarget)
    {
        queueEventAll("turret_blocked", blockedTarget.f_82479_, blockedTarget.f_82480_, blockedTarget.f_82481_);
    }

    @Override
    public void onTurretEmpty()
    {
        queueEventAll("turret_empty");
    }

    @Override
    public void onTurretOverheated()
    {
        queueEventAll("turret_overheated");
    }

    @Override
    public void onTurretPowerLoss()
    {
        queueEventAll("turret_power_loss");
    }

    // ── Target / fire ────────────────────────────────────────────────────────

    @LuaFunction(mainThread = true)
    public final void setTarget(double x, double y, double z) throws LuaException
    {
        checkLoaded();
        be.setCurrentTargetPos(new Vec3(x, y, z));
        be.m_6596_();
    }

    @LuaFunction(mainThread = true)
    public final boolean fire(Optional<Integer> seconds) throws LuaException
    {
        checkLoaded();
        Vec3 target = be.getCurrentTargetPos();
        // With no stored target nothing fires and false is returned.
        if (target == null) return false;

        // A positive number of seconds starts timed fire at 20 ticks per second, so 3 gives 60
        // ticks, and returns true without checking any shot. An absent, zero or negative value
        // falls back to a single shot whose result is returned.
        if (seconds.isPresent() && seconds.get() > 0) {
            int ticks = seconds.get() * 20;
            be.startContinuousFire(target, ticks);
            return true;
        }
        return be.fireAt(target);
    }

    @LuaFunction
    public final Map<String, Object> getTargetPos() throws LuaException
    {
        checkLoaded();
        Vec3 t = be.getCurrentTargetPos();
        Map<String, Object> r = new HashMap<>();
        // With no target the table is left empty rather than holding nil fields.
        if (t != null) {
            r.put("x", t.f_82479_);
            r.put("y", t.f_82480_);
            r.put("z", t.f_82481_);
        }
        return r;
    }

    @LuaFunction
    public final void clearTarget() throws LuaException
    {
        checkLoaded();
        be.setCurrentTargetPos(null);
        be.m_6596_();
    }

    // ── Control / mode ───────────────────────────────────────────────────────

    @LuaFunction
    public final void setMode(String mode) throws LuaException
    {
        checkLoaded();
        // The mode string is passed on to the block entity without any check here.
        be.setControlMode(mode);
    }

    @LuaFunction
    public final String getMode() throws LuaException
    {
        checkLoaded();
        return be.getControlMode();
    }

    @LuaFunction
    public final void setEnabled(boolean value) throws LuaException
    {
        checkLoaded();
        be.setEnabled(value);
    }

    @LuaFunction
    public final boolean getEnabled() throws LuaException
    {
        checkLoaded();
        return be.isEnabled();
    }

    // ── State queries ────────────────────────────────────────────────────────

    @LuaFunction
    public final int getHeat() throws LuaException
    {
        checkLoaded();
        return be.getHeat();
    }

    @LuaFunction
    public final boolean isOverheated() throws LuaException
    {
        checkLoaded();
        // Counts as overheated once heat reaches the maximum, so equal values already report true.
        return be.getHeat() >= be.getMaxHeat();
    }

    @LuaFunction
    public final boolean isFiring() throws LuaException
    {
        checkLoaded();
        return be.isFiring();
    }

    @LuaFunction
    public final Map<String, Object> getPower() throws LuaException
    {
        checkLoaded();
        Map<String, Object> r = new HashMap<>();
        r.put("stored",   be.getEnergyBuffer());
        r.put("capacity", be.getMaxEnergy());
        // True when the buffer holds at least one shot's energy; for example, 40 stored against 50
        // per shot gives false.
        r.put("hasPower", be.getEnergyBuffer() >= be.getEnergyPerShot());
        return r;
    }

    // ── Ammo ─────────────────────────────────────────────────────────────────

    @LuaFunction
    public final Map<String, Object> getAmmo() throws LuaException
    {
        checkLoaded();
        if (be instanceof AmmoTurretBlockEntity ate) {
            // Only slot 0 is reported, and capacity is a fixed 64 whatever the item. Turrets
            // without an ammo inventory return an empty table.
            ItemStack stack = ate.getInventory().getStackInSlot(0);
            Map<String, Object> r = new HashMap<>();
            r.put("count",    stack.m_41613_());
            r.put("capacity", 64);
            return r;
        }
        return new HashMap<>();
    }

    @LuaFunction
    public final String getAmmoType() throws LuaException
    {
        checkLoaded();
        if (be instanceof AmmoTurretBlockEntity ate) {
            ItemStack stack = ate.getInventory().getStackInSlot(0);
            // An empty slot, or a turret without an ammo inventory, yields the string none.
            if (!stack.m_41619_()) {
                return BuiltInRegistries.f_257033_
                        .m_7981_(stack.m_41720_()).toString();
            }
        }
        return "none";
    }

    @LuaFunction
    public final boolean hasAmmo() throws LuaException
    {
        checkLoaded();
        return be.hasAmmo();
    }

    @LuaFunction
    public final List<Map<String, Object>> getInventory() throws LuaException
    {
        checkLoaded();
        List<Map<String, Object>> result = new ArrayList<>();
        if (be instanceof AmmoTurretBlockEntity ate) {
            ItemStackHandler inv = ate.getInventory();
            for (int i = 0; i < inv.getSlots(); i++) {
                ItemStack stack = inv.getStackInSlot(i);
                Map<String, Object> entry = new HashMap<>();
                // Slots are numbered from 1 to match Lua indexing. An empty slot still gets an
                // entry, with an empty item string and its count.
                entry.put("slot",  i + 1);
                entry.put("item",  stack.m_41619_() ? "" :
                        BuiltInRegistries.f_257033_
                                .m_7981_(stack.m_41720_()).toString());
                entry.put("count", stack.m_41613_());
                result.add(entry);
            }
        }
        return result;
    }

    // ── Auto-targeting config ─────────────────────────────────────────────────

    @LuaFunction
    public final void setTargetType(String type) throws LuaException
    {
        checkLoaded();
        // The type string is stored unchecked. findTarget scans entities only when it equals
        // entity.
        be.setTurretTargetType(type);
    }

    @LuaFunction(mainThread = true)
    public final void setEntityTypeFilter(Map<?, ?> types) throws LuaException
    {
        checkLoaded();
        // A Lua table arrives as a map, so only its values are kept; keys are ignored and
        // non-string values skipped. The old list is cleared first, so the call replaces the
        // filter rather than appending, and duplicate strings are all added.
        be.getTurretEntityTypes().clear();
        for (Object v : types.values()) {
            if (v instanceof String s) be.getTurretEntityTypes().add(s);
        }
        be.m_6596_();
    }

    @LuaFunction(mainThread = true)
    public final void setEntityTagFilter(Map<?, ?> tags) throws LuaException
    {
        checkLoaded();
        be.getTurretEntityTags().clear();
        for (Object v : tags.values()) {
            if (v instanceof String s) be.getTurretEntityTags().add(s);
        }
        be.m_6596_();
    }

    @LuaFunction
    public final Map<String, Object> getEntityFilters() throws LuaException
    {
        checkLoaded();
        Map<String, Object> r = new HashMap<>();
        // Copies are returned so the caller's lists are separate from the block entity's own.
        r.put("types", new ArrayList<>(be.getTurretEntityTypes()));
        r.put("tags",  new ArrayList<>(be.getTurretEntityTags()));
        return r;
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> findTarget() throws LuaException
    {
        checkLoaded();
        Map<String, Object> r = new HashMap<>();

        // Any target type other than entity, including null, skips the scan and only reports the
        // stored target.
        if (!"entity".equals(be.getTurretTargetType())) {
            // Block mode: just return current target position
            Vec3 t = be.getCurrentTargetPos();
            if (t != null) {
                r.put("x", t.f_82479_);
                r.put("y", t.f_82480_);
                r.put("z", t.f_82481_);
            }
            return r;
        }

        Level level = be.m_58904_();
        if (level == null) return r;

        Vec3 center = Vec3.m_82512_(be.m_58899_());
        // The scan box is the turret's block grown by 128.0 on every side, and center is the
        // middle of that same block.
        AABB scanBox = new AABB(be.m_58899_()).m_82400_(128.0D);

        List<String> tagFilter  = be.getTurretEntityTags();
        List<String> typeFilter = be.getTurretEntityTypes();

        List<Entity> candidates = level.m_6249_(
                (Entity) null, scanBox, e -> {
                    // An entity passes only if m_6084_ holds, it carries at least one listed tag
                    // when tags are set, and its type's registry id is listed when types are set.
                    // An empty list sets no limit, so with both lists empty every entity passing
                    // m_6084_ qualifies.
                    if (!e.m_6084_()) return false;
                    if (!tagFilter.isEmpty()) {
                        boolean anyTag = false;
                        for (String tag : tagFilter) {
                            if (e.m_19880_().contains(tag)) { anyTag = true; break; }
                        }
                        if (!anyTag) return false;
                    }
                    if (!typeFilter.isEmpty()) {
                        String typeId = BuiltInRegistries.f_256780_
                                .m_7981_(e.m_6095_()).toString();
                        if (!typeFilter.contains(typeId)) return false;
                    }
                    return true;
                }
        );

        // No match leaves the stored target unchanged and returns an empty table.
        if (candidates.isEmpty()) return r;

        // Pick nearest
        Entity nearest = candidates.stream()
                .min(Comparator.comparingDouble(
                        e -> e.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_)))
                .orElse(null);
        if (nearest == null) return r;

        // The aim point is raised by half of m_20206_ above the entity's position, so y 64.0 with
        // 1.8 gives 64.9. It is stored as the current target, so a following fire call aims there.
        Vec3 pos = nearest.m_20182_().m_82520_(0, nearest.m_20206_() / 2.0D, 0);
        be.setCurrentTargetPos(pos);
        r.put("x", pos.f_82479_);
        r.put("y", pos.f_82480_);
        r.put("z", pos.f_82481_);
        return r;
    }

    @LuaFunction(mainThread = true)
    public final void clearEntityFilters() throws LuaException
    {
        checkLoaded();
        // Emptying both filters makes the next entity scan accept every entity that passes the
        // m_6084_ check.
        be.getTurretEntityTypes().clear();
        be.getTurretEntityTags().clear();
        be.m_6596_();
    }
}
