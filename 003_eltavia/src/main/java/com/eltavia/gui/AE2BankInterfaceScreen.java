/*
 * Client screen for the bank interface. Buttons and checkboxes send numbered action packets with
 * the block's position to the server. The screen reads all displayed values and checkbox states
 * from the menu's synced data. The tick hook rebuilds a checkbox when the server's flag differs
 * from the last value seen, so the widgets follow changes made elsewhere.
 */
package com.eltavia.gui;

import com.eltavia.ae2bank.BankCurrency;
import com.eltavia.network.AE2BankInterfacePackets;
import com.eltavia.network.EltaViaNetwork;

import io.github.lightman314.lightmanscurrency.api.teams.TeamAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AE2BankInterfaceScreen extends AbstractContainerScreen<AE2BankInterfaceMenu> {
    private Checkbox depositCheckbox;
    private Checkbox withdrawCheckbox;
    private boolean lastSyncedDeposit;
    private boolean lastSyncedWithdraw;

    public AE2BankInterfaceScreen(AE2BankInterfaceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 230;
        this.f_97727_ = 190;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_ + 8;
        int y = f_97736_ + 30;
        // The actions are numbered as follows: 0 bind personal, 1 bind team with a team id, 2 set
        // currency ordinal, 3 deposit flag, 4 withdrawal flag.
        m_142416_(Button.m_253074_(Component.m_237113_("Bind Personal"), b -> send(0, 0)).m_252987_(x, y, 100, 20).m_253136_());
        // Binds only the first team the player belongs to; if there is no player or no team,
        // nothing is sent.
        m_142416_(Button.m_253074_(Component.m_237113_("Bind Team"), b -> {
            var p = Minecraft.m_91087_().f_91074_;
            if (p != null) {
                var teams = TeamAPI.getApi().GetAllTeamsForPlayer(p);
                if (!teams.isEmpty()) send(1, teams.get(0).getID());
            }
        }).m_252987_(x + 105, y, 100, 20).m_253136_());
        // Asks for the next currency ordinal and wraps past the last one to 0.
        m_142416_(Button.m_253074_(Component.m_237113_("Currency"), b -> send(2, (f_97732_.getCurrency() + 1) % BankCurrency.values().length)).m_252987_(x, y + 24, 100, 20).m_253136_());

        depositCheckbox = new Checkbox(x, y + 49, 100, 20, Component.m_237113_("Deposit"), f_97732_.depositsEnabled()) {
            // Sends the checkbox state after super has toggled it, so the value sent is the new
            // one.
            @Override public void m_5691_() { super.m_5691_(); send(3, m_93840_() ? 1 : 0); }
        };
        withdrawCheckbox = new Checkbox(x + 105, y + 49, 100, 20, Component.m_237113_("Withdraw"), f_97732_.withdrawalsEnabled()) {
            @Override public void m_5691_() { super.m_5691_(); send(4, m_93840_() ? 1 : 0); }
        };
        m_142416_(depositCheckbox);
        m_142416_(withdrawCheckbox);
        // These remember the server flags the widgets were built from; m_181908_ compares against
        // them.
        lastSyncedDeposit = f_97732_.depositsEnabled();
        lastSyncedWithdraw = f_97732_.withdrawalsEnabled();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        boolean deposit = f_97732_.depositsEnabled();
        boolean withdraw = f_97732_.withdrawalsEnabled();
        // Replaces the widget instead of pressing it, because m_5691_ would send the flag back to
        // the server. The position matches the one m_7856_ used, y + 49 with y = top + 30.
        if (deposit != lastSyncedDeposit) {
            m_169411_(depositCheckbox);
            depositCheckbox = new Checkbox(f_97735_ + 8, f_97736_ + 30 + 49, 100, 20, Component.m_237113_("Deposit"), deposit) {
                @Override public void m_5691_() { super.m_5691_(); send(3, m_93840_() ? 1 : 0); }
            };
            m_142416_(depositCheckbox);
            // Updating the stored value stops the widget from being rebuilt on every following
            // tick.
            lastSyncedDeposit = deposit;
        }
        if (withdraw != lastSyncedWithdraw) {
            m_169411_(withdrawCheckbox);
            withdrawCheckbox = new Checkbox(f_97735_ + 8 + 105, f_97736_ + 30 + 49, 100, 20, Component.m_237113_("Withdraw"), withdraw) {
                @Override public void m_5691_() { super.m_5691_(); send(4, m_93840_() ? 1 : 0); }
            };
            m_142416_(withdrawCheckbox);
            lastSyncedWithdraw = withdraw;
        }
    }

    /**
     * Each packet carries the block position, so the server can find which interface to change.
     */
    private void send(int action, long value) {
        EltaViaNetwork.CHANNEL.sendToServer(new AE2BankInterfacePackets.Action(f_97732_.getBlockEntity().m_58899_(), action, value));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        // Fills the whole panel with a solid colour and draws every text line on it; nothing is
        // drawn from a texture.
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF10151A);
        g.m_280430_(f_96547_, Component.m_237115_("block.eltavia.ae2_bank_interface"), f_97735_ + 8, f_97736_ + 8, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Balance: " + f_97732_.getBalance() + " core"), f_97735_ + 8, f_97736_ + 102, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("AE2 visible: " + f_97732_.getVisibleAmount()), f_97735_ + 8, f_97736_ + 115, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Currency: " + BankCurrency.byOrdinal(f_97732_.getCurrency()).displayName()), f_97735_ + 8, f_97736_ + 131, 0xFFFFFF);
        // Maps the synced binding value: 0 Unbound, 1 Personal, any other value Team.
        g.m_280430_(f_96547_, Component.m_237113_("Binding: " + (f_97732_.getBindingMode() == 0 ? "Unbound" : f_97732_.getBindingMode() == 1 ? "Personal" : "Team")), f_97735_ + 8, f_97736_ + 144, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Storage Bus only \u2022 virtual bank storage"), f_97735_ + 8, f_97736_ + 160, 0xAAAAAA);
    }

    /**
     * Left empty, so this hook draws nothing; all the text is drawn in m_7286_.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}
}
