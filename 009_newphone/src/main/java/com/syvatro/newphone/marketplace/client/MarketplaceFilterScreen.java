/*
 * Edits a private copy of the marketplace query: category, price range, currency, sort order and
 * favorites-only. Changes stay in that copy until Apply, which copies the range fields in, resets
 * the page, validates through MarketplaceManager, and only then hands the copy to the parent
 * screen and returns to it. Choosing ITEMS clears every price-based setting, and the price sorts
 * cannot be picked for it.
 */
package com.syvatro.newphone.marketplace.client;

import com.google.gson.Gson;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.marketplace.MarketplaceManager;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public final class MarketplaceFilterScreen extends MarketplaceBaseScreen {
    private final MarketplaceScreen parent;
    private final MarketplaceRequest filter;
    private final Field minimum;
    private final Field maximum;

    public MarketplaceFilterScreen(MarketplaceScreen parent, MarketplaceRequest current) {
        super("Filters");
        this.parent = parent;
        // A Gson round trip builds a separate object, so edits here touch the caller's request
        // only if they are applied.
        filter = new Gson().fromJson(new Gson().toJson(current), MarketplaceRequest.class);
        minimum = field(tr("En az", "Minimum"), filter.minPrice, 13);
        maximum = field(tr("En çok", "Maximum"), filter.maxPrice, 13);
        // Opening with ITEMS already chosen also wipes any price settings carried in.
        if (filter.category.equals("ITEMS")) clearPrices();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        begin(graphics, tr("Filtrele", "Filters"), tr("Aradığını daha kolay bul", "Find exactly what you need"), true);
        panel(graphics, 18, 108, 264, 97);
        text(graphics, tr("KATEGORİ", "CATEGORY"), 30, 121, 7, 240, 0xFFAFA99C);
        // The empty string is the unfiltered category, the same value Reset restores. Buttons go
        // three per row, so ITEMS (i = 3) starts the second row at x 28, y 171.
        String[] categories = {"", "CARS", "HOUSES", "ITEMS", "OTHERS"};
        for (int i = 0; i < categories.length; i++) {
            String value = categories[i];
            boolean active = filter.category.equals(value);
            button(graphics, category(value), 28 + (i % 3) * 84, 141 + (i / 3) * 30, 77, 24,
                    active ? 0xFFFFD451 : 0xFF292C33, active ? 0xFF15171C : 0xFFF8F3E7,
                    () -> { filter.category = value; focused = null; if (value.equals("ITEMS")) clearPrices(); });
        }

        panel(graphics, 18, 220, 264, 119);
        if (filter.category.equals("ITEMS")) {
            minimum.visible = false;
            maximum.visible = false;
            text(graphics, tr("↔ TAKAS İLANLARI", "↔ TRADE LISTINGS"), 30, 233, 9, 240, 0xFFFFD451);
            wrap(graphics, tr("Eşya ilanlarında fiyat yerine karşılıklı takas teklifleri kullanılır.",
                    "Item listings use mutual trade offers."), 30, 264, 240, 9, 4, 0xFFF8F3E7);
        } else {
            text(graphics, tr("FİYAT ARALIĞI", "PRICE RANGE"), 30, 233, 7, 240, 0xFFAFA99C);
            minimum.draw(graphics, 29, 254, 116, 29);
            maximum.draw(graphics, 155, 254, 116, 29);
            List<PhoneCurrencyIntegration.Balance> balances = MarketplaceClient.balances();
            PhoneCurrencyIntegration.Balance selected = balances.stream().filter(balance ->
                    balance.id().equals(filter.currencyId)).findFirst().orElse(null);
            button(graphics, selected == null ? tr("Para birimi: Tümü", "Currency: All") : selected.name(), 29, 294, 242, 30,
                    0xFF292C33, 0xFFFFD451, () -> {
                        if (balances.isEmpty()) return;
                        // Cycles All, then each balance, then All again. A null selection gives
                        // index -1 and picks balance 0; with three balances and the last one
                        // selected, index + 1 = 3 reaches the size and resets to empty. Nothing
                        // happens when there are no balances.
                        int index = selected == null ? -1 : balances.indexOf(selected);
                        filter.currencyId = index + 1 >= balances.size() ? "" : balances.get(index + 1).id();
                    });
        }

        panel(graphics, 18, 354, 264, 128);
        text(graphics, tr("SIRALAMA", "SORT BY"), 30, 367, 7, 240, 0xFFAFA99C);
        String[] sorts = {"NEWEST", "OLDEST", "LOWEST", "HIGHEST", "VIEWS"};
        String[] labels = {tr("En yeni", "Newest"), tr("En eski", "Oldest"), tr("En ucuz", "Lowest price"),
                tr("En pahalı", "Highest price"), tr("En çok bakılan", "Most viewed")};
        for (int i = 0; i < sorts.length; i++) {
            String value = sorts[i];
            boolean active = filter.sort.equals(value);
            // Two buttons per row, with the fifth taking the full width; the price sorts have no
            // action for ITEMS.
            button(graphics, labels[i], 29 + (i % 2) * 126, 389 + (i / 2) * 28, i == 4 ? 242 : 116, 23,
                    active ? 0xFFFFD451 : 0xFF292C33, active ? 0xFF15171C : 0xFFF8F3E7,
                    filter.category.equals("ITEMS") && (value.equals("LOWEST") || value.equals("HIGHEST")) ? null : () -> filter.sort = value);
        }

        button(graphics, (filter.favoritesOnly ? "✓ " : "○ ") + tr("Yalnızca favoriler", "Favorites only"),
                18, 497, 264, 31, filter.favoritesOnly ? 0xFFFFD451 : 0xFF292C33, filter.favoritesOnly ? 0xFF15171C : 0xFFF8F3E7,
                () -> filter.favoritesOnly = !filter.favoritesOnly);
        // Reset clears the text fields and the other settings but leaves filter.minPrice and
        // filter.maxPrice as they are; Apply overwrites those from the fields.
        button(graphics, tr("Sıfırla", "Reset"), 18, 554, 84, 33, 0xFF292C33, 0xFFF8F3E7, () -> {
            minimum.clear();
            maximum.clear();
            filter.category = "";
            filter.currencyId = "";
            filter.sort = "NEWEST";
            filter.favoritesOnly = false;
        });
        button(graphics, tr("Filtreleri uygula", "Apply filters"), 110, 554, 172, 33, 0xFFFFD451, 0xFF15171C, () -> {
            filter.minPrice = minimum.get();
            filter.maxPrice = maximum.get();
            // Results start again from page 0 under the new filter.
            filter.page = 0;
            try {
                // A failed check keeps the screen open with the message for the exception's text,
                // and the parent is not touched.
                MarketplaceManager.validateQuery(filter);
                parent.applyFilters(filter);
                PhoneNavigationState.returnTo(f_96541_, parent);
            } catch (IllegalArgumentException failure) {
                notice(MarketplaceClient.message(failure.getMessage()));
            }
        });
        finish(graphics, "", false);
    }

    /**
     * Removes every price-based setting: both fields and their stored values, the currency, and a
     * LOWEST or HIGHEST sort, which falls back to NEWEST.
     */
    private void clearPrices() {
        minimum.clear();
        maximum.clear();
        filter.minPrice = "";
        filter.maxPrice = "";
        filter.currencyId = "";
        if (filter.sort.equals("LOWEST") || filter.sort.equals("HIGHEST")) filter.sort = "NEWEST";
    }
}
