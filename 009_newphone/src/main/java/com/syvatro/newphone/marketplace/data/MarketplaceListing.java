/*
 * Holds one listing as public mutable fields, which default to an active ITEMS listing with empty
 * strings, no images and revision 1.
 */
package com.syvatro.newphone.marketplace.data;

import java.util.ArrayList;
import java.util.List;

public final class MarketplaceListing {
    public String id = "", ownerUuid = "", ownerName = "", title = "", description = "";
    public String category = "ITEMS", location = "", currencyId = "", currencyName = "", priceText = "";
    public List<String> images = new ArrayList<>();
    /**
     * Price is a whole-number long, and priceText is kept separately.
     */
    public long price, createdAt, updatedAt, expiresAt, views, revision = 1;
    public boolean directPurchase;
    public String status = "ACTIVE", buyerUuid = "", buyerName = "", purchaseRequestId = "";
    public long soldAt;
    public String createRequestId = "", reviewedBy = "", reviewResolution = "";
    public long reviewedAt;
    public boolean favorite;
}
