/*
 * Server-to-client packet that carries a batch of tooltip snapshots for infinite cells, keyed by
 * cell UUID. Encode and decode must stay in step field by field, and handle passes the decoded
 * list to InfiniteCellTooltipCache on the client main thread.
 */
package org.galrator.ae2_additions.network;

import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.galrator.ae2_additions.cell.InfiniteCellTooltipSnapshot;
import org.galrator.ae2_additions.client.InfiniteCellTooltipCache;

public class InfiniteCellTooltipSyncPacket {
    private final List<InfiniteCellTooltipSnapshot> snapshots;

    public InfiniteCellTooltipSyncPacket(List<InfiniteCellTooltipSnapshot> snapshots) {
        // Keeps the given list itself, not a copy, so it should not be changed after the packet is
        // built.
        this.snapshots = snapshots;
    }

    /**
     * Writes the snapshot count first, then each snapshot's cell id and presence flag. For absent
     * snapshots nothing else is written. Present ones add the stored item count, the used type
     * count, a stack count and one tag per stack.
     */
    public static void encode(InfiniteCellTooltipSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.snapshots.size());
        for (InfiniteCellTooltipSnapshot snapshot : packet.snapshots) {
            buffer.m_130077_(snapshot.cellId());
            buffer.writeBoolean(snapshot.present());
            // Skipping here must match the early continue in decode, or every later field would be
            // read out of place.
            if (!snapshot.present()) {
                continue;
            }

            buffer.m_130103_(snapshot.storedItemCount());
            buffer.m_130103_(snapshot.usedTypes());
            buffer.m_130130_(snapshot.tooltipStacks().size());
            for (GenericStack stack : snapshot.tooltipStacks()) {
                buffer.m_130079_(GenericStack.writeTag(stack));
            }
        }
    }

    public static InfiniteCellTooltipSyncPacket decode(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        // The capacity comes from the count read off the wire.
        List<InfiniteCellTooltipSnapshot> snapshots = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID cellId = buffer.m_130259_();
            boolean present = buffer.readBoolean();
            if (!present) {
                // Absent snapshots come back with zero counts, an empty stack list and
                // present=false, whatever values the server held.
                snapshots.add(new InfiniteCellTooltipSnapshot(cellId, 0L, 0L, List.of(), false));
                continue;
            }

            long storedItemCount = buffer.m_130258_();
            long usedTypes = buffer.m_130258_();
            int stackCount = buffer.m_130242_();
            List<GenericStack> tooltipStacks = new ArrayList<>(stackCount);
            for (int j = 0; j < stackCount; j++) {
                CompoundTag tag = buffer.m_130260_();
                // A stack whose tag is null, cannot be read, or has a non-positive amount is
                // dropped. For example, if 3 tags are sent and one holds amount 0, the decoded
                // list has 2 stacks.
                GenericStack stack = tag != null ? GenericStack.readTag(tag) : null;
                if (stack != null && stack.amount() > 0) {
                    tooltipStacks.add(stack);
                }
            }
            snapshots.add(new InfiniteCellTooltipSnapshot(cellId, storedItemCount, usedTypes, tooltipStacks, true));
        }
        return new InfiniteCellTooltipSyncPacket(snapshots);
    }

    public static void handle(InfiniteCellTooltipSyncPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context context = ctxSupplier.get();
        // DistExecutor keeps the client-only cache class from being touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> InfiniteCellTooltipCache.apply(packet.snapshots)));
        context.setPacketHandled(true);
    }
}
