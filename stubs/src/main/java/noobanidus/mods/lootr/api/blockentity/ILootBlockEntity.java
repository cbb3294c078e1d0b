// Stand-in for Lootr's ILootBlockEntity: a loot container that remembers who opened it.
package noobanidus.mods.lootr.api.blockentity;

import java.util.Set;
import java.util.UUID;

public interface ILootBlockEntity {
    Set<UUID> getOpeners();

    void setOpened(boolean opened);
}
