/*
 * Locates a phone stack on a player, where a phone is any non-empty stack whose item implements
 * PhoneDevice, and builds related checks on that search. hasPhone and protectedPhone both rely on
 * findPhone, so any change to its search order affects both of them.
 */
package com.syvatro.newphone;

import com.syvatro.newphone.phone.device.PhoneDevice;
import com.syvatro.newphone.phone.device.PhoneDeviceType;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Finds the player's phone in hands or inventory. */
public final class PhoneInventoryUtil {
    private PhoneInventoryUtil() {}

    public static boolean hasPhone(Player player) {
        return !findPhone(player).m_41619_();
    }

    public static boolean isPhone(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof PhoneDevice;
    }

    /**
     * Null and non-phone stacks fall back to MPHONE rather than to null, so callers always receive
     * a type.
     */
    public static PhoneDeviceType deviceType(ItemStack stack) {
        return isPhone(stack) ? ((PhoneDevice) stack.m_41720_()).deviceType() : PhoneDeviceType.MPHONE;
    }

    /**
     * Compares stacks by identity, not by contents, so it is true only for the exact held stacks
     * or for the first phone findPhone reaches; a second phone deeper in the inventory returns
     * false.
     */
    public static boolean protectedPhone(Player player, ItemStack stack) {
        return isPhone(stack)
            && (stack == player.m_21205_() || stack == player.m_21206_() || stack == findPhone(player));
    }

    /** Prefers main hand, offhand, then inventory. */
    public static ItemStack findPhone(Player player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        ItemStack mainHand = player.m_21205_();
        if (isPhone(mainHand)) {
            return mainHand;
        }
        ItemStack offHand = player.m_21206_();
        if (isPhone(offHand)) {
            return offHand;
        }
        Inventory inventory = player.m_150109_();
        // Slots are walked upward from 0 across the full m_6643_() count, so when neither hand
        // holds a phone, the lowest-numbered slot with a phone wins.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (isPhone(stack)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
