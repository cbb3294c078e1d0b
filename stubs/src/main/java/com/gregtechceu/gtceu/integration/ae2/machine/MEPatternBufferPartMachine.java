// Stand-in for GTCEu's MEPatternBufferPartMachine: an ME bus holding processing patterns for the multiblock it belongs to.
package com.gregtechceu.gtceu.integration.ae2.machine;

import java.util.ArrayList;
import java.util.List;

import appeng.api.inventories.InternalInventory;
import appeng.helpers.patternprovider.PatternContainer;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIPanelBuilder;

import net.minecraft.world.item.ItemStack;

public class MEPatternBufferPartMachine extends MEBusPartMachine implements PatternContainer {
    public static final int MAX_PATTERN_COUNT = 27;

    private final InternalInventory internalPatternInventory = new InternalInventory() {
        private final List<ItemStack> slots = new ArrayList<>(java.util.Collections.nCopies(MAX_PATTERN_COUNT, ItemStack.f_41583_));

        @Override
        public int size() {
            return slots.size();
        }

        @Override
        public ItemStack getStackInSlot(int slotIndex) {
            return slots.get(slotIndex);
        }

        @Override
        public void setItemDirect(int slotIndex, ItemStack stack) {
            slots.set(slotIndex, stack);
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

    /** The panel of the machine's screen (no screen is shown here; the builder keeps what is added to it). */
    public MachineUIPanelBuilder getPanelBuilder(PosGuiData data, PanelSyncManager syncManager, UISettings settings) {
        return new MachineUIPanelBuilder();
    }
}
