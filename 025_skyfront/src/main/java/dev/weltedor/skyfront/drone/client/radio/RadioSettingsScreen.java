/*
 * Edits the radio profile that RadioInput holds, inside one console-style panel. m_7856_ works out
 * the panel geometry, then adds either the tab keys plus the keys of the selected tab, or the keys
 * of a running detection or calibration. Each key callback changes profile() or this screen's
 * state and then calls m_232761_. m_86600_ polls RadioInput on every call and feeds the fresh
 * snapshot to the active Detection or Capture, and m_88315_ draws either the selected tab's live
 * readouts or the overlay. m_7379_ saves the profile, calls RadioInput.rebaseline() and hands the
 * client back the parent screen.
 */
package dev.weltedor.skyfront.drone.client.radio;

import dev.weltedor.skyfront.client.gui.ConsoleStyle;
import dev.weltedor.skyfront.client.gui.TerminalButton;
import dev.weltedor.skyfront.drone.radio.RadioProfile;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * The radio set-up screen.
 * <p>
 * Three tabs: DEVICE (pick, calibrate), STICKS (axes, reversal, detection), SWITCHES (aux
 * bindings and live state). Detection and calibration take over the panel while they run.
 */
public final class RadioSettingsScreen extends Screen {

    /**
     * Chooses which group of keys m_7856_ builds and which readout m_88315_ draws; it is only read
     * while mode is NORMAL (helpScreen reads it from the tab renderers).
     */
    private enum Tab { DEVICE, STICKS, SWITCHES }

    /**
     * Any mode other than NORMAL replaces the tab keys with the overlay keys and the tab readout
     * with renderOverlay. SWEEP moves to CENTRE through its Next key, and backToNormal is the only
     * place that sets NORMAL again.
     */
    private enum Mode {
        /** The three-tab operating view. */
        NORMAL,
        /** Waiting for a physical movement, which is then claimed. */
        DETECT,
        /** Recording every axis's travel. */
        SWEEP,
        /** Hands off: sampling the resting centre. */
        CENTRE
    }

    /**
     * Passed as is to m_91152_ on close, so a null parent reaches that call unchanged.
     */
    private final @Nullable Screen parent;

    /**
     * Kept in a field, so each m_7856_ pass rebuilds the same tab rather than falling back to
     * DEVICE.
     */
    private Tab tab = Tab.DEVICE;
    private Mode mode = Mode.NORMAL;

    // Detection state.
    private @Nullable RadioProfile.Detection detection;
    /**
     * Set by beginDetect; m_86600_ runs it once with the first Found, and backToNormal then clears
     * it.
     */
    private @Nullable Consumer<RadioProfile.Found> onFound;
    /**
     * Body text of the DETECT overlay; it keeps its last value after detection ends, but only
     * DETECT reads it.
     */
    private Component prompt = Component.m_237119_();

    // Calibration sweep state.
    private @Nullable RadioProfile.Capture capture;

    // Geometry, recomputed in init so it survives resizes.
    private int left;
    /**
     * Top edge of the panel, held at least 4 px from the window top.
     */
    private int top;
    private int panelWidth;
    private int panelHeight;
    /**
     * Set to the widest row label plus 10 by initSticks or initSwitches. stickRowsEnd and stateX
     * depend on it, so they are right only after the matching init has run; the DEVICE tab leaves
     * it unchanged.
     */
    private int labelWidth;

    /**
     * Inset of keys and displays from the panel's left and right edges.
     */
    private static final int PAD = 12;
    /**
     * Vertical pitch between key rows; each key is 20 px tall, leaving 4 px between rows.
     */
    private static final int ROW = 24;
    /**
     * Spacing between neighbouring keys in a row or tab strip.
     */
    private static final int GAP = 3;
    /**
     * Inset of each CRT or LCD display from the frame it sits in.
     */
    private static final int BEZEL = 3;
    private static final int LABEL = -1909052;
    private static final int LABEL_DIM = -6514044;
    /**
     * Width of the Calibrate key, which is also taken off the device key beside it.
     */
    private static final int CALIBRATE_W = 88;

    public RadioSettingsScreen(final @Nullable Screen parent) {
        super(Component.m_237115_("gui.sfw.radio.title"));
        this.parent = parent;
    }

    /** The profile being edited, read fresh on every call. */
    private static RadioProfile profile() {
        return RadioInput.profile();
    }

    @Override
    protected void m_7856_() {
        // For a 480x300 window: panelWidth = min(440, 464) = 440, panelHeight = min(258, 292) =
        // 258, left = 20, top = max(4, 21) = 21. For a 400x200 window: 384 by 192, left 8, top 4.
        this.panelWidth = Math.min(440, this.f_96543_ - 16);
        this.panelHeight = Math.min(258, this.f_96544_ - 8);
        this.left = (this.f_96543_ - this.panelWidth) / 2;
        this.top = Math.max(4, (this.f_96544_ - this.panelHeight) / 2);

        // While an overlay runs, the tab strip and the Done key are not added, so only the
        // overlay's own keys can be clicked.
        if (this.mode != Mode.NORMAL) {
            initOverlay();
            return;
        }

        // Three tabs with two gaps between them. With innerWidth 416 each tab is (416 - 6) / 3 =
        // 136, and the third takes the rest, 416 - 2 * 139 = 138, which absorbs rounding so the
        // strip ends flush.
        final int tabWidth = (innerWidth() - 2 * GAP) / 3;
        final int tabY = this.top + 22;
        addTab(Tab.DEVICE, "gui.sfw.radio.tab.device", this.left + PAD, tabY, tabWidth);
        addTab(Tab.STICKS, "gui.sfw.radio.tab.sticks", this.left + PAD + tabWidth + GAP, tabY, tabWidth);
        addTab(Tab.SWITCHES, "gui.sfw.radio.tab.switches",
                this.left + PAD + 2 * (tabWidth + GAP), tabY, innerWidth() - 2 * (tabWidth + GAP));

        switch (this.tab) {
            case DEVICE -> initDevice();
            case STICKS -> initSticks();
            case SWITCHES -> initSwitches();
        }

        // Done is centred on the bottom row and closes through m_7379_, which saves the profile.
        final int doneWidth = 100;
        m_142416_(key(Component.m_237115_("gui.sfw.radio.done"),
                this.left + (this.panelWidth - doneWidth) / 2, bottomRowY(), doneWidth,
                button -> m_7379_()));
    }

    private void addTab(final Tab which, final String key, final int x, final int y, final int width) {
        // Clicking the tab already shown changes nothing; the selected tab is drawn in the LIT
        // style.
        m_142416_(key(Component.m_237115_(key), x, y, width,
                        button -> {
                            if (this.tab != which) {
                                this.tab = which;
                                m_232761_();
                            }
                        })
                .style(this.tab == which ? TerminalButton.Style.LIT : TerminalButton.Style.KEY));
    }

    private static TerminalButton key(final Component label, final int x, final int y, final int width,
                                      final Button.OnPress onPress) {
        // Every key is 20 px tall; only position and width vary.
        return new TerminalButton(x, y, width, 20, label, onPress);
    }

    private int contentTop() {
        // 50 px below the panel top leaves room for the title plate and for the tab strip at top +
        // 22.
        return this.top + 50;
    }

    private int innerWidth() {
        return this.panelWidth - 2 * PAD;
    }

    private int bottom() {
        return this.top + this.panelHeight;
    }

    /** The row of the Done key; the side lamps sit beside it. */
    private int bottomRowY() {
        // 28 px above the panel bottom; the link and enable lamps are drawn at bottom() - 15 on
        // this row.
        return bottom() - 28;
    }

    private int contentBottom() {
        // Lower edge shared by every CRT display, keeping 5 px plus the bezel clear above the
        // bottom key row.
        return bottomRowY() - 5 - BEZEL;
    }

    private int widest(final String... keys) {
        // Width in pixels of the widest translated label; 0 when no keys are given.
        int widest = 0;
        for (final String key : keys) {
            widest = Math.max(widest, this.f_96547_.m_92852_(Component.m_237115_(key)));
        }
        return widest;
    }

    // ── DEVICE ────────────────────────────────────────────────────────────────────────────

    private void initDevice() {
        // Two rows: enable and dead-band split the width in half, then the device selector with
        // the Calibrate key at its right.
        final int x = this.left + PAD;
        final int y = contentTop();
        // With innerWidth 416, half = (416 - 3) / 2 = 206, and the dead-band key gets 416 - 206 -
        // 3 = 207, so the row fills the width exactly.
        final int half = (innerWidth() - GAP) / 2;
        m_142416_(key(enabledLabel(), x, y, half, button -> {
            // Flips the flag on the profile itself; the key's label and LIT style come from that
            // flag.
            profile().enabled = !profile().enabled;
            m_232761_();
        }).style(profile().enabled ? TerminalButton.Style.LIT : TerminalButton.Style.KEY));
        m_142416_(key(deadbandLabel(), x + half + GAP, y,
                innerWidth() - half - GAP, button -> {
            cycleDeadband();
            m_232761_();
        }));

        m_142416_(key(deviceLabel(), x, y + ROW,
                innerWidth() - CALIBRATE_W - GAP, button -> {
            cycleDevice();
            m_232761_();
        }));
        m_142416_(key(Component.m_237115_("gui.sfw.radio.calibrate"),
                x + innerWidth() - CALIBRATE_W, y + ROW, CALIBRATE_W,
                button -> {
                    // A fresh Capture per run, so travel from an earlier sweep never carries over;
                    // the stored calibration is only replaced when CENTRE's Done is pressed.
                    this.capture = new RadioProfile.Capture();
                    this.mode = Mode.SWEEP;
                    m_232761_();
                }));
    }

    /** The device card, where the live display sits. */
    private int[] deviceScreen() {
        // Bounds as {x0, y0, x1, y1}, starting below the two key rows and ending at contentBottom.
        return new int[]{this.left + PAD + BEZEL, contentTop() + 2 * ROW + 2 + BEZEL,
                this.left + this.panelWidth - PAD - BEZEL, contentBottom()};
    }

    private Component enabledLabel() {
        return Component.m_237110_("gui.sfw.radio.enabled", onOff(profile().enabled));
    }

    private Component deviceLabel() {
        final RadioProfile profile = profile();
        // With no device name stored, the label says "nothing" when RadioInput lists no devices
        // and "none" when some exist but none is chosen.
        if (profile.deviceName.isEmpty()) {
            return Component.m_237110_("gui.sfw.radio.device",
                    Component.m_237115_(RadioInput.devices().isEmpty()
                            ? "gui.sfw.radio.device.nothing" : "gui.sfw.radio.device.none"));
        }
        return Component.m_237110_("gui.sfw.radio.device", profile.deviceName);
    }

    /**
     * Steps the selection to the next listed device and wraps around; it does nothing when no
     * device is listed.
     */
    private void cycleDevice() {
        final List<RadioInput.Device> devices = RadioInput.devices();
        if (devices.isEmpty()) {
            return;
        }
        final RadioProfile profile = profile();
        int current = -1;
        for (int i = 0; i < devices.size(); i++) {
            final RadioInput.Device device = devices.get(i);
            // A device counts as current only if both guid and name match the profile; with no
            // match current stays -1, so the next pick is index 0.
            if (device.guid().equals(profile.deviceGuid) && device.name().equals(profile.deviceName)) {
                current = i;
                break;
            }
        }
        // With three devices and current = 2, (2 + 1) % 3 = 0 wraps back to the first device.
        RadioInput.select(devices.get((current + 1) % devices.size()));
    }

    /** Dead-band steps in percent, 0 to 15. The value is stored as a fraction. */
    private static final int[] DEADBANDS = {0, 1, 2, 3, 5, 8, 10, 15};

    private Component deadbandLabel() {
        return Component.m_237110_("gui.sfw.radio.deadband",
                Math.round(profile().deadband * 100f));
    }

    private void cycleDeadband() {
        // The stored fraction is compared in whole percent; a deadband of 0.04 rounds to 4, so the
        // next step is 5 and 0.05 is stored.
        final int now = Math.round(profile().deadband * 100f);
        int next = DEADBANDS[0];
        for (final int step : DEADBANDS) {
            // A value off the table, such as 7 %, moves to the next step above it (8). At 15 % or
            // higher no step is larger, so next keeps DEADBANDS[0] and the cycle wraps to 0.
            if (step > now) {
                next = step;
                break;
            }
        }
        profile().deadband = next / 100f;
    }

    // ── STICKS ────────────────────────────────────────────────────────────────────────────

    private static final String[] STICK_LABELS = {
            "gui.sfw.radio.channel.roll",
            "gui.sfw.radio.channel.pitch",
            "gui.sfw.radio.channel.yaw",
            "gui.sfw.radio.channel.throttle",
            "gui.sfw.radio.controller"
    };

    /**
     * Widths of the axis, reverse and detect keys in each stick row; stickRowsEnd adds them up.
     */
    private static final int AXIS_W = 50;
    private static final int REVERSE_W = 76;
    private static final int DETECT_W = 68;

    private void initSticks() {
        final RadioProfile s = profile();
        // Measures all five labels, including the controller row, so every key column starts at
        // one x.
        this.labelWidth = widest(STICK_LABELS) + 10;

        // Four channel rows, then the controller toggle below them.
        final int y = contentTop();
        addChannelRow(y, s.roll, "gui.sfw.radio.prompt.roll");
        addChannelRow(y + ROW, s.pitch, "gui.sfw.radio.prompt.pitch");
        addChannelRow(y + 2 * ROW, s.yaw, "gui.sfw.radio.prompt.yaw");
        addChannelRow(y + 3 * ROW, s.throttle, "gui.sfw.radio.prompt.throttle");
        // The controller key starts under the axis keys on the fifth row and has a fixed width of
        // 200.
        m_142416_(key(controllerLabel(), this.left + PAD + this.labelWidth, y + 4 * ROW, 200,
                button -> {
                    profile().gamepad = !profile().gamepad;
                    m_232761_();
                }).style(profile().gamepad ? TerminalButton.Style.LIT : TerminalButton.Style.KEY));
    }

    private static Component controllerLabel() {
        return Component.m_237115_(profile().gamepad
                ? "gui.sfw.radio.controller.gamepad" : "gui.sfw.radio.controller.radio");
    }

    private int stickRowsEnd() {
        // Right edge of the stick key columns; renderSticks begins its gimbal display 8 px plus
        // the bezel past this point.
        return this.left + PAD + this.labelWidth + AXIS_W + REVERSE_W + DETECT_W + 2 * GAP;
    }

    private void addChannelRow(final int y, final RadioProfile.Channel channel, final String promptKey) {
        // The channel passed in belongs to the profile, so these callbacks edit its axis and
        // reverse flag directly.
        int x = this.left + PAD + this.labelWidth;
        // The axis number; clicking steps to the next axis.
        m_142416_(key(Component.m_237110_("gui.sfw.radio.axis", channel.axis + 1),
                x, y, AXIS_W, button -> {
                    // At least 8 choices, so axes can still be picked with no device attached;
                    // with 12 reported axes, axis 11 wraps to 0. The label shows the axis
                    // one-based.
                    final int count = Math.max(RadioInput.axes().length, 8);
                    channel.axis = (channel.axis + 1) % count;
                    m_232761_();
                }));
        x += AXIS_W + GAP;
        m_142416_(key(reverseLabel(channel.reverse), x, y, REVERSE_W, button -> {
            channel.reverse = !channel.reverse;
            m_232761_();
        }).style(channel.reverse ? TerminalButton.Style.LIT : TerminalButton.Style.KEY));
        x += REVERSE_W + GAP;
        m_142416_(key(Component.m_237115_("gui.sfw.radio.detect"), x, y, DETECT_W, button ->
                beginDetect(Component.m_237115_(promptKey), false, found -> {
                    channel.axis = found.index();
                    channel.reverse = found.reverse();
                })));
    }

    /**
     * Builds the "reverse" label with a translated yes or no.
     */
    private static Component reverseLabel(final boolean reversed) {
        return Component.m_237110_("gui.sfw.radio.reverse",
                Component.m_237115_(reversed ? "gui.sfw.radio.yes" : "gui.sfw.radio.no"));
    }

    // ── SWITCHES ──────────────────────────────────────────────────────────────────────────

    private static final String[] AUX_LABELS = {
            "gui.sfw.radio.aux.arm",
            "gui.sfw.radio.aux.thermal",
            "gui.sfw.radio.aux.camera",
            "gui.sfw.radio.aux.self_destruct"
    };

    /**
     * Width of the live state plate in each switch row.
     */
    private static final int STATE_W = 34;

    /**
     * Widths of the detect, reverse, mode and clear keys; auxKeysX sums them from the right edge.
     */
    private static final int AUX_DETECT_W = 68;

    private static final int AUX_REVERSE_W = 76;

    private static final int AUX_MODE_W = 52;

    private static final int AUX_CLEAR_W = 40;

    private void initSwitches() {
        final RadioProfile s = profile();
        // Fit the longest label so every state plate lines up at one x.
        this.labelWidth = Math.max(widest(AUX_LABELS),
                Math.max(this.f_96547_.m_92852_(Component.m_237110_("gui.sfw.radio.button", 32)),
                        widest("gui.sfw.radio.unassigned"))) + 10;

        final int y = contentTop();
        // Arm and thermal are momentary: detection accepts buttons, and a SWITCH/BUTTON mode key
        // is added. Camera and self-destruct are not.
        addAuxRow(y, s.arm, "gui.sfw.radio.prompt.switch", true);
        addAuxRow(y + ROW, s.thermal, "gui.sfw.radio.prompt.switch", true);
        addAuxRow(y + 2 * ROW, s.camera, "gui.sfw.radio.prompt.camera", false);
        addAuxRow(y + 3 * ROW, s.selfDestruct, "gui.sfw.radio.prompt.switch", false);
    }

    /**
     * With left 20 and panelWidth 440: 20 + 440 - 12 - 68 - 76 - 52 - 40 - 9 = 203.
     */
    private int auxKeysX() {
        // Sized so every row's state plate lands at the same x: measured from the right edge.
        return this.left + this.panelWidth - PAD - AUX_DETECT_W - AUX_REVERSE_W
                - AUX_MODE_W - AUX_CLEAR_W - 3 * GAP;
    }

    /**
     * Normally the plate sits 2 * GAP + BEZEL left of the keys (203 - 6 - 3 - 34 = 160 in the
     * example above); if the labels are wider, it moves right to sit just after them.
     */
    private int stateX() {
        return Math.max(this.left + PAD + this.labelWidth + GAP,
                auxKeysX() - 2 * GAP - BEZEL - STATE_W);
    }

    private void addAuxRow(final int y, final RadioProfile.Aux aux, final String promptKey,
                           final boolean momentary) {
        // When the labels push the state plate right, the keys shift right with it, so plate and
        // keys don't overlap.
        int x = Math.max(auxKeysX(), stateX() + STATE_W + BEZEL + 2 * GAP);
        m_142416_(key(Component.m_237115_("gui.sfw.radio.detect"), x, y, AUX_DETECT_W, button ->
                beginDetect(Component.m_237115_(promptKey), momentary, found -> {
                    aux.source = found.source();
                    aux.index = found.index();
                    aux.reverse = found.reverse();
                })));
        x += AUX_DETECT_W + GAP;

        final TerminalButton reverse = key(reverseLabel(aux.reverse), x, y, AUX_REVERSE_W,
                button -> {
                    aux.reverse = !aux.reverse;
                    m_232761_();
                }).style(aux.reverse ? TerminalButton.Style.LIT : TerminalButton.Style.KEY);
        // f_93623_ follows aux.assigned(), so reverse, mode and clear reflect whether a binding
        // exists.
        reverse.f_93623_ = aux.assigned();
        m_142416_(reverse);
        x += AUX_REVERSE_W + GAP;

        // Only momentary rows get the mode key, but x advances either way so the Clear keys line
        // up in one column on every row.
        if (momentary) {
            final TerminalButton mode = key(Component.m_237115_(aux.mode == RadioProfile.AuxMode.SWITCH
                            ? "gui.sfw.radio.mode.switch" : "gui.sfw.radio.mode.button"),
                    x, y, AUX_MODE_W,
                    button -> {
                        aux.mode = aux.mode == RadioProfile.AuxMode.SWITCH
                                ? RadioProfile.AuxMode.BUTTON : RadioProfile.AuxMode.SWITCH;
                        m_232761_();
                    });
            mode.f_93623_ = aux.assigned();
            m_142416_(mode);
        }
        x += AUX_MODE_W + GAP;

        final TerminalButton clear = key(Component.m_237115_("gui.sfw.radio.clear"), x, y,
                AUX_CLEAR_W, button -> {
                    // Only the source is reset; the index and reverse flag are left as they were.
                    aux.source = RadioProfile.Source.NONE;
                    m_232761_();
                });
        clear.f_93623_ = aux.assigned();
        m_142416_(clear);
    }

    // ── Detection and calibration overlays ────────────────────────────────────────────────

    private int[] helpScreen() {
        // The help display begins below the key rows: five rows on STICKS (four channels plus the
        // controller row), four otherwise.
        final int keyRows = this.tab == Tab.STICKS ? 5 : 4;
        return new int[]{this.left + PAD + BEZEL, contentTop() + keyRows * ROW + 2 + BEZEL,
                this.left + this.panelWidth - PAD - BEZEL, contentBottom()};
    }

    private void beginDetect(final Component prompt, final boolean acceptButtons,
                             final Consumer<RadioProfile.Found> then) {
        // Polled first so the Detection's baseline is the current snapshot rather than one left
        // over from an earlier tick.
        RadioInput.poll(); // a fresh baseline
        this.detection = new RadioProfile.Detection(RadioInput.axes(), RadioInput.buttons(), acceptButtons);
        this.onFound = then;
        this.prompt = prompt;
        this.mode = Mode.DETECT;
        m_232761_();
    }

    /**
     * Adds the keys for the running overlay: Cancel alone for DETECT, Cancel and Next for SWEEP,
     * Cancel and Done for CENTRE. NORMAL adds nothing, since m_7856_ only calls this for the other
     * modes.
     */
    private void initOverlay() {
        final int width = 100;
        final int y = bottomRowY();
        final int centre = this.left + this.panelWidth / 2;
        switch (this.mode) {
            case DETECT -> m_142416_(key(Component.m_237115_("gui.sfw.radio.cancel"),
                    centre - width / 2, y, width, button -> backToNormal()));
            case SWEEP -> {
                m_142416_(key(Component.m_237115_("gui.sfw.radio.cancel"),
                        centre - width - GAP, y, width, button -> backToNormal()));
                m_142416_(key(Component.m_237115_("gui.sfw.radio.next"),
                        centre + GAP, y, width, button -> {
                            this.mode = Mode.CENTRE;
                            m_232761_();
                        }).style(TerminalButton.Style.LIT));
            }
            case CENTRE -> {
                m_142416_(key(Component.m_237115_("gui.sfw.radio.cancel"),
                        centre - width - GAP, y, width, button -> backToNormal()));
                m_142416_(key(Component.m_237115_("gui.sfw.radio.done"),
                        centre + GAP, y, width, button -> {
                            if (this.capture != null) {
                                // Polled once more so finish receives the axes as they rest at the
                                // moment Done is pressed.
                                RadioInput.poll(); // sample the resting centre now, hands off
                                profile().calibration = this.capture.finish(RadioInput.axes());
                            }
                            backToNormal();
                        }).style(TerminalButton.Style.LIT));
            }
            default -> {}
        }
    }

    /**
     * Clears detection, callback and capture together, so m_86600_ stops feeding them once the
     * overlay closes.
     */
    private void backToNormal() {
        this.mode = Mode.NORMAL;
        this.detection = null;
        this.onFound = null;
        this.capture = null;
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The poll runs every call, in every mode, so readouts keep updating while the NORMAL tabs
        // are shown.
        RadioInput.poll(); // a fresh snapshot keeps the live display and detection moving
        switch (this.mode) {
            case DETECT -> {
                if (this.detection != null) {
                    // In DETECT, the first non-null Found is applied once and the screen returns
                    // to NORMAL; without a callback the result is dropped and detection keeps
                    // waiting.
                    final RadioProfile.Found found = this.detection.poll(RadioInput.axes(), RadioInput.buttons());
                    if (found != null && this.onFound != null) {
                        this.onFound.accept(found);
                        backToNormal();
                    }
                }
            }
            // SWEEP and CENTRE both accumulate, so samples keep being added while the stick rests
            // for the centre step.
            case SWEEP, CENTRE -> {
                if (this.capture != null) {
                    this.capture.accumulate(RadioInput.axes());
                }
            }
            default -> {}
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────────────────

    @Override
    public void m_280273_(final GuiGraphics graphics) {
        super.m_280273_(graphics);

        final int right = this.left + this.panelWidth;
        // Draws the panel, then the title plate centred 6 px below its top edge.
        ConsoleStyle.panel(graphics, this.left, this.top, right, bottom());
        ConsoleStyle.plate(graphics, this.f_96547_, this.left + this.panelWidth / 2, this.top + 6, this.f_96539_);

        // The lamps on the Done row: link, then the enable gate.
        final boolean connected = RadioInput.connected();
        // Two lamps on the Done row: one coloured by RadioInput.connected(), the other by the
        // profile's enable flag.
        ConsoleStyle.lamps(graphics, this.left + PAD, bottom() - 15,
                connected ? -12788666 : -10872812,
                profile().enabled ? -1005016 : -10872812);
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The background is drawn here before super, so the keys land on the panel; readouts and
        // overlays are drawn after and sit over the keys.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (this.mode != Mode.NORMAL) {
            renderOverlay(graphics);
            return;
        }
        switch (this.tab) {
            case DEVICE -> renderDevice(graphics);
            case STICKS -> renderSticks(graphics);
            case SWITCHES -> renderSwitches(graphics);
        }
    }

    private void renderDevice(final GuiGraphics graphics) {
        // Draws the device card: connection status, then the two gimbals, spare axes as sliders,
        // and button lamps, all from one axes snapshot.
        final int[] s = deviceScreen();
        ConsoleStyle.crt(graphics, s[0], s[1], s[2], s[3]);
        final int x = s[0] + 6;
        int y = s[1] + 5;

        final boolean connected = RadioInput.connected();
        graphics.m_280614_(this.f_96547_,
                Component.m_237115_(connected ? "gui.sfw.radio.status.connected" : "gui.sfw.radio.status.missing"),
                x, y, connected ? -8853886 : -20420, false);
        // With no connection, only the wrapped connect help is drawn, and the gimbals, sliders and
        // lamps are skipped.
        if (!connected) {
            wrap(graphics, Component.m_237115_("gui.sfw.radio.help.connect"),
                    x, y + 14, (s[2] - s[0]) - 12, -12541880);
            return;
        }

        final RadioProfile s2 = profile();
        final float[] axes = RadioInput.axes();
        final int gimbalTop = y + 14;
        // At most 64 px, leaving 14 px below for the gimbal label inside the card.
        final int gimbal = Math.min(64, (s[3] - gimbalTop) - 14);

        // The left gimbal shows yaw across and throttle up; the right shows roll across and pitch
        // up.
        gimbal(graphics, x + 4, gimbalTop, gimbal,
                s2.stick(s2.yaw, axes), s2.throttleStick(axes), Component.m_237115_("gui.sfw.radio.gimbal.left"));
        gimbal(graphics, x + 4 + gimbal + 14, gimbalTop, gimbal,
                s2.stick(s2.roll, axes), s2.stick(s2.pitch, axes), Component.m_237115_("gui.sfw.radio.gimbal.right"));

        // Remaining axes as vertical sliders beside the gimbals.
        final int sliderX = x + 4 + 2 * gimbal + 14 + 20;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.sfw.radio.axes"),
                sliderX, y, -12541880, false);
        int shown = 0;
        // Room between the slider column and the 62 px lamp block (plus 8 px margin), at 14 px per
        // slider, clamped at 0. Example: s[2] = 437 and sliderX = 207 give (437 - 8 - 62 - 207) /
        // 14 = 11 sliders.
        final int maxSliders = Math.max(0, ((s[2] - 8) - 62 - sliderX) / 14);
        for (int i = 0; i < Math.min(axes.length, 16) && shown < maxSliders; i++) {
            // Axes bound to any of the four channels are already on the gimbals, so they get no
            // slider; only the first 16 axes are examined.
            if (i == s2.roll.axis || i == s2.pitch.axis || i == s2.yaw.axis || i == s2.throttle.axis) {
                continue;
            }
            slider(graphics, sliderX + shown * 14, gimbalTop, gimbal, axes[i], i + 1);
            shown++;
        }

        // Button lamps on the far right.
        final boolean[] buttons = RadioInput.buttons();
        final int lampX = s[2] - 62;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.sfw.radio.buttons"),
                lampX, y, -12541880, false);
        final int perRow = 8;
        // One lamp row per 9 px of gimbal height, from 1 to 4 rows. A 64 px gimbal gives 68 / 9 =
        // 7, capped at 4, so up to 32 lamps on a 7 px grid.
        final int rows = Math.max(1, Math.min(4, (gimbal + 4) / 9));
        for (int i = 0; i < Math.min(buttons.length, perRow * rows); i++) {
            final int lx = lampX + (i % perRow) * 7;
            final int ly = gimbalTop + (i / perRow) * 9;
            graphics.m_280509_(lx, ly, lx + 5, ly + 5, -16644092);
            graphics.m_280509_(lx + 1, ly + 1, lx + 4, ly + 4,
                    buttons[i] ? -8853886 : -15318500);
        }
    }

    private void renderSticks(final GuiGraphics graphics) {
        // Draws all five row labels, then a CRT right of the key columns that spans all five rows.
        final RadioProfile s = profile();
        final float[] axes = RadioInput.axes();
        final int y = contentTop();

        // Row labels, with the gimbal display to the right of the key rows.
        for (int i = 0; i < STICK_LABELS.length; i++) {
            graphics.m_280430_(this.f_96547_, Component.m_237115_(STICK_LABELS[i]),
                    this.left + PAD, y + i * ROW + 6, LABEL);
        }
        final int x0 = stickRowsEnd() + 8 + BEZEL;
        final int x1 = this.left + this.panelWidth - PAD - BEZEL;
        final int y0 = y + BEZEL;
        final int y1 = (y + 5 * ROW) - 4 - BEZEL;
        ConsoleStyle.crt(graphics, x0, y0, x1, y1);

        // The gimbal is at least 16 px, and no more than the display height minus 16 (label room)
        // or half the width minus 18.
        final int gimbal = Math.max(16, Math.min(y1 - y0 - 16, (x1 - x0 - 18) / 2));
        final int gap = 10;
        final int total = x1 - x0;
        // Both gimbals and the 10 px gap between them are centred across the display.
        final int gx = x0 + (total - 2 * gimbal - gap) / 2;
        // Centred vertically with 12 px kept for the labels, and at least 4 px from the display
        // top.
        final int gy = y0 + Math.max(4, ((y1 - y0) - gimbal - 12) / 2);
        gimbal(graphics, gx, gy, gimbal, s.stick(s.yaw, axes), s.throttleStick(axes),
                Component.m_237115_("gui.sfw.radio.gimbal.left"));
        gimbal(graphics, gx + gimbal + gap, gy, gimbal, s.stick(s.roll, axes), s.stick(s.pitch, axes),
                Component.m_237115_("gui.sfw.radio.gimbal.right"));

        help(graphics, RadioInput.connected() ? "gui.sfw.radio.help.sticks" : "gui.sfw.radio.help.nodevice");
    }

    /**
     * Draws each switch row's name, binding and live state; slots must stay in the same order as
     * AUX_LABELS.
     */
    private void renderSwitches(final GuiGraphics graphics) {
        final RadioProfile s = profile();
        final float[] axes = RadioInput.axes();
        final boolean[] buttons = RadioInput.buttons();
        final int y = contentTop();

        final RadioProfile.Aux[] slots = {s.arm, s.thermal, s.camera, s.selfDestruct};
        for (int i = 0; i < slots.length; i++) {
            final int rowY = y + i * ROW;
            final RadioProfile.Aux aux = slots[i];

            graphics.m_280430_(this.f_96547_, Component.m_237115_(AUX_LABELS[i]),
                    this.left + PAD, rowY + 1, LABEL);
            // What it is bound to, underneath.
            final Component where = !aux.assigned()
                    ? Component.m_237115_("gui.sfw.radio.unassigned")
                    : Component.m_237110_(
                    aux.source == RadioProfile.Source.AXIS ? "gui.sfw.radio.axis" : "gui.sfw.radio.button",
                    aux.index + 1);
            graphics.m_280614_(this.f_96547_, where, this.left + PAD, rowY + 11, LABEL_DIM, false);

            // Live state in an LCD plate so it reads at a glance.
            final int sx = stateX();
            ConsoleStyle.lcd(graphics, sx, rowY + 4, sx + STATE_W, rowY + 16);

            final String state;
            final int colour;
            // Unassigned rows show a dash. The camera row shows its level as degrees, so a level
            // of 0.5 reads 45°. Other rows show on or off from auxOn.
            if (!aux.assigned()) {
                state = "—";
                colour = -6657496;
            } else if (aux == s.camera) {
                state = Math.round(s.auxLevel(aux, axes) * 90f) + "°";
                colour = -20420;
            } else {
                final boolean on = s.auxOn(aux, axes, buttons);
                state = onOff(on).getString();
                colour = on ? -20420 : -6657496;
            }
            // The state text is centred on the plate.
            graphics.m_280137_(this.f_96547_, state, sx + STATE_W / 2, rowY + 6, colour);
        }

        help(graphics, RadioInput.connected() ? "gui.sfw.radio.help.switches" : "gui.sfw.radio.help.nodevice");
    }

    private void help(final GuiGraphics graphics, final String key) {
        final int[] s = helpScreen();
        // Below 12 px there is no room for text, so neither the CRT nor the help is drawn.
        if ((s[3] - s[1]) < 12) {
            return; // the key rows already fill the panel; the explanation has no room
        }
        ConsoleStyle.crt(graphics, s[0], s[1], s[2], s[3]);
        // The line budget is one line per 10 px after a 4 px top margin; a 50 px display fits (50
        // - 4) / 10 = 4 lines.
        wrap(graphics, Component.m_237115_(key), s[0] + 5, s[1] + 4,
                (s[2] - s[0]) - 10, -12541880, (s[3] - s[1] - 4) / 10);
    }

    private void renderOverlay(final GuiGraphics graphics) {
        final int x0 = this.left + PAD + BEZEL;
        final int x1 = this.left + this.panelWidth - PAD - BEZEL;
        // The overlay CRT starts at top + ROW, so it also covers the tab strip, which m_7856_ does
        // not build in these modes.
        final int y0 = this.top + ROW + BEZEL;
        final int y1 = contentBottom();
        ConsoleStyle.crt(graphics, x0, y0, x1, y1);
        final int centre = (x0 + x1) / 2;
        int y = y0 + 8;

        final Component heading;
        final Component body;
        switch (this.mode) {
            case DETECT -> {
                heading = Component.m_237115_("gui.sfw.radio.detect");
                body = this.prompt;
            }
            case SWEEP -> {
                heading = Component.m_237115_("gui.sfw.radio.calibrate");
                body = Component.m_237115_("gui.sfw.radio.calibrate.sweep");
            }
            default -> {
                heading = Component.m_237115_("gui.sfw.radio.calibrate");
                body = Component.m_237115_("gui.sfw.radio.calibrate.centre");
            }
        }

        centred(graphics, heading, centre, y, -8853886);
        // The body is wrapped to the display width minus 24, and each line is centred separately
        // at an 11 px pitch.
        final List<FormattedCharSequence> lines =
                this.f_96547_.m_92923_(body, (x1 - x0) - 24);
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280649_(this.f_96547_, lines.get(i),
                    centre - this.f_96547_.m_92724_(lines.get(i)) / 2, y + 16 + i * 11,
                    -12541880, false);
        }
        // The readout starts 10 px below the last body line, so its height follows the wrapped
        // prompt.
        final int readoutY = y + 16 + lines.size() * 11 + 10;

        if (!RadioInput.connected()) {
            centred(graphics, Component.m_237115_("gui.sfw.radio.status.missing"),
                    centre, readoutY, -20420);
            return;
        }

        if (this.mode == Mode.DETECT) {
            // A blinking prompt while the poll waits.
            if ((System.currentTimeMillis() / 500) % 2 == 0) {
                centred(graphics, Component.m_237115_("gui.sfw.radio.waiting"), centre, readoutY,
                        -12541880);
            }
            return;
        }

        // The sweep, live: each axis's travel so far.
        if (this.capture != null) {
            final float[] axes = RadioInput.axes();
            final int shown = Math.min(axes.length, 8);
            final int span = 30;
            final int total = shown * span + (shown - 1) * 3;
            int barX = centre - total / 2;
            for (int i = 0; i < shown; i++) {
                // Halved and capped at 1, so a travel of 2 or more fills the bar and a travel of 1
                // fills half.
                final float travel = Math.min(1f, this.capture.travel(i) / 2f);
                centred(graphics, Component.m_237113_(String.valueOf(i + 1)),
                        barX + span / 2, readoutY, -12541880);
                spanBar(graphics, barX, readoutY + 11, span, 6, travel);
                barX += span + 3;
            }
        }
    }

    // ── Instruments ───────────────────────────────────────────────────────────────────────

    /**
     * A little display for one gimbal: the crosshair graticule, the stick dot on it, and the label
     * underneath.
     */
    private void gimbal(final GuiGraphics graphics, final int x, final int y, final int size,
                        final float stickX, final float stickY, final Component label) {
        // Draws a translucent square with a 1 px frame, centre cross lines, and short ticks at the
        // quarter and three-quarter marks.
        final int x1 = x + size;
        final int y1 = y + size;
        final int cx = x + size / 2;
        final int cy = y + size / 2;

        graphics.m_280509_(x, y, x1, y1, 0x30000000);
        graphics.m_280509_(x, y, x1, y + 1, -15318500);
        graphics.m_280509_(x, y1 - 1, x1, y1, -15318500);
        graphics.m_280509_(x, y, x + 1, y1, -15318500);
        graphics.m_280509_(x1 - 1, y, x1, y1, -15318500);
        graphics.m_280509_(x + 1, cy, x1 - 1, cy + 1, -15318500);
        graphics.m_280509_(cx, y + 1, cx + 1, y1 - 1, -15318500);
        for (int i = 1; i < 4; i++) {
            // The half-way tick falls on the centre lines, so only i = 1 and 3 are drawn.
            if (i == 2) {
                continue; // covered by the centre lines
            }
            graphics.m_280509_(x + size * i / 4, cy - 2, x + size * i / 4 + 1, cy + 3, -15318500);
            graphics.m_280509_(cx - 2, y + size * i / 4, cx + 3, y + size * i / 4 + 1, -15318500);
        }

        // The stick: dot plus a line from the centre.
        final int reach = size / 2 - 3;
        final int dx = cx + Math.round(clamp(stickX) * reach);
        // Screen y grows downward, so the stick's y is negated.
        final int dy = cy - Math.round(clamp(stickY) * reach);
        // One pixel per step along the longer axis. When the stick is centred trail is 0, so the
        // loop and its division are skipped.
        final int trail = Math.max(Math.abs(dx - cx), Math.abs(dy - cy));
        for (int i = 0; i < trail; i++) {
            final int tx = cx + Math.round((dx - cx) * (float) i / trail);
            final int ty = cy + Math.round((dy - cy) * (float) i / trail);
            graphics.m_280509_(tx, ty, tx + 1, ty + 1, -12541880);
        }
        // Two overlapping bars form a plus-shaped dot, with a brighter 3x3 centre drawn last.
        graphics.m_280509_(dx - 2, dy - 1, dx + 3, dy + 2, -12541880);
        graphics.m_280509_(dx - 1, dy - 2, dx + 2, dy + 3, -12541880);
        graphics.m_280509_(dx - 1, dy - 1, dx + 2, dy + 2, -8853886);

        final int labelWidth = this.f_96547_.m_92852_(label);
        // The label is drawn only if it fits within the gimbal width plus 10 px; otherwise it is
        // left out rather than overflowing into the next display.
        if (labelWidth <= size + 10) {
            graphics.m_280614_(this.f_96547_, label, cx - labelWidth / 2, y1 + 3, -12541880, false);
        }
    }

    /** A vertical slider for one axis, numbered underneath. */
    private void slider(final GuiGraphics graphics, final int x, final int y, final int height,
                        final float value, final int number) {
        // Track 3 px wide, with a darker 1 px core inside it.
        final int cx = x + 3;
        graphics.m_280509_(cx - 1, y, cx + 2, y + height, -15318500); // track
        graphics.m_280509_(cx, y + 1, cx + 1, y + height - 1, -16644092);

        // +1 puts the knob 2 px below the track top and -1 puts it 2 px above the bottom; with
        // height 64 the knob sits at y + 32 - round(value * 30).
        final int at = y + height / 2
                - Math.round(clamp(value) * (height / 2f - 2f));
        graphics.m_280509_(cx - 3, at - 1, cx + 4, at + 2, -8853886);

        final String label = String.valueOf(number);
        graphics.m_280056_(this.f_96547_, label, cx - this.f_96547_.m_92895_(label) / 2 + 1,
                y + height + 3, -12541880, false);
    }

    /** A thin left-to-right level bar, for calibration travel. */
    private static void spanBar(final GuiGraphics graphics, final int x, final int y,
                                final int width, final int height, final float value) {
        graphics.m_280509_(x, y, x + width, y + height, -15318500);
        // Clamped to 0..1 before scaling; a 30 px bar at 0.5 fills 15 px, and an empty fill is not
        // drawn.
        final int filled = Math.round(Math.max(0f, Math.min(1f, value)) * width);
        if (filled > 0) {
            graphics.m_280509_(x, y, x + filled, y + height, -8853886);
        }
    }

    private static float clamp(final float value) {
        // Keeps stick and axis values within -1..1 so dots and knobs stay inside their frames.
        return Math.max(-1f, Math.min(1f, value));
    }

    private void centred(final GuiGraphics graphics, final Component text, final int centre,
                         final int y, final int colour) {
        // Centres by subtracting half the measured text width.
        graphics.m_280614_(this.f_96547_, text, centre - this.f_96547_.m_92852_(text) / 2, y, colour, false);
    }

    private void wrap(final GuiGraphics graphics, final Component text, final int x, final int y,
                      final int width, final int colour) {
        // No line limit: all wrapped lines are drawn.
        wrap(graphics, text, x, y, width, colour, Integer.MAX_VALUE);
    }

    /** Wraps text to a width, holding the result to a line budget. */
    private void wrap(final GuiGraphics graphics, final Component text, final int x, final int y,
                      final int width, final int colour, final int maxLines) {
        // Lines are placed 10 px apart; anything beyond maxLines is dropped, not shrunk.
        final List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, width);
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            graphics.m_280649_(this.f_96547_, lines.get(i), x, y + i * 10, colour, false);
        }
    }

    private static Component onOff(final boolean on) {
        // Translated on or off; renderSwitches uses the plain string of it for the state plate.
        return Component.m_237115_(on ? "gui.sfw.radio.on" : "gui.sfw.radio.off");
    }

    @Override
    public void m_7379_() {
        // The profile is saved before switching screens, on every path that reaches this method,
        // including the Done key.
        RadioInput.save();
        RadioInput.rebaseline();
        // The screen switch happens only when f_96541_ is set; the save and the rebaseline come
        // first regardless.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }
}
