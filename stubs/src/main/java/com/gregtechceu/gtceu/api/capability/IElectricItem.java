// Stand-in for GTCEu's IElectricItem: an item that stores EU (a battery or tool).
package com.gregtechceu.gtceu.api.capability;

public interface IElectricItem {
    long getCharge();

    /** Takes up to amount EU from an item of at most the given tier; returns what was (or would be) taken. */
    long discharge(long amount, int dischargerTier, boolean ignoreTransferLimit, boolean externally, boolean simulate);
}
