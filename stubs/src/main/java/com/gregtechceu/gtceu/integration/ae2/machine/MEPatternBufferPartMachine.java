// Stand-in for GTCEu's MEPatternBufferPartMachine: an ME bus holding processing patterns (saved with the machine) for the
// multiblock it belongs to; its panel shows the pattern slots.
package com.gregtechceu.gtceu.integration.ae2.machine;

import appeng.api.inventories.InternalInventory;
import appeng.helpers.patternprovider.PatternContainer;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIPanelBuilder;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class MEPatternBufferPartMachine extends MEBusPartMachine implements PatternContainer {
    public static final int MAX_PATTERN_COUNT = 27;

    @Persisted
    private final ItemStackHandler patternInventory = new ItemStackHandler(MAX_PATTERN_COUNT);
    private final InternalInventory internalPatternInventory = new InternalInventory() {
        @Override
        public int size() {
            return patternInventory.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slotIndex) {
            return patternInventory.getStackInSlot(slotIndex);
        }

        @Override
        public void setItemDirect(int slotIndex, ItemStack stack) {
            patternInventory.setStackInSlot(slotIndex, stack);
            markAsChanged();
        }
    };

    public MEPatternBufferPartMachine(BlockEntityCreationInfo info) {
        super(info, IO.IN, null);
    }

    @Override
    public InternalInventory getTerminalPatternInventory() {
        return internalPatternInventory;
    }

    /** The panel of the machine's screen (the builder keeps what is added to it). */
    @Override
    public MachineUIPanelBuilder getPanelBuilder(PosGuiData data, PanelSyncManager syncManager, UISettings settings) {
        return new MachineUIPanelBuilder();
    }
}
