/*
 * Feeds the items an entity holds or shows into an inventory scan: scan narrows the raw entity by
 * type, and visit skips empty stacks, resolves each item's id through a per-instance cache and
 * hands that id with a new stack context to the scan context. Living entities contribute two
 * stacks, dropped items and item frames one each, and anything else none.
 */
package dev.renrorio.forge.scan;

import dev.renrorio.api.InventoryScanContext;
import dev.renrorio.api.InventoryScanner;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Main-hand / off-hand item visitor.
 *
 * <p>Covers only entity-held stacks: held items on
 * {@link LivingEntity}s, items on the ground and items in item frames.
 */
public final class MainHandOffHandScanner implements InventoryScanner {

    /** Item-id cache per {@link Item}, cleared by {@link #invalidateCache}. */
    private final Map<Item, String> itemIdCache = new IdentityHashMap<>();

    @Override public String id() { return "renrorio:main_off_hand"; }

    @Override public void scan(InventoryScanContext ctx) {
        Object raw = ctx.rawEntity();
        // Raw objects that are not entities end the scan without visiting anything.
        if (!(raw instanceof Entity entity)) return;
        if (entity instanceof LivingEntity living) {
            visit(ctx, living.m_21205_());
            visit(ctx, living.m_21206_());
        } else if (entity instanceof ItemEntity drop) {
            visit(ctx, drop.m_32055_());
        } else if (entity instanceof ItemFrame frame) {
            visit(ctx, frame.m_31822_());
        }
    }

    /**
     * Drops every cached id, so the next visit resolves each item again.
     */
    public void invalidateCache() { itemIdCache.clear(); }

    private void visit(InventoryScanContext ctx, ItemStack stack) {
        if (stack.m_41619_()) return;
        // Keyed by item identity, so each item resolves once until the cache is cleared; a missing
        // registry key is cached as minecraft:air.
        String id = itemIdCache.computeIfAbsent(stack.m_41720_(), it -> {
            ResourceLocation rl = BuiltInRegistries.f_257033_.m_7981_(it);
            return rl == null ? "minecraft:air" : rl.toString();
        });
        ctx.visitItem(id, new LoaderItemStackContext(stack, id));
    }
}
