/*
 * Shows where a held stagecoach item would place its coach. update samples the player's aim and
 * stores the result in static fields, and render draws only from those fields, so update must run
 * before render for a fresh frame. update builds the placement context the item itself would use,
 * runs StagecoachStructure.check into the shared BLOCKED mask, and rebuilds the ghost block entity
 * only when position or state change. render draws the ghost green or red through a lazily created
 * GhostRenderer and marks the blocked cells only when placement fails.
 */
package net.milelor.stagecoach.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.milelor.stagecoach.StagecoachItem;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.block.StagecoachStructure;
import net.milelor.stagecoach.config.ClientConfig;
import net.milelor.stagecoach.footprint.Footprint;
import net.milelor.stagecoach.footprint.StagecoachShapes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Placement preview: a tinted ghost of the coach where the held item would place it, plus filled
 * boxes over the cells that block placement.
 */
public final class PlacementPreview {
    private PlacementPreview() {}

    /** Per-cell collision verdict for the current aim, rewritten in place every update. */
    private static final boolean[] BLOCKED = new boolean[Footprint.CELL_COUNT];

    private static GhostRenderer ghostRenderer;
    private static StagecoachBlockEntity ghost;

    private static boolean active;
    private static boolean valid;
    private static BlockPos origin = BlockPos.f_121853_;
    private static Direction facing = Direction.NORTH;

    /** Samples the current aim. */
    public static void update(Minecraft client) {
        // Cleared first so any early return below hides the preview.
        active = false;
        if (!ClientConfig.get().showPlacementPreview) {
            return;
        }
        LocalPlayer player = client.f_91074_;
        if (player == null || client.f_91073_ == null || player.m_5833_()) {
            return;
        }

        // The main hand is preferred; the off hand is used only when the main-hand item is not a
        // stagecoach.
        InteractionHand hand = player.m_21205_().m_41720_() instanceof StagecoachItem ? InteractionHand.MAIN_HAND
                : player.m_21206_().m_41720_() instanceof StagecoachItem ? InteractionHand.OFF_HAND
                        : null;
        if (hand == null || !(client.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }

        ItemStack stack = player.m_21120_(hand);
        StagecoachItem item = (StagecoachItem) stack.m_41720_();
        // The item's own context adjustment is applied so the preview matches real placement; a
        // null result means the item would not place and nothing is shown.
        BlockPlaceContext ctx = item.m_7732_(new BlockPlaceContext(player, hand, stack, hit));
        if (ctx == null) {
            return;
        }

        facing = ctx.m_8125_();
        // Both the collision check and the ghost's texture and rotation are derived from this
        // controller state.
        BlockState controller = item.m_40614_().m_49966_().m_61124_(StagecoachBlock.FACING, facing);

        // A controller cell that cannot be placed into counts as blocked too.
        boolean fits = StagecoachStructure.check(ctx, controller, BLOCKED) == null;
        // check never tests the controller cell (index 0) for replaceability, so that mask entry
        // is set here from the context instead.
        if (!ctx.m_7059_()) {
            BLOCKED[0] = true;
        }
        // Valid needs both every footprint cell to pass and the controller cell to be placeable.
        valid = fits && ctx.m_7059_();

        BlockPos pos = ctx.m_8083_();
        // A new ghost is created only when the aimed position or the controller state differs from
        // the current ghost's.
        if (ghost == null || !ghost.m_58899_().equals(pos) || ghost.m_58900_() != controller) {
            ghost = new StagecoachBlockEntity(pos.m_7949_(), controller);
        }
        origin = ghost.m_58899_();
        active = true;
    }

    /** Draws the tinted ghost and, only if it cannot all fit, the cells that block it. */
    public static void render(PoseStack matrices, Vec3 cam, float tickDelta, MultiBufferSource consumers) {
        if (!active) {
            return;
        }
        if (consumers == null) {
            return;
        }

        if (ghostRenderer == null) {
            ghostRenderer = new GhostRenderer();
        }
        matrices.m_85836_();
        // Moves from camera-relative space to the controller cell, since the ghost is drawn
        // relative to the camera.
        matrices.m_85837_(origin.m_123341_() - cam.f_82479_, origin.m_123342_() - cam.f_82480_, origin.m_123343_() - cam.f_82481_);
        ghostRenderer.tint = valid ? GhostRenderer.FITS : GhostRenderer.BLOCKED;
        ghostRenderer.m_6922_(ghost, tickDelta, matrices, consumers, 15728880, OverlayTexture.f_118083_);
        matrices.m_85849_();

        // Blocked cells are only marked when the placement fails.
        if (valid) {
            return;
        }

        for (int i = 0; i < Footprint.CELL_COUNT; i++) {
            if (!BLOCKED[i]) {
                continue;
            }
            // Index-to-position uses the same origin and facing as update, so each marked box
            // lands on the cell that check reported.
            DebugRenderer.m_269371_(matrices, consumers, StagecoachShapes.cellPos(origin, facing, i),
                    0.002F, 1.0f, 0.15f, 0.15f, 0.3f);
        }
    }
}
