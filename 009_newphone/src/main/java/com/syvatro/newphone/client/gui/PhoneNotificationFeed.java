/*
 * Gathers unread, unmuted notices from messages, BlockGram and BlockPost, adds Tinder, marketplace
 * and trade notices when extras is true, then sorts them newest first. The result is an immutable
 * list.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;
import com.syvatro.newphone.marketplace.data.MarketplaceState;
import com.syvatro.newphone.marketplace.trade.TradeClient;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Collects unread, unmuted notifications from several phone apps into one feed, newest first. */
public final class PhoneNotificationFeed {
    /**
     * kind names the source app, and when is the timestamp used for ordering.
     */
    public record Notice(String kind,String title,String body,long when){}

    private PhoneNotificationFeed(){
    }

    public static List<Notice> entries(boolean extras){
        // Do-not-disturb, or turning off message notifications, silences every source here, not
        // only messages.
        if(PhoneSettingsStore.doNotDisturb() || !PhoneSettingsStore.messageNotifications())return List.of();
        List<Notice> result=new ArrayList<>();
        for(PhoneStateData.PlayerEntry contact:PhoneClientData.sortedMessagePeers()){
            if(PhoneClientData.unreadCount(contact.uuid)<=0 || PhonePrivacyStore.muted(contact.uuid))continue;
            PhoneStateData.MessageEntry last=PhoneClientData.lastMessage(contact.uuid);
            // Each contact with unread messages gives one notice built from its last message. A
            // missing message gets time 0, so it sorts last.
            result.add(new Notice("MESSAGES",contact.name,PhoneClientData.messagePreview(last),last==null?0:last.timestamp));
        }
        String self=PhoneClientData.selfUuid();
        for(PhoneBlockGramStore.NotificationEntry notice:PhoneBlockGramStore.notifications(self))
            if(!notice.read()&&!PhonePrivacyStore.muted(notice.actorUuid()))
                result.add(new Notice("BLOCKGRAM",notice.actorName(),PhoneSettingsStore.localizeNetworkText(notice.text()),notice.createdAt()));
        for(PhoneSocialStateData.NotificationEntry notice:PhoneSocialClientData.notifications("BLOCKPOST",self))
            if(!notice.read&&!PhonePrivacyStore.muted(notice.actorUuid))
                result.add(new Notice("BLOCKPOST",notice.actorName,PhoneSettingsStore.localizeNetworkText(notice.text),notice.createdAt));
        if(extras) {
            for(PhoneSocialStateData.NotificationEntry notice:PhoneSocialClientData.notifications("TINDER",self))
                if(!notice.read&&!PhonePrivacyStore.muted(notice.actorUuid))
                    result.add(new Notice("TINDER",notice.actorName,PhoneSettingsStore.localizeNetworkText(notice.text),notice.createdAt));
            for(MarketplaceState.Notice notice:MarketplaceClient.state().notifications)
                if(!notice.read()&&!PhonePrivacyStore.muted(notice.actorUuid()))
                    result.add(new Notice("MARKETPLACE",notice.title(),notice.body(),notice.time()));
            // A pending trade has no timestamp of its own, so it is dated 120000 ms before the
            // trade deadline, never below 0. A deadline of 500000 gives 380000.
            if(TradeClient.unread()>0)result.add(new Notice("MARKETPLACE",PhoneSettingsStore.text("Takas isteği","Trade request"),TradeClient.state().otherName,Math.max(0,TradeClient.state().deadline-120_000)));
        }
        // The list sort is stable, so notices with equal times keep their gathering order.
        result.sort(Comparator.comparingLong(Notice::when).reversed());
        return List.copyOf(result);
    }
}
