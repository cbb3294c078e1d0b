/*
 * Lets a player whose backpack carries the bounty upgrade complete a Bountiful bounty with items
 * pulled from an AE2 grid. tryCashInFromAe2 checks expiry through reflection and finds the first
 * upgrade bound to a grid with a storage service. It then turns the unfinished item and item-tag
 * objectives into a plan of per-key extraction amounts and extracts them. Objectives are met first
 * from the player's inventory and then from the extracted records, and whatever remains in those
 * records goes back to the grid. Each return path sends an UpgradeFeedbackPacket, and the private
 * holder classes carry plans and records between these steps.
 */
package org.galrator.ae2_additions.compat.backpack;

import appeng.api.networking.IGrid;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;

import io.ejekta.bountiful.bounty.BountyData;
import io.ejekta.bountiful.bounty.BountyDataEntry;
import io.ejekta.bountiful.bounty.types.IBountyObjective;
import io.ejekta.bountiful.bounty.types.Progress;
import io.ejekta.bountiful.bounty.types.builtin.BountyTypeItem;
import io.ejekta.bountiful.bounty.types.builtin.BountyTypeItemTag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;
import org.galrator.ae2_additions.compat.backpack.item.AE2BountyUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2BountyUpgradeWrapper;
import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.network.UpgradeFeedbackPacket;

public final class BountifulUpgradeHelper {

    private BountifulUpgradeHelper() {
    }

    /**
     * Reports whether any backpack reached by runOnBackpacks holds at least one
     * AE2BountyUpgradeItem.TYPE upgrade. The one-element array lets the lambda set the result,
     * because locals captured by a lambda must be effectively final.
     */
    public static boolean hasBountyUpgrade(ServerPlayer player) {
        boolean[] found = {false};
        PlayerInventoryProvider.get().runOnBackpacks(player, (backpack, inventoryHandlerName, identifier, slot) ->
                backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).map(wrapper -> {
                    if (!wrapper.getUpgradeHandler().getTypeWrappers(AE2BountyUpgradeItem.TYPE).isEmpty()) {
                        found[0] = true;
                        return true;
                    }
                    return false;
                }).orElse(false)
        );
        return found[0];
    }

    /**
     * Runs the steps in this order: expiry, grid lookup, planning, extraction, objective
     * completion. It stops at the first failure and sends a feedback message. Failures after
     * extraction return the extracted items to the grid, and only success pays the reward.
     */
    public static boolean tryCashInFromAe2(ServerPlayer player, BountyData bountyData, ItemStack bountyStack) {
        if (isExpired(bountyStack, player.m_9236_())) {
            sendFeedback(player, "message.ae2_additions.bounty.expired", bountyStack, false);
            return false;
        }

        AcquisitionContext context = findContext(player);
        if (context == null) {
            sendFeedback(player, "message.ae2_additions.bounty.not_bound", bountyStack, false);
            return false;
        }

        AcquisitionPlan plan = buildPlan(player, bountyData, context.storageService());
        if (plan == null) {
            sendFeedback(player, "message.ae2_additions.bounty.insufficient", bountyStack, false);
            return false;
        }

        ExtractionResult extractionResult = executePlan(context.storageService(), plan);
        // Records are appended even when extraction failed partway, so the rollback also returns
        // what the failed pass did take.
        plan.extractedRecords().addAll(extractionResult.records());
        if (!extractionResult.success()) {
            rollback(context.storageService(), plan.extractedRecords());
            sendFeedback(player, "message.ae2_additions.bounty.insufficient", bountyStack, false);
            return false;
        }

        // Example: an objective needs 10 and the player carries 4 matching items. All 10 were
        // extracted, 4 come from the inventory and 6 from the records, and the 4 still in the
        // records are returned below.
        if (!finishObjectives(player, bountyData, plan)) {
            rollback(context.storageService(), plan.extractedRecords());
            sendFeedback(player, "message.ae2_additions.bounty.insufficient", bountyStack, false);
            return false;
        }
        // Extracted items left unused after the inventory was drawn on go back to the grid.
        rollback(context.storageService(), plan.extractedRecords());

        // cashedIn is obtained before rewardPlayer calls m_41774_ on bountyStack, so the success
        // feedback is built from it rather than from bountyStack after that call.
        ItemStack cashedIn = bountyStack.m_41777_();
        rewardPlayer(bountyData, player, bountyStack);
        sendFeedback(player, "message.ae2_additions.bounty.success", cashedIn, true);
        return true;
    }

    /**
     * Takes the first upgrade, across all backpacks in iteration order, whose stack AE2Bridge
     * resolves to a grid with a storage service. A backpack whose upgrades all fail does not stop
     * the search. Once context[0] is set, later backpacks are skipped, and if no upgrade qualifies
     * the result is null.
     */
    private static AcquisitionContext findContext(ServerPlayer player) {
        AcquisitionContext[] context = {null};
        PlayerInventoryProvider.get().runOnBackpacks(player, (backpack, inventoryHandlerName, identifier, slot) ->
                backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).map(wrapper -> {
                    if (context[0] != null || wrapper.getUpgradeHandler().getTypeWrappers(AE2BountyUpgradeItem.TYPE).isEmpty()) {
                        return false;
                    }

                    for (AE2BountyUpgradeWrapper upgrade : wrapper.getUpgradeHandler().getTypeWrappers(AE2BountyUpgradeItem.TYPE)) {
                        IGrid grid = AE2Bridge.getGrid(player.m_9236_(), upgrade.getUpgradeStack());
                        if (grid == null || grid.getStorageService() == null) {
                            continue;
                        }
                        context[0] = new AcquisitionContext(grid, grid.getStorageService());
                        return true;
                    }
                    return false;
                }).orElse(false)
        );

        return context[0];
    }

    private static AcquisitionPlan buildPlan(ServerPlayer player, BountyData bountyData, IStorageService storageService) {
        // A LinkedHashMap keeps objectives in their bounty order, which also fixes the order of
        // extraction. Merging with Integer::sum lets two objectives for the same item or tag share
        // one requirement.
        Map<ItemRequirement, Integer> requirements = new LinkedHashMap<>();
        for (Object rawEntry : bountyData.getObjectives()) {
            // Entries that are not objective-backed are skipped rather than failing the plan.
            if (!(rawEntry instanceof BountyDataEntry entry) || !(entry.getLogic() instanceof IBountyObjective objective)) {
                continue;
            }

            Progress progress = objective.getProgress(entry, player);
            if (progress.isComplete()) {
                continue;
            }

            // Example: an amount of 16 with progress at 5 gives 11. Progress above the amount
            // clamps to 0, and the objective is skipped.
            int needed = Math.max(0, entry.getAmount() - (int) progress.getCurrent());
            if (needed <= 0) {
                continue;
            }

            if (entry.getLogic() instanceof BountyTypeItem) {
                ItemStack stack = BountyTypeItem.Companion.getItemStack(entry);
                requirements.merge(ItemRequirement.exact(stack), needed, Integer::sum);
                continue;
            }

            if (entry.getLogic() instanceof BountyTypeItemTag) {
                List<Item> items = BountyTypeItemTag.Companion.getItems(player.m_9236_(), entry);
                if (items.isEmpty()) {
                    return null;
                }
                requirements.merge(ItemRequirement.tag(entry.getContent(), items), needed, Integer::sum);
                continue;
            }

            // Any other objective type makes the whole bounty unserviceable from the grid.
            return null;
        }

        List<PlanEntry> planEntries = new ArrayList<>();
        for (Map.Entry<ItemRequirement, Integer> requirementEntry : requirements.entrySet()) {
            PlanEntry planEntry = resolveRequirement(storageService, requirementEntry.getKey(), requirementEntry.getValue());
            if (planEntry == null) {
                return null;
            }
            planEntries.add(planEntry);
        }
        return new AcquisitionPlan(planEntries);
    }

    /**
     * Greedily takes from the candidate stacks in listed order until the need is met. Example:
     * need 10, the first candidate has 6 in the grid and the second has 20, giving candidates of 6
     * and 4. Returns null if the candidates together fall short, so a partial match is never
     * extracted.
     */
    private static PlanEntry resolveRequirement(IStorageService storageService, ItemRequirement requirement, int needed) {
        List<ExtractCandidate> candidates = new ArrayList<>();
        int remaining = needed;
        for (ItemStack stack : requirement.candidateStacks()) {
            long available = AE2Bridge.getAvailableAmount(storageService, stack);
            if (available <= 0) {
                continue;
            }

            // available is a long, and the min with remaining keeps take within int range and
            // never above what is still needed.
            int take = (int) Math.min(available, remaining);
            if (take <= 0) {
                continue;
            }

            AEItemKey key = AEItemKey.of(stack);
            if (key == null) {
                continue;
            }

            candidates.add(new ExtractCandidate(key, stack.m_255036_(1), take));
            remaining -= take;
            if (remaining <= 0) {
                break;
            }
        }

        if (remaining > 0) {
            return null;
        }

        return new PlanEntry(requirement, candidates);
    }

    /**
     * Extracts each candidate's planned amount in plan order. The first short extraction stops the
     * pass with failure, recording any partial amount so it is returned along with the earlier
     * full ones.
     */
    private static ExtractionResult executePlan(IStorageService storageService, AcquisitionPlan plan) {
        List<ExtractionRecord> extracted = new ArrayList<>();
        for (PlanEntry entry : plan.entries()) {
            for (ExtractCandidate candidate : entry.candidates()) {
                long amount = AE2Bridge.extractAmount(storageService, candidate.key(), candidate.amount());
                if (amount != candidate.amount()) {
                    if (amount > 0) {
                        extracted.add(new ExtractionRecord(candidate.key(), (int) amount));
                    }
                    return new ExtractionResult(false, extracted);
                }
                extracted.add(new ExtractionRecord(candidate.key(), (int) amount));
            }
        }
        return new ExtractionResult(true, extracted);
    }

    /**
     * Returns each record's amount to the grid. Records drawn down to zero by
     * consumeFromExtractedRecords are passed with 0.
     */
    private static void rollback(IStorageService storageService, List<ExtractionRecord> records) {
        for (ExtractionRecord record : records) {
            AE2Bridge.returnAmount(storageService, record.key(), record.amount());
        }
    }

    /**
     * For each plan entry, draws its planned total first from the player's inventory and then from
     * the extracted records. Returns false as soon as both sources together cannot cover an entry.
     */
    private static boolean finishObjectives(ServerPlayer player, BountyData bountyData, AcquisitionPlan plan) {
        Inventory inventory = player.m_150109_();
        for (PlanEntry entry : plan.entries()) {
            int remaining = entry.totalAmount();
            remaining = consumeFromPlayerInventory(inventory, entry.requirement(), remaining);
            if (remaining > 0) {
                remaining = consumeFromExtractedRecords(plan.extractedRecords(), entry, remaining);
            }
            if (remaining > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Invokes Bountiful's rewardPlayer on bountyData with the player, then calls m_41774_ on the
     * bounty stack with its m_41741_ value. Reflection failures become a RuntimeException.
     */
    private static void rewardPlayer(BountyData bountyData, ServerPlayer player, ItemStack bountyStack) {
        try {
            // Takes the first declared method with this name and exactly one parameter.
            // setAccessible allows the call even when that method is not public.
            Method method = findSingleArgumentMethod("rewardPlayer");
            method.setAccessible(true);
            method.invoke(bountyData, player);
            bountyStack.m_41774_(bountyStack.m_41741_());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("无法调用 Bountiful rewardPlayer", e);
        }
    }

    /**
     * Reads BountyInfo.Companion.get(stack).timeLeft(level) through reflection. A time left of
     * zero or less counts as expired.
     */
    private static boolean isExpired(ItemStack bountyStack, Level level) {
        try {
            Class<?> infoClass = Class.forName("io.ejekta.bountiful.bounty.BountyInfo");
            Object companion = infoClass.getField("Companion").get(null);
            Object info = companion.getClass().getMethod("get", ItemStack.class).invoke(companion, bountyStack);
            long timeLeft = (long) infoClass.getMethod("timeLeft", Level.class).invoke(info, level);
            return timeLeft <= 0L;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("无法读取 Bountiful 悬赏令时间信息", e);
        }
    }

    private static Method findSingleArgumentMethod(String name) throws NoSuchMethodException {
        for (Method method : BountyData.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void sendFeedback(ServerPlayer player, String translationKey, ItemStack stack, boolean success) {
        NetworkHandler.sendToPlayer(player, new UpgradeFeedbackPacket(translationKey, stack, success));
    }

    /**
     * Walks inventory.f_35974_ in order and returns what is still missing. Each matching stack is
     * shrunk by the smaller of its m_41613_ value and the remaining need. An amount of 0 returns 0
     * without touching any stack.
     */
    private static int consumeFromPlayerInventory(Inventory inventory, ItemRequirement requirement, int amount) {
        int remaining = amount;
        for (ItemStack stack : inventory.f_35974_) {
            if (remaining <= 0) {
                break;
            }
            if (stack.m_41619_() || !requirement.matches(stack)) {
                continue;
            }
            int toShrink = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(toShrink);
            remaining -= toShrink;
        }
        return remaining;
    }

    /**
     * Draws from records whose key matches one of the entry's candidates, replacing each used
     * record with a reduced one because records are immutable. This leaves the shared list holding
     * exactly what the final rollback returns. Example: a record of 10 for key A with 6 needed
     * becomes 4 and the method returns 0.
     */
    private static int consumeFromExtractedRecords(List<ExtractionRecord> records, PlanEntry entry, int amount) {
        int remaining = amount;
        for (ExtractCandidate candidate : entry.candidates()) {
            if (remaining <= 0) {
                break;
            }

            for (int i = 0; i < records.size() && remaining > 0; i++) {
                ExtractionRecord record = records.get(i);
                if (!record.key().equals(candidate.key()) || record.amount() <= 0) {
                    continue;
                }

                int used = Math.min(record.amount(), remaining);
                remaining -= used;
                records.set(i, new ExtractionRecord(record.key(), record.amount() - used));
            }
        }
        return remaining;
    }

    private static final class AcquisitionContext {
        private final IGrid grid;
        private final IStorageService storageService;

        private AcquisitionContext(IGrid grid, IStorageService storageService) {
            this.grid = grid;
            this.storageService = storageService;
        }

        private IGrid grid() {
            return this.grid;
        }

        private IStorageService storageService() {
            return this.storageService;
        }
    }

    /**
     * extractedRecords starts empty and mutable. It collects every extraction and is drawn down
     * while objectives are met, so its final contents are what goes back to the grid.
     */
    private static final class AcquisitionPlan {
        private final List<PlanEntry> entries;
        private final List<ExtractionRecord> extractedRecords;

        private AcquisitionPlan(List<PlanEntry> entries) {
            this(entries, new ArrayList<>());
        }

        private AcquisitionPlan(List<PlanEntry> entries, List<ExtractionRecord> extractedRecords) {
            this.entries = entries;
            this.extractedRecords = extractedRecords;
        }

        private List<PlanEntry> entries() {
            return this.entries;
        }

        private List<ExtractionRecord> extractedRecords() {
            return this.extractedRecords;
        }
    }

    private static final class PlanEntry {
        private final ItemRequirement requirement;
        private final List<ExtractCandidate> candidates;

        private PlanEntry(ItemRequirement requirement, List<ExtractCandidate> candidates) {
            this.requirement = requirement;
            this.candidates = candidates;
        }

        private ItemRequirement requirement() {
            return this.requirement;
        }

        private List<ExtractCandidate> candidates() {
            return this.candidates;
        }

        /**
         * Equals the needed count passed to resolveRequirement, because each take is capped by the
         * remaining need.
         */
        private int totalAmount() {
            return this.candidates.stream().mapToInt(ExtractCandidate::amount).sum();
        }
    }

    private static final class ExtractCandidate {
        private final AEItemKey key;
        private final ItemStack displayStack;
        private final int amount;

        private ExtractCandidate(AEItemKey key, ItemStack displayStack, int amount) {
            this.key = key;
            this.displayStack = displayStack;
            this.amount = amount;
        }

        private AEItemKey key() {
            return this.key;
        }

        private ItemStack displayStack() {
            return this.displayStack;
        }

        private int amount() {
            return this.amount;
        }
    }

    private static final class ExtractionRecord {
        private final AEItemKey key;
        private final int amount;

        private ExtractionRecord(AEItemKey key, int amount) {
            this.key = key;
            this.amount = amount;
        }

        private AEItemKey key() {
            return this.key;
        }

        private int amount() {
            return this.amount;
        }
    }

    private static final class ExtractionResult {
        private final boolean success;
        private final List<ExtractionRecord> records;

        private ExtractionResult(boolean success, List<ExtractionRecord> records) {
            this.success = success;
            this.records = records;
        }

        private boolean success() {
            return this.success;
        }

        private List<ExtractionRecord> records() {
            return this.records;
        }
    }

    /**
     * Describes what one objective accepts. id is the item's toString for exact items or "#" plus
     * the tag name for tags, and candidate stacks are compared with ItemStack.m_150942_.
     */
    private static final class ItemRequirement {
        private final String id;
        private final List<ItemStack> candidateStacks;

        private ItemRequirement(String id, List<ItemStack> candidateStacks) {
            this.id = id;
            this.candidateStacks = candidateStacks;
        }

        private String id() {
            return id;
        }

        private List<ItemStack> candidateStacks() {
            return candidateStacks;
        }

        private boolean matches(ItemStack stack) {
            for (ItemStack candidate : candidateStacks) {
                if (ItemStack.m_150942_(candidate, stack)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Equality needs the same id and pairwise m_150942_ matches in the same order. Since equal
         * requirements share an id, hashing on id alone stays consistent with equals.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ItemRequirement other) || !id.equals(other.id) || candidateStacks.size() != other.candidateStacks.size()) {
                return false;
            }
            for (int i = 0; i < candidateStacks.size(); i++) {
                if (!ItemStack.m_150942_(candidateStacks.get(i), other.candidateStacks.get(i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        private static ItemRequirement exact(ItemStack stack) {
            return new ItemRequirement(stack.m_41720_().toString(), List.of(stack.m_255036_(1)));
        }

        private static ItemRequirement tag(String tagName, List<Item> items) {
            // Each tag item becomes one candidate, in the order the tag lookup returned them,
            // which is also the order resolveRequirement draws from the grid.
            List<ItemStack> stacks = items.stream().map(ItemStack::new).toList();
            return new ItemRequirement("#" + tagName, stacks);
        }
    }
}
