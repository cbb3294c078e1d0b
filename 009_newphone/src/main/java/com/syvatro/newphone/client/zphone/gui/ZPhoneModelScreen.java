/*
 * Shows every model from PhoneModelRegistry as a scrollable two-column grid of cards and lets the
 * player pick one. Clicking a card other than the current local model stores its id in pending,
 * notes the time, and sends a PHONE_MODEL PhoneActionMessage to the server. The footer then reads
 * Saving... until the drawing method sees ClientPhoneModels.local() report that id, or until 2.5
 * seconds pass. The wheel handler changes scroll, which both drawing and click testing subtract
 * from each card's top, so those two must place cards the same way.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.phone.model.ClientPhoneModels;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.message.PhoneActionMessage;
import com.syvatro.newphone.phone.model.PhoneModelDefinition;
import com.syvatro.newphone.phone.model.PhoneModelRegistry;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneModelScreen extends AbstractZPhoneScreen {
    /**
     * The grid viewport spans TOP to BOTTOM, which is 439 units. Each card is 135 tall plus a 10
     * unit gap, which gives STEP.
     */
    private static final int
            TOP = 116,
            STEP = 145,
            BOTTOM = 555;

    /**
     * Scroll offset in layout units, kept between 0 and the limit computed in m_6050_.
     */
    private float scroll;
    /**
     * Id of the model last requested from the server, or null. While it is set, further selection
     * clicks send nothing.
     */
    private String pending;
    private long pendingAt;

    public ZPhoneModelScreen() {
        super(Component.m_237113_(tr(
                "Telefon modeli",
                "Phone Model"
        )));
    }

    @Override
    public void m_88315_(
            GuiGraphics g,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        m_280273_(g);
        g.m_280509_(
                x(0),
                y(0),
                x(300),
                y(610),
                0xFF08090C
        );

        drawStatusBar(g, 0xFFF7F7FA, 0xFF08090C);

        text(g, "< " + tr("Ayarlar", "Settings"), 20, 42, 8, 0xFFB4B5BD);

        text(g, tr("Telefon modeli", "Phone Model"), 20, 64, 15, 0xFFF7F7FA);

        text(g, tr(
                "Senin telefonun. Yeni bir görünüm.",
                "Your phone. A new look."
        ), 20, 91, 8, 0xFFB4B5BD);

        // Pending clears when the local model id matches it, or after 2.5 seconds without a match,
        // so a lost reply does not block selection for long. This check runs only inside this
        // drawing method.
        String selected = ClientPhoneModels.local().id();
        if (pending != null
                && (pending.equals(selected)
                || System.currentTimeMillis() - pendingAt > 2_500L)) {
            pending = null;
        }

        List<PhoneModelDefinition> models = PhoneModelRegistry.all();

        // Card drawing sits between this call and the matching one after the loop. It uses the
        // same rectangle that click and wheel handling test.
        g.m_280588_(
                x(12),
                y(TOP),
                x(288),
                y(BOTTOM)
        );

        for (int i = 0; i < models.size(); i++) {
            PhoneModelDefinition model = models.get(i);
            // Cards alternate between columns at 18 and 155, and each row i/2 moves down by STEP.
            // For example, i = 3 gives left 155 and top 261 minus scroll.
            int left = 18 + (i % 2) * 137, top = TOP + (i / 2) * STEP - Math.round(scroll);
            boolean active = selected.equals(model.id());
            boolean hover = inside(mouseX, mouseY, left, top, left + 127, top + 135);
            // OR with 0xFF000000 forces full alpha on the accent colour, whatever the stored value
            // is.
            int accent = PhoneSettingsStore.accentColor() | 0xFF000000;
            drawRoundedRect(
                    g,
                    x(left),
                    y(top),
                    x(left + 127),
                    y(top + 135),
                    size(10),
                    active ? accent : hover ? 0xFF44464F : 0xFF24252B
            );
            drawRoundedRect(
                    g,
                    x(left + 2),
                    y(top + 2),
                    x(left + 125),
                    y(top + 133),
                    size(9),
                    0xFF1C1D22
            );
            g.m_280411_(
                    model.preview(),
                    x(left + 25),
                    y(top + 5),
                    size(77),
                    size(87),
                    0.0F,
                    0.0F,
                    256,
                    288,
                    256,
                    288
            );
            PhoneModernText.drawCenteredColoredNoShadow(
                    g,
                    ClientPhoneModels.label(model.name()),
                    x(left + 63),
                    y(top + 94),
                    size(10),
                    0xFFF7F7FA
            );
            PhoneModernText.drawCenteredColoredNoShadow(
                    g,
                    ClientPhoneModels.label(model.finish()),
                    x(left + 63),
                    y(top + 111),
                    size(7),
                    0xFFB4B5BD
            );

            if (active) {
                // Check mark badge on the selected model
                fillCircle(g, x(left + 111), y(top + 16), size(7), accent);
                // Two white strokes made of 2x2 blocks. The short stroke steps down-right one unit
                // per block from (107,16); the long one steps up-right two units per block from
                // (110,18).
                for (int s = 0; s < 4; s++) {
                    g.m_280509_(x(left + 107 + s), y(top + 16 + s),
                            x(left + 109 + s), y(top + 18 + s), 0xFFFFFFFF);
                    g.m_280509_(x(left + 110 + s), y(top + 18 - s * 2),
                            x(left + 112 + s), y(top + 20 - s * 2), 0xFFFFFFFF);
                }
            }
        }
        g.m_280618_();

        // The footer shows the local model's name, or Saving... while a request is pending.
        PhoneModernText.drawCenteredColoredNoShadow(
                g,
                pending == null
                        ? tr(
                        "Seçili: ",
                        "Selected: "
                ) + ClientPhoneModels.label(ClientPhoneModels.local().name())
                        : tr(
                        "Kaydediliyor...",
                        "Saving..."
                ),
                x(150),
                y(568),
                size(8),
                0xFFB4B5BD
        );
        drawHomeIndicator(g);
        drawFrame(g);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The back area covers the "< Settings" label drawn at the top left.
        if (button == 0
                && inside(mx, my, 12, 34, 110, 61)) {
            return PhoneNavigationState.backOrHome(
                    f_96541_
            );
        }

        // Card clicks are tested only inside the grid viewport, so the parts of cards scrolled
        // outside it cannot be clicked.
        if (button == 0
                && inside(mx, my, 12, TOP, 288, BOTTOM)) {
            List<PhoneModelDefinition> models = PhoneModelRegistry.all();

            for (int i = 0; i < models.size(); i++) {
                // Must match the position formula in the drawing loop, so that a click lands on
                // the card shown under the pointer.
                int left = 18 + (i % 2) * 137, top = TOP + (i / 2) * STEP - Math.round(scroll);
                if (inside(mx, my, left, top, left + 127, top + 135)) {
                    // Clicking the already active model, or any card while a request is pending,
                    // sends nothing but still consumes the click.
                    if (pending == null && !models.get(i).id().equals(ClientPhoneModels.local().id())) {
                        pending = models.get(i).id();
                        pendingAt = System.currentTimeMillis();
                        PhoneNetwork.CHANNEL.sendToServer(new PhoneActionMessage("PHONE_MODEL", "", pending));
                    }
                    return true;
                }
            }
        }

        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (inside(mx, my, 12, TOP, 288, BOTTOM)) {
            // The limit is rows times STEP minus the viewport height, never below 0. With 7
            // models, 4 rows give 4 × 145 − 439 = 141; with 5 models, 435 − 439 clamps to 0.
            float max = Math.max(0, ((PhoneModelRegistry.all().size() + 1) / 2) * STEP - (BOTTOM - TOP));
            // Each wheel unit moves 35 layout units. A positive delta lowers scroll, moving the
            // cards back toward the top.
            scroll = Math.max(0, Math.min(max, scroll - (float) delta * 35));
            return true;
        }

        return super.m_6050_(
                mx,
                my,
                delta
        );
    }

    /**
     * Draws without shadow, with the layout position and height converted through x, y and size.
     */
    private void text(GuiGraphics g, String value, int left, int top, int height, int color) {
        PhoneModernText.drawColoredNoShadow(g, value, x(left), y(top), size(height), color);
    }

    /**
     * Short alias for PhoneSettingsStore.text, which takes the first string and the English string
     * in that order.
     */
    private static String tr(String tr, String en) {
        return PhoneSettingsStore.text(tr, en);
    }
}
