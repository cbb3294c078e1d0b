package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.item.IComponentItem;
import com.gregtechceu.gtceu.api.item.tool.GTToolType;
import com.gregtechceu.gtceu.common.item.behavior.CoverPlaceBehavior;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CoverInteractionHelper {

    /**
     * Removes a GTCEu cover with a crowbar, or places the held cover into the given block's cover array.
     *
     * @param coverHolder the EltaVia holder implementing ICoverable
     * @param player      the player performing the action
     * @param held        the stack being used
     * @return true if a cover was removed or placed
     */
    public static boolean handleCoverInteraction(EltaViaCoverHolder coverHolder,
                                                  Player player,
                                                  ItemStack held) {
        // ── Removal path (crowbar / any tool with GTToolType.CROWBAR) ───────
        if (isCrowbar(held)) {
            Direction side = ICoverable.rayTraceCoverableSide(coverHolder, player);
            if (side != null && coverHolder.hasCover(side)) {
                coverHolder.removeCover(side, player);
                return true;
            }
            return false;
        }

        // ── Placement path ────────────────────────────────────────────────────
        CoverDefinition coverDef = getCoverDefinition(held);
        if (coverDef != null) {
            Direction side = ICoverable.rayTraceCoverableSide(coverHolder, player);
            if (side != null) {
                ServerPlayer sp = (player instanceof ServerPlayer s) ? s : null;
                boolean placed = coverHolder.placeCoverOnSide(side, held, coverDef, sp);
                if (placed) {
                    // Consume exactly one item from the stack unless in creative
                    if (!player.m_7500_()) held.m_41774_(1);
                    // Record the cover placer as the nav core's owner.
                    if (sp != null) {
                        var be = coverHolder.getLevel().m_7702_(coverHolder.getPos());
                        if (be instanceof ShipNavCoreBlockEntity nav) {
                            nav.setOwnerUUID(sp.m_20148_());
                        }
                    }
                }
                return placed;
            }
        }

        return false;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    @Nullable
    private static CoverDefinition getCoverDefinition(ItemStack stack) {
        if (!(stack.m_41720_() instanceof IComponentItem comp)) return null;
        for (var component : comp.getComponents()) {
            if (component instanceof CoverPlaceBehavior cpb) return cpb.coverDefinition();
        }
        return null;
    }

    private static boolean isCrowbar(ItemStack stack) {
        // Any item carrying one of the crowbar tool tags
        try {
            return GTToolType.CROWBAR.matchTags.stream()
                    .anyMatch(stack::m_204117_);
        } catch (Throwable t) { return false; }
    }
}
