/*
 * Shows the player's marketplace profile. It requests PROFILE when set up and every 80 ticks, then
 * draws from MarketplaceClient.state() a header with the player's head and name and three count
 * tiles. Buttons lead to listings, trades, favorites and the bank. A clipped, scrollable list
 * shows purchase and sale receipts, and each visible receipt opens the details screen for its
 * listing.
 */
package com.syvatro.newphone.marketplace.client;

import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.marketplace.data.MarketplaceState;
import com.syvatro.newphone.marketplace.trade.TradeClient;
import com.syvatro.newphone.marketplace.trade.TradeScreen;

import net.minecraft.client.gui.GuiGraphics;

public final class MarketplaceProfileScreen extends MarketplaceBaseScreen {
    private int scroll, ticks;
    public MarketplaceProfileScreen(){super("Marketplace profile");}
    @Override protected void m_7856_(){super.m_7856_(); MarketplaceClient.send(MarketplaceClient.command("PROFILE",""));}
    // Re-request the profile every 80 ticks to keep it current.
    @Override public void m_86600_(){ super.m_86600_(); if(++ticks>=80){ticks=0;MarketplaceClient.send(MarketplaceClient.command("PROFILE",""));}}
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){
        begin(g,tr("Pazar profilim","Your Marketplace"),tr("İlanların, alışverişlerin ve kaydettiklerin","Your listings, purchases and saved finds"),false);
        // The name falls back to "Player" when the client player is null.
        MarketplaceState s=MarketplaceClient.state(); panel(g,18,105,264,69); PhonePlayerHeadRenderer.draw(g,s.selfUuid,x(31),y(120),size(35)); text(g,f_96541_.f_91074_==null?"Player":f_96541_.f_91074_.m_36316_().getName(),81,122,15,187,0xFFF8F3E7); text(g,tr("MARKETPLACE HESABI","MARKETPLACE ACCOUNT"),81,149,6,188,0xFFFFD451); stat(g,18,s.activeCount,tr("AKTİF","ACTIVE")); stat(g,109,s.soldCount,tr("SATILDI","SOLD")); stat(g,200,s.purchaseCount,tr("ALIM","PURCHASES"));
        button(g,tr("İlanlarım","My listings"),18,239,128,31,0xFF292C33,0xFFF8F3E7,()->open(new MarketplaceMyListingsScreen()));
        // Receipt rows are 68 px apart in a 168 px view (350 to 518), so 3 receipts allow 204 -
        // 168 = 36 px of scroll, while 2 or fewer allow none.
        button(g,tr("Takaslarım","My trades")+" · "+TradeClient.unread(),154,239,128,31,0xFFFFD451,0xFF15171C,()->open(new TradeScreen()));button(g,tr("Favoriler","Favorites")+" · "+s.favoriteCount,18,278,128,31,0xFF292C33,0xFFFFD451,()->open(new MarketplaceFavoritesScreen()));button(g,tr("Bankayı aç","Open Bank"),154,278,128,31,0xFF292C33,0xFFF8F3E7,this::bank);text(g,tr("SON İŞLEMLER","RECENT ACTIVITY"),20,329,8,260,0xFFAFA99C); scroll=Math.max(0,Math.min(scroll,Math.max(0,s.purchases.size()*68-168))); g.m_280262_(); g.m_280588_(x(16),y(350),x(284),y(518));
        // The empty-state panel is drawn only when there are no receipts.
        if(s.purchases.isEmpty()){panel(g,18,361,264,139); text(g,tr("İlk alışverişin seni bekliyor","Your first find is waiting"),32,389,12,236,0xFFF8F3E7); wrap(g,tr("Alım ve satım kayıtlarını burada görebilirsin.","Your purchases and sales will appear here."),32,421,234,8,3,0xFFAFA99C);}
        // Only rows that overlap the visible list area are drawn and clickable.
        for(int i=0;i<s.purchases.size();i++){ MarketplaceState.Receipt r=s.purchases.get(i); int yy=351+i*68-scroll; if(yy+61<350||yy>518) continue; panel(g,18,yy,264,61); text(g,r.title(),29,yy+9,11,239,0xFFF8F3E7); text(g,r.buyerUuid().equals(s.selfUuid)?tr("Satıcı: ","Bought from ")+r.sellerName():tr("Alıcı: ","Sold to ")+r.buyerName(),29,yy+28,7,239,0xFFAFA99C); text(g,r.amountText()+" · "+status(r.status()),29,yy+45,8,239,0xFFFFD451); hits.add(new Hit(18,Math.max(350,yy),282,Math.min(518,yy+61),()->open(new MarketplaceListingDetailsScreen(r.listingId()))));}
        // Clipping ends before the notifications button so it is drawn fully below the list area.
        g.m_280262_(); g.m_280618_(); button(g,tr("Bildirimleri okundu işaretle","Mark notifications read")+" · "+MarketplaceClient.unread(),18,526,264,24,0xFF292C33,0xFFFFD451,MarketplaceClient::readNotifications); finish(g,"PROFILE",true);
    }
    /**
     * Tiles are 82 px wide at a fixed height; the three lefts 18, 109 and 200 leave 9 px gaps.
     */
    private void stat(GuiGraphics g,int left,int v,String l){box(g,left,185,82,42,0xFF1D2026);text(g,Integer.toString(v),left+11,192,15,63,0xFFFFD451);text(g,l,left+11,214,6,63,0xFFAFA99C);}
    /**
     * Scrolling applies only over the list area, at 28 px per wheel step, and is capped by the
     * clamp during drawing.
     */
    @Override public boolean m_6050_(double mx,double my,double d){if(inside(mx,my,16,350,284,518)){scroll=Math.max(0,scroll+(int)(-d*28));return true;}return super.m_6050_(mx,my,d);}}
