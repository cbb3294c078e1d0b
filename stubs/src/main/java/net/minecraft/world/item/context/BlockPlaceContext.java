// Stand-in for Minecraft's BlockPlaceContext: a use-on context for placing a block, on the clicked block or next to it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean f_43628_ = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    }

    protected BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.m_82425_().m_121945_(hitResult.m_82434_());
        this.f_43628_ = level.m_8055_(hitResult.m_82425_()).m_60629_(this);
    }

    /** at(BlockPlaceContext, BlockPos, Direction): the same placement as if the given face of the given block were clicked. */
    public static BlockPlaceContext m_43644_(BlockPlaceContext context, BlockPos pos, Direction direction) {
        Vec3 hit = new Vec3(pos.m_123341_() + 0.5 + direction.m_122429_() * 0.5, pos.m_123342_() + 0.5 + direction.m_122430_() * 0.5,
                pos.m_123343_() + 0.5 + direction.m_122431_() * 0.5);
        return new BlockPlaceContext(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(),
                new BlockHitResult(hit, direction, pos, false));
    }

    /** getClickedPos(): the clicked block if it can be replaced, else the block next to the clicked face. */
    @Override
    public BlockPos m_8083_() {
        return f_43628_ ? super.m_8083_() : relativePos;
    }

    /** canPlace() */
    public boolean m_7059_() {
        return f_43628_ || m_43725_().m_8055_(m_8083_()).m_60629_(this);
    }

    /** getNearestLookingDirection() */
    public Direction m_7820_() {
        Player player = m_43723_();
        if (player == null) {
            return Direction.NORTH;
        }
        float xRot = player.m_146909_();
        if (xRot > 45.0F) {
            return Direction.DOWN;
        }
        if (xRot < -45.0F) {
            return Direction.UP;
        }
        return m_8125_();
    }
}
