/*
 * Runs client-side tests against one client started through Main.start in a fresh temp directory.
 * The shop helper places a shop block on the server level, loads its buying and selling stacks
 * from a tag, sets its stock, ticks once, and builds a client copy from the server's m_187482_
 * tag. The render helper draws that copy through the block entity renderer dispatcher and returns
 * the top pose. The tests check that the shop renderer is registered and leaves the pose stack
 * balanced (identity on top) for every facing, for empty stacks and for a removed block. A last
 * test checks that CustomVertexConsumer recolours only int colours.
 */
package com.bradedex.playershops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.bradedex.playershops.block.ModBlocks;
import com.bradedex.playershops.block.custom.PlayerShopBlock;
import com.bradedex.playershops.block.entity.custom.PlayerShopBlockEntity;
import com.bradedex.playershops.block.entity.custom.PlayerShopTER;
import com.bradedex.utils.client.CustomVertexConsumer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlayerShopsClientTest {
    /**
     * Collects every line Main.start hands to lines::add; no test asserts on it.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * This client is shared by all tests: started once before them and stopped after them, so
     * shops from one test remain in the level for the next.
     */
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    /** A shop on the server at pos, and the client's copy of its block entity (in the client level). */
    private static PlayerShopBlockEntity shop(BlockPos pos, Direction facing, ItemStack buying, ItemStack selling, ItemStack stock) {
        ServerLevel level = (ServerLevel) mc.serverPlayer().m_9236_();
        // Placing the block on the server level is what lets m_7702_ below return a
        // PlayerShopBlockEntity to cast.
        level.m_7731_(pos, ModBlocks.PLAYER_SHOP.get().m_49966_().m_61124_(PlayerShopBlock.FACING, facing), 3);
        PlayerShopBlockEntity server = (PlayerShopBlockEntity) level.m_7702_(pos);
        // The stacks go in under the BuyingItem and SellingItem keys, each saved into its own new
        // tag, and are loaded with m_142466_.
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BuyingItem", buying.m_41739_(new CompoundTag()));
        tag.m_128365_("SellingItem", selling.m_41739_(new CompoundTag()));
        server.m_142466_(tag);
        server.stockItemHandler.setStackInSlot(0, stock);
        mc.tick();
        // The client copy is made by hand, given the client level f_91073_, and loaded from the
        // server entity's m_187482_ tag. Rendering therefore sees exactly what the server wrote.
        PlayerShopBlockEntity client = new PlayerShopBlockEntity(pos, level.m_8055_(pos));
        client.m_142339_(mc.f_91073_);
        client.m_142466_(server.m_187482_());
        return client;
    }

    /** Renders through the client's block entity renderers; answers the pose left on top of the stack. */
    private static Matrix4f render(PlayerShopBlockEntity shop) {
        PoseStack pose = new PoseStack();
        // The buffer source returns null for every render type. The test thus checks only the pose
        // stack, not any drawn vertices.
        mc.m_167982_().m_112272_(shop, pose, type -> null, 0xF000F0, 0);
        // Only the top matrix is returned, so a test sees identity only if every push made during
        // rendering was popped.
        return pose.m_85850_().m_252922_();
    }

    @Test
    void theShopRendererIsRegisteredAndDrawsAShopInEveryFacing() {
        // x grows by one per facing, so each shop gets its own position.
        int x = 0;
        for (Direction facing : PlayerShopBlock.FACING.m_6908_()) {
            PlayerShopBlockEntity shop = shop(new BlockPos(x++, 64, 3), facing, new ItemStack(Items.f_42415_, 12),
                    new ItemStack(Items.f_42127_, 4), new ItemStack(Items.f_42127_, 9));
            assertInstanceOf(PlayerShopTER.class, mc.m_167982_().m_112265_(shop));
            // The facing name is the failure message, so a failing assertion names the facing that
            // left the stack unbalanced.
            assertEquals(new Matrix4f(), render(shop), facing.toString());
        }
    }

    @Test
    void aShopWithoutStacksOrWhoseBlockIsGoneStillRendersBalanced() {
        // Here f_41583_ fills both the buying and selling slots, while the stock still holds 3
        // items.
        PlayerShopBlockEntity empty = shop(new BlockPos(0, 64, 5), Direction.NORTH, ItemStack.f_41583_, ItemStack.f_41583_,
                new ItemStack(Items.f_42127_, 3));
        assertEquals(new Matrix4f(), render(empty));

        BlockPos gone = new BlockPos(1, 64, 5);
        // The shop is built normally, then its block is replaced on the server by Blocks.f_50069_.
        // The client copy made before that is still rendered and must stay balanced.
        PlayerShopBlockEntity shop = shop(gone, Direction.SOUTH, new ItemStack(Items.f_42415_), new ItemStack(Items.f_42127_), ItemStack.f_41583_);
        ((ServerLevel) mc.serverPlayer().m_9236_()).m_7731_(gone, Blocks.f_50069_.m_49966_(), 3);
        assertEquals(new Matrix4f(), render(shop));
    }

    @Test
    void theVertexWrapperRecoloursOnlyTheFourIntColourAndForwardsTheRest() {
        List<String> calls = new ArrayList<>();
        VertexConsumer sink = new VertexConsumer() {
            public VertexConsumer m_5483_(double x, double y, double z) { calls.add("vertex " + x + " " + y + " " + z); return this; }
            public VertexConsumer m_6122_(int r, int g, int b, int a) { calls.add("color " + r + " " + g + " " + b + " " + a); return this; }
            public VertexConsumer m_7421_(float u, float v) { calls.add("uv " + u + " " + v); return this; }
            public VertexConsumer m_7122_(int u, int v) { calls.add("overlay " + u + " " + v); return this; }
            public VertexConsumer m_7120_(int u, int v) { calls.add("light " + u + " " + v); return this; }
            public VertexConsumer m_5601_(float x, float y, float z) { calls.add("normal " + x + " " + y + " " + z); return this; }
            public void m_5752_() { calls.add("end"); }
            public void m_7404_(int r, int g, int b, int a) { calls.add("default " + r + " " + g + " " + b + " " + a); }
            public void m_141991_() { calls.add("unset"); }
        };
        // The mapping averages r, g and b and keeps alpha. For example, (90 + 30 + 0) / 3 = 40,
        // which yields "color 40 40 40 255".
        CustomVertexConsumer grey = new CustomVertexConsumer(sink, (r, g, b, a) -> new CustomVertexConsumer.RGBA((r + g + b) / 3, (r + g + b) / 3, (r + g + b) / 3, a));

        // Every call in the chain must return the wrapper itself, which the assertSame below
        // checks, rather than the sink.
        VertexConsumer chained = grey.m_5483_(1, 2, 3).m_6122_(90, 30, 0, 255).m_7421_(0.5F, 1F).m_7122_(1, 2).m_7120_(3, 4).m_5601_(0F, 1F, 0F);
        grey.m_5752_();
        // m_7404_ receives the same colour but is forwarded unchanged as "default 90 30 0 255", so
        // only the int m_6122_ path is recoloured.
        grey.m_7404_(90, 30, 0, 255);
        grey.m_141991_();

        assertSame(grey, chained);
        // The expected list follows the call order exactly, so it also checks that every call is
        // forwarded once and in sequence.
        assertEquals(List.of("vertex 1.0 2.0 3.0", "color 40 40 40 255", "uv 0.5 1.0", "overlay 1 2", "light 3 4",
                "normal 0.0 1.0 0.0", "end", "default 90 30 0 255", "unset"), calls);
    }
}
