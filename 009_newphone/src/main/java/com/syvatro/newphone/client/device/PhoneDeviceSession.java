package com.syvatro.newphone.client.device;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.client.duo.DuoAnimation;
import com.syvatro.newphone.client.duo.DuoNotifications;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.phone.device.PhoneDeviceType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Client-wide static record of which phone type the player last selected. Nothing here is
 * per-player, so reset() must run whenever the client session ends.
 */
public final class PhoneDeviceSession {
    private static PhoneDeviceType current = PhoneDeviceType.MPHONE;
    /** True only after a phone item has been selected in this client session. */
    private static boolean selected;

    private PhoneDeviceSession() {
    }

    public static void select(ItemStack stack) {
        current = PhoneInventoryUtil.deviceType(stack);
        selected = true;
    }

    /**
     * Device type whose UI style system surfaces draw with this frame. An open phone screen
     * uses the selected device while it is still in the inventory; otherwise the phone in the
     * main hand, then the offhand, then the still-owned selected device, and finally the first
     * phone found via {@link PhoneInventoryUtil#findPhone}.
     */
    public static PhoneDeviceType hudType() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // While a phone screen is open, the selected type wins only if a phone of that type is
        // still in the inventory. Otherwise the held items decide, just as they do outside a
        // screen.
        if (minecraft.f_91080_ instanceof AbstractZPhoneScreen && selected && hasSelectedDevice()) {
            return current;
        }
        if (player != null) {
            if (PhoneInventoryUtil.isPhone(player.m_21205_())) {
                return PhoneInventoryUtil.deviceType(player.m_21205_());
            }
            if (PhoneInventoryUtil.isPhone(player.m_21206_())) {
                return PhoneInventoryUtil.deviceType(player.m_21206_());
            }
        }
        // The selected type is used only while still owned. The player may still be null when this
        // line is reached.
        return selected && hasSelectedDevice() ? current : PhoneInventoryUtil.deviceType(PhoneInventoryUtil.findPhone(player));
    }

    public static PhoneDeviceType current() {
        return current;
    }

    public static boolean isDuo() {
        return current == PhoneDeviceType.IPHONE_DUO;
    }

    /**
     * Matches by type, not by the exact stack, so any phone of the current type in any slot
     * counts. Returns false when no player exists.
     */
    public static boolean hasSelectedDevice() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return false;
        }
        for (int index = 0; index < player.m_150109_().m_6643_(); index++) {
            ItemStack stack = player.m_150109_().m_8020_(index);
            if (PhoneInventoryUtil.isPhone(stack) && PhoneInventoryUtil.deviceType(stack) == current) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also clears the Duo animation and notification state, so a later session starts folded-out
     * and with no stale notifications.
     */
    public static void reset() {
        current = PhoneDeviceType.MPHONE;
        selected = false;
        DuoAnimation.reset();
        DuoNotifications.reset();
    }
}
