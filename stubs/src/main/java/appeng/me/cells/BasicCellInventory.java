// Stand-in for AE2's BasicCellInventory: the storage of a basic cell, kept in the cell stack's tag ("keys" and
// "amounts"). It takes only keys of the cell's key type, up to the cell's number of types; each stored type costs the
// cell's bytes per type and every 8 units stored take one byte more, within the cell's bytes. A change is handed to the
// cell's host to save (or written to the stack at once when it has none).
package appeng.me.cells;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class BasicCellInventory implements StorageCell {
    private static final long UNITS_PER_BYTE = 8;

    private final ItemStack stack;
    private final IBasicCellItem cell;
    private final ISaveProvider container;
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();
    private long storedUnits;

    BasicCellInventory(ItemStack stack, IBasicCellItem cell, ISaveProvider container) {
        this.stack = stack;
        this.cell = cell;
        this.container = container;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        ListTag keys = tag.m_128437_("keys", 10);
        long[] stored = tag.m_128467_("amounts");
        for (int i = 0; i < keys.size() && i < stored.length; i++) {
            AEKey key = AEKey.fromTagGeneric(keys.m_128728_(i));
            if (key != null && stored[i] > 0) {
                amounts.addTo(key, stored[i]);
                storedUnits += stored[i];
            }
        }
    }

    /** Units of what the cell can still take, counting the bytes a new type would cost. */
    private long room(AEKey what) {
        int types = amounts.size() + (amounts.containsKey(what) ? 0 : 1);
        if (types > cell.getTotalTypes(stack)) return 0;
        long freeBytes = cell.getBytes(stack) - (long) types * cell.getBytesPerType(stack);
        return Math.max(0, freeBytes * UNITS_PER_BYTE - storedUnits);
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0 || what.getType() != cell.getKeyType()) return 0;
        long taken = Math.min(amount, room(what));
        if (taken > 0 && mode == Actionable.MODULATE) {
            amounts.addTo(what, taken);
            storedUnits += taken;
            changed();
        }
        return taken;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long given = Math.min(Math.max(0, amount), amounts.getLong(what));
        if (given > 0 && mode == Actionable.MODULATE) {
            if (amounts.addTo(what, -given) == given) amounts.removeLong(what);
            storedUnits -= given;
            changed();
        }
        return given;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        amounts.object2LongEntrySet().forEach(e -> out.add(e.getKey(), e.getLongValue()));
    }

    @Override
    public CellState getStatus() {
        if (amounts.isEmpty()) return CellState.EMPTY;
        if (room(amounts.firstKey()) == 0) return CellState.FULL;
        return amounts.size() >= cell.getTotalTypes(stack) ? CellState.TYPES_FULL : CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() {
        return cell.getIdleDrain();
    }

    @Override
    public void persist() {
        ListTag keys = new ListTag();
        long[] stored = new long[amounts.size()];
        int i = 0;
        for (var e : amounts.object2LongEntrySet()) {
            keys.add(e.getKey().toTagGeneric());
            stored[i++] = e.getLongValue();
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_("keys", keys);
        tag.m_128388_("amounts", stored);
    }

    private void changed() {
        if (container != null) container.saveChanges();
        else persist();
    }

    @Override
    public Component getDescription() {
        return stack.m_41786_();
    }
}
