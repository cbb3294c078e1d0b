package dallelin.endertanks.common.misc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fluids.capability.templates.FluidTank;

/**
 * The ender tanks of a server: one fluid tank per owner and code, shared by every tank block and
 * bucket linked to it, in every level, and saved with the overworld's data.
 */
public class TankHelper
{
	public static final int CAPACITY = 32000;

	public static Tank getTank(Level world, String owner, String code)
	{
		return getTank(world.m_7654_(), owner, code);
	}

	public static Tank getTank(MinecraftServer server, String owner, String code)
	{
		TankData data = server.m_129783_().m_8895_().m_164861_(TankData::load, TankData::new, "endertanks");
		return data.tanks.computeIfAbsent(List.of(owner, code), key -> new Tank(data));
	}

	public static class Tank
	{
		private final FluidTank fluidTank;

		Tank(SavedData data)
		{
			fluidTank = new FluidTank(CAPACITY)
			{
				@Override
				protected void onContentsChanged() { data.m_77762_(); }
			};
		}

		/** This tank seen as the given handler type, or null when it is not one. */
		@Nullable
		public <T> T getTankFor(Class<T> type) { return type.isInstance(fluidTank) ? type.cast(fluidTank) : null; }
	}

	static class TankData extends SavedData
	{
		final Map<List<String>, Tank> tanks = new LinkedHashMap<>();

		static TankData load(CompoundTag tag)
		{
			TankData data = new TankData();
			ListTag list = tag.m_128437_("Tanks", Tag.f_178203_);
			for (int i = 0; i < list.size(); i++)
			{
				CompoundTag entry = list.m_128728_(i);
				Tank tank = new Tank(data);
				tank.fluidTank.readFromNBT(entry);
				data.tanks.put(List.of(entry.m_128461_("Owner"), entry.m_128461_("Code")), tank);
			}
			return data;
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag)
		{
			ListTag list = new ListTag();
			tanks.forEach((key, tank) ->
			{
				CompoundTag entry = tank.fluidTank.writeToNBT(new CompoundTag());
				entry.m_128359_("Owner", key.get(0));
				entry.m_128359_("Code", key.get(1));
				list.add(entry);
			});
			tag.m_128365_("Tanks", list);
			return tag;
		}
	}
}
