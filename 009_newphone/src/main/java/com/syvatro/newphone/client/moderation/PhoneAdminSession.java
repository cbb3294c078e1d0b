/*
 * Tracks one admin-panel exchange on the client. begin builds a moderation request from the
 * current query, page and selected player, and holds it as the single pending request. accept
 * applies the response that matches it, expire drops a request that has waited too long, and clear
 * resets everything. Callers read and write the list, paging and counter fields directly between
 * these calls.
 */
package com.syvatro.newphone.client.moderation;

import com.syvatro.newphone.moderation.PhoneModerationRequest;
import com.syvatro.newphone.moderation.PhoneModerationState;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PhoneAdminSession {
    public List<PhoneModerationState.Player> players = List.of();
    public PhoneModerationState.Player selected;
    public boolean loaded;
    public boolean fresh;
    public String query = "";
    public String notice = "";
    public int page;
    public int pages = 1;
    public int total;
    public int online;
    public int restricted;
    /**
     * Non-null while a request awaits its response; busy() reports this, and begin refuses a
     * second request until accept, expire or clear resets it.
     */
    private PhoneModerationRequest pending;
    private long started;

    public boolean busy() {
        return pending != null;
    }

    /**
     * Returns null when a request is already pending, so callers must check the result. The
     * expected fields record the selected player's operator, moderator and ban state as the client
     * last saw them.
     */
    public PhoneModerationRequest begin(String action, long now) {
        if (busy()) return null;
        PhoneModerationRequest request = new PhoneModerationRequest();
        request.id = UUID.randomUUID().toString();
        request.action = action;
        request.query = query;
        request.page = page;
        if (selected != null) {
            request.target = selected.uuid;
            request.expectedOperator = selected.operator;
            request.expectedModerator = selected.moderator;
            request.expectedBans = Set.copyOf(selected.bans);
        }
        pending = request;
        started = now;
        return request;
    }

    public boolean accept(PhoneModerationState response) {
        // Responses whose id differs from the pending one are ignored and return false, including
        // late replies that arrive after expire has already cleared pending.
        if (pending == null || response == null || !pending.id.equals(response.requestId)) return false;
        String action = pending.action;
        pending = null;
        // A response that denies management wipes the whole session and leaves only the DENIED
        // notice.
        if (!response.canManage()) {
            clear();
            notice = "DENIED";
            return true;
        }
        if ("LIST".equals(action) && response.players != null) {
            players = List.copyOf(response.players);
            page = response.page;
            pages = response.pages;
            total = response.total;
            online = response.online;
            restricted = response.restricted;
            loaded = true;
        }
        // Any non-list action replaces the selection with the response's own, which may be null.
        if (!"LIST".equals(action)) selected = response.selected;
        // fresh is true for an empty notice or for UPDATED, CHANGED or DENIED; any other notice
        // marks the shown data as not fresh.
        fresh = response.notice.isEmpty() || response.notice.equals("UPDATED") || response.notice.equals("CHANGED") || response.notice.equals("DENIED");
        if (!response.notice.isEmpty()) notice = response.notice;
        else if (notice.equals("TIMEOUT")) notice = "";
        return true;
    }

    public boolean expire(long now) {
        // Expires once now minus started reaches 10,000,000,000, which is ten seconds if now comes
        // from a nanosecond clock; with started 5,000,000,000 and now 15,000,000,000 the request
        // is dropped.
        if (pending == null || now - started < 10_000_000_000L) return false;
        pending = null;
        fresh = false;
        notice = "TIMEOUT";
        return true;
    }

    public void clear() {
        pending = null;
        players = List.of();
        selected = null;
        loaded = false;
        fresh = false;
        notice = "";
        page = 0;
        pages = 1;
        restricted = 0;
        online = 0;
        total = 0;
    }
}
