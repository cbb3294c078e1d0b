// Stand-in for GTCEu's IOpticalComputationProvider: supplies computation (CWU/t) to whoever asks through optical cables.
package com.gregtechceu.gtceu.api.capability;

import java.util.Collection;

public interface IOpticalComputationProvider {
    /** Asks for up to cwut; seen holds the providers already asked (so loops end); returns what is given. */
    int requestCWUt(int cwut, boolean simulate, Collection<IOpticalComputationProvider> seen);

    int getMaxCWUt(Collection<IOpticalComputationProvider> seen);

    boolean canBridge(Collection<IOpticalComputationProvider> seen);
}
