// Stand-in for Minecraft's MerchantScreen: the trading screen of a merchant menu. Its offers are buttons down the left
// of the image (seven at a time; the mouse wheel scrolls them), each labelled with what the offer costs and gives;
// pressing one chooses that offer here and on the server, whose menu then fills the payment slots from the inventory.
// The result slot is taken by a click, or with shift by the menu's quick move. Nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int NUMBER_OF_OFFER_BUTTONS = 7;
    private final List<Button> tradeOfferButtons = new ArrayList<>();
    /** scrollOff: the offer the first button shows */
    private int scrollOff;

    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 276;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        tradeOfferButtons.clear();
        for (int i = 0; i < NUMBER_OF_OFFER_BUTTONS; i++) {
            int row = i;
            tradeOfferButtons.add(m_142416_(Button.m_253074_(Component.m_237119_(), b -> postButtonClick(scrollOff + row))
                    .m_252987_(f_97735_ + 5, f_97736_ + 18 + 20 * i, 88, 20).m_253136_()));
        }
        updateButtons();
    }

    /** postButtonClick(): the offer is chosen here and on the server. */
    private void postButtonClick(int index) {
        if (index >= f_97732_.m_40075_().size()) return;
        f_97732_.m_40063_(index);
        f_96541_.m_91403_().selectTrade(index);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateButtons();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Each button shows the offer it stands for; one past the last offer is hidden. */
    private void updateButtons() {
        MerchantOffers offers = f_97732_.m_40075_();
        for (int i = 0; i < tradeOfferButtons.size(); i++) {
            Button button = tradeOfferButtons.get(i);
            button.f_93624_ = scrollOff + i < offers.size();
            if (button.f_93624_) button.m_93666_(label(offers.get(scrollOff + i)));
        }
    }

    private static Component label(MerchantOffer offer) {
        String costs = amount(offer.m_45358_()) + (offer.m_45364_().m_41619_() ? "" : " + " + amount(offer.m_45364_()));
        return Component.m_237113_(costs + " -> " + amount(offer.m_45370_()) + (offer.m_45380_() ? " (out of stock)" : ""));
    }

    private static String amount(ItemStack stack) {
        return stack.m_41613_() + " " + stack.m_41786_().getString();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int hidden = f_97732_.m_40075_().size() - NUMBER_OF_OFFER_BUTTONS;
        if (hidden > 0) {
            scrollOff = Mth.m_14045_((int) (scrollOff - delta), 0, hidden);
            updateButtons();
        }
        return true;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
