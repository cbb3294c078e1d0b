/*
 * Renders the Duo home screen in DuoLayout surface units: title, date, a notification card with
 * the attention count, a paged 18-slot app grid, a fixed dock and page dots. A click only records
 * a pending launch; a later tick opens the app once 160 ms have passed, or at once when animations
 * are off, while an overlay fades over the grid. Scrolling and arrow keys change pages.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneTimeDisplay;
import com.syvatro.newphone.client.settings.PhoneAppLayoutStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.MPhoneAppIconRenderer;
import com.syvatro.newphone.client.zphone.gui.ZPhoneNotificationCenterScreen;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class DuoHomeScreen extends AbstractZPhoneScreen {
    private static final int PAGE_SIZE = 18;
    /**
     * The dock is fixed here, independent of the layout store's dock list that apps() puts at the
     * head of the grid.
     */
    private static final List<PhoneApp> DOCK = List.of(PhoneApp.PHONE, PhoneApp.MESSAGES, PhoneApp.GALLERY, PhoneApp.MARKETPLACE);
    private int page;
    /**
     * Non-null while a launch waits for the tick handler; it blocks clicks and paging.
     */
    private PhoneApp launching;
    private long launchAt;

    public DuoHomeScreen() { this(0); }
    public DuoHomeScreen(int page) { super(Component.m_237113_("iPhone Duo")); this.page = Math.max(0, page); }
    public int currentPage() { return page; }

    /**
     * Store dock apps come first, then visible home apps; the linked set drops repeats while
     * keeping that order.
     */
    private List<PhoneApp> apps() { LinkedHashSet<PhoneApp> all = new LinkedHashSet<>(PhoneAppLayoutStore.dockApps()); all.addAll(PhoneAppLayoutStore.visibleHomeApps()); return List.copyOf(all); }
    /**
     * Clearing launching before opening the app keeps later ticks from opening it again.
     */
    @Override public void m_86600_() { super.m_86600_(); if (launching != null && System.currentTimeMillis() - launchAt >= (PhoneSettingsStore.animationsEnabled() ? 160 : 0)) { PhoneApp app = launching; launching = null; ZPhoneClient.openSharedApp(app, this); } }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g); drawWallpaper(g); drawStatusBar(g);
        DuoLayout.Surface s = DuoInterface.layout(f_96543_, f_96544_);
        DuoInterface.text(g, s, "iPhone Duo", 31, 66, 27, 340, 0xFFF4F6FC);
        String date = PhoneSettingsStore.useMinecraftTime() ? PhoneTimeDisplay.dayLabel() : LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM", PhoneSettingsStore.locale()));
        DuoInterface.text(g, s, date, 32, 106, 9, 260, 0xFFA8B1C1);
        DuoInterface.round(g, s, 366, 65, 219, 70, 21, 0xBD222D42);
        DuoInterface.text(g, s, DuoInterface.tr("Bildirimler", "Notifications"), 384, 82, 10, 180, 0xFFA8B1C1);
        DuoInterface.text(g, s, Integer.toString(totalAttentionCount()), 384, 103, 17, 180, 0xFFF4F6FC);
        // Clamps page to the last page: 20 apps give (20 - 1) / 18 = 1, and an empty list gives 0.
        List<PhoneApp> apps = apps(); page = Math.min(page, Math.max(0, (apps.size() - 1) / PAGE_SIZE));
        // Draws only this page's icons: page 1 of 20 apps shows min(18, 20 - 18) = 2 icons, in
        // slots 0 and 1.
        for (int i = 0; i < Math.min(PAGE_SIZE, apps.size() - page * PAGE_SIZE); i++) drawIcon(g, s, apps.get(page * PAGE_SIZE + i), DuoLayout.appIcon(i), mx, my);
        DuoInterface.round(g, s, 106, 493, 408, 87, 27, 0xA6B6C7EC);
        for (int i = 0; i < DOCK.size(); i++) drawIcon(g, s, DOCK.get(i), DuoLayout.dockIcon(i), mx, my);
        // Ceiling division with at least one dot: 20 apps give 2 pages, and no apps give 1.
        int pages = Math.max(1, (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Dots sit 14 units apart, starting half the row to the left of x = 310; with 2 pages they
        // land at 296 and 310.
        for (int i = 0; i < pages; i++) DuoInterface.round(g, s, 310 - pages * 14 / 2 + i * 14, 478, 6, 6, 3, i == page ? 0xFFF4F6FC : 0x6696A3BD);
        // The overlay alpha eases from 0 to 60 over 160 ms, so at 80 ms it is 30, and it is placed
        // in the top byte of the colour.
        if (launching != null && PhoneSettingsStore.animationsEnabled()) { int alpha = (int) (DuoAnimation.ease((System.currentTimeMillis() - launchAt) / 160.0F) * 60.0F); DuoInterface.round(g, s, 20, 148, 580, 321, 23, alpha << 24 | 0x00D9E4FF); }
        drawFrame(g);
    }

    private void drawIcon(GuiGraphics g, DuoLayout.Surface s, PhoneApp app, DuoLayout.Region r, int mx, int my) {
        boolean hover = s.inside(mx, my, r); int shift = hover ? -2 : 0;
        MPhoneAppIconRenderer.draw(g, app, s.x(r.x()), s.y(r.y() + shift), s.size(r.width()), hover);
        DuoInterface.text(g, s, app.displayName(), r.x() - 9, r.y() + 65, 8, r.width() + 18, 0xFFF4F6FC);
        // Only Messages and Marketplace get badges; the Messages badge sums the unread counts of
        // every message peer.
        int unread = app == PhoneApp.MESSAGES ? PhoneClientData.sortedMessagePeers().stream().mapToInt(p -> PhoneClientData.unreadCount(p.uuid)).sum() : app == PhoneApp.MARKETPLACE ? MarketplaceClient.unread() : 0;
        if (unread > 0) { DuoInterface.round(g, s, r.x() + 43, r.y() - 4, 22, 19, 9, 0xFFFF536E); DuoInterface.text(g, s, unread > 99 ? "99+" : Integer.toString(unread), r.x() + 47, r.y() + 1, 7, 15, 0xFFF4F6FC); }
    }

    /**
     * Returns true even when nothing is hit, so every click on the home screen is consumed; right
     * clicks and clicks during a pending launch do nothing.
     */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (super.m_6375_(mx, my, button)) return true;
        if (button != 0 || launching != null) return true;
        DuoLayout.Surface s = DuoInterface.layout(f_96543_, f_96544_); List<PhoneApp> apps = apps();
        if (s.inside(mx, my, DuoLayout.HOME_NOTIFICATIONS)) { PhoneNavigationState.open(f_96541_, this, new ZPhoneNotificationCenterScreen()); return true; }
        for (int i = 0; i < Math.min(PAGE_SIZE, apps.size() - page * PAGE_SIZE); i++) if (s.inside(mx, my, DuoLayout.appIcon(i))) { launch(apps.get(page * PAGE_SIZE + i)); return true; }
        for (int i = 0; i < DOCK.size(); i++) if (s.inside(mx, my, DuoLayout.dockIcon(i))) { launch(DOCK.get(i)); return true; }
        return true;
    }
    private void launch(PhoneApp app) { launching = app; launchAt = System.currentTimeMillis(); }
    /**
     * A negative delta moves to the next page and a positive one to the previous page, clamped to
     * the valid range; the key handler below feeds it -1 for right and 1 for left.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) { if (launching == null) page = Math.max(0, Math.min(Math.max(0, (apps().size() - 1) / PAGE_SIZE), page + (delta < 0.0 ? 1 : -1))); return true; }
    // Right/left arrow keys page like scrolling.
    @Override public boolean m_7933_(int key, int scan, int modifiers) { if (key == 262 || key == 263) return m_6050_(0, 0, key == 262 ? -1.0 : 1.0); return super.m_7933_(key, scan, modifiers); }
}
