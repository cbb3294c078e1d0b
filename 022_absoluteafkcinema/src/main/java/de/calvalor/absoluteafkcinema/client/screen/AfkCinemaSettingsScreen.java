/*
 * Builds a two-pane settings screen over the shared config instance. Init creates one rail button
 * per section, a search box and the header and footer buttons, then calls rebuild. Rebuild
 * replaces the row list with one Row per option of the active section or, while the search text is
 * non-empty, every matching option across all sections. Each frame, render calls place on every
 * row before drawing it, and the mouse handlers hit-test against that stored geometry. Rows that
 * edit text own an EditBox registered with the screen, and rebuild detaches old rows first.
 * Closing through Done or the preview button saves the config.
 */
package de.calvalor.absoluteafkcinema.client.screen;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.Option;
import de.calvalor.absoluteafkcinema.client.CinemaController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * A full-screen settings page for every client option.
 *
 * <ul>
 *   <li>a category rail on the left for the sections of {@link
 *       AbsoluteAfkCinemaConfig},</li>
 *   <li>a search box that filters live across every section, matching the name,
 *       the raw key and the help text,</li>
 *   <li>one control per option - toggles, editable-text sliders, enum cyclers and a
 *       comma-separated list field.</li>
 * </ul>
 *
 * <p>Changes are written out when the screen closes.
 */
public class AfkCinemaSettingsScreen extends Screen {

	// Palette.
	private static final int PANEL = 0xE60D0F14;
	private static final int PANEL_EDGE = 0x22FFFFFF;
	private static final int RAIL = 0x40000000;
	private static final int ROW = 0x12FFFFFF;
	private static final int ROW_HOVER = 0x26FFFFFF;
	private static final int TEXT = 0xFFE9EDF4;
	private static final int MUTED = 0xFF98A2B3;
	private static final int ACCENT = 0xFF34D399;
	private static final int ACCENT_DIM = 0xFF1E7A5A;
	/**
	 * TIP_WIDTH is the pixel width at which Row.wrap breaks help text into tooltip lines.
	 */
	private static final int TIP_WIDTH = 270;

	// Layout metrics.
	private static final int HEADER = 46;
	/**
	 * FOOTER, like HEADER above, is a pixel height taken from the list area; init turns them into
	 * listTop and listBottom.
	 */
	private static final int FOOTER = 34;
	/**
	 * RAIL_W is the width of the category rail; the list starts 8 pixels to its right.
	 */
	private static final int RAIL_W = 104;
	/**
	 * Each row takes ROW_H plus GAP = 28 pixels vertically, which contentHeight and the render
	 * loop both rely on.
	 */
	private static final int ROW_H = 24;
	private static final int GAP = 4;

	/**
	 * Screen shown again when this one closes.
	 */
	private final Screen parent;
	private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
	/**
	 * Rows for the current view, replaced wholesale by rebuild, in section order then option
	 * order.
	 */
	private final List<Row> rows = new ArrayList<>();
	/**
	 * Rail buttons in the same order as cfg.sectionNames(), which markActiveTab relies on to pair
	 * tab i with section i.
	 */
	private final List<Button> tabs = new ArrayList<>();

	/**
	 * Active section; the search overrides it while a query is present.
	 */
	private String section;
	/**
	 * Null until init runs, which is why rebuild treats a null box as an empty query.
	 */
	private EditBox search;

	/**
	 * Pixel offset of the list content, kept within 0..maxScroll by rebuild and the wheel handler.
	 */
	private int scroll;
	/**
	 * List bounds in screen pixels, set in init and read by rendering, hit tests and Row.place.
	 */
	private int listTop;
	private int listBottom;
	private int listLeft;
	private int listRight;

	/** The row that took the last click, so drag movement keeps reaching it. */
	private Row dragging;

	public AfkCinemaSettingsScreen(Screen parent) {
		super(Component.m_237115_("absoluteafkcinema.settings.title"));
		this.parent = parent;
		// The first section is shown initially; an empty section list would make get(0) throw.
		this.section = cfg.sectionNames().get(0);
	}

	@Override
	protected void m_7856_() {
		// Init can run again for the same screen, so the old tab list is dropped before new
		// buttons are made.
		tabs.clear();
		int x = 8;
		int y = HEADER + 6;
		for (String name : cfg.sectionNames()) {
			final String id = name;
			Button tab = Button.m_253074_(Component.m_237115_("absoluteafkcinema.section." + name),
					b -> select(id)).m_252987_(x, y, RAIL_W - 16, 20).m_253136_();
			tabs.add(tab);
			m_142416_(tab);
			// Tabs stack at ROW_H intervals from 6 pixels below the header: the third tab sits at
			// y = 52 + 48 = 100.
			y += ROW_H;
		}

		// Search sits at the top of the content pane.
		int searchX = RAIL_W + 132;
		// Width fills the header between the title area and the preview button, never below 80
		// pixels: on a 500-pixel-wide screen, 500 - 236 - 116 = 148.
		search = new EditBox(f_96547_, searchX, 14, Math.max(80, f_96543_ - searchX - 116), 18,
				Component.m_237115_("absoluteafkcinema.settings.search"));
		search.m_257771_(Component.m_237115_("absoluteafkcinema.settings.search").m_130940_(ChatFormatting.DARK_GRAY));
		search.m_94182_(true);
		// Every keystroke rebuilds the rows, so filtering is live.
		search.m_94151_(t -> rebuild());
		m_142416_(search);

		// Header actions.
		m_142416_(Button.m_253074_(Component.m_237115_("absoluteafkcinema.settings.preview"),
				b -> {
					// Saved here because this path switches screens directly instead of calling
					// m_7379_, where the normal save happens.
					cfg.save();
					f_96541_.m_91152_(null);
					CinemaController.INSTANCE.toggle();
				}).m_252987_(f_96543_ - 106, 13, 98, 20).m_253136_());

		m_142416_(Button.m_253074_(Component.m_237115_("absoluteafkcinema.settings.reset"),
				b -> {
					// Resets only the active section, even while a search shows rows from other
					// sections; rebuild then recreates rows so their edit boxes show the restored
					// values.
					for (Option<?> o : cfg.options(section)) {
						o.reset();
					}
					rebuild();
				}).m_252987_(8, f_96544_ - FOOTER + 7, RAIL_W - 16, 20).m_253136_());

		m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
				.m_252987_(f_96543_ / 2 + RAIL_W / 2 - 50, f_96544_ - FOOTER + 7, 100, 20).m_253136_());

		// Bounds are set before rebuild because maxScroll and Row.place read them.
		listLeft = RAIL_W + 8;
		listRight = f_96543_ - 8;
		listTop = HEADER;
		listBottom = f_96544_ - FOOTER;
		rebuild();
	}

	/** Switches category and scrolls back to the top. */
	private void select(String name) {
		this.section = name;
		this.scroll = 0;
		rebuild();
	}

	/** Rebuilds the row list for the active section, or for every section while searching. */
	private void rebuild() {
		// Detach first so text rows remove their edit boxes from the screen; clearing the list
		// alone would leave the boxes registered.
		for (Row row : rows) {
			row.detach();
		}
		rows.clear();

		// Lower-cased with Locale.ROOT so matching does not depend on the user's locale; matches
		// lowers each candidate the same way.
		String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
		for (String name : cfg.sectionNames()) {
			// With a query every section is scanned; without one only the active section
			// contributes, with all its options shown.
			if (!query.isEmpty() || name.equals(section)) {
				for (Option<?> option : cfg.options(name)) {
					if (query.isEmpty() || matches(option, query)) {
						rows.add(Row.of(this, option));
					}
				}
			}
		}
		// Clamped after the row count changes, so a shorter filtered list never leaves the view
		// scrolled past its end.
		scroll = Mth.m_14045_(scroll, 0, maxScroll());
	}

	/** Matches against the label, the raw key and the help text. */
	private boolean matches(Option<?> option, String query) {
		// Plain substring tests: a query of "vol" hits an option whose key contains "volume" even
		// if its translated label does not.
		return label(option).getString().toLowerCase(Locale.ROOT).contains(query)
				|| option.key().toLowerCase(Locale.ROOT).contains(query)
				|| help(option).toLowerCase(Locale.ROOT).contains(query);
	}

	/** A localized label, falling back to the raw key. */
	static Component label(Option<?> option) {
		// A missing translation comes back as the key text itself, which is how the fallback is
		// detected.
		String key = "absoluteafkcinema.option." + option.section() + "." + option.key();
		Component translated = Component.m_237115_(key);
		return translated.getString().equals(key) ? Component.m_237113_(option.key()) : translated;
	}

	/** Localized help text, falling back to the config comment. */
	static String help(Option<?> option) {
		String key = "absoluteafkcinema.tip." + option.section() + "." + option.key();
		String translated = Component.m_237115_(key).getString();
		// Same key-equality test as label, falling back to the option's config comment.
		return translated.equals(key) ? option.comment() : translated;
	}

	private int contentHeight() {
		// Each row adds ROW_H + GAP pixels; 10 rows give 280.
		return rows.size() * (ROW_H + GAP);
	}

	private int maxScroll() {
		// Visible height minus 12 pixels of padding: a 200-pixel list area with 10 rows gives
		// max(0, 280 - 188) = 92, while 6 rows (168) give 0 and no scrollbar.
		return Math.max(0, contentHeight() - (listBottom - listTop - GAP * 3));
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		m_280273_(g);

		// Outer panel and its rails.
		g.m_280509_(0, 0, f_96543_, f_96544_, PANEL);
		// Hairlines on the header's bottom edge and the footer's top edge; the rail then fills the
		// band between them.
		g.m_280509_(0, HEADER - 1, f_96543_, HEADER, PANEL_EDGE);
		g.m_280509_(0, f_96544_ - FOOTER, f_96543_, f_96544_ - FOOTER + 1, PANEL_EDGE);
		g.m_280509_(0, HEADER, RAIL_W, f_96544_ - FOOTER, RAIL);

		g.m_280614_(f_96547_, Component.m_237115_("absoluteafkcinema.settings.title"), 10, 12, TEXT, false);
		g.m_280614_(f_96547_, Component.m_237115_("absoluteafkcinema.settings.subtitle"), 10, 24, MUTED, false);

		// Registered widgets, row edit boxes included, draw here, before this frame's place calls,
		// so they use the positions set on the previous frame.
		super.m_88315_(g, mouseX, mouseY, partialTick);
		markActiveTab(g);

		// Clip the list between header and footer.
		g.m_280588_(listLeft, listTop, listRight, listBottom);
		// Rows start 6 pixels below the list top, shifted up by the scroll offset.
		int y = listTop + 6 - scroll;
		List<net.minecraft.network.chat.Component> tooltip = null;
		for (Row row : rows) {
			// A row is visible when any part overlaps the list band; hover also needs the mouse
			// inside the band, so a half-hidden row cannot be hovered from over the header or
			// footer.
			boolean visible = y + ROW_H >= listTop && y <= listBottom;
			boolean hovered = visible && mouseX >= listLeft && mouseX < listRight - 6
					&& mouseY >= y && mouseY < y + ROW_H && mouseY >= listTop && mouseY < listBottom;
			// Placed even when off screen so text rows park their edit boxes; the stored visible
			// flag is what mouseClicked checks.
			row.place(listLeft, y, listRight - listLeft - 6, visible);
			if (visible) {
				g.m_280509_(listLeft, y, listRight - 6, y + ROW_H, hovered ? ROW_HOVER : ROW);
				// A left bar marks options that differ from their default.
				if (!row.option.isDefault()) {
					g.m_280509_(listLeft, y, listLeft + 2, y + ROW_H, ACCENT);
				}
				row.render(g, mouseX, mouseY, hovered);
				if (hovered) {
					// At most one row is hovered; its tooltip is drawn after the clip ends so it
					// is not cut off.
					tooltip = row.tooltip();
				}
			}
			y += ROW_H + GAP;
		}
		// Ends the clip region; the scrollbar, empty message and tooltip draw unclipped.
		g.m_280618_();

		drawScrollbar(g);

		if (rows.isEmpty()) {
			g.m_280653_(f_96547_, Component.m_237115_("absoluteafkcinema.settings.nothing"),
					(listLeft + listRight) / 2, listTop + 40, MUTED);
		}

		if (tooltip != null) {
			g.m_280666_(f_96547_, tooltip, mouseX, mouseY);
		}
	}

	/** Draws the active-category marker in the rail. */
	private void markActiveTab(GuiGraphics g) {
		java.util.List<String> names = cfg.sectionNames();
		// Both bounds are checked so differing list lengths cannot index past either list.
		for (int i = 0; i < tabs.size() && i < names.size(); i++) {
			if (names.get(i).equals(section)) {
				Button tab = tabs.get(i);
				// A 2-pixel accent bar just left of the active tab's button, as tall as the
				// button.
				g.m_280509_(tab.m_252754_() - 4, tab.m_252907_(), tab.m_252754_() - 2, tab.m_252907_() + tab.m_93694_(), ACCENT);
			}
		}
	}

	/** Renders the thin scroll indicator when the content overflows. */
	private void drawScrollbar(GuiGraphics g) {
		int max = maxScroll();
		if (max <= 0) {
			return;
		}
		int trackTop = listTop + 4;
		int trackHeight = listBottom - listTop - 8;
		// Thumb length scales with the visible share, floored at 20 pixels: a 192-pixel track over
		// 384 pixels of content gives 192 * 192 / 384 = 96.
		int thumb = Math.max(20, trackHeight * trackHeight / Math.max(1, contentHeight()));
		// The thumb moves linearly and reaches the track bottom at scroll = max: with track 192,
		// thumb 96 and scroll 46 of 92, it starts 48 pixels down.
		int thumbTop = trackTop + (trackHeight - thumb) * scroll / max;
		g.m_280509_(listRight - 4, trackTop, listRight - 1, trackTop + trackHeight, 0x30000000);
		g.m_280509_(listRight - 4, thumbTop, listRight - 1, thumbTop + thumb, ACCENT_DIM);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Only clicks in the list band, excluding the 6-pixel scrollbar strip, go to rows; others
		// fall through to the framework widgets.
		if (mouseY >= listTop && mouseY < listBottom && mouseX >= listLeft && mouseX < listRight - 6) {
			for (Row row : rows) {
				if (row.visible && row.contains(mouseX, mouseY)) {
					// Focus is cleared before the row handles the click; SliderRow sets it again
					// to its own box when its field is hit.
					m_7522_(null);
					// A row that returns false lets the loop go on and then the framework take the
					// click, which is how ListRow's edit box receives it.
					if (row.mouseClicked(mouseX, mouseY, button)) {
						// Remembered so later drags reach this row even after the mouse leaves it;
						// cleared on release.
						dragging = row;
						playClick();
						return true;
					}
				}
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
		if (dragging != null) {
			// Only the x coordinate is passed; rows without a slider ignore it, but the drag is
			// still consumed.
			dragging.mouseDragged(mouseX);
			return true;
		}
		return super.m_7979_(mouseX, mouseY, button, dx, dy);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		dragging = null;
		return super.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		if (mouseX >= listLeft && mouseX < listRight) {
			// The wheel delta is scaled by 18 pixels and the result clamped to 0..maxScroll.
			scroll = Mth.m_14045_(scroll - (int) (delta * 18), 0, maxScroll());
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	void playClick() {
		if (f_96541_ != null) {
			f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
		}
	}

	@Override
	public void m_7379_() {
		// Done calls this, so edits are saved before the parent screen returns.
		cfg.save();
		if (f_96541_ != null) {
			f_96541_.m_91152_(parent);
		}
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	// ---- rows -----------------------------------------------------------

	/**
	 * One option, rendered as a single control. Rows that edit text register an
	 * edit box with the screen and remove it again in {@link #detach}.
	 */
	static abstract class Row {
		/**
		 * Owning screen, used for its font, its list bounds and widget registration.
		 */
		final AfkCinemaSettingsScreen screen;
		final Option<?> option;

		int x;
		int y;
		int w;
		boolean visible;
		/**
		 * Inside means the whole row lies within the list band; text rows show their edit box only
		 * then, since the box is drawn outside the clip.
		 */
		boolean inside;

		Row(AfkCinemaSettingsScreen screen, Option<?> option) {
			this.screen = screen;
			this.option = option;
		}

		static Row of(AfkCinemaSettingsScreen screen, Option<?> option) {
			// The control type follows the default value's class; anything not Boolean, Integer,
			// Double or Enum becomes a string-list row.
			Object def = option.defaultValue();
			if (def instanceof Boolean) {
				return new ToggleRow(screen, (Option<Boolean>) option);
			}
			if (def instanceof Integer || def instanceof Double) {
				return new SliderRow(screen, option);
			}
			if (def instanceof Enum<?>) {
				return new EnumRow(screen, (Option<Enum>) option);
			}
			return new ListRow(screen, (Option<List<String>>) option);
		}

		/** Positions the row for this frame. Called on the render thread. */
		void place(int x, int y, int w, boolean visible) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.visible = visible;
			this.inside = y >= screen.listTop && y + ROW_H <= screen.listBottom;
		}

		/** True when the point falls on this row. */
		boolean contains(double mouseX, double mouseY) {
			return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW_H;
		}

		/** Left edge of the control column. */
		int controlX() {
			// By default the control column is the rightmost 108 pixels; subclasses with wider
			// controls override this so labels truncate earlier.
			return x + w - 108;
		}

		/** Draws the row label, clipped so it never runs into the control. */
		void renderLabel(GuiGraphics g) {
			String text = label(option).getString();
			// Room runs from the label start to 16 pixels before the control; overflowing text is
			// cut 6 pixels shorter to leave space for the ellipsis.
			int room = controlX() - x - 16;
			if (screen.f_96547_.m_92895_(text) > room) {
				text = screen.f_96547_.m_92834_(text, room - 6) + "...";
			}
			g.m_280056_(screen.f_96547_, text, x + 8, y + 8, TEXT, false);
		}

		/** The completed hover tooltip. */
		List<Component> tooltip() {
			List<Component> lines = new ArrayList<>();
			// Lines are: white label, grey wrapped help, then the dark-grey section.key
			// identifier.
			lines.add(label(option).m_6881_().m_130940_(ChatFormatting.WHITE));
			for (String line : wrap(help(option))) {
				lines.add(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
			}
			lines.add(Component.m_237110_("absoluteafkcinema.settings.key", option.section() + "." + option.key())
					.m_130940_(ChatFormatting.DARK_GRAY));
			return lines;
		}

		/** Word-wraps a help string to {@link #TIP_WIDTH}. */
		private List<String> wrap(String text) {
			List<String> out = new ArrayList<>();
			StringBuilder line = new StringBuilder();
			int lastSpace = -1;
			// Builds a line character by character; once it is wider than TIP_WIDTH it breaks at
			// the last space, or before the newest character if there is none, and the remainder
			// starts the next line.
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				line.append(c);
				if (c == ' ') {
					lastSpace = line.length() - 1;
				}
				if (screen.f_96547_.m_92895_(line.toString()) > TIP_WIDTH && line.length() >= 2) {
					// lastSpace > 0 ignores a space at index 0, which would otherwise cut an empty
					// line.
					int cut = lastSpace > 0 ? lastSpace : line.length() - 1;
					out.add(line.substring(0, cut).trim());
					// Only the emitted part is removed, so the overflowing tail stays in the
					// builder.
					line.delete(0, cut);
					lastSpace = -1;
				}
			}
			// A blank remainder is dropped, so an empty help string yields no help lines at all.
			if (!line.toString().trim().isEmpty()) {
				out.add(line.toString().trim());
			}
			return out;
		}

		abstract void render(GuiGraphics g, int mouseX, int mouseY, boolean hovered);

		abstract boolean mouseClicked(double mouseX, double mouseY, int button);

		/** Continues a drag that started on this row. */
		void mouseDragged(double mouseX) {
		}

		/** Frees any framework widget owned by the row. */
		void detach() {
		}
	}

	/** A boolean, rendered as a pill switch. */
	static final class ToggleRow extends Row {
		private final Option<Boolean> option;

		ToggleRow(AfkCinemaSettingsScreen screen, Option<Boolean> option) {
			super(screen, option);
			this.option = option;
		}

		@Override
		void render(GuiGraphics g, int mouseX, int mouseY, boolean hovered) {
			renderLabel(g);
			boolean on = option.get();
			// The switch is 36 by 12 pixels, 44 pixels from the row's right edge; the knob sits at
			// its right end when on.
			int tx = x + w - 44;
			int ty = y + 6;
			g.m_280509_(tx, ty, tx + 36, ty + 12, on ? ACCENT_DIM : 0x55000000);
			g.m_280509_(on ? tx + 24 : tx + 1, ty + 1, on ? tx + 35 : tx + 12, ty + 11,
					on ? ACCENT : 0xFF6B7280);
			g.m_280614_(screen.f_96547_, Component.m_237115_(on ? "options.on" : "options.off"),
					x + w - 92, y + 8, on ? ACCENT : MUTED, false);
		}

		@Override
		boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Any click on the row flips the value, wherever it lands and whichever button is
			// used.
			option.set(!option.get());
			return true;
		}
	}

	/**
	 * A numeric row: a drag slider paired with an editable text field.
	 */
	static final class SliderRow extends Row {
		/**
		 * Widths and inset in pixels; from the right edge the layout is inset, field, 14-pixel
		 * gap, then track.
		 */
		private static final int TRACK = 72;
		private static final int FIELD = 46;
		private static final int INSET = GAP * 2;

		private final boolean integral;
		private final EditBox box;
		/**
		 * syncing stops typed from writing back while code sets the box text; grabbing marks a
		 * press that began on the track.
		 */
		private boolean syncing;
		private boolean grabbing;

		SliderRow(AfkCinemaSettingsScreen screen, Option<?> option) {
			super(screen, option);
			this.integral = option.defaultValue() instanceof Integer;
			// Created at y = -1000, off screen, until place moves it into the row.
			this.box = new EditBox(screen.f_96547_, 0, -1000, FIELD - 2, 16, Component.m_237119_());
			// Nine characters matches the nine-digit integer pattern that accepts admits.
			box.m_94199_(9);
			box.m_94202_(0xFFD7DEE8);
			box.m_94153_(SliderRow.this::accepts);
			box.m_94144_(format(value()));
			box.m_94151_(this::typed);
			screen.m_142416_(box);
		}

		@SuppressWarnings("unchecked")
		private Option<Number> number() {
			return (Option<Number>) option;
		}

		private double min() {
			return option.min().doubleValue();
		}

		private double max() {
			return option.max().doubleValue();
		}

		private double value() {
			return ((Number) option.get()).doubleValue();
		}

		/** Stores a clamped value, rounded to a sensible precision. */
		private void set(double raw) {
			// Clamp, then round: integers to the nearest whole number, doubles to two decimals, so
			// 3.456 becomes 3.46.
			double v = Mth.m_14008_(raw, min(), max());
			if (integral) {
				number().set((int) Math.round(v));
			} else {
				number().set(Math.round(v * 100.0) / 100.0);
			}
		}

		/** Admits only numeric text that does not exceed the maximum. */
		private boolean accepts(String text) {
			// Integers allow up to nine digits; decimals up to six whole digits and two decimals.
			// No sign character passes, so negative values cannot be typed.
			if (integral ? !text.matches("\\d{0,9}") : !text.matches("\\d{0,6}(\\.\\d{0,2})?")) {
				return false;
			}
			// Partial input such as "" or "." is accepted so typing can continue; typed ignores
			// it.
			if (text.isEmpty() || text.equals(".")) {
				return true;
			}
			try {
				// Only the upper bound is checked while typing; values below min are clamped by
				// set after parsing.
				return Double.parseDouble(text) <= max();
			} catch (NumberFormatException e) {
				return true;
			}
		}

		private void typed(String text) {
			if (syncing || text.isEmpty() || text.equals(".")) {
				return;
			}
			try {
				set(Double.parseDouble(text));
			} catch (NumberFormatException ignored) {
			}
		}

		private void syncBox() {
			syncing = true;
			box.m_94144_(format(value()));
			syncing = false;
		}

		private int fieldX() {
			return x + w - INSET - FIELD;
		}

		private int trackX() {
			return fieldX() - 14 - TRACK;
		}

		@Override
		int controlX() {
			return trackX() - INSET;
		}

		@Override
		void place(int x, int y, int w, boolean visible) {
			super.place(x, y, w, visible);
			// The field is parked at -1000 whenever the row is not fully inside the list band.
			box.m_252865_(inside ? fieldX() + 1 : -1000);
			box.m_253211_(inside ? y + 4 : -1000);
		}

		@Override
		void render(GuiGraphics g, int mouseX, int mouseY, boolean hovered) {
			renderLabel(g);
			// Refresh the field from the stored value unless it is being edited.
			if (!box.m_93696_() && !box.m_94155_().equals(format(value()))) {
				syncBox();
			}

			int tx = trackX();
			int ty = y + 10;
			// With min 0, max 200 and value 50 the fraction is 0.25, giving a fill of round(0.25 *
			// 72) = 18 pixels.
			double fraction = (value() - min()) / (max() - min());
			int fill = (int) Math.round(Mth.m_14008_(fraction, 0.0, 1.0) * TRACK);
			g.m_280509_(tx, ty, tx + TRACK, ty + 3, 0x55000000);
			g.m_280509_(tx, ty, tx + fill, ty + 3, ACCENT);

			int knob = tx + fill;
			g.m_280509_(knob - 2, ty - 4, knob + 2, ty + 7, hovered ? 0xFFFFFFFF : 0xFFD7DEE8);
		}

		@Override
		boolean mouseClicked(double mouseX, double mouseY, int button) {
			grabbing = false;
			// Clicks on the field focus it; clicks within 6 pixels either side of the track grab
			// the slider; anything else is declined.
			if (mouseX >= fieldX() && mouseX <= fieldX() + FIELD) {
				screen.m_7522_(box);
				box.m_93692_(true);
				return true;
			}
			if (mouseX < trackX() - 6 || mouseX > trackX() + TRACK + 6) {
				return false;
			}
			grabbing = true;
			mouseDragged(mouseX);
			return true;
		}

		@Override
		void mouseDragged(double mouseX) {
			if (!grabbing) {
				return;
			}
			set(min() + (mouseX - trackX()) / (double) TRACK * (max() - min()));
			// The field text follows the drag, with syncing preventing a write back.
			syncBox();
		}

		@Override
		List<Component> tooltip() {
			List<Component> lines = super.tooltip();
			// Adds the min, max and default values, formatted like the field.
			lines.add(Component.m_237110_("absoluteafkcinema.settings.range",
					format(min()), format(max()), format(((Number) option.defaultValue()).doubleValue()))
					.m_130940_(ChatFormatting.DARK_GRAY));
			return lines;
		}

		private String format(double v) {
			// Integers print without decimals and doubles always with two, matching what accepts
			// lets the user type.
			return integral ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.2f", v);
		}

		@Override
		void detach() {
			// Parked off screen as well as removed from the screen.
			box.m_252865_(-1000);
			box.m_253211_(-1000);
			screen.m_169411_(box);
		}
	}

	/** An enum, cycled through its constants. */
	static final class EnumRow extends Row {
		private final Option<Enum> option;

		EnumRow(AfkCinemaSettingsScreen screen, Option<Enum> option) {
			super(screen, option);
			this.option = option;
		}

		@Override
		void render(GuiGraphics g, int mouseX, int mouseY, boolean hovered) {
			renderLabel(g);
			// The cycler is a 92-pixel box starting 100 pixels from the right edge; clicks left of
			// it are declined in mouseClicked.
			int bx = x + w - 100;
			g.m_280509_(bx, y + 3, bx + 92, y + ROW_H - 3, hovered ? 0x33FFFFFF : PANEL_EDGE);
			g.m_280137_(screen.f_96547_, option.get().name(), bx + 46, y + 8, ACCENT);
		}

		@Override
		boolean mouseClicked(double mouseX, double mouseY, int button) {
			if (mouseX < x + w - 100) {
				return false;
			}
			Object[] values = option.get().getDeclaringClass().getEnumConstants();
			int index = option.get().ordinal();
			// Button 1 steps backward, any other forward, both wrapping: with 3 constants, 0 goes
			// to 2 backward and 2 goes to 0 forward. Adding values.length first keeps the
			// remainder non-negative.
			index = button == 1 ? (index + values.length - 1) % values.length : (index + 1) % values.length;
			option.set((Enum) values[index]);
			return true;
		}
	}

	/** A comma-separated list of ids, edited in an edit box. */
	static final class ListRow extends Row {
		private final Option<List<String>> option;
		private final EditBox box;

		ListRow(AfkCinemaSettingsScreen screen, Option<List<String>> option) {
			super(screen, option);
			this.option = option;
			this.box = new EditBox(screen.f_96547_, 0, -1000, 150, 16, Component.m_237119_());
			// A long limit, since the whole list is edited as one line of text.
			box.m_94199_(2000);
			box.m_94144_(String.join(", ", option.get()));
			// Each edit is parsed and stored at once; empty entries from doubled or trailing
			// commas are dropped, so "a, ,b," stores [a, b].
			box.m_94151_(this::parse);
			screen.m_142416_(box);
		}

		private void parse(String text) {
			List<String> ids = new ArrayList<>();
			for (String part : text.split(",")) {
				String id = part.trim();
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
			option.set(ids);
		}

		@Override
		void place(int x, int y, int w, boolean visible) {
			super.place(x, y, w, visible);
			// The box takes 154 of the 160 pixels reserved for the control and is on screen only
			// while the row is fully inside the list.
			box.m_252865_(inside ? x + w - 160 : -1000);
			box.m_253211_(inside ? y + 4 : -1000);
			box.m_93674_(154);
		}

		@Override
		int controlX() {
			// Matches the box's left edge so the label truncates before reaching the field.
			return x + w - 160;
		}

		@Override
		void render(GuiGraphics g, int mouseX, int mouseY, boolean hovered) {
			renderLabel(g);
		}

		@Override
		boolean mouseClicked(double mouseX, double mouseY, int button) {
			// The edit box takes the click itself.
			return false;
		}

		@Override
		void detach() {
			box.m_252865_(-1000);
			box.m_253211_(-1000);
			screen.m_169411_(box);
		}
	}
}
