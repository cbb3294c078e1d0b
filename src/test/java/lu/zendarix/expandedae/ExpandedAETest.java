/*
 * Server-side tests for the pattern buffer additions and for the mixin load-condition plugin, each
 * run on a fresh TestServer that is started before and closed after every test. The static helpers
 * place a buffer, encode a processing pattern, decode a pattern's amounts into a flat array and
 * open the buffer's panel to get its sync manager; the client test reuses the first three.
 * Patterns built here have three input slots, the middle one empty, and one output, so amounts
 * yields four numbers for them.
 */
package lu.zendarix.expandedae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;
import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.integration.ae2.machine.MEPatternBufferPartMachine;
import host.TestServer;
import lu.zendarix.expandedae.api.patternprovider.IHighlightable;
import lu.zendarix.mixinloadconditions.LoadCondition;
import lu.zendarix.mixinloadconditions.LoadConditionPlugin;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExpandedAETest {
    private TestServer host;
    private ServerLevel level;

    /** Marked mixins for the load-condition plugin: one for a loaded mod, one for a mod that is absent. */
    @LoadCondition(loadIf = "gtceu")
    static class ForLoadedMod {
    }

    @LoadCondition(loadIf = "no_such_mod")
    static class ForAbsentMod {
    }

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /** Places GTCEu's pattern buffer; one tick loads it. */
    static MEPatternBufferPartMachine buffer(ServerLevel level, BlockPos pos, Runnable tick) {
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(GTCEu.id("me_pattern_buffer")).m_49966_(), 3);
        tick.run();
        // The cast holds only if the block entity at pos is the buffer machine itself, which the
        // highlight test relies on as well.
        return (MEPatternBufferPartMachine) level.m_7702_(pos);
    }

    /** A processing pattern: iron ingots and cobblestone in, gold ingots out (null amounts leave a slot empty). */
    static ItemStack pattern(long iron, long cobble, long gold) {
        return PatternDetailsHelper.encodeProcessingPattern(
                new GenericStack[] {new GenericStack(AEItemKey.of(Items.f_42416_, null), iron), null,
                        new GenericStack(AEItemKey.of(Items.f_42594_, null), cobble)},
                new GenericStack[] {new GenericStack(AEItemKey.of(Items.f_42417_, null), gold)});
    }

    /** The pattern's input amounts then output amounts, slot by slot (0 for an empty slot). */
    static long[] amounts(ItemStack stack, net.minecraft.world.level.Level level) {
        // Decoding goes through the processing pattern item, so the stack must hold a processing
        // pattern.
        var pattern = AEItems.PROCESSING_PATTERN.m_5456_().decode(AEItemKey.of(stack), level);
        GenericStack[] in = pattern.getSparseInputs();
        GenericStack[] out = pattern.getSparseOutputs();
        long[] amounts = new long[in.length + out.length];
        // Empty sparse slots read as 0, so each amount keeps its slot's position: a pattern of 4
        // iron, 6 cobblestone and 2 gold gives {4, 0, 6, 2}.
        for (int i = 0; i < in.length; i++) amounts[i] = in[i] == null ? 0 : in[i].amount();
        for (int i = 0; i < out.length; i++) amounts[in.length + i] = out[i] == null ? 0 : out[i].amount();
        return amounts;
    }

    /** Opens the buffer's panel for the player, as its screen does, and returns the panel's sync manager. */
    static PanelSyncManager open(MEPatternBufferPartMachine buffer, ServerPlayer player) {
        PanelSyncManager sync = new PanelSyncManager();
        // The built panel is discarded; only the sync manager is kept, which the build fills with
        // the panel's synced actions so that callSyncedAction can reach them by name.
        buffer.getPanelBuilder(new PosGuiData(player, buffer.m_58899_()), sync, new UISettings());
        return sync;
    }

    @Test
    void thePatternBufferHighlightsAsItsOwnBlockEntity() {
        BlockPos pos = new BlockPos(4, 64, 4);
        MEPatternBufferPartMachine buffer = buffer(level, pos, () -> host.tick(1));
        // Compared by identity, so eae$getBlockPos must hand back the very block entity object at
        // pos.
        assertSame(level.m_7702_(pos), ((IHighlightable) buffer).eae$getBlockPos());
    }

    @Test
    void dividingHalvesOnlyThePatternsWhoseAmountsAllDivideAndLeavesOtherSlotsAlone() {
        ServerPlayer player = host.join("Alex");
        MEPatternBufferPartMachine buffer = buffer(level, new BlockPos(6, 64, 4), () -> host.tick(1));
        InternalInventory slots = buffer.getTerminalPatternInventory();
        ItemStack odd = pattern(4, 3, 2);
        ItemStack cobble = new ItemStack(Items.f_42594_, 5);
        // Slot 0 gets a pattern whose amounts 4, 6 and 2 are all even, slot 1 one with an odd 3,
        // slot 2 stays empty and slot 3 holds plain cobblestone, not a pattern.
        slots.setItemDirect(0, pattern(4, 6, 2));
        slots.setItemDirect(1, odd);
        slots.setItemDirect(3, cobble);

        // shift + right click sends -2
        open(buffer, player).callSyncedAction("eae_modify_patterns", buf -> buf.m_130130_(-2));

        // Halving slot 0 turns {4, 0, 6, 2} into {2, 0, 3, 1}.
        assertArrayEquals(new long[] {2, 0, 3, 1}, amounts(slots.getStackInSlot(0), level));
        // Because 3 does not divide by 2, the whole pattern is skipped and the same stack instance
        // stays in place; the non-pattern stack in slot 3 is likewise left untouched.
        assertSame(odd, slots.getStackInSlot(1));
        assertTrue(slots.getStackInSlot(2).m_41619_());
        assertSame(cobble, slots.getStackInSlot(3));
    }

    @Test
    void aMarkedMixinAppliesOnlyWhenItsModIsLoaded() {
        LoadConditionPlugin plugin = new LoadConditionPlugin();
        String target = MEPatternBufferPartMachine.class.getName();
        // A class marked for a loaded mod applies and one marked for an absent mod does not, while
        // a class with no LoadCondition at all, this test class, applies by default.
        assertTrue(plugin.shouldApplyMixin(target, ForLoadedMod.class.getName()));
        assertFalse(plugin.shouldApplyMixin(target, ForAbsentMod.class.getName()));
        assertTrue(plugin.shouldApplyMixin(target, ExpandedAETest.class.getName()));
    }
}
