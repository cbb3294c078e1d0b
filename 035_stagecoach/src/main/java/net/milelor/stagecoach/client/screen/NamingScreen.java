/*
 * Prompts for a coach name and sends it with ClientNet.setName once it passes CoachNames.clean.
 * The field's responder keeps the confirm button's active flag in line with the text, confirm()
 * cleans the text again before sending, and m_7379_ switches to the parent screen, which may be
 * null.
 */
package net.milelor.stagecoach.client.screen;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.client.ClientNet;
import net.milelor.stagecoach.client.ui.WoodUi;
import net.milelor.stagecoach.net.Packets;
import net.milelor.stagecoach.travel.CoachNames;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** A small prompt for naming (or renaming) a coach. Enter confirms, Escape returns to where it was opened from. */
public class NamingScreen extends Screen {
    private static final ItemStack NAME_TAG = new ItemStack(Items.f_42656_);
    private static final int W = 200;
    /**
     * Fixed panel size; px and py centre it, and every widget is placed relative to them.
     */
    private static final int H = 112;

    private final Packets.OpenNaming data;
    @Nullable
    private final Screen parent;
    private final Component hint;
    private EditBox field;
    private Button confirm;
    private int px;
    private int py;

    public NamingScreen(Packets.OpenNaming data, @Nullable Screen parent) {
        super(Stagecoach.text(data.rename() ? "screen.rename.title" : "screen.name.title"));
        this.data = data;
        this.parent = parent;
        this.hint = Stagecoach.text("screen.name.hint", data.maxLength());
    }

    @Override
    protected void m_7856_() {
        px = (f_96543_ - W) / 2;
        py = (f_96544_ - H) / 2;
        field = new EditBox(f_96547_, px + 16, py + 42, W - 32, 18, hint);
        // The field accepts up to twice maxLength characters; CoachNames.clean, not the field,
        // decides whether the text is usable.
        field.m_94199_(data.maxLength() * 2);
        field.m_94144_(data.name());
        // The responder refers to confirm, which is assigned below, so the text is set before the
        // responder is attached and the initial state is set once confirm exists.
        field.m_94151_(s -> confirm.f_93623_ = CoachNames.clean(s, data.maxLength()) != null);
        m_142416_(field);
        m_264313_(field);

        m_142416_(Button.m_253074_(Stagecoach.text("screen.cancel"), b -> m_7379_())
                .m_252987_(px + 16, py + H - 30, 80, 20).m_253136_());
        confirm = m_142416_(Button.m_253074_(Stagecoach.text("screen.confirm"), b -> confirm())
                .m_252987_(px + W / 2 + 4, py + H - 30, 80, 20).m_253136_());
        confirm.f_93623_ = CoachNames.clean(field.m_94155_(), data.maxLength()) != null;
    }

    private void confirm() {
        String name = CoachNames.clean(field.m_94155_(), data.maxLength());
        // Text that fails cleaning is ignored, so the key handler does nothing until the name is
        // valid.
        if (name == null) return;
        // Back to the screen it was opened from.
        ClientNet.setName(data.coachId(), name, parent instanceof DestinationScreen);
        m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Both key codes call confirm() and are consumed even when the name is invalid.
        if (keyCode == 257 || keyCode == 335) {
            confirm();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Cancel and a successful confirm both end here; a null parent is passed on unchanged.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        m_280273_(ctx);
        WoodUi.panel(ctx, px, py, W, H);
        // The plaque is at least 120 wide, or the title width plus 40, with no upper limit tied to
        // W.
        int plaqueW = Math.max(120, f_96547_.m_92852_(f_96539_) + 40);
        int plaqueX = px + (W - plaqueW) / 2;
        WoodUi.plaque(ctx, plaqueX, py + 12, plaqueW, 20, true);
        WoodUi.icon(ctx, NAME_TAG, plaqueX + 5, py + 16, 12);
        ctx.m_280614_(f_96547_, f_96539_, plaqueX + 20 + (plaqueW - 24 - f_96547_.m_92852_(f_96539_)) / 2, py + 18, 0xFF3B2716, false);
        ctx.m_280430_(f_96547_, hint, px + 17, py + 64, 0xFF9A8F80);
        super.m_88315_(ctx, mouseX, mouseY, delta);
    }
}
