/*
 * Mining laser that decides which blocks it may cut and collects fluid source blocks into a 64,000
 * mB tank instead of leaving them in the world. It overrides the ShipLaserBlockEntity hooks
 * isMineable, hasFluidSpace and processFluidBlock, and reports isSalvage as false. Each server
 * tick first pushes tank contents into neighbouring fluid handlers, then runs the inherited
 * serverTick. Other blocks can only drain the tank, through an extract-only handler exposed as the
 * fluid capability. The full tank is kept in saved data, while the update tag carries only its
 * amount, capacity and fluid id.
 */
package com.eltavia.blockentity;

import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.registries.ForgeRegistries;

public class ShipMiningLaserBlockEntity extends ShipLaserBlockEntity {

    // ── Fluid tank ────────────────────────────────────────────────────────────

    private final FluidTank fluidTank = new FluidTank(64_000) {
        // Every change to the tank contents runs m_6596_. When the level is present and its
        // f_46443_ flag is false, it also calls m_7260_ and m_46672_ with the current state. Fills
        // from processFluidBlock and drains by neighbours or automation all pass through here.
        @Override protected void onContentsChanged() {
            m_6596_();
            if (f_58857_ != null && !f_58857_.f_46443_) {
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
                f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
            }
        }
    };

    /**
     * Handler exposed to other blocks. It reports the one tank but rejects every fill, because
     * isFluidValid is false and fill returns 0. Fluid therefore only enters through
     * processFluidBlock and only leaves by draining.
     */
    private final IFluidHandler automationHandler = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Nonnull @Override public FluidStack getFluidInTank(int tank) { return fluidTank.getFluid(); }
        @Override public int getTankCapacity(int tank) { return fluidTank.getCapacity(); }
        @Override public boolean isFluidValid(int tank, @Nonnull FluidStack stack) { return false; }
        @Override public int fill(@Nonnull FluidStack resource, @Nonnull FluidAction action) { return 0; }
        @Nonnull @Override public FluidStack drain(@Nonnull FluidStack resource, @Nonnull FluidAction action) {
            // An empty request stack drains as much as possible of whatever the tank holds.
            // Otherwise the FluidTank drains only when the requested fluid matches its contents.
            return resource.isEmpty()
                ? fluidTank.drain(Integer.MAX_VALUE, action)
                : fluidTank.drain(resource, action);
        }
        @Nonnull @Override public FluidStack drain(int maxDrain, @Nonnull FluidAction action) {
            return fluidTank.drain(maxDrain, action);
        }
    };

    /**
     * Not final because reviveCaps replaces it after invalidateCaps. Every instance wraps the same
     * automationHandler and therefore the same tank.
     */
    private LazyOptional<IFluidHandler> fluidCap = LazyOptional.of(() -> automationHandler);

    // ── Mineable block tags ───────────────────────────────────────────────────

    private static final List<TagKey<Block>> MINING_TAGS = List.of(
        BlockTags.f_144266_,
        BlockTags.f_144267_,
        BlockTags.f_13047_,
        BlockTags.f_13029_,
        BlockTags.f_144274_,
        BlockTags.create(new ResourceLocation("minecraft", "ores")),
        BlockTags.create(new ResourceLocation("forge",     "ores")),
        BlockTags.create(new ResourceLocation("forge",     "stone")),
        BlockTags.create(new ResourceLocation("forge",     "gravel")),
        BlockTags.create(new ResourceLocation("forge",     "netherrack")),
        BlockTags.create(new ResourceLocation("gtceu",     "ores"))
    );

    /**
     * Matched against the registry path only, ignoring the namespace. A block from any namespace
     * whose path is "stone" counts as natural.
     */
    private static final List<String> NATURAL_PATHS = List.of(
        "stone", "granite", "diorite", "andesite", "deepslate", "tuff", "calcite",
        "basalt", "smooth_basalt", "blackstone",
        "gravel", "clay", "mud", "muddy_mangrove_roots",
        "obsidian", "crying_obsidian",
        "snow_block", "snow", "ice", "packed_ice", "blue_ice",
        "netherrack", "soul_sand", "soul_soil", "magma_block", "nether_gold_ore", "ancient_debris",
        "end_stone",
        "dirt_path", "grass_block", "mycelium", "podzol", "rooted_dirt", "coarse_dirt",
        "sandstone", "red_sandstone", "dirt"
    );

    public ShipMiningLaserBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_MINING_LASER.get(), pos, state);
    }

    @Override public boolean isSalvage() { return false; }

    /**
     * Checks in order. States where m_60795_ is true are rejected, and any state whose fluid state
     * reports m_76170_ is accepted. Next comes any match in MINING_TAGS, then a registry path
     * ending in "_ore" or starting with "ore_" (such as "deepslate_iron_ore"), and last the
     * NATURAL_PATHS list.
     */
    @Override
    protected boolean isMineable(BlockState state, Level level) {
        if (state.m_60795_()) return false;
        if (state.m_60819_().m_76170_()) return true;
        Block block = state.m_60734_();
        for (TagKey<Block> tag : MINING_TAGS) {
            if (state.m_204336_(tag)) return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id != null) {
            String ns = id.m_135815_();
            if (ns.endsWith("_ore") || ns.startsWith("ore_")) return true;
        }
        return isNaturalBlock(block);
    }

    /**
     * Runs the same sequence of checks as isMineable but is static, so it needs no instance. The
     * salvage laser treats every block this accepts as off-limits.
     */
    public static boolean isMineableStatic(BlockState state, Level level) {
        if (state.m_60795_()) return false;
        if (state.m_60819_().m_76170_()) return true;
        Block block = state.m_60734_();
        for (TagKey<Block> tag : MINING_TAGS) {
            if (state.m_204336_(tag)) return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id != null) {
            String ns = id.m_135815_();
            if (ns.endsWith("_ore") || ns.startsWith("ore_")) return true;
        }
        return isNaturalBlock(block);
    }

    /**
     * Blocks with no registry key are not natural; anything else is a plain list lookup on the
     * path.
     */
    private static boolean isNaturalBlock(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) return false;
        return NATURAL_PATHS.contains(id.m_135815_());
    }

    /**
     * Takes 1000 mB per source block and removes the block only when the whole amount fits. The
     * SIMULATE pass guards against a partial fill. A FluidTank also refuses a fluid different from
     * its contents, so a tank holding water returns false for lava. Returning false leaves the
     * block in place. A fluid equal to Fluids.f_76191_ returns true without touching the tank or
     * the world.
     */
    @Override
    protected boolean processFluidBlock(BlockState state, BlockPos target, ServerLevel level) {
        FluidState fluidState = state.m_60819_();
        Fluid fluid = fluidState.m_76152_();
        if (fluid == Fluids.f_76191_) return true;

        FluidStack toInsert = new FluidStack(fluid, 1000);
        int filled = fluidTank.fill(toInsert, IFluidHandler.FluidAction.SIMULATE);
        if (filled < 1000) return false;

        fluidTank.fill(toInsert, IFluidHandler.FluidAction.EXECUTE);
        // Sets the target to the default state of Blocks.f_50016_ with flag value 3, only after
        // the EXECUTE fill has run.
        level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
        return true;
    }

    /**
     * States whose fluid lacks m_76170_ need no room and pass. Fluid states need a full 1000 mB
     * free: with the 64,000 capacity, 63,000 stored passes and 63,001 fails. Only the amount is
     * checked, not the fluid type.
     */
    @Override
    protected boolean hasFluidSpace(BlockState state) {
        if (!state.m_60819_().m_76170_()) return true;
        return fluidTank.getFluidAmount() + 1000 <= fluidTank.getCapacity();
    }

    // ── Ticker ────────────────────────────────────────────────────────────────

    public static void tickServer(Level level, BlockPos pos, BlockState state, ShipMiningLaserBlockEntity be) {
        // Static entry point for the block's ticker, forwarding to the instance serverTick.
        be.serverTick(level, pos, state);
    }

    @Override
    protected void serverTick(Level level, BlockPos pos, BlockState state) {
        // Neighbours are served first, and only when the level's f_46443_ flag is false; the
        // inherited serverTick runs afterwards either way.
        if (!level.f_46443_) pushFluidToNeighbors();
        super.serverTick(level, pos, state);
    }

    /**
     * Visits the six directions in Direction.values() order and offers each neighbour at most 100
     * mB, so up to 600 mB can leave per tick. Example: with 250 mB stored, a neighbour simulates
     * taking 60, the tank drains 60, the real fill takes 55, and the other 5 go back into the
     * tank.
     */
    private void pushFluidToNeighbors() {
        if (this.f_58857_ == null) return;
        if (fluidTank.getFluidAmount() <= 0) return;

        for (Direction dir : Direction.values()) {
            // Stops early once an earlier neighbour has emptied the tank.
            if (fluidTank.getFluidAmount() <= 0) break;
            BlockEntity neighbor = this.f_58857_.m_7702_(this.f_58858_.m_121945_(dir));
            if (neighbor == null || neighbor == this) continue;

            // The neighbour's handler is requested on its face pointing back at this block,
            // dir.m_122424_().
            IFluidHandler handler = neighbor
                .getCapability(ForgeCapabilities.FLUID_HANDLER, dir.m_122424_())
                .orElse(null);
            if (handler == null) continue;

            FluidStack offer = new FluidStack(
                fluidTank.getFluid(),
                Math.min(100, fluidTank.getFluidAmount())
            );
            // Simulating first limits the drain to what the neighbour claims it can take. The
            // refund below covers a neighbour that then accepts less than it simulated.
            int fillable = handler.fill(offer, IFluidHandler.FluidAction.SIMULATE);
            if (fillable > 0) {
                FluidStack drained = fluidTank.drain(
                    fillable,
                    IFluidHandler.FluidAction.EXECUTE
                );
                if (!drained.isEmpty()) {
                    int filled2 = handler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                    if (filled2 < drained.getAmount()) {
                        FluidStack refund = new FluidStack(drained, drained.getAmount() - filled2);
                        fluidTank.fill(refund, IFluidHandler.FluidAction.EXECUTE);
                    }
                }
            }
        }
    }

    // ── Capability ────────────────────────────────────────────────────────────

    @Nonnull @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The fluid capability is returned for every side, including a null side.
        if (cap == ForgeCapabilities.FLUID_HANDLER) return fluidCap.cast();
        return super.getCapability(cap, side);
    }

    /**
     * Invalidating makes holders of the old fluidCap drop it; reviveCaps then builds a fresh one
     * over the same handler.
     */
    @Override public void invalidateCaps() { super.invalidateCaps(); fluidCap.invalidate(); }
    @Override public void reviveCaps()     { super.reviveCaps(); fluidCap = LazyOptional.of(() -> automationHandler); }

    /**
     * Returns the live tank field, so changes made through it also run onContentsChanged.
     */
    public FluidTank getFluidTank() { return fluidTank; }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        // The tank is written into its own compound under "FluidTank".
        super.m_183515_(tag);
        CompoundTag ft = new CompoundTag();
        fluidTank.writeToNBT(ft);
        tag.m_128365_("FluidTank", ft);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without "FluidTank" leaves the tank as it is rather than clearing it.
        if (tag.m_128441_("FluidTank")) fluidTank.readFromNBT(tag.m_128469_("FluidTank"));
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag holds plain values rather than the full FluidStack. "FluidName" is left
        // out when the tank is empty or the fluid has no registry key.
        tag.m_128405_("FluidAmt", fluidTank.getFluidAmount());
        tag.m_128405_("FluidCap", fluidTank.getCapacity());
        if (!fluidTank.isEmpty()) {
            ResourceLocation fid = ForgeRegistries.FLUIDS.getKey(fluidTank.getFluid().getFluid());
            if (fid != null) tag.m_128359_("FluidName", fid.toString());
        }
        return tag;
    }
}
