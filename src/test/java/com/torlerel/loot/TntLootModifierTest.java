/*
 * Checks that the global loot modifier registered as deepspace:remove_tnt drops one stack from
 * loot rolled for Lootr chest and barrel block entities, and leaves loot from other contexts
 * alone. One helper builds a fresh two-stack list for each call. Another wraps a block entity into
 * a loot context on the test server. The test confirms the registration and the data file, then
 * runs the modifier for a chest, a barrel and a context with no block entity.
 */
package com.torlerel.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torlerel.init.DSBlocks;
import host.TestServer;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import noobanidus.mods.lootr.block.entities.LootrBarrelBlockEntity;
import noobanidus.mods.lootr.block.entities.LootrChestBlockEntity;
import org.junit.jupiter.api.Test;

/** P010-J1: the deepspace:remove_tnt global loot modifier takes TNT out of Lootr chest and barrel loot only. */
class TntLootModifierTest {

    /**
     * Returns a new list on every call: four of f_41996_ followed by one f_42446_. Each apply gets
     * its own copy, so a removal in one assertion cannot shrink the input of the next.
     */
    private static ObjectArrayList<ItemStack> loot() {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        loot.add(new ItemStack(Items.f_41996_, 4));
        loot.add(new ItemStack(Items.f_42446_));
        return loot;
    }

    private static LootContext from(TestServer host, BlockEntity be) {
        // Only the block-entity parameter is set, on the level the host server returns from
        // m_129783_, so the contexts under test differ in nothing but that block entity.
        return new LootContext(new LootParams.Builder(host.server.m_129783_()).withParameter(LootContextParams.f_81462_, be).build());
    }

    @Test
    void lootrContainersLoseTheirTnt() {
        try (TestServer host = TestServer.start()) {
            // registered as the serializer the loot modifier data files name
            assertSame(TntLootModifier.CODEC, RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                    .m_7745_(new ResourceLocation("deepspace", "remove_tnt")));
            // The lookup above shows the codec is registered under the id; this shows the JSON
            // data file naming it is on the test classpath.
            assertNotNull(TntLootModifierTest.class.getResource("/data/deepspace/loot_modifiers/remove_tnt.json"));
            // An empty condition array leaves no condition that could veto the modifier, so each
            // result depends on the context alone.
            TntLootModifier modifier = new TntLootModifier(new LootItemCondition[0]);
            BlockPos pos = BlockPos.f_121853_;
            // Chest and barrel get the same position and state and no level, so their two cases
            // differ only in the block entity's class.
            var state = DSBlocks.FOSSIL.get().m_49966_();
            ObjectArrayList<ItemStack> chest = modifier.apply(loot(), from(host, new LootrChestBlockEntity(null, pos, state)));
            // From the two stacks the chest keeps one, and the next line shows it is the f_42446_
            // stack, so the four-count f_41996_ stack is the one removed.
            assertEquals(1, chest.size());
            assertEquals(Items.f_42446_, chest.get(0).m_41720_());
            // The barrel ends the same way: two stacks in, one out.
            assertEquals(1, modifier.apply(loot(), from(host, new LootrBarrelBlockEntity(null, pos, state))).size());
            // any other container, or none, keeps it
            assertEquals(2, modifier.apply(loot(), from(host, null)).size());
        }
    }
}
