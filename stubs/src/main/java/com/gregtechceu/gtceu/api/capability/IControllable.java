// Stand-in for GTCEu's IControllable: a machine whose work can be switched on and off.
package com.gregtechceu.gtceu.api.capability;

public interface IControllable {
    boolean isWorkingEnabled();

    void setWorkingEnabled(boolean isWorkingAllowed);
}
