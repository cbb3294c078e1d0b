/*
 * Registers a Forge server command named marketplace, gated by a requires check that passes 4 to
 * the source, with two branches. The first lists saved listings in one fixed status and counts
 * them. The second takes a listing id and a paid or unpaid choice. Resolving updates
 * MarketplaceSavedData, writes it with flush and then calls MarketplaceManager.broadcast, and the
 * reply says that no currency was moved.
 */
package com.syvatro.newphone.marketplace;

import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceSavedData;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MarketplaceCommands {
    private MarketplaceCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("marketplace")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("review").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    int count = 0;
                    // Scans all listings and prints one line per match (id, title, buyer -> owner,
                    // price text); the match count is also the command's return value, so it is 0
                    // when none match.
                    for (MarketplaceListing listing : MarketplaceSavedData.get(source.m_81377_()).all()) {
                        if (listing.status.equals("REVIEW")) {
                            source.m_288197_(() -> Component.m_237113_(listing.id + " | " + listing.title + " | "
                                    + listing.buyerName + " -> " + listing.ownerName + " | " + listing.priceText), false);
                            count++;
                        }
                    }
                    // Copied into a local that never changes, because the lambda below cannot
                    // capture count while the loop still modifies it.
                    int total = count;
                    source.m_288197_(() -> Component.m_237113_(total + " payment(s) awaiting review. Check both LC bank histories before resolving."), false);
                    return count;
                }))
                .then(Commands.m_82127_("resolve")
                        .then(Commands.m_82129_("listing", StringArgumentType.word())
                                .then(Commands.m_82127_("confirm_paid").executes(c -> resolve(c.getSource(), StringArgumentType.getString(c, "listing"), true)))
                                .then(Commands.m_82127_("confirm_unpaid").executes(c -> resolve(c.getSource(), StringArgumentType.getString(c, "listing"), false))))));
    }

    /**
     * Returns 1 on success and 0 on failure. An IOException or IllegalArgumentException is
     * reported to the sender. Either one skips the remaining steps, so broadcast and the success
     * message run only after both the update and the flush succeed.
     */
    private static int resolve(CommandSourceStack source, String id, boolean paid) {
        try {
            MarketplaceSavedData data = MarketplaceSavedData.get(source.m_81377_());
            data.resolveReview(id, paid, source.m_81368_());
            data.flush(source.m_81377_());
            MarketplaceManager.broadcast(source.m_81377_(), null);
            source.m_288197_(() -> Component.m_237113_(id + " reconciled. No currency was moved by this command."), true);
            return 1;
        } catch (IOException | IllegalArgumentException e) {
            source.m_81352_(Component.m_237113_("Could not reconcile: " + e.getMessage()));
            return 0;
        }
    }
}
