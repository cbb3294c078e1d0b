/*
 * Lets a player post a new marketplace listing or edit an existing one, prefilled from the listing
 * passed in. The input fields, category, currency and up to four photo ids are held as screen
 * state. Photos go through the gallery picker, an upload call and a polled result. The finished
 * draft is built, validated and sent as a CREATE or EDIT request. The polling method checks both
 * pending ids against MarketplaceClient results, adding ready photos and, on success, replacing
 * this screen with the listing's details; while a request is pending or kept after a timeout,
 * clicks in the form, typing and most keys are blocked, but scrolling still works.
 */
package com.syvatro.newphone.marketplace.client;

import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGalleryScreen;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public final class MarketplaceCreateListingScreen extends MarketplaceBaseScreen {
    /**
     * The listing being edited, or null when creating; it selects CREATE or EDIT, the titles, the
     * prefilled values and the expected revision.
     */
    private final MarketplaceListing original;
    private final Field title;
    private final Field price;
    private final Field description;
    private final Field location;
    /**
     * Image ids shown and sent with the listing; the picker, the upload result and the add button
     * each keep it to at most four.
     */
    private final List<String> photos = new ArrayList<>();
    private String category = "ITEMS";
    /**
     * Empty means no currency has been chosen yet, and drawing then defaults it to the first
     * balance.
     */
    private String currency = "";
    /**
     * Id returned by the current photo upload, or empty when none is pending; while it is set, no
     * other photo can be picked and submit is blocked.
     */
    private String pendingPhoto = "";
    private String requestId = "";
    /**
     * Draft that was validated and sent; it is kept after a reply timeout so a retry resends this
     * same request instead of rebuilding it from the fields.
     */
    private MarketplaceRequest submitted;
    private boolean busy;
    private long sentAt;
    private long photoSentAt;
    private int scroll;

    public MarketplaceCreateListingScreen(MarketplaceListing original) {
        super(original == null ? "Post a listing" : "Edit listing");
        this.original = original;
        title = field(tr("İlan başlığı", "Listing title"),
                original == null ? "" : original.title, 64);
        price = field("0", original == null ? "0" : Long.toString(original.price), 13);
        description = field(tr("Ne sattığını anlat…", "Describe what you are selling…"),
                original == null ? "" : original.description, 1_800);
        location = field(tr("Konum (isteğe bağlı)", "Location (optional)"),
                original == null ? "" : original.location, 64);
        // The same 103..515 band that drawing clips to and that the click and scroll handlers
        // treat as the form area.
        fieldViewportTop = 103;
        fieldViewportBottom = 515;
        if (original != null) {
            category = original.category;
            // Item listings are always submitted with a fixed trade currency, so editing one
            // starts with no currency and picks up the default balance if it is switched to a
            // priced category.
            currency = original.category.equals("ITEMS") ? "" : original.currencyId;
            photos.addAll(original.images);
        }
    }

    /**
     * True while waiting for a reply, and also after a timeout while the sent draft is still kept;
     * every input handler checks it.
     */
    private boolean locked() { return busy || submitted != null; }

    /**
     * Polls both pending ids on each call. A missing result only matters after 15 seconds: the
     * photo id is dropped, or busy is cleared while submitted stays set, so the button offers to
     * check the request.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (!pendingPhoto.isEmpty()) {
            MarketplaceClient.Result result = MarketplaceClient.result(pendingPhoto);
            if (result == null) {
                if (System.currentTimeMillis() - photoSentAt > 15_000L) {
                    pendingPhoto = "";
                    notice(tr("Fotoğraf yüklenemedi. Tekrar seçebilirsin.",
                            "Photo upload timed out. Select it again."));
                }
            } else {
                // Any other code, including PHOTO_READY when four photos are already held, is
                // shown as a notice.
                if (result.code().equals("PHOTO_READY") && photos.size() < 4) photos.add(pendingPhoto);
                else notice(MarketplaceClient.message(result.code()));
                pendingPhoto = "";
            }
        }
        if (!requestId.isEmpty()) {
            MarketplaceClient.Result result = MarketplaceClient.result(requestId);
            if (result == null) {
                if (busy && System.currentTimeMillis() - sentAt > 15_000L) {
                    busy = false;
                    notice(tr("Yanıt gecikti. Aynı ilan isteğini kontrol et.",
                            "No reply yet. Check the same listing request."));
                }
            } else {
                busy = false;
                // A result of any kind clears the draft, so after a failure the next submit
                // rebuilds it from the fields.
                submitted = null;
                requestId = "";
                if (!result.code().equals("CREATED") && !result.code().equals("UPDATED")) {
                    notice(MarketplaceClient.message(result.code()));
                } else {
                    // On CREATED or UPDATED, the details screen for the returned listing id takes
                    // this screen's place in navigation.
                    PhoneNavigationState.replaceCurrent(f_96541_, new MarketplaceListingDetailsScreen(result.listingId()));
                }
            }
        }
    }

    /**
     * Opens the gallery. The callback uploads the chosen path, records the returned id and the
     * start time for the timeout, and returns to this screen whether or not the upload threw.
     */
    private void choosePhoto() {
        if (locked() || photos.size() >= 4 || !pendingPhoto.isEmpty()) return;
        open(new ZPhoneGalleryScreen(path -> {
            try {
                pendingPhoto = MarketplaceClient.upload(path);
                photoSentAt = System.currentTimeMillis();
            } catch (RuntimeException failure) {
                notice(failure.getMessage());
            }
            PhoneNavigationState.returnTo(f_96541_, this);
        }));
    }

    /**
     * Builds a request only when no draft is kept, so after a timeout the same draft is resent
     * under a new request id. A validation failure clears the draft and shows the message for the
     * exception's text.
     */
    private void submit() {
        if (busy || !pendingPhoto.isEmpty()) return;
        try {
            if (submitted == null) {
                MarketplaceRequest request = MarketplaceClient.command(original == null ? "CREATE" : "EDIT",
                        original == null ? "" : original.id);
                request.title = title.get();
                request.price = price.get();
                request.description = description.get();
                request.location = location.get();
                request.category = category;
                request.currencyId = currency;
                request.images = new ArrayList<>(photos);
                // Item trades ignore the chosen currency and price; they are always sent as
                // newphone:trade at 0.
                if (category.equals("ITEMS")) {
                    request.currencyId = "newphone:trade";
                    request.price = "0";
                }
                // 0 for new listings; for edits, the revision carried by the listing that opened
                // this screen.
                request.expectedRevision = original == null ? 0L : original.revision;
                request.validateDraft();
                submitted = request;
            }
            requestId = MarketplaceClient.send(submitted);
            busy = true;
            sentAt = System.currentTimeMillis();
            focused = null;
        } catch (IllegalArgumentException failure) {
            submitted = null;
            notice(MarketplaceClient.message(failure.getMessage()));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        begin(graphics, original == null ? tr("İlan ver", "Post a listing") : tr("İlanı düzenle", "Edit listing"),
                tr("Sunucundaki alıcılarla buluş", "Find a buyer on your server"), true);
        // Defaults to the first balance only when no currency is set. An edited priced listing keeps
        // its stored currency.
        if (currency.isEmpty() && !MarketplaceClient.balances().isEmpty()) currency = MarketplaceClient.balances().get(0).id();

        // Clamped here as well as in the scroll handler, so base stays between 107 and 107 - 244 =
        // -137.
        scroll = Math.max(0, Math.min(scroll, 244));
        int base = 107 - scroll;
        // Hits added from this index on belong to the scrolled form and are clipped after drawing.
        int start = hits.size();
        graphics.m_280262_();
        graphics.m_280588_(x(12), y(103), x(288), y(515));

        panel(graphics, 18, base, 264, 112);
        text(graphics, tr("İLAN BİLGİLERİ", "LISTING INFORMATION"), 30, base + 12, 7, 240, 0xFFFFD451);
        title.draw(graphics, 29, base + 32, 242, 31);
        String[] categories = {"CARS", "HOUSES", "ITEMS", "OTHERS"};
        for (int i = 0; i < categories.length; i++) {
            final String target = categories[i];
            boolean active = target.equals(category);
            // Four buttons 61 apart; for example, ITEMS (i = 2) sits at x 29 + 2 * 61 = 151. None
            // act while locked.
            button(graphics, category(target), 29 + i * 61, base + 76, 57, 25,
                    active ? 0xFFFFD451 : 0xFF292C33, active ? 0xFF15171C : 0xFFF8F3E7,
                    locked() ? null : () -> { category = target; focused = null; });
        }

        panel(graphics, 18, base + 126, 264, 108);
        if (category.equals("ITEMS")) {
            // Marked invisible because this branch does not draw the price field.
            price.visible = false;
            text(graphics, tr("↔ EŞYA TAKASI", "↔ ITEM TRADING"), 30, base + 138, 9, 240, 0xFFFFD451);
            wrap(graphics, tr("İstediğin eşyaları açıklamada belirt. Oyuncular teklif gönderir; takas iki taraf onaylayınca tamamlanır.",
                    "Describe the items you want. Players send offers; the trade completes when both approve."), 30, base + 166, 240, 8, 4, 0xFFF8F3E7);
            text(graphics, tr("Banka hesabı gerekmez.", "No Bank account required."), 30, base + 218, 6, 240, 0xFFAFA99C);
        } else {
            text(graphics, tr("FİYAT VE PARA BİRİMİ", "PRICE & CURRENCY"), 30, base + 138, 7, 240, 0xFFFFD451);
            price.draw(graphics, 29, base + 158, 104, 31);
            List<PhoneCurrencyIntegration.Balance> balances = MarketplaceClient.balances();
            PhoneCurrencyIntegration.Balance selectedBalance = balances.stream()
                    .filter(balance -> balance.id().equals(currency)).findFirst().orElse(null);
            button(graphics, selectedBalance == null ? tr("Bankayı aç", "Open Bank") : selectedBalance.name(), 141, base + 158, 130, 31,
                    0xFF292C33, 0xFFF8F3E7, locked() ? null : () -> {
                        // With no balances, the button opens the Bank instead of cycling.
                        if (balances.isEmpty()) {
                            bank();
                            return;
                        }
                        // Picks the balance after the current one and wraps around. With balances
                        // A, B and C and currency B, nextIndex is 2, giving C; with C it is 3, and
                        // 3 % 3 = 0 gives A; an unknown currency leaves 0, giving A.
                        int nextIndex = 0;
                        for (int index = 0; index < balances.size(); index++) {
                            if (balances.get(index).id().equals(currency)) nextIndex = index + 1;
                        }
                        currency = balances.get(nextIndex % balances.size()).id();
                    });
            String preview = tr("Tam sayı gir", "Enter a whole amount");
            // If reading the amount or formatting it throws IllegalArgumentException, the
            // whole-amount hint is shown instead.
            try {
                preview = MarketplaceClient.format(currency, MarketplaceRequest.amount(price.get(), false));
            } catch (IllegalArgumentException ignored) {
            }
            text(graphics, preview, 30, base + 200, 9, 240, 0xFFFFD451);
            text(graphics, tr("Fiyat en küçük para birimiyle girilir.",
                    "Price is in the smallest currency unit."), 30, base + 218, 6, 240, 0xFFAFA99C);
        }

        panel(graphics, 18, base + 248, 264, 175);
        text(graphics, tr("AÇIKLAMA VE KONUM", "DESCRIPTION & LOCATION"), 30, base + 260, 7, 240, 0xFFFFD451);
        description.draw(graphics, 29, base + 280, 242, 87);
        location.draw(graphics, 29, base + 380, 242, 30);

        panel(graphics, 18, base + 437, 264, 145);
        text(graphics, tr("FOTOĞRAFLAR", "PHOTOS") + "  ·  " + photos.size() + " / 4", 30, base + 449, 7, 240, 0xFFFFD451);
        for (int i = 0; i < photos.size(); i++) {
            final int index = i;
            photo(graphics, photos.get(i), 29 + i * 61, base + 470, 56, 51);
            // Each photo's hit spans its 56 by 51 thumbnail and removes that index; none are added
            // while locked.
            if (!locked()) hits.add(new Hit(29 + i * 61, base + 470, 85 + i * 61, base + 521,
                    () -> photos.remove(index)));
        }
        // The add slot follows the last photo and shows an ellipsis without an action while an
        // upload is pending.
        if (photos.size() < 4) {
            button(graphics, pendingPhoto.isEmpty() ? "+" : tr("…", "…"),
                    29 + photos.size() * 61, base + 470, 56, 51, 0xFF292C33, 0xFFFFD451,
                    pendingPhoto.isEmpty() && !locked() ? this::choosePhoto : null);
        }
        text(graphics, tr("Galeriden seç · kaldırmak için dokun", "Choose from Gallery · tap to remove"), 30, base + 534, 6, 240, 0xFFAFA99C);
        text(graphics, category.equals("ITEMS") ? tr("↔ Eşya takasına açık", "↔ Item trades available")
                : tr("Satıcıyla mesajlaşarak anlaş", "Contact the seller to arrange a sale"), 30, base + 550, 8, 240, 0xFFFFD451);
        wrap(graphics, tr("Eşya ilanlarında oyuncular takas isteği gönderebilir.", "Players can send trade requests on item listings."), 20, base + 597, 260, 8, 3, 0xFFAFA99C);

        // Clip the hit areas added while scrolling to the visible viewport
        for (int i = hits.size() - 1; i >= start; i--) {
            // For example, a hit with t() 90 and b() 130 becomes 103 to 130, while one with both
            // values above 515 clamps to an empty span and is removed.
            Hit hit = hits.get(i);
            int clippedTop = Math.max(103, hit.t());
            int clippedBottom = Math.min(515, hit.b());
            if (clippedBottom <= clippedTop) hits.remove(i);
            else hits.set(i, new Hit(hit.l(), clippedTop, hit.r(), clippedBottom, hit.action()));
        }
        graphics.m_280262_();
        graphics.m_280618_();
        // The footer is drawn after clipping ends, so the submit button never scrolls or gets cut
        // off.
        graphics.m_280509_(x(3), y(521), x(297), y(591), 0xFF15171C);
        text(graphics, tr("Hazır olduğunda ilanını paylaş.", "Publish when your listing is ready."), 20, 532, 7, 259, 0xFFAFA99C);
        // Label order: Saving while awaiting a reply, Check request once a sent draft has outlived
        // its timeout, otherwise Publish or Save depending on original. The action is missing
        // while busy or while a photo is uploading.
        button(graphics, busy ? tr("Kaydediliyor…", "Saving…") : submitted != null
                        ? tr("İsteği kontrol et", "Check request") : original == null
                        ? tr("İlanı yayınla", "Publish listing") : tr("Değişiklikleri kaydet", "Save changes"),
                18, 551, 264, 36, 0xFFFFD451, 0xFF15171C, !busy && pendingPhoto.isEmpty() ? this::submit : null);
        finish(graphics, "POST", false);
    }

    /**
     * While locked, clicks inside the form area are consumed so nothing there reacts; clicks
     * outside it still pass on.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (locked() && inside(mouseX, mouseY, 12, 103, 288, 515)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Every typed character is consumed while locked.
        return locked() || super.m_5534_(character, modifiers);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // While locked, only key code 256 reaches the base handler.
        if (locked() && key != 256) return true;
        return super.m_7933_(key, scanCode, modifiers);
    }

    /**
     * Works even while locked. Each unit of delta moves 30 pixels, with positive delta scrolling
     * up; for example, scroll 40 with delta 1 becomes 10, always clamped to 0..244.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inside(mouseX, mouseY, 12, 103, 288, 515)) {
            scroll = Math.max(0, Math.min(244, scroll + (int) (-delta * 30)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

}
