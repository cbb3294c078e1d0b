package com.eltavia.blockentity;

import com.eltavia.registry.EltaViaBlockEntities;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ship salvage laser — cuts the non-natural blocks the mining laser leaves.
 * No fluid collection.
 */
public class ShipSalvageLaserBlockEntity extends ShipLaserBlockEntity {

    /** Blocks that the salvage laser will never cut. */
    private static final Set<String> HARD_BLOCKED = Set.of(
        "minecraft:bedrock",
        "minecraft:reinforced_deepslate",
        "minecraft:barrier",
        "minecraft:light"
    );

    public ShipSalvageLaserBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_SALVAGE_LASER.get(), pos, state);
    }

    @Override public boolean isSalvage() { return true; }

    @Override
    protected boolean isMineable(BlockState state, Level level) {
        // Air, fluids and hard-blocked ids are never cut. Everything else is cut only if the
        // mining laser's static test rejects it.
        if (state.m_60795_()) return false;
        if (state.m_60819_().m_76170_()) return false; // no liquid cutting

        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // Matches the full "namespace:id" string, so a modded block sharing one of these paths is
        // not blocked.
        if (id != null && HARD_BLOCKED.contains(id.toString())) return false;

        // Cut everything that the mining laser can't (unnatural, structural blocks)
        return !ShipMiningLaserBlockEntity.isMineableStatic(state, level);
    }

    // ── Ticker ────────────────────────────────────────────────────────────────

    public static void tickServer(Level level, BlockPos pos, BlockState state,
                                   ShipSalvageLaserBlockEntity be) {
        be.serverTick(level, pos, state);
    }
}
