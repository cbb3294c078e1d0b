// Stand-in for GTCEu's MultiblockControllerMachine: the controller of a structure; it checks its definition's pattern every
// second on the server, forms when the blocks match (its parts join it), is invalidated when they no longer do and forms
// again when its parts changed.
package com.gregtechceu.gtceu.api.machine.multiblock;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.multiblock.BlockPattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class MultiblockControllerMachine extends MetaMachine {
    /** Name of the main structure (what formStructure and invalidateStructure are given). */
    private static final String MAIN = "main";
    private final List<MultiblockPartMachine> parts = new ArrayList<>();
    private boolean isFormed;
    private TickableSubscription structureCheck;

    public MultiblockControllerMachine(BlockEntityCreationInfo info) {
        super(info);
    }

    @Override
    public MultiblockMachineDefinition getDefinition() {
        return (MultiblockMachineDefinition) super.getDefinition();
    }

    public boolean isFormed() {
        return isFormed;
    }

    public List<MultiblockPartMachine> getParts() {
        return List.copyOf(parts);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!isRemote()) structureCheck = subscribeServerTick(structureCheck, () -> {
            if (getOffsetTimer() % 20 == 0) checkAndFormStructure();
        });
    }

    /** Matches the pattern against the level: forms when it matches (and is not formed), invalidates when it does not, and
     *  forms again with its new parts when it still matches with other parts than it was formed with. */
    public void checkAndFormStructure() {
        BlockPattern pattern = getDefinition().getPatternFactory();
        if (pattern == null || m_58904_() == null) return;
        List<MultiblockPartMachine> found = pattern.check(this);
        if (found != null && isFormed && !found.equals(parts)) invalidateStructure(MAIN);
        if (found != null && !isFormed) {
            parts.clear();
            parts.addAll(found);
            formStructure(MAIN);
        } else if (found == null && isFormed) {
            invalidateStructure(MAIN);
        }
    }

    public void formStructure(String patternId) {
        isFormed = true;
        for (MultiblockPartMachine part : parts) part.addedToController(this, patternId);
        markAsChanged();
    }

    public void invalidateStructure() {
        invalidateStructure(MAIN);
    }

    public void invalidateStructure(String patternId) {
        for (MultiblockPartMachine part : parts) part.removedFromController(this, patternId);
        parts.clear();
        isFormed = false;
        markAsChanged();
    }

    /** A part of the structure was unloaded or removed: the structure no longer holds. */
    public void onPartUnload() {
        if (isFormed) invalidateStructure(MAIN);
    }

    @Override
    public void onUnload() {
        super.onUnload();
        if (isFormed) invalidateStructure(MAIN);
    }

    /** The block state a formed part shows on the side: the definition's appearance block, if it has one. */
    @Nullable
    public BlockState getPartAppearance(MultiblockPartMachine part, Direction side, BlockState sourceState, BlockPos sourcePos) {
        if (!isFormed || getDefinition().appearanceBlock == null) return null;
        return getDefinition().appearanceBlock.get().m_49966_();
    }
}
