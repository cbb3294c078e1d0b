/*
 * Feeds each non-empty item in a living entity's Curios slots into the scan context as an item id
 * plus a LoaderItemStackContext. scan asks Curios for the entity's handler and collects the
 * matching slots, and visit resolves each item to its registry id through a cache. A LinkageError
 * or RuntimeException sets disabled, after which scan does nothing.
 */
package dev.renrorio.forge.compat;

import dev.renrorio.api.InventoryScanContext;
import dev.renrorio.api.InventoryScanner;
import dev.renrorio.forge.scan.LoaderItemStackContext;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Visits items equipped in Curios slots through the
 * {@link InventoryScanContext} pipeline. Disables itself after the first
 * error so a Curios API failure can never throw out of the scan tick.
 */
public final class CuriosScanner implements InventoryScanner {

    private static final Logger LOG = LoggerFactory.getLogger("RenroRio/Curios");

    @Override
    public String id() {
        return "renrorio:curios";
    }

    /**
     * Keys are compared by reference, not equals; entries stay until invalidateCache clears them.
     */
    private final Map<Item, String> itemIdCache = new IdentityHashMap<>();

    private boolean disabled = false;

    @Override
    public void scan(InventoryScanContext ctx) {
        if (disabled) return;
        // Entities that are not a LivingEntity are skipped because the Curios lookup takes a
        // LivingEntity.
        if (!(ctx.rawEntity() instanceof LivingEntity living)) return;
        try {
            CuriosApi.getCuriosInventory(living).ifPresent((ICuriosItemHandler handler) -> {
                // The filter passes stacks whose m_41619_ is false, the same test visit repeats
                // before doing any work.
                List<SlotResult> equipped = handler.findCurios(stack -> !stack.m_41619_());
                for (SlotResult res : equipped) {
                    visit(ctx, res.stack());
                }
            });
        } catch (LinkageError | RuntimeException e) {
            LOG.warn("CuriosScanner deregistering after error: {}", e.toString());
            disabled = true;
        }
    }

    /** Clears the cached item ids. */
    public void invalidateCache() {
        itemIdCache.clear();
    }

    private void visit(InventoryScanContext ctx, ItemStack stack) {
        if (stack.m_41619_()) return;
        String id = itemIdCache.computeIfAbsent(stack.m_41720_(), it -> {
            ResourceLocation rl = BuiltInRegistries.f_257033_.m_7981_(it);
            // A missing key falls back to minecraft:air instead of null, because computeIfAbsent
            // would not store a null result and would repeat the lookup every time.
            return rl == null ? "minecraft:air" : rl.toString();
        });
        ctx.visitItem(id, new LoaderItemStackContext(stack, id));
    }
}
