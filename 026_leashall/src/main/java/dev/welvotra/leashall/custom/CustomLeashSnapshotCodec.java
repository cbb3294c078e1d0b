/*
 * Writes a count followed by each entry's target id, holder type and holder id, with an optional
 * fence position behind a presence flag. It reads them back in exactly that order.
 */
package dev.welvotra.leashall.custom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Serializes custom leash entries to and from network buffers.
 */
public final class CustomLeashSnapshotCodec {

    private CustomLeashSnapshotCodec() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void writeEntries(FriendlyByteBuf buffer, List<CustomLeashEntry> entries) {
        // Field order and types here must match readEntries exactly, or every field after a
        // mismatch is misread.
        buffer.m_130130_(entries.size());
        for (var entry : entries) {
            buffer.m_130130_(entry.entityId());
            buffer.m_130068_(entry.holderType());
            buffer.m_130130_(entry.holderEntityId());
            buffer.writeBoolean(entry.fencePos() != null);
            if (entry.fencePos() != null) {
                buffer.m_130064_(entry.fencePos());
            }
        }
    }

    public static List<CustomLeashEntry> readEntries(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        var entries = new ArrayList<CustomLeashEntry>();
        for (int index = 0; index < size; index++) {
            int entityId = buffer.m_130242_();
            var holderType = buffer.m_130066_(CustomHolderType.class);
            int holderEntityId = buffer.m_130242_();
            boolean hasFencePos = buffer.readBoolean();
            // The presence flag lets a null fence position round-trip without a sentinel value.
            BlockPos fencePos = hasFencePos ? buffer.m_130135_() : null;
            entries.add(new CustomLeashEntry(entityId, holderType, holderEntityId, fencePos));
        }
        return entries;
    }
}
