// Stand-in for GTCEu's ISyncManaged: an object whose synced/persisted fields a SyncDataHolder manages.
package com.gregtechceu.gtceu.api.sync_system.managed;

import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;

public interface ISyncManaged {
    SyncDataHolder getSyncDataHolder();

    ISyncManaged getParentSyncObject();

    void markAsChanged();
}
