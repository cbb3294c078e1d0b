package com.mirelix.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Reads and writes trade offers from/to the entity's persistent data under
 * {@code MireLix.Offers}, with an optional {@code MireLix.Title}.
 *
 * The offers are read directly from the entity's persistent data whenever they
 * are requested, so edits made with {@code data modify entity} are picked up.
 */
public class MireLix implements IMireLix {

    public static final String ROOT_KEY    = "MireLix";
    public static final String OFFERS_KEY  = "Offers";
    public static final String TITLE_KEY   = "Title";   // optional custom GUI title

    private final Entity entity;

    /** In-memory cache; rebuilt from NBT on demand and written back on save. */
    private MerchantOffers cachedOffers = new MerchantOffers();
    /** The stored Offers tag that cachedOffers was last read from or written to. */
    private CompoundTag syncedOffersTag;

    public MireLix(Entity entity) {
        this.entity = entity;
    }

    // -----------------------------------------------------------------------
    // IMireLix
    // -----------------------------------------------------------------------

    @Override
    public MerchantOffers getOffers() {
        // Re-read when the stored NBT changed, so live `data merge` changes are picked up
        // without needing a world save/reload cycle, while a list returned earlier (whose offer a
        // trade counts a use on) stays the one setOffers writes back.
        CompoundTag stored = entity.getPersistentData().m_128469_(ROOT_KEY).m_128469_(OFFERS_KEY);
        if (!stored.equals(syncedOffersTag)) syncFromNBT();
        return cachedOffers;
    }

    @Override
    public void setOffers(MerchantOffers offers) {
        this.cachedOffers = offers;
        saveToNBT();
    }

    @Override
    public void syncFromNBT() {
        // An entity without the root compound takes the else branch and gets an empty offer list.
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT_KEY);
        syncedOffersTag = root.m_128469_(OFFERS_KEY).m_6426_();
        if (root.m_128441_(OFFERS_KEY)) {
            // Any parse exception resets the cache to empty but leaves the stored NBT as it is
            // until setOffers overwrites it.
            try {
                cachedOffers = new MerchantOffers(root.m_128469_(OFFERS_KEY));
            } catch (Exception e) {
                // If the NBT is malformed (e.g. manual editing mistakes)
                // start fresh rather than crashing.
                cachedOffers = new MerchantOffers();
            }
        } else {
            cachedOffers = new MerchantOffers();
        }
    }

    // -----------------------------------------------------------------------
    // Optional custom title
    // -----------------------------------------------------------------------

    /**
     * Returns a custom title set via NBT ({@code Title} key), or {@code null} to
     * fall back to the entity's name.
     */
    public String getCustomTitle() {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT_KEY);
        // Returns null when Title is absent; buildTitle reads the key directly instead of calling
        // this.
        return root.m_128441_(TITLE_KEY) ? root.m_128461_(TITLE_KEY) : null;
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    private void saveToNBT() {
        CompoundTag persistentData = entity.getPersistentData();
        // Reusing the existing root keeps sibling keys such as Title; a fresh compound is built
        // only when none exists.
        CompoundTag root = persistentData.m_128441_(ROOT_KEY)
                ? persistentData.m_128469_(ROOT_KEY)
                : new CompoundTag();

        root.m_128365_(OFFERS_KEY, cachedOffers.m_45388_());
        syncedOffersTag = root.m_128469_(OFFERS_KEY).m_6426_();
        // Re-putting root is needed in the new-compound case, where it is not yet attached to
        // persistent data.
        persistentData.m_128365_(ROOT_KEY, root);
    }
}
