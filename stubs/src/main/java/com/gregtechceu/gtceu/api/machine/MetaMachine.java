// Stand-in for GTCEu's MetaMachine: a machine, itself the block entity of its MetaMachineBlock: its definition, facing, render
// state, traits, server-tick subscriptions (run by the block's ticker) and @Persisted fields (saved with the block entity);
// used with a wrench or screwdriver it takes the tool's click, otherwise it opens its panel, if it has one.
package com.gregtechceu.gtceu.api.machine;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIMenu;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIPanelBuilder;
import com.gregtechceu.gtceu.api.machine.trait.MachineTrait;
import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;
import com.gregtechceu.gtceu.client.model.machine.MachineRenderState;
import com.gregtechceu.gtceu.utils.ExtendedUseOnContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class MetaMachine extends BlockEntity implements IGregtechBlockEntity {
    private static final TagKey<Item> WRENCHES = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/wrenches"));
    private static final TagKey<Item> SCREWDRIVERS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/screwdrivers"));
    private final MachineDefinition definition;
    private final SyncDataHolder syncDataHolder = new SyncDataHolder(this);
    private final List<TickableSubscription> serverTicks = new ArrayList<>();
    private final List<MachineTrait> traits = new ArrayList<>();
    /** spreads the machines' once-a-second work over the ticks of a second, by position */
    private final long offset;
    private MachineRenderState renderState;

    public MetaMachine(BlockEntityCreationInfo info) {
        super(info.type(), info.pos(), info.state());
        this.offset = Math.floorMod(info.pos().hashCode(), 20);
        this.definition = info.state().m_60734_() instanceof MetaMachineBlock b ? b.getDefinition() : null;
        this.renderState = definition == null ? null : definition.defaultRenderState();
    }

    @Nullable
    public static MetaMachine getMachine(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MetaMachine machine ? machine : null;
    }

    public MachineDefinition getDefinition() {
        return definition;
    }

    @Override
    public MetaMachine self() {
        return this;
    }

    @Override
    public long getOffsetTimer() {
        Level level = m_58904_();
        return level == null ? offset : level.m_46467_() + offset;
    }

    @Override
    public SyncDataHolder getSyncDataHolder() {
        return syncDataHolder;
    }

    @Override
    public ISyncManaged getParentSyncObject() {
        return null;
    }

    @Override
    public void markAsChanged() {
        m_6596_();
    }

    /** Models are not drawn here. */
    @Override
    public void scheduleRenderUpdate() {
    }

    public boolean isRemote() {
        Level level = m_58904_();
        return level != null && level.m_5776_();
    }

    // ---- ticking ----

    @Override
    public TickableSubscription subscribeServerTick(Runnable runnable) {
        TickableSubscription sub = new TickableSubscription(runnable);
        serverTicks.add(sub);
        return sub;
    }

    /** Keeps last while it is still subscribed, otherwise subscribes the runnable anew. */
    public TickableSubscription subscribeServerTick(@Nullable TickableSubscription last, Runnable runnable) {
        return last != null && last.isStillSubscribed() ? last : subscribeServerTick(runnable);
    }

    @Override
    public void unsubscribe(@Nullable TickableSubscription current) {
        if (current != null) current.unsubscribe();
    }

    /** One server tick: runs the live subscriptions and drops the ended ones. */
    public void serverTick() {
        for (TickableSubscription sub : List.copyOf(serverTicks)) {
            if (sub.isStillSubscribed()) sub.run();
        }
        serverTicks.removeIf(s -> !s.isStillSubscribed());
    }

    // ---- traits ----

    public <T extends MachineTrait> T attachTrait(T trait) {
        traits.add(trait);
        return trait;
    }

    @Nullable
    public <T> T getTrait(Class<T> type) {
        for (MachineTrait t : traits) if (type.isInstance(t)) return type.cast(t);
        return null;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        for (MachineTrait t : traits) {
            LazyOptional<T> answer = t.getCapability(cap, side);
            if (answer.isPresent()) return answer;
        }
        return super.getCapability(cap, side);
    }

    // ---- life cycle ----

    @Override
    public void onLoad() {
        super.onLoad();
        for (MachineTrait t : traits) t.onMachineLoad();
    }

    public void onUnload() {
        for (MachineTrait t : traits) t.onMachineUnLoad();
        for (TickableSubscription s : serverTicks) s.unsubscribe();
        serverTicks.clear();
    }

    /** setRemoved() */
    @Override
    public void m_7651_() {
        super.m_7651_();
        onUnload();
    }

    /** saveAdditional(CompoundTag): the @Persisted fields under "machine" */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        CompoundTag data = syncDataHolder.serializeNBT(null);
        for (int i = 0; i < traits.size(); i++) data.m_128365_("trait" + i, traits.get(i).getSyncDataHolder().serializeNBT(null));
        tag.m_128365_("machine", data);
    }

    /** load(CompoundTag) */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (!tag.m_128441_("machine")) return;
        CompoundTag data = tag.m_128469_("machine");
        syncDataHolder.deserializeNBT(null, data);
        for (int i = 0; i < traits.size(); i++) {
            if (data.m_128441_("trait" + i)) traits.get(i).getSyncDataHolder().deserializeNBT(null, data.m_128469_("trait" + i));
        }
    }

    // ---- facing and state ----

    public Direction getFrontFacing() {
        BlockState state = m_58900_();
        return state.m_61138_(BlockStateProperties.f_61372_) ? state.m_61143_(BlockStateProperties.f_61372_) : Direction.NORTH;
    }

    public boolean isFacingValid(Direction facing) {
        return definition != null && definition.getRotationState().test(facing);
    }

    /** Turns the block to the facing (when valid) and tells the machine. */
    public void setFrontFacing(Direction facing) {
        Direction old = getFrontFacing();
        Level level = m_58904_();
        if (!isFacingValid(facing) || old == facing || level == null) return;
        level.m_7731_(m_58899_(), m_58900_().m_61124_(BlockStateProperties.f_61372_, facing), 3);
        onRotated(old, facing);
    }

    public void onRotated(Direction oldFacing, Direction newFacing) {
    }

    public void notifyBlockUpdate() {
        Level level = m_58904_();
        if (level != null) level.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
    }

    public MachineRenderState getRenderState() {
        return renderState;
    }

    public void setRenderState(MachineRenderState state) {
        this.renderState = state;
        scheduleRenderUpdate();
    }

    // ---- interaction ----

    public boolean shouldOpenUI(Player player, InteractionHand hand, BlockHitResult hit) {
        return true;
    }

    /** A right-click on the machine: a wrench (forge:tools/wrenches) or screwdriver (forge:tools/screwdrivers) in hand is used on
     *  it; else the server opens the machine's panel for the player, when it has one and should open it. */
    public InteractionResult onUse(Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_204117_(WRENCHES)) return onWrenchClick(new ExtendedUseOnContext(player, hand, hit));
        if (held.m_204117_(SCREWDRIVERS)) return onScrewdriverClick(new ExtendedUseOnContext(player, hand, hit));
        if (player instanceof ServerPlayer sp && shouldOpenUI(player, hand, hit)) return MachineUIMenu.open(sp, this);
        return InteractionResult.PASS;
    }

    /** The panel of the machine's screen, built for the player with the panel's sync manager; null: the machine has none. */
    @Nullable
    public MachineUIPanelBuilder getPanelBuilder(PosGuiData data, PanelSyncManager syncManager, UISettings settings) {
        return null;
    }

    /** The block was placed by the entity (a player, when one placed it) from the stack. */
    public void onMachinePlaced(@Nullable LivingEntity placer, ItemStack stack) {
    }

    /** A wrench turns the machine to the clicked grid side when that facing is allowed. */
    protected InteractionResult onWrenchClick(ExtendedUseOnContext context) {
        Direction side = context.getGridSide();
        if (!isFacingValid(side) || side == getFrontFacing()) return InteractionResult.PASS;
        setFrontFacing(side);
        return InteractionResult.SUCCESS;
    }

    protected InteractionResult onScrewdriverClick(ExtendedUseOnContext context) {
        return InteractionResult.PASS;
    }
}
