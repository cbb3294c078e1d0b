// Stand-in for AE2's MEStorage: something that takes (insert) and gives (extract) amounts of keys and lists what it
// holds; by default it holds nothing and takes nothing.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

public interface MEStorage {
    /** How much of amount was (or, simulated, would be) taken in. */
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    /** How much of amount was (or, simulated, would be) given out. */
    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    default void getAvailableStacks(KeyCounter out) {
    }

    default boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        return false;
    }

    Component getDescription();
}
