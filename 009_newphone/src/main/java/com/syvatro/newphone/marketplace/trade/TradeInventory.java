/*
 * Works on item stacks for the trade screens. insert tries to fit an offered stack into a copied
 * 36-slot list, and fingerprint hashes a stack's serialized NBT.
 */
package com.syvatro.newphone.marketplace.trade;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class TradeInventory {
    private TradeInventory() {
    }
    // Returns a copy of the inventory with the offered stack merged in, or null if it does not fit.
    public static List<ItemStack> insert(List<ItemStack> inventory, ItemStack offered) {
        // Any other slot count, or an offered stack for which m_41619_ is true, is rejected
        // outright.
        if (inventory.size() != 36 || offered.m_41619_())
            return null;
        List<ItemStack> result = new ArrayList<>();
        // Every slot and the offer are copied, so the caller's list and stacks are never modified.
        inventory.forEach(stack -> result.add(stack.m_41777_()));
        ItemStack remaining = offered.m_41777_();
        for (ItemStack existing : result)
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, remaining)) {
                // Room per stack is the smaller of 64 and m_41741_, minus the current m_41613_.
                // For example, with an existing count of 60 and 10 to place, add is min(10, 64 -
                // 60) = 4, which leaves 6.
                int add = Math.min(remaining.m_41613_(), Math.max(0, Math.min(64, existing.m_41741_()) - existing.m_41613_()));
                existing.m_41769_(add);
                remaining.m_41774_(add);
                if (remaining.m_41619_())
                    return result;
            }
        // Partial stacks are filled before any empty slot is used. The leftover may be spread
        // across several empty slots.
        for (int i = 0; i < result.size(); i++)
            if (result.get(i).m_41619_()) {
                int add = Math.min(remaining.m_41613_(), Math.min(64, remaining.m_41741_()));
                result.set(i, remaining.m_255036_(add));
                remaining.m_41774_(add);
                if (remaining.m_41619_())
                    return result;
            }
        // Reached when the offer cannot be fully placed. Partial merges done on the copies are
        // discarded.
        return null;
    }
    /**
     * Returns 64 lowercase hex characters from the SHA-256 of the UTF-8 string form of
     * serializeNBT(). Stacks with the same serialized text give the same fingerprint.
     */
    public static String fingerprint(ItemStack stack) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(stack.serializeNBT().toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
