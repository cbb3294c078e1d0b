/*
 * Phone marketplace screen for a two-player item trade that redraws every frame from the snapshot
 * TradeClient.state() returns. It shows one of several views: tabs over active offers or an
 * invitation panel, the automatic-delivery list, an add-item quantity picker, or an approval
 * confirmation. Clicks build TradeRequests that go through submit, which stamps them with the
 * trade id, revision and page seen in the latest render and allows one outstanding request at a
 * time. The tick override polls TradeClient.result for that request and for a chat message,
 * reports the outcome or a 12-second delay, and re-syncs. A sync is also requested on init and
 * every 60 ticks.
 */
package com.syvatro.newphone.marketplace.trade;

import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.marketplace.client.MarketplaceBaseScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class TradeScreen extends MarketplaceBaseScreen {
    /**
     * When true, the delivery list replaces the trade view; the two tab buttons toggle it.
     */
    private boolean mailbox;
    private int inventoryPage;
    private int ticks;
    /**
     * Amount chosen in the selection view; each render clamps it to at most min(64,
     * selected.count).
     */
    private int quantity = 1;
    /**
     * Non-null switches rendering to the modal selection view for this inventory row.
     */
    private TradeState.Row selected;
    /**
     * Reset at the start of each render and set by slot() for the row under the cursor, so the
     * tooltip at the end of render matches this frame.
     */
    private TradeState.Row hovered;
    /**
     * Values from the latest render, so a request carries the revision the player was actually
     * looking at.
     */
    private String renderedId = "";
    private long renderedRevision;
    private int renderedPage;
    /**
     * Trade id and revision captured when an inventory slot was clicked; ADD sends these instead
     * of the current render's values.
     */
    private String selectedDeal = "";
    private long selectedRevision;
    /**
     * The single outstanding request; while it is set, most buttons get a null handler and submit
     * ignores new requests.
     */
    private TradeRequest pending;
    private long sentAt;
    /**
     * Set once after 12 s without a result; it shows a Check request button that drops pending.
     */
    private boolean timedOut;
    private final TradeChatPanel chatPanel = new TradeChatPanel();
    /**
     * Id returned by TradeClient.send for an in-flight chat message, empty when none; the chat
     * panel accepts input only while it is empty.
     */
    private String chatRequest = "";
    private long chatSentAt;
    /**
     * True while the approval confirmation view is shown; Approve sets it and Escape, Go back or a
     * CONFIRM submit clear it.
     */
    private boolean confirming;
    /**
     * Frozen when Approve is clicked, so the confirmation shows and sends exactly what was
     * approved even if later renders change.
     */
    private String confirmationId = "";
    private String renderedGive = "";
    private String renderedReceive = "";
    private String confirmationGive = "";
    private String confirmationReceive = "";
    private long confirmationRevision;
    /**
     * Keyed by item|tag|count and wiped entirely once it holds more than 128 entries.
     */
    private final Map<String, ItemStack> itemCache = new HashMap<>();
    public TradeScreen() { this(false); }
    public TradeScreen(boolean mailbox) { super("Marketplace Trade"); this.mailbox = mailbox; }
    @Override protected float phoneWidthFactor() {
        // Caps the width factor at 0.54 only while the status is ACTIVE, the only status in which
        // chat() renders the chat panel.
        return TradeClient.state().status.equals("ACTIVE") ? Math.min(0.54F, super.phoneWidthFactor()) : super.phoneWidthFactor();
    }
    /**
     * Each (re)initialisation asks for fresh state on the current page.
     */
    @Override protected void m_7856_() { super.m_7856_(); TradeClient.sync(TradeClient.state().page); }

    @Override public void m_86600_() {
        super.m_86600_();
        // A null result means no reply yet. TRADE_CHAT_SENT clears the typed text, and any other
        // code is shown as a notice. After 12000 ms with no reply, the id is dropped so the panel
        // accepts input again.
        if (!chatRequest.isEmpty()) {
            String code = TradeClient.result(chatRequest);
            if (code != null) {
                chatRequest = "";
                if (code.equals("TRADE_CHAT_SENT")) {
                    chatPanel.clear();
                } else {
                    notice(TradeClient.message(code));
                }
            } else if (System.currentTimeMillis() - chatSentAt > 12000L) {
                chatRequest = "";
                notice(tr("Mesaj yanıtı gecikti. Sohbeti kontrol et.", "Message reply delayed. Check the conversation."));
            }
        }
        if (pending != null) {
            String code = TradeClient.result(pending.requestId);
            if (code != null) {
                // Clears the add-item view as well, so after any result the player returns to the
                // main view.
                pending = null; timedOut = false; selected = null; notice(TradeClient.message(code));
                // The banner is styled as success only for these codes; every other code is
                // treated as a failure.
                bannerSuccess = Set.of("TRADE_COMPLETE", "TRADE_CLAIMED", "TRADE_SENT", "TRADE_ACCEPTED", "TRADE_READY").contains(code);
                TradeClient.sync(TradeClient.state().page);
            } else if (!timedOut && System.currentTimeMillis() - sentAt > 12000L) {
                timedOut = true; notice(tr("Yanıt gecikti. Yenile ve mevcut takası kontrol et.", "Reply delayed. Refresh and check the current trade."));
            }
        }
        // Periodic refresh every 60 ticks, which is three seconds at the standard 20 ticks per
        // second.
        if (++ticks >= 60) { ticks = 0; TradeClient.sync(TradeClient.state().page); }
    }
    private void submit(TradeRequest request) {
        // Second submissions are dropped silently rather than queued.
        if (pending != null) return;
        request.id = renderedId; request.revision = renderedRevision; request.page = renderedPage;
        // ADD uses the revision from when the slot was clicked, so the server can judge the add
        // against the offer the player saw.
        if (request.action.equals("ADD")) {
            request.id = selectedDeal;
            request.revision = selectedRevision;
        }
        if (request.action.equals("CONFIRM")) {
            request.id = confirmationId;
            request.revision = confirmationRevision;
            // Closing the confirmation here means a CONFIRM always leaves that view, whatever
            // reply follows.
            confirming = false;
        }
        // sentAt drives the 12-second delay check in the tick method.
        pending = request; timedOut = false; sentAt = System.currentTimeMillis(); TradeClient.send(request);
    }
    private void action(String action) { submit(TradeClient.command(action)); }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Captured before drawing so every handler created this frame closes over the same
        // snapshot.
        TradeState s = TradeClient.state(); renderedId = s.id; renderedRevision = s.revision;
        renderedPage = s.page; hovered = null; renderedGive = summary(s.mine);
        renderedReceive = summary(s.theirs);
        begin(g, tr("Takas", "Trade"), tr("Marketplace · güvenli eşya takası", "Marketplace · secure item trading"), true);
        // Selection and confirmation are modal: no tabs, a non-interactive chat, an early return
        // and no item tooltip.
        if (selected != null || confirming) {
            if (confirming) confirmation(g, s); else selection(g, mx, my);
            finish(g, "", false);
            chat(g, s, false);
            return;
        }
        // The suffix is a fixed "· 1" whenever anything is unread, not the unread count.
        button(g, tr("Takas", "Trade") + (TradeClient.unread() > 0 ? " · 1" : ""), 18, 105, 128, 25,
            mailbox ? 0xFF292C33 : 0xFFFFD451, mailbox ? 0xFFF8F3E7 : 0xFF15171C, () -> mailbox = false);
        // Switching to the delivery tab also re-syncs so the list is current.
        button(g, tr("Otomatik iade", "Auto delivery") + " · " + s.mailCount, 154, 105, 128, 25,
            mailbox ? 0xFFFFD451 : 0xFF292C33, mailbox ? 0xFF15171C : 0xFFF8F3E7, () -> { mailbox = true; TradeClient.sync(s.page); });
        if (mailbox) mail(g, s, mx, my);
        else if (s.status.equals("ACTIVE")) active(g, s, mx, my);
        else invitation(g, s);
        // Escape hatch after a timeout: it drops pending, so a late reply to that request is never
        // read by the tick method.
        if (timedOut) button(g, tr("İsteği kontrol et", "Check request"), 18, 532, 264, 31,
            0xFFFFD451, 0xFF15171C, () -> { TradeClient.sync(s.page); pending = null; timedOut = false; });
        finish(g, "", false);
        chat(g, s, true);
        if (hovered != null) { ItemStack stack = item(hovered); if (!stack.m_41619_()) g.m_280153_(f_96541_.f_91062_, stack, mx, my); }
    }
    private void active(GuiGraphics g, TradeState s, int mx, int my) {
        offer(g, s.self, tr("Senin teklifin", "Your offer"), s.ready, s.mine, 18, 140, true, mx, my);
        text(g, "↔", 135, 260, 19, 31, 0xFFFFD451);
        offer(g, s.other, s.otherName + tr(" · teklifi", " · offer"), s.otherReady, s.theirs, 18, 286, false, mx, my);
        text(g, tr("ENVANTERİNDEN SEÇ", "SELECT FROM YOUR INVENTORY"), 20, 407, 7, 215, 0xFFFFD451);
        // Pages 0 to 4 of 8 slots each, so only inventory slots 0–39 are reachable.
        button(g, "‹", 229, 401, 23, 20, 0xFF292C33, 0xFFFFD451, inventoryPage > 0 ? () -> inventoryPage--:null);
        button(g, "›", 259, 401, 23, 20, 0xFF292C33, 0xFFFFD451, inventoryPage < 4 ? () -> inventoryPage++ : null);
        for (int i = 0; i < 8; i++) {
            // Example: page 1, i = 5 gives slot 13, left 24 + 1·65 = 89, top 429 + 1·36 = 465.
            int slot = inventoryPage * 8 + i, left = 24 + i % 4 * 65, top = 429 + i / 4 * 36;
            // Rows are matched by slot number, so a gap in the inventory list draws an empty,
            // unclickable frame.
            TradeState.Row row = s.inventory.stream().filter(r -> r.slot == slot).findFirst().orElse(null);
            // Rows marked protectedPhone cannot be selected. The click captures the trade id and
            // revision that ADD will later use.
            slot(g, row, left, top, 57, 31, mx, my, pending == null && row != null && !row.protectedPhone
                ? () -> { selected = row; quantity = 1; selectedDeal = renderedId; selectedRevision = renderedRevision; chatPanel.blur(); } : null);
        }
        text(g, tr("Geri almak için kendi teklifine dokun.", "Tap your own offer to return an item."), 20, 502, 6, 260, 0xFFAFA99C);
        text(g, tr("Teklif değişirse iki onay da sıfırlanır.", "Changing an offer resets both approvals."), 20, 516, 7, 260, 0xFFAFA99C);
        boolean allowed = pending == null;
        // Approve does not send anything; it opens the confirmation with frozen id, revision and
        // summaries. Withdraw sends UNREADY directly.
        button(g, pending != null ? tr("İşleniyor…", "Working…") : s.ready ? tr("Onayı geri al", "Withdraw approval") : tr("Onayla", "Approve"),
            18, 532, 264, 34, s.ready ? 0xFF292C33 : 0xFFFFD451, s.ready ? 0xFFFFD451 : 0xFF15171C, allowed ? () -> {
                if (s.ready) action("UNREADY");
                else { confirming = true; confirmationId = renderedId; confirmationRevision = renderedRevision; confirmationGive = renderedGive; confirmationReceive = renderedReceive; chatPanel.blur(); }
            } : null);
        button(g, tr("Takası iptal et", "Cancel trade"), 18, 575, 264, 18, 0xFF292C33, 0xFFFF8791, pending == null ? () -> action("CANCEL") : null);
    }
    /**
     * Draws at most the first 8 rows; only the player's own side is clickable, sending REMOVE with
     * the row id as parcel.
     */
    private void offer(GuiGraphics g, String uuid, String name, boolean ready, List<TradeState.Row> rows, int left, int top, boolean own, int mx, int my) {
        panel(g, left, top, 264, 110); PhonePlayerHeadRenderer.draw(g, uuid, x(left + 11), y(top + 10), size(24));
        text(g, name, left + 44, top + 11, 10, 151, 0xFFF8F3E7);
        text(g, ready ? tr("✓ Hazır", "✓ Ready") : tr("Bekliyor", "Waiting"), left + 199, top + 14, 7, 54, ready ? 0xFF6AD98B : 0xFFAFA99C);
        for (int i = 0; i < 8; i++) {
            TradeState.Row row = i < rows.size() ? rows.get(i) : null;
            int xx = left + 6 + i % 4 * 65, yy = top + 40 + i / 4 * 32;
            slot(g, row, xx, yy, 57, 28, mx, my, own && row != null && pending == null ? () -> { TradeRequest r = TradeClient.command("REMOVE"); r.parcel = row.id; submit(r); } : null);
        }
    }
    private void invitation(GuiGraphics g, TradeState s) {
        // REQUESTED shows the other player and accept or cancel controls; every other non-active
        // status shows the start or completed panel.
        panel(g, 18, 160, 264, 286); boolean requested = s.status.equals("REQUESTED");
        if (requested) {
            PhonePlayerHeadRenderer.draw(g, s.other, x(122), y(183), size(56));
            text(g, s.otherName, 40, 255, 19, 220, 0xFFF8F3E7);
            text(g, s.title, 35, 284, 11, 230, 0xFFFFD451);
            wrap(g, s.incoming ? tr("Bu oyuncu seninle eşya takası yapmak istiyor.", "This player wants to trade items with you.") : tr("Takas isteğin gönderildi. Oyuncunun kabul etmesi bekleniyor.", "Request sent. Waiting for the player to accept."), 35, 319, 229, 9, 4, 0xFFAFA99C);
            if (s.incoming) button(g, tr("Takası kabul et", "Accept trade"), 35, 383, 230, 35, 0xFFFFD451, 0xFF15171C, pending == null ? () -> action("ACCEPT") : null);
            // With an incoming request, the decline button sits below Accept at a smaller height;
            // otherwise it takes Accept's place.
            button(g, s.incoming ? tr("Reddet", "Decline") : tr("İsteği iptal et", "Cancel request"), 35, requested && s.incoming ? 425 : 383, 230, requested && s.incoming ? 22 : 35, 0xFF292C33, 0xFFFF8791, pending == null ? () -> action("CANCEL") : null);
        } else {
            text(g, "↔", 122, 191, 39, 58, 0xFFFFD451);
            text(g, s.status.equals("COMPLETE") ? tr("Takas tamamlandı", "Trade completed") : tr("Yeni bir takas başlat", "Start a new trade"), 35, 265, 16, 230, 0xFFF8F3E7);
            wrap(g, tr("Eşya ilanında Takas Gönder'e dokun. İki oyuncu da çevrimiçi olmalı.", "Tap Send Trade on an item listing. Both players must be online."), 35, 306, 229, 9, 4, 0xFFAFA99C);
            // This button only switches tabs, unlike the tab button at the top, which also syncs.
            button(g, tr("Otomatik teslimat", "Automatic delivery") + " · " + s.mailCount, 35, 383, 230, 35, 0xFFFFD451, 0xFF15171C, () -> mailbox = true);
        }
        button(g, tr("Yenile", "Refresh"), 18, 490, 264, 31, 0xFF292C33, 0xFFFFD451, () -> TradeClient.sync(s.page));
    }
    private void mail(GuiGraphics g, TradeState s, int mx, int my) {
        text(g, tr("OTOMATİK TESLİMAT", "AUTOMATIC DELIVERY"), 20, 150, 8, 260, 0xFFFFD451);
        wrap(g, tr("Eşyalar doğrudan envanterine gelir. Envanter doluysa yer açınca, çevrimdışıysan girişte otomatik verilir.", "Items go straight to your inventory. Make room if it is full; offline returns arrive on login."), 20, 172, 258, 8, 4, 0xFFAFA99C);
        if (s.mail.isEmpty()) { panel(g, 18, 252, 264, 142); text(g, tr("Bekleyen eşyan yok", "No items waiting"), 35, 297, 16, 230, 0xFFF8F3E7); }
        // Mail slots are 36 wide, below slot()'s 50-pixel threshold, so the count is drawn as
        // separate text.
        for (int i = 0; i < s.mail.size(); i++) { TradeState.Row row = s.mail.get(i); int top = 231 + i * 34; slot(g, row, 20, top, 36, 29, mx, my, null); text(g, row.name, 64, top + 3, 9, 145, 0xFFF8F3E7); text(g, "× " + row.count, 64, top + 17, 7, 142, 0xFFAFA99C); text(g, tr("Otomatik", "Auto"), 225, top + 10, 7, 57, 0xFFAFA99C); }
        // Page total is ceil(mailCount / 8), minimum 1; mailCount 17 gives (17 + 7) / 8 = 3.
        text(g, s.page + 1 + " / " + Math.max(1, (s.mailCount + 7) / 8), 125, 516, 8, 50, 0xFFAFA99C);
        button(g, "‹", 18, 507, 44, 27, 0xFF292C33, 0xFFFFD451, s.page > 0 ? () -> TradeClient.sync(s.page - 1) : null);
        // Next is enabled while (page + 1)·8 < mailCount: with 17 items, page 1 gives 16 < 17
        // (enabled) and page 2 gives 24 (disabled).
        button(g, "›", 238, 507, 44, 27, 0xFF292C33, 0xFFFFD451, (s.page + 1) * 8 < s.mailCount ? () -> TradeClient.sync(s.page + 1) : null);
        button(g, tr("Yenile", "Refresh"), 18, 553, 264, 34, 0xFF292C33, 0xFFF8F3E7, () -> TradeClient.sync(s.page));
    }
    private void selection(GuiGraphics g, int mx, int my) {
        panel(g, 18, 173, 264, 282); text(g, tr("TEKLİFE EKLE", "ADD TO OFFER"), 35, 190, 8, 230, 0xFFFFD451);
        slot(g, selected, 35, 220, 58, 58, mx, my, null); text(g, selected.name, 105, 229, 12, 158, 0xFFF8F3E7); text(g, tr("Mevcut: ", "Available: ") + selected.count, 105, 255, 8, 158, 0xFFAFA99C);
        // Re-clamped every frame in case a sync shrank the selected row's count.
        quantity = Math.min(quantity, Math.min(64, selected.count));
        button(g, "−", 35, 304, 51, 32, 0xFF292C33, 0xFFFFD451, pending == null && quantity > 1 ? () -> quantity-- : null); text(g, Integer.toString(quantity), 136, 311, 17, 50, 0xFFF8F3E7); button(g, "+", 214, 304, 51, 32, 0xFF292C33, 0xFFFFD451, pending == null && quantity < Math.min(64, selected.count) ? () -> quantity++ : null);
        button(g, tr("Tümünü seç", "Select all"), 35, 345, 230, 24, 0xFF292C33, 0xFFF8F3E7, pending == null ? () -> quantity = Math.min(64, selected.count) : null);
        // Sends slot, count and fingerprint; submit then swaps in the id and revision from
        // selection time.
        button(g, pending == null ? tr("Eşyayı ekle", "Add item") : tr("İşleniyor…", "Working…"), 35, 383, 230, 34, 0xFFFFD451, 0xFF15171C, pending == null ? () -> { TradeRequest r = TradeClient.command("ADD"); r.slot = selected.slot; r.count = quantity; r.fingerprint = selected.fingerprint; submit(r); } : null);
        button(g, tr("Vazgeç", "Back"), 35, 427, 230, 19, 0xFF292C33, 0xFFAFA99C, pending == null ? () -> selected = null : null);
        wrap(g, tr("Eklenen eşya takas bitene kadar sunucuda saklanır.", "Added items remain in server custody until the trade ends."), 24, 477, 252, 8, 3, 0xFFAFA99C);
        // Unlike the main-view escape hatch, this one also leaves the selection view.
        if (timedOut) button(g, tr("İsteği kontrol et", "Check request"), 18, 536, 264, 32, 0xFFFFD451, 0xFF15171C, () -> { selected = null; pending = null; timedOut = false; TradeClient.sync(TradeClient.state().page); });
    }
    private void slot(GuiGraphics g, TradeState.Row row, int left, int top, int width, int height, int mx, int my, Runnable click) {
        box(g, left, top, width, height, 0xFF3C3B36); box(g, left + 1, top + 1, width - 2, height - 2, 0xFF15171C);
        if (row != null) {
            // Icon side is min(22, height − 6): height 28 gives 22 and height 29 gives 22.
            ItemStack stack = item(row); int icon = Math.min(22, height - 6);
            // Scales the 16-pixel item render to the icon size inside a pushed pose, which is
            // popped afterwards so later drawing is unaffected.
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x(left + 4), y(top + (height - icon) / 2f), 0);
            g.m_280168_().m_85841_(size(icon) / 16f, size(icon) / 16f, 1); g.m_280480_(stack, 0, 0); g.m_280168_().m_85849_();
            if (width >= 50) text(g, Integer.toString(row.count), left + width - 23, top + height - 13, 7, 20, 0xFFF8F3E7);
            if (row.protectedPhone) text(g, tr("Kilitli", "Locked"), left + 3, top + 2, 6, width - 6, 0xFFFFD451);
            if (inside(mx, my, left, top, left + width, top + height)) hovered = row;
            // Hits are registered only for non-null rows, so empty frames never react to clicks.
            if (click != null) hits.add(new Hit(left, top, left + width, top + height, click));
        }
    }
    private ItemStack item(TradeState.Row row) {
        // Count is part of the key because the stack is built with that count.
        String key = row.item + "|" + row.tag + "|" + row.count; if (itemCache.size() > 128) itemCache.clear();
        return itemCache.computeIfAbsent(key, k -> {
            // Any lookup or tag-parse failure yields the empty stack, which is cached like any
            // other result.
            try { ItemStack stack = new ItemStack((ItemLike) BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(row.item)), row.count); if (!row.tag.isEmpty()) stack.m_41751_(TagParser.m_129359_(row.tag)); return stack; }
            catch (Exception e) { return ItemStack.f_41583_; }
        });
    }
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Key 256 is Escape. It closes the confirmation first, then the selection view; for the
        // selection view it is consumed even while a request is pending.
        if (key == 256 && confirming) { confirming = false; return true; }
        if (key == 256 && selected != null) { if (pending == null) selected = null; return true; }
        if (chatPanel.key(key, modifiers, f_96541_)) return true;
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public boolean m_5534_(char c, int modifiers) {
        return chatPanel.character(c) || super.m_5534_(c, modifiers);
    }

    @Override public boolean m_6050_(double mx, double my, double delta) {
        return chatPanel.wheel(mx, my, delta) || super.m_6050_(mx, my, delta);
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        if (chatPanel.click(mx, my, button)) return true;
        // Clicks on the visible banner area are swallowed so they do not reach buttons drawn
        // beneath it.
        if (!banner.isEmpty() && System.currentTimeMillis() < bannerUntil
            && inside(mx, my, 14, 460, 286, 515)) return true;
        return super.m_6375_(mx, my, button);
    }

    private static String summary(List<TradeState.Row> rows) {
        // For example "2 × Diamond, 1 × Apple"; an empty list gives "", which the confirmation
        // shows as No items.
        return rows.stream().map(r -> r.count + " × " + r.name).collect(Collectors.joining(", "));
    }

    private void confirmation(GuiGraphics g, TradeState s) {
        panel(g, 18, 151, 264, 347);
        text(g, tr("Emin misin?", "Are you sure?"), 35, 173, 22, 230, 0xFFFFD451);
        text(g, tr("VERECEĞİN", "YOU GIVE"), 35, 214, 8, 230, 0xFFAFA99C);
        wrap(g, confirmationGive.isEmpty() ? tr("Hiçbir eşya", "No items") : confirmationGive, 35, 232, 230, 9, 4, 0xFFF8F3E7);
        text(g, tr("ALACAĞIN", "YOU RECEIVE"), 35, 294, 8, 230, 0xFFAFA99C);
        wrap(g, confirmationReceive.isEmpty() ? tr("Hiçbir eşya", "No items") : confirmationReceive, 35, 312, 230, 9, 4, 0xFFF8F3E7);
        // Approval is allowed only if the trade, its revision and the ACTIVE status all still
        // match what was frozen.
        boolean current = s.id.equals(confirmationId) && s.revision == confirmationRevision && s.status.equals("ACTIVE");
        // Giving items with nothing in return gets its own warning; a stale offer overrides both
        // messages in red.
        wrap(g, !current ? tr("Teklif değişti. Geri dönüp yeniden kontrol et.", "Offer changed. Go back and review it.")
                : confirmationReceive.isEmpty() && !confirmationGive.isEmpty()
                ? tr("Karşılığında eşya almadan vereceksin.", "You will give these items without receiving anything.")
                : tr("İki taraf onaylayınca takas tamamlanır.", "The trade completes when both players approve."), 35, 369, 230, 8, 3, current ? 0xFFAFA99C : 0xFFFF8791);
        button(g, tr("Evet, onayla", "Yes, approve"), 35, 416, 230, 34, 0xFFFFD451, 0xFF15171C,
            current && pending == null ? () -> action("CONFIRM") : null);
        button(g, tr("Geri dön", "Go back"), 35, 466, 230, 21, 0xFF292C33, 0xFFAFA99C, () -> confirming = false);
    }

    private void chat(GuiGraphics g, TradeState s, boolean interactive) {
        // Outside an active trade the panel is hidden, not just left undrawn.
        if (!s.status.equals("ACTIVE")) { chatPanel.hide(); return; }
        boolean duo = PhoneDeviceSession.isDuo();
        // The horizontal span differs when PhoneDeviceSession.isDuo() is true.
        chatPanel.render(g, s, TradeChatLayout.place(f_96543_, f_96544_,
                x(duo ? -13 : -43), x(duo ? 633 : 343)), interactive && chatRequest.isEmpty(), text -> {
                    // Only one chat message may be in flight; tick clears chatRequest on reply or
                    // after 12 s.
                    if (!chatRequest.isEmpty()) return;
                    TradeRequest request = TradeClient.command("CHAT");
                    request.id = renderedId;
                    request.text = text;
                    chatRequest = TradeClient.send(request);
                    chatSentAt = System.currentTimeMillis();
                    chatPanel.waiting();
                });
    }
}
