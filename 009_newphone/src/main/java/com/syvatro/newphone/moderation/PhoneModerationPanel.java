/*
 * Answers one moderation-panel request against the stored data and builds the reply state. The
 * reply always carries the actor's own access, then either an error notice, a page of the filtered
 * player list, the details of one player, or the outcome of a role or ban change. Operator and
 * online checks come in as predicates from the caller. Role and ban changes require that the
 * request echoes the target's current operator, moderator and ban state, otherwise nothing changes
 * and CHANGED is returned.
 */
package com.syvatro.newphone.moderation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class PhoneModerationPanel {
    public static final int PAGE_SIZE = 8;

    private PhoneModerationPanel() {
    }

    public static PhoneModerationState respond(PhoneModerationData data, UUID actor, boolean operator,
            PhoneModerationRequest request, Predicate<UUID> operators, Predicate<UUID> online) {
        PhoneModerationState result = new PhoneModerationState();
        result.operator = operator;
        result.moderator = data.moderator(actor);
        result.bans = data.bans(actor);
        // A missing or over-long request id gives INVALID before requestId is set, so the reply
        // carries the empty default.
        if (request == null || request.id == null || request.id.length() > 64) {
            result.notice = "INVALID";
            return result;
        }
        result.requestId = request.id;
        // Managing requires the actor to be an operator or a moderator.
        if (!result.canManage()) {
            result.notice = "DENIED";
            return result;
        }
        if ("LIST".equals(request.action)) {
            String query = request.query == null ? "" : request.query;
            // The query is cut to 64 characters, trimmed and lower-cased; it matches a name
            // substring or an exact UUID string, and an empty query matches everyone.
            String filter = query.substring(0, Math.min(64, query.length())).trim()
                    .toLowerCase(Locale.ROOT);
            List<Map.Entry<UUID, String>> rows = data.players().entrySet().stream()
                    .filter(e -> e.getValue().toLowerCase(Locale.ROOT).contains(filter)
                            || e.getKey().toString().equals(filter))
                    .sorted(Map.Entry.<UUID, String>comparingByValue(String.CASE_INSENSITIVE_ORDER)
                            .thenComparing(Map.Entry.comparingByKey()))
                    .toList();
            result.total = rows.size();
            // Ceiling division with a minimum of one page: 17 rows give (17+7)/8 = 3 pages, and 0
            // rows still give 1.
            result.pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            // The requested page is clamped into range, so page 5 of 3 becomes 2 and a negative
            // page becomes 0.
            result.page = Math.max(0, Math.min(request.page, result.pages - 1));
            result.players = new ArrayList<>();
            // The online and restricted counts cover every matching row, not only the page shown.
            for (Map.Entry<UUID, String> entry : rows) {
                if (online.test(entry.getKey())) {
                    result.online++;
                }
                if (!data.bans(entry.getKey()).isEmpty()) {
                    result.restricted++;
                }
            }
            // On page 2 of 17 rows the slice is rows 16 up to 17, so a single player is returned.
            for (Map.Entry<UUID, String> entry : rows.subList(
                    Math.min(rows.size(), result.page * PAGE_SIZE),
                    Math.min(rows.size(), (result.page + 1) * PAGE_SIZE))) {
                result.players.add(player(data, entry.getKey(), operators, online));
            }
            return result;
        }
        UUID target;
        try {
            // A null target throws NullPointerException and an unparseable one throws
            // IllegalArgumentException; both give NOT_FOUND.
            target = UUID.fromString(request.target);
        } catch (IllegalArgumentException | NullPointerException invalid) {
            result.notice = "NOT_FOUND";
            return result;
        }
        if (!data.players().containsKey(target)) {
            result.notice = "NOT_FOUND";
            return result;
        }
        result.selected = player(data, target, operators, online);
        if ("DETAIL".equals(request.action)) {
            return result;
        }
        if (!"BAN".equals(request.action) && !"ROLE".equals(request.action)) {
            result.notice = "INVALID";
            return result;
        }
        // The expected values must match the target as read now, which guards against acting on a
        // stale view.
        if (request.expectedBans == null || request.expectedOperator != result.selected.operator
                || request.expectedModerator != result.selected.moderator
                || !request.expectedBans.equals(result.selected.bans)) {
            result.notice = "CHANGED";
            return result;
        }
        // Operators cannot be given or stripped of the moderator role, and setModerator further
        // requires the actor to be an operator.
        boolean success = "ROLE".equals(request.action)
                ? !result.selected.operator && data.setModerator(operator, target, request.enabled)
                : data.setBan(actor, operator, target, result.selected.operator, request.platform,
                request.enabled);
        result.notice = success ? "UPDATED" : "DENIED";
        // The target and the actor's own moderator flag are read again after the change, since the
        // actor may have targeted themselves.
        result.selected = player(data, target, operators, online);
        result.moderator = data.moderator(actor);
        return result;
    }

    private static PhoneModerationState.Player player(PhoneModerationData data, UUID id,
            Predicate<UUID> operators, Predicate<UUID> online) {
        PhoneModerationState.Player row = new PhoneModerationState.Player();
        row.uuid = id.toString();
        row.name = data.players().get(id);
        row.online = online.test(id);
        row.operator = operators.test(id);
        row.moderator = data.moderator(id);
        row.bans = data.bans(id);
        return row;
    }
}
