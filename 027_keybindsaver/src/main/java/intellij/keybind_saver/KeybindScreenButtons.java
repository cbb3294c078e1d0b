package intellij.keybind_saver;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Adds "Save" and "Load" buttons to the vanilla controls/keybinds screen.
 *
 * <p>A single floating header is rendered in space reserved at the top of the
 * keybind list, directly above the first row. The mod title is centered, and
 * the Save/Load buttons sit on the row just below it.
 */
@Mod.EventBusSubscriber(modid = Keybind_saver.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class KeybindScreenButtons {
    /** Height reserved at the top of the keybind list to hold the header. */
    private static final int HEADER_HEIGHT = 40;

    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * With width W, Save spans W/2 - 110 to W/2 - 10 and Load spans W/2 + 10 to W/2 + 110, leaving
     * a 20px gap. For example, W = 320 gives 50–150 and 170–270.
     */
    private static final int BUTTON_GAP = 10;

    /** Mod-title y relative to the list top. */
    private static final int NAME_Y = 4;
    /** Button y relative to the header's base y. */
    private static final int BUTTONS_Y = 18;

    /**
     * The active header for the currently-open controls screen. It is added to
     * the screen as a widget and handles its own clicks/keys.
     */
    private static HeaderWidget currentHeader;

    @SubscribeEvent
    public static void onControlsScreenInit(ScreenEvent.Init.Post event) {
        // Init.Post fires again each time the screen re-initialises, so a new header is built and
        // history restarts each time.
        if (!(event.getScreen() instanceof KeyBindsScreen screen)) return;

        // Find the keybind list. Using it (rather than guessing a y offset)
        // keeps the buttons aligned with its rows at the user's GUI scale.
        AbstractSelectionList<?> keyBindsList = null;
        // The first selection list among the children is used. Without one, no header is added and
        // no session begins.
        for (GuiEventListener listener : screen.m_6702_()) {
            if (listener instanceof AbstractSelectionList<?> selectionList) {
                keyBindsList = selectionList;
                break;
            }
        }
        if (keyBindsList == null) return;
        AbstractSelectionList<?> list = keyBindsList;

        // Reserve a blank strip above the first row with the vanilla header API.
        reserveHeaderSlot(list);

        // Track undo/redo history for this session, starting from the current
        // keybinds as the baseline.
        KeybindSaver.beginSession();

        // Built separately so the Save button can enable the Load button.
        Button loadButton = Button.m_253074_(
            Component.m_237115_("keybind_saver.button.load"),
            button -> {
                // Apply the file, then record the resulting state.
                KeybindSaver.load();
                KeybindSaver.recordSave();
                resetKeyBindEntries(list);
            }
        ).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        // Load starts disabled when no save file exists for the current player.
        loadButton.f_93623_ = KeybindSaver.hasSave();

        Button saveButton = Button.m_253074_(
            Component.m_237115_("keybind_saver.button.save"),
            button -> {
                KeybindSaver.save();
                KeybindSaver.recordSave();
                loadButton.f_93623_ = true;
            }
        ).m_252987_(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();

        currentHeader = new HeaderWidget(screen, list, saveButton, loadButton);
        event.addListener(currentHeader);
    }

    /**
     * Routes mouse clicks on the header. A click on the Save/Load buttons is
     * consumed so it does not reach the rest of the screen.
     */
    @SubscribeEvent
    public static void onMouseButtonPressedPre(ScreenEvent.MouseButtonPressed.Pre event) {
        // The screen identity check ignores events once this screen has been replaced, even though
        // currentHeader still holds the old header.
        if (currentHeader == null || currentHeader.screen != event.getScreen()) return;
        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();
        // Handled before the screen sees the click, so the buttons take priority over any list row
        // drawn beneath them.
        if (currentHeader.m_6375_(mouseX, mouseY, event.getButton())) {
            event.setCanceled(true);
        }
    }

    /**
     * Routes keyboard shortcuts on the header: Ctrl+Z undoes and Ctrl+Y redoes
     * the last save/load, and the key press is consumed when the state changed.
     */
    @SubscribeEvent
    public static void onKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
        if (currentHeader == null || currentHeader.screen != event.getScreen()) return;
        // Leave keys alone while the screen is waiting for a new key for a binding.
        if (event.getScreen() instanceof KeyBindsScreen keyBindsScreen
            && keyBindsScreen.f_193975_ != null) return;
        // Only Ctrl+Z / Ctrl+Y trigger our history.
        if ((event.getModifiers() & GLFW.GLFW_MOD_CONTROL) == 0) return;
        boolean handled;
        if (event.getKeyCode() == GLFW.GLFW_KEY_Z) {
            handled = KeybindSaver.undo();
        } else if (event.getKeyCode() == GLFW.GLFW_KEY_Y) {
            handled = KeybindSaver.redo();
        } else {
            return;
        }
        // When history did not move, the key press passes through to the screen unchanged.
        if (handled) {
            resetKeyBindEntries(currentHeader.list);
            event.setCanceled(true);
        }
    }

    /**
     * Moves the header to the end of the screen's renderable list before each
     * frame, so it is drawn after the screen's other widgets.
     */
    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        HeaderWidget header = currentHeader;
        if (header == null || header.screen != event.getScreen()) return;
        // Removing before adding keeps exactly one copy at the end; adding alone would grow the
        // list every frame.
        event.getScreen().f_169369_.remove(header);
        event.getScreen().f_169369_.add(header);
    }

    /**
     * Tells the list to reserve {@link #HEADER_HEIGHT} pixels at the top for a
     * header via the vanilla {@code setRenderHeader(boolean, int)} API, keeping
     * the first row below the header so our buttons never cover it. We look the
     * method up reflectively.
     */
    private static void reserveHeaderSlot(AbstractSelectionList<?> keyBindsList) {
        // If the name is absent, the signature fallback takes the first void (boolean, int) method
        // found in the class chain.
        Method method = findVoidMethod(keyBindsList, new String[] { "setRenderHeader" }, boolean.class, int.class);
        if (method == null) return;
        try {
            method.setAccessible(true);
            // setAccessible is needed because the method found may not be public.
            method.invoke(keyBindsList, true, HEADER_HEIGHT);
        } catch (ReflectiveOperationException ignored) {
            // Header reservation is cosmetic; the screen works without it.
        }
    }

    /** Finds and invokes the vanilla list refresh method after keybind data changes. */
    private static void resetKeyBindEntries(AbstractSelectionList<?> keyBindsList) {
        // Names are tried in order within each class, subclasses before superclasses. With no
        // parameter types, the fallback accepts any void no-argument method.
        Method method = findVoidMethod(
            keyBindsList,
            new String[] { "resetMappingAndUpdateButtons", "refreshEntries" }
        );
        if (method == null) return;

        try {
            method.setAccessible(true);
            method.invoke(keyBindsList);
        } catch (ReflectiveOperationException ignored) {
            // The user can close/reopen the screen as a fallback.
        }
    }

    /** Looks up a no-result method by preferred name, then by signature. */
    private static Method findVoidMethod(AbstractSelectionList<?> keyBindsList, String[] preferredNames,
        Class<?>... paramTypes) {
        Class<?> type = keyBindsList.getClass();
        // The walk stops before Object, so Object's own methods are never candidates.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (String name : preferredNames) {
                try {
                    Method method = current.getDeclaredMethod(name, paramTypes);
                    // A same-named method with a non-void return is skipped in favour of the next
                    // name.
                    if (method.getReturnType() != void.class) continue;
                    return method;
                } catch (NoSuchMethodException ignored) {
                    // Try the next candidate name.
                }
            }
        }

        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            // getDeclaredMethods has no defined order, so with several matches in one class the
            // pick is not fixed.
            for (Method method : current.getDeclaredMethods()) {
                if (method.getReturnType() == void.class && Arrays.equals(method.getParameterTypes(), paramTypes)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Renders the header above the first keybind row and handles clicks on
     * its Save/Load buttons.
     */
    private static final class HeaderWidget implements GuiEventListener, Renderable, NarratableEntry {
        private final Screen screen;
        private final AbstractSelectionList<?> list;
        private final Button saveButton;
        private final Button loadButton;

        HeaderWidget(Screen screen, AbstractSelectionList<?> list, Button saveButton, Button loadButton) {
            this.screen = screen;
            this.list = list;
            this.saveButton = saveButton;
            this.loadButton = loadButton;
        }

        private int baseY() {
            // Example: top 32 and m_93517_() of 0 give 36, with the title at 40 and buttons from
            // 54 to 74. At 50, baseY is -14, and the clip hides it.
            return this.list.getTop() + NAME_Y - (int) this.list.m_93517_();
        }

        private int centerX() {
            return this.screen.f_96543_ / 2;
        }

        private void updatePositions() {
            int center = centerX();
            int y = baseY() + BUTTONS_Y;

            this.saveButton.m_252865_(center - BUTTON_WIDTH - BUTTON_GAP);
            this.saveButton.m_253211_(y);
            this.loadButton.m_252865_(center + BUTTON_GAP);
            this.loadButton.m_253211_(y);
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Recomputed every frame because baseY follows the list's current state.
            this.updatePositions();

            // Clip to the list's visible area so the floating header never draws
            // outside the keybind list.
            guiGraphics.m_280588_(this.list.getLeft(), this.list.getTop(), this.list.getRight(), this.list.getBottom());

            int top = this.baseY();
            guiGraphics.m_280653_(
                Minecraft.m_91087_().f_91062_,
                Component.m_237115_("keybind_saver.mod_title"),
                this.centerX(), top + 4, 0xFFFFFF
            );

            this.saveButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            this.loadButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

            guiGraphics.m_280618_();
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Positions are refreshed before hit-testing, so clicks match where the buttons were
            // last drawn even after the list moved.
            this.updatePositions();
            // Clicks outside the clipped area hit no visible button.
            if (mouseX < this.list.getLeft() || mouseX >= this.list.getRight()
                || mouseY < this.list.getTop() || mouseY >= this.list.getBottom()) return false;
            // The buttons never overlap, so short-circuiting only spares the second test.
            return this.saveButton.m_6375_(mouseX, mouseY, button) || this.loadButton.m_6375_(mouseX, mouseY, button);
        }

        // --- trivial GuiEventListener / NarratableEntry plumbing ---

        @Override
        public NarratableEntry.NarrationPriority m_142684_() {
            return NarratableEntry.NarrationPriority.NONE;
        }

        @Override
        public void m_142291_(NarrationElementOutput output) {
            output.m_169146_(NarratedElementType.TITLE, Component.m_237115_("keybind_saver.mod_title"));
        }

        @Override
        public int m_267579_() {
            return 999;
        }

        @Override
        public void m_93692_(boolean focused) {
            // not focusable
        }

        @Override
        public boolean m_93696_() {
            return false;
        }
    }
}
