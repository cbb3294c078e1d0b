package com.torlerel.events;

import com.torlerel.DeepSpaceMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Corrects the player name stored in a Modular Routers security upgrade's
 * {@code Owner} NBT tag.
 *
 * <p>The tag holds a list of {@code [playerName, uuid]}. This handler intercepts
 * {@link PlayerEvent.ItemCraftedEvent} and, when the stored UUID matches the
 * crafter but the stored name does not, replaces the name with the crafter's
 * GameProfile name.</p>
 */
@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SecurityUpgradeOwnerFixHandler {

    /** Registry name of the Modular Routers security upgrade item. */
    private static final String SECURITY_UPGRADE_ID = "modularrouters:security_upgrade";

    /** NBT key used by Modular Routers SecurityUpgrade. */
    private static final String OWNER_TAG = "Owner";

    /**
     * Fires when the player finishes crafting any item.
     * If the crafted item is a Modular Routers security upgrade whose Owner tag
     * contains a player name mismatching the player's GameProfile,
     * overwrite it with the correct name.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack craftedStack = event.getCrafting();
        if (craftedStack.m_41619_()) return;
        if (!isSecurityUpgrade(craftedStack)) return;
        if (!craftedStack.m_41782_()) return; // no NBT

        fixOwnerTagIfCorrupted(craftedStack, event.getEntity());
    }

    /** Returns {@code true} if the stack is a Modular Routers security upgrade. */
    private static boolean isSecurityUpgrade(ItemStack stack) {
        Item item = stack.m_41720_();
        ResourceLocation registryKey = ForgeRegistries.ITEMS.getKey(item);
        return registryKey != null && registryKey.toString().equals(SECURITY_UPGRADE_ID);
    }

    /**
     * Reads the Owner NBT list from the stack, compares the stored player name
     * against the crafter's actual GameProfile name, and overwrites it if mismatched.
     *
     * <table border="1">
     *   <tr><th>tag[0]</th><th>tag[1]</th><th>action</th></tr>
     *   <tr><td>wrong name != profile name</td><td>UUID == profile UUID</td>
     *       <td>FIX: replace tag[0] with profile.getName()</td></tr>
     *   <tr><td>wrong name == profile name</td><td>—</td>
     *       <td>no-op (already correct)</td></tr>
     *   <tr><td>any</td><td>UUID != profile UUID</td>
     *       <td>skip (not our player)</td></tr>
     * </table>
     */
    private static void fixOwnerTagIfCorrupted(ItemStack stack, Player player) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        if (!tag.m_128425_(OWNER_TAG, 9)) return; // 9 = ListTag type, no Owner tag yet

        ListTag ownerList = tag.m_128437_(OWNER_TAG, 8); // 8 = StringTag type
        if (ownerList.size() < 2) return; // malformed tag — safer to leave it

        String storedName = ownerList.m_128778_(0);
        String storedUuid = ownerList.m_128778_(1);

        String correctName = player.m_36316_().getName();
        String correctUuid = player.m_36316_().getId().toString();

        // Only fix when the UUID matches (same player) but the name is wrong.
        if (!storedName.equals(correctName) && storedUuid.equals(correctUuid)) {
            ownerList.set(0, StringTag.m_129297_(correctName));
            tag.m_128365_(OWNER_TAG, ownerList);
            stack.m_41751_(tag); // write tag back to stack

            DeepSpaceMod.LOGGER.info(
                    "[SecurityUpgradeOwnerFix] Corrected owner name for {} from '{}' to '{}'",
                    SECURITY_UPGRADE_ID, storedName, correctName);
        }
    }
}
