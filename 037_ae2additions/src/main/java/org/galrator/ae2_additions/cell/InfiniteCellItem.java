/*
 * Defines a single-stack creative storage cell item whose tooltip reports bytes and types used
 * against an infinite capacity, plus its UUID and a preview of up to five stored stacks. Both
 * tooltip paths read one snapshot: the client cache entry for the cell's UUID when it exists and
 * is marked present, otherwise values read from the stack through IInfiniteCell. As an
 * ICellWorkbenchItem it also exposes a two-slot upgrade inventory, a config inventory that accepts
 * any key, and a fuzzy mode stored in the stack's tag.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.cells.ICellWorkbenchItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.AEConfig;
import appeng.core.localization.GuiText;
import appeng.core.localization.Tooltips;
import appeng.items.contents.CellConfig;
import appeng.items.storage.StorageCellTooltipComponent;
import appeng.util.ConfigInventory;
import appeng.util.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.client.InfiniteCellTooltipCache;
import org.galrator.ae2_additions.client.TooltipKeyNameHelper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class InfiniteCellItem
extends Item
implements ICellWorkbenchItem {
    /**
     * Power drain for an idle cell, fixed at construction and only returned by getIdleDrain.
     */
    private final double idleDrain;

    public InfiniteCellItem(Item.Properties properties, double idleDrain) {
        // The stack limit is forced to one here whatever the caller's properties say.
        super(properties.m_41487_(1));
        this.idleDrain = idleDrain;
    }

    @NotNull
    public Component m_7626_(@NotNull ItemStack stack) {
        // Wraps the default name in the CREATIVE quality style.
        return ItemNameStyleHelper.style(super.m_7626_(stack), ItemNameStyleHelper.NameQuality.CREATIVE);
    }

    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> lines, @NotNull TooltipFlag flag) {
        // Nothing is added outside the client, because the snapshot may come from the client-only
        // tooltip cache.
        if (!Platform.isClient()) {
            return;
        }
        TooltipSnapshot snapshot = this.getTooltipSnapshot(stack);
        long usedBytes = snapshot.usedBytes();
        long usedTypes = snapshot.usedTypes();
        // First line reads as used bytes over an infinity sign, for example "27 / ∞".
        lines.add(Tooltips.of(GuiText.BytesUsed, Tooltips.of(Tooltips.ofUnformattedNumber(usedBytes), Tooltips.of(" / "), Component.m_237113_("\u221e").m_130948_(Tooltips.NUMBER_TEXT))));
        lines.add(Tooltips.of(Tooltips.ofUnformattedNumber(usedTypes), Tooltips.of(" "), Tooltips.of(GuiText.Of), Tooltips.of(" "), Component.m_237113_("\u221e").m_130948_(Tooltips.NUMBER_TEXT), Tooltips.of(" "), Tooltips.of(GuiText.Types)));
        // The UUID line appears only when the stack carries a cell id, since an unassigned cell
        // has none to show.
        if (snapshot.cellId() != null) {
            lines.add(Component.m_237113_("UUID: " + snapshot.cellId()).m_130940_(ChatFormatting.DARK_GRAY));
        }
        TooltipAppendHelper.appendQualityAndDescription(lines, ItemNameStyleHelper.NameQuality.CREATIVE, "item.ae2_additions.infinite_storage_cell.tooltip.description", "item.ae2_additions.infinite_storage_cell.tooltip.hint", false, TooltipKeyNameHelper.getShowRealStorageKeyName(), TooltipKeyNameHelper.getStripNbtModeKeyName());
    }

    @NotNull
    public Optional<TooltipComponent> m_142422_(@NotNull ItemStack stack) {
        boolean showUpg = AEConfig.instance().isTooltipShowCellUpgrades();
        boolean showCnt = AEConfig.instance().isTooltipShowCellContent();
        // Stays an immutable empty list when the config hides upgrades, so the component always
        // gets a non-null list.
        List<ItemStack> upgrades = Collections.emptyList();
        if (showUpg) {
            upgrades = new ArrayList<ItemStack>();
            IUpgradeInventory upgradesInv = this.getUpgrades(stack);
            for (int i = 0; i < upgradesInv.size(); ++i) {
                ItemStack upgrade = upgradesInv.getStackInSlot(i);
                // Empty upgrade slots are skipped so only installed cards appear.
                if (upgrade.m_41619_()) continue;
                upgrades.add(upgrade);
            }
        }
        List<GenericStack> content = Collections.emptyList();
        boolean hasMore = false;
        if (showCnt) {
            List<GenericStack> show = this.getTooltipSnapshot(stack).tooltipStacks();
            if (!show.isEmpty()) {
                // At most five stacks are previewed; with seven stacks the first five are shown
                // and hasMore is set so the component can show an overflow marker.
                int limit = 5;
                if (show.size() > limit) {
                    // subList is a view of the snapshot list, not a copy.
                    content = show.subList(0, limit);
                    hasMore = true;
                } else {
                    content = show;
                }
            }
        }
        return Optional.of(new StorageCellTooltipComponent(upgrades, content, hasMore, true));
    }

    public double getIdleDrain() {
        return this.idleDrain;
    }

    public IUpgradeInventory getUpgrades(ItemStack is) {
        // Two upgrade slots are backed by the stack itself.
        return UpgradeInventories.forItem(is, 2);
    }

    public ConfigInventory getConfigInventory(ItemStack is) {
        // The filter accepts every key, so any item or fluid can be put in the config slots.
        return CellConfig.create(key -> true, is);
    }

    public FuzzyMode getFuzzyMode(ItemStack is) {
        CompoundTag tag = is.m_41784_();
        String fz = tag.m_128461_("FuzzyMode");
        // A missing tag reads back as an empty string, and the cell then defaults to IGNORE_ALL.
        if (fz.isEmpty()) {
            return FuzzyMode.IGNORE_ALL;
        }
        try {
            return FuzzyMode.valueOf(fz);
        }
        catch (IllegalArgumentException ex) {
            return FuzzyMode.IGNORE_ALL;
        }
    }

    public void setFuzzyMode(ItemStack is, FuzzyMode fzMode) {
        // Stores the enum name, which getFuzzyMode parses back with valueOf.
        is.m_41784_().m_128359_("FuzzyMode", fzMode.name());
    }

    private TooltipSnapshot getTooltipSnapshot(ItemStack stack) {
        UUID cellId = IInfiniteCell.getCellId(stack);
        if (cellId != null) {
            InfiniteCellTooltipSnapshot snapshot = InfiniteCellTooltipCache.get(cellId);
            // A cache entry with present set to false means the server reported no stored
            // contents, so the code falls back to the values on the stack.
            if (snapshot != null && snapshot.present()) {
                // Bytes are recomputed locally from the synced item count and type count rather
                // than taken from the cache.
                long usedBytes = this.getUsedBytes(snapshot.storedItemCount(), snapshot.usedTypes());
                return new TooltipSnapshot(cellId, usedBytes, snapshot.usedTypes(), snapshot.tooltipStacks());
            }
        }
        return new TooltipSnapshot(cellId, IInfiniteCell.getUsedBytes(stack), IInfiniteCell.getUsedTypes(stack), IInfiniteCell.getTooltipShowStacks(stack));
    }

    // 8 bytes per type, plus one byte per 8 stored items rounded up
    private long getUsedBytes(long storedItemCount, long usedTypes) {
        // For 20 items and 3 types, 20 % 8 = 4, so 4 padding items are added, (20 + 4) / 8 = 3,
        // and the result is 3 * 8 + 3 = 27 bytes.
        long unusedItemCount = storedItemCount % 8L == 0L ? 0L : 8L - storedItemCount % 8L;
        return usedTypes * 8L + (storedItemCount + unusedItemCount) / 8L;
    }

    /**
     * Holds tooltip values in one shape, whether they come from the cache or the stack.
     */
    private record TooltipSnapshot(UUID cellId, long usedBytes, long usedTypes, List<GenericStack> tooltipStacks) {
    }
}
