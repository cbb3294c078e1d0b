// Stand-in for Minecraft's BlockEntity (with Forge's additions): the data and logic at one block position, saved as NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class BlockEntity extends CapabilityProvider<BlockEntity> implements net.minecraftforge.common.extensions.IForgeBlockEntity {
    private final BlockEntityType<?> type;
    /** level */
    @Nullable
    protected Level f_58857_;
    /**
     * A second copy of the level, unlike Minecraft's single field; only m_142339_ sets both, so a
     * direct write to one leaves the other stale.
     */
    @Nullable
    protected Level level;
    /** worldPosition */
    protected final BlockPos f_58858_;
    protected final BlockPos worldPosition;
    /** remove */
    protected boolean f_58859_;
    private BlockState blockState;
    @Nullable
    private CompoundTag customPersistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(BlockEntity.class);
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.worldPosition = f_58858_;
        this.blockState = state;
        gatherCapabilities();
    }

    /** loadStatic(BlockPos, BlockState, CompoundTag): makes the block entity named by the tag's id and loads it */
    @Nullable
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        // Unlike Minecraft, nothing is logged here and no exception from creating or loading the
        // entity is caught; Minecraft logs and answers null in those cases.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.f_257049_.m_7745_(id);
        if (type == null) return null;
        BlockEntity be = type.m_155263_(pos, state);
        if (be != null) be.m_142466_(tag);
        return be;
    }

    /** getLevel() */
    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    @Nullable
    public Level getLevel() {
        return m_58904_();
    }

    /** setLevel(Level) */
    public void m_142339_(Level level) {
        this.f_58857_ = level;
        this.level = level;
    }

    /** hasLevel() */
    public boolean m_58898_() {
        return f_58857_ != null;
    }

    /** load(CompoundTag) */
    public void m_142466_(CompoundTag tag) {
        load(tag);
    }

    public void load(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) customPersistentData = tag.m_128469_("ForgeData");
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
    }

    /** saveAdditional(CompoundTag) */
    protected void m_183515_(CompoundTag tag) {
        saveAdditional(tag);
    }

    protected void saveAdditional(CompoundTag tag) {
        if (customPersistentData != null) tag.m_128365_("ForgeData", customPersistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
    }

    /** saveWithFullMetadata() */
    public final CompoundTag m_187480_() {
        CompoundTag tag = m_187482_();
        saveMetadata(tag);
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    /** saveWithoutMetadata() */
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    private void saveMetadata(CompoundTag tag) {
        ResourceLocation id = BlockEntityType.m_58954_(type);
        if (id == null) throw new IllegalStateException(getClass() + " is missing a mapping! This is a bug!");
        tag.m_128359_("id", id.toString());
    }

    /** setChanged() */
    public void m_6596_() {
        setChanged();
    }

    public void setChanged() {
        if (f_58857_ != null) {
            f_58857_.m_151543_(f_58858_);
            if (!blockState.m_60795_()) f_58857_.m_46717_(f_58858_, blockState.m_60734_());
        }
    }

    /** getBlockPos() */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockPos getBlockPos() {
        return m_58899_();
    }

    /** getBlockState() */
    public BlockState m_58900_() {
        return blockState;
    }

    public BlockState getBlockState() {
        return m_58900_();
    }

    /** setBlockState(BlockState) */
    public void m_155250_(BlockState state) {
        this.blockState = state;
    }

    /** getType() */
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** isRemoved() */
    public boolean m_58901_() {
        return f_58859_;
    }

    public boolean isRemoved() {
        return m_58901_();
    }

    /** setRemoved() */
    public void m_7651_() {
        setRemoved();
    }

    public void setRemoved() {
        this.f_58859_ = true;
        invalidateCaps();
    }

    /** clearRemoved() */
    public void m_6339_() {
        this.f_58859_ = false;
        reviveCaps();
    }

    /** getUpdateTag() */
    public CompoundTag m_5995_() {
        return getUpdateTag();
    }

    public CompoundTag getUpdateTag() {
        return new CompoundTag();
    }

    /** getUpdatePacket() */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** handleUpdateTag(CompoundTag) (Forge) */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /** onLoad() (Forge): called when the block entity joins its level */
    public void onLoad() {
    }

    /** onChunkUnloaded() (Forge) */
    public void onChunkUnloaded() {
    }

    /** getRenderBoundingBox() (Forge) */
    public AABB getRenderBoundingBox() {
        // Always the one-block box in this stub; Forge's default depends on the block and can
        // reach past the cell or be unbounded.
        return new AABB(f_58858_);
    }

    /** getPersistentData() (Forge) */
    public CompoundTag getPersistentData() {
        if (customPersistentData == null) customPersistentData = new CompoundTag();
        return customPersistentData;
    }
}
