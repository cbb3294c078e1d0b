/*
 * A horizontally facing block with a block entity that handles right-clicks on the server in a
 * fixed order. A crowbar removes a cover from the face the player looks at. A GTCEu cover item
 * places a cover and uses up one item outside creative mode. Otherwise, if the block is powered,
 * it collects dashboard entries and opens the scanner menu. The entries, dimension id and scanning
 * flag are captured by the server-side menu factory and also written to the opening buffer. Mining
 * speed comes from DSWrenchHandler, and a server-only ticker drives the block entity.
 */
package com.torlerel.blocks;

import com.torlerel.compat.gtceu.DSCoverHolder;
import com.torlerel.init.DSBlocks;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.item.IComponentItem;
import com.gregtechceu.gtceu.api.item.component.IItemComponent;
import com.gregtechceu.gtceu.api.item.tool.GTToolType;
import com.gregtechceu.gtceu.common.item.behavior.CoverPlaceBehavior;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Ship Scanner.
 *
 * Right-click with a crowbar → removes the cover from the targeted face.
 * Right-click with a cover item → places the cover on the targeted face.
 * Otherwise → opens the DeepSpace scanner dashboard (server-side scan), if powered.
 */
public class ShipScannerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * The radius handed to collectGuiEntries when the dashboard list is built.
     */
    private static final int GUI_SCAN_RADIUS = 3000;

    public ShipScannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly created state faces north until placement sets the facing.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers the facing property, which the default state and the placement state both set.
        builder.m_61104_(f_54117_);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite to the direction the placing player looks, so the front points back at
        // them.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                      BlockGetter level, BlockPos pos) {
        // With a wrench, removal takes about 60 ticks. Without one, the block is effectively
        // unbreakable for survival players.
        return DSWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand,
                                  BlockHitResult hit) {
        // The client reports success without acting. Covers, power checks and menu opening all
        // happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        // Returns PASS if the block entity is missing or of another type.
        if (!(be instanceof ShipScannerBlockEntity scanner)) return InteractionResult.PASS;

        // Crowbar held → remove cover from the face the player is looking at
        ItemStack handStack = player.m_21120_(hand);
        // A crowbar never falls through to the GUI. It returns PASS when the looked-at face has no
        // cover or no face is found.
        if (isCrowbar(handStack)) {
            DSCoverHolder holder = scanner.getCoverHolder();
            Direction side = ICoverable.rayTraceCoverableSide(holder, player);
            if (side != null && holder.hasCover(side)) {
                holder.removeCover(side, player);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        // Cover item held → place it on the clicked face
        CoverDefinition coverDef = getCoverDefinition(handStack);
        // If no face is hit, the code continues to the GUI path instead of returning.
        if (coverDef != null) {
            DSCoverHolder holder = scanner.getCoverHolder();
            Direction side = ICoverable.rayTraceCoverableSide(holder, player);
            if (side != null) {
                // Non-server players are passed as null.
                ServerPlayer sp = player instanceof ServerPlayer s ? s : null;
                boolean placed = holder.placeCoverOnSide(side, handStack, coverDef, sp);
                // One item is consumed only when placement succeeded and the player is not in
                // creative mode.
                if (placed && !player.m_7500_()) {
                    handStack.m_41774_(1);
                }
                return placed ? InteractionResult.SUCCESS : InteractionResult.PASS;
            }
        }

        // Otherwise → open scanner GUI
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResult.PASS;
        }

        // An unpowered scanner reports an error in chat and returns SUCCESS without opening
        // anything.
        if (!scanner.hasSufficientPower()) {
            player.m_213846_(Component.m_237113_("§cError: Ship Scanner is unpowered."));
            return InteractionResult.SUCCESS;
        }

        // The dimension id in string form, such as "minecraft:overworld".
        String dim = sl.m_46472_().m_135782_().toString();
        List<ShipScannerBlockEntity.GuiEntry> entries =
                scanner.collectGuiEntries(sl, GUI_SCAN_RADIUS);
        boolean scanning = scanner.isStructureScanInProgress();

        // The same entries list feeds both the server menu and the buffer, so both sides start
        // from one snapshot.
        NetworkHooks.openScreen(sp,
                new SimpleMenuProvider(
                        (wid, pi, p) -> ShipScannerMenu.forServer(wid, pi, entries, dim, scanning),
                        Component.m_237113_("Ship Scanner")),
                buf -> {
                    // Wire order: dimension, scanning flag, entry count, then per entry its type
                    // byte, name, owner and faction (capped at 256, 64 and 32 characters), then x,
                    // y, z and distance.
                    buf.m_130070_(dim);
                    buf.writeBoolean(scanning);
                    buf.m_130130_(entries.size());
                    for (ShipScannerBlockEntity.GuiEntry e : entries) {
                        buf.writeByte(e.type());
                        buf.m_130072_(e.name(),    256);
                        buf.m_130072_(e.owner(),   64);
                        buf.m_130072_(e.faction(), 32);
                        buf.writeInt(e.x());
                        buf.writeInt(e.y());
                        buf.writeInt(e.z());
                        buf.writeInt(e.distance());
                    }
                });
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipScannerBlockEntity scanner) {
                // The cover holder is notified before the block is removed. Any throwable is
                // swallowed so a failure there does not stop the break.
                try { scanner.getCoverHolder().onBlockBroken(); } catch (Throwable ignored) {}
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipScannerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                               BlockEntityType<T> type) {
        // The client gets no ticker, so the block entity ticks only on the server.
        if (level.f_46443_) return null;
        // The helper returns the ticker only when the requested type is the registered scanner
        // type, and null otherwise.
        return createTickerHelper(type,
                DSBlocks.SHIP_SCANNER_BE.get(),
                (lvl, pos, st, be) -> ShipScannerBlockEntity.serverTick(lvl, pos, st,
                        (ShipScannerBlockEntity) be));
    }

    /** Returns the CoverDefinition from a GTCEu cover item, or null if not a cover item. */
    @Nullable
    private static CoverDefinition getCoverDefinition(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof IComponentItem comp) {
            // The first CoverPlaceBehavior component found supplies the definition. Items with no
            // such component give null.
            for (IItemComponent component : comp.getComponents()) {
                if (component instanceof CoverPlaceBehavior cpb) {
                    return cpb.coverDefinition();
                }
            }
        }
        return null;
    }

    /** Returns true if the item matches any crowbar tag. */
    private static boolean isCrowbar(ItemStack stack) {
        // Returns true if the stack carries any of the crowbar tool's match tags.
        try {
            return GTToolType.CROWBAR.matchTags.stream()
                    .anyMatch(stack::m_204117_);
        } catch (Throwable t) {
            // Any throwable while checking counts as not a crowbar, so the click moves on to the
            // cover and GUI paths.
            return false;
        }
    }

    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A>
            createTickerHelper(BlockEntityType<A> type, BlockEntityType<E> expected,
                               BlockEntityTicker<? super E> ticker) {
        // The identity check means A and E name the same block entity type, which is what makes
        // the ticker cast valid.
        return expected == type ? (BlockEntityTicker<A>) ticker : null;
    }
}
