/*
 * Opens the shared marketplace screen with the "MINE" argument, reached after deleting a listing.
 */
package com.syvatro.newphone.marketplace.client;

public final class MarketplaceMyListingsScreen extends MarketplaceScreen { public MarketplaceMyListingsScreen(){super("MINE");} }
