/*
 * Compat module that declares Sophisticated Backpacks, Sophisticated Core and Bountiful as
 * required mods. It registers the AE2 bounty upgrade item, lists it in the backpack compat
 * creative tab and intercepts right-clicks on bounty boards. registerContents must attach the
 * deferred register to the mod bus, or AE2_BOUNTY_UPGRADE never resolves. The right-click handler
 * hands a held bounty to BountifulUpgradeHelper.tryCashInFromAe2 and cancels the event whether or
 * not the cash-in succeeds.
 */
package org.galrator.ae2_additions.compat.backpack;

import io.ejekta.bountiful.bounty.BountyData;
import io.ejekta.bountiful.content.BountyItem;
import io.ejekta.bountiful.content.board.BoardBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.p3pp3rf1y.sophisticatedbackpacks.Config;

import org.galrator.ae2_additions.compat.CompatMetadata;
import org.galrator.ae2_additions.compat.IModCompat;
import org.galrator.ae2_additions.compat.backpack.item.AE2BountyUpgradeItem;
import org.galrator.ae2_additions.util.DebugLogger;

@CompatMetadata(
        modId = "bountiful_backpack",
        modName = "Bountiful Backpack Compat",
        requiredMods = {"sophisticatedbackpacks", "sophisticatedcore", "bountiful"},
        priority = 20
)
public class BountifulBackpackCompat implements IModCompat {
    // Items go under the ae2_additions namespace. The registry runs the supplier when it creates
    // the item, so Config.SERVER.maxUpgradesPerStorage is read then, not when this class loads.
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ae2_additions");

    public static final RegistryObject<AE2BountyUpgradeItem> AE2_BOUNTY_UPGRADE = ITEMS.register(
            "ae2_bounty_upgrade",
            () -> new AE2BountyUpgradeItem(Config.SERVER.maxUpgradesPerStorage)
    );

    @Override
    public void registerContents(FMLConstructModEvent event, IEventBus modBus) {
        ITEMS.register(modBus);
        DebugLogger.info("已注册 Bountiful 背包联动内容");
    }

    @Override
    public void registerModEventHandlers(IEventBus modBus) {
        modBus.addListener(this::onBuildCreativeTabContents);
    }

    @Override
    public void registerForgeEventHandlers(IEventBus forgeBus) {
        forgeBus.addListener(this::onRightClickBountyBoard);
    }

    private void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        var tab = SophisticatedBackpacksCompat.BACKPACK_COMPAT_TAB;
        // The tab is a registry object owned by SophisticatedBackpacksCompat, and if it is absent
        // the item is listed nowhere.
        if (!tab.isPresent()) {
            return;
        }

        if (!event.getTabKey().equals(tab.getKey())) {
            return;
        }

        event.m_246342_(new ItemStack(AE2_BOUNTY_UPGRADE.get()));
    }

    // Each early return below leaves the event uncanceled, so the click keeps its normal handling.
    // The bounty path is taken only by a server player using the main hand, with m_6144_ false,
    // who has the upgrade in a backpack, holds a BountyItem and targets a BoardBlockEntity.
    private void onRightClickBountyBoard(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (player.m_6144_()) {
            return;
        }

        if (!BountifulUpgradeHelper.hasBountyUpgrade(player)) {
            return;
        }

        ItemStack heldStack = player.m_21120_(event.getHand());
        if (!(heldStack.m_41720_() instanceof BountyItem)) {
            return;
        }

        Level level = event.getLevel();
        BlockEntity blockEntity = level.m_7702_(event.getPos());
        if (!(blockEntity instanceof BoardBlockEntity boardBlockEntity)) {
            return;
        }

        BountyData bountyData = BountyData.Companion.get(heldStack);
        boolean success = BountifulUpgradeHelper.tryCashInFromAe2(player, bountyData, heldStack);
        // A failed cash-in still cancels with CONSUME, so the board does not also handle the
        // click. The helper has already sent the player the reason.
        if (!success) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }

        // Only after a successful cash-in does the board refresh the player's completed bounties
        // and get m_6596_ called on it.
        boardBlockEntity.updateCompletedBounties(player);
        boardBlockEntity.m_6596_();
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }
}
