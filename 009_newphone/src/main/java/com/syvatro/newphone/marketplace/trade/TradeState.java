/*
 * Mutable snapshot of one trade as TradeScreen reads it: ids, status, revision, readiness, paging,
 * offer, inventory and mail rows, and chat messages. Every field defaults to an empty string, zero
 * or an empty list rather than null.
 */
package com.syvatro.newphone.marketplace.trade;

import java.util.ArrayList;
import java.util.List;

public final class TradeState {
    public String requestId = "", code = "", self = "", id = "", status = "", listing = "", title = "";
    public String other = "", otherName = "";
    public long revision, deadline;
    public boolean incoming, ready, otherReady;
    public int mailCount, page;
    public List<Row> mine = new ArrayList<>(), theirs = new ArrayList<>();
    public List<Row> inventory = new ArrayList<>(), mail = new ArrayList<>();
    public List<Message> chat = new ArrayList<>();

    public static final class Row {
        public String id = "", fingerprint = "", item = "", tag = "", name = "";
        /**
         * A slot of -1 never matches the 0–39 slot numbers TradeScreen looks up.
         */
        public int slot = -1, count;
        public boolean protectedPhone;
    }

    public static final class Message {
        public String id = "", actor = "", text = "";
        public long time;
        public Message() {}
        public Message(String id, String actor, String text, long time) {
            this.id = id; this.actor = actor; this.text = text; this.time = time;
        }
    }
}
