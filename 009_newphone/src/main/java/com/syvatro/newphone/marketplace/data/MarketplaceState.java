/*
 * Carries one viewer's marketplace response: a result code, counts, page data, listing detail,
 * notices, purchase receipts and a currency snapshot, with its string fields starting empty rather
 * than null.
 */
package com.syvatro.newphone.marketplace.data;

import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;

import java.util.ArrayList;
import java.util.List;

/** Viewer-specific Marketplace response. */
public final class MarketplaceState {
    public String requestId = "", code = "", listingId = "", uploadedId = "";
    public String contactUuid = "", contactName = "", selfUuid = "";
    public long revision;
    public int page, total, activeCount, soldCount, purchaseCount, favoriteCount;
    public boolean hasMore;
    public MarketplaceListing detail;
    public List<MarketplaceListing> listings = new ArrayList<>();
    public List<Notice> notifications = new ArrayList<>();
    public List<Receipt> purchases = new ArrayList<>();
    public PhoneCurrencyIntegration.Snapshot bank;

    /**
     * read starts false when notify creates the notice and becomes true when readNotifications
     * builds a new record.
     */
    public record Notice(String id, String listingId, String actorUuid, String title, String body, long time, boolean read) {}
    /**
     * receipts fills amount from the listing price and time from soldAt; status is the listing's
     * current status.
     */
    public record Receipt(String listingId, String title, String buyerUuid, String buyerName, String sellerUuid, String sellerName,
                          String currencyId, long amount, String amountText, long time, String status) {}
}
