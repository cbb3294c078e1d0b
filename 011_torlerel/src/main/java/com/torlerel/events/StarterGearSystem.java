package com.torlerel.events;

import com.torlerel.DeepSpaceMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * StarterGearSystem -- provisions the player with a survival kit.
 *
 * <h3>Kit contents</h3>
 * <ol>
 *   <li>Space helmet   -- Ad Astra space helmet, equipped into HEAD slot.</li>
 *   <li>Space suit     -- Ad Astra space suit with oxygen pre-loaded,
 *                        equipped into CHEST slot.</li>
 *   <li>Space pants    -- Ad Astra space pants, equipped into LEGS slot.</li>
 *   <li>Space boots    -- Ad Astra space boots, equipped into FEET slot.</li>
 *   <li>Zip Gun        -- Pre-filled with 3000 units of oxygen.</li>
 *   <li>Large gas tank -- Pre-filled with 3000 units of oxygen.</li>
 *   <li>GTCEu HV lithium battery -- pre-charged to 1,800,000 EU.</li>
 * </ol>
 */
public final class StarterGearSystem {

    // -----------------------------------------------------------------------
    // Ad Astra item IDs
    // -----------------------------------------------------------------------
    private static final String SPACE_HELMET    = "ad_astra:space_helmet";
    private static final String SPACE_SUIT      = "ad_astra:space_suit";
    private static final String SPACE_PANTS     = "ad_astra:space_pants";
    private static final String SPACE_BOOTS     = "ad_astra:space_boots";
    private static final String LARGE_GAS_TANK  = "ad_astra:large_gas_tank";
    private static final String ZIP_GUN         = "ad_astra:zip_gun";

    // -----------------------------------------------------------------------
    // Oxygen fluid registry ID.
    // -----------------------------------------------------------------------
    private static final String OXYGEN_FLUID_ID = "ad_astra:oxygen";

    private static final long TANK_CAPACITY_MB  = 3_000_000L;
    // Zip gun / ad_astra:large_gas_tank starter fill.
    private static final long TANK_STARTER_FILL_MB = 3_000L;

    // -----------------------------------------------------------------------
    // NBT flag marking that gear delivery is already queued for a player.
    // -----------------------------------------------------------------------
    private static final String GEAR_QUEUED_KEY = "ds_gear_queued";

    private StarterGearSystem() { /* static only */ }

    // -----------------------------------------------------------------------
    // Public entry point
    // -----------------------------------------------------------------------

    /**
     * Queue gear delivery for {@code player} as a task on the server.
     */
    public static void schedule(ServerPlayer player) {
        // Guard: drop duplicate requests while a delivery is still queued.
        if (player.getPersistentData().m_128471_(GEAR_QUEUED_KEY)) {
            DeepSpaceMod.LOGGER.debug("[StarterGear] Already queued for {} -- duplicate dropped",
                player.m_7755_().getString());
            return;
        }
        // Set before the task is submitted, so every later schedule call is dropped by the guard
        // above until the task starts.
        player.getPersistentData().m_128379_(GEAR_QUEUED_KEY, true);

        // Run the delivery as a server task; the flag is cleared when it runs.
        player.m_20194_().execute(() -> {
            // Cleared before delivery begins, so the flag cannot stay set if a step below throws.
            // A schedule call made after this point queues a new delivery.
            player.getPersistentData().m_128473_(GEAR_QUEUED_KEY);
            applyAll(player);
        });
    }

    // -----------------------------------------------------------------------
    // Core kit delivery
    // -----------------------------------------------------------------------

    private static void applyAll(ServerPlayer player) {
        // Each step checks what the player already has and skips itself if the item is there. Worn
        // slots are filled only when empty, and inventory items are added only when no filled or
        // charged one is carried, so running delivery again adds nothing already present. A step
        // whose item is not registered is skipped without affecting the others.
        equipSpaceHelmet(player);
        equipSpaceSuit(player);
        equipSpacePants(player);
        equipSpaceBoots(player);
        addZipGun(player);
        addGasTank(player);
        addLargeLithiumBattery(player);
    }

    // -----------------------------------------------------------------------
    // 1. Space helmet -- HEAD slot
    // -----------------------------------------------------------------------

    private static void equipSpaceHelmet(ServerPlayer player) {
        // If the player already wears something in HEAD, leave it untouched.
        if (!player.m_6844_(EquipmentSlot.HEAD).m_41619_()) return;

        // An empty stack means the id is not registered, and the slot is then left empty.
        ItemStack helmet = makeItem(SPACE_HELMET);
        if (helmet.m_41619_()) return;

        // The slot was checked empty above, so nothing the player wore is overwritten.
        player.m_8061_(EquipmentSlot.HEAD, helmet);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Space helmet -> HEAD for {}",
            player.m_7755_().getString());
    }

    // -----------------------------------------------------------------------
    // 2. Space suit -- CHEST slot, pre-filled with oxygen.
    // -----------------------------------------------------------------------

    private static void equipSpaceSuit(ServerPlayer player) {
        // If the player already wears something in CHEST, leave it untouched.
        if (!player.m_6844_(EquipmentSlot.CHEST).m_41619_()) return;

        ItemStack suit = makeItem(SPACE_SUIT);
        if (suit.m_41619_()) return;
        
        // Pre-fill the suit with oxygen by writing
        // BotariumData -> StoredFluids directly into the stack NBT.
        CompoundTag fluidEntry = new CompoundTag();
        fluidEntry.m_128359_("Fluid", OXYGEN_FLUID_ID);
        // The suit gets a fixed 1,000 here, not TANK_STARTER_FILL_MB like the zip gun and gas
        // tank.
        fluidEntry.m_128356_("Amount", 1_000L);
        ListTag storedFluids = new ListTag();
        storedFluids.add(fluidEntry);
        CompoundTag botariumData = new CompoundTag();
        botariumData.m_128365_("StoredFluids", storedFluids);
        // The new stack ends up with a single oxygen entry under BotariumData.
        suit.m_41784_().m_128365_("BotariumData", botariumData);

        player.m_8061_(EquipmentSlot.CHEST, suit);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Space suit (100% O2) -> CHEST for {}",
            player.m_7755_().getString());
    }

    // -----------------------------------------------------------------------
    // 3. Space pants -- LEGS slot
    // -----------------------------------------------------------------------

    private static void equipSpacePants(ServerPlayer player) {
        if (!player.m_6844_(EquipmentSlot.LEGS).m_41619_()) return;

        ItemStack pants = makeItem(SPACE_PANTS);
        if (pants.m_41619_()) return;

        player.m_8061_(EquipmentSlot.LEGS, pants);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Space pants -> LEGS for {}",
            player.m_7755_().getString());
    }

    // -----------------------------------------------------------------------
    // 4. Space boots -- FEET slot
    // -----------------------------------------------------------------------

    private static void equipSpaceBoots(ServerPlayer player) {
        if (!player.m_6844_(EquipmentSlot.FEET).m_41619_()) return;

        ItemStack boots = makeItem(SPACE_BOOTS);
        if (boots.m_41619_()) return;

        player.m_8061_(EquipmentSlot.FEET, boots);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Space boots -> FEET for {}",
            player.m_7755_().getString());
    }

    // -----------------------------------------------------------------------
    // 5. Zip Gun -- main inventory, pre-filled with oxygen.
    // -----------------------------------------------------------------------

    private static void addZipGun(ServerPlayer player) {
        // Skip if the player already carries a filled zip gun.
        for (ItemStack existing : player.m_150109_().f_35974_) {
            // Only a zip gun whose first stored fluid amount is above zero counts. An empty zip
            // gun does not stop another one being added.
            if (isFilledZipGun(existing)) return;
        }

        ItemStack zipGun = makeItem(ZIP_GUN);
        if (zipGun.m_41619_()) return;

        // ── NBT fluid priming ─────────────────────────────────────────────
        // Botarium fluid holder items store their tank as:
        //   BotariumData.StoredFluids = [ { Fluid: "<id>", Amount: <long> } ]
        // We inject this directly into the ItemStack NBT.
        CompoundTag fluidEntry = new CompoundTag();
        fluidEntry.m_128359_("Fluid", OXYGEN_FLUID_ID);
        // 3,000 units, the same fill as the gas tank.
        fluidEntry.m_128356_("Amount", TANK_STARTER_FILL_MB);
        ListTag storedFluids = new ListTag();
        storedFluids.add(fluidEntry);

        CompoundTag botariumData = new CompoundTag();
        botariumData.m_128365_("StoredFluids", storedFluids);
        zipGun.m_41784_().m_128365_("BotariumData", botariumData);

        player.m_150109_().m_36054_(zipGun);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Zip Gun (3000L O2) -> inventory for {}",
            player.m_7755_().getString());
    }

    /**
     * Filled means the first StoredFluids entry has an Amount above zero. The fluid id is not
     * checked, and any later entries are ignored.
     */
    private static boolean isFilledZipGun(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (!matchesId(stack, ZIP_GUN)) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("BotariumData")) return false;
        CompoundTag bd = tag.m_128469_("BotariumData");
        if (!bd.m_128441_("StoredFluids")) return false;
        // Entries are read as compound tags (NBT type 10), matching the { Fluid, Amount } entries
        // this class writes.
        ListTag sf = bd.m_128437_("StoredFluids", 10);
        return !sf.isEmpty() && sf.m_128728_(0).m_128454_("Amount") > 0;
    }

    // -----------------------------------------------------------------------
    // 6. Large gas tank -- main inventory, pre-filled to TANK_STARTER_FILL_MB.
    // -----------------------------------------------------------------------

    private static void addGasTank(ServerPlayer player) {
        // Skip if the player already carries a filled tank.
        for (ItemStack existing : player.m_150109_().f_35974_) {
            if (isFilledGasTank(existing)) return;
        }

        ItemStack tank = makeItem(LARGE_GAS_TANK);
        if (tank.m_41619_()) return;

        // ── NBT fluid priming ─────────────────────────────────────────────
        // Botarium fluid holder items store their tank as:
        //   BotariumData.StoredFluids = [ { Fluid: "<id>", Amount: <long> } ]
        // We inject this directly into the ItemStack NBT.
        CompoundTag fluidEntry = new CompoundTag();
        fluidEntry.m_128359_("Fluid", OXYGEN_FLUID_ID);
        fluidEntry.m_128356_("Amount", TANK_STARTER_FILL_MB);
        ListTag storedFluids = new ListTag();
        storedFluids.add(fluidEntry);

        CompoundTag botariumData = new CompoundTag();
        botariumData.m_128365_("StoredFluids", storedFluids);
        tank.m_41784_().m_128365_("BotariumData", botariumData);

        player.m_150109_().m_36054_(tank);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Gas tank (3K O2) -> inventory for {}",
            player.m_7755_().getString());
    }

    /**
     * Same rule as isFilledZipGun, applied to the large gas tank. Keep it in step with the NBT
     * layout written in addGasTank.
     */
    private static boolean isFilledGasTank(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (!matchesId(stack, LARGE_GAS_TANK)) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("BotariumData")) return false;
        CompoundTag bd = tag.m_128469_("BotariumData");
        if (!bd.m_128441_("StoredFluids")) return false;
        ListTag sf = bd.m_128437_("StoredFluids", 10);
        return !sf.isEmpty() && sf.m_128728_(0).m_128454_("Amount") > 0;
    }


    // -----------------------------------------------------------------------
    // 7. Large Lithium battery -- main inventory, pre-charged to 1,800,000 EU
    //    via GregTech's 'Charge' NBT key.
    // -----------------------------------------------------------------------

    private static void addLargeLithiumBattery(ServerPlayer player) {
        // Skip if the player already carries a charged lithium battery.
        for (ItemStack existing : player.m_150109_().f_35974_) {
            if (isChargedLargeLithiumBattery(existing)) return;
        }

        // This id is repeated in isChargedLargeLithiumBattery. Change both together, or the
        // already-carried check never matches.
        ItemStack battery = makeItem("gtceu:hv_lithium_battery");
        if (battery.m_41619_()) return;

        // Set the 'Charge' key on the GT battery NBT.
        battery.m_41784_().m_128356_("Charge", 1_800_000L);

        player.m_150109_().m_36054_(battery);
        DeepSpaceMod.LOGGER.debug("[StarterGear] Large Lithium Battery (1,800,000 EU) -> inventory for {}",
            player.m_7755_().getString());
    }

    /**
     * Charged means a 'Charge' key above zero at the top level of the stack tag, which is where
     * addLargeLithiumBattery writes it.
     */
    private static boolean isChargedLargeLithiumBattery(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (rl == null || !rl.toString().equals("gtceu:hv_lithium_battery")) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("Charge") && tag.m_128454_("Charge") > 0;
    }


    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    /** Returns true if {@code stack}'s registry ID matches {@code id}. */
    private static boolean matchesId(ItemStack stack, String id) {
        // A stack whose item has no registry key never matches.
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return rl != null && rl.toString().equals(id);
    }

    /**
     * Create a single-count ItemStack from the registered item named {@code id}.
     * Returns an empty stack if the item is not registered -- callers must
     * treat this as "skip this item".
     */
    private static ItemStack makeItem(String id) {
        // A null lookup and Items.f_41852_ both count as not found. A mistyped id therefore gives
        // a warning and an empty stack, not an item.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) {
            DeepSpaceMod.LOGGER.warn("[StarterGear] Item not found: {}", id);
            // This returned stack is shared. Callers only test it for emptiness and return, so it
            // is never tagged or equipped.
            return ItemStack.f_41583_;
        }
        // The count is always one.
        return new ItemStack(item);
    }
}
