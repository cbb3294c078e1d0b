/*
 * Shows an interactive map screen where the player can pan, zoom, pick a spot, type coordinates
 * and set or clear a waypoint held by PhoneGpsState. m_88315_ draws the map through
 * PhoneGpsMapRenderer.drawMap and keeps the returned Projection, which the mouse handlers use to
 * turn screen pixels into world blocks, so map clicks and drags do nothing until one draw has run.
 * What is shown depends on viewCenter, followPlayer and selectedLocation: following re-centers on
 * the player at each draw, while dragging, searching, picking or pinning stops it, and recentering
 * turns it back on. m_6375_ starts a drag, m_7979_ shifts the center by the pixel offset times
 * blocks per pixel, and m_6348_ treats a release without real movement as a pick. Feedback comes
 * from a timed toast and a timed error state on the search field.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneGpsMapRenderer;
import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneGpsScreen extends AbstractZPhoneScreen {
    /**
     * Design-space bounds of the map; the scroll handler tests the cursor against this whole
     * rectangle, and the draw turns them into a screen position and size for drawMap.
     */
    private static final int MAP_LEFT = 1;
    private static final int MAP_TOP = 1;
    private static final int MAP_RIGHT = 299;
    private static final int MAP_BOTTOM = 609;

    /**
     * Text typed or pasted into the search field; m_5534_ and appendClipboard both stop adding at
     * 48 characters.
     */
    private final StringBuilder coordinateInput = new StringBuilder();
    /**
     * World point at the map's center; set once by m_7856_ and, while followPlayer is on, replaced
     * by the player's position at each draw.
     */
    private PhoneGpsState.Location viewCenter;
    /**
     * Point the card describes and the map marks; null means the card falls back to the player's
     * current position.
     */
    private PhoneGpsState.Location selectedLocation;
    /**
     * Projection from the most recent drawMap call; null before the first draw, which is why the
     * mouse handlers check it before using it.
     */
    private PhoneGpsMapRenderer.Projection projection;
    private PhoneGpsMapRenderer.MapStyle mapStyle = PhoneGpsMapRenderer.MapStyle.TERRAIN;
    /**
     * Ranges 0 to 3, where 0 is the closest view and 3 the widest; the "+" button lowers it and
     * "-" raises it.
     */
    private int zoomLevel;
    private boolean followPlayer = true;
    private boolean searchFocused;
    private boolean draggingMap;
    /**
     * Set once the cursor strays more than size(3) from the press point, so a short wobble still
     * counts as a click on release.
     */
    private boolean dragMoved;
    private double dragStartX;
    private double dragStartY;
    /**
     * Center captured at press time; each drag step offsets from it instead of from the moving
     * viewCenter, so rounding does not build up over many steps.
     */
    private PhoneGpsState.Location dragStartCenter;
    private String toast = "";
    /**
     * Millisecond timestamps compared with System.currentTimeMillis(); a toast or error flash
     * shows only while the clock is before its end time.
     */
    private long toastUntil;
    private long inputErrorUntil;

    public ZPhoneGpsScreen() {
        // The title string is chosen through PhoneSettingsStore.text from the Turkish and English
        // variants.
        super(Component.m_237113_(PhoneSettingsStore.text("Haritalar", "Maps")));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Returns early once a center exists, so repeated calls keep the user's pan, selection and
        // follow mode instead of resetting them.
        if (viewCenter != null) return;

        PhoneGpsState.Location target = PhoneGpsState.targetLocation();
        // An existing waypoint takes priority: the view opens on it and selects it with following
        // off, otherwise it opens on the player and follows.
        if (target != null) {
            viewCenter = target;
            selectedLocation = target;
            followPlayer = false;
        } else {
            viewCenter = PhoneGpsState.currentLocation(this.f_96541_);
            followPlayer = true;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        PhoneGpsState.Location current = PhoneGpsState.currentLocation(this.f_96541_);
        // Covers the case where m_7856_ has not set a center yet, so drawMap always receives a
        // location.
        if (viewCenter == null) viewCenter = current;
        // Following is skipped while a drag is in progress so the player's movement does not fight
        // the user's panning.
        if (followPlayer && !draggingMap) viewCenter = current;

        int mapLeft = this.x(MAP_LEFT);
        int mapTop = this.y(MAP_TOP);
        int mapWidth = this.x(MAP_RIGHT) - mapLeft;
        int mapHeight = this.y(MAP_BOTTOM) - mapTop;

        // The projection is stored before the overlays are drawn so click, drag and release
        // handling uses the geometry of the frame actually shown.
        projection = PhoneGpsMapRenderer.drawMap(
                graphics,
                this.f_96541_,
                mapLeft,
                mapTop,
                mapWidth,
                mapHeight,
                viewCenter,
                zoomLevel,
                selectedLocation,
                true,
                mapStyle,
                draggingMap);

        // Translucent bands at the top and bottom of the map; they are drawn after the map so they
        // sit above it.
        graphics.m_280509_(this.x(1), this.y(1), this.x(299), this.y(45), 0x48040B12);
        graphics.m_280509_(this.x(1), this.y(580), this.x(299), this.y(609), 0x30040B12);
        drawStatusBar(graphics);
        drawSearchBar(graphics, mouseX, mouseY);
        drawMapControls(graphics, mouseX, mouseY);
        drawLocationCard(graphics, current, mouseX, mouseY);
        drawToast(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
        // Drawn last so the tooltip sits above every other element, including the frame.
        drawHoveredTooltip(graphics, mouseX, mouseY);
    }

    private void drawSearchBar(GuiGraphics graphics, int mouseX, int mouseY) {
        // The error state lasts until inputErrorUntil, which submitCoordinates sets 1.6 seconds
        // ahead on a parse failure and typing, deleting or pasting resets to 0.
        boolean error = System.currentTimeMillis() < inputErrorUntil;
        int border = error ? 0xFFFF4D45 : 0xFF2F80ED;
        drawRoundedRect(graphics, this.x(14), this.y(55), this.x(286), this.y(99), this.size(18), 0x42000000);
        // A focused or erroring field is drawn as a larger rectangle in the border color with a
        // slightly smaller light fill on top, which leaves a visible ring; otherwise only the fill
        // is drawn.
        if (searchFocused || error) {
            drawRoundedRect(graphics, this.x(12), this.y(51), this.x(288), this.y(96), this.size(19), border);
            drawRoundedRect(graphics, this.x(14), this.y(53), this.x(286), this.y(94), this.size(17), 0xFFF8FAFC);
        } else {
            drawRoundedRect(graphics, this.x(13), this.y(52), this.x(287), this.y(95), this.size(18), 0xFFF8FAFC);
        }

        drawMagnifier(graphics, this.x(31), this.y(73), 0xFF263443);
        // fitTail drops characters from the front, so on long input the end where the caret sits
        // stays visible.
        String shown = coordinateInput.length() == 0
                ? text("X, Z veya X, Y, Z gir", "Enter X, Z or X, Y, Z")
                : fitTail(coordinateInput.toString(), this.x(236) - this.x(49), this.size(9));
        int textColor = coordinateInput.length() == 0 ? 0xFF7A8794 : 0xFF172331;
        PhoneModernText.drawColoredNoShadow(graphics, shown, this.x(49), this.y(65), this.size(9), textColor);

        if (searchFocused && isCaretVisible()) {
            // With empty input the placeholder is shown but the caret must sit at the start, so
            // its width is taken as 0 rather than the placeholder's width.
            int width = coordinateInput.length() == 0 ? 0 : PhoneModernText.width(shown, this.size(9));
            // The caret is clamped to x(238) so it cannot run into the action button on the right.
            int caretX = Math.min(this.x(238), this.x(49) + width + this.size(1));
            graphics.m_280509_(caretX, this.y(64), caretX + Math.max(1, this.size(1)), this.y(82), border);
        }

        int actionColor = inside(mouseX, mouseY, 246, 56, 281, 91) ? 0xFF176FE0 : 0xFF2F80ED;
        fillCircle(graphics, this.x(264), this.y(73), this.size(15), actionColor);
        drawCrosshair(graphics, this.x(264), this.y(73), 0xFFFFFFFF, actionColor);
    }

    private void drawMapControls(GuiGraphics graphics, int mouseX, int mouseY) {
        drawFloatingCircle(graphics, 268, 130, inside(mouseX, mouseY, 247, 109, 289, 151), 0xFFF8FAFC);
        drawCompass(graphics, this.x(268), this.y(130));

        drawFloatingCircle(graphics, 268, 181, inside(mouseX, mouseY, 247, 160, 289, 202), 0xFFF8FAFC);
        drawLayers(graphics, this.x(268), this.y(181), mapStyle == PhoneGpsMapRenderer.MapStyle.CONTRAST);

        drawRoundedRect(graphics, this.x(247), this.y(212), this.x(289), this.y(294), this.size(20), 0x42000000);
        drawRoundedRect(graphics, this.x(247), this.y(209), this.x(289), this.y(291), this.size(20), 0xFFF8FAFC);
        // Zooming in lowers zoomLevel, so "+" is enabled above 0 and "-" below 3; disabled buttons
        // get no hover highlight and a muted glyph.
        boolean canZoomIn = zoomLevel > 0;
        boolean canZoomOut = zoomLevel < 3;
        if (canZoomIn && inside(mouseX, mouseY, 247, 209, 289, 250)) {
            drawRoundedRect(graphics, this.x(249), this.y(211), this.x(287), this.y(249), this.size(18), 0xFFE9EEF4);
        }
        if (canZoomOut && inside(mouseX, mouseY, 247, 250, 289, 291)) {
            drawRoundedRect(graphics, this.x(249), this.y(251), this.x(287), this.y(289), this.size(18), 0xFFE9EEF4);
        }
        graphics.m_280509_(this.x(255), this.y(250), this.x(281), this.y(251), 0xFFD7DEE6);
        PhoneModernText.drawCenteredColoredNoShadow(graphics, "+", this.x(268), this.y(219), this.size(17), canZoomIn ? 0xFF263443 : 0xFFAAB4BE);
        PhoneModernText.drawCenteredColoredNoShadow(graphics, "-", this.x(268), this.y(257), this.size(18), canZoomOut ? 0xFF263443 : 0xFFAAB4BE);

        boolean recenterHover = inside(mouseX, mouseY, 245, 305, 291, 351);
        drawFloatingCircle(graphics, 268, 328, recenterHover, recenterHover ? 0xFF176FE0 : 0xFF2F80ED);
        drawCrosshair(graphics, this.x(268), this.y(328), 0xFFFFFFFF, recenterHover ? 0xFF176FE0 : 0xFF2F80ED);

        // The navigation button is drawn only while a waypoint exists, matching the same condition
        // in the click handler and the tooltip.
        if (PhoneGpsState.hasTargetLocation()) {
            boolean navigateHover = inside(mouseX, mouseY, 245, 362, 291, 408);
            drawFloatingCircle(graphics, 268, 385, navigateHover, navigateHover ? 0xFF176FE0 : 0xFF2F80ED);
            drawNavigationArrow(graphics, this.x(268), this.y(385), 0xFFFFFFFF);
        }
    }

    private void drawLocationCard(GuiGraphics graphics, PhoneGpsState.Location current, int mouseX, int mouseY) {
        // The card shows the selected point if there is one, otherwise the player's position.
        PhoneGpsState.Location display = displayLocation(current);
        PhoneGpsState.Location target = PhoneGpsState.targetLocation();
        // sameLocation ignores Y, so a selected point at the waypoint's X and Z counts as the
        // waypoint even at another height.
        boolean isTarget = sameLocation(display, target);
        boolean selected = selectedLocation != null;

        drawRoundedRect(graphics, this.x(14), this.y(501), this.x(286), this.y(580), this.size(15), 0x44000000);
        drawRoundedRect(graphics, this.x(13), this.y(497), this.x(287), this.y(576), this.size(14), 0xF7F8FAFC);

        // Label priority is waypoint first, then a selected point, then the current position.
        String eyebrow = isTarget
                ? text("WAYPOINT", "WAYPOINT")
                : selected ? text("SEÇİLİ KONUM", "SELECTED LOCATION") : text("MEVCUT KONUM", "CURRENT POSITION");
        int accent = isTarget ? 0xFFE33D37 : 0xFF2478E5;
        PhoneModernText.drawColoredNoShadow(graphics, eyebrow, this.x(27), this.y(506), this.size(7), accent);
        PhoneModernText.drawColoredNoShadow(graphics,
                fitText(display.compactCoordinates(), this.x(241) - this.x(27), this.size(9)),
                this.x(27), this.y(522), this.size(9), 0xFF152230);

        String detail = locationDetail(current, display);
        PhoneModernText.drawColoredNoShadow(graphics, fitText(detail, this.x(180) - this.x(27), this.size(7)),
                this.x(27), this.y(547), this.size(7), 0xFF657381);

        boolean copyHover = inside(mouseX, mouseY, 246, 504, 279, 537);
        fillCircle(graphics, this.x(263), this.y(520), this.size(12), copyHover ? 0xFFE3E9EF : 0xFFEDF1F5);
        drawCopyIcon(graphics, this.x(263), this.y(520), 0xFF384654);

        boolean actionHover = inside(mouseX, mouseY, 187, 541, 276, 569);
        // The action button switches between removing the waypoint and pinning the shown point,
        // with its own color set for each case.
        int actionColor = isTarget
                ? actionHover ? 0xFFC92F2A : 0xFFE33D37
                : actionHover ? 0xFF176FE0 : 0xFF2F80ED;
        drawRoundedRect(graphics, this.x(187), this.y(541), this.x(276), this.y(569), this.size(12), actionColor);
        drawWaypointIcon(graphics, this.x(201), this.y(555), 0xFFFFFFFF, actionColor);
        PhoneModernText.drawCenteredColoredNoShadow(graphics,
                isTarget ? text("Kaldır", "Remove") : text("Pin Ekle", "Set pin"),
                this.x(237), this.y(549), this.size(7), 0xFFFFFFFF);
    }

    private void drawToast(GuiGraphics graphics) {
        // A blank message or an expired end time hides the toast entirely.
        if (toast.isBlank() || System.currentTimeMillis() >= toastUntil) return;
        int textWidth = PhoneModernText.width(toast, this.size(7));
        // Half-width of the pill is half the text width plus a size(13) margin, capped at
        // size(116); for example text 80 pixels wide gives 40 plus size(13) on each side of
        // x(150).
        int half = Math.min(this.size(116), textWidth / 2 + this.size(13));
        drawRoundedRect(graphics, this.x(150) - half, this.y(460), this.x(150) + half, this.y(489),
                this.size(12), 0xE914202C);
        PhoneModernText.drawCenteredColored(graphics, toast, this.x(150), this.y(469), this.size(7), 0xFFFFFFFF);
    }

    private void drawHoveredTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        String tooltip = null;
        // These hit areas repeat the ones in the draw and click handlers; a change to one must be
        // made to all three.
        if (inside(mouseX, mouseY, 247, 109, 289, 151)) {
            tooltip = text("Kuzey yukarı", "North up");
        } else if (inside(mouseX, mouseY, 247, 160, 289, 202)) {
            tooltip = mapStyle == PhoneGpsMapRenderer.MapStyle.TERRAIN
                    ? text("Yüksek kontrast", "High contrast")
                    : text("Arazi görünümü", "Terrain view");
        } else if (inside(mouseX, mouseY, 247, 209, 289, 250)) {
            tooltip = text("Yakınlaştır", "Zoom in");
        } else if (inside(mouseX, mouseY, 247, 250, 289, 291)) {
            tooltip = text("Uzaklaştır", "Zoom out");
        } else if (inside(mouseX, mouseY, 245, 305, 291, 351)) {
            tooltip = text("Konumuma dön", "My location");
        } else if (PhoneGpsState.hasTargetLocation() && inside(mouseX, mouseY, 245, 362, 291, 408)) {
            tooltip = text("Navigasyonu başlat", "Start navigation");
        } else if (inside(mouseX, mouseY, 246, 504, 279, 537)) {
            tooltip = text("Koordinatı kopyala", "Copy coordinates");
        }
        if (tooltip != null) {
            graphics.m_280557_(this.f_96547_, Component.m_237113_(tooltip), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons other than the first go straight to the superclass; for the first, the
        // superclass gets the first chance to consume the click.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (super.m_6375_(mouseX, mouseY, button)) return true;

        // The search field and its action button are checked before focus is dropped, so a click
        // anywhere else unfocuses the field and then runs the remaining checks.
        if (inside(mouseX, mouseY, 14, 53, 244, 94)) {
            searchFocused = true;
            return true;
        }
        if (inside(mouseX, mouseY, 244, 51, 287, 96)) {
            submitCoordinates();
            return true;
        }
        searchFocused = false;

        // The compass only shows a toast; nothing on this screen changes the map's orientation.
        if (inside(mouseX, mouseY, 247, 109, 289, 151)) {
            showToast(text("Harita kuzeye hizalı", "Map aligned north"));
            return true;
        }
        if (inside(mouseX, mouseY, 247, 160, 289, 202)) {
            mapStyle = mapStyle == PhoneGpsMapRenderer.MapStyle.TERRAIN
                    ? PhoneGpsMapRenderer.MapStyle.CONTRAST
                    : PhoneGpsMapRenderer.MapStyle.TERRAIN;
            showToast(mapStyle == PhoneGpsMapRenderer.MapStyle.TERRAIN
                    ? text("Arazi görünümü", "Terrain view")
                    : text("Yüksek kontrast", "High contrast"));
            return true;
        }
        // Zoom in passes -1 and zoom out +1, because a lower zoomLevel is a closer view.
        if (inside(mouseX, mouseY, 247, 209, 289, 250)) {
            changeZoom(-1);
            return true;
        }
        if (inside(mouseX, mouseY, 247, 250, 289, 291)) {
            changeZoom(1);
            return true;
        }
        if (inside(mouseX, mouseY, 245, 305, 291, 351)) {
            recenterOnPlayer();
            return true;
        }
        if (PhoneGpsState.hasTargetLocation() && inside(mouseX, mouseY, 245, 362, 291, 408)) {
            PhoneGpsState.enableMinimap(this.f_96541_);
            return true;
        }
        if (inside(mouseX, mouseY, 246, 504, 279, 537)) {
            copyDisplayedLocation();
            return true;
        }
        if (inside(mouseX, mouseY, 187, 541, 276, 569)) {
            toggleWaypoint();
            return true;
        }
        // This drag area overlaps the floating controls on the right, so the control checks above
        // must come first or a click on a control would start a drag.
        if (projection != null && inside(mouseX, mouseY, 4, 100, 296, 493)) {
            draggingMap = true;
            dragMoved = false;
            dragStartX = mouseX;
            dragStartY = mouseY;
            dragStartCenter = viewCenter;
            // Any press on the map stops following at once so the player's movement cannot pull
            // the view back during the drag.
            followPlayer = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingMap && projection != null && dragStartCenter != null) {
            double totalX = mouseX - dragStartX;
            double totalY = mouseY - dragStartY;
            // Small movements still count as a click on release
            dragMoved |= Math.abs(totalX) > this.size(3) || Math.abs(totalY) > this.size(3);
            // Moving the cursor right or down lowers the center's X or Z, so the map content
            // follows the cursor; with 2 blocks per pixel, a 10-pixel drag right moves the center
            // from X 100 to X 80.
            long worldX = Math.round(dragStartCenter.x() - totalX * projection.blocksPerPixel());
            long worldZ = Math.round(dragStartCenter.z() - totalY * projection.blocksPerPixel());
            // Dimension and Y are kept from the start center; only X and Z follow the drag, each
            // rounded and then clamped.
            viewCenter = new PhoneGpsState.Location(
                    dragStartCenter.dimension(),
                    safeCoordinate(worldX),
                    dragStartCenter.y(),
                    safeCoordinate(worldZ));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingMap) {
            draggingMap = false;
            // A release that never passed the movement threshold, on a point inside the map,
            // counts as a click that selects the world point under the cursor.
            if (!dragMoved && projection != null && projection.contains(mouseX, mouseY)) {
                PhoneGpsState.Location raw = projection.screenToLocation(
                        mouseX,
                        mouseY,
                        PhoneGpsState.currentLocation(this.f_96541_).y());
                selectedLocation = withSurfaceY(raw);
                followPlayer = false;
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling anywhere over the map rectangle zooms: a positive delta zooms in, a negative
        // one zooms out, and zero falls through to the superclass.
        if (delta != 0.0D && inside(mouseX, mouseY, MAP_LEFT, MAP_TOP, MAP_RIGHT, MAP_BOTTOM)) {
            changeZoom(delta > 0.0D ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Only characters from code 32 upward except 127 are accepted, so control characters never
        // reach the input; typing also clears the error flash.
        if (searchFocused && character >= 32 && character != 127 && coordinateInput.length() < 48) {
            coordinateInput.append(character);
            inputErrorUntil = 0L;
            return true;
        }
        return super.m_5534_(character, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape first leaves the search field if it is focused; only a second press leaves the
        // screen through PhoneNavigationState.backOrHome.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (searchFocused) {
                searchFocused = false;
                return true;
            }
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        // Backspace on empty input is still consumed, and it always clears the error flash.
        if (searchFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (coordinateInput.length() > 0) {
                coordinateInput.deleteCharAt(coordinateInput.length() - 1);
            }
            inputErrorUntil = 0L;
            return true;
        }
        // With the modifier check m_96637_ true, this key clears the whole input instead of
        // selecting it.
        if (searchFocused && keyCode == GLFW.GLFW_KEY_A && m_96637_()) {
            coordinateInput.setLength(0);
            return true;
        }
        if (searchFocused && keyCode == GLFW.GLFW_KEY_V
                && m_96637_()
                && this.f_96541_ != null) {
            appendClipboard(this.f_96541_.f_91068_.m_90876_());
            return true;
        }
        if (searchFocused && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            submitCoordinates();
            return true;
        }
        // The X shortcut works only while the search field is unfocused, so typing an X into
        // coordinates does not trigger it.
        if (!searchFocused && keyCode == GLFW.GLFW_KEY_X) {
            PhoneGpsState.enableMinimap(this.f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void submitCoordinates() {
        // The player's current location is handed to the parser together with the typed text; an
        // empty result means the input was rejected.
        Optional<PhoneGpsState.Location> parsed = PhoneGpsState.parseCoordinates(
                coordinateInput.toString(),
                PhoneGpsState.currentLocation(this.f_96541_));
        if (parsed.isEmpty()) {
            inputErrorUntil = System.currentTimeMillis() + 1_600L;
            showToast(text("Geçersiz koordinat", "Invalid coordinates"));
            // Focus is kept on failure so the user can correct the text at once.
            searchFocused = true;
            return;
        }

        // The parsed point is snapped to the ground when possible, then becomes both the selection
        // and the new center, with following turned off.
        selectedLocation = withSurfaceY(parsed.get());
        viewCenter = selectedLocation;
        followPlayer = false;
        searchFocused = false;
        coordinateInput.setLength(0);
        // The input is rewritten as "x, y, z" from the resolved point, so after a snap the field
        // shows the height actually used.
        coordinateInput.append(selectedLocation.x()).append(", ")
                .append(selectedLocation.y()).append(", ")
                .append(selectedLocation.z());
        showToast(text("Koordinat seçildi", "Coordinate selected"));
    }

    private void toggleWaypoint() {
        PhoneGpsState.Location current = PhoneGpsState.currentLocation(this.f_96541_);
        PhoneGpsState.Location display = displayLocation(current);
        // If the shown point already matches the waypoint by X, Z and dimension, the button
        // removes it; otherwise the shown point becomes the waypoint and stays selected so the
        // card keeps showing it.
        if (sameLocation(display, PhoneGpsState.targetLocation())) {
            PhoneGpsState.clearTargetLocation();
            showToast(text("Waypoint kaldırıldı", "Waypoint removed"));
        } else {
            PhoneGpsState.setTargetLocation(display);
            selectedLocation = display;
            showToast(text("Waypoint eklendi", "Waypoint added"));
        }
    }

    private void recenterOnPlayer() {
        viewCenter = PhoneGpsState.currentLocation(this.f_96541_);
        // Clearing the selection makes the card fall back to the player's position, and following
        // moves the view with the player from the next draw on.
        selectedLocation = null;
        followPlayer = true;
        showToast(text("Mevcut konum", "Current position"));
    }

    private void copyDisplayedLocation() {
        if (this.f_96541_ == null) return;
        // Copies the same point the card shows, formatted by PhoneGpsState.clipboardText; nothing
        // happens without the client instance.
        this.f_96541_.f_91068_.m_90911_(
                PhoneGpsState.clipboardText(displayLocation(PhoneGpsState.currentLocation(this.f_96541_))));
        showToast(text("Konum kopyalandı", "Location copied"));
    }

    private void changeZoom(int amount) {
        // The new level is clamped to 0..3; if clamping leaves it unchanged the user is told they
        // hit a limit, for example -1 at level 0 gives "Closest view".
        int next = Mth.m_14045_(zoomLevel + amount, 0, 3);
        if (next == zoomLevel) {
            showToast(amount < 0
                    ? text("En yakın görünüm", "Closest view")
                    : text("En geniş görünüm", "Widest view"));
            return;
        }
        zoomLevel = next;
        // Shows the level counted from 1, so moving from level 1 to 2 shows "Zoom 3/4".
        showToast(text("Yakınlaştırma", "Zoom") + " " + (zoomLevel + 1) + "/4");
    }

    private PhoneGpsState.Location displayLocation(PhoneGpsState.Location current) {
        return selectedLocation == null ? current : selectedLocation;
    }

    private PhoneGpsState.Location withSurfaceY(PhoneGpsState.Location location) {
        // The point is returned unchanged when there is no client or level, when it is null, when
        // its dimension differs from the loaded level, or when the m_46805_ check on its column
        // fails.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || location == null) return location;
        Level level = this.f_96541_.f_91073_;
        if (!level.m_46472_().m_135782_().toString().equals(location.dimension())) return location;
        BlockPos pos = new BlockPos(location.x(), level.m_141937_(), location.z());
        if (!level.m_46805_(pos)) return location;
        // Uses the MOTION_BLOCKING_NO_LEAVES heightmap, so the Y ignores leaves and lands on the
        // ground below tree tops.
        int surface = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                location.x(),
                location.z());
        return new PhoneGpsState.Location(location.dimension(), location.x(), surface, location.z());
    }

    private String locationDetail(PhoneGpsState.Location current, PhoneGpsState.Location display) {
        String biome = biomeName(display);
        double distance = PhoneGpsState.horizontalDistance(current, display);
        // Points under one block away, or with a non-finite distance, show only the biome;
        // otherwise the rounded distance is added, for example 123.6 gives "Plains  |  124
        // blocks".
        if (!Double.isFinite(distance) || distance < 1.0D) return biome;
        return biome + "  |  " + Math.round(distance) + " " + text("blok", "blocks");
    }

    private String biomeName(PhoneGpsState.Location location) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || location == null) return "";
        Level level = this.f_96541_.f_91073_;
        // For another dimension the biome cannot be looked up in the loaded level, so the
        // dimension's friendly name is shown instead.
        if (!level.m_46472_().m_135782_().toString().equals(location.dimension())) {
            return location.friendlyDimension();
        }
        BlockPos pos = new BlockPos(location.x(), level.m_141937_(), location.z());
        if (!level.m_46805_(pos)) {
            return text("Harita verisi yüklenmedi", "Map data unavailable");
        }
        // Samples one block under the WORLD_SURFACE height, clamped into the range given by
        // m_141937_ and m_151558_() - 1, so the lookup stays inside the level's vertical bounds.
        int surfaceY = level.m_6924_(
                Heightmap.Types.WORLD_SURFACE,
                location.x(),
                location.z()) - 1;
        pos = new BlockPos(location.x(),
                Mth.m_14045_(surfaceY, level.m_141937_(), level.m_151558_() - 1),
                location.z());
        // The biome key's path is used, falling back to "unknown"; underscores become spaces and
        // words are capitalized, so "dark_forest" becomes "Dark Forest".
        String path = level.m_204166_(pos)
                .m_203543_()
                .map(key -> key.m_135782_().m_135815_())
                .orElse("unknown");
        return titleCase(path.replace('_', ' '));
    }

    private void appendClipboard(String clipboard) {
        if (clipboard == null) return;
        // Uses the same character filter and 48-character limit as typing; characters past the
        // limit are dropped, and filtered ones are skipped without ending the loop.
        for (int i = 0; i < clipboard.length() && coordinateInput.length() < 48; i++) {
            char character = clipboard.charAt(i);
            if (character >= 32 && character != 127) coordinateInput.append(character);
        }
        inputErrorUntil = 0L;
    }

    private void showToast(String message) {
        // A null message becomes empty, and drawToast hides a blank toast.
        toast = message == null ? "" : message;
        toastUntil = System.currentTimeMillis() + 1_650L;
    }

    private String fitTail(String value, int maxWidth, int textSize) {
        String result = value == null ? "" : value;
        // Removes leading characters until the text fits, but always keeps at least one so the
        // field is never blank while it has input.
        while (result.length() > 1 && PhoneModernText.width(result, textSize) > maxWidth) {
            result = result.substring(1);
        }
        return result;
    }

    private String fitText(String value, int maxWidth, int textSize) {
        String result = value == null ? "" : value;
        // Text that already fits is returned as is; otherwise characters are cut from the end
        // until the text plus "..." fits, keeping at least three before the ellipsis.
        if (PhoneModernText.width(result, textSize) <= maxWidth) return result;
        while (result.length() > 3 && PhoneModernText.width(result + "...", textSize) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    private static String titleCase(String value) {
        StringBuilder result = new StringBuilder(value.length());
        boolean capitalize = true;
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            // Uppercases the first character and every character after a space; all others stay as
            // they are.
            result.append(capitalize ? Character.toUpperCase(character) : character);
            capitalize = character == ' ';
        }
        return result.toString();
    }

    private static boolean sameLocation(PhoneGpsState.Location first, PhoneGpsState.Location second) {
        // Compares only X, Z and dimension, and any null makes the result false, so a missing
        // waypoint never matches.
        return first != null
                && second != null
                && first.x() == second.x()
                && first.z() == second.z()
                && first.dimension().equals(second.dimension());
    }

    // Clamps a world coordinate to the world border range
    private static int safeCoordinate(long value) {
        return (int) Math.max(-30_000_000L, Math.min(30_000_000L, value));
    }

    private String text(String turkish, String english) {
        return PhoneSettingsStore.text(turkish, english);
    }

    private void drawFloatingCircle(GuiGraphics graphics, int designX, int designY,
                                    boolean hovered, int background) {
        // A dark disc offset by one unit right and three down is drawn first as a shadow, then the
        // button face on top.
        fillCircle(graphics, this.x(designX + 1), this.y(designY + 3), this.size(20), 0x3D000000);
        fillCircle(graphics, this.x(designX), this.y(designY), this.size(20), background);
        // The hover tint applies only to the light face; blue buttons show hover through the color
        // their caller passes in.
        if (hovered && background == 0xFFF8FAFC) {
            fillCircle(graphics, this.x(designX), this.y(designY), this.size(18), 0xFFE9EEF4);
        }
    }

    private void drawMagnifier(GuiGraphics graphics, int centerX, int centerY, int color) {
        // Draws a ring by covering a filled disc with a smaller light disc, then adds the handle
        // as a thick diagonal line.
        fillCircle(graphics, centerX - this.size(1), centerY - this.size(1), this.size(6), color);
        fillCircle(graphics, centerX - this.size(1), centerY - this.size(1), this.size(4), 0xFFF8FAFC);
        drawLine(graphics, centerX + this.size(3), centerY + this.size(3),
                centerX + this.size(8), centerY + this.size(8), Math.max(1, this.size(2)), color);
    }

    private void drawCrosshair(GuiGraphics graphics, int centerX, int centerY, int color, int background) {
        // A ring made of two concentric discs, a center dot, then four short ticks pointing up,
        // down, left and right.
        fillCircle(graphics, centerX, centerY, this.size(7), color);
        fillCircle(graphics, centerX, centerY, this.size(4), background);
        fillCircle(graphics, centerX, centerY, this.size(2), color);
        graphics.m_280509_(centerX - this.size(1), centerY - this.size(10),
                centerX + this.size(1), centerY - this.size(5), color);
        graphics.m_280509_(centerX - this.size(1), centerY + this.size(5),
                centerX + this.size(1), centerY + this.size(10), color);
        graphics.m_280509_(centerX - this.size(10), centerY - this.size(1),
                centerX - this.size(5), centerY + this.size(1), color);
        graphics.m_280509_(centerX + this.size(5), centerY - this.size(1),
                centerX + this.size(10), centerY + this.size(1), color);
    }

    private void drawCompass(GuiGraphics graphics, int centerX, int centerY) {
        PhoneModernText.drawCenteredColoredNoShadow(graphics, "N", centerX,
                centerY - this.size(16), this.size(6), 0xFFE33D37);
        // The needle is two thick lines meeting at the center, each in its own color, with a small
        // disc drawn over the joint.
        drawLine(graphics, centerX, centerY - this.size(11), centerX, centerY, Math.max(2, this.size(3)), 0xFFE33D37);
        drawLine(graphics, centerX, centerY, centerX, centerY + this.size(11), Math.max(2, this.size(3)), 0xFF263443);
        fillCircle(graphics, centerX, centerY, this.size(2), 0xFFFFFFFF);
    }

    private void drawLayers(GuiGraphics graphics, int centerX, int centerY, boolean active) {
        int color = active ? 0xFF2F80ED : 0xFF263443;
        for (int layer = 0; layer < 3; layer++) {
            // Stacks three chevrons five units apart, at offsets -6, -1 and 4, each built from two
            // lines meeting at the center column.
            int yOffset = this.size(layer * 5 - 6);
            drawLine(graphics, centerX - this.size(9), centerY + yOffset,
                    centerX, centerY + yOffset + this.size(5), this.size(2), color);
            drawLine(graphics, centerX, centerY + yOffset + this.size(5),
                    centerX + this.size(9), centerY + yOffset, this.size(2), color);
        }
    }

    private void drawNavigationArrow(GuiGraphics graphics, int centerX, int centerY, int color) {
        // Builds a triangle one row at a time, with half-width row / 3 and at least 1, so rows 0
        // to 5 are 3 pixels wide and row 9 is 7; a stem is then drawn below.
        for (int row = 0; row < this.size(17); row++) {
            int half = Math.max(1, row / 3);
            graphics.m_280509_(centerX - half,
                    centerY - this.size(10) + row,
                    centerX + half + 1,
                    centerY - this.size(9) + row,
                    color);
        }
        graphics.m_280509_(centerX - this.size(2), centerY + this.size(3),
                centerX + this.size(2), centerY + this.size(11), color);
    }

    private void drawCopyIcon(GuiGraphics graphics, int centerX, int centerY, int color) {
        // Two outlines of the same size, the second offset by four units right and down, so they
        // overlap like stacked sheets.
        drawRectOutline(graphics, centerX - this.size(6), centerY - this.size(7),
                centerX + this.size(4), centerY + this.size(5), color);
        drawRectOutline(graphics, centerX - this.size(2), centerY - this.size(3),
                centerX + this.size(8), centerY + this.size(9), color);
    }

    private void drawWaypointIcon(GuiGraphics graphics, int centerX, int centerY, int color, int background) {
        // A pin head made as a ring (a disc with a smaller disc in the background color) above a
        // short stem.
        fillCircle(graphics, centerX, centerY - this.size(3), this.size(5), color);
        fillCircle(graphics, centerX, centerY - this.size(3), this.size(2), background);
        graphics.m_280509_(centerX - this.size(1), centerY + this.size(1),
                centerX + this.size(2), centerY + this.size(8), color);
    }

    private void drawRectOutline(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        // All four edges are drawn inside the given bounds with a thickness of at least one pixel,
        // so small scales never make them disappear.
        int thickness = Math.max(1, this.size(1));
        graphics.m_280509_(left, top, right, top + thickness, color);
        graphics.m_280509_(left, bottom - thickness, right, bottom, color);
        graphics.m_280509_(left, top, left + thickness, bottom, color);
        graphics.m_280509_(right - thickness, top, right, bottom, color);
    }

    private static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int thickness, int color) {
        // Steps once per pixel along the longer axis and stamps a square at each point; for (0,0)
        // to (4,2) integer division gives points (0,0), (1,0), (2,1), (3,1), (4,2).
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            // A zero-length line would divide by zero below, so it is drawn as a single square of
            // the given thickness instead.
            graphics.m_280509_(x1, y1, x1 + thickness, y1 + thickness, color);
            return;
        }
        // Each stamp is 2 * radius + 1 pixels wide, so thickness 2 and 3 both give 3-pixel
        // squares, and thickness 1 gives single pixels.
        int radius = Math.max(0, thickness / 2);
        for (int step = 0; step <= steps; step++) {
            int x = x1 + (x2 - x1) * step / steps;
            int y = y1 + (y2 - y1) * step / steps;
            graphics.m_280509_(x - radius, y - radius, x + radius + 1, y + radius + 1, color);
        }
    }
}
