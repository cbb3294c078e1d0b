// Stand-in for AE2's IEnergyService: the grid's power, drawn by storage operations.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergyService {
    /** How much of amt was (or, simulated, could be) drawn. */
    double extractAEPower(double amt, Actionable mode);
}
