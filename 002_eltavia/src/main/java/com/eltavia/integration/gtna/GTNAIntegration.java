/*
 * Rewrites positions stored by GTNA machines, the GTNA energy-network registry and item NBT so
 * that they point at a ship's new location after a warp. Every GTNA type is reached by class name
 * through reflection, and isAvailable caches a single class lookup that each public entry point
 * checks first. flagRelocatingBlocks reads block entities from the source level it is given.
 * remapAfterWarp runs four passes in a fixed order against the destination level, and each pass
 * maps the ship's block and exterior-attached-block positions through the context. Three of the
 * passes catch and log their own exceptions, so a failure in one of them does not stop the later
 * passes.
 */
package com.eltavia.integration.gtna;

import com.eltavia.EltaViaMod;
import com.eltavia.ship.ShipStructure;
import com.eltavia.warp.ShipRelocationContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/**
 * Integration layer for GTNA.
 *
 * All class / field access is done via reflection so EltaVia
 * loads (and still runs correctly) when GTNA is absent.
 *
 * Supported remaps:
 *   1. NexusEnergyNetwork: GlobalPos keys of the "matrices" and "connections" maps.
 *   2. Item NBT in block inventories: "accessPoint" GlobalPos, x / y / z coordinates,
 *      structure writer bounding box, Tesseract bound targets.
 *   3. WirelessEUCoverBase onLoad + WirelessEnergyHatchPartMachine update post-warp.
 *   4. PlatformDeploymentMachine pos1/pos2 post-warp update.
 *   5. NexusFluxMatrixMachine "eltaviaRelocating" flag set on ship blocks.
 */
public final class GTNAIntegration {

    /**
     * This is the cached result of the class lookup, and it only means something once gtnaChecked
     * is true.
     */
    private static boolean gtnaAvailable = false;
    private static boolean gtnaChecked   = false;

    /**
     * These are fully qualified names passed to Class.forName. Only the presence of NEN decides
     * isAvailable, so each of the other names can still fail to load later in its own pass.
     */
    private static final String NEN  = "com.raishxn.gtna.common.data.NexusEnergyNetwork";
    private static final String NFM  = "com.raishxn.gtna.common.machine.multiblock.energy.NexusFluxMatrixMachine";
    private static final String WEC  = "com.raishxn.gtna.common.cover.WirelessEUCoverBase";
    private static final String WEH  = "com.raishxn.gtna.common.machine.multiblock.part.energy.WirelessEnergyHatchPartMachine";
    private static final String PDM  = "com.raishxn.gtna.common.machine.noenergy.platformdeployment.PlatformDeploymentMachine";

    private GTNAIntegration() {}

    /**
     * Calling isAvailable here runs the one-time class lookup and caches it, so later warp calls
     * don't repeat it.
     */
    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] GTNA integration: {}", isAvailable() ? "enabled" : "disabled");
    }

    /**
     * The first call tries to load NEN and caches the outcome. Only ClassNotFoundException is
     * caught, so any other failure while loading propagates and leaves gtnaChecked false.
     */
    public static boolean isAvailable() {
        if (!gtnaChecked) {
            try { Class.forName(NEN); gtnaAvailable = true; }
            catch (ClassNotFoundException e) { gtnaAvailable = false; }
            gtnaChecked = true;
        }
        return gtnaAvailable;
    }

    // ------------------------------------------------------------------------
    // Master post-warp entry
    // ------------------------------------------------------------------------

    public static void remapAfterWarp(ShipRelocationContext ctx, ShipStructure ship) {
        // The method returns without any logging when GTNA is absent or the context has no
        // destination level.
        if (!isAvailable()) return;
        ServerLevel destLevel = ctx.getNewLevel();
        if (destLevel == null) return;

        EltaViaMod.LOGGER.info("[EltaVia][GTNA] Relocation remap starting: {}", ctx);

        // 1. NexusEnergyNetwork registry
        remapNexusEnergyNetwork(ctx, destLevel);

        // 2. Item NBTs in ship inventories
        remapInventoryItems(ctx, ship, destLevel);

        // 3. Covers + WEH post-warp reinit
        remapAllCoversOnShip(ctx, ship, destLevel);

        // 4. PlatformDeploymentMachine pos1/pos2
        remapPlatformDeployment(ctx, ship, destLevel);

        // The passes run in the order above, and each one reads block entities at positions
        // already mapped to the destination.
        EltaViaMod.LOGGER.info("[EltaVia][GTNA] Relocation remap complete.");
    }

    /**
     * Set NFM.eltaviaRelocating=true for all NFMs on the ship and its exterior attached blocks.
     */
    public static void flagRelocatingBlocks(ServerLevel srcLevel, ShipStructure ship) {
        // The method sets the boolean field on every matching block entity found at the ship's
        // stored positions in srcLevel.
        if (!isAvailable()) return;
        int count = 0;
        try {
            Class<?> nfmClass = Class.forName(NFM);
            Field relField = findField(nfmClass, "eltaviaRelocating");
            // If the NFM class exists but has no such field anywhere in its hierarchy, nothing is
            // flagged and nothing is logged.
            if (relField == null) return;
            relField.setAccessible(true);
            // A new list is built here, so adding the exterior blocks does not change the ship's
            // own collection.
            List<BlockPos> allFlagBlocks = new ArrayList<>(ship.getShipBlocks());
            allFlagBlocks.addAll(ship.getExteriorAttachedBlocks());
            for (BlockPos pos : allFlagBlocks) {
                BlockEntity be = srcLevel.m_7702_(pos);
                if (be != null && nfmClass.isInstance(be)) { relField.setBoolean(be, true); count++; }
            }
        } catch (Exception e) {
            // Any reflection failure ends the loop early. NFMs flagged before the failure keep
            // their flag, but the success count is still logged below.
            EltaViaMod.LOGGER.warn("[EltaVia][GTNA] flagRelocatingBlocks: {}", e.getMessage());
        }
        if (count > 0) EltaViaMod.LOGGER.info("[EltaVia][GTNA] Flagged {} NFMs.", count);
    }

    // ------------------------------------------------------------------------
    // NexusEnergyNetwork remap
    // ------------------------------------------------------------------------

    private static void remapNexusEnergyNetwork(ShipRelocationContext ctx, ServerLevel destLevel) {
        try {
            Class<?> nenClass = Class.forName(NEN);
            // The static get(ServerLevel) is called with the destination level, and its storage
            // field maps network UUIDs to per-network objects.
            Object nen = nenClass.getMethod("get", ServerLevel.class).invoke(null, destLevel);
            if (nen == null) return;

            Field esField = findField(nenClass, "energyStorage");
            if (esField == null) return;
            esField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<UUID, Object> storage = (Map<UUID, Object>) esField.get(nen);
            if (storage == null || storage.isEmpty()) return;

            boolean dirty = false;
            for (Map.Entry<UUID, Object> e : storage.entrySet()) {
                Object ns = e.getValue();
                if (ns == null) continue;
                Class<?> nsc = ns.getClass();

                // Both per-network maps are keyed by GlobalPos and get the same key remap. Only
                // the connection values also carry their own position.
                for (String fname : new String[]{"matrices", "connections"}) {
                    Field f = findField(nsc, fname);
                    if (f == null) continue;
                    f.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Map<GlobalPos, Object> map = (Map<GlobalPos, Object>) f.get(ns);
                    if (map == null || map.isEmpty()) continue;

                    // Matching keys are collected first, because removing entries while iterating
                    // keySet would break the iteration.
                    List<GlobalPos> toMove = new ArrayList<>();
                    for (GlobalPos gp : map.keySet())
                        if (ctx.didBlockMove(gp.m_122646_())) toMove.add(gp);

                    // Moved entries are parked in a separate map and put back only after all
                    // removals. For a shift of +1 in x, old keys at x=0 and x=1 become x=1 and
                    // x=2. Putting the first entry straight back at x=1 would let the later
                    // removal of the old x=1 key delete it.
                    Map<GlobalPos, Object> moved = new HashMap<>();
                    for (GlobalPos oldGp : toMove) {
                        GlobalPos newGp = ctx.remapGlobalPos(oldGp);
                        // A key whose remap gives back an equal GlobalPos stays in place and does
                        // not mark the registry dirty.
                        if (!newGp.equals(oldGp)) moved.put(newGp, map.remove(oldGp));
                    }
                    for (Map.Entry<GlobalPos, Object> mv : moved.entrySet()) {
                        GlobalPos newGp = mv.getKey();
                        Object val = mv.getValue();
                        map.put(newGp, val);
                        if (fname.equals("connections")) {
                            // This only works if the value has a public field named pos. On any
                            // failure the key is still moved and the value keeps its old position.
                            try { val.getClass().getField("pos").set(val, newGp); } catch (Exception ignored) {}
                        }
                        dirty = true;
                    }
                }
            }

            if (dirty) {
                // The first public no-argument setDirty found (by its plain or runtime name) is
                // called, so the changed registry gets saved.
                for (java.lang.reflect.Method m : nenClass.getMethods())
                    if ((m.getName().equals("setDirty") || m.getName().equals("m_77762_"))
                        && m.getParameterCount() == 0) {
                        // The loop stops after the first match, so only one setDirty-style method
                        // is called.
                        m.invoke(nen); break;
                    }
                EltaViaMod.LOGGER.info("[EltaVia][GTNA] NexusEnergyNetwork remapped.");
            }
        } catch (Exception ex) {
            // The error is logged with its stack trace. Keys already moved before the exception
            // stay moved.
            EltaViaMod.LOGGER.error("[EltaVia][GTNA] NEN remap failed: {}", ex.getMessage(), ex);
        }
    }

    // ------------------------------------------------------------------------
    // Item NBT remap
    // ------------------------------------------------------------------------

    private static void remapInventoryItems(ShipRelocationContext ctx, ShipStructure ship, ServerLevel destLevel) {
        // Each source position is mapped to the destination, and the item-handler capability is
        // read from the block entity found there.
        int count = 0;
        List<BlockPos> all = new ArrayList<>();
        all.addAll(ship.getShipBlocks());
        all.addAll(ship.getExteriorAttachedBlocks());
        for (BlockPos sp : all) {
            BlockPos dp = ctx.remapBlockPos(sp);
            BlockEntity be = destLevel.m_7702_(dp);
            if (be == null) continue;
            // The capability is requested without a side, so blocks that expose items only on
            // specific sides are skipped.
            LazyOptional<IItemHandler> cap = be.getCapability(ForgeCapabilities.ITEM_HANDLER);
            IItemHandler ih = cap.resolve().orElse(null);
            if (ih == null) continue;
            for (int s = 0; s < ih.getSlots(); s++) {
                ItemStack st = ih.getStackInSlot(s);
                // count counts stacks whose tag changed, not slots or blocks. Changes are made to
                // the tag of the stack returned by getStackInSlot.
                if (!st.m_41619_() && remapItemNBT(st, ctx)) count++;
            }
        }
        if (count > 0) EltaViaMod.LOGGER.info("[EltaVia][GTNA] Remapped {} item stacks.", count);
    }

    private static boolean remapItemNBT(ItemStack stack, ShipRelocationContext ctx) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || tag.m_128456_()) return false;
        boolean mod = false;
        // The |= operator does not short-circuit, so all four remappers run on every tag even
        // after an earlier one has matched.
        mod |= remapAE2AccessPoint(tag, ctx);
        mod |= remapCoordinateCard(tag, ctx);
        mod |= remapStructureWriter(tag, ctx);
        mod |= remapTesseractTargets(tag, ctx);
        return mod;
    }

    /** "accessPoint" compound holding a GlobalPos. */
    private static boolean remapAE2AccessPoint(CompoundTag tag, ShipRelocationContext ctx) {
        // The sub-tag must have both dimension and pos keys before the GlobalPos codec decodes it
        // through NBT ops.
        if (!tag.m_128425_("accessPoint", 10)) return false;
        CompoundTag ap = tag.m_128469_("accessPoint");
        if (!ap.m_128441_("dimension") || !ap.m_128441_("pos")) return false;
        try {
            var dyn = new com.mojang.serialization.Dynamic<Tag>(
                net.minecraft.nbt.NbtOps.f_128958_, ap);
            var r = GlobalPos.f_122633_.parse(dyn);
            // An unparseable value or a position outside the moved region leaves the tag
            // untouched.
            if (r.result().isEmpty()) return false;
            GlobalPos old = r.result().get();
            if (!ctx.didBlockMove(old.m_122646_())) return false;
            GlobalPos nw = ctx.remapGlobalPos(old);
            if (nw.equals(old)) return false;
            var enc = GlobalPos.f_122633_.encodeStart(net.minecraft.nbt.NbtOps.f_128958_, nw);
            if (enc.result().isEmpty()) return false;
            // The whole accessPoint compound is replaced with the re-encoded GlobalPos. Because
            // this is the only write, an exception before it leaves the tag unchanged.
            tag.m_128365_("accessPoint", (CompoundTag) enc.result().get());
            return true;
        } catch (Exception e) { return false; }
    }

    /** Raw int x / y / z coordinates. */
    private static boolean remapCoordinateCard(CompoundTag tag, ShipRelocationContext ctx) {
        // Any item tag that has all three of x, y and z as ints is treated as a coordinate card,
        // whatever the item is.
        if (!tag.m_128425_("x", 3) || !tag.m_128425_("y", 3)
            || !tag.m_128425_("z", 3)) return false;
        BlockPos old = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
        // Only points inside the moved region are rewritten. For example, a card pointing at an
        // unmoved block keeps x, y and z as they are.
        if (!ctx.didBlockMove(old)) return false;
        BlockPos nw = ctx.remapBlockPos(old);
        tag.m_128405_("x", nw.m_123341_());
        tag.m_128405_("y", nw.m_123342_());
        tag.m_128405_("z", nw.m_123343_());
        return true;
    }

    /** "structure_writer" subtag: min / max bounds and direction. */
    private static boolean remapStructureWriter(CompoundTag tag, ShipRelocationContext ctx) {
        // Unlike the other remappers, min and max are mapped without a didBlockMove check. Each
        // corner is rewritten whenever its three ints are present.
        if (!tag.m_128425_("structure_writer", 10)) return false;
        CompoundTag sw = tag.m_128469_("structure_writer");
        boolean mod = false;
        if (sw.m_128425_("minX", 3) && sw.m_128425_("minY", 3)
            && sw.m_128425_("minZ", 3)) {
            BlockPos o = new BlockPos(sw.m_128451_("minX"), sw.m_128451_("minY"), sw.m_128451_("minZ"));
            BlockPos n = ctx.remapBlockPos(o);
            sw.m_128405_("minX", n.m_123341_()); sw.m_128405_("minY", n.m_123342_()); sw.m_128405_("minZ", n.m_123343_());
            mod = true;
        }
        if (sw.m_128425_("maxX", 3) && sw.m_128425_("maxY", 3)
            && sw.m_128425_("maxZ", 3)) {
            BlockPos o = new BlockPos(sw.m_128451_("maxX"), sw.m_128451_("maxY"), sw.m_128451_("maxZ"));
            BlockPos n = ctx.remapBlockPos(o);
            sw.m_128405_("maxX", n.m_123341_()); sw.m_128405_("maxY", n.m_123342_()); sw.m_128405_("maxZ", n.m_123343_());
            mod = true;
        }
        // The direction is stored by name and only rewritten when the context's remap actually
        // changes it.
        if (sw.m_128425_("dir", 8)) {
            Direction od = Direction.m_122402_(sw.m_128461_("dir"));
            Direction nd = ctx.remapDirection(od);
            if (nd != od) { sw.m_128359_("dir", nd.m_122433_()); mod = true; }
        }
        return mod;
    }

    /** "gtnaTesseractTargets" list of {dim, pos(long), face}. */
    private static boolean remapTesseractTargets(CompoundTag tag, ShipRelocationContext ctx) {
        // Entries missing dim, pos or face are skipped. Entries whose block did not move are left
        // as they are.
        if (!tag.m_128425_("gtnaTesseractTargets", 9)) return false;
        ListTag list = tag.m_128437_("gtnaTesseractTargets", 10);
        if (list.isEmpty()) return false;
        boolean mod = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            if (!e.m_128425_("dim", 8) || !e.m_128425_("pos", 4)
                || !e.m_128425_("face", 3)) continue;
            // pos is a packed long and is unpacked, remapped and repacked in the same form.
            BlockPos old = BlockPos.m_122022_(e.m_128454_("pos"));
            if (!ctx.didBlockMove(old)) continue;
            e.m_128356_("pos", ctx.remapBlockPos(old).m_121878_());
            // dim is replaced only for a cross-dimension warp, while face is remapped in its int
            // form on every matching entry.
            if (ctx.isCrossDimension()) e.m_128359_("dim", ctx.getNewDimKey().m_135782_().toString());
            e.m_128405_("face", ctx.remapDirectionInt(e.m_128451_("face")));
            mod = true;
        }
        return mod;
    }

    // ------------------------------------------------------------------------
    // Cover + WEH reinit
    // ------------------------------------------------------------------------

    /**
     * Scan all ship blocks + exterior attached blocks at their destination.
     * Each WirelessEnergyHatchPartMachine is marked changed and gets a block update;
     * every WirelessEUCoverBase cover found through GTCapability.CAPABILITY_COVERABLE
     * has onLoad() called.
     */
    private static void remapAllCoversOnShip(ShipRelocationContext ctx, ShipStructure ship, ServerLevel destLevel) {
        // These counters feed only the summary log at the end. An exception mid-scan keeps the
        // counts reached so far.
        int hatchCount = 0;
        int coverCount = 0;
        try {
            Class<?> hatchClass  = Class.forName(WEH);
            Class<?> coverClass  = Class.forName(WEC);
            // The GTCEu capability is read from a public static field. If any of these three
            // classes is missing, the whole pass ends silently in the first catch.
            Class<?> gtCapClass  = Class.forName("com.gregtechceu.gtceu.api.capability.GTCapability");
            Field covCapField = gtCapClass.getField("CAPABILITY_COVERABLE");
            Object covCap = covCapField.get(null);

            List<BlockPos> allCoverBlocks = new ArrayList<>(ship.getShipBlocks());
            allCoverBlocks.addAll(ship.getExteriorAttachedBlocks());
            for (BlockPos sp : allCoverBlocks) {
                BlockPos dp = ctx.remapBlockPos(sp);
                BlockEntity be = destLevel.m_7702_(dp);
                if (be == null) continue;

                // A hatch is marked changed and given a block update with the same old and new
                // state. The continue means covers on a hatch block are not visited.
                if (hatchClass.isInstance(be)) {
                    be.m_6596_();
                    destLevel.m_7260_(dp, destLevel.m_8055_(dp),
                        destLevel.m_8055_(dp), 3);
                    hatchCount++;
                    continue;
                }

                @SuppressWarnings("unchecked")
                LazyOptional<?> covOpt = be.getCapability(
                    (net.minecraftforge.common.capabilities.Capability<Object>) covCap);
                Object coverable = covOpt.resolve().orElse(null);
                if (coverable == null) continue;

                // getCoverAtSide is looked up on the runtime class of each coverable, so the
                // lookup can differ per block.
                java.lang.reflect.Method onLoadM  = coverClass.getMethod("onLoad");
                java.lang.reflect.Method getCoverM = coverable.getClass()
                    .getMethod("getCoverAtSide", Direction.class);

                // All six directions are checked, and only covers that are instances of the WEC
                // class get onLoad.
                for (Direction dir : Direction.values()) {
                    Object cover = getCoverM.invoke(coverable, dir);
                    if (cover != null && coverClass.isInstance(cover)) {
                        onLoadM.invoke(cover);
                        coverCount++;
                    }
                }
            }
        } catch (ClassNotFoundException ignored) {
            // GTNA or GTCEu classes not present
        } catch (Exception e) {
            // One failure on any block ends the scan for the remaining blocks.
            EltaViaMod.LOGGER.warn("[EltaVia][GTNA] Cover reinit error: {}", e.getMessage());
        }
        if (hatchCount > 0 || coverCount > 0)
            EltaViaMod.LOGGER.info(
                "[EltaVia][GTNA] Reinit: {} hatches + {} covers on non-GT blocks.", hatchCount, coverCount);
    }

    // ------------------------------------------------------------------------
    // PlatformDeploymentMachine
    // ------------------------------------------------------------------------

    private static void remapPlatformDeployment(ShipRelocationContext ctx, ShipStructure ship, ServerLevel destLevel) {
        int count = 0;
        try {
            // A missing PDM class reaches the generic catch and is logged as a warning, unlike the
            // silent handling in the cover pass.
            Class<?> pdClass = Class.forName(PDM);
            Field p1 = findField(pdClass, "pos1");
            Field p2 = findField(pdClass, "pos2");
            List<BlockPos> allPdBlocks = new ArrayList<>(ship.getShipBlocks());
            allPdBlocks.addAll(ship.getExteriorAttachedBlocks());
            for (BlockPos sp : allPdBlocks) {
                BlockPos dp = ctx.remapBlockPos(sp);
                BlockEntity be = destLevel.m_7702_(dp);
                if (be == null || !pdClass.isInstance(be)) continue;
                // Each stored position is rewritten only if it lies in the moved region. A null or
                // outside position is left as it is.
                if (p1 != null) { p1.setAccessible(true);
                    BlockPos old = (BlockPos) p1.get(be);
                    if (old != null && ctx.didBlockMove(old)) p1.set(be, ctx.remapBlockPos(old)); }
                if (p2 != null) { p2.setAccessible(true);
                    BlockPos old = (BlockPos) p2.get(be);
                    if (old != null && ctx.didBlockMove(old)) p2.set(be, ctx.remapBlockPos(old)); }
                // The machine is marked changed and counted even when neither pos1 nor pos2
                // changed.
                be.m_6596_();
                count++;
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[EltaVia][GTNA] PlatformDeployment: {}", e.getMessage());
        }
        if (count > 0) EltaViaMod.LOGGER.info("[EltaVia][GTNA] Remapped {} platform machines.", count);
    }

    // ------------------------------------------------------------------------
    // Utility
    // ------------------------------------------------------------------------

    private static Field findField(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) if (f.getName().equals(name)) return f;
        Class<?> s = c.getSuperclass();
        return (s != null && s != Object.class) ? findField(s, name) : null;
    }
}
