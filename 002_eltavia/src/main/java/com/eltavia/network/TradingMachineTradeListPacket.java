/*
 * Carries a server-to-client snapshot of a trading machine's offers, together with the current
 * choice selections, the selected quest, the online team members and the chosen command and
 * dependency users. Encode writes each trade as a series of counted lists: requirements, item
 * rewards and command reward titles, then choice groups each holding its options. Decode rebuilds
 * the same records in exactly that order, so a field added to one must be added at the same place
 * in the other. On the client, handle only stores the decoded values in static pending fields of
 * TradingMachineScreen.
 */
package com.eltavia.network;

import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.gui.TradingMachineScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class TradingMachineTradeListPacket {

    public final List<TradingMachineBlockEntity.TradeEntry> trades;
    /**
     * Each entry is sent as its long key, then the array length, then each int in turn. An empty
     * array is sent as a length of zero followed by no values.
     */
    public final Map<Long, int[]> selectedChoices;
    public final long selectedQuestId;
    /** Names of online team members. */
    public final List<String> onlineTeamMembers;
    /** Currently selected command user ("" = none). */
    public final String commandUserName;
    /** Currently selected dependency user ("" = none). */
    public final String dependencyUserName;

    public TradingMachineTradeListPacket(
            List<TradingMachineBlockEntity.TradeEntry> trades,
            Map<Long, int[]> selectedChoices,
            long selectedQuestId,
            List<String> onlineTeamMembers,
            String commandUserName,
            String dependencyUserName) {
        this.trades             = trades;
        this.selectedChoices    = selectedChoices;
        this.selectedQuestId    = selectedQuestId;
        // Null inputs become an empty list or empty strings, so encode can write sizes and names
        // without null checks. An empty name is what the screen receives when no user is set.
        this.onlineTeamMembers  = onlineTeamMembers == null ? List.of() : onlineTeamMembers;
        this.commandUserName    = commandUserName    == null ? ""     : commandUserName;
        this.dependencyUserName = dependencyUserName == null ? ""     : dependencyUserName;
    }

    /**
     * A shorter constructor for callers that have no team or user data. It sends an empty member
     * list and two empty user names.
     */
    public TradingMachineTradeListPacket(
            List<TradingMachineBlockEntity.TradeEntry> trades,
            Map<Long, int[]> selectedChoices,
            long selectedQuestId) {
        this(trades, selectedChoices, selectedQuestId, List.of(), "", "");
    }

    // ── Codec ─────────────────────────────────────────────────────────────────

    public static void encode(TradingMachineTradeListPacket pkt, FriendlyByteBuf buf) {
        // Trades
        buf.m_130130_(pkt.trades.size());
        // Every list is preceded by its size, which decode uses as the loop count. Titles are
        // written with m_130070_ and read back with m_130277_. Names are written with m_130072_
        // and bound 64 and read back with m_130136_(64); each write must be paired with its
        // matching read.
        for (TradingMachineBlockEntity.TradeEntry t : pkt.trades) {
            buf.writeLong(t.questId());
            buf.m_130070_(t.questTitle());
            buf.m_130070_(t.questSubtitle());

            buf.m_130130_(t.requirements().size());
            for (TradingMachineBlockEntity.TaskRequirement req : t.requirements()) {
                buf.writeLong(req.taskId());
                buf.m_130055_(req.currencyItem());
                buf.writeLong(req.price());
            }

            buf.m_130130_(t.itemRewards().size());
            for (ItemStack s : t.itemRewards()) {
                // If m_41619_ is true, the constant f_41583_ is written; otherwise the stack is
                // written through m_255036_(1). The stack's own m_41613_ value is then written
                // after it as a separate number.
                buf.m_130055_(s.m_41619_() ? ItemStack.f_41583_ : s.m_255036_(1));
                buf.m_130130_(s.m_41613_());
            }

            buf.m_130130_(t.commandRewardTitles().size());
            for (String title : t.commandRewardTitles()) {
                buf.m_130070_(title);
            }

            buf.m_130130_(t.choiceGroups().size());
            for (TradingMachineBlockEntity.TradeChoiceGroup grp : t.choiceGroups()) {
                buf.m_130130_(grp.groupIndex());
                buf.m_130130_(grp.options().size());
                for (TradingMachineBlockEntity.ChoiceEntry ce : grp.options()) {
                    ItemStack cs = ce.itemStack();
                    // Choice options use the same pair as item rewards, a stack followed by its
                    // count, and then add the command title and the display name.
                    buf.m_130055_(cs.m_41619_() ? ItemStack.f_41583_ : cs.m_255036_(1));
                    buf.m_130130_(cs.m_41613_());
                    buf.m_130070_(ce.commandTitle());
                    buf.m_130070_(ce.displayName());
                }
            }
        }

        // selectedChoices map
        buf.m_130130_(pkt.selectedChoices.size());
        for (Map.Entry<Long, int[]> e : pkt.selectedChoices.entrySet()) {
            buf.writeLong(e.getKey());
            buf.m_130130_(e.getValue().length);
            for (int v : e.getValue()) {
                buf.m_130130_(v);
            }
        }

        // Initial quest id
        buf.writeLong(pkt.selectedQuestId);

        // Online team members
        buf.m_130130_(pkt.onlineTeamMembers.size());
        for (String n : pkt.onlineTeamMembers) {
            buf.m_130072_(n, 64);
        }

        // Command / dependency users
        buf.m_130072_(pkt.commandUserName,    64);
        buf.m_130072_(pkt.dependencyUserName, 64);
    }

    public static TradingMachineTradeListPacket decode(FriendlyByteBuf buf) {
        // Each count is read and used directly as the bound of its loop. Each list starts empty
        // and grows as entries are read.
        int tradeCount = buf.m_130242_();
        List<TradingMachineBlockEntity.TradeEntry> trades = new ArrayList<>();
        for (int i = 0; i < tradeCount; i++) {
            long questId = buf.readLong();
            String title = buf.m_130277_();
            String subtitle = buf.m_130277_();

            int reqCount = buf.m_130242_();
            List<TradingMachineBlockEntity.TaskRequirement> requirements = new ArrayList<>();
            for (int r = 0; r < reqCount; r++) {
                long taskId = buf.readLong();
                ItemStack curr = buf.m_130267_();
                long price = buf.readLong();
                requirements.add(new TradingMachineBlockEntity.TaskRequirement(taskId, curr, price));
            }

            int itemCount = buf.m_130242_();
            List<ItemStack> itemRewards = new ArrayList<>();
            for (int j = 0; j < itemCount; j++) {
                ItemStack s = buf.m_130267_();
                int count = buf.m_130242_();
                // The count read back is applied with m_41764_ only when the decoded stack is not
                // m_41619_. Otherwise the count is read and discarded, which keeps the buffer
                // aligned for the fields that follow.
                if (!s.m_41619_()) s.m_41764_(count);
                itemRewards.add(s);
            }

            int cmdCount = buf.m_130242_();
            List<String> cmdTitles = new ArrayList<>();
            for (int j = 0; j < cmdCount; j++) {
                cmdTitles.add(buf.m_130277_());
            }

            int groupCount = buf.m_130242_();
            List<TradingMachineBlockEntity.TradeChoiceGroup> choiceGroups = new ArrayList<>();
            for (int g = 0; g < groupCount; g++) {
                int groupIndex = buf.m_130242_();
                int optionCount = buf.m_130242_();
                List<TradingMachineBlockEntity.ChoiceEntry> options = new ArrayList<>();
                for (int o = 0; o < optionCount; o++) {
                    ItemStack is = buf.m_130267_();
                    int isCount = buf.m_130242_();
                    if (!is.m_41619_()) is.m_41764_(isCount);
                    String cmdTitle = buf.m_130277_();
                    String dispName = buf.m_130277_();
                    options.add(new TradingMachineBlockEntity.ChoiceEntry(is, cmdTitle, dispName));
                }
                choiceGroups.add(new TradingMachineBlockEntity.TradeChoiceGroup(groupIndex, options));
            }

            // The arguments follow the order in which encode wrote each trade: quest id, title,
            // subtitle, requirements, item rewards, command titles and choice groups.
            trades.add(new TradingMachineBlockEntity.TradeEntry(
                    questId, title, subtitle, requirements, itemRewards, cmdTitles, choiceGroups));
        }

        int mapSize = buf.m_130242_();
        Map<Long, int[]> selectedChoices = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            long key = buf.readLong();
            int len = buf.m_130242_();
            int[] arr = new int[Math.min(len, buf.readableBytes())]; // each entry takes at least one byte
            for (int j = 0; j < len; j++) {
                arr[j] = buf.m_130242_();
            }
            selectedChoices.put(key, arr);
        }

        // The quest id is read after the selection map and before the team list, in the same order
        // encode uses.
        long selectedQuestId = buf.readLong();

        int teamSize = buf.m_130242_();
        List<String> teamMembers = new ArrayList<>();
        for (int i = 0; i < teamSize; i++) {
            teamMembers.add(buf.m_130136_(64));
        }

        String commandUserName    = buf.m_130136_(64);
        String dependencyUserName = buf.m_130136_(64);

        return new TradingMachineTradeListPacket(
                trades, selectedChoices, selectedQuestId, teamMembers,
                commandUserName, dependencyUserName);
    }

    // ── Handler ───────────────────────────────────────────────────────────────

    public static void handle(TradingMachineTradeListPacket pkt,
                              Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // A copy that arrives on the server is marked handled and dropped, so only the client
        // assigns the screen's static fields.
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        // enqueueWork moves the assignments onto the client's main thread, away from the network
        // thread that calls this handler.
        ctx.enqueueWork(() -> {
            // Each pending field is replaced as a whole, so a newer packet swaps in its own list
            // and map instead of merging them with the earlier ones.
            TradingMachineScreen.pendingTradeList            = pkt.trades;
            TradingMachineScreen.pendingSelectedChoices      = pkt.selectedChoices;
            TradingMachineScreen.pendingInitialQuestId       = pkt.selectedQuestId;
            TradingMachineScreen.pendingTeamMembers          = pkt.onlineTeamMembers;
            TradingMachineScreen.pendingCommandUser          = pkt.commandUserName;
            TradingMachineScreen.pendingDependencyUser       = pkt.dependencyUserName;
        });
        ctx.setPacketHandled(true);
    }
}
