// Stand-in for AE2's StorageHelper: inserts into a storage and draws the power the insert costs (1 AE per 256 units,
// at least 1) from the energy service; nothing goes in without the power for it.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredInsert(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src, Actionable mode) {
        long possible = inv.insert(what, amount, Actionable.SIMULATE, src);
        if (possible <= 0) return 0;
        double power = Math.max(1.0, possible / 256.0);
        double available = energy.extractAEPower(power, Actionable.SIMULATE);
        if (available < power - 0.0001) {
            possible = (long) Math.floor(available * 256.0);
            if (possible <= 0) return 0;
            power = Math.max(1.0, possible / 256.0);
        }
        if (mode == Actionable.SIMULATE) return possible;
        long inserted = inv.insert(what, possible, Actionable.MODULATE, src);
        energy.extractAEPower(Math.max(1.0, inserted / 256.0), Actionable.MODULATE);
        return inserted;
    }
}
