package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.gui.ThrusterFluidMenu;
import com.eltavia.gui.ThrusterUraniumMenu;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidActionResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

public class ShipThrusterBlockEntity extends BlockEntity implements MenuProvider {

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    // 128 buckets = 128 * 1000 mB = 128000 mB
    public static final int FLUID_CAPACITY = 128_000;

    // Fluid names for tier validation
    private static final String FLUID_AD_ASTRA_FUEL = "ad_astra:fuel";
    private static final String FLUID_GTCEU_ROCKET = "gtceu:rocket_fuel";
    private static final String FLUID_STAR_MATTER = "gtceu:star_matter";

    // T3 EU warm-up requirement: 131072 EU at 1 amp = 131072 EU per tick
    public static final long T3_WARMUP_AMPERAGE = 1L;
    public static final long T3_WARMUP_VOLTAGE = 131_072L;

    // =========================================================================
    // FLUID TANK
    // =========================================================================

    /**
     * 128-bucket fluid tank for T1 (Ad Astra fuel / GTCEu rocket fuel) and T4 (Star Matter).
     * T2 and T3 do not expose a fluid tank.
     */
    private final FluidTank fluidTank = new FluidTank(FLUID_CAPACITY) {
        @Override
        public boolean isFluidValid(FluidStack stack) {
            // Validity reads the current tier on every call, so fluid already in the tank is kept
            // when the tier changes. Because FluidTank holds one fluid at a time, Ad Astra fuel
            // and GTCEu rocket fuel cannot be mixed until the tank is empty.
            if (stack.isEmpty()) return false;
            if (tier == 1) return isRocketFuel(stack);
            if (tier == 4) return isStarMatter(stack);
            return false;
        }

        @Override
        protected void onContentsChanged() {
            m_6596_();
        }
    };

    private LazyOptional<IFluidHandler> fluidOptional =
            LazyOptional.of(() -> new InsertOnlyFluidHandler(fluidTank));

    // Separate item handler for bucket slot on T1 and T4
    private final ItemStackHandler bucketHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @Nonnull ItemStack stack) {
            // Only valid on T1 and T4 thrusters, and only for fluid containers
            if (tier != 1 && tier != 4) return false;
            // Any fluid container is accepted whatever it holds. A container with the wrong fluid
            // is then left in place by processBucketSlot.
            return stack.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER_ITEM).isPresent();
        }
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    private LazyOptional<IItemHandler> bucketOptional =
            LazyOptional.of(this::createBucketAutomationHandler);

    private IItemHandler createBucketAutomationHandler() {
        return new InsertOnlyItemHandler(bucketHandler) {
            @Override public ItemStack extractItem(int slot, int amount, boolean sim) {
                return isSpentContainer(bucketHandler.getStackInSlot(slot))
                        ? bucketHandler.extractItem(slot, amount, sim) : ItemStack.f_41583_;
            }
        };
    }

    private boolean isSpentContainer(ItemStack stack) {
        if (stack.m_41619_()) return false;
        FluidStack contained = FluidUtil.getFluidContained(stack).orElse(FluidStack.EMPTY);
        return contained.isEmpty()
                || !((tier == 1 && isRocketFuel(contained)) || (tier == 4 && isStarMatter(contained)));
    }

    // =========================================================================
    // ITEM HANDLER — T2 uranium slot (max 64 ingots, uranium only)
    // =========================================================================

    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @Nonnull ItemStack stack) {
            // The tier is checked on each insert, so a handler obtained before setTier still
            // follows the new tier.
            if (tier != 2) return false;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (key == null) return false;
            String id = key.toString();
            // These are compared against the full "namespace:path" registry key.
            return "gtceu:uranium_ingot".equals(id)
                    || "gtceu:uranium_235_ingot".equals(id);
        }
        @Override
        public int getSlotLimit(int slot) {
            // The item's own maximum stack size also bounds the slot.
            return 64; // allow stacking
        }
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    private LazyOptional<IItemHandler> itemOptional =
            LazyOptional.of(() -> new InsertOnlyItemHandler(itemHandler));

    // =========================================================================
    // STATE
    // =========================================================================

    private int tier = 1;
    private boolean firing = false;
    private boolean warmingUp = false;

    // T3 EU state
    private boolean euAvailable = false;
    private int uraniumDrainTick = 0;

    // T3 energy accumulation (resets each server tick)
    private long energyReceivedThisTick = 0L;

    // Wireless owner UUID
    @Nullable
    private UUID ownerUUID = null;

    // =========================================================================
    // T3 ENERGY CONTAINER — EU integration via GTCEu IEnergyContainer
    // =========================================================================

    /**
     * EU energy container exposed on T3 Ship Thrusters only.
     * Accepts EU from GTCEu cables and machines only while warming up;
     * the amount received is reset every server tick.
     */
    private final IEnergyContainer t3EnergyContainer = new IEnergyContainer() {

        // Called by GTCEu network to push energy into this container
        @Override
        public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
            if (!warmingUp || tier != 3) return 0L;
            // Lower-voltage packets are refused outright rather than partly accepted. Higher
            // voltages pass this check.
            if (voltage < T3_WARMUP_VOLTAGE) return 0L;
            // Amps still needed this tick, counted in whole warm-up amps
            long needed = T3_WARMUP_AMPERAGE - energyReceivedThisTick / T3_WARMUP_VOLTAGE;
            if (needed <= 0) return 0L;
            long accepted = Math.min(amperage, needed);
            // This adds the offered voltage, not the warm-up voltage. One amp at a higher voltage
            // therefore records more than 131072 EU for the tick.
            energyReceivedThisTick += accepted * voltage;
            return accepted;
        }

        @Override
        public boolean inputsEnergy(Direction side) {
            return warmingUp && tier == 3;
        }

        @Override
        public boolean outputsEnergy(Direction side) {
            return false; // thruster is not a producer
        }

        // Adds to this tick's received energy — returns amount actually added
        @Override
        public long changeEnergy(long energyToAdd) {
            // Energy added here is capped at 131072 per tick by getEnergyCanBeInserted.
            if (energyToAdd <= 0) return 0L;
            if (!warmingUp || tier != 3) return 0L;
            long canAdd = getEnergyCanBeInserted();
            long added = Math.min(energyToAdd, canAdd);
            energyReceivedThisTick += added;
            return added;
        }

        @Override
        public long getEnergyCanBeInserted() {
            if (!warmingUp || tier != 3) return 0L;
            long capacity = T3_WARMUP_AMPERAGE * T3_WARMUP_VOLTAGE;
            return Math.max(0L, capacity - energyReceivedThisTick);
        }

        @Override
        public long getEnergyCapacity() {
            return T3_WARMUP_AMPERAGE * T3_WARMUP_VOLTAGE;
        }

        @Override
        public long getEnergyStored() {
            // This reports only what was received this tick. The tick resets it to 0, so nothing
            // is stored across ticks.
            return energyReceivedThisTick;
        }

        @Override
        public long getInputAmperage() {
            return T3_WARMUP_AMPERAGE;
        }

        @Override
        public long getInputVoltage() {
            return T3_WARMUP_VOLTAGE;
        }
    };

    // Re-created in reviveCaps() below.
    private LazyOptional<IEnergyContainer> energyOptional =
            LazyOptional.of(() -> t3EnergyContainer);
    // =========================================================================
    // GTM Things / GTnA — Ship Cover support (T3 Ship Thruster only)
    // =========================================================================

    /**
     * Cover holder — only active on T3 Ship Thrusters when GTM Things or GTnA is loaded.
     * Null on all other tiers and when neither integration mod is present.
     * Accessed via getCoverHolder() which lazy-initialises on first use.
     */
    private EltaViaCoverHolder coverHolder;

    /**
     * Cap that exposes the cover holder to GTCEu.
     * Re-created on cap revive via reviveCaps().
     */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    /**
     * Lazy-initializing accessor for the cover holder.
     * Returns null for non-T3 thrusters or when neither GTM Things nor GTnA is loaded.
     */
    public EltaViaCoverHolder getCoverHolder() {
        // Tier is checked before the holder is created, so non-T3 thrusters never get a holder.
        // Once created, the holder is kept even if the tier changes.
        if (tier != 3) return null;
        if (coverHolder == null && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder = new EltaViaCoverHolder(this);
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
        return coverHolder;
    }
    private static final String NBT_TIER = "Tier";
    private static final String NBT_FIRING = "Firing";
    private static final String NBT_FLUID = "Fluid";
    private static final String NBT_ITEMS = "Items";
    private static final String NBT_BUCKET = "BucketSlot";

    // 0.8 mB/tick warm-up drain, fractional part accumulated between ticks
    private static final float FLUID_DRAIN_MB_PER_TICK = 0.8f;
    private float fluidDrainAccumulator = 0.0f;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    public ShipThrusterBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_THRUSTER.get(), pos, state);
    }

    // =========================================================================
    // TICK
    // =========================================================================

    public static void tick(Level level, BlockPos pos, BlockState state, ShipThrusterBlockEntity be) {
        if (level.f_46443_) return;

        // Let cover holder tick any internal state
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && be.tier == 3 && be.coverHolder != null) {
            be.coverHolder.serverTick();
        }

        // T1 / T4: process bucket slot for automation-friendly fluid intake
        if (be.tier == 1 || be.tier == 4) {
            be.processBucketSlot();
        }

        // --- Warm-up drain (T1 and T4 only) ---
        // 0.8 mB/tick, fractional accumulated in fluidDrainAccumulator
        if (be.warmingUp && (be.tier == 1 || be.tier == 4)) {
            // Drains about 4 mB every 5 ticks: 0.8 drains nothing, then 1.6, 1.4, 1.2 and 1.0 each
            // drain 1 mB, with 0.6, 0.4, 0.2 and 0 carried over.
            be.fluidDrainAccumulator += FLUID_DRAIN_MB_PER_TICK;
            int drainNow = (int) be.fluidDrainAccumulator;
            if (drainNow >= 1) {
                be.fluidDrainAccumulator -= drainNow;
                // consumeFluid is all-or-nothing: with less than drainNow left, nothing is drained
                // and the carried fraction is already spent. Warm-up is not cleared here.
                if (!be.consumeFluid(drainNow)) {
                    // Tank emptied during warm-up
                    EltaViaMod.LOGGER.debug("[EltaVia] T{} thruster at {} tank empty during warmup",
                            be.tier, pos);
                }
            }
        }

        // --- T3 EU warm-up check ---
        // euAvailable is true if 131072 EU were received this tick
        if (be.tier == 3) {
            // This compares against the voltage alone, which equals the per-tick requirement only
            // while T3_WARMUP_AMPERAGE is 1. The flag must be read before the reset below;
            // reversing the two lines would always leave it false.
            be.euAvailable = be.energyReceivedThisTick >= T3_WARMUP_VOLTAGE;
            if (be.warmingUp && !be.euAvailable) {
                EltaViaMod.LOGGER.debug("[EltaVia] T3 thruster at {} insufficient EU this tick ({} / {} EU)",
                        pos, be.energyReceivedThisTick, T3_WARMUP_VOLTAGE);
            }
            // Reset accumulator for next tick (only matters during warm-up but harmless always)
            be.energyReceivedThisTick = 0L;
        }

        // --- T2 uranium burn-down (only while actively firing) ---
        if (!be.firing) return;

        if (be.tier == 2) {
            be.uraniumDrainTick++;
            // One ingot is burned per 1200 firing ticks. Firing stops only when a drain finds the
            // slot already empty, so a single ingot keeps the thruster firing until tick 2400.
            if (be.uraniumDrainTick >= 1200) {
                be.uraniumDrainTick = 0;
                if (!be.drainOneUraniumIngot()) {
                    // Out of fuel mid-flight
                    be.firing = false;
                    be.m_6596_();
                    EltaViaMod.LOGGER.warn("[EltaVia] T2 thruster at {} ran out of uranium!", pos);
                }
            }
        }
    }

    // =========================================================================
    // BUCKET SLOT PROCESSING
    // =========================================================================

    /**
     * Each server tick, check the bucket slot for a fluid container.
     * If the contained fluid matches the required type for this tier and the
     * tank has room, drain 1000 mB from the container into the tank.
     * The emptied container replaces the item in the slot.
     *
     * Only active on T1 and T4 thrusters. T2 and T3 leave bucketHandler empty.
     */
    private void processBucketSlot() {
        ItemStack inSlot = bucketHandler.getStackInSlot(0);
        if (inSlot.m_41619_()) return;

        LazyOptional<IFluidHandlerItem> fluidCap = inSlot.getCapability(
                net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER_ITEM);
        if (!fluidCap.isPresent()) return;

        fluidCap.ifPresent(handler -> {
            // Check what fluid is in the container
            FluidStack contained = handler.getFluidInTank(0);
            if (contained.isEmpty()) return;

            boolean valid = (tier == 1 && isRocketFuel(contained))
                         || (tier == 4 && isStarMatter(contained));
            if (!valid) return;

            // How many mB can we accept this tick? (bucket = 1000 mB)
            int space = fluidTank.getCapacity() - fluidTank.getFluidAmount();
            // A full bucket moves only when the tank has at least 1000 mB of room. At 127500 mB
            // stored, space is 500, the simulated drain returns at most 500, and the check below
            // skips it.
            int toDrain = Math.min(1000, space);
            if (toDrain <= 0) return;

            // Simulate drain from the item
            FluidStack drained = handler.drain(toDrain, IFluidHandler.FluidAction.SIMULATE);
            // Partly filled containers that hold less than 1000 mB are never emptied through this
            // slot.
            if (drained.isEmpty() || drained.getAmount() < 1000) return;

            // Execute drain from item and fill into tank
            handler.drain(toDrain, IFluidHandler.FluidAction.EXECUTE);
            // The tank is filled with the simulated stack, so this relies on the executed drain
            // matching the simulation.
            fluidTank.fill(drained, IFluidHandler.FluidAction.EXECUTE);

            // Replace item with emptied container
            ItemStack result = handler.getContainer();
            if (result.m_41619_()) result = new ItemStack(Items.f_42446_);
            bucketHandler.setStackInSlot(0, result);

            m_6596_();
        });
    }

    // =========================================================================
    // FUEL CONSUMPTION
    // =========================================================================

    /**
     * Checks whether this thruster still has fuel while firing.
     * Returns false if fuel has run out mid-flight.
     */
    public boolean consumeFuelTick() {
        return switch (tier) {
            // This only checks and consumes nothing. Firing continues down to the last
            // millibucket, while hasFuelToStart requires 1000 mB.
            case 1 -> fluidTank.getFluidAmount() > 0;
            case 2 -> countUranium() > 0;
            // This reads the value computed in the previous server tick's T3 check.
            case 3 -> euAvailable;
            case 4 -> fluidTank.getFluidAmount() > 0;
            default -> false;
        };
    }

    /** Drains mB from the fluid tank. Returns false if insufficient. */
    private boolean consumeFluid(int mb) {
        if (fluidTank.getFluidAmount() >= mb) {
            fluidTank.drain(mb, IFluidHandler.FluidAction.EXECUTE);
            m_6596_();
            return true;
        }
        return false;
    }

    /** Removes one uranium ingot from the item slot. Returns false if none left. */
    private boolean drainOneUraniumIngot() {
        ItemStack slot = itemHandler.getStackInSlot(0);
        if (slot.m_41619_()) return false;
        itemHandler.extractItem(0, 1, false);
        return true;
    }

    /** Returns the count of uranium ingots remaining in the T2 slot. */
    public int countUranium() {
        return itemHandler.getStackInSlot(0).m_41613_();
    }

    // =========================================================================
    // FUEL VALIDATION HELPERS
    // =========================================================================

    private boolean isRocketFuel(FluidStack stack) {
        ResourceLocation key = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
        if (key == null) return false;
        String id = key.toString();
        return FLUID_AD_ASTRA_FUEL.equals(id) || FLUID_GTCEU_ROCKET.equals(id);
    }

    private boolean isStarMatter(FluidStack stack) {
        ResourceLocation key = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
        return key != null && FLUID_STAR_MATTER.equals(key.toString());
    }

    // =========================================================================
    // BUCKET AUTO-FILL
    // =========================================================================

    /**
     * Empties up to 1000 mB from the held container into the tank.
     * Returns true if fluid was transferred, false otherwise.
     */
    public boolean tryFillFromBucket(ItemStack held, Player player) {
        // The tier check avoids touching the container on tiers with no tank.
        if (tier != 1 && tier != 4) return false;

        // Leftover or returned containers go into the player's inventory. The tank's isFluidValid
        // filters the fluid by tier.
        FluidActionResult result = FluidUtil.tryEmptyContainerAndStow(
                held, fluidTank, new InvWrapper(player.m_150109_()), 1000, player, true);

        if (result.isSuccess()) {
            player.m_21008_(InteractionHand.MAIN_HAND, result.getResult());
            m_6596_();
            return true;
        }
        return false;
    }

    // =========================================================================
    // CAPABILITIES
    // =========================================================================

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The tier is evaluated on every lookup. setTier does not invalidate the optionals, so
        // handlers already handed out stay live and rely on their own tier checks.
        if (cap == ForgeCapabilities.FLUID_HANDLER && (tier == 1 || tier == 4)) {
            return fluidOptional.cast();
        }
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            if (tier == 1 || tier == 4) {
                return bucketOptional.cast();
            }
            if (tier == 2) {
                return itemOptional.cast();
            }
            // T3: no item slots
        }
        // T3: expose EU energy container to GTCEu cables and machines
        if (tier == 3 && EltaViaMod.GTCEU_LOADED) {
            Capability<IEnergyContainer> gtCap = GTCapability.CAPABILITY_ENERGY_CONTAINER;
            if (cap == gtCap) {
                return energyOptional.cast();
            }
        }
        // T3: expose cover holder when GTM Things or GTnA is loaded
        if (tier == 3 && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && cap == GTCapability.CAPABILITY_COVERABLE) {
            // Lazy-init the holder; this also creates coverableCap
            getCoverHolder();
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        fluidOptional.invalidate();
        bucketOptional.invalidate();
        itemOptional.invalidate();
        energyOptional.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // The handler and energy optionals are invalidated in invalidateCaps and rebuilt here. The cover cap is
        // rebuilt only if a holder exists; otherwise it is built on the first getCoverHolder call.
        fluidOptional = LazyOptional.of(() -> new InsertOnlyFluidHandler(fluidTank));
        bucketOptional = LazyOptional.of(this::createBucketAutomationHandler);
        itemOptional = LazyOptional.of(() -> new InsertOnlyItemHandler(itemHandler));
        energyOptional = LazyOptional.of(() -> t3EnergyContainer);
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Tell the cover holder its block entity has been loaded.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null) {
            coverHolder.onLoad();
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // The holder is told of removal only if it was ever created.
        if (coverHolder != null) {
            coverHolder.onRemoved();
        }
    }

    // =========================================================================
    // MENU PROVIDER
    // =========================================================================

    @Override
    public Component m_5446_() {
        // The key is built from the tier; tier 2 gives "block.eltavia.ship_thruster_t2", so each
        // tier needs its own entry.
        return Component.m_237115_("block.eltavia.ship_thruster_t" + tier);
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // Callers must handle null. Tier 3 and any tier outside 1 to 4 open no menu.
        return switch (tier) {
            case 1, 4 -> new ThrusterFluidMenu(id, inv, this);
            case 2    -> new ThrusterUraniumMenu(id, inv, this);
            default   -> null; // T3 has no GUI
        };
    }

    // =========================================================================
    // GETTERS / SETTERS
    // =========================================================================

    public int getTier()                       { return tier; }
    public boolean isFiring()                  { return firing; }
    public boolean isWarmingUp()               { return warmingUp; }
    public void setWarmingUp(boolean v)        { this.warmingUp = v; m_6596_(); }
    /**
     * The T3 branch of tick overwrites this every server tick.
     */
    public void setEuAvailable(boolean v)      { this.euAvailable = v; }
    public FluidTank getFluidTank()            { return fluidTank; }
    public ItemStackHandler getItemHandler()   { return itemHandler; }
    public ItemStackHandler getBucketHandler() { return bucketHandler; }
    @Nullable public UUID getOwnerUUID()       { return ownerUUID; }
    public void setOwnerUUID(UUID uuid)        { this.ownerUUID = uuid; m_6596_(); }

    public void setTier(int t) {
        this.tier = t;
        m_6596_();
    }

    public void startFiring() {
        this.firing = true;
        // Restarting resets the burn counter, so a stop and restart delays the next ingot by a
        // full 1200 ticks.
        this.uraniumDrainTick = 0;
        m_6596_();
    }

    public void stopFiring() {
        this.firing = false;
        m_6596_();
    }

    /** True if this thruster type has sufficient fuel to begin a burn. */
    public boolean hasFuelToStart() {
        return switch (tier) {
            // Ignition needs a full bucket's worth. Afterwards consumeFuelTick accepts any amount
            // above zero.
            case 1 -> fluidTank.getFluidAmount() >= 1000;
            case 2 -> countUranium() >= 1;
            // Tier 3 always reports true here, so lack of EU shows up only through euAvailable.
            case 3 -> true; // EU check happens during warm-up, not at ignition
            case 4 -> fluidTank.getFluidAmount() >= 1000;
            default -> false;
        };
    }

    // =========================================================================
    // NBT
    // =========================================================================

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(NBT_TIER, tier);
        tag.m_128379_(NBT_FIRING, firing);
        tag.m_128379_("WarmingUp", warmingUp);
        tag.m_128365_(NBT_FLUID, fluidTank.writeToNBT(new CompoundTag()));
        tag.m_128365_(NBT_ITEMS, itemHandler.serializeNBT());
        tag.m_128365_(NBT_BUCKET, bucketHandler.serializeNBT());
        if (ownerUUID != null) tag.m_128362_("WirelessOwner", ownerUUID);
        // Cover state — only present on T3 when GTM Things or GTnA is loaded
        if (coverHolder != null) {
            coverHolder.saveToTag(tag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Tier must be read before the cover check below, which requires tier 3.
        tier = tag.m_128451_(NBT_TIER);
        firing = tag.m_128471_(NBT_FIRING);
        warmingUp = tag.m_128471_("WarmingUp");
        fluidTank.readFromNBT(tag.m_128469_(NBT_FLUID));
        itemHandler.deserializeNBT(tag.m_128469_(NBT_ITEMS));
        bucketHandler.deserializeNBT(tag.m_128469_(NBT_BUCKET));
        // An absent key keeps the previous owner instead of clearing it.
        if (tag.m_128403_("WirelessOwner")) ownerUUID = tag.m_128342_("WirelessOwner");
        // Restore cover state (T3 with GTM Things or GTnA only).
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && tier == 3 && tag.m_128441_("EltaViaCovers")) {
            // Non-null here because the same mod and tier conditions that getCoverHolder requires
            // are checked above.
            getCoverHolder().loadFromTag(tag);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // This tag carries only tier, owner and cover state. Tank, slots, firing and warm-up flags
        // are not included.
        CompoundTag tag = super.m_5995_();
        tag.m_128405_(NBT_TIER, tier);
        if (ownerUUID != null) tag.m_128362_("WirelessOwner", ownerUUID);
        // Include cover state in the update tag sent to the client.
        if (coverHolder != null) {
            coverHolder.saveToTag(tag);
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        // Tier is applied before the cover check, which depends on it. A tag without a tier keeps
        // the current one.
        if (tag.m_128441_(NBT_TIER)) tier = tag.m_128451_(NBT_TIER);
        if (tag.m_128403_("WirelessOwner")) ownerUUID = tag.m_128342_("WirelessOwner");
        // Apply cover state from the update tag on the client side.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && tier == 3 && tag.m_128441_("EltaViaCovers")) {
            getCoverHolder().loadFromTag(tag);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // =========================================================================
    // INSERT-ONLY WRAPPERS
    // =========================================================================

    private static class InsertOnlyFluidHandler implements IFluidHandler {
        private final FluidTank inner;
        InsertOnlyFluidHandler(FluidTank inner) { this.inner = inner; }

        @Override public int getTanks() { return inner.getTanks(); }
        @Override public FluidStack getFluidInTank(int tank) { return inner.getFluidInTank(tank); }
        @Override public int getTankCapacity(int tank) { return inner.getTankCapacity(tank); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return inner.isFluidValid(tank, stack); }
        /**
         * Filling passes through, so the tank's tier and fluid rules still apply. Only draining is
         * blocked.
         */
        @Override public int fill(FluidStack resource, FluidAction action) { return inner.fill(resource, action); }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
    }

    private static class InsertOnlyItemHandler implements IItemHandler {
        private final net.minecraftforge.items.ItemStackHandler inner;
        InsertOnlyItemHandler(net.minecraftforge.items.ItemStackHandler inner) { this.inner = inner; }

        @Override public int getSlots() { return inner.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return inner.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) { return inner.insertItem(slot, stack, sim); }
        @Override public int getSlotLimit(int slot) { return inner.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @Nonnull ItemStack stack) { return inner.isItemValid(slot, stack); }
        /**
         * Outside extraction always yields nothing. Internal code works on the inner handlers
         * directly to remove ingots and swap buckets.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean sim) { return ItemStack.f_41583_; }
    }
}
