/*
 * Runs one game client for the whole class and checks the miner from the player's side. The first
 * test checks that a right click opens its screen, with the server's progress synced into the
 * menu. The second checks that its block entity renderer draws its covers. Both tests place a
 * miner through the miner helper, which writes the block into the server level and ticks once
 * before the test uses it. The client and the interval setting outlive each test, so a test sets
 * the interval it relies on, and stop restores it.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.garroren.blockentity.GarroRenBlockEntity;
import com.garroren.client.GarroRenCoverRenderer;
import com.garroren.client.GarroRenScreen;
import com.garroren.config.GarroRenConfig;
import com.garroren.menu.GarroRenMenu;
import com.garroren.registry.DMBlocks;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.client.renderer.cover.ICoverRenderer;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GarroRenClientTest {
    /**
     * Collects the lines the started client passes to its callback.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * One client is shared by both tests: start creates it before the first, and stop shuts it
     * down after the last.
     */
    private static Minecraft mc;

    /** A cover renderer that holds its sprite in a field, as the renderer looks for. */
    static class SpriteCoverRenderer implements ICoverRenderer {
        /**
         * Each instance that the drawn definition's supplier makes carries one sprite, so each
         * side with a drawn cover should yield one quad in the second test.
         */
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation("garroren_test", "block/cover"));
    }

    @BeforeAll
    static void start() throws Exception {
        // A new temporary directory on each run keeps runs from sharing saved state on disk.
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        // 36000 is the same value GarroRenTest restores after each of its tests, so both classes
        // leave the setting alike.
        GarroRenConfig.INTERVAL_TICKS.set(36000);
        mc.stop();
    }

    /** A miner at (x, 64, 3), within reach of the local player at spawn; one tick loads it. */
    private static BlockPos miner(int x) {
        ServerLevel level = (ServerLevel) mc.serverPlayer().m_9236_();
        BlockPos pos = new BlockPos(x, 64, 3);
        level.m_7731_(pos, DMBlocks.DOGE_MINER.get().m_49966_(), 3);
        mc.tick();
        return pos;
    }

    @Test
    void rightClickingTheMinerOpensItsScreenShowingTheServersProgress() {
        // With 100 ticks per interval, the six powered ticks below stay well short of a full
        // cycle, so progress reads as a plain count of powered ticks.
        GarroRenConfig.INTERVAL_TICKS.set(100);
        BlockPos pos = miner(0);
        GarroRenBlockEntity be = (GarroRenBlockEntity) mc.serverPlayer().m_9236_().m_7702_(pos);
        be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null)
                .fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE);
        // Each pass adds one unit of energy and then ticks, so the miner is powered on each of
        // these five ticks and progress reaches 5.
        for (int i = 0; i < 5; i++) {
            be.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null).addEnergy(1);
            mc.tick();
        }

        // The hit lands on the north face of the miner at x = 0, which opens its screen on the
        // client.
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64.5, 3.0), Direction.NORTH, pos, false));
        // A sixth powered tick moves progress to 6 and lets the now open menu receive the server's
        // data before it is read.
        be.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null).addEnergy(1);
        mc.tick();

        GarroRenScreen screen = assertInstanceOf(GarroRenScreen.class, mc.f_91080_);
        GarroRenMenu menu = screen.m_6262_();
        assertTrue(menu.isPowered());
        // Matching the block entity's data slot 0 shows the menu holds the server's value; 6 is
        // the five loop ticks plus the one after the click.
        assertEquals(be.dataAccess.m_6413_(0), menu.getProgress());
        assertEquals(6, menu.getProgress());
        // The maximum equals the interval of 100 set at the start of the test.
        assertEquals(100, menu.getMaxProgress());
        mc.f_91074_.m_6915_();
    }

    @Test
    void theMinerIsDrawnByTheCoverRendererWithAQuadPerCoverSprite() {
        BlockPos pos = miner(6);
        GarroRenBlockEntity be = (GarroRenBlockEntity) mc.serverPlayer().m_9236_().m_7702_(pos);
        // drawn supplies a renderer holding a sprite; plain supplies null, so its cover should add
        // no geometry.
        CoverDefinition drawn = new CoverDefinition(new ResourceLocation("garroren_test", "drawn"), CoverBehavior::new, SpriteCoverRenderer::new);
        CoverDefinition plain = new CoverDefinition(new ResourceLocation("garroren_test", "plain"), CoverBehavior::new, () -> null);
        be.getCoverHolder().placeCoverOnSide(Direction.NORTH, new ItemStack(Items.f_42416_), drawn, null);
        be.getCoverHolder().placeCoverOnSide(Direction.UP, new ItemStack(Items.f_42416_), drawn, null);
        // Two sides get drawn covers and one gets a plain cover, so only two sides should produce
        // quads.
        be.getCoverHolder().placeCoverOnSide(Direction.EAST, new ItemStack(Items.f_42416_), plain, null);

        assertInstanceOf(GarroRenCoverRenderer.class, mc.m_167982_().m_112265_(be));
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
        mc.m_167982_().m_112272_(be, new PoseStack(), buffers, 0xF000F0, 0);

        BufferBuilder quads = (BufferBuilder) buffers.m_6299_(RenderType.m_110463_());
        // Two quads of four vertices each gives 8; a quad for the plain cover, or a missing one
        // for a drawn cover, would change the count.
        assertEquals(8, quads.m_231175_().vertexCount());
    }
}
