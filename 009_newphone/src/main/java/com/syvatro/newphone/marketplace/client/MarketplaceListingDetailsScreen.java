/*
 * Shows one marketplace listing, chosen by id. It requests the listing from MarketplaceClient when
 * set up and again every 80 ticks, and draws from MarketplaceClient.state().detail only when that
 * detail's id matches. The body scrolls inside a clipped area holding a photo, thumbnails, title,
 * price, seller panel, description and a date line. Below it, the owner gets edit, pause/relist
 * and two-click remove buttons. Other players get save, message and, for active ITEMS listings, a
 * trade button.
 */
package com.syvatro.newphone.marketplace.client;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.trade.TradeClient;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;

public final class MarketplaceListingDetailsScreen extends MarketplaceBaseScreen {
    private final String id;
    /**
     * scroll is the body's pixel offset, photo the selected image index, ticks the count toward
     * the next refresh, and confirmDelete marks that the next remove click deletes.
     */
    private int scroll, photo, ticks; private boolean confirmDelete;
    public MarketplaceListingDetailsScreen(String id){super("Listing details"); this.id=id;}
    @Override protected void m_7856_(){super.m_7856_(); MarketplaceClient.detail(id);}
    // Re-request the listing every 80 ticks to keep it current.
    @Override public void m_86600_(){ super.m_86600_(); if(++ticks>=80){ticks=0; MarketplaceClient.detail(id);} }
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){
        MarketplaceListing l=MarketplaceClient.state().detail;
        begin(g, tr("İlan detayları","Listing details"), tr("Aradığın şey burada olabilir","A closer look at your next find"), true);
        // The shared detail may be null or still hold a listing opened earlier, so a loading panel
        // with a refresh button is drawn and rendering stops until the ids match.
        if(l==null||!l.id.equals(id)){
            panel(g,18,194,264,186); text(g,tr("İlan yükleniyor","Loading listing"),34,234,15,233,0xFFF8F3E7); wrap(g,tr("İlan bulunamazsa listeye dönüp tekrar deneyebilirsin.","If this listing is unavailable, return to the market and try again."),34,270,231,8,3,0xFFAFA99C); button(g,tr("Yenile","Refresh"),34,329,232,31,0xFFFFD451,0xFF15171C,()->MarketplaceClient.detail(id)); finish(g,"MARKET",true); return;
        }
        // The photo index is clamped to the current image list: with 3 images and photo 5 it
        // becomes 2, and with no images it becomes 0 and an empty string is drawn instead.
        g.m_280262_(); g.m_280588_(x(12),y(103),x(288),y(483)); int ny=105-scroll; photo=Math.max(0,Math.min(photo,Math.max(0,l.images.size()-1)));
        photo(g,l.images.isEmpty()?"":l.images.get(photo),18,ny,264,144);
        // Thumbnails appear only for two or more images, spaced 67 px apart. Each click area is
        // cut to the visible band 103–483 and skipped when the thumbnail is entirely outside it,
        // so scrolled-away thumbnails can't be clicked.
        for(int i=0;l.images.size()>1&&i<l.images.size();i++){ int idx=i,tx=18+i*67; if(i==photo) box(g,tx,ny+151,62,39,0xFFFFD451); photo(g,l.images.get(i),tx+2,ny+153,58,35); if(ny+151<483&&ny+190>103) hits.add(new Hit(tx,Math.max(103,ny+151),tx+62,Math.min(483,ny+190),()->photo=idx)); }
        // Text starts 203 px below the photo top when the thumbnail strip is shown, otherwise 159
        // px.
        int by=ny+(l.images.size()>1?203:159); text(g,l.title,20,by,18,260,0xFFF8F3E7); text(g,listingPrice(l),20,by+29,17,260,0xFFFFD451); text(g,category(l.category)+"  ·  "+status(l.status),20,by+60,8,260,0xFFAFA99C); panel(g,18,by+83,264,65); text(g,tr("SATICI","SELLER"),30,by+95,6,241,0xFFAFA99C); text(g,l.ownerName,30,by+108,11,241,0xFFF8F3E7); text(g,l.location.isBlank()?tr("Konum belirtilmedi","Location not provided"):l.location,30,by+129,7,241,0xFFAFA99C);
        // h is the height returned by wrapping the description, and it pushes the date and hint
        // lines down.
        text(g,tr("AÇIKLAMA","DESCRIPTION"),20,by+168,8,260,0xFFFFD451); int h=wrap(g,l.description,20,by+188,258,9,180,0xFFF8F3E7);
        String date=DateTimeFormatter.ofPattern("dd MMM yyyy", PhoneSettingsStore.locale()).format(Instant.ofEpochMilli(l.createdAt).atZone(ZoneId.systemDefault())); text(g,date+"  ·  "+l.views+tr(" görüntülenme"," views"),20,by+205+h,7,260,0xFFAFA99C); wrap(g,l.category.equals("ITEMS")?tr("Eşya takası için istek gönder. Her iki oyuncu da çevrimiçi olmalı.","Send a trade request. Both players must be online."):tr("Satıcıyla iletişime geçerek anlaş.","Contact the seller to arrange this sale."),20,by+228+h,258,8,3,0xFFAFA99C);
        // Clamp scrolling to the content height minus the visible area.
        int total=by-ny+228+h+60; scroll=Math.max(0,Math.min(scroll,Math.max(0,total-378))); g.m_280262_(); g.m_280618_();
        // Ownership is decided by comparing the listing's owner UUID with the client's own UUID
        // from state.
        boolean own=l.ownerUuid.equals(MarketplaceClient.state().selfUuid);
        if(own){
            // Owner actions are wired only for these statuses; for others, such as REVIEW, the
            // buttons are drawn with a null action.
            boolean editable=Set.of("ACTIVE","EXPIRED","UNAVAILABLE").contains(l.status);
            button(g,tr("Düzenle","Edit"),18,495,81,30,0xFFFFD451,0xFF15171C,editable?()->open(new MarketplaceCreateListingScreen(l)):null);
            // An ACTIVE listing sends UNAVAILABLE under the Pause label; any other editable status
            // sends RELIST.
            button(g,l.status.equals("ACTIVE")?tr("Kapat","Pause"):tr("Yenile","Relist"),107,495,81,30,0xFF292C33,0xFFF8F3E7,editable?()->MarketplaceClient.send(MarketplaceClient.command(l.status.equals("ACTIVE")?"UNAVAILABLE":"RELIST",id)):null);
            // The first click only arms confirmDelete and changes the label; the second sends
            // DELETE and switches to the owner's listings screen.
            button(g,confirmDelete?tr("Onayla?","Confirm?"):tr("Kaldır","Remove"),196,495,86,30,confirmDelete?0xFFFF8791:0xFF292C33,confirmDelete?0xFF15171C:0xFFFF8791,editable?()->{if(confirmDelete){MarketplaceClient.send(MarketplaceClient.command("DELETE",id));open(new MarketplaceMyListingsScreen());}else confirmDelete=true;}:null);
            text(g,l.status.equals("REVIEW")?tr("Ödeme sunucu incelemesinde.","Payment locked for server review."):tr("Bu ilanı yalnızca sen yönetebilirsin.","Only you can manage this listing."),20,537,7,260,0xFFAFA99C);
        }else{
            button(g,l.favorite?tr("♥ Kaydedildi","♥ Saved"):tr("♡ Kaydet","♡ Save"),18,495,85,30,0xFF292C33,0xFFFFD451,()->MarketplaceClient.favorite(l));
            button(g,tr("Satıcıya mesaj","Message seller"),111,495,171,30,0xFF292C33,0xFFF8F3E7,()->MarketplaceClient.contact(l));
            // Trading is offered only for active ITEMS listings; otherwise a contact hint or the
            // status label takes that row.
            if(l.category.equals("ITEMS")&&l.status.equals("ACTIVE")) button(g,tr("↔ Takas Gönder","↔ Send Trade"),18,531,264,23,0xFFFFD451,0xFF15171C,()->TradeClient.invite(l));else text(g,l.status.equals("ACTIVE")?tr("Satış için satıcıyla iletişime geç.","Message the seller to arrange this sale."):status(l.status),21,537,7,258,0xFFAFA99C);
        }
        finish(g,"MARKET",true);
    }
    /**
     * Each wheel step moves 30 px, inverted, and is bounded here only at zero; the upper bound is
     * applied by the clamp in the next render pass.
     */
    @Override public boolean m_6050_(double mx,double my,double d){ if(inside(mx,my,12,103,288,483)){scroll=Math.max(0,scroll+(int)(-d*30)); return true;} return super.m_6050_(mx,my,d); }
}
