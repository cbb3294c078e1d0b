/*
 * Runs the phone's moderation panel, where a manager lists players, opens one, and changes that
 * player's per-app bans or moderator role. All state lives in the PhoneAdminSession `view`: each
 * tick merges the latest PhoneModerationClient response into it, and every outgoing request is
 * built by `view.begin` and sent as JSON through PhoneNetwork. The screen is in one of three
 * modes, checked in this order: a confirmation overlay when `confirmation` is set, the player list
 * when nothing is selected, and otherwise the detail page. Render code and the input handlers use
 * the same design-space rectangles, so a button's drawn box and its click box have to be changed
 * together. Ban and role changes always go through a confirmation, and `apply` checks permission
 * again before sending.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.google.gson.Gson;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneTextField;
import com.syvatro.newphone.client.moderation.PhoneAdminSession;
import com.syvatro.newphone.client.moderation.PhoneModerationClient;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.moderation.PhoneModerationRequest;
import com.syvatro.newphone.moderation.PhoneModerationState;
import com.syvatro.newphone.network.PhoneNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneAdminScreen extends AbstractZPhoneScreen {
    private static final int BG = 0xFF0C1019, CARD = 0xFF171E2B, RAISED = 0xFF202B3D, TEXT = 0xFFF2F5FC;
    private static final int MUTED = 0xFF96A6BD, BLUE = 0xFF8BAFFF, GREEN = 0xFF67DDB0, RED = 0xFFFF909F, LINE = 0xFF2B384C;
    /**
     * PLATFORMS and APP_NAMES are read by the same index, so entry i of both must describe one
     * app. PLATFORMS holds the id sent to the server and APP_NAMES holds the label shown. The
     * detail loops run over exactly three indices, which matches the three entries here.
     */
    private static final List<String> PLATFORMS = List.of("BLOCKPOST", "BLOCKGRAM", "TINDER");
    private static final List<String> APP_NAMES = List.of("BlockPost", "Lumi", "Minder");
    private final PhoneAdminSession view = new PhoneAdminSession();
    private PhoneTextField search;
    /**
     * When this is non-null the overlay is drawn in place of the page, and it takes all clicks,
     * typed characters and drags.
     */
    private Confirmation confirmation;
    /**
     * Counts ticks since the last request was sent. `send` resets it, so the automatic refresh
     * fires about 100 ticks after any request, not on a fixed clock.
     */
    private int refreshTicks;
    /**
     * Saved on each render so that `button` and the row hover checks, which take no mouse
     * arguments, can test hover.
     */
    private int mouseX;
    private int mouseY;

    /**
     * `action` is "BAN" or "ROLE". `platform` is empty for ROLE. `enabled` is true for ban or
     * appoint and false for unban or remove. `label` is the localised title shown in the overlay.
     */
    private record Confirmation(String action, String platform, boolean enabled, String label) {}

    public ZPhoneAdminScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("Yönetim", "Admin Panel")));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The text field is rebuilt every time this runs, so the typed text and the focus are
        // copied over from the old field. On the very first run there is no field yet, so the
        // draft starts from the last query.
        String draft = search == null ? view.query : search.getValue();
        boolean focused = search != null && search.isFocused();
        search = new PhoneTextField(178, 18, 64);
        search.setHint(text("İsim veya UUID ara", "Search name or UUID"));
        search.setValue(draft);
        search.setFocused(focused);
        // The first list request goes out only when nothing has been loaded and no request is
        // pending, so rebuilding the screen does not send duplicate requests.
        if (!view.loaded && !view.busy()) requestList(0);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Once manage permission is gone, the session is cleared and any open confirmation is
        // dropped on every tick. Nothing is sent until permission returns.
        if (!PhoneModerationClient.canManage()) {
            view.clear(); confirmation = null; return;
        }
        view.accept(PhoneModerationClient.response());
        // When `expire` reports true, the pending confirmation is dropped so a stale overlay
        // cannot be applied.
        if (view.expire(System.nanoTime())) confirmation = null;
        // The automatic refresh needs all of these: 100 ticks have passed, nothing is pending, no
        // overlay is open, and the current data is fresh. On the list page it also needs the
        // search text to equal the last submitted query. Example: the query was "ab" and the user
        // has typed "abc" without submitting, so no refresh is sent and the unsubmitted text is
        // not committed.
        if (++refreshTicks >= 100 && !view.busy() && confirmation == null && view.fresh) {
            if (view.selected != null) send(view.begin("DETAIL", System.nanoTime()));
            else if (search.getValue().trim().equals(view.query)) requestList(view.page);
        }
    }

    private void send(PhoneModerationRequest request) {
        // A null request or a lost permission sends nothing and leaves `refreshTicks` unchanged.
        if (request == null || !PhoneModerationClient.canManage()) return;
        refreshTicks = 0;
        // Every panel request uses the same "MOD_PANEL" action with an empty second argument. The
        // request body is the Gson JSON of the request object.
        PhoneNetwork.sendAction("MOD_PANEL", "", new Gson().toJson(request));
    }

    private void requestList(int page) {
        // `view.query` and `view.page` are left untouched while a request is pending, so a later
        // response still lines up with the query it was sent for.
        if (view.busy()) return;
        String query = search.getValue().trim();
        // The requested page is kept only while the search text is unchanged, and negative pages
        // are clamped to 0. Example: with query "ab", `requestList(4)` while the field still reads
        // "ab" sets page 4, but if the field reads "abc" it sets page 0.
        view.page = query.equals(view.query) ? Math.max(0, page) : 0;
        view.query = query;
        send(view.begin("LIST", System.nanoTime()));
    }

    private void select(PhoneModerationState.Player player) {
        view.selected = player;
        // Clearing `fresh` keeps the ban and role buttons disabled until a detail response marks
        // the data fresh again, since `canBan` and `canRole` both require it.
        view.fresh = false;
        view.notice = "";
        // Focus is removed so that later keystrokes do not edit the hidden search field.
        search.setFocused(false);
        send(view.begin("DETAIL", System.nanoTime()));
    }

    /**
     * Each call undoes one level in this order: it closes the overlay, then leaves to home from
     * the list, then returns from the detail page to the list. Leaving the detail page is blocked
     * while a request is pending, and it reloads the page that was last shown.
     */
    private void back() {
        if (confirmation != null) { confirmation = null; return; }
        if (view.selected == null) { PhoneNavigationState.goHome(f_96541_); return; }
        if (view.busy()) return;
        view.selected = null;
        view.notice = "";
        requestList(view.page);
    }

    private boolean canBan(String platform) {
        PhoneModerationState.Player player = view.selected;
        // A platform that is already banned can always be unbanned, even for an operator or
        // moderator. A new ban is allowed only for a plain player. Example: a moderator banned on
        // "TINDER" gets an enabled Unban button there, but a disabled "Protected" button on the
        // other two apps.
        return player != null && view.fresh && !view.busy() && (player.bans.contains(platform) || (!player.operator && !player.moderator));
    }

    private boolean canRole() {
        // Role changes need the viewer to be an operator and the target not to be one. Like bans,
        // they also need fresh data and no pending request.
        return view.selected != null && !view.selected.operator && view.fresh && !view.busy()
                && PhoneModerationClient.state().operator;
    }

    private void apply() {
        if (confirmation == null || view.busy() || view.selected == null) return;
        // Permission is checked again here because tick updates may have changed the selected
        // player or the viewer's rights since the overlay opened. If the check fails, the overlay
        // closes without sending anything.
        if (confirmation.action.equals("ROLE") ? !canRole() : !canBan(confirmation.platform)) {
            confirmation = null; return;
        }
        // The request from `begin` carries the action, and the confirmed platform and flag are set
        // on it afterwards. The confirmation is cleared before sending so the overlay closes right
        // away.
        PhoneModerationRequest request = view.begin(confirmation.action, System.nanoTime());
        request.platform = confirmation.platform;
        request.enabled = confirmation.enabled;
        confirmation = null;
        view.notice = "";
        send(request);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The mouse position is stored before any drawing, because the helpers read these fields
        // to decide hover.
        mouseX = mx;
        mouseY = my;
        m_280273_(g);
        g.m_280509_(x(0), y(0), x(300), y(610), BG);
        g.m_280024_(x(0), y(35), x(300), y(195), 0xFF192944, BG);
        drawStatusBar(g);
        // Without manage permission only the access-denied label and the frame are drawn, whatever
        // state the session is in.
        if (!PhoneModerationClient.canManage()) {
            label(g, text("Yetkin yok", "Access denied"), 150, 265, 15, 240, RED, true);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        // The overlay replaces the list or detail content instead of drawing on top of it, and the
        // status notice is not shown while it is open.
        if (confirmation != null) renderConfirmation(g);
        else if (view.selected == null) { renderList(g, partial); renderNotice(g); }
        else { renderDetail(g); renderNotice(g); }
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void renderList(GuiGraphics g, float partial) {
        label(g, text("Yönetim", "Admin Panel"), 22, 57, 23, 188, TEXT, false);
        pill(g, 222, 57, 278, 77, PhoneModerationClient.state().operator ? "OP" : "MOD", 0xFF293E63, BLUE);
        label(g, text("Topluluğunu yönet", "Manage your community"), 23, 87, 8, 245, MUTED, false);

        stat(g, 22, text("OYUNCU", "PLAYERS"), view.total, TEXT);
        stat(g, 110, text("ÇEVRİMİÇİ", "ONLINE"), view.online, GREEN);
        stat(g, 198, text("BANLI", "RESTRICTED"), view.restricted, RED);

        // The outer box is drawn one unit larger than the inner card and changes colour when the
        // field is focused, which makes a border that shows focus.
        box(g, 22, 158, 278, 195, 11, search.isFocused() ? LINE : CARD);
        box(g, 23, 159, 277, 194, 10, CARD);
        g.m_280168_().m_85836_();
        // The field is drawn at a translated and scaled pose, so the mouse position is moved into
        // the field's own unscaled space with the same offset and scale. The click and drag
        // handlers repeat this mapping.
        g.m_280168_().m_252880_(x(34), y(171), 0);
        float scale = searchScale();
        g.m_280168_().m_85841_(scale, scale, 1);
        search.render(g, (int) ((mouseX - x(34)) / scale), (int) ((mouseY - y(171)) / scale), partial);
        g.m_280168_().m_85849_();
        button(g, 228, 164, 271, 189, text("Ara", "Find"), 0xFF304C7C, BLUE, !view.busy());

        label(g, text("OYUNCULAR", "PLAYERS"), 23, 207, 7, 130, MUTED, false);
        label(g, view.busy() ? text("Güncelleniyor…", "Updating…") : text("Detay için seç", "Select to manage"), 211, 207, 7, 130, MUTED, true);

        if (view.players.isEmpty()) {
            box(g, 22, 229, 278, 402, 16, CARD);
            avatar(g, "?", 128, 251, 44, 0xFF293C5A);
            label(g, !view.loaded ? text("Liste yükleniyor", "Loading players") : text("Oyuncu bulunamadı", "No players found"), 150, 315, 12, 220, TEXT, true);
            label(g, text("İsim veya UUID ile arayabilirsin", "Search by name or UUID"), 150, 344, 8, 220, MUTED, true);
        }
        // At most eight rows are drawn, each 34 units tall on a 37-unit pitch starting at 224. For
        // example, row 7 spans 483 to 517. The click handler uses the same arithmetic to hit-test
        // rows.
        for (int i = 0; i < Math.min(8, view.players.size()); i++) {
            PhoneModerationState.Player player = view.players.get(i);
            int top = 224 + i * 37;
            boolean hover = confirmation == null && !view.busy() && inside(mouseX, mouseY, 22, top, 278, top + 34);
            box(g, 22, top, 278, top + 34, 9, hover ? RAISED : CARD);
            avatar(g, initial(player.name), 29, top + 5, 24, player.operator ? 0xFF3C3759 : 0xFF273B54);
            fillCircle(g, x(51), y(top + 27), size(3), player.online ? GREEN : 0xFF647189);
            label(g, shortName(player.name, 20), 62, top + 5, 9, 148, TEXT, false);
            label(g, role(player) + " · " + text(player.online ? "Çevrimiçi" : "Çevrimdışı", player.online ? "Online" : "Offline"), 62, top + 21, 6, 158, MUTED, false);
            // The red pill shows how many platforms the player is banned on. It is hidden when
            // there are none.
            if (!player.bans.isEmpty()) pill(g, 225, top + 8, 256, top + 26, Integer.toString(player.bans.size()), 0xFF422B3B, RED);
            label(g, "›", 265, top + 11, 10, 12, MUTED, true);
        }
        button(g, 22, 529, 63, 560, "‹", RAISED, BLUE, !view.busy() && view.page > 0);
        // Pages are stored from 0 but shown from 1, so page 0 of 3 reads "1 / 3".
        label(g, (view.page + 1) + " / " + view.pages, 116, 540, 9, 92, TEXT, true);
        button(g, 170, 529, 231, 560, text("Yenile", "Refresh"), RAISED, BLUE, !view.busy());
        button(g, 240, 529, 278, 560, "›", RAISED, BLUE, !view.busy() && view.page + 1 < view.pages);
    }

    private void stat(GuiGraphics g, int left, String title, int number, int color) {
        box(g, left, 107, left + 80, 146, 10, 0xFF1A2639);
        // A dash is shown until the first list has loaded, so a zero is not mistaken for real
        // data.
        label(g, view.loaded ? Integer.toString(number) : "—", left + 10, 114, 14, 60, color, false);
        label(g, title, left + 10, 133, 5, 63, MUTED, false);
    }

    private void renderDetail(GuiGraphics g) {
        PhoneModerationState.Player player = view.selected;
        button(g, 22, 54, 63, 84, "‹", RAISED, BLUE, !view.busy());
        label(g, text("Oyuncu yönetimi", "Player management"), 77, 62, 13, 200, TEXT, false);
        box(g, 22, 100, 278, 185, 16, CARD);
        avatar(g, initial(player.name), 36, 116, 42, 0xFF2D436B);
        label(g, shortName(player.name, 20), 91, 116, 13, 172, TEXT, false);
        label(g, role(player), 92, 138, 8, 165, BLUE, false);
        fillCircle(g, x(96), y(164), size(3), player.online ? GREEN : 0xFF647189);
        label(g, text(player.online ? "Çevrimiçi" : "Çevrimdışı", player.online ? "Online" : "Offline"), 104, 160, 7, 145, MUTED, false);

        label(g, text("UYGULAMA ERİŞİMİ", "APP ACCESS"), 23, 203, 7, 200, MUTED, false);
        for (int i = 0; i < 3; i++) {
            String platform = PLATFORMS.get(i);
            // App cards sit on a 67-unit pitch from 221, and each toggle button spans top+16 to
            // top+44. For example, app 2's button covers 371 to 399, which matches the hit test in
            // the click handler.
            int top = 221 + i * 67;
            boolean banned = player.bans.contains(platform);
            boolean protectedRole = player.operator || player.moderator;
            box(g, 22, top, 278, top + 59, 12, CARD);
            int accent = i == 0 ? 0xFFCAD6ED : i == 1 ? 0xFFCF9BFA : 0xFFFF91AD;
            avatar(g, List.of("X", "L", "M").get(i), 33, top + 12, 32, i == 0 ? 0xFF293548 : i == 1 ? 0xFF493455 : 0xFF4D3143);
            label(g, APP_NAMES.get(i), 76, top + 11, 11, 105, TEXT, false);
            label(g, banned ? text("Yasaklı", "Banned") : text("Erişim açık", "Allowed"), 76, top + 33, 7, 103, banned ? RED : GREEN, false);
            box(g, 33, top + 48, 65, top + 50, 1, accent);
            // The label checks banned first, then protected, so a protected player who is already
            // banned still shows Unban. Whether the button is enabled comes only from `canBan`.
            button(g, 184, top + 16, 266, top + 44, banned ? text("Ban kaldır", "Unban") : protectedRole ? text("Korumalı", "Protected") : text("Banla", "Ban"),
                    banned ? 0xFF1F413C : 0xFF412B3B, banned ? GREEN : RED, canBan(platform));
        }

        box(g, 22, 433, 278, 506, 13, CARD);
        label(g, text("Panel yetkisi", "Panel access"), 34, 445, 10, 225, TEXT, false);
        label(g, player.operator ? text("OP yetkisi sunucudan yönetilir", "OP is managed by the server")
                        : player.moderator ? text("Moderatör · uygulama banlarını yönetir", "Moderator · manages app bans")
                        : text("Oyuncu · panele erişimi yok", "Player · no panel access"),
                34, 464, 7, 229, MUTED, false);
        // The role button is drawn only when an operator views a non-operator. Everyone else sees
        // an explanatory line there instead.
        if (PhoneModerationClient.state().operator && !player.operator) {
            button(g, 34, 480, 266, 499, player.moderator ? text("Moderatörlüğü kaldır", "Remove moderator")
                            : text("Moderatör ata", "Appoint moderator"),
                    RAISED, BLUE, canRole());
        } else label(g, text("Atamaları yalnızca OP değiştirebilir", "Only OP can change assignments"), 34, 486, 6, 230, MUTED, false);
        button(g, 22, 529, 198, 560, text("Oyunculara dön", "Back to players"), RAISED, TEXT, !view.busy());
        button(g, 208, 529, 278, 560, text("Yenile", "Refresh"), RAISED, BLUE, !view.busy());
    }

    private void renderNotice(GuiGraphics g) {
        // A pending request hides any notice. Codes the switch does not know fall back to a
        // generic failure message.
        String message = view.busy() ? text("Sunucu yanıtı bekleniyor…", "Waiting for the server…")
                : switch (view.notice) {
            case "UPDATED" -> text("Değişiklik kaydedildi", "Changes saved");
            case "CHANGED" -> text("Bilgiler değişti. Kontrol edip tekrar dene.", "Details changed. Review and try again.");
            case "DENIED" -> text("İşlem reddedildi. Yetkini kontrol et.", "Denied. Check your permissions.");
            case "NOT_FOUND" -> text("Oyuncu bulunamadı. Listeyi yenile.", "Player not found. Refresh the list.");
            case "TIMEOUT" -> text("Yanıt alınamadı. Durumu yenile.", "No response. Refresh to check the result.");
            case "" -> text("Yetkiler sunucuyla eşitlenir", "Permissions synced with the server");
            default -> text("İşlem yapılamadı. Yeniden dene.", "Unable to complete. Try again.");
        };
        // The colour is green for "UPDATED", muted for an empty notice or while busy, and red for
        // every other code.
        label(g, message, 150, 574, 7, 258, view.notice.equals("UPDATED") ? GREEN : view.notice.isEmpty() || view.busy() ? MUTED : RED, true);
    }

    private void renderConfirmation(GuiGraphics g) {
        beginOverlayLayer(g);
        g.m_280168_().m_85836_();
        // The pose is pushed forward by 200 in depth so the dimming fill and the dialog are drawn
        // above the page.
        g.m_280168_().m_252880_(0, 0, 200);
        g.m_280509_(x(8), y(40), x(292), y(587), 0xC7080D16);
        g.m_280262_();
        box(g, 22, 206, 278, 416, 18, LINE);
        box(g, 23, 207, 277, 415, 17, CARD);
        avatar(g, "!", 132, 226, 36, confirmation.enabled ? 0xFF493246 : 0xFF284638);
        label(g, confirmation.label, 150, 278, 15, 224, TEXT, true);
        label(g, shortName(view.selected.name, 24), 150, 310, 12, 222, BLUE, true);
        label(g, text("Bu oyuncu için değişiklik uygulansın mı?", "Apply this change to this player?"), 150, 337, 8, 224, MUTED, true);
        button(g, 35, 372, 144, 401, text("Vazgeç", "Cancel"), RAISED, TEXT, true);
        button(g, 154, 372, 265, 401, text("Uygula", "Apply"), 0xFF345DA0, 0xFFFFFFFF, true);
        g.m_280262_();
        g.m_280168_().m_85849_();
    }

    private void button(GuiGraphics g, int left, int top, int right, int bottom, String title,
                        int bg, int fg, boolean enabled) {
        // Hover is only shown for enabled buttons. A disabled button always gets the fixed grey
        // fill and grey text.
        boolean hover = enabled && inside(mouseX, mouseY, left, top, right, bottom);
        box(g, left, top, right, bottom, 8, !enabled ? 0xFF1A2230 : hover ? 0xFF384D6E : bg);
        // Text is centred vertically by offsetting half the spare height. Example: a button from
        // 164 to 189 is 25 tall, so an 8-high label starts at 164 + 8.5.
        label(g, title, (left + right) / 2f, top + (bottom - top - 8) / 2f, 8, right - left - 12, enabled ? fg : 0xFF66758C, true);
    }

    private void pill(GuiGraphics g, int left, int top, int right, int bottom, String title, int bg, int fg) {
        box(g, left, top, right, bottom, 7, bg);
        label(g, title, (left + right) / 2f, top + (bottom - top - 7) / 2f, 7, right - left - 8, fg, true);
    }

    private void avatar(GuiGraphics g, String title, int left, int top, int width, int color) {
        // The corner radius is a third of the size with a floor of 6, so width 24 gives 8, width
        // 44 gives 14, and width 12 gives 6.
        box(g, left, top, left + width, top + width, Math.max(6, width / 3), color);
        label(g, title, left + width / 2f, top + width * 0.25f, width * 0.44f, width - 8, TEXT, true);
    }

    private void box(GuiGraphics g, int left, int top, int right, int bottom, int radius, int color) {
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(radius), color);
    }

    private void label(GuiGraphics g, String value, float left, float top, float height, float width,
                       int color, boolean center) {
        if (center) PhoneModernText.drawCenteredColoredFitted(g, value, x(left), y(top), size(height), size(width), color);
        else PhoneModernText.drawColoredFitted(g, value, x(left), y(top), size(height), size(width), color);
    }

    private static String text(String tr, String en) { return PhoneSettingsStore.text(tr, en); }
    private static String role(PhoneModerationState.Player player) {
        return player.operator ? "OP" : player.moderator ? text("Moderatör", "Moderator") : text("Oyuncu", "Player");
    }
    private static String initial(String name) {
        // `offsetByCodePoints` keeps a surrogate pair whole, so a name that starts with a
        // supplementary character gets a full first letter. Null or blank names show "?".
        return name == null || name.isBlank() ? "?" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
    }
    private static String shortName(String name, int limit) {
        // The length limit counts UTF-16 units and includes the ellipsis. Example: a 25-character
        // name with limit 20 becomes its first 19 characters plus "…", 20 characters in total.
        return name == null ? "?" : name.length() > limit ? name.substring(0, limit - 1) + "…" : name;
    }

    /**
     * The field was built 178 units wide, and this ratio makes it fill the span between design
     * positions 34 and 216. The result has a floor of 0.1.
     */
    private float searchScale() { return Math.max(0.1F, (x(216) - x(34)) / 178.0F); }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!PhoneModerationClient.canManage()) return super.m_6375_(mx, my, button);
        // Non-left buttons go to the parent, except while the overlay is open, when they are
        // swallowed.
        if (button != 0) return confirmation != null || super.m_6375_(mx, my, button);
        if (confirmation != null) {
            if (inside(mx, my, 35, 372, 144, 401)) confirmation = null;
            else if (inside(mx, my, 154, 372, 265, 401)) apply();
            // Any left click while the overlay is open is consumed, including clicks outside its
            // two buttons.
            return true;
        }
        if (view.selected == null) {
            // The search hit area stops at 220, before the Find button that starts at 228. The
            // click is passed to the field in the same scaled space used when drawing it.
            if (inside(mx, my, 28, 158, 220, 195)) {
                search.setFocused(true);
                search.mouseClicked((mx - x(34)) / searchScale(), (my - y(171)) / searchScale(), button);
                return true;
            }
            // A click anywhere else on the list page removes focus from the search field, even
            // when that click hits nothing.
            search.setFocused(false);
            if (!view.busy()) {
                // Find and Refresh both reload the current page, and `requestList` still moves to
                // page 0 if the search text has changed.
                if (inside(mx, my, 228, 164, 271, 189) || inside(mx, my, 170, 529, 231, 560)) { requestList(view.page); return true; }
                if (inside(mx, my, 22, 529, 63, 560) && view.page > 0) { requestList(view.page - 1); return true; }
                if (inside(mx, my, 240, 529, 278, 560) && view.page + 1 < view.pages) { requestList(view.page + 1); return true; }
                for (int i = 0; i < Math.min(8, view.players.size()); i++) {
                    if (inside(mx, my, 22, 224 + i * 37, 278, 258 + i * 37)) { select(view.players.get(i)); return true; }
                }
            }
        } else if (!view.busy()) {
            if (inside(mx, my, 22, 54, 63, 84) || inside(mx, my, 22, 529, 198, 560)) { back(); return true; }
            if (inside(mx, my, 208, 529, 278, 560)) { send(view.begin("DETAIL", System.nanoTime())); return true; }
            for (int i = 0; i < 3; i++) {
                if (inside(mx, my, 184, 237 + i * 67, 266, 265 + i * 67) && canBan(PLATFORMS.get(i))) {
                    // The action is a toggle based on the current bans: an unbanned platform gets
                    // a ban confirmation, and a banned one gets an unban.
                    boolean ban = !view.selected.bans.contains(PLATFORMS.get(i));
                    confirmation = new Confirmation("BAN", PLATFORMS.get(i), ban,
                            APP_NAMES.get(i) + " · " + text(ban ? "Banla" : "Ban kaldır", ban ? "Ban" : "Unban"));
                    return true;
                }
            }
            if (inside(mx, my, 34, 480, 266, 499) && canRole()) {
                // The action flips the current moderator flag. A moderator gets "remove" and
                // anyone else gets "appoint".
                boolean appoint = !view.selected.moderator;
                confirmation = new Confirmation("ROLE", "", appoint,
                        text(appoint ? "Moderatör ata" : "Moderatörlüğü kaldır", appoint ? "Appoint moderator" : "Remove moderator"));
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Key 256 is checked before anything else, so it closes the overlay, leaves the detail
        // page, or goes home, whichever `back` reaches first.
        if (key == 256) { back(); return true; }
        if (confirmation != null) {
            // Keys 257 and 335 confirm the overlay. Every other key is consumed while the overlay
            // is open, so it cannot reach the page beneath.
            if (key == 257 || key == 335) apply();
            return true;
        }
        if (view.selected == null) {
            // On the list these keys submit the search from page 0, unlike the Find button, which
            // keeps the current page when the text is unchanged.
            if (key == 257 || key == 335) { requestList(0); return true; }
            // Key 258 toggles the search focus instead of passing the key to the field.
            if (key == 258) { search.setFocused(!search.isFocused()); return true; }
            if (search.isFocused() && search.keyPressed(key, scan, modifiers)) return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public boolean m_5534_(char character, int modifiers) {
        if (confirmation != null) return true;
        // Typed characters reach the search field only on the list page and only while it is
        // focused. Otherwise they go to the parent.
        return view.selected == null && search.isFocused()
                ? search.charTyped(character, modifiers) : super.m_5534_(character, modifiers);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (confirmation != null) return true;
        if (view.selected == null && search.isFocused() && button == 0) {
            // The drag deltas are divided by the same scale as the position, so selection dragging
            // inside the scaled field follows the pointer.
            return search.mouseDragged((mx - x(34)) / searchScale(), (my - y(171)) / searchScale(),
                    button, dx / searchScale(), dy / searchScale());
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }
}
