package dev.weltedor.skyfront.client.gui;

import com.mojang.math.Axis;

import dev.weltedor.skyfront.client.ClientTerminalLimits;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.RequestWorldMapPacket;
import dev.weltedor.skyfront.network.TerminalActionPacket;
import dev.weltedor.skyfront.network.TerminalDataPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Route editor for one shahed: the map is on the left, the waypoint list and controls on the
 * right. Click empty map to append a waypoint, click a marker to select it, drag to pan,
 * scroll to zoom.
 */
@OnlyIn(Dist.CLIENT)
public class ShahedRouteScreen extends Screen {

    /** Half-width of the map, in blocks. */
    private static final int MAP_RADIUS = 2000;

    private static final int PANEL_W = 150;
    private static final int LIST_ROWS = 6;

    /** Drone glyph drawn on the map. */
    private static final ResourceLocation DRONE_ICON =
            new ResourceLocation("sfw", "textures/gui/shahed_icon.png");
    private static final int ICON_SIZE = 24;
    private static final int ICON_TEX_SIZE = 32;

    private final ShahedTerminalScreen parent;
    private final BlockPos terminalPos;
    private TerminalDataPacket.Row row;
    // Replaced on every data update.
    private List<TerminalDataPacket.Row> allRows;

    /** Where the drone launches from, in blocks. */
    private final double originX;
    private final double originZ;

    private final TerrainMapView mapView =
            new TerrainMapView(new ResourceLocation("sfw", "dynamic/terminal_map"));

    /** Local edit state; pushed to the server one packet per change. */
    private final List<int[]> waypoints = new ArrayList<>();
    /**
     * -1 means no waypoint is selected.
     */
    private int selected = -1;
    /**
     * Index of the first visible list row.
     */
    private int listScroll = 0;
    private boolean farDive;

    /** Zoom around the map centre; pan offsets the view away from the launch point. */
    private float zoom = 1f;
    /**
     * Pan offsets are in blocks, not pixels.
     */
    private float offsetX;
    private float offsetZ;
    private boolean dragging;

    /**
     * A left press on the map stays a click until the cursor moves more than this many
     * pixels from the press point; after that it pans.
     */
    private static final double PAN_THRESHOLD = 3;
    private boolean pressedInMap;
    private boolean pannedWhilePressed;
    private double pressX;
    private double pressY;

    private EditBox altInput;
    private TerminalButton launchButton;
    private int refreshTimer;

    public ShahedRouteScreen(ShahedTerminalScreen parent, BlockPos terminalPos,
                             TerminalDataPacket.Row row, List<TerminalDataPacket.Row> allRows) {
        super(Component.m_237110_("gui.sfw.route.title", row.number()));
        this.parent = parent;
        this.terminalPos = terminalPos;
        this.row = row;
        this.allRows = allRows;
        this.originX = row.lx();
        this.originZ = row.lz();
        this.farDive = row.farDive();
        readRoute(row.route());
    }

    private void readRoute(int[] flat) {
        waypoints.clear();
        // The route arrives as flat x,z pairs. An odd trailing value is ignored, and an empty
        // array gives no waypoints.
        for (int i = 0; i + 1 < flat.length; i += 2) {
            waypoints.add(new int[]{flat[i], flat[i + 1]});
        }
    }

    public BlockPos getTerminalPos() { return terminalPos; }

    // -------------------------------------------------------------------------
    // Sync
    // -------------------------------------------------------------------------

    private boolean canEdit() { return row.status() == 0; }

    public void updateData(List<TerminalDataPacket.Row> rows) {
        this.allRows = rows;
        for (TerminalDataPacket.Row fresh : rows) {
            if (!fresh.uuid().equals(row.uuid())) continue;
            // Captured before row is replaced, because canEdit() reads row.
            boolean wasEditable = canEdit();
            row = fresh;
            // The route is reloaded only when it differs from the local one, so the selection
            // survives refreshes that change nothing. A selection that now points past the end is
            // dropped.
            if (!Arrays.equals(fresh.route(), flatRoute())) {
                readRoute(fresh.route());
                if (selected >= waypoints.size()) selected = -1;
            }
            // Editability changed: rebuild so the widgets pick up the new state.
            if (wasEditable != canEdit()) m_232761_();
            if (launchButton != null) launchButton.f_93623_ = canEdit() && !waypoints.isEmpty();
            return;
        }
        // The drone is no longer listed — there is nothing left to edit.
        f_96541_.m_91152_(parent);
    }

    // -------------------------------------------------------------------------
    // Layout: the map is a square on the left, the panel sits beside it.
    // -------------------------------------------------------------------------

    private int mapSize() { return Math.min(f_96543_ - PANEL_W - 40, f_96544_ - 50); }

    private int layoutLeft() { return (f_96543_ - (mapSize() + 12 + PANEL_W)) / 2; }

    private int mapCenterX() { return layoutLeft() + mapSize() / 2; }

    private int mapCenterY() { return f_96544_ / 2; }

    private int panelLeft() { return layoutLeft() + mapSize() + 12; }

    /**
     * mapSize() / 2 is integer division before the float divide, giving pixels per block. With a
     * 400 px map at zoom 1 that is 200 / 2000 = 0.1 px per block; at zoom 2 it is 200 / 1000 =
     * 0.2.
     */
    private float scale() { return mapSize() / 2 / (MAP_RADIUS / zoom); }

    @Override
    protected void m_7856_() {
        final int left = panelLeft();
        int top = mapCenterY() - mapSize() / 2;
        // Must match the y computed in renderPanel (listTop + LIST_ROWS * 12 + 6), or the input
        // will sit off its LCD.
        int y = top + 54 + LIST_ROWS * 12 + 6;

        altInput = new EditBox(f_96547_, left + 54, y + 3, 92, 12, Component.m_237119_());
        altInput.m_94182_(false);
        altInput.m_94199_(4);
        altInput.m_94202_(0xFFFFB03C);
        altInput.m_94144_(String.valueOf(row.altitude()));
        // Empty input is accepted so the field can be cleared. altitudeValue() then falls back to
        // the stored altitude, because parsing an empty string throws.
        altInput.m_94153_(v -> v.isEmpty() || v.matches("\\d{1,4}"));
        m_142416_(altInput);
        // Read-only once the drone can no longer be edited.
        altInput.m_94186_(canEdit());
        y += 18;

        TerminalButton dive = m_142416_(
                new TerminalButton(left, y, PANEL_W, 16, diveLabel(), b -> {
                    farDive = !farDive;
                    b.m_93666_(diveLabel());
                    pushRoute();
                }).style(TerminalButton.Style.LIT));
        dive.f_93623_ = canEdit();
        y += 18;

        // Manual entry: opens the coordinate editor on the selected waypoint.
        TerminalButton manual = m_142416_(
                new TerminalButton(left, y, PANEL_W, 16, Component.m_237115_("gui.sfw.route.manual"),
                        b -> f_96541_.m_91152_(new ShahedWaypointEditScreen(this, selected))));
        manual.f_93623_ = canEdit();
        y += 18;

        TerminalButton del = m_142416_(
                new TerminalButton(left, y, 73, 16, Component.m_237115_("gui.sfw.route.delete"), b -> removeSelected()));
        del.f_93623_ = canEdit();
        TerminalButton clear = m_142416_(
                new TerminalButton(left + 77, y, 73, 16, Component.m_237115_("gui.sfw.route.clear"), b -> {
                    waypoints.clear();
                    selected = -1;
                    pushRoute();
                }));
        clear.f_93623_ = canEdit();
        y += 20;

        // Push the route first, then tell the server to launch with it.
        launchButton = m_142416_(
                new TerminalButton(left, y, PANEL_W, 18, Component.m_237115_("gui.sfw.control.launch"), b -> {
                    pushRoute();
                    NetworkHandler.sendToServer(new TerminalActionPacket(terminalPos,
                            2, row.uuid(), flatRoute(),
                            altitudeValue(), farDive));
                    f_96541_.m_91152_(parent);
                }).style(TerminalButton.Style.LAUNCH));
        launchButton.f_93623_ = canEdit() && !waypoints.isEmpty();
        y += 22;
        m_142416_(new TerminalButton(left, y, PANEL_W, 16, Component.m_237115_("gui.sfw.control.back"),
                b -> m_7379_()));

        // Map data is requested centred on the launch point, truncated to whole blocks.
        NetworkHandler.sendToServer(new RequestWorldMapPacket((int) originX, (int) originZ, MAP_RADIUS));
    }

    private Component diveLabel() {
        return Component.m_237110_("gui.sfw.control.dive",
                Component.m_237115_(farDive ? "gui.sfw.control.dive.far" : "gui.sfw.control.dive.near"));
    }

    /** The one altitude for the whole route, clamped to the allowed range. */
    private int altitudeValue() {
        try {
            // Clamped to 70 through the client maximum, so "9999" becomes that maximum and "5"
            // becomes 70.
            return Mth.m_14045_(Integer.parseInt(altInput.m_94155_().trim()),
                    70, ClientTerminalLimits.maxAltitude());
        } catch (NumberFormatException e) {
            return row.altitude();
        }
    }

    private int[] flatRoute() {
        int[] out = new int[waypoints.size() * 2];
        for (int i = 0; i < waypoints.size(); i++) {
            out[i * 2] = waypoints.get(i)[0];
            out[i * 2 + 1] = waypoints.get(i)[1];
        }
        return out;
    }

    private void pushRoute() {
        listScroll = Mth.m_14045_(listScroll, 0, Math.max(0, waypoints.size() - LIST_ROWS));
        NetworkHandler.sendToServer(new TerminalActionPacket(terminalPos,
                1, row.uuid(), flatRoute(),
                altitudeValue(), farDive));
        // Same condition as canEdit(). Launch also needs at least one waypoint.
        if (launchButton != null) launchButton.f_93623_ = row.status() == 0 && !waypoints.isEmpty();
    }

    // -------------------------------------------------------------------------
    // Route maths
    // -------------------------------------------------------------------------

    /**
     * Hard limits first, then spacing against the neighbours of the slot being filled.
     */
    private boolean canPlace(int x, int z, int atIndex) {
        // The count is taken before insertion, so a full route refuses every placement, whether
        // appended or inserted.
        if (waypoints.size() >= ClientTerminalLimits.maxWaypoints()) return false;
        double dx = x - originX, dz = z - originZ;
        double fromBase = dx * dx + dz * dz;
        // Compares squared distances to avoid a square root. The literal 2000 must stay equal to
        // MAP_RADIUS.
        if (fromBase > 2000.0 * 2000.0) return false;
        // Too close to the launch point is refused as well.
        int launch = ClientTerminalLimits.minLaunchDistance();
        if (fromBase < (double) launch * launch) return false;
        if (ClientTerminalLimits.isForbidden(x, z)) return false;

        // Only the waypoints on either side of the slot are checked for spacing. For an append
        // atIndex equals the size, so only the previous waypoint is compared. The first waypoint
        // is held only to the launch distance.
        int prev = atIndex - 1;
        if (prev >= 0 && prev < waypoints.size() && dist(waypoints.get(prev), x, z) < minSpacing()) return false;
        if (atIndex < waypoints.size() && dist(waypoints.get(atIndex), x, z) < minSpacing()) return false;
        return true;
    }

    /** Minimum distance between neighbouring waypoints. */
    private static double minSpacing() { return ClientTerminalLimits.minSpacing(); }

    private static double dist(int[] a, int bx, int bz) {
        double dx = a[0] - bx, dz = a[1] - bz;
        return Math.sqrt(dx * dx + dz * dz);
    }

    void addWaypoint(int x, int z, int atIndex) {
        // Callers must run canPlace first, because no limits are checked here. An index equal to
        // the size appends.
        int at = Mth.m_14045_(atIndex, 0, waypoints.size());
        waypoints.add(at, new int[]{x, z});
        selected = at;
        pushRoute();
    }

    /**
     * Coordinates-only check for the manual-coordinate screen: map range and forbidden
     * zones; spacing and the launch distance are not applied.
     */
    boolean isAllowedPosition(int x, int z) {
        double dx = x - originX, dz = z - originZ;
        // Checks only the map radius and forbidden zones. Count, spacing and launch distance are
        // left out.
        return dx * dx + dz * dz <= 2000.0 * 2000.0
                && !ClientTerminalLimits.isForbidden(x, z);
    }

    void setWaypoint(int index, int x, int z) {
        if (index < 0 || index >= waypoints.size()) return;
        waypoints.set(index, new int[]{x, z});
        pushRoute();
    }

    void moveWaypoint(int from, int to) {
        if (from < 0 || from >= waypoints.size()) return;
        int[] wp = waypoints.remove(from);
        // Clamped after removal, when the list is one shorter. With 3 waypoints, moving 0 to 5
        // inserts at index 2 and selects index 2.
        int at = Mth.m_14045_(to, 0, waypoints.size());
        waypoints.add(at, wp);
        selected = Mth.m_14045_(to, 0, waypoints.size() - 1);
        pushRoute();
    }

    private void removeSelected() {
        if (selected < 0 || selected >= waypoints.size()) return;
        waypoints.remove(selected);
        // The selection is cleared rather than moved to a neighbour.
        selected = -1;
        pushRoute();
    }

    int waypointCount() { return waypoints.size(); }

    /**
     * Returns the stored array itself. Writing into it changes the route without sending it.
     */
    int[] waypoint(int index) { return waypoints.get(index); }

    boolean isFarDive() { return farDive; }

    void setFarDive(boolean farDive) {
        this.farDive = farDive;
        pushRoute();
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    private int worldToScreenX(double wx) { return mapCenterX() + Math.round((float) (((wx - originX) + offsetX) * scale())); }
    private int worldToScreenY(double wz) { return mapCenterY() + Math.round((float) (((wz - originZ) + offsetZ) * scale())); }

    private boolean inMap(double mx, double my) {
        int half = mapSize() / 2;
        return Math.abs(mx - mapCenterX()) <= half && Math.abs(my - mapCenterY()) <= half;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first.
        if (super.m_6375_(mx, my, button)) return true;

        // Waypoint list.
        int left = panelLeft(), listTop = mapCenterY() - mapSize() / 2 + 54;
        // Rows are 12 px tall. A click on an empty row below the last waypoint is still consumed.
        if (mx >= left && mx <= left + PANEL_W && my >= listTop && my < listTop + LIST_ROWS * 12) {
            int index = listScroll + (int) ((my - listTop) / 12);
            if (index < waypoints.size()) selected = index;
            return true;
        }

        if (inMap(mx, my)) {
            // A right press pans immediately, with no threshold.
            if (button == 1) { dragging = true; return true; }
            if (button == 0) {
                // Defer to release so the click can tell whether the cursor moved.
                pressedInMap = true;
                pannedWhilePressed = false;
                pressX = mx;
                pressY = my;
                return true;
            }
        }
        return false;
    }

    private void handleMapClick(double mx, double my) {
        // Did the click land on a marker?
        for (int i = 0; i < waypoints.size(); i++) {
            int[] wp = waypoints.get(i);
            // Markers are hit within 5 px. When markers overlap, the lowest index wins.
            if (Math.abs(mx - worldToScreenX(wp[0])) <= 5 && Math.abs(my - worldToScreenY(wp[1])) <= 5) {
                selected = i;
                return;
            }
        }
        // Empty map: append a new waypoint at the end, under the cursor.
        if (!canEdit()) return;
        float s = scale();
        // Inverse of worldToScreenX, so a click maps back to the block under the cursor. At scale
        // 0.1 with no pan, a click 50 px right of centre lands 500 blocks east of the launch
        // point.
        int nx = (int) Math.round(originX + (mx - mapCenterX()) / s - offsetX);
        int nz = (int) Math.round(originZ + (my - mapCenterY()) / s - offsetZ);
        if (canPlace(nx, nz, waypoints.size())) addWaypoint(nx, nz, waypoints.size());
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Dragging ends on right release wherever the cursor is.
        if (button == 1) dragging = false;
        if (button == 0 && pressedInMap) {
            pressedInMap = false;
            // A drag was the pan already applied while dragging; a tap is a click.
            if (!pannedWhilePressed) handleMapClick(mx, my);
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    /**
     * Farthest the view may sit off the centre, in blocks.
     * 0 at zoom 1 because the whole map already fills the square frame.
     */
    private float maxPan() { return Math.max(0, MAP_RADIUS - MAP_RADIUS / zoom); }
    private void clampPan() {
        float max = maxPan();
        offsetX = Mth.m_14036_(offsetX, -max, max);
        offsetZ = Mth.m_14036_(offsetZ, -max, max);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // A left drag that started on the map pans once it has moved past the threshold,
        // measured from the press point rather than the last event.
        if (button == 0 && pressedInMap) {
            // Uses the Manhattan distance from the press point, so 2 px right plus 2 px down
            // counts as 4 and starts a pan. Movement before the threshold is not panned, and the
            // flag stays set until the next press.
            if (!pannedWhilePressed && Math.abs(mx - pressX) + Math.abs(my - pressY) > PAN_THRESHOLD)
                pannedWhilePressed = true;
            if (pannedWhilePressed) panBy(dx, dy);
            return true;
        }
        if (dragging && button == 1) { panBy(dx, dy); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    private void panBy(double dx, double dy) {
        float s = scale();
        // Converts pixels to blocks by dividing by the scale. At 0.1 px per block a 10 px drag
        // shifts the view 100 blocks. Adding the delta makes the map follow the cursor.
        offsetX += (float) (dx / s);
        offsetZ += (float) (dy / s);
        clampPan();
    }

    @Override
    public boolean m_6050_(double mx, double my, double dy) {
        if (inMap(mx, my)) {
            // Zoom between 1x and 10x, then keep the pan in range.
            zoom = dy > 0 ? Math.min(zoom * 1.2f, 10f) : Math.max(zoom / 1.2f, 1f);
            clampPan();
            return true;
        }
        // Waypoint list scroll.
        if (my > mapCenterY() && waypoints.size() > LIST_ROWS) {
            listScroll = Mth.m_14045_(listScroll - (int) Math.signum(dy), 0, waypoints.size() - LIST_ROWS);
            return true;
        }
        return super.m_6050_(mx, my, dy);
    }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    @Override
    public void m_86600_() {
        super.m_86600_();
        altInput.m_94120_();
        // Asks the server for fresh data every 10 ticks.
        if (++refreshTimer >= 10) {
            refreshTimer = 0;
            NetworkHandler.sendToServer(TerminalActionPacket.refresh(terminalPos));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);

        int size = mapSize(), half = size / 2;
        int cx = mapCenterX(), cy = mapCenterY();

        ConsoleStyle.panel(g, cx - half - 8, cy - half - 19, cx + half + 7, cy + half + 7);
        ConsoleStyle.bezel(g, cx - half, cy - half, cx + half, cy + half);
        g.m_280509_(cx - half, cy - half, cx + half, cy + half, 0xFF000000);
        mapView.render(g, cx, cy, half, originX, originZ, scale(), offsetX, offsetZ, 0.5f);

        // Clip the overlays to the map square.
        g.m_280588_(cx - half, cy - half, cx + half, cy + half);
        renderRangeRing(g, cx, cy);
        renderDrones(g);
        renderRoute(g);
        g.m_280618_();

        renderPanel(g, mouseX, mouseY);

        // Title plate above the map.
        ConsoleStyle.plate(g, f_96547_, cx, cy - half - 16, f_96539_);

        // Controls hint in a strip under the map.
        ConsoleStyle.hintStrip(g, cx - half - 8, cy + half + 9, cx + half + 7, cy + half + 20);
        g.m_280430_(f_96547_, Component.m_237115_("gui.sfw.route.controls"), cx - half - 4, cy + half + 11, 0xFF40A048);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Circle of MAP_RADIUS around the launch point. */
    private void renderRangeRing(GuiGraphics g, int cx, int cy) {
        float s = scale();
        int r = Math.round(MAP_RADIUS * s);
        // The ring is centred on the launch point shifted by the pan, the same point
        // worldToScreenX(originX) gives.
        int ox = cx + Math.round(offsetX * s);
        int oy = cy + Math.round(offsetZ * s);
        int segs = 96;
        for (int i = 0; i < segs; i++) {
            double a1 = 2 * Math.PI * i / segs;
            double a2 = 2 * Math.PI * (i + 1) / segs;
            drawLine(g, ox + (int) (Math.cos(a1) * r), oy + (int) (Math.sin(a1) * r),
                    ox + (int) (Math.cos(a2) * r), oy + (int) (Math.sin(a2) * r), 0xFF2D5A3D);
        }
    }

    /** Every drone not destroyed — this one bright, the others dimmed. */
    private void renderDrones(GuiGraphics g) {
        for (TerminalDataPacket.Row other : allRows) {
            // Rows with status 3 are not drawn.
            if (other.status() == 3) continue;
            int x = worldToScreenX(other.ex()), y = worldToScreenY(other.ez());
            boolean mine = other.uuid().equals(row.uuid());

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 0);
            // The icon is moved to the drone, rotated, then shifted back by half its size, so it
            // turns about its centre.
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(180f - other.yaw()));
            g.m_280168_().m_252880_(-ICON_SIZE / 2f, -ICON_SIZE / 2f, 0);
            if (mine) g.m_280246_(1f, 1f, 1f, 1f);
            else g.m_280246_(0.45f, 0.5f, 0.45f, 0.80f);
            g.m_280411_(DRONE_ICON, 0, 0, ICON_SIZE, ICON_SIZE, 0, 0,
                    ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE);
            // The colour is reset so later draws are not tinted.
            g.m_280246_(1f, 1f, 1f, 1f);
            g.m_280168_().m_85849_();

            g.m_280056_(f_96547_, "#" + other.number(), x + ICON_SIZE / 2 + 2, y - 4,
                    mine ? 0xFFE8E8E8 : 0xFF9A9A9A, false);
        }
    }

    /** Route line from the launch point through the numbered waypoints. */
    private void renderRoute(GuiGraphics g) {
        // The route line starts at the launch point, not at the drone's current position.
        int px = worldToScreenX(originX), py = worldToScreenZ_();
        for (int i = 0; i < waypoints.size(); i++) {
            int[] wp = waypoints.get(i);
            int x = worldToScreenX(wp[0]), y = worldToScreenY(wp[1]);
            boolean last = i == waypoints.size() - 1;
            // The leg into the final waypoint is red; earlier legs are grey.
            drawLine(g, px, py, x, y, last ? 0x99FF5555 : 0x99A0A0A0);
            px = x; py = y;

            int color = last ? 0xFFFF4444 : 0xFF55FF55;
            // Square marker with a black outline.
            g.m_280509_(x - 3, y - 3, x + 4, y + 4, 0xFF000000);
            g.m_280509_(x - 2, y - 2, x + 3, y + 3, color);
            if (i == selected) drawRect(g, x - 5, y - 5, x + 6, y + 6, 0xFFFFFFFF);
            g.m_280056_(f_96547_, String.valueOf(i + 1), x + 5, y - 9, color, false);
        }
    }

    private int worldToScreenZ_() { return worldToScreenY(originZ); }

    private void renderPanel(GuiGraphics g, int mouseX, int mouseY) {
        final int left = panelLeft();
        int top = mapCenterY() - mapSize() / 2, bot = top + mapSize() + 2;
        ConsoleStyle.panel(g, left - 4, top - 2, left + PANEL_W + 4, bot);

        // One LCD holds both the status lines and the waypoint list.
        int listTop = top + 54, lcd2 = listTop + LIST_ROWS * 12 + 1;
        int lx0 = left + 3, lx1 = left + PANEL_W - 3;
        ConsoleStyle.lcd(g, lx0, top + 4, lx1, lcd2);
        // Text inset from the LCD edge.
        int tx = lx0 + 3;
        g.m_280614_(f_96547_, Component.m_237110_("gui.sfw.route.points", waypoints.size(), ClientTerminalLimits.maxWaypoints()), tx, top + 7, 0xFFFFB03C, false);

        // Selected waypoint and its distance from the launch point.
        if (selected >= 0 && selected < waypoints.size()) {
            int[] wp = waypoints.get(selected);
            boolean last = selected == waypoints.size() - 1;
            g.m_280614_(f_96547_, Component.m_237110_("gui.sfw.route.point", selected + 1), tx, top + 18, last ? 0xFFFF5A3C : 0xFFFFB03C, false);
            g.m_280056_(f_96547_, "X " + wp[0] + "  Z " + wp[1], tx, top + 28, 0xFFFFB03C, false);
            // The distance is measured from the launch point truncated to whole blocks.
            int d = (int) Math.round(dist(wp, (int) originX, (int) originZ));
            g.m_280614_(f_96547_, Component.m_237110_("gui.sfw.route.dist", d), tx, top + 38, 0xFF9A6A28, false);
        } else {
            g.m_280614_(f_96547_, Component.m_237115_("gui.sfw.route.nosel"), tx, top + 18, 0xFF9A6A28, false);
        }

        // Waypoint list.
        for (int i = 0; i < LIST_ROWS; i++) {
            int index = listScroll + i;
            if (index >= waypoints.size()) break;
            int[] wp = waypoints.get(index);
            int ly = listTop + i * 12;
            boolean last = index == waypoints.size() - 1;
            if (index == selected) g.m_280509_(lx0, ly - 1, lx1, ly + 10, 0x40FFB03C);
            g.m_280056_(f_96547_, (index + 1) + ". " + wp[0] + ", " + wp[1],
                    tx, ly, last ? 0xFFFF5A3C : 0xFFFFB03C, false);
        }

        // Altitude label: a plate if it fits, plain text otherwise.
        int y = listTop + LIST_ROWS * 12 + 6;
        Component altLabel = Component.m_237115_("gui.sfw.control.alt");
        int plateW = f_96547_.m_92852_(altLabel) + 10;
        // The plate is used only when the label plus padding fits in 48 px.
        if (plateW <= 48) {
            ConsoleStyle.plate(g, f_96547_, left + plateW / 2, y + 2, altLabel);
        } else {
            g.m_280430_(f_96547_, altLabel, left, y + 4, 0xFFCEC596);
        }
        ConsoleStyle.lcd(g, left + 52, y + 1, left + PANEL_W - 3, y + 15);
        // Indicator lamps only when there is room below the buttons.
        if (bot - 12 > y + 118) {
            ConsoleStyle.lamps(g, left, bot - 10, 0xFF3CDC46, 0xFFF0AA28, 0xFF5A1814);
        }
    }

    private static void drawRect(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        g.m_280509_(x1, y1, x2, y1 + 1, color);
        g.m_280509_(x1, y2 - 1, x2, y2, color);
        g.m_280509_(x1, y1, x1 + 1, y2, color);
        g.m_280509_(x2 - 1, y1, x2, y2, color);
    }

    /** Bresenham into 1px fills. */
    private static void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        // Bresenham error term: each step moves in x, y or both, depending on the doubled error.
        int err = dx - dy;
        // Caps a line at 8192 pixels, so a segment far off screen at high zoom still ends.
        for (int guard = 0; guard++ < 8192;) {
            g.m_280509_(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x1 += sx; }
            if (e2 < dx)  { err += dx; y1 += sy; }
        }
    }

    @Override
    public void m_7379_() {
        // The route is sent on every close, even when nothing changed.
        pushRoute();
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // The map view is released when the screen goes away.
        mapView.close();
    }

    @Override
    public boolean m_7043_() { return false; }
}
