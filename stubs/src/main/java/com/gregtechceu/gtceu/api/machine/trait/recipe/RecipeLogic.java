// Stand-in for GTCEu's RecipeLogic: runs a multiblock's recipes: finds the first recipe of its type whose inputs its parts hold,
// takes them, then each tick draws the recipe's EU/t from the energy parts (waiting while short) until the duration is reached,
// and puts the outputs into the parts.
package com.gregtechceu.gtceu.api.machine.trait.recipe;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.MachineTrait;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.recipe.ingredient.FluidIngredient;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

public class RecipeLogic extends MachineTrait {
    public enum Status {
        IDLE, WORKING, WAITING, SUSPEND
    }

    protected Status status = Status.IDLE;
    /**
     * Only progress is saved here, while GTCEu also saves the running recipe, its duration and the
     * status, so after a reload this logic is idle and searches for a recipe again.
     */
    @Persisted
    protected int progress;
    protected int duration;
    @Nullable
    protected GTRecipe lastRecipe;

    public RecipeLogic(MetaMachine machine) {
        super(machine);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isActive() {
        return status == Status.WORKING || status == Status.WAITING;
    }

    @Nullable
    public GTRecipe getLastRecipe() {
        return lastRecipe;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDuration() {
        return duration;
    }

    public void resetRecipeLogic() {
        status = Status.IDLE;
        progress = 0;
        duration = 0;
    }

    public void serverTick() {
        if (status == Status.IDLE) findAndHandleRecipe();
        if (status != Status.IDLE) handleRecipeWorking();
    }

    /** Starts the first recipe of the machine's type whose inputs the parts hold (they are taken now). */
    protected void findAndHandleRecipe() {
        GTRecipeType type = machine.getDefinition() == null ? null : machine.getDefinition().getRecipeType();
        if (type == null) return;
        // Recipes are tried in the order the type lists them, and the first whose inputs the parts
        // hold is started at once. Recipe conditions and room for the outputs are not checked,
        // though GTCEu checks both before a recipe starts.
        for (GTRecipe recipe : type.getRecipes()) {
            if (handleInputs(recipe, true) && handleInputs(recipe, false)) {
                lastRecipe = recipe;
                duration = Math.max(1, recipe.duration);
                progress = 0;
                status = Status.WORKING;
                return;
            }
        }
    }

    /** One tick of the running recipe: needs its EU/t, else it waits. */
    public void handleRecipeWorking() {
        if (lastRecipe == null) {
            status = Status.IDLE;
            return;
        }
        if (!drawEnergy(lastRecipe.eut)) {
            status = Status.WAITING;
            return;
        }
        status = Status.WORKING;
        progress++;
        if (progress >= duration) onRecipeFinish();
    }

    protected void onRecipeFinish() {
        for (ItemStack out : lastRecipe.itemOutputs) insertOutput(out.m_41777_());
        progress = 0;
        status = Status.IDLE;
        machine.markAsChanged();
    }

    private List<MultiblockPartMachine> parts() {
        return machine instanceof MultiblockControllerMachine c ? c.getParts() : List.of();
    }

    protected boolean drawEnergy(long eu) {
        if (eu <= 0) return true;
        List<IEnergyContainer> containers = new ArrayList<>();
        long stored = 0;
        for (MultiblockPartMachine part : parts()) {
            IEnergyContainer c = part.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).resolve().orElse(null);
            if (c != null && c.getInputVoltage() > 0) {
                containers.add(c);
                stored += c.getEnergyStored();
            }
        }
        if (stored < eu) return false;
        long left = eu;
        for (IEnergyContainer c : containers) left -= c.removeEnergy(Math.min(left, c.getEnergyStored()));
        return true;
    }

    private boolean handleInputs(GTRecipe recipe, boolean simulate) {
        for (GTRecipe.ItemInput in : recipe.itemInputs) {
            int need = in.count();
            for (MultiblockPartMachine part : parts()) {
                IItemHandler items = part.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
                if (items == null) continue;
                for (int slot = 0; slot < items.getSlots() && need > 0; slot++) {
                    ItemStack stack = items.getStackInSlot(slot);
                    if (stack.m_41619_() || !in.ingredient().test(stack)) continue;
                    int take = Math.min(need, stack.m_41613_());
                    if (in.consumed()) items.extractItem(slot, take, simulate);
                    need -= take;
                }
            }
            if (need > 0) return false;
        }
        for (FluidIngredient in : recipe.fluidInputs) {
            int need = in.getAmount();
            for (MultiblockPartMachine part : parts()) {
                IFluidHandler fluids = part.getCapability(ForgeCapabilities.FLUID_HANDLER, null).resolve().orElse(null);
                if (fluids == null) continue;
                for (int tank = 0; tank < fluids.getTanks() && need > 0; tank++) {
                    FluidStack stack = fluids.getFluidInTank(tank);
                    if (!in.test(stack)) continue;
                    need -= fluids.drain(new FluidStack(stack.getFluid(), Math.min(need, stack.getAmount())),
                            simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE).getAmount();
                }
            }
            if (need > 0) return false;
        }
        return true;
    }

    private void insertOutput(ItemStack stack) {
        for (MultiblockPartMachine part : parts()) {
            IItemHandler items = part.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
            if (items == null) continue;
            for (int slot = 0; slot < items.getSlots() && !stack.m_41619_(); slot++) stack = items.insertItem(slot, stack, false);
            if (stack.m_41619_()) return;
        }
    }
}
