package com.mirelix.capability;

import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Offer lists are rebuilt when the stored NBT changed, so edits persist only through setOffers.
 */
public interface IMireLix {

    /** Returns the current list of trade offers for this entity. */
    MerchantOffers getOffers();

    /** Replaces the entire offer list and persists it to NBT. */
    void setOffers(MerchantOffers offers);

    /** Rebuilds the cached {@link MerchantOffers} from the entity's persistent NBT. */
    void syncFromNBT();
}
