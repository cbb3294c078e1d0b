/*
 * Implements a bucket item whose fluid lives in an ender tank looked up from the stack's owner ID
 * and code. Right-click in m_7203_ either links the stack to a clicked ender tank or hands off to
 * pickupLiquid or placeLiquid. The choice between those two comes from the EnumMode stored under
 * the stack's "mode" tag together with player.m_6144_(). Both transfer paths resolve the tank
 * through TankHelper, move at most 1000 units, play a sound via playFluidSound, and return whether
 * they succeeded so m_7203_ knows whether to print tank info.
 */
package dallelin.endertanks.common.item;

import com.google.common.base.Strings;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.IFluidBlock;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.wrappers.BucketPickupHandlerWrapper;
import net.minecraftforge.fluids.capability.wrappers.FluidBlockWrapper;
import net.minecraftforge.fml.DistExecutor;

import org.apache.commons.lang3.tuple.Triple;

import dallelin.core.common.CapabilityHelper;
import dallelin.core.common.Function;
import dallelin.core.common.IColored;
import dallelin.core.common.ITabFiller;
import dallelin.core.common.item.IToolMode;
import dallelin.endertanks.Configuration;
import dallelin.endertanks.Roster;
import dallelin.endertanks.Values;
import dallelin.endertanks.client.render.RenderRegistry;
import dallelin.endertanks.common.misc.StackHelper;
import dallelin.endertanks.common.misc.TankHelper;
import dallelin.endertanks.common.misc.TankInfoHelper;
import dallelin.endertanks.common.tileentity.TileEntityEnderTank;

public class ItemEnderBucket extends Item implements ITabFiller, IColored, IToolMode
{
	public ItemEnderBucket(Properties properties)
	{
		super(properties);
		// The client model override is registered from the constructor, so each constructed
		// instance adds its own entry.
		doLater();
	}

	public void doLater()
	{
		// On the client only, this adds a "type" model property: 0 for public stacks, 2 for team
		// stacks, 1 otherwise.
		DistExecutor.runWhenOn(Dist.CLIENT, () -> () -> RenderRegistry.OVERRIDES.add(Triple.of(this, "type", (ItemPropertyFunction) (stack, world, entity, number) -> {
			return StackHelper.isPublic(stack) ? 0F : (StackHelper.isTeam(stack) ? 2F : 1F);
		})));
	}

	@Override
	public void fillCreativeTab(CreativeModeTab.Output entries, CreativeModeTab.ItemDisplayParameters context)
	{
		// Adds one stack per base code, each created with a null owner and its mode set to NORMAL.
		for (String code : StackHelper.BASE_CODES)
			entries.m_246342_(setMode(StackHelper.create(this, code, null), EnumMode.NORMAL));
	}

	@Override
	public void m_7836_(ItemStack stack, Level world, Player player)
	{
		// When public buckets are disabled, a public stack gets an owner. If personal buckets are
		// also disabled, the owner is "#" plus the player's team ID; otherwise it is the player's
		// m_20148_ string. With personal buckets disabled and no team ID, the stack stays public.
		if (!Configuration.ACCESS_SETTINGS.allowPublicBuckets.get() && StackHelper.isPublic(stack))
		{
			if (!Configuration.ACCESS_SETTINGS.allowPersonalBuckets.get())
			{
				String teamID = Function.getPlayerTeamID(player);
				if (!Strings.isNullOrEmpty(teamID)) StackHelper.setOwner(stack, "#" + teamID);
			}
			else StackHelper.setOwner(stack, player.m_20148_().toString());
		}

		// The mode is reset to NORMAL whether or not ownership changed.
		setMode(stack, EnumMode.NORMAL);
	}

	@Nonnull
	private static CompoundTag getTag(@Nonnull ItemStack stack)
	{
		CompoundTag nbtTag = stack.m_41784_();
		// A missing "mode" is written as "normal" here, so even getMode changes the stack's tag.
		if (!nbtTag.m_128441_("mode")) nbtTag.m_128359_("mode", EnumMode.NORMAL.toString());
		return nbtTag;
	}

	/**
	 * An unknown stored value resolves to NORMAL through byName.
	 */
	public static EnumMode getMode(ItemStack stack) { return EnumMode.byName(getTag(stack).m_128461_("mode")); }

	private static ItemStack setMode(ItemStack stack, EnumMode type)
	{
		getTag(stack).m_128359_("mode", type.toString());
		return stack;
	}

	@Override
	public boolean changeMode(Player player, ItemStack stack, boolean reverse)
	{
		// Empty stacks and other items are rejected, so they never gain a mode tag.
		if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemEnderBucket)) return false;
		EnumMode mode = getMode(stack).next(reverse);
		setMode(stack, mode);
		// When player is null, the new mode is stored without any message.
		if (player != null) TankInfoHelper.sendInfo(player, Component.m_237115_(mode.getTooltip()));
		return true;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand)
	{
		ItemStack stack = player.m_21120_(hand);
		if (!world.m_5776_())
		{
			// Mode and m_6144_ together decide placing versus pickup; for example, NORMAL places
			// only while m_6144_ is true.
			boolean placeFluid = getMode(stack).preformPlace(player.m_6144_());
			BlockPos pos = null;
			boolean hitTypeBlock = false;
			Direction facing = Direction.m_235672_(world.f_46441_);
			// Pickup traces against source fluids so the ray stops on them; placing traces with
			// fluids ignored so the ray reaches the block behind.
			BlockHitResult mop = m_41435_(world, player, !placeFluid ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);

			// On a miss, pos stays null, hitTypeBlock stays false and facing keeps its initial
			// value.
			if (mop != null && mop.m_6662_() != HitResult.Type.MISS)
			{
				hitTypeBlock = true;
				pos = mop.m_82425_();
				facing = mop.m_82434_();
			}

			// Clicking an ender tank never moves fluid. Only with m_6144_ true does it try to
			// link; otherwise the stack is returned unchanged.
			if (pos != null && world.m_8055_(pos).m_60734_() == Roster.Blocks.ENDERTANK.get())
			{
				if (player.m_6144_())
				{
					BlockEntity tile = world.m_7702_(pos);
					if (tile instanceof TileEntityEnderTank)
					{
						TileEntityEnderTank tankTile = (TileEntityEnderTank) tile;

						// A tank reporting an error, or one the player may not link, sends a link
						// error instead. The code sent differs for team and non-team tanks.
						if (tankTile.hasError())
							TankInfoHelper.sendLinkError(player, 2);
						else if (tankTile.canLink(player))
						{
							// With fullStackLinking the whole held stack is relinked. Otherwise
							// one item is split off, relinked and given to the player, and the
							// rest keeps its old link.
							if (Configuration.GENERAL.fullStackLinking.get())
								StackHelper.setLink(stack, tankTile.getCode(), tankTile.getOwnerID());
							else Function.giveItem(player, StackHelper.setLink(stack.m_41620_(1), tankTile.getCode(), tankTile.getOwnerID()));

							return InteractionResultHolder.m_19090_(stack);
						}
						else TankInfoHelper.sendLinkError(player, tankTile.isTeam() ? 3 : 1);
					}
				}
			}
			else if (StackHelper.isPublic(stack) && !Configuration.ACCESS_SETTINGS.allowPublicBuckets.get())
				TankInfoHelper.sendError(player, "endertanks.bucket.public.disabled");
			else
			{
				// showInfo stays true on a miss, so clicking air reports the linked tank. After a
				// transfer it takes the transfer's result, so info appears only on success.
				boolean showInfo = true;
				if (pos != null)
				{
					if (placeFluid) showInfo = placeLiquid(stack, player, hand, world, pos, facing, hitTypeBlock);
					else showInfo = pickupLiquid(stack, player, hand, world, pos, facing);
				}

				if (showInfo)
				{
					String[] network = { StackHelper.getOwnerID(stack), StackHelper.getCode(stack) };
					TankInfoHelper.sendTankInfo(player, StackHelper.getOwnerName(stack), network[0], network[1], player.m_6144_());
				}
			}
		}
		return InteractionResultHolder.m_19090_(stack);
	}

	private boolean pickupLiquid(ItemStack stack, Player player, InteractionHand hand, Level world, BlockPos pos, Direction facing)
	{
	// Both the level check and the player's per-face check must pass, or nothing is picked up.
	if (world.m_7966_(player, pos) && player.m_36204_(pos, facing, stack))
	{
		IFluidHandler bucketTank = TankHelper.getTank(world, StackHelper.getOwnerID(stack), StackHelper.getCode(stack)).getTankFor(IFluidHandler.class);
		// If no tank exists for this owner and code, nothing is transferred and no info is shown.
		if (bucketTank == null) return false;

		IFluidHandler handler = CapabilityHelper.FLUIDS.getHandler(world, pos, facing);
		FluidStack bucketLiquid = bucketTank.getFluidInTank(0);
		// Only what fits is requested: with capacity 16000 and 15500 stored, getAmount is
		// min(1000, 500) = 500. An empty tank asks for 1000.
		int getAmount = !bucketLiquid.isEmpty() ? Math.min(1000, bucketTank.getTankCapacity(0) - bucketLiquid.getAmount()) : 1000;

		// The first pass uses the block's fluid capability. The second pass, reached when the
		// first moved nothing, uses a wrapper around the block itself.
		for (byte attempt=0; attempt < 2; attempt++)
		{
		if (handler != null)
		{
		FluidStack getLiquid = FluidUtil.tryFluidTransfer(bucketTank, handler, getAmount, true);
		if (!getLiquid.isEmpty())
		{
			playFluidSound(getLiquid.getFluid(), world, pos, false);

			// When m_150110_().f_35937_ is set, the amount just taken in is drained back out,
			// leaving the shared tank unchanged.
			if (player.m_150110_().f_35937_) bucketTank.drain(getLiquid, IFluidHandler.FluidAction.EXECUTE);

		return true;
		}
		}
		// For blocks that are neither IFluidBlock nor BucketPickup, handler is left as it was for
		// the second pass.
		if (attempt == 0)
		{
		// no fluid capability at the target, wrap the fluid block itself
		BlockState state = world.m_8055_(pos);
		Block block = state.m_60734_();
		if (block instanceof IFluidBlock) handler = new FluidBlockWrapper((IFluidBlock)block, world, pos);
			else
		if (block instanceof BucketPickup) handler = new BucketPickupHandlerWrapper((BucketPickup)block, world, pos);
		}
		}
	}
		// Reached when a permission check fails or neither pass moved any fluid.
		return false;
	}

	private void playFluidSound(Fluid fluid, Level world, BlockPos pos, boolean empty)
	{
		// The fluid type's own sound is preferred. Only when it is null does the code fall back to
		// fixed sounds, chosen by the f_13132_ tag and by empty versus fill.
		SoundEvent soundEvent = fluid.getFluidType().getSound(null, world, pos, empty ? SoundActions.BUCKET_EMPTY : SoundActions.BUCKET_FILL);
		soundEvent = soundEvent != null ? soundEvent : fluid.m_205067_(FluidTags.f_13132_) ? (empty ? SoundEvents.f_11780_ : SoundEvents.f_11783_) : (empty ? SoundEvents.f_11778_ : SoundEvents.f_11781_);
		world.m_5594_(null, pos, soundEvent, SoundSource.BLOCKS, 1.0F, 1.0F);
		// A game event is emitted with the sound, chosen by the same empty flag.
		world.m_142346_(null, empty ? GameEvent.f_157769_ : GameEvent.f_157816_, pos);
	}

	private boolean placeLiquid(ItemStack stack, Player player, InteractionHand hand, Level world, BlockPos pos, Direction facing, boolean hitTypeBlock)
	{
		IFluidHandler bucketTank = TankHelper.getTank(world, StackHelper.getOwnerID(stack), StackHelper.getCode(stack)).getTankFor(IFluidHandler.class);
		if (bucketTank == null) return false;

		FluidStack bucketLiquid = bucketTank.getFluidInTank(0);
		// At most one bucket's worth is offered: 1500 stored gives 1000, 400 gives 400, and an
		// empty tank gives 0.
		int putAmount = !bucketLiquid.isEmpty() ? Math.min(1000, bucketLiquid.getAmount()) : 0;
		IFluidHandler toHandler = CapabilityHelper.FLUIDS.getHandler(world, pos, facing);

		// A block with a fluid capability receives fluid directly. A block without one gets placed
		// fluid only when a full 1000 is available and the trace actually hit a block.
		if (toHandler != null)
		{
			if (world.m_7966_(player, pos) && player.m_36204_(pos, facing, stack))
			{
				FluidStack putLiquid = FluidUtil.tryFluidTransfer(toHandler, bucketTank, putAmount, true);
					if (!putLiquid.isEmpty())
					{
						playFluidSound(putLiquid.getFluid(), world, pos, true);

						// The same m_150110_().f_35937_ check refills the tank with what was put
						// out, so the shared tank keeps its amount.
						if (player.m_150110_().f_35937_) bucketTank.fill(putLiquid, IFluidHandler.FluidAction.EXECUTE);
						return true;
					}
			}
		}
		else
		if (putAmount >= 1000 && hitTypeBlock)
		{
			// The drain is only simulated; it picks which fluid and how much to place without
			// removing anything.
			FluidStack placeLiquid = bucketTank.drain(1000, IFluidHandler.FluidAction.SIMULATE);
			BlockPos sPos = pos; //secondary position

			// The first attempt targets the hit block itself, the second the neighbour on the hit
			// side.
			for (byte attempt=0; attempt < 2; attempt++)
			{
			if (world.m_7966_(player, sPos) && player.m_36204_(sPos, facing, stack))
			{
				if (FluidUtil.tryPlaceFluid(player, world, hand, sPos, stack, placeLiquid).isSuccess())
				{
					world.m_46586_(sPos, Blocks.f_50016_, sPos);
					// The sound plays at the hit position even when the fluid went to the
					// neighbour.
					playFluidSound(placeLiquid.getFluid(), world, pos, true);
					if (player.m_150110_().f_35937_) bucketTank.fill(placeLiquid, IFluidHandler.FluidAction.EXECUTE);
					return true;
				}
			}
				sPos = pos.m_121945_(facing); //second attempt at the adjacent block on the hit side
			}
		}

		return false;
	}

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt)
    { return stack.m_41619_() ? null : new EnderFluidHandlerItemStack(stack); }

    @Override
	public String m_5671_(ItemStack stack) { return "item.endertanks.bucket." + (StackHelper.isPublic(stack) ? "public" : (StackHelper.isTeam(stack) ? "team" : "private")); }

	@Override
	@OnlyIn(Dist.CLIENT)
	public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag advancedTooltips)
	{
		// Tooltip order: the code, the owner when formatTankOwner returns one, the current mode,
		// then the shared change instructions.
		tooltip.add(Component.m_237113_(" ").m_7220_(Component.m_237115_("info.endertanks.tank.code")).m_7220_(Component.m_237113_(" " + StackHelper.getCode(stack))));
		Component owner = TankInfoHelper.formatTankOwner(StackHelper.getOwnerName(stack));
		if (owner != null) tooltip.add(owner);
		tooltip.add(Component.m_237115_(getMode(stack).getTooltip()));
		ADD_CHANGE_INSTRUCTIONS.accept(tooltip, null);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public int getColorFor(Data data, int index)
	{
		// Only tint indexes 1 to 3 are coloured, each from one hex digit of the code. Other
		// indexes, and empty stacks, get white.
		if (index <= 0 || index >= 4 || data.stack.m_41619_()) return 0xFFFFFF;
		// For example, index 2 with code "3A0" reads 'A', which parses to 10 and stays 10 after
		// clamping to 0..16, so colorValues[10] is returned.
		int value = Mth.m_14045_(Integer.parseInt("" + StackHelper.getCode(data.stack).charAt(index - 1), 16), 0, 16);
		return Values.colorValues[value];
	}

	/**
	 * Modes are stored by lower-case name under "mode". changeMode cycles through them, and
	 * preformPlace turns each one into m_7203_'s place-or-pickup choice.
	 */
	private static enum EnumMode
	{
		NORMAL("info.endertanks.bucket.mode.normal"),
		INVERT("info.endertanks.bucket.mode.invert"),
		PICKUP("info.endertanks.bucket.mode.pickup"),
		PLACE("info.endertanks.bucket.mode.place");

		private final String tooltip;
		private EnumMode(String tooltip) { this.tooltip = tooltip; }
		public String getTooltip() { return tooltip; }

		@Override
		public String toString() { return name().toLowerCase(); }

		public static EnumMode byName(String name)
		{
			for (EnumMode entry : values())
			if (entry.toString().equalsIgnoreCase(name))
				return entry;
			return NORMAL;
		}

		/**
		 * Forward order runs NORMAL, INVERT, PICKUP, PLACE and back to NORMAL; reverse walks it
		 * the other way.
		 */
		private EnumMode next(boolean reverse)
		{
			switch (this)
			{
				case NORMAL: return reverse ? PLACE : INVERT;
				case INVERT: return reverse ? NORMAL : PICKUP;
				case PICKUP: return reverse ? INVERT : PLACE;
				case PLACE:  return reverse ? PICKUP : NORMAL;
			}
			throw new IncompatibleClassChangeError();
		}

		/**
		 * NORMAL places when isSneaking is true and picks up otherwise, INVERT does the opposite,
		 * and PICKUP and PLACE ignore isSneaking.
		 */
		private boolean preformPlace(boolean isSneaking)
		{
			switch (this)
			{
				case NORMAL: return isSneaking;
				case INVERT: return !isSneaking;
				case PICKUP: return false;
				case PLACE:  return true;
			}
			throw new IncompatibleClassChangeError();
		}
	}
}
