// Stand-in for AE2's CellConfig: a cell's partition config, kept in the cell stack's NBT ("list": generic stacks);
// keys the filter refuses are left out.
package appeng.items.contents;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class CellConfig {
    private CellConfig() {
    }

    public static ConfigInventory create(Predicate<AEKey> filter, ItemStack is) {
        return () -> {
            Set<AEKey> keys = new LinkedHashSet<>();
            CompoundTag tag = is.m_41783_();
            if (tag == null) return keys;
            ListTag list = tag.m_128437_("list", 10);
            for (int i = 0; i < list.size(); i++) {
                GenericStack gs = GenericStack.readTag(list.m_128728_(i));
                if (gs != null && filter.test(gs.what())) keys.add(gs.what());
            }
            return keys;
        };
    }
}
