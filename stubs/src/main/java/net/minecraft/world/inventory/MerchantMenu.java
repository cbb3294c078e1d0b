// Stand-in for Minecraft's MerchantMenu: two payment slots, a result slot and the player's inventory over a merchant's offers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.ClientSideMerchant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientSideMerchant(inventory.f_35978_));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.f_39975_, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        m_38897_(new Slot(tradeContainer, 0, 136, 37));
        m_38897_(new Slot(tradeContainer, 1, 162, 37));
        m_38897_(new MerchantResultSlot(inventory.f_35978_, trader, tradeContainer, 2, 220, 37));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 108 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 108 + col * 18, 142));
        }
    }

    @Override
    public void m_6199_(net.minecraft.world.Container container) {
        tradeContainer.m_40025_();
        super.m_6199_(container);
    }

    /** setSelectionHint(int) */
    public void m_40063_(int index) {
        tradeContainer.m_40020_(index);
    }

    @Override
    public boolean m_6875_(Player player) {
        return trader.m_7962_() == player;
    }

    /** getOffers() */
    public MerchantOffers m_40075_() {
        return trader.m_6616_();
    }

    /** setOffers(MerchantOffers): the offers the server sent, on the client's merchant */
    public void m_40046_(MerchantOffers offers) {
        trader.m_6255_(offers);
    }

    /** tryMoveItems(int): for the chosen offer, the payment slots go back to the inventory, then are filled (up to a
     * stack each) with the inventory's items that match the offer's costs. */
    public void m_40072_(int index) {
        if (index < 0 || index >= m_40075_().size()) return;
        for (int i = 0; i < 2; i++) {
            ItemStack paid = tradeContainer.m_8020_(i);
            if (!paid.m_41619_()) {
                if (!m_38903_(paid, 3, 39, true)) return;
                tradeContainer.m_6836_(i, paid);
            }
        }
        if (!tradeContainer.m_8020_(0).m_41619_() || !tradeContainer.m_8020_(1).m_41619_()) return;
        MerchantOffer offer = m_40075_().get(index);
        fillPayment(0, offer.m_45358_());
        fillPayment(1, offer.m_45364_());
    }

    private void fillPayment(int paymentSlot, ItemStack cost) {
        if (cost.m_41619_()) return;
        for (int i = 3; i < 39; i++) {
            ItemStack there = f_38839_.get(i).m_7993_();
            ItemStack paid = tradeContainer.m_8020_(paymentSlot);
            int room = cost.m_41741_() - paid.m_41613_();
            if (room <= 0) return;
            if (there.m_41619_() || !ItemStack.m_150942_(cost, there)) continue;
            ItemStack moved = there.m_41620_(Math.min(room, there.m_41613_()));
            if (!paid.m_41619_()) moved.m_41769_(paid.m_41613_());
            tradeContainer.m_6836_(paymentSlot, moved);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            if (index == 2) {
                if (!m_38903_(stack, 3, 39, true)) {
                    return ItemStack.f_41583_;
                }
                // Minecraft plays the merchant's trade sound after crediting a quick-moved result,
                // but no sound plays here.
                slot.m_40234_(stack, copy);
            } else if (index != 0 && index != 1) {
                if (index < 30) {
                    if (!m_38903_(stack, 30, 39, false)) {
                        return ItemStack.f_41583_;
                    }
                } else if (!m_38903_(stack, 3, 30, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (!m_38903_(stack, 3, 39, false)) {
                return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            if (stack.m_41613_() == copy.m_41613_()) {
                return ItemStack.f_41583_;
            }
            slot.m_142406_(player, stack);
        }
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        trader.m_7189_(null);
        tradeContainer.m_8016_(2);
        // The payment items go back to the player here whatever side the merchant is on, while
        // Minecraft returns them only for a merchant that is not client-side.
        for (int i = 0; i < 2; i++) {
            ItemStack stack = tradeContainer.m_8016_(i);
            if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
                player.m_36176_(stack, false);
            }
        }
    }
}
