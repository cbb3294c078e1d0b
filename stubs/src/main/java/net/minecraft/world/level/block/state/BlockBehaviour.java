// Stand-in for Minecraft's BlockBehaviour: the overridable behaviour of a block, its properties and the state base that calls it.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** hasCollision */
    protected final boolean f_60443_;
    /** explosionResistance */
    protected final float f_60444_;
    /** properties */
    protected final Properties f_60439_;

    public BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60444_ = properties.explosionResistance;
    }

    /** use(BlockState, Level, BlockPos, Player, InteractionHand, BlockHitResult) */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onPlace(BlockState, Level, BlockPos, BlockState, boolean) */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    /** onRemove(BlockState, Level, BlockPos, BlockState, boolean): drops the block entity when the block changes */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    /** neighborChanged(BlockState, Level, BlockPos, Block, BlockPos, boolean) */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
    }

    /** updateShape(BlockState, Direction, BlockState, LevelAccessor, BlockPos, BlockPos) */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** tick(BlockState, ServerLevel, BlockPos, RandomSource): a scheduled tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** randomTick(BlockState, ServerLevel, BlockPos, RandomSource) */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** isRandomlyTicking(BlockState) */
    public boolean m_6724_(BlockState state) {
        return f_60439_.isRandomlyTicking;
    }

    /** getShape(BlockState, BlockGetter, BlockPos, CollisionContext) */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Air gives an empty shape here; the real base method always returns a full cube, and air
        // is empty only through AirBlock's override.
        return f_60439_.isAir ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /** canBeReplaced(BlockState, BlockPlaceContext) */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return state.m_247087_() && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(state.m_60734_().m_5456_()));
    }

    /** getFluidState(BlockState) */
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    /** getCollisionShape(BlockState, BlockGetter, BlockPos, CollisionContext) */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60808_(level, pos) : Shapes.m_83040_();
    }

    /** getRenderShape(BlockState) */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** useShapeForLightOcclusion(BlockState) */
    public boolean m_7923_(BlockState state) {
        return false;
    }

    /** getShadeBrightness(BlockState, BlockGetter, BlockPos) */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60838_(level, pos) ? 0.2F : 1.0F;
    }

    /** propagatesSkylightDown(BlockState, BlockGetter, BlockPos) */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_60838_(level, pos) && state.m_60819_().m_76178_();
    }

    /** canSurvive(BlockState, LevelReader, BlockPos) */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** getDestroyProgress(BlockState, Player, BlockGetter, BlockPos) */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float speed = state.m_60800_(level, pos);
        // The player is ignored here, so this is the correct-tool, dig-speed-1 case of 1/speed/30:
        // hardness 1.5 gives about 0.022 per tick. The real method divides the player's dig speed
        // by the hardness and by 30, or by 100 without the right tool. Zero hardness returns 1
        // here, where the real division gives infinity.
        return speed < 0 ? 0.0F : speed == 0 ? 1.0F : 1.0F / speed / 30.0F;
    }

    /** hasAnalogOutputSignal(BlockState) */
    public boolean m_7278_(BlockState state) {
        return false;
    }

    /** getAnalogOutputSignal(BlockState, Level, BlockPos) */
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    /** isSignalSource(BlockState) */
    public boolean m_7899_(BlockState state) {
        return false;
    }

    /** getSignal(BlockState, BlockGetter, BlockPos, Direction) */
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** getDirectSignal(BlockState, BlockGetter, BlockPos, Direction) */
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** isPathfindable(BlockState, BlockGetter, BlockPos, PathComputationType) */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // For WATER this checks the state's own fluid against the water fluid. The real method
        // asks the level for the fluid at pos and tests it against the water fluid tag.
        return type == PathComputationType.WATER ? state.m_60819_().m_76152_().m_6212_(Fluids.f_76193_) : !state.m_60838_(level, pos);
    }

    /** getDrops(BlockState, LootParams.Builder): the block's own item (no loot tables here) */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // The builder is ignored and the block's item is always offered, so blocks that drop
        // nothing in the real game through an empty loot table still drop their item here.
        ItemStack stack = new ItemStack(state.m_60734_().m_5456_());
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean canOcclude = true;
        boolean requiresCorrectToolForDrops;
        boolean isAir;
        boolean replaceable;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        SoundType soundType = SoundType.f_56742_;
        MapColor mapColor = MapColor.f_283808_;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isViewBlocking = (state, level, pos) -> state.m_60838_(level, pos) && state.m_60815_();

        /** of() */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** air(): marks the air blocks */
        public Properties air() {
            // The real air() sets only isAir; replaceable and noCollission are separate calls
            // there.
            this.isAir = true;
            this.replaceable = true;
            return m_60910_();
        }

        /** noCollission() */
        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** instabreak() */
        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        /** replaceable() */
        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        /** mapColor(MapColor) */
        public Properties m_284180_(MapColor color) {
            // The real builder stores a per-state colour function that wraps this value; here one
            // colour serves every state.
            this.mapColor = color;
            return this;
        }

        /** strength(float, float) */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        /** strength(float) */
        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        /** sound(SoundType) */
        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        /** lightLevel(ToIntFunction) */
        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        /** noOcclusion() */
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** requiresCorrectToolForDrops() */
        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** isViewBlocking(StatePredicate) */
        public Properties m_60971_(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        /** pushReaction(PushReaction) */
        public Properties m_278166_(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }
    }

    @FunctionalInterface
    public interface StatePredicate {
        /** test(BlockState, BlockGetter, BlockPos) */
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        /** asState() */
        protected abstract BlockState m_7160_();

        /** getBlock() */
        public Block m_60734_() {
            return f_61112_;
        }

        public Block getBlock() {
            return m_60734_();
        }

        /** is(Block) */
        public boolean m_60713_(Block block) {
            return f_61112_ == block;
        }

        /** is(TagKey) */
        public boolean m_204336_(TagKey<Block> tag) {
            return tag.contains(f_61112_);
        }

        /** isAir() */
        public boolean m_60795_() {
            return f_61112_.f_60439_.isAir;
        }

        public boolean isAir() {
            return m_60795_();
        }

        /** hasBlockEntity() */
        public boolean m_155947_() {
            return f_61112_ instanceof EntityBlock;
        }

        /** getFluidState() */
        public FluidState m_60819_() {
            return f_61112_.m_5888_(m_7160_());
        }

        /** canBeReplaced(BlockPlaceContext) */
        public boolean m_60629_(BlockPlaceContext context) {
            return f_61112_.m_6864_(m_7160_(), context);
        }

        public FluidState getFluidState() {
            return m_60819_();
        }

        /** canBeReplaced() */
        public boolean m_247087_() {
            return f_61112_.f_60439_.replaceable;
        }

        /** getDestroySpeed(BlockGetter, BlockPos) */
        public float m_60800_(BlockGetter level, BlockPos pos) {
            return f_61112_.f_60439_.destroyTime;
        }

        /** getDestroyProgress(Player, BlockGetter, BlockPos): the block's share of breaking it done in one tick */
        public float m_60625_(net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
            return f_61112_.m_5880_(m_7160_(), player, level, pos);
        }

        /** getLightEmission() */
        public int m_60791_() {
            return f_61112_.f_60439_.lightEmission.applyAsInt(m_7160_());
        }

        /** isSolid() */
        public boolean m_280296_() {
            // Real solidity comes from the collision shape's dimensions, with forceSolidOn and
            // forceSolidOff overrides; here any colliding non-air block is solid.
            return f_61112_.f_60443_ && !m_60795_();
        }

        /** blocksMotion() */
        public boolean m_280555_() {
            // The real method also returns false for cobweb and bamboo sapling even though they
            // count as solid; here it is just isSolid.
            return m_280296_();
        }

        /** canOcclude() */
        public boolean m_60815_() {
            return f_61112_.f_60439_.canOcclude;
        }

        /** getMapColor(BlockGetter, BlockPos) */
        public MapColor m_284242_(BlockGetter level, BlockPos pos) {
            return f_61112_.f_60439_.mapColor;
        }

        /** getShape(BlockGetter, BlockPos) */
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
            return m_60651_(level, pos, CollisionContext.m_82749_());
        }

        /** getShape(BlockGetter, BlockPos, CollisionContext) */
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5940_(m_7160_(), level, pos, context);
        }

        /** getCollisionShape(BlockGetter, BlockPos) */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return m_60742_(level, pos, CollisionContext.m_82749_());
        }

        /** getCollisionShape(BlockGetter, BlockPos, CollisionContext) */
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5939_(m_7160_(), level, pos, context);
        }

        /** isCollisionShapeFullBlock(BlockGetter, BlockPos) */
        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            return Block.m_49916_(m_60812_(level, pos));
        }

        /** updateNeighbourShapes(LevelAccessor, BlockPos, int) */
        public final void m_60701_(LevelAccessor level, BlockPos pos, int flags) {
            m_60705_(level, pos, flags, 512);
        }

        /** updateNeighbourShapes(LevelAccessor, BlockPos, int, int): each neighbour reshapes itself against this state */
        public final void m_60705_(LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
            for (Direction d : new Direction[] {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP}) {
                BlockPos np = pos.m_121945_(d);
                BlockState old = level.m_8055_(np);
                Block.m_49902_(old, old.m_60728_(d.m_122424_(), m_7160_(), level, np, pos), level, np, flags, recursionLeft);
            }
        }

        /** isFaceSturdy(BlockGetter, BlockPos, Direction): the collision shape covers the whole face */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            // A 1.0E-4-thick slab on the face is tested against the collision shape. The real
            // method uses the block's support shape, which blocks may override apart from
            // collision, and it also has a SupportType overload.
            double e = 1.0E-4;
            double x0 = face == Direction.EAST ? 1 - e : 0, x1 = face == Direction.WEST ? e : 1;
            double y0 = face == Direction.UP ? 1 - e : 0, y1 = face == Direction.DOWN ? e : 1;
            double z0 = face == Direction.SOUTH ? 1 - e : 0, z1 = face == Direction.NORTH ? e : 1;
            return !Shapes.m_83157_(Shapes.m_83048_(x0, y0, z0, x1, y1, z1), m_60812_(level, pos), BooleanOp.f_82685_);
        }

        /** use(Level, Player, InteractionHand, BlockHitResult) */
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit);
        }

        /** onPlace(Level, BlockPos, BlockState, boolean) */
        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
            f_61112_.m_6807_(m_7160_(), level, pos, oldState, isMoving);
        }

        /** onRemove(Level, BlockPos, BlockState, boolean) */
        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean isMoving) {
            f_61112_.m_6810_(m_7160_(), level, pos, newState, isMoving);
        }

        /** neighborChanged(Level, BlockPos, Block, BlockPos, boolean) */
        public void m_60690_(Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
            f_61112_.m_6861_(m_7160_(), level, pos, block, fromPos, isMoving);
        }

        /** updateShape(Direction, BlockState, LevelAccessor, BlockPos, BlockPos) */
        public BlockState m_60728_(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return f_61112_.m_7417_(m_7160_(), direction, neighborState, level, pos, neighborPos);
        }

        /** tick(ServerLevel, BlockPos, RandomSource) */
        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) {
            f_61112_.m_213897_(m_7160_(), level, pos, random);
        }

        /** randomTick(ServerLevel, BlockPos, RandomSource) */
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
            f_61112_.m_213898_(m_7160_(), level, pos, random);
        }

        /** canSurvive(LevelReader, BlockPos) */
        public boolean m_60710_(LevelReader level, BlockPos pos) {
            return f_61112_.m_7898_(m_7160_(), level, pos);
        }

        /** getSignal(BlockGetter, BlockPos, Direction) */
        public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) {
            return f_61112_.m_6378_(m_7160_(), level, pos, direction);
        }

        /** getDirectSignal(BlockGetter, BlockPos, Direction) */
        public int m_60775_(BlockGetter level, BlockPos pos, Direction direction) {
            return f_61112_.m_6376_(m_7160_(), level, pos, direction);
        }

        /** hasAnalogOutputSignal() */
        public boolean m_60807_() {
            return f_61112_.m_7278_(m_7160_());
        }

        /** isRedstoneConductor(BlockGetter, BlockPos) */
        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            // Real states test a configurable isRedstoneConductor predicate, which by default
            // checks only for a full collision shape. Here canOcclude is also required, so
            // noOcclusion blocks never conduct.
            return f_61112_.f_60439_.canOcclude && m_60838_(level, pos);
        }

        /** isPathfindable(BlockGetter, BlockPos, PathComputationType) */
        public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) {
            return f_61112_.m_7357_(m_7160_(), level, pos, type);
        }

        /** getDrops(LootParams.Builder) */
        public List<ItemStack> m_287290_(LootParams.Builder builder) {
            return f_61112_.m_49635_(m_7160_(), builder);
        }

        public List<ItemStack> getDrops(LootParams.Builder builder) {
            return m_287290_(builder);
        }
    }
}
