// Stand-in for GTCEu's IGridConnectedMachine: a machine with an AE2 grid node; it is online while its node is.
package com.gregtechceu.gtceu.integration.ae2.machine.feature;

import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

public interface IGridConnectedMachine {
    IManagedGridNode getMainNode();

    boolean isOnline();

    void setOnline(boolean online);

    default void onMainNodeStateChanged(IGridNodeListener.State reason) {
        setOnline(getMainNode().isOnline());
    }
}
