/*
 * Exercises the compatibility entry points for GTCEu covers, FTB Chunks claims, the EltaVia
 * oxygen-field bridge and GTCEu bedrock ore veins against a running TestServer. The first test
 * places a cover on a ship scanner block entity, changes its persisted field, and loads the
 * scanner's saved data into a second block entity to read the value back. The second test queries
 * claims while Bob holds one chunk, checks that no oxygen or CO2 coverage is reported, and places
 * ore veins before and after a matching definition is registered. Each test owns its server
 * through try-with-resources.
 */
package com.torlerel.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreDefinition;
import com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreVeinSavedData;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;
import com.torlerel.blocks.ShipScannerBlockEntity;
import com.torlerel.init.DSBlocks;
import com.torlerel.init.DSDimensions;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** P011-J36: the public API other code calls (claims, oxygen-field coverage, bedrock veins). */
class DeepSpaceApiTest {

    /** A cover with a setting that its sync data holder saves. */
    static class RateCover extends CoverBehavior {
        /**
         * The default of 1 differs from the 5 the test sets, so a value lost on save or load shows
         * up as 1.
         */
        @Persisted
        int rate = 1;

        RateCover(CoverDefinition definition, ICoverable holder, Direction side) {
            super(definition, holder, side);
        }
    }

    @Test
    void aCoversSettingsAreSavedAndReadBackWithTheShipScanner() {
        try (TestServer host = TestServer.start()) {
            ServerLevel level = host.server.m_129880_(DSDimensions.DEEP_SPACE);
            BlockPos pos = new BlockPos(0, 100, 0);
            level.m_46597_(pos, DSBlocks.SHIP_SCANNER.get().m_49966_());
            ShipScannerBlockEntity scanner = (ShipScannerBlockEntity) level.m_7702_(pos);
            ResourceLocation id = new ResourceLocation("deepspace_test", "rate_cover");
            // The definition's factory is RateCover's constructor, registered under a test id
            // before the cover is placed.
            CoverDefinition def = new CoverDefinition(id, RateCover::new, () -> null);
            GTRegistries.COVERS.register(id, def);
            scanner.getCoverHolder().placeCoverOnSide(Direction.UP, new ItemStack(Items.f_42416_), def, null);
            ((RateCover) scanner.getCoverHolder().getCoverAtSide(Direction.UP)).rate = 5;

            // The second block entity shares position and state with the first but gets only its
            // saved data, so the value is read back through the save format.
            var reloaded = new ShipScannerBlockEntity(pos, level.m_8055_(pos));
            reloaded.m_142466_(scanner.m_187482_());
            assertEquals(5, ((RateCover) reloaded.getCoverHolder().getCoverAtSide(Direction.UP)).rate);
        }
    }

    @Test
    void claimsCoverageAndVeinsAnswerFromTheirMods() {
        try (TestServer host = TestServer.start()) {
            ServerPlayer alice = host.join("Alice");
            ServerPlayer bob = host.join("Bob");
            ServerLevel level = host.server.m_129880_(DSDimensions.DEEP_SPACE);

            var bobs = FTBChunksAPI.api().getManager().getOrCreateData(bob);
            ChunkDimPos pos = new ChunkDimPos(DSDimensions.DEEP_SPACE, 300, 300);
            // Bob claims chunk 300, 300 in Deep Space; the finally block unclaims it even when an
            // assertion fails.
            bobs.claim(pos);
            try {
                assertTrue(FTBChunksCompat.isChunkClaimed(level, 300, 300));
                assertFalse(FTBChunksCompat.isChunkClaimed(level, 301, 300));
                // With Alice's set as the exempt set, Bob's claim counts as claimed by another;
                // with Bob's own set it does not.
                assertTrue(FTBChunksCompat.isChunkClaimedByOther(level, 300, 300, java.util.Set.of(alice.m_20148_()), alice.m_20148_()));
                assertFalse(FTBChunksCompat.isChunkClaimedByOther(level, 300, 300, java.util.Set.of(bob.m_20148_()), bob.m_20148_()));
            } finally {
                bobs.unclaim(pos);
            }

            // without EltaVia no oxygen field covers anything
            assertFalse(EltaViaBridge.hasOxygenCoverage(level, BlockPos.f_121853_));
            assertFalse(EltaViaBridge.hasCO2Coverage(level, BlockPos.f_121853_));

            // a bedrock ore vein goes into GTCEu's saved data once a definition for its material exists
            GTCEuCompat.placeOreVein(level, "unobtainium", 5000, 5000);
            assertTrue(BedrockOreVeinSavedData.getOrCreate(level).veinOres.isEmpty());
            GTRegistries.BEDROCK_ORE_DEFINITIONS.register(new ResourceLocation("deepspace", "deepspace_iron"),
                    new BedrockOreDefinition(new ResourceLocation("deepspace", "deepspace_iron")));
            // Block coordinate 5000 lies in chunk 312 on both axes (5000 / 16 rounded down), which
            // the key check below follows from.
            GTCEuCompat.placeOreVein(level, "iron", 5000, 5000);
            var veins = BedrockOreVeinSavedData.getOrCreate(level).veinOres;
            assertEquals(1, veins.size());
            // A freshly placed vein starts with 160 operations remaining.
            assertEquals(160, veins.values().iterator().next().getOperationsRemaining());
            // marked dirty, so the vein is saved with the level
            assertTrue(BedrockOreVeinSavedData.getOrCreate(level).m_77764_());
            // GTCEu keys ore veins by grid cell, bedrockOreDistance (16) chunks a side: chunk 312 lies in cell 19
            assertTrue(veins.containsKey(new ChunkPos(19, 19)), veins.keySet().toString());
        }
    }
}
