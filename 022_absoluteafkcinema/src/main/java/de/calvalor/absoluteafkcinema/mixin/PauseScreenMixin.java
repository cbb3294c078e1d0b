package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the AFK Cinema settings button to the pause menu. */
@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs at TAIL so the vanilla widgets already exist and can be measured and shifted. The
     * option is reread each time this runs.
     */
    @Inject(method = "m_7856_", at = @At("TAIL"))
    private void absoluteafkcinema$addSettingsButton(CallbackInfo ci) {
        if (!AbsoluteAfkCinemaConfig.INSTANCE.pauseMenuButton.get()) {
            return;
        }
        if (m_6702_().isEmpty()) {
            return; // nothing to place the button against
        }
        PauseScreen self = (PauseScreen) (Object) this;

        // Bottom edge of the lowest narrow widget; the two topmost full-width widgets
        // below it serve as the anchor rows.
        int narrowBottom = Integer.MIN_VALUE;
        // Widths from 60 up to 189 count as narrow. For example, a 98-wide button at y 100 with
        // height 20 gives narrowBottom 120. Only the lowest edge is kept.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AbstractWidget widget
                    && widget.m_5711_() < 190 && widget.m_5711_() >= 60) {
                narrowBottom = Math.max(narrowBottom, widget.m_252907_() + widget.m_93694_());
            }
        }
        AbstractWidget first = null;
        AbstractWidget second = null;
        // Keeps the two topmost widgets at least 190 wide that start at or below narrowBottom. A
        // widget at the same y as first lands in second.
        for (GuiEventListener child : m_6702_()) {
            if (!(child instanceof AbstractWidget widget) || widget.m_5711_() < 190
                    || widget.m_252907_() < narrowBottom) {
                continue;
            }
            if (first == null || widget.m_252907_() < first.m_252907_()) {
                second = first;
                first = widget;
            } else if (second == null || widget.m_252907_() < second.m_252907_()) {
                second = widget;
            }
        }

        // Take the first full-width widget's slot and push everything from there down
        // by one row.
        int x;
        int w;
        int y;
        if (first == null) {
            // No full-width widget below the narrow rows: start a new row below them,
            // kept on screen.
            x = this.f_96543_ / 2 - 102;
            w = 204;
            y = Math.min(narrowBottom + 4, this.f_96544_ - 28);
        } else {
            x = first.m_252754_();
            w = first.m_5711_();
            y = first.m_252907_();
            // The row pitch; button height plus a 4px gap when only one row exists.
            int step = second != null
                    ? second.m_252907_() - first.m_252907_()
                    : first.m_93694_() + 4;
            // Everything at or below y moves down by step, first included, which frees its slot
            // for the new button. For example, rows at 100 and 124 give step 24, so they end at
            // 124 and 148.
            for (GuiEventListener child : m_6702_()) {
                if (child instanceof AbstractWidget widget && widget.m_252907_() >= y) {
                    widget.m_253211_(widget.m_252907_() + step);
                }
            }
        }

        // The button takes first's x, width and height, or 204 wide and 20 high when there is
        // none. Pressing it opens the settings screen with this pause screen passed in.
        m_142416_(Button.m_253074_(
                        Component.m_237115_("absoluteafkcinema.settings.button"),
                        b -> this.f_96541_.m_91152_(new AfkCinemaSettingsScreen(self)))
                .m_252987_(x, y, w, first == null ? 20 : first.m_93694_())
                .m_257505_(Tooltip.m_257550_(
                        Component.m_237115_("absoluteafkcinema.settings.subtitle")))
                .m_253136_());
    }
}
