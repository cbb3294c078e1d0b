/*
 * Routes marketplace purchases through PhoneCurrencyManager: balance and quote delegate to it
 * directly, and transfer runs ordered checks on the buyer's snapshot and the listing before asking
 * the manager to move the price from buyer to listing owner. Each early rejection comes back with
 * empty text.
 */
package com.syvatro.newphone.marketplace.economy;

import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class MarketplaceEconomyBridge {
	private MarketplaceEconomyBridge() {}
	public static PhoneCurrencyIntegration.Snapshot balance(ServerPlayer player) { return PhoneCurrencyManager.snapshot(player); }
	public static PhoneCurrencyIntegration.PriceQuote quote(ServerPlayer player, String id, long amount) { return PhoneCurrencyManager.quote(player, id, amount); }
	public static PhoneCurrencyIntegration.TransferResult transfer(ServerPlayer buyer, MarketplaceListing listing) {
		var state = balance(buyer); if (!state.available()) return result(PhoneCurrencyIntegration.TransferStatus.UNAVAILABLE);
		// A buyer matching the listing owner is rejected with INVALID_AMOUNT, not a separate
		// status.
		if (listing.ownerUuid.equals(buyer.m_20148_().toString())) return result(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT);
		if (!quote(buyer, listing.currencyId, listing.price).valid()) return result(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT);
		// A zero price succeeds without moving funds and returns priceText, but only after the
		// availability, owner and quote checks above have passed.
		if (listing.price == 0L) return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.SUCCESS, listing.priceText);
		// A buyer holding none of the listing's currency counts as 0, so any positive price ends
		// in INSUFFICIENT_FUNDS.
		var buyerBalance = state.balances().stream().filter(b -> b.id().equals(listing.currencyId)).mapToLong(PhoneCurrencyIntegration.Balance::coreValue).findFirst().orElse(0L);
		// Placed after the zero-price return, so a free listing never fails the minimum.
		if (listing.price < state.minimumTransfer()) return result(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT);
		if (buyerBalance < listing.price) return result(PhoneCurrencyIntegration.TransferStatus.INSUFFICIENT_FUNDS);
		// ownerUuid must parse as a UUID, or UUID.fromString throws IllegalArgumentException.
		return PhoneCurrencyManager.transfer(buyer, UUID.fromString(listing.ownerUuid), listing.currencyId, listing.price);
	}
	private static PhoneCurrencyIntegration.TransferResult result(PhoneCurrencyIntegration.TransferStatus status) { return new PhoneCurrencyIntegration.TransferResult(status, ""); }
}
