package com.eltavia.integration.cctweaked;

import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * CC:Tweaked peripheral for the EltaVia Weapons Core.
 * Peripheral name: eltavia_weapons_core
 *
 * Holds a reference to the WeaponsCoreBlockEntity and forwards Lua calls to it.
 *
 *   // ── State ────────────────────────────────────────
 *   Boolean isEnabled()
 *   ()             setEnabled(Boolean)
 *   String getFireMode()
 *   ()             setFireMode(String)
 *
 *   // ── Targeting ────────────────────────────────────
 *   String getTargetType()
 *   ()             setTargetType(String)
 *   ()             setEntityTypeFilter(Map<string,any>)
 *   ()             setEntityTagFilter(Map<string,any>)
 *   Map            getEntityFilters()                  // returns {types=[], tags=[]}
 *   ()             clearEntityFilters()
 *
 *   // ── Turret management ────────────────────────────
 *   List<Map>      getLinkedTurrets()                  // [{uuid, type, pos?={x,y,z}}]
 *
 *   // ── Block registry (for current ship target) ─────
 *   List<Map>      getBlockRegistry()                  // [{uuid, subsystem, health, pos={x,y,z}}]
 *
 *   // ── Debug / current state ────────────────────────
 *   Map            getCurrentTarget()                  // {found, uuid?, pos?={x,y,z}}
 *
 *   // ── Ship targeting ───────────────────────────────
 *   ()             setTargetShipUUID(String uuidStr)
 *   String         getTargetShipUUID()                 // returns nil if unset
 *   ()             setTargetShipName(String name)
 *   ()             setTargetShipFaction(String faction)
 *   ()             clearShipTarget()
 *   ()             setTargetSubsystem(String)
 *   String         getTargetSubsystem()
 *   ()             setFirePolicy(String)
 *   String         getFirePolicy()
 *   ()             setControlAuthority(String)
 *   String         getControlAuthority()
 *
 *   // ── Manual fire ──────────────────────────────────
 *   ()             setManualTarget(Double x,Double y,Double z)
 *   Map            getManualTarget()                   // {found, x?,y?,z?}
 *   ()             startFire()                         // enable manual firing
 *   ()             stopFire()                          // halt manual firing
 *   ()             setTargetEntityById(Number id)      // lock onto live entity by numeric ID
 *
 *   // ── Live scan (internal GUI state) ───────────────
 *   List<Map>      getNearbyShips()                    // [{uuid, name, faction, distance, subsystemHealth}]
 *   List<Map>      getNearbyEntities()                 // [{id, type, x, y, z, distance, tags}]
 */
public class WeaponsCorePeripheral implements IPeripheral {

    private final WeaponsCoreBlockEntity be;
    /**
     * Attach and detach can run while an event is being queued. A copy-on-write set lets
     * queueEventAll iterate a stable snapshot without ConcurrentModificationException. A computer
     * attached twice is held only once.
     */
    private final Set<IComputerAccess> computers = new CopyOnWriteArraySet<>();

    /**
     * Bound to one block entity for its lifetime; every Lua call and callback goes through this
     * reference.
     */
    public WeaponsCorePeripheral(WeaponsCoreBlockEntity be) {
        this.be = be;
    }

    @Nonnull @Override public String getType()          { return "eltavia_weapons_core"; }

    @Override
    public void attach(@Nonnull IComputerAccess computer) {
        computers.add(computer);
        // Every attach registers this peripheral on the block entity again, so the listener
        // callbacks below reach it while any computer is attached.
        be.setCCPeripheral(this);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer) {
        computers.remove(computer);
        // The registration is dropped only when the last computer leaves. Detaching one of several
        // computers keeps events flowing to the rest.
        if (computers.isEmpty()) be.setCCPeripheral(null);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two wrappers are equal when their block entities report equal m_58899_() values,
        // whatever the instance identity.
        return other instanceof WeaponsCorePeripheral p && p.be.m_58899_().equals(this.be.m_58899_());
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    private void checkLoaded() throws LuaException {
        // Every Lua function calls this first. No block entity state is read or written once
        // m_58901_() is true or m_58904_() is null; the script gets a Lua error instead.
        if (be.m_58901_() || be.m_58904_() == null)
            throw new LuaException("WeaponsCore is not loaded");
    }

    /** Queues an event on every attached computer. */
    private void queueEventAll(String event, Object... args) {
        // Iterates the copy-on-write snapshot; computers attached or detached during the loop do
        // not affect this pass.
        for (var c : computers) {
            try {
                // A RuntimeException from one computer is swallowed, so that computer misses the
                // event but the remaining computers still receive it.
                c.queueEvent(event, args);
            } catch (RuntimeException ignored) {}
        }
    }

    // =========================================================================
    // WeaponsCoreBlockEntity listener callbacks
    // =========================================================================

    /** Queues "ship_under_attack" with the world position that was struck. */
    public void notifyUnderAttack(Vec3 hitPos) {
        // The event carries three plain numbers rather than a table, so Lua receives them as
        // separate values after the event name.
        queueEventAll("ship_under_attack", hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_);
    }

    /** Queues "ship_target_changed" with the old and new target UUIDs.
     *  A null UUID is sent as an empty string. */
    public void notifyShipTargetChanged(@Nullable UUID oldUUID, @Nullable UUID newUUID) {
        String oldStr = (oldUUID != null) ? oldUUID.toString() : "";
        String newStr = (newUUID != null) ? newUUID.toString() : "";
        queueEventAll("ship_target_changed", oldStr, newStr);
    }

    /** Queues "ship_subsystem_locked" with the subsystem name and the block position. */
    public void notifySubsystemLocked(String subsystemName, BlockPos blockPos) {
        // The block position is flattened into three integer arguments after the subsystem name.
        queueEventAll("ship_subsystem_locked",
                subsystemName, blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
    }

    /** Queues "ship_no_valid_targets". */
    public void notifyNoValidTargets() {
        queueEventAll("ship_no_valid_targets");
    }

    /** Queues "entity_target_locked" with the Minecraft entity ID. */
    public void notifyEntityTargetLocked(int entityId) {
        queueEventAll("entity_target_locked", entityId);
    }

    /** Queues "ship_destroyed" with the UUID of the destroyed ship. */
    public void notifyShipDestroyed(UUID shipUUID) {
        // No null guard here, unlike notifyShipTargetChanged; a null shipUUID throws before any
        // event is queued.
        queueEventAll("ship_destroyed", shipUUID.toString());
    }

    /** Queues "entity_killed" with the Minecraft entity ID of the killed entity. */
    public void notifyEntityKilled(int entityId) {
        queueEventAll("entity_killed", entityId);
    }

    // =========================================================================
    // STATE
    // =========================================================================

    @LuaFunction
    public final boolean isEnabled() throws LuaException {
        checkLoaded(); return be.isEnabled();
    }

    @LuaFunction
    public final void setEnabled(boolean value) throws LuaException {
        checkLoaded(); be.setEnabled(value);
    }

    @LuaFunction
    public final String getFireMode() throws LuaException {
        checkLoaded(); return be.getFireMode();
    }

    @LuaFunction
    public final void setFireMode(String mode) throws LuaException {
        checkLoaded(); be.setFireMode(mode);
    }

    // =========================================================================
    // TARGETING
    // =========================================================================

    @LuaFunction
    public final String getTargetType() throws LuaException {
        checkLoaded(); return be.getTargetType();
    }

    @LuaFunction
    public final void setTargetType(String type) throws LuaException {
        checkLoaded(); be.setTargetType(type);
    }

    /** Set the entity type filter. Only the string values of the table are used. */
    @LuaFunction
    public final void setEntityTypeFilter(Map<?, ?> types) throws LuaException {
        checkLoaded();
        // Clearing first makes this a replace, not a merge. An empty table leaves the type filter
        // empty.
        be.getTargetEntityTypes().clear();
        // Keys are ignored, so both a Lua list and a keyed table work. Numbers, booleans and
        // nested tables are dropped without error.
        for (Object v : types.values()) if (v instanceof String s) be.getTargetEntityTypes().add(s);
        // Called once after the whole replacement, not per added entry.
        be.m_6596_();
    }

    /** Set the entity tag filter. Only the string values of the table are used. */
    @LuaFunction
    public final void setEntityTagFilter(Map<?, ?> tags) throws LuaException {
        checkLoaded();
        be.getTargetEntityTags().clear();
        // Same replace rule as the type filter: clear, then keep only string values.
        for (Object v : tags.values()) if (v instanceof String s) be.getTargetEntityTags().add(s);
        be.m_6596_();
    }

    /** Returns the current entity filters: {types=[...], tags=[...]} */
    @LuaFunction
    public final Map<String, Object> getEntityFilters() throws LuaException {
        checkLoaded();
        Map<String, Object> r = new HashMap<>();
        // Copied into new lists so the returned tables do not follow later filter changes.
        r.put("types", new ArrayList<>(be.getTargetEntityTypes()));
        r.put("tags",  new ArrayList<>(be.getTargetEntityTags()));
        return r;
    }

    @LuaFunction
    public final void clearEntityFilters() throws LuaException {
        checkLoaded();
        // Both filters are cleared before the single m_6596_() call below.
        be.getTargetEntityTypes().clear();
        be.getTargetEntityTags().clear();
        be.m_6596_();
    }

    // =========================================================================
    // TURRET MANAGEMENT
    // =========================================================================

    /**
     * Returns all currently linked turrets as a list of maps.
     * Each map: {uuid=String, type=String, pos={x=int, y=int, z=int}}
     * pos is only present when the turret is currently active.
     */
    @LuaFunction
    public final List<Map<String, Object>> getLinkedTurrets() throws LuaException {
        checkLoaded();
        List<Map<String, Object>> result = new ArrayList<>();
        // Iterates a copy of the entries, so changes to the linked map made while rows are built
        // do not disturb the loop.
        for (var entry : new ArrayList<>(be.getLinkedTurrets().entrySet())) {
            Map<String, Object> row = new HashMap<>();
            row.put("uuid", entry.getKey().toString());
            // The stored value is passed through unchanged as the type.
            row.put("type", entry.getValue());
            // Try to find the reachable BlockEntity for position info.
            var turret = BaseTurretBlockEntity.ACTIVE_TURRETS.get(entry.getKey());
            if (turret != null) {
                var p = turret.m_58899_();
                Map<String, Object> pos = new HashMap<>();
                // Block coordinates are integers here, unlike the double positions of
                // getCurrentTarget and getManualTarget.
                pos.put("x", p.m_123341_());
                pos.put("y", p.m_123342_());
                pos.put("z", p.m_123343_());
                row.put("pos", pos);
            }
            result.add(row);
        }
        return result;
    }

    // =========================================================================
    // BLOCK REGISTRY
    // =========================================================================

    /**
     * Returns a snapshot of the block registry for the current target ship.
     * Each entry: {uuid=String, subsystem=String, health, pos={x,y,z}}
     * Returns an empty list when there is no current target or its core is not found.
     */
    @LuaFunction
    public final List<Map<String, Object>> getBlockRegistry() throws LuaException {
        checkLoaded();
        List<Map<String, Object>> result = new ArrayList<>();
        UUID targetUUID = be.getCurrentTargetUUID();
        // No current target gives an empty list, not nil or an error.
        if (targetUUID == null) return result;
        var core = ShipCoreBlockEntity.getCoreById(targetUUID);
        // A target UUID whose core cannot be found also gives an empty list, indistinguishable
        // from a ship with no registered blocks.
        if (core == null) return result;
        // Copied before iterating so registry changes on the target core do not disturb the loop.
        for (var entry : new ArrayList<>(core.getBlockRegistry().entrySet())) {
            Map<String, Object> row = new HashMap<>();
            row.put("uuid",       entry.getKey().toString());
            row.put("subsystem",  entry.getValue().subsystem);
            // Health is returned in whatever numeric form the registry entry holds.
            row.put("health",     entry.getValue().health);
            var p = entry.getValue().pos;
            Map<String, Object> posMap = new HashMap<>();
            posMap.put("x", p.m_123341_());
            posMap.put("y", p.m_123342_());
            posMap.put("z", p.m_123343_());
            row.put("pos", posMap);
            result.add(row);
        }
        return result;
    }

    // =========================================================================
    // DEBUG / CURRENT STATE
    // =========================================================================

    /**
     * Returns the current target state.
     * Result map keys:
     *   found (bool)         — true if a current target UUID is set
     *   uuid  (string)       — target UUID string (if found)
     *   pos   (map)          — {x, y, z} of the target position (if available)
     */
    @LuaFunction
    public final Map<String, Object> getCurrentTarget() throws LuaException {
        checkLoaded();
        Map<String, Object> r = new HashMap<>();

        UUID uuid = be.getCurrentTargetUUID();
        if (uuid == null) {
            // With found=false the map carries no other keys.
            r.put("found", false);
            return r;
        }

        r.put("found", true);
        r.put("uuid", uuid.toString());

        // A target can be set without a known position, so found=true does not guarantee "pos".
        Vec3 targetPos = be.getCurrentTargetPos();
        if (targetPos != null) {
            Map<String, Object> posMap = new HashMap<>();
            // Position components are doubles, so Lua may see fractional coordinates.
            posMap.put("x", targetPos.f_82479_);
            posMap.put("y", targetPos.f_82480_);
            posMap.put("z", targetPos.f_82481_);
            r.put("pos", posMap);
        }
        return r;
    }

    // =========================================================================
    // SHIP TARGETING
    // =========================================================================

    @LuaFunction
    public final void setTargetShipUUID(String uuidStr) throws LuaException {
        checkLoaded();
        try {
            // The ship target is replaced only if parsing succeeds.
            be.setTargetShipUUID(UUID.fromString(uuidStr));
        } catch (IllegalArgumentException ex) {
            // On a malformed string the target stays unchanged and m_6596_() below is not reached.
            throw new LuaException("Invalid UUID: " + uuidStr);
        }
        be.m_6596_();
    }

    @LuaFunction
    public final Object getTargetShipUUID() throws LuaException {
        checkLoaded();
        UUID u = be.getTargetShipUUID();
        // An unset target reaches Lua as nil, not an empty string.
        return (u != null) ? u.toString() : null;
    }

    @LuaFunction
    public final void setTargetShipName(String name) throws LuaException {
        checkLoaded();
        be.setTargetShipName(name);
        be.m_6596_();
    }

    @LuaFunction
    public final void setTargetShipFaction(String faction) throws LuaException {
        checkLoaded();
        be.setTargetShipFaction(faction);
        be.m_6596_();
    }

    @LuaFunction
    public final void clearShipTarget() throws LuaException {
        checkLoaded();
        // All three ship criteria are cleared together, followed by a single m_6596_() call.
        be.setTargetShipUUID(null);
        be.setTargetShipName(null);
        be.setTargetShipFaction(null);
        be.m_6596_();
    }

    @LuaFunction
    public final void setTargetSubsystem(String subsystem) throws LuaException {
        checkLoaded();
        be.setTargetSubsystem(subsystem);
        be.m_6596_();
    }

    @LuaFunction
    public final String getTargetSubsystem() throws LuaException {
        checkLoaded();
        return be.getTargetSubsystem();
    }

    // =========================================================================
    // FIRE POLICY & CONTROL AUTHORITY
    // =========================================================================

    @LuaFunction
    public final void setFirePolicy(String policy) throws LuaException {
        checkLoaded();
        be.setFirePolicy(policy);
        be.m_6596_();
    }

    @LuaFunction
    public final String getFirePolicy() throws LuaException {
        checkLoaded();
        return be.getFirePolicy();
    }

    @LuaFunction
    public final void setControlAuthority(String authority) throws LuaException {
        checkLoaded();
        be.setControlAuthority(authority);
        be.m_6596_();
    }

    @LuaFunction
    public final String getControlAuthority() throws LuaException {
        checkLoaded();
        return be.getControlAuthority();
    }

    // =========================================================================
    // MANUAL FIRE — set XYZ target, start/stop firing
    // =========================================================================

    /**
     * Sets a manual XYZ world target for the controlled ship to fire at.
     */
    @LuaFunction
    public final void setManualTarget(double x, double y, double z) throws LuaException {
        checkLoaded();
        // Coordinates are stored as given, with no range or reachability check here.
        be.setManualTargetPos(new Vec3(x, y, z));
        be.m_6596_();
    }

    /**
     * Returns the current manual target position.
     * Result: {found=bool, x=number, y=number, z=number}
     */
    @LuaFunction
    public final Map<String, Object> getManualTarget() throws LuaException {
        checkLoaded();
        Map<String, Object> r = new HashMap<>();
        var pos = be.getManualTargetPos();
        // With no manual target only found=false is present; x, y and z are absent.
        if (pos == null) {
            r.put("found", false);
        } else {
            r.put("found", true);
            r.put("x", pos.f_82479_);
            r.put("y", pos.f_82480_);
            r.put("z", pos.f_82481_);
        }
        return r;
    }

    /**
     * Turns manual firing on.
     * Use setManualTarget() first to define where to fire.
     */
    @LuaFunction
    public final void startFire() throws LuaException {
        checkLoaded();
        // Only the firing flag is set here; no manual target is required at this point.
        be.setManualFiring(true);
        be.m_6596_();
    }

    /**
     * Halts manual firing.
     */
    @LuaFunction
    public final void stopFire() throws LuaException {
        checkLoaded();
        // Only the flag is cleared; the manual target position is kept for a later startFire().
        be.setManualFiring(false);
        be.m_6596_();
    }

    /**
     * Targets the live entity with the given numeric ID.
     *
     * @param entityId the Minecraft entity ID to target.
     */
    @LuaFunction
    public final void setTargetEntityById(int entityId) throws LuaException {
        checkLoaded();
        // The ID is not checked against loaded entities here; any integer is stored.
        be.setManualEntityTargetId(entityId);
        be.m_6596_();
    }

    // =========================================================================
    // LIVE SCAN  (exercises internal GUI scan data)
    // =========================================================================

    /**
     * Returns a list of nearby ships from the GUI scan data.
     * Each entry: {uuid=String, name=String, faction=String,
     *              distance, subsystemHealth={String=value,...}}
     */
    @LuaFunction
    public final List<Map<String, Object>> getNearbyShips() throws LuaException {
        checkLoaded();
        List<Map<String, Object>> result = new ArrayList<>();
        for (WeaponsCoreBlockEntity.GuiShipEntry s : be.getNearbyShipsForGui()) {
            Map<String, Object> row = new HashMap<>();
            // A null ship UUID is sent as an empty string, so "uuid" is always a string in Lua.
            row.put("uuid",           s.shipUUID() != null ? s.shipUUID().toString() : "");
            row.put("name",           s.shipName());
            row.put("faction",        s.faction());
            row.put("distance",       s.distanceBlocks());
            Map<String, Object> health = new HashMap<>();
            // Copied entry by entry into a new map so the returned table is independent of the
            // scan data.
            s.subsystemLowestHealth().forEach((k, v) -> health.put(k, v));
            row.put("subsystemHealth", health);
            result.add(row);
        }
        return result;
    }

    /**
     * Returns a list of nearby entities from the GUI scan data.
     * Each entry: {id, type=String, x, y, z,
     *              distance, tags=[String,...]}
     */
    @LuaFunction
    public final List<Map<String, Object>> getNearbyEntities() throws LuaException {
        checkLoaded();
        List<Map<String, Object>> result = new ArrayList<>();
        for (WeaponsCoreBlockEntity.GuiEntityEntry e : be.getNearbyEntitiesForGui()) {
            Map<String, Object> row = new HashMap<>();
            row.put("id",       e.entityId());
            row.put("type",     e.entityType());
            row.put("x",        e.x());
            row.put("y",        e.y());
            row.put("z",        e.z());
            row.put("distance", e.distanceBlocks());
            // Tags are copied into a list so Lua receives an array-style table.
            row.put("tags",     new ArrayList<>(e.tags()));
            result.add(row);
        }
        return result;
    }
}
