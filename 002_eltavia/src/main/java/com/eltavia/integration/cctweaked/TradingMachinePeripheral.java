/*
 * Exposes a trading machine block entity to ComputerCraft Lua scripts as a peripheral of type
 * trading_machine, and each Lua function forwards to that block entity. The functions cover
 * ownership and whitelist settings, paged trade search over the trade cache, trade selection,
 * immediate, queued and bulk execution, status and statistics, a dependency-user approval flow and
 * item transfers. Setters, execution and clearing calls run inside executeMainThreadTask, and most
 * getters read the block entity directly on the calling thread. Every permission check judges the
 * UUID from resolveCallerUUID, and the wait functions combine MethodResult.pullEvent loops with a
 * deadline event from startDeadlineTimer.
 */
package com.eltavia.integration.cctweaked;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.TradingMachineBlockEntity;

import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * ComputerCraft peripheral exposing the TradingMachineBlockEntity to Lua scripts.
 */
public class TradingMachinePeripheral implements IPeripheral {

    /**
     * The block entity behind every Lua function; trades, queue, settings, statistics and
     * inventories all live there, and this wrapper keeps only the attached-computer set besides
     * it.
     */
    private final TradingMachineBlockEntity be;
    /**
     * Computers added in attach and removed in detach; a copy-on-write set can be iterated while
     * another thread adds or removes entries, without any lock.
     */
    private final Set<IComputerAccess> attachedComputers = new CopyOnWriteArraySet<>();

    public TradingMachinePeripheral(TradingMachineBlockEntity be) {
        this.be = be;
    }

    /**
     * Lua scripts locate the machine by this type string, for example with
     * peripheral.find("trading_machine").
     */
    @Nonnull
    @Override
    public String getType() {
        return "trading_machine";
    }

    /**
     * Records the computer locally and also hands it to the block entity's attachComputer; detach
     * undoes both steps in the same order, so the two collections change together.
     */
    @Override
    public void attach(@Nonnull IComputerAccess computer) {
        attachedComputers.add(computer);
        be.attachComputer(computer);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer) {
        attachedComputers.remove(computer);
        be.detachComputer(computer);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two wrappers are equal when both are TradingMachinePeripheral and their block entities'
        // m_58899_ values are equal, so a new wrapper for the same machine counts as the same
        // peripheral even though it is a different object.
        return other instanceof TradingMachinePeripheral p && p.be.m_58899_().equals(be.m_58899_());
    }

    // ===================================================================
    // OWNERSHIP & PERMISSIONS
    // ===================================================================

    @LuaFunction
    public final java.util.Map<String, Object> getMachineOwner(IComputerAccess computer) {
        // Builds the owner table from the owner UUID: ownerUUID is its string form or nil, and
        // ownerUsername comes from resolvePlayerName. canModifySettings and isOwner are judged for
        // resolveCallerUUID's result, so with no command user set the caller is the owner itself.
        // Example: owner set and command user unset gives isOwner true, and canModifySettings is
        // then be.canUserModify(owner).
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        UUID ownerUUID = be.getOwnerUUID();
        String ownerName = resolvePlayerName(ownerUUID);
        m.put("ownerUUID", ownerUUID != null ? ownerUUID.toString() : null);
        m.put("ownerUsername", ownerName);
        UUID callerUUID = resolveCallerUUID(computer);
        // A null caller makes both flags false without calling canUserModify or equals.
        m.put("canModifySettings", callerUUID != null && be.canUserModify(callerUUID));
        m.put("isOwner", callerUUID != null && callerUUID.equals(ownerUUID));
        return m;
    }

    /**
     * Runs on the server main thread through executeMainThreadTask, which suspends the Lua call
     * until the task finishes and returns the array as the Lua results. The permission check comes
     * first, so an unauthorised caller is refused even for a valid name. A name that resolvePlayer
     * does not match yields false plus a message, and no owner change is made.
     */
    @LuaFunction
    public final MethodResult setMachineOwner(ILuaContext context, IComputerAccess computer, String username) throws LuaException {
        return context.executeMainThreadTask(() -> {
            UUID callerUUID = resolveCallerUUID(computer);
            if (!be.canUserModify(callerUUID)) return new Object[]{false, "Only owner can modify settings"};
            ServerPlayer target = resolvePlayer(username);
            if (target == null) return new Object[]{false, "User does not exist"};
            be.setOwner(target.m_20148_(), target.m_7755_().getString());
            return new Object[]{true};
        });
    }

    /**
     * Same permission check and name lookup as setMachineOwner; on success the resolved player's
     * m_20148_ value goes to addToWhitelist, and getAllowedUsers later reads it back from a copy
     * of that whitelist. What a repeated add does is up to addToWhitelist.
     */
    @LuaFunction
    public final MethodResult addAllowedUser(ILuaContext context, IComputerAccess computer, String username) throws LuaException {
        return context.executeMainThreadTask(() -> {
            UUID callerUUID = resolveCallerUUID(computer);
            if (!be.canUserModify(callerUUID)) return new Object[]{false, "Only owner can modify settings"};
            ServerPlayer target = resolvePlayer(username);
            if (target == null) return new Object[]{false, "User does not exist"};
            be.addToWhitelist(target.m_20148_());
            return new Object[]{true};
        });
    }

    /**
     * Mirror of addAllowedUser. The player must still resolve by name, so a whitelisted player
     * whom resolvePlayer cannot match gets 'User does not exist' instead of being removed.
     */
    @LuaFunction
    public final MethodResult delAllowedUser(ILuaContext context, IComputerAccess computer, String username) throws LuaException {
        return context.executeMainThreadTask(() -> {
            UUID callerUUID = resolveCallerUUID(computer);
            if (!be.canUserModify(callerUUID)) return new Object[]{false, "Only owner can modify settings"};
            ServerPlayer target = resolvePlayer(username);
            if (target == null) return new Object[]{false, "User does not exist"};
            be.removeFromWhitelist(target.m_20148_());
            return new Object[]{true};
        });
    }

    /**
     * Reads a copy of the whitelist and maps each UUID to a name. When resolvePlayerName gives
     * null the UUID string is used instead, so the list has one entry per UUID in the copy, in its
     * iteration order.
     */
    @LuaFunction
    public final List<String> getAllowedUsers() {
        List<String> names = new ArrayList<>();
        for (UUID uuid : be.getWhitelistCopy()) {
            String name = resolvePlayerName(uuid);
            names.add(name != null ? name : uuid.toString());
        }
        return names;
    }

    /**
     * Returns false for any name resolvePlayer cannot match. Otherwise the answer is
     * be.canUserModify for that player, the same rule the setters apply to their caller.
     */
    @LuaFunction
    public final boolean isUserAllowed(String username) {
        ServerPlayer p = resolvePlayer(username);
        if (p == null) return false;
        return be.canUserModify(p.m_20148_());
    }

    // ===================================================================
    // QUERY & SEARCH
    // ===================================================================

    @LuaFunction
    public final java.util.Map<String, Object> listTrades(Optional<String> direction, Optional<Integer> cursorOpt, Optional<Integer> limitOpt) {
        // Pages through the trade cache filtered for the dependency user. direction is compared
        // with equals against determineDirection, so it is case-sensitive, while an empty value or
        // 'all' in any case turns the filter off. Example with 120 trades, cursor 100 and no
        // limit: limit 50, toIdx min(150, 120) = 120, the page holds trades 100 to 119 under keys
        // 1 to 20, nextCursor nil, hasMore false and totalPages ceil(120 / 50) = 3.
        List<TradingMachineBlockEntity.ServerTradeEntry> trades = be.getFilteredTradeCache(be.getDependencyUserUUID());
        if (direction.isPresent() && !direction.get().isEmpty() && !"all".equalsIgnoreCase(direction.get())) {
            String dir = direction.get();
            trades = trades.stream().filter(t -> be.determineDirection(t).equals(dir)).toList();
        }
        int total = trades.size();
        // The limit is at least 1, so a zero or negative limit still gives one trade per page, and
        // the totalPages division below never divides by zero.
        int limit = Math.max(1, limitOpt.orElse(50));
        // The cursor is clamped into 0..total, so a cursor past the end gives an empty page rather
        // than an error; cursor 500 with 120 trades becomes 120.
        int cursor = Math.max(0, Math.min(cursorOpt.orElse(0), total));
        int toIdx = Math.min(cursor + limit, total);

        java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
        // Integer keys from 1 upward reach Lua as a sequence, so ipairs and the length operator
        // work on result.trades.
        java.util.Map<Integer, Object> items = new java.util.LinkedHashMap<>();
        int idx = 1;
        // subList is taken only when cursor < total; at cursor == total the loop runs over an
        // empty list.
        for (TradingMachineBlockEntity.ServerTradeEntry ste : cursor < total ? trades.subList(cursor, toIdx) : List.<TradingMachineBlockEntity.ServerTradeEntry>of())
            items.put(idx++, be.buildTradeObject(ste, be.getDependencyUserUUID()));

        result.put("trades", items);
        result.put("total", total);
        result.put("cursor", cursor);
        // nextCursor is the value to pass back as cursor for the next page, or nil on the last
        // one; with cursor 0 and 120 trades it is 50. The pagination table below repeats these
        // fields together with limit and totalPages.
        result.put("nextCursor", toIdx < total ? toIdx : null);
        result.put("hasMore", toIdx < total);

        java.util.Map<String, Object> pag = new java.util.LinkedHashMap<>();
        pag.put("cursor", cursor);
        pag.put("nextCursor", toIdx < total ? toIdx : null);
        pag.put("hasMore", toIdx < total);
        pag.put("limit", limit);
        pag.put("total", total);
        pag.put("totalPages", limit > 0 ? (int) Math.ceil((double) total / limit) : 0);
        result.put("pagination", pag);
        return result;
    }

    /**
     * Same paging as listTrades, but first keeps trades where the lowercased, trimmed search text
     * is a substring of the title, the subtitle, or the m_41786_ string of any requirement
     * currency item or reward stack. The text filter runs before the direction filter, and total
     * counts only the trades that pass both.
     */
    @LuaFunction
    public final java.util.Map<String, Object> findTrades(String searchString, Optional<String> direction, Optional<Integer> cursorOpt, Optional<Integer> limitOpt) {
        String query = searchString.toLowerCase().trim();
        List<TradingMachineBlockEntity.ServerTradeEntry> trades = be.getFilteredTradeCache(be.getDependencyUserUUID())
            .stream()
            .filter(t -> {
                // Any exception while reading one trade just drops that trade, so one bad entry
                // cannot end the whole search.
                try {
                    if (t.questTitle() != null && t.questTitle().toLowerCase().contains(query)) return true;
                    if (t.questSubtitle() != null && t.questSubtitle().toLowerCase().contains(query)) return true;
                    for (TradingMachineBlockEntity.TaskRequirement req : t.requirements())
                        if (req.currencyItem().m_41786_().getString().toLowerCase().contains(query)) return true;
                    for (net.minecraft.world.item.ItemStack s : t.itemRewards())
                        if (s.m_41786_().getString().toLowerCase().contains(query)) return true;
                    return false;
                } catch (Throwable e) { return false; }
            })
            .toList();
        // Applied after the text match, with the same case-sensitive comparison and 'all' keyword
        // as listTrades.
        if (direction.isPresent() && !direction.get().isEmpty() && !"all".equalsIgnoreCase(direction.get())) {
            String dir = direction.get();
            trades = trades.stream().filter(t -> be.determineDirection(t).equals(dir)).toList();
        }
        int total = trades.size();
        int limit = Math.max(1, limitOpt.orElse(50));
        int cursor = Math.max(0, Math.min(cursorOpt.orElse(0), total));
        int toIdx = Math.min(cursor + limit, total);
        // The result has the same shape as listTrades, so a script can reuse one paging loop for
        // both.
        java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
        java.util.Map<Integer, Object> items = new java.util.LinkedHashMap<>();
        int idx = 1;
        for (TradingMachineBlockEntity.ServerTradeEntry ste : cursor < total ? trades.subList(cursor, toIdx) : List.<TradingMachineBlockEntity.ServerTradeEntry>of())
            items.put(idx++, be.buildTradeObject(ste, be.getDependencyUserUUID()));
        result.put("trades", items);
        result.put("total", total);
        result.put("cursor", cursor);
        result.put("nextCursor", toIdx < total ? toIdx : null);
        result.put("hasMore", toIdx < total);
        java.util.Map<String, Object> pag = new java.util.LinkedHashMap<>();
        pag.put("cursor", cursor);
        pag.put("nextCursor", toIdx < total ? toIdx : null);
        pag.put("hasMore", toIdx < total);
        pag.put("limit", limit);
        pag.put("total", total);
        pag.put("totalPages", limit > 0 ? (int) Math.ceil((double) total / limit) : 0);
        result.put("pagination", pag);
        return result;
    }

    /**
     * Matches registry ids from itemToId by substring instead of display names, so an itemId of
     * 'iron' matches 'minecraft:iron_ingot' in either a requirement or a reward. After that come
     * the optional direction filter and the optional currencyId filter, each narrowing the
     * previous result before paging.
     */
    @LuaFunction
    public final java.util.Map<String, Object> findTradesByItemId(String itemId, Optional<String> direction, Optional<String> currencyId, Optional<Integer> cursorOpt, Optional<Integer> limitOpt) {
        String id = itemId.toLowerCase().trim();
        List<TradingMachineBlockEntity.ServerTradeEntry> trades = be.getFilteredTradeCache(be.getDependencyUserUUID())
            .stream()
            .filter(t -> {
                try {
                    for (TradingMachineBlockEntity.TaskRequirement req : t.requirements())
                        if (itemToId(req.currencyItem()).contains(id)) return true;
                    for (net.minecraft.world.item.ItemStack s : t.itemRewards())
                        if (itemToId(s).contains(id)) return true;
                    return false;
                } catch (Throwable e) { return false; }
            })
            .toList();
        if (direction.isPresent() && !direction.get().isEmpty() && !"all".equalsIgnoreCase(direction.get())) {
            String dir = direction.get();
            trades = trades.stream().filter(t -> be.determineDirection(t).equals(dir)).toList();
        }
        // An empty currencyId counts as absent, and there is no 'all' keyword here; a present
        // value keeps only trades that have a requirement whose id contains it, after lowercasing.
        if (currencyId.isPresent() && !currencyId.get().isEmpty()) {
            String cid = currencyId.get().toLowerCase();
            trades = trades.stream().filter(t -> t.requirements().stream().anyMatch(r -> itemToId(r.currencyItem()).contains(cid))).toList();
        }
        int total = trades.size();
        int limit = Math.max(1, limitOpt.orElse(50));
        int cursor = Math.max(0, Math.min(cursorOpt.orElse(0), total));
        int toIdx = Math.min(cursor + limit, total);
        java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
        java.util.Map<Integer, Object> items = new java.util.LinkedHashMap<>();
        int idx = 1;
        for (TradingMachineBlockEntity.ServerTradeEntry ste : cursor < total ? trades.subList(cursor, toIdx) : List.<TradingMachineBlockEntity.ServerTradeEntry>of())
            items.put(idx++, be.buildTradeObject(ste, be.getDependencyUserUUID()));
        result.put("trades", items);
        result.put("total", total);
        result.put("cursor", cursor);
        result.put("nextCursor", toIdx < total ? toIdx : null);
        result.put("hasMore", toIdx < total);
        java.util.Map<String, Object> pag = new java.util.LinkedHashMap<>();
        pag.put("cursor", cursor);
        pag.put("nextCursor", toIdx < total ? toIdx : null);
        pag.put("hasMore", toIdx < total);
        pag.put("limit", limit);
        pag.put("total", total);
        pag.put("totalPages", limit > 0 ? (int) Math.ceil((double) total / limit) : 0);
        result.put("pagination", pag);
        return result;
    }

    /**
     * Looks the numeric quest id up with findInCache rather than scanning the filtered list that
     * listTrades uses. It returns nil, not an empty table, when the id is not found.
     */
    @LuaFunction
    public final Object findTradesByQuestId(long questId) {
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(questId);
        return ste != null ? be.buildTradeObject(ste, be.getDependencyUserUUID()) : null;
    }

    @LuaFunction
    public final Object getTrade(String tradeId) {
        // tradeIdToQuestId gives -1 for ids it cannot convert. questIdToTradeId is the reverse
        // mapping used by getSelectedTradeId and getQueueContents, so ids taken from those calls
        // convert back here.
        long questId = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
        if (questId == -1) return null;
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(questId);
        return ste != null ? be.buildTradeObject(ste, be.getDependencyUserUUID()) : null;
    }

    @LuaFunction
    public final Object getTradeInputs(Optional<String> tradeIdOpt) {
        // With no trade id the selected quest id is used, so these accessors also work after
        // setSelectedTrade; with nothing selected that id is -1, and the findInCache result for it
        // decides what comes back.
        long qid = tradeIdOpt.map(TradingMachineBlockEntity::tradeIdToQuestId).orElse(be.getSelectedQuestId());
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        // Each requirement becomes {itemId, count, displayName} under keys 1..n in requirement
        // order. count is the requirement's price, the amount that previewTrade multiplies by the
        // execution count.
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        int i = 1;
        for (TradingMachineBlockEntity.TaskRequirement req : ste.requirements()) {
            java.util.Map<String, Object> r = new java.util.LinkedHashMap<>();
            r.put("itemId", itemToId(req.currencyItem()));
            r.put("count", req.price());
            r.put("displayName", req.currencyItem().m_41786_().getString());
            result.put(i++, r);
        }
        return result;
    }

    @LuaFunction
    public final Object getTradeOutputs(Optional<String> tradeIdOpt) {
        long qid = tradeIdOpt.map(TradingMachineBlockEntity::tradeIdToQuestId).orElse(be.getSelectedQuestId());
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        // Same layout as getTradeInputs, but for reward stacks, with count taken from each stack's
        // m_41613_ value.
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        int i = 1;
        for (net.minecraft.world.item.ItemStack s : ste.itemRewards()) {
            java.util.Map<String, Object> r = new java.util.LinkedHashMap<>();
            r.put("itemId", itemToId(s));
            r.put("count", s.m_41613_());
            r.put("displayName", s.m_41786_().getString());
            result.put(i++, r);
        }
        return result;
    }

    @LuaFunction
    public final int getTradeCount() {
        // Counts the same filtered cache that listTrades pages over with no direction filter, so
        // it equals listTrades().total.
        return be.getFilteredTradeCache(be.getDependencyUserUUID()).size();
    }

    @LuaFunction
    public final Object getTradeInputsSummary(Optional<String> tradeIdOpt) {
        // Leaner form of getTradeInputs with only itemId and count, the price widened to long;
        // Map.of makes each entry table immutable on the Java side.
        long qid = tradeIdOpt.map(TradingMachineBlockEntity::tradeIdToQuestId).orElse(be.getSelectedQuestId());
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        int i = 1;
        for (TradingMachineBlockEntity.TaskRequirement req : ste.requirements())
            result.put(i++, java.util.Map.of("itemId", itemToId(req.currencyItem()), "count", (long) req.price()));
        return result;
    }

    @LuaFunction
    public final Object getTradeOutputsSummary(Optional<String> tradeIdOpt) {
        // Outputs counterpart of getTradeInputsSummary, with each reward stack's m_41613_ value as
        // count.
        long qid = tradeIdOpt.map(TradingMachineBlockEntity::tradeIdToQuestId).orElse(be.getSelectedQuestId());
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        int i = 1;
        for (net.minecraft.world.item.ItemStack s : ste.itemRewards())
            result.put(i++, java.util.Map.of("itemId", itemToId(s), "count", s.m_41613_()));
        return result;
    }

    @LuaFunction
    public final Object previewTrade(String tradeId, Optional<Integer> countOpt) {
        // Adds count and the scaled totals to the map from buildTradeObject, so that method must
        // return a map that accepts put. Totals scale each per-execution amount: a requirement
        // priced 8 with count 3 shows as 24 in totalInputCost, and a reward stack of 2 shows as 6.
        // count defaults to 1 and is not range-checked.
        long qid = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        int count = countOpt.orElse(1);
        java.util.Map<String, Object> result = be.buildTradeObject(ste, be.getDependencyUserUUID());
        result.put("count", count);
        result.put("totalInputCost", computeTotalInputCost(ste, count));
        result.put("totalOutputItems", computeTotalOutputItems(ste, count));
        return result;
    }

    @LuaFunction
    public final MethodResult validateTrade(ILuaContext context, String tradeId, Optional<Integer> countOpt) throws LuaException {
        // Calls executeTradeAtomically on the main thread with true as its third argument, as
        // canExecuteSelectedTrade does, and reduces the array to {valid, reason}. valid needs a
        // non-empty array whose first element is Boolean TRUE. On failure the third element is
        // preferred as reason, and the second is used only when the array has exactly two
        // elements. A null array gives valid false and no reason key.
        return context.executeMainThreadTask(() -> {
            long qid = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
            int count = countOpt.orElse(1);
            Object[] r = be.executeTradeAtomically(qid, count, true);
            java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
            result.put("valid", r != null && r.length > 0 && Boolean.TRUE.equals(r[0]));
            if (r != null && r.length > 2 && !Boolean.TRUE.equals(r[0])) result.put("reason", String.valueOf(r[2]));
            else if (r != null && r.length > 1 && !Boolean.TRUE.equals(r[0])) result.put("reason", String.valueOf(r[1]));
            return new Object[]{result};
        });
    }

    @LuaFunction
    public final MethodResult refreshCache(ILuaContext context) throws LuaException {
        // Rebuilds the trade cache on the main thread; every later query, and which trade ids
        // findInCache accepts, reads the rebuilt cache.
        return context.executeMainThreadTask(() -> {
            be.forceRebuildCache();
            return new Object[]{true};
        });
    }

    // ===================================================================
    // TRADE SELECTION
    // ===================================================================

    @LuaFunction
    public final Object getSelectedTrade() {
        // -1 is the no-selection value and is checked before the cache, so nothing is looked up; a
        // selection whose trade has since left the cache also gives nil.
        long qid = be.getSelectedQuestId();
        if (qid == -1L) return null;
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        return ste != null ? be.buildTradeObject(ste, be.getDependencyUserUUID()) : null;
    }

    @LuaFunction
    public final Object getSelectedTradeId() {
        // nil only when nothing is selected; the id is returned even if the trade is no longer
        // cached, unlike getSelectedTrade.
        long qid = be.getSelectedQuestId();
        return qid == -1L ? null : TradingMachineBlockEntity.questIdToTradeId(qid);
    }

    @LuaFunction
    public final Object getSelectedTradeTitle() {
        long qid = be.getSelectedQuestId();
        if (qid == -1L) return null;
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        return ste != null ? ste.questTitle() : null;
    }

    @LuaFunction
    public final Object getSelectedTradeSummary() {
        // Short view of the selection: its trade id, title, direction from determineDirection, and
        // how many requirements and reward stacks it has. It is nil when nothing is selected or
        // the trade is gone from the cache.
        long qid = be.getSelectedQuestId();
        if (qid == -1L) return null;
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("tradeId", TradingMachineBlockEntity.questIdToTradeId(qid));
        m.put("title", ste.questTitle());
        m.put("direction", be.determineDirection(ste));
        m.put("inputCount", ste.requirements().size());
        m.put("outputCount", ste.itemRewards().size());
        return m;
    }

    @LuaFunction
    public final boolean hasSelectedTrade() {
        // True only when a selection exists and findInCache still finds it; getSelectedQuestId is
        // read once for each of the two checks.
        return be.getSelectedQuestId() != -1L && be.findInCache(be.getSelectedQuestId()) != null;
    }

    @LuaFunction
    public final MethodResult setSelectedTrade(ILuaContext context, String tradeId) throws LuaException {
        // Validates before storing, so the selection is not set to an id missing from the cache at
        // that moment. A failure returns three values: false, the code invalid_trade and a message
        // naming the id.
        return context.executeMainThreadTask(() -> {
            long qid = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
            if (qid == -1L || be.findInCache(qid) == null) return new Object[]{false, "invalid_trade", "Trade not found: " + tradeId};
            be.setSelectedQuestId(qid);
            return new Object[]{true};
        });
    }

    @LuaFunction
    public final MethodResult clearSelectedTrade(ILuaContext context) throws LuaException {
        // Writes the -1 value that every selection getter treats as nothing selected.
        return context.executeMainThreadTask(() -> {
            be.setSelectedQuestId(-1L);
            return new Object[]{true};
        });
    }

    @LuaFunction
    public final Object previewSelectedTrade(Optional<Integer> countOpt) {
        // Unlike previewTrade, this adds only count to the trade object, with no totalInputCost or
        // totalOutputItems.
        long qid = be.getSelectedQuestId();
        if (qid == -1L) return null;
        TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qid);
        if (ste == null) return null;
        int count = countOpt.orElse(1);
        java.util.Map<String, Object> result = be.buildTradeObject(ste, be.getDependencyUserUUID());
        result.put("count", count);
        return result;
    }

    @LuaFunction
    public final MethodResult canExecuteSelectedTrade(ILuaContext context, Optional<Integer> countOpt) throws LuaException {
        // Same check as validateTrade but for the selection, returning Lua values instead of a
        // table: true alone, or false plus r[1] ('unknown' when the array is null or has one
        // element). It takes the second array element as the reason, where validateTrade prefers
        // the third.
        return context.executeMainThreadTask(() -> {
            long qid = be.getSelectedQuestId();
            if (qid == -1L) return new Object[]{false, "no_trade_selected"};
            int count = countOpt.orElse(1);
            Object[] r = be.executeTradeAtomically(qid, count, true);
            if (r != null && Boolean.TRUE.equals(r[0])) return new Object[]{true};
            return new Object[]{false, r != null && r.length > 1 ? r[1] : "unknown"};
        });
    }

    // ===================================================================
    // EXECUTION
    // ===================================================================

    @LuaFunction
    public final MethodResult executeSelectedTrade(ILuaContext context, Optional<Integer> countOpt) throws LuaException {
        // Wakes the machine with reason 'api' before anything else, so a call that fails for lack
        // of a selection still wakes it. The selection is not checked against the cache here;
        // executeImmediateViaQueue gets the id and count, and its array is returned as the Lua
        // results.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            long qid = be.getSelectedQuestId();
            if (qid == -1L) return new Object[]{false, "no_trade_selected", "No trade selected"};
            int count = countOpt.orElse(1);
            return be.executeImmediateViaQueue(qid, count);
        });
    }

    @LuaFunction
    public final MethodResult executeTradeById(ILuaContext context, String tradeId, Optional<Integer> countOpt) throws LuaException {
        // Same flow as executeSelectedTrade for an explicit id, except that the id is checked
        // against the cache first; the invalid_trade result has the same three values as
        // setSelectedTrade's.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            long qid = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
            if (qid == -1L || be.findInCache(qid) == null) return new Object[]{false, "invalid_trade", "Trade not found: " + tradeId};
            int count = countOpt.orElse(1);
            return be.executeImmediateViaQueue(qid, count);
        });
    }

    @LuaFunction
    public final MethodResult bulkBuy(ILuaContext context, java.util.Map<?, ?> items) throws LuaException {
        // Each value of the Lua table is one spec {itemId, count}. Keys are ignored, and values
        // that are not tables are skipped without being counted. For each spec, the first buy
        // trade in the filtered cache with a reward whose registry id equals itemId exactly is run
        // count times through executeImmediateViaQueueQuiet. Results are tallied, and one
        // batch-completed event is queued at the end whatever the outcome.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            int successful = 0, failed = 0, totalAcquired = 0;
            java.util.List<java.util.Map<String, Object>> failures = new java.util.ArrayList<>();
            java.util.List<String> successTxIds = new java.util.ArrayList<>();
            for (Object v : items.values()) {
                if (!(v instanceof java.util.Map<?, ?> itemSpec)) continue;
                java.util.Map<Object, Object> itemSpecM = (java.util.Map<Object, Object>) itemSpec;
                // A missing itemId matches no trade and is reported as invalid_trade; a missing
                // count means one execution, and a present count must be a Lua number.
                String itemId = String.valueOf(itemSpecM.getOrDefault("itemId", ""));
                int count = itemSpecM.containsKey("count") ? ((Number) itemSpecM.get("count")).intValue() : 1;
                TradingMachineBlockEntity.ServerTradeEntry found = null;
                for (TradingMachineBlockEntity.ServerTradeEntry ste : be.getFilteredTradeCache(be.getDependencyUserUUID())) {
                    // Only trades that determineDirection labels 'buy' are considered. The inner
                    // break plus the check below stop at the first match, so cache order decides
                    // which trade is used when several give the same item.
                    if (!"buy".equals(be.determineDirection(ste))) continue;
                    for (net.minecraft.world.item.ItemStack s : ste.itemRewards())
                        if (itemToId(s).equals(itemId)) { found = ste; break; }
                    if (found != null) break;
                }
                if (found == null) {
                    failed++;
                    java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
                    f.put("itemId", itemId);
                    f.put("errorCode", "invalid_trade");
                    f.put("reason", "No trade found for item");
                    failures.add(f);
                    continue;
                }
                // The trade found is run count times in one call; r[0] is Boolean TRUE on success,
                // and r[1] is then taken as the transaction id.
                Object[] r = be.executeImmediateViaQueueQuiet(found.questId(), count);
                if (Boolean.TRUE.equals(r[0])) {
                    successful++;
                    // totalItemsAcquired adds the requested execution count, not reward stack
                    // sizes: a trade giving 4 items run with count 3 adds 3.
                    totalAcquired += count;
                    String txId = r.length > 1 ? String.valueOf(r[1]) : "unknown";
                    successTxIds.add(txId);
                } else {
                    failed++;
                    java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
                    f.put("itemId", itemId);
                    // Error code and reason are copied from r[1] and r[2] when present, falling
                    // back to 'unknown' and 'failed'.
                    f.put("errorCode", r.length > 1 ? r[1] : "unknown");
                    f.put("reason", r.length > 2 ? r[2] : "failed");
                    failures.add(f);
                }
            }
            java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
            result.put("successful", successful);
            result.put("failed", failed);
            result.put("totalItemsAcquired", totalAcquired);
            result.put("failures", failures);
            result.put("transactionIds", successTxIds);
            // Queued once per call, with the direction label and the two tallies, even when no
            // spec succeeded.
            be.queueEventAll("trading_machine_batch_completed", "buy", successful, failed);
            return new Object[]{result};
        });
    }

    @LuaFunction
    public final MethodResult bulkSell(ILuaContext context, Optional<java.util.Map<?, ?>> itemsOpt) throws LuaException {
        // Sells either the listed specs or, when no table is given, everything in the currency
        // inventory. For each item, the first sell trade that requires that exact registry id is
        // used. The number of executions is how many whole prices fit into the item count, and
        // that many run in a single executeImmediateViaQueueQuiet call.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            int successful = 0, failed = 0;
            long totalInputItemsConsumed = 0L;
            java.util.List<java.util.Map<String, Object>> failures = new java.util.ArrayList<>();
            java.util.List<java.util.Map<String, Object>> workList = new java.util.ArrayList<>();
            // An empty table behaves like no argument and sells the whole currency inventory.
            if (itemsOpt.isPresent() && itemsOpt.get() != null && !itemsOpt.get().isEmpty()) {
                for (Object v : itemsOpt.get().values()) {
                    if (!(v instanceof java.util.Map<?, ?> itemSpec)) continue;
                    java.util.Map<Object, Object> itemSpecM = (java.util.Map<Object, Object>) itemSpec;
                    java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
                    m.put("itemId", String.valueOf(itemSpecM.getOrDefault("itemId", "")));
                    m.put("count", itemSpecM.containsKey("count") ? ((Number) itemSpecM.get("count")).intValue() : 1);
                    workList.add(m);
                }
            } else {
                // Sums the currency inventory into per-id totals in first-seen slot order: slots
                // holding 32 and 16 of the same item give one entry with count 48. Slots whose
                // stack passes m_41619_ are skipped.
                net.minecraftforge.items.ItemStackHandler currency = be.getCurrencyInventory();
                java.util.Map<String, Integer> stackTotals = new java.util.LinkedHashMap<>();
                for (int i = 0; i < currency.getSlots(); i++) {
                    net.minecraft.world.item.ItemStack st = currency.getStackInSlot(i);
                    if (!st.m_41619_()) {
                        String id = itemToId(st);
                        stackTotals.merge(id, st.m_41613_(), Integer::sum);
                    }
                }
                for (java.util.Map.Entry<String, Integer> e : stackTotals.entrySet()) {
                    java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
                    m.put("itemId", e.getKey());
                    m.put("count", e.getValue());
                    workList.add(m);
                }
            }
            for (java.util.Map<String, Object> itemSpec : workList) {
                String itemId = String.valueOf(itemSpec.get("itemId"));
                int totalItems = ((Number) itemSpec.get("count")).intValue();
                // Counts of zero or less are skipped silently and appear neither as successes nor
                // as failures.
                if (totalItems <= 0) continue;
                TradingMachineBlockEntity.ServerTradeEntry found = null;
                for (TradingMachineBlockEntity.ServerTradeEntry ste : be.getFilteredTradeCache(be.getDependencyUserUUID())) {
                    if (!"sell".equals(be.determineDirection(ste))) continue;
                    for (TradingMachineBlockEntity.TaskRequirement req : ste.requirements())
                        if (itemToId(req.currencyItem()).equals(itemId)) { found = ste; break; }
                    if (found != null) break;
                }
                if (found == null) {
                    failed++;
                    java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
                    f.put("itemId", itemId);
                    f.put("errorCode", "invalid_trade");
                    f.put("reason", "No matching sell trade for item");
                    failures.add(f);
                    continue;
                }
                // The price per execution for this item is the first matching requirement's price,
                // or 1 if none matches. numTrades is the whole-number quotient: 70 items at price
                // 16 gives 4 executions, totalInputItemsConsumed grows by 64 and 6 items are left.
                // A price of zero or less gives 1 execution.
                long pricePerExec = found.requirements().stream()
                    .filter(r -> itemToId(r.currencyItem()).equals(itemId))
                    .mapToLong(TradingMachineBlockEntity.TaskRequirement::price).findFirst().orElse(1L);
                int numTrades = pricePerExec > 0 ? (int)(totalItems / pricePerExec) : 1;
                // Fewer items than one price, such as 10 at price 16, gives 0 and is skipped
                // without a failure entry.
                if (numTrades <= 0) continue;
                Object[] r = be.executeImmediateViaQueueQuiet(found.questId(), numTrades);
                // Only the looked-up item's price times numTrades is added to
                // totalInputItemsConsumed; other requirements of the same trade are not added.
                if (Boolean.TRUE.equals(r[0])) { successful++; totalInputItemsConsumed += pricePerExec * numTrades; }
                else { failed++; java.util.Map<String, Object> f = new java.util.LinkedHashMap<>(); f.put("itemId", itemId); f.put("errorCode", r.length > 1 ? r[1] : "unknown"); if (r.length > 2 && r[2] != null) f.put("reason", String.valueOf(r[2])); failures.add(f); }
            }
            java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
            result.put("successful", successful);
            result.put("failed", failed);
            result.put("failures", failures);
            result.put("totalInputItemsConsumed", totalInputItemsConsumed);
            be.queueEventAll("trading_machine_batch_completed", "sell", successful, failed);
            return new Object[]{result};
        });
    }

    @LuaFunction
    public final MethodResult bulkBatch(ILuaContext context, java.util.Map<?, ?> trades) throws LuaException {
        // Runs a table of {tradeId, count} specs in its value order, checking each id against the
        // cache before running it through executeImmediateViaQueueQuiet. Successes record tradeId,
        // transaction id and count in results. Failures record tradeId and an error code, plus a
        // reason for failed executions; an invalid id gets only invalid_trade.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            int successful = 0, failed = 0;
            java.util.List<java.util.Map<String, Object>> results = new java.util.ArrayList<>();
            java.util.List<java.util.Map<String, Object>> failures = new java.util.ArrayList<>();
            for (Object v : trades.values()) {
                if (!(v instanceof java.util.Map<?, ?> tradeSpec)) continue;
                java.util.Map<Object, Object> tradeSpecM = (java.util.Map<Object, Object>) tradeSpec;
                String tradeId = String.valueOf(tradeSpecM.getOrDefault("tradeId", ""));
                int count = tradeSpecM.containsKey("count") ? ((Number) tradeSpecM.get("count")).intValue() : 1;
                long qid = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
                if (qid == -1L || be.findInCache(qid) == null) {
                    failed++;
                    java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
                    f.put("tradeId", tradeId); f.put("errorCode", "invalid_trade");
                    failures.add(f);
                    continue;
                }
                Object[] r = be.executeImmediateViaQueueQuiet(qid, count);
                if (Boolean.TRUE.equals(r[0])) {
                    successful++;
                    String txId = r.length > 1 ? String.valueOf(r[1]) : "unknown";
                    java.util.Map<String, Object> rec = new java.util.LinkedHashMap<>();
                    rec.put("tradeId", tradeId);
                    rec.put("transactionId", txId);
                    rec.put("count", count);
                    results.add(rec);
                } else {
                    failed++;
                    java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
                    f.put("tradeId", tradeId);
                    f.put("errorCode", r.length > 1 ? r[1] : "unknown");
                    f.put("reason", r.length > 2 ? r[2] : "failed");
                    failures.add(f);
                }
            }
            java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
            result.put("successful", successful);
            result.put("failed", failed);
            result.put("results", results);
            result.put("failures", failures);
            // One event for the whole batch, labelled 'batch', queued even when every spec failed.
            be.queueEventAll("trading_machine_batch_completed", "batch", successful, failed);
            return new Object[]{result};
        });
    }

    // ===================================================================
    // STATUS & TELEMETRY
    // ===================================================================

    @LuaFunction
    public final java.util.Map<String, Object> getStatus() {
        // Built from separate block-entity getters, with no executeMainThreadTask. busy means a
        // queue depth above zero, and paused combines the script and redstone pauses, which are
        // also reported on their own. selectedTradeTitle is nil both with no selection and with a
        // selection missing from the cache, while selectedTradeId is still set in the second case.
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("powered", be.isPowered());
        m.put("energyStored", be.getEuStored());
        m.put("energyCapacity", be.getEuCapacity());
        m.put("energyPercent", be.getEnergyPercent());
        m.put("busy", be.getQueueDepth() > 0);
        m.put("paused", be.isScriptPaused() || be.isPausedByRedstone());
        m.put("scriptPaused", be.isScriptPaused());
        m.put("redstonePaused", be.isPausedByRedstone());
        m.put("idle", be.getIsIdle());
        m.put("outputBlocked", be.isOutputBlocked());
        m.put("inputReady", be.isInputReadyForSelected());
        m.put("canExecute", be.isReadyToExecute());
        m.put("queueDepth", be.getQueueDepth());
        m.put("pendingOutputBufferCount", be.getOverflowBuffer().size());
        m.put("comparatorOutput", be.getComparatorLevel());
        m.put("statusLine", be.getStatusLine());
        m.put("commandUser", be.getCommandUserName());
        m.put("dependencyUser", be.getDependencyUserName());
        long qid = be.getSelectedQuestId();
        m.put("selectedTradeId", qid != -1L ? TradingMachineBlockEntity.questIdToTradeId(qid) : null);
        String selectedTradeTitle = null;
        if (qid != -1L) {
            TradingMachineBlockEntity.ServerTradeEntry steSel = be.findInCache(qid);
            if (steSel != null) {
                selectedTradeTitle = steSel.questTitle();
            }
        }
        m.put("selectedTradeTitle", selectedTradeTitle);
        // Lowercased enum name, a form setRedstoneMode accepts back because it uppercases its
        // input.
        m.put("redstoneMode", be.getRedstoneMode().name().toLowerCase());
        return m;
    }

    @LuaFunction
    public final String getStatusLine() {
        return be.getStatusLine();
    }

    @LuaFunction
    public final java.util.Map<String, Object> getStatusSummary() {
        // A subset of the getStatus fields, computed by the same expressions.
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("powered", be.isPowered());
        m.put("canExecute", be.isReadyToExecute());
        m.put("busy", be.getQueueDepth() > 0);
        m.put("paused", be.isScriptPaused() || be.isPausedByRedstone());
        m.put("idle", be.getIsIdle());
        m.put("energyPercent", be.getEnergyPercent());
        m.put("outputBlocked", be.isOutputBlocked());
        return m;
    }

    @LuaFunction
    public final boolean isIdle() {
        return be.getIsIdle();
    }

    @LuaFunction
    public final boolean isBusy() {
        // Same rule as busy in getStatus: any queued transaction counts.
        return be.getQueueDepth() > 0;
    }

    @LuaFunction
    public final boolean isOutputBlocked() {
        return be.isOutputBlocked();
    }

    @LuaFunction
    public final boolean isInputReady() {
        return be.isInputReadyForSelected();
    }

    @LuaFunction
    public final boolean isPowered() {
        return be.isPowered();
    }

    @LuaFunction
    public final boolean isPaused() {
        // True when either the script pause or the redstone pause is active, matching paused in
        // getStatus.
        return be.isScriptPaused() || be.isPausedByRedstone();
    }

    @LuaFunction
    public final int getComparatorOutput() {
        return be.getComparatorLevel();
    }

    // Stats methods

    @LuaFunction
    public final java.util.Map<String, Object> getMachineStats() {
        // Copies the statistics counters and turns the per-currency totals map into a 1-based
        // sequence of {currencyId, totalConsumed} entries, in the order the returned map iterates.
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("uptime", be.getStatUptime());
        m.put("totalTransactionsExecuted", be.getStatTotalTx());
        m.put("successfulTransactions", be.getStatSuccessTx());
        m.put("failedTransactions", be.getStatFailedTx());
        m.put("averageThroughput", be.getAverageThroughput());
        m.put("peakThroughput", be.getStatPeakThroughput());
        m.put("totalEnergyConsumed", be.getStatTotalEnergy());
        m.put("lastTransactionTime", be.getStatLastTxTime());
        m.put("cacheMisses", be.getStatCacheMisses());
        m.put("averageQueueDepth", be.getStatAvgQueueDepth());
        m.put("maxQueueDepthReached", be.getStatMaxQueueDepth());
        m.put("lastWakeReason", be.getLastWakeReason());
        m.put("totalLotteryDogeGiven", be.getStatLotteryDogeGiven());
        java.util.Map<String, Long> currTotals = be.getStatCurrencyTotals();
        java.util.Map<Integer, Object> ct = new java.util.LinkedHashMap<>();
        int i = 1;
        for (java.util.Map.Entry<String, Long> e : currTotals.entrySet()) {
            ct.put(i++, java.util.Map.of("currencyId", e.getKey(), "totalConsumed", e.getValue()));
        }
        m.put("currencyTotals", ct);
        return m;
    }

    @LuaFunction
    public final Object getLastError() {
        // nil when no error is recorded; context is added only when non-null, and the other fields
        // are copied as they are.
        TradingMachineBlockEntity.ErrorRecord err = be.getLastError();
        if (err == null) return null;
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("errorCode", err.errorCode());
        m.put("errorMessage", err.errorMessage());
        m.put("timestamp", err.timestamp());
        m.put("affectedTradeId", err.affectedTradeId());
        m.put("affectedTradeTitle", err.affectedTradeTitle());
        if (err.context() != null) m.put("context", err.context());
        m.put("severity", err.severity());
        return m;
    }

    // Control methods

    @LuaFunction
    public final MethodResult pause(ILuaContext context) throws LuaException {
        // Both control calls run on the main thread and always return true; they act only on the
        // script pause, which getStatus reports apart from the redstone pause.
        return context.executeMainThreadTask(() -> { be.pauseScript(); return new Object[]{true}; });
    }

    @LuaFunction
    public final MethodResult resume(ILuaContext context) throws LuaException {
        return context.executeMainThreadTask(() -> { be.resumeScript(); return new Object[]{true}; });
    }

    // Energy

    @LuaFunction
    public final long getEnergy() {
        // The same values that getStatus reports as energyStored, energyCapacity and
        // energyPercent.
        return be.getEuStored();
    }

    @LuaFunction
    public final long getEnergyCapacity() {
        return be.getEuCapacity();
    }

    @LuaFunction
    public final int getEnergyPercent() {
        return be.getEnergyPercent();
    }

    // ===================================================================
    // REDSTONE CONTROL (2 methods)
    // ===================================================================

    @LuaFunction
    public final String getRedstoneMode() {
        return be.getRedstoneMode().name().toLowerCase();
    }

    @LuaFunction
    public final MethodResult setRedstoneMode(ILuaContext context, IComputerAccess computer, String mode) throws LuaException {
        // Permission check first, then the name is uppercased and matched with Enum.valueOf. A
        // name that is not a constant returns false and a message instead of raising a Lua error,
        // because the IllegalArgumentException is caught.
        return context.executeMainThreadTask(() -> {
            UUID callerUUID = resolveCallerUUID(computer);
            if (!be.canUserModify(callerUUID)) return new Object[]{false, "Only owner can modify settings"};
            TradingMachineBlockEntity.RedstoneMode rm;
            try {
                rm = TradingMachineBlockEntity.RedstoneMode.valueOf(mode.toUpperCase());
            } catch (IllegalArgumentException e) {
                return new Object[]{false, "Invalid redstone mode: " + mode};
            }
            be.setRedstoneMode(rm);
            return new Object[]{true};
        });
    }

    // ===================================================================
    // EXTERNAL USER MANAGEMENT
    // ===================================================================

    @LuaFunction
    public final Object getCommandUser() {
        // Its UUID counterpart is what resolveCallerUUID returns first, so this user is the
        // identity every permission check judges.
        return be.getCommandUserName();
    }

    @LuaFunction
    public final MethodResult setCommandUser(ILuaContext context, IComputerAccess computer, String username) throws LuaException {
        // The permission check here is made for the current command user. After a change,
        // resolveCallerUUID returns the new user, so later checks are judged for that player.
        return context.executeMainThreadTask(() -> {
            UUID callerUUID = resolveCallerUUID(computer);
            if (!be.canUserModify(callerUUID)) return new Object[]{false, "Only owner can modify settings"};
            ServerPlayer target = resolvePlayer(username);
            if (target == null) return new Object[]{false, "User does not exist"};
            be.setCommandUser(target.m_20148_(), target.m_7755_().getString());
            return new Object[]{true};
        });
    }

    @LuaFunction
    public final Object getDependencyUser() {
        return be.getDependencyUserName();
    }

    @LuaFunction
    public final MethodResult setDependencyUser(ILuaContext context, IComputerAccess computer, String username) throws LuaException {
        // Does not set the dependency user directly; it starts an approval request for the
        // resolved player through requestDependencyApproval. Each outcome is three values: a
        // boolean, a code and a message, and approval_pending means requestDependencyApproval
        // returned false. The outcome is read later with getDependencyApprovalState or
        // waitForDependencyApprovalResponse.
        return context.executeMainThreadTask(() -> {
            UUID callerUUID = resolveCallerUUID(computer);
            if (!be.canUserModify(callerUUID)) return new Object[]{false, "permission_denied", "Only owner can modify settings"};
            ServerPlayer target = resolvePlayer(username);
            if (target == null) return new Object[]{false, "user_not_found", "User '" + username + "' is not online"};
            boolean started = be.requestDependencyApproval(target.m_7755_().getString(), target.m_20148_());
            if (!started) return new Object[]{false, "approval_pending", "An approval request is already pending"};
            return new Object[]{true, "approval_sent", "Approval request sent to " + target.m_7755_().getString()};
        });
    }

    @LuaFunction
    public final java.util.Map<String, Object> getDependencyApprovalState() {
        // Raw approval fields; requestedUUID is passed to Lua as a string or nil, and requestedAt
        // and expiresAt are passed through unchanged.
        TradingMachineBlockEntity.ApprovalState as = be.getApprovalState();
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("pending", as.pending);
        m.put("approved", as.approved);
        m.put("decided", as.decided);
        m.put("requestedUsername", as.requestedUsername);
        m.put("requestedUUID", as.requestedUUID != null ? as.requestedUUID.toString() : null);
        m.put("requestedAt", as.requestedAt);
        m.put("expiresAt", as.expiresAt);
        return m;
    }

    @LuaFunction
    public final java.util.Map<String, Object> getDependencyApprovalStateSummary() {
        // approved stays nil until decided is true, so a script can tell a request that is not yet
        // decided from a rejected one.
        TradingMachineBlockEntity.ApprovalState as = be.getApprovalState();
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("pending", as.pending);
        m.put("approved", as.decided ? (Object) as.approved : (Object) null);
        return m;
    }

    @LuaFunction
    public final MethodResult waitForDependencyApprovalResponse(Optional<Double> timeoutSecs) {
        // Returns approved plus true once a decision exists, or false, false when no request is
        // pending or the wait times out. The state is checked before any waiting, so an already
        // decided or absent request returns at once without scheduling the deadline event.
        // timeoutSecs defaults to 60; 2.5 becomes a deadline 2500 ms ahead.
        long deadline = System.currentTimeMillis() + (long)(timeoutSecs.orElse(60.0) * 1000);
        TradingMachineBlockEntity.ApprovalState as = be.getApprovalState();
        if (as.decided) return MethodResult.of(as.approved, true);
        if (!as.pending) return MethodResult.of(false, false);
        startDeadlineTimer(deadline);
        return doPollApproval(deadline);
    }

    private MethodResult doPollApproval(long deadline) {
        // The null filter lets any event resume the call. The callback rechecks the state and,
        // while undecided and before the deadline, returns a new pull, so each wake-up waits again
        // through ComputerCraft's event loop. The event from startDeadlineTimer gives one last
        // recheck at the deadline.
        return MethodResult.pullEvent(null, args -> {
            TradingMachineBlockEntity.ApprovalState as = be.getApprovalState();
            if (as.decided) return MethodResult.of(as.approved, true);
            if (System.currentTimeMillis() >= deadline) return MethodResult.of(false, false);
            return doPollApproval(deadline);
        });
    }

    @LuaFunction
    public final MethodResult cancelDependencyApprovalRequest(ILuaContext context) throws LuaException {
        // Cancels on the main thread and returns true no matter whether a request was pending.
        return context.executeMainThreadTask(() -> {
            be.cancelDependencyApproval();
            return new Object[]{true};
        });
    }

    @LuaFunction
    public final Object getTeamMembers(Optional<String> usernameOpt) throws LuaException {
        // Returns an empty list when the FTB Teams flag is off, when no name is given and no
        // dependency user is set, when the team manager instance is null, or when anything other
        // than a LuaException is thrown. It raises a Lua error when the name resolves to no player
        // or the player has no team. The ftbteams classes are named only after the flag check, so
        // the JVM does not resolve them when the flag is false.
        if (!EltaViaMod.FTB_TEAMS_LOADED) {
            return new ArrayList<>();
        }
        String username = usernameOpt.orElse(be.getDependencyUserName());
        if (username == null) return new ArrayList<>();
        ServerPlayer player = resolvePlayer(username);
        if (player == null) throw new LuaException("User does not exist");
        try {
            dev.ftb.mods.ftbteams.data.TeamManagerImpl mgr = dev.ftb.mods.ftbteams.data.TeamManagerImpl.INSTANCE;
            if (mgr == null) return new ArrayList<>();
            Optional<dev.ftb.mods.ftbteams.api.Team> teamOpt = mgr.getTeamForPlayerID(player.m_20148_());
            if (teamOpt.isEmpty()) throw new LuaException("User has no team");
            List<String> members = new ArrayList<>();
            // Each member UUID goes through resolvePlayerName, so offline members show up by their
            // stored profile name or their UUID string.
            for (UUID uuid : teamOpt.get().getMembers()) {
                String name = resolvePlayerName(uuid);
                if (name != null) members.add(name);
            }
            return members;
        } catch (LuaException e) { throw e; }
        catch (Throwable t) { return new ArrayList<>(); }
    }

    @LuaFunction
    public final List<String> getOnlinePlayers() {
        // Empty when no server is reachable, that is when the block entity's level is not a
        // ServerLevel; otherwise there is one m_7755_ string for each player the server lists.
        MinecraftServer srv = getServer();
        if (srv == null) return List.of();
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : srv.m_6846_().m_11314_()) names.add(p.m_7755_().getString());
        return names;
    }

    // ===================================================================
    // TRANSACTION QUEUE
    // ===================================================================

    @LuaFunction
    public final int getQueueDepth() {
        return be.getQueueDepth();
    }

    @LuaFunction
    public final int getPendingOutputBufferCount() {
        return be.getOverflowBuffer().size();
    }

    @LuaFunction
    public final List<java.util.Map<String, Object>> getPendingOutputBuffer() {
        // Describes each stack in the overflow buffer by registry id, m_41613_ count and m_41786_
        // string, and leaves the buffer unchanged.
        List<java.util.Map<String, Object>> result = new ArrayList<>();
        for (net.minecraft.world.item.ItemStack s : be.getOverflowBuffer()) {
            java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
            m.put("id", itemToId(s));
            m.put("count", s.m_41613_());
            m.put("displayName", s.m_41786_().getString());
            result.add(m);
        }
        return result;
    }

    @LuaFunction
    public final MethodResult clearPendingOutputBuffer(ILuaContext context) throws LuaException {
        // Snapshots the buffer before clearOverflowBuffer, so the caller gets back exactly what
        // was removed; both steps run in the same main-thread task, so no other main-thread code
        // can run between them.
        return context.executeMainThreadTask(() -> {
            List<java.util.Map<String, Object>> cleared = new ArrayList<>();
            for (net.minecraft.world.item.ItemStack s : be.getOverflowBuffer()) {
                java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
                m.put("id", itemToId(s));
                m.put("count", s.m_41613_());
                cleared.add(m);
            }
            be.clearOverflowBuffer();
            return new Object[]{cleared};
        });
    }

    @LuaFunction
    public final MethodResult queueTrade(ILuaContext context, String tradeId, Optional<Integer> countOpt) throws LuaException {
        // Adds a trade to the transaction queue instead of running it now, after the same cache
        // check as executeTradeById. A null transaction id from be.queueTrade is reported as
        // queue_full; otherwise the result is true plus that id.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            long qid = TradingMachineBlockEntity.tradeIdToQuestId(tradeId);
            if (qid == -1L || be.findInCache(qid) == null) return new Object[]{false, "invalid_trade", "Trade not found: " + tradeId};
            int count = countOpt.orElse(1);
            String txId = be.queueTrade(qid, count);
            if (txId == null) return new Object[]{false, "queue_full", "Transaction queue is full (32 max)"};
            return new Object[]{true, txId};
        });
    }

    @LuaFunction
    public final MethodResult clearTransactionQueue(ILuaContext context) throws LuaException {
        return context.executeMainThreadTask(() -> {
            // The depth is read before clearing, so the returned count is the number of entries
            // thrown away.
            int count = be.getQueueDepth();
            be.clearTransactionQueuePublic();
            return new Object[]{true, count};
        });
    }

    @LuaFunction
    public final List<java.util.Map<String, Object>> getQueueContents() {
        // Lists a snapshot of the queue in its order, converting each quest id back to a trade id;
        // tradeTitle is nil when that trade is no longer cached.
        List<java.util.Map<String, Object>> result = new ArrayList<>();
        for (TradingMachineBlockEntity.QueueEntry qe : be.getTransactionQueueSnapshot()) {
            java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
            m.put("transactionId", qe.txId());
            m.put("tradeId", TradingMachineBlockEntity.questIdToTradeId(qe.questId()));
            m.put("count", qe.count());
            TradingMachineBlockEntity.ServerTradeEntry ste = be.findInCache(qe.questId());
            m.put("tradeTitle", ste != null ? ste.questTitle() : null);
            result.add(m);
        }
        return result;
    }

    // ===================================================================
    // TRANSACTION STATE & HISTORY
    // ===================================================================

    @LuaFunction
    public final MethodResult clearHistory(ILuaContext context) throws LuaException {
        return context.executeMainThreadTask(() -> {
            // The size is read before clearing, so the count returned is the number of records
            // removed.
            int count = be.getHistory().size();
            be.clearHistory();
            return new Object[]{true, count};
        });
    }

    @LuaFunction
    public final MethodResult resetStats(ILuaContext context) throws LuaException {
        return context.executeMainThreadTask(() -> {
            be.resetStats();
            return new Object[]{true};
        });
    }

    @LuaFunction
    public final MethodResult forceWake(ILuaContext context) throws LuaException {
        return context.executeMainThreadTask(() -> {
            // Only wakes the machine; other calls that go through wakeFromIdle('api') do the same
            // before their own work.
            be.wakeFromIdle("api");
            return new Object[]{true};
        });
    }

    @LuaFunction
    public final java.util.Map<String, Object> getVersion() {
        // Fixed values; none of them is read from the block entity.
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("peripheral", "trading_machine");
        m.put("specVersion", "2.3");
        m.put("luaMethods", 88);
        m.put("modVersion", "eltavia");
        return m;
    }

    @LuaFunction
    public final java.util.Map<String, Object> getLimits() {
        // Constant values; maxQueuedTransactions matches the 32 in queueTrade's queue_full
        // message.
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("maxTradesPerTick", 32);
        m.put("maxQueuedTransactions", 32);
        m.put("serviceTradesAllowed", true);
        return m;
    }

    @LuaFunction
    public final java.util.Map<String, Object> getDependencyRequestTimestamps() {
        // The two timestamps from getDependencyApprovalState, without the other approval fields.
        TradingMachineBlockEntity.ApprovalState as = be.getApprovalState();
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("requestedAt", as.requestedAt);
        m.put("expiresAt", as.expiresAt);
        return m;
    }

    @LuaFunction
    public final List<java.util.Map<String, Object>> getRecentTransactions(Optional<Integer> limitOpt) {
        // Copies the history deque into a list, keeps its last limit records and reverses them, so
        // the last record in the history comes first. limit is capped at 25 and defaults to 25:
        // with 40 records, from is 15 and records 15 to 39 come back as 39 down to 15. A negative
        // limit makes from larger than the size, which gives an empty list.
        int limit = Math.min(limitOpt.orElse(25), 25);
        java.util.ArrayDeque<TradingMachineBlockEntity.TransactionRecord> hist = be.getHistory();
        List<TradingMachineBlockEntity.TransactionRecord> list = new ArrayList<>(hist);
        int from = Math.max(0, list.size() - limit);
        List<java.util.Map<String, Object>> result = new ArrayList<>();
        for (int i = from; i < list.size(); i++)
            result.add(txRecordToMap(list.get(i)));
        Collections.reverse(result);
        return result;
    }

    @LuaFunction
    public final int getRecentTransactionsCount(Optional<Integer> limitOpt) {
        // Same cap and default as getRecentTransactions; with 40 records it returns min(40, 25) =
        // 25.
        int limit = Math.min(limitOpt.orElse(25), 25);
        return Math.min(be.getHistory().size(), limit);
    }

    @LuaFunction
    public final Object getTransaction(String transactionId) {
        // Linear search of the history, comparing transaction ids with equals; nil when no record
        // in the history has that id.
        for (TradingMachineBlockEntity.TransactionRecord rec : be.getHistory())
            if (rec.txId().equals(transactionId)) return txRecordToMap(rec);
        return null;
    }

    @LuaFunction
    public final long getTransactionCount() {
        // Reads the statistic that getMachineStats reports as totalTransactionsExecuted, not the
        // history length.
        return be.getStatTotalTx();
    }

    private java.util.Map<String, Object> txRecordToMap(TradingMachineBlockEntity.TransactionRecord rec) {
        // Shared by getRecentTransactions and getTransaction, so both return records with the same
        // field names.
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("transactionId", rec.txId());
        m.put("tradeId", rec.tradeId());
        m.put("tradeTitle", rec.tradeTitle());
        m.put("timestamp", rec.timestamp());
        m.put("result", rec.result());
        m.put("errorCode", rec.errorCode());
        m.put("energyCost", rec.energyCost());
        m.put("count", rec.count());
        return m;
    }

    // ===================================================================
    // WAITING METHODS
    // ===================================================================

    @LuaFunction
    public final MethodResult waitForReady(Optional<Double> timeoutSecs) {
        // Wakes the machine, then returns at once if it is already ready; otherwise it schedules
        // the deadline event and polls. It returns true, false when ready and false, true on
        // timeout, so here the second value means the wait timed out, unlike the approval wait
        // where it means decided. A timeout of zero or less fails at once without a timer.
        be.wakeFromIdle("api");
        long deadline = System.currentTimeMillis() + (long)(timeoutSecs.orElse(60.0) * 1000);
        if (be.isReadyToExecute()) return MethodResult.of(true, false);
        if (System.currentTimeMillis() >= deadline) return MethodResult.of(false, true);
        startDeadlineTimer(deadline);
        return doPollForReady(deadline);
    }

    private MethodResult doPollForReady(long deadline) {
        // Rechecks readiness on every event the computer receives, whatever its name; readiness is
        // tested first, so it wins when both it and the deadline hold.
        return MethodResult.pullEvent(null, args -> {
            if (be.isReadyToExecute()) return MethodResult.of(true, false);
            if (System.currentTimeMillis() >= deadline) return MethodResult.of(false, true);
            return doPollForReady(deadline);
        });
    }

    @LuaFunction
    public final MethodResult waitForTransaction(Optional<Double> timeoutSecs) {
        // Has no first check: it always waits for a new event named
        // trading_machine_transaction_completed, so a transaction that finished before this call
        // does not end the wait. The deadline event is scheduled even for a zero timeout.
        be.wakeFromIdle("api");
        long deadline = System.currentTimeMillis() + (long)(timeoutSecs.orElse(60.0) * 1000);
        startDeadlineTimer(deadline);
        return doPollForTransaction(deadline);
    }

    private MethodResult doPollForTransaction(long deadline) {
        return MethodResult.pullEvent(null, args -> {
            // Only the event name in args[0] is tested; any other event, including the timeout
            // event, just rechecks the deadline.
            boolean isTransactionEvent = (args.length > 0 && "trading_machine_transaction_completed".equals(args[0]));
            if (isTransactionEvent) return MethodResult.of(true, false);
            if (System.currentTimeMillis() >= deadline) return MethodResult.of(false, true);
            return doPollForTransaction(deadline);
        });
    }

    @LuaFunction
    public final MethodResult waitForInventorySpace(Optional<Double> timeoutSecs) {
        // Same pattern as waitForReady, with hasInputSpace as the condition.
        be.wakeFromIdle("api");
        long deadline = System.currentTimeMillis() + (long)(timeoutSecs.orElse(60.0) * 1000);
        if (hasInputSpace()) return MethodResult.of(true, false);
        if (System.currentTimeMillis() >= deadline) return MethodResult.of(false, true);
        startDeadlineTimer(deadline);
        return doPollForInventorySpace(deadline);
    }

    private MethodResult doPollForInventorySpace(long deadline) {
        return MethodResult.pullEvent(null, args -> {
            if (hasInputSpace()) return MethodResult.of(true, false);
            if (System.currentTimeMillis() >= deadline) return MethodResult.of(false, true);
            return doPollForInventorySpace(deadline);
        });
    }

    /** Queues an event at the deadline, as os.startTimer does, so a wait that no other event wakes still ends on time. */
    private void startDeadlineTimer(long deadline) {
        // The delay is clamped to zero, so a deadline already past fires right away.
        // delayedExecutor without an executor argument runs the task on the common ForkJoinPool,
        // so the event is queued from that thread.
        CompletableFuture.delayedExecutor(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                .execute(() -> be.queueEventAll("trading_machine_timeout"));
    }

    private boolean hasInputSpace() {
        // Scans only the currency inventory, not the combined handler used by the inventory
        // functions, and returns true at the first slot whose stack passes m_41619_.
        net.minecraftforge.items.ItemStackHandler inv = be.getCurrencyInventory();
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).m_41619_()) return true;
        }
        return false;
    }

    // ===================================================================
    // INVENTORY API (6 methods)
    // ===================================================================

    @LuaFunction
    public final int size() {
        // Reports 32 slots, the same bound that getItemDetail, getItemLimit and pushItems check,
        // whatever getSlots on the combined handler returns.
        return 32;
    }

    @LuaFunction
    public final java.util.Map<Integer, Object> list() {
        // Walks every slot of the combined handler and includes only stacks that fail m_41619_,
        // keyed by 1-based slot number, so empty slots leave gaps in the Lua table.
        IItemHandler handler = be.getCombinedHandler();
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        for (int i = 0; i < handler.getSlots(); i++) {
            net.minecraft.world.item.ItemStack s = handler.getStackInSlot(i);
            if (!s.m_41619_()) {
                java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
                m.put("name", itemToId(s));
                m.put("count", s.m_41613_());
                result.put(i + 1, m);
            }
        }
        return result;
    }

    @LuaFunction
    public final Object getItemDetail(int slot) {
        IItemHandler handler = be.getCombinedHandler();
        // Slots are 1-based; a slot outside 1..32 returns nil before the handler is read, and so
        // does an empty slot. The fields are registry id, m_41613_ count, m_41786_ string and
        // m_41741_ value.
        if (slot < 1 || slot > 32) return null;
        net.minecraft.world.item.ItemStack s = handler.getStackInSlot(slot - 1);
        if (s.m_41619_()) return null;
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("name", itemToId(s));
        m.put("count", s.m_41613_());
        m.put("displayName", s.m_41786_().getString());
        m.put("maxCount", s.m_41741_());
        return m;
    }

    @LuaFunction
    public final int getItemLimit(int slot) {
        // 0 for a slot outside 1..32; otherwise the combined handler's limit at the 0-based index.
        if (slot < 1 || slot > 32) return 0;
        return be.getCombinedHandler().getSlotLimit(slot - 1);
    }

    @LuaFunction
    public final MethodResult pushItems(ILuaContext context, IComputerAccess computer,
                                         String toName, int fromSlot, Optional<Integer> limitOpt, Optional<Integer> toSlotOpt) throws LuaException {
        // Moves items from one of this machine's slots into a peripheral the calling computer can
        // reach by name, and returns how many moved. It simulates the extract and the insert
        // first, then really extracts only the amount the target accepted in simulation. A missing
        // target, or one without an item handler, raises a Lua error; an empty or unextractable
        // slot returns 0.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            int slotIdx = fromSlot - 1;
            // The source slot is checked against 1..32, the bound size() reports.
            if (slotIdx < 0 || slotIdx >= 32) throw new LuaException("Invalid slot: " + fromSlot);
            IItemHandler from = be.getCombinedHandler();
            net.minecraft.world.item.ItemStack inSlot = from.getStackInSlot(slotIdx);
            if (inSlot.m_41619_()) return new Object[]{0};
            IPeripheral targetPeriph = computer.getAvailablePeripheral(toName);
            if (targetPeriph == null) throw new LuaException("Target '" + toName + "' is not available");
            IItemHandler target = getHandlerFromPeripheral(targetPeriph);
            if (target == null) throw new LuaException("Target '" + toName + "' is not an inventory");
            // Without a limit, at most the source stack's m_41741_ value is moved.
            int maxTransfer = limitOpt.orElse(inSlot.m_41741_());
            net.minecraft.world.item.ItemStack simExtracted = from.extractItem(slotIdx, maxTransfer, true);
            if (simExtracted.m_41619_()) return new Object[]{0};
            // A given toSlot is turned into a 0-based index. Without one,
            // ItemHandlerHelper.insertItemStacked fills the target, merging with matching stacks
            // before it uses empty slots.
            int toSlotIdx = toSlotOpt.map(s -> s - 1).orElse(-1);
            net.minecraft.world.item.ItemStack remaining;
            if (toSlotIdx >= 0) remaining = target.insertItem(toSlotIdx, simExtracted, true);
            else remaining = ItemHandlerHelper.insertItemStacked(target, simExtracted, true);
            // Example: 40 can be extracted and the simulated insert leaves 15, so wouldMove is 25
            // and the real extraction asks for 25.
            int wouldMove = simExtracted.m_41613_() - remaining.m_41613_();
            if (wouldMove <= 0) return new Object[]{0};
            net.minecraft.world.item.ItemStack actualExtracted = from.extractItem(slotIdx, wouldMove, false);
            if (actualExtracted.m_41619_()) return new Object[]{0};
            if (toSlotIdx >= 0) target.insertItem(toSlotIdx, actualExtracted, false);
            else ItemHandlerHelper.insertItemStacked(target, actualExtracted, false);
            return new Object[]{actualExtracted.m_41613_()};
        });
    }

    @LuaFunction
    public final MethodResult pullItems(ILuaContext context, IComputerAccess computer,
                                         String fromName, int fromSlot, Optional<Integer> limitOpt, Optional<Integer> toSlotOpt) throws LuaException {
        // The reverse of pushItems: the source is another peripheral found by name, and the
        // destination is this machine's combined handler. It uses the same simulate-then-move
        // steps and returns the number of items moved.
        return context.executeMainThreadTask(() -> {
            be.wakeFromIdle("api");
            IPeripheral sourcePeriph = computer.getAvailablePeripheral(fromName);
            if (sourcePeriph == null) throw new LuaException("Source '" + fromName + "' is not available");
            IItemHandler source = getHandlerFromPeripheral(sourcePeriph);
            if (source == null) throw new LuaException("Source '" + fromName + "' is not an inventory");
            int srcSlotIdx = fromSlot - 1;
            // The source slot is checked against the source handler's own slot count, not against
            // 32.
            if (srcSlotIdx < 0 || srcSlotIdx >= source.getSlots()) throw new LuaException("Invalid source slot: " + fromSlot);
            net.minecraft.world.item.ItemStack inSourceSlot = source.getStackInSlot(srcSlotIdx);
            if (inSourceSlot.m_41619_()) return new Object[]{0};
            int maxTransfer = limitOpt.orElse(inSourceSlot.m_41741_());
            net.minecraft.world.item.ItemStack simExtracted = source.extractItem(srcSlotIdx, maxTransfer, true);
            if (simExtracted.m_41619_()) return new Object[]{0};
            IItemHandler dest = be.getCombinedHandler();
            int toSlotIdx = toSlotOpt.map(s -> s - 1).orElse(-1);
            net.minecraft.world.item.ItemStack remaining;
            if (toSlotIdx >= 0) {
                // toSlotIdx is 0-based here, so a toSlot of 17 or more moves nothing and returns
                // 0.
                if (toSlotIdx >= 16) return new Object[]{0};
                remaining = dest.insertItem(toSlotIdx, simExtracted, true);
            } else remaining = ItemHandlerHelper.insertItemStacked(dest, simExtracted, true);
            int wouldMove = simExtracted.m_41613_() - remaining.m_41613_();
            if (wouldMove <= 0) return new Object[]{0};
            net.minecraft.world.item.ItemStack actualExtracted = source.extractItem(srcSlotIdx, wouldMove, false);
            if (actualExtracted.m_41619_()) return new Object[]{0};
            if (toSlotIdx >= 0) dest.insertItem(toSlotIdx, actualExtracted, false);
            else ItemHandlerHelper.insertItemStacked(dest, actualExtracted, false);
            return new Object[]{actualExtracted.m_41613_()};
        });
    }

    // ===================================================================
    // INTERNAL HELPERS
    // ===================================================================

    @Nullable
    private IItemHandler getHandlerFromPeripheral(IPeripheral peripheral) {
        // Looks for a Forge item handler first on the peripheral object and then on its
        // getTarget() object; each is used only when it implements ICapabilityProvider and exposes
        // ITEM_HANDLER through the sideless getCapability form. It returns null when neither does.
        if (peripheral instanceof ICapabilityProvider cp) {
            IItemHandler h = cp.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
            if (h != null) return h;
        }
        if (peripheral.getTarget() instanceof ICapabilityProvider tp) {
            IItemHandler h = tp.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
            if (h != null) return h;
        }
        return null;
    }

    /**
     * Returns null only when neither a command user nor an owner is set; getMachineOwner and every
     * permission-checked setter use this value.
     */
    @Nullable
    private UUID resolveCallerUUID(IComputerAccess computer) {
        // The calling player is not known here, so use the command user,
        // falling back to the machine owner.
        UUID cmdUser = be.getCommandUserUUID();
        if (cmdUser != null) return cmdUser;
        return be.getOwnerUUID();
    }

    @Nullable
    private ServerPlayer resolvePlayer(String username) {
        // Tries a case-insensitive name match over the online players first. Then it looks the
        // name up through srv.m_129927_() and maps the profile's id back to an online player. A
        // missing server, or any Throwable in the second step, gives null.
        MinecraftServer srv = getServer();
        if (srv == null) return null;
        for (ServerPlayer p : srv.m_6846_().m_11314_()) {
            if (p.m_7755_().getString().equalsIgnoreCase(username)) return p;
        }
        try {
            com.mojang.authlib.GameProfile gp = srv.m_129927_() != null
                    ? srv.m_129927_().m_10996_(username).orElse(null) : null;
            if (gp == null) return null;
            ServerPlayer online = srv.m_6846_().m_11259_(gp.getId());
            if (online == null) return null; // only online players are returned
            return online;
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    private String resolvePlayerName(UUID uuid) {
        // Returns null only for a null UUID. Otherwise it tries the online player's m_7755_
        // string, then the GameProfile name found through srv.m_129927_(), and falls back to the
        // UUID string, which is also the answer when no server is reachable or the lookup throws.
        if (uuid == null) return null;
        MinecraftServer srv = getServer();
        if (srv == null) return uuid.toString();
        net.minecraft.server.players.PlayerList pl = srv.m_6846_();
        ServerPlayer p = pl.m_11259_(uuid);
        if (p != null) return p.m_7755_().getString();
        try {
            com.mojang.authlib.GameProfile gp = srv.m_129927_() != null
                    ? srv.m_129927_().m_11002_(uuid).orElse(null) : null;
            if (gp != null && gp.getName() != null) return gp.getName();
        } catch (Throwable e) { /* fall through */ }
        return uuid.toString();
    }

    @Nullable
    private MinecraftServer getServer() {
        // Non-null only when the block entity's m_58904_ value is a ServerLevel; resolvePlayer,
        // resolvePlayerName and getOnlinePlayers fall back to their empty results otherwise.
        if (be.m_58904_() instanceof ServerLevel sl) return sl.m_7654_();
        return null;
    }

    private static String itemToId(net.minecraft.world.item.ItemStack s) {
        // Null stacks, stacks that pass m_41619_ and items with no registry key all map to
        // 'minecraft:air', so callers get an id string and never null.
        if (s == null || s.m_41619_()) return "minecraft:air";
        net.minecraft.resources.ResourceLocation rl =
            net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return rl != null ? rl.toString() : "minecraft:air";
    }

    private java.util.Map<Integer, Object> computeTotalInputCost(TradingMachineBlockEntity.ServerTradeEntry ste, int count) {
        // One entry per requirement, in order, with count equal to price times executions; two
        // requirements for the same currency stay separate entries instead of being merged.
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        int i = 1;
        for (TradingMachineBlockEntity.TaskRequirement req : ste.requirements()) {
            java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
            m.put("itemId", itemToId(req.currencyItem()));
            m.put("count", req.price() * count);
            result.put(i++, m);
        }
        return result;
    }

    private java.util.Map<Integer, Object> computeTotalOutputItems(TradingMachineBlockEntity.ServerTradeEntry ste, int count) {
        // Each reward stack's m_41613_ value times executions: a stack of 2 with count 5 gives 10.
        java.util.Map<Integer, Object> result = new java.util.LinkedHashMap<>();
        int i = 1;
        for (net.minecraft.world.item.ItemStack s : ste.itemRewards()) {
            java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
            m.put("itemId", itemToId(s));
            m.put("count", s.m_41613_() * count);
            result.put(i++, m);
        }
        return result;
    }
}
