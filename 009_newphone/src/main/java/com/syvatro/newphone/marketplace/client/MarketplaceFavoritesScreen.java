/*
 * Reuses the marketplace list screen, passing the "FAVORITES" key to its constructor.
 */
package com.syvatro.newphone.marketplace.client;

public final class MarketplaceFavoritesScreen extends MarketplaceScreen {
    public MarketplaceFavoritesScreen() { super("FAVORITES"); }
}
