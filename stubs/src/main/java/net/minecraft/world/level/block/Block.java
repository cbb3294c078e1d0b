// Stand-in for Minecraft's Block: a kind of block, with its states, hooks and drops.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The constructor builds the state definition and registers its first state as the default, as the
 * game does. Drops, state ids and player breaking are simpler here.
 */
public class Block extends BlockBehaviour implements ItemLike {
    /** UPDATE_ALL */
    public static final int UPDATE_ALL = 3;
    private static final Map<BlockState, Integer> STATE_IDS = new HashMap<>();
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** box(double, double, double, double, double, double): a shape in 1/16 block units */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** isShapeFullBlock(VoxelShape) */
    public static boolean m_49916_(VoxelShape shape) {
        return !Shapes.m_83157_(Shapes.m_83144_(), shape, net.minecraft.world.phys.shapes.BooleanOp.f_82687_);
    }

    /** getName() */
    public MutableComponent m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    /** getDescriptionId() */
    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "block." + (id == null ? "unregistered" : id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }

    /** updateFromNeighbourShapes(BlockState, LevelAccessor, BlockPos): the state after every neighbour's shape update */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction d : Direction.values()) {
            BlockPos np = pos.m_121945_(d);
            result = result.m_60728_(d, level.m_8055_(np), level, pos, np);
        }
        return result;
    }

    /** updateOrDestroy(BlockState, BlockState, LevelAccessor, BlockPos, int, int) */
    public static void m_49902_(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (newState == oldState) return;
        if (newState.m_60795_()) {
            if (!level.m_5776_()) level.m_7740_(pos, (flags & 32) == 0, null, recursionLeft);
        } else {
            level.m_6933_(pos, newState, flags & -33, recursionLeft);
        }
    }

    /** getId(BlockState): the state's number in the game-wide state list */
    public static int m_49956_(BlockState state) {
        synchronized (STATE_IDS) {
            // Numbers a state the first time it is asked for, in call order (the first state asked
            // gets 0, the next new one 1), so ids can differ between runs, unlike the game's fixed
            // state list.
            return STATE_IDS.computeIfAbsent(state, s -> STATE_IDS.size());
        }
    }

    /** createBlockStateDefinition(StateDefinition.Builder) */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState(BlockState) */
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    /** defaultBlockState() */
    public final BlockState m_49966_() {
        return defaultState;
    }

    public final BlockState defaultBlockState() {
        return m_49966_();
    }

    /** getStateDefinition() */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** getStateForPlacement(BlockPlaceContext) */
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** setPlacedBy(Level, BlockPos, BlockState, LivingEntity, ItemStack) */
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** playerWillDestroy(Level, BlockPos, BlockState, Player) */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** playerDestroy(Level, Player, BlockPos, BlockState, BlockEntity, ItemStack) */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Only drops items, while the game also awards the block-mined stat and adds food
        // exhaustion.
        m_49881_(state, level, pos, blockEntity, player, tool);
    }

    /** onDestroyedByPlayer (Forge): the block is taken out of the level */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        m_5707_(level, pos, state, player);
        return level.m_7731_(pos, fluid.m_76188_(), level.f_46443_ ? 11 : 3);
    }

    /** appendHoverText(ItemStack, BlockGetter, List, TooltipFlag) */
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** getExplosionResistance() */
    public float m_7325_() {
        return f_60444_;
    }

    private static List<ItemStack> drops(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // The loot params carry only the server level. Position, tool, entity and block entity are
        // ignored, though the game passes them to the loot table.
        return state.m_287290_(new LootParams.Builder(level instanceof ServerLevel server ? server : null));
    }

    /** dropResources(BlockState, Level, BlockPos, BlockEntity, Entity, ItemStack) */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        if (level.f_46443_) return;
        for (ItemStack stack : drops(state, level, pos, blockEntity, entity, tool)) m_49840_(level, pos, stack);
    }

    /** popResource(Level, BlockPos, ItemStack): spawns the stack as an item entity */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        // Spawns the item at the exact block centre and ignores the doTileDrops game rule, while
        // the game offsets the position randomly and honours that rule.
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(item);
    }

    @Override
    public Item m_5456_() {
        return Item.byBlock(this);
    }

    public Item asItem() {
        return m_5456_();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
