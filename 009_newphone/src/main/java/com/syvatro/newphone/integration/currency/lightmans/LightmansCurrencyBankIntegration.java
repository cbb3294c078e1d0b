/*
 * Connects the phone's bank features to Lightman's Currency player bank accounts. snapshot turns a
 * player's held money into display Balance records, and quote formats an amount for any currency
 * the player holds or any coin chain. transferNative moves money between two player accounts and
 * checks that both balances changed by exactly the requested amount. On success it writes the bank
 * data file together with the journal entry key, and recover reads that key back from the same
 * file to mark matching pending entries as SUCCESS. The label helpers turn display names or
 * registry-style identifiers into readable names, falling back to fixed words.
 */
package com.syvatro.newphone.integration.currency.lightmans;

import com.syvatro.newphone.integration.currency.PhoneBankJournal;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.syvatro.newphone.server.data.PhoneAtomicStorage;

import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.CoinCurrencyType;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.common.data.types.BankDataCache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

public final class LightmansCurrencyBankIntegration implements PhoneCurrencyIntegration {
   /**
    * Upper bound of 12 balances per snapshot, the same figure the snapshot loop checks against.
    */
   private static final int MAX_BALANCES = 12;
   private static final int MAX_UNITS = 12;

   /**
    * Returns an unavailable snapshot with status ACCOUNT_UNAVAILABLE when there is no player or no
    * bank account. Otherwise it lists non-empty balances with the main coin chain first.
    */
   public PhoneCurrencyIntegration.Snapshot snapshot(ServerPlayer player) {
      if (player == null) {
         return unavailable("ACCOUNT_UNAVAILABLE");
      } else {
         BankReference reference = PlayerBankReference.of(player);
         IBankAccount account = reference == null ? null : (IBankAccount)reference.get();
         if (account == null) {
            return unavailable("ACCOUNT_UNAVAILABLE");
         } else {
            List<MoneyValue> values = new ArrayList<>(account.getMoneyStorage().allValues());
            // Drops null, empty, free and invalid values so that only real holdings are shown.
            values.removeIf(value -> value == null || value.isEmpty() || value.isFree() || value.isInvalid());
            boolean hasMainBalance = values.stream().anyMatch(LightmansCurrencyBankIntegration::isMainChain);
            // Sorting on the negated flag puts main-chain values first, because false orders
            // before true. The rest follow by lowercase name, so "Gems" comes before "silver".
            values.sort(Comparator.comparing((MoneyValue value) -> !isMainChain(value)).thenComparing(value -> balanceName(value).toLowerCase()));
            List<PhoneCurrencyIntegration.Balance> balances = new ArrayList<>();
            // Adds a zero placeholder so the main chain shows even when the account holds none of
            // it. This placeholder counts toward the 12-entry cap, which leaves room for at most
            // 11 held values.
            if (!hasMainBalance) {
               balances.add(emptyCoinBalance("main"));
            }

            for (MoneyValue value : values) {
               // Stops at 12 entries, so any further values after the sort order are left out.
               if (balances.size() >= 12) {
                  break;
               }

               // Negative core values are reported as 0 in the raw amount field.
               balances.add(
                  new PhoneCurrencyIntegration.Balance(
                     value.getUniqueName(), balanceName(value), formatValue(value), Math.max(0L, value.getCoreValue()), unitsFor(value)
                  )
               );
            }

            return new PhoneCurrencyIntegration.Snapshot(true, "READY", "Lightman's Currency", plain(account.getName()), balances);
         }
      }
   }

   /**
    * Delegates to PhoneCurrencyManager; this class adds nothing to this path.
    */
   public PhoneCurrencyIntegration.TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount) {
      return PhoneCurrencyManager.transfer(sender, targetId, currencyId, coreAmount);
   }

   /**
    * Only a fresh journal entry moves money, and that entry's key is saved as the operation id.
    * Any other entry gets PENDING back without touching an account.
    */
   public PhoneCurrencyIntegration.TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount, PhoneBankJournal journal, PhoneBankJournal.Entry entry, boolean fresh) throws IOException {
      if (!fresh) {
         return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.PENDING, "");
      } else {
         return this.transferNative(sender, targetId, currencyId, coreAmount, entry.key());
      }
   }

   public void recover(MinecraftServer server, PhoneBankJournal journal) throws IOException {
      // Skips reading the file when no pending entry belongs to this provider.
      if (journal.pending().stream().noneMatch(e -> e.provider.equals("LIGHTMANS"))) {
         return;
      }

      Path file = bankFile(server);
      // With no bank file on disk nothing is completed, and the entries stay pending.
      if (!Files.exists(file)) {
         return;
      }

      // Reads the root tag that transferNative wrote through PhoneAtomicStorage.
      CompoundTag root = NbtIo.m_128937_(file.toFile());
      for (PhoneBankJournal.Entry entry : journal.pending()) {
         // The file holds a single last-transfer key, so this can only match entries whose key
         // equals that saved value. The saved amount text becomes the result message.
         if (entry.provider.equals("LIGHTMANS") && entry.key().equals(root.m_128461_("MPhoneLastTransfer"))) {
            journal.complete(entry, new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.SUCCESS, root.m_128461_("MPhoneLastTransferText")));
         }
      }
   }

   /**
    * Both the writer and recover use this one path: the bank cache's file name plus ".dat", under
    * the world save's "data" folder.
    */
   private static Path bankFile(MinecraftServer server) {
      return server.m_129843_(LevelResource.f_78182_)
         .resolve("data")
         .resolve(BankDataCache.TYPE.fileName + ".dat");
   }

   /**
    * Status mapping: a bad argument or an amount that does not convert exactly gives
    * INVALID_AMOUNT. A missing account gives ACCOUNT_UNAVAILABLE, and no holding or too little
    * balance gives INSUFFICIENT_FUNDS. Balances that did not move by exactly coreAmount give
    * FAILED.
    */
   private PhoneCurrencyIntegration.TransferResult transferNative(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount, String operation) {
      if (sender != null && targetId != null && currencyId != null && !currencyId.isBlank() && coreAmount > 0L) {
         BankReference sourceReference = PlayerBankReference.of(sender);
         IBankAccount source = sourceReference == null ? null : (IBankAccount)sourceReference.get();
         IBankAccount destination = (IBankAccount)PlayerBankReference.of(targetId).get();
         if (source != null && destination != null) {
            MoneyStorage storage = source.getMoneyStorage();
            MoneyValue available = storage.valueOf(currencyId);
            if (available != null && !available.isEmpty() && !available.isInvalid()) {
               // Converts the core amount back into a value of the same currency. If the result's
               // core value differs from the request, the amount is not representable and is
               // rejected.
               MoneyValue requested = available.fromCoreValue(coreAmount);
               if (requested != null && !requested.isEmpty() && !requested.isInvalid() && requested.getCoreValue() == coreAmount) {
                  String amountText = plain(requested.getText());
                  // A value the source storage cannot cover is reported as INSUFFICIENT_FUNDS,
                  // along with the readable amount.
                  if (!storage.containsValue(requested)) {
                     return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INSUFFICIENT_FUNDS, amountText);
                  }

                  long before = available.getCoreValue();
                  MoneyValue destinationValue = destination.getMoneyStorage().valueOf(currencyId);
                  long destinationBefore = destinationValue == null || destinationValue.isEmpty() ? 0L : destinationValue.getCoreValue();
                  // Keeps the destination's expected new balance within a long. For example, with
                  // coreAmount 10 the current balance must be at most Long.MAX_VALUE - 10.
                  if (destinationBefore >= 0L && destinationBefore <= Long.MAX_VALUE - coreAmount) {
                     // The outcome of the call is not read; success is judged only by the
                     // before-and-after balances re-read below.
                     BankAPI.getApi().BankTransfer(sender, sourceReference, requested, destination);
                     MoneyValue remaining = source.getMoneyStorage().valueOf(currencyId);
                     long after = remaining == null || remaining.isEmpty() ? 0L : Math.max(0L, remaining.getCoreValue());
                     MoneyValue destinationAfterValue = destination.getMoneyStorage().valueOf(currencyId);
                     long destinationAfter = destinationAfterValue == null || destinationAfterValue.isEmpty() ? 0L : destinationAfterValue.getCoreValue();
                     // Both sides must move by exactly coreAmount. For example, source 500 to 380
                     // and destination 50 to 170 for an amount of 120 passes, while any partial
                     // move returns FAILED.
                     if (before - after == coreAmount && destinationAfter - destinationBefore == coreAmount) {
                        // Save the bank data together with the operation key so recover() can tell the transfer was persisted
                        CompoundTag nativeData = new CompoundTag();
                        ((BankDataCache)BankDataCache.TYPE.get(false)).save(nativeData);
                        // The root holds the bank data under "data", the current game data
                        // version, and the operation key and amount text that recover reads back.
                        CompoundTag root = new CompoundTag();
                        root.m_128365_("data", nativeData);
                        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
                        root.m_128359_("MPhoneLastTransfer", operation);
                        root.m_128359_("MPhoneLastTransferText", amountText);

                        try {
                           // An IOException is rethrown unchecked because this method declares
                           // none. At that point the in-memory balances have already changed.
                           PhoneAtomicStorage.write(bankFile(sender.f_8924_), root);
                           return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.SUCCESS, amountText);
                        } catch (IOException error) {
                           throw new UncheckedIOException(error);
                        }
                     } else {
                        return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.FAILED, amountText);
                     }
                  } else {
                     return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT, amountText);
                  }
               } else {
                  return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT, "");
               }
            } else {
               return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INSUFFICIENT_FUNDS, "");
            }
         } else {
            return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.ACCOUNT_UNAVAILABLE, "");
         }
      } else {
         return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT, "");
      }
   }

   /**
    * A negative amount, a null player or currency id, or a missing account gives a failed quote
    * with empty strings.
    */
   public PhoneCurrencyIntegration.PriceQuote quote(ServerPlayer player, String currencyId, long amount) {
      if (player != null && currencyId != null && amount >= 0L) {
         IBankAccount account = (IBankAccount)PlayerBankReference.of(player).get();
         if (account == null) {
            return new PhoneCurrencyIntegration.PriceQuote(false, "", "");
         } else {
            MoneyValue prototype = account.getMoneyStorage().valueOf(currencyId);
            // When the player holds none of this currency, each coin chain's one-unit value is
            // tried until one has a matching unique name. This lets prices be quoted in currencies
            // the player does not own.
            if (prototype == null || prototype.isEmpty() || prototype.isInvalid()) {
               prototype = null;

               for (ChainData chain : CoinAPI.getApi().AllChainData()) {
                  MoneyValue candidate = CoinValue.fromNumber(chain, 1L);
                  if (candidate != null && !candidate.isInvalid() && candidate.getUniqueName().equals(currencyId)) {
                     prototype = candidate;
                     break;
                  }
               }
            }

            if (prototype == null) {
               return new PhoneCurrencyIntegration.PriceQuote(false, "", "");
            } else {
               String name = balanceName(prototype);
               // Zero is answered directly as "0 <name>" without any conversion.
               if (amount == 0L) {
                  return new PhoneCurrencyIntegration.PriceQuote(true, name, "0 " + name);
               } else {
                  MoneyValue value = prototype.fromCoreValue(amount);
                  // Uses the same exact round-trip check as transfers. An amount the currency
                  // cannot represent exactly gives a failed quote.
                  return value != null && !value.isInvalid() && value.getCoreValue() == amount
                     ? new PhoneCurrencyIntegration.PriceQuote(true, name, formatValue(value))
                     : new PhoneCurrencyIntegration.PriceQuote(false, "", "");
               }
            }
         }
      } else {
         return new PhoneCurrencyIntegration.PriceQuote(false, "", "");
      }
   }

   /**
    * Builds a zero balance for a chain id. If the chain is unknown, it falls back to a label
    * derived from the id and a single "Coin" unit worth 1.
    */
   private static PhoneCurrencyIntegration.Balance emptyCoinBalance(String chainId) {
      ChainData chain = CoinAPI.getApi().ChainData(chainId);
      String name = chain == null ? readableLabel("", chainId, "Coins") : chainName(chain, chainId);
      List<PhoneCurrencyIntegration.Unit> units = chain == null ? List.of(new PhoneCurrencyIntegration.Unit("Coin", 1L)) : unitsFor(chain);
      String id = MoneyValue.generateCustomUniqueName(CoinCurrencyType.TYPE, chainId);
      return new PhoneCurrencyIntegration.Balance(id, name, "0", 0L, units);
   }

   /**
    * True only for coin values on the chain named "main".
    */
   private static boolean isMainChain(MoneyValue value) {
      return value instanceof CoinValue coinValue && "main".equals(coinValue.getChain());
   }

   private static String balanceName(MoneyValue value) {
      if (value instanceof CoinValue coinValue) {
         ChainData chain = CoinAPI.getApi().ChainData(coinValue.getChain());
         if (chain == null) {
            return "Coins";
         } else {
            return chainName(chain, coinValue.getChain());
         }
      } else {
         // Non-coin currencies are named from their type identifier, with "Currency" as the final
         // fallback.
         String type = value.getCurrency() == null ? "" : value.getCurrency().getType().toString();
         return readableLabel(type, type, "Currency");
      }
   }

   private static String formatValue(MoneyValue value) {
      // The library renders the value with "0" as its text for an empty value. If that text comes
      // out blank or "null", the clamped core number is shown as digits.
      String formatted = plain(value.getText(Component.m_237113_("0")));
      return !formatted.isEmpty() && !formatted.equalsIgnoreCase("null") ? formatted : Long.toString(Math.max(0L, value.getCoreValue()));
   }

   /**
    * Coin values use their chain's denominations, while any other currency is treated as one
    * "Unit" worth 1.
    */
   private static List<PhoneCurrencyIntegration.Unit> unitsFor(MoneyValue value) {
      if (value instanceof CoinValue coinValue) {
         ChainData chain = CoinAPI.getApi().ChainData(coinValue.getChain());
         if (chain == null) {
            return List.of(new PhoneCurrencyIntegration.Unit("Coin", 1L));
         } else {
            return unitsFor(chain);
         }
      } else {
         return List.of(new PhoneCurrencyIntegration.Unit("Unit", 1L));
      }
   }

   private static List<PhoneCurrencyIntegration.Unit> unitsFor(ChainData chain) {
      // Denominations are ordered from smallest to largest core value. Null or non-positive
      // entries are skipped, and at most 12 are kept.
      List<CoinEntry> entries = new ArrayList<>(chain.getCoreChain());
      entries.sort(Comparator.comparingLong(CoinEntry::getCoreValue));
      List<PhoneCurrencyIntegration.Unit> units = new ArrayList<>();

      for (CoinEntry entry : entries) {
         if (entry != null && entry.getCoreValue() > 0L && units.size() < 12) {
            // The unit label falls back to the path of the coin item's registry key when the
            // entry's display name is blank or looks technical.
            String itemId = entry.getCoin() != null && ForgeRegistries.ITEMS.getKey(entry.getCoin()) != null
               ? ForgeRegistries.ITEMS.getKey(entry.getCoin()).m_135815_()
               : "";
            units.add(new PhoneCurrencyIntegration.Unit(readableLabel(plain(entry.getName()), itemId, "Unit"), entry.getCoreValue()));
         }
      }

      // Returns an unmodifiable list. If no usable entry exists, it returns a single "Coin" unit
      // worth 1 so callers never get an empty list.
      return units.isEmpty() ? List.of(new PhoneCurrencyIntegration.Unit("Coin", 1L)) : List.copyOf(units);
   }

   private static String chainName(ChainData chain, String chainId) {
      return readableLabel(plain(chain.getDisplayName()), chainId, "Coins");
   }

   /**
    * Prefers the trimmed display text unless it looks technical, and otherwise derives a label
    * from the identifier. For example, "mod:items/coin_gold" keeps "coin_gold", which becomes
    * "gold_coin" and then "Gold Coin".
    */
   private static String readableLabel(String display, String identifier, String fallback) {
      String shown = display == null ? "" : display.trim();
      if (!shown.isEmpty() && !looksTechnical(shown)) {
         return shown;
      }

      String id = identifier == null ? "" : identifier.trim();
      if (id.isEmpty() || id.equalsIgnoreCase("null")) {
         return fallback;
      }

      // 58, 47 and 46 are the char codes for ':', '/' and '.'. Each cut keeps only the text after
      // the separator, provided something follows it.
      int namespace = id.indexOf(58);
      if (namespace >= 0 && namespace + 1 < id.length()) {
         id = id.substring(namespace + 1);
      }

      int slash = id.lastIndexOf(47);
      if (slash >= 0 && slash + 1 < id.length()) {
         id = id.substring(slash + 1);
      }

      int dot = id.lastIndexOf(46);
      if (dot >= 0 && dot + 1 < id.length()) {
         id = id.substring(dot + 1);
      }

      // A blank result, "null" or "empty" yields the caller's fallback word.
      if (!id.isBlank() && !id.equalsIgnoreCase("null") && !id.equalsIgnoreCase("empty")) {
         // The identifier "main" always reads as "Coins".
         if (!id.equalsIgnoreCase("main") && !id.equalsIgnoreCase("main")) {
            // Moves a "coin_" prefix to the end, so "coin_silver" becomes "silver_coin".
            if (id.startsWith("coin_") && id.length() > 5) {
               id = id.substring(5) + "_coin";
            }

            // Hyphens count as underscores, and runs of them split the words. Each word is
            // capitalised using the root locale so the result does not depend on the server's
            // language.
            String[] words = id.replace('-', '_').split("_+");
            StringBuilder label = new StringBuilder();

            for (String word : words) {
               if (!word.isBlank()) {
                  if (label.length() > 0) {
                     label.append(' ');
                  }

                  label.append(word.substring(0, 1).toUpperCase(Locale.ROOT));
                  if (word.length() > 1) {
                     label.append(word.substring(1).toLowerCase(Locale.ROOT));
                  }
               }
            }

            return label.length() == 0 ? fallback : label.toString();
         } else {
            return "Coins";
         }
      } else {
         return fallback;
      }
   }

   private static boolean looksTechnical(String value) {
      // Text is treated as technical if it equals "null", contains a colon, or has a dot but no
      // space. So "item.coin.gold" is rejected, while "St. Coins" is kept.
      return value.equalsIgnoreCase("null") || value.indexOf(58) >= 0 || value.indexOf(32) < 0 && value.indexOf(46) >= 0;
   }

   private static String plain(Component component) {
      // Flattens a chat component to a single trimmed line, and a null component gives an empty
      // string.
      return component == null ? "" : component.getString().replace('\n', ' ').trim();
   }

   /**
    * Unavailable snapshots carry the provider name but no account name and no balances.
    */
   private static PhoneCurrencyIntegration.Snapshot unavailable(String status) {
      return new PhoneCurrencyIntegration.Snapshot(false, status, "Lightman's Currency", "", List.of());
   }
}
