/*
 * Shows a paged, scrollable list of marketplace listings and keeps one MarketplaceRequest, query,
 * in step with the on-screen controls. The search field, the category or status tabs, the filter
 * screen and the page arrows all edit query, usually reset page and scroll, and then call refresh,
 * which sends query through MarketplaceClient. Drawing reads whatever MarketplaceState the client
 * holds at that moment, so new results show on a later frame once a reply has arrived. The section
 * string given at construction picks the title, the tab row and the footer highlight.
 */
package com.syvatro.newphone.marketplace.client;

import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;
import com.syvatro.newphone.marketplace.data.MarketplaceState;
import com.syvatro.newphone.marketplace.trade.TradeClient;
import com.syvatro.newphone.marketplace.trade.TradeScreen;

import net.minecraft.client.gui.GuiGraphics;

public class MarketplaceScreen extends MarketplaceBaseScreen {
    /**
     * This is edited in place and handed to MarketplaceFilterScreen, so the current filters are
     * kept between requests.
     */
    final MarketplaceRequest query = new MarketplaceRequest();
    private final Field search = field(tr("İlan ara…", "Search listings…"), "", 100);
    private int scroll;
    private int ticks;
    /**
     * This holds the last search text sent; m_86600_ compares it with the field to spot edits that
     * have not been sent yet.
     */
    private String sentSearch = "";

    public MarketplaceScreen() { this("MARKET"); }
    protected MarketplaceScreen(String section) { super("Marketplace"); query.section = section; }

    @Override protected void m_7856_() {
        super.m_7856_();
        refresh();
    }
    /**
     * Every control change ends here: the current search text is copied into query and recorded as
     * sent, requestId is blanked, and the request goes out.
     */
    void refresh() {
        query.search = search.get();
        sentSearch = query.search;
        query.requestId = "";
        MarketplaceClient.send(query);
    }
    /**
     * Only the filter fields are copied from filters; section, status and search stay as they
     * were, and the list restarts at page 0.
     */
    void applyFilters(MarketplaceRequest filters) {
        query.category = filters.category; query.currencyId = filters.currencyId;
        query.minPrice = filters.minPrice; query.maxPrice = filters.maxPrice;
        query.sort = filters.sort; query.favoritesOnly = filters.favoritesOnly;
        query.page = 0; scroll = 0; refresh();
    }
    @Override public void m_86600_() {
        super.m_86600_();
        // This debounces typing, so a changed search is sent only after 350 ms with no edit.
        // Typing at 200 ms intervals sends nothing until the typing pauses. Resetting ticks pushes
        // the next automatic refresh a full 80 calls away.
        if (!search.get().equals(sentSearch) && System.currentTimeMillis() - search.changedAt > 350) {
            query.page = 0; scroll = 0; refresh(); ticks = 0;
            return;
        }
        // With no pending search, the list reloads by itself on every 80th call.
        if (++ticks >= 80) { ticks = 0; refresh(); } // periodic refresh
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        String title = switch (query.section) { case "MINE" -> tr("İlanlarım", "My listings"); case "FAVORITES" -> tr("Favoriler", "Favorites"); case "PURCHASES" -> tr("Alışverişlerim", "Purchases"); default -> "Marketplace"; };
        begin(g, title, tr("Sunucunun pazarı · Al, sat, keşfet", "Your server's market · Buy, sell, explore"), !query.section.equals("MARKET"));
        MarketplaceState s = MarketplaceClient.state();
        panel(g, 18, 103, 176, 32); text(g, tr("CÜZDAN", "WALLET"), 29, 109, 6, 64, -5264996);
        String balance = MarketplaceClient.balances().isEmpty() ? tr("Bankayı aç", "Open Bank") :
                MarketplaceClient.balances().get(0).formatted();
        text(g, balance, 29, 121, 8, 126, -11183);
        button(g, "›", 158, 107, 27, 24, -14078925, -11183, this::bank);
        button(g, tr("↔ Takas", "↔ Trade") + (TradeClient.unread() > 0 ? " · 1" : ""), 202, 103, 80, 32, -11183, -15395044, () -> open(new TradeScreen()));
        search.draw(g, 18, 146, 203, 33); button(g, tr("Filtre", "Filter"), 229, 146, 53, 33, -14078925, -11183, () -> open(new MarketplaceFilterScreen(this, query)));
        if (query.section.equals("MINE")) {
            String[] values = {"ACTIVE", "SOLD", "EXPIRED", "UNAVAILABLE", "REVIEW"};
            String[] labels = {tr("Aktif", "Active"), tr("Satıldı", "Sold"), tr("Doldu", "Expired"), tr("Kapalı", "Off"), tr("İnceleme", "Review")};
            // In the MINE section, status tabs replace the category row, and each lambda captures
            // its own value.
            for (int i = 0; i < values.length; i++) { String value = values[i]; boolean active = query.status.equals(value);
                button(g, labels[i], 18 + i * 54, 192, 50, 25, active ? -11183 : -14078925, active ? -15395044 : -5264996, () -> { query.status = value; query.page = 0; scroll = 0; refresh(); }); }
        } else for (int i = 0; i < 4; i++) {
            String category = new String[]{"CARS", "HOUSES", "ITEMS", "OTHERS"}[i]; boolean active = query.category.equals(category);
            button(g, category(category), 18 + i * 67, 192, 63, 25, active ? -11183 : -14078925, active ? -15395044 : -5264996, () -> {
                // Pressing the active category clears it. Choosing ITEMS drops the currency and
                // price bounds and turns a price sort back into NEWEST, so no price filter carries
                // over.
                query.category = active ? "" : category; if (query.category.equals("ITEMS")) { query.currencyId = ""; query.minPrice = ""; query.maxPrice = ""; if (query.sort.equals("LOWEST") || query.sort.equals("HIGHEST")) query.sort = "NEWEST"; }
                query.page = 0; scroll = 0; refresh();
            });
        }
        g.m_280262_(); g.m_280588_(x(12), y(226), x(288), y(518));
        // Cards are 127 apart and the view is 292 high (226 to 518), so scroll is clamped to fit
        // the list. With 3 listings, scroll can go up to 3*127-292 = 89, and with fewer it stays
        // 0. This also undoes wheel scrolling past either end.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, s.listings.size() * 127 - 292)));
        if (s.listings.isEmpty()) {
            // A receivedAt of 0 means no reply has come yet, so the screen shows loading instead
            // of an empty result.
            panel(g, 18, 262, 264, 205); text(g, MarketplaceClient.receivedAt == 0 ? tr("İlanlar yükleniyor…", "Loading listings…") : tr("Henüz bir ilan yok", "No listings found"), 35, 301, 14, 230, -461849);
            wrap(g, tr("Kategoriyi veya filtreleri değiştir. İlk ilanı sen verebilirsin.", "Try a different category or filter. You can post the first listing."), 35, 338, 229, 8, 3, -5264996);
            if (MarketplaceClient.receivedAt != 0) button(g, tr("+ İlan ver", "+ Post a listing"), 35, 410, 230, 34, -11183, -15395044, () -> open(new MarketplaceCreateListingScreen(null)));
        }
        // Cards whose 119-high box lies fully outside 226 to 518 are skipped.
        for (int i = 0; i < s.listings.size(); i++) { int cardY = 227 + i * 127 - scroll; if (cardY + 119 < 226 || cardY > 518) continue; card(g, s.listings.get(i), cardY); }
        g.m_280262_(); g.m_280618_();
        // The back arrow gets a null action on the first page. Both arrows step from the page in
        // the state, not from query.page.
        button(g, "‹", 18, 526, 34, 24, -14078925, -11183, s.page > 0 ? () -> { query.page = s.page - 1; scroll = 0; refresh(); } : null);
        // Pages hold 12 listings and the count rounds up: 25 listings give (25+11)/12 = 3 pages,
        // and 0 listings still shows 1.
        text(g, (s.page + 1) + " / " + Math.max(1, (s.total + 11) / 12) + "  ·  " + s.total + tr(" ilan", " listings"), 66, 534, 7, 168, -5264996);
        button(g, "›", 248, 526, 34, 24, -14078925, -11183, s.hasMore ? () -> { query.page = s.page + 1; scroll = 0; refresh(); } : null);
        finish(g, query.section.equals("MINE") ? "MINE" : "MARKET", true);
    }

    private void card(GuiGraphics g, MarketplaceListing l, int cardY) {
        // The hit area is clamped to the visible list, so a partly hidden card cannot be clicked
        // outside it.
        panel(g, 18, cardY, 264, 119); hits.add(new Hit(18, Math.max(226, cardY), 282, Math.min(518, cardY + 119), () -> open(new MarketplaceListingDetailsScreen(l.id))));
        photo(g, l.images.isEmpty() ? "" : l.images.get(0), 25, cardY + 9, 88, 99);
        wrap(g, l.title, 124, cardY + 11, 112, 10, 2, -461849); wrap(g, l.description, 124, cardY + 42, 146, 7, 1, -5264996);
        text(g, listingPrice(l), 124, cardY + 61, 12, 144, -11183); text(g, l.ownerName, 124, cardY + 83, 7, 144, -5264996); text(g, l.location.isBlank() ? category(l.category) : l.location, 124, cardY + 103, 6, 64, -5264996);
        g.m_280262_();
        if (!l.status.equals("ACTIVE")) { box(g, 29, cardY + 13, 76, 18, -15395044); text(g, status(l.status), 34, cardY + 19, 6, 66, -11183); }
        else if (System.currentTimeMillis() - l.createdAt < 86_400_000) { box(g, 29, cardY + 13, 36, 18, -11183); text(g, tr("YENİ", "NEW"), 34, cardY + 19, 6, 27, -15395044); }
        clippedButton(g, l.favorite ? "♥" : "♡", 246, cardY + 7, 28, 26, -14078925, l.favorite ? -11183 : -5264996, () -> MarketplaceClient.favorite(l));
        // The seller sees Manage, which opens the details screen, while anyone else gets Message,
        // which contacts the seller.
        boolean own = l.ownerUuid.equals(MarketplaceClient.state().selfUuid);
        clippedButton(g, own ? tr("Yönet", "Manage") : tr("Mesaj", "Message"), 196, cardY + 95, 77, 18, -14078925, -11183, () -> { if (own) open(new MarketplaceListingDetailsScreen(l.id)); else MarketplaceClient.contact(l); });
    }
    /**
     * This skips buttons lying fully outside the list area. Otherwise it replaces the last entry
     * in hits, taken as the one button just added, with a copy whose top and bottom are clamped to
     * 226 and 518.
     */
    private void clippedButton(GuiGraphics g, String label, int bx, int by, int bw, int bh, int bg, int fg, Runnable action) {
        if (by >= 518 || by + bh <= 226) return; button(g, label, bx, by, bw, bh, bg, fg, action);
        Hit hit = hits.remove(hits.size() - 1); hits.add(new Hit(hit.l(), Math.max(226, hit.t()), hit.r(), Math.min(518, hit.b()), hit.action()));
    }
    /**
     * A wheel delta of 1 lowers scroll by 35, and the next draw clamps the result.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) { if (inside(mx, my, 12, 226, 288, 518)) { scroll += (int) (-delta * 35); return true; } return super.m_6050_(mx, my, delta); }
}
