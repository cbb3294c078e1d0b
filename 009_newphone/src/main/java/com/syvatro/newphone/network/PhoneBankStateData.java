/*
 * Mutable snapshot of the phone bank screen. It holds the availability, status (LOADING until
 * set), provider, transfer minimum and account name, the result of the last transfer tagged by
 * request id, and per-currency balances with their named units.
 */
package com.syvatro.newphone.network;

import java.util.ArrayList;
import java.util.List;

public final class PhoneBankStateData {
    public boolean available;
    public String status = "LOADING";
    public String provider = "";
    public long minimumTransfer = 1L;
    public boolean onlineRecipientRequired;
    public String accountName = "";
    public long updatedAt;
    public String resultCode = "";
    public String resultPeerName = "";
    public String resultAmount = "";
    public String responseRequestId = "";
    public List<BalanceEntry> balances = new ArrayList<>();

    public static final class BalanceEntry {
        public String id = "";
        public String name = "";
        public String formatted = "";
        public long coreValue;
        public List<UnitEntry> units = new ArrayList<>();
    }

    public static final class UnitEntry {
        public String name = "";
        public long coreValue = 1L;
        /**
         * Keeps the field defaults: an empty name and a core value of 1.
         */
        public UnitEntry() {}
        /**
         * A null name becomes "" and the core value is clamped to at least 1, so 0 or -5 both
         * store 1.
         */
        public UnitEntry(String name, long coreValue) {
            this.name = name == null ? "" : name;
            this.coreValue = Math.max(1L, coreValue);
        }
    }
}
