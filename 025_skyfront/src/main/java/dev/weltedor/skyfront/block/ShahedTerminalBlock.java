/*
 * A facing block whose block entity holds the Shahed ids bound to it. Using a ShahedItem binds the
 * item's stored UUID, or a new random one, to this terminal. It writes the UUID, health, terminal
 * position and dimension back into the item unless the id is already here or another terminal
 * still holds it. Any other main-hand use on the server sends a TerminalDataPacket built from the
 * block entity. The item tag keys ShahedUuid, ShahedTerminal, ShahedTerminalDim and ShahedHealth
 * are what link an item to a terminal.
 */
package dev.weltedor.skyfront.block;

import dev.weltedor.skyfront.block.entity.ShahedTerminalBlockEntity;
import dev.weltedor.skyfront.item.ShahedItem;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.TerminalDataPacket;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ShahedTerminalBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public ShahedTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // ENTITYBLOCK_ANIMATED leaves the drawing to a block-entity renderer instead of a static
        // block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShahedTerminalBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The item path is tried for either hand, so a ShahedItem in the off hand still binds; the
        // plain-use fallback runs only for the main hand.
        InteractionResult result = useItemOn(player.m_21120_(hand), state, level, pos, player, hand, hit);
        if (result == InteractionResult.PASS && hand == InteractionHand.MAIN_HAND) {
            return useWithoutItem(state, level, pos, player, hit);
        }
        return result;
    }

    private InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                        Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.m_41720_() instanceof ShahedItem)) return InteractionResult.PASS;
        // The client only reports success so the arm swings; all binding happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        // FAIL if the block entity is missing or of another type.
        if (!(be instanceof ShahedTerminalBlockEntity terminal)) return InteractionResult.FAIL;

        CompoundTag tag = ShahedItem.getData(stack);
        // An item without a stored id gets a fresh random one, which writeData receives below.
        UUID uuid = tag.m_128403_("ShahedUuid")
                ? tag.m_128342_("ShahedUuid") : UUID.randomUUID();

        // Binding an id this terminal already holds changes nothing and only shows a yellow
        // notice.
        if (terminal.findByUuid(uuid) != null) {
            player.m_5661_(Component.m_237115_("msg.sfw.bind.already_this")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return InteractionResult.SUCCESS;
        }

        // Refuse if the item is still bound to another terminal
        if (tag.m_128441_("ShahedTerminal")) {
            int[] c = tag.m_128465_("ShahedTerminal");
            // An array of any other length is ignored and the bind goes ahead.
            if (c.length == 3) {
                BlockPos other = new BlockPos(c[0], c[1], c[2]);
                // The terminal's own position is skipped, so rebinding to this same block is never
                // refused here.
                if (!other.equals(pos) && isBindingStillValid(level, tag, other, uuid)) {
                    player.m_5661_(Component.m_237110_("msg.sfw.bind.already_other",
                                    other.m_123341_(), other.m_123342_(), other.m_123343_())
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.SUCCESS;
                }
            }
        }

        // The returned entry's number is what the success message shows.
        ShahedTerminalBlockEntity.Entry entry = terminal.bind(uuid);
        // -1 stands for no stored health in the tag.
        float hp = tag.m_128441_("ShahedHealth") ? tag.m_128457_("ShahedHealth") : -1f;
        // The dimension's registry id as a string, the same form isBindingStillValid compares.
        String dim = level.m_46472_().m_135782_().toString();
        ShahedItem.writeData(stack, uuid, hp, pos, dim);

        player.m_5661_(Component.m_237110_("msg.sfw.bind.success", entry.number)
                .m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }

    // Bindings in another dimension or in unloaded chunks are assumed to still hold
    private boolean isBindingStillValid(Level level, CompoundTag tag, BlockPos other, UUID uuid) {
        // A missing key reads as an empty string, which is treated as the current dimension.
        String savedDim = tag.m_128461_("ShahedTerminalDim");
        if (savedDim.isEmpty() || savedDim.equals(level.m_46472_().m_135782_().toString())) {
            // An unloaded terminal chunk counts as still bound, so the bind is refused. Once
            // loaded, the old binding holds only if that block entity still lists the id, so a
            // broken or emptied terminal allows rebinding.
            if (!level.m_46749_(other)) return true;
            return level.m_7702_(other) instanceof ShahedTerminalBlockEntity t
                    && t.findByUuid(uuid) != null;
        }
        // A saved dimension other than this one is always treated as still bound.
        return true;
    }

    private InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                             Player player, BlockHitResult hit) {
        // Every check must pass: server side, a server player, a server level and a terminal block
        // entity at the clicked position.
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level instanceof ServerLevel serverLevel
                && level.m_7702_(pos) instanceof ShahedTerminalBlockEntity be) {
            NetworkHandler.sendToPlayer(sp, TerminalDataPacket.build(serverLevel, pos, be, true));
            return InteractionResult.SUCCESS;
        }
        // CONSUME is also returned on the client, and when any server check fails, so the click is
        // swallowed without opening anything.
        return InteractionResult.CONSUME;
    }
}
