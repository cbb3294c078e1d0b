/*
 * Edits four client display toggles on a draft copy and writes them back only when the screen is
 * left. The constructor copies the current ClientConfig values into fields, each toggle's callback
 * overwrites its own field, and m_7379_ (also run by the bottom button) builds a fresh
 * ClientConfig from those fields, saves it, logs any warnings and switches to the parent screen.
 */
package net.milelor.stagecoach.client.screen;

import java.util.ArrayList;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.config.ClientConfig;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;

import org.jetbrains.annotations.Nullable;

/** Client-only display options, applied (and saved) on Done. */
public class ClientConfigScreen extends Screen {
    @Nullable
    private final Screen parent;
    /**
     * Draft values seeded from ClientConfig.get(); changing a toggle updates only these fields,
     * never the stored config.
     */
    private boolean simplifiedLoadingScreen;
    private boolean minimalLoadingScreen;
    private boolean showOtherStopsOnMap;
    private boolean showPlacementPreview;

    public ClientConfigScreen(@Nullable Screen parent) {
        super(Stagecoach.text("config.title"));
        this.parent = parent;
        var c = ClientConfig.get();
        this.simplifiedLoadingScreen = c.simplifiedLoadingScreen;
        this.minimalLoadingScreen = c.minimalLoadingScreen;
        this.showOtherStopsOnMap = c.showOtherStopsOnMap;
        this.showPlacementPreview = c.showPlacementPreview;
    }

    @Override
    protected void m_7856_() {
        // Subtracting 100 from f_96543_ / 2 centres the 200-wide column on it; the toggles stack
        // 24 apart (20 tall plus a 4 gap) from f_96544_ / 4, and the last button sits 40 above
        // f_96544_.
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 4;
        m_142416_(CycleButton.m_168916_(simplifiedLoadingScreen)
                .m_232498_(v -> Tooltip.m_257550_(Stagecoach.text("config.simplified_loading_screen.tooltip")))
                .m_168936_(x, y, 200, 20, Stagecoach.text("config.simplified_loading_screen"),
                        (b, v) -> simplifiedLoadingScreen = v));
        m_142416_(CycleButton.m_168916_(minimalLoadingScreen)
                .m_232498_(v -> Tooltip.m_257550_(Stagecoach.text("config.minimal_loading_screen.tooltip")))
                .m_168936_(x, y + 24, 200, 20, Stagecoach.text("config.minimal_loading_screen"),
                        (b, v) -> minimalLoadingScreen = v));
        m_142416_(CycleButton.m_168916_(showOtherStopsOnMap)
                .m_232498_(v -> Tooltip.m_257550_(Stagecoach.text("config.show_other_stops.tooltip")))
                .m_168936_(x, y + 48, 200, 20, Stagecoach.text("config.show_other_stops"),
                        (b, v) -> showOtherStopsOnMap = v));
        m_142416_(CycleButton.m_168916_(showPlacementPreview)
                .m_232498_(v -> Tooltip.m_257550_(Stagecoach.text("config.show_placement_preview.tooltip")))
                .m_168936_(x, y + 72, 200, 20, Stagecoach.text("config.show_placement_preview"),
                        (b, v) -> showPlacementPreview = v));
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, f_96544_ - 40, 200, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        var warnings = new ArrayList<String>();
        // Save gets a new ClientConfig built from the drafts and puts any problems into warnings;
        // each is only logged, tagged with the client file name, and the screen still switches to
        // parent afterwards.
        ClientConfig.save(new ClientConfig(simplifiedLoadingScreen, minimalLoadingScreen, showOtherStopsOnMap, showPlacementPreview), warnings);
        for (var w : warnings) Stagecoach.LOGGER.warn("config/{}: {}", "stagecoach-client.json", w);
        // parent may be null and is passed on as is.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        m_280273_(ctx);
        ctx.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(ctx, mouseX, mouseY, delta);
    }
}
