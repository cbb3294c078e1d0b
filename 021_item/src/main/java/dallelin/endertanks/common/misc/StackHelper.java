package dallelin.endertanks.common.misc;

import java.util.UUID;

import javax.annotation.Nullable;

import com.google.common.base.Strings;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The link a stack carries to a tank: a three-digit hex code and an owner. The owner is empty for
 * a public tank, "#" and a team name for a team tank, or a player's UUID for a personal tank.
 */
public class StackHelper
{
	/** The single-colour codes, one per hex digit. */
	public static final String[] BASE_CODES = {
		"000", "111", "222", "333", "444", "555", "666", "777",
		"888", "999", "AAA", "BBB", "CCC", "DDD", "EEE", "FFF" };

	public static final String DEFAULT_CODE = BASE_CODES[0];

	public static ItemStack create(Item item, String code, @Nullable String owner)
	{
		return setLink(new ItemStack(item), code, owner);
	}

	public static ItemStack setLink(ItemStack stack, String code, @Nullable String owner)
	{
		stack.m_41784_().m_128359_("code", code);
		setOwner(stack, owner);
		return stack;
	}

	public static void setOwner(ItemStack stack, @Nullable String owner)
	{
		stack.m_41784_().m_128359_("owner", Strings.nullToEmpty(owner));
	}

	public static String getCode(ItemStack stack)
	{
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128441_("code") ? tag.m_128461_("code") : DEFAULT_CODE;
	}

	public static String getOwnerID(ItemStack stack)
	{
		CompoundTag tag = stack.m_41783_();
		return tag != null ? tag.m_128461_("owner") : "";
	}

	public static boolean isPublic(ItemStack stack) { return getOwnerID(stack).isEmpty(); }

	public static boolean isTeam(ItemStack stack) { return getOwnerID(stack).startsWith("#"); }

	/**
	 * The owner as shown to players: empty for public, "#team" for a team, the player's name for a
	 * personal tank (its UUID when the server does not know the name).
	 */
	public static String getOwnerName(ItemStack stack)
	{
		String owner = getOwnerID(stack);
		if (owner.isEmpty() || owner.startsWith("#")) return owner;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return owner;
		try
		{
			return server.m_129927_().m_11002_(UUID.fromString(owner)).map(profile -> profile.getName()).orElse(owner);
		}
		catch (IllegalArgumentException e) { return owner; }
	}
}
