// Stand-in for Sophisticated Core's UpgradeSlotChangeResult: whether an upgrade may go into (or out of) a storage.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.network.chat.Component;

public interface UpgradeSlotChangeResult {
    boolean isSuccessful();

    record Success() implements UpgradeSlotChangeResult {
        @Override
        public boolean isSuccessful() {
            return true;
        }
    }

    record Fail(Component errorMessage) implements UpgradeSlotChangeResult {
        @Override
        public boolean isSuccessful() {
            return false;
        }
    }
}
