/*
 * Keeps the client's view of the marketplace trade session in static fields. Each server snapshot
 * that passes the checks in receive replaces that view as a whole, and state reads it back.
 * Outgoing requests are built by command or invite and tagged with a request id by send. Replies
 * are matched later through result, because receive files each snapshot's code under its
 * requestId. An invite remembers the screen it started from, so the matching reply can open the
 * trade screen or post a notice there.
 */
package com.syvatro.newphone.marketplace.trade;

import com.google.gson.Gson;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.marketplace.client.MarketplaceBaseScreen;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.network.PhoneNetwork;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class TradeClient {
    private static final Gson JSON = new Gson();
    /**
     * Never null. It is replaced by each accepted snapshot rather than changed in place, so a
     * rejected snapshot leaves the previous one intact.
     */
    private static TradeState state = new TradeState();
    /**
     * Request id to result code. Insertion order lets the trim in receive drop the oldest entry
     * first.
     */
    private static final Map<String, String> results = new LinkedHashMap<>();
    /**
     * Request id of the pending invite. An empty string means no invite is pending.
     */
    private static String invitation = "";
    private static Screen origin;
    /**
     * Stays false until the first snapshot after clear arrives, so that snapshot never plays the
     * notification sound.
     */
    private static boolean initialized;
    private static long invitationAt;
    public static long receivedAt;
    private TradeClient() {
    }
    public static TradeState state() {
        return state;
    }
    /**
     * invitationAt is not reset here. The throttle in invite checks invitation first, so an empty
     * invitation makes the old timestamp harmless.
     */
    public static void clear() {
        state = new TradeState();
        results.clear();
        invitation = "";
        origin = null;
        initialized = false;
        receivedAt = 0L;
    }
    public static void receive(String json) {
        try {
            TradeState next = JSON.fromJson(json, TradeState.class);
            // These limits bound what the client will hold. The inventory limit of 36 matches the
            // slot count that TradeInventory.insert requires.
            if (next == null || next.mine == null || next.theirs == null || next.mail == null
                    || next.inventory == null || next.chat == null || next.chat.size() > 60 || next.mine.size() > 8
                    || next.theirs.size() > 8 || next.mail.size() > 8 || next.inventory.size() > 36)
                return;
            // This is computed before state is replaced because it compares against the previous
            // trade id. A null status, incoming or id throws, and the catch below rejects the
            // snapshot.
            boolean fresh = next.status.equals("REQUESTED") && next.incoming && !next.id.equals(state.id);
            state = next;
            receivedAt = System.currentTimeMillis();
            if (!next.requestId.isEmpty()) {
                // Putting an existing key overwrites its code but keeps its original place in the
                // eviction order.
                results.put(next.requestId, next.code);
                // keep only the most recent results, dropping the oldest first
                while (results.size() > 64)
                    results.remove(results.keySet().iterator().next());
            }
            // The sound plays only for a new incoming request that arrives after the first
            // snapshot. A request already pending at the first sync stays silent.
            if (initialized && fresh)
                PhoneSoundManager.playEmergencyNotification();
            initialized = true;
            // The invite is cleared whatever code comes back, so a late reply cannot reopen
            // anything. If f_91080_ no longer equals origin, nothing is shown.
            if (next.requestId.equals(invitation) && !invitation.isEmpty()) {
                Minecraft mc = Minecraft.m_91087_();
                if (next.code.equals("TRADE_SENT") && mc.f_91080_ == origin && origin instanceof MarketplaceBaseScreen)
                    PhoneNavigationState.open(mc, origin, new TradeScreen());
                else if (mc.f_91080_ == origin && origin instanceof MarketplaceBaseScreen market)
                    market.serverNotice(next.code);
                invitation = "";
                origin = null;
            }
        } catch (RuntimeException failure) {
            LogUtils.getLogger().warn("Invalid trade state rejected", failure);
        }
    }
    public static String send(TradeRequest r) {
        // A caller-supplied id is kept. validate runs after the id is assigned.
        if (r.requestId.isEmpty())
            r.requestId = UUID.randomUUID().toString();
        r.validate();
        // This drops any stale code under the same id, so result cannot hand back an answer from
        // an earlier send.
        results.remove(r.requestId);
        PhoneNetwork.sendAction("MARKET_TRADE", "", JSON.toJson(r));
        return r.requestId;
    }
    /**
     * Copies id, revision and page from the last accepted snapshot, so the action refers to that
     * snapshot.
     */
    public static TradeRequest command(String action) {
        TradeRequest r = new TradeRequest();
        r.action = action;
        r.id = state.id;
        r.revision = state.revision;
        r.page = state.page;
        return r;
    }
    /**
     * Returns each code only once: the first call removes it, and later calls return null. It also
     * returns null until the reply has arrived.
     */
    public static String result(String id) {
        return results.remove(id);
    }
    public static void sync(int page) {
        TradeRequest r = command("SYNC");
        r.page = page;
        send(r);
    }
    public static void invite(MarketplaceListing listing) {
        // An ACTIVE or REQUESTED trade on this listing only reopens the trade screen and sends no
        // request.
        if (state.listing.equals(listing.id) && Set.of("ACTIVE", "REQUESTED").contains(state.status)) {
            Minecraft mc = Minecraft.m_91087_();
            PhoneNavigationState.open(mc, mc.f_91080_, new TradeScreen());
            return;
        }
        // Throttles invites to one per 15 seconds. With an invite at t=0 s, a retry at t=10 s is
        // ignored and one at t=16 s is sent. The later invite replaces invitation and origin, so a
        // reply to the first one no longer matches.
        if (!invitation.isEmpty() && System.currentTimeMillis() - invitationAt < 15_000L)
            return;
        TradeRequest r = new TradeRequest();
        r.action = "INVITE";
        r.listing = listing.id;
        // The current screen is captured before sending, so receive can check that the player is
        // still on it.
        origin = Minecraft.m_91087_().f_91080_;
        invitation = send(r);
        invitationAt = System.currentTimeMillis();
    }
    /**
     * Counts at most one item, an incoming request still awaiting an answer.
     */
    public static int unread() {
        return state.incoming && state.status.equals("REQUESTED") ? 1 : 0;
    }
    /**
     * Known trade codes map to fixed texts. TRADE_CHAT_SENT and an empty code give an empty
     * string. Any other TRADE_ code gets a generic failure text, and all remaining codes go to
     * MarketplaceClient.message.
     */
    public static String message(String code) {
        return switch (code) {
            case "TRADE_SENT" ->
                tr("Takas iste\u011fi g\u00f6nderildi.", "Trade request sent.");
            case "TRADE_ACCEPTED" ->
                tr("Takas a\u00e7\u0131ld\u0131. E\u015fyalar\u0131n\u0131 ekleyebilirsin.", "Trade opened. Add your items.");
            case "TRADE_UPDATED" ->
                tr("Teklif g\u00fcncellendi. Onaylar s\u0131f\u0131rland\u0131.", "Offer changed. Approvals reset.");
            case "TRADE_READY" ->
                tr("Onaylad\u0131n. Di\u011fer oyuncu bekleniyor.", "Approved. Waiting for the other player.");
            case "TRADE_COMPLETE" ->
                tr("Takas tamamland\u0131. E\u015fyalar envanterine otomatik verilir.", "Trade complete. Items are delivered automatically.");
            case "TRADE_CANCELLED" ->
                tr("Takas iptal edildi. E\u015fyalar envanterine otomatik d\u00f6ner.", "Trade cancelled. Items return to your inventory automatically.");
            case "TRADE_CHAT_SENT" -> "";
            case "TRADE_PHONE_IN_USE" ->
                tr("Kulland\u0131\u011f\u0131n telefonu takasa koyamazs\u0131n.", "You cannot trade the phone you are using.");
            case "TRADE_CLAIMED" ->
                tr("E\u015fya envanterine teslim edildi.", "Item delivered to your inventory.");
            case "TRADE_INVENTORY_FULL" ->
                tr("Envanterinde yeterli yer yok. E\u015fyan g\u00fcvenle bekliyor.", "Inventory full. Your item remains safely stored.");
            case "TRADE_CHANGED", "TRADE_ITEM_CHANGED" ->
                tr("Teklif veya envanter de\u011fi\u015fti. Yenileyip tekrar se\u00e7.", "Offer or inventory changed. Refresh and select again.");
            case "TRADE_BUSY" ->
                tr("Oyunculardan birinin a\u00e7\u0131k takas\u0131 var.", "One player already has an open trade.");
            case "TRADE_OFFLINE" ->
                tr("Di\u011fer oyuncu \u00e7evrimi\u00e7i olmal\u0131 ve telefonu bulunmal\u0131.", "The other player must be online and have a phone.");
            case "TRADE_ITEMS_ONLY" ->
                tr("Yaln\u0131zca e\u015fya ilanlar\u0131nda takas yap\u0131labilir.", "Trading is available for item listings only.");
            case "TRADE_OFFER_FULL" ->
                tr("Teklifine en fazla 8 e\u015fya y\u0131\u011f\u0131n\u0131 ekleyebilirsin.", "You can offer up to 8 item stacks.");
            case "TRADE_MAIL_FULL" ->
                tr("Bekleyen e\u015fyalar\u0131n i\u00e7in envanterinde yer a\u00e7.", "Make inventory space for your waiting items.");
            case "TRADE_ITEM_LARGE" ->
                tr("Bu e\u015fyan\u0131n verisi takas i\u00e7in fazla b\u00fcy\u00fck.", "This item's data is too large to trade.");
            case "TRADE_ITEM_UNAVAILABLE" ->
                tr("E\u015fyan\u0131n modu kullan\u0131lam\u0131yor. E\u015fya depoda korunuyor.", "The item's mod is unavailable. Custody is retained.");
            case "TRADE_RECOVERY", "TRADE_STORAGE" ->
                tr("Takas kayd\u0131 do\u011frulanamad\u0131. E\u015fyalar i\u015flem g\u00fcnl\u00fc\u011f\u00fcnde korunuyor; y\u00f6neticiyle g\u00f6r\u00fc\u015f.", "Trade storage needs verification. Custody journal retained; contact an admin.");
            case "TRADE_CLOSED", "TRADE_NOT_FOUND" ->
                tr("Takas sona erdi. \u0130adeler envanterine otomatik gelir.", "Trade ended. Returns arrive in your inventory automatically.");
            case "DIRECT_SELL_REMOVED" ->
                tr("Do\u011frudan sat\u0131\u015f kald\u0131r\u0131ld\u0131. Takas iste\u011fi g\u00f6nder.", "Direct Sell was removed. Send a trade request.");
            case "" -> "";
            default ->
                code.startsWith("TRADE_") ? tr("Takas iste\u011fi i\u015flenemedi. Yenile.", "Trade request failed. Refresh.") : MarketplaceClient.message(code);
        };
    }
    /**
     * Both texts go to PhoneSettingsStore.text, which picks the one returned.
     */
    private static String tr(String tr, String en) {
        return PhoneSettingsStore.text(tr, en);
    }
}
