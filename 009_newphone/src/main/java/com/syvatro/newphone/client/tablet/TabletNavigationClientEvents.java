/*
 * Runs the navigation HUD that follows an accepted dispatch, using TabletNavigationState as the
 * shared record of the service, dispatch id and target. The mod-bus class registers an overlay
 * that draws the HUD and then the emergency alert. The Forge-bus class handles the X key, which
 * reopens the tablet, and a client tick that clears navigation once the dispatch stops qualifying.
 * Both the tick and renderHud call tryCompleteArrival. When the player comes close enough, it
 * clears navigation, marks the dispatch on scene and shows a message, so the tick still ends
 * navigation while the HUD is hidden.
 */
package com.syvatro.newphone.client.tablet;

import com.syvatro.newphone.ResponderTabletItem;
import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.gui.PhoneGpsMapRenderer;
import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.network.EmergencyStateData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Draws the in-world navigation HUD for an accepted dispatch.
 *
 * <p>Navigation ends when the dispatch is no longer active, no longer accepted by
 * the local player, or the player reaches the scene.</p>
 */
public final class TabletNavigationClientEvents {
    /**
     * Horizontal arrival radius, compared as a squared distance in tryCompleteArrival.
     */
    public static final double ARRIVAL_RADIUS_BLOCKS = 32.0D;
    /**
     * Separate vertical limit, so standing far above or below the target within the radius does
     * not count as arrival.
     */
    public static final double ARRIVAL_MAX_VERTICAL_BLOCKS = 24.0D;

    private TabletNavigationClientEvents() {
    }

    @Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // The HUD is drawn before the alert, so the alert appears on top of the navigation
            // panel.
            event.registerAboveAll("responder_tablet_overlay", (gui, graphics, partialTick, width, height) -> {
                renderHud(graphics, width, height);
                EmergencyClientEvents.renderAlert(graphics, width);
            });
        }
    }

    @Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        @SubscribeEvent
        public static void keyInput(InputEvent.Key event) {
            // X is the global, language-independent navigation-mode toggle.
            if (event.getKey() != GLFW.GLFW_KEY_X || event.getAction() != GLFW.GLFW_PRESS) return;
            // The time gate skips an X press that lands within the delay set by begin,
            // restoreTablet or clear.
            if (TabletNavigationState.active()
                    && System.currentTimeMillis() >= TabletNavigationState.ignoreToggleUntil()) {
                TabletNavigationState.restoreTablet(Minecraft.m_91087_());
            }
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            var minecraft = Minecraft.m_91087_();
            // Runs every tick even while a screen is open and the HUD is hidden, so navigation
            // still ends when the dispatch changes.
            if (minecraft != null && TabletNavigationState.active()) {
                EmergencyService service = TabletNavigationState.service();
                EmergencyStateData.DispatchEntry entry = EmergencyClientData.find(service, TabletNavigationState.dispatchId());
                // Any one failing condition ends navigation: a lost dispatch, an inactive one, one
                // no longer accepted by this player, lost authorization, or no tablet of that
                // service in hand.
                if (minecraft.f_91074_ == null
                        || service == null
                        || entry == null
                        || !EmergencyClientData.isActive(entry)
                        || !entry.acceptedBySelf
                        || !EmergencyClientData.isAuthorized(service)
                        || !ResponderTabletItem.hasTablet(minecraft.f_91074_, service)) {
                    TabletNavigationState.clear();
                    return;
                }

                var target = TabletNavigationState.target();
                if (target == null) return;
                // If the dispatch already reports this player on scene, arrival is treated as done
                // and no second markOnScene is sent.
                if (entry.onSceneBySelf) {
                    TabletNavigationState.clear();
                    return;
                }
                tryCompleteArrival(minecraft, service, entry, target);
            }
        }
    }

    private static boolean tryCompleteArrival(Minecraft minecraft, EmergencyService service,
                                              EmergencyStateData.DispatchEntry entry, PhoneGpsState.Location target) {
        // Returns true only when arrival was completed, and renderHud relies on that to stop
        // drawing for the frame.
        if (minecraft == null || minecraft.f_91074_ == null || service == null || entry == null || target == null) return false;
        String currentDimension = minecraft.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        // Dimensions are compared by their id string, so a target in another dimension never
        // counts as arrival.
        if (!currentDimension.equals(target.dimension())) return false;
        double dy = Math.abs(minecraft.f_91074_.m_20186_() - target.y());
        if (dy > ARRIVAL_MAX_VERTICAL_BLOCKS) return false;
        double dx = minecraft.f_91074_.m_20185_() - target.x();
        double dz = minecraft.f_91074_.m_20189_() - target.z();
        // Distance is checked squared against 32² = 1024. For example, dx 20 and dz 25 give 400 +
        // 625 = 1025, which is not yet arrived.
        if (dx * dx + dz * dz > ARRIVAL_RADIUS_BLOCKS * ARRIVAL_RADIUS_BLOCKS) return false;

        // Navigation is cleared before markOnScene, so later ticks see it inactive and do not
        // repeat the arrival.
        TabletNavigationState.clear();
        EmergencyClientData.markOnScene(entry.id, service);
        minecraft.f_91074_.m_5661_(Component.m_237113_(TabletSettingsStore.text(
                "Olay yerine ulaştın • Navigasyon kapandı • ON SCENE",
                "Arrived on scene • Navigation closed • ON SCENE")), true);
        return true;
    }

    private static void renderHud(GuiGraphics graphics, int screenWidth, int screenHeight) {
        // Without navigationHud, nothing here runs, including the arrival check; the client tick
        // still performs it.
        if (!TabletNavigationState.active()
                || !TabletSettingsStore.navigationHud()
                ) return;

        var minecraft = Minecraft.m_91087_();
        // The corner HUD is hidden while any screen is open.
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) return;

        EmergencyService service = TabletNavigationState.service();
        PhoneGpsState.Location target = TabletNavigationState.target();
        if (service == null || target == null) return;

        // Repeats the tick's dispatch checks so a panel is never drawn for a dispatch that became
        // invalid since the last tick.
        EmergencyStateData.DispatchEntry entry = EmergencyClientData.find(service, TabletNavigationState.dispatchId());
        if (entry == null || !EmergencyClientData.isActive(entry) || !entry.acceptedBySelf) {
            TabletNavigationState.clear();
            return;
        }

        if (entry.onSceneBySelf) {
            TabletNavigationState.clear();
            return;
        }

        if (tryCompleteArrival(minecraft, service, entry, target)) return;

        // Police get a blue accent and any other service gets red. The same color draws the side
        // stripe, the route and the distance line.
        int accent = service == EmergencyService.POLICE ? 0xFF1E91FF : 0xFFE94B59;
        // Width is a quarter of the screen, held between 176 and 226. For example, 854 gives 213,
        // 1920 is capped at 226 and 640 is raised to 176.
        int panelW = Math.min(226, Math.max(176, screenWidth / 4));
        int panelH = 176;
        // The panel sits in the bottom-right corner with a 12-pixel margin. Its height is fixed at
        // 176, and the text rows below are offsets from top.
        int left = screenWidth - panelW - 12;
        int top = screenHeight - panelH - 12;
        int right = left + panelW;
        int bottom = top + panelH;

        graphics.m_280509_(left + 2, top + 3, right + 2, bottom + 3, 0x76000000);
        graphics.m_280509_(left, top, right, bottom, 0xF20A121A);
        graphics.m_280509_(left, top, left + 3, bottom, accent);
        graphics.m_280509_(left + 3, top, right, top + 1, 0x45FFFFFF);
        String title = service == EmergencyService.POLICE ? TabletSettingsStore.text("POLİS NAVİGASYON", "POLICE NAVIGATION") : TabletSettingsStore.text("AMBULANS NAVİGASYON", "EMS NAVIGATION");
        graphics.m_280056_(minecraft.f_91062_, title, left + 12, top + 10, 0xFFF1F6FA, false);
        graphics.m_280056_(minecraft.f_91062_, "#" + TabletNavigationState.dispatchId(), right - 48, top + 10, 0xFF8196A6, false);

        int mapLeft = left + 10;
        int mapTop = top + 30;
        int mapW = panelW - 20;
        int mapH = 104;
        // The returned projection maps world coordinates onto this map rectangle and is reused by
        // drawRoute.
        PhoneGpsMapRenderer.Projection projection = PhoneGpsMapRenderer.drawMinimap(
                graphics, minecraft, mapLeft, mapTop, mapW, mapH, 0, target, false, PhoneGpsMapRenderer.MapStyle.CONTRAST);
        // Block coordinates are taken with floor, so negative positions round toward minus
        // infinity rather than toward zero.
        PhoneGpsState.Location here = new PhoneGpsState.Location(
                minecraft.f_91074_.m_9236_().m_46472_().m_135782_().toString(),
                (int) Math.floor(minecraft.f_91074_.m_20185_()),
                (int) Math.floor(minecraft.f_91074_.m_20186_()),
                (int) Math.floor(minecraft.f_91074_.m_20189_()));
        drawRoute(graphics, projection, here, target, accent);

        String distance;
        // Across dimensions no number is shown, because coordinates from different dimensions
        // cannot be compared.
        if (!here.dimension().equals(target.dimension())) {
            distance = TabletSettingsStore.text("Farklı boyut", "Different dimension");
        } else {
            // Horizontal distance only, rounded to whole blocks; height is ignored, as it is in
            // the arrival radius.
            long blocks = Math.round(Math.hypot((double) here.x() - target.x(), (double) here.z() - target.z()));
            distance = blocks + " " + TabletSettingsStore.text("blok", "blocks");
        }
        graphics.m_280056_(minecraft.f_91062_, distance, left + 12, top + 142, accent, false);
        graphics.m_280056_(minecraft.f_91062_, TabletSettingsStore.text("X: TABLETİ AÇ", "X: OPEN TABLET"), left + 12, top + 158, 0xFF879AA8, false);
    }

    private static void drawRoute(GuiGraphics graphics, PhoneGpsMapRenderer.Projection projection,
                                  PhoneGpsState.Location here, PhoneGpsState.Location target, int color) {
        // No route is drawn across dimensions, or when the map is centred on a dimension other
        // than the player's.
        if (projection == null || here == null || target == null || !here.dimension().equals(target.dimension())) return;
        if (!here.dimension().equals(projection.center().dimension())) return;
        double x1 = projection.worldToScreenX(here.x());
        double y1 = projection.worldToScreenZ(here.z());
        double x2 = projection.worldToScreenX(target.x());
        double y2 = projection.worldToScreenZ(target.z());
        double distance = Math.hypot(x2 - x1, y2 - y1);
        // One dot every 6 screen pixels. A 30-pixel line gives 5 steps and 6 dots at t = 0, 0.2 …
        // 1, while a zero-length line still gets one step with both dots on the same point.
        int steps = Math.max(1, (int) Math.ceil(distance / 6.0D));
        for (int index = 0; index <= steps; index++) {
            double t = (double) index / (double) steps;
            int x = (int) Math.round(x1 + (x2 - x1) * t);
            int y = (int) Math.round(y1 + (y2 - y1) * t);
            // Dots outside the map rectangle are skipped, so a far target still shows the part of
            // the line that lies inside the map.
            if (projection.contains(x, y)) graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }
}
